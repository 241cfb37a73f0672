/*
 * Opens the particle movement and particle settings screens through the main menu and the
 * customise hub and clicks each control. For each control it checks the value written to shared
 * preferences at once, which view shows as selected, and that opening the screen again restores
 * the last choice. Selection is read from pixels, the centre colour of the arrow and rotation
 * images, or from the drawable resource a small button's background was created from. Both tests
 * end by checking that the screen's back button finishes the activity.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Particle movement and particle settings: each choice is stored at once, shown and restored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParticleMovementTest extends Screens {

    /**
     * Direction-code order: index i holds code i + 1, so imgArrowDown is 1, imgArrowLeft is 4 and
     * imgArrowTR is 8.
     */
    private static final int[] ARROWS = {R.id.imgArrowDown, R.id.imgArrowTop, R.id.imgArrowRight, R.id.imgArrowLeft,
            R.id.imgArrowDR, R.id.imgArrowTL, R.id.imgArrowLD, R.id.imgArrowTR};
    /**
     * Centre colour of an arrow image that shows as selected, compared exactly with the pixel
     * centreColour reads.
     */
    private static final int SELECTED = 0xFFFFC107;

    private static int centreColour(Activity activity, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast and so
        // the test.
        Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** Only the arrow of this direction code (1 to 8) shows selected. */
    private static void assertDirectionShown(Activity activity, int code) {
        // For code 3 only index 2, imgArrowRight, must show SELECTED, and every other arrow must
        // show some other centre colour.
        for (int i = 0; i < ARROWS.length; i++)
            assertEquals(i == code - 1, centreColour(activity, ARROWS[i]) == SELECTED);
    }

    /** Only the button {@code selected} of the row shows selected. */
    private static void assertHighlighted(Activity activity, int selected, int... row) {
        for (int id : row) {
            // Robolectric's drawable shadow records the resource id the background was created
            // from, so no pixel comparison is needed.
            int background = shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
            assertEquals(id == selected ? R.drawable.btn_small_sel : R.drawable.btn_small, background);
        }
    }

    private static String stored(Activity activity, String file, String key) {
        // Null when the key was never written, so an assertion against an expected value fails
        // rather than matching a default.
        return activity.getSharedPreferences(file, 0).getString(key, null);
    }

    @Test
    public void movementChoicesAreStoredShownAndRestored() {
        ParticleMovement activity = Screens.fromHub(R.id.btnMovement, ParticleMovement.class);
        // Before any click, down (code 1) and slow speed are shown as the defaults.
        assertDirectionShown(activity, 1);
        assertHighlighted(activity, R.id.imgSpeedSlow, R.id.imgSpeedSlow, R.id.imgSpeedMedium, R.id.imgSpeedFast);

        // Each arrow click must store its code as a string under predefinedWallpaper/direction at
        // once.
        for (int code = 1; code <= 8; code++) {
            activity.findViewById(ARROWS[code - 1]).performClick();
            assertEquals(String.valueOf(code), stored(activity, "predefinedWallpaper", "direction"));
            assertDirectionShown(activity, code);
        }
        // Ends on the left arrow, code 4, which the reopened screen must show.
        activity.findViewById(R.id.imgArrowLeft).performClick();

        activity.findViewById(R.id.imgSpeedMedium).performClick();
        assertEquals(activity.getString(R.string.medium), stored(activity, "customiseWallpaper", "speed"));
        assertHighlighted(activity, R.id.imgSpeedMedium, R.id.imgSpeedSlow, R.id.imgSpeedMedium, R.id.imgSpeedFast);
        activity.findViewById(R.id.imgSpeedFast).performClick();
        assertEquals(activity.getString(R.string.fast), stored(activity, "customiseWallpaper", "speed"));
        assertHighlighted(activity, R.id.imgSpeedFast, R.id.imgSpeedSlow, R.id.imgSpeedMedium, R.id.imgSpeedFast);

        // The toggle is brought fully on screen, and that is asserted, before its image colour is
        // read.
        View toggle = activity.findViewById(R.id.imgRotation);
        toggle.requestRectangleOnScreen(new Rect(0, 0, toggle.getWidth(), toggle.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(toggle.getGlobalVisibleRect(shown) && shown.height() == toggle.getHeight());
        // The colours are compared with each other, not with constants: the first click must
        // change the image and the second must bring back the off colour.
        int off = centreColour(activity, R.id.imgRotation);
        activity.findViewById(R.id.imgRotation).performClick();
        assertEquals("1", stored(activity, "customiseWallpaper", "rotation"));
        int on = centreColour(activity, R.id.imgRotation);
        assertTrue(on != off);
        activity.findViewById(R.id.imgRotation).performClick();
        assertEquals("0", stored(activity, "customiseWallpaper", "rotation"));
        assertEquals(off, centreColour(activity, R.id.imgRotation));
        // A third click leaves rotation on, so the reopened screen must show the on colour.
        activity.findViewById(R.id.imgRotation).performClick();

        // fromHub builds a new activity, so what it shows can come only from the stored
        // preferences.
        ParticleMovement again = Screens.fromHub(R.id.btnMovement, ParticleMovement.class);
        assertDirectionShown(again, 4);
        assertHighlighted(again, R.id.imgSpeedFast, R.id.imgSpeedSlow, R.id.imgSpeedMedium, R.id.imgSpeedFast);
        assertEquals(on, centreColour(again, R.id.imgRotation));

        again.findViewById(R.id.imgBackMovement).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsChoicesAreStoredShownAndRestored() {
        ParticleSettings activity = Screens.fromHub(R.id.btnSettings, ParticleSettings.class);
        // For assertHighlighted, exactly the chosen button of a row carries btn_small_sel and the
        // rest btn_small.
        int[] sizes = {R.id.imgSizeSmall, R.id.imgSizeMedium, R.id.imgSizeBig};
        int[] densities = {R.id.imgDensityLow, R.id.imgDensityMedium, R.id.imgDensityHigh};
        // Defaults are small size, low density and the interactive box checked.
        assertHighlighted(activity, R.id.imgSizeSmall, sizes);
        assertHighlighted(activity, R.id.imgDensityLow, densities);
        CheckBox interactive = activity.findViewById(R.id.cbxInteractive);
        assertTrue(interactive.isChecked());

        activity.findViewById(R.id.imgSizeBig).performClick();
        // Size and density are stored as the localised strings big, medium_size, high and
        // medium_density, so the expected values go through getString.
        assertEquals(activity.getString(R.string.big), stored(activity, "customiseWallpaper", "size"));
        assertHighlighted(activity, R.id.imgSizeBig, sizes);
        activity.findViewById(R.id.imgSizeMedium).performClick();
        assertEquals(activity.getString(R.string.medium_size), stored(activity, "customiseWallpaper", "size"));
        assertHighlighted(activity, R.id.imgSizeMedium, sizes);

        activity.findViewById(R.id.imgDensityHigh).performClick();
        assertEquals(activity.getString(R.string.high), stored(activity, "customiseWallpaper", "density"));
        assertHighlighted(activity, R.id.imgDensityHigh, densities);
        activity.findViewById(R.id.imgDensityMedium).performClick();
        assertEquals(activity.getString(R.string.medium_density), stored(activity, "customiseWallpaper", "density"));
        assertHighlighted(activity, R.id.imgDensityMedium, densities);

        // Each click flips the box and stores "0" or "1" under interactive; three clicks leave it
        // off.
        interactive.performClick();
        assertEquals("0", stored(activity, "customiseWallpaper", "interactive"));
        interactive.performClick();
        assertEquals("1", stored(activity, "customiseWallpaper", "interactive"));
        interactive.performClick();

        ParticleSettings again = Screens.fromHub(R.id.btnSettings, ParticleSettings.class);
        assertHighlighted(again, R.id.imgSizeMedium, sizes);
        assertHighlighted(again, R.id.imgDensityMedium, densities);
        // The reopened screen must restore medium size, medium density and the unchecked box.
        assertTrue(!((CheckBox) again.findViewById(R.id.cbxInteractive)).isChecked());

        again.findViewById(R.id.imgBackSettings).performClick();
        assertTrue(again.isFinishing());
    }
}
