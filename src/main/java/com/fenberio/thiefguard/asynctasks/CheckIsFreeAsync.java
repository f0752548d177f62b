package com.fenberio.thiefguard.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenberio.thiefguard.activities.RegisterActivity;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.RestJsonClient;
import com.fenberio.thiefguard.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a demo or free user against the server and, on a "failure" reply, logs the user out and
 * sends them to registration.
 */
public class CheckIsFreeAsync extends AsyncTask<String, String, JSONObject>
{
    Activity activity;
    private final String mobile;
    private final String imei;
    private final String is_free;
    private JSONObject json;

    public CheckIsFreeAsync(Activity activity, String mobile, String imei, String is_free)
    {
        this.activity = activity;
        this.mobile = mobile;
        this.imei = imei;
        this.is_free = is_free;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("mobile",mobile));
        postParameters.add(new BasicNameValuePair("imei",imei));
        postParameters.add(new BasicNameValuePair("is_free",is_free));
        json = RestJsonClient.post("https://admin.thiefguardbd.com/index.php/api/demo_customer_validation", postParameters);

        return json;
    }
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        String message = "";

        try {

            // A "success" reply deliberately does nothing, leaving the current screen in place.
            if(json != null && json.getString("response")
                    .equalsIgnoreCase("success"))
            {

            }else if(jsonObject != null && jsonObject.getString("response").equalsIgnoreCase("failure"))
            {
                // getString throws if "message" is absent, which skips the logout below; the null
                // check never fires because getString does not return null.
                message = jsonObject.getString("message");

                if(message != null)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                // Clearing the logged-in flag before starting RegisterActivity keeps the user
                // logged out even if they return, and finish() removes this screen from the back
                // stack.
                SharedPreference.setStringValue(CommonUtils.USER_LOGGEDIN,"",activity);
                Intent i = new Intent(activity, RegisterActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
