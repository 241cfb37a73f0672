package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Plays the system and the ad service around the screens. */
abstract class Screens {

    /** AsyncTasks run inline; their results arrive on the next idle of the main looper. */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Undoes what a test leaves in static singletons. */
    @After
    public void reset() {
        // The loader is a process-wide singleton, and destroying it lets the next test's screens
        // initialise it again.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        // CMS native ads are static and would otherwise carry into the next test.
        CmsManager.setNativeAds(new ArrayList<>());
    }

    /** Plays the ad service: hands these native ads to the CMS and tells the screen they are ready. */
    static void deliverAds(CmsActivity screen, NativeAd... ads) {
        // A resizable copy, since Arrays.asList alone gives a fixed-size list.
        CmsManager.setNativeAds(new ArrayList<>(Arrays.asList(ads)));
        screen.onNativeAdLoaded(screen.getString(R.string.Native));
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Clears any further starts, so a later call sees only what the next screen starts.
        shadowOf(from).clearNextStartedActivities();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The main menu, then its button {@code buttonId}, then the screen it starts. */
    static <T extends Activity> T fromMainMenu(int buttonId, Class<T> type) {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        main.findViewById(buttonId).performClick();
        return startNext(main, type);
    }

    /** The customise hub from the main menu, then its button {@code buttonId}, then the screen it starts. */
    static <T extends Activity> T fromHub(int buttonId, Class<T> type) {
        CustomiseWallpaper hub = fromMainMenu(R.id.imgCustomize, CustomiseWallpaper.class);
        hub.findViewById(buttonId).performClick();
        return startNext(hub, type);
    }

    /** A finger tap in the middle of the grid cell at adapter position {@code position}. */
    static void tap(RecyclerView grid, int position) {
        // Gives null, and so a NullPointerException, when that position is not laid out.
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // Cell bounds are in the grid's coordinates, which matches the grid the events go to.
        touch(grid, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up 50 ms after down, at the same point, reads as a tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is posted to the main looper, so it runs only on this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean checked(RecyclerView grid, int position) {
        return ((CheckBox) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkboxSelector)).isChecked();
    }

    /** Waits until the first {@code count} cells of the grid show their images. */
    static void imagesLoaded(final RecyclerView grid, final int count) throws Exception {
        idleUntil(() -> {
            for (int i = 0; i < count; i++)
                if (((ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgListItemPredefined)).getDrawable() == null)
                    return false;
            return true;
        });
    }

    /** Idles the main looper until the image loader's threads have delivered what is awaited. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 500 rounds. The sleep gives the loader's threads real time, and the idle runs
        // what they posted to the paused looper.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails when the 500 rounds run out, rather than going on silently.
        assertEquals(true, done.call());
    }
}
