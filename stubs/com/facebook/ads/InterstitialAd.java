// Stand-in for the ad SDK the app calls (not served by any registry, and there is no ad server here):
// only the members the app uses. Every load reports "no fill" through the listener and no ad is shown.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that never loads: every load ends in onError with NO_FILL. */
public class InterstitialAd implements Ad {

    private boolean adLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        adLoaded = false;
        // Called before loadAd returns. The real SDK reports after a network request.
        if (config.listener != null) {
            config.listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /** Shows nothing, as nothing was loaded. */
    public boolean show() {
        return adLoaded;
    }

    public static class LoadConfig {
        final InterstitialAdListener listener;

        LoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
