/*
 * Shows a splash ad through the first provider that succeeds, then runs two self-rescheduling
 * timers once the remote config answers. One timer repeatedly selects a ready provider and shows a
 * reward video; the other triggers PopWinControl's popup. The constructor builds the provider list
 * in priority order, installs default intervals and starts the config fetch. On success both loops
 * start; on failure only the reward loop runs, on the default intervals. Delays come from interval
 * arrays in seconds, stepped by an index that sticks at the last entry.
 */
package com.elleria.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.elleria.splash.SplashActivity;

import io.virtualapp.StringDecoder;
import io.virtualapp.abs.ui.UiHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.hook.AdProvider;
import app.hook.AdProviderBase;
import lib.AppDetail;
import app.hook.AppListRepository;
import lib.Callback;
import lib.Logger;
import lib.SplashAdProvider;

public class SplashAdManager {
    /**
     * Volatile because selectProvider sets it in a posted task while showOrScheduleRetry reads it
     * later.
     */
    private volatile AdProviderBase activeProvider;
    /**
     * List order is the priority order for both the splash attempt and the reward provider
     * selection.
     */
    private List<AdProviderBase> adProviders;
    private Activity activity = null;

    private String logTag = StringDecoder.decode("");

    //A default value;
    private int[] retryIntervals = {30, 100};

    private AppDetail config = new AppDetail();

    private int retryIntervalIndex = 0;
    //Use a separate index for popup
    private int popupIntervalIndex = 0;

    public SplashAdManager(Activity activity) {
        this.activity = activity;
        initProviders();
        // Gives nextDelay usable intervals even if the config fetch fails.
        config.retryIntervals = retryIntervals;

        loadConfig();
    }

    private void initProviders() {
        adProviders = new ArrayList<>();
        adProviders.add(new SplashAdProvider(activity));
        adProviders.add(new AdProvider(activity));
    }

    public void show(final DoneListener doneListener) {
        // Throws ClassCastException unless the activity is a SplashActivity.
        SplashActivity splashActivity = (SplashActivity) activity;

        FrameLayout layout = splashActivity.getAdContainer();

        // The done listener is chained after the attempt, so it runs whether or not any provider
        // showed an ad.
        UiHandler.get()
                .post(() -> tryProviders(layout))
                .then(v -> notifyDone(doneListener, v));
    }

    /**
     * Stops at the first provider that reports success; if none does, nothing is shown.
     */
    private void tryProviders(FrameLayout rootView) {
        for (AdProviderBase adProvider : adProviders) {
            if (adProvider.showSplashAd(activity, rootView)) {
                return;
            }
            Logger.d(logTag, StringDecoder.decode(""));
        }
    }

    private static void notifyDone(DoneListener doneListener, Void aVoid) {
        doneListener.onDone();
    }

    /**
     * The provider choice is posted rather than made inline, so activeProvider stays null until
     * that task runs.
     */
    private void scheduleDisplay() {

        resetProvider();

        long delay = nextDelay();
        Logger.d(logTag, String.format(
                StringDecoder.decode(""),
                delay / 1000L
        ));

        // showOrScheduleRetry always calls back into scheduleDisplay, so this loop never ends on
        // its own.
        UiHandler.postDelayed(delay, this::showOrScheduleRetry);
    }

    private void showOrScheduleRetry() {
        // A null provider, meaning none was ready at selection, counts the same as a failed show.
        if (activeProvider != null && activeProvider.showRewardVideo(activity)) {
            Logger.d(logTag, StringDecoder.decode(""));
        } else {
            Logger.d(logTag, StringDecoder.decode(""));
        }
        scheduleDisplay();
    }

    private void resetProvider() {
        //Reset the `activeProvider`
        activeProvider = null;
        UiHandler.get().post(this::selectProvider);
    }

    private void schedulePopup() {
        if (config.popup != null && config.popup.enabled) {
            // Called on every cycle, so the popup image is downloaded again each time.
            PopWinControl.configure(config);

            final long delay = nextPopupDelay();
            Log.e(logTag, String.format(
                    StringDecoder.decode(""),
                    delay / 1000L
            ));
            UiHandler.postDelayed(delay, this::handlePopupTimeout);
        }
    }

    private void handlePopupTimeout() {
        // showPopup may skip the popup, but the loop is rescheduled regardless.
        PopWinControl.showPopup(activity);

        //Schedule ad again;
        schedulePopup();
    }

    /**
     * Leaves activeProvider null when no provider is ready.
     */
    private void selectProvider() {
        for (AdProviderBase adProvider : adProviders) {
            if (adProvider.isReady()) {
                Logger.d(logTag, StringDecoder.decode("") + adProvider.getClass().getName());
                activeProvider = adProvider;
                return;
            }
            Logger.d(logTag, StringDecoder.decode(""));
        }
    }

    /**
     * With the defaults {30, 100}, calls return 30000, 100000, then the index is clamped to 1,
     * giving 100000 ms from then on.
     */
    private long nextDelay() {

        //Handle a serious bad case
        int length = config.retryIntervals.length;
        if (length == 0) {
            // An empty array gives 9999999 ms, about 2.8 hours.
            return 9999999L;
        }

        if (retryIntervalIndex >= length) {
            retryIntervalIndex = length - 1;
        }
        long r = config.retryIntervals[retryIntervalIndex];
        retryIntervalIndex++;

        return r * 1000L;
    }

    private long nextPopupDelay() {

        // Same clamping as nextDelay, but over the popup's own intervals and index.
        int length = config.popup.intervals.length;
        if (length == 0) {
            return 9999999L;
        }

        if (popupIntervalIndex >= length) {
            popupIntervalIndex = length - 1;
        }

        long r = config.popup.intervals[popupIntervalIndex];

        popupIntervalIndex++;

        return r * 1000L;

    }

    private void loadConfig() {

        AppListRepository.fetchAppInfo(new Callback<AppDetail>() {
            @Override
            public void onSuccess(AppDetail appDetail) {

                Logger.d(logTag, StringDecoder.decode(
                        ""
                ) + Arrays.toString(appDetail.retryIntervals));

                // Replaces the default config wholesale, including retryIntervals, before either
                // loop starts.
                config = appDetail;
                scheduleDisplay();
                schedulePopup();
            }

            @Override
            public void onFailure(Throwable throwable) {
                final String err = StringDecoder.decode(
                        ""
                ) + throwable.toString();
                Log.e(logTag, err);
                // Keeps the default config, so no popup loop is started.
                scheduleDisplay();
            }
        });

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(logTag, StringDecoder.decode(""));
    }
}
