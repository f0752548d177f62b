/*
 * Signs a user in with a country code, mobile number, password and a code field, sending them with
 * a device id to a login task. On creation it asks for any missing runtime permissions, and the
 * answer to that request triggers reading the device id. It then loads the country-code list from
 * a Retrofit service into the autocomplete box. The submit button checks the fields, looks up the
 * typed country in countryCodeList to set Phonecode, checks connectivity, and hands off to
 * LoginAsyncQ on Android 10 and above or to LoginAsyncTask below that. Network failures show an
 * indefinite snackbar whose Retry action repeats the failed step.
 */
package com.fenberio.thiefguard.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.adapter.CountryCodeAdapter;
import com.fenberio.thiefguard.asynctasks.LoginAsyncQ;
import com.fenberio.thiefguard.asynctasks.LoginAsyncTask;
import com.fenberio.thiefguard.asynctasks.RetrofitClient;
import com.fenberio.thiefguard.asynctasks.model.CountryCodePost;
import com.fenberio.thiefguard.asynctasks.model.CountryCodeResult;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.FetchIMEI;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private ImageView appLogo, back_button;
    private TextView loginDetails, enterValues, password, forgotPassword;
    private TextView mobile;
    private EditText et_code,editTextMobileNo, editTextpassword;
    ProgressBar progressBar_pro;
    private Button submit;
    private ProgressDialog pDialog;
    private AppCompatAutoCompleteTextView CountryCodeAutoComplete;
    String myVersion = "";
    /**
     * Request code for the permission request; onRequestPermissionsResult acts only on this value,
     * so the two must stay in step.
     */
    private int All_Permission = 111;
    String mobileString = "+880";
    int sdkVersion;
    /**
     * Device id read by GetIMEI; it is sent at login only when the stored imei value is empty.
     */
    String imeiPhone;
    private CountryCodeAdapter countryCodeAdapter = null;
    /**
     * After a successful fetch, index 0 is a placeholder row with code "0", followed by the
     * server's entries; the adapter and the submit lookup both read this same list.
     */
    private ArrayList<CountryCodeResult> countryCodeList = new ArrayList<>();
    /**
     * Holds "+" plus the matched code after a submit lookup, or is empty; it is cleared each time
     * the adapter is reloaded.
     */
    private String Phonecode = "";
    RelativeLayout main_lay1,main_lay;
    /**
     * Read from preferences in onCreate; when it is not empty, this is the id sent at login
     * instead of imeiPhone.
     */
    public static String imei;
    /**
     * Any of these still denied are requested together under All_Permission. The result handler
     * then reads the device id, whatever was granted.
     */
    String[] allReqPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    String os;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        Log.e("user", "onCreate: "+SharedPreference.getStringValue(CommonUtils.USER_LOGGEDIN, "", getApplicationContext()));

        // Runs before the views are bound; it, and the permission answer that follows, only read
        // and store the device id.
        checkAllNecessaryPermissions();


        appLogo = findViewById(R.id.imgVw_logo_login);
        loginDetails = findViewById(R.id.txtVw_LoginDetails);
        enterValues = findViewById(R.id.txtVW_EnterValues);
        mobile = findViewById(R.id.txtVw_MobileNo);
        et_code = findViewById(R.id.et_code);
        // Read under the IMEI key; an empty result makes CompleteRegistration fall back to
        // imeiPhone.
        imei  = SharedPreference.getStringValue(CommonUtils.IMEI, "", LoginActivity.this);
        password = findViewById(R.id.txtVw_Password);
        forgotPassword = findViewById(R.id.txtVw_forgotPwd);
        editTextMobileNo = findViewById(R.id.edtTxt_MobileNo);
        editTextpassword = findViewById(R.id.edtTxt_Password);
        CountryCodeAutoComplete = findViewById(R.id.CountryCodeAutoComplete);
        // Snackbars from gotoSubmit, goToForgotcode and getError are anchored on this view, so it
        // must be bound before getCountryPhoneCode runs.
        main_lay = findViewById(R.id.main_lay1);
        submit = findViewById(R.id.btn_submit);
        back_button =findViewById(R.id.back_button);
        try {
            // myVersion is passed to LoginAsyncQ as its last argument.
            myVersion = android.os.Build.VERSION.RELEASE;
            sdkVersion = android.os.Build.VERSION.SDK_INT;
        }catch (Exception e){
            e.printStackTrace();
        }
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForgotcode();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        progressBar_pro = findViewById(R.id.progressBar_pro);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The checks run in order and stop at the first failure: an empty number, a
                    // number of fewer than 10 characters after trimming (for example "12345"), an
                    // empty password, then an empty code field.
                    if (editTextMobileNo.getText().toString().trim().equalsIgnoreCase("")) {

                        Toast.makeText(LoginActivity.this, getString(R.string.entermobile), Toast.LENGTH_SHORT).show();
                    }else if (editTextMobileNo.getText().toString().trim().length() < 10) {

                        Toast.makeText(LoginActivity.this, getString(R.string.entercorrectmobile), Toast.LENGTH_SHORT).show();
                    }
                    else if (editTextpassword.getText().toString().trim().equalsIgnoreCase("")) {

                        Toast.makeText(LoginActivity.this, getString(R.string.pleaseenterpassword), Toast.LENGTH_SHORT).show();
                    }
                    else if (et_code.getText().toString().trim().equalsIgnoreCase("")) {

                        Toast.makeText(LoginActivity.this, R.string.pleasecode, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A password of 6 or more trimmed characters passes; only then is the
                        // country looked up.
                        if (editTextpassword.getText().toString().trim().length() >= 6) {

                            // Each row that does not match resets Phonecode, and a match breaks
                            // out of the loop, so the result comes from the first match or is
                            // empty when nothing matches. If the list is empty, the loop does not
                            // run and Phonecode keeps its earlier value.
                            for (CountryCodeResult countryCode : countryCodeList) {
                                // The typed text matches either the numeric code or the country
                                // name, ignoring case. A match on the placeholder row gives "+0",
                                // which is refused below.
                                if (countryCode.getPhonecode().equalsIgnoreCase(CountryCodeAutoComplete.getText().toString())
                                        || countryCode.getNicename().equalsIgnoreCase(CountryCodeAutoComplete.getText().toString())) {
                                    Phonecode = "+" + countryCode.getPhonecode();
                                    break;
                                } else {
                                    Phonecode = "";
                                }
                            }


                            // Example: typing "880" gives "+880", which passes here;
                            // CompleteRegistration then puts it in front of the number, so
                            // "1700000000" is sent as "+8801700000000".
                            if (!Phonecode.isEmpty() && !Phonecode.equals("+0")) {
                                gotoSubmit();

                            } else {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.SelectCountryCode), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "Please Enter Password more than 6 digits...", Toast.LENGTH_SHORT).show();

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Started last, after CountryCodeAutoComplete and main_lay are bound, because the response
        // fills the first and a failure anchors a snackbar on the second.
        getCountryPhoneCode();
    }



    /**
     * With all six permissions granted, reads the device id at once. On SDK 23 and above, a
     * missing one is requested first, and the device id is read when the answer comes.
     */
    public void checkAllNecessaryPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
                // Collects only the permissions not yet granted, keeping the array's order.
                for (String p : allReqPermissions) {
                    if (!checkPermission(p)) {
                        listPermissionsNeeded.add(p);
                    }
                }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && listPermissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    All_Permission);
            }else {
            GetIMEI();
            }

    }

    /**
     * Reads the device id through FetchIMEI into imeiPhone and stores it under the IMEI1 key; it
     * is called once the permissions are settled.
     */
    public void GetIMEI(){

       imeiPhone = FetchIMEI.getUniqueIMEIId(LoginActivity.this);
       SharedPreference.setStringValue(CommonUtils.IMEI1, imeiPhone, getApplicationContext());

    }


    /**
     * Starts the login only when a network is connected or connecting. Otherwise the snackbar's
     * Retry runs this check again, so a retry goes straight to login once the device is online.
     */
    private void gotoSubmit() {

        if (isOnline())//Internet connection available
        {
            CompleteRegistration();

        } else//No internet connection available
        {
            Snackbar.make(main_lay, getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSubmit();
                }
            }).setActionTextColor(getResources().getColor(
                    android.R.color.holo_red_dark)).show();
        }
    }

    /**
     * Opens one of two forgot-password screens. The split at "above P" is the same API 29 boundary
     * as the Q check in CompleteRegistration.
     */
    private void goToForgotcode(){
        try {

            if (isOnline())//Internet connection available
            {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    startActivity(new Intent(LoginActivity.this, AndroidQForgotPasswordActivity.class));
                }else {
                    startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                }
            } else//No internet connection available
            {
                Snackbar.make(main_lay, getResources().getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToForgotcode();
                    }
                }).setActionTextColor(getResources().getColor(
                        android.R.color.holo_red_dark)).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while starting the screen is reported with the no-connection text.
            Toast.makeText(LoginActivity.this, getString(R.string.NoInternetConnection) + " ...",Toast.LENGTH_LONG).show();
        }
    }




    /**
     * Stores the code field under CODE first, then starts the login task. The full number is
     * Phonecode plus the trimmed mobile text. LoginAsyncQ takes the endpoint, number, code, device
     * name, id, password and OS release, in that order. LoginAsyncTask takes the number, password,
     * code and id, so the argument order differs between the two.
     */
    private void CompleteRegistration() {

        try {

            Log.e("Registration", "MobileNumber: "+editTextMobileNo.getText().toString().trim());
            SharedPreference.setAParameter(getApplicationContext(), CommonUtils.CODE, et_code.getText().toString().trim());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                // imeiPhone is set by GetIMEI, after a full grant or the answer to the request.
                if (imei.isEmpty()){
                    new LoginAsyncQ(progressBar_pro, LoginActivity.this).execute("https://admin.app-backend.example/api/android_q_login",
                            Phonecode + editTextMobileNo.getText().toString().trim(),
                            et_code.getText().toString().trim(),
                            getDeviceName(),
                            imeiPhone,
                            editTextpassword.getText().toString().trim(),
                            myVersion);

                }else {
                    new LoginAsyncQ(progressBar_pro, LoginActivity.this).execute("https://admin.app-backend.example/api/android_q_login",
                            Phonecode + editTextMobileNo.getText().toString().trim(),
                            et_code.getText().toString().trim(),
                            getDeviceName(),
                            imei,
                            editTextpassword.getText().toString().trim(),
                            myVersion);

                }
            }else {
            // Same choice of id as the branch above: the stored imei when it is set, otherwise
            // imeiPhone.
            if (imei.isEmpty()){
                new LoginAsyncTask(progressBar_pro, LoginActivity.this, submit)
                        .execute(Phonecode + editTextMobileNo.getText().toString().trim(),
                                editTextpassword.getText().toString().trim(),
                                et_code.getText().toString().trim(),
                                imeiPhone);
            }else{
                new LoginAsyncTask(progressBar_pro, LoginActivity.this, submit)
                        .execute(Phonecode + editTextMobileNo.getText().toString().trim(),
                                editTextpassword.getText().toString().trim(),
                                et_code.getText().toString().trim(),
                                imei);
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, getString(R.string.NoInternetConnection) + " ...",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Leaves out the maker when the model already starts with it, ignoring case: "HTC" with "HTC
     * One" gives "HTC One", while "Google" with "Pixel" gives "Google Pixel".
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
     * Upper-cases only the first character and leaves the rest unchanged, so "lge" becomes "Lge";
     * null or empty input gives an empty string.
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

    /**
     * Treats a network that is still connecting as online; no active network, or any exception,
     * gives false.
     */
    public boolean isOnline() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            if (nInfo != null && nInfo.isConnectedOrConnecting()) {
                //We are  connected to a network
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Shows a cancelable loading dialog, then fetches the codes asynchronously; both callbacks
     * dismiss the dialog before doing anything else.
     */
    public void getCountryPhoneCode() {
        try {

            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.setMessage(getResources().getString(R.string.loading));

            pDialog.show();
            Call<CountryCodePost> call = RetrofitClient.getPostService().getCountryPhoneCode("code");
            call.enqueue(new Callback<CountryCodePost>() {
                @Override
                public void onResponse(Call<CountryCodePost> call, Response<CountryCodePost> response) {
                    try {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Only a successful HTTP reply whose body says "success" (case ignored)
                        // and carries a non-null, non-empty list reaches loadCountryCode; every
                        // other path shows getError.
                        if (response.isSuccessful()) {
                            CountryCodePost countryCodePost = response.body();
                            if (countryCodePost != null) {
                                if (countryCodePost.getResponse() != null) {
                                    if (countryCodePost.getResponse().equalsIgnoreCase("success")) {
                                        if (countryCodePost.getCountryCodeResultArrayList() != null) {
                                            // The list is cleared and the placeholder added before
                                            // the size check, so an empty server list leaves only
                                            // the placeholder and the adapter is not reloaded.
                                            countryCodeList.clear();
                                            CountryCodeResult result = new CountryCodeResult();
                                            result.setNicename("Select Country Code");
                                            result.setPhonecode("0");
                                            countryCodeList.add(result);
                                            ArrayList<CountryCodeResult> countryCodeResults = countryCodePost.getCountryCodeResultArrayList();
                                            if (countryCodeResults.size() > 0) {
                                                countryCodeList.addAll(countryCodeResults);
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
                    } catch (Exception ex) {
                        getError(getString(R.string.FailedtoloadCountryCode));
                    }
                }

                @Override
                public void onFailure(Call<CountryCodePost> call, Throwable t) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    getError(getString(R.string.FailedtoloadCountryCode));
                }
            });

        } catch (Exception ex) {
            getError(getString(R.string.FailedtoloadCountryCode));
        }

    }

    /**
     * Indefinite snackbar whose Retry runs the whole fetch again, including a new loading dialog.
     */
    private void getError(String message) {
        Snackbar.make(main_lay, message, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCountryPhoneCode();
            }
        }).setActionTextColor(getResources().getColor(
                android.R.color.holo_red_dark)).show();
    }

    /**
     * Clears any earlier match, so a reloaded list requires a new lookup, then binds a fresh
     * adapter over countryCodeList.
     */
    private void loadCountryCode() {
        Phonecode = "";

        countryCodeAdapter = new CountryCodeAdapter(LoginActivity.this, R.layout.spinner_list_item, countryCodeList);
        CountryCodeAutoComplete.setAdapter(countryCodeAdapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Ignores grantResults: once answered, the device id is read with what was granted, and
        // nothing is asked again.
        if (requestCode == All_Permission) {
            GetIMEI();
        } else {
            // Other request codes are passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    private boolean checkPermission(String permission) {
        return (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

}
