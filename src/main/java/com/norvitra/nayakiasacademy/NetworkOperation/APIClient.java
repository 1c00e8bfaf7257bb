package com.norvitra.nayakiasacademy.NetworkOperation;

import android.text.TextUtils;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

public class APIClient {
    public static final String BASE_URL = "https://backend.example/apiV5/";

    /** This builds a Retrofit service that sends HTTP basic auth when a user name and password are given. */
    public static <S> S createService(Class<S> serviceClass, String username, String password) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            final String authToken = Credentials.basic(username, password);
            httpClient.addInterceptor(chain -> {
                Request request = chain.request().newBuilder().header("Authorization", authToken).build();
                return chain.proceed(request);
            });
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(httpClient.build()).build();
        return retrofit.create(serviceClass);
    }
}
