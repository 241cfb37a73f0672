/*
 * Feeds a RecyclerView with background thumbnails and native ad rows built from ListItem codes:
 * 1234 rows carry a background index shown from drawable "bg_<index>", and 4321 rows carry an
 * index into nativeAds. The constructor fills background-only rows from the background_num
 * resource. updateItems rebuilds the rows with one ad after every group of skipper backgrounds.
 * Both work out selectedIndex, a list position, from the "BG" value stored in "MY_PREF"
 * preferences, and setSelectedPosition moves the checked mark by refreshing the old row and the
 * new one.
 */
package com.quanotra.photobg.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<ListItem> wallpaperItems;
    private int wallpaperCount = 0;
    private Activity activity;
    /**
     * A list position, not a background index, so ad rows placed before the selection change its
     * value.
     */
    private int selectedIndex = 0;
    private DisplayImageOptions imageOptions;
    /**
     * Ad index of the ad row bound most recently.
     */
    private int boundIndex = 0;
    /**
     * Stays null until updateItems runs; ad rows exist only after that call.
     */
    ArrayList<NativeAd> nativeAds;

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

    private class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        RelativeLayout item;

        BackgroundHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imgListItemPredefined);
            checkBox = (CheckBox) v.findViewById(R.id.checkboxSelector);
            item = (RelativeLayout) v.findViewById(R.id.rlRegularRoot);
        }
    }

    public BackgroundAdapter(Activity activity) {

        this.activity = activity;
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        wallpaperCount = Integer.parseInt(activity.getString(R.string.background_num));
        // Memory cache only, and RGB_565 stores 2 bytes per pixel with no alpha, versus 4 for
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        wallpaperItems = new ArrayList<>();

        // Without ads, the list position equals the background index.
        for (int i = 0; i < wallpaperCount; i++)
            wallpaperItems.add(new ListItem(1234, i));

        // Must run after the list is filled, because the search walks wallpaperItems.
        selectedIndex = findSavedPosition();

    }

    /**
     * Returns the list position of the background row whose index matches the saved "BG" value. It
     * returns 0 when nothing is saved (-1 default) or when no row matches. Example with skipper 4
     * and one ad: rows are 0-3, the ad, then 4, 5, ... so a saved index 5 is found at position 6.
     */
    private int findSavedPosition() {

        if (activity.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("BG", -1) > -1) {
            int bgSaved = activity.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("BG", 0);

            for (int i = 0; i < wallpaperItems.size(); i++) {
                if (wallpaperItems.get(i).viewType == 1234 && wallpaperItems.get(i).index == bgSaved)
                    return i;
            }
        }

        return 0;
    }

    public void updateItems(ArrayList<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;
        wallpaperItems.clear();

        int skipper = Integer.parseInt(activity.getString(R.string.backgrounds_ad_skipper));
        // Integer division; e.g. 10 backgrounds with skipper 4 gives 2 groups, and the two
        // leftover backgrounds come from the tail loop.
        int groups = wallpaperCount / skipper;

        if (groups <= wallpaperCount) {
            // Last wallpaper index already added; -1 when none was added yet
            int lastAdded = -1;
            int adIndex = 0;
            // Each group adds skipper backgrounds and then one ad, but only while ads remain;
            // later groups add nothing. Example with 10 backgrounds, skipper 4 and 1 ad: 0-3, ad
            // 0, then 4-9 from the tail loop. With 2 ads: 0-3, ad 0, 4-7, ad 1, 8, 9.
            for (int i = 0; i < groups; i++) {
                // nativeAds must be non-null, because its size is read here.
                if (adIndex < nativeAds.size()) {
                    for (int j = 0; j < skipper; j++) {
                        wallpaperItems.add(new ListItem(1234, i * skipper + j));
                        lastAdded = i * skipper + j;
                    }

                    wallpaperItems.add(new ListItem(4321, adIndex));

                    adIndex++;
                }
            }

            // Moves to the first background not yet added; from -1 this gives 0, so when no group
            // ran the tail loop adds every background.
            lastAdded++;
            for (int i = lastAdded; i < wallpaperCount; i++)
                wallpaperItems.add(new ListItem(1234, i));

            notifyDataSetChanged();
        }

        // Ad rows shift positions, so the checked position is found again.
        selectedIndex = findSavedPosition();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        RecyclerView.ViewHolder vh;

        // 4321 inflates the ad layout; any other code gets a background row.
        if (viewType == 4321) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_predefined, parent, false);
            vh = new NativeAdHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.predefined_item, parent, false);
            vh = new BackgroundHolder(v);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 1234) {
            BackgroundHolder backgroundHolder = (BackgroundHolder) holder;

            // The box is set both ways because recycled holders may still show an earlier row's
            // state.
            if (position == selectedIndex)
                backgroundHolder.checkBox.setChecked(true);
            else
                backgroundHolder.checkBox.setChecked(false);

            int resId = activity.getResources().getIdentifier("bg_" + wallpaperItems.get(position).index, "drawable", activity.getPackageName());
            ImageLoader.getInstance().displayImage("drawable://" + resId, backgroundHolder.imageView, imageOptions);
            // The tag holds the background index, not the list position, for code that reads it
            // from the view.
            backgroundHolder.item.setTag(wallpaperItems.get(position).index);
        }
        else {
            final NativeAdHolder nativeHolder = (NativeAdHolder) holder;
            // The ad stays hidden until its image finishes loading; onLoadingComplete shows it.
            nativeHolder.nativeAdRoot.setVisibility(View.GONE);
            boundIndex = wallpaperItems.get(position).index;

            nativeHolder.nativeAdTitle.setText(StringUtils.truncateWithEllipsis((nativeAds.get(boundIndex)).getTitle()));
            nativeHolder.btnCTA.setText(StringUtils.truncate((nativeAds.get(boundIndex)).getCallToAction()));

            View bigIconVideo = nativeAds.get(boundIndex).getMustView(activity);
            // Cleared first so a recycled holder does not keep the previous ad's view; getMustView
            // may return null, and then the container stays empty.
            nativeHolder.rlMustViewHolder.removeAllViews();
            if (bigIconVideo != null) {
                nativeHolder.rlMustViewHolder.addView(bigIconVideo);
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
        // Returns the ListItem code, so onCreateViewHolder receives 1234 or 4321.
        return wallpaperItems.get(position).viewType;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return wallpaperItems.size();
    }

    /**
     * Takes a list position. The old row is refreshed before selectedIndex changes and the new row
     * after, so both checkboxes are redrawn; passing the current position refreshes that one row
     * twice.
     */
    public void setSelectedPosition(int position) {

        notifyItemChanged(selectedIndex);

        selectedIndex = position;

        notifyItemChanged(selectedIndex);

    }
}
