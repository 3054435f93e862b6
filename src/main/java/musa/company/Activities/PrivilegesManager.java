/*
 * Lets a manager pick a department and set which of its ten privileges are granted. Department ids
 * fill the spinner, and choosing one makes getPrivileges load that department's first privileges
 * document into the check boxes. Save turns each box into "yes" or "no", then updates that
 * document or adds a new one. saved() then refreshes UserData.privileges when the department is
 * the signed-in user's own. The fields department and documentReference are set by the selection
 * and the load, and save depends on both, so a department must be chosen before save is pressed.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import musa.company.R;
import musa.company.UserData;

/**
 * Grants or refuses each privilege of a department. The boxes are read from the department's first
 * privileges document, and save writes "yes" or "no" for each back to it.
 */
public class PrivilegesManager extends AppCompatActivity {
    Spinner spinner;
    Button save;
    ArrayList<String> departments;
    String department;
    /**
     * The privileges document now on screen. Null means the chosen department has none yet, so
     * save adds one instead of updating.
     */
    DocumentReference documentReference;
    // The box ids follow the order of the privilege names
    String[] names = {"client_name", "address", "phone", "date", "clients_section", "accounting_section",
            "store_section", "departments_section", "employees_section", "clients_search"};
    /**
     * Both arrays hold ten entries. The loops index ids by names.length, so a name added to one
     * array without the other breaks the loops.
     */
    int[] ids = {R.id.client_name, R.id.address, R.id.phone, R.id.date, R.id.clients_section, R.id.accounting_section,
            R.id.store_section, R.id.departments_section, R.id.employees_section, R.id.clients_search};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privileges_manager);
        spinner = findViewById(R.id.department);
        save = findViewById(R.id.save);
        departments = new ArrayList<>();
        // The spinner gets its adapter only when this query succeeds. On failure the list stays
        // empty, nothing can be selected, and department stays null.
        FirebaseFirestore.getInstance().collection("departments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        // Document ids are the upper-cased department form, such as "SALES", which
                        // is the form saved() compares against.
                        departments.add(documentSnapshot.getId());
                    }
                    spinner.setAdapter(new ArrayAdapter<>(PrivilegesManager.this, R.layout.list_item, R.id.list, departments));
                }
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reloads the boxes, so the previous department's boxes never stay
                // on screen.
                department = departments.get(position);
                getPrivileges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is final so both callbacks can hand the same values to saved().
                final Map<String, Object> map = new HashMap<>();
                for (int i = 0; i < names.length; i++) {
                    // Every box writes a value, so the map always carries all ten keys, either
                    // "yes" or "no".
                    map.put(names[i], ((CheckBox) findViewById(ids[i])).isChecked() ? "yes" : "no");
                }
                if (documentReference != null) {
                    // update only rewrites these ten keys and leaves any other fields of the
                    // document as they are.
                    documentReference.update(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful())
                                saved(map);
                        }
                    });
                } else {
                    // add gives the new document a generated id. Its reference is kept on success,
                    // so a second save updates that document instead of adding another.
                    FirebaseFirestore.getInstance().collection("departments").document(department).collection("privileges").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (task.isSuccessful()) {
                                documentReference = task.getResult();
                                saved(map);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The signed-in user's own department takes effect at once: the dashboard reads
     * UserData.privileges again in its onRestart.
     */
    void saved(Map<String, Object> map) {
        // The user's department goes through the same conversion as the document ids, so "sales
        // team" becomes "SALES_TEAM" before it is compared with the selected id.
        if (new UserData(this).getData().get("department").toString().toUpperCase().replace(" ", "_").equals(department)) {
            UserData.privileges = map;
        }
        // Reached only after a successful write. A failed save shows no message.
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the boxes from the department's first privileges document; with none, every box is
     * cleared and save adds one.
     */
    void getPrivileges() {
        FirebaseFirestore.getInstance().collection("departments").document(department).collection("privileges").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // The reference is reset before reading. Without this, a department with no
                    // document would keep the previous department's reference, and save would
                    // overwrite that other department.
                    documentReference = null;
                    DocumentSnapshot documentSnapshot = null;
                    if (!task.getResult().isEmpty()) {
                        // Only the first document counts. Any further privileges documents are
                        // ignored.
                        documentSnapshot = task.getResult().getDocuments().get(0);
                        documentReference = documentSnapshot.getReference();
                    }
                    // A box is checked only for the exact string "yes". A missing field, any other
                    // value or no document at all leaves it unchecked.
                    for (int i = 0; i < names.length; i++) {
                        ((CheckBox) findViewById(ids[i])).setChecked(documentSnapshot != null && "yes".equals(documentSnapshot.getString(names[i])));
                    }
                }
            }
        });
    }
}
