// Stand-in for the rewarded-video-ad helper library: there is no ad network here, so showing
// an ad only says that none is available.
package com.utility.CommonUtility;

import android.app.Activity;
import android.widget.Toast;

public class LoadRewardVideoAd {
    private final Activity activity;

    private LoadRewardVideoAd(Activity activity) {
        this.activity = activity;
    }

    public static LoadRewardVideoAd LoadRewadAd(Activity activity, int adUnitId) {
        return new LoadRewardVideoAd(activity);
    }

    public void showAd() {
        Toast.makeText(activity, "No video ad is available", Toast.LENGTH_SHORT).show();
    }
}
