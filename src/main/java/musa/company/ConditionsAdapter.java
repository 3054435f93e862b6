/*
 * Lets a user edit, save and delete the routing conditions of one department in a RecyclerView,
 * with each row bound to a DepartmentCondition. Text watchers write edits to the condition and
 * department fields straight into the row's model, and the saved and not-saved labels follow them.
 * Pressing add writes the row to Firestore under departments/<MAIN>/ToDepartments: a row that came
 * from the database updates its document, and any other row adds a new one. Delete removes the
 * document, or only the local row when it was never stored. Each bind hands the list given to
 * setDepartments to the department field's autocomplete.
 */
package musa.company;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConditionsAdapter extends RecyclerView.Adapter<ConditionsAdapter.MyViewHolder> {
    private Context context;
    /**
     * The caller's list, kept by reference. Edits and deletes made here change it directly, and
     * getItemCount follows its size.
     */
    private ArrayList<DepartmentCondition> departmentConditions;
    /**
     * Autocomplete choices for the department field. Each bind wraps this list in a new
     * ArrayAdapter.
     */
    private ArrayList<String> departments;
    /**
     * Position of the bind in progress. It is read later in the same bind to set the discard box.
     */
    private int pos;

    public void setDepartments(ArrayList<String> departments) {
        this.departments = departments;
    }

    public ConditionsAdapter(Context context, ArrayList<DepartmentCondition> departmentConditions) {
        this.context = context;
        this.departmentConditions = departmentConditions;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.add_more_condition, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        pos = position;
        // Set both ways on every bind, since a reused holder may still show the saved label of
        // another row.
        if (departmentConditions.get(position).isSave()){
            holder.saved.setVisibility(View.VISIBLE);
        }else {
            holder.saved.setVisibility(View.GONE);
        }
        // A recycled view still carries the watchers of the row it showed before. They are taken
        // off first, so setText below does not write into that row's model.
        holder.condition.removeTextChangedListener(holder.conditionWatcher);
        holder.department.removeTextChangedListener(holder.departmentWatcher);
        holder.condition.setText(departmentConditions.get(position).getCondition());
        holder.department.setText(departmentConditions.get(position).getDepartment_name());
        // The box is checked when the condition is excluded from upload, so its state is always
        // the inverse of isUpload. The previous row's listener is taken off before the box is set.
        holder.discard.setOnCheckedChangeListener(null);
        // Example: a row loaded from Firestore has upload false, so its box starts checked.
        holder.discard.setChecked(!departmentConditions.get(pos).isUpload());
        holder.discard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position was captured at bind time. If rows have been removed since and the
                // list is now shorter, the change is ignored instead of indexing past the end.
                if (position < departmentConditions.size()) {
                    if (holder.discard.isChecked()) {
                        departmentConditions.get(position).setUpload(false);
                    } else {
                        departmentConditions.get(position).setUpload(true);
                    }
                }
            }
        });
        // The new watcher is kept on the holder so that the next bind can take it off again. Each
        // keystroke copies the whole field text into the model at this bind's position.
        holder.condition.addTextChangedListener(holder.conditionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                departmentConditions.get(position).setCondition(s.toString());
                // Any text marks the row as changed: not-saved is shown and saved is hidden.
                // Clearing both fields hides not-saved again and leaves saved as it is.
                if (holder.condition.getText().toString().length() > 0){
                    holder.notsaved.setVisibility(View.VISIBLE);
                    holder.saved.setVisibility(View.GONE);
                }
                if (holder.condition.getText().toString().length() == 0 && holder.department.getText().toString().length() == 0 ){
                    holder.notsaved.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.department.addTextChangedListener(holder.departmentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works like the condition watcher, but for the target department name. Unlike
                // that watcher, it also enables add again.
                departmentConditions.get(position).setDepartment_name(s.toString());
                if (holder.department.getText().toString().length() > 0) {
                    holder.notsaved.setVisibility(View.VISIBLE);
                    holder.saved.setVisibility(View.GONE);
                }
                if (holder.condition.getText().toString().length() == 0 && holder.department.getText().toString().length() == 0){
                    holder.notsaved.setVisibility(View.GONE);
                }
                holder.add.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Built on each bind over the list passed to setDepartments, so the suggestions match that
        // list as it stands when the row is bound.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, departments);
        holder.department.setAdapter(arrayAdapter);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields, and the department the row belongs to, must be non-empty;
                // otherwise nothing is written and a short toast is shown.
                if (!holder.condition.getText().toString().isEmpty() && !holder.department.getText().toString().isEmpty() && !departmentConditions.get(position).getMain().isEmpty()){
                    // A row that already has a document is updated by its id. Any other row gets a
                    // new document.
                    if (departmentConditions.get(position).isDatabase()){
                        // Paths use the main department upper-cased with spaces turned into
                        // underscores; for example, main "sales team" gives document SALES_TEAM.
                        // The To value is normalized the same way.
                        FirebaseFirestore.getInstance()
                                .collection("departments")
                                .document(departmentConditions.get(position).getMain().toUpperCase().replace(" ", "_"))
                                .collection("ToDepartments")
                                .document(departmentConditions.get(position).getId())
                                .update("Condition", departmentConditions.get(position).getCondition(),
                                        "To", departmentConditions.get(position).getDepartment_name().toUpperCase().replace(" ", "_"))
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // On success the model is flagged as saved and the labels
                                        // swap. Add stays disabled after a success until the
                                        // department field is typed in again.
                                        if (task.isSuccessful()){
                                            holder.saved.setVisibility(View.VISIBLE);
                                            departmentConditions.get(position).save();
                                            holder.notsaved.setVisibility(View.GONE);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // The labels are left as they were, so the row still reads
                                        // as not saved.
                                        holder.add.setEnabled(true);
                                    }
                                });
                    }else {
                        // A new document is built from the field text rather than from the model.
                        // To is normalized like the path, and Status starts as "not".
                        Map<String, String> map = new HashMap<>();
                        map.put("To", holder.department.getText().toString().toUpperCase().replace(" ", "_"));
                        map.put("Condition", holder.condition.getText().toString());
                        map.put("Status", "not");
                        FirebaseFirestore.getInstance()
                                .collection("departments")
                                .document(departmentConditions.get(position).getMain().toUpperCase().replace(" ", "_"))
                                .collection("ToDepartments")
                                .add(map)
                                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentReference> task) {
                                        if (task.isSuccessful()){
                                            holder.saved.setVisibility(View.VISIBLE);
                                            // The row now stands for the new document, so a later
                                            // add updates it and delete removes it.
                                            departmentConditions.get(position).setId(task.getResult().getId());
                                            departmentConditions.get(position).setDatabase(true);
                                            departmentConditions.get(position).save();
                                            holder.notsaved.setVisibility(View.GONE);
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        holder.add.setEnabled(true);
                                    }
                                });
                    }
                    // Disabled as soon as the write is sent. A failed write, or typing in the
                    // department field, enables it again.
                    holder.add.setEnabled(false);
                }else
                    Toast.makeText(context, "Something missed", Toast.LENGTH_SHORT).show();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a row with a document needs a remote delete. The local row is removed once
                // that delete succeeds.
                if (departmentConditions.get(position).isDatabase()){
                    final DepartmentCondition deleted = departmentConditions.get(position);
                    FirebaseFirestore.getInstance()
                            .collection("departments")
                            .document(departmentConditions.get(position).getMain().toUpperCase().replace(" ", "_"))
                            .collection("ToDepartments")
                            .document(departmentConditions.get(position).getId())
                            .delete()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()){
                                        // The row is removed by identity: other removals while the
                                        // delete was in flight may have moved it.
                                        if (departmentConditions.remove(deleted)) {
                                            // remove returns false when the row is already gone,
                                            // and then no refresh is needed.
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                // A failed delete leaves both the row and its document in place,
                                // and shows no message.
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                }
                            });
                }else {
                    // A row that was never stored is dropped at once, by its bound position.
                    departmentConditions.remove(position);
                    // A full refresh rebinds every row, so each listener picks up its row's new
                    // position after the shift.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return departmentConditions.size();
    }

    /**
     * Holds one row's views. The bind replaces its texts, listeners and watchers each time the
     * holder is reused.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        EditText condition;
        AutoCompleteTextView department;
        CheckBox discard;
        ImageView add, delete;
        TextView saved, notsaved;
        /**
         * The watchers attached by this holder's last bind, or null before its first bind.
         */
        TextWatcher conditionWatcher, departmentWatcher;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            department = itemView.findViewById(R.id.department_name);
            condition = itemView.findViewById(R.id.condition);
            discard = itemView.findViewById(R.id.uncheck_to_add);
            add = itemView.findViewById(R.id.add);
            saved = itemView.findViewById(R.id.saved);
            delete = itemView.findViewById(R.id.delete);
            notsaved = itemView.findViewById(R.id.notsaved);
        }
    }
}
