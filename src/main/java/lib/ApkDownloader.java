/*
 * Saves a URL's body into a named file under the app's external files folder on a background
 * thread. It streams through the gzip-decoding stream connection and logs success or failure.
 */
package lib;

import android.content.Context;

import com.ss.android.socialbase.downloader.impls.GzipHttpStreamFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Downloads an app's APK into the context's external files folder.
public class ApkDownloader {
    public ApkDownloader(Context context, String url, String appName, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        new Thread(() -> {
            try {
                HttpStreamConnection connection = new GzipHttpStreamFactory().connect(0, url, null);
                try {
                    // Any status other than 200, a 206 included, aborts before the file is opened,
                    // so a refused response creates no file.
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                } finally {
                    connection.close();
                }
                Logger.d("ApkDownloader", appName + " downloaded to " + file);
            } catch (IOException e) {
                Logger.d("ApkDownloader", appName + " download failed: " + e);
            }
        }).start();
    }
}
