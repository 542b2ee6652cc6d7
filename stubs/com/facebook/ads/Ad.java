// Stand-in for the ad SDK the app calls (not served by any registry, and there is no ad server here):
// only the members the app uses. Every load reports "no fill" through the listener and no ad is shown.
package com.facebook.ads;

/** What the listeners are told about: the banner or the interstitial. */
public interface Ad {
}
