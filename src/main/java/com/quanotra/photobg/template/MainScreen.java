/*
 * Shows the app's start screen with two buttons that open the predefined and custom wallpaper
 * screens, plus a banner slot and a native ad pager that the CMS activity's ad callbacks fill.
 * onCreate reads the screen size and creates the progress dialog before initViews, because on
 * first launch initViews starts WallpaperBuildTask, which needs both. The task builds default
 * images, saves them to files and records their paths in the MY_PREF preferences. Ad callbacks and
 * lifecycle methods share the pager, the banner container and the exitPending and
 * launchingActivity flags. When an exit ad can be shown, the back button closes the screen through
 * it.
 */
package com.quanotra.photobg.template;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.helper.BitmapUtils;
import com.quanotra.photobg.template.helper.NativeAdsPager;
import com.quanotra.photobg.template.helper.SplashScreen;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MainScreen extends CmsActivity implements View.OnClickListener {

    /**
     * Screen size in pixels, set in onCreate before initViews and read by WallpaperBuildTask to
     * size each bitmap it creates.
     */
    private int screenWidth;

    private int screenHeight;
    Typeface typeface;
    Button predefinedButton;
    Button customizeButton;
    ProgressDialog progressDialog;
    NativeAdsPager nativeAdsPager;
    RelativeLayout bannerContainer;
    SplashScreen loadingAnimator;

    /**
     * Set once back is pressed to start the exit flow; onBackPressed and onAdClosed finish the
     * activity only while it is true.
     */
    boolean exitPending = false;
    /**
     * Blocks a second tap from starting another screen until onResume clears it, so quick double
     * taps open a single activity.
     */
    boolean launchingActivity = false;
    ImageLoader imageLoader;

    /**
     * Native ads last delivered by onNativeAdLoaded; the pager receives a shallow copy of this
     * list, not the list itself.
     */
    ArrayList<NativeAd> nativeAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Created here, before initViews, because the first-launch task shows it from
        // onPreExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        initViews();
        initImageLoader();

        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        loadingAnimator = new SplashScreen((RelativeLayout) findViewById(R.id.loadingContainerR));

        // The string resources act as switches: "YES", compared case-insensitively, turns server
        // CMS and cross promotion on, and any other value turns them off.
        CmsManager.setup(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),
                getString(R.string.fbStartInterEmbed), getString(R.string.appLovinStartInterEmbed),
                getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

    }

    private void initImageLoader() {

        // RGB_565 stores two bytes per pixel instead of four, and the weak memory cache lets the
        // collector reclaim cached images under memory pressure.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void initViews() {

        typeface = Typeface.createFromAsset(getAssets(),
                getString(R.string.font));

        nativeAdsPager = (NativeAdsPager) findViewById(R.id.nativeAdsPager);
        nativeAdsPager.configureDefault(NativeAdsPager.CreativeType.HORIZONTAL, NativeAdsPager.Orientation.HORIZONTAL, NativeAdsPager.LoadingIndicator.LOGO, R.drawable.logo, false);

        if(nativeAds != null && nativeAds.size() > 0)
        {
            nativeAdsPager.setAds(this, nativeAds);
        }

        bannerContainer = (RelativeLayout) findViewById(R.id.BannerHolder);

        predefinedButton = (Button) findViewById(R.id.imgPredefined);
        predefinedButton.setOnClickListener(this);
        predefinedButton.setTypeface(typeface);

        customizeButton = (Button) findViewById(R.id.imgCustomize);
        customizeButton.setOnClickListener(this);
        customizeButton.setTypeface(typeface);

        // First launch: build and store the default wallpaper images
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("FIRST_TIME", 0) == 0) {

            // first.png is written here before the task starts, so the two writes never overlap.
            String path = BitmapUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.first_image), this, "first.png");
            // The stored path lets other screens find the default image at once; the task later
            // writes this key again with the path of its own saved copy.
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("image", path).apply();

            WallpaperBuildTask wallpaperBuildTask = new WallpaperBuildTask();
            wallpaperBuildTask.execute();

            // The flag is written as soon as the task is started, not when it finishes; any
            // nonzero value skips this block on later launches.
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("FIRST_TIME", 1).apply();
        }
    }

    // Scale factor that makes the source cover the target size
    private float computeScale(int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        float targetScale = 1.0f;

        // With a 1080x1920 target, source 2000x3000 takes this branch: max(0.54, 0.64) = 0.64
        // gives 1280x1920. Source 1000x800 takes the next one: max(1.08, 2.4) = 2.4 gives
        // 2400x1920.
        if (srcWidth >= targetWidth && srcHeight >= targetHeight) {
            targetScale = Math.max(targetWidth / (float) srcWidth, targetHeight / (float) srcHeight);
        } else if (srcWidth <= targetWidth && srcHeight <= targetHeight) {
            targetScale = Math.max(targetWidth / (float) srcWidth, targetHeight / (float) srcHeight);
        } else if (srcWidth > targetWidth && srcHeight <= targetHeight) {
            // One side is too large and the other is not, so scaling by the short side's ratio,
            // which is at least 1, keeps the long side oversized. Source 1200x1000 gives 1.92, so
            // 2304x1920.
            targetScale = targetHeight / (float) srcHeight;
        } else if (srcHeight > targetHeight && srcWidth <= targetWidth) {
            targetScale = targetWidth / (float) srcWidth;
        }

        return targetScale;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPredefined:

                if (!launchingActivity) {
                    launchingActivity = true;
                    startActivity(new Intent(this, PredefinedWallpapers.class));
                }

                break;
            case R.id.imgCustomize:

                if (!launchingActivity) {
                    launchingActivity = true;
                    startActivity(new Intent(this, CustomiseWallpaper.class));
                }


                break;
            default:
                break;
        }
    }


    @Override
    public void onCmsLoaded() {
        // The splash overlay is removed only once the CMS reports it has loaded.
        if(loadingAnimator != null)
        {
            loadingAnimator.dismiss();
        }
    }

    @Override
    public void onAdLoaded(String id) {

        // Only the banner placement is handled here; other ids pass through without any change.
        if(id.equalsIgnoreCase(getString(R.string.Banner)))
        {
            ViewGroup ad = CmsManager.getBanner(this, id);

            if(ad != null)
            {
                if(bannerContainer != null)
                {
                    bannerContainer.setVisibility(View.VISIBLE);
                    // Old banners are removed first so repeated loads never stack views in the
                    // container.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(ad);
                }
            }
        }
    }

    @Override
    public void onAdFailed(String id) {
        super.onAdFailed(id);

        if(id.equalsIgnoreCase(getString(R.string.Banner)))
        {
            if(bannerContainer != null)
            {
                // Hiding the container frees its space when no banner is available.
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNativeAdLoaded(String id) {


        if(id.equalsIgnoreCase(getString(R.string.Native)))
        {
            if(nativeAdsPager != null)
            {
                nativeAds = CmsManager.getNativeAds(this, id);
                // The clone gives the pager its own list, but the copy is shallow, so the NativeAd
                // objects are shared.
                nativeAdsPager.setAds(this, (ArrayList<NativeAd>) nativeAds.clone());
            }
        }
    }

    @Override
    public void onAdShown(String id) {
        if(nativeAdsPager != null)
        {
            // The pager is destroyed while a full-screen ad is up, and onAdClosed brings it back
            // through resume.
            nativeAdsPager.destroy();
        }
    }

    @Override
    public void onAdClosed(String id) {

        if(nativeAdsPager != null)
        {
            nativeAdsPager.resume();
        }

        // After the exit ad closes, the activity finishes only if back started the exit; the pager
        // has been resumed either way.
        if(id.equalsIgnoreCase(getString(R.string.Exit)))
        {
            if(exitPending)
            {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        if(nativeAdsPager != null)
        {
            // restart pairs with release in onStop, so the pager runs only while the screen is
            // visible.
            nativeAdsPager.restart();
        }

        // Cleared on return so the buttons work again after a launched screen is closed.
        launchingActivity = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(nativeAdsPager != null)
        {
            nativeAdsPager.release();
        }
    }

    @Override
    public void onBackPressed() {

        // While an ad covers the screen, back finishes only if an exit is already pending;
        // otherwise it does nothing.
        if(CmsManager.isAdShowing())
        {
            if(exitPending)
            {
                finish();
            }
        }
        else
        {
            exitPending = true;

            // A false result means no exit ad could be shown, so the activity closes at once
            // instead of waiting for onAdClosed.
            if(!CmsManager.showAd(this, getString(R.string.Exit)))
            {
                finish();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity if the task is
        // still running.
        if (progressDialog != null)
            progressDialog.dismiss();
    }


    /**
     * Runs only on first launch; onPreExecute and onPostExecute run on the UI thread and wrap the
     * background work in the progress dialog.
     */
    private class WallpaperBuildTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For a 1080x1920 screen the output is 1080x1920, and the shape mask is a 1080x1080
            // square drawn centered at (0, 420).
            Bitmap outputBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
            Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            Bitmap mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.shape1), screenWidth, screenWidth, false);

            Canvas canvas = new Canvas(outputBitmap);
            // Layers from bottom to top: the raw source at its decoded size at the origin, then
            // the background with the frame area cut out, then the shape mask. The source shows
            // only where the cut background is transparent and the shape leaves it uncovered.
            canvas.drawBitmap(source, new Matrix(), null);

            Bitmap image = createMaskedBackground(1, 1);
            canvas.drawBitmap(image, new Matrix(), null);
            canvas.drawBitmap(mask, (canvas.getWidth() - mask.getWidth()) / 2,
                    (canvas.getHeight() - mask.getHeight()) / 2, null);

            // Both are recycled right after drawing, since the composite holds its own pixels.
            source.recycle();
            mask.recycle();

            // first.png is saved again from a fresh decode, and both "image" and "imageNF" point
            // at it.
            String path = BitmapUtils.saveBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.first_image), MainScreen.this, "first.png");
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("image", path).apply();
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("imageNF", path).apply();

            // The composite goes to resultImage.png under "PBG", and the scaled source below goes
            // to resultImage1.png under "PBGNF".
            path = BitmapUtils.saveBitmap(outputBitmap,
                    MainScreen.this, "resultImage.png");
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("PBG", path).apply();

            source = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            // The scaled copy covers the screen and may be larger than it, as the computeScale
            // examples show.
            float scale = computeScale(source.getWidth(), source.getHeight(), screenWidth, screenHeight);
            // Filtering is on here for smoother scaling, unlike the unfiltered scaling of the
            // background and masks.
            outputBitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale),
                    (int) (source.getHeight() * scale), true);

            path = BitmapUtils.saveBitmap(outputBitmap,
                    MainScreen.this, "resultImage1.png");
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("PBGNF", path).apply();

            outputBitmap.recycle();

            return null;
        }

        // Background with the frame mask area cut out of it
        private Bitmap createMaskedBackground(int bgIndex, int frameIndex) {

            // Drawables are looked up by name, so indexes 1 and 1 resolve to bg1 and mask1; the
            // background is stretched to the full screen and the frame to a screenWidth square.
            Bitmap bg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("bg" + bgIndex, "drawable", getPackageName())), screenWidth, screenHeight, false);
            Bitmap border = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("mask" + frameIndex, "drawable", getPackageName())), screenWidth, screenWidth, false);

            Bitmap newBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_OUT keeps source pixels only where the destination is transparent. The frame
            // drawn onto the empty bitmap lands whole, and the background drawn next survives only
            // outside the frame's opaque pixels, which are cleared to leave a transparent hole.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            paint.setAntiAlias(true);
            paint.setDither(true);

            // The frame must be drawn before the background. In reverse order the opaque
            // background would be the destination, and SRC_OUT would clear every pixel where it is
            // opaque.
            canvas.drawBitmap(border, (canvas.getWidth() - border.getWidth()) / 2, (canvas.getHeight() - border.getHeight()) / 2, paint);
            canvas.drawBitmap(bg, 0, 0, paint);
            border.recycle();
            bg.recycle();

            return newBitmap;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after all images are saved and closes the dialog shown in
            // onPreExecute.
            progressDialog.dismiss();
        }
    }
}
