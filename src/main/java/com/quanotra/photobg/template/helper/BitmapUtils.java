package com.quanotra.photobg.template.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * BitmapUtils provide methods to access device image data in various ways
 */

public class BitmapUtils {

    /**
     * captureView create's a bitmap copy of View
     * @param view a View object to be captured as a bitmap
     */
    public static Bitmap captureView(View view){
        Bitmap screenshot;
        view.clearFocus();
        view.setPressed(false);

        // Drawing cache settings are saved so they can be restored after the capture.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache built with a non-transparent background must be rebuilt to pick up the
        // transparent one.
        if (color != Color.TRANSPARENT) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            screenshot = null;
        }else {
            // Create a copy of cacheBitmap before the drawing cache is destroyed
            screenshot = Bitmap.createBitmap(cacheBitmap);
            view.destroyDrawingCache();
        }
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return screenshot;
    }

    /**
     * decodeSampledBitmap used for efficiently processing and displaying large images
     * by loading a subsampled version into memory
     *  <p>1. Read the dimensions of the image without decoding it into memory.</p>
     *  <p>2. Decide how much to subsample the original image.</p>
     *  <p>3. Decode the image into memory, using subsampling in order to load a smaller version into memory. </p>
     * @param path the complete path of the image file
     * @param reqWidth the required width of the downsized image
     * @param reqHeight the required height of the downsized image
     */
    public static Bitmap decodeSampledBitmap(String path,int reqWidth, int reqHeight){
        // First decode with inJustDecodeBounds= true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set no pixels are loaded; only outWidth/outHeight are filled.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (height > reqHeight) {
            // Rounded ratio, e.g. 3000px tall for 1000px requested gives 3.
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }

        // Increase the sample size further if the width is still larger than required
        if (width / inSampleSize > reqWidth  && Math.round((float)width / (float)reqWidth)> inSampleSize) {
            inSampleSize = Math.round((float)width / (float)reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds=false;
        // The decoder may round inSampleSize down to a power of two.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * saveBitmap save a Bitmap instance as PNG and recycles it
     * @param bitmap the Bitmap instance to be saved to the device
     * @param context an instance of the current Context
     * @param newPath the file name to save the new image under
     * @return the saved file's path, or null when it could not be written
     */
    public static String saveBitmap(Bitmap bitmap,Context context,String newPath) {
        OutputStream out = null;
        // The file goes in the app's external files dir; an existing file of the same name is
        // overwritten.
        File file=new File(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()+File.separator+newPath);
        try {
            out = new FileOutputStream(file);
            // compress reports a failed write, such as a full storage, by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                throw new IOException("the PNG could not be written");
        } catch (Exception e) {
            bitmap.recycle();
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            return null;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }
        }
        // The bitmap is always recycled, so callers must not use it after this call.
        bitmap.recycle();
        return file.getAbsolutePath();
    }

    /**
     * getRotationDegrees calcs bitmap rotation degrees values for ExifInterface
     * @param exifRotation exif rotation value
     */
    public static int getRotationDegrees(int exifRotation){
        switch (exifRotation){
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case  ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }
}
