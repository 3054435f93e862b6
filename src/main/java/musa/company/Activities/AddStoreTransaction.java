/*
 * Records a stock movement in two steps. It first reads Products/{name} and writes the new
 * quantity, then adds a store_transaction entry. The transaction is written only when the stock
 * write succeeds, and the screen closes only when the transaction is stored. Quantities are kept
 * as text and parsed to int for the arithmetic. For example, stored "10" with "out" of 3 becomes
 * "7".
 */
package musa.company.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import musa.company.R;

/**
 * Adds one store transaction: the product's quantity goes up ("in") or down ("out") by it, and the
 * transaction is written to store_transaction. A new product is created on "in" only.
 */
public class AddStoreTransaction extends AppCompatActivity {
    /**
     * product is the name typed by the user, which is also the Products document id.
     */
    EditText product, quantity, description;
    /**
     * When this is unchecked the transaction counts as "out".
     */
    RadioButton in;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_transaction);
        product = findViewById(R.id.product);
        quantity = findViewById(R.id.quantity);
        description = findViewById(R.id.description);
        in = findViewById(R.id.type_in);
        save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed so stray spaces do not create a separate product document.
                final String name = product.getText().toString().trim();
                final String type = in.isChecked() ? "in" : "out";
                final int n;
                if (name.isEmpty()) {
                    product.setError("Required");
                    return;
                }
                try {
                    // Only whole numbers are accepted: text such as "2.5" or an empty field shows
                    // the error and stops the save.
                    n = Integer.parseInt(quantity.getText().toString().trim());
                } catch (NumberFormatException e) {
                    quantity.setError("Enter a whole number");
                    return;
                }
                final DocumentReference reference = FirebaseFirestore.getInstance().collection("Products").document(name);
                reference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read ends the save silently, and nothing is written.
                        if (!task.isSuccessful())
                            return;
                        Task<Void> write;
                        if (task.getResult().exists()) {
                            // The stored quantity is text and must parse as an int, or this
                            // throws.
                            int now = Integer.parseInt(task.getResult().getString("quantity"));
                            write = reference.update("quantity", String.valueOf(type.equals("in") ? now + n : now - n));
                        } else if (type.equals("in")) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("quantity", String.valueOf(n));
                            // New products start with low_stock "0".
                            map.put("low_stock", "0");
                            write = reference.set(map);
                        } else {
                            Toast.makeText(AddStoreTransaction.this, "Unknown product", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        write.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The log entry depends on the stock write, so a failed update
                                // leaves no transaction behind.
                                if (task.isSuccessful())
                                    addTransaction(type, name, n);
                            }
                        });
                    }
                });
            }
        });
    }

    /** The date is written with English digits, so that the text sorts by time in any language. */
    void addTransaction(String type, String name, int n) {
        Map<String, Object> map = new HashMap<>();
        // The pattern is fixed-width, so ordering the text matches ordering by time to the minute.
        map.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
        map.put("type", type);
        map.put("description", description.getText().toString());
        map.put("quantity", String.valueOf(n));
        map.put("product", name);
        FirebaseFirestore.getInstance().collection("store_transaction").add(map).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                // The form stays open if the log write fails, although the stock change has
                // already been saved.
                if (task.isSuccessful())
                    finish();
            }
        });
    }
}
