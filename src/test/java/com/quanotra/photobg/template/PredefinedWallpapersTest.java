/*
 * Checks the predefined wallpaper grid reached from the main menu. A tap stores the wallpaper's
 * 1-based number, moves the single check to it, and opens the system live wallpaper preview for
 * MyWallpaper with type set to "1". Once native ads are delivered, an ad cell enters the grid and
 * shifts later wallpapers one position on, while the stored choice stays checked. A tap on the ad
 * cell stores nothing and starts nothing.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PredefinedWallpapersTest extends Screens {

    private static void assertOpensThePreview(PredefinedWallpapers activity) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call checks
        // only the preview started by the latest tap.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        ComponentName wallpaper = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaper.class.getName(), wallpaper.getClassName());
        // type "1" is the value MyWallpaperTest sets, together with pw, to have the engine draw a
        // predefined picture.
        assertEquals("1", activity.getSharedPreferences("activity", 0).getString("type", null));
    }

    @Test
    public void aTappedWallpaperIsStoredCheckedAndPreviewed() throws Exception {
        PredefinedWallpapers activity = Screens.fromMainMenu(R.id.imgPredefined, PredefinedWallpapers.class);
        final RecyclerView grid = activity.findViewById(R.id.recyclerPredefined);
        // Four wallpapers and no ads yet; with nothing stored, the first cell is checked.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertTrue(Screens.checked(grid, 0));
        // Images load on the image loader's threads, so the test waits for all four before
        // tapping.
        Screens.imagesLoaded(grid, 4);

        SharedPreferences saved = activity.getSharedPreferences("predefinedWallpaper", 0);
        // Adapter position 2 is the third wallpaper, stored as "3": positions count from 0, stored
        // numbers from 1.
        Screens.tap(grid, 2);
        assertEquals("3", saved.getString("pw", null));
        assertTrue(Screens.checked(grid, 2));
        assertTrue(!Screens.checked(grid, 0));
        assertOpensThePreview(activity);

        Screens.tap(grid, 1);
        assertEquals("2", saved.getString("pw", null));
        assertTrue(Screens.checked(grid, 1));
        assertTrue(!Screens.checked(grid, 2));
        assertOpensThePreview(activity);
    }

    @Test
    public void nativeAdsFollowEachBlockAndTheSavedCheckStays() throws Exception {
        // Stored before the screen opens, so the check on position 2 shows the grid restoring the
        // choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("predefinedWallpaper", 0).edit().putString("pw", "3").commit();
        PredefinedWallpapers activity = Screens.fromMainMenu(R.id.imgPredefined, PredefinedWallpapers.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerPredefined);
        assertTrue(Screens.checked(grid, 2));

        Screens.deliverAds(activity,
                new NativeAd("A title of thirty characters", "A call to action of 30 chars", "drawable://" + R.drawable.logo));
        // Five children once the ad cell is bound: four wallpapers plus one ad.
        Screens.idleUntil(() -> grid.getChildCount() == 5);

        // w1 w2 ad w3 w4: the saved third wallpaper moves one row on
        assertEquals(5, grid.getAdapter().getItemCount());
        // View type 4321 marks position 2 as the ad cell.
        assertEquals(4321, grid.getAdapter().getItemViewType(2));
        TextView title = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtNativeTitle);
        TextView cta = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnCTA);
        // The 28-character title shows its first 20 characters plus an ellipsis; the 28-character
        // call to action is cut to its first 25 with no ellipsis.
        assertEquals("A title of thirty ch\u2026", title.getText().toString());
        assertEquals("A call to action of 30 ch", cta.getText().toString());
        // The stored third wallpaper now sits at position 3.
        assertTrue(Screens.checked(grid, 3));

        // Position 2 is the ad cell, so the stored value and the check must not change and no
        // preview may start.
        Screens.tap(grid, 2);
        assertEquals("3", activity.getSharedPreferences("predefinedWallpaper", 0).getString("pw", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Screens.checked(grid, 3));
    }

    @Test
    public void backFinishes() {
        PredefinedWallpapers activity = Screens.fromMainMenu(R.id.imgPredefined, PredefinedWallpapers.class);
        activity.findViewById(R.id.imgBackPredefined).performClick();
        assertTrue(activity.isFinishing());
    }
}
