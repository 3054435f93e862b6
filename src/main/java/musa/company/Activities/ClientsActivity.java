/*
 * Shows the projects that belong to one client, picked by the name and phone passed in by the
 * launching intent. Every document in the Projects collection is fetched, and a document is kept
 * when its name or its phone matches. The kept documents fill the projects list, and check then
 * decides what is visible. The add button opens AddProjectActivity and passes the same name and
 * phone on to it.
 */
package musa.company.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import musa.company.ClientAdapter;
import musa.company.R;
import musa.company.model.Project;

public class ClientsActivity extends AppCompatActivity {

    /**
     * The list becomes visible only in check, once the query has finished.
     */
    RecyclerView recyclerView;
    /**
     * Filled only by the query callback in onCreate, then read by check.
     */
    ArrayList<Project> projects;
    String name,phone;
    RelativeLayout relativeLayout;
    MaterialButton addnew;
    int count = 0;
    boolean flag;
    DocumentSnapshot de;
    QuerySnapshot documentSnapshot,projectsSnap;
    /**
     * This fixed text, not a value from the document, is the address given to each Project built
     * here.
     */
    String address = "address";
    int i = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients);
        setSupportActionBar(findViewById(R.id.toolbar));

        recyclerView = findViewById(R.id.recycler);
        projects = new ArrayList<>();
        relativeLayout = findViewById(R.id.not_found);
        // The launching intent must carry both the "name" and the "phone" strings. Both are
        // trimmed, so the comparisons below use the trimmed values.
        name = getIntent().getExtras().getString("name").trim();
        phone = getIntent().getExtras().getString("phone").trim();
        addnew = findViewById(R.id.addnew);
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddProjectActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("phone",phone);
                // Request code 2000 is used for this launch, and the trimmed name and phone are
                // forwarded unchanged.
                startActivityForResult(intent,2000);
            }
        });

        FirebaseFirestore
                .getInstance()
                .collection("Projects").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            projectsSnap = task.getResult();
                            for (DocumentSnapshot di:projectsSnap){
                                // Either field alone is enough to match. For example, a document
                                // with the same name but a different phone is still listed.
                                if(di.getString("name").equals(name) || di.getString("phone").equals(phone)){
                                    // Each match keeps only the document's name and phone. The
                                    // address is the fixed address field, and i, which stays 0
                                    // here, is used for the number.
                                    projects.add(new Project(
                                            di.getString("name"),
                                            address,
                                            i,
                                            di.getString("phone")
                                    ));
                                }

                            }
                        }
                        // Runs after the query, a failed one leaving the list empty. When nothing
                        // matches, only the progress view is hidden.
                        check();
                    }
                });

    }
    /**
     * Runs once per query. With at least one match it hides the not-found layout, shows the list
     * and attaches a new ClientAdapter over projects. Both branches hide the progress view.
     */
    void check(){

        if (projects.size() > 0) {

            relativeLayout.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);

            ClientAdapter adapter = new ClientAdapter(projects, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setAdapter(adapter);

            // The adapter was just built over the full list, so this refresh only redraws what is
            // already there.
            adapter.notifyDataSetChanged();

            findViewById(R.id.progress).setVisibility(View.GONE);

        }else{
            findViewById(R.id.progress).setVisibility(View.GONE);
        }


    }

}
