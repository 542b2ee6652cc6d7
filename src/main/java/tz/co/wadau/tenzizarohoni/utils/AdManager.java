/*
 * Keeps one Audience Network interstitial ad in static state. initialize must run first to set up
 * the SDK and create the ad object; createAd then loads it with a listener, and getAd hands it out
 * only once loading has finished. When a shown ad is dismissed, the listener loads it again, so
 * one createAd call keeps an ad ready across displays.
 */
package tz.co.wadau.tenzizarohoni.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import tz.co.wadau.tenzizarohoni.SongTitlesActivity;

public class AdManager {
    public static final String TAG = "AdManager";

    public static boolean adShowed;
    /**
     * Null until initialize runs; createAd uses it without a check, so calling createAd first
     * throws NullPointerException.
     */
    private static InterstitialAd interstitialAd;

    public static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
    }

    public static void createAd() {
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Clears a static flag in SongTitlesActivity once the ad is on screen.
                SongTitlesActivity.SHOW_AD_WHEN_LOADED = false;
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads the same ad object so that getAd can return it again later.
                createAd();
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public static InterstitialAd getAd() {
        // Returns null while the ad is missing or still loading, so callers must check before
        // showing it.
        return (interstitialAd != null && interstitialAd.isAdLoaded()) ? interstitialAd : null;
    }
}
