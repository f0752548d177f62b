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
 * Logs in with mobile, password and device details, then stores the subscription data and the
 * mobile and IMEI that were sent.
 */
public class LoginAsyncQ extends AsyncTask<String, String, JSONObject>
{
    ProgressBar progressBar_pro;

    public LoginAsyncQ(ProgressBar progressBar_pro, Activity activity) {
        this.progressBar_pro = progressBar_pro;
        this.activity = activity;
    }

    Activity activity;
    private JSONObject json;
    /**
     * Kept from doInBackground so onPostExecute stores the values that were actually sent, not
     * values from the reply.
     */
    String mobile,imei;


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
            // params[0] is the URL; params[1..6] are mobile, code name, phone model, IMEI,
            // password and OS. Null values are skipped, and then mobile and imei stay null.
            if(params[1] != null) {
                postParameters.add(new BasicNameValuePair("mobile_no", params[1]));
                mobile = params[1];
            }

            if(params[2] != null)
                postParameters.add(new BasicNameValuePair("code_name", params[2]));

            if(params[3] != null)
                postParameters.add(new BasicNameValuePair("phone_model", params[3]));

            if(params[4] != null){
                postParameters.add(new BasicNameValuePair("imei_no", params[4]));
                imei = params[4];
            }

            if(params[5] != null)
                postParameters.add(new BasicNameValuePair("password", params[5]));

            if(params[6] != null)
                postParameters.add(new BasicNameValuePair("os", params[6]));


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

            if(json != null && json.getString("response")
                    .equalsIgnoreCase("success")) {

                String usedDate = json.getString("used_date");
                String expireDate = json.getString("expire_date");
                String is_free = json.getString("is_free");
                String appValidity = json.getString("validity");

                if(appValidity.equals("0"))
                    appValidity = "Lifetime";

                SharedPreference.setStringValue(CommonUtils.is_free,is_free,activity);
                // A used_date shorter than 8 characters throws here, so the user is not marked
                // logged in.
                SharedPreference.setStringValue(CommonUtils.START_DATE,usedDate.substring(0,usedDate.length()-8),activity.getApplicationContext());
                if(expireDate.length() > 7)
                    SharedPreference.setStringValue(CommonUtils.END_DATE,expireDate.substring(0,expireDate.length()-8),activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.APP_VALIDITY,appValidity,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.USER_LOGGEDIN,"LoggedIN",activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_MOBILE_NEW,mobile,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.IMEI,imei,activity.getApplicationContext());

                Intent i = new Intent(activity.getApplicationContext(), DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK replaces the whole back stack with the dashboard.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
