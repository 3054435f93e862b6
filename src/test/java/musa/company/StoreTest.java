/*
 * Drives the store and ledger screens from the dashboard of a clerk whose department holds
 * store_section and accounting_section, then checks what the screens show and what ends up in
 * Firestore. Each test starts from dashboard(), which registers the clerk and signs in; store()
 * then taps row l9 and builds StorageManager from the intent that tap started. seed() writes
 * products and transactions straight into collections, while add() and the ledger test write
 * through the forms. all(), field() and backdate() read or patch the stored documents afterwards,
 * and each is followed by Launch.idle() before its results are used.
 */
package musa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import musa.company.Activities.AddStoreTransaction;
import musa.company.Activities.BudgetManagerActivity;
import musa.company.Activities.DashboardActivity;
import musa.company.Activities.ProductListActivity;
import musa.company.Activities.StorageManager;

/** Store and accounting (J19 to J22), from the dashboard as a store clerk would use them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Registers the clerk in department store with both sections' privileges, so the dashboard
     * shows the rows the tests tap: l8 opens BudgetManagerActivity and l9 opens StorageManager.
     */
    private static DashboardActivity dashboard() {
        Launch.employee("sam@co.com", "Sam", "store", "Employee");
        Launch.privileges("store", "store_section", "accounting_section");
        return Launch.signIn("sam@co.com");
    }

    /** Opens the store (row l9), keeping its controller so that a return can be played. */
    private static ActivityController<StorageManager> store() {
        DashboardActivity dash = dashboard();
        dash.findViewById(R.id.l9).performClick();
        // getNextStartedActivity returns and consumes the intent the tap queued; the class check
        // fails at once if l9 led to another screen.
        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(StorageManager.class.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent, so whatever the dashboard put in it reaches
        // StorageManager; the controller is kept so a test can later play pause, stop and restart.
        ActivityController<StorageManager> c = Robolectric.buildActivity(StorageManager.class, intent).setup();
        // Lets the screen's first Firestore queries fill the counts and the list before a test
        // reads them.
        Launch.idle();
        return c;
    }

    /** Two products (pen low: 7 <= 10 as numbers) and three transactions, a day apart. */
    private static void seed() {
        // Quantities and thresholds are strings; ink is not low because 4 > 2, so only pen counts,
        // giving low_stock 1 in storeOverview, and 7 + 4 gives 11 in hand.
        Launch.put("Products/pen", "quantity", "7", "low_stock", "10");
        Launch.put("Products/ink", "quantity", "4", "low_stock", "2");
        // Dates one day apart fix the order newest first, t3, t2, t1, which reads pen 3 out, ink 4
        // in, pen 10 in.
        Launch.put("store_transaction/t1", "date", "2024-01-01 09:00", "type", "in", "description", "", "quantity", "10", "product", "pen");
        Launch.put("store_transaction/t2", "date", "2024-01-02 09:00", "type", "in", "description", "", "quantity", "4", "product", "ink");
        Launch.put("store_transaction/t3", "date", "2024-01-03 09:00", "type", "out", "description", "", "quantity", "3", "product", "pen");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows as "name amount in|out" (in rows are blue), top first. */
    private static String rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // A RecyclerView creates view holders only when measured and laid out; the 3000 height
        // must fit every row, or findViewHolderForAdapterPosition returns null for the rows off
        // screen and the loop fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView quantity = v.findViewById(R.id.quantity);
            // Direction is read from the quantity's colour only: blue counts as in, any other
            // colour as out, which is why the low-stock list reports pen as out.
            boolean in = quantity.getCurrentTextColor() == ContextCompat.getColor(a, R.color.blue);
            rows.add(((TextView) v.findViewById(R.id.name)).getText() + " " + quantity.getText() + (in ? " in" : " out"));
        }
        return String.join(", ", rows);
    }

    /** Sorted "field values" of every document in the collection. */
    private static List<String> all(String collection, final String... fields) {
        final List<String> docs = new ArrayList<>();
        // The listener fills docs asynchronously, so docs is read only after Launch.idle();
        // sorting makes the result independent of document order, and a missing field appears as
        // the word null through String.join.
        FirebaseFirestore.getInstance().collection(collection).get().addOnSuccessListener(qs -> {
            for (DocumentSnapshot d : qs) {
                List<String> values = new ArrayList<>();
                for (String f : fields) values.add(d.getString(f));
                docs.add(String.join(" ", values));
            }
        });
        Launch.idle();
        Collections.sort(docs);
        return docs;
    }

    private static String field(String path, String f) {
        // A one-element array lets the lambda hand its value out; it stays null if the field is
        // missing or the listener never ran.
        final String[] value = new String[1];
        Launch.doc(path).get().addOnSuccessListener(d -> value[0] = d.getString(f));
        Launch.idle();
        return value[0];
    }

    /** Moves the entries written just now (not yet of 2024) back to the given date. */
    private static void backdate(String collection, final String date) {
        // Entries written by the forms carry a fresh date that does not start with 2024; only
        // those are rewritten, giving each new entry a fixed earlier date so that the next one
        // sorts above it.
        FirebaseFirestore.getInstance().collection(collection).get().addOnSuccessListener(qs -> {
            for (DocumentSnapshot d : qs)
                if (!d.getString("date").startsWith("2024")) d.getReference().update("date", date);
        });
        Launch.idle();
    }

    /** The fab, then the form filled and saved. */
    private static AddStoreTransaction add(Activity store, String product, boolean in, String quantity) {
        store.findViewById(R.id.fab).performClick();
        // Launch.open returns the form the fab started, so the fields below can be filled on it.
        AddStoreTransaction a = Launch.open(store, AddStoreTransaction.class);
        ((EditText) a.findViewById(R.id.product)).setText(product);
        ((RadioButton) a.findViewById(in ? R.id.type_in : R.id.type_out)).setChecked(true);
        ((EditText) a.findViewById(R.id.quantity)).setText(quantity);
        ((EditText) a.findViewById(R.id.description)).setText(product + " note");
        // Callers read isFinishing() afterwards: true when the form was accepted and closed, false
        // when an error or a toast kept it open.
        a.findViewById(R.id.save).performClick();
        Launch.idle();
        return a;
    }

    @Test
    public void storeOverview() {
        seed();
        StorageManager s = store().get();
        // Two products, one low, and 7 + 4 = 11 in hand.
        assertEquals("2", text(s, R.id.products_count));
        assertEquals("1", text(s, R.id.low_stock));
        assertEquals("11", text(s, R.id.inHand));
        assertEquals("pen 3 out, ink 4 in, pen 10 in", rows(s, R.id.transactions));
    }

    @Test
    public void productLowStockAndTransactionLists() {
        seed();
        StorageManager s = store().get();
        s.findViewById(R.id.products).performClick();
        // Products list by name, ink before pen, and their quantities are shown in blue.
        assertEquals("ink 4 in, pen 7 in", rows(Launch.open(s, ProductListActivity.class), R.id.list));
        s.findViewById(R.id.low_stockll).performClick();
        assertEquals("pen 7 out", rows(Launch.open(s, ProductListActivity.class), R.id.list));
        s.findViewById(R.id.all_transactions).performClick();
        assertEquals("pen 3 out, ink 4 in, pen 10 in", rows(Launch.open(s, ProductListActivity.class), R.id.list));
    }

    @Test
    public void addTransactionsAndReturnToTheStore() {
        ActivityController<StorageManager> c = store();
        // Each entry is backdated after it is saved (01, then 02), and the last one keeps its
        // fresh date, so the order matches the seeded data.
        assertTrue(add(c.get(), "pen", true, "10").isFinishing());
        backdate("store_transaction", "2024-01-01 09:00");
        assertTrue(add(c.get(), "ink", true, "4").isFinishing());
        backdate("store_transaction", "2024-01-02 09:00");
        assertTrue(add(c.get(), "pen", false, "3").isFinishing());
        // Playing the lifecycle through restart returns to the store as going back would; the
        // checks below only pass if the screen loads again on that return.
        c.pause().stop().restart().start().resume();
        Launch.idle();
        StorageManager s = c.get();
        assertEquals("2", text(s, R.id.products_count));
        assertEquals("0", text(s, R.id.low_stock)); // new products come with low_stock "0"
        // Saving updates each product's quantity: pen 10 - 3 = 7, ink 4, so 11 in hand, as in
        // storeOverview.
        assertEquals("11", text(s, R.id.inHand));
        assertEquals("pen 3 out, ink 4 in, pen 10 in", rows(s, R.id.transactions));
        assertEquals(List.of("ink in 4 ink note", "pen in 10 pen note", "pen out 3 pen note"),
                all("store_transaction", "product", "type", "quantity", "description"));
        // After sorting, the last date is the only one not backdated, the one the form wrote
        // itself, and it must have the form yyyy-MM-dd HH:mm.
        assertTrue(all("store_transaction", "date").get(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("7", field("Products/pen", "quantity"));
        assertEquals("0", field("Products/pen", "low_stock"));
    }

    @Test
    public void refusesBrokenQuantityAndUnknownProductOut() {
        Activity s = store().get();
        // 1.5 is not a whole number, so the form stays open with the error on the quantity field.
        AddStoreTransaction a = add(s, "pen", true, "1.5");
        assertFalse(a.isFinishing());
        assertEquals("Enter a whole number", ((EditText) a.findViewById(R.id.quantity)).getError().toString());
        // Taking out a product that was never stored is refused with a toast.
        a = add(s, "glue", false, "2");
        assertFalse(a.isFinishing());
        assertEquals("Unknown product", ShadowToast.getTextOfLatestToast());
        // Neither refusal may write a product or a transaction.
        assertTrue(all("Products").isEmpty());
        assertTrue(all("store_transaction").isEmpty());
    }

    @Test
    public void ledgerEntriesAndBalance() {
        DashboardActivity dash = dashboard();
        dash.findViewById(R.id.l8).performClick();
        BudgetManagerActivity b = Launch.open(dash, BudgetManagerActivity.class);
        EditText amount = b.findViewById(R.id.amount);
        amount.setText("abc");
        b.findViewById(R.id.add).performClick();
        Launch.idle();
        // Non-numeric input is refused before anything is written.
        assertEquals("Enter a number", amount.getError().toString());
        assertTrue(all("budget").isEmpty());
        amount.setText("100");
        ((EditText) b.findViewById(R.id.description)).setText("salary");
        b.findViewById(R.id.add).performClick();
        Launch.idle();
        // Backdating salary puts it below rent, because entries list newest first.
        backdate("budget", "2024-01-01 09:00");
        ((RadioButton) b.findViewById(R.id.type_out)).setChecked(true);
        amount.setText("30");
        ((EditText) b.findViewById(R.id.description)).setText("rent");
        b.findViewById(R.id.add).performClick();
        Launch.idle();
        assertEquals("rent 30 out, salary 100 in", rows(b, R.id.entries));
        // The balance is ins minus outs: 100 - 30 = 70.
        assertEquals("70", text(b, R.id.balance));
        assertEquals(List.of("100 in salary", "30 out rent"), all("budget", "amount", "type", "description"));
    }
}
