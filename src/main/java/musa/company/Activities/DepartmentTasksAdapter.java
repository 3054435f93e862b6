package musa.company.Activities;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import musa.company.R;

/**
 * Check box rows for the choices of a case: a department with its task, or an employee (name and
 * email). Checking a row marks its DepartmentTask "done", unchecking marks it "not".
 */
public class DepartmentTasksAdapter extends RecyclerView.Adapter<DepartmentTasksAdapter.MyViewHolder> {
    private ArrayList<DepartmentTask> tasks;

    class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView title, detail;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.detail);
        }
    }

    public DepartmentTasksAdapter(ArrayList<DepartmentTask> tasks) {
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.department_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final DepartmentTask task = tasks.get(position);
        //employees show their name and mail, departments their name and task
        if (task.isDirector()) {
            holder.title.setText(task.getName());
            holder.detail.setText(task.getEmail());
        } else {
            holder.title.setText(task.getDepartment());
            holder.detail.setText(task.getTask());
        }
        //show the status it has, then follow the user's choice
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked("done".equals(task.getStatus()));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                task.setStatus(checked ? "done" : "not");
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
