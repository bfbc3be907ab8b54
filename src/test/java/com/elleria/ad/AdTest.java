/*
 * Robolectric tests of the ad flow against a local MockWebServer. Each test sets the config JSON,
 * starts SplashActivity and waits until the config outcome is logged. It then advances the paused
 * main-looper clock to check when reward videos, counted as toasts, and popup activities appear.
 * The server keeps each report path, so SHOW and CLICK reports can be asserted.
 */
package com.elleria.ad;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.hook.AppListRepository;
import com.elleria.ad.PopWinControl.AdPopWin;
import com.elleria.splash.SplashActivity;

import io.virtualapp.R;
import io.virtualapp.StringDecoder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static final String PKG = "com.example.promoted";
    private final MockWebServer server = new MockWebServer();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the dispatcher reads it on the server's thread; null makes the config path
     * answer 500.
     */
    private volatile String config;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Report paths are kept with their query, such as /report?action=SHOW&id=r1, and
                // answered with an empty 204.
                if (request.getPath().startsWith("/report")) {
                    reports.add(request.getPath());
                    return new MockResponse().setResponseCode(204);
                }
                if (request.getPath().equals("/app.apk")) {
                    return new MockResponse().setBody("APK");
                }
                return config == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(config);
            }
        });
        server.start();
        AppListRepository.serverUrl = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Blocks until a log line contains loggedOnConfig, the text the tests expect once the config
     * fetch has succeeded or failed. Later clock advances therefore start from a known state.
     */
    private SplashActivity start(String json, String loggedOnConfig) throws Exception {
        config = json;
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(loggedOnConfig)));
        return activity;
    }

    /**
     * Uses unquoted names and single-quoted strings, which the tests rely on Gson accepting.
     * retryIntervals is fixed at [60]; only the popup intervals vary.
     */
    private String popupConfig(String popupIntervals) {
        return "{retryIntervals:[60],popup:{enabled:true,imageUrl:'" + server.url("/image") + "',packageName:'" + PKG
                + "',appName:'Promoted',downloadUrl:'" + server.url("/app.apk") + "',reportId:'r1',intervals:" + popupIntervals + "}}";
    }

    /**
     * Polls up to 100 times, 50 ms of real time apart, about 5 s in all. It idles the main looper
     * each round so callbacks posted by worker threads run, then fails if the condition still does
     * not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the simulated clock by millis and checks the total toast count so far; counts are
     * cumulative across calls.
     */
    private static void idleAndCountRewardVideos(long millis, int expected) {
        ShadowLooper.idleMainLooper(millis, MILLISECONDS);
        assertEquals(expected, ShadowToast.shownToastCount());
    }

    /**
     * Advances the clock, expects the next started activity to be AdPopWin, and creates it from
     * that intent so its views can be used.
     */
    private static AdPopWin openPopup(SplashActivity activity, long seconds) {
        ShadowLooper.idleMainLooper(seconds, SECONDS);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdPopWin.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdPopWin.class, intent).setup().get();
    }

    @Test
    public void splashAdThenConfiguredRewardVideoRotation() throws Exception {
        // With intervals [2,5] the last interval repeats: the count is 0 at 1.5 s, 1 at 2.5 s, 2
        // at 7.5 s and 3 at 12.5 s.
        SplashActivity activity = start("{retryIntervals:[2,5]}", "[2, 5]");
        assertEquals("Splash ad", ((TextView) activity.getAdContainer().getChildAt(0)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").get(0).msg.contains("done"));
        idleAndCountRewardVideos(1500, 0);
        idleAndCountRewardVideos(1000, 1);
        idleAndCountRewardVideos(5000, 2);
        idleAndCountRewardVideos(5000, 3);
    }

    @Test
    public void failedConfigKeepsBuiltInIntervals() throws Exception {
        // A failed fetch keeps the built-in schedule: the first video comes at 30 s and the next
        // 100 s later, as the counts at 29.5, 30.5, 129.5 and 130.5 s show.
        start(null, "HTTP 500");
        idleAndCountRewardVideos(29500, 0);
        idleAndCountRewardVideos(1000, 1);
        idleAndCountRewardVideos(99000, 1);
        idleAndCountRewardVideos(1000, 2);
    }

    @Test
    public void popupOpensAfterEachIntervalAndClosesOnlyAfterCountdown() throws Exception {
        SplashActivity activity = start(popupConfig("[3,6,9]"), "[60]");
        // Nothing has started at 2.5 s. The first popup opens by 3.5 s, and the second by 9.5 s,
        // that is 3 + 6.
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdPopWin popup = openPopup(activity, 1);
        await(() -> reports.contains("/report?action=SHOW&id=r1"));
        openPopup(activity, 6);

        Button button = popup.findViewById(R.id.button);
        // A click during the countdown leaves the popup open; only a click after the button shows
        // 0 finishes it.
        button.performClick();
        assertFalse(popup.isFinishing());
        await(() -> button.getText().toString().equals("0"));
        button.performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void emptyPopupIntervalsOpenNoPopup() throws Exception {
        SplashActivity activity = start(popupConfig("[]"), "[60]");
        idleAndCountRewardVideos(60000, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void popupClickDownloadsApkReportsClickAndCloses() throws Exception {
        AdPopWin popup = openPopup(start(popupConfig("[3]"), "[60]"), 3);
        // The saved APK is checked by length 3, the size of the server's "APK" body.
        popup.findViewById(R.id.imageView).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Promoted"));
        assertTrue(popup.isFinishing());
        File apk = new File(popup.getExternalFilesDir(null), PKG + StringDecoder.decode(""));
        await(() -> apk.length() == 3 && reports.contains("/report?action=CLICK&id=r1"));
    }

    @Test
    public void installedAppIsNotShownButLaunchedOnClick() throws Exception {
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
        SplashActivity activity = start(popupConfig("[3]"), "[60]");
        // Because the package looks installed through the registered launcher activity, no popup
        // starts at 3 s. The directly built popup's click launches the main activity and reports
        // CLICK but never SHOW.
        ShadowLooper.idleMainLooper(3, SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());

        AdPopWin popup = Robolectric.buildActivity(AdPopWin.class).setup().get();
        popup.findViewById(R.id.imageView).performClick();
        assertEquals(main, shadowOf(popup).getNextStartedActivity().getComponent());
        await(() -> reports.contains("/report?action=CLICK&id=r1"));
        assertFalse(reports.contains("/report?action=SHOW&id=r1"));
    }
}
