/*
 * Lets a user ask for a forgotten code by entering a country and a mobile number, then sends them
 * with a device id to a remote endpoint. onCreate wires the views and, in order, asks for the
 * phone-state permission (which sets imei) and starts an async Retrofit fetch of country codes.
 * The fetched list is shared state: it fills the autocomplete adapter and is scanned again on each
 * submit to turn the typed country text into Phonecode. Submit checks the input, checks
 * connectivity, then hands the joined number and imei to ForgotPasswordAsynk. Each network failure
 * shows an indefinite Snackbar whose Retry action repeats the failed step.
 */
package com.fenberio.thiefguard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.adapter.CountryCodeAdapter;
import com.fenberio.thiefguard.asynctasks.ForgotPasswordAsynk;
import com.fenberio.thiefguard.asynctasks.RetrofitClient;
import com.fenberio.thiefguard.asynctasks.model.CountryCodePost;
import com.fenberio.thiefguard.asynctasks.model.CountryCodeResult;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.FetchIMEI;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {
    TextView titleText, forgotpass_submit;
    EditText forgotpass_imei;
    EditText forgotpass_mobile;
    ImageView back_button;
    ProgressBar progressBar_pro;
    RelativeLayout main_lay;
    String mobileString = "+880";
    /**
     * Dial prefix such as "+880" resolved by the submit handler; loadCountryCode resets it to
     * empty, and it is prepended to the typed number in ForgotCode.
     */
    private String Phonecode = "";
    /**
     * Set only by GetIMEI, either at startup when the permission is already granted or later in
     * onRequestPermissionsResult; until then it is null.
     */
    String imei;
    private ProgressDialog pDialog;
    private AppCompatAutoCompleteTextView CountryCodeAutoComplete;
    private CountryCodeAdapter countryCodeAdapter = null;
    /**
     * Index 0 is a placeholder row with phonecode "0"; the server's rows follow it. Cleared and
     * rebuilt on every successful load, so repeated Retry loads do not duplicate entries.
     */
    private ArrayList<CountryCodeResult> countryCodeList = new ArrayList<CountryCodeResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setSupportActionBar(findViewById(R.id.toolbar));
        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.forgotcode));
        CheckPermissionAndStartIntent();
        forgotpass_mobile = findViewById(R.id.forgotpass_mobile);
        progressBar_pro = findViewById(R.id.progressBar_pro);
        main_lay = findViewById(R.id.main_lay1);
        CountryCodeAutoComplete = findViewById(R.id.CountryCodeAutoComplete);

        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        forgotpass_submit = findViewById(R.id.forgotpass_submit);
        forgotpass_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(forgotpass_mobile.getText().toString().trim().equalsIgnoreCase("")){
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.entermobile), Toast.LENGTH_SHORT).show();
                    }else{
                        // The length is taken after trimming, so "1234567890" (10 characters)
                        // passes and "123456789" (9) shows the correct-number message.
                        if(forgotpass_mobile.getText().toString().trim().length() >= 10){
                            hideKeyboard(ForgotPasswordActivity.this);
                            // Match the entered text against either the dial code or the country name
                            for (CountryCodeResult codeResult : countryCodeList) {
                                // The whole autocomplete text must equal one row's phonecode or
                                // nicename, ignoring case; typing "880" or that row's full
                                // nicename both resolve, while a partial name like "Bangla"
                                // matches nothing.
                                if (codeResult.getPhonecode().equalsIgnoreCase(CountryCodeAutoComplete.getText().toString())
                                         || codeResult.getNicename().equalsIgnoreCase(CountryCodeAutoComplete.getText().toString())) {
                                    Phonecode = "+" + codeResult.getPhonecode();
                                    break;
                                } else {
                                    // Resetting on each miss means that when no row matches, the
                                    // last iteration leaves Phonecode empty, so a match from an
                                    // earlier click cannot survive.
                                    Phonecode = "";
                                }
                            }

                            // An empty Phonecode means nothing in the loaded list matched. This
                            // also covers the list never having loaded, because loadCountryCode
                            // clears Phonecode and the loop does not run over an empty list.
                            // "+0" is the placeholder row, which is no country.
                            if (Phonecode.isEmpty() || Phonecode.equals("+0")) {
                                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.SelectCountryCode), Toast.LENGTH_SHORT).show();
                            } else {
                                goToSubmit();
                            }
                        }else{
                            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.entercorrectmobile), Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch(Exception e){
                    // Any exception in the handler ends here and is reported with the
                    // no-connection message, whatever its cause.
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();
                }
            }
        });

        getCountryPhoneCode();
    }

    /**
     * Checks connectivity only at the moment of the click; the Retry action re-enters this method,
     * so the check runs again before the request is sent.
     */
    private void goToSubmit() {
        if (isOnline()) {
            ForgotCode();
        } else {
            Snackbar.make(main_lay, getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToSubmit();
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_dark))
                    .show();
        }
    }


    /**
     * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
     * printed, so the keyboard is simply left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves imei under CommonUtils.IMEI before starting the task. The task gets the endpoint URL,
     * the full number and imei; with Phonecode "+880" and input " 1234567890 " the number sent is
     * "+8801234567890". The progress bar is passed so the task can show its own progress.
     */
    public void ForgotCode(){
        try{
            SharedPreference.setStringValue(CommonUtils.IMEI, imei, getApplicationContext());
            new ForgotPasswordAsynk(progressBar_pro, this).execute("https://admin.service.example/api/forgetpwd", Phonecode+forgotpass_mobile.getText().toString().trim(),imei);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.NoInternetConnection)+ " ...", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Request code 1 ties this request to the case handled in onRequestPermissionsResult.
     */
    private void CheckPermissionAndStartIntent() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            GetIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Granting reads the id; denying closes the screen. An empty result array, which
            // occurs when the request is interrupted, matches neither branch, so the screen stays
            // open with imei unset.
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GetIMEI();
                }
                else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                }
                return;
        }
    }

    public void GetIMEI() {
        imei= FetchIMEI.getUniqueIMEIId(this);
    }
    /**
     * A missing active network gives null and therefore false; a network still connecting counts
     * as online. Any exception while asking the system also yields false.
     */
    public boolean isOnline() {
        NetworkInfo netInfo = null;
        boolean statusNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = cm.getActiveNetworkInfo();
            statusNetwork = (netInfo != null && netInfo.isConnectedOrConnecting());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusNetwork;
    }
    /**
     * Shows a cancellable loading dialog, then queues the request asynchronously so onCreate
     * returns at once. Every outcome dismisses the dialog (if still showing) and either loads the
     * adapter or calls getError, so each failure path offers a Retry.
     */
    public void getCountryPhoneCode() {
        try {
            pDialog = new ProgressDialog(this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.setMessage(getResources().getString(R.string.loading));
            pDialog.show();
            // The literal "code" is the single argument the service method takes.
            Call<CountryCodePost> call = RetrofitClient.getPostService().getCountryPhoneCode("code");
            call.enqueue(new Callback<CountryCodePost>() {
                @Override
                public void onResponse(Call<CountryCodePost> call, Response<CountryCodePost> response) {
                    try {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            CountryCodePost post = response.body();
                            if (post != null) {
                                if (post.getResponse() != null) {
                                    if (post.getResponse().equalsIgnoreCase("success")) {
                                        if (post.getCountryCodeResultArrayList() != null) {
                                            // Clearing first keeps the placeholder at index 0 even
                                            // after a second load through Retry.
                                            countryCodeList.clear();
                                            CountryCodeResult codeResult = new CountryCodeResult();
                                            codeResult.setNicename("Select Country Code");
                                            codeResult.setPhonecode("0");
                                            countryCodeList.add(codeResult);
                                            ArrayList<CountryCodeResult> arrayList = post.getCountryCodeResultArrayList();
                                            // With an empty server list, countryCodeList keeps
                                            // only the placeholder and the adapter is not
                                            // replaced, so a later submit can resolve nothing but
                                            // "+0", which is rejected.
                                            if (arrayList.size() > 0) {
                                                countryCodeList.addAll(arrayList);
                                                loadCountryCode();
                                            } else {
                                                getError(getString(R.string.FailedtoloadCountryCode));
                                            }
                                        } else {
                                            getError(getString(R.string.FailedtoloadCountryCode));
                                        }
                                    } else {
                                        getError(getString(R.string.FailedtoloadCountryCode));
                                    }
                                } else {
                                    getError(getString(R.string.FailedtoloadCountryCode));
                                }
                            } else {
                                getError(getString(R.string.FailedtoloadCountryCode));
                            }
                        } else {
                            getError(getString(R.string.FailedtoloadCountryCode));
                        }
                    } catch (Exception e) {
                        // Covers exceptions thrown while reading the body, such as those from the
                        // getters, and turns them into the same retryable error.
                        getError(getString(R.string.FailedtoloadCountryCode));
                    }

                }
                @Override
                public void onFailure(Call<CountryCodePost> call, Throwable t) {
                    // The dialog is cancellable, so the user may already have dismissed it;
                    // isShowing avoids dismissing it twice.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    getError(getString(R.string.FailedtoloadCountryCode));
                }
            });

        } catch (Exception e) {
            getError(getString(R.string.FailedtoloadCountryCode));
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the message until the user acts or another Snackbar replaces it.
     * Retry runs the whole country-code fetch again, including a new loading dialog.
     */
    private void getError(String s) {
        Snackbar.make(main_lay, s, Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.Retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCountryPhoneCode();
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_dark))
                .show();
    }

    private void loadCountryCode() {
        // Clears any previous prefix so the user's selection is resolved afresh against the newly
        // loaded list on the next submit.
        Phonecode = "";
        // A new adapter is built on every load, bound to the shared list object that the submit
        // loop also reads.
        countryCodeAdapter = new CountryCodeAdapter(ForgotPasswordActivity.this, R.layout.spinner_list_item, countryCodeList);
        CountryCodeAutoComplete.setAdapter(countryCodeAdapter);
    }
}
