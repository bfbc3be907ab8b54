// Stand-in for the splash-ad network, which is not rebuilt here: its splash ad is a plain placeholder view.
package lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.hook.AdProviderBase;

public class SplashAdProvider extends AdProviderBase {
    public SplashAdProvider(Activity activity) {
    }

    @Override
    public boolean showSplashAd(Activity activity, FrameLayout container) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Splash ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(0xFF00796B);
        placeholder.setGravity(Gravity.CENTER);
        container.addView(placeholder);
        return true;
    }

    @Override
    public boolean showRewardVideo(Activity activity) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
