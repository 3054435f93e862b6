/*
 * Binds project rows for a RecyclerView: directory projects get a fuller layout with two nested
 * lists, an image picker and a Done action, and other projects get a plain layout. Tapping Done
 * builds one response record from the signed-in user's saved profile and starts two asynchronous
 * walks that share the cursor current. add() steps through the department conditions, storing a
 * Tasks document and sending a push request to each marked department's director. forward() then
 * steps through the employee list, storing a Forwarded_to entry and notifying each marked
 * employee. Each step starts the next only from its own callbacks, and the last step of forward()
 * clears the cursor and the sending flag and rebinds every row.
 */
package musa.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import musa.company.Activities.DepartmentTask;
import musa.company.Activities.DepartmentTasksAdapter;
import musa.company.model.Project;

/**
 * Directory rows need both lists. tasks comes only from the three-argument constructor and
 * departmentTasks only from setConditions, so both must be supplied before a directory row's Done
 * button is used.
 */
public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.MyViewHolder> {
    private static final String TAG = "tasksadapter";
    private ArrayList<Project> projects;
    private ArrayList<DepartmentTask> tasks;
    private Context context;
    private DepartmentTasksAdapter adapter;
    private UserData data;
    /**
     * Request code passed to startActivityForResult for the image picker, so the hosting Activity
     * can recognise this result in onActivityResult.
     */
    private int PICK = 3000;
    private ArrayList<DepartmentTask> departmentTasks;
    /**
     * Sizes of the two lists, captured at the moment Done is tapped; the walks stop at these
     * counts, not at the live list sizes.
     */
    private int departmentTaskCount = 0, taskCount = 0;
    /**
     * Index shared by both walks. add() walks departmentTasks with it and resets it to 0 before
     * handing it to forward(), which walks tasks and resets it to 0 again when it finishes.
     */
    private int current = 0;
    // Set from a Done tap until forward() ends, so that a second tap cannot share the cursor.
    private boolean sending;
    /**
     * Forwarded_to subcollection of the project being answered; add() sets it just before
     * forward() starts, and each forward() step writes to it.
     */
    private CollectionReference forward_to;
    /**
     * Timestamp string built on the most recent Done tap and stored as the date field of the
     * response.
     */
    String date;

    /**
     * Findviewbyid returns null for an id missing from the inflated layout, so the plain task
     * layout must still contain the views bound for every row: department, date, mCase, employee,
     * to, edit and showImage.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView employee, mCase, date, department, to, text, caseName, phone, address;
        ExpansionLayout expansionLayout;
        MaterialButton materialButton, addImage, reset;
        RecyclerView recyclerView, recyclerView2, tasks;
        LinearLayout desc;
        AppCompatImageView headerIndicator2;
        ImageView showImage, edit;
        RelativeLayout forward;
        LinearLayout layout;
        EditText comment;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            employee = itemView.findViewById(R.id.employee);
            mCase = itemView.findViewById(R.id.mCase);
            date = itemView.findViewById(R.id.date);
            department = itemView.findViewById(R.id.department);
            expansionLayout = itemView.findViewById(R.id.expansionLayout);
            to = itemView.findViewById(R.id.to_department);
            materialButton = itemView.findViewById(R.id.done);
            headerIndicator2 = itemView.findViewById(R.id.headerIndicator2);
            text = itemView.findViewById(R.id.text);
            recyclerView = itemView.findViewById(R.id.employees);
            caseName = itemView.findViewById(R.id.name);
            recyclerView2 = itemView.findViewById(R.id.conditions);
            addImage = itemView.findViewById(R.id.add_pic);
            phone = itemView.findViewById(R.id.phone);
            address = itemView.findViewById(R.id.location);
            showImage = itemView.findViewById(R.id.showImage);
            desc = itemView.findViewById(R.id.desc);
            reset = itemView.findViewById(R.id.reset);
            edit = itemView.findViewById(R.id.edit);
            comment = itemView.findViewById(R.id.your_comment);
        }

        ExpansionLayout getExpansionLayout() {
            return expansionLayout;
        }
    }


    /**
     * Leaves tasks unset; the reset and Done listeners of a directory row read tasks, so lists
     * with directory rows need the three-argument constructor.
     */
    TasksAdapter(ArrayList<Project> projects, Context context) {
        this.projects = projects;
        this.context = context;
        data = new UserData(context);
    }

    /**
     * Marks every employee task "not" so that none starts out selected for forwarding; the list
     * reference is kept, so the caller's list is changed in place.
     */
    public TasksAdapter(ArrayList<Project> projects, Context context, ArrayList<DepartmentTask> tasks) {
        this.projects = projects;
        this.context = context;
        this.tasks = tasks;
        for (int i = 0; i < this.tasks.size(); i++) {
            this.tasks.get(i).setStatus("not");
        }
        data = new UserData(context);

    }

    /**
     * Type 0 selects the director_task layout in onCreateViewHolder and type 1 the plain task
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (projects.get(position).isDirectory()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Every condition starts as "not", so add() skips it until its status becomes "done". This
     * must be called before Done is tapped, because the Done listener reads
     * departmentTasks.size().
     */
    public void setConditions(ArrayList<DepartmentTask> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).setStatus("not");
        }
        this.departmentTasks = tasks;
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view;
        if (i == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.director_task, parent, false);
        } else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The header views are filled for every row. Directory rows also get the nested lists, the
     * reset, Done and add-image buttons, and contact fields that depend on privileges.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.department.setText(projects.get(position).getFrom_department());
        holder.date.setText(projects.get(position).getDate());
        holder.mCase.setText((projects.get(position).getDescription()));
        holder.employee.setText(projects.get(position).getEmployee_name());
        holder.to.setText(projects.get(position).getTo_department());
        if (projects.get(position).isDirectory()) {
            holder.caseName.setText(projects.get(position).getCaseName());
            // Both nested lists get new adapters on every bind; the adapter field keeps only the
            // latest one, and the reset listener replaces it.
            adapter = new DepartmentTasksAdapter(this.tasks);
            holder.recyclerView.setAdapter(adapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            adapter.notifyDataSetChanged();
            // The second list shows the department conditions; the statuses of its entries decide
            // which departments add() stores and notifies.
            DepartmentTasksAdapter adapter2 = new DepartmentTasksAdapter(departmentTasks);
            holder.recyclerView2.setAdapter(adapter2);
            LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(context);
            holder.recyclerView2.setLayoutManager(mLayoutManager2);
            adapter2.notifyDataSetChanged();
            // IsLanged is checked first because isArabic calls toString on the stored "lang"
            // value, which throws when no language has been saved. ALIGN_PARENT_END needs API 17,
            // so older devices keep the default alignment.
            if (data.isLanged() && data.isArabic()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    holder.text.setLayoutParams(params);
                }
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.headerIndicator2.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    holder.headerIndicator2.setLayoutParams(params2);
                }
            }
            // Clears every employee selection and rebuilds the employee list so its rows redraw
            // unchecked; an empty list is left alone, and department conditions are not reset
            // here.
            holder.reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tasks.size() > 0) {
                        for (int i = 0; i < tasks.size(); i++) {
                            tasks.get(i).setStatus("not");
                        }
                        adapter = new DepartmentTasksAdapter(tasks);
                        holder.recyclerView.setAdapter(adapter);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                        holder.recyclerView.setLayoutManager(mLayoutManager);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            holder.materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A comment is required because it becomes the response field of every stored
                    // Tasks document.
                    if (holder.comment.getText().toString().isEmpty()) {
                        Toast.makeText(context, "add comment", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!sending) {
                        sending = true;
                        final ArrayList<String> mons = new ArrayList<>();
                        mons.add("Jan");
                        mons.add("Feb");
                        mons.add("Mar");
                        mons.add("Apr");
                        mons.add("May");
                        mons.add("Jun");
                        mons.add("Jul");
                        mons.add("Aug");
                        mons.add("Sep");
                        mons.add("Oct");
                        mons.add("Nov");
                        mons.add("Dec");
                        // The time is formatted, parsed back and formatted again. Example: at 2:07
                        // PM on 5 March, MONTH is 2 (it counts from 0), mons gives "Mar", and the
                        // date becomes "5, Mar 02:07 PM".
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);
                        String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
                        try {
                            Date date = sdf.parse(currentDateTimeString);
                            TasksAdapter.this.date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", " + mons.get(Calendar.getInstance().get(Calendar.MONTH)) + " " + sdf.format(date);
                            Map<String, String> task = new HashMap<>();
                            task.put("date", TasksAdapter.this.date);
                            // The email, department and name keys must exist in the saved profile,
                            // because get returns null for a missing key and calling toString on
                            // it throws.
                            task.put("email", data.getData().get("email").toString());
                            task.put("from_department", data.getData().get("department").toString());
                            task.put("name", data.getData().get("name").toString());
                            task.put("response", holder.comment.getText().toString());
                            // The case name shown in the row names the Projects document that
                            // receives the Tasks documents and the Forwarded_to entries.
                            DocumentReference docRef = FirebaseFirestore.getInstance().collection("Projects").document(holder.caseName.getText().toString());
                            departmentTaskCount = departmentTasks.size();
                            taskCount = tasks.size();
                            // Current is 0 here, since the initial value and the end of the
                            // previous forward() both leave it at 0.
                            add(docRef, task);
                        } catch (ParseException e) {
                            // Builds the same record as the try branch, but uses the formatted
                            // time string without parsing it.
                            TasksAdapter.this.date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ", " + mons.get(Calendar.getInstance().get(Calendar.MONTH)) + " " + currentDateTimeString;
                            Map<String, String> task = new HashMap<>();
                            task.put("date", TasksAdapter.this.date);
                            task.put("email", data.getData().get("email").toString());
                            task.put("from_department", data.getData().get("department").toString());
                            task.put("name", data.getData().get("name").toString());
                            task.put("response", holder.comment.getText().toString());
                            DocumentReference docRef = FirebaseFirestore.getInstance().collection("Projects").document(holder.caseName.getText().toString());
                            departmentTaskCount = departmentTasks.size();
                            taskCount = tasks.size();
                            add(docRef, task);
                        }
                    }
                }
            });
            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CharSequence[] items = {"Camera", "Gallery"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                    builder.setTitle("Add Image");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    break;
                                case 1:
                                    // When the permission is missing, isStoragePermissionGranted
                                    // requests it and returns false, so the picker opens only on a
                                    // later choice made after the grant.
                                    if (isStoragePermissionGranted()) {
                                        picUpImage(PICK);
                                    }
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            });
            // Contact fields are set only when the static privileges map holds "yes" for that key;
            // otherwise this bind leaves them as they are.
            if (data.isGranted("address")) {
                holder.address.setText(projects.get(position).getAddress());
            }
            if (data.isGranted("phone")) {
                holder.phone.setText(projects.get(position).getPhone());
            }
            if (data.isLanged() && data.isArabic()) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.desc.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    holder.desc.setLayoutParams(params2);
                    holder.desc.setGravity(Gravity.END);
                }
            }
        }
        // Both listeners use the position captured at bind time. ModifyTask also receives the
        // row's current description text, and UserProjectsAdapter's static layoutId as projectId.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModifyTask.class);
                intent.putExtra("taskId", projects.get(position).getId());
                intent.putExtra("projectId", UserProjectsAdapter.layoutId);
                intent.putExtra("response", holder.mCase.getText().toString());
                intent.putExtra("url", projects.get(position).getUrl());
                context.startActivity(intent);
            }
        });
        holder.showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowImageActivity.class);
                intent.putExtra("url", projects.get(position).getUrl());
                context.startActivity(intent);
            }
        });
    }

    private void picUpImage(int pick) {
        // The chosen image comes back to the hosting Activity's onActivityResult with request code
        // pick; context must be an Activity for the cast to succeed.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Photo"), pick);
    }

    // Walks the department conditions one by one, posting the response for each one marked done,
    // then continues with the employee forwarding.
    void add(final DocumentReference documentReference, final Map<String, String> task) {
        // Example: with conditions marked not, done, done, the first call skips index 0. The
        // second stores a Tasks document for index 1 and waits, and the director lookup and push
        // for index 1 then move current to 2, and so on until current reaches departmentTaskCount.
        if (current < departmentTaskCount) {
            if (departmentTasks.get(current).getStatus().equals("done")) {
                task.put("to_department", departmentTasks.get(current).getDepartment());
                // The same task map is reused for every department, with to_department overwritten
                // at each step. If the write fails, onComplete does nothing and only the failure
                // listener moves the walk on.
                documentReference.collection("Tasks").add(task).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task_) {
                        if (task_.isSuccessful()) {
                            getDepartmentDirectorMail(documentReference, task);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed Tasks write skips this department without notifying its
                        // director.
                        current++;
                        add(documentReference, task);
                    }
                });
            } else {
                current++;
                add(documentReference, task);
            }
        } else {
            // Resetting current hands the cursor to forward(), which walks tasks starting from
            // index 0.
            current = 0;
            forward_to = documentReference.collection("Forwarded_to");
            forward();
        }
    }

    /**
     * Department documents are keyed by the upper-cased department name, so "sales" is looked up
     * as SALES.
     */
    private void getDepartmentDirectorMail(final DocumentReference documentReference, final Map<String, String> task) {
        FirebaseFirestore.getInstance().collection("departments").document(departmentTasks.get(current).getDepartment().toUpperCase()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task_) {
                if (task_.isSuccessful() && task_.getResult().getString("director") != null) {
                    sendNotifyToDirector(task_.getResult().getString("director"), documentReference, task);
                } else {
                    // A failed lookup, or a department without a director, skips this department.
                    current++;
                    add(documentReference, task);
                }
            }
        });
    }

    /**
     * Looks up the director's push registration id under the trimmed email and posts it, with the
     * sender's department as title. A server response, a Volley error and a failed lookup each
     * move current on and re-enter add().
     */
    private void sendNotifyToDirector(final String mail, final DocumentReference documentReference, final Map<String, String> task) {
        FirebaseFirestore.getInstance().collection("notification_ids").document(mail.trim()).get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task_) {
                        if (task_.isSuccessful()) {
                            // Id is a field because getParams runs when Volley builds the request
                            // body, after this callback has returned; the sending flag keeps a
                            // second chain from overwriting it meanwhile.
                            id = task_.getResult().getString("regId");
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://push-server.example/company_push.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            current++;
                                            add(documentReference, task);
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A Volley error shows only a toast; the walk still
                                            // moves on, so one unreachable recipient does not stop
                                            // the remaining ones.
                                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                            current++;
                                            add(documentReference, task);
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("id", id);
                                    UserData data = new UserData(context);
                                    Map<String, ?> info = data.getData();
                                    map.put("title", info.get("department").toString());
                                    map.put("email", mail);
                                    return map;
                                }
                            };
                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                            requestQueue.add(stringRequest);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                current++;
                add(documentReference, task);
            }
        });

    }

    // Walks the employee tasks one by one, forwarding each one marked done.
    private void forward() {
        // Each employee marked done gets an entry in forward_to and a push notification; every
        // callback path moves current on and re-enters this method.
        if (current < taskCount) {
            if (tasks.get(current).getStatus().equals("done")) {
                final Map<String, String> emp = new HashMap<>();
                emp.put("email", tasks.get(current).getEmail());
                // The entry holds only the email. A successful write hands the entry to
                // sendNotify, and a failed write skips to the next employee.
                forward_to.add(emp).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            sendNotify(emp);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        current++;
                        forward();
                    }
                });
            } else {
                current++;
                forward();
            }
        } else {
            // Both walks are finished: the cursor is cleared for the next Done, sending allows a
            // new tap, and every row is rebound.
            current = 0;
            sending = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Push registration id from the most recent lookup, read back by getParams in both
     * notification requests.
     */
    String id;

    private void sendNotify(Map<String, String> employee) {
        // The recipient is looked up through tasks.get(current); this is the same employee as the
        // one just forwarded, because current does not move until this request has finished.
        FirebaseFirestore.getInstance().collection("notification_ids").document(tasks.get(current).getEmail()).get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            id = task.getResult().getString("regId");
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://push-server.example/company_push.php",
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            current++;
                                            forward();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                                            current++;
                                            forward();
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("id", id);
                                    UserData data = new UserData(context);
                                    Map<String, ?> info = data.getData();
                                    map.put("title", info.get("department").toString());
                                    // Getparams reads tasks.get(current) again when the body is
                                    // built. The cursor moves only in the listeners that run
                                    // afterwards, so it still points at the same employee.
                                    map.put("email", tasks.get(current).getEmail());
                                    return map;
                                }
                            };
                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                            requestQueue.add(stringRequest);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                current++;
                forward();
            }
        });
    }

    @Override
    public int getItemCount() {

        return projects.size();
    }

    /**
     * Below API 23 the check is skipped and true is returned. From API 23 on, a missing grant
     * triggers a request with code 1, whose answer goes to the Activity's
     * onRequestPermissionsResult, and false is returned for now.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }
}
