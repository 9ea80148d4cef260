// Stand-in for the interstitial-ad helper library: there is no ad network here, so no ad is
// served and the caller's onAdClose() runs at once.
package com.utility.CommonUtility;

import android.app.Activity;

public abstract class LoadIntrestialAd {
    public abstract void onAdClose();

    public static class Builder {
        public static Builder build(int adUnitId, Activity activity) {
            return new Builder();
        }

        public void showAds(LoadIntrestialAd listener) {
            listener.onAdClose();
        }
    }
}
