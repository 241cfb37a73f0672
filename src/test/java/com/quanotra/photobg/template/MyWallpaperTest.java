/*
 * Drives the live wallpaper engine under Robolectric with native graphics, drawing into a 320x480
 * bitmap surface while the paused main looper is advanced by whole frame periods. Each test writes
 * the shared-preference keys the engine reads, then toggles visibility off and on so the engine
 * picks them up. It then checks drawn pixels, the engine's flake list, or the holder's count of
 * posted frames.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests read its bitmap for drawn pixels and its posts count for frames; its 320x480 size
     * matches the size passed to onSurfaceChanged in showWallpaper.
     */
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 480);

    /** Plays the wallpaper host: creates the engine, hands it a surface and shows it. */
    private MyWallpaper.WallpaperEngine showWallpaper() {
        MyWallpaper service = Robolectric.buildService(MyWallpaper.class).create().get();
        MyWallpaper.WallpaperEngine engine = (MyWallpaper.WallpaperEngine) service.onCreateEngine();
        // The engine gets the same callbacks, in the same order, as from a wallpaper host: create,
        // surface created, surface changed, then visible; one frame is idled so a first draw has
        // run before the caller inspects anything.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 480);
        engine.onVisibilityChanged(true);
        frames(1);
        return engine;
    }

    private void frames(int count) {
        // The main looper is paused, so only callbacks due within count frame periods run;
        // frames(2) idles for 2 * FRAME_MS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyWallpaper.FRAME_MS * count));
    }

    private void set(String file, String key, String value) {
        // commit rather than apply, so the value is written before the engine next reads it.
        context.getSharedPreferences(file, 0).edit().putString(key, value).commit();
    }

    private void particlesOff() {
        // Sets the three particle-count keys PNN_0, PNN_1 and PNN_2 to "0", so the sampled pixels
        // show only the picture.
        for (int i = 0; i < 3; i++)
            set("particleNum", "PNN_" + i, "0");
    }

    @Test
    public void drawsThePredefinedOrTheCustomisedPicture() throws Exception {
        // type "1" with pw "3" selects the third predefined picture; the centre and a point near
        // the bottom-left corner must both show the same colour.
        particlesOff();
        set("activity", "type", "1");
        set("predefinedWallpaper", "pw", "3");
        MyWallpaper.WallpaperEngine engine = showWallpaper();
        assertEquals(0xFF00838F, holder.bitmap.getPixel(160, 240));
        assertEquals(0xFF00838F, holder.bitmap.getPixel(2, 477));

        Bitmap picture = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        File file = new File(context.getFilesDir(), "preview.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // MY_PREF/PBGW names the file of the customised picture and type "0" selects it; the
        // visibility toggle makes the engine reload before the next frame.
        context.getSharedPreferences("MY_PREF", 0).edit().putString("PBGW", file.getPath()).commit();
        set("activity", "type", "0");
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        frames(1);
        assertEquals(Color.MAGENTA, holder.bitmap.getPixel(160, 240));
        // A 32x48 picture showing at the corner point (318, 2) as well as at the centre is
        // stretched over the whole 320x480 surface.
        assertEquals(Color.MAGENTA, holder.bitmap.getPixel(318, 2));
    }

    /** Share of the flakes that moved by (dx, dy) in sign between two frames. */
    private float movedShare(MyWallpaper.WallpaperEngine engine, int dx, int dy) {
        int count = engine.flakes.size();
        float[] x = new float[count], y = new float[count];
        for (int i = 0; i < count; i++) {
            x[i] = engine.flakes.get(i).posX;
            y[i] = engine.flakes.get(i).posY;
        }
        frames(2);
        int moved = 0;
        for (int i = 0; i < count; i++) {
            float mx = engine.flakes.get(i).posX - x[i], my = engine.flakes.get(i).posY - y[i];
            // dx and dy are -1, 0 or 1; multiplying by abs(d) turns an axis's movement into 0 when
            // d is 0, so signum matches; with dx 0 and dy 1, any flake whose y grew counts,
            // whatever its x did.
            if (Math.signum(mx * Math.abs(dx)) == dx && Math.signum(my * Math.abs(dy)) == dy)
                moved++;
        }
        // An empty flake list gives 0 / 0 = NaN, and any comparison with NaN fails the assertion.
        return moved / (float) count;
    }

    @Test
    public void flakesMoveTheStoredDirection() {
        set("customiseWallpaper", "density", context.getString(com.Cailin.Photo.Aquarium.Live.Wallpapers.R.string.high));
        MyWallpaper.WallpaperEngine engine = showWallpaper();
        // High density gives 40 flakes on this 320x480 surface.
        assertEquals(40, engine.flakes.size());
        assertTrue(movedShare(engine, 0, 1) > 0.8f);

        set("predefinedWallpaper", "direction", "8");
        // Direction "8" is checked as dx 1, dy -1, rightward and upward in screen coordinates, the
        // direction ParticleMovementTest's arrow order gives to imgArrowTR.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        frames(1);
        assertTrue(movedShare(engine, 1, -1) > 0.8f);
    }

    @Test
    public void flakesKeepTheProportionsOfTheirParticle() {
        Bitmap tall = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        // A 100x150 particle is 1.5 times taller than wide; each of the three ways of placing a
        // flake must keep that ratio within one pixel, and the wide particle keeps its inverse.
        Flake flake = Flake.createFlake(320, 480, tall, 1, 20, 40, 20, 1f);
        assertEquals(flake.width * 1.5f, flake.height, 1f);
        flake = Flake.createFlakeAt(wide, 100, 200, 20, 40, 20, 1f);
        assertEquals(flake.width / 1.5f, flake.height, 1f);
        flake.reposition(320, 480, 1, 20, 40, wide, 20, 1f);
        assertEquals(flake.width / 1.5f, flake.height, 1f);
    }

    private MotionEvent down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    @Test
    public void aTouchAddsFlakesOnlyWhenInteractive() {
        MyWallpaper.WallpaperEngine engine = showWallpaper();
        int before = engine.flakes.size();
        // One touch adds three flakes at the end of the list, the first exactly at the touch
        // point.
        engine.onTouchEvent(down(100, 200));
        assertEquals(before + 3, engine.flakes.size());
        Flake added = engine.flakes.get(before);
        assertEquals(100f, added.posX, 0f);
        assertEquals(200f, added.posY, 0f);

        set("customiseWallpaper", "interactive", "0");
        // With interactive set to "0", the toggle reloads preferences, and the second touch must
        // add nothing.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        before = engine.flakes.size();
        engine.onTouchEvent(down(100, 200));
        assertEquals(before, engine.flakes.size());
    }

    @Test
    public void hidingStopsTheDrawing() {
        MyWallpaper.WallpaperEngine engine = showWallpaper();
        frames(5);
        int posts = holder.posts;
        // At least, not exactly, five, since showWallpaper has already idled one frame.
        assertTrue(posts >= 5);
        engine.onVisibilityChanged(false);
        // Ten frames is twice the earlier span, so a draw loop still scheduled would have posted
        // again.
        frames(10);
        assertEquals(posts, holder.posts);
    }
}
