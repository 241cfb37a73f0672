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
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.quanotra.photobg.template.ListItem;
import com.quanotra.photobg.template.helper.StringUtils;

import java.util.ArrayList;

/**
 * Lists particle shapes with checkboxes; enabledStates is indexed by shape index, not list
 * position, and inserts ads like PredefinedAdapter.
 */
public class ShapesAdapter extends RecyclerView.a<RecyclerView.v> {

    public boolean[] enabledStates;

    private int shapeCount = 0;
    private d_2 imageLoader;
    c_2 imageOptions;
    private Activity activity;
    ArrayList<ListItem> shapeItems;
    private int boundIndex = 0;
    ArrayList<NativeAd> nativeAds;

    public ShapesAdapter(Activity activity) {

        this.activity = activity;

        shapeCount = Integer.parseInt(activity.getString(R.string.particle_num));

        initShapeStates();
        initImageLoader();
    }

    private void initImageLoader() {


        imageOptions = new c_2.a()
                .a(true)
                .a(Bitmap.Config.RGB_565)
                .b();

        // Configures the shared loader singleton before any bind uses it through d_2.a().
        e_2 config = new e_2.a(activity)
                .a(imageOptions)
                .a(new com.b.a.a.b.a.c())
                .c();
        imageLoader = d_2.a();
        imageLoader.a(config);

    }

    /**
     * Same grouping as PredefinedAdapter: skipper shapes, one ad, repeated while ads remain, then
     * the remaining shapes.
     */
    public void updateItems(ArrayList<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;

        shapeItems.clear();
        // A skipper of 0 throws ArithmeticException on the division below.
        int skipper = Integer.parseInt(activity.getString(R.string.particles_ad_skipper));
        int groups = shapeCount / skipper;

        if (groups <= shapeCount) {
            // Last shape index already added; -1 when none was added yet
            int itemCount = -1;
            int adCount = 0;
            for (int i = 0; i < groups; i++) {
                if (adCount < nativeAds.size()) {
                    for (int j = 0; j < skipper; j++) {
                        shapeItems.add(new ListItem(1234, i * skipper + j));
                        itemCount = i * skipper + j;
                    }

                    shapeItems.add(new ListItem(4321, adCount));
                    adCount++;
                }
            }

            itemCount++;
            for (int i = itemCount; i < shapeCount; i++)
                shapeItems.add(new ListItem(1234, i));

            notifyDataSetChanged();
        }
    }

    private class NativeAdHolder extends RecyclerView.v {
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

    private class ShapeHolder extends RecyclerView.v {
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
    public RecyclerView.v onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        RecyclerView.v viewHolder;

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
    public void onBindViewHolder(final RecyclerView.v holder, int position) {


        if (holder.getItemViewType() == 1234) {
            ShapeHolder shapeHolder = (ShapeHolder) holder;
            // Looked up by shape index so inserted ad rows do not shift the checked states.
            shapeHolder.checkbox.setChecked(enabledStates[shapeItems.get(position).index]);

            // Shape drawables are numbered from 1, so shape index 0 loads "particle_g_1".
            int resId = activity.getResources().getIdentifier("particle_g_" + (shapeItems.get(position).index + 1), "drawable", activity.getPackageName());
            d_2.a().a("drawable://" + resId, shapeHolder.imageView, imageOptions);
            shapeHolder.root.setTag(shapeItems.get(position).index);
        }
        else {
            final NativeAdHolder nativeHolder = (NativeAdHolder) holder;
            nativeHolder.nativeAdRoot.setVisibility(View.GONE);
            boundIndex = shapeItems.get(position).index;
            nativeHolder.nativeAdTitle.setText(StringUtils.truncateWithEllipsis((nativeAds.get(boundIndex)).getTitle()));
            nativeHolder.btnCTA.setText(StringUtils.truncate((nativeAds.get(boundIndex)).getCallToAction()));

            View bigIcon = nativeAds.get(boundIndex).getMediaView(activity);
            if (bigIcon != null) {
                nativeHolder.rlMustViewHolder.removeAllViews();
                nativeHolder.rlMustViewHolder.addView(bigIcon);
            }

            d_2.a().a(nativeAds.get(boundIndex).getImageUrl(), nativeHolder.mainImageView, imageOptions, new com.b.a.b.f.a() {
                @Override
                public void a(String arg0, View arg1) {
                    nativeHolder.progressBar.setVisibility(View.VISIBLE);
                }


                @Override
                public void a(String arg0, View arg1, com.b.a.b.a.b arg2) {

                }

                @Override
                public void a(String arg0, View arg1, Bitmap arg2) {
                    nativeHolder.nativeAdRoot.setVisibility(View.VISIBLE);
                    nativeHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void b(String arg0, View arg1) {
                }
            });

            nativeAds.get(boundIndex).registerClickView(activity, nativeHolder.nativeAdClick);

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
     * Takes a shape index, such as the tag set on the row root, not a list position; no row is
     * refreshed here.
     */
    public void toggleShape(int sharedPrefsIndex) {
        Log.e("TEST", String.valueOf(sharedPrefsIndex));
        enabledStates[sharedPrefsIndex] = !enabledStates[sharedPrefsIndex];

    }

    /**
     * Each shape is enabled unless its "PNN_" + i preference is a value other than "1"; a value
     * that is not an integer throws.
     */
    private void initShapeStates() {

        int numberOfShapes = Integer.parseInt((activity.getString(R.string.particle_num)));
        enabledStates = new boolean[shapeCount];

        for (int i = 0; i < numberOfShapes; i++)
            enabledStates[i] = Integer.parseInt(activity.getSharedPreferences("particleNum", Context.MODE_PRIVATE).getString("PNN_" + i, "1")) == 1;

        // Stores the shape count under "type" each time the adapter is created.
        activity.getSharedPreferences("particleNum", Context.MODE_PRIVATE).edit().putString("type", String.valueOf(numberOfShapes)).apply();

        shapeItems = new ArrayList<>();

        for (int i = 0; i < shapeCount; i++)
            shapeItems.add(new ListItem(1234, i));

        // Called from the constructor before any observer is attached.
        notifyDataSetChanged();

    }

}
