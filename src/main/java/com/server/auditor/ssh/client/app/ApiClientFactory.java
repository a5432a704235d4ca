/*
 * Builds Retrofit clients for the backend named by AppContext's api host setting, and rebuilds the
 * shared Retrofit only when that address changes. An OkHttp interceptor reads the stored key on
 * every request, so logging in or out takes effect without a rebuild. The same interceptor posts
 * an event on the main thread whenever the server answers 401.
 */
package com.server.auditor.ssh.client.app;

import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.synchronization.api.RestInterface;
import com.server.auditor.ssh.client.synchronization.api.SyncRestInterface;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST API clients for the backend the api host setting names. Calls carry the
 * account's key when one is stored; a 401 answer is posted as UnauthorizedApiResponseEvent.
 */
public class ApiClientFactory {

    /**
     * The host the cached retrofit was built for; it is compared on each call to detect a changed
     * setting.
     */
    private String baseUrl;
    private Retrofit retrofit;

    /**
     * Null when the api host setting is not a URL.
     */
    public RestInterface restInterface() {
        Retrofit client = retrofit();
        return client == null ? null : client.create(RestInterface.class);
    }

    /**
     * The account's calls: null when no account is stored or the api host setting is not a URL.
     */
    public SyncRestInterface syncRestInterface() {
        Retrofit client = retrofit();
        return client == null || AppSettings.getInstance().getApiKey() == null
                ? null : client.create(SyncRestInterface.class);
    }

    private synchronized Retrofit retrofit() {
        String host = AppContext.instance.getApiHost();
        // HttpUrl.parse returns null for anything that is not an http or https URL, such as an
        // empty string, so callers get null instead of an exception from Retrofit.
        if (HttpUrl.parse(host) == null) {
            return null;
        }
        // Rebuilt only on the first call or after the host changed, for example from the default
        // to another address. synchronized so that two threads can't build it at once. Retrofit's
        // baseUrl expects the host's path to end in "/".
        if (retrofit == null || !host.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        ApiKey apiKey = AppSettings.getInstance().getApiKey();
                        // With a stored key for user "u1" and key "k1", the request goes out with
                        // the header "Authorization: ApiKey u1:k1". Without a stored key the
                        // request goes out unchanged.
                        Response response = chain.proceed(apiKey == null ? chain.request() : chain.request().newBuilder()
                                .header("Authorization", "ApiKey " + apiKey.getUsername() + ":" + apiKey.getKey())
                                .build());
                        if (response.code() == 401) {
                            // The interceptor runs on an OkHttp thread, so the event is posted to
                            // the main looper and subscribers get it there. The 401 response is
                            // still returned to the caller.
                            new Handler(Looper.getMainLooper()).post(() ->
                                    EventBusProvider.getInstance().post(new UnauthorizedApiResponseEvent()));
                        }
                        return response;
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            baseUrl = host;
        }
        return retrofit;
    }
}
