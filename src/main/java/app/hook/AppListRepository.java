/*
 * Fetches the ad config from the server's config path on a new thread. It hands the parsed
 * AppDetail, or the error, to the callback on the main thread.
 */
package app.hook;

import com.google.gson.Gson;
import com.ss.android.socialbase.downloader.downloader.DownloadComponents;

import java.io.IOException;

import io.virtualapp.abs.ui.UiHandler;
import lib.AppDetail;
import lib.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AppListRepository {
    // The ad server's base address; AdReporter uses it too.
    public static String serverUrl = "http://localhost:8080/";

    public static void fetchAppInfo(final Callback<AppDetail> callback) {
        new Thread(() -> {
            Request request = new Request.Builder().url(serverUrl + "config").build();
            try (Response response = DownloadComponents.getHttpClient().newCall(request).execute()) {
                // A non-2xx status becomes an IOException, so it reaches onFailure the same way
                // network and parse errors do.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                AppDetail appDetail = new Gson().fromJson(response.body().string(), AppDetail.class);
                // A zero-delay post moves the callback onto the main looper, because the request
                // itself ran on a worker thread.
                UiHandler.postDelayed(0, () -> callback.onSuccess(appDetail));
            } catch (Exception e) {
                UiHandler.postDelayed(0, () -> callback.onFailure(e));
            }
        }).start();
    }
}
