/*
 * Shows predefined wallpapers in a two-column grid through PredefinedAdapter. On a tap it saves
 * the chosen item and opens the system live wallpaper screen. RecyclerTouchListener turns raw
 * touches on the list into item click and long-press callbacks through a GestureDetector. Native
 * ads from CmsManager are copied and handed to the adapter, and banner and back-navigation ads
 * work as in the settings screens, here with the Back location.
 */
package com.quanotra.photobg.template;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.adapter.PredefinedAdapter;

import java.util.ArrayList;

public class PredefinedWallpapers extends CmsActivity {

    RecyclerView wallpaperList;
    PredefinedAdapter adapter;
    ImageView backButton;
    TextView headerText;
    RelativeLayout bannerHolder;

    ArrayList<NativeAd> nativeItems;

    /**
     * Both are read from string resources in onCreate.
     */
    int nativePosition = 0, wallpaperCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_predefined_wallpapers);

        // Resets "ADP" in the "native" preferences to "0" every time this screen is created.
        getSharedPreferences("native", MODE_PRIVATE).edit().putString("ADP", "0").apply();

        // Both resources must hold integer text, or parseInt throws and onCreate fails.
        nativePosition = Integer.parseInt(getString(R.string.native_position_predefined));
        wallpaperCount = Integer.parseInt(getString(R.string.wallpapers_num));

        // Set font to elements on activity
        headerText = (TextView) findViewById(R.id.txtHeader);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        headerText.setTypeface(typeFace);

        bannerHolder = (RelativeLayout) findViewById(R.id.rlBannerHolder);

        // Add wallpapers
        wallpaperList = (RecyclerView) findViewById(R.id.recyclerPredefined);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        wallpaperList.setLayoutManager(gridLayoutManager);

        adapter = new PredefinedAdapter(this);
        wallpaperList.setAdapter(adapter);

        wallpaperList.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), wallpaperList, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only tagged items react. The tag must be an Integer, and it is saved as a
                // decimal string under "pw" before the adapter is given the new selected position.
                if (view.getTag() != null) {
                    getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).edit().putString("pw", String.valueOf((Integer) view.getTag())).apply();
                    adapter.setSelectedPosition(position);
                    // On API 16 and above, the intent names MyWallpaper directly; older versions
                    // open only the generic live wallpaper chooser. Both branches save "type" as
                    // "1" before starting the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(PredefinedWallpapers.this, MyWallpaper.class));
                        getSharedPreferences("activity", Context.MODE_PRIVATE).edit().putString("type", "1").apply();
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                        getSharedPreferences("activity", Context.MODE_PRIVATE).edit().putString("type", "1").apply();
                        startActivity(intent);
                    }
                }
            }

            // Long presses do nothing on this screen.
            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));

        // Back button
        backButton = (ImageView) findViewById(R.id.imgBackPredefined);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private ItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final ItemClickListener listener) {
            this.listener = listener;

            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are delivered from here rather than from onInterceptTouchEvent,
                    // using the child under the press point.
                    View child = recycleView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongPress(child, recycleView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            // Every touch event is passed to the detector, but onItemClick fires only for an event
            // that ends a single tap over a child, and it receives that child's position.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, view.getChildPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView still scrolls and its
            // children still receive their touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    @Override
    public void onAdLoaded(String location) {
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            ViewGroup parent = CmsManager.getBanner(this, location);
            if (parent != null && bannerHolder != null) {
                bannerHolder.setVisibility(View.VISIBLE);
                bannerHolder.removeAllViews();
                bannerHolder.addView(parent);
            }
        }
    }

    @Override
    public void onAdFailed(String location) {
        super.onAdFailed(location);
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            if (bannerHolder != null) {
                bannerHolder.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onNativeAdLoaded(String location) {
        if (location.equalsIgnoreCase(getString(R.string.Native))) {
            // Only the location named by the Native string is used. The library's list is cloned,
            // so the adapter holds its own list object instead of the one CmsManager returned.
            nativeItems = (ArrayList<NativeAd>) CmsManager.getNativeAds(this, location).clone();
            adapter.updateItems(nativeItems);
        }
    }

    @Override
    public void onBackPressed() {
        // If showAd returns true for the Back location, finishing waits for onAdClosed; otherwise
        // the activity finishes here.
        if (!CmsManager.showAd(this, getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAdClosed(String location) {
        // This must match the Back location used in onBackPressed, or closing the ad does not
        // finish the activity.
        if (location.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }
}
