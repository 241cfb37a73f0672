/*
 * Builds the rows of a wallpaper picker list, where each row is either a numbered wallpaper
 * drawable or a native ad. The constructor fills the list with wallpapers only. updateItems later
 * rebuilds it with an ad row after every fixed run of wallpapers. Both then map the wallpaper id
 * saved in shared preferences back to a row position in selectedIndex. Binding checks the box of
 * the row at selectedIndex, and setSelectedPosition moves that mark by redrawing the old and new
 * rows. Saved wallpaper ids, drawable names and row tags are one-based, while ListItem indices are
 * zero-based.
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
import com.quanotra.photobg.template.helper.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

// View types: 1234 is a wallpaper item, 4321 is a native ad.
public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	/**
	 * Number of wallpapers, parsed from a string resource; a non-numeric value makes the
	 * constructor throw NumberFormatException.
	 */
	private int wallpaperCount = 0;
	ArrayList<ListItem> wallpaperItems;
	/**
	 * Row position (not wallpaper index) of the checked row; it must be recomputed whenever ad
	 * rows are inserted, because they shift positions.
	 */
	private int selectedIndex = 0;
	ArrayList<NativeAd> nativeAds;
	private DisplayImageOptions imageOptions;
	/**
	 * Ad index of the most recently bound ad row; it is overwritten on each bind and only read
	 * within that same bind.
	 */
	private int boundIndex = 0;

	public PredefinedAdapter(Activity act) {
		this.activity = act;
		this.wallpaperCount = Integer.parseInt(activity.getString(R.string.wallpapers_num));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		wallpaperItems = new ArrayList<ListItem>();
		for (int i = 0; i < this.wallpaperCount; i++)
			wallpaperItems.add(new ListItem(1234, i));
		// The list holds no ads yet, so the row found here equals the zero-based wallpaper index.
		selectedIndex = findSavedPosition();

	}

	/**
	 * Returns the row of the first wallpaper whose one-based id (index + 1) equals the saved "pw"
	 * value, or 0 when nothing is saved or no row matches; e.g. saved "4" with an ad after every 3
	 * wallpapers finds index 3 at row 4.
	 */
	private int findSavedPosition() {
		if (activity.getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).getString("pw", null) != null) {
			// parseInt throws NumberFormatException on a non-numeric stored value.
			int searchedId = Integer.parseInt(activity.getSharedPreferences("predefinedWallpaper", Context.MODE_PRIVATE).getString("pw", null));
			for (int i = 0; i < wallpaperItems.size(); i++)
				if (wallpaperItems.get(i).viewType == 1234)
					if (wallpaperItems.get(i).index + 1 == searchedId)
						return i;
		}
		return 0;
	}

	/**
	 * Rebuilds the rows with ads; the list passed in must be non-null, since its size is read in
	 * the loop.
	 */
	public void updateItems(ArrayList<NativeAd> newNativeAds) {
		nativeAds = newNativeAds;
		wallpaperItems.clear();
		int predefinedSkipper = Integer.parseInt(activity.getString(R.string.predefined_ad_skipper));
		// A skipper of 0 throws ArithmeticException here.
		int loopNum = wallpaperCount / predefinedSkipper;
		if (loopNum <= wallpaperCount) {
			int lastAdded = -1;
			int adIndex = 0;
			// Each pass adds one run of skipper wallpapers plus one ad, while ads remain; e.g. 10
			// wallpapers, skipper 3 and 2 ads give loopNum 3: rows 0-2, ad 0, rows 3-5, ad 1, and
			// the third pass is skipped.
			for (int i = 0; i < loopNum; i++) {
				if (adIndex < nativeAds.size()) {
					for (int j = 0; j < predefinedSkipper; j++) {
						wallpaperItems.add(new ListItem(1234, i*predefinedSkipper + j));
						lastAdded = i * predefinedSkipper + j;
					}
					wallpaperItems.add(new ListItem(4321, adIndex));
					adIndex++;
				}
			}
			// Appends the wallpapers no run covered; in the example lastAdded is 5, so 6 to 9
			// follow, making 12 rows.
			for (int j = lastAdded + 1; j < wallpaperCount; j++)
				wallpaperItems.add(new ListItem(1234, j));
			notifyDataSetChanged();
		}
		// Re-resolves the saved id against the new layout so the check mark stays on the same
		// wallpaper after rows shift.
		selectedIndex = findSavedPosition();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 4321) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_predefined, parent, false);
			return new PredefinedAdViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
			return new PredefinedItemViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int holderPosition) {
		if (holder.getItemViewType() == 1234) {
			PredefinedItemViewHolder viewHolder = (PredefinedItemViewHolder) holder;
			// Compared by row position, which is why setSelectedPosition and findSavedPosition
			// deal in rows.
			if (holderPosition == selectedIndex)
				viewHolder.checkBox.setChecked(true);
			else
				viewHolder.checkBox.setChecked(false);
			// Loads drawable "predefined_N", with N the one-based id, by looking the name up at
			// run time; getIdentifier gives 0 when no such drawable exists.
			ImageLoader.getInstance().displayImage(
					"drawable://"
							+ activity.getResources().getIdentifier(
									"predefined_" + (wallpaperItems.get(holderPosition).index + 1), "drawable",
									activity.getPackageName()), viewHolder.image, imageOptions);
			// Tags the row with the same one-based id that findSavedPosition matches against the
			// saved "pw" value.
			viewHolder.root.setTag(wallpaperItems.get(holderPosition).index + 1);
		} else {
			final PredefinedAdViewHolder viewHolder = (PredefinedAdViewHolder) holder;
			// The ad stays hidden until its image finishes loading; a failed or cancelled load
			// leaves it hidden.
			viewHolder.rootLayout.setVisibility(View.GONE);
			// For an ad row, ListItem.index is a position in nativeAds.
			boundIndex = wallpaperItems.get(holderPosition).index;
			viewHolder.titleView.setText(StringUtils.truncateWithEllipsis(nativeAds.get(boundIndex).getTitle()));
			viewHolder.ctaView.setText(StringUtils.truncate(nativeAds.get(boundIndex).getCallToAction()));
			View mustViewAd = nativeAds.get(boundIndex).getMustView(activity);
			// Clearing first stops a recycled holder from stacking one view per bind, or keeping
			// the last ad's view for an ad that has none.
			viewHolder.mustViewContainer.removeAllViews();
			if (mustViewAd != null) {
				viewHolder.mustViewContainer.addView(mustViewAd);
			}

			ImageLoader.getInstance().displayImage(nativeAds.get(boundIndex).getImageUrl(), viewHolder.adImage, imageOptions,
					new ImageLoadingListener() {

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
			// Attaches the ad's click handling to this holder's click area, on every bind.
			nativeAds.get(boundIndex).registerClickArea(activity, viewHolder.adClickArea);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return wallpaperItems.get(position).viewType;
	}

	@Override
	public int getItemCount() {
		return wallpaperItems.size();
	}

	/**
	 * Holds the image, check box and root of a wallpaper row; the root carries the one-based id
	 * tag.
	 */
	private class PredefinedItemViewHolder extends RecyclerView.ViewHolder {

		ImageView image;
		CheckBox checkBox;
		RelativeLayout root;

		PredefinedItemViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.imgListItemPredefined);
			checkBox = (CheckBox) view.findViewById(R.id.checkboxSelector);
			root = (RelativeLayout) view.findViewById(R.id.rlRegularRoot);
		}

	}

	/**
	 * Holds the views of an ad row, looked up once when the row is inflated.
	 */
	private class PredefinedAdViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout adClickArea;
		CMSAutoResizeTextView titleView, ctaView;
		ImageView adImage;
		LinearLayout rootLayout;
		ProgressBar loadingBar;
		RelativeLayout mustViewContainer;

		PredefinedAdViewHolder(View ad) {
			super(ad);
			adClickArea = (RelativeLayout) ad.findViewById(R.id.nativeAdClick);
			rootLayout = (LinearLayout) ad.findViewById(R.id.llNativeItemRoot);
			loadingBar = (ProgressBar) ad.findViewById(R.id.pgLoading);
			titleView = (CMSAutoResizeTextView) ad.findViewById(R.id.txtNativeTitle);
			adImage = (ImageView) ad.findViewById(R.id.nativeAdImg);
			ctaView = (CMSAutoResizeTextView) ad.findViewById(R.id.btnCTA);
			mustViewContainer = (RelativeLayout) ad.findViewById(R.id.rlMustViewHolder);
		}
	}

	/**
	 * Takes a row position, not a wallpaper index; notifying both the old and new rows makes each
	 * rebind and redraw its check box.
	 */
	public void setSelectedPosition(int newSelectedPosition) {
		notifyItemChanged(selectedIndex);
		selectedIndex = newSelectedPosition;
		notifyItemChanged(selectedIndex);
	}
}
