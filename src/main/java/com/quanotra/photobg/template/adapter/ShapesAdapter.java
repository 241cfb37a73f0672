/*
 * Builds the rows of a shape picker list, where each row is a numbered shape drawable or a native
 * ad, and reports taps on shapes to an ItemClickListener. The constructor sets up the shared image
 * loader, restores the selected shape from shared preferences and fills the list with shapes only.
 * updateItems later rebuilds it with an ad after each fixed run of shapes. Selection is kept as a
 * zero-based shape index, so unlike a row position it needs no remapping when ad rows shift the
 * shapes. A tap on a shape row passes its index to the listener, moves the selection and redraws
 * the rows of the old and new shape.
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
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.ListItem;
import com.quanotra.photobg.template.callback.ItemClickListener;
import com.quanotra.photobg.template.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

// View types: 1234 is a shape item, 4321 is a native ad.
public class ShapesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ItemClickListener listener;
    private int shapeCount = 0;
    ArrayList<ListItem> shapeItems;
    /**
     * Zero-based index of the selected shape, compared with ListItem.index rather than with a row
     * position.
     */
    private int selectedShape = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions;
    ArrayList<NativeAd> nativeAds;
    /**
     * Ad index of the most recently bound ad row, overwritten on each bind and read only within
     * it.
     */
    private int boundIndex = 0;

    public ShapesAdapter(Activity act, ItemClickListener newListener) {
        this.activity = act;
        this.listener = newListener;
        // Runs first so imageLoader and imageOptions are set before any row is bound.
        initImageLoader();
        this.shapeCount = Integer.parseInt(activity.getString(R.string.shapes_num));
        // The saved value is one-based with a default of 1, so with nothing saved the first shape
        // (index 0) is selected.
        selectedShape = activity.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("MK", 1);
        selectedShape = selectedShape - 1;
        shapeItems = new ArrayList<ListItem>();
        for (int i = 0; i < shapeCount; i++)
            shapeItems.add(new ListItem(1234, i));
    }

    public void updateItems(ArrayList<NativeAd> newNativeAds) {
        // With no ads the current rows are kept as they are, so a null or empty list never clears
        // the shapes.
        if (newNativeAds == null || newNativeAds.size() <= 0)
            return;
        nativeAds = newNativeAds;
        shapeItems.clear();
        int shapesSkipper = Integer.parseInt(activity.getString(R.string.shapes_ad_skipper));
        // A skipper of 0 throws ArithmeticException; e.g. 8 shapes with skipper 4 give loopNum 2.
        int loopNum = shapeCount / shapesSkipper;
        if (loopNum > shapeCount)
            return;
        int lastAdded = -1;
        int adIndex = 0;
        // Each pass adds a run of shapesSkipper shapes and then one ad while ads remain; with 8
        // shapes, skipper 4 and 1 ad the rows are shapes 0-3 and ad 0, and the second pass is
        // skipped.
        for (int i = 0; i < loopNum; i++) {
            if (adIndex < nativeAds.size()) {
                for (int j = 0; j < shapesSkipper; j++) {
                    shapeItems.add(new ListItem(1234, i * shapesSkipper + j));
                    lastAdded = i * shapesSkipper + j;
                }
                shapeItems.add(new ListItem(4321, adIndex));
                adIndex++;
            }
        }
        // Appends the shapes no run covered; in the example lastAdded is 3, so shapes 4-7 follow,
        // giving 9 rows.
        for (int j = lastAdded + 1; j < shapeCount; j++)
            shapeItems.add(new ListItem(1234, j));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4321) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_shapes, parent, false);
            return new ShapesAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shapes, parent, false);
            return new ShapeItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int holderPosition) {
        if (holder.getItemViewType() == 1234) {
            ShapeItemViewHolder viewHolder = (ShapeItemViewHolder) holder;
            // Loads drawable "shape_N" with N = index + 1, looked up by name; no options are
            // passed here, so the default options set in initImageLoader apply.
            imageLoader.displayImage(
                    "drawable://" + activity.getResources().getIdentifier("shape_" + (shapeItems.get(holderPosition).index + 1), "drawable",
                            activity.getPackageName()), viewHolder.shapeImage);
            // Checked when this row's shape index matches the selection, whatever its row
            // position.
            viewHolder.checkBox.setChecked(selectedShape == shapeItems.get(holderPosition).index);
            // The zero-based shape index stored here is what onClick passes to the listener.
            viewHolder.root.setTag(shapeItems.get(holderPosition).index);
        } else {
            final ShapesAdViewHolder viewHolder = (ShapesAdViewHolder) holder;
            // The ad stays hidden until its image loads; a failed or cancelled load leaves it
            // hidden.
            viewHolder.rootLayout.setVisibility(View.GONE);
            // For an ad row, ListItem.index is a position in nativeAds.
            boundIndex = shapeItems.get(holderPosition).index;
            viewHolder.titleView.setText(StringUtils.truncateWithEllipsis(nativeAds.get(boundIndex).getTitle()));
            viewHolder.ctaView.setText(StringUtils.truncate(nativeAds.get(boundIndex).getCallToAction()));
            View mustViewAd = nativeAds.get(boundIndex).getMustView(activity);
            viewHolder.mustViewContainer.removeAllViews();
            if (mustViewAd != null) {
                viewHolder.mustViewContainer.addView(mustViewAd);
            }

            ImageLoader.getInstance().displayImage(nativeAds.get(boundIndex).getImageUrl(), viewHolder.adImage, imageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.rootLayout.setVisibility(View.VISIBLE);
                    viewHolder.loadingBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // Attaches the ad's click handling to this holder's click area on every bind.
            nativeAds.get(boundIndex).registerClickArea(activity, viewHolder.adClickArea);
        }
    }

    @Override
    public int getItemCount() {
        return shapeItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shapeItems.get(position).viewType;
    }

    /**
     * Holds a shape row's views and handles taps on its root.
     */
    private class ShapeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView shapeImage;
        RelativeLayout root;
        CheckBox checkBox;

        ShapeItemViewHolder(View view) {
            super(view);
            shapeImage = (ImageView) view.findViewById(R.id.imgShapesItem);
            root = (RelativeLayout) view.findViewById(R.id.relativeItemShapes);
            root.setOnClickListener(this);
            checkBox = (CheckBox) view.findViewById(R.id.cbxShapesItem);
            // The check box takes no taps of its own, so its state changes only when the row is
            // bound from selectedShape.
            checkBox.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            // Passes the tag set in onBindViewHolder, the zero-based shape index, before the
            // selection changes.
            listener.onItemClick(root, (Integer) v.getTag());
            int oldSelection = selectedShape;
            // Reads the shape index from the tapped row's current position in shapeItems.
            selectedShape = shapeItems.get(getAdapterPosition()).index;
            // Ad rows shift the shapes, so the rows holding both shape indices are looked up.
            for (int i = 0; i < shapeItems.size(); i++)
                if (shapeItems.get(i).viewType == 1234 && (shapeItems.get(i).index == selectedShape || shapeItems.get(i).index == oldSelection))
                    notifyItemChanged(i);
        }

    }

    /**
     * Holds the views of an ad row, looked up once when the row is inflated.
     */
    private class ShapesAdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adClickArea;
        CMSAutoResizeTextView titleView, ctaView;
        ImageView adImage;
        LinearLayout rootLayout;
        RelativeLayout mustViewContainer;
        ProgressBar loadingBar;

        ShapesAdViewHolder(View ad) {
            super(ad);
            adClickArea = (RelativeLayout) ad.findViewById(R.id.nativeAdClick);
            rootLayout = (LinearLayout) ad.findViewById(R.id.llNativeItemRoot);
            titleView = (CMSAutoResizeTextView) ad.findViewById(R.id.txtNativeTitle);
            adImage = (ImageView) ad.findViewById(R.id.nativeAdImg);
            ctaView = (CMSAutoResizeTextView) ad.findViewById(R.id.btnCTA);
            mustViewContainer = (RelativeLayout) ad.findViewById(R.id.rlMustViewHolder);
            loadingBar = (ProgressBar) ad.findViewById(R.id.pgLoading);
        }
    }

    /**
     * Builds the options used for shape and ad images (memory cache, EXACTLY_STRETCHED scaling,
     * RGB_565 at two bytes per pixel) and sets them as the defaults of the singleton ImageLoader
     * before initialising it.
     */
    private void initImageLoader() {
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(imageOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

}
