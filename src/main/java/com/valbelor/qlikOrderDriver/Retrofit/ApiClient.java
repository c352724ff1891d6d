/*
 * Builds one Retrofit instance per process, on first use, and hands it to every API caller. Its
 * base URL is Cons.BASE_URL, and Gson maps JSON replies onto the model classes. Reply callbacks
 * are posted to the main looper, so handlers may touch views.
 */
package com.valbelor.qlikOrderDriver.Retrofit;

import android.os.Handler;
import android.os.Looper;

import com.valbelor.qlikOrderDriver.Utils.Cons;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    /**
     * The first call fixes the base URL. Changing the qlikOrderDriver.baseUrl setting later does
     * not reach an instance that is already built.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // callbacks run on the main thread, as Retrofit does by default on a device
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Cons.BASE_URL)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting instead of running inline means a reply handler runs only
                            // when the main looper is processed, which is why the tests idle it
                            // before checking results.
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
