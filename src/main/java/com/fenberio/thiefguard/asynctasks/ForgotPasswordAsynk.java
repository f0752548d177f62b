package com.fenberio.thiefguard.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.activities.DashboardActivity;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.RestJsonClient;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Recovers an account by mobile number and IMEI, stores the subscription data from the reply and
 * opens the dashboard.
 */
public class ForgotPasswordAsynk extends AsyncTask<String, String, JSONObject> {

    ProgressBar progressBar_pro;

    public ForgotPasswordAsynk(ProgressBar progressBar_pro, Activity activity) {
        this.progressBar_pro = progressBar_pro;
        this.activity = activity;
    }

    Activity activity;
    private JSONObject json;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar_pro.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        List<NameValuePair> postParameters;

        try {
            postParameters = new ArrayList<>();
            // params[0] is the endpoint URL, params[1] the mobile number and params[2] the IMEI;
            // null values are left out.
            if (params[1] != null)
                postParameters.add(new BasicNameValuePair("mobile", params[1]));
            if (params[2] != null)
                postParameters.add(new BasicNameValuePair("imei_no", params[2]));

            json = RestJsonClient.post(params[0], postParameters);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {

            if (json != null && json.getString("response")
                    .equalsIgnoreCase("success")) {
                // The progress bar is hidden before parsing here, unlike the other success paths,
                // so it is not stuck visible if parsing fails.
                progressBar_pro.setVisibility(View.GONE);
                String usedDate = json.getString("used_date");
                String expireDate = json.getString("expire_date");
                String is_free = json.getString("is_free");
                String appValidity = json.getString("validity");

                if(appValidity.equals("0"))
                    appValidity = "Lifetime";

                SharedPreference.setStringValue(CommonUtils.is_free, is_free, activity);
                // Cuts the last 8 characters; a used_date shorter than 8 characters throws, and
                // the catch shows the no-connection toast with nothing saved.
                SharedPreference.setStringValue(CommonUtils.START_DATE, usedDate.substring(0, usedDate.length() - 8), activity.getApplicationContext());
                // END_DATE is written only when expire_date is long enough to cut.
                if (expireDate.length() > 7)
                    SharedPreference.setStringValue(CommonUtils.END_DATE, expireDate.substring(0, expireDate.length() - 8), activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.APP_VALIDITY, appValidity, activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.USER_LOGGEDIN, "LoggedIN", activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_MOBILE_NEW, json.getString("mobile"), activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_EMAIL, json.getString("email"), activity.getApplicationContext());

                Intent i = new Intent(activity.getApplicationContext(), DashboardActivity.class);
                activity.finishAffinity();
                activity.startActivity(i);

            } else if (json!=null && json.getString("response")
                    .equalsIgnoreCase("failure")) {
                progressBar_pro.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.wrongDetails), Toast.LENGTH_SHORT).show();
            }else {
                progressBar_pro.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            progressBar_pro.setVisibility(View.GONE);
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection) + " ...", Toast.LENGTH_LONG).show();

        }
    }
}
