package musa.company;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import musa.company.Activities.DepartmentTask;
import musa.company.model.Project;

/**
 * An activity (the dashboard starts it) that lists the cases forwarded to the signed-in employee,
 * newest first, with the conditions of the employee's department as the departments to answer to.
 */
public class ProjectsFragment extends AppCompatActivity {

    RecyclerView recyclerView;
    protected UserProjectsAdapter adapter;
    ArrayList<DepartmentTask> conditions;
    ArrayList<Project> projects;
    protected UserData userData;
    /**
     * The user's department in the form of the department ids: upper-cased, spaces turned to "_".
     */
    protected String department;
    /**
     * Number of cases whose recipients have been read so far.
     */
    int checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        recyclerView = findViewById(R.id.projects);
        userData = new UserData(this);
        conditions = new ArrayList<>();
        adapter = new UserProjectsAdapter(this, conditions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //the department document is named by the upper-cased name, spaces turned to "_"
        department = userData.getData().get("department").toString().toUpperCase().replace(" ", "_");
        FirebaseFirestore.getInstance().collection("departments").document(department)
                .collection("ToDepartments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    //every condition is a department the case can be answered to
                    for (DocumentSnapshot d : task.getResult()) {
                        conditions.add(new DepartmentTask(d.getString("To"), "not", d.getString("Condition")));
                    }
                }
                loadChoices();
            }
        });
    }

    /**
     * An employee answers to the departments alone; DirectorActivity also loads its employees.
     */
    protected void loadChoices() {
        loadCases();
    }

    /**
     * The case's sub-collection that names whom it was sent to.
     */
    protected String recipients() {
        return "Forwarded_to";
    }

    /**
     * Whether a recipients entry is the signed-in employee.
     */
    protected boolean isForUser(DocumentSnapshot recipient) {
        return userData.getData().get("email").toString().equals(recipient.getString("email"));
    }

    /**
     * The row type of UserProjectsAdapter these cases show as.
     */
    protected String rowType() {
        return "employee";
    }

    /**
     * Reads every case, then its recipients, and shows those sent to the user.
     */
    protected void loadCases() {
        projects = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("Projects").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                final List<DocumentSnapshot> cases = task.getResult().getDocuments();
                checked = 0;
                for (final DocumentSnapshot d : cases) {
                    d.getReference().collection(recipients()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot f : task.getResult()) {
                                    if (isForUser(f)) {
                                        projects.add(new Project(d.getString("name"), d.getString("date"), d.getString("address"),
                                                d.getString("phone"), d.getId(), rowType(), false, d.getString("state")));
                                        break;
                                    }
                                }
                            }
                            //once every case has been checked the list is shown, newest first
                            checked++;
                            if (checked == cases.size()) {
                                adapter.setItems(projects);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Request code 3000 carries a picked image. Its file path is handed to the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3000) {
            if (resultCode == RESULT_OK) {
                final Uri imageUri = data.getData();
                try {
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    adapter.setPATH(getRealPathFromURI(imageUri));
                    if (imageStream != null) imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "No Image", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a content Uri to a file path through the MediaStore DATA column, as ClientsFragment does.
     * With no row, or no cursor, it is the adapter's "NULL" marker: no image attached.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return "NULL";
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        return cursor.getString(column_index);
    }
}
