package com.fenberio.thiefguard.utility;

import android.content.Context;

import com.fenberio.thiefguard.R;

import java.net.URI;
import java.util.ArrayList;

public class CommonUtils {
    public static final String IMEI = "imei";
    public static final String IMEI1 = "imei1";
    public static final String LANGUAGE = "language";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String ALTERNATE_MOBILE_NEW = "alternate_mobile_new";
    public static final String ALTERNATE_EMAIL = "alternate_email";
    public static final String CODE = "code";
    public static final String is_free = "is_free";
    public static final String USER_LOGGEDIN = "user_loggedin";
    public static final String APP_VALIDITY = "app_validity";
    public static final String PASSWORD = "password";

    public static final String AntiTheft = serverUrl("https://admin.thiefguardbd.com/apk/thiefguard-anti-theft.apk");
    public static final String Antivirus = serverUrl("https://admin.thiefguardbd.com/apk/thiefguard-antivirus.apk");

    /**
     * With the system property thiefguard.server set, sends the url's path and query to that
     * server instead; unset or empty leaves the url as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("thiefguard.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return server + uri.getRawPath() + (query != null ? "?" + query : "");
    }

    public static ArrayList<Integer> imageList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.antitheft_1);
        list.add(R.drawable.antivirus_1);
        list.add(R.drawable.feature_icon);
        return list;
    }

    public static ArrayList<String> imageNameList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.AntiTheft));
        list.add(context.getString(R.string.AntiVirus));
        list.add(context.getString(R.string.family_protection));
        return list;
    }
}
