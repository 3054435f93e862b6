/*
 * Keeps a money ledger in the budget collection. A new entry is checked to be numeric, stored with
 * its amount as the trimmed text, and after a successful write the form clears and getEntries
 * reloads everything. getEntries both fills the list and computes the balance in one pass over the
 * same query result. As a result, the shown balance always matches the shown rows. Entries marked
 * "in" add to the balance, and every other entry subtracts from it.
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import musa.company.R;
import musa.company.Transaction;

/**
 * The ledger: the budget entries newest first, the balance (in less out) and a form to add an
 * entry. Rows are StoreTransactionAdapter rows whose name shows the description.
 */
public class BudgetManagerActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView balance;
    EditText amount, description;
    RadioButton in;
    Button add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget_manager);
        recyclerView = findViewById(R.id.entries);
        balance = findViewById(R.id.balance);
        amount = findViewById(R.id.amount);
        description = findViewById(R.id.description);
        in = findViewById(R.id.type_in);
        add = findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parse only validates the amount. The value is stored as the text the user
                // typed, so later reads parse it again.
                try {
                    Double.parseDouble(amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    amount.setError("Enter a number");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
                map.put("type", in.isChecked() ? "in" : "out");
                map.put("description", description.getText().toString());
                map.put("amount", amount.getText().toString().trim());
                FirebaseFirestore.getInstance().collection("budget").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            amount.setText("");
                            description.setText("");
                            getEntries();
                        }
                    }
                });
            }
        });
        // Loads the existing entries when the screen opens, before any entry is added.
        getEntries();
    }

    /** Loads budget newest first by "date" and sums the balance over the same entries. */
    private void getEntries() {
        // Sorting on the "yyyy-MM-dd HH:mm" text gives time order, newest first.
        FirebaseFirestore.getInstance().collection("budget").orderBy("date", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    ArrayList<Transaction> entries = new ArrayList<>();
                    double sum = 0;
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        // The description is passed twice, in the name slot and in the description
                        // slot, so the row's name shows it.
                        entries.add(new Transaction(document.getString("date"), document.getString("type"), document.getString("description"), document.getString("amount"), document.getString("description")));
                        // Every amount must parse as a double; this is guaranteed for entries
                        // saved by this screen.
                        double value = Double.parseDouble(document.getString("amount"));
                        // For example, in 100 and out 30.5 give 69.5. Any type other than "in"
                        // counts as out.
                        sum += document.getString("type").equals("in") ? value : -value;
                    }
                    // "0.##" drops trailing zeros and keeps up to two decimals: 70.0 shows "70"
                    // and 69.456 shows "69.46".
                    balance.setText(new DecimalFormat("0.##").format(sum));
                    StoreTransactionAdapter adapter = new StoreTransactionAdapter(entries);
                    // A new layout manager and adapter replace the old ones on each reload.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
