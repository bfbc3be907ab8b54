/*
 * Sends a fire-and-forget GET to the server's report path on a new thread, for example
 * report?action=SHOW&id=r1, and only logs any failure.
 */
package lib;

import app.hook.AppListRepository;

import com.ss.android.socialbase.downloader.downloader.DownloadComponents;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class AdReporter {
    public enum Action {SHOW, CLICK}

    public static void report(Action action, String reportId) {
        // The URL is built on the calling thread, so a malformed serverUrl makes HttpUrl.get throw
        // here rather than inside the worker.
        HttpUrl url = HttpUrl.get(AppListRepository.serverUrl + "report").newBuilder()
                .addQueryParameter("action", action.name())
                .addQueryParameter("id", reportId)
                .build();
        new Thread(() -> {
            try (Response ignored = DownloadComponents.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                // The answer is not needed.
            } catch (Exception e) {
                Logger.d("AdReporter", e.toString());
            }
        }).start();
    }
}
