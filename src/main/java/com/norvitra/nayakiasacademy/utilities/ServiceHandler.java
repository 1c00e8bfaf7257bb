package com.norvitra.nayakiasacademy.utilities;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServiceHandler {
    /** The method of a POST; any other sends a GET. */
    public static final int POST = 2;

    private static final String BACKEND = "https://backend.example";
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * This returns the response body; a call that fails throws. Where the system property
     * backend.url is set, it takes the place of the backend's origin in the URL.
     */
    public String makeServiceCall(String url, int method, RequestBody body) throws IOException {
        String backend = System.getProperty("backend.url");
        if (backend != null && url.startsWith(BACKEND)) {
            url = backend + url.substring(BACKEND.length());
        }
        Request.Builder request = new Request.Builder().url(url);
        if (method == POST) {
            request.post(body);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
