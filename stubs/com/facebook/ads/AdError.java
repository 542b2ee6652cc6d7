// Stand-in for the ad SDK the app calls (not served by any registry, and there is no ad server here):
// only the members the app uses. Every load reports "no fill" through the listener and no ad is shown.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
