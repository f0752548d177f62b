package com.fenberio.thiefguard.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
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
 * Recovers an account by email and device details, stores the subscription data from the reply and
 * opens the dashboard.
 */
public class ForgotPassQ extends AsyncTask<String, String, JSONObject>
{
    ProgressBar progressBar_pro;

    public ForgotPassQ(ProgressBar progressBar_pro, Activity activity) {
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
            // params[0] is the endpoint URL; params[1..5] are email, code name, phone model, IMEI
            // and OS. Null values are left out of the request.
            if(params[1] != null)
                postParameters.add(new BasicNameValuePair("email_id", params[1]));

            if(params[2] != null)
                postParameters.add(new BasicNameValuePair("code_name", params[2]));

            if(params[3] != null)
                postParameters.add(new BasicNameValuePair("phone_model", params[3]));

            if(params[4] != null)
                postParameters.add(new BasicNameValuePair("imei_no", params[4]));

            if(params[5] != null)
                postParameters.add(new BasicNameValuePair("os", params[5]));


            json = RestJsonClient.post(params[0], postParameters);
            Log.e("JSON","doInBackground: "+json);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        try {

            // A null reply, an unexpected "response" value or any exception all end up showing the
            // no-connection message.
            if(json != null && json.getString("response")
                    .equalsIgnoreCase("success")){
                String usedDate = json.getString("used_date");
                String expireDate = json.getString("expire_date");
                String is_free = json.getString("is_free");
                String appValidity = json.getString("validity");

                // A validity of "0" is stored as "Lifetime".
                if(appValidity.equals("0"))
                    appValidity = "Lifetime";

                SharedPreference.setStringValue(CommonUtils.is_free,is_free,activity);
                // Drops the last 8 characters of the date; a used_date shorter than 8 characters
                // throws and lands in the catch, so nothing after this is saved.
                SharedPreference.setStringValue(CommonUtils.START_DATE,usedDate.substring(0,usedDate.length()-8),activity.getApplicationContext());
                // The expiry date is only cut and stored when it is long enough, so a short or
                // empty value leaves END_DATE unchanged.
                if(expireDate.length() > 7)
                    SharedPreference.setStringValue(CommonUtils.END_DATE,expireDate.substring(0,expireDate.length()-8),activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.APP_VALIDITY,appValidity,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.USER_LOGGEDIN,"LoggedIN",activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_MOBILE_NEW,json.getString("mobile"),activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_EMAIL,json.getString("email"),activity.getApplicationContext());

                Intent i = new Intent(activity.getApplicationContext(), DashboardActivity.class);
                // finishAffinity clears this task's activities before the dashboard starts, so
                // back does not return to the recovery screens.
                activity.finishAffinity();
                activity.startActivity(i);

            }else if (json != null && json.getString("response")
                    .equalsIgnoreCase("failure")) {

                progressBar_pro.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.wrongDetails), Toast.LENGTH_SHORT).show();
            }
            else{
                progressBar_pro.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection)+" ...", Toast.LENGTH_LONG).show();

            }
        }catch (Exception e) {
            progressBar_pro.setVisibility(View.GONE);
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.NoInternetConnection)+" ...", Toast.LENGTH_LONG).show();

        }
    }
}
