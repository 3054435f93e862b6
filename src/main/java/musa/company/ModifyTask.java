/*
 * Shows the task's current response in a text box and saves the edited text to
 * Projects/{projectId}/Tasks/{taskId}. An empty box is refused before any write. On success the
 * activity shows "Saved" and finishes. On failure it shows the exception message and stays open.
 */
package musa.company;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Edits the response of one task of a case (extras taskId, projectId and response), opened from a
 * task row.
 */
public class ModifyTask extends AppCompatActivity {

    EditText response;
    MaterialButton save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_task);

        response = findViewById(R.id.response);
        save = findViewById(R.id.save);
        // The two ids together name the document path, so both extras must be supplied.
        final String taskId = getIntent().getStringExtra("taskId");
        final String projectId = getIntent().getStringExtra("projectId");
        // The box starts with the current response. With no extra it starts empty, and save
        // refuses it until text is entered.
        response.setText(getIntent().getStringExtra("response"));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //a task can't be left without a response
                if (response.getText().toString().isEmpty()) {
                    response.setError("add response");
                    return;
                }
                // update changes only the response field. Firestore's update fails when the
                // document does not exist, which leads to the error toast below.
                FirebaseFirestore.getInstance().collection("Projects").document(projectId)
                        .collection("Tasks").document(taskId)
                        .update("response", response.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(ModifyTask.this, "Saved", Toast.LENGTH_SHORT).show();
                                    // The activity closes only after a successful write, so the
                                    // typed text is still there after a failure.
                                    finish();
                                } else {
                                    Toast.makeText(ModifyTask.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
