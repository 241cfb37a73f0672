/*
 * Pairs a list row's view-type code with an index into that type's data.
 */
package com.quanotra.photobg.template;

public class ListItem {

    public int viewType;
    public int index;

    public ListItem(int viewType, int index) {

        this.viewType = viewType;
        this.index = index;
    }
}
