package com.fenberio.thiefguard.asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.utility.RestJsonClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the app name to a caller-given URL and, when the reply's "current_version" is above the
 * installed version code, offers a dialog that opens the store page.
 */
public class CheckAppUpdate  extends AsyncTask<String, String, JSONObject> {

    private JSONObject json;
    Activity activity;
    int verCode;


    public CheckAppUpdate(Activity activity, int vCode)
    {
        this.activity = activity;
        this.verCode = vCode;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        try {
            if(json != null && json.has("current_version"))
            {
                // Reads from the field set in doInBackground, not the parameter; both hold the
                // same object because doInBackground returns that field.
                int current_version = this.json.getInt("current_version");
                // Only a strictly higher server version prompts; equal or lower versions show
                // nothing.
                if(current_version > verCode)
                {
                    new AlertDialog.Builder(activity)
                            .setIcon(R.mipmap.ic_launcher_theafguard)
                            .setTitle(activity.getResources().getString(R.string.Update))
                            .setMessage(activity.getResources().getString(R.string.NewUpdate))
                            .setCancelable(true)
                            .setNegativeButton(activity.getResources().getString(R.string.Later),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Do nothing but close the dialog

                                            dialog.dismiss();

                                        }
                                    })
                            .setPositiveButton(activity.getResources().getString(R.string.OK),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            String appPackageName = activity.getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
                                            try {
                                                // Any failure to start the store activity is printed
                                                // and swallowed, so the dialog just closes.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            } catch (Exception e) {

                                                e.printStackTrace();

                                            }

                                        }
                                    })
                            .show();
                }
            }else
            {
                // Reached when the reply is null or lacks "current_version"; on a null reply this
                // throws and the catch below only prints the stack trace.
                String response = this.json.getString("response");
                if(response.equalsIgnoreCase("failure"))
                {
                    Log.e("No Update", "No Update");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected JSONObject doInBackground(String... args) {

        try {
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            // args[0] is the endpoint URL and args[1] the app name; fewer than two args throws and
            // is caught, returning null.
            if(args[1] != null)
                postParameters.add(new BasicNameValuePair("app_name", args[1]));
            // On any exception the field stays null, which onPostExecute treats as "no
            // current_version".
            json = RestJsonClient.post(args[0], postParameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }
}
