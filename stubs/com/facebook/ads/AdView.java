// Stand-in for the ad SDK the app calls (not served by any registry, and there is no ad server here):
// only the members the app uses. Every load reports "no fill" through the listener and no ad is shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner view that takes the height of its AdSize and the width it is given; with no ad
 * server every load ends in onError with NO_FILL.
 */
public class AdView extends View implements Ad {

    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        // Called before loadAd returns. The real SDK reports later, after a network request.
        if (config.listener != null) {
            config.listener.onError(this, AdError.NO_FILL);
        }
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }

    public static class LoadConfig {
        final AdListener listener;

        LoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private AdListener listener;

        public LoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
