package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenberio.thiefguard.activities.AccountCreatedActivity;
import com.fenberio.thiefguard.activities.DashboardActivity;
import com.fenberio.thiefguard.activities.FirstScreenActivity;
import com.fenberio.thiefguard.activities.LoginActivity;
import com.fenberio.thiefguard.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


/** The way in: introduction, first screen, login, its form's rules, and back to login after an account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        grantPermissions();
    }

    @Test
    public void launcherShowsThreePagesAndContinueOpensFirstScreenOnce() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(launchClass(launch), launch).setup().get();
        ViewPager pager = activity.findViewById(R.id.slide_ViewPager);
        LinearLayout dots = activity.findViewById(R.id.dots_layout);
        View next = activity.findViewById(R.id.btn_Next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        int primary = activity.getResources().getColor(R.color.colorPrimary);
        assertEquals(3, dots.getChildCount());
        assertEquals(primary, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertTrue(primary != ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertEquals(FirstScreenActivity.class.getName(), nextStartedClass());
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstScreenOpensLoginAndRegister() {
        Activity activity = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        click(activity, R.id.btn_login);
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        click(activity, R.id.btn_register);
        assertEquals("com.fenberio.thiefguard.activities.RegisterActivity", nextStartedClass());
    }

    @Test
    public void firstScreenOpensDashboardWhileLoggedIn() {
        store(CommonUtils.USER_LOGGEDIN, "LoggedIN");
        Activity activity = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextStartedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsAreNotAskedAgainAndTheDeviceIdIsStillRead() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = startLogin();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertNotNull(stored(CommonUtils.IMEI1));
    }

    private Activity startLogin() throws Exception {
        final Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForCountries(activity);
        return activity;
    }

    private static void fillForm(Activity activity, String country, String mobile, String code, String password) {
        type(activity, R.id.CountryCodeAutoComplete, country);
        type(activity, R.id.edtTxt_MobileNo, mobile);
        type(activity, R.id.et_code, code);
        type(activity, R.id.edtTxt_Password, password);
    }

    @Test
    public void loginLoadsCountriesAndTheLicenceServiceRefuses() throws Exception {
        Activity activity = startLogin();
        AutoCompleteTextView country = activity.findViewById(R.id.CountryCodeAutoComplete);
        assertEquals(6, country.getAdapter().getCount());
        fillForm(activity, "bangla", "1712345678", "TG-1234", "secret1");
        waitFor(() -> country.getAdapter().getCount() == 1);
        country.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        country.setListSelection(0);
        country.performCompletion();
        assertEquals("Bangladesh", country.getText().toString());
        click(activity, R.id.btn_submit);
        waitForToast(activity.getString(R.string.wrongDetails));
        assertEquals("TG-1234", stored(CommonUtils.CODE));
        assertEquals("", stored(CommonUtils.USER_LOGGEDIN));
        assertNull(nextStarted());
        assertFalse(ShadowLog.getLogsForTag("JSON").isEmpty());
    }

    @Test
    public void loginBelowAndroidQUsesTheOlderRequest() throws Exception {
        Activity activity = startLogin();
        fillForm(activity, "880", "1712345678", "TG-1234", "secret1");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(activity, R.id.btn_submit);
            waitForToast(activity.getString(R.string.wrongDetails));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertFalse(ShadowLog.getLogsForTag("ContentValues").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JSON").isEmpty());
    }

    @Test
    public void loginFormChecksInOrder() throws Exception {
        Activity activity = startLogin();
        String[][] cases = {
                {"Bangladesh", "", "TG-1234", "secret1", activity.getString(R.string.entermobile)},
                {"Bangladesh", "17123", "TG-1234", "secret1", activity.getString(R.string.entercorrectmobile)},
                {"Bangladesh", "1712345678", "TG-1234", "", activity.getString(R.string.pleaseenterpassword)},
                {"Bangladesh", "1712345678", "", "secret1", activity.getString(R.string.pleasecode)},
                {"Bangladesh", "1712345678", "TG-1234", "abc", "Please Enter Password more than 6 digits..."},
                {"Atlantis", "1712345678", "TG-1234", "secret1", activity.getString(R.string.SelectCountryCode)},
        };
        for (String[] c : cases) {
            fillForm(activity, c[0], c[1], c[2], c[3]);
            click(activity, R.id.btn_submit);
            assertEquals(c[4], latestToast());
        }
        assertEquals("", stored(CommonUtils.CODE));
    }

    @Test
    public void offlineShowsRetryWhichSendsOnceOnline() throws Exception {
        Activity activity = startLogin();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fillForm(activity, "Bangladesh", "1712345678", "TG-1234", "secret1");
        click(activity, R.id.btn_submit);
        assertNotNull(shown(activity, activity.getString(R.string.NoInternetConnection)));
        assertNull(latestToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        shown(activity, "Retry").performClick();
        waitForToast(activity.getString(R.string.wrongDetails));
    }

    @Test
    public void countryListFailureShowsRetryThatReloads() throws Exception {
        String server = System.getProperty("thiefguard.server");
        assertNotNull(CommonUtils.AntiTheft); // the download URLs keep the real setting
        System.setProperty("thiefguard.server", "http://127.0.0.1:9");
        final Activity activity;
        try {
            activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            waitFor(() -> shown(activity, activity.getString(R.string.FailedtoloadCountryCode)) != null);
        } finally {
            System.setProperty("thiefguard.server", server);
        }
        final AutoCompleteTextView country = activity.findViewById(R.id.CountryCodeAutoComplete);
        assertNull(country.getAdapter());
        shown(activity, activity.getString(R.string.Retry)).performClick();
        waitFor(() -> country.getAdapter() != null);
    }

    @Test
    public void forgotPasswordLinkDependsOnAndroidVersion() throws Exception {
        Activity activity = startLogin();
        click(activity, R.id.txtVw_forgotPwd);
        assertEquals("com.fenberio.thiefguard.activities.AndroidQForgotPasswordActivity", nextStartedClass());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(activity, R.id.txtVw_forgotPwd);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("com.fenberio.thiefguard.activities.ForgotPasswordActivity", nextStartedClass());
    }

    @Test
    public void accountCreatedContinuesToLoginInAFreshTask() {
        Activity activity = Robolectric.buildActivity(AccountCreatedActivity.class).setup().get();
        click(activity, R.id.continuebtn);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }
}
