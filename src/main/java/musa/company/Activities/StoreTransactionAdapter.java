/*
 * Shows Transaction rows in a RecyclerView and picks an "in" or "out" row layout for each item.
 * getItemViewType maps the type "in" to 1 and anything else to 0, onCreateViewHolder inflates
 * transaction_in or transaction_out from that code, and onBindViewHolder fills the same three
 * views in either layout.
 */
package musa.company.Activities;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import musa.company.R;
import musa.company.Transaction;

public class StoreTransactionAdapter extends RecyclerView.Adapter<StoreTransactionAdapter.MyViewHolder> {


    /**
     * The caller's list is kept by reference, so later changes to it show after a notify call.
     */
    ArrayList<Transaction> transactions;

    public StoreTransactionAdapter(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transaction_in, parent,false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transaction_out, parent,false);
        }
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.quantity.setText(transactions.get(position).getAmount());
        holder.date.setText(transactions.get(position).getDate());
        holder.name.setText(transactions.get(position).getName());

    }

    @Override
    public int getItemViewType(int position) {
        // getType must not return null, since equals is called on it; a type of "out" yields 0 and
        // the transaction_out layout.
        if (transactions.get(position).getType().equals("in")) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Both row layouts need views with the ids name, date and quantity, because the holder looks
     * them up once for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView quantity, name, date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            quantity = itemView.findViewById(R.id.quantity);
        }
    }
}
