package com.fenberio.thiefguard.asynctasks;

import android.os.AsyncTask;

import com.fenberio.thiefguard.utility.RestJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the app name, IMEI and FCM token to the server; the reply is returned but nothing here
 * acts on it.
 */
public class FCMRegisterTask extends AsyncTask<String, String, JSONObject> {

    private JSONObject json;
    @Override
    protected JSONObject doInBackground(String... params) {

        List<NameValuePair> postParameters;

        try {
            postParameters = new ArrayList<NameValuePair>();
            // Expects exactly three params in this order: app name, IMEI, token. A null entry is
            // left out of the request rather than sent empty.
            if(params[0] != null)
                postParameters.add(new BasicNameValuePair("app_name", params[0]));
            if(params[1] != null)
                postParameters.add(new BasicNameValuePair("imei_no", params[1]));
            if(params[2] != null)
                postParameters.add(new BasicNameValuePair("fcm_token", params[2]));

            json = RestJsonClient.post("https://admin.thiefguardbd.com/api/store_fcm_token", postParameters);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }
}
