/*
 * Builds one Retrofit instance per ApiBuilder and creates typed service proxies, such as
 * ApiService, on it.
 */
package api;

import android.content.Context;

import com.brisarex.hunter.Utils.AppSession;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A Retrofit client with Gson on the tracking server that AppSession picks for the stored country.
 * The Java system property "hunter.serverUrl", when set, points it at another server.
 */
public class ApiBuilder {

    private final Retrofit retrofit;

    private ApiBuilder(String serverUrl) {
        // Retrofit rejects a base URL that does not end in '/' with IllegalArgumentException.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiBuilder create(Context context) {
        String serverUrl = System.getProperty("hunter.serverUrl");
        // The property takes precedence, so AppSession is not consulted while it is set; Host sets
        // it for the tests.
        return new ApiBuilder(serverUrl != null ? serverUrl : new AppSession(context).getServerUrl(context));
    }

    public <T> T build(Class<T> service) {
        return retrofit.create(service);
    }
}
