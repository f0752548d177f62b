/*
 * Offers a companion anti-theft app: it shows a strip of nine screenshots and drives one button
 * whose label serves as its state, switching between open, download and install. onCreate applies
 * the saved language, deletes earlier downloads whose names contain anti-theft, and builds a
 * single-thread download manager; onResume then picks the label from whether the companion package
 * is installed and whether a downloaded file path is held. A download started from the button
 * reports through the inner Callback, which updates the progress views and, on success, keeps the
 * file path and launches the package installer. Download ids are kept per index in ids, and only
 * index 0 is ever used.
 */
package com.fenberio.thiefguard.activities;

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

public class AntiTheftActivity extends AppCompatActivity {
    ImageView imageView;
    /**
     * Drawable resource ids for the screenshots, added in display order in onCreate.
     */
    ArrayList<Integer> array_image = new ArrayList<>();
    private static final String TAG = "HttpDownloadManager";
    private static final int INDEX_0 = 0;
    /**
     * Only one URL exists, so index 0 is the only valid index for download.
     */
    private static final String[] URL = {CommonUtils.AntiTheft};
    private DownloadManager downloadManager;
    /**
     * Maps a URL index to the download id returned by the download manager; queryIndex searches it
     * in reverse, from id back to index.
     */
    private SparseIntArray ids = new SparseIntArray();
    private ProgressBar progressBar;
    private TextView Downloadspeed, Application_description;
    String imei;
    LinearLayout progress_ll;
    int index = 0;
    /**
     * lang is the saved language code passed both to ChangeLanguage and to the companion app; data
     * holds the absolute path of the finished download, or null until one succeeds.
     */
    String lang, data;
    TextView Application_install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = SharedPreference.getStringValue(CommonUtils.LANGUAGE, "", AntiTheftActivity.this);
        // The locale must be applied before setContentView so the layout inflates with strings in
        // the chosen language.
        ChangeLanguage(lang);
        setContentView(R.layout.activity_anti_theft);
        try {
            // remove previously downloaded anti-theft files from the downloads folder
            deleteOldDownloads(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception e) {
            e.printStackTrace();
        }

        progress_ll = findViewById(R.id.progress_ll);
        progressBar = findViewById(R.id.download_progress);
        Downloadspeed = findViewById(R.id.download_speed);
        Application_description = findViewById(R.id.Application_description);
        Application_description.setText(getString(R.string.anti_theft_activity));

        Application_install = findViewById(R.id.Application_install);
        // This label is provisional: onResume always runs after onCreate and replaces it with the
        // download label when the app is missing and no downloaded file path is held.
        if (appInstalledOrNot("com.thiefguard.antitheft")) {
            Application_install.setText(getString(R.string.Open_string));
        } else {
            Application_install.setText(getString(R.string.install));
        }

        Application_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button's current label decides the action, compared case-insensitively
                    // against the localized strings, so any new label must also be added to this
                    // chain and to onResume.
                    if (Application_install.getText().toString().trim().equalsIgnoreCase(getString(R.string.Open_string))) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The identifier saved earlier under CommonUtils.IMEI is forwarded to the
                        // companion app together with the language, with an empty string if none
                        // was saved.
                        imei = SharedPreference.getStringValue(CommonUtils.IMEI, "", getApplicationContext());
                        sendIntent.putExtra("imei", imei);
                        sendIntent.putExtra("lang", lang);

                        sendIntent.setClassName("com.thiefguard.antitheft", "com.thiefguard.antitheft.activities.SplashScreenActivity");
                        startActivity(sendIntent);
                    } else if (Application_install.getText().toString().trim().equalsIgnoreCase(getString(R.string.Download_string))) {
                        // The button is disabled while downloading; onResume and the failure
                        // callback are what enable it again.
                        Application_install.setEnabled(false);
                        progress_ll.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.Downloadingstarted), Toast.LENGTH_SHORT).show();
                        index = INDEX_0;
                        download(index);
                    } else if (Application_install.getText().toString().trim().equalsIgnoreCase(getString(R.string.install))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        final Uri data;
                        // On API 24 and above a raw file URI handed to another app throws
                        // FileUriExposedException, so the path is wrapped in a content URI from
                        // the FileProvider authority; older versions use a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            data = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    "com.fenberio.thiefguard.Utility.GenericFileProvider",
                                    new File(AntiTheftActivity.this.data));
                        } else {
                            data = Uri.fromFile(
                                    new File(AntiTheftActivity.this.data));
                        }
                        intent.setDataAndType(
                                Uri.parse(String.valueOf(data)),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout mylayout = findViewById(R.id.linear);

        array_image.add(R.drawable.antitheft_1);
        array_image.add(R.drawable.antitheft_2);
        array_image.add(R.drawable.antitheft_3);
        array_image.add(R.drawable.antitheft_4);
        array_image.add(R.drawable.antitheft_5);
        array_image.add(R.drawable.antitheft_6);
        array_image.add(R.drawable.antitheft_7);
        array_image.add(R.drawable.antitheft_8);
        array_image.add(R.drawable.antitheft_9);

        // Each image gets its loop index as view id and a box one third of the display's width and
        // height; Picasso loads it scaled to 500 by 500 and shows the logo if loading fails.
        for (int i = 0; i < array_image.size(); i++) {
            imageView = new ImageView(getApplicationContext());
            imageView.setId(i);
            imageView.setPadding(15, 15, 15, 15);
            Display display = AntiTheftActivity.this.getWindowManager().getDefaultDisplay();
            int width = display.getWidth() / 3;
            int height = display.getHeight() / 3;
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            Picasso.with(getApplicationContext()).load(array_image.get(i)).error(R.drawable.thiefguard_logo).resize(500, 500).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mylayout.addView(imageView);
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        // A pool of one thread runs downloads one at a time; library log messages are sent to
        // logcat.
        downloadManager = new DownloadManager.Builder().context(getApplicationContext())
                .downloader(OkHttpDownloader.create(client))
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
     * Changes the configuration of this activity's resources in place, so only strings and layouts
     * loaded afterwards use the new locale.
     */
    public void ChangeLanguage(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

    }

    /**
     * Linear search from a download id back to its URL index. An id that is not found also yields
     * INDEX_0, so a callback for an unknown id is treated as index 0. Example: with ids holding 0
     * mapped to 7, both queryIndex(7) and queryIndex(9) return 0.
     */
    private int queryIndex(int id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.valueAt(i) == id) {
                return ids.keyAt(i);
            }
        }
        return INDEX_0;
    }

    private void download(int index) {
        // -1 is the lookup default when no download has been recorded for this index yet.
        int id = ids.get(index, -1);

        // Acts as a toggle: a download still running for this index is cancelled; otherwise a new
        // request is queued and its id recorded, replacing the previous id.
        if (downloadManager.isDownloading(id)) {
            downloadManager.cancel(id);
        } else {
            DownloadRequest request = new DownloadRequest.Builder()
                    .url(URL[index])
                    .downloadCallback(new Callback())
                    .retryTime(3)
                    .retryInterval(10, TimeUnit.SECONDS)
                    .progressInterval(1, TimeUnit.SECONDS)
                    .priority(Priority.NORMAL)
                    .allowedNetworkTypes(DownloadRequest.NETWORK_WIFI | DownloadRequest.NETWORK_MOBILE)
                    .build();

            id = downloadManager.add(request);
            ids.put(index, id);
        }
    }

    /**
     * Returns true when the package manager has info for the given package name, false when lookup
     * throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = Objects.requireNonNull(getApplicationContext()).getPackageManager();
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

        boolean isAppInstalled = appInstalledOrNot("com.thiefguard.antitheft");

        Application_install.setEnabled(true);
        if (isAppInstalled) {
            progress_ll.setVisibility(View.GONE);
            Application_install.setText(getString(R.string.Open_string));

        } else if (data != null) {
            Application_install.setText(getString(R.string.install));
        } else {
            progress_ll.setVisibility(View.GONE);
            Application_install.setText(getString(R.string.Download_string));
        }
    }

    /**
     * Walks the directory tree depth-first, deleting each file whose name contains anti-theft and
     * returning the list of files it deleted; directories themselves are kept.
     */
    private List<File> deleteOldDownloads(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(deleteOldDownloads(file));
                } else {
                    if (file.getName().contains("anti-theft")) {
                        inFiles.add(file);
                        file.delete();
                    }
                }
            }
        }
        return inFiles;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the download manager built in onCreate when the activity is destroyed.
        downloadManager.release();
    }

    /**
     * Receives download events for requests queued by download; each handler first maps the id
     * back to an index and touches the views only for index 0.
     */
    private class Callback extends DownloadCallback {
        /**
         * startTimestamp is set in onStart and startSize is advanced on each progress event.
         */
        private long startTimestamp = 0, startSize = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            Log.d(TAG, "start download: " + downloadId);
            Log.d(TAG, "totalBytes: " + totalBytes);
            startTimestamp = System.currentTimeMillis();
        }

        @Override
        public void onRetry(int downloadId) {
            Log.d(TAG, "retry downloadId: " + downloadId);
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // The percentage is computed in float before truncation. Example: 512000 of 1024000
            // bytes gives 50. A reading of exactly 100 is shown as 0, and onSuccess sets the bar
            // to 100 itself.
            int progress = (int) ((bytesWritten * 100 / (float) totalBytes));
            progress = (progress == 100) ? 0 : progress;
            long currentTimestamp = System.currentTimeMillis();
            Log.d(TAG, "progress: " + progress);
            int elapsed = (int) (currentTimestamp - startTimestamp + 1);
            int speed = (int) ((bytesWritten - startSize) * 1000 / elapsed) / 1024;
            startSize = bytesWritten;
            int i = AntiTheftActivity.this.queryIndex(downloadId);
            if (i == 0) {
                progressBar.setProgress(progress);
                Downloadspeed.setText(getString(R.string.Downloading) + progress + " %");
            }
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            int i = AntiTheftActivity.this.queryIndex(downloadId);
            if (i == 0) {
                try {
                    progressBar.setProgress(100);
                    Downloadspeed.setText(getString(R.string.finished100));
                    Application_install.setText(getString(R.string.install));
                    // Storing the path lets the install label and onResume reuse the downloaded
                    // file after this callback.
                    data = filePath;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    final Uri data;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        data = FileProvider.getUriForFile(
                                getApplicationContext(),
                                "com.fenberio.thiefguard.Utility.GenericFileProvider",
                                new File(filePath));
                    } else {
                        data = Uri.fromFile(
                                new File(filePath));
                    }
                    intent.setDataAndType(
                            Uri.parse(String.valueOf(data)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Started from the application context rather than the activity, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added above.
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            Log.d(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
            int i = AntiTheftActivity.this.queryIndex(downloadId);

            if (i == 0) {
                // Only the button is re-enabled; its label is left unchanged, so the next tap
                // repeats the action matching that label.
                Downloadspeed.setText(getString(R.string.tryagain));
                Application_install.setEnabled(true);
            }
        }
    }
}
