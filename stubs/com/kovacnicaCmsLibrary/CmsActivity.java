/*
 * Stand-in for the CMS/ad library's base activity, an ad service that is not rebuilt here. The
 * screens override these callbacks; with no ad service behind them, they are called only by
 * whoever plays that service (a test).
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CmsActivity extends Activity {

    /** The CMS finished loading its settings. */
    public void onCmsLoaded() {
    }

    /** An ad (a banner) is ready at this location. */
    public void onAdLoaded(String location) {
    }

    /** No ad could be had for this location. */
    public void onAdFailed(String location) {
    }

    /** Native ads are ready at this location; CmsManager.getNativeAds hands them out. */
    public void onNativeAdLoaded(String location) {
    }

    /** A full-screen ad for this location is on screen. */
    public void onAdShown(String location) {
    }

    /** The full-screen ad for this location was closed. */
    public void onAdClosed(String location) {
    }
}
