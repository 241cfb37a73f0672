/*
 * Shows native ads as swipeable pages in a RecyclerView pager, with an optional logo page first,
 * and steps through them on a timer. configure() must run first: it sets up the shared image
 * loader if needed, reads the image-area height share from the item layout, and builds the layout
 * manager, display options, touch listener and adapter. setAds() then passes in the ads, rebuilds
 * the adapter's page types, picks one image URL per ad by creative type and loads images until one
 * succeeds. That first bitmap fixes a fallback image size and calls showPage, which scrolls,
 * measures the next image and schedules the auto-scroll task on a Handler. A touch stops the
 * rotation until release(), which also pauses the pager, cancels the task and evicts this pager's
 * images from the cache.
 */
package com.quanotra.photobg.template.helper;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CmsUtils;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.recyclerviewpager.RecyclerViewPager;

import java.io.File;
import java.util.ArrayList;

public class NativeAdsPager extends RecyclerViewPager {

    /**
     * Display size per ad, measured by preloadImageSize and indexed like ads. A zero entry means
     * the size is not measured yet, so AdViewHolder.bind uses the fallback size instead.
     */
    private int[] imageWidths;
    /**
     * Size worked out from the first image that loads in loadImageAt; used by every ad page that
     * has no measured size of its own.
     */
    private int fallbackWidth;

    private int[] imageHeights;
    private int fallbackHeight;

    /**
     * Width over height of the last bitmap measured, overwritten by each measurement in
     * loadImageAt and preloadImageSize.
     */
    public float imageAspectRatio;

    /**
     * Share of the pager height the image may fill. configure replaces it with the image holder's
     * weight over the root's weight sum when the item layout has both views.
     */
    public float heightRatio = 0.565F;

    private DisplayImageOptions displayOptions;
    private CacheMode cacheMode;
    private CreativeType creativeType;
    private Orientation orientation;
    private LoadingIndicator loadingIndicator;

    /**
     * Delay passed to postDelayed between auto-scroll steps; configure stores seconds times 1000.
     */
    private int rotateIntervalMs;
    private int fadeDurationMs;
    private String[] imageUrls;
    private int logoResId;
    private int registrationViewId;

    /**
     * Set at the end of configure; restart does nothing until it is true.
     */
    private boolean initialized = false;

    /**
     * Becomes true once loadImageAt has set the fallback size and shown the first page; release
     * resets it.
     */
    private boolean imageSizeReady = false;
    /**
     * Set by the touch listener; while true, showPage creates no new auto-scroll task.
     */
    private boolean touched = false;
    private boolean hasLogoItem = false;
    /**
     * Lets only the first ad page that finishes loading fade in; setAds clears it for each new
     * list.
     */
    private boolean fadeShown = false;
    /**
     * Created lazily in showPage. The touch listener sets it to null, and the running task reposts
     * itself only while it is non-null, so the rotation stops.
     */
    private Handler handler;

    private  Runnable autoScrollTask;

    private View.OnTouchListener touchListener;

    Activity activity;

    NativeAdsAdapter adapter;
    private int itemLayoutRes;
    private int logoLayoutRes;

    private boolean fadeInEnabled = true;
    private boolean preloadNext = true;
    /**
     * Set by release and cleared by resume, restart and setAds; while true, setAds ignores new
     * ads.
     */
    private boolean paused;
    /**
     * False until setAds receives a non-empty list. While false, the adapter lists only the logo
     * page and the item touch listener swallows every touch, so nothing can be swiped.
     */
    private boolean adsLoaded = false;

    /**
     * Applied to the text views in the AdViewHolder constructor, so a change only reaches holders
     * created after it.
     */
    private int buttonTextColor,titleTextColor,adTextColor;

    /**
     * When true, titles are cut to 20 characters plus an ellipsis and calls to action to 25
     * characters.
     */
    public boolean cutText = false;

    /**
     * Both constructors only set defaults. configure must still run before setAds, because setAds
     * uses the adapter that configure creates.
     */
    public NativeAdsPager(Context context){
        super(context);
        initDefaults();
    }

    public NativeAdsPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initDefaults();
    }

    /**
     * With one or two pages, this jumps without animation; with no adapter or no pages, it does
     * nothing. The auto-scroll task scrolls through this override.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            if (getAdapter().getItemCount() > 2)
                super.smoothScrollToPosition(position);
            else
                super.scrollToPosition(position);
        }
    }


    public void setCutText(boolean cutText) {
        this.cutText = cutText;
    }

    /**
     * Values in force until configure runs. configure replaces the layout, registration view,
     * interval, fade and preload settings, but not cutText or the touch and size flags.
     */
    private void initDefaults(){
        this.cacheMode = CacheMode.INTERNAL_STORAGE;
        this.creativeType = CreativeType.HORIZONTAL;
        this.rotateIntervalMs = 4;
        this.imageSizeReady = false;
        this.touched = false;
        this.itemLayoutRes = com.Cailin.Photo.Aquarium.Live.Wallpapers.R.layout.native_ad_item;
        this.fadeInEnabled = true;
        preloadNext = true;
        registrationViewId = com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.viewForRegistration;
        cutText = false;
        adTextColor = Color.WHITE; //default
    }

    /**
     * rotateIntervalSec is in seconds. triggerOffset and flingFactor only take effect when more
     * than two ads are already set. When configure runs before setAds, ads is still null, so the
     * near-zero values are used.
     */
    public void configure(CacheMode mode, CreativeType creativeType, int itemLayoutRes, Orientation orientation, int registrationViewId,
                          LoadingIndicator loadingIndicator, int logoResId, boolean hasLogoItem, boolean preloadNext, boolean enableFadeIn,
                          final int rotateIntervalSec, float triggerOffset, float flingFactor, boolean singlePageFling, int overlayTitleColor,
                          int overlayButtonTextColor, int adTextColor){

        // The image loader is a process-wide singleton that is set up only once. This pager's
        // cache mode therefore shapes the disk cache only if this is the first configure call in
        // the process.
        if (!ImageLoader.getInstance().isInited()) {


               ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getContext());


                // Five loader threads; the next call keeps just one decoded size per URL in the
                // memory cache.
                builder.threadPoolSize(5);


                builder.denyCacheImageMultipleSizesInMemory();
                // Unlimited disk cache in the app cache directory with external storage not
                // preferred, and the default cache directory as reserve.
                if(mode == CacheMode.INTERNAL_STORAGE){
                    //setup internal storage
                    File cacheDir = StorageUtils.getCacheDirectory(
                            getContext(), false);
                    File reserveCacheDir = StorageUtils.getCacheDirectory(getContext());
                    builder.diskCache(new UnlimitedDiskCache(cacheDir, reserveCacheDir,
                            DefaultConfigurationFactory.createFileNameGenerator()));
                }

                // Verbose loader logs only when the library reports a non-release build.
                if(!CmsUtils.isReleaseBuild(getContext())) {
                    builder.writeDebugLogs();
                }
                ImageLoader.getInstance().init(builder.build());

            }


        this.cacheMode = mode;
        this.creativeType = creativeType;
        // 0 selects the default item layout.
        this.itemLayoutRes = itemLayoutRes != 0 ? itemLayoutRes : com.Cailin.Photo.Aquarium.Live.Wallpapers.R.layout.native_ad_item;


        // The layout is inflated once, unattached, just to read its weights. For example, an image
        // holder with weight 3 in a root with weightSum 5 gives heightRatio 0.6. A weight sum of 0
        // keeps the previous ratio.
        View templ = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes,null);
        RelativeLayout rl = (RelativeLayout)templ.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.rlNativeAdImgHolder);
        LinearLayout llRoot = (LinearLayout) templ.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.llNativeItemRoot);

        if(llRoot != null && rl != null){
            float weightSum =  llRoot.getWeightSum();

            if(weightSum != 0){
               LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl.getLayoutParams();
                heightRatio = layoutParams.weight / weightSum;
            }
        }

        this.loadingIndicator = loadingIndicator;
        this.logoResId = logoResId;
        this.hasLogoItem = hasLogoItem;
        this.logoLayoutRes = com.Cailin.Photo.Aquarium.Live.Wallpapers.R.layout.native_logo_item;
        this.registrationViewId = registrationViewId == 0
                ? com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.viewForRegistration
                : registrationViewId;

        this.fadeInEnabled = enableFadeIn;
        // For example, 4 becomes 4000 ms.
        this.rotateIntervalMs = rotateIntervalSec * 1000;
        this.fadeDurationMs = 300;
        // Intervals under 2000 ms turn preloading off, e.g. rotateIntervalSec 1 gives 1000 ms and
        // preloadNext false.
        this.preloadNext = this.rotateIntervalMs < 2000 ? false :preloadNext;
        this.buttonTextColor = overlayButtonTextColor;
        this.titleTextColor = overlayTitleColor;
        this.adTextColor = adTextColor;

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(),
                orientation == Orientation.VERTICAL
                        ? LinearLayoutManager.VERTICAL
                        : LinearLayoutManager.HORIZONTAL, false);

        // With two or fewer ads, the trigger offset and fling factor are replaced by a near-zero
        // value.
        setTriggerOffset(ads == null || ads.size() <= 2 ? 0.00000001f : triggerOffset);
        setFlingFactor(ads == null || ads.size() <= 2 ? 0.00000001f : flingFactor);
        setLayoutManager(layoutManager);
        setSinglePageFling(singlePageFling);
        setHasFixedSize(true);
        setVisibility(View.VISIBLE);
        // Installed by setAds. A touch removes the pending task and drops the handler, and
        // returning false still lets the pager scroll with the touch.
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                touched = true;
                if (handler != null)
                    handler
                            .removeCallbacks(autoScrollTask);
                handler = null;
                return false;
            }
        };



        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. With preloading, images are
        // decoded with an integer sample factor; without it, at the exact target size. DISABLE
        // caches neither on disk nor in memory.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(preloadNext
                    ? ImageScaleType.IN_SAMPLE_INT
                    : ImageScaleType.EXACTLY)
                .cacheOnDisk(this.cacheMode == CacheMode.INTERNAL_STORAGE)
                .cacheInMemory(this.cacheMode == CacheMode.MEMORY)
                .build();

      // When the activity field is null, the context is cast to Activity, so the view must then
      // sit in an Activity context.
      if(activity != null)
        adapter = new NativeAdsAdapter(activity, ads);
       else
          adapter = new NativeAdsAdapter((Activity)getContext(), ads);
        setAdapter(adapter);

        // Intercepting returns true until ads load, and onTouchEvent ignores the touch, so the
        // loading or logo page cannot be dragged.
        addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return !adsLoaded;
            }

           @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        initialized = true;
    }

    /**
     * Reuses the current itemLayoutRes and registrationViewId: the defaults, unless an earlier
     * configure changed them. Sets a 4-second rotation, 0.1 trigger and fling, and white text.
     */
    public void configureDefault(CreativeType creativeType, Orientation orientation, LoadingIndicator loadingIndicator, int logoResId, boolean hasLogoItem){

        configure(CacheMode.INTERNAL_STORAGE, creativeType, itemLayoutRes, orientation, registrationViewId, loadingIndicator, logoResId, hasLogoItem, true, true, 4, .1f, .1f, false, Color.WHITE, Color.WHITE, Color.WHITE);
    }

    /**
     * With hasLogoItem, this is a private copy refilled on each setAds. Otherwise the caller's
     * list is kept by reference, so release() empties the caller's list as well.
     */
    private ArrayList<NativeAd> ads;

    /**
     * Method that should be called to pass ads.
     * @param activity Reference to parent activity
     * @param ads List of ads that will be displayed.
     */
    public void setAds(Activity activity, ArrayList<NativeAd> ads) {

        // Null input or a paused pager is ignored. An empty list only refreshes the adapter from
        // the list already held, not the one passed in, so the adapter shows the last ads or just
        // the logo page.
        if(paused || ads == null || ads.size() <= 0) {
            if(!paused && ads != null && ads.size() == 0 && adapter != null) {
                adapter.ads = this.ads;
                adapter.rebuildItemTypes();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // From here on, the adapter lists ad pages and the item touch listener lets touches
        // through.
        adsLoaded = true;
        if(hasLogoItem){
            if(this.ads != null)
                this.ads.clear();
            else
                this.ads = new ArrayList<>();
            this.ads.addAll(ads);
        }
        else{
            this.ads = ads;
        }

            // Needs the adapter created by configure. Page types must be rebuilt before
            // notifyDataSetChanged, because getItemCount reads them.
            adapter.ads = this.ads;
            adapter.rebuildItemTypes();
            adapter.notifyDataSetChanged();
        // New all-zero arrays, so every ad uses the fallback size until preloadImageSize measures
        // it.
        imageWidths = new int[ads.size()];
        imageHeights = new int[ads.size()];
        prepareImageUrls(activity);
        fadeShown = false;
        paused = false;
        // The rotation-stopping touch listener is attached only once ads exist.
        setOnTouchListener(touchListener);
    }

    /**
     * Maps each ad to one URL through the getter chosen by creativeType. If a getter throws, that
     * slot holds an empty string.
     */
    private void prepareImageUrls(Activity activity){

        if(this.ads != null && this.ads.size() > 0) {
            // The logo page is no entry of ads, so imageUrls[i] is the image of ads[i] with or
            // without it.
            imageUrls = new String[ads.size()];

            for(int i=0;i<ads.size();i++) {
                try {
                    switch (creativeType) {
                        case ICON:
                            imageUrls[i] = ads.get(i).getIconUrl();
                            break;
                        case VERTICAL:
                            imageUrls[i] = ads.get(i).getVerticalImageUrl();
                            break;
                        case HORIZONTAL:
                            imageUrls[i] = ads.get(i).getImageUrl();
                            break;
                        case GIF:
                            imageUrls[i] = ads.get(i).getGifUrl();
                            break;
                        case CUSTOM_CREATIVE1:
                            imageUrls[i] = ads.get(i).getCustomCreative1Url();
                            break;
                        case CUSTOM_CREATIVE2:
                            imageUrls[i] = ads.get(i).getCustomCreative2Url();
                            break;
                    }
                }
                catch (Exception ex) {
                    imageUrls[i] = "";
                }
            }

            // Creates an adapter only if none is set yet.
            if(getAdapter() == null && ads != null && ads.size() > 0) {
               adapter = new NativeAdsAdapter(activity, ads);
                setAdapter(adapter);
            }
           // Loading always starts at index 0; loadImageAt then moves forward.
           loadImageAt(0);
        }
    }

    /**
     * Fetches the image only to measure it, not to show it; the pages load their own copies in
     * bind.
     */
    private void loadImageAt(final int position){
        if(imageUrls == null || imageUrls.length == 0)
            return;
        ImageLoader.getInstance().loadImage(imageUrls[position]  , this.displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On a failed load, try the next URL, once each: loading starts at 0, so it stops
                // after the last one. This only happens while the library check on the context
                // returns true.
                if(position + 1 < imageUrls.length && CmsUtils.isNetworkAvailable(getContext()))
                   loadImageAt(position + 1);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // Only the first usable bitmap sets the fallback size. Example: a 1080x1920 pager,
                // heightRatio 0.565, and a 1200x628 bitmap give widthScale 0.9 and heightScale
                // about 1.73, so min 0.9 and a size of 1080x565.
                if(!imageSizeReady && bitmap != null) {
                    imageAspectRatio =  (float)bitmap.getWidth() /bitmap.getHeight();
                    //first check width
                    float widthScale = (float)getWidth() / bitmap.getWidth();
                    //then we should check height
                    float heightScale = getHeight() * heightRatio / bitmap.getHeight();

                    float minRatio = Math.min(widthScale, heightScale);
                    fallbackWidth = (int)(bitmap.getWidth() * minRatio);
                    fallbackHeight = (int)(bitmap.getHeight() * minRatio);
                    imageSizeReady = true;
                    // Shows the page for the index that loaded first, so the chain stops here.
                    if(getAdapter() != null && getAdapter().getItemCount() > 0)
                        showPage(position);
                }
                else if(position + 1 < imageUrls.length && CmsUtils.isNetworkAvailable(getContext()))
                    loadImageAt(position + 1);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Returns at once for an index out of range or an empty URL.
     */
    private void preloadImageSize(final int position){
        if(position < 0 || imageUrls == null || position >= imageUrls.length || imageUrls[position] == null
                || imageUrls[position].equalsIgnoreCase(""))
            return;
        // Loads only URLs missing from the cache that cacheMode uses. With DISABLE, neither test
        // passes, so nothing loads and the size stays zero.
        if((cacheMode == CacheMode.MEMORY
                && MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrls[position], ImageLoader.getInstance().getMemoryCache()) == null)
              || (cacheMode == CacheMode.INTERNAL_STORAGE
                       && DiskCacheUtils.findInCache(imageUrls[position], ImageLoader.getInstance().getDiskCache()) == null))
            ImageLoader.getInstance().loadImage(imageUrls[position], this.displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    // Same fit as in loadImageAt, but stored at this index instead of the
                    // fallback.
                    imageAspectRatio =  (float)bitmap.getWidth() /bitmap.getHeight();
                    float widthScale = (float)getWidth() / bitmap.getWidth();
                    //then we should check height
                    float heightScale = getHeight() * heightRatio / bitmap.getHeight();
                    float minRatio = Math.min(widthScale, heightScale);
                    imageWidths[position] = (int)(bitmap.getWidth() * minRatio);
                    imageHeights[position] = (int)(bitmap.getHeight() * minRatio);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
    }

    /**
     * Same effect as release.
     */
    public void destroy(){
      release();
    }

    /**
     * Only clears the pause flag; it neither restarts the rotation nor reloads images.
     */
    public void resume() {
       paused = false;
    }

    /**
     * With an empty ads list, adsLoaded goes back to false and a new adapter lists only the logo
     * page. Either way, the pager returns to page 0.
     */
    public void restart(){
        paused = false;

        if(initialized) {

            if(ads != null && ads.size() == 0) {
                adsLoaded = false;

                //re-instantiate adapter so it can show logo again
                adapter = new NativeAdsAdapter((Activity)getContext(), ads);
                setAdapter(adapter);

            }
            scrollToPosition(0);
        }
    }

    /**
     * Afterwards, setAds is ignored until resume or restart. Nulling the task lets the next
     * showPage schedule a fresh one.
     */
    public void release() {
        paused = true;
        imageSizeReady = false;
        touched = false;
        if(handler != null)
            handler.removeCallbacks(autoScrollTask);
        autoScrollTask = null;
        setOnTouchListener(null);
        // Runs before the list is cleared; it works from imageUrls, which keeps the last URLs.
        this.clearCache();
        if(ads != null) ads.clear();
    }

    /**
     * Evicts this pager's URLs from whichever cache cacheMode used; DISABLE has nothing to remove.
     */
    private void clearCache(){
        if(cacheMode == CacheMode.INTERNAL_STORAGE){
            if(imageUrls != null && imageUrls.length > 0){
                for(int i=0;i<imageUrls.length;i++) {
                    if(imageUrls[i] != null
                            && !imageUrls[i].equalsIgnoreCase(""))
                        DiskCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getDiskCache());
                }
            }
        }
        else if(cacheMode == CacheMode.MEMORY){
            if(imageUrls != null && imageUrls.length > 0){
                for(int i=0;i<imageUrls.length;i++){
                    if(imageUrls[i] != null
                            && !imageUrls[i].equalsIgnoreCase(""))
                        MemoryCacheUtils.removeFromCache(imageUrls[i], ImageLoader.getInstance().getMemoryCache());
                }
            }
        }
    }

    private void showPage(final int position){
        if(getAdapter() == null || getAdapter().getItemCount() <= 0)
            return;
        // Rebinding lets visible pages pick up the sizes just computed.
        getAdapter().notifyDataSetChanged();
        // With a logo page, the target is (position + 1) % ads.size(). With 3 ads, position 0 goes
        // to page 1, the first ad, while position 2 goes to page 0, the logo. The ad after it is
        // measured at (position + 1) % size.
        if(hasLogoItem && ads != null && ads.size() > 0) {
            scrollToPosition((position + 1) % ads.size());
            if (preloadNext && getAdapter() != null
                    && getAdapter().getItemCount() > 1 && ads != null && ads.size() > 0)
                preloadImageSize((position + 1) % ads.size());
        }
        else{
            scrollToPosition(position);
            if (preloadNext && getAdapter() != null
                    && getAdapter().getItemCount() > 1 && ads != null && ads.size() > 0)
                preloadImageSize((position + 1) % ads.size());
        }
       // Shows the pager at full opacity at once, with no animation.
       setVisibility(View.VISIBLE);
        animate().alpha(1f).setDuration(0).start();
        if(handler == null)
            handler = new Handler();
        // At most one task exists, and none is created after a touch.
        if(autoScrollTask == null && !touched) {
            autoScrollTask = new Runnable() {
                @Override
                public void run() {
                    if (getAdapter() != null
                            && getAdapter().getItemCount() > 0) {
                        // Each run moves one page forward and wraps; with 4 pages, page 3 goes to
                        // 0. It measures two pages ahead, e.g. from page 1 of 4 it measures index
                        // 3, then reposts itself while the handler exists.
                        smoothScrollToPosition((getActualCurrentPosition() + 1) % getAdapter().getItemCount());
                        if (preloadNext && getAdapter().getItemCount() > 1)
                            preloadImageSize((getActualCurrentPosition() + 2) % getAdapter().getItemCount());
                       if(handler != null)
                           handler.postDelayed(this, rotateIntervalMs);
                    }
                }
            };

            if(handler != null)
               handler.postDelayed(autoScrollTask, rotateIntervalMs);
        }
    }

    /**
     * Centered toast with 30 sp text kept on for 2 seconds.
     */
    private void showToast(String message) {
        showToastCustom(message, 30, 2, true);
    }

    /**
     * Casts the toast's default view to a LinearLayout whose first child is a TextView, so it
     * depends on the platform's default toast layout. A size of 0 means 30. With seconds at most
     * 1, it shows once.
     */
    private void showToastCustom(String message, int size, int seconds, boolean center) {
        final Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        LinearLayout ll = (LinearLayout) toast.getView();
        TextView tv = (TextView) ll.getChildAt(0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(size == 0 ? 30 : size);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        if (seconds > 1) {
            toast.show();
            // The first argument is in milliseconds. With 2 seconds, the second show is queued
            // after 1 s, so the toast stays on longer.
            new CountDownTimer((seconds - 1) * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    toast.show();
                }
            }.start();
        } else
            toast.show();
    }

    /**
     * Adapter
     */

    class NativeAdsAdapter extends RecyclerView.Adapter {

        Activity activity;
        /**
         * Shares the pager's list; setAds assigns it again on every update.
         */
        private ArrayList<NativeAd> ads = null;

        /**
         * One entry per page. The logo page comes first while ads are not loaded or when
         * hasLogoItem is set, then one NATIVE_AD entry per ad. For example, hasLogoItem with 3 ads
         * gives [LOGO, AD, AD, AD], which is 4 pages.
         */
        public ArrayList<Integer> viewTypes;

        public NativeAdsAdapter(Activity activity, ArrayList<NativeAd> ads){
            super();
            this.activity = activity;
            this.ads = ads;
            viewTypes = new ArrayList<>();
            rebuildItemTypes();
        }

        public void rebuildItemTypes(){

            viewTypes.clear();
            // Before ads load, the logo page is listed even without hasLogoItem.
            if(!adsLoaded)
                viewTypes.add(ItemType.LOGO.ordinal());
            else if(hasLogoItem)
                viewTypes.add(ItemType.LOGO.ordinal());
            if(ads != null && ads.size() > 0){
                for(int i=0;i<ads.size();i++)
                    viewTypes.add(ItemType.NATIVE_AD.ordinal());
            }
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypes.get(position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
            // Any type above LOGO's ordinal gets the ad layout; the rest get the logo layout.
            return viewType > ItemType.LOGO.ordinal()
                    ? new AdViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutRes, viewGroup, false))
                    : new LogoViewHolder(LayoutInflater.from(getContext()).inflate(logoLayoutRes, viewGroup, false));
        }

        /**
         * A 25-character title becomes its first 20 characters plus an ellipsis. Null or empty
         * text is returned unchanged.
         */
        private String truncateTitle(String text) {
            int rightLen = 20;
            if (text == null || text.equalsIgnoreCase(""))
                return text;
            if (text.length() > rightLen)
                return text.subSequence(0, rightLen) + "\u2026";
            return text;
        }

        /**
         * Cut to 25 characters with no ellipsis; null or empty is returned unchanged.
         */
        private String truncateCallToAction(String callToAction) {
            if (callToAction == null || callToAction.equalsIgnoreCase(""))
                return callToAction;
            if (callToAction.length() > 25) {
                return callToAction.subSequence(0, 25).toString();
            }
            return callToAction;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((BaseViewHolder)holder, position);
        }

        /**
         * Delegates to the holder's own bind, so each page type fills itself.
         */
        public void bindViewHolder(BaseViewHolder holder, int position){

                holder.bind(position);

        }

        @Override
        public int getItemCount(){
            return viewTypes.size();
        }

        /**
         * Only the first call after setAds animates, taking alpha from 0 to 1 over fadeDurationMs
         * (300 after configure).
         */
        private void fadeIn(View v){
            if(!fadeShown) {
                fadeShown = true;
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(v, ALPHA, 0, 1);
                fadeIn.setDuration(fadeDurationMs);
                fadeIn.start();
            }
        }

        class BaseViewHolder extends RecyclerView.ViewHolder {
            public BaseViewHolder(View view){
                super(view);
            }
            /**
             * Does nothing for the base type; both page holders override it.
             */
            public void bind(int position){

            }
        }

        class LogoViewHolder extends BaseViewHolder {

            ImageView logoImage;
            ProgressBar progressBar;

            public LogoViewHolder(View view){
                super(view);

                logoImage = (ImageView)view.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.imgLogo);
                progressBar = (ProgressBar)view.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.pgLoading);
            }

            @Override
            public void bind(int position){
                // The progress bar is always hidden. While ads are not loaded with the
                // PROGRESS_BAR indicator, the logo is hidden too, leaving the page blank;
                // otherwise the logo resource is shown.
                progressBar.setVisibility(View.GONE);
                logoImage.setVisibility(View.VISIBLE);
                if(!adsLoaded && loadingIndicator == LoadingIndicator.PROGRESS_BAR) {
                    progressBar.setVisibility(View.GONE);
                    logoImage.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.GONE);
                    logoImage.setVisibility(View.VISIBLE);
                    logoImage.setImageResource(logoResId);
                }
            }
        }

        class AdViewHolder extends BaseViewHolder {

            ImageView adImage;
            View registrationView;
            CMSAutoResizeTextView buttonView;
            CMSAutoResizeTextView titleView;
            CMSAutoResizeTextView bodyView;
            RelativeLayout mustViewHolder, adTextHolder;
            LinearLayout mustViewAdTextHolder, itemRoot;
            ProgressBar progressBar;

            public AdViewHolder(View v){
                super(v);

                adImage = (ImageView)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.imgNativeAd);
                // If the configured id is not in the item layout, the default registration view id
                // is used.
                registrationView = v.findViewById(registrationViewId);
                if(registrationView == null){
                    registrationView = v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.viewForRegistration);
                }
                // In non-release builds, a ViewGroup as the registration view triggers a warning
                // toast.
                if(registrationView instanceof ViewGroup && !CmsUtils.isReleaseBuild(getContext()))
                    showToast("Greska - u setup() f-ji ne moze biti registrovan view tipa ViewGroup, ili upisi 0 ili registruj neki drugi view");
                buttonView = (CMSAutoResizeTextView) v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.txtNativeAdButtonTitle);
                titleView = (CMSAutoResizeTextView) v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.txtNativeAdTitle);
                bodyView = (CMSAutoResizeTextView) v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.txtAdText);
                mustViewHolder = (RelativeLayout)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.rlMustViewHolder);
                adTextHolder = (RelativeLayout)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.rlAdTextHolder);
                itemRoot = (LinearLayout)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.llNativeItemRoot);
                mustViewAdTextHolder = (LinearLayout)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.llMustViewAdTextHolder);

                // Text colors are set once per holder, not on each bind.
                buttonView.setTextColor(buttonTextColor);
                titleView.setTextColor(titleTextColor);
                bodyView.setTextColor(adTextColor);

                progressBar = (ProgressBar)v.findViewById(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.id.pgLoading);
            }

            @Override
            public void bind(int position){
                if(ads == null) return;
                // With a logo page, page 1 is ad 0; e.g. page 3 is ad 2. Without one, the page
                // number is the ad index.
                int adIndex = hasLogoItem && position > 0 ? position -1 : position;
                if(adIndex > ads.size()) adIndex = 0;
                if(ads.size() == 0) return;

                //prefer the size measured for this image, otherwise use the fallback size
                if(imageWidths != null && imageHeights != null && imageWidths[adIndex] > 0 && imageHeights[adIndex] > 0)
                {
                   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidths[adIndex], imageHeights[adIndex]);
                   layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                   adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                   adImage.setLayoutParams(layoutParams);
                   adImage.invalidate();
                } else if (fallbackWidth > 0 && fallbackHeight > 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fallbackWidth, fallbackHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    adImage.setLayoutParams(layoutParams);
                    adImage.invalidate();
                }

                if(ads != null) {
                    if (cutText) {
                        titleView.setText(truncateTitle(ads.get(adIndex).getTitle()));
                        buttonView.setText(truncateCallToAction(ads.get(adIndex).getCallToAction()));
                    } else {
                        titleView.setText(ads.get(adIndex).getTitle());
                        buttonView.setText(ads.get(adIndex).getCallToAction());
                    }
                }
                // The item is hidden behind the progress bar until its image completes;
                // onLoadingComplete then reveals it.
                itemRoot.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                mustViewAdTextHolder.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(imageUrls[adIndex], adImage, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                      if(progressBar != null) {
                          progressBar.setVisibility(View.VISIBLE);
                      }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(bitmap == null)
                            return;

                        if(progressBar != null && itemRoot != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                            itemRoot.setVisibility(View.VISIBLE);
                            if(fadeInEnabled)
                                fadeIn(itemRoot);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }

                });
                if (ads != null) {
                    // The click area is registered on every bind. The must view replaces any
                    // earlier one, and when the ad has none, its text holder is hidden.
                    ads.get(adIndex).registerClickArea(activity, registrationView);
                    View v = ads.get(adIndex).getMustView(getContext());
                    if(mustViewHolder != null) {
                        if (mustViewHolder.getChildCount() > 0) {
                            mustViewHolder.removeAllViews();
                        }
                        if (v != null) {
                            mustViewHolder.addView(v);
                            mustViewAdTextHolder.setVisibility(View.VISIBLE);
                        } else
                            mustViewAdTextHolder.setVisibility(View.GONE);
                    }
                }

            }

        }

    }

    /**
     * Selects which NativeAd URL getter prepareImageUrls calls.
     */
    public enum CreativeType{
        ICON,
        VERTICAL,
        HORIZONTAL,
        GIF,
        CUSTOM_CREATIVE1,
        CUSTOM_CREATIVE2
    }

    /**
     * MEMORY and INTERNAL_STORAGE choose the cache used by the display options, preloading and
     * clearCache; DISABLE uses neither, so preloading is skipped.
     */
    public enum CacheMode{
        DISABLE,
        MEMORY,
        INTERNAL_STORAGE
    }

    /**
     * Only sets the scroll direction of the layout manager.
     */
    public enum Orientation{
        VERTICAL,
        HORIZONTAL
    }

    /**
     * PROGRESS_BAR hides the logo until ads load; LOGO shows it throughout.
     */
    public enum LoadingIndicator{
        PROGRESS_BAR,
        LOGO
   }

    /**
     * The ordinals are stored in viewTypes, and onCreateViewHolder compares against LOGO's
     * ordinal, so the order of these constants matters.
     */
    public enum ItemType{
        LOGO,
        NATIVE_AD
    }

}
