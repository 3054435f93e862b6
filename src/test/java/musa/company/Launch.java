package musa.company;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import musa.company.Activities.DashboardActivity;
import musa.company.Activities.LoginActivity;

/**
 * Test helper: puts data into the Firestore stand-in as an administrator would, and drives the
 * app from its start (LoginActivity) as a user would.
 */
public final class Launch {
    public static final String[] PRIVILEGES = {"client_name", "address", "phone", "date",
            "clients_section", "accounting_section", "store_section", "departments_section",
            "employees_section", "clients_search"};

    /** Runs what the main looper has queued: Task listeners, posted work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for ten seconds at most (Volley answers from its own threads). */
    public static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** The document at a path such as "Projects/case/Tasks/t1". */
    public static DocumentReference doc(String path) {
        String[] p = path.split("/");
        DocumentReference d = FirebaseFirestore.getInstance().collection(p[0]).document(p[1]);
        for (int i = 2; i < p.length; i += 2) {
            d = d.collection(p[i]).document(p[i + 1]);
        }
        return d;
    }

    /** The documents of the sub-collection at a path such as "Projects/case/Tasks". */
    public static QuerySnapshot list(String path) {
        String[] p = path.split("/");
        return doc(p[0] + "/" + p[1]).collection(p[2]).get().getResult();
    }

    /** Writes the document at path with the given field, value pairs. */
    public static void put(String path, String... fieldsAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            map.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        doc(path).set(map);
        idle();
    }

    public static void employee(String email, String name, String department, String job) {
        put("Employees/" + email.replace("@", "_"), "email", email, "name", name,
                "department", department, "jop_title", job);
    }

    /** A privileges document for the department: the granted ones "yes", the rest "no". */
    public static void privileges(String department, String... granted) {
        String[] fields = new String[PRIVILEGES.length * 2];
        for (int i = 0; i < PRIVILEGES.length; i++) {
            fields[2 * i] = PRIVILEGES[i];
            fields[2 * i + 1] = java.util.Arrays.asList(granted).contains(PRIVILEGES[i]) ? "yes" : "no";
        }
        put("departments/" + department.toUpperCase() + "/privileges/p", fields);
    }

    /** Starts the app, signs in with the email and returns the dashboard it opens. */
    public static DashboardActivity signIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.sign_in).performClick();
        idle();
        return open(login, DashboardActivity.class);
    }

    /** Opens the activity that from started last, checking that it is the expected screen. */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }
}
