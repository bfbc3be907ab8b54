// Stand-in for the reward-video ad network, which is not rebuilt here: its reward video is a toast.
package app.hook;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.Toast;

public class AdProvider extends AdProviderBase {
    public AdProvider(Activity activity) {
    }

    @Override
    public boolean showSplashAd(Activity activity, FrameLayout container) {
        return false;
    }

    @Override
    public boolean showRewardVideo(Activity activity) {
        Toast.makeText(activity, "Reward video", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}
