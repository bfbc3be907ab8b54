/*
 * Common shape of an ad provider: a splash ad placed into a container, a reward video, and a
 * readiness check.
 */
package app.hook;

import android.app.Activity;
import android.widget.FrameLayout;

public abstract class AdProviderBase {
    public abstract boolean showSplashAd(Activity activity, FrameLayout container);

    public abstract boolean showRewardVideo(Activity activity);

    public abstract boolean isReady();
}
