/*
 * Shows the departments collection as a list. Each document id is used as the department name and
 * its "director" field as the director's email. The list is fetched on create and fetched again on
 * every restart, so departments added on AddDepartmentActivity appear on return. The add button
 * only opens that screen.
 */
package musa.company.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import musa.company.Department;
import musa.company.DepartmentsAdapter;
import musa.company.R;

/**
 * Lists every department with its director and conditions. The add button opens
 * AddDepartmentActivity, and the list is loaded again on return.
 */
public class DepartmentsFragment extends AppCompatActivity {
    RecyclerView recyclerView;
    FloatingActionButton add;
    ArrayList<Department> departments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departments);
        recyclerView = findViewById(R.id.departments_list);
        // The layout manager is set once here. Each load only swaps the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        add = findViewById(R.id.add_department);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DepartmentsFragment.this, AddDepartmentActivity.class));
            }
        });
        // First load. Later loads come from onRestart.
        getDepartments();
    }

    /**
     * The document id is the department name, and "director" holds its director's email.
     */
    void getDepartments() {
        FirebaseFirestore.getInstance().collection("departments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // A fresh list and adapter on each load prevent departments from being listed
                    // twice after a reload.
                    departments = new ArrayList<>();
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        // The director's email is read from the department's "director" field.
                        departments.add(new Department(documentSnapshot.getId(), documentSnapshot.getString("director")));
                    }
                    recyclerView.setAdapter(new DepartmentsAdapter(departments));
                }
            }
        });
    }

    // A department added or edited meanwhile shows when the user comes back
    @Override
    protected void onRestart() {
        super.onRestart();
        getDepartments();
    }
}
