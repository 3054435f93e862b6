/*
 * Creates a case for a client and hands its first task to a department, through three Firestore
 * writes chained by completion listeners. The Projects document is saved first, and only its
 * success calls forward. forward adds a forwarded_to_departments entry and then a Tasks entry
 * built from the description and the signed-in user's saved profile. After the Tasks write
 * completes, the activity returns RESULT_OK and closes. The department field is filled while the
 * screen is open, with suggestions taken from the ids of the departments collection.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import musa.company.R;
import musa.company.UserData;

/**
 * Opens a new case (a Projects document named by the case name) for a new or an existing client,
 * and sends its first task to the chosen department.
 */
public class AddProjectActivity extends AppCompatActivity {

    /**
     * name and phone may arrive filled from the intent. phone, address and description are never
     * required.
     */
    EditText caseName, name, phone, address, description;
    /**
     * Free text with suggestions: a department that is not in the list can still be typed and
     * saved.
     */
    AutoCompleteTextView department;
    MaterialButton save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);

        caseName = findViewById(R.id.case_name);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        // The views must be bound before the prefill and the listeners below use them.
        department = findViewById(R.id.department);
        description = findViewById(R.id.description);
        save = findViewById(R.id.save);

        // an existing client comes with his name and phone
        if (getIntent().getExtras() != null) {
            name.setText(getIntent().getExtras().getString("name"));
            phone.setText(getIntent().getExtras().getString("phone"));
        }

        //suggest the departments by their ids
        FirebaseFirestore.getInstance().collection("departments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On a failed read no adapter is set, so the field offers no suggestions
                        // but still accepts typing.
                        if (task.isSuccessful()) {
                            ArrayList<String> departments = new ArrayList<>();
                            for (DocumentSnapshot d : task.getResult()) {
                                departments.add(d.getId());
                            }
                            department.setAdapter(new ArrayAdapter<>(AddProjectActivity.this,
                                    android.R.layout.simple_dropdown_item_1line, departments));
                        }
                    }
                });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in order and the click stops at the first empty one, so
                // only one error shows at a time.
                if (caseName.getText().toString().isEmpty()) {
                    caseName.setError("required");
                    return;
                }
                if (name.getText().toString().isEmpty()) {
                    name.setError("required");
                    return;
                }
                if (department.getText().toString().isEmpty()) {
                    department.setError("required");
                    return;
                }
                // the same "7, Mar 03:04 PM" form that UserProjectsAdapter writes and sorts by
                final String date = new SimpleDateFormat("d, MMM hh:mm aa", Locale.ENGLISH).format(Calendar.getInstance().getTime());
                Map<String, String> project = new HashMap<>();
                project.put("name", name.getText().toString());
                project.put("phone", phone.getText().toString());
                project.put("address", address.getText().toString());
                project.put("date", date);
                // Every new case starts in the "open" state.
                project.put("state", "open");
                // The typed case name is the document id. Firestore's set replaces any document
                // that already has that id, so reusing a case name overwrites that case's fields.
                final DocumentReference reference = FirebaseFirestore.getInstance().collection("Projects")
                        .document(caseName.getText().toString());
                // The case is forwarded only after it is stored. If the write fails, nothing more
                // is written and the screen stays open.
                reference.set(project).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // The same date string is passed on so the first task carries the
                            // project's own timestamp.
                            forward(reference, date);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the new case to its first department, then gives it the first task: the description.
     */
    private void forward(final DocumentReference reference, final String date) {
        Map<String, String> forwarded = new HashMap<>();
        // The department text is read when the write runs, not when the case was saved.
        forwarded.put("department", department.getText().toString());
        reference.collection("forwarded_to_departments").add(forwarded)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        // Reads the profile LoginActivity saved at sign-in, which stores the
                        // email, name and department keys used below.
                        Map<String, ?> user = new UserData(AddProjectActivity.this).getData();
                        Map<String, String> map = new HashMap<>();
                        map.put("date", date);
                        map.put("email", user.get("email").toString());
                        map.put("from_department", user.get("department").toString());
                        map.put("name", user.get("name").toString());
                        // The description becomes the first task's response text.
                        map.put("response", description.getText().toString());
                        map.put("to_department", department.getText().toString());
                        // Runs once the forwarded entry's write completes, without checking
                        // whether it succeeded.
                        reference.collection("Tasks").add(map)
                                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentReference> task) {
                                        // Set when the Tasks write completes, whatever its
                                        // outcome, so the caller can refresh its list.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                    }
                });
    }
}
