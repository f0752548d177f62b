/*
 * Lets a user recover access in two ways, each started by its own button: one asks the server to
 * send the password for an email address, the other submits the email, the password field, the
 * device name, the stored device identifier and the OS release. Both paths validate input in the
 * click handler, hide the keyboard, then check connectivity and either start a background task or
 * show an indefinite Snackbar whose Retry action re-enters the same check. The device identifier
 * and OS release are read once in onCreate and reused by later submissions.
 */
package com.fenberio.thiefguard.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.asynctasks.ForgotPassQ;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.FetchIMEI;
import com.fenberio.thiefguard.utility.RestJsonClient;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AndroidQForgotPasswordActivity extends AppCompatActivity {
    ProgressBar progressBar;
    TextView Submit, SendPassword;
    EditText Email, Password;
    String os, imei;
    RelativeLayout main_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_q_forgot_password);
        progressBar = findViewById(R.id.progressbar);
        Submit = findViewById(R.id.Registration_submit);
        Email = findViewById(R.id.Registration_Email);
        Password = findViewById(R.id.Registration_password);
        SendPassword = findViewById(R.id.SendPassword);
        main_lay = findViewById(R.id.main_lay1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.forgotcode));
        ImageView Back_button = findViewById(R.id.back_button);
        Back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // imei and os are captured once here; ForgotCode sends these stored values rather than
        // reading them again.
        GetIMEI();
        os = Build.VERSION.RELEASE;
        // The send-password path only needs a valid email; the password field is ignored here.
        SendPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!isValidEmail(Email.getText().toString().trim())) {
                        Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                        Email.requestFocus();
                    } else {
                        hideKeyboard(AndroidQForgotPasswordActivity.this);
                        goToSendPassword();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Submit requires both a valid email and a non-blank password before anything is sent.
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!isValidEmail(Email.getText().toString().trim())) {
                        Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
                    } else if (Password.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.pleaseenterpassword), Toast.LENGTH_SHORT).show();
                    } else {
                        hideKeyboard(AndroidQForgotPasswordActivity.this);
                        goToSubmit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Retry calls this method again, so the connectivity check repeats on each tap until a network
     * is found.
     */
    private void goToSendPassword() {
        if (isOnline()) {
            SendPassword();
        } else {
            Snackbar.make(main_lay, getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSendPassword();
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_dark)).show();
        }
    }

    private void SendPassword() {
        String url = "https://admin.app-host.example/api/getPassword";
        try {
            // Arguments are positional for SendPassword.doInBackground: index 0 the endpoint, 1
            // the trimmed email, 2 the device name.
            new SendPassword(progressBar, this).execute(url, Email.getText().toString().trim(), getDeviceName());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
        }
    }

    private void goToSubmit() {
        if (isOnline()) {
            ForgotCode();
        } else {
            Snackbar.make(main_lay, getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSubmit();
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_dark)).show();
        }
    }

    /**
     * When the model already begins with the manufacturer (case-insensitive), only the model is
     * used, to avoid repeating the brand. Example: manufacturer "maker" with model "Maker 5" gives
     * "Maker 5"; manufacturer "maker" with model "x5" gives "Maker x5".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input, returns the string unchanged when its first character is
     * already upper case, and otherwise upper-cases only the first character, so "maker" becomes
     * "Maker".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void ForgotCode() {
        String url = "https://admin.app-host.example/api/android_q_forgetpwd";
        try {
            // The identifier is saved to shared preferences before the request starts, so it is
            // stored even if the request fails; AntiTheftActivity later reads it under the same
            // key.
            SharedPreference.setStringValue(CommonUtils.IMEI, imei, getApplicationContext());
            // ForgotPassQ receives six positional arguments in this order: endpoint, email,
            // password, device name, identifier, OS release.
            new ForgotPassQ(progressBar, this).execute(url, Email.getText().toString().trim(), Password.getText().toString().trim(), getDeviceName(), imei, os);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AndroidQForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
        }
    }

    public void GetIMEI() {
        imei = FetchIMEI.getUniqueIMEIId(AndroidQForgotPasswordActivity.this);
    }

    /**
     * Empty or null input fails before the pattern runs; otherwise the whole text must match the
     * platform email pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline;
     * a connection that is still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus in the
     * given activity.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Inner (non-static) task, so its toasts and strings come from the enclosing activity; the
     * progress bar is shown before the request and hidden on every result branch.
     */
    public class SendPassword extends AsyncTask<String, String, JSONObject> {
        ProgressBar progressBar_pro;
        Activity activity;
        /**
         * Set by doInBackground and returned from it, so it is the same object later passed to
         * onPostExecute; it stays null if the request throws.
         */
        private JSONObject json;

        public SendPassword(ProgressBar progressBar_pro, Activity activity) {
            this.progressBar_pro = progressBar_pro;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar_pro.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json != null && json.getString("response").equalsIgnoreCase("success")) {
                    progressBar_pro.setVisibility(View.GONE);
                    Toast.makeText(AndroidQForgotPasswordActivity.this, this.json.getString("message"), Toast.LENGTH_SHORT).show();

                } else if (json != null && json.getString("response").equalsIgnoreCase("failure")) {
                    progressBar_pro.setVisibility(View.GONE);
                    Toast.makeText(AndroidQForgotPasswordActivity.this, this.json.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    progressBar_pro.setVisibility(View.GONE);
                    Toast.makeText(activity, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                progressBar_pro.setVisibility(View.GONE);
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                if (params[1] != null) {
                    parameters.add(new BasicNameValuePair("email_id", params[1]));
                }
                if (params[2] != null) {
                    parameters.add(new BasicNameValuePair("phone_model", params[2]));
                }
                json = RestJsonClient.post(params[0], parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
