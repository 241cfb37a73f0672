package com.quanotra.photobg.template.callback;

import android.view.View;

/**
 * ItemClickListener to call back recyclerView click events to parent object
 */

public interface ItemClickListener {

    /**
     * This method will be invoked when an item in the RecyclerView is clicked
     *
     * @param view   The view that the click event has occured within
     * @param position The position in the overall collection of items that the click event occurred within
     */
    void onItemClick(View view, int position);
}
