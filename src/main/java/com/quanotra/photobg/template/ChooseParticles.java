/*
 * Lets the user switch individual particle types on and off in a two-column grid and saves the
 * selection to shared preferences when the screen closes. A single tap, detected by
 * RecyclerItemClickListener, reads the tapped cell's tag as a particle index, toggles it in the
 * ParticleAdapter and redraws that cell. The adapter's selectedParticles array holds the
 * selection; on leaving, its length and each entry are written to the "particleNum" preferences as
 * strings. Banner and native ad callbacks fill bannerHolder and the adapter, and the "Forward"
 * interstitial decides whether saving happens in onBackPressed or onAdClosed.
 */
package com.quanotra.photobg.template;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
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
import com.quanotra.photobg.template.adapter.ParticleAdapter;

import java.util.ArrayList;

public class ChooseParticles extends CmsActivity implements Preference.OnPreferenceChangeListener  {

    RecyclerView recyclerView;
    ParticleAdapter adapter;
    ArrayList<NativeAd> nativeItems;
    int particleCount;
    TextView header;
    RelativeLayout bannerHolder;
    ImageView backButton;
    int nativePosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_particles);
        bannerHolder=(RelativeLayout)findViewById(R.id.rlBannerHolder);
        header=(TextView)findViewById(R.id.txtHeader);
        Typeface type = Typeface.createFromAsset(getAssets(),getString(R.string.font));
        header.setTypeface(type);
        // Both counts are string resources parsed as ints; a non-numeric value throws
        // NumberFormatException during onCreate.
        nativePosition=Integer.parseInt(getString(R.string.native_position_particles));
        particleCount=Integer.parseInt(getString(R.string.particle_num));
        // Resets the "ADPT" entry of the "native" preferences to "0" each time the screen is
        // created.
        getSharedPreferences("native",MODE_PRIVATE).edit().putString("ADPT","0").apply();
        adapter = new ParticleAdapter(this);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerChooseParticles);

        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView, new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                // Cells without a tag are ignored.
                if(view.getTag()!=null) {

                    // The tag, not the grid position, picks the particle to toggle; the grid
                    // position is used only to redraw the tapped cell.
                    int pos=(int)view.getTag();
                    adapter.toggleParticle(pos);
                    // Only the tapped cell is rebound, so its selected look updates without
                    // redrawing the whole grid.
                    adapter.notifyItemChanged(position);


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
            // The banner is fetched only for the R.string.Banner placement; bannerHolder is
            // cleared first so reloads replace rather than stack banners.
            ViewGroup viewGroup= CmsManager.getBanner(ChooseParticles.this,s);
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
            // The CmsManager list is cloned, so the adapter gets its own ArrayList object.
            nativeItems = (ArrayList<NativeAd>) CmsManager.getNativeAds(ChooseParticles.this,s).clone();

            adapter.updateItems(nativeItems);
        }
    }

    @Override
    public void onBackPressed() {
        // Selections are saved only when no interstitial is shown. Otherwise the same save runs in
        // onAdClosed, so either way they are stored once before the screen finishes.
        if(!CmsManager.showAd(ChooseParticles.this,getString(R.string.Forward))) {
            // PN holds the array length, which bounds the PNN_ keys written below; for example
            // [true, false, true] is saved as PN="3", PNN_0="1", PNN_1="0", PNN_2="1".
            this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PN", String.valueOf(adapter.selectedParticles.length)).apply();
            for (int i = 0; i < adapter.selectedParticles.length; i++) {


                // Each flag is stored as the string "1" or "0" under its index, through a separate
                // editor and apply call per key.
                if (adapter.selectedParticles[i])
                    ChooseParticles.this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PNN_" + i, String.valueOf(1)).apply();
                else
                    ChooseParticles.this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PNN_" + i, String.valueOf(0)).apply();
            }

            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }

    }

    @Override
    public void onAdClosed(String s) {
        // Runs only for the "Forward" interstitial shown from onBackPressed, then performs that
        // method's save before finishing.
        if(s.equalsIgnoreCase(getString(R.string.Forward))) {
            this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PN", String.valueOf(adapter.selectedParticles.length)).apply();
            for (int i = 0; i < adapter.selectedParticles.length; i++) {


                if (adapter.selectedParticles[i])
                    ChooseParticles.this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PNN_" + i, String.valueOf(1)).apply();
                else
                    ChooseParticles.this.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("PNN_" + i, String.valueOf(0)).apply();
            }
            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    /**
     * Returns false, which makes the preference framework reject the change for any preference
     * this listener is attached to.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Same tap and long-press detection as in ChooseBackground, declared here with this class's
     * own ItemClickCallback type.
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
            // The detector only sees events over a child, because the && stops before it
            // otherwise; the tap callback fires when it reports a completed tap.
            if (childView != null && itemClickCallback != null && gestureDetector.onTouchEvent(e)) {
                itemClickCallback.onItemClick(childView, rv.getChildPosition(childView));
            }
            // Returning false leaves scrolling and child touches to the RecyclerView.
            return false;
        }
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Both methods receive the touched child view and its position from
     * RecyclerView.getChildPosition.
     */
    public interface ItemClickCallback {
        void onItemClick(View view, int position);
        void onItemLongPress(View view, int position);
    }

}
