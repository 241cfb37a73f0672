/*
 * Stand-in for the CMS/ad library's native ad, an ad service that is not rebuilt here: an ad with
 * a title, a call to action and one creative image, which it serves for every creative type. It
 * brings no extra view and its click area leads nowhere.
 */
package com.kovacnicaCmsLibrary.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class NativeAd {

    private final String title;
    private final String callToAction;
    private final String imageUrl;

    public NativeAd(String title, String callToAction, String imageUrl) {
        this.title = title;
        this.callToAction = callToAction;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return imageUrl;
    }

    public String getVerticalImageUrl() {
        return imageUrl;
    }

    public String getGifUrl() {
        return imageUrl;
    }

    public String getCustomCreative1Url() {
        return imageUrl;
    }

    public String getCustomCreative2Url() {
        return imageUrl;
    }

    /** The view the ad network requires to be shown with the ad: none. */
    public View getMustView(Context context) {
        return null;
    }

    public void registerClickArea(Activity activity, View view) {
    }
}
