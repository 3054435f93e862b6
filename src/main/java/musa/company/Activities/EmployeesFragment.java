/*
 * Lists every employee as one text entry per Employees document, built from the name, email,
 * department and job title. The list is read once when the screen opens, and no click handling is
 * attached to it.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import musa.company.R;

/**
 * Lists every employee: name, email, department and job title, one entry each.
 */
public class EmployeesFragment extends AppCompatActivity {
    ListView listView;
    ArrayList<String> employees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employees);
        listView = findViewById(R.id.employees);
        // Filled only once, by the query below.
        employees = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("Employees").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On a failed read the list stays without an adapter and shows nothing.
                if (task.isSuccessful()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        // The job title is stored under "jop_title"
                        employees.add(documentSnapshot.getString("name") + "\n"
                                + documentSnapshot.getString("email") + "\n"
                                + documentSnapshot.getString("department") + " - " + documentSnapshot.getString("jop_title"));
                    }
                    // Each string is put into the TextView with id list inside list_item.
                    listView.setAdapter(new ArrayAdapter<>(EmployeesFragment.this, R.layout.list_item, R.id.list, employees));
                }
            }
        });
    }
}
