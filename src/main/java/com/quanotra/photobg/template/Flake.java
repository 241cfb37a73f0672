/*
 * Builds one particle with a position, a scaled bitmap and random motion values (angle, tilt,
 * wobble angle and speed, fall offset), and can later move it to a new start point. createFlake
 * picks the start point from a spawn type, createFlakeAt uses a given point, and reposition picks
 * a new spawn point and new motion values for an existing flake. All three size the flake the same
 * way: width is size*scale plus up to 20 random pixels, and height follows the source bitmap's
 * aspect ratio. Both factories get their scaled bitmap from a static map keyed by width before
 * scaling a new one.
 */
package com.quanotra.photobg.template;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;

public class Flake {
    /**
     * Current position in canvas coordinates, set by the factories and replaced by reposition.
     */
    public float posX, posY;
    /**
     * Equals particleSpeed*scale plus a random part in [0,150); e.g. speed 10 at scale 1.5 gives a
     * value in [15,165).
     */
    float fallOffset;
    int width, height;
    public Bitmap bitmap;
    /**
     * A whole or half step picked from the rotation setting; see the factory branches for the
     * possible values.
     */
    float angle;
    float wobbleAngle;
    float wobbleSpeed;
    float tilt = 0;

    /**
     * Static map from flake width to scaled bitmap; each factory call assigns it a new, empty map.
     */
    public static HashMap<Integer, Bitmap> bitmapCache;

    /**
     * Factory method for creating a Flake
     *
     * @param canvasWidth  the width of the canvas
     * @param canvasHeight the height of the canvas
     * @param bitmap       the bitmap the flake is drawn with
     * @return a new Flake
     */
    static Flake createFlake(float canvasWidth, float canvasHeight, Bitmap bitmap, int type, int particleSpeed, int size, int rotation, float scale) {
        Flake flake = new Flake();
        bitmapCache = new HashMap<Integer, Bitmap>();

        // Example: size 40 at scale 1.5 gives 60, plus [0,20) random, truncated to a width of 60
        // to 79.
        flake.width = (int) (size * scale + (float) Math.random() * 20);
        // The flake keeps the bitmap's proportions, e.g. a 100x150 bitmap gives ratio 1.5 and a
        // 150x100 one 0.67.
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

        // Uses the ratio above, so a width of 60 with ratio 1.5 gives a height of 90.
        flake.height = (int) (ratio * flake.width);

        // Math.random()*4-2 lies in [-2,2), and the int cast truncates toward zero, giving -1, 0
        // or 1 with 0 covering (-1,1) and so half the draws (-2 only when Math.random() returns
        // exactly 0); halving then gives -0.5, 0 or 0.5.
        if (rotation == 20) {
            flake.angle = (int) (Math.random() * 4 - 2);
            flake.angle /= 2f;
        }
        else if (rotation == 60) {
            // Same draw as the rotation-20 branch without halving, so the angle is -1, 0 or 1.
            flake.angle = (int) (Math.random() * 4 - 2);
        }
        else
            flake.angle = (int) (Math.random() * 5 - 3);

        Log.e("FLAKE ANGLE", String.valueOf(flake.angle));

        // Default spot inside the canvas with a width-sized margin; it is kept for any type
        // outside 1 to 8.
        flake.posY = (float)Math.random() * (canvasHeight - flake.width);
        flake.posX = (float)Math.random() * (canvasWidth - flake.width);

        // Start position depends on the spawn type
        switch (type) {
            case 1:
                // Shifted up by half the canvas height, so y lies in [-h/2, h/2 - width) and part
                // of the flakes start above the top edge.
                flake.posY = (float)Math.random() * (canvasHeight - flake.width) - canvasHeight/2;
                flake.posX = (float)Math.random() * (canvasWidth - flake.width);
                break;
            case 2:
                // Shifted down by half the canvas height, so part of the flakes start below the
                // bottom edge.
                flake.posY = (float)Math.random() * (canvasHeight - flake.width) + canvasHeight / 2;
                flake.posX = (float)Math.random() * (canvasWidth - flake.width);
                break;
            case 3:
                flake.posY = (float)Math.random() * (canvasHeight - flake.width);
                // x lies in [-w/2, w/2 + width), so part of the flakes start left of the canvas.
                flake.posX = (float)Math.random() * (canvasWidth + flake.width) - canvasWidth/2;
                break;
            case 4:
                flake.posY = (float)Math.random() * (canvasHeight - flake.width);
                // x lies in [w/2, 3w/2 + width), so part of the flakes start right of the canvas.
                flake.posX = (float)Math.random() * (flake.width + canvasWidth) + canvasWidth/2;
                break;
            case 5:
                // The y band is 4/3 of the canvas width wide and centred on 0; e.g. width 900
                // gives a span of 1200 and y in [-600,600). x is centred on 0 across the canvas
                // height.
                flake.posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 ;
                flake.posX = (float)Math.random() * canvasHeight - canvasHeight/2;
                break;
            case 6:
                // Same band as type 5, but centred on the bottom edge in y and on the right edge
                // in x.
                flake.posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 + canvasHeight;
                flake.posX = (float)Math.random() * canvasHeight - canvasHeight/2 + canvasWidth;

                // Flakes that land above the bottom edge are pushed further right by half the
                // canvas height plus size.
                if (flake.posY < canvasHeight)
                    flake.posX += canvasHeight/2 + size;

                break;
            case 7:
                // y is centred on the top edge and x on the right edge.
                flake.posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2;
                flake.posX = (float)Math.random() * canvasHeight - canvasHeight/2 + canvasWidth;
                break;
            case 8:
                // y is centred on the bottom edge and x lies in [-h/4, 3h/4).
                flake.posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 + canvasHeight;
                flake.posX = (float)Math.random() * canvasHeight - canvasHeight/4;

                // Flakes that land above canvasHeight - 2*size are forced left of the canvas: x =
                // -(|x| + 2*width), e.g. x 100 with width 60 becomes -220.
                if (flake.posY < canvasHeight - size*2)
                    flake.posX = - Math.abs( Math.abs(flake.posX) + flake.width * 2 );
                break;
        }

        // Tilt lies in [-30,30), wobbleAngle in [45,135) and wobbleSpeed in [90,270).
        flake.tilt = (float)Math.random() * 60 - 30;
        flake.wobbleAngle = (float)Math.random() * 90 + 45;
        flake.wobbleSpeed = (float)Math.random() * 180 + 90;
        flake.fallOffset = particleSpeed * scale + (float) Math.random() * 150;

        // Reuse a cached scaled bitmap of this width, or create one
        flake.bitmap = bitmapCache.get(flake.width);

        if (flake.bitmap == null) {
            // Scales to the flake's own width and height with filtering on, and stores the result
            // under that width.
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
            bitmapCache.put(flake.width, flake.bitmap);
        }



        return flake;
    }

    /**
     * Sizes and randomizes the flake exactly as createFlake does, but uses x and y as the start
     * point with no spawn type.
     */
    static Flake createFlakeAt(Bitmap bitmap, float x, float y, int particleSpeed, int size, int rotation, float scale) {
        Flake flake = new Flake();
        bitmapCache = new HashMap<Integer, Bitmap>();

        flake.tilt = (float)Math.random() * 60 - 30;

        flake.width = (int) (size * scale + (float) Math.random() * 20);
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

        flake.height = (int) (ratio * flake.width);

        if (rotation == 20) {
            flake.angle = (int) (Math.random() * 4 - 2);
            flake.angle /= 2f;
        }
        else if (rotation == 60) {
            flake.angle = (int) (Math.random() * 4 - 2);
        }
        else
            flake.angle = (int) (Math.random() * 5 - 3);

        flake.posX = x;
        flake.posY = y;

        flake.fallOffset = particleSpeed * scale + (float) Math.random() * 150;
        flake.wobbleAngle = (float)Math.random() * 90 + 45;
        flake.wobbleSpeed = (float)Math.random() * 180 + 90;

        // Reuse a cached scaled bitmap of this width, or create one
        flake.bitmap = bitmapCache.get(flake.width);

        if (flake.bitmap == null) {
            flake.bitmap = Bitmap.createScaledBitmap(bitmap, flake.width, flake.height, true);
            bitmapCache.put(flake.width, flake.bitmap);
        }

        return flake;
    }

    /**
     * Moves the Flake to a new start position for the given spawn type
     * and re-randomizes its size and motion.
     */
    void reposition(int canvasWidth, int canvasHeight, int type, int particleSpeed, int size, Bitmap bitmap, int rotation, float scale) {
        // The width is drawn again and the height follows the ratio of the bitmap passed in here.
        this.width = (int) (size * scale + (float) Math.random() * 20);
        float ratio = (float) bitmap.getHeight() / bitmap.getWidth();

        this.height = (int) (ratio * width);
        tilt = (float)Math.random() * 60 - 30;

        // A type outside 1 to 8 leaves posX and posY as they were, because this method has no
        // default placement.
        switch (type) {
            case 1:
                // y lies in [-2*height, -height), just above the top edge; e.g. height 90 gives
                // [-180,-90).
                posY = (float)Math.random() * height - height * 2;
                posX = (float)Math.random() * (canvasWidth - width);
                break;
            case 2:
                // y lies in [canvasHeight + height, canvasHeight + 2*height), just below the
                // bottom edge.
                posY = height + (float)Math.random() * height + canvasHeight;
                posX = (float)Math.random() * (canvasWidth - width);
                break;
            case 3:
                posY = (float)Math.random() * canvasHeight;
                // x lies in [-w/4, -w/4 + width), left of or at the left edge.
                posX = (float)Math.random() * width - canvasWidth/4;

                // Near the top or bottom edge, y moves half a flake height inward; height/2 is
                // integer division.
                if (posY < height/2)
                    posY += height/2;

                if (posY > canvasHeight - height)
                    posY -= height/2;
                break;
            case 4:
                posY = (float)Math.random() * canvasHeight;
                // x lies in [canvasWidth, canvasWidth + width), just past the right edge.
                posX = (float)Math.random() * width + canvasWidth;

                if (posY < height/2)
                    posY += height/2;

                if (posY > canvasHeight - height)
                    posY -= height/2;
                break;
            case 5:
                // canvasWidth is an int here, so canvasWidth/3 truncates; e.g. 1080 gives 360 +
                // 1080 = 1440 and y in [-720,720).
                posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 ;
                Log.e("Y", String.valueOf(posY));
                posX = (float)Math.random() * canvasHeight - canvasHeight/2;

                // At or below the top edge, the flake moves left of the canvas by its |x| plus two
                // widths.
                if (posY >= 0) {
                    posX = - Math.abs( Math.abs(posX) + width * 2 );
                    Log.e("X", String.valueOf(posX));
                }

                break;
            case 6:
                posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 + canvasHeight;
                posX = (float)Math.random() * canvasHeight - canvasHeight/2 + canvasWidth;

                if (posY < canvasHeight)
                    posX += canvasHeight/2 + size;

                break;
            case 7:
                posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2;
                posX = (float)Math.random() * canvasHeight - canvasHeight/2 + canvasWidth;

                // Below the top edge, x moves another full canvas width to the right.
                if (posY > 0)
                    posX += canvasWidth;

                break;
            case 8:
                posY = (float)Math.random() * (canvasWidth/3 + canvasWidth) - (canvasWidth/3 + canvasWidth)/2 + canvasHeight;
                posX = (float)Math.random() * canvasHeight - canvasHeight/4;

                // Above the bottom edge, x becomes -|x + size|, which keeps it at or left of 0.
                if (posY < canvasHeight)
                    posX = - Math.abs(posX + size);
                break;
        }

        // Motion values are drawn from the same ranges the factories use.
        wobbleAngle = (float)Math.random() * 90 + 45;
        wobbleSpeed = (float)Math.random() * 180 + 90;
        fallOffset = particleSpeed * scale + (float) Math.random() * 150;
    }
}
