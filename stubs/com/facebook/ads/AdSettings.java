// Stand-in for the ad SDK the app calls (not served by any registry, and there is no ad server here):
// only the members the app uses. Every load reports "no fill" through the listener and no ad is shown.
package com.facebook.ads;

public class AdSettings {

    /** No ad is ever served here, test devices included. */
    public static void addTestDevice(String deviceHash) {
    }
}
