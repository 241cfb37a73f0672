/*
 * Robolectric tests of the particle-kind chooser. All three kinds start checked and taps toggle
 * them. The choices are written to particleNum only when the screen is left: PN holds the number
 * of kinds, and each PNN_i holds "1" or "0", which the wallpaper engine reads to pick its particle
 * bitmaps. A reopened screen shows the stored state, and an inserted ad row ignores taps.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ChooseParticlesTest extends Screens {

    @Test
    public void tapsToggleKindsThatAreStoredOnLeaving() throws Exception {
        ChooseParticles activity = Screens.fromHub(R.id.btnChooseParticles, ChooseParticles.class);
        final RecyclerView grid = activity.findViewById(R.id.recyclerChooseParticles);
        assertEquals(3, grid.getAdapter().getItemCount());
        Screens.imagesLoaded(grid, 3);
        for (int i = 0; i < 3; i++)
            assertTrue(Screens.checked(grid, i));

        // These taps uncheck kinds 0 and 2, and the third tap checks kind 0 again, so only kind 2
        // ends up off.
        Screens.tap(grid, 0);
        Screens.tap(grid, 2);
        assertFalse(Screens.checked(grid, 0));
        assertFalse(Screens.checked(grid, 2));
        Screens.tap(grid, 0);
        assertTrue(Screens.checked(grid, 0));

        activity.findViewById(R.id.imgBackPredefined).performClick();
        assertTrue(activity.isFinishing());
        SharedPreferences stored = activity.getSharedPreferences("particleNum", 0);
        // PN holds the total number of kinds, not the number that are checked.
        assertEquals("3", stored.getString("PN", null));
        assertEquals("1", stored.getString("PNN_0", null));
        assertEquals("1", stored.getString("PNN_1", null));
        assertEquals("0", stored.getString("PNN_2", null));

        // A fresh screen must rebuild its checks from the stored PNN_ values.
        ChooseParticles again = Screens.fromHub(R.id.btnChooseParticles, ChooseParticles.class);
        RecyclerView restored = again.findViewById(R.id.recyclerChooseParticles);
        assertTrue(Screens.checked(restored, 0));
        assertTrue(Screens.checked(restored, 1));
        assertFalse(Screens.checked(restored, 2));
    }

    @Test
    public void nativeAdsFollowEachBlockAndTakeNoTaps() throws Exception {
        ChooseParticles activity = Screens.fromHub(R.id.btnChooseParticles, ChooseParticles.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerChooseParticles);
        Screens.deliverAds(activity,
                new NativeAd("An ad", "Open", "drawable://" + R.drawable.logo));
        Screens.idleUntil(() -> grid.getChildCount() == 4);

        assertEquals(4321, grid.getAdapter().getItemViewType(2));
        // Position 2 is the ad row here, so this tap must leave every kind checked.
        Screens.tap(grid, 2);
        activity.onBackPressed();
        // Idling lets the work posted by back run before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++)
            assertEquals("1", activity.getSharedPreferences("particleNum", 0).getString("PNN_" + i, null));
    }
}
