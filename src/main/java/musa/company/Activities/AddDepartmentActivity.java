/*
 * Lets a user create or edit a department stored in Firestore: its name, a director chosen from
 * employee emails, up to four responsibilities, and a list of conditions that point to other
 * departments. onCreate fills the name suggestions and the director spinner from the "departments"
 * and "Employees" collections, and wires up the buttons. Typing a name of two or more characters
 * loads that department's director, its "rsp" responsibilities into r1–r4, and its "ToDepartments"
 * conditions into the list. Save writes the director, updates the job titles of the new and
 * previous director, and adds default privileges for an unknown department. It then calls addAll,
 * which writes the conditions one by one and hands on to addRes for the responsibilities. The
 * fields i, k and j are cursors shared by these chained asynchronous writes, and they are reset
 * when each chain ends.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import musa.company.ConditionsAdapter;
import musa.company.DepartmentCondition;
import musa.company.R;

public class AddDepartmentActivity extends AppCompatActivity {

    AutoCompleteTextView department_name;
    Spinner department_directory;
    EditText to_department, condition, r1, r2, r3, r4;
    Button addnew, save,close;
    RecyclerView recyclerView;
    /**
     * Rows shown by the RecyclerView. The field is swapped for new lists in several places, and
     * each swap is followed by a new ConditionsAdapter built on the new list, so the list and the
     * shown adapter move together.
     */
    ArrayList<DepartmentCondition> departmentConditions;
    /**
     * Rebuilt whenever the rows change, instead of being updated in place.
     */
    ConditionsAdapter conditionsAdapter;
    /**
     * i is the row cursor of addAll and k is the row count it stops at. j is the field cursor of
     * addRes and also counts the responsibilities loaded from the server.
     */
    int count = 0, i = 0, k = 0, j = 0;
    /**
     * departments holds the document ids of the "departments" collection, in the upper-case,
     * underscore form used for saving. emails holds a "Not set" placeholder at index 0 followed by
     * employee emails, so a spinner position is also an index into this list.
     */
    ArrayList<String> departments, emails;
    /**
     * director is the email selected in the spinner right now. director_email is the director
     * stored on the loaded department, or the placeholder when the department does not exist yet;
     * save compares the two to decide whether someone must be demoted.
     */
    String director,director_email;
    /**
     * The department document being saved; save sets it before writing, and the privileges write
     * and addRes reuse it.
     */
    DocumentReference documentReference;
    /**
     * The department's "ToDepartments" subcollection; addAll reassigns it on every call.
     */
    CollectionReference collectionReference;
    ProgressBar progressBar;
    /**
     * Holds r1, r2, r3, r4 in that order, although the adds are spread through onCreate; index n
     * here is the index j walks in addRes and in the loader.
     */
    ArrayList<EditText> editTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout is inflated with it.
        setTheme(R.style.AddClient);
        setContentView(R.layout.activity_add_department);
        save = findViewById(R.id.save);
        to_department = findViewById(R.id.department_name);
        condition = findViewById(R.id.condition);
        editTexts = new ArrayList<>();
        department_name = findViewById(R.id.department);
        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
        r3 = findViewById(R.id.r3);
        r4 = findViewById(R.id.r4);
        editTexts.add(r1);
        editTexts.add(r2);
        departments = new ArrayList<>();
        emails = new ArrayList<>();
        getSupportActionBar().setHomeButtonEnabled(true);
        // The placeholder goes in before any email arrives, so spinner position 0 always means
        // that no director is chosen.
        emails.add("Not set");
        editTexts.add(r3);
        // The callback runs on the main thread after onCreate has returned, so
        // department_directory is already assigned when it is used. If the fetch fails, the
        // spinner gets no adapter.
        FirebaseFirestore.getInstance().collection("Employees").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        emails.add(documentSnapshot.getString("email"));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_item, R.id.list, emails);
                    department_directory.setAdapter(adapter);
                }
            }
        });
        // The same departments list is handed to the conditions adapter further down. It is filled
        // here in place once the fetch completes.
        FirebaseFirestore.getInstance().collection("departments").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        departments.add(documentSnapshot.getId());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_item, R.id.list, departments);
                    department_name.setAdapter(adapter);
                }
            }
        });
        editTexts.add(r4);
        department_directory = findViewById(R.id.department_director);
        department_directory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores the "Not set" placeholder as the director, and that text is
                // what save then writes.
                director = emails.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        close = findViewById(R.id.close);
        recyclerView = findViewById(R.id.departments);
        progressBar = findViewById(R.id.progress);
        departmentConditions = new ArrayList<>();
        // Starts the list with one blank input row whose main department is empty, because no name
        // has been typed yet.
        DepartmentCondition departmentCondition = new DepartmentCondition("", "", "", "", true,false,false);
        departmentConditions.add(departmentCondition);
        conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this, departmentConditions);
        conditionsAdapter.setDepartments(departments);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDepartmentActivity.this);
        // With a reversed layout the first row is drawn at the bottom, so rows added later appear
        // above it.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(conditionsAdapter);
        conditionsAdapter.notifyDataSetChanged();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addnew = findViewById(R.id.add_new);
        department_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit of the name, so each keystroke starts a new set of lookups.
                progressBar.setVisibility(View.VISIBLE);
                // One character or none is too short to look up. For example, "A" only hides the
                // progress bar, while "AB" starts the queries.
                if (department_name.getText().toString().length()<=1){
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // The document id is the name in upper case with spaces turned into underscores,
                // so "sales team" becomes "SALES_TEAM". Save and addAll build the id the same way,
                // so loads and writes hit the same document.
                FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ","_")).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            // Selects the stored director in the spinner and remembers it in
                            // director_email, so save can later give that person back the Employee
                            // title.
                            department_directory.setSelection(emails.indexOf(task.getResult().getString("director")));
                            director_email = task.getResult().getString("director");
                        }
                        // For a missing document the block above has also run. This block then
                        // overrides it with the placeholder at index 0.
                        if (task.isSuccessful() && !task.getResult().exists()){
                            department_directory.setSelection(0);
                            director_email = emails.get(0);
                        }
                    }
                });
                // Clears the fields first, so that responsibilities of the previously typed name
                // do not stay when the new name has fewer.
                for (int i =0;i<editTexts.size();i++){
                    editTexts.get(i).setText("");
                }
                FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ","_")).collection("rsp").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()){
                            QuerySnapshot result = task.getResult();
                            // j counts the fields filled from the server, and documents after the
                            // fourth are ignored. With three "rsp" documents, r1–r3 are filled and
                            // j ends at 3, so a later save starts uploading at r4.
                            j=0;
                            for (DocumentSnapshot documentSnapshot : result){
                                if (j<4){
                                    editTexts.get(j).setText(documentSnapshot.getString("res"));
                                    j++;
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }else {
                            progressBar.setVisibility(View.GONE);
                            for (int i =0;i<editTexts.size();i++){
                                editTexts.get(i).setText("");
                            }
                            j=0;
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        for (int i =0;i<editTexts.size();i++){
                            editTexts.get(i).setText("");
                        }
                        j=0;
                    }
                });
                // This local shadows the field of the same name, and only this lookup uses it.
                final CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ", "_")).collection("ToDepartments");
                // Empties the list while the query runs, using a layout that is not reversed until
                // the results arrive.
                departmentConditions = new ArrayList<>();
                conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this.getApplicationContext(), departmentConditions);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDepartmentActivity.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                conditionsAdapter.setDepartments(departments);
                recyclerView.setAdapter(conditionsAdapter);
                conditionsAdapter.notifyDataSetChanged();
                collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot documentSnapshots = task.getResult();
                            DepartmentCondition departmentCondition;
                            for (DocumentSnapshot documentSnapshot : documentSnapshots) {
                                // Each server row keeps its document id, takes the typed name as
                                // its main department, and reads the target from "To" and the text
                                // from "Condition".
                                departmentCondition = new DepartmentCondition(documentSnapshot.getId(), department_name.getText().toString(), documentSnapshot.getString("To"), documentSnapshot.getString("Condition"), false,true,false);
                                departmentConditions.add(departmentCondition);
                            }
                            conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this.getApplicationContext(), departmentConditions);
                            conditionsAdapter.setDepartments(departments);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDepartmentActivity.this);
                            // Rebuilds the adapter with a reversed layout, matching the one set up
                            // in onCreate.
                            linearLayoutManager.setReverseLayout(true);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(conditionsAdapter);
                            conditionsAdapter.notifyDataSetChanged();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
                for (int i = 0; i < departmentConditions.size(); i++) {
                    departmentConditions.get(i).setMain(department_name.getText().toString());

                }
            }
        });
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (department_name.getText().toString().length() == 0) {
                    department_name.setError("Cannot be empty");
                    return;
                }
                // Only add a new row when the last one has been filled in
                if (departmentConditions.size()==0||(!departmentConditions.get(departmentConditions.size()-1).getDepartment_name().equals("") && !departmentConditions.get(departmentConditions.size()-1).getCondition().equals(""))) {
                    // The new row takes the typed name as its main department. The scroll then
                    // brings the newly added last row into view.
                    departmentConditions.add(new DepartmentCondition("", department_name.getText().toString(), "", "", true,false,false));
                    conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this, departmentConditions);
                    conditionsAdapter.setDepartments(departments);
                    recyclerView.setAdapter(conditionsAdapter);
                    conditionsAdapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(departmentConditions.size() - 1);
                    count++;
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is checked. Responsibilities and conditions may all be empty.
                if (department_name.getText().toString().isEmpty()) {
                    Toast.makeText(AddDepartmentActivity.this, "Cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                final Map<String, Object> map = new HashMap<>();
                // set replaces every field of the department document with this single director
                // entry.
                map.put("director", director);
                // Assigned before the write starts, so the failure listener, the privileges write
                // and addRes all target this department.
                documentReference = FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ", "_"));
                documentReference.set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Finds the new director by comparing every employee's email with the
                            // selected one, then sets that employee's "jop_title".
                            FirebaseFirestore.getInstance().collection("Employees").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()){
                                        for (DocumentSnapshot documentSnapshot : task.getResult()){
                                            if (documentSnapshot.getString("email").equals(director)){
                                                FirebaseFirestore.getInstance().collection("Employees").document(documentSnapshot.getId())
                                                        .update("jop_title","Director")
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // The previous director goes back to being an employee
                                                                if (!director.equals(director_email)){
                                                                    // For a department that did not exist,
                                                                    // director_email holds the "Not set" placeholder.
                                                                    // This search then matches only an employee whose
                                                                    // email is that text.
                                                                    FirebaseFirestore.getInstance().collection("Employees").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                                            // A failed lookup leaves the previous director as he is.
                                                                            if (!task.isSuccessful()) return;
                                                                            for (DocumentSnapshot documentSnapshot1 : task.getResult()){
                                                                                if (documentSnapshot1.getString("email").equals(director_email)){
                                                                                    FirebaseFirestore.getInstance().collection("Employees").document(documentSnapshot1.getId())
                                                                                            .update("jop_title","Employee").addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                        @Override
                                                                                        public void onComplete(@NonNull Task<Void> task) {

                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });
                            // is stays true only when the normalized name is not among the
                            // department ids loaded at start or added in this session.
                            boolean is = true;
                            for (int i = 0;i<departments.size();i++){
                                if (departments.get(i).equals(department_name.getText().toString().toUpperCase().replace(" ","_"))){
                                    is=false;
                                }
                            }
                            // A new department gets default privileges
                            if (is) {
                                // A new department may only see the date. Every other field and
                                // section is set to "no".
                                final Map<String, Object> privilages = new HashMap<>();
                                privilages.put("client_name", "no");
                                privilages.put("address", "no");
                                privilages.put("phone", "no");
                                privilages.put("date", "yes");
                                privilages.put("clients_section", "no");
                                privilages.put("accounting_section", "no");
                                privilages.put("store_section", "no");
                                privilages.put("departments_section", "no");
                                privilages.put("employees_section", "no");
                                documentReference.collection("privileges")
                                        .add(privilages).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentReference> task) {
                                        // The outcome of the privileges write is not acted on.
                                        task.isSuccessful();
                                    }
                                });
                                // Now known, so a second save in this session adds no second
                                // privileges document.
                                departments.add(department_name.getText().toString().toUpperCase().replace(" ","_"));
                            }
                            // The conditions are uploaded right away, without waiting for the
                            // director updates started above, which finish on their own. addAll
                            // then hands on to addRes for the responsibilities.
                            k = departmentConditions.size();
                            addAll();
                        }


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Conditions and responsibilities are still uploaded when writing the
                        // director fails. documentReference was already set to the department
                        // before the write.
                        k = departmentConditions.size();
                        addAll();
                    }
                });
            }
        });
    }

    // Uploads the non-empty responsibility fields one at a time, then reloads the department's conditions
    void addRes(){
        // j is shared with the loader in afterTextChanged and is not reset here, so uploading
        // starts after the fields that came from the server or an earlier save. If two "rsp"
        // documents were loaded, j is 2 and only r3 and r4 are sent, which keeps the loaded
        // entries from being added again.
        if (j<editTexts.size()) {
            // Empty fields are skipped with a direct recursive call and no write. There are four
            // fields, so the recursion is at most four calls deep.
            if (editTexts.get(j).getText().toString().isEmpty()){
                j++;
                addRes();
            }else {
                Map<String, Object> map = new HashMap<>();
                map.put("res", editTexts.get(j).getText().toString());
                // The next field is sent only after this write settles, so responsibilities go out
                // in field order. The complete listener advances only on success and the failure
                // listener only on failure, so j moves once per field.
                documentReference.collection("rsp").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            j++;
                            addRes();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        j++;
                        addRes();
                    }
                });
            }
        }else {
            // k records how many condition rows existed when the uploads ended. Save sets it
            // again before addAll iterates up to it, using i as its cursor.
            k = departmentConditions.size();
            // The chain is finished, so the progress bar is hidden and the cursors of addAll are
            // reset.
            progressBar.setVisibility(View.GONE);
            count = 0;
            i = 0;
            // The fields up to the last filled one are stored now; a later save starts after it.
            j = 0;
            for (int n = 0; n < editTexts.size(); n++) {
                if (!editTexts.get(n).getText().toString().isEmpty()) j = n + 1;
            }
            for (int i = 0; i < departmentConditions.size(); i++) {
                if (departmentConditions.get(this.i).isUpload()) {
                    departmentConditions.remove(this.i);
                }
            }
            departmentConditions = new ArrayList<>();
            DepartmentCondition departmentCondition = new DepartmentCondition("", department_name.getText().toString(), "", "", true,false,false);
            departmentConditions.add(departmentCondition);
            conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this, departmentConditions);
            conditionsAdapter.setDepartments(departments);
            recyclerView.setAdapter(conditionsAdapter);
            conditionsAdapter.notifyDataSetChanged();
            // Reloads the conditions from the server after saving, so the rows just written show
            // up with their document ids.
            final CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ", "_")).collection("ToDepartments");
            departmentConditions = new ArrayList<>();
            conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this.getApplicationContext(), departmentConditions);
            conditionsAdapter.setDepartments(departments);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDepartmentActivity.this);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(conditionsAdapter);
            conditionsAdapter.notifyDataSetChanged();
            collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        QuerySnapshot documentSnapshots = task.getResult();
                        DepartmentCondition departmentCondition;
                        for (DocumentSnapshot documentSnapshot : documentSnapshots) {
                            // These rows differ from the ones built in afterTextChanged only in
                            // the last constructor flag.
                            departmentCondition = new DepartmentCondition(documentSnapshot.getId(), department_name.getText().toString(), documentSnapshot.getString("To"), documentSnapshot.getString("Condition"), false,true,true);
                            departmentConditions.add(departmentCondition);
                        }
                        conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this.getApplicationContext(), departmentConditions);
                        conditionsAdapter.setDepartments(departments);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDepartmentActivity.this);
                        // Switches to the reversed layout again once the reloaded rows are in.
                        linearLayoutManager.setReverseLayout(true);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(conditionsAdapter);
                        conditionsAdapter.notifyDataSetChanged();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
            for (int i = 0; i < departmentConditions.size(); i++) {
                departmentConditions.get(i).setMain(department_name.getText().toString());

            }
        }
    }

    // Uploads the filled-in conditions one at a time, then resets the list and uploads the
    // responsibilities
    void addAll() {
        // Uses the same normalized id as documentReference, so the conditions land under the
        // department that was just saved.
        collectionReference = FirebaseFirestore.getInstance().collection("departments").document(department_name.getText().toString().toUpperCase().replace(" ", "_")).collection("ToDepartments");
        // Walks rows i up to k minus one. With k = 3, the rows at 0, 1 and 2 are visited in turn,
        // each after the previous write settles, and then the else branch finishes.
        if (k > i) {
            // Only rows with both a target department and a condition, marked for upload and not
            // yet saved by their own add button, are written. Other rows are stepped over
            // without touching Firestore.
            if (!departmentConditions.get(i).getCondition().equals("") && !departmentConditions.get(i).getDepartment_name().equals("") &&  departmentConditions.get(i).isUpload() && !departmentConditions.get(i).isSave()) {
                Map<String, Object> map = new HashMap<>();
                // The target name is normalized like a department id, so it matches the documents
                // in "departments". Every newly written condition starts with Status "not".
                map.put("To", departmentConditions.get(i).getDepartment_name().toUpperCase().replace(" ", "_"));
                map.put("Condition", departmentConditions.get(i).getCondition());
                map.put("Status", "not");
                // document() creates a fresh id each time, so every save adds new condition
                // documents instead of overwriting old ones.
                collectionReference.document().set(map)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Advances only on success. On failure the failure listener below
                                // advances instead, so each row moves i exactly once.
                                if (task.isSuccessful()) {
                                    i++;
                                    addAll();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // As in addRes, one condition that cannot be stored does not stop the rest.
                        i++;
                        addAll();
                    }
                });
            } else {
                i++;
                addAll();
            }
        } else {
            // All rows have been visited, so the progress bar is hidden and the row cursor i goes
            // back to 0 for the next save.
            progressBar.setVisibility(View.GONE);
            count = 0;
            i = 0;
            for (int i = 0; i < departmentConditions.size(); i++) {
                if (departmentConditions.get(this.i).isUpload()) {
                    departmentConditions.remove(this.i);
                }
            }
            // Leaves a single blank row with an empty main department in the list.
            departmentConditions = new ArrayList<>();
            DepartmentCondition departmentCondition = new DepartmentCondition("", "", "", "", true,false,false);
            departmentConditions.add(departmentCondition);
            conditionsAdapter = new ConditionsAdapter(AddDepartmentActivity.this, departmentConditions);
            conditionsAdapter.setDepartments(departments);
            recyclerView.setAdapter(conditionsAdapter);
            conditionsAdapter.notifyDataSetChanged();
            // Responsibilities are uploaded only after every condition row has been visited, and
            // addRes then reloads the conditions when it ends.
            addRes();
        }
    }
}
