/*
 * Fills one list from the "type" extra. "transaction" reads the store_transaction collection
 * ordered by date descending. Any other type reads Products, keeping every product for "product"
 * and only low-stock ones otherwise. Each branch collects Transaction objects into items and calls
 * show() once all documents are in. If a query fails, nothing is shown.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import musa.company.R;
import musa.company.Transaction;

/**
 * One list of the store, chosen by the "type" extra: "product" (every product and its quantity),
 * "low_stock" (products at or below their own low_stock) or "transaction" (every store
 * transaction, newest first). All of them use StoreTransactionAdapter rows.
 */
public class ProductListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<Transaction> items;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        recyclerView = findViewById(R.id.list);
        items = new ArrayList<>();
        // Only "transaction" and "product" are checked by name, so any other value, and not just
        // "low_stock", gives the low-stock list.
        type = getIntent().getStringExtra("type");
        TextView title = findViewById(R.id.title);
        if (type.equals("transaction")) {
            title.setText("Transactions");
            getTransactions();
        } else {
            // Every type except "product" gets the "Low stock" title.
            title.setText(type.equals("product") ? "Products" : "Low stock");
            getProducts();
        }
    }

    /**
     * Products as rows: the name is the document id, the amount its quantity. Low-stock rows use
     * the "out" row so they show in red.
     */
    private void getProducts() {
        FirebaseFirestore.getInstance().collection("Products").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Quantity and low_stock are stored as strings and parsed here. Quantity
                        // "3" with low_stock "5" is listed, because 3 <= 5. "5" with "5" is listed
                        // too, while "6" with "5" is not.
                        if (type.equals("product"))
                            items.add(new Transaction("", "in", "", document.getString("quantity"), document.getId()));
                        else if (Integer.parseInt(document.getString("quantity")) <= Integer.parseInt(document.getString("low_stock")))
                            items.add(new Transaction("", "out", "", document.getString("quantity"), document.getId()));
                    }
                    // Called once, after the loop over every document, rather than for each row.
                    show();
                }
            }
        });
    }

    private void getTransactions() {
        // Rows keep the order of this query, since show() does not sort.
        FirebaseFirestore.getInstance().collection("store_transaction").orderBy("date", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // Each stored field is copied as it is. A missing field becomes null in
                        // the row.
                        items.add(new Transaction(document.getString("date"), document.getString("type"), document.getString("description"), document.getString("quantity"), document.getString("product")));
                    }
                    show();
                }
            }
        });
    }

    /**
     * Builds a new adapter over items on each call and sets the layout manager here, because this
     * is the only place the list is wired up.
     */
    void show() {
        StoreTransactionAdapter adapter = new StoreTransactionAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
