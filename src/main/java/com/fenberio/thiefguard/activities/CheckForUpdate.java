/*
 * Settings screen with two independent features: an update check and a language switch. The check
 * button works only when a network is active. It runs CheckAppUpdate with the installed version
 * code, compares the current_version field of the JSON reply, and reveals the download-link row
 * with either an update or an up-to-date message. The language spinner maps its two entries to the
 * codes en and bn. Submit stores the chosen code in preferences, writes it to a hidden file in the
 * external cache when storage permission is held, then calls setLocale. setLocale restarts the app
 * at DashboardActivity if the code differs from the one loaded at startup.
 */
package com.fenberio.thiefguard.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.asynctasks.CheckAppUpdate;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CheckForUpdate extends AppCompatActivity {
    TextView applicationAvailability, CurrentAppVersion;
    /**
     * currentLanguage is read once in onCreate and is the value setLocale compares against. A new
     * submission does not update it.
     */
    String version, currentLanguage;
    Button checkLatestVersion;
    Toolbar toolbar;
    int verCode;
    ProgressBar progressbar;
    ImageView settings, back_button;
    Spinner language;
    ArrayList<String> LanguagesList;
    Button SubmitLanguage;
    /**
     * LangCode is assigned only by the spinner listener and stays null until that listener has
     * run.
     */
    String SelectedLanguage, LangCode;
    CardView SetingCard;
    LinearLayout ll_downloadlink;
    Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_for_update);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressbar = findViewById(R.id.progressbar);
        checkLatestVersion = findViewById(R.id.checkLatestVersion);
        CurrentAppVersion = findViewById(R.id.CurrentAppVersion);
        ll_downloadlink = findViewById(R.id.ll_downloadlink);
        applicationAvailability = findViewById(R.id.applicationAvailability);
        language = findViewById(R.id.language);
        SetingCard = findViewById(R.id.SetingCard);
        SubmitLanguage = findViewById(R.id.SubmitLanguage);
        currentLanguage = SharedPreference.getStringValue(CommonUtils.LANGUAGE, "", CheckForUpdate.this);
        //Get App Current Version...
        try {
            PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            // versionCode, not versionName, is what the server's current_version is compared with.
            // If this lookup fails, verCode stays 0.
            verCode = pInfo.versionCode;
            CurrentAppVersion.setText(getString(R.string.current_app_version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        checkLatestVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    // the reply is awaited off the UI thread and shown when it comes
                    new CheckAppUpdate(CheckForUpdate.this, verCode) {
                        @Override
                        protected void onPostExecute(JSONObject json) {
                            super.onPostExecute(json);
                            try {
                                // A null reply or a missing current_version key throws into the
                                // catch below, which reports it as a connection problem.
                                int CurrentAppCode = json.getInt("current_version");
                                // Example: installed code 5 and server 6 shows UpdateVersion.
                                // Server 5 or lower shows AlreadyUpdateVersion. The link row
                                // becomes visible in both cases.
                                if (CurrentAppCode > verCode) {
                                    ll_downloadlink.setVisibility(View.VISIBLE);
                                    applicationAvailability.setText(getString(R.string.UpdateVersion));
                                } else {
                                    ll_downloadlink.setVisibility(View.VISIBLE);
                                    applicationAvailability.setText(getString(R.string.AlreadyUpdateVersion));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CheckForUpdate.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute("https://admin.update-server.example/api/check_version", "Absolute Store");
                } else {
                    Toast.makeText(CheckForUpdate.this, getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                }
            }
        });
        LanguagesList = new ArrayList<>();
        LanguagesList.add("English");
        // Order matters: position 0 is English (en) and position 1 is the Bengali entry (bn),
        // matching the setSelection calls below.
        LanguagesList.add("বাংলা");
        ArrayAdapter<String> LanguageAdapter = new ArrayAdapter<>(this, R.layout.spinner_text, LanguagesList);
        language.setAdapter(LanguageAdapter);
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectedLanguage = parent.getItemAtPosition(position).toString();

                if (SelectedLanguage.equalsIgnoreCase("English")) {
                    LangCode = "en";
                } else if (SelectedLanguage.equalsIgnoreCase("বাংলা")) {
                    LangCode = "bn";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Preselects the stored language. An empty or unrecognized stored value leaves the spinner
        // on its first item.
        if (currentLanguage.equalsIgnoreCase("en")) {
            language.setSelection(0);
        } else if (currentLanguage.equalsIgnoreCase("bn")) {
            language.setSelection(1);
        }
        SubmitLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressbar.setVisibility(View.VISIBLE);
                // The code is saved before the permission check, so the preference updates even
                // when the file step is skipped.
                SharedPreference.setStringValue(CommonUtils.LANGUAGE, LangCode, CheckForUpdate.this);
                try {
                    // without the permission the file is skipped, the language still applies
                    if (ActivityCompat.checkSelfPermission(CheckForUpdate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                /*
                 *create new file .secret.txt in the external cache directory
                  */
                    File secretFile = new File(getExternalCacheDir() + "/.secret.txt");
                    if (!secretFile.exists()) {
                        secretFile.createNewFile();
                    }

                    /**
                     * write contents in file
                     * */
                    FileWriter fWriter = new FileWriter(secretFile);
                    fWriter.append(LangCode);

                    fWriter.flush();
                    fWriter.close();
                    Log.i(" FILE", "onCreate: " + secretFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the locale step happens after a successful write, after
                    // a write failure, and after the permission return alike.
                    setLocale(LangCode);
                }
            }
        });
    }

    /**
     * Compares against the language loaded in onCreate, not the last one submitted. On a change,
     * it updates the Resources configuration and relaunches DashboardActivity with CLEAR_TOP,
     * NEW_TASK and CLEAR_TASK, so the task restarts with the new strings. It then finishes this
     * screen. An unchanged code only hides the progress bar and shows a toast.
     */
    public void setLocale(String lang) {
        if (!lang.equals(currentLanguage)) {
            myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(this, DashboardActivity.class);
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            progressbar.setVisibility(View.GONE);
            startActivity(refresh);
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            progressbar.setVisibility(View.GONE);
            Toast.makeText(CheckForUpdate.this, getString(R.string.languageAlreadySelected),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Judges by the active network only. No active network (null) counts as offline, and a network
     * still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item closes this screen the same way the back button does.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
