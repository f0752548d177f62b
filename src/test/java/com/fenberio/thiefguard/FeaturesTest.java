package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberio.thiefguard.activities.AntiTheftActivity;
import com.fenberio.thiefguard.activities.AntivirusActivity;
import com.fenberio.thiefguard.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The two companion apps: gallery, download from the server, install, open. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    private File downloads;

    @Before
    public void setUp() {
        grantPermissions();
        store(CommonUtils.IMEI, "356938035643809");
        store(CommonUtils.LANGUAGE, "en");
        // as on a phone, the public Downloads folder lies in the external storage; one folder for
        // all tests, as FileProvider keeps the first root it finds
        Path storage = Paths.get("target/storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
    }

    private static void assertOffersInstall(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.fenberio.thiefguard.Utility.GenericFileProvider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    /** Presses Download and waits until the screen leaves "Downloading". */
    private static TextView download(Activity activity) throws Exception {
        TextView button = activity.findViewById(R.id.Application_install);
        TextView progress = activity.findViewById(R.id.download_speed);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.Downloadingstarted), latestToast());
        waitFor(() -> progress.getText().toString().equals(activity.getString(R.string.finished100))
                || progress.getText().toString().equals(activity.getString(R.string.tryagain)));
        return button;
    }

    @Test
    public void antiTheftRemovesOldFilesDownloadsAndOffersInstall() throws Exception {
        File old = new File(downloads, "old-anti-theft.apk");
        assertTrue(old.createNewFile());
        Activity activity = Robolectric.buildActivity(AntiTheftActivity.class).setup().get();
        assertFalse(old.exists());
        assertEquals(9, ((LinearLayout) activity.findViewById(R.id.linear)).getChildCount());

        TextView button = download(activity);
        assertEquals("Install", button.getText().toString());
        File apk = new File(downloads, "thiefguard-anti-theft.apk");
        assertEquals(new File("stubs/server/apk/thiefguard-anti-theft.apk").length(), apk.length());
        assertOffersInstall(nextStarted());
        button.performClick();
        assertOffersInstall(nextStarted());
    }

    @Test
    public void failedDownloadSaysTryAgainAndLetsTheUserRetry() throws Exception {
        String[] names = {"thiefguard-anti-theft.apk", "thiefguard-antivirus.apk"};
        Class<?>[] screens = {AntiTheftActivity.class, AntivirusActivity.class};
        for (int i = 0; i < names.length; i++) {
            File served = new File("stubs/server/apk", names[i]);
            File aside = new File("target", names[i]);
            assertTrue(served.renameTo(aside));
            try {
                Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
                TextView button = download(activity);
                assertEquals(activity.getString(R.string.tryagain), ((TextView) activity.findViewById(R.id.download_speed)).getText().toString());
                assertTrue(button.isEnabled());
                assertEquals("Download", button.getText().toString());
            } finally {
                assertTrue(aside.renameTo(served));
            }
        }
    }

    @Test
    public void returningDuringADownloadKeepsItRunning() {
        // a folder where the file would be saved keeps the download retrying, so still running
        File blocker = new File(downloads, "thiefguard-antivirus.apk");
        ActivityController<AntivirusActivity> controller = Robolectric.buildActivity(AntivirusActivity.class).setup();
        assertTrue(blocker.mkdir());
        try {
            TextView button = controller.get().findViewById(R.id.Application_install);
            button.performClick();
            controller.pause().resume();
            assertFalse(button.isEnabled());
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progress_ll).getVisibility());
        } finally {
            controller.destroy();
            assertTrue(blocker.delete());
        }
    }

    @Test
    public void installedAntiTheftOpensWithImeiAndLanguage() {
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.thiefguard.antitheft";
        shadowOf(app().getPackageManager()).installPackage(companion);
        Activity activity = Robolectric.buildActivity(AntiTheftActivity.class).setup().get();
        click(activity, R.id.Application_install);
        Intent intent = nextStarted();
        assertEquals("com.thiefguard.antitheft.activities.SplashScreenActivity", intent.getComponent().getClassName());
        assertEquals("356938035643809", intent.getStringExtra("imei"));
        assertEquals("en", intent.getStringExtra("lang"));
    }

    @Test
    public void antivirusDownloadsAndOffersInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(AntivirusActivity.class).setup().get();
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.linear)).getChildCount());
        assertEquals("Install", download(activity).getText().toString());
        assertTrue(new File(downloads, "thiefguard-antivirus.apk").isFile());
        assertOffersInstall(nextStarted());
    }
}
