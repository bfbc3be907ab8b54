/*
 * Runs a full-screen popup ad: configure stores the fetched AppDetail, marks the popup ready and
 * starts a background download of its image into popupImage. showPopup opens AdPopWin unless the
 * promoted package is already installed or the popup is disabled. AdPopWin shows that image under
 * a countdown button that can close it only once the count reaches zero. Tapping the image
 * launches the installed app or starts an APK download, reports the click and closes. configure
 * must run before showPopup, because showPopup reads config without a null check, and the image
 * may still be null when the activity opens.
 */
package com.elleria.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import io.virtualapp.R;
import io.virtualapp.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.AdReporter;
import lib.ApkDownloader;
import lib.AppDetail;

public class PopWinControl {

    /**
     * Set only by configure and read by both showPopup and AdPopWin, so both need configure to
     * have run first.
     */
    private static AppDetail config;
    private static boolean popupReady = false;

    /**
     * Volatile because the loader thread writes it and the UI thread reads it in onCreate; it
     * stays null until a download succeeds.
     */
    public static volatile Bitmap popupImage;

    public static void configure(AppDetail config) {
        popupReady = true;
        PopWinControl.config = config;
        // Returns at once; the image arrives later on its own thread.
        loadImage(config.popup.imageUrl);
    }

    /**
     * Each call starts a new thread, so overlapping calls race and whichever download finishes
     * last wins.
     */
    public static void loadImage(final String url) {

        //Load image from internet
        new Thread() {
            @Override
            public void run() {
                try {
                    URL path = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) path.openConnection();
                    connection.setRequestMethod(StringDecoder.decode(""));
                    // Only the connect timeout is set, so a stalled body can still block this
                    // thread.
                    connection.setConnectTimeout(10000);
                    // A non-200 reply leaves popupImage as it was, null or the previous image.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        // decodeStream yields null for bytes it cannot decode, which would replace
                        // an earlier image with null.
                        popupImage = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void showPopup(Context context) {
        // This check comes before popupReady, so config must already be non-null even when
        // configure was never called.
        if (AdPopWin.isPackageInstalled(context, config.popup.packageName)) {
            return;
        }
        if (popupReady && config.popup.enabled) {

            //Report the show action;
            AdReporter.report(AdReporter.Action.SHOW, config.popup.reportId);

            Intent intent = new Intent(context, AdPopWin.class);
            // The Intent carries no FLAG_ACTIVITY_NEW_TASK, so the context is expected to be an
            // Activity.
            context.startActivity(intent);
        }
    }

    public static class AdPopWin extends Activity {

        private Button countdownButton;
        private Timer countdownTimer;
        private int secondsLeft = 3;
        public Context activityContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            activityContext = this;
            // Reset on every creation, so each opening of the popup counts down from 3 again.
            secondsLeft = 3;

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);


            setContentView(R.layout.activity_ad);

            countdownButton = findViewById(R.id.button);

            countdownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the count is above zero; it reaches zero about 2
                    // seconds after opening, because the first tick fires immediately.
                    if (secondsLeft <= 0) {
                        finish();
                    }
                }
            });

            countdownButton.setText(String.valueOf(secondsLeft));

            countdownTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            secondsLeft -= 1;
                            countdownButton.setText(String.valueOf(secondsLeft));
                            // Trace: text "3", then ticks at 0 s, 1 s, 2 s and 3 s give 2, 1, 0
                            // and -1; at -1 the number is overwritten and the timer stops.
                            if (secondsLeft < 0) {
                                countdownButton.setText(StringDecoder.decode(""));
                                countdownTimer.cancel();
                            }
                        }
                    });
                }
            };

            // Zero delay with a 1000 ms period; each tick hops to the UI thread because it changes
            // views.
            countdownTimer.schedule(timerTask, 0L, 1000L);

            ImageView imageView = findViewById(R.id.imageView);
            // popupImage may still be null if the download has not finished, leaving the view
            // without a bitmap.
            imageView.setImageBitmap(popupImage);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Re-checked at tap time, since the package may have been installed while the
                    // popup was open.
                    if (AdPopWin.isPackageInstalled(getApplicationContext(), config.popup.packageName)) {

                        Intent in = activityContext.getPackageManager().getLaunchIntentForPackage(config.popup.packageName);
                        startActivity(in);

                    } else {

                        Toast.makeText(getApplicationContext(), StringDecoder.decode("")
                                + config.popup.appName, Toast.LENGTH_SHORT).show();

                        new ApkDownloader(
                                getApplicationContext(),
                                config.popup.downloadUrl,
                                config.popup.appName,
                                config.popup.packageName + StringDecoder.decode("")
                        );
                    }

                    //Report click action;
                    AdReporter.report(AdReporter.Action.CLICK, config.popup.reportId);

                    finish();
                }
            });
        }

        /**
         * Walks the whole installed list comparing names case-insensitively; on newer Android
         * versions package visibility rules can hide packages from this list.
         */
        public static boolean isPackageInstalled(Context context, String packageName) {

            PackageManager manager = context.getPackageManager();
            List<PackageInfo> installedPackages = manager.getInstalledPackages(0);

            for (int i = 0; i < installedPackages.size(); i++) {
                if (installedPackages.get(i).packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
