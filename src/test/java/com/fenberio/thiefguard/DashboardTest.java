package com.fenberio.thiefguard;

import static com.fenberio.thiefguard.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.thiefguard.activities.AboutUsActivity;
import com.fenberio.thiefguard.activities.AntiTheftActivity;
import com.fenberio.thiefguard.activities.AntivirusActivity;
import com.fenberio.thiefguard.activities.CheckForUpdate;
import com.fenberio.thiefguard.activities.DashboardActivity;
import com.fenberio.thiefguard.activities.FamilyProtectionActivity;
import com.fenberio.thiefguard.activities.RegisterActivity;
import com.google.android.material.navigation.NavigationView;
import com.fenberio.thiefguard.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** The dashboard a login leaves: its header, features, drawer, language and the trial check. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        grantPermissions();
        // what a login stores
        store(CommonUtils.USER_LOGGEDIN, "LoggedIN");
        store(CommonUtils.ALTERNATE_MOBILE_NEW, "+8801712345678");
        store(CommonUtils.CODE, "TG-1234");
        store(CommonUtils.END_DATE, "2027-06-30");
        store(CommonUtils.IMEI, "356938035643809");
        store(CommonUtils.LANGUAGE, "en");
    }

    private static Activity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static void clickFeature(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.allFeatureList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void headerShowsStoredValuesAndFeaturesOpenTheirScreens() {
        Activity activity = dashboard();
        NavigationView nav = activity.findViewById(R.id.nv);
        assertEquals("Mobile No:+8801712345678", ((TextView) nav.getHeaderView(0).findViewById(R.id.mobileNo)).getText().toString());
        assertEquals("Code :TG-1234", ((TextView) nav.getHeaderView(0).findViewById(R.id.code)).getText().toString());
        assertEquals("End date: 2027-06-30", ((TextView) nav.getHeaderView(0).findViewById(R.id.ExpiredDate)).getText().toString());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.allFeatureList)).getAdapter().getItemCount());
        assertNotNull(shown(activity, "Anti Theft"));

        clickFeature(activity, 0);
        assertEquals(AntiTheftActivity.class.getName(), nextStartedClass());
        clickFeature(activity, 1);
        assertEquals(AntivirusActivity.class.getName(), nextStartedClass());
        clickFeature(activity, 2);
        assertEquals(FamilyProtectionActivity.class.getName(), nextStartedClass());

        Activity family = Robolectric.buildActivity(FamilyProtectionActivity.class).setup().get();
        assertNotNull(shown(family, "Family Protection"));
        assertNotNull(shown(family, family.getString(R.string.family_protection_desc)));
    }

    @Test
    public void noStoredLanguageShowsTheDashboardInBangla() {
        store(CommonUtils.LANGUAGE, "");
        Activity activity = dashboard();
        assertEquals("bn", stored(CommonUtils.LANGUAGE));
        assertNotNull(shown(activity, "অ্যান্টি থেফট"));
        clickFeature(activity, 0);
        assertEquals(AntiTheftActivity.class.getName(), nextStartedClass());
    }

    /** Runs the drawer's slide to its end: nothing draws frames here, which is what moves it on a phone. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerNavigation() {
        Activity activity = dashboard();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity, R.id.navigation_drawer);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ExpandableListView list = activity.findViewById(R.id.expandable_navigation);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(list.isGroupExpanded(1));
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(3), 3, 1);
        assertEquals(AntivirusActivity.class.getName(), nextStartedClass());

        drawer.openDrawer(GravityCompat.START, false);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        list.performItemClick(list.getChildAt(5), 5, 2);
        assertEquals(AboutUsActivity.class.getName(), nextStartedClass());
        ((NavigationView) activity.findViewById(R.id.nv)).getMenu().performIdentifierAction(R.id.menu_aboutus, 0);
        assertEquals(AboutUsActivity.class.getName(), nextStartedClass());
        click(activity, R.id.additional_setting);
        assertEquals(CheckForUpdate.class.getName(), nextStartedClass());

        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertNotNull(shown(about, about.getString(R.string.about_us_text)));
    }

    @Test
    public void deniedPermissionIsNotAskedAgainAtOnce() {
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        controller.pause().resume();
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void refusedTrialLogsOutAndOpensRegister() throws Exception {
        store(CommonUtils.is_free, "YES");
        final Activity activity = dashboard();
        waitFor(activity::isFinishing);
        assertTrue(latestToast(), latestToast().contains("(mobile +8801712345678)"));
        assertEquals("", stored(CommonUtils.USER_LOGGEDIN));
        assertEquals(RegisterActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void paidUserSkipsTheTrialCheck() throws Exception {
        store(CommonUtils.is_free, "NO");
        Activity activity = dashboard();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("LoggedIN", stored(CommonUtils.USER_LOGGEDIN));
    }
}
