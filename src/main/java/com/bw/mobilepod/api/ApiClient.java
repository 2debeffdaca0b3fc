/*
 * Builds a new Retrofit instance for the given base URL on every call, with Gson conversion and a
 * callback executor that posts each Callback onto the main looper, so enqueue callbacks may touch
 * views.
 */
package com.bw.mobilepod.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the PHP server: Gson bodies, callbacks on the main thread.
 */
public class ApiClient {

    public static Retrofit getClient(String baseUrl) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();
    }
}
