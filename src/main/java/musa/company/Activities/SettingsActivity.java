/*
 * Holds three buttons. Two of them store a language code through UserData.setLang. Sign out clears
 * the stored profile and the static privileges, then starts LoginActivity as a fresh task.
 */
package musa.company.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import musa.company.R;
import musa.company.UserData;

/**
 * Language choice, read by the adapters to right-align rows in Arabic, and signing out.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // One UserData serves all three listeners. It is final so the anonymous classes can use
        // it.
        final UserData userData = new UserData(this);
        findViewById(R.id.english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapters compare against the codes "en" and "ar".
                userData.setLang("en");
                Toast.makeText(SettingsActivity.this, "English", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.arabic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userData.setLang("ar");
                Toast.makeText(SettingsActivity.this, "Arabic", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() empties the profile, so the next launch asks for the email again.
                userData.clear();
                // privileges is static, so it outlives this activity. Clearing it stops the next
                // user from inheriting this user's grants.
                UserData.privileges = null;
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back
                // cannot return to the signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
