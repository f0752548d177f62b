package com.fenberio.thiefguard.asynctasks;

import android.os.Handler;
import android.os.Looper;

import com.fenberio.thiefguard.asynctasks.model.CountryCodePost;
import com.fenberio.thiefguard.utility.CommonUtils;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RetrofitClient {

    public interface PostService {
        @FormUrlEncoded
        @POST("api/get_country_code")
        Call<CountryCodePost> getCountryPhoneCode(@Field("type") String type);
    }

    /**
     * Callbacks are posted to the main thread, where the screens update their views.
     */
    public static PostService getPostService() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonUtils.serverUrl("https://admin.thiefguardbd.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(PostService.class);
    }
}
