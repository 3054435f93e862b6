/*
 * Shows a list of cases in expandable rows whose layout and behaviour depend on each project's
 * type, and every row loads the case's Tasks from Firestore. Employee and director rows also let
 * the user attach an image and send a comment, and director rows can close or reopen the case when
 * the user's department is followup. A Done tap builds one map for the comment, uploads the image
 * to Firebase Storage first when one is set, and then runs a chain of callbacks: add walks the
 * department choices, writing a Tasks entry and pushing a notice to each chosen department's
 * director, and forward then walks the employee choices the same way. Both passes move through
 * their lists with the shared field currentIndex, one network step at a time, and the sending flag
 * stops a second chain from starting before the first ends. When the chain finishes it clears the
 * image path and rebinds all rows. setItems orders incoming projects newest first by their date
 * strings.
 */
package musa.company;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.button.MaterialButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import musa.company.Activities.DepartmentTask;
import musa.company.Activities.DepartmentTasksAdapter;
import musa.company.model.Project;

/**
 * Much of the state lives in fields shared by every row: pos, projects and tasksAdapter are
 * overwritten on each bind or query reply, while the send chain's cursor, counts, comment text and
 * date belong to the single chain that the sending flag allows at a time.
 */
public class UserProjectsAdapter extends RecyclerView.Adapter<UserProjectsAdapter.MyViewHolder> {
    /**
     * Both constructors set openOnlyOne, so opening one row's panel closes the others; each bind
     * adds the bound holder's panel to this collection.
     */
    private final ExpansionLayoutCollection expansionsCollection = new ExpansionLayoutCollection();
    /**
     * Rows shown, indexed by adapter position; setItems and setProjects replace it with a new
     * list, and the only in-place change is a project's state after a close or reopen.
     */
    private ArrayList<Project> list = new ArrayList<>();
    private Context context;
    private static final String TAG = "userproject";
    /**
     * userData is built once per adapter; data is rebuilt on every bind and is what the director
     * Done tap and the director Arabic-layout check read.
     */
    private UserData userData;
    private UserData data;
    private ArrayList<Project> projects = new ArrayList<>();
    private ArrayList<DepartmentTask> departmentTasks;
    private TasksAdapter tasksAdapter;
    /**
     * Local file path of the image to attach, or the marker string "NULL" for none; the Done
     * handlers upload only when it differs from the marker, and forward sets it back after a send.
     * Only the two-argument constructor initialises it, so a Done tap needs that constructor or
     * setPATH first.
     */
    private String PATH;
    /**
     * Built only by the two-argument constructor and shared by both Done handlers to show upload
     * progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Request codes given to startActivityForResult and requestPermissions; the activity behind
     * context receives the results under these values.
     */
    private static int PICK = 3000;
    private static final int TAKE = 4000;
    String id;
    /**
     * Set to the position at the start of each bind and read synchronously by the Tasks query
     * started later in the same bind, so that query names the row being bound.
     */
    private int pos = 0;
    /**
     * Employee choice adapter of the most recently bound director row; the reset button replaces
     * it.
     */
    private DepartmentTasksAdapter adapter;
    /**
     * Employees offered for forwarding; setEmployees and the director reset mark each "not", and
     * forward sends only to those whose status is "done".
     */
    private ArrayList<DepartmentTask> employees;
    /**
     * Static, so it reflects the last expand or collapse event from any row of any adapter
     * instance.
     */
    public static String layoutId;


    /**
     * Leaves departmentTasks, PATH and progressDialog null; a Done tap reads all three.
     */
    public UserProjectsAdapter(Context context) {
        this.expansionsCollection.openOnlyOne(true);
        this.context = context;
        userData = new UserData(context);
    }

    /**
     * Sets PATH to the "NULL" marker and creates the progress dialog as well, which a Done tap
     * needs.
     */
    public UserProjectsAdapter(Context context, ArrayList<DepartmentTask> departmentTasks) {
        this.expansionsCollection.openOnlyOne(true);
        this.context = context;
        userData = new UserData(context);
        this.departmentTasks = departmentTasks;
        PATH = "NULL";
        progressDialog = new ProgressDialog(context);
    }

    /**
     * Replaces the list by reference; rows bound afterwards build their choice adapters from it,
     * and add reads it by index while a chain runs.
     */
    public void setDepartmentTasks(ArrayList<DepartmentTask> departmentTasks) {
        this.departmentTasks = departmentTasks;
    }

    public void setPATH(String path) {
        this.PATH = path;
    }

    /**
     * Resets every entry's status to "not" on the caller's own objects before keeping the list, so
     * no employee starts selected; an empty list passes through unchanged.
     */
    public void setEmployees(ArrayList<DepartmentTask> employees) {
        for (int i = 0; i < employees.size(); i++) {
            employees.get(i).setStatus("not");
        }
        this.employees = employees;
    }

    public Context getContext() {
        return context;
    }


    /**
     * The viewType comes from getItemViewType: 1 inflates the user_project layout, 0 the profile
     * layout and any other value the director_task layout.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        //here we need to build correct view holder
        if (viewType == 1)
            return MyViewHolder.buildForClient(viewGroup);
        if (viewType == 0)
            return MyViewHolder.employee(viewGroup);
        return MyViewHolder.director(viewGroup);
    }

    /**
     * Maps the project type string to a layout code: "client" gives 1, "employee" 0, "director" 2,
     * and any other string falls back to 1, the client layout. A null type throws, since a switch
     * on a String calls its hashCode.
     */
    @Override
    public int getItemViewType(int position) {
        switch (list.get(position).getType()) {
            case "client":
                return 1;
            case "employee":
                return 0;
            case "director":
                return 2;
        }
        return 1;
    }

    /**
     * Opens a chooser over apps that can pick an image; the result reaches the hosting activity's
     * onActivityResult with the given request code, and context must be an Activity or the cast
     * throws.
     */
    private void picUpImage(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Photo"), code);
    }


    /**
     * Each bind resets the panel, records the position, registers the panel with the collection
     * and then sets up views by project type; the employee, director and default branches each
     * start their own Tasks query, and the listeners capture position and the holder from this
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, @SuppressLint("RecyclerView") final int position) {
        // Collapsing first makes a recycled holder start closed, whatever row it showed before.
        myViewHolder.bind();
        pos = position;
        // Rebuilt on each bind; the director branch's Done handler and Arabic check read it.
        data = new UserData(context);
        expansionsCollection.add(myViewHolder.getExpansionLayout());
        //check visibility of views from here
        switch (list.get(position).getType()) {
            // Employee rows: dial button, Tasks list, Gallery-only attachment, a Done button that
            // sends to the department choices, and the choices list itself.
            case "employee":
                //if user grand him permission to call we have to make the button visible
                if (userData.isGranted("phone")) {
                    // Without the phone grant the button keeps the visibility it was inflated
                    // with, or whatever a recycled holder last had.
                    myViewHolder.call.setVisibility(View.VISIBLE);
                }
                //add event to button on click
                myViewHolder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //open dialer with this case client phone
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getPhone()));
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; the number comes from the row captured at bind
                        // time.
                        context.startActivity(intent);
                    }
                });

                //next we need to retrieve tasks from the database and add them to the recycler view
                FirebaseFirestore.getInstance().collection("Projects")
                        .document(list.get(pos).getCaseName())
                        .collection("Tasks")
                        .orderBy("date", Query.Direction.DESCENDING)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A fresh list per reply; because the field is shared, it ends up holding
                        // the list from whichever row's reply arrived last.
                        projects = new ArrayList<>();
                        //check task operation state
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();
                            //loop on the data we retrieved
                            for (DocumentSnapshot child : snapshot) {
                                // A document whose Project construction throws
                                // NullPointerException is left out instead of failing the whole
                                // list.
                                try {
                                    //save it in a POJO
                                    projects.add(new Project(child.getString("date"), child.getString("response"), child.getString("from_department"), child.getString("name")
                                            , child.getString("to_department"), child.getString("url"), child.getId()));
                                } catch (NullPointerException ignored) {
                                }
                            }

                            //create layout manager
                            LinearLayoutManager manager = new LinearLayoutManager(getContext());
                            //create recycler view adapter
                            tasksAdapter = new TasksAdapter(projects, context);
                            //attach the layout manager and the adapter to the recycler view
                            myViewHolder.tasks.setLayoutManager(manager);
                            // The adapter is attached only after every document is read, so the
                            // list appears in one step in the query's date-descending order.
                            myViewHolder.tasks.setAdapter(tasksAdapter);
                            //notify the change to the adapter
                            tasksAdapter.notifyDataSetChanged();
                            //hide progress bar
                            myViewHolder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    //if operation failed
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        //hide the progress bar
                        myViewHolder.progressBar.setVisibility(View.GONE);
                    }
                });

                //add click event to add picture button
                myViewHolder.add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //create dialog with gallery choice
                        final CharSequence[] options = {"Gallery"};
                        AlertDialog.Builder adb = new AlertDialog.Builder(context);
                        adb.setTitle("Add Image");
                        adb.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the only option, Gallery. When storage permission is
                                // missing, isStoragePermissionGranted asks for it and returns
                                // false, so the picker opens only on a later tap.
                                if (i == 0) {
                                    if (isStoragePermissionGranted()) {
                                        picUpImage(PICK);
                                    }
                                }
                            }
                        });
                        adb.show();
                    }
                });

                //add event on done click
                myViewHolder.done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        //the user has to write a comment before sending the case
                        if (myViewHolder.comment.getText().toString().isEmpty()) {
                            Toast.makeText(context, "add comment", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //a send already running owns the shared cursor, so this tap is ignored
                        if (sending) return;
                        // Set before any work, so every later tap on this or another row returns
                        // at the check above until the chain ends or the upload fails.
                        sending = true;

                        //format the date in order to send it to other people
                        final ArrayList<String> months = new ArrayList<>();
                        // Calendar.MONTH counts from 0, so March, index 2, gives "Mar".
                        months.add("Jan");
                        months.add("Feb");
                        months.add("Mar");
                        months.add("Apr");
                        months.add("May");
                        months.add("Jun");
                        months.add("Jul");
                        months.add("Aug");
                        months.add("Sep");
                        months.add("Oct");
                        months.add("Nov");
                        months.add("Dec");
                        // The English locale keeps the AM/PM marker and month names fixed whatever
                        // the device language; "hh:mm aaa" gives 12-hour text such as "02:30 PM".
                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);
                        String time = sdf2.format(Calendar.getInstance().getTime());
                        try {
                            Date date1 = sdf2.parse(time);
                            // Parsing and formatting again with the same pattern yields the same
                            // text; for 14:30 on 5 March the result is "5, Mar 02:30 PM", the
                            // shape that the sdf pattern used by sort reads.
                            date = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", "
                                    + months.get(Calendar.getInstance().get(Calendar.MONTH))
                                    + " " + sdf2.format(date1));
                        } catch (ParseException e) {
                            // A parse failure falls back to the raw time text, which gives the
                            // same shape.
                            date = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", "
                                    + months.get(Calendar.getInstance().get(Calendar.MONTH))
                                    + " " + time);
                        }

                        //prepare the map with the data we need to send to the firebase database
                        final Map<String, String> map = new HashMap<>();
                        map.put("date", date);
                        // The sender's email, department and name come from stored user data;
                        // getData must hold all three, since toString on a missing value throws.
                        map.put("email", userData.getData().get("email").toString());
                        map.put("from_department", userData.getData().get("department").toString());
                        map.put("name", userData.getData().get("name").toString());

                        //you have to read the content of comment in order to send it to other user
                        taskContent = myViewHolder.comment.getText().toString();
                        // The comment is kept in taskContent too, because add rewrites "response"
                        // for each department as that department's task text followed by this
                        // comment.
                        map.put("response", taskContent);

                        // The case document is named by the text of the name view, which bind sets
                        // to the case name.
                        final DocumentReference caseDocument = FirebaseFirestore.getInstance().collection("Projects").document(myViewHolder.name.getText().toString());

                        //number of department tasks to go through
                        departmentTaskCount = departmentTasks.size();

                        //check if an image is attached
                        if (!PATH.equals("NULL")) {
                            //we have to show a progress dialog to alert the user that the data is being uploaded
                            progressDialog.show();
                            progressDialog.setTitle("Uploading");
                            //we prepare the reference of the cloud
                            final StorageReference riversRef = FirebaseStorage.getInstance().getReference().child("" + System.currentTimeMillis());
                            //we send the data as file
                            riversRef.putFile(Uri.fromFile(new File(PATH)))
                                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        // Only a successful upload goes on; a failed one reaches
                                        // the failure listener below, which ends the send.
                                        @Override
                                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                            //if the task is successful
                                            if (task.isSuccessful()) {
                                                // The chain starts only after the URL arrives, so
                                                // "url" is already in the shared map and every Tasks
                                                // entry this send writes carries the same link.
                                                riversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(@NonNull Uri uri) {

                                                        //we add this url to the map data
                                                        map.put("url", uri.toString());

                                                        //we start to send the data to the chosen departments
                                                        add(caseDocument, map);
                                                        //we hide the progress dialog
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                            }
                                        }
                                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    //we update the progress to show it to the user
                                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                            .getTotalByteCount();
                                    // The percentage is transferred bytes over total: 512 of 2048
                                    // gives 25.0, shown as 25%; the int cast truncates, so 99.9
                                    // shows as 99.
                                    progressDialog.setMessage("Uploading ..." + (int) progress + "%");

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    //we need to hide the dialog if the operation is failed
                                    progressDialog.dismiss();
                                    // Clearing the flag lets the user tap Done again; PATH is
                                    // kept, so the retry uploads the same file.
                                    sending = false;
                                }
                            });
                        } else {
                            //if there is no file attached to this comment we start to send data and comment forward
                            add(caseDocument, map);
                        }
                    }
                });

                //we prepare the recycler view of the case choices
                DepartmentTasksAdapter adapter = new DepartmentTasksAdapter(departmentTasks);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                try {
                    // The choices view is null when the inflated layout has no view with that id,
                    // and the catch then skips this list. It is built over the same
                    // departmentTasks objects whose "done" status add reads.
                    myViewHolder.choices.setAdapter(adapter);
                    myViewHolder.choices.setLayoutManager(layoutManager);
                    adapter.notifyDataSetChanged();
                } catch (NullPointerException ignored) {
                }
                break;
            // Director rows: the close/open toggle for followup users, dial, Tasks in the cases
            // list, employee and department choices, a reset, a Done button sending to both, and
            // Camera or Gallery attachment.
            case "director":
                //we check if the department user is a member of is a followup one
                if (userData.getData().get("department").toString().toLowerCase().equals("followup")) {
                    //we read the state of the case whether opened or closed
                    try {
                        // A null state throws inside equals and is caught, so only "closed" turns
                        // the header red and the button into "open".
                        if (list.get(position).getState().equals("closed")) {
                            myViewHolder.header.setBackgroundColor(context.getResources().getColor(R.color.red));
                            myViewHolder.close.setText("open");
                            myViewHolder.close.setTextColor(context.getResources().getColor(R.color.blue));
                        }
                    } catch (NullPointerException ignored) {
                    }
                    //if so the director will see a button to toggle the case state
                    myViewHolder.close.setVisibility(View.VISIBLE);
                    // The action is picked from the project's state at tap time, so after a
                    // successful update the next tap offers the opposite one; a null state counts
                    // as not closed.
                    myViewHolder.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //if the case is not closed so director want to close it
                            if (!"closed".equals(list.get(position).getState())) {
                                //we show a dialog to be sure director want to close this case
                                new AlertDialog.Builder(context)
                                        .setIcon(R.drawable.ic_close_black_24dp)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            //if his answer was yes
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                //we update the state on the database
                                                FirebaseFirestore.getInstance()
                                                        .collection("Projects")
                                                        .document(list.get(position).getCaseName())
                                                        .update("state", "closed")
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {

                                                                // The header, local state and button text change
                                                                // only when Firestore reports success, so a failed
                                                                // write leaves the row as it was.
                                                                if (task.isSuccessful()) {
                                                                    //when the operation is successful we make the case header red
                                                                    myViewHolder.header.setBackgroundColor(context.getResources().getColor(R.color.red));
                                                                    //the next tap offers to open it again
                                                                    list.get(position).setState("closed");
                                                                    myViewHolder.close.setText("open");
                                                                }
                                                            }
                                                        });
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            //if the answer to this question was no we take no action but hide the dialog
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // No leaves the case state untouched.
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setMessage("Are you sure you want to close this case?")
                                        .setTitle("Close")
                                        .show();
                            } else {
                                //if the case was closed and the director want to reopen it so we show a new dialog asking for this
                                new AlertDialog.Builder(context)
                                        .setIcon(R.drawable.ic_close_black_24dp)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            //if his answer is yes we make the state open and update the database
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Reopening writes "open"; as with closing, the row
                                                // changes only after a successful update.
                                                FirebaseFirestore.getInstance()
                                                        .collection("Projects")
                                                        .document(list.get(position).getCaseName())
                                                        .update("state", "open")
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                //when we receive a true response we make the header blue
                                                                if (task.isSuccessful()) {
                                                                    myViewHolder.header.setBackgroundColor(context.getResources().getColor(R.color.blue));
                                                                    list.get(position).setState("open");
                                                                    myViewHolder.close.setText("close");
                                                                }
                                                            }
                                                        });
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            //if the answer was no we take no action beside hiding the dialog
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setMessage("Are you sure you want to open this case?")
                                        .setTitle("Open")
                                        .show();

                            }
                        }
                    });
                }

                //permission check
                if (userData.isGranted("phone"))
                    myViewHolder.call.setVisibility(View.VISIBLE);
                myViewHolder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //phone call
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getPhone()));
                        // This flag lets the dialer start even when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                //retrieve tasks from firestore
                FirebaseFirestore.getInstance().collection("Projects")
                        .document(list.get(pos).getCaseName())
                        .collection("Tasks")
                        .orderBy("date", Query.Direction.DESCENDING)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        projects = new ArrayList<>();
                        // Results go to the cases list of the director layout.
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();
                            //fill the projects array with data
                            for (DocumentSnapshot child : snapshot) {
                                try {
                                    projects.add(new Project(child.getString("date"), child.getString("response"), child.getString("from_department"), child.getString("name")
                                            , child.getString("to_department"), child.getString("url"), child.getId()));
                                } catch (NullPointerException ignored) {
                                }
                            }

                            //prepare the layout for the recycler view
                            LinearLayoutManager manager = new LinearLayoutManager(getContext());
                            //we get the adapter ready
                            tasksAdapter = new TasksAdapter(projects, context);
                            //adding the layout and the adapter to the recycler view
                            myViewHolder.cases.setLayoutManager(manager);
                            // A new TasksAdapter is attached on every reply, replacing whatever
                            // the recycled holder showed.
                            myViewHolder.cases.setAdapter(tasksAdapter);
                            //notify the adapter that there is a change happened
                            tasksAdapter.notifyDataSetChanged();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        myViewHolder.progressBar.setVisibility(View.GONE);
                    }
                });

                //set the case name
                myViewHolder.caseName.setText(list.get(position).getCaseName());
                //prepare the adapter with the employees data
                this.adapter = new DepartmentTasksAdapter(employees);
                //attach the adapter to the recycler view
                myViewHolder.recyclerView.setAdapter(this.adapter);
                //prepare a layout to be attached to recycler
                LinearLayoutManager manager1 = new LinearLayoutManager(context);
                //attach the created layout to the recycler
                myViewHolder.recyclerView.setLayoutManager(manager1);
                //we notify the adapter
                this.adapter.notifyDataSetChanged();

                //create a new adapter in order to host the department tasks
                DepartmentTasksAdapter adapterc = new DepartmentTasksAdapter(departmentTasks);
                //attach the adapter to the recycler view
                myViewHolder.recyclerView2.setAdapter(adapterc);
                //create a layout
                LinearLayoutManager managerd = new LinearLayoutManager(context);
                //attach the created layout to the recycler view
                myViewHolder.recyclerView2.setLayoutManager(managerd);
                //notify the adapter
                adapterc.notifyDataSetChanged();

                //we check language in order to make the departments view responsive
                if (data.isLanged() && data.isArabic()) {
                    // ALIGN_PARENT_END exists from API 17, so older devices keep the default
                    // placement; the casts need these views to sit in a RelativeLayout.
                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) myViewHolder.text.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                        myViewHolder.text.setLayoutParams(params1);
                    }
                    // The same end alignment is applied to the header indicator.
                    params1 = (RelativeLayout.LayoutParams) myViewHolder.headerIndicator2.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                        myViewHolder.headerIndicator2.setLayoutParams(params1);
                    }
                }

                //add event to reset the employees to normal state(not chosen)
                myViewHolder.reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty list nothing is rebuilt. Otherwise a new adapter is made
                        // rather than only notifying the old one, and the shared adapter field is
                        // pointed at it.
                        if (employees.size() > 0) {
                            //we loop and make the status returned to "not"
                            for (int i = 0; i < employees.size(); i++) {
                                employees.get(i).setStatus("not");
                            }
                            //we pass it to the adapter
                            UserProjectsAdapter.this.adapter = new DepartmentTasksAdapter(employees);
                            //attach the adapter to the recycler view
                            myViewHolder.recyclerView.setAdapter(UserProjectsAdapter.this.adapter);
                            //prepare a layout manager
                            LinearLayoutManager manager = new LinearLayoutManager(context);
                            //attach it to the recycler view
                            myViewHolder.recyclerView.setLayoutManager(manager);
                            //notify the adapter that there is a change happened
                            UserProjectsAdapter.this.adapter.notifyDataSetChanged();
                        }
                    }
                });

                //on done button click event
                myViewHolder.materialButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        //we can't send empty comment so we alert the user if this happened
                        if (myViewHolder.comment.getText().toString().isEmpty()) {
                            Toast.makeText(context, "add comment", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //a send already running owns the shared cursor, so this tap is ignored
                        if (sending) return;
                        // Same guard as the employee Done handler; both share the one flag because
                        // both drive the same cursor.
                        sending = true;

                        //structuring the date
                        final ArrayList<String> months = new ArrayList<>();
                        // Index 2 gives "Mar", since Calendar.MONTH starts at 0.
                        months.add("Jan");
                        months.add("Feb");
                        months.add("Mar");
                        months.add("Apr");
                        months.add("May");
                        months.add("Jun");
                        months.add("Jul");
                        months.add("Aug");
                        months.add("Sep");
                        months.add("Oct");
                        months.add("Nov");
                        months.add("Dec");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);
                        String time = sdf2.format(Calendar.getInstance().getTime());
                        try {
                            Date date1 = sdf2.parse(time);
                            // Yields text such as "5, Mar 02:30 PM", readable by the sdf pattern.
                            date = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", "
                                    + months.get(Calendar.getInstance().get(Calendar.MONTH))
                                    + " " + sdf2.format(date1));
                        } catch (ParseException e) {
                            date = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", "
                                    + months.get(Calendar.getInstance().get(Calendar.MONTH))
                                    + " " + time);
                        }

                        //prepare the map to send to cloud firestore
                        final Map<String, String> map = new HashMap<>();
                        // Unlike the employee handler, the sender details are read from data, the
                        // UserData rebuilt at this bind.
                        map.put("date", date);
                        map.put("email", data.getData().get("email").toString());
                        map.put("from_department", data.getData().get("department").toString());
                        map.put("name", data.getData().get("name").toString());
                        //getting the comment ready for the response
                        taskContent = myViewHolder.comment.getText().toString();
                        map.put("response", taskContent);

                        // caseName and name look up the same view id, so this names the same
                        // document the employee handler would.
                        DocumentReference d = FirebaseFirestore.getInstance().collection("Projects").document(myViewHolder.caseName.getText().toString());
                        departmentTaskCount = departmentTasks.size();
                        // Both counts are taken now, so add and forward stop at these sizes even
                        // if the lists change during the chain.
                        employeeCount = employees.size();
                        // forward() reads the case through sendPos, which binds of other rows leave
                        // alone, so it stays on this row until the chain ends.
                        sendPos = position;
                        if (!PATH.equals("NULL")) {
                            //show an alerting progressDialog
                            progressDialog.show();
                            progressDialog.setTitle("Uploading");
                            //getting the reference of the cloud database ready and specifying the link name
                            final StorageReference riversRef = FirebaseStorage.getInstance().getReference().child("" + System.currentTimeMillis());
                            riversRef.putFile(Uri.fromFile(new File(PATH)))
                                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                            // A failed upload goes to the failure listener, which
                                            // clears the flag so Done can be tapped again.
                                            if (task.isSuccessful()) {
                                                //get download link on success and send it to the database
                                                riversRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(@NonNull Uri uri) {
                                                        //add url to the map packet
                                                        map.put("url", uri.toString());
                                                        // add starts only after the URL is in the map, so
                                                        // every Tasks entry written carries it.
                                                        add(d, map);
                                                        progressDialog.dismiss();
                                                    }
                                                });

                                            }
                                        }
                                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                            .getTotalByteCount();
                                    // For example 1 MB sent of 4 MB shows "Uploading ...25%".
                                    progressDialog.setMessage("Uploading ..." + (int) progress + "%");

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    //hide the dialog on failure
                                    progressDialog.dismiss();
                                    // PATH stays set, so a retry uploads the same file.
                                    sending = false;
                                }
                            });
                        } else
                            //send case mail and comment without image
                            add(d, map);
                    }
                });


                //on add pic event
                myViewHolder.add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check on actions director want to use for choice whether he want to open camera or to choose an existing image from the gallery
                        final CharSequence[] options = {"Camera", "Gallery"};
                        AlertDialog.Builder adb = new AlertDialog.Builder(view.getRootView().getContext());
                        adb.setTitle("Add Image");
                        adb.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    // On API 16 and up this only asks for the camera permission
                                    // with request code TAKE and does not open the camera here;
                                    // older versions open it at once through chooseImage.
                                    case 0:
                                        //ask for the camera permission
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA},
                                                    TAKE);
                                        } else
                                            chooseImage();
                                        break;
                                    case 1:
                                        // Same permission gate as the employee Gallery option: a
                                        // missing permission is requested and the picker waits for
                                        // a later tap.
                                        if (isStoragePermissionGranted()) {
                                            picUpImage(PICK);
                                        }
                                        break;
                                }


                            }
                        });
                        adb.show();
                    }
                });
                break;
            // Any other type, including "client": only the Tasks list is loaded, and here every
            // document goes straight into a Project with no catch.
            default:
                //retrieve data
                FirebaseFirestore.getInstance().collection("Projects")
                        .document(list.get(pos).getCaseName())
                        .collection("Tasks")
                        .orderBy("date", Query.Direction.DESCENDING)
                        .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        projects = new ArrayList<>();
                        // The progress bar is hidden only on a successful reply or on failure.
                        if (task.isSuccessful()) {
                            QuerySnapshot snapshot = task.getResult();
                            //loop over child in order to build the tasks array
                            for (DocumentSnapshot child : snapshot) {
                                projects.add(new Project(child.getString("date"), child.getString("response"), child.getString("from_department"), child.getString("name")
                                        , child.getString("to_department"), child.getString("url"), child.getId()));
                            }

                            //prepare the layout manager for the tasks recycler view
                            LinearLayoutManager manager = new LinearLayoutManager(getContext());
                            //adapt the adapter with the projects array content
                            tasksAdapter = new TasksAdapter(projects, context);
                            //attach the layout and the adapter to the recycler view
                            myViewHolder.tasks.setLayoutManager(manager);
                            myViewHolder.tasks.setAdapter(tasksAdapter);
                            //notify the adapter that there is a change happened to the data
                            tasksAdapter.notifyDataSetChanged();
                            //hide the progressbar
                            myViewHolder.progressBar.setVisibility(View.GONE);
                            //hide the progressbar
                            myViewHolder.progressBar.setVisibility(View.GONE);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        myViewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
                break;
        }

        //making the expansion layout listen to action
        myViewHolder.expansionLayout.addListener(new ExpansionLayout.Listener() {
            @Override
            public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
                // Holds the case name of the panel last opened, or "not" once a panel closes.
                if (expanded) {
                    //remember which case is open
                    layoutId = myViewHolder.caseName.getText().toString();
                } else {
                    layoutId = "not";
                }
            }
        });

        //make necessary changes on the case depending on user grants
        if (userData.isGranted("address"))
            myViewHolder.location.setText(list.get(position).getAddress());
        // Each field is filled only when its grant is set; otherwise its text stays as inflated or
        // as a recycled holder left it.
        if (userData.isGranted("date"))
            myViewHolder.date.setText(list.get(position).getDate());
        if (userData.isGranted("phone"))
            myViewHolder.phone.setText(list.get(position).getPhone());

        //make the view fit the selected language
        if (userData.isLanged() && userData.isArabic()) {
            // desc is a LinearLayout, so END gravity moves its children to the end side; both the
            // rule and the gravity need API 17.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myViewHolder.desc.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                myViewHolder.desc.setLayoutParams(params);
                myViewHolder.desc.setGravity(Gravity.END);
            }
        }

        //set the name of case
        myViewHolder.name.setText(list.get(position).getCaseName());
    }

    /**
     * Part of add's per-department step: it reads the department document whose id is the
     * department name in upper case, so "sales" reads departments/SALES, and hands its director
     * value on as the email to notify.
     */
    private void getDepartmentDirectorMail(final DocumentReference reference, final Map<String, String> map) {
        FirebaseFirestore.getInstance().collection("departments")
                .document(departmentTasks.get(currentIndex).getDepartment().toUpperCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The check short-circuits, so getResult is only read from a successful
                        // lookup; a missing director field, like a failed lookup, moves on to the
                        // next department.
                        if (task.isSuccessful() && task.getResult().getString("director") != null) {
                            sendNotifyToDirector(task.getResult().getString("director"), reference, map);
                        } else {
                            // A failed lookup, or a department without a director, skips it.
                            currentIndex++;
                            add(reference, map);
                        }
                    }
                });
    }

    /**
     * Looks up the director's registration id in notification_ids, then posts that id, the
     * sender's department as title and the director's email. Every outcome advances the cursor
     * once and calls add again: a reply or error from the post, or the failure listener when the
     * lookup fails, so the chain goes on even when a push cannot be sent.
     */
    private void sendNotifyToDirector(final String email, final DocumentReference reference, final Map<String, String> map) {
        FirebaseFirestore.getInstance().collection("notification_ids")
                .document(email)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // id is a field read inside getParams when Volley builds the body; the
                            // chain waits for this request to finish before the next lookup, so
                            // the value still belongs to this director.
                            id = task.getResult().getString("regId");


                            // Success and error both advance, so one unreachable director does not
                            // stop the rest.
                            StringRequest request = new StringRequest(Request.Method.POST, "https://notify.example/company_push.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    currentIndex++;
                                    add(reference, map);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //not accessible(network error)
                                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    currentIndex++;
                                    add(reference, map);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    //preparing the map for transfer
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", id);
                                    // The title is the sender's department, read from a fresh
                                    // UserData at send time.
                                    params.put("title", new UserData(context).getData().get("department").toString());
                                    params.put("email", email);
                                    return params;
                                }
                            };

                            // The request runs on Volley's queue and its listeners are delivered
                            // back on the main thread.
                            Volley.newRequestQueue(context).add(request);

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // An unsuccessful lookup completes without action above and is handled
                        // only here, so the cursor moves once.
                        currentIndex++;
                        add(reference, map);
                    }
                });
    }

    /**
     * Second pass of the send chain. It walks employees with the shared currentIndex and gives
     * each one marked "done" a Forwarded_to record and a push. The case document comes from
     * list.get(sendPos), the row whose Done started the chain. When the list runs out, it resets
     * the cursor, sets the image back to the "NULL" marker, ends the send and rebinds every row.
     */
    private void forward() {
        // Runs after add has set currentIndex back to 0, so this pass starts at the first
        // employee.
        if (currentIndex < employeeCount) {
            // Employees not marked "done" are skipped by a direct recursive call with no network
            // step.
            if (employees.get(currentIndex).getStatus().equals("done")) {
                CollectionReference collectionReference = FirebaseFirestore.getInstance()
                        .collection("Projects")
                        .document(list.get(sendPos).getCaseName())
                        .collection("Forwarded_to");
                // The Forwarded_to entry holds only the employee's email.
                Map<String, String> map = new HashMap<>();
                map.put("email", employees.get(currentIndex).getEmail());
                collectionReference.add(map)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                // On success sendNotify advances the cursor after its push; an
                                // unsuccessful completion is left to the failure listener, so the
                                // index moves once.
                                if (task.isSuccessful()) {
                                    sendNotify();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                currentIndex++;
                                forward();
                            }
                        });
            } else {
                currentIndex++;
                forward();
            }
        } else {
            // Resetting the cursor lets the next Done start both passes at index 0.
            currentIndex = 0;
            PATH = "NULL";
            sending = false;
            // The rebind runs bind on each visible holder, which collapses every open panel.
            notifyDataSetChanged();
        }
    }

    /**
     * Comment text of the running send; add combines it with each department's task text to
     * rebuild "response".
     */
    private String taskContent;
    /**
     * Shared cursor of both passes: add and the two director-notify methods move it over
     * departmentTasks, then forward and sendNotify move it over employees. Each step increments it
     * only in the callback that ends that step, so one index is handled at a time.
     */
    private int currentIndex = 0;
    /**
     * Limits and case row for the running chain: departmentTaskCount is set by both Done handlers,
     * employeeCount and sendPos only by the director one.
     */
    private int departmentTaskCount, employeeCount, sendPos;
    // Set from a Done tap until the chain ends or its upload fails; only one chain runs at a time.
    private boolean sending;

    /**
     * Starts the camera app with request code TAKE; with no output location in the Intent, the
     * camera app returns only a small bitmap in the result data.
     */
    private void chooseImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) context).startActivityForResult(intent, TAKE);
    }

    /**
     * Send time of the latest Done tap, written before the map is built.
     */
    String date;

    /**
     * First pass of the send chain, one department entry per step: a "done" department gets a
     * forwarded_to_departments record, then a Tasks entry, then a push to its director, each
     * started from the previous step's callback. When currentIndex reaches departmentTaskCount it
     * resets the cursor and hands over to forward.
     */
    void add(final DocumentReference reference, final Map<String, String> map) {
        if (currentIndex < departmentTaskCount) {
            // Entries not marked "done" are skipped by a direct recursive call, with no write.
            if (departmentTasks.get(currentIndex).getStatus().equals("done")) {
                Map<String, String> map1 = new HashMap<>();
                map1.put("department", departmentTasks.get(currentIndex).getDepartment());
                // The forwarded record holds only the department name.
                reference.collection("forwarded_to_departments").add(map1).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        // An unsuccessful write does nothing here; the failure listener below
                        // advances instead, so the index moves once.
                        if (task.isSuccessful()) {
                            //save the task for the department, then notify its director
                            map.put("to_department", departmentTasks.get(currentIndex).getDepartment());
                            // The same map is reused for every department, so both keys are
                            // overwritten each time; building response from taskContent instead of
                            // the old value keeps it from growing, e.g. task "Check stock" and
                            // comment "urgent" give "Check stock\nurgent".
                            map.put("response", departmentTasks.get(currentIndex).getTask() + "\n" + taskContent);
                            reference.collection("Tasks").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    // On success the director step advances the cursor, so this
                                    // callback does not.
                                    if (task.isSuccessful()) {
                                        //pass the reference to the method
                                        getDepartmentDirectorMail(reference, map);
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed Tasks write skips the director push for this
                                    // department.
                                    currentIndex++;
                                    add(reference, map);
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed forwarded_to_departments write skips this department.
                        currentIndex++;
                        add(reference, map);
                    }
                });
            } else {
                currentIndex++;
                add(reference, map);
            }
        } else {
            // The employee pass reuses the same cursor, so it must start again from 0.
            currentIndex = 0;
            forward();
        }
    }


    /**
     * On API 23 and up READ_EXTERNAL_STORAGE is a runtime permission: if held it returns true,
     * else it asks with request code 1 and returns false at once without waiting for the answer.
     * Below 23 the install-time grant applies and it returns true.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Employee counterpart of sendNotifyToDirector: looks up the registration id of the employee
     * at currentIndex, posts it, and on any outcome advances the cursor and calls forward. The
     * cursor stays put until then, so the lookup and getParams name the same employee.
     */
    private void sendNotify() {
        FirebaseFirestore.getInstance().collection("notification_ids")
                .document(employees.get(currentIndex).getEmail())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // Kept in the id field for getParams, which reads it when Volley
                            // builds the body.
                            id = task.getResult().getString("regId");


                            StringRequest request = new StringRequest(Request.Method.POST, "https://notify.example/company_push.php", new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    currentIndex++;
                                    forward();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //not accessible(network error)
                                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    // An error reply still advances, so one failed push does not
                                    // stop the remaining employees.
                                    currentIndex++;
                                    forward();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", id);
                                    params.put("title", new UserData(context).getData().get("department").toString());
                                    // Read again from the list rather than captured; currentIndex
                                    // has not moved yet, so it is the employee whose id was looked
                                    // up.
                                    params.put("email", employees.get(currentIndex).getEmail());
                                    return params;
                                }
                            };

                            Volley.newRequestQueue(context).add(request);

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed lookup skips this employee's push; its Forwarded_to record is
                        // already written.
                        currentIndex++;
                        forward();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The pattern matches the send-time text built on Done, such as "5, Mar 02:30 PM"; it has no
     * year, so parsed dates fall in 1970 and order only by month, day and time.
     */
    private DateFormat sdf = new SimpleDateFormat("d, MMM hh:mm aa", Locale.ENGLISH);

    /**
     * Copies into a new list ordered newest first by sort, so later changes to the caller's list
     * are not seen.
     */
    public void setItems(ArrayList<Project> list) {
        this.list = new ArrayList<>();
        this.list.addAll(sort(list));
        notifyDataSetChanged();
    }

    /**
     * Copies in the caller's order with no sorting.
     */
    public void setProjects(ArrayList<Project> list) {
        this.list = new ArrayList<>();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Parses each project's date, sorts the parsed dates ascending, places each project at the
     * index of its matching date, then reverses, giving newest first.
     */
    private ArrayList<Project> sort(ArrayList<Project> in) {
        Date[] dates = new Date[in.size()];
        for (int i = 0; i < in.size(); i++) {
            try {
                dates[i] = sdf.parse(in.get(i).getDate());
                Log.d(TAG, "sort: " + dates[i]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Arrays.sort(dates);
        ArrayList<Project> out = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            for (int j = 0; j < in.size(); j++) {
                // A project matches when its date string equals the sorted date formatted back
                // with sdf, so only text already in the pattern's exact form matches.
                if (sdf.format(dates[i]).equals(in.get(j).getDate()) && !out.contains(in.get(j))) {
                    // Inserting at index i keeps out ascending; a project that shares its date with
                    // another is placed once, at the first of those dates.
                    out.add(i, in.get(j));
                    Log.d(TAG, "sortify: " + in.get(i).getDate());
                }

            }
        }
        // Reversing the ascending list puts the newest date first: "1, Jan 09:00 AM" then "5, Mar
        // 02:30 PM" becomes March first.
        Collections.reverse(out);
        return out;
    }

    /**
     * Holds the views of all three layouts; findViewById gives null for any view the inflated
     * layout lacks, so each bind branch only uses the views of its own layout.
     */
    public static final class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Layouts for client, employee and director rows, picked by the three factory methods
         * below.
         */
        private static final int LAYOUT = R.layout.user_project;
        private static final int EMPLOYEE = R.layout.profile;
        private static final int DIRECTOR = R.layout.director_task;
        /**
         * ButterKnife fills this through the companion binding class, which throws when the layout
         * has no expansionLayout view, so every layout needs one.
         */
        @BindView(R.id.expansionLayout)
        ExpansionLayout expansionLayout;
        RecyclerView tasks, cases, choices;
        TextView name, phone, location, date;
        ProgressBar progressBar;
        EditText comment;
        MaterialButton done, call;
        LinearLayout desc;
        RecyclerView recyclerView;
        TextView caseName;
        MaterialButton reset;
        MaterialButton materialButton;
        MaterialButton add_pic;
        AppCompatImageView headerIndicator2;
        TextView text;
        RecyclerView recyclerView2;
        MaterialButton close;
        RelativeLayout main, header;


        static MyViewHolder buildForClient(ViewGroup parent) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    LAYOUT, parent, false
            ));
        }

        static MyViewHolder employee(ViewGroup parent) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    EMPLOYEE, parent, false
            ));
        }

        static MyViewHolder director(ViewGroup parent) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    DIRECTOR, parent, false
            ));
        }

        /**
         * The lint warning is suppressed because two pairs of fields share an id: name and
         * caseName both read R.id.name, done and materialButton both read R.id.done, so each pair
         * points at one view and a click listener set through either replaces the other's.
         */
        @SuppressLint("CutPasteId")
        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tasks = itemView.findViewById(R.id.tasks);
            cases = itemView.findViewById(R.id.cases);
            choices = itemView.findViewById(R.id.choices);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            location = itemView.findViewById(R.id.location);
            date = itemView.findViewById(R.id.date);
            progressBar = itemView.findViewById(R.id.progress);
            comment = itemView.findViewById(R.id.your_comment);
            call = itemView.findViewById(R.id.call);
            done = itemView.findViewById(R.id.done);
            desc = itemView.findViewById(R.id.desc);
            recyclerView = itemView.findViewById(R.id.employees);
            caseName = itemView.findViewById(R.id.name);
            reset = itemView.findViewById(R.id.reset);
            materialButton = itemView.findViewById(R.id.done);
            add_pic = itemView.findViewById(R.id.add_pic);
            headerIndicator2 = itemView.findViewById(R.id.headerIndicator2);
            text = itemView.findViewById(R.id.text);
            recyclerView2 = itemView.findViewById(R.id.conditions);
            close = itemView.findViewById(R.id.close);
            main = itemView.findViewById(R.id.main);
            header = itemView.findViewById(R.id.header);
        }

        /**
         * Called at the start of every bind so a recycled holder never shows the previous row
         * expanded.
         */
        void bind() {
            expansionLayout.collapse(false);
        }

        /**
         * Used by the adapter to register this panel with the open-only-one collection.
         */
        public ExpansionLayout getExpansionLayout() {
            return expansionLayout;
        }


    }
}
