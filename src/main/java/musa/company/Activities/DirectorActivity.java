package musa.company.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import musa.company.R;
import musa.company.UserData;
import musa.company.UserProjectsAdapter;
import musa.company.model.Project;

/**
 * The director's cases: every case forwarded to the director's department, newest first, with the
 * department's conditions and its other employees as the choices to send the case on to.
 */
public class DirectorActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    UserProjectsAdapter adapter;
    ArrayList<DepartmentTask> conditions, employees;
    ArrayList<Project> projects;
    UserData userData;
    /**
     * The user's department in the form of the department ids: upper-cased, spaces turned to "_".
     */
    String department;
    /**
     * Number of cases whose forwarded_to_departments has been read so far.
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

        department = userData.getData().get("department").toString().toUpperCase().replace(" ", "_");
        FirebaseFirestore.getInstance().collection("departments").document(department)
                .collection("ToDepartments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot d : task.getResult()) {
                        conditions.add(new DepartmentTask(d.getString("To"), "not", d.getString("Condition")));
                    }
                }
                loadEmployees();
            }
        });
    }

    /**
     * The other employees of the department are the ones a case can be forwarded to.
     */
    private void loadEmployees() {
        employees = new ArrayList<>();
        final String email = userData.getData().get("email").toString();
        FirebaseFirestore.getInstance().collection("Employees").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot d : task.getResult()) {
                        String dep = d.getString("department").toUpperCase().replace(" ", "_");
                        if (dep.equals(department) && !email.equals(d.getString("email"))) {
                            employees.add(new DepartmentTask(d.getString("name"), d.getString("email"), true));
                        }
                    }
                }
                adapter.setEmployees(employees);
                loadCases();
            }
        });
    }

    /**
     * Reads every case, then its forwarded_to_departments, and shows those sent to the department.
     */
    private void loadCases() {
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
                    d.getReference().collection("forwarded_to_departments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot f : task.getResult()) {
                                    if (f.getString("department").toUpperCase().replace(" ", "_").equals(department)) {
                                        projects.add(new Project(d.getString("name"), d.getString("date"), d.getString("address"),
                                                d.getString("phone"), d.getId(), "director", false, d.getString("state")));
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
     * The adapter asks for the camera with request code 4000; once granted the camera is opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4000);
        }
    }

    /**
     * 3000 carries a picked image, 4000 a picture taken with the camera, which is saved to a file
     * first. Either path is handed to the adapter.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3000 || requestCode == 4000) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 3000) {
                    final Uri imageUri = data.getData();
                    try {
                        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        adapter.setPATH(getRealPathFromURI(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    File file = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        adapter.setPATH(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(this, "No Image", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a content Uri to a file path through the MediaStore DATA column, as ClientsFragment does.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
