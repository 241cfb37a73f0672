/*
 * Stand-in for the CMS/ad library's manager, an ad service that is not rebuilt here. It serves no
 * banner and shows no full-screen ad; its native ads are the ones a test hands over with
 * setNativeAds, and none otherwise.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.model.NativeAd;

import java.util.ArrayList;

public class CmsManager {

    private static ArrayList<NativeAd> nativeAds = new ArrayList<>();

    public static void setup(boolean cmsFromServer, String fbStartInterEmbed, String appLovinStartInterEmbed, boolean crossPromotion) {
    }

    /** The banner view for a location: none is served. */
    public static ViewGroup getBanner(Activity activity, String location) {
        return null;
    }

    public static ArrayList<NativeAd> getNativeAds(Activity activity, String location) {
        return new ArrayList<>(nativeAds);
    }

    /** Shows the full-screen ad of a location and tells whether one is shown: none is. */
    public static boolean showAd(Activity activity, String location) {
        return false;
    }

    public static boolean isAdShowing() {
        return false;
    }

    /** Only a test's own call sets the native ads that getNativeAds serves. */
    public static void setNativeAds(ArrayList<NativeAd> ads) {
        nativeAds = new ArrayList<>(ads);
    }
}
