/*
 * Shows a four-image screenshot gallery for a companion antivirus app and one button whose label
 * drives a three-state flow. When the label is Download, the button fetches the installer through
 * a single-thread, OkHttp-backed download manager. When it is Install, it hands the saved file to
 * the system package installer. When it is Open, it launches the installed app and passes the
 * stored IMEI and language. onCreate and onResume pick the label from three checks: whether the
 * package is installed, whether a download is running, and whether data holds a finished file
 * path. The inner Callback writes progress and the finished path back into the same views and the
 * data field.
 */
package com.fenberio.thiefguard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.SharedPreference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AntivirusActivity extends AppCompatActivity {
    private static final String TAG = "HttpDownloadManager";
    private static final int INDEX_0 = 0;
    /**
     * Download URLs, indexed by request index. Only index 0 exists, so every download and every
     * callback check uses INDEX_0.
     */
    private static final String[] URL = {
            CommonUtils.Antivirus};
    private TextView Downloadspeed, Application_description;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;

    TextView Application_install;

    /*
     *  image view that each gallery image is loaded into
     */
    ImageView imageView;

    LinearLayout progress_ll;
    /*
     *  create new Array to apply images resources in it
     */
    ArrayList<Integer> array_image = new ArrayList<>();

    /*
     *  index of the download request in URL
     */
    int index = 0;

    // storing  downloading  files id
    private SparseIntArray ids = new SparseIntArray();
    /**
     * imei is read fresh from preferences on each Open click. lang is read once in onCreate and
     * forwarded to the launched app.
     */
    String imei, lang;

    // path of the downloaded installer
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so the layout inflates with that
        // locale's strings. With an empty saved value, the Locale has no language.
        lang = SharedPreference.getStringValue(CommonUtils.LANGUAGE, "", AntivirusActivity.this);
        ChangeLanguage(lang);
        setContentView(R.layout.activity_antivirus);

        //Delete old downloads
        try {
            // Removes any earlier installer before a new download can start. An exception, for
            // example from an unreadable directory, is only printed, and the screen still builds.
            deleteOldDownloads(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //  initializing global variable
        progress_ll = findViewById(R.id.progress_ll);
        progressBar = findViewById(R.id.download_progress);
        Downloadspeed = findViewById(R.id.download_speed);
        Application_description = findViewById(R.id.Application_description);
        Application_description.setText(getString(R.string.antivirus_string));

        Application_install = findViewById(R.id.Application_install);
        // This is only the initial label. onResume recomputes it right after, and it may switch to
        // Download there when no installer path is known.
        if (appInstalledOrNot("com.thiefguard.antivirus")) {
            Application_install.setText(getString(R.string.Open_string));
        } else {
            Application_install.setText(getString(R.string.install));
        }

        Application_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The branch is chosen by comparing the visible label with the localized
                    // strings, so the button's text is the state. A label matching none of the
                    // three does nothing.
                    if (Application_install.getText().toString().trim().
                            equalsIgnoreCase(getString(R.string.Open_string))) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        imei = SharedPreference.getStringValue(CommonUtils.IMEI, "", getApplicationContext());
                        i.putExtra("imei", imei);
                        i.putExtra("lang", lang);
                        // This is an explicit component launch. If that activity does not exist,
                        // startActivity throws and the catch below only prints it.
                        i.setClassName("com.thiefguard.antivirus", "com.thiefguard.antivirus.SplashScreenActivity");
                        startActivity(i);
                    } else if (Application_install.getText().toString().trim().
                            equalsIgnoreCase(getString(R.string.Download_string))) {
                        // Stays disabled until onFailure or onResume re-enables it. Otherwise a
                        // second tap would reach download() while the request runs, and that call
                        // cancels it.
                        Application_install.setEnabled(false);
                        progress_ll.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                        index = INDEX_0;
                        download(index);
                    } else if (Application_install.getText().toString().trim().
                            equalsIgnoreCase(getString(R.string.install))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri pickAppInstall;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Context context = getApplicationContext();
                            Objects.requireNonNull(context);
                            pickAppInstall = FileProvider.getUriForFile
                                    (context, "com.fenberio.thiefguard.Utility.GenericFileProvider", new File(data));
                        } else {
                            pickAppInstall = Uri.fromFile(new File(data));
                        }
                        intent.setDataAndType(Uri.parse(String.valueOf(pickAppInstall)), "application/vnd.android.package-archive");
                        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI
                        // that this app owns.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        /*
         *   Image gallery code
         * */
        LinearLayout linearLayout = findViewById(R.id.linear);
        //  loaded images resources to array
        array_image.add(R.drawable.antivirus_1);
        array_image.add(R.drawable.antivirus_2);
        array_image.add(R.drawable.antivirus_3);
        array_image.add(R.drawable.antivirus_4);
        //  now looping one by one to add each image to the gallery
        for (int j = 0; j < array_image.size(); j++) {
            // Each drawable gets its own ImageView with id j (0 to 3). The view is sized to a
            // third of the display in each direction, e.g. 360x240 on a 1080x720 display, with 15
            // px padding. Picasso decodes the resource at 500x500, FIT_XY stretches it to fill the
            // view, and the logo appears if loading fails.
            imageView = new ImageView(getApplicationContext());
            imageView.setId(j);
            imageView.setPadding(15, 15, 15, 15);
            Display display = getWindowManager().getDefaultDisplay();
            int widthTarget = display.getWidth() / 3;
            int heightTarget = display.getHeight() / 3;
            imageView.setLayoutParams(new LinearLayout.LayoutParams
                    (widthTarget, heightTarget));
            Picasso.with(getApplicationContext()).load(array_image.get(j))
                    .error(R.drawable.thiefguard_logo)
                    .resize(500, 500).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            linearLayout.addView(imageView);
        }

        // The download manager uses one worker thread, so requests run one at a time. Its log
        // lines go to Logcat under the literal tag "TAG", not the TAG constant.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();

        downloadManager = new DownloadManager.Builder().context(getApplicationContext())
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(1)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("TAG", message);
                    }
                })
                .build();
    }

    /**
     * Overwrites the locale in this activity's Resources configuration in place. Only strings
     * resolved after the call change, which is why onCreate calls it before inflating the layout.
     */
    public void ChangeLanguage(String language) {
        Locale nLocale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = nLocale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Reverse lookup from a manager download id to the URL index it was stored under in ids. An
     * unknown id also yields 0, so callbacks for any id pass the INDEX_0 checks.
     */
    private int queryIndex(int downId) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == downId) {
                return ids.keyAt(i);
            }
        }
        return INDEX_0;
    }

    /**
     * Acts as a toggle. ids.get returns -1 when no request was stored for the index, so the first
     * call builds a request, while a call during a running request cancels it instead. A new
     * request retries up to three times, 10 seconds apart, reports progress every second, and may
     * use Wi-Fi or mobile data. The id from add() replaces any older id for the index.
     */
    private void download(int index) {
        int downId = ids.get(index, -1);

        if (downloadManager.isDownloading(downId)) {
            downloadManager.cancel(downId);
        } else {
            DownloadRequest req = new DownloadRequest.Builder()
                    .url(URL[index])
                    .downloadCallback(new Callback())
                    .retryTime(3)
                    .retryInterval(10, TimeUnit.SECONDS)
                    .progressInterval(1, TimeUnit.SECONDS)
                    .priority(Priority.NORMAL)
                    .allowedNetworkTypes(DownloadRequest.NETWORK_WIFI | DownloadRequest.NETWORK_MOBILE)
                    .build();
            int id = downloadManager.add(req);
            ids.put(index, id);
        }
    }

    /**
     * Asks PackageManager for the package's info. Success means installed; a NameNotFoundException
     * means not installed and is printed.
     */
    private boolean appInstalledOrNot(String uri) {
        Context context = getApplicationContext();
        Objects.requireNonNull(context);
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // a download still running keeps the button off and its progress shown
        if (downloadManager.isDownloading(ids.get(INDEX_0, -1))) {
            return;
        }
        // If no download is running, the label is rebuilt and the button re-enabled. Installed
        // gives Open with progress hidden. A finished path in data gives Install with progress
        // left visible. Otherwise the label becomes Download with progress hidden.
        boolean packageStatus = appInstalledOrNot("com.thiefguard.antivirus");
        Application_install.setEnabled(true);
        if (packageStatus) {
            progress_ll.setVisibility(View.GONE);
            Application_install.setText(getString(R.string.Open_string));
        } else {
            if (data != null) {
                Application_install.setText(getString(R.string.install));
            } else {
                progress_ll.setVisibility(View.GONE);
                Application_install.setText(getString(R.string.Download_string));
            }
        }
    }

    /**
     * Recursively deletes files whose name contains "antivirus" under the given directory.
     *
     * @param dir directory to search
     * @return the files that were found
     */
    private List<File> deleteOldDownloads(File dir) {
        List<File> foundFiles = new ArrayList<>();
        // listFiles returns null for a non-directory or on an I/O error. The length check then
        // throws, and the exception reaches the try/catch in onCreate.
        File[] listFiles = dir.listFiles();
        if (listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    // Subdirectories are walked depth first and their matches merged into one
                    // list. The match is a case-sensitive substring test on the file name only.
                    foundFiles.addAll(deleteOldDownloads(file));
                } else {
                    String name = file.getName();
                    if (name.contains("antivirus")) {
                        foundFiles.add(file);
                        file.delete();
                    }
                }
            }
        }
        return foundFiles;
    }

    /**
     * A new instance is created per request, so startTimestamp and startSize track only that
     * download.
     */
    private class Callback extends DownloadCallback {
        private long startTimestamp = 0L;
        private long startSize = 0L;

        @Override
        public void onStart(int downId, long totalBytes) {
            Log.d(TAG, "start download: " + downId);
            Log.d(TAG, "totalBytes: " + totalBytes);
            // Only the start time is recorded here. startSize stays 0 until the first progress
            // tick.
            startTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onRetry(int downId) {
            Log.d(TAG, "retry downloadId: " + downId);
        }

        @Override
        public void onProgress(int downId, long bytesWritten, long totalBytes) {
            // Percent of totalBytes, truncated toward zero: 512 of 2048 bytes gives 25.
            int curProgress = (int) (bytesWritten * 100.0f / totalBytes);
            if (curProgress == 100) {
                curProgress = 0;
            }

            long curTimestamp = System.currentTimeMillis();
            Log.d(TAG, "progress: " + curProgress);

            // Adding 1 ms keeps the divisor non-zero. Example: 1,048,576 new bytes with 999 ms
            // elapsed gives time 1000, so 1,048,576 * 1000 / 1000 / 1024 = 1024, i.e. KiB per
            // second.
            int time = (int) (curTimestamp - startTimestamp + 1);
            int speed = (int) ((bytesWritten - startSize) * 1000 / time) / 1024;

            // Remembered so the next tick counts only bytes written since this one.
            startSize = bytesWritten;
            if (queryIndex(downId) == INDEX_0) {
                progressBar.setProgress(curProgress);
                Downloadspeed.setText(getString(R.string.Downloading) + curProgress + " %");
            }
        }

        @Override
        public void onFailure(int downId, int statusCode, String errMsg) {
            Log.d(TAG, "fail: " + downId + " " + statusCode + " " + errMsg);
            // Re-enables the button so Download can be tapped again. The label itself is left as
            // it was.
            if (queryIndex(downId) == INDEX_0) {
                Downloadspeed.setText(getString(R.string.tryagain));
                Application_install.setEnabled(true);
            }
        }

        @Override
        public void onSuccess(int downId, String filePath) {
            // Stores the path in data so onResume and the Install branch can find the file. It
            // then switches the label to Install and opens the system installer immediately, using
            // the same content-or-file URI choice as the click handler.
            if (queryIndex(downId) == INDEX_0) {
                try {
                    progressBar.setProgress(100);
                    Downloadspeed.setText(getString(R.string.finished100));
                    Application_install.setText(getString(R.string.install));
                    data = filePath;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri pickAppInstall;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pickAppInstall = FileProvider.getUriForFile
                                (getApplicationContext(), "com.fenberio.thiefguard.Utility.GenericFileProvider", new File(filePath));
                    } else {
                        pickAppInstall = Uri.fromFile(new File(filePath));
                    }

                    intent.setDataAndType(Uri.parse(String.valueOf(pickAppInstall)), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK set
                    // above is required to start the installer from it.
                    Context context = getApplicationContext();
                    Objects.requireNonNull(context);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager built in onCreate. It must not be used by this instance after this
        // point.
        downloadManager.release();
    }
}
