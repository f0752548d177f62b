package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;

import com.fenberio.thiefguard.activities.AndroidQForgotPasswordActivity;
import com.fenberio.thiefguard.activities.ForgotPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Both password recoveries: by e-mail (with the e-mailed password) and by mobile. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    @Before
    public void setUp() {
        grantPermissions();
    }

    @Test
    public void sendPasswordChecksTheEmailThenShowsTheServersMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(AndroidQForgotPasswordActivity.class).setup().get();
        type(activity, R.id.Registration_Email, "not-an-email");
        click(activity, R.id.SendPassword);
        assertEquals(activity.getString(R.string.entervalidemail), latestToast());

        type(activity, R.id.Registration_Email, "user@example.com");
        focus(activity, R.id.Registration_Email);
        click(activity, R.id.SendPassword);
        waitFor(() -> latestToast().contains("licence"));
    }

    @Test
    public void recoverByEmailChecksThenIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(AndroidQForgotPasswordActivity.class).setup().get();
        type(activity, R.id.Registration_Email, "user@");
        type(activity, R.id.Registration_password, "TG-1234");
        click(activity, R.id.Registration_submit);
        assertEquals(activity.getString(R.string.entervalidemail), latestToast());
        type(activity, R.id.Registration_Email, "user@example.com");
        type(activity, R.id.Registration_password, " ");
        click(activity, R.id.Registration_submit);
        assertEquals(activity.getString(R.string.pleaseenterpassword), latestToast());

        type(activity, R.id.Registration_password, "TG-1234");
        focus(activity, R.id.Registration_password);
        click(activity, R.id.Registration_submit);
        waitForToast(activity.getString(R.string.wrongDetails));
        assertTrue(nextStarted() == null);
    }

    @Test
    public void recoverByMobileLoadsCountriesChecksThenIsRefused() throws Exception {
        final Activity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        waitForCountries(activity);
        String[][] cases = {
                {"Nepal", "", activity.getString(R.string.entermobile)},
                {"Nepal", "98412", activity.getString(R.string.entercorrectmobile)},
                {"Atlantis", "9841234567", activity.getString(R.string.SelectCountryCode)},
        };
        focus(activity, R.id.forgotpass_mobile);
        for (String[] c : cases) {
            type(activity, R.id.CountryCodeAutoComplete, c[0]);
            type(activity, R.id.forgotpass_mobile, c[1]);
            click(activity, R.id.forgotpass_submit);
            assertEquals(c[2], latestToast());
        }
        type(activity, R.id.CountryCodeAutoComplete, "977");
        click(activity, R.id.forgotpass_submit);
        waitForToast(activity.getString(R.string.wrongDetails));
    }
}
