/*
 * Shows a two-column grid of shapes and reports the user's choice through static fields that the
 * caller reads after the dialog is dismissed. Tapping an item sets cancelled to false and stores a
 * 1-based index, while the back key sets cancelled to true. Shapes may be supplied before the
 * dialog is first shown; they are kept and pushed to the adapter once onCreate, triggered by show,
 * has built it.
 */
package com.quanotra.photobg.template.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.adapter.ShapesAdapter;
import com.quanotra.photobg.template.callback.ItemClickListener;

import java.util.ArrayList;

public class ShapesDialog extends Dialog implements ItemClickListener{

    /**
     * These fields are static, so a result outlives the dialog instance and stays until another
     * selection or back press overwrites it.
     */
    public static int selectedIndex;
    public static boolean cancelled;

    private Activity activity;
    ArrayList<NativeAd> shapes;
    ShapesAdapter adapter;

    public ShapesDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shapes);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setCancelable(false);

        RecyclerView shapesRecyclerView = findViewById(R.id.recyclerShapes);

        RecyclerView.LayoutManager myLayoutManager = new GridLayoutManager(activity, 2);
        adapter = new ShapesAdapter(activity, this);

        shapesRecyclerView.setLayoutManager(myLayoutManager);
        shapesRecyclerView.setAdapter(adapter);
    }

    public void setShapes(ArrayList<NativeAd> shapes){
        this.shapes = shapes;
        if(adapter != null) {
            adapter.updateItems(shapes);
        }
    }

    @Override
    public void show() {
        super.show();
        if(adapter != null) {
            adapter.updateItems(shapes);
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the base back handling does not close it; the explicit
        // dismiss does.
        super.onBackPressed();
        cancelled = true;
        this.dismiss();
    }

    @Override
    public void onItemClick(View v, int pos) {
        cancelled = false;
        // Selection is stored 1-based: shape index 0 becomes 1.
        selectedIndex = pos + 1;
        this.dismiss();
    }

}
