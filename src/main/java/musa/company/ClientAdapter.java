/*
 * Shows a list of Project entries in a RecyclerView, one row per project with its name, phone,
 * address and count. Rows are inflated from the client layout. Tapping a row opens
 * ClientProjectsActivity with that project's name and phone, and asks for a result under request
 * code 3000. The list is kept by reference, so the caller changes it and then notifies the
 * adapter.
 */
package musa.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import musa.company.Activities.ClientProjectsActivity;
import musa.company.model.Project;

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.MyView> {
    private ArrayList<Project> projects;
    private Context context;
    public ClientAdapter(ArrayList<Project> projects, Context context) {
        this.projects = projects;
        this.context = context;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.client, parent, false);
        return new MyView(view) ;
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        holder.phone.setText(projects.get(position).getPhone());
        holder.address.setText(projects.get(position).getAddress());
        holder.count.setText(projects.get(position).getCount());
        holder.name.setText(projects.get(position).getName());

        // Copied into finals so the click listener, which is created now and runs later, sees this
        // row's values.
        final String name = projects.get(position).getName();
        final String phone = projects.get(position).getPhone();

        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the context to be an Activity. The reply then reaches that
                // Activity's onActivityResult with request code 3000.
                Intent intent = new Intent(context , ClientProjectsActivity.class);
                intent.putExtra("name" , name);
                intent.putExtra("phone" , phone);
                ((Activity)context).startActivityForResult(intent , 3000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so the caller's changes show after it notifies the adapter.
        return projects.size();
    }

    /**
     * Looks up the row's views once for each inflated layout. Later binds only change their text
     * and listeners.
     */
    class MyView extends RecyclerView.ViewHolder {
        TextView name , count , address , phone;
        RelativeLayout rel;

        MyView(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            phone =  itemView.findViewById(R.id.phone);
            address =  itemView.findViewById(R.id.address);
            count =  itemView.findViewById(R.id.count);
            // The view with id main takes the tap for the whole row.
            rel = itemView.findViewById(R.id.main);
        }
    }
}
