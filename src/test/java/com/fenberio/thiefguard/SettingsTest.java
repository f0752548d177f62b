package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenberio.thiefguard.activities.CheckForUpdate;
import com.fenberio.thiefguard.activities.DashboardActivity;
import com.fenberio.thiefguard.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The settings screen: the update check against the server's version, and the language switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        grantPermissions();
        store(CommonUtils.LANGUAGE, "en");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newerServerVersionOffersTheUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(CheckForUpdate.class).setup().get();
        assertEquals(activity.getString(R.string.current_app_version) + " 1.3.2", text(activity, R.id.CurrentAppVersion));
        activity.findViewById(R.id.checkLatestVersion).performClick();
        // the click returns at once; the reply is shown when it comes
        assertEquals(View.GONE, activity.findViewById(R.id.ll_downloadlink).getVisibility());
        waitFor(() -> text(activity, R.id.applicationAvailability).equals(activity.getString(R.string.UpdateVersion)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_downloadlink).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.NewUpdate), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void installedVersionAtOrAboveTheServersSaysUpToDate() throws Exception {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 14;
        Activity activity = Robolectric.buildActivity(CheckForUpdate.class).setup().get();
        click(activity, R.id.checkLatestVersion);
        waitFor(() -> text(activity, R.id.applicationAvailability).equals(activity.getString(R.string.AlreadyUpdateVersion)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newLanguageIsStoredWrittenAndReopensTheDashboard() throws Exception {
        store(CommonUtils.LANGUAGE, "en");
        Activity activity = Robolectric.buildActivity(CheckForUpdate.class).setup().get();
        ((Spinner) activity.findViewById(R.id.language)).setSelection(1);
        click(activity, R.id.SubmitLanguage);
        assertEquals("bn", stored(CommonUtils.LANGUAGE));
        assertEquals("bn", new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), ".secret.txt").toPath())));
        assertEquals(DashboardActivity.class.getName(), nextStartedClass());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newLanguageAppliesWithoutTheStoragePermission() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(CheckForUpdate.class).setup().get();
        ((Spinner) activity.findViewById(R.id.language)).setSelection(1);
        click(activity, R.id.SubmitLanguage);
        assertEquals("bn", stored(CommonUtils.LANGUAGE));
        assertEquals(DashboardActivity.class.getName(), nextStartedClass());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void sameLanguageSaysSo() {
        Activity activity = Robolectric.buildActivity(CheckForUpdate.class).setup().get();
        click(activity, R.id.SubmitLanguage);
        assertEquals(activity.getString(R.string.languageAlreadySelected), latestToast());
        assertNull(nextStarted());
    }
}
