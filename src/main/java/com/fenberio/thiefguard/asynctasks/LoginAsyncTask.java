package com.fenberio.thiefguard.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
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
 * Logs in with mobile, password and IMEI against a fixed endpoint, then saves the login state and
 * opens a fresh dashboard task.
 */
public class LoginAsyncTask extends AsyncTask<String, String, JSONObject> {
    ProgressBar progressBar_pro;
    TextView submit;

    public LoginAsyncTask(ProgressBar progressBar_pro, Activity activity, TextView submit) {
        this.progressBar_pro = progressBar_pro;
        this.activity = activity;
        this.submit = submit;
    }

    Activity activity;
    private JSONObject json;
    /**
     * The mobile, password and IMEI that were sent, and the stored code; saved on success.
     */
    String mobile,password,imei,code;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar_pro.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        List<NameValuePair> postParameters;

        try {
            // The stored code is read before the request and written back unchanged on success.
            code = SharedPreference.getStringValue(CommonUtils.CODE,"",activity);

            postParameters = new ArrayList<>();
            // params[0] is mobile, params[1] password, params[3] IMEI. params[2] is only logged,
            // but at least four params are needed or this throws and null is returned.
            if(params[0] != null) {
                postParameters.add(new BasicNameValuePair("mobile", params[0]));
                mobile = params[0];
            }

            if(params[1] != null){
                postParameters.add(new BasicNameValuePair("password", params[1]));
                password = params[1];
            }

            if(params[3] != null){
                postParameters.add(new BasicNameValuePair("imei_no", params[3]));
                imei = params[3];
            }


            json = RestJsonClient.post("https://admin.thiefguardbd.com/api/android_login", postParameters);
            Log.e("ContentValues", "params[2]:"+params[2]+"params[3]:"+params[3]);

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
                SharedPreference.setStringValue(CommonUtils.USER_LOGGEDIN,"LoggedIN",activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.ALTERNATE_MOBILE_NEW,mobile,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.PASSWORD,password,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.IMEI,imei,activity.getApplicationContext());
                SharedPreference.setStringValue(CommonUtils.CODE,code,activity.getApplicationContext());

                Intent i = new Intent(activity, DashboardActivity.class);
                // CLEAR_TASK already removes this activity with the old task; finish() below also
                // ends it directly.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                activity.finish();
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
