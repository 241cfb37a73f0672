/*
 * Robolectric tests of the main screen, in native graphics mode. The first launch composes the
 * default wallpaper files once and records FIRST_TIME. The loading overlay is hidden either by its
 * timer or shortly after onCmsLoaded. Each button starts one screen per visit, and back finishes
 * when no exit ad shows. The native-ads pager shows its logo, then the delivered ads in turn every
 * four seconds, and stops retrying when no ad image loads.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.helper.NativeAdsPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends Screens {

    @Test
    public void firstLaunchBuildsTheDefaultWallpaperOnce() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();

        SharedPreferences prefs = activity.getSharedPreferences("MY_PREF", 0);
        // The first launch stores FIRST_TIME 1 and the same first.png path under both image and
        // imageNF.
        assertEquals(1, prefs.getInt("FIRST_TIME", 0));
        assertTrue(prefs.getString("image", "").endsWith("first.png"));
        assertEquals(prefs.getString("image", ""), prefs.getString("imageNF", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // first_image shows through the hole that mask1 cuts in bg1, shape1 lies on its edge
        Bitmap result = BitmapFactory.decodeFile(prefs.getString("PBG", ""));
        assertTrue(prefs.getString("PBG", "").endsWith("resultImage.png"));
        assertEquals(320, result.getWidth());
        assertEquals(470, result.getHeight());
        assertEquals(0xFF1565C0, result.getPixel(5, 5));
        assertEquals(0xFFEF6C00, result.getPixel(160, 235));
        // The sum 235 - 160 + 28 gives the pixel (160, 103).
        assertEquals(0xFFFFD54F, result.getPixel(160, 235 - 160 + 28));

        // first_image scaled to cover the screen
        Bitmap free = BitmapFactory.decodeFile(prefs.getString("PBGNF", ""));
        assertEquals(320, free.getWidth());
        // The screen-sized copy is 320 wide and 533 tall.
        assertEquals(533, free.getHeight());

        // a second launch builds nothing again
        assertTrue(new File(prefs.getString("PBG", "")).delete());
        // Because the first launch is already recorded, this launch must not write the deleted
        // file again.
        Robolectric.buildActivity(MainScreen.class).setup();
        assertFalse(new File(prefs.getString("PBG", "")).exists());
    }

    @Test
    public void loadingOverlayGoesAwayByItsTimerOrWhenTheCmsHasLoaded() {
        MainScreen timed = Robolectric.buildActivity(MainScreen.class).setup().get();
        View overlay = timed.findViewById(R.id.loadingContainerR);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The overlay is still visible at 4 s and gone by 6 s, which bounds its timer between
        // those two times.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, overlay.getVisibility());

        MainScreen loaded = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Calling onCmsLoaded directly hides the overlay within one second.
        loaded.onCmsLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, loaded.findViewById(R.id.loadingContainerR).getVisibility());
    }

    @Test
    public void buttonsStartOneScreenPerVisit() {
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen activity = controller.get();

        activity.findViewById(R.id.imgPredefined).performClick();
        Screens.startNext(activity, PredefinedWallpapers.class);
        activity.findViewById(R.id.imgCustomize).performClick();
        // A second button pressed in the same visit starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A full pause, stop, restart and resume cycle starts a new visit, after which the other
        // button works.
        controller.pause().stop().restart().start().resume();
        activity.findViewById(R.id.imgCustomize).performClick();
        Screens.startNext(activity, CustomiseWallpaper.class);
    }

    @Test
    public void backFinishesWhenNoExitAdIsShown() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagerShowsItsLogoThenTheNativeAdsInTurn() throws Exception {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        final NativeAdsPager pager = activity.findViewById(R.id.nativeAdsPager);
        // Before any ads arrive, the pager holds one page showing the logo drawable.
        assertEquals(1, pager.getAdapter().getItemCount());
        ImageView logo = pager.getChildAt(0).findViewById(R.id.imgLogo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.drawable.logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        Screens.deliverAds(activity,
                new NativeAd("First ad", "Install", "drawable://" + R.drawable.predefined_1),
                new NativeAd("Second ad", "Open", "drawable://" + R.drawable.predefined_2));

        // The check waits until the first page shows the ad layout rather than the logo.
        Screens.idleUntil(() -> pager.getChildCount() > 0
                && pager.getChildAt(0).findViewById(R.id.llNativeItemRoot) != null
                && pager.getChildAt(0).findViewById(R.id.llNativeItemRoot).getVisibility() == View.VISIBLE);
        assertEquals(2, pager.getAdapter().getItemCount());
        View page = pager.getChildAt(0);
        assertEquals("First ad", ((TextView) page.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("Install", ((TextView) page.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
        assertTrue(((ImageView) page.findViewById(R.id.imgNativeAd)).getDrawable() != null);
        assertEquals(0, pager.getActualCurrentPosition());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s the pager has moved to the second ad, and after 4 s more it wraps back to the
        // first.
        assertEquals(1, pager.getActualCurrentPosition());
        View second = pager.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second ad", ((TextView) second.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, pager.getActualCurrentPosition());
    }

    @Test
    public void aLogoPageLeavesEachAdItsOwnImage() throws Exception {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        final NativeAdsPager pager = activity.findViewById(R.id.nativeAdsPager);
        // With the logo indicator configured this way, the logo keeps position 0 and the first ad
        // appears at adapter position 1.
        pager.configureDefault(NativeAdsPager.CreativeType.HORIZONTAL, NativeAdsPager.Orientation.HORIZONTAL, NativeAdsPager.LoadingIndicator.LOGO, R.drawable.logo, true);
        Screens.deliverAds(activity,
                new NativeAd("First ad", "Install", "drawable://" + R.drawable.predefined_1),
                new NativeAd("Second ad", "Open", "drawable://" + R.drawable.predefined_2));

        Screens.idleUntil(() -> pager.findViewHolderForAdapterPosition(1) != null
                && pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llNativeItemRoot).getVisibility() == View.VISIBLE);
        View page = pager.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("First ad", ((TextView) page.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imgNativeAd)).getDrawable()).getBitmap();
        BitmapFactory.Options rgb565 = new BitmapFactory.Options();
        rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap first = BitmapFactory.decodeResource(activity.getResources(), R.drawable.predefined_1, rgb565);
        // The reference is decoded in RGB_565 so that its centre pixel can be compared with the
        // shown bitmap, proving that this page shows the first ad's image and not another one.
        assertEquals(first.getPixel(first.getWidth() / 2, first.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void thePagerStopsTryingWhenNoAdImageLoads() throws Exception {
        final AtomicInteger tries = new AtomicInteger();
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).imageDownloader(new BaseImageDownloader(context) {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws IOException {
                tries.incrementAndGet();
                return super.getStream(imageUri, extra);
            }
        }).build());
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        Screens.deliverAds(activity,
                new NativeAd("First ad", "Install", "file:///missing/first.png"),
                new NativeAd("Second ad", "Open", "file:///missing/second.png"));

        // The test waits for at least one try per ad, then requires the count to stay the same
        // over a further run of about 500 ms.
        Screens.idleUntil(() -> tries.get() >= 2);
        letTheLoaderRun();
        int settled = tries.get();
        letTheLoaderRun();
        assertEquals(settled, tries.get());
    }

    private static void letTheLoaderRun() throws InterruptedException {
        // The test sleeps in real time because the loader works on its own threads, and idles the
        // main looper so their callbacks are delivered; ten rounds of 50 ms make about 500 ms.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
