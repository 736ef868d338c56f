package api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** The back end's address; the system property "scanner.api.baseUrl" points it elsewhere. */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    /** Answers arrive on the main thread, where the screens handle them. */
    public static Retrofit getClient() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("scanner.api.baseUrl", DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
