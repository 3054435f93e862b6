package musa.company.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import musa.company.ProjectsFragment;

/**
 * The director's cases: every case forwarded to the director's department, newest first, with the
 * department's conditions and its other employees as the choices to send the case on to.
 */
public class DirectorActivity extends ProjectsFragment {

    ArrayList<DepartmentTask> employees;

    /**
     * The other employees of the department are the ones a case can be forwarded to.
     */
    @Override
    protected void loadChoices() {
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

    @Override
    protected String recipients() {
        return "forwarded_to_departments";
    }

    @Override
    protected boolean isForUser(DocumentSnapshot recipient) {
        return recipient.getString("department").toUpperCase().replace(" ", "_").equals(department);
    }

    @Override
    protected String rowType() {
        return "director";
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
     * 4000 carries a picture taken with the camera: it is saved to a file whose path goes to the
     * adapter. A picked image (3000) is handled as for employees.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4000 && resultCode == RESULT_OK) {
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
        super.onActivityResult(requestCode, resultCode, data);
    }
}
