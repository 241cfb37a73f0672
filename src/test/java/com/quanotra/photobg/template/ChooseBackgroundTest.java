/*
 * Robolectric tests of the background chooser opened from the hub. A tap stores the tapped
 * background's index under BG in MY_PREF and moves the single check mark. Native ads delivered
 * later are inserted into the grid without changing which background is stored or checked, and
 * back finishes the screen.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ChooseBackgroundTest extends Screens {

    private static int savedBackground() {
        // The result is -1 when no background index was ever stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).getInt("BG", -1);
    }

    @Test
    public void aTappedBackgroundIsStoredAndChecked() throws Exception {
        ChooseBackground activity = Screens.fromHub(R.id.btnSetBackground, ChooseBackground.class);
        final RecyclerView grid = activity.findViewById(R.id.recyclerChooseBackgrounds);
        assertEquals(3, grid.getAdapter().getItemCount());
        // With nothing stored, the first of the three backgrounds starts checked.
        assertTrue(Screens.checked(grid, 0));
        Screens.imagesLoaded(grid, 3);

        Screens.tap(grid, 2);
        assertEquals(2, savedBackground());
        assertTrue(Screens.checked(grid, 2));
        assertFalse(Screens.checked(grid, 0));

        Screens.tap(grid, 1);
        assertEquals(1, savedBackground());
        assertTrue(Screens.checked(grid, 1));
        assertFalse(Screens.checked(grid, 2));
    }

    @Test
    public void nativeAdsFollowEachBlockAndTheSavedCheckStays() throws Exception {
        // BG is stored before the screen opens, so the screen must start with the third background
        // checked.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0).edit().putInt("BG", 2).commit();
        ChooseBackground activity = Screens.fromHub(R.id.btnSetBackground, ChooseBackground.class);
        RecyclerView grid = activity.findViewById(R.id.recyclerChooseBackgrounds);
        assertTrue(Screens.checked(grid, 2));

        Screens.deliverAds(activity,
                new NativeAd("An ad", "Open", "drawable://" + R.drawable.logo));
        // Once the ad arrives the grid holds four rows: the three backgrounds with the ad inserted
        // before the last one.
        Screens.idleUntil(() -> grid.getChildCount() == 4);

        // bg_0 bg_1 ad bg_2
        assertEquals(4321, grid.getAdapter().getItemViewType(2));
        TextView cta = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnCTA);
        assertEquals("Open", cta.getText().toString());
        // The stored background has moved from adapter position 2 to 3 and still carries the
        // check.
        assertTrue(Screens.checked(grid, 3));

        // Tapping the ad row changes neither the stored index nor the check.
        Screens.tap(grid, 2);
        assertEquals(2, savedBackground());
        assertTrue(Screens.checked(grid, 3));
    }

    @Test
    public void backFinishes() {
        ChooseBackground activity = Screens.fromHub(R.id.btnSetBackground, ChooseBackground.class);
        activity.findViewById(R.id.imgBackPredefined).performClick();
        assertTrue(activity.isFinishing());
    }
}
