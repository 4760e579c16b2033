/*
 * Lazily created singleton around one OkHttpClient for the backend calls. Every request goes
 * through two network interceptors in the order they are added: the first sets a fixed User-Agent,
 * and the second adds Basic auth built from the current user's code when the request has no
 * Authorization header. The public methods build GET or POST requests from ChariteService URLs and
 * execute them synchronously, which blocks the calling thread. Each returns the Response to its
 * caller, who owns it and must close it.
 */
package com.brisaro.charite.backend;

import android.text.TextUtils;

import com.brisaro.charite.application.ChariteApplication;
import com.brisaro.charite.persistence.User;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ChariteApi {

    private static ChariteApi INSTANCE;

    /**
     * Created on the first call and reused afterwards, so all callers share the one client.
     */
    public static ChariteApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChariteApi();
        }
        return INSTANCE;
    }

    private static final String HEADER_AUTH = "Authorization";

    private OkHttpClient client;

    private ChariteApi() {
        initHttpClient();
    }

    private void initHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addNetworkInterceptor(new Interceptor() {
            private final String userAgent = "com.quarovel.charite.hws/1.0.6(267)";

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                Request requestWithUserAgent = originalRequest.newBuilder()
                        .header("User-Agent", userAgent)
                        .build();

                return chain.proceed(requestWithUserAgent);
            }
        });

        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // An explicit header, as set by login and userStorage, is kept unchanged; only
                // requests without one get the user code.
                if (request.headers().get(HEADER_AUTH) == null) {
                    // Depends on ChariteApplication.instance having been set in onCreate.
                    User user = ChariteApplication.instance.getUser();

                    if (user != null && !TextUtils.isEmpty(user.getUserCode())) {
                        request = request.newBuilder()
                                .header(HEADER_AUTH, Credentials.basic(user.getUserCode(), user.getUserCode()))
                                .build();
                    }
                }

                return chain.proceed(request);
            }
        });

        client = builder.build();
    }

    /**
     * Credentials come from the caller, so the auth interceptor leaves this request alone.
     */
    public Response userStorage(String login, String password) throws IOException {
        Request request = new Request.Builder()
                .get()
                .url(ChariteService.urlUserStorage(ChariteApplication.instance))
                .header(HEADER_AUTH, Credentials.basic(login, password))
                .build();
        return client.newCall(request).execute();
    }

    public Response login(String login, String password) throws IOException {
        Request request = new Request.Builder()
                .get()
                .url(ChariteService.urlLogin(ChariteApplication.instance))
                .header(HEADER_AUTH, Credentials.basic(login, password))
                .build();
        return client.newCall(request).execute();
    }

    /**
     * No auth header is set here, so the interceptor adds the user code if it is non-empty; if the
     * code is empty, the request goes out unauthenticated.
     */
    public Response submitUserStorage(String json) throws IOException {
        Request request = new Request.Builder()
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .url(ChariteService.urlUserStorage(ChariteApplication.instance))
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Sent form-encoded, with the JSON text under the single field "jsonDocument".
     */
    public Response submitAnswers(String json) throws IOException {
        Request request = new Request.Builder()
                .post(new FormBody.Builder().add("jsonDocument", json).build())
                .url(ChariteService.urlSubmit(ChariteApplication.instance))
                .build();
        return client.newCall(request).execute();
    }
}
