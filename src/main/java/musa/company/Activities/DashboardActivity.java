/*
 * Home screen that shows or hides each section tile according to the user's stored permissions.
 * Clicking a tile opens that section's activity. In onCreate, each section key from
 * UserData.isGranted toggles a tile and its matching card together, and the privileges tile needs
 * the department to be MANAGEMENT. onCreate also creates the notification channel, uploads the
 * messaging token to Firestore under the user's email, and subscribes to the "job" topic.
 * onRestart reapplies the visibility rules when the user comes back to this screen.
 */
package musa.company.Activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import musa.company.ProjectsFragment;
import musa.company.R;
import musa.company.SearchClientFragment;
import musa.company.UserData;

public class DashboardActivity extends AppCompatActivity{

    private static final String TAG = "dash";
    RelativeLayout privilege,transactions,store,departments,clients,search_clients;
    CardView cs,cli,stor,priv,acc,deps,emp;
    LinearLayout l1,l2,employees;
    String department = "";
    SearchClientFragment searchClientFragment;
    ProjectsFragment projectsFragment;
    String job;
    LinearLayout l3;
    /**
     * The order matters. Visibility is set before the department check, and that check can finish
     * the activity and return early. In that case, every later step is skipped: the listeners on
     * departments, privilege, store and transactions, the notification channel, and the token
     * upload.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        searchClientFragment = new SearchClientFragment();
        projectsFragment = new ProjectsFragment();
        l1 = findViewById(R.id.l1);
        l2 = findViewById(R.id.l2);

        search_clients = findViewById(R.id.l12);
        search_clients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this,SearchClientFragment.class));
            }
        });

        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DashboardActivity.this, SettingsActivity.class));
            }
        });
        cli = findViewById(R.id.cli);
        deps = findViewById(R.id.deps);
        stor = findViewById(R.id.stor);
        cs = findViewById(R.id.cs);
        priv = findViewById(R.id.priv);
        acc = findViewById(R.id.acc);
        emp = findViewById(R.id.emp);

        departments = findViewById(R.id.l6);
        employees = findViewById(R.id.l4);
        clients = findViewById(R.id.l5);


        clients.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, ClientsFragment.class));
            }
        });


        employees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, EmployeesFragment.class));
            }
        });


        transactions = findViewById(R.id.l8);
        store = findViewById(R.id.l9);
        privilege = findViewById(R.id.l10);
        // Each section key drives two views, a row layout and a card. Both are always set to the
        // same visibility.
        UserData data = new UserData(this);
        if(!data.isGranted("accounting_section")){

            transactions.setVisibility(View.GONE);
            acc.setVisibility(View.GONE);

        }
        else{
            transactions.setVisibility(View.VISIBLE);
            acc.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("departments_section")){
            departments.setVisibility(View.GONE);
            deps.setVisibility(View.GONE);
        }
        else {
            departments.setVisibility(View.VISIBLE);
            deps.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("clients_section")){
            clients.setVisibility(View.GONE);
            cli.setVisibility(View.GONE);
        }
        else {
            clients.setVisibility(View.VISIBLE);
            cli.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("clients_search")){
            search_clients.setVisibility(View.GONE);
            cs.setVisibility(View.GONE);
        }
        else {
            search_clients.setVisibility(View.VISIBLE);
            cs.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("store_section")){
            store.setVisibility(View.GONE);
            stor.setVisibility(View.GONE);
        }
        else {
            store.setVisibility(View.VISIBLE);
            stor.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("employees_section")){
            employees.setVisibility(View.GONE);
            emp.setVisibility(View.GONE);
        }
        else {
            employees.setVisibility(View.VISIBLE);
            emp.setVisibility(View.VISIBLE);
        }
        try {
            // The comparison is case-insensitive, so "management" or "Management" keep the
            // privileges tile. A missing department, or missing stored data, throws
            // NullPointerException and is handled below.
            if (!data.getData().get("department").toString().toUpperCase().equals("MANAGEMENT")) {

                privilege.setVisibility(View.GONE);
                priv.setVisibility(View.GONE);


            }
        }catch (NullPointerException e){
            // Leaves the dashboard when no department can be read. The return stops the rest of
            // onCreate.
            finish();
            return;
        }
        departments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this.getApplicationContext(), DepartmentsFragment.class));
            }
        });

        l3 = findViewById(R.id.l3);

        privilege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, PrivilegesManager.class));
            }
        });

        store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, StorageManager.class));
            }
        });
        // Creating a channel with an id that already exists does not make a duplicate, so this can
        // run on every onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {


            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));

        }

        transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, BudgetManagerActivity.class));
            }
        });

        // Only logs each extra of the launching intent under TAG. Nothing is read from them.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);
            }
        }

        // Lowercased once here, so a stored "Director" still matches the check made when l1 is
        // clicked.
        job = new UserData(this).getData().get("jop_title").toString().toLowerCase();

        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the title read in onCreate. A change made later shows up only after the
                // activity is created again.
                if (job.equals("director"))
                    startActivity( new Intent(DashboardActivity.this, DirectorActivity.class) );
                else
                    startActivity(new Intent(DashboardActivity.this, ProjectsFragment.class));
            }
        });

        logToken();
        subscribeToTopic();

        department = new UserData(this).getData().get("department").toString().toLowerCase();

    }

    /**
     * The outcome is only logged as "success" or "failure". Nothing retries the subscription or
     * reacts to a failure.
     */
    void subscribeToTopic(){

        FirebaseMessaging.getInstance().subscribeToTopic("job")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "success";
                        if (!task.isSuccessful()) {
                            msg = "failure";
                        }
                        Log.d(TAG, msg);
                    }
                });


    }

    /**
     * getToken returns null until a token exists. The upload happens only for a non-null token,
     * but the formatted log line is written either way.
     */
    private void logToken() {
        // Get token

        String token = FirebaseInstanceId.getInstance().getToken();

        String msg = getApplicationContext().getResources().getString(R.string.msg_token_fmt, token);
        if(FirebaseInstanceId.getInstance().getToken() != null)
            uploadId(FirebaseInstanceId.getInstance().getToken());
        Log.d(TAG, msg);

    }

    private void uploadId(String token) {

        Map<String, Object> map = new HashMap<>();

        map.put("regId", token);

        map.put("email", new UserData(getApplicationContext()).getData().get("email").toString());

        FirebaseFirestore.getInstance()
                .collection("notification_ids")
                .document(new UserData(getApplicationContext()).getData().get("email").toString().toLowerCase())
                .set(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(DashboardActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Reads UserData again and applies the same section rules. Unlike onCreate, it also shows the
     * privileges tile again for MANAGEMENT, so a tile hidden earlier can come back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        UserData data = new UserData(this);
        if(!data.isGranted("accounting_section")){

            transactions.setVisibility(View.GONE);
            acc.setVisibility(View.GONE);

        }
        else{
            transactions.setVisibility(View.VISIBLE);
            acc.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("departments_section")){
            departments.setVisibility(View.GONE);
            deps.setVisibility(View.GONE);
        }
        else {
            departments.setVisibility(View.VISIBLE);
            deps.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("clients_section")){
            clients.setVisibility(View.GONE);
            cli.setVisibility(View.GONE);
        }
        else {
            clients.setVisibility(View.VISIBLE);
            cli.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("clients_search")){
            search_clients.setVisibility(View.GONE);
            cs.setVisibility(View.GONE);
        }
        else {
            search_clients.setVisibility(View.VISIBLE);
            cs.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("store_section")){
            store.setVisibility(View.GONE);
            stor.setVisibility(View.GONE);
        }
        else {
            store.setVisibility(View.VISIBLE);
            stor.setVisibility(View.VISIBLE);
        }
        if(!data.isGranted("employees_section")){
            employees.setVisibility(View.GONE);
            emp.setVisibility(View.GONE);
        }
        else {
            employees.setVisibility(View.VISIBLE);
            emp.setVisibility(View.VISIBLE);
        }

        try {
            if (!data.getData().get("department").toString().toUpperCase().equals("MANAGEMENT")) {

                privilege.setVisibility(View.GONE);
                priv.setVisibility(View.GONE);


            }
            else {
                privilege.setVisibility(View.VISIBLE);
                priv.setVisibility(View.VISIBLE);
            }
        }catch (NullPointerException e){
            // Finishes when the department cannot be read, just as onCreate does.
            finish();
        }
    }
}
