/*
 * Lists every project in the Projects collection, ordered by date, descending. Each document
 * becomes a client Project shown through UserProjectsAdapter. The add button asks whether to
 * create a new client or pick an existing one. onRestart reloads the whole list when the screen is
 * shown again. A picked image comes back through onActivityResult, and its file path is handed to
 * the adapter.
 */
package musa.company.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import musa.company.R;
import musa.company.SearchClientFragment;
import musa.company.UserProjectsAdapter;
import musa.company.model.Project;

public class ClientsFragment extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<Project> projects;
    /**
     * Set true in onCreate and not changed here. It is the only gate that lets onRestart rebuild
     * the adapter.
     */
    boolean detch;
    Button addnew,close;
    /**
     * Created only inside a query callback. onActivityResult relies on it already existing when it
     * handles request code 3000.
     */
    UserProjectsAdapter projectsAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_clients);

        recyclerView = findViewById(R.id.clients);
        projects = new ArrayList<>();
        detch = true;
        addnew = findViewById(R.id.add_new);
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMyDialog(ClientsFragment.this);

            }
        });
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // date is read as a string, so this descending order is lexicographic on the stored text,
        // not chronological ("9, Mar" above "16, Dec"); setItems below re-sorts newest first.
        FirebaseFirestore.getInstance().collection("Projects").orderBy("date",Query.Direction.DESCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // If the query fails, the list stays empty, yet the adapter below is still built,
                // so an empty list is shown.
                if(task.isSuccessful()){
                    QuerySnapshot documentSnapshot = task.getResult();
                    for (DocumentSnapshot d:documentSnapshot){
                        // Every row gets the fixed type "client" and false. The remaining values
                        // come from the document's fields, plus its id.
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

                // A new adapter is made on each load instead of reusing the old one. It receives
                // the list through setItems.
                projectsAdapter = new UserProjectsAdapter(ClientsFragment.this);
                projectsAdapter.setItems(projects);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setAdapter(projectsAdapter);
                recyclerView.setLayoutManager(linearLayoutManager);
                projectsAdapter.notifyDataSetChanged();

            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

    }
    /**
     * Builds the choice dialog from the given context. "New Client" opens AddProjectActivity with
     * no extras, and "Existing" opens SearchClientFragment.
     */
    private void showMyDialog(final Context context) {

        new AlertDialog
                .Builder(context)
                .setTitle("Add")
                .setMessage("Add new project")
                .setPositiveButton("New Client", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        startActivity(new Intent(context,AddProjectActivity.class));

                    }
                })
                .setNegativeButton("Existing", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(context,SearchClientFragment.class));
                    }
                })

                .setIcon(R.drawable.ic_add_black_24dp)
                .show();

    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // Replaces the list instead of appending to the old one. Without this, every restart would
        // add each document a second time.
        projects = new ArrayList<>();

        FirebaseFirestore.getInstance().collection("Projects").orderBy("date",Query.Direction.DESCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){
                    QuerySnapshot documentSnapshot = task.getResult();
                    for (DocumentSnapshot d:documentSnapshot){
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

                // The old adapter keeps showing the previous list until this block swaps in a new
                // adapter over the reloaded list.
                if(detch){
                    projectsAdapter = new UserProjectsAdapter(ClientsFragment.this);

                    projectsAdapter.setItems(projects);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

                    recyclerView.setAdapter(projectsAdapter);

                    recyclerView.setLayoutManager(linearLayoutManager);

                    projectsAdapter.notifyDataSetChanged();
                }



            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

    }


    /**
     * Only request code 3000 is handled. On RESULT_OK, the returned Uri is opened as a stream to
     * check that it can be read, and then the resolved path is passed to the adapter. Any other
     * result code shows a "No Image" toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 3000){

            if(resultCode == RESULT_OK) {
                final Uri imageUri = data.getData();
                try {
                    // If opening fails, the FileNotFoundException is an IOException. It jumps to
                    // the catch block, so setPATH is skipped.
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    projectsAdapter.setPATH(getRealPathFromURI(imageUri));
                    if(imageStream != null) imageStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(this, "No Image", Toast.LENGTH_SHORT).show();
            }

        }

        // Called for every request code, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Maps a content Uri to a file path through the MediaStore DATA column. Only the first row of
     * the result is read; with no row, or no cursor, the path is null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Audio.Media.DATA };
        // managedQuery hands the cursor's lifecycle to the activity, which is why the cursor is
        // not closed here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if(cursor == null)
            return null;
        // Throws IllegalArgumentException if the cursor has no DATA column.
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        if(!cursor.moveToFirst())
            return null;
        return cursor.getString(column_index);
    }

}
