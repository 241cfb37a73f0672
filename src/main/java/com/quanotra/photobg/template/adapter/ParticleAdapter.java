/*
 * Lists particle shapes, each with a checkbox showing whether that shape is on, and can add native
 * ad rows. The constructor reads the shape count from particle_num and loads each shape's on/off
 * flag from "particleNum" preferences. It builds shape-only rows and sets up the shared
 * ImageLoader singleton. updateItems later rebuilds the rows with ads placed among the shapes, and
 * toggleParticle flips a shape's flag in memory. Shape rows show drawable "particle_g_<index+1>";
 * ad rows show the NativeAd at their index.
 */
package com.quanotra.photobg.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.quanotra.photobg.template.ListItem;
import com.quanotra.photobg.template.helper.StringUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Lists particle shapes with checkboxes; selectedParticles is indexed by shape index, not list
 * position, and inserts ads like PredefinedAdapter.
 */
public class ParticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Length is shapeCount; true marks a shape as on.
     */
    public boolean[] selectedParticles;

    private int shapeCount = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    private Activity activity;
    ArrayList<ListItem> shapeItems;
    private int boundIndex = 0;
    ArrayList<NativeAd> nativeAds;

    public ParticleAdapter(Activity activity) {

        this.activity = activity;

        shapeCount = Integer.parseInt(activity.getString(R.string.particle_num));

        // initShapeStates needs shapeCount, and the loader must be set up before any row binds.
        initShapeStates();
        initImageLoader();
    }

    private void initImageLoader() {


        // Memory cache with RGB_565 pixels; these options also become the loader's defaults below.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Configures the shared loader singleton before any bind uses it through ImageLoader.getInstance().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .defaultDisplayImageOptions(imageOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    /**
     * Builds the rows the same way as BackgroundAdapter.updateItems: skipper shapes, then one ad,
     * for each group while ads remain, then the remaining shapes. Example: 7 shapes, skipper 3 and
     * 1 ad gives 0-2, ad 0, 3-6. Checkbox state is keyed by shape index, so no selection needs
     * recomputing.
     */
    public void updateItems(ArrayList<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;

        shapeItems.clear();
        int skipper = Integer.parseInt(activity.getString(R.string.particles_ad_skipper));
        int groups = shapeCount / skipper;

        if (groups <= shapeCount) {
            // Last shape index already added; -1 when none was added yet
            int lastAdded = -1;
            int adIndex = 0;
            for (int i = 0; i < groups; i++) {
                // nativeAds must be non-null here.
                if (adIndex < nativeAds.size()) {
                    for (int j = 0; j < skipper; j++) {
                        shapeItems.add(new ListItem(1234, i * skipper + j));
                        lastAdded = i * skipper + j;
                    }

                    shapeItems.add(new ListItem(4321, adIndex));
                    adIndex++;
                }
            }

            // First shape index not yet added; 0 when no group ran.
            lastAdded++;
            for (int i = lastAdded; i < shapeCount; i++)
                shapeItems.add(new ListItem(1234, i));

            notifyDataSetChanged();
        }
    }

    private class NativeAdHolder extends RecyclerView.ViewHolder {
        ImageView mainImageView;
        ProgressBar progressBar;
        LinearLayout nativeAdRoot;
        CMSAutoResizeTextView nativeAdTitle;
        CMSAutoResizeTextView btnCTA;
        RelativeLayout nativeAdClick;
        RelativeLayout rlMustViewHolder;

        NativeAdHolder(View v) {
            super(v);
            nativeAdClick = (RelativeLayout) v.findViewById(R.id.nativeAdClick);
            nativeAdRoot = (LinearLayout) v.findViewById(R.id.llNativeItemRoot);
            nativeAdTitle = (CMSAutoResizeTextView) v.findViewById(R.id.txtNativeTitle);
            mainImageView = (ImageView) v.findViewById(R.id.nativeAdImg);
            btnCTA = (CMSAutoResizeTextView) v.findViewById(R.id.btnCTA);
            rlMustViewHolder = (RelativeLayout) v.findViewById(R.id.rlMustViewHolder);
            progressBar = (ProgressBar) v.findViewById(R.id.pgLoading);
        }
    }

    private class ShapeHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkbox;
        RelativeLayout root;

        ShapeHolder(View v) {
            super(v);

            root = (RelativeLayout) v.findViewById(R.id.rlRegularRoot);
            imageView = (ImageView) v.findViewById(R.id.imgListItemPredefined);
            checkbox = (CheckBox) v.findViewById(R.id.checkboxSelector);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 4321) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_particles, parent, false);
            viewHolder = new NativeAdHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.predefined_item_particle, parent, false);
            viewHolder = new ShapeHolder(v);
        }

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        if (holder.getItemViewType() == 1234) {
            ShapeHolder shapeHolder = (ShapeHolder) holder;
            // Read by shape index, so ad rows placed before this row do not shift which flag it
            // shows.
            shapeHolder.checkbox.setChecked(selectedParticles[shapeItems.get(position).index]);

            // Drawable names are 1-based: shape index 0 loads "particle_g_1".
            int resId = activity.getResources().getIdentifier("particle_g_" + (shapeItems.get(position).index + 1), "drawable", activity.getPackageName());
            ImageLoader.getInstance().displayImage("drawable://" + resId, shapeHolder.imageView, imageOptions);
            // The tag holds the shape index, the same index selectedParticles uses.
            shapeHolder.root.setTag(shapeItems.get(position).index);
        }
        else {
            final NativeAdHolder nativeHolder = (NativeAdHolder) holder;
            // Hidden until the ad image loads; onLoadingComplete shows it, and a failed load
            // leaves it hidden.
            nativeHolder.nativeAdRoot.setVisibility(View.GONE);
            boundIndex = shapeItems.get(position).index;
            nativeHolder.nativeAdTitle.setText(StringUtils.truncateWithEllipsis((nativeAds.get(boundIndex)).getTitle()));
            nativeHolder.btnCTA.setText(StringUtils.truncate((nativeAds.get(boundIndex)).getCallToAction()));

            View bigIcon = nativeAds.get(boundIndex).getMustView(activity);
            // Cleared so a recycled holder drops the previous ad's view before the new one, if
            // any, is added.
            nativeHolder.rlMustViewHolder.removeAllViews();
            if (bigIcon != null) {
                nativeHolder.rlMustViewHolder.addView(bigIcon);
            }

            ImageLoader.getInstance().displayImage(nativeAds.get(boundIndex).getImageUrl(), nativeHolder.mainImageView, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    nativeHolder.progressBar.setVisibility(View.VISIBLE);
                }


                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    nativeHolder.nativeAdRoot.setVisibility(View.VISIBLE);
                    nativeHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            nativeAds.get(boundIndex).registerClickArea(activity, nativeHolder.nativeAdClick);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return shapeItems.get(position).viewType;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return shapeItems.size();
    }

    /**
     * Changes only the in-memory flag; nothing here saves it or refreshes the row. An index
     * outside [0, shapeCount) throws ArrayIndexOutOfBoundsException.
     */
    public void toggleParticle(int sharedPrefsIndex) {
        Log.e("TEST", String.valueOf(sharedPrefsIndex));
        selectedParticles[sharedPrefsIndex] = !selectedParticles[sharedPrefsIndex];

    }

    /**
     * Runs from the constructor, before any RecyclerView is attached to this adapter.
     */
    private void initShapeStates() {

        selectedParticles = new boolean[shapeCount];

        for (int i = 0; i < shapeCount; i++)
            selectedParticles[i] = Integer.parseInt(activity.getSharedPreferences("particleNum", Context.MODE_PRIVATE).getString("PNN_" + i, "1")) == 1;

        // Stores the shape count as a string under the "type" key.
        activity.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("type", String.valueOf(shapeCount)).apply();

        shapeItems = new ArrayList<>();

        for (int i = 0; i < shapeCount; i++)
            shapeItems.add(new ListItem(1234, i));

        notifyDataSetChanged();

    }

}
