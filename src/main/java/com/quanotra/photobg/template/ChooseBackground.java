/*
 * Lets the user pick a wallpaper background from a two-column grid and stores the choice in shared
 * preferences. onCreate wires the RecyclerView to a BackgroundAdapter and attaches
 * RecyclerItemClickListener, which turns a single tap on a cell into an ItemClickCallback call.
 * The tapped cell's tag is written to the "MY_PREF" key "BG", which CustomiseWallpaper reads when
 * it builds its preview. The CmsActivity callbacks place a banner in bannerHolder and pass native
 * ads to the adapter. Leaving first asks CmsManager to show the "Forward" interstitial, and the
 * activity finishes either at once or in onAdClosed.
 */
package com.quanotra.photobg.template;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.quanotra.photobg.template.adapter.BackgroundAdapter;

import java.util.ArrayList;

public class ChooseBackground extends CmsActivity{
    
    RecyclerView recyclerView;
    BackgroundAdapter adapter;
    GridLayoutManager layoutManager;
    ImageView backButton;
    int backgroundCount;
    ArrayList<NativeAd> nativeItems;
    RelativeLayout bannerHolder;
    TextView header;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_background);
      // Resets the "ADB" entry of the "native" preferences to "0" every time this screen is
      // created, before the adapter is built.
      getSharedPreferences("native",MODE_PRIVATE).edit().putString("ADB","0").apply();
        adapter = new BackgroundAdapter(this);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerChooseBackgrounds);
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The background count is kept as a string resource; Integer.parseInt throws
        // NumberFormatException during onCreate if it is not a plain integer.
        backgroundCount = Integer.parseInt(getString(R.string.background_num));
        header=(TextView)findViewById(R.id.txtHeader);
        Typeface type = Typeface.createFromAsset(getAssets(),getString(R.string.font));
        header.setTypeface(type);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        bannerHolder=(RelativeLayout)findViewById(R.id.rlBannerHolder);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Only cells that carry a tag are selectable; the tag is unboxed to int, so it
                // must hold an Integer, and that number becomes the stored background.
                if(view.getTag()!=null) {
                    getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("BG", (int) view.getTag()).apply();
                    // The adapter gets the grid position, not the tag, so it can mark the tapped
                    // cell as selected.
                    adapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));
        backButton = (ImageView)findViewById(R.id.imgBackPredefined);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onAdLoaded(String s) {
        if(s.equalsIgnoreCase(getString(R.string.Banner)))
        {
            // The banner is fetched only for the placement named by R.string.Banner; clearing
            // bannerHolder before adding keeps a second load from stacking two banners.
            ViewGroup viewGroup=CmsManager.getBanner(ChooseBackground.this,s);
            if(viewGroup!=null) {
                if(bannerHolder!=null) {
                    bannerHolder.setVisibility(View.VISIBLE);
                    bannerHolder.removeAllViews();
                    bannerHolder.addView(viewGroup);
                }
            }
        }
    }

    @Override
    public void onAdFailed(String s) {
        super.onAdFailed(s);
        if(s.equalsIgnoreCase(getString(R.string.Banner)) && bannerHolder!=null)
        {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeAdLoaded(String s) {
        if(s.equalsIgnoreCase(getString(R.string.Native)))
        {
            // The list from CmsManager is cloned before it reaches the adapter, so the adapter
            // holds its own ArrayList object rather than the library's.
            nativeItems = (ArrayList<NativeAd>) CmsManager.getNativeAds(ChooseBackground.this,s).clone();
            adapter.updateItems(nativeItems);
        }
    }

    @Override
    public void onBackPressed() {
        // When an interstitial is shown, the activity closes later in onAdClosed, not
        // here.
        if(!CmsManager.showAd(ChooseBackground.this, getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    @Override
    public void onAdClosed(String s) {
        // Only the dismissal of the "Forward" interstitial started in onBackPressed closes the
        // screen; other ad closures are ignored.
        if(s.equalsIgnoreCase(getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    /**
     * Touch listener that reports taps and long presses on RecyclerView children without consuming
     * any touch event.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private ItemClickCallback itemClickCallback;

        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ItemClickCallback itemClickCallback) {
            this.itemClickCallback = itemClickCallback;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child is looked up from the press coordinates; a long press on empty
                    // grid space finds none and no callback runs.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && itemClickCallback != null) {
                        itemClickCallback.onItemLongPress(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector only sees events that land on a child, because the && stops before it
            // otherwise; the item callback then fires when the detector reports a completed tap.
            if (childView != null && itemClickCallback != null && gestureDetector.onTouchEvent(e)) {
                itemClickCallback.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the child views still
            // receive the touches.
            return false;
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Both callbacks get the child's adapter position.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position);
        void onItemLongPress(View view, int position);
    }

}
