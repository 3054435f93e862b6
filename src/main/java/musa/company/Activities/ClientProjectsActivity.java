/*
 * Shows one client's projects. It reads the whole Projects collection and keeps the documents
 * whose name or phone equals the values passed in the intent. It then hands them to a
 * UserProjectsAdapter as "client" rows.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import musa.company.R;
import musa.company.UserProjectsAdapter;
import musa.company.model.Project;

/**
 * Lists the projects of the client passed in the intent ("name" and "phone"), a project matching
 * on name or phone, as client rows that expand to their tasks.
 */
public class ClientProjectsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Filled only once, by the query started in onCreate.
     */
    ArrayList<Project> projects;
    String name, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_projects);

        recyclerView = findViewById(R.id.projects);
        projects = new ArrayList<>();
        // The intent must carry extras with "name" and "phone", as ClientsActivity is expected to
        // pass.
        name = getIntent().getExtras().getString("name");
        phone = getIntent().getExtras().getString("phone");

        FirebaseFirestore.getInstance().collection("Projects").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot d : task.getResult()) {
                                // same match as ClientsActivity: name or phone
                                if (name.equals(d.getString("name")) || phone.equals(d.getString("phone"))) {
                                    projects.add(new Project(
                                            d.getString("name"),
                                            d.getString("date"),
                                            d.getString("address"),
                                            d.getString("phone"),
                                            d.getId(),
                                            "client",
                                            false,
                                            d.getString("state")
                                    ));
                                }
                            }
                            // The adapter is created only after the filtering, so an empty list
                            // shows no rows.
                            UserProjectsAdapter adapter = new UserProjectsAdapter(ClientProjectsActivity.this);
                            adapter.setProjects(projects);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
    }
}
