package musa.company;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import musa.company.Activities.DashboardActivity;
import musa.company.Activities.LoginActivity;

/**
 * The README's start command: runs the launcher under Robolectric, the app's host here. One
 * employee of "management" is put into the Firestore stand-in as an administrator would, then the
 * sign-in is tried as a new user would and the dashboard's sections are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        String email = System.getProperty("email", "boss@company.example");
        Launch.employee("boss@company.example", "Boss", "management", "Director");
        Launch.privileges("management", Launch.PRIVILEGES);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText field = login.findViewById(R.id.email);
        login.findViewById(R.id.sign_in).performClick();
        Launch.idle();
        System.out.println("Sign in with no email: " + field.getError());
        field.setText("nobody@company.example");
        login.findViewById(R.id.sign_in).performClick();
        Launch.idle();
        System.out.println("Sign in as nobody@company.example: " + ShadowToast.getTextOfLatestToast());
        field.setText(email);
        login.findViewById(R.id.sign_in).performClick();
        Launch.idle();
        if (shadowOf(login).peekNextStartedActivity() == null) {
            System.out.println("Sign in as " + email + ": " + ShadowToast.getTextOfLatestToast());
            return;
        }
        DashboardActivity dashboard = Launch.open(login, DashboardActivity.class);
        System.out.println("Signed in as " + email + ". The dashboard shows:");
        print(dashboard.findViewById(android.R.id.content));
    }

    /** Prints the text of every shown TextView, skipping hidden sections. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
