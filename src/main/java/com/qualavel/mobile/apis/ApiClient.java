package com.qualavel.mobile.apis;

import android.os.Handler;
import android.os.Looper;

import com.qualavel.mobile.MainMenu;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the back-end base (MainMenu.url_wsdl, ending in "/"), JSON bodies through Gson.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // Built again when the base has changed since the last call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(MainMenu.url_wsdl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MainMenu.url_wsdl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // answers on the UI thread, as on a device
                    .build();
        }
        return retrofit;
    }
}
