/*
 * Lists departments, with each row showing the department's name and director and holding a nested
 * list of its conditions. Each bind queries Firestore for departments/<name>/ToDepartments. When
 * the answer arrives for a row that is still current, the bind builds a ConditionsAdapter over new
 * DepartmentCondition entries and attaches it to that row's nested RecyclerView. Context and
 * UserData are taken from the parent when holders are created, and binds use them.
 */
package musa.company;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class DepartmentsAdapter extends RecyclerView.Adapter<DepartmentsAdapter.MyViewHolder> {
    /**
     * The caller's list. Rows come from it, and its names feed the autocomplete of every condition
     * row.
     */
    ArrayList<Department> departments;
    /**
     * The adapter built by the latest query answer. Each nested list keeps its own, so this field
     * refers only to the last one built.
     */
    private ConditionsAdapter conditionsAdapter;
    /**
     * Set in onCreateViewHolder, so it is present before any bind and before its callbacks run.
     */
    Context context;
    private UserData userData;

    public DepartmentsAdapter(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        TextView department_name;
        LinearLayout desc;
        TextView director;
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.departments);
            director = itemView.findViewById(R.id.director);
            department_name = itemView.findViewById(R.id.dname);
            desc = itemView.findViewById(R.id.desc);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.departments, parent, false);
        context = parent.getContext();
        userData = new UserData(parent.getContext());
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.department_name.setText(departments.get(position).getName());
        holder.director.setText(departments.get(position).getDirector());
        FirebaseFirestore.getInstance()
                .collection("departments")
                .document(departments.get(position).getName())
                .collection("ToDepartments").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A late answer is dropped when the holder has been rebound to another row
                        // meanwhile; that row's own query fills it.
                        if (task.isSuccessful() && holder.getAdapterPosition() == position){
                            // Each response builds a new list of its own, so every row's nested
                            // adapter owns its list and no other row's bind touches it.
                            ArrayList<DepartmentCondition> departmentConditions = new ArrayList<>();
                            for (DocumentSnapshot d : task.getResult()){
                                // Each document becomes a row with main set to this department,
                                // database true and saved false. Its upload flag is false, so its
                                // discard box starts checked.
                                departmentConditions.add(new DepartmentCondition(d.getId() , departments.get(position).getName(), d.getString("To"), d.getString("Condition") , false, true, false));
                            }
                            conditionsAdapter = new ConditionsAdapter(context , departmentConditions);
                            // A condition's department field suggests the listed departments.
                            ArrayList<String> names = new ArrayList<>();
                            for (Department department : departments) names.add(department.getName());
                            conditionsAdapter.setDepartments(names);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                            // A new layout manager for each answer, set before the adapter so the
                            // nested list can lay out its rows.
                            holder.recyclerView.setLayoutManager(linearLayoutManager);
                            holder.recyclerView.setAdapter(conditionsAdapter);
                            conditionsAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed query leaves the nested list as it was and shows no message.
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
        // Applied only when both UserData checks hold.
        if (userData.isLanged() && userData.isArabic()) {
            // right-to-left layout: align the description to the end
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.desc.getLayoutParams();
            // ALIGN_PARENT_END needs API 17 (JELLY_BEAN_MR1). On older devices the description
            // keeps its default placement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                holder.desc.setLayoutParams(params);
                holder.desc.setGravity(Gravity.END);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per department in the caller's list.
        return departments.size();
    }
}
