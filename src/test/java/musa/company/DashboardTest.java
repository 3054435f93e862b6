/*
 * Robolectric tests that drive the app from LoginActivity through the Launch helpers. Each test
 * first writes Employees and department privileges documents, then checks four things: which
 * dashboard rows and cards show, which screen each row starts, the notification channel and token
 * document, and the settings screen's language switch and sign-out. Data is written before signing
 * in because Launch.signIn clicks sign-in and expects the next started activity to be
 * DashboardActivity. Launch.idle follows every click whose result waits on a Task, since listeners
 * only run when the main looper is idled.
 */
package musa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import musa.company.Activities.ClientsFragment;
import musa.company.Activities.DashboardActivity;
import musa.company.Activities.DepartmentsFragment;
import musa.company.Activities.DirectorActivity;
import musa.company.Activities.EmployeesFragment;
import musa.company.Activities.LoginActivity;
import musa.company.Activities.PrivilegesManager;
import musa.company.Activities.SettingsActivity;
import musa.company.Activities.StorageManager;
import musa.company.Activities.BudgetManagerActivity;

/** J1 to J5: sign-in, the dashboard's sections and navigation, notifications, settings. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * True only when both the row and its card are VISIBLE, so a section with either view hidden
     * counts as hidden.
     */
    private static boolean shown(DashboardActivity dashboard, int row, int card) {
        return dashboard.findViewById(row).getVisibility() == View.VISIBLE
                && dashboard.findViewById(card).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signInRefusesEmptyAndUnknownThenOpensTheDashboard() {
        // Ann is written before LoginActivity is built so the email lookup can find her; sales has
        // no privileges document at this point.
        Launch.employee("ann@co.example", "Ann", "sales", "Employee");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email);
        // With the email field empty, the click sets an error on the field.
        login.findViewById(R.id.sign_in).performClick();
        Launch.idle();
        assertNotNull(email.getError());
        email.setText("nobody@co.example");
        login.findViewById(R.id.sign_in).performClick();
        Launch.idle();
        // An email with no Employees document gets this toast and starts nothing, so the next
        // started activity is null.
        assertEquals("Unknown email", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Launch.signIn("ann@co.example");
        // After sign-in the record kept through UserData holds Ann's department, and the static
        // privileges map is empty because sales has no privileges document.
        assertEquals("sales", new UserData(login).getData().get("department"));
        assertTrue(UserData.privileges.isEmpty());
        // A later launch goes straight on to the dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // isFinishing is read only after idling, so the redirect work queued on the main looper
        // has run.
        Launch.idle();
        assertTrue(again.isFinishing());
        // Launch.open checks that the started intent names DashboardActivity and then builds that
        // activity.
        Launch.open(again, DashboardActivity.class);
    }

    @Test
    public void sectionsFollowPrivilegesAndChangesShowOnReturn() {
        Launch.employee("ann@co.example", "Ann", "sales", "Employee");
        // Only the store and clients sections are "yes"; every other entry of Launch.PRIVILEGES is
        // written "no".
        Launch.privileges("sales", "store_section", "clients_section");
        DashboardActivity dashboard = Launch.signIn("ann@co.example");
        assertTrue(shown(dashboard, R.id.l9, R.id.stor));
        assertTrue(shown(dashboard, R.id.l5, R.id.cli));
        // The other five pairs stay hidden because their privileges are "no".
        assertFalse(shown(dashboard, R.id.l8, R.id.acc));
        assertFalse(shown(dashboard, R.id.l6, R.id.deps));
        assertFalse(shown(dashboard, R.id.l4, R.id.emp));
        assertFalse(shown(dashboard, R.id.l12, R.id.cs));
        assertFalse(shown(dashboard, R.id.l10, R.id.priv));

        // The static map is changed directly, with no Firestore write, so what the restart shows
        // comes from the map itself.
        UserData.privileges.put("accounting_section", "yes");
        UserData.privileges.put("store_section", "no");
        // Running onRestart is what must recompute the visibilities; the checks below expect
        // accounting shown and store hidden afterwards.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(dashboard);
        assertTrue(shown(dashboard, R.id.l8, R.id.acc));
        assertFalse(shown(dashboard, R.id.l9, R.id.stor));
    }

    @Test
    public void dashboardClosesWhenTheStoredUserHasNoDepartment() {
        // The saved user has no "department" key.
        Map<String, String> user = new HashMap<>();
        user.put("email", "ann@co.example");
        user.put("name", "Ann");
        user.put("jop_title", "Employee");
        new UserData(RuntimeEnvironment.getApplication()).saveData(user);
        // Built straight after saveData, without sign-in, so no privileges were loaded; the
        // dashboard finishes during setup.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void everySectionOpensItsScreen() {
        // A management Director with every entry of Launch.PRIVILEGES granted, so every row is
        // visible and clickable.
        Launch.employee("boss@co.example", "Boss", "management", "Director");
        Launch.privileges("management", Launch.PRIVILEGES);
        DashboardActivity dashboard = Launch.signIn("boss@co.example");
        assertTrue(shown(dashboard, R.id.l10, R.id.priv));
        // Parallel arrays: clicking rows[i] must start screens[i], e.g. l9 starts StorageManager
        // and l12 starts SearchClientFragment.
        int[] rows = {R.id.l1, R.id.l2, R.id.l4, R.id.l5, R.id.l6, R.id.l8, R.id.l9, R.id.l10, R.id.l12};
        Class<?>[] screens = {DirectorActivity.class, SettingsActivity.class, EmployeesFragment.class,
                ClientsFragment.class, DepartmentsFragment.class, BudgetManagerActivity.class,
                StorageManager.class, PrivilegesManager.class, SearchClientFragment.class};
        for (int i = 0; i < rows.length; i++) {
            dashboard.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void projectsOpenTheEmployeesCasesForAnEmployee() {
        Launch.employee("ann@co.example", "Ann", "sales", "Employee");
        DashboardActivity dashboard = Launch.signIn("ann@co.example");
        // For an Employee, l1 starts ProjectsFragment, whereas for the Director above it starts
        // DirectorActivity.
        dashboard.findViewById(R.id.l1).performClick();
        Launch.open(dashboard, ProjectsFragment.class);
    }

    @Test
    public void notificationChannelAndTokenUploadOnALaterLaunch() {
        // A mixed-case email: the token document is read under the lower-cased id, while its
        // stored email keeps the case as typed.
        Launch.employee("Ann@co.example", "Ann", "sales", "Employee");
        DashboardActivity dashboard = Launch.signIn("Ann@co.example");
        NotificationManager manager = dashboard.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(dashboard.getString(R.string.default_notification_channel_id)));
        // A one-element array lets the lambda hand back the snapshot; it is read only after idle
        // has run the success listener.
        final DocumentSnapshot[] saved = new DocumentSnapshot[1];
        Launch.doc("notification_ids/ann@co.example").get().addOnSuccessListener(s -> saved[0] = s);
        Launch.idle();
        // The first launch creates the channel but writes no token document.
        assertFalse(saved[0].exists());

        // A second DashboardActivity launch, with the user still signed in, is what writes the
        // document with email and regId.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        Launch.idle();
        Launch.doc("notification_ids/ann@co.example").get().addOnSuccessListener(s -> saved[0] = s);
        Launch.idle();
        assertEquals("Ann@co.example", saved[0].getString("email"));
        assertNotNull(saved[0].getString("regId"));
    }

    @Test
    public void settingsChooseTheLanguageAndSignOut() {
        Launch.employee("ann@co.example", "Ann", "sales", "Employee");
        Launch.privileges("sales", "clients_section");
        // One Projects document gives the clients list a row to check the alignment on.
        Launch.put("Projects/c1", "name", "Ali", "phone", "0500", "address", "Riyadh",
                "date", "9, Jan 10:00 AM", "state", "open");
        DashboardActivity dashboard = Launch.signIn("ann@co.example");
        dashboard.findViewById(R.id.l2).performClick();
        SettingsActivity settings = Launch.open(dashboard, SettingsActivity.class);
        UserData userData = new UserData(RuntimeEnvironment.getApplication());
        // The choice is read back through a fresh UserData on the application context, so it must
        // be persisted rather than held by the screen.
        settings.findViewById(R.id.arabic).performClick();
        assertTrue(userData.isArabic());
        // In Arabic the rows of the lists are right-aligned.
        dashboard.findViewById(R.id.l5).performClick();
        ClientsFragment clients = Launch.open(dashboard, ClientsFragment.class);
        View row = ClientsTest.row(clients.findViewById(R.id.clients), 0);
        LinearLayout desc = row.findViewById(R.id.desc);
        // Masking with Gravity.END keeps only the horizontal end bits, so vertical gravity set
        // alongside does not affect the check.
        assertEquals(Gravity.END, desc.getGravity() & Gravity.END);
        settings.findViewById(R.id.english).performClick();
        assertFalse(userData.isArabic());

        settings.findViewById(R.id.sign_out).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the login screen replaces the whole task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Sign-out clears the stored login and sets the static privileges map to null, not just
        // empties it.
        assertFalse(userData.isLogged());
        assertNull(UserData.privileges);
        // A fresh LoginActivity then shows its email field rather than redirecting to the
        // dashboard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.email));
    }
}
