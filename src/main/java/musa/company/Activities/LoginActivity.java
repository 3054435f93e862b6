/*
 * Entry point that either reuses a saved profile or signs in by email alone. Sign-in reads all
 * Employees and takes the first document whose email matches the typed text, ignoring case. It
 * saves that employee's fields through UserData. Both routes end in loadPrivileges, which puts the
 * department's privileges in UserData.privileges before opening DashboardActivity.
 */
package musa.company.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

import musa.company.R;
import musa.company.UserData;

/**
 * The launcher. A signed-out user gives an email that an Employees document must hold; the
 * profile is saved, then the department's privileges are loaded and the dashboard opens.
 */
public class LoginActivity extends AppCompatActivity {

    EditText email;
    Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved profile skips the form entirely; no layout is set on this path.
        if (new UserData(this).isLogged()) {
            loadPrivileges();
            return;
        }
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        signIn = findViewById(R.id.sign_in);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, so stray spaces do not break the match.
                final String typed = email.getText().toString().trim();
                if (typed.isEmpty()) {
                    email.setError("Cannot be empty");
                    return;
                }
                FirebaseFirestore.getInstance().collection("Employees").get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    for (DocumentSnapshot d : task.getResult()) {
                                        if (typed.equalsIgnoreCase(d.getString("email"))) {
                                            Map<String, String> user = new HashMap<>();
                                            user.put("email", d.getString("email"));
                                            user.put("name", d.getString("name"));
                                            user.put("department", d.getString("department"));
                                            user.put("jop_title", d.getString("jop_title"));
                                            new UserData(LoginActivity.this).saveData(user);
                                            loadPrivileges();
                                            // Stops at the first match, so the toast below is
                                            // skipped.
                                            return;
                                        }
                                    }
                                }
                                // Reached when the read fails or when no employee has that email.
                                Toast.makeText(LoginActivity.this, "Unknown email", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * The privileges are the first document of departments/{DEPARTMENT}/privileges; a department
     * without one grants nothing.
     */
    void loadPrivileges() {
        // The department name becomes the document id by uppercasing it and replacing spaces, so
        // "Human Resources" looks up "HUMAN_RESOURCES".
        String department = new UserData(this).getData().get("department").toString();
        FirebaseFirestore.getInstance().collection("departments")
                .document(department.toUpperCase().replace(" ", "_"))
                .collection("privileges").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Reset before each load so privileges from an earlier user never carry
                        // over.
                        UserData.privileges = new HashMap<>();
                        if (task.isSuccessful() && !task.getResult().isEmpty()) {
                            // Only the first privileges document is used, even if the collection
                            // holds several.
                            UserData.privileges = task.getResult().getDocuments().get(0).getData();
                        }
                        // The dashboard opens whether or not privileges were found, with an empty
                        // map meaning none.
                        startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                        // Finishing keeps the login screen out of the back stack.
                        finish();
                    }
                });
    }
}
