/*
 * Robolectric tests for the departments list, the add and edit department screen, the employees
 * list and the privileges manager, each reached from the dashboard signed in as the management
 * Director. seed writes three employees, management's privileges and a MANAGEMENT department
 * before every test, and turns on real spinner selection; restoreSpinners clears it afterwards.
 * The static helpers do several jobs: they lay views out on a tall window so RecyclerViews bind
 * rows and spinners report, open screens through Launch, and read back the Firestore documents the
 * screens write. A typed name such as "sales team" is stored as SALES_TEAM.
 */
package musa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import musa.company.Activities.AddDepartmentActivity;
import musa.company.Activities.DashboardActivity;
import musa.company.Activities.DepartmentsFragment;
import musa.company.Activities.EmployeesFragment;
import musa.company.Activities.PrivilegesManager;

/** Departments (J15), adding and editing one (J16), employees (J17) and privileges (J18). */
@RunWith(RobolectricTestRunner.class)
public class DepartmentsTest {

    @Before
    public void seed() {
        // A spinner reports its selection on layout, as on a device: Robolectric's own shortcut
        // would report the -1 that AddDepartmentActivity sets for a new department before its 0.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Boss, Ann and Bob fill the director spinner after its "Not set" entry; Ann and Bob share
        // "sales team".
        Launch.employee("boss@co.com", "Boss", "management", "Director");
        Launch.employee("ann@co.com", "Ann", "sales team", "Employee");
        Launch.employee("bob@co.com", "Bob", "sales team", "Employee");
        // Management gets only the departments and employees sections, so store stays hidden on
        // the dashboard until granted.
        Launch.privileges("management", "departments_section", "employees_section");
        // MANAGEMENT exists before each test; the tests find it at row 0 of the departments list,
        // with SALES_TEAM at row 1 once added.
        Launch.put("departments/MANAGEMENT", "director", "boss@co.com");
    }

    @After
    public void restoreSpinners() {
        // Clears the property so it does not carry over into other tests run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static DocumentSnapshot get(String path) {
        // getResult throws on an unfinished Task, so callers read only after the writes they check
        // have been idled.
        return Launch.doc(path).get().getResult();
    }

    /** Lays the screen out on a tall window, so that lists make their rows and spinners report. */
    static void layout(View view) {
        // The root is measured, not the view, so every sibling is sized too; an exact 480 by 4000
        // window is tall enough for the few rows these tests use to all bind.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        Launch.idle();
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows not yet laid out, so the layout
        // pass comes first.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void restart(android.app.Activity activity) {
        // The tests rely on onRestart to reload what the screen shows; the idle runs whatever the
        // restart queued.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(activity);
        Launch.idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static DepartmentsFragment departments() {
        // On the Director's dashboard l6 starts DepartmentsFragment.
        DashboardActivity dash = Launch.signIn("boss@co.com");
        dash.findViewById(R.id.l6).performClick();
        return Launch.open(dash, DepartmentsFragment.class);
    }

    static AddDepartmentActivity typeName(DepartmentsFragment deps, String name) {
        deps.findViewById(R.id.add_department).performClick();
        AddDepartmentActivity add = Launch.open(deps, AddDepartmentActivity.class);
        ((EditText) add.findViewById(R.id.department)).setText(name);
        // Idling after typing lets work queued by the text change run before the caller clicks
        // anything.
        Launch.idle();
        return add;
    }

    static void choose(AddDepartmentActivity add, int director) {
        Spinner spinner = add.findViewById(R.id.department_director);
        spinner.setSelection(director);
        // The selection is reported only through this layout pass, given the property set in seed.
        layout(spinner);
    }

    @Test
    public void addDepartmentShowsInList() {
        DepartmentsFragment deps = departments();
        // "sales team" is the name save stores as SALES_TEAM.
        AddDepartmentActivity add = typeName(deps, "sales team");
        // add_new appends one empty conditions row.
        add.findViewById(R.id.add_new).performClick();
        Launch.idle();
        choose(add, 1); // "Not set", ann, bob, boss
        ((EditText) add.findViewById(R.id.r1)).setText("Sell");
        ((EditText) add.findViewById(R.id.r2)).setText("Report");
        // On the add screen, departments is the list of condition rows, not the list of
        // departments.
        RecyclerView conditions = add.findViewById(R.id.departments);
        String[][] typed = {{"MANAGEMENT", "big deal"}, {"FOLLOWUP", "signed"}};
        for (int i = 0; i < 2; i++) {
            // The first row already exists from the earlier add_new click, so only the second pass
            // appends one.
            if (i == 1) {
                add.findViewById(R.id.add_new).performClick();
                Launch.idle();
            }
            View r = row(conditions, i);
            ((EditText) r.findViewById(R.id.department_name)).setText(typed[i][0]);
            ((EditText) r.findViewById(R.id.condition)).setText(typed[i][1]);
            // add writes this row's document at once, and the saved marker turns VISIBLE to show
            // it.
            r.findViewById(R.id.add).performClick();
            Launch.idle();
            assertEquals(View.VISIBLE, r.findViewById(R.id.saved).getVisibility());
        }
        // The department is new, so save writes its director and responsibilities and also creates
        // one privileges document.
        add.findViewById(R.id.save).performClick();
        Launch.idle();

        assertEquals("ann@co.com", get("departments/SALES_TEAM").getString("director"));
        // Choosing Ann as director also changes her Employees jop_title to Director.
        assertEquals("Director", get("Employees/ann_co.com").getString("jop_title"));
        assertEquals(2, Launch.list("departments/SALES_TEAM/rsp").size());
        assertEquals(2, Launch.list("departments/SALES_TEAM/ToDepartments").size());
        // Only one field of the new privileges document is checked: "date" holds "yes".
        assertEquals("yes", Launch.list("departments/SALES_TEAM/privileges").getDocuments().get(0).getString("date"));

        add.findViewById(R.id.close).performClick();
        // Closing the add screen and restarting the list reloads it, so SALES_TEAM appears as row
        // 1.
        restart(deps);
        View department = row(deps.findViewById(R.id.departments_list), 1);
        assertEquals("SALES_TEAM", text(department, R.id.dname));
        assertEquals("ann@co.com", text(department, R.id.director));
        RecyclerView nested = department.findViewById(R.id.departments);
        // Each department row holds a nested list of that department's ToDepartments conditions.
        assertEquals(2, nested.getAdapter().getItemCount());
        // The two conditions are joined so the check does not depend on their order.
        String shown = text(row(nested, 0), R.id.condition) + text(row(nested, 1), R.id.condition);
        assertTrue(shown, shown.contains("big deal") && shown.contains("signed"));
    }

    @Test
    public void directorChangeDemotesAndEmptyNameRefused() {
        // SALES_TEAM already exists with Ann as Director, so saving it again is an edit.
        Launch.put("departments/SALES_TEAM", "director", "ann@co.com");
        Launch.employee("ann@co.com", "Ann", "sales team", "Director");
        DepartmentsFragment deps = departments();
        // An empty name is refused with a toast.
        AddDepartmentActivity add = typeName(deps, "");
        add.findViewById(R.id.save).performClick();
        Launch.idle();
        assertEquals("Cannot be empty", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.department)).setText("sales team");
        Launch.idle();
        // Position 2 is Bob, replacing Ann.
        choose(add, 2);
        add.findViewById(R.id.save).performClick();
        Launch.idle();
        assertEquals("bob@co.com", get("departments/SALES_TEAM").getString("director"));
        assertEquals("Director", get("Employees/bob_co.com").getString("jop_title"));
        // The previous director is set back to Employee.
        assertEquals("Employee", get("Employees/ann_co.com").getString("jop_title"));
        // not a new department: no second privileges document
        assertTrue(Launch.list("departments/SALES_TEAM/privileges").isEmpty());
    }

    @Test
    public void conditionInListSuggestsAndDeletes() throws InterruptedException {
        // SALES_TEAM gets two conditions, c1 and c2, both with Status "not".
        Launch.put("departments/SALES_TEAM", "director", "ann@co.com");
        Launch.put("departments/SALES_TEAM/ToDepartments/c1", "To", "MANAGEMENT", "Condition", "big deal", "Status", "not");
        Launch.put("departments/SALES_TEAM/ToDepartments/c2", "To", "FOLLOWUP", "Condition", "signed", "Status", "not");
        DepartmentsFragment deps = departments();
        // Row 1 is SALES_TEAM; its nested list shows c1 and c2.
        RecyclerView nested = row(deps.findViewById(R.id.departments_list), 1).findViewById(R.id.departments);
        final AutoCompleteTextView to = row(nested, 1).findViewById(R.id.department_name);
        // "SA" should match only SALES_TEAM; suggestions can arrive from another thread, so
        // waitUntil idles repeatedly for up to ten seconds.
        to.setText("SA");
        Launch.waitUntil(() -> to.getAdapter().getCount() == 1);
        assertEquals("SALES_TEAM", to.getAdapter().getItem(0));

        // Deleting row 0 must remove c1 from both the adapter and Firestore, leaving c2.
        row(nested, 0).findViewById(R.id.delete).performClick();
        Launch.idle();
        assertEquals(1, nested.getAdapter().getItemCount());
        QuerySnapshot left = Launch.list("departments/SALES_TEAM/ToDepartments");
        assertEquals(1, left.size());
        assertEquals("c2", left.getDocuments().get(0).getId());
    }

    static String conditions(String department) {
        // A TreeSet sorts the "To:Condition" pairs and drops duplicates, so the result does not
        // depend on document order, e.g. "[FOLLOWUP:signed, MANAGEMENT:big deal]".
        java.util.TreeSet<String> stored = new java.util.TreeSet<>();
        for (DocumentSnapshot d : Launch.list("departments/" + department + "/ToDepartments").getDocuments()) {
            stored.add(d.getString("To") + ":" + d.getString("Condition"));
        }
        return stored.toString();
    }

    static void fill(RecyclerView conditions, int position, String department, String condition) {
        // fill only types into a row; nothing is written until add or save is clicked.
        View r = row(conditions, position);
        ((EditText) r.findViewById(R.id.department_name)).setText(department);
        ((EditText) r.findViewById(R.id.condition)).setText(condition);
    }

    @Test
    public void saveWritesTypedRowsAndLaterResponsibilities() {
        DepartmentsFragment deps = departments();
        AddDepartmentActivity add = typeName(deps, "sales team");
        RecyclerView conditions = add.findViewById(R.id.departments);
        // Three rows are typed without clicking add on any of them.
        String[][] typed = {{"STORE", "paid"}, {"MANAGEMENT", "deal"}, {"FOLLOWUP", "signed"}};
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.add_new).performClick();
            Launch.idle();
            fill(conditions, i, typed[i][0], typed[i][1]);
        }
        // removing a row rebinds the others onto recycled views
        row(conditions, 0).findViewById(R.id.delete).performClick();
        Launch.idle();
        ((EditText) row(conditions, 0).findViewById(R.id.condition)).setText("big deal");
        ((EditText) add.findViewById(R.id.r1)).setText("Sell");
        // save writes only the rows still listed, as they read now.
        add.findViewById(R.id.save).performClick();
        Launch.idle();
        // Trace: after STORE:paid is deleted the rows are MANAGEMENT:deal and FOLLOWUP:signed;
        // retyping row 0 gives MANAGEMENT:big deal, and STORE is never written.
        assertEquals("[FOLLOWUP:signed, MANAGEMENT:big deal]", conditions("SALES_TEAM"));

        // the reloaded rows are saved; a new row is typed and a saved one deleted
        add.findViewById(R.id.add_new).performClick();
        Launch.idle();
        // The new row sits at position 2, after the two reloaded rows.
        fill(conditions, 2, "STORE", "paid");
        // Deleting saved row 0 removes its document, so after the next save two conditions remain:
        // FOLLOWUP and the new STORE.
        row(conditions, 0).findViewById(R.id.delete).performClick();
        Launch.idle();
        // After the delete, row 1 is the unsaved STORE row, whose saved marker is GONE.
        assertEquals(View.GONE, row(conditions, 1).findViewById(R.id.saved).getVisibility());
        ((EditText) add.findViewById(R.id.r2)).setText("Report");
        add.findViewById(R.id.save).performClick();
        Launch.idle();
        assertEquals(2, Launch.list("departments/SALES_TEAM/rsp").size());
        assertEquals(2, Launch.list("departments/SALES_TEAM/ToDepartments").size());
    }

    @Test
    public void rowAddedTwiceUpdatesThenDeletesItsDocument() {
        DepartmentsFragment deps = departments();
        AddDepartmentActivity add = typeName(deps, "sales team");
        add.findViewById(R.id.add_new).performClick();
        Launch.idle();
        RecyclerView conditions = add.findViewById(R.id.departments);
        // Typed in lower case; the stored To is upper-cased, as the set below shows.
        fill(conditions, 0, "management", "big deal");
        View r = row(conditions, 0);
        r.findViewById(R.id.add).performClick();
        Launch.idle();
        ((EditText) r.findViewById(R.id.department_name)).setText("followup");
        // A second add on the same row updates its document instead of writing another, so only
        // FOLLOWUP remains.
        r.findViewById(R.id.add).performClick();
        Launch.idle();
        assertEquals("[FOLLOWUP:big deal]", conditions("SALES_TEAM"));
        // delete on a saved row removes its document, leaving no conditions.
        r.findViewById(R.id.delete).performClick();
        Launch.idle();
        assertEquals("[]", conditions("SALES_TEAM"));
    }

    @Test
    public void twoDeletesInFlightRemoveTheirOwnRows() {
        // Three MANAGEMENT conditions, so exactly one row should remain after two deletes.
        for (String c : new String[] {"c1", "c2", "c3"}) {
            Launch.put("departments/MANAGEMENT/ToDepartments/" + c, "To", "STORE", "Condition", c, "Status", "not");
        }
        RecyclerView nested = row(departments().findViewById(R.id.departments_list), 0).findViewById(R.id.departments);
        View first = row(nested, 0), second = row(nested, 1);
        // Both clicks come before any idling, so both deletes are in flight at once; each must
        // remove its own row, leaving c3.
        first.findViewById(R.id.delete).performClick();
        second.findViewById(R.id.delete).performClick();
        Launch.idle();
        assertEquals(1, nested.getAdapter().getItemCount());
        assertEquals("c3", text(row(nested, 0), R.id.condition));
    }

    @Test
    public void scrollingLeavesEachDepartmentItsConditions() {
        String[] names = {"D1", "D2", "D3", "D4", "D5", "D6"};
        // Six departments, each with one condition named after itself, so a wrong department's
        // delete is easy to spot.
        for (String name : names) {
            Launch.put("departments/" + name, "director", "ann@co.com");
            Launch.put("departments/" + name + "/ToDepartments/" + name, "To", "STORE", "Condition", name, "Status", "not");
        }
        RecyclerView list = departments().findViewById(R.id.departments_list);
        for (int position = 1; position <= names.length; position++) {
            // the next department comes into view below this one, which stays bound as it was
            list.scrollToPosition(position);
            Launch.idle();
            RecyclerView nested = list.findViewHolderForAdapterPosition(position - 1).itemView.findViewById(R.id.departments);
            nested.getChildAt(0).findViewById(R.id.delete).performClick();
            Launch.idle();
            assertTrue(names[position - 1], Launch.list("departments/" + names[position - 1] + "/ToDepartments").isEmpty());
        }
    }

    @Test
    public void employeesListed() {
        DashboardActivity dash = Launch.signIn("boss@co.com");
        dash.findViewById(R.id.l4).performClick();
        EmployeesFragment employees = Launch.open(dash, EmployeesFragment.class);
        ListView listView = employees.findViewById(R.id.employees);
        // After layout the list has one child per Employees document: the three from seed.
        layout(listView);
        assertEquals(3, listView.getChildCount());
        // Each row joins name, email and "department - jop_title" with newlines; Ann comes first
        // and Boss last.
        assertEquals("Ann\nann@co.com\nsales team - Employee", text(listView.getChildAt(0), R.id.list));
        assertEquals("Boss\nboss@co.com\nmanagement - Director", text(listView.getChildAt(2), R.id.list));
    }

    @Test
    public void grantingStoreShowsItOnDashboard() {
        DashboardActivity dash = Launch.signIn("boss@co.com");
        // l9 starts GONE because management's store_section is "no".
        assertEquals(View.GONE, dash.findViewById(R.id.l9).getVisibility());
        dash.findViewById(R.id.l10).performClick();
        PrivilegesManager privileges = Launch.open(dash, PrivilegesManager.class);
        // The layout lets the department spinner report MANAGEMENT and load its checkboxes.
        layout(privileges.findViewById(R.id.save));
        assertTrue(((CheckBox) privileges.findViewById(R.id.departments_section)).isChecked());
        // Clicking toggles the unchecked store box on; save then writes "yes" to privileges/p.
        privileges.findViewById(R.id.store_section).performClick();
        privileges.findViewById(R.id.save).performClick();
        Launch.idle();
        // The privileges screen is finished before the dashboard restarts and rereads the
        // signed-in user's privileges.
        privileges.finish();
        restart(dash);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.l9).getVisibility());
        assertEquals("yes", get("departments/MANAGEMENT/privileges/p").getString("store_section"));
    }

    @Test
    public void privilegesAddedForDepartmentWithout() {
        Launch.put("departments/SALES_TEAM", "director", "ann@co.com");
        DashboardActivity dash = Launch.signIn("boss@co.com");
        dash.findViewById(R.id.l10).performClick();
        PrivilegesManager privileges = Launch.open(dash, PrivilegesManager.class);
        ((Spinner) privileges.findViewById(R.id.department)).setSelection(1);
        layout(privileges.findViewById(R.id.save));
        assertTrue(!((CheckBox) privileges.findViewById(R.id.departments_section)).isChecked());
        privileges.findViewById(R.id.store_section).performClick();
        privileges.findViewById(R.id.save).performClick();
        Launch.idle();
        // Save creates a privileges document whose id the test does not fix, so it is read as the
        // first of the list.
        assertEquals("yes", Launch.list("departments/SALES_TEAM/privileges").getDocuments().get(0).getString("store_section"));
        // another department's grant leaves the signed-in user's dashboard as it was
        restart(dash);
        assertEquals(View.GONE, dash.findViewById(R.id.l9).getVisibility());
    }
}
