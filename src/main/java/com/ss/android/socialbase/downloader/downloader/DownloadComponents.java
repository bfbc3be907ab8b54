package com.ss.android.socialbase.downloader.downloader;

import okhttp3.OkHttpClient;

public class DownloadComponents {
    private static OkHttpClient httpClient;

    // The app's one OkHttpClient, made on first use.
    public static synchronized OkHttpClient getHttpClient() {
        // Being synchronized keeps two threads' first calls from building two clients.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
