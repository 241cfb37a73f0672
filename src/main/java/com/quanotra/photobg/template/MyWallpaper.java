/*
 * Runs a wallpaper engine that draws a scaled background and moving particle bitmaps on a Handler
 * loop, one frame about every 40 ms. Visibility and surface callbacks start or stop that loop.
 * Each start goes through loadSettings, which rereads the stored speed, size, density, direction,
 * background and enabled particle kinds, then rebuilds the flake list. Each frame, moveFlakes
 * first advances the flakes by the real time since the last frame, then drawFrame draws and
 * schedules the next frame while the wallpaper is visible. Touches add extra flakes that are
 * dropped once they leave the surface, while the first flakeCount flakes restart instead.
 */
package com.quanotra.photobg.template;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The live wallpaper: the chosen background with Flake particles moving over it, by the settings
 * the other screens store.
 */
public class MyWallpaper extends WallpaperService {

    /**
     * Flake motion per stored direction code (index 1 to 8): 1 down, 2 up, 3 right, 4 left,
     * 5 down-right, 6 up-left, 7 down-left, 8 up-right.
     */
    static final int[] DIRECTION_X = {0, 0, 0, 1, -1, 1, -1, -1, 1};
    /**
     * Code 0 is 0 in both arrays, so flakes do not move and never count as having left the
     * surface. A stored code outside 0 to 8 makes moveFlakes throw ArrayIndexOutOfBoundsException.
     */
    static final int[] DIRECTION_Y = {0, 1, -1, 0, 0, 1, -1, 1, -1};

    /**
     * This is the delay from the end of one frame to the next, so there are at most 25 frames per
     * second, and fewer when drawing is slow.
     */
    static final long FRAME_MS = 40;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {

        /**
         * It is built without a Looper argument, so frames run on the looper of the thread that
         * creates the engine.
         */
        private final Handler handler = new Handler();
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        private SurfaceHolder surfaceHolder;
        private int width, height;
        private boolean visible;
        private long lastFrame;

        /**
         * This is null when the chosen image could not be decoded, and drawFrame then fills the
         * surface with black.
         */
        private Bitmap background;
        ArrayList<Bitmap> particles = new ArrayList<Bitmap>();
        ArrayList<Flake> flakes = new ArrayList<Flake>();
        // Flakes beyond this count were added by touches and go away once they leave the surface.
        private int flakeCount;
        private int direction, speed, size;
        private float scale;
        private boolean rotation, interactive;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Without this, onTouchEvent is never called and the interactive setting has no
            // effect.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceHolder = holder;
            this.width = width;
            this.height = height;
            // A start needs the surface size. A visible surface that changes is restarted at once
            // with the new size, and a hidden one waits for onVisibilityChanged.
            if (visible)
                start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible)
                start();
            else
                handler.removeCallbacks(drawFrame);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            surfaceHolder = null;
            handler.removeCallbacks(drawFrame);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawFrame);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only a press adds flakes, not a move or a lift. It adds one flake per enabled
            // particle kind at the touch point, so three kinds give three flakes per touch. They
            // sit after the first flakeCount entries, so moveFlakes removes them once they leave.
            if (interactive && event.getAction() == MotionEvent.ACTION_DOWN) {
                for (Bitmap particle : particles)
                    flakes.add(Flake.createFlakeAt(particle, event.getX(), event.getY(), speed, size, speed, scale));
            }
            super.onTouchEvent(event);
        }

        /**
         * Reads the settings again, so a change made in the app shows, and starts the frames.
         */
        private void start() {
            // Removing first means that repeated starts, such as a visibility callback followed by
            // a size callback, never run two frame loops at once.
            handler.removeCallbacks(drawFrame);
            // Before onSurfaceChanged supplies a size, neither the cover scale nor the flake
            // positions can be computed, so the later callback starts again.
            if (width == 0 || height == 0)
                return;
            loadSettings();
            // This is reset so that the first frame's elapsed time does not include the time the
            // loop was stopped.
            lastFrame = SystemClock.uptimeMillis();
            handler.post(drawFrame);
        }

        private void loadSettings() {
            SharedPreferences settings = getSharedPreferences("customiseWallpaper", MODE_PRIVATE);

            String speedSetting = settings.getString("speed", getString(R.string.slow));
            // Any stored text other than the fast or medium strings, including unknown text, falls
            // through to the slow value of 20.
            speed = speedSetting.equals(getString(R.string.fast)) ? 100 : speedSetting.equals(getString(R.string.medium)) ? 60 : 20;

            String sizeSetting = settings.getString("size", getString(R.string.small));
            if (sizeSetting.equals(getString(R.string.big))) {
                size = 40;
                scale = 2f;
            } else if (sizeSetting.equals(getString(R.string.medium_size))) {
                size = 30;
                scale = 1.5f;
            } else {
                size = 20;
                scale = 1f;
            }

            String densitySetting = settings.getString("density", getString(R.string.low));
            // This sets the number of flakes that restart after leaving; low, or any unknown text,
            // gives 10.
            flakeCount = densitySetting.equals(getString(R.string.high)) ? 40 : densitySetting.equals(getString(R.string.medium_density)) ? 20 : 10;

            // When nothing was stored, rotation is off and interactivity is on.
            rotation = settings.getString("rotation", "0").equals("1");
            interactive = settings.getString("interactive", "1").equals("1");
            // The value is parsed without a check, so non-numeric stored text throws
            // NumberFormatException here.
            direction = Integer.parseInt(getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).getString("direction", "1"));

            Bitmap source;
            // Type "1" picks the packaged drawable named predefined_ plus the stored id. Any other
            // type decodes the file path stored under PBGW, and a missing or unreadable file
            // leaves source null.
            if (getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0").equals("1")) {
                String id = getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).getString("pw", "1");
                source = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("predefined_" + id, "drawable", getPackageName()));
            } else {
                source = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("PBGW", "A"));
            }
            background = null;
            if (source != null) {
                // Scaled to cover the surface; the overflow is cut evenly on both sides.
                float coverScale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
                // For example, a 1080x1920 surface and a 540x800 source give factors of 2.0 and
                // 2.4. The larger, 2.4, gives 1296x1920, which drawFrame places at x = -108,
                // cutting 108 pixels from each side.
                background = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * coverScale), Math.round(source.getHeight() * coverScale), true);
            }

            particles.clear();
            SharedPreferences particleNum = getSharedPreferences("particleNum", MODE_PRIVATE);
            // The number of kinds comes from a string resource. Drawables are numbered from 1, so
            // kind i loads particle_g_(i+1).
            int particleKinds = Integer.parseInt(getString(R.string.particle_num));
            for (int i = 0; i < particleKinds; i++) {
                // A kind counts as enabled when its PNN_ key was never stored.
                if (particleNum.getString("PNN_" + i, "1").equals("1"))
                    particles.add(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("particle_g_" + (i + 1), "drawable", getPackageName())));
            }

            // The speed is Flake's rotation value too: slow (20) and medium (60) flakes turn less
            // than fast ones.
            flakes.clear();
            // Kinds are dealt in turn, so 10 flakes over 3 kinds give four of kind 0 and three
            // each of kinds 1 and 2. With no kind enabled the list stays empty and only the
            // background is drawn.
            for (int i = 0; i < flakeCount && !particles.isEmpty(); i++)
                flakes.add(Flake.createFlake(width, height, particles.get(i % particles.size()), direction, speed, size, speed, scale));
        }

        private void drawFrame() {
            long now = SystemClock.uptimeMillis();
            // Flakes are moved before drawing, by the uptime difference in seconds; a frame 40 ms
            // after the last one passes 0.04.
            moveFlakes((now - lastFrame) / 1000f);
            lastFrame = now;

            SurfaceHolder holder = surfaceHolder;
            // lockCanvas returns null when the surface is not ready; the frame then only moves the
            // flakes and reschedules.
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    if (background != null)
                        canvas.drawBitmap(background, (width - background.getWidth()) / 2f, (height - background.getHeight()) / 2f, null);
                    else
                        canvas.drawColor(Color.BLACK);

                    Matrix matrix = new Matrix();
                    for (Flake flake : flakes) {
                        // The bitmap is rotated about its own centre before it is translated, so
                        // posX and posY stay the top-left corner of the unrotated bitmap and
                        // turning does not shift the flake.
                        matrix.setRotate(flake.tilt, flake.bitmap.getWidth() / 2f, flake.bitmap.getHeight() / 2f);
                        matrix.postTranslate(flake.posX, flake.posY);
                        canvas.drawBitmap(flake.bitmap, matrix, null);
                    }
                } finally {
                    // Unlocking in finally posts the canvas even when a draw throws, so the
                    // surface is never left locked.
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Dropping any pending frame before posting keeps exactly one frame queued, even if
            // start posted one in the meantime.
            handler.removeCallbacks(drawFrame);
            if (visible)
                handler.postDelayed(drawFrame, FRAME_MS);
        }

        /**
         * Moves each flake along the direction by its fallOffset per second, swaying across it as
         * its wobble turns, and starts again a flake that has left the surface.
         */
        private void moveFlakes(float seconds) {
            int dx = DIRECTION_X[direction], dy = DIRECTION_Y[direction];
            Iterator<Flake> iterator = flakes.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Flake flake = iterator.next();
                // This is the distance for this frame; a fallOffset of 100 over 0.04 s gives 4
                // pixels.
                float step = flake.fallOffset * seconds;
                flake.wobbleAngle += flake.wobbleSpeed * seconds;
                // The sway is at most half the step and is applied along (-dy, dx), at a right
                // angle to the motion. For example, a flake moving down (dx 0, dy 1) shifts posX
                // by -sway while posY grows by the step.
                float sway = (float) Math.sin(Math.toRadians(flake.wobbleAngle)) * step / 2;
                flake.posX += dx * step - dy * sway;
                flake.posY += dy * step + dx * sway;
                if (rotation)
                    flake.tilt += flake.angle;

                // Only the edges ahead of the motion are checked. A flake that is outside the
                // surface behind its direction does not count as gone, and a diagonal flake leaves
                // by either edge ahead.
                boolean left = (dx > 0 && flake.posX > width) || (dx < 0 && flake.posX + flake.width < 0)
                        || (dy > 0 && flake.posY > height) || (dy < 0 && flake.posY + flake.height < 0);
                if (left) {
                    // The index counts every flake seen in this pass, whether removed or not. The
                    // first flakeCount positions are therefore the flakes built by loadSettings,
                    // and only the touch-added flakes after them are removed.
                    if (index >= flakeCount)
                        iterator.remove();
                    else
                        flake.reposition(width, height, direction, speed, size, flake.bitmap, speed, scale);
                }
                index++;
            }
        }
    }
}
