/*
 * Main screen of the app. onCreate applies the stored language before inflating the layout, fills
 * the drawer header from stored values, and builds two things: a feature list whose taps reach
 * onItemClick, and an expandable drawer menu whose clicks start the feature screens. onResume
 * applies the stored language again and checks four runtime permissions. If all four are granted
 * it rereads the stored IMEI; otherwise it asks for permissions, and onRequestPermissionsResult
 * repeats the same check. Any entry point can start the same three feature activities.
 */
package com.fenberio.thiefguard.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.navigation.NavigationView;
import com.fenberio.thiefguard.ExpandableNavigationListView;
import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.adapter.AllFeaturedAdapter;
import com.fenberio.thiefguard.asynctasks.CheckIsFreeAsync;
import com.fenberio.thiefguard.model.FeaturedItems;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.ItemClick;
import com.fenberio.thiefguard.utility.SharedPreference;
import com.techatmosphere.expandablenavigation.model.ChildModel;
import com.techatmosphere.expandablenavigation.model.HeaderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only ItemClick and the drawer listeners lead anywhere. The slider and pager callbacks are empty,
 * and the class's own onChildClick is separate from the anonymous child listener attached in
 * onCreate.
 */
public class DashboardActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, ItemClick, ExpandableListView.OnChildClickListener {

    Locale myLocale;
    private static final String TAG = "DashboardActivity";
    private ImageView navigation_drawer, additional_setting, gif_image;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult never compares it.
     */
    private int All_Permission = 111;
    // set once the permissions were asked for, so a denial is not asked again at once
    private boolean permissionsRequested;
    TextView version_No;
    RecyclerView rvAllFeatureList;
    AllFeaturedAdapter allFeaturedAdapter;
    LinearLayoutManager linearLayoutManager;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    String version;
    int verCode;
    String code;
    String mobile;
    String StartDate;
    String EndDate;
    String lang, imei;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // ChangeLanguage must update the resource configuration before setContentView so that the
         // inflated layout picks up strings in that locale. An empty stored value is replaced by
         // "bn", which is also saved.
         lang = SharedPreference.getStringValue(CommonUtils.LANGUAGE,"",this);
        ChangeLanguage(lang);
        setContentView(R.layout.activity_dashboard);
        StartDate = SharedPreference.getStringValue(CommonUtils.START_DATE, "", this);
        EndDate = SharedPreference.getStringValue(CommonUtils.END_DATE, "", this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        navigation_drawer = findViewById(R.id.navigation_drawer);
        gif_image = findViewById(R.id.home_gif);
        version_No = findViewById(R.id.version_No);
        version_No.setText("Version No:- " + "1.3.2");
        Glide.with(this).load(R.drawable.thief_guard_gif_new).into(gif_image);
        setSupportActionBar(toolbar);
        mobile = SharedPreference.getStringValue(CommonUtils.ALTERNATE_MOBILE_NEW, "", this);
        code = SharedPreference.getStringValue(CommonUtils.CODE, "", this);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = findViewById(R.id.nv);
        View headerView = navigationView.getHeaderView(0);
        TextView mobileNumber = headerView.findViewById(R.id.mobileNo);
        TextView digit_code = headerView.findViewById(R.id.code);
        TextView expire_date = headerView.findViewById(R.id.ExpiredDate);

        mobileNumber.setText("Mobile No:" + mobile);
        digit_code.setText("Code :" + code);
        // The stored end date is appended right after the label, so an empty stored value shows
        // the label alone.
        expire_date.setText(getResources().getString(R.string.end_date) + EndDate);
        navigationView.setItemIconTintList(null);
        ArrayList<FeaturedItems> arrayList = new ArrayList<>();
        // Items are paired by index, and both lists are fetched again on each pass. imageNameList
        // must have at least as many entries as imageList, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < CommonUtils.imageList().size(); i++) {
            FeaturedItems featuredItems = new FeaturedItems(CommonUtils.imageList().get(i).intValue(), CommonUtils.imageNameList(this).get(i));
            arrayList.add(featuredItems);
        }
        rvAllFeatureList = findViewById(R.id.allFeatureList);
        linearLayoutManager = new LinearLayoutManager(this);
        rvAllFeatureList.setLayoutManager(linearLayoutManager);
        // The activity is passed as the ItemClick callback, so row taps arrive in onItemClick,
        // which matches the tapped view's tag against the feature strings.
        allFeaturedAdapter = new AllFeaturedAdapter(this, arrayList, this);
        rvAllFeatureList.setAdapter(allFeaturedAdapter);
        additional_setting = findViewById(R.id.additional_setting);
        ExpandableNavigationListView expandableNavigationListView = findViewById(R.id.expandable_navigation);
        // Three headers are added in order (home, features with three children, about us). The
        // group listener branches on the id the adapter reports, not on groupPos. Id 0 closes the
        // drawer, and id 2 opens About Us and then closes it. Returning false leaves expanding and
        // collapsing to the list, so the features header just toggles its children.
        expandableNavigationListView.init(this).addHeaderModel(new HeaderModel(getString(R.string.menu_home), R.drawable.home_blue)).addHeaderModel(new HeaderModel(getString(R.string.features), R.drawable.feature_icon, true).addChildModel(new ChildModel(getResources().getString(R.string.AntiTheft))).addChildModel(new ChildModel(getResources().getString(R.string.AntiVirus))).addChildModel(new ChildModel(getResources().getString(R.string.family_protection)))).addHeaderModel(new HeaderModel(getString(R.string.About_Us), R.drawable.about_us)).build().addOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPos, long id) {
                expandableNavigationListView.setSelected(groupPos);
                if (id == 0) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == 2) {
                    startActivity(new Intent(DashboardActivity.this, AboutUsActivity.class));
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                return false;
            }
        }).addOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
                // Child ids 0, 1 and 2 match the three children in the order they were added. The
                // drawer closes after any child click, including one with an unmatched id.
                expandableNavigationListView.setSelected(groupPos, childPos);
                if (id == 0) {
                    startActivity(new Intent(DashboardActivity.this, AntiTheftActivity.class));
                } else if (id == 1) {
                    startActivity(new Intent(DashboardActivity.this, AntivirusActivity.class));
                } else if (id == 2) {
                    startActivity(new Intent(DashboardActivity.this, FamilyProtectionActivity.class));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
        });
        // Runs on every creation of this screen; the trial check itself only starts when the
        // stored flag says so.
        checkIsFreeTrial();
        PackageInfo pinfo;
        // On NameNotFoundException, version and verCode keep their defaults, null and 0. The
        // header label uses its own fixed text either way.
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionName;
            verCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        imei = SharedPreference.getStringValue(CommonUtils.IMEI,"",this);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The else-if is the exact negation of the first test, so one branch always runs:
                // the drawer opens when the indicator is enabled and closes otherwise.
                if (drawerToggle.isDrawerIndicatorEnabled()) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else if (!drawerToggle.isDrawerIndicatorEnabled()) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        });
        // Only the About Us item is handled. Returning true marks any tapped item as selected,
        // even one with no case.
        navigationView.setNavigationItemSelectedListener((new NavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_aboutus:
                        startActivity(new Intent(DashboardActivity.this, AboutUsActivity.class));
                        drawerLayout.closeDrawer(Gravity.LEFT);
                        break;
                }
                return true;
            }
        }));
        additional_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, CheckForUpdate.class));

            }
        });


        // On a first run lang is still empty here. ChangeLanguage saves "bn" but only reassigns
        // its own parameter, not this field.
        myLocale = new Locale(lang);

        // The sizes are only logged. Dividing pixels by density gives dp; for example, 1080 px at
        // density 3.0 is 360 dp.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics      = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float dpHeight                     = displayMetrics.heightPixels / getResources().getDisplayMetrics().density;
        float dpWidth                      = displayMetrics.widthPixels  / getResources().getDisplayMetrics().density;

        Log.e("Dimension","height: "+height+"---width: "+width+"\ndpHeight:"+dpHeight+"dpWidth:"+dpWidth+"SW:"+
                getResources().getConfiguration().smallestScreenWidthDp);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The text joins the group's header with the child stored under that header.
        // listDataHeader and listDataChild must both be filled and contain these positions, or the
        // call throws.
        Toast.makeText(
                getApplicationContext(),
                listDataHeader.get(groupPosition) + " : "
                        + listDataChild.get(
                        listDataHeader.get(groupPosition)).get(
                        childPosition), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The slider and page-change callbacks are required by the implemented interfaces and do
     * nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void checkIsFreeTrial() {
        // Values come through getAParameter, not getStringValue. is_free must be non-null, and the
        // comparison with "YES" is case-sensitive, so "yes" does not start the async check.
        String mobileNo = SharedPreference.getAParameter(DashboardActivity.this, CommonUtils.ALTERNATE_MOBILE_NEW);
        String imei_number = SharedPreference.getAParameter(DashboardActivity.this, CommonUtils.IMEI);
        String is_free = SharedPreference.getAParameter(DashboardActivity.this, CommonUtils.is_free);
        Log.e("checkIsFreeTrial", "mobile: "+mobileNo+"--imei:"+imei_number+"--is_free:"+is_free );
        if (is_free.equals("YES")) {
            new CheckIsFreeAsync(this,mobileNo,imei_number,is_free).execute();

        }
    }



    /**
     * Sets the JVM default locale and pushes a fresh Configuration holding only that locale into
     * the base context's resources. Views already inflated keep their text until they are inflated
     * again.
     */
    private  void ChangeLanguage(String languageName){
        if(languageName.isEmpty()){
            SharedPreference.setStringValue(CommonUtils.LANGUAGE,"bn",this);
            languageName = "bn";
        }
        Locale locale = new Locale(languageName);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Only screens whose smallest width exceeds 380 dp get a 150 by 150 dp image, converted
     * through dpToPx. Narrower screens keep the layout's own size.
     */
    private void resizeElement(int smallestScreenWidthDp,int height){
        if(smallestScreenWidthDp > 380){
            gif_image.getLayoutParams().height = dpToPx(150);
            gif_image.getLayoutParams().width = dpToPx(150);
        }
    }


    /**
     * Uses the system density and truncates. For example, 150 dp at density 2.75 gives 412.5,
     * stored as 412 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * The inverse of dpToPx, also truncated. For example, 1080 px at density 2.75 gives 392.7,
     * returned as 392 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle gets first claim on the tapped item, so home and drawer taps are used up
        // before the default handling runs.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the options menu each time the screen becomes visible.
        invalidateOptionsMenu();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language is applied again on each resume, so a language saved on another screen
        // reaches the default locale here as well.
        lang = SharedPreference.getStringValue(CommonUtils.LANGUAGE,"",this);
        ChangeLanguage(lang);

        // The ActivityCompat checks work on every API level. Only these four permissions decide
        // whether the IMEI is reread; the install-packages permission requested later is not part
        // of this test.
        int coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeExternalStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED && readPhoneState == PackageManager.PERMISSION_GRANTED) {
            GetIMEI();
        } else {
            checkAllNecessaryPermissions();
        }

    }

    public void checkAllNecessaryPermissions() {
        // Asks only on API 23 and above, and only once per activity instance. All five permissions
        // are requested together whenever any one of them is missing, including ones already
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionsRequested) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
                // The flag is set before the dialog appears. The resume after the dialog closes
                // then falls into this method again without asking twice.
                permissionsRequested = true;
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, All_Permission);

            }
        }
    }


    /**
     * The requestCode is not checked: after any permission result the same four-permission test is
     * repeated. A permission still denied is not asked for again while this screen lives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same four-permission test as onResume, so granting them here leads to the IMEI reread
        // without waiting for the next resume.
        int coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeExternalStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPhoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED && readPhoneStatePermission ==   PackageManager.PERMISSION_GRANTED) {
            GetIMEI();
        } else {
            checkAllNecessaryPermissions();
        }
    }

    /**
     * Only rereads the value saved under the IMEI key into the field; no device identifier is
     * queried here.
     */
    private void GetIMEI() {
       imei = SharedPreference.getStringValue(CommonUtils.IMEI,"",this);
    }

    @Override
    public void onItemClick(View v) {
        // Every clicked view must carry a tag, or toString throws. Both branches of this if/else
        // produce the tag's text, since an empty tag gives the empty string either way.
        String featureName = "";
        if (v.getTag().toString().isEmpty()) {
            featureName = "";
        } else {
            featureName = v.getTag().toString();
        }
        // The tag is compared with strings in the current locale, so a match needs the adapter to
        // have set the tag from the same resources. An unmatched tag starts nothing.
        if (featureName.equals(getResources().getString(R.string.AntiTheft))) {
            Intent intent = new Intent(this, AntiTheftActivity.class);
            startActivity(intent);

        } else if (featureName.equals(getResources().getString(R.string.AntiVirus))) {
            Intent intent = new Intent(this, AntivirusActivity.class);
            startActivity(intent);

        } else if (featureName.equals(getResources().getString(R.string.family_protection))) {
            Intent intent = new Intent(this, FamilyProtectionActivity.class);
            startActivity(intent);
        }
    }
}
