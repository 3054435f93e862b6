/*
 * Builds a storage dashboard. onCreate wires header buttons and tiles that open
 * ProductListActivity with a "type" extra naming the listing, plus a floating button that opens
 * AddStoreTransaction. Four independent Firestore reads then fill the screen: the five newest
 * store_transaction documents go into the RecyclerView through StoreTransactionAdapter, and three
 * separate reads of the Products collection set the product count, the low-stock count and the
 * total quantity on hand. Results arrive asynchronously in any order, but each one writes only its
 * own views, so the order does not matter. onRestart repeats all four reads so the figures are
 * current when the user comes back.
 */
package musa.company.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class StorageManager extends AppCompatActivity {
    /**
     * View fields are bound once in onCreate and then written from the Firestore completion
     * callbacks.
     */
    Button products, all_transactions;
    LinearLayout productsll , low_stockll;
    TextView products_count, inHand, low_stock;
    RecyclerView recyclerView;
    /**
     * Rows for the recent-transactions list; getTransactions replaces this with a fresh list on
     * every load.
     */
    ArrayList<Transaction> transactions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        transactions = new ArrayList<>();
        products = findViewById(R.id.products);
        low_stock = findViewById(R.id.low_stock);
        productsll = findViewById(R.id.productsll);
        low_stockll = findViewById(R.id.low_stockll);
        // The low-stock tile asks ProductListActivity for the "low_stock" listing, while the
        // products tile and the products button below both ask for the "product" listing.
        low_stockll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageManager.this, ProductListActivity.class);
                intent.putExtra("type", "low_stock");
                startActivity(intent);
            }
        });
        productsll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageManager.this, ProductListActivity.class);
                intent.putExtra("type", "product");
                startActivity(intent);
            }
        });
        inHand = findViewById(R.id.inHand);
        all_transactions = findViewById(R.id.all_transactions);
        all_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageManager.this, ProductListActivity.class);
                intent.putExtra("type", "transaction");
                startActivity(intent);
            }
        });
        products_count = findViewById(R.id.products_count);
        products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageManager.this, ProductListActivity.class);
                intent.putExtra("type", "product");
                startActivity(intent);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StorageManager.this, AddStoreTransaction.class));

            }
        });
        recyclerView = findViewById(R.id.transactions);
        // The same four loads run again from onRestart.
        getTransactions();
        getProducts();
        getLowStock();
        inHand();
    }

    /**
     * Fetches store_transaction ordered by date with the newest first, and keeps only the first
     * five documents; with twelve documents, for example, the last seven are skipped because the
     * size check fails once five are held.
     */
    private void getTransactions() {
        // A new list on each call matters because a reload from onRestart would otherwise find the
        // list already full and keep showing the old five rows.
        transactions = new ArrayList<>();
         final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("store_transaction").orderBy("date", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On a failed query nothing is changed, and the list keeps whatever adapter it
                // already had.
                if (task.isSuccessful()) {
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        if (transactions.size() < 5)
                            transactions.add(new Transaction(document.getString("date"), document.getString("type"), document.getString("description"), document.getString("quantity"), document.getString("product")));
                    }
                    // Every load attaches a new adapter and layout manager, replacing the previous
                    // ones.
                    StoreTransactionAdapter storeTransactionAdapter = new StoreTransactionAdapter(transactions);
                    RecyclerView.LayoutManager layoutManager;
                    layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setAdapter(storeTransactionAdapter);
                    recyclerView.setLayoutManager(layoutManager);
                    storeTransactionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Counts Products documents by walking the whole result set; 8 documents show "8", and an
     * empty collection shows "0".
     */
    private void getProducts() {
         final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Products").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int n=0;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        n++;
                    }
                    products_count.setText(String.valueOf(n));
                }
            }
        });
    }

    private void getLowStock() {
         final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Products").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int n=0;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // A product counts as low when its quantity is at or below its own
                        // low_stock threshold. Both are stored as strings and must parse as
                        // integers, so quantity "5" with low_stock "5" counts, while "6" does not.
                        if(Integer.parseInt(document.getString("quantity"))<=Integer.parseInt(document.getString("low_stock")))
                            n++;
                    }
                    low_stock.setText(String.valueOf(n));
                }
            }
        });
    }
    /**
     * Sums the parsed quantity field across every Products document; quantities "10", "4" and "0"
     * give 14 on hand.
     */
    private void inHand() {
         final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Products").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int n=0;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                            n+=Integer.parseInt(document.getString("quantity"));
                    }
                    inHand.setText(String.valueOf(n));
                }
            }
        });
    }

    /**
     * Runs when the activity comes back after being stopped, for example after adding a
     * transaction, so the counts and the recent list reflect changes made on other screens.
     */
    @Override
    protected void onRestart() {
        getTransactions();
        getProducts();
        getLowStock();
        inHand();

        super.onRestart();
    }
}
