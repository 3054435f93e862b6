/*
 * Robolectric tests of the client screens reached from the dashboard. Before each test, data()
 * stores a director of "management", her granted privileges, a SALES department and three cases,
 * one of them with a task, and then signs her in. The helpers lay a RecyclerView out so its rows
 * exist, read and type text, and wait on Firestore tasks through Launch.idle. Each test then
 * follows one journey: the full case list, search, a client's cases, or adding a case, checked
 * both on screen and in the stored documents.
 */
package musa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.Map;

import musa.company.Activities.AddProjectActivity;
import musa.company.Activities.ClientProjectsActivity;
import musa.company.Activities.ClientsActivity;
import musa.company.Activities.ClientsFragment;
import musa.company.Activities.DashboardActivity;
import musa.company.Activities.DirectorActivity;

/** Clients: J6 all projects, J7 client search, J8 a client's projects, J9 add a project. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    /**
     * The dashboard of the signed-in user, from which each test starts.
     */
    DashboardActivity dash;

    @Before
    public void data() {
        // Sara directs "management", so her department id is "MANAGEMENT" and the task she creates
        // comes from "management".
        Launch.employee("sara@co.com", "Sara", "management", "Director");
        // phone is not among the granted privileges, which is why the test of the full list
        // expects an empty phone on a row.
        Launch.privileges("management", "clients_section", "clients_search", "address", "date");
        // SALES is the only department stored, so it is the first suggestion on the add-project
        // form and where the first task goes.
        Launch.put("departments/SALES", "director", "omar@co.com");
        // A and C share phone "0500", and both names contain "Ali", so the phone search and the
        // client's cases both find two. By date, B (10 Jan 1 PM) is newest, then C (10 Jan 11 AM),
        // then A (9 Jan). As text, "9, Jan" sorts after "10, Jan", so the order B, C, A shows the
        // list sorts by date.
        Launch.put("Projects/A-case", "name", "Ali", "phone", "0500", "address", "Riyadh",
                "date", "9, Jan 10:00 AM", "state", "open");
        // A-case's only task, sent from management to SALES. The expanded row must show it.
        Launch.put("Projects/A-case/Tasks/t1", "date", "9, Jan 10:00 AM", "email", "sara@co.com",
                "from_department", "management", "name", "Sara", "response", "measure the site",
                "to_department", "SALES");
        Launch.put("Projects/B-case", "name", "Badr", "phone", "0600", "address", "Jeddah",
                "date", "10, Jan 01:00 PM", "state", "open");
        Launch.put("Projects/C-case", "name", "Ali M.", "phone", "0500", "address", "Riyadh",
                "date", "10, Jan 11:00 AM", "state", "open");
        // Sara signs in and her dashboard is returned.
        dash = Launch.signIn("sara@co.com");
    }

    /**
     * A RecyclerView creates view holders only after measure and layout. The 8000-pixel height
     * leaves room for every row, because findViewHolderForAdapterPosition returns null for a row
     * that was never laid out.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        Launch.idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Task.getResult throws on a task that has not completed, so Launch.idle runs first.
     */
    static Map<String, Object> data(Task<DocumentSnapshot> t) {
        Launch.idle();
        return t.getResult().getData();
    }

    /**
     * Also asserts that exactly one document came back, before returning it.
     */
    static DocumentSnapshot first(Task<QuerySnapshot> t) {
        Launch.idle();
        assertEquals(1, t.getResult().size());
        return t.getResult().getDocuments().get(0);
    }

    /**
     * l5 is the dashboard entry that starts ClientsFragment. The activity is built from the intent
     * the dashboard started, so it gets the same extras, and setup takes it through create, start
     * and resume.
     */
    ActivityController<ClientsFragment> openClients() {
        dash.findViewById(R.id.l5).performClick();
        ActivityController<ClientsFragment> c = Robolectric.buildActivity(ClientsFragment.class,
                shadowOf(dash).getNextStartedActivity()).setup();
        Launch.idle();
        return c;
    }

    /**
     * Both fields are set each time. An empty string clears the text left by an earlier search on
     * the same screen, as the search by phone after the search by name needs.
     */
    static ClientsActivity search(SearchClientFragment s, String name, String phone) {
        type(s, R.id.name, name);
        type(s, R.id.phone, phone);
        s.findViewById(R.id.search).performClick();
        return Launch.open(s, ClientsActivity.class);
    }

    // J6: newest first by date (not by the date text), address and date by privilege, a row
    // expands to its tasks, close.
    @Test
    public void allProjectsNewestFirstExpandToTasks() {
        // One row for each of the three stored cases.
        ClientsFragment clients = openClients().get();
        RecyclerView rv = clients.findViewById(R.id.clients);
        assertEquals(3, rv.getAdapter().getItemCount());
        View b = row(rv, 0);
        assertEquals("B-case", text(b, R.id.name));
        assertEquals("Jeddah", text(b, R.id.location));
        assertEquals("10, Jan 01:00 PM", text(b, R.id.date));
        assertEquals("", text(b, R.id.phone));
        // C-case sits between B and A: same day as B but earlier, and a day after A.
        assertEquals("C-case", text(row(rv, 1), R.id.name));
        View a = row(rv, 2);
        assertEquals("A-case", text(a, R.id.name));

        ((View) a.findViewById(R.id.header).getParent()).performClick();
        // The adapter's static layoutId records which case is expanded.
        assertEquals("A-case", UserProjectsAdapter.layoutId);
        // The expanded row's own RecyclerView lists the case's tasks.
        View task = row(a.<RecyclerView>findViewById(R.id.tasks), 0);
        assertEquals("measure the site", text(task, R.id.mCase));
        assertEquals("Sara", text(task, R.id.employee));
        assertEquals("SALES", text(task, R.id.to_department));

        clients.findViewById(R.id.close).performClick();
        assertTrue(clients.isFinishing());
    }

    // J6: a picked image whose Uri has no MediaStore row is no crash.
    @Test
    public void pickedImageWithoutAMediaStoreRow() {
        ClientsFragment clients = openClients().get();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A one-byte stream lets openInputStream succeed, while the Uri has no MediaStore row
        // behind it.
        shadowOf(clients.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[1]));
        Intent picked = new Intent().setData(image);
        shadowOf(clients).callOnActivityResult(3000, Activity.RESULT_OK, picked);
        // The result must be handled without finishing or crashing the activity.
        assertFalse(clients.isFinishing());
    }

    // J7: "Existing" opens the search; both fields empty is refused; by name and by phone.
    @Test
    public void searchByNameAndByPhone() {
        ClientsFragment clients = openClients().get();
        clients.findViewById(R.id.add_new).performClick();
        // The negative button is "Existing", which opens the search.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.idle();
        SearchClientFragment s = Launch.open(clients, SearchClientFragment.class);
        // With both fields empty, the error goes on name and no activity is started.
        s.findViewById(R.id.search).performClick();
        assertNotNull(((EditText) s.findViewById(R.id.name)).getError());
        assertNull(shadowOf(s).getNextStartedActivity());

        // Only B-case has the name "Badr", and its phone is shown on the result row.
        ClientsActivity byName = search(s, "Badr", "");
        RecyclerView rv = byName.findViewById(R.id.recycler);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("0600", text(row(rv, 0), R.id.phone));

        // Phone "0500" matches A-case and C-case.
        ClientsActivity byPhone = search(s, "", "0500");
        assertEquals(2, byPhone.<RecyclerView>findViewById(R.id.recycler).getAdapter().getItemCount());
    }

    // J8: not found; "add new" prefilled; a row opens the client's projects (name or phone).
    @Test
    public void clientProjects() {
        // l12 opens the search straight from the dashboard.
        dash.findViewById(R.id.l12).performClick();
        SearchClientFragment s = Launch.open(dash, SearchClientFragment.class);
        ClientsActivity none = search(s, "Nobody", "");
        // With no match, the not-found view is shown and the list is hidden.
        assertEquals(View.VISIBLE, none.findViewById(R.id.not_found).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recycler).getVisibility());

        ClientsActivity ali = search(s, "Ali", "0500");
        // The add-new button carries the searched name and phone into the form.
        ali.findViewById(R.id.addnew).performClick();
        AddProjectActivity form = Launch.open(ali, AddProjectActivity.class);
        assertEquals("Ali", text(form, R.id.name));
        assertEquals("0500", text(form, R.id.phone));

        RecyclerView rv = ali.findViewById(R.id.recycler);
        assertEquals("Ali", text(row(rv, 0), R.id.name));
        row(rv, 0).performClick();
        ClientProjectsActivity projects = Launch.open(ali, ClientProjectsActivity.class);
        RecyclerView list = projects.findViewById(R.id.projects);
        // The client's two cases are listed oldest first: A (9 Jan), then C (10 Jan).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("A-case", text(row(list, 0), R.id.name));
        assertEquals("C-case", text(row(list, 1), R.id.name));
    }

    // J9: empty case name refused; save writes the case, its department and first task; it
    // shows in the list on return and among the client's projects.
    @Test
    public void addProjectForNewClient() {
        ActivityController<ClientsFragment> c = openClients();
        ClientsFragment clients = c.get();
        clients.findViewById(R.id.add_new).performClick();
        // The positive button is the new-client path, which opens the add-project form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        AddProjectActivity form = Launch.open(clients, AddProjectActivity.class);
        AutoCompleteTextView department = form.findViewById(R.id.department);
        assertEquals("SALES", department.getAdapter().getItem(0));

        type(form, R.id.name, "Dana");
        department.setText("SALES");
        form.findViewById(R.id.save).performClick();
        Launch.idle();
        // Without a case name, save sets an error and the form stays open.
        assertNotNull(((EditText) form.findViewById(R.id.case_name)).getError());
        assertTrue(!form.isFinishing());

        type(form, R.id.case_name, "D-case");
        type(form, R.id.phone, "0700");
        type(form, R.id.address, "Dammam");
        type(form, R.id.description, "install the pumps");
        form.findViewById(R.id.save).performClick();
        Launch.idle();
        assertTrue(form.isFinishing());
        // After a successful save, the form finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        Map<String, Object> p = data(Launch.doc("Projects/D-case").get());
        assertEquals("Dana", p.get("name"));
        assertEquals("0700", p.get("phone"));
        assertEquals("Dammam", p.get("address"));
        assertEquals("open", p.get("state"));
        String date = (String) p.get("date");
        // The date must look like "9, Jan 10:00 AM": day, month abbreviation, then a 12-hour time
        // with AM or PM.
        assertTrue(date, date.matches("\\d{1,2}, [A-Z][a-z]{2} \\d\\d:\\d\\d [AP]M"));
        assertEquals("SALES", first(Launch.doc("Projects/D-case")
                .collection("forwarded_to_departments").get()).getString("department"));
        Map<String, Object> t = first(Launch.doc("Projects/D-case").collection("Tasks").get()).getData();
        // The first task carries the same date text as the case.
        assertEquals(date, t.get("date"));
        assertEquals("sara@co.com", t.get("email"));
        assertEquals("management", t.get("from_department"));
        assertEquals("Sara", t.get("name"));
        assertEquals("install the pumps", t.get("response"));
        assertEquals("SALES", t.get("to_department"));

        // Restarting the activity makes the list reload, and it now holds four cases.
        c.pause().stop().restart().start().resume();
        Launch.idle();
        RecyclerView rv = clients.findViewById(R.id.clients);
        assertEquals(4, rv.getAdapter().getItemCount());
        boolean listed = false;
        // D-case's position depends on the date the save wrote, so every row is checked instead of
        // one fixed position.
        for (int i = 0; i < 4; i++) {
            listed |= text(row(rv, i), R.id.name).equals("D-case");
        }
        assertTrue(listed);

        dash.findViewById(R.id.l12).performClick();
        ClientsActivity dana = search(Launch.open(dash, SearchClientFragment.class), "Dana", "");
        row(dana.<RecyclerView>findViewById(R.id.recycler), 0).performClick();
        ClientProjectsActivity projects = Launch.open(dana, ClientProjectsActivity.class);
        assertEquals("D-case", text(row(projects.<RecyclerView>findViewById(R.id.projects), 0), R.id.name));

        // The case reaches the director of its first department.
        Launch.employee("omar@co.com", "Omar", "sales", "Director");
        // Clearing the stored profile signs Sara out before Omar signs in.
        new UserData(dash).clear();
        DashboardActivity omar = Launch.signIn("omar@co.com");
        // l1 is the dashboard entry that opens DirectorActivity.
        omar.findViewById(R.id.l1).performClick();
        RecyclerView cases = Launch.open(omar, DirectorActivity.class).findViewById(R.id.projects);
        assertEquals("D-case", text(row(cases, 0), R.id.name));
    }
}
