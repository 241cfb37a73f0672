/*
 * Lets the user place a photo behind a background picture and save the combined result as an image
 * file. Once storage read permission is granted, initViews picks one of two modes from the stored
 * "BG" value. In framed mode, BackgroundTask cuts a centered square hole from the chosen
 * background and lays a shape image over it. In free mode, the photo is scaled to cover the whole
 * screen. Gallery and camera results replace the photo. SaveTask writes the captured view and its
 * path to "MY_PREF", then onBackPressed shows the "Forward" interstitial or finishes.
 */
package com.quanotra.photobg.template;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.callback.DialogButtonListener;
import com.quanotra.photobg.template.helper.BitmapUtils;
import com.quanotra.photobg.template.helper.ExitDialog;
import com.quanotra.photobg.template.helper.RDSImageView;
import com.quanotra.photobg.template.helper.ShapesDialog;
import com.quanotra.photobg.template.helper.TutorialDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * onClick handles the toolbar buttons and onDialogButtonClick handles the exit dialog's buttons;
 * both are routed here through the listener interfaces.
 */
public class SetPicture extends CmsActivity implements View.OnClickListener, DialogButtonListener {

    ImageView backgroundView, frameView;
    RDSImageView photoView;
    ImageView backButton, galleryButton, cameraButton, shapesButton;
    RelativeLayout bannerHolder, imagesHolder;
    LinearLayout buttonHolder;

    /**
     * screenWidth and screenHeight come from the display metrics and are the target size for every
     * background and photo scale.
     */
    int screenHeight = 0, screenWidth;
    /**
     * The shorter side of the screen, so the square mask and the shape image always fit; on a
     * 1080x1920 screen it is 1080.
     */
    int squareSize = 0;

    /**
     * Zero selects free-photo mode; any value above zero selects framed mode and names the "bg"
     * drawable to load.
     */
    int bgType;

    ShapesDialog shapesDialog;
    ArrayList<NativeAd> nativeAds;

    String imagePath;
    Uri cameraImageUri;

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell gallery, camera
     * and permission results apart.
     */
    private static int REQUEST_GALLERY = 4321, REQUEST_CAMERA = 1234, REQUEST_PERMISSION = 9999;
    /**
     * Names both the "mask" and the "shape" drawables, so the hole and the frame over it always
     * match.
     */
    int maskIndex = 0;

    ExitDialog exitDialog;
    ProgressDialog progressDialog;
    /**
     * saveRequested switches onBackPressed from showing the exit dialog to leaving the screen.
     * firstLoad lets the stored framed photo load only with the first background.
     */
    boolean saveRequested = false, firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_picture);

        // Storage read permission is granted at install time below Android M, so the views can be
        // built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // initViews is deferred until onRequestPermissionsResult reports a grant, so no
                // view is set up without the permission.
                requestStoragePermission();
            } else {
                initViews();
            }
        } else {
            initViews();
        }

    }

    private void requestStoragePermission() {
        // A rationale dialog is shown only after an earlier denial; it can't be cancelled, so the
        // user must either request again or leave.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Need to enable permission");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SetPicture.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array or a denial closes the screen, because nothing here can load a
            // photo without storage access.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initViews();
            } else {
                finish();
            }
        }
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        // Reset here so the stored framed photo is applied once, by the first BackgroundTask that
        // finishes after setup.
        firstLoad = true;

        exitDialog = new ExitDialog(SetPicture.this, this);

        //Get device screen size (Width and Height)

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Takes the shorter side so the mask stays square and fits in both portrait and landscape.
        if (screenWidth > screenHeight) {
            squareSize = screenHeight;
        } else {
            squareSize = screenWidth;
        }

        backgroundView = findViewById(R.id.imgBG);
        frameView = findViewById(R.id.imgFrame);

        //Set header font
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        TextView tv = findViewById(R.id.txtHeader);
        tv.setTypeface(font);

        imagesHolder = (RelativeLayout) findViewById(R.id.relativeImagesHolder);

        shapesButton = (ImageView) findViewById(R.id.imgShapes);
        shapesButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);

        cameraButton = (ImageView) findViewById(R.id.imgCamera);
        cameraButton.setOnClickListener(this);

        galleryButton = (ImageView) findViewById(R.id.imgGallery);
        galleryButton.setOnClickListener(this);

        photoView = (RDSImageView) findViewById(R.id.imgRDS);

        buttonHolder = findViewById(R.id.linearButtonHolder);

        // "BG" defaults to 0 (free mode) and "MK" to mask 1 when nothing has been stored yet.
        bgType = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 0);
        maskIndex = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("MK", 1);

        if (bgType > 0) {
            photoView.simpleMode = true;

            shapesDialog = new ShapesDialog(SetPicture.this);

            // A dismissal rebuilds the background only when the dialog was not cancelled. "BG" is
            // re-read from preferences, so the value stored at dismissal chooses the background.
            shapesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!ShapesDialog.cancelled) {
                        bgType = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 1);
                        maskIndex = ShapesDialog.selectedIndex;
                        new BackgroundTask().execute(new Integer[]{bgType, maskIndex});
                    }
                }
            });

            // The first build runs off the UI thread; its onPostExecute also loads the stored
            // photo because firstLoad is still true.
            new BackgroundTask().execute(new Integer[]{bgType, maskIndex});
        } else {
            photoView.simpleMode = false;

            // Shapes only apply to framed mode, so the button is hidden and shapesDialog stays
            // null.
            shapesButton.setVisibility(View.GONE);

            // Free-photo mode loads "imageNF" directly. "A" means that no photo has been saved yet,
            // and the screen opens without one.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("imageNF", "A").equals("A"))
                return;
            Bitmap bmp = loadRotatedBitmap(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("imageNF", "A"));

            // The stored photo is scaled so it covers the whole screen before it is centered.
            float scale = computeScale(bmp.getWidth(), bmp.getHeight(), screenWidth, screenHeight);

            Bitmap targetBitmap = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);

            photoView.centerImage(targetBitmap.getWidth(), targetBitmap.getHeight(), screenWidth, screenHeight);
            photoView.setImageBitmap(targetBitmap);
        }
    }


    @Override
    public void onAdLoaded(String bannerName) {

        // Only the banner named by R.string.Banner is placed. A reload replaces the holder's
        // earlier view instead of stacking a second one.
        if (bannerName.equalsIgnoreCase(getString(R.string.Banner))) {

            ViewGroup vgBannerView = CmsManager.getBanner(this, bannerName);

            if (vgBannerView != null && bannerHolder != null) {
                bannerHolder.setVisibility(View.VISIBLE);
                bannerHolder.removeAllViews();
                bannerHolder.addView(vgBannerView);
            }
        }
    }

    @Override
    public void onAdFailed(String bannerName) {
        super.onAdFailed(bannerName);
        if (bannerName.equalsIgnoreCase(getString(R.string.Banner))
                && bannerHolder != null) {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNativeAdLoaded(String nativeAdName) {

        if (nativeAdName.equalsIgnoreCase(getString(R.string.Native))) {

            // The list is cloned so later changes inside the ad manager do not touch the copy used
            // here. An open dialog gets it at once; otherwise the shapes button passes it on when
            // pressed.
            nativeAds = (ArrayList<NativeAd>) CmsManager.getNativeAds(this, nativeAdName).clone();

            if (shapesDialog != null && shapesDialog.isShowing()) {
                shapesDialog.setShapes(nativeAds);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack:
                // Setting this first makes the onBackPressed call at the end of SaveTask leave the
                // screen instead of showing the exit dialog.
                saveRequested = true;
                progressDialog.setMessage("Saving picture...");
                new SaveTask().execute(new View[]{imagesHolder});
                break;

            case R.id.imgShapes:
                // Ads are handed to the dialog only when some have loaded; the dialog is shown
                // either way.
                if (nativeAds != null && nativeAds.size() > 0) {
                    shapesDialog.setShapes(nativeAds);
                }
                shapesDialog.show();
                break;

            case R.id.imgCamera:
                openCamera();
                break;

            case R.id.imgGallery:
                openGallery();
                break;

            default:
                break;
        }
    }

    /**
     * Returns one factor for both sides so that the scaled bitmap covers a screen of sw by sh. For
     * a 1080x1920 screen: 2160x3840 gives max(0.5, 0.5) = 0.5, 540x960 gives 2, and a wide
     * 1200x800 bitmap gives 1920/800 = 2.4, which makes it 2880x1920.
     */
    private float computeScale(int bw, int bh, int sw, int sh) {

        float targetScale = 1.0f;

        // When both sides are larger or both are smaller, the larger ratio is taken so that
        // neither scaled side falls short of the screen.
        if (bw >= sw && bh >= sh) {
            // Bitmap is bigger than screen.
            targetScale = Math.max((float) sw / (float) bw, (float) sh / (float) bh);
        } else if (bw <= sw && bh <= sh) {
            // Bitmap is smaller than screen.
            targetScale = Math.max((float) sw / (float) bw, (float) sh / (float) bh);
        } else if (bw > sw && bh <= sh) {
            // Bitmap is wider than
            targetScale = (float) sh / (float) bh;
        } else if (bh > sh && bw <= sw) {
            // Bitmap is higher;
            targetScale = (float) sw / (float) bw;
        }
        // The cases above cover every pair of sizes, so the initial 1.0 is only a fallback.
        return targetScale;
    }

    /**
     * The background drawable is chosen by index and the mask by maskIndex, both looked up by
     * drawable name.
     */
    private Bitmap buildFrameBitmap(int index, int maskIndex) {
        Bitmap bmpMask, bmpBG;

        bmpBG = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + index, "drawable", getPackageName()));
        // The background is stretched to the exact screen size without keeping its aspect ratio.
        bmpBG = Bitmap.createScaledBitmap(bmpBG, screenWidth, screenHeight, false);

        bmpMask = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("mask" + maskIndex, "drawable", getPackageName()))
                , squareSize, squareSize, false);

        Bitmap result = Bitmap.createBitmap(bmpBG.getWidth(), bmpBG.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT keeps the source only where the destination is transparent. The mask is drawn
        // first onto the empty canvas. The background then shows only outside the mask's opaque
        // pixels, which leaves a transparent hole for the photo behind.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Centers the square mask; on a 1080x1920 canvas with squareSize 1080 it is drawn at (0,
        // 420).
        canvas.drawBitmap(bmpMask, ((canvas.getWidth()) - bmpMask.getWidth()) / 2, ((canvas.getHeight()) - bmpMask.getHeight()) / 2, paint);
        canvas.drawBitmap(bmpBG, 0, 0, paint);

        // Both inputs are recycled once drawn, since only the composed result is returned.
        bmpMask.recycle();
        bmpBG.recycle();

        return result;
    }

    private void openCamera() {
        // Nothing happens on devices without a camera.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            //Open Camera application
            Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //Store capture image in app folder
            cameraImageUri = Uri.fromFile(new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "images.jpeg"));
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            startActivityForResult(camera_intent, REQUEST_CAMERA);
        }
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        // The system picker is opened on external media images; its result comes back under
        // REQUEST_GALLERY.
        photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");


        startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; doInBackground only composes the
     * bitmap. The params array holds the background index first and the mask index second.
     */
    private class BackgroundTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return buildBackground((Integer[]) objects);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected Bitmap buildBackground(Integer... params) {

            return buildFrameBitmap(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            applyBackground((Bitmap) bitmap);
        }

        protected void applyBackground(Bitmap bitmap) {
            backgroundView.setImageBitmap(bitmap);

            // The frame uses the maskIndex field, which onDismiss updates before it starts the
            // task, so the frame matches the mask used for the hole.
            Bitmap bmpFrame = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("shape" + maskIndex, "drawable", getPackageName()));
            bmpFrame = Bitmap.createScaledBitmap(bmpFrame, squareSize, squareSize, false);
            frameView.setImageBitmap(bmpFrame);

            // Later rebuilds after a shape change skip this block, so a photo the user has just
            // picked is not replaced by the stored one.
            if (firstLoad) {

                firstLoad = false;
                // "A" means no framed photo has been saved yet.
                if (!getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("image", "A").equals("A")) {
                    Bitmap b = loadRotatedBitmap(getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("image", "A"));
                    photoView.centerImage(b.getWidth(), b.getHeight(), screenWidth, screenHeight);
                    photoView.setImageBitmap(b);
                }
            }

            progressDialog.dismiss();

            // The tutorial is shown once, after the first background in framed mode, and the
            // stored flag stops it from showing again.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("TUTORIAL", 0) == 0) {
                new TutorialDialog(SetPicture.this).show();
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("TUTORIAL", 1).apply();
            }
        }
    }

    private class SaveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Capturing and writing the file run off the UI thread; the resulting path comes back
            // to onPostExecute.
            return buildResultPath((View[]) objects);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected String buildResultPath(View... params) {
            // Framed mode (bgType above 0) and free mode save to separate files, so each mode
            // keeps its own result image.
            return bgType > 0 ? BitmapUtils.saveBitmap(BitmapUtils.captureView(params[0]), SetPicture.this, "resultImage.png") : BitmapUtils.saveBitmap(BitmapUtils.captureView(params[0]), SetPicture.this, "resultImage1.png");
        }

        @Override
        protected void onPostExecute(Object result) {
            saveAndFinish((String) result);
        }

        protected void saveAndFinish(String path) {

            // Free mode and framed mode store under separate keys ("imageNF" and "PBGNF" against
            // "image" and "PBG"), so each mode keeps its own source photo and result.
            if(bgType==0) {
                // imagePath is null when no photo was picked in this session; the previously
                // stored source is then kept.
                if (imagePath != null) {
                    getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("imageNF", imagePath).apply();
                }

                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("PBGNF", path).apply();
            }else{
                if (imagePath != null) {
                    getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("image", imagePath).apply();
                }

                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("PBG", path).apply();
                // The capture holds this background, so the next live preview composes another
                // one only when "BG" differs from it.
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("BG1", bgType).apply();
            }
            // The mask is stored in both modes, so the next visit opens with the same shape.
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("MK", maskIndex).apply();

            progressDialog.dismiss();
            // saveRequested is already true, so this leaves the screen instead of showing the exit
            // dialog.
            onBackPressed();
        }
    }

    private String getPathFromUri(Uri contentUri) {
        // A null cursor falls back to the URI's own path. Otherwise the first row's DATA column
        // gives the file path.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bitmap bmpIMG = null;

        if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                imagePath = getPathFromUri(data.getData());
                bmpIMG = loadRotatedBitmap(imagePath);
                // Only free mode scales the photo to cover the screen. Framed mode keeps the
                // sampled size from loadRotatedBitmap.
                if(bgType==0){
                    float scale = computeScale(bmpIMG.getWidth(), bmpIMG.getHeight(), screenWidth, screenHeight);
                    bmpIMG = Bitmap.createScaledBitmap(bmpIMG, (int)(bmpIMG.getWidth()*scale), (int)(bmpIMG.getHeight()*scale), true);
                }

                photoView.centerImage(bmpIMG.getWidth(), bmpIMG.getHeight(), screenWidth, screenHeight);
                photoView.setImageBitmap(bmpIMG);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

            // Reads the file that openCamera told the camera app to write.
            imagePath = cameraImageUri.getPath();
            bmpIMG = loadRotatedBitmap(imagePath);

            if(bgType==0){
                float scale = computeScale(bmpIMG.getWidth(), bmpIMG.getHeight(), screenWidth, screenHeight);
                bmpIMG = Bitmap.createScaledBitmap(bmpIMG, (int)(bmpIMG.getWidth()*scale), (int)(bmpIMG.getHeight()*scale), true);
            }

            photoView.centerImage(bmpIMG.getWidth(), bmpIMG.getHeight(), screenWidth, screenHeight);
            photoView.setImageBitmap(bmpIMG);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap loadRotatedBitmap(String path) {
        // The decode is given the screen size to limit the bitmap's dimensions before it is
        // rotated.
        Bitmap bmpIMG = BitmapUtils.decodeSampledBitmap(path, screenWidth, screenHeight);

        int rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // An IOException while reading EXIF leaves rotate at 0, and the bitmap is returned
            // unrotated.
            rotate = BitmapUtils.getRotationDegrees(orientation);
            Log.e("rotation", rotate + "");

        } catch (IOException e) {
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        // Rotating with filtering on produces a new bitmap whose width and height are swapped for
        // 90 and 270 degrees.
        return Bitmap.createBitmap(bmpIMG, 0, 0, bmpIMG.getWidth(), bmpIMG.getHeight(), matrix, true);
    }

    @Override
    public void onBackPressed() {
        // Without a save request, back opens the exit dialog. Once saving is requested, the
        // activity finishes, unless an interstitial is shown; in that case onAdClosed finishes it
        // later.
        if (!saveRequested) {
            exitDialog.show();
        } else {
            if (!CmsManager.showAd(this, getString(R.string.Forward))) {
                finish();
                System.gc();
                Runtime.getRuntime().gc();
            }
        }
    }

    @Override
    public void onAdClosed(String interstitialName) {

        // Only the "Forward" interstitial, shown by onBackPressed after a save request, closes the
        // screen here.
        if (interstitialName.equals(getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onDialogButtonClick(View view) {
        if (view.getId() == R.id.imgNo) {
            exitDialog.dismiss();
        } else if (view.getId() == R.id.imgOK) {
            // Confirming the exit leaves through onBackPressed's save-requested branch without
            // running SaveTask, so nothing is saved.
            saveRequested = true;
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed so no dialog window outlives the destroyed activity.
        if (exitDialog != null)
            exitDialog.dismiss();

        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
