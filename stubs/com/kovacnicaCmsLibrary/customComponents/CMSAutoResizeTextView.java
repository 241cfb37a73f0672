/*
 * Stand-in for the CMS/ad library's text view that shrinks its text to fit; the platform's
 * auto-size does that work.
 */
package com.kovacnicaCmsLibrary.customComponents;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.widget.TextView;

public class CMSAutoResizeTextView extends TextView {

    public CMSAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
