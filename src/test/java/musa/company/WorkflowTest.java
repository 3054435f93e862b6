/*
 * Runs the case workflow end to end. aCase() and condition() write cases and forwarding rules into
 * Firestore, cases() signs a user in and opens the projects screen, and open(), check() and send()
 * tap through a case row as a user would. Employees get ProjectsFragment and directors get
 * DirectorActivity. After sending, read() and Launch.list() inspect the case's subcollections
 * Tasks, forwarded_to_departments and Forwarded_to. Rows and their nested lists exist only once
 * laid out, so the helpers lay the window out before and after each tap that changes a row.
 */
package musa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import musa.company.Activities.DashboardActivity;
import musa.company.Activities.DirectorActivity;

/** The case workflow (J10 to J14): employees' and directors' cases, answered and forwarded. */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {

    /** A case as AddProjectActivity writes it, with one document in its collection "to". */
    private static void aCase(String name, String date, String to, String field, String value) {
        // The subcollection named by to decides who sees the case: Forwarded_to with an email for
        // an employee, forwarded_to_departments with a department for a director; its single
        // document is named f.
        Launch.put("Projects/" + name, "name", "Client " + name, "phone", "0599", "address", "Gaza",
                "date", date, "state", "open");
        Launch.put("Projects/" + name + "/" + to + "/f", field, value);
    }

    /** A condition of SALES: a case can be sent on to the department "to", which has a director. */
    private static void condition(String to, String task) {
        // The rule is keyed by the target department; its Condition text becomes the first line of
        // what is sent there, for example send bill, a newline, then the comment.
        Launch.put("departments/SALES/ToDepartments/" + to, "To", to, "Condition", task);
        // The target gets a director address; GONE in directorSendsOnceToTheTappedCase has a rule
        // but no such document.
        Launch.put("departments/" + to, "director", to + "@co");
    }

    /** Signs in and taps the dashboard's projects section. */
    private static <T extends Activity> T cases(String email, Class<T> screen) {
        DashboardActivity dashboard = Launch.signIn(email);
        // Row l1 is the projects section; the class passed in is the screen the tests expect for
        // the user's role.
        dashboard.findViewById(R.id.l1).performClick();
        return Launch.open(dashboard, screen);
    }

    /** Lays the screen out, as a frame would, so that the lists hold their rows. */
    private static void layout(Activity a) {
        Launch.idle();
        View root = a.getWindow().getDecorView();
        // A 20000-pixel height keeps every case row and its nested lists inside the window so that
        // each position gets a view holder; idling first lets pending loads fill the adapters.
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
    }

    private static View row(View parent, int list, int i) {
        return ((RecyclerView) parent.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Case row i of the screen, opened by a tap on its header. */
    private static View open(Activity a, int i) {
        layout(a);
        View row = row(a.getWindow().getDecorView(), R.id.projects, i);
        ((View) row.findViewById(R.id.header).getParent()).performClick();
        layout(a);
        return row;
    }

    private static void check(View row, int list, int i) {
        row(row, list, i).findViewById(R.id.check).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The case's collection as a map of one field to another. */
    private static Map<String, String> read(String path, String key, String value) {
        Map<String, String> map = new HashMap<>();
        for (DocumentSnapshot d : Launch.list(path)) {
            // A later document with the same key overwrites an earlier one, so the size counts
            // distinct keys, and read(path, f, f) gives the set of f's values.
            map.put(d.getString(key), d.getString(value));
        }
        return map;
    }

    /** Presses Done with the comment, then waits for the push requests (failing here) to end. */
    private static void send(View row, String comment, int pushes) throws InterruptedException {
        ((EditText) row.findViewById(R.id.your_comment)).setText(comment);
        // The target is taken before the tap, so toasts shown earlier cannot satisfy the wait;
        // each push adds one toast.
        final int toasts = ShadowToast.shownToastCount() + pushes;
        row.findViewById(R.id.done).performClick();
        Launch.waitUntil(() -> ShadowToast.shownToastCount() >= toasts);
    }

    @Test
    public void employeeAnswersACaseToTwoDepartmentsWithAPickedImage() throws Exception {
        Launch.employee("emp@co", "Emp", "sales", "Employee");
        Launch.privileges("sales", "phone");
        condition("ACCOUNTS", "send bill");
        condition("STORE", "check stock");
        // old and new belong to emp@co and other to someone@co, so two rows show; new has the
        // later date and lists first, which puts old at position 1.
        aCase("old", "7, Mar 03:04 PM", "Forwarded_to", "email", "emp@co");
        aCase("new", "8, Mar 09:00 AM", "Forwarded_to", "email", "emp@co");
        aCase("other", "9, Mar 09:00 AM", "Forwarded_to", "email", "someone@co");
        // An earlier task on old, which the row shows as its first task.
        Launch.put("Projects/old/Tasks/t", "date", "7, Mar 03:04 PM", "response", "please check",
                "name", "Boss", "from_department", "MANAGEMENT", "to_department", "SALES");

        ProjectsFragment screen = cases("emp@co", ProjectsFragment.class);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.projects)).getAdapter().getItemCount());
        View row = open(screen, 1);
        assertEquals("old", text(row, R.id.name));
        // The call button shows because sales holds the phone privilege.
        assertEquals(View.VISIBLE, row.findViewById(R.id.call).getVisibility());
        assertEquals("please check", text(row(row, R.id.tasks, 0), R.id.mCase));

        // An empty comment is refused.
        row.findViewById(R.id.done).performClick();
        Launch.idle();
        assertEquals("add comment", ShadowToast.getTextOfLatestToast());
        // The refused comment wrote nothing: old still has only its one task.
        assertEquals(1, read("Projects/old/Tasks", "response", "response").size());

        // An image picked from the gallery.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With read permission granted, item 0 of add_pic's dialog starts the gallery for a
        // result.
        row.findViewById(R.id.add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "p.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The MediaStore entry gives the returned uri a DATA path; a one-pixel PNG is then written
        // there so the picked image can be read.
        Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor stored = screen.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(stored.moveToFirst());
        File picture = new File(stored.getString(0));
        stored.close();
        // mkdirs returns false if the directory already exists, so this also checks that the
        // storage starts empty.
        assertTrue(picture.getParentFile().mkdirs());
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // Both conditions are checked, so the case goes to ACCOUNTS and STORE, with two push
        // toasts to wait for.
        check(row, R.id.choices, 0);
        check(row, R.id.choices, 1);
        send(row, "on it", 2);
        Map<String, String> sent = read("Projects/old/Tasks", "to_department", "response");
        assertEquals("check stock\non it", sent.get("STORE"));
        assertEquals("send bill\non it", sent.get("ACCOUNTS"));
        Map<String, String> urls = read("Projects/old/Tasks", "to_department", "url");
        // Each task stores the picked image with a file: url.
        assertTrue(urls.get("STORE").startsWith("file:") && urls.get("ACCOUNTS").startsWith("file:"));
        assertEquals(new HashSet<>(Arrays.asList("STORE", "ACCOUNTS")),
                read("Projects/old/forwarded_to_departments", "department", "department").keySet());
    }

    @Test
    public void directorAnswersACaseAndForwardsItToTwoEmployees() throws Exception {
        // The director's department is written Sales, the employees' sales, and the case names
        // sales; the case still shows, as do Ann and Bob.
        Launch.employee("boss@co", "Boss", "Sales", "Director");
        Launch.employee("ann@co", "Ann", "sales", "Employee");
        Launch.employee("bob@co", "Bob", "sales", "Employee");
        Launch.employee("cy@co", "Cy", "store", "Employee");
        condition("STORE", "deliver");
        aCase("mine", "7, Mar 03:04 PM", "forwarded_to_departments", "department", "sales");
        // theirs goes to STORE, so the director sees only mine.
        aCase("theirs", "8, Mar 03:04 PM", "forwarded_to_departments", "department", "STORE");

        DirectorActivity screen = cases("boss@co", DirectorActivity.class);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.projects)).getAdapter().getItemCount());
        View row = open(screen, 0);
        assertEquals("mine", text(row, R.id.name));
        // Only Ann and Bob of sales are offered; Cy of store is not.
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.employees)).getAdapter().getItemCount());
        assertEquals("Ann", text(row(row, R.id.employees, 0), R.id.title));
        assertEquals("bob@co", text(row(row, R.id.employees, 1), R.id.detail));

        // Reset clears the choices.
        check(row, R.id.employees, 0);
        // Layout rebinds the row so the checkbox is read after the reset.
        row.findViewById(R.id.reset).performClick();
        layout(screen);
        assertFalse(((CheckBox) row(row, R.id.employees, 0).findViewById(R.id.check)).isChecked());

        check(row, R.id.conditions, 0);
        check(row, R.id.employees, 0);
        check(row, R.id.employees, 1);
        // One condition plus two employees make three pushes.
        send(row, "go", 3);
        assertEquals("deliver\ngo", read("Projects/mine/Tasks", "to_department", "response").get("STORE"));
        assertTrue(read("Projects/mine/forwarded_to_departments", "department", "department").containsKey("STORE"));
        // Each checked employee gets a Forwarded_to document with their email, which is how the
        // case reaches their own list.
        assertEquals(new HashSet<>(Arrays.asList("ann@co", "bob@co")),
                read("Projects/mine/Forwarded_to", "email", "email").keySet());

        // Ann signs in (after a sign-out, as Settings does) and finds the case.
        new UserData(screen).clear();
        // Ann's sign-in follows the director's session being cleared.
        ProjectsFragment ann = cases("ann@co", ProjectsFragment.class);
        assertEquals("mine", text(open(ann, 0), R.id.name));
    }

    @Test
    public void directorAttachesAPhotoThatTheTaskRowShows() throws Exception {
        Launch.employee("boss@co", "Boss", "sales", "Director");
        condition("STORE", "deliver");
        aCase("c", "7, Mar 03:04 PM", "forwarded_to_departments", "department", "SALES");

        DirectorActivity screen = cases("boss@co", DirectorActivity.class);
        View row = open(screen, 0);
        row.findViewById(R.id.add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera permission is granted only after the dialog asked for it; replaying the
        // result with request code 4000 is what starts the camera.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(4000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The camera hands back a bitmap in the data extra, which is saved and sent as a file:
        // url.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        check(row, R.id.conditions, 0);
        send(row, "photo", 1);
        assertTrue(read("Projects/c/Tasks", "to_department", "url").get("STORE").startsWith("file:"));

        // Opening the row again reloads its cases list, which now holds the task just sent, and
        // its showImage opens a screen with a drawable.
        row = open(screen, 0);
        row(row, R.id.cases, 0).findViewById(R.id.showImage).performClick();
        ShowImageActivity image = Launch.open(screen, ShowImageActivity.class);
        assertNotNull(((ImageView) image.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void taskRowEditsTheResponseAndHasNoImage() {
        Launch.employee("emp@co", "Emp", "sales", "Employee");
        aCase("c", "7, Mar 03:04 PM", "Forwarded_to", "email", "emp@co");
        Launch.put("Projects/c/Tasks/t", "date", "7, Mar 03:04 PM", "response", "first",
                "name", "Boss", "from_department", "MANAGEMENT", "to_department", "SALES");

        ProjectsFragment screen = cases("emp@co", ProjectsFragment.class);
        View task = row(open(screen, 0), R.id.tasks, 0);
        // The task has no url, so ShowImageActivity finishes at once and shows No Image.
        task.findViewById(R.id.showImage).performClick();
        assertTrue(Launch.open(screen, ShowImageActivity.class).isFinishing());
        assertEquals("No Image", ShadowToast.getTextOfLatestToast());

        task.findViewById(R.id.edit).performClick();
        ModifyTask modify = Launch.open(screen, ModifyTask.class);
        EditText response = modify.findViewById(R.id.response);
        assertEquals("first", response.getText().toString());
        // An empty response is refused with a field error and the form stays open.
        response.setText("");
        modify.findViewById(R.id.save).performClick();
        Launch.idle();
        assertNotNull(response.getError());
        response.setText("second");
        modify.findViewById(R.id.save).performClick();
        Launch.idle();
        // getResult is read straight away, so the save must already have completed during
        // Launch.idle.
        assertEquals("second", Launch.doc("Projects/c/Tasks/t").get().getResult().getString("response"));
        assertTrue(modify.isFinishing());
    }

    @Test
    public void followupDirectorClosesAndReopensACase() {
        // A director of followup gets a close button; each pass reopens the list from the
        // dashboard and confirms the dialog, so the state goes from open to closed, then back to
        // open.
        Launch.employee("fay@co", "Fay", "followup", "Director");
        aCase("c", "7, Mar 03:04 PM", "forwarded_to_departments", "department", "FOLLOWUP");

        DashboardActivity dashboard = Launch.signIn("fay@co");
        for (String state : new String[]{"closed", "open"}) {
            dashboard.findViewById(R.id.l1).performClick();
            DirectorActivity screen = Launch.open(dashboard, DirectorActivity.class);
            layout(screen);
            View row = row(screen.getWindow().getDecorView(), R.id.projects, 0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.close).getVisibility());
            row.findViewById(R.id.close).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Launch.idle();
            assertEquals(state, Launch.doc("Projects/c").get().getResult().getString("state"));
        }
    }

    @Test
    public void casesOfTheSameMinuteShowOnce() {
        Launch.employee("emp@co", "Emp", "sales", "Employee");
        aCase("a", "7, Mar 03:04 PM", "Forwarded_to", "email", "emp@co");
        // Both cases have the same date string but are distinct documents, so both must show.
        aCase("b", "7, Mar 03:04 PM", "Forwarded_to", "email", "emp@co");
        ProjectsFragment screen = cases("emp@co", ProjectsFragment.class);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.projects)).getAdapter().getItemCount());
    }

    @Test
    public void followupDirectorClosesACaseWithoutAState() {
        Launch.employee("fay@co", "Fay", "followup", "Director");
        // With no state field, confirming close still sets the state to closed.
        Launch.put("Projects/c", "name", "Client c", "phone", "0599", "date", "7, Mar 03:04 PM");
        Launch.put("Projects/c/forwarded_to_departments/f", "department", "FOLLOWUP");
        DirectorActivity screen = cases("fay@co", DirectorActivity.class);
        layout(screen);
        row(screen.getWindow().getDecorView(), R.id.projects, 0).findViewById(R.id.close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertEquals("closed", Launch.doc("Projects/c").get().getResult().getString("state"));
    }

    /** Done tapped twice, and another row bound again while the send runs; GONE has no document. */
    @Test
    public void directorSendsOnceToTheTappedCase() throws Exception {
        Launch.employee("boss@co", "Boss", "sales", "Director");
        Launch.employee("ann@co", "Ann", "sales", "Employee");
        condition("STORE", "deliver");
        // GONE has a rule but no department document, so it has no director address.
        Launch.put("departments/SALES/ToDepartments/GONE", "To", "GONE", "Condition", "file");
        aCase("a", "8, Mar 03:04 PM", "forwarded_to_departments", "department", "SALES");
        aCase("b", "7, Mar 03:04 PM", "forwarded_to_departments", "department", "SALES");

        DirectorActivity screen = cases("boss@co", DirectorActivity.class);
        View row = open(screen, 0);
        assertEquals("a", text(row, R.id.name));
        check(row, R.id.conditions, 0);
        // STORE, GONE and Ann are checked for case a.
        check(row, R.id.conditions, 1);
        check(row, R.id.employees, 0);
        ((EditText) row.findViewById(R.id.your_comment)).setText("go");
        // Done is tapped here, row 1 (case b) is rebound while that send runs, and send taps Done
        // a second time and waits for two toasts.
        row.findViewById(R.id.done).performClick();
        RecyclerView list = screen.findViewById(R.id.projects);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 1);
        send(row, "go", 2);
        // Two tasks (STORE and GONE), three forwarded_to_departments documents (f plus the two)
        // and one Forwarded_to for Ann show a single send, and b gets nothing from the rebind.
        assertEquals(2, Launch.list("Projects/a/Tasks").size());
        assertEquals(3, Launch.list("Projects/a/forwarded_to_departments").size());
        assertEquals(1, Launch.list("Projects/a/Forwarded_to").size());
        assertEquals(0, Launch.list("Projects/b/Forwarded_to").size());
    }
}
