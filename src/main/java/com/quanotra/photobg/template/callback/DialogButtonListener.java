package com.quanotra.photobg.template.callback;

import android.view.View;

/**
 * DialogButtonListener to call back dialog button click events to parent object
 */

public interface DialogButtonListener {

    /**
     * This method will be invoked when a dialog button is clicked
     *
     * @param view   The view that the click event has occured within
     */
    void onDialogButtonClick(View view);
}
