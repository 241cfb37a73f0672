/*
 * Exercises the screen where a photo is placed in one of two modes. In framed mode a background
 * and a shape frame sit over a photo that can be dragged and pinched; in free mode, opened with
 * background 0, the photo covers the screen. setUp routes the media store authority to
 * MediaStoreProvider and grants storage permission, and open stores the background BG and mask MK
 * in MY_PREF before reaching the screen through the hub. Tests read the shown bitmaps and the
 * photo view's image matrix and drive touches, gallery, camera and permission results. They also
 * check which MY_PREF keys a save writes: PBG and image for framed, PBGNF and imageNF for free.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.model.NativeAd;
import com.quanotra.photobg.template.helper.ExitDialog;
import com.quanotra.photobg.template.helper.RDSImageView;
import com.quanotra.photobg.template.helper.ShapesDialog;
import com.quanotra.photobg.template.helper.TutorialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPictureTest extends Screens {

    // first_image as the RGB_565 decode of the photo gives it back
    private static final int BG1 = 0xFF1565C0, BG2 = 0xFF2E7D32, FIRST_IMAGE = 0xFFEF6D00;
    /**
     * Colours of shapes 1 and 3 at (160, 28) in the frame image.
     */
    private static final int SHAPE1 = 0xFFFFD54F, SHAPE3 = 0xFF80DEEA;

    /**
     * MY_PREF, the preference file that open, the saves and the assertions all use.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Gallery rows and camera output URIs under MediaStore.AUTHORITY then resolve through
        // MediaStoreProvider's path list.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Granted before any screen opens; the permission test denies it again for its own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    /** The screen from the hub, with the background and the mask already chosen. */
    private SetPicture open(int background, int mask) {
        // commit, so both values are written before the screen starts.
        prefs.edit().putInt("BG", background).putInt("MK", mask).commit();
        return Screens.fromHub(R.id.btnSetPicture, SetPicture.class);
    }

    private static Bitmap shown(Activity activity, int id) {
        // Assumes a BitmapDrawable, as every view this test samples holds.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static float[] matrix(Activity activity) {
        // The nine values in Matrix order; tests read MTRANS_X, MTRANS_Y, MSCALE_X and MSKEW_Y.
        float[] values = new float[9];
        ((RDSImageView) activity.findViewById(R.id.imgRDS)).getImageMatrix().getValues(values);
        return values;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as a dialog dismissal,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG photo of the given size and EXIF orientation. */
    private static File photo(File file, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Only sizes, orientation and paths are checked, not this colour.
        bitmap.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written after compress, because Bitmap.compress writes none.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void framedModeShowsTheFramedPhotoAndSavesIt() {
        SetPicture activity = open(1, 1);

        Bitmap background = shown(activity, R.id.imgBG);
        assertEquals(320, background.getWidth());
        assertEquals(BG1, background.getPixel(3, 3));
        // Alpha 0: the background is fully transparent at this centre point, as the frame is at
        // (160, 160).
        assertEquals(0, background.getPixel(160, 235) >>> 24);
        Bitmap frame = shown(activity, R.id.imgFrame);
        assertEquals(320, frame.getWidth());
        assertEquals(SHAPE1, frame.getPixel(160, 28));
        assertEquals(0, frame.getPixel(160, 160) >>> 24);
        // first.png, sampled to 240x400, centred on the screen
        assertEquals(240, shown(activity, R.id.imgRDS).getWidth());
        // Centring gives (320 - 240) / 2 = 40 across, and (470 - 400) / 2 = 35 down in the
        // 470-high photo view.
        assertEquals(40f, matrix(activity)[Matrix.MTRANS_X], 0f);
        assertEquals(35f, matrix(activity)[Matrix.MTRANS_Y], 0f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Saving without picking a new photo must keep the stored image value as it was.
        String image = prefs.getString("image", null);
        click(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
        // Back in framed mode saves resultImage.png under PBG and keeps MK at 1.
        assertTrue(prefs.getString("PBG", "").endsWith("resultImage.png"));
        assertEquals(image, prefs.getString("image", null));
        assertEquals(1, prefs.getInt("MK", 0));
        Bitmap saved = BitmapFactory.decodeFile(prefs.getString("PBG", ""));
        assertEquals(BG1, saved.getPixel(3, 3));
        // The saved picture has the background at the corner and the photo at the centre, where
        // the background was transparent.
        assertEquals(FIRST_IMAGE, saved.getPixel(160, 235));

        // the tutorial shows the first time only
        open(1, 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof TutorialDialog);

        // a preview of background 2 made before this save does not stand for the picture saved on background 1
        prefs.edit().putInt("BG1", 2).commit();
        // This save is made on background 1 after BG1 has been set to 2.
        SetPicture framedOnFirst = open(1, 1);
        click(framedOnFirst, R.id.imgBack);
        prefs.edit().putInt("BG", 2).commit();
        // The hub is built directly and reads BG 2; its live preview must write a PBGW picture on
        // background 2, not reuse the save made on background 1.
        CustomiseWallpaper hub = Robolectric.buildActivity(CustomiseWallpaper.class).setup().get();
        click(hub, R.id.btnLivePreview);
        // PBGW is the file the wallpaper engine draws when type is "0", as MyWallpaperTest shows.
        assertEquals(BG2, BitmapFactory.decodeFile(prefs.getString("PBGW", "")).getPixel(3, 3));
    }

    @Test
    public void theShapesDialogPicksOrKeepsTheFrame() {
        SetPicture activity = open(2, 1);
        assertEquals(BG2, shown(activity, R.id.imgBG).getPixel(3, 3));
        // PBGNF holds the free-mode capture; a framed save must leave it unchanged.
        String freeCapture = prefs.getString("PBGNF", null);

        click(activity, R.id.imgShapes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShapesDialog);
        RecyclerView shapes = dialog.findViewById(R.id.recyclerShapes);
        // Three shapes, with the current one, MK 1, checked at index 0.
        assertEquals(3, shapes.getAdapter().getItemCount());
        assertTrue(((CheckBox) shapes.getChildAt(0).findViewById(R.id.cbxShapesItem)).isChecked());
        assertFalse(((CheckBox) shapes.getChildAt(2).findViewById(R.id.cbxShapesItem)).isChecked());

        // Picking the third shape must close the dialog and redraw the frame with SHAPE3, with the
        // background still transparent at the centre.
        shapes.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(SHAPE3, shown(activity, R.id.imgFrame).getPixel(160, 28));
        assertEquals(0, shown(activity, R.id.imgBG).getPixel(160, 235) >>> 24);

        click(activity, R.id.imgShapes);
        // Back in the dialog closes it and leaves the frame as picked.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(SHAPE3, shown(activity, R.id.imgFrame).getPixel(160, 28));

        // a framed picture never takes the free photo's file
        click(activity, R.id.imgBack);
        // MK stores the picked shape's 1-based number, 3.
        assertEquals(3, prefs.getInt("MK", 0));
        assertTrue(prefs.getString("PBG", "").endsWith("resultImage.png"));
        assertEquals(freeCapture, prefs.getString("PBGNF", null));
        assertEquals(BG2, BitmapFactory.decodeFile(prefs.getString("PBG", "")).getPixel(3, 3));
    }

    @Test
    public void aShapeListedAfterAnAdIsCheckedWhenPicked() {
        SetPicture activity = open(1, 1);
        // Delivered before the dialog opens, so its shape list includes the ad.
        Screens.deliverAds(activity, new NativeAd("Ad", "Open", "drawable://" + R.drawable.logo));
        click(activity, R.id.imgShapes);
        RecyclerView shapes = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerShapes);
        // shape 1, shape 2, the ad, shape 3
        assertEquals(4, shapes.getAdapter().getItemCount());

        // Adapter position 3 is shape 3, after the ad at position 2.
        shapes.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh measure and layout at 320x470 before the check boxes of positions 0 and 3 are
        // read.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 320, 470);
        assertFalse(((CheckBox) shapes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbxShapesItem)).isChecked());
        assertTrue(((CheckBox) shapes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cbxShapesItem)).isChecked());
    }

    @Test
    public void freeModeOpensEmptyBeforeAnyPhotoIsSaved() {
        // With FIRST_TIME set and background 0, the photo view must start empty and the screen
        // stay open.
        prefs.edit().putInt("FIRST_TIME", 1).commit();
        SetPicture activity = open(0, 1);
        assertNull(((ImageView) activity.findViewById(R.id.imgRDS)).getDrawable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void freeModeCoversTheScreenWithThePhotoAndSavesIt() {
        SetPicture activity = open(0, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.imgShapes).getVisibility());
        Bitmap photo = shown(activity, R.id.imgRDS);
        // Free mode scales the photo to the 320 width, giving 533 high.
        assertEquals(320, photo.getWidth());
        assertEquals(533, photo.getHeight());
        // Half the 63-pixel overflow of a 470-high view is -31.5, which the matrix holds as -31.
        assertEquals(-31f, matrix(activity)[Matrix.MTRANS_Y], 0f);

        String before = prefs.getString("PBG", null);
        click(activity, R.id.imgBack);
        // A free save writes resultImage1.png under PBGNF and leaves PBG as it was.
        assertTrue(prefs.getString("PBGNF", "").endsWith("resultImage1.png"));
        assertEquals(before, prefs.getString("PBG", null));
        assertEquals(FIRST_IMAGE, BitmapFactory.decodeFile(prefs.getString("PBGNF", "")).getPixel(160, 235));
    }

    @Test
    public void aGalleryPhotoIsTurnedUprightAndKept() throws Exception {
        SetPicture activity = open(1, 1);
        // 60x40 with ROTATE_90 must be shown upright as 40x60.
        File picked = photo(new File(activity.getFilesDir(), "picked.jpg"), 60, 40, ExifInterface.ORIENTATION_ROTATE_90);
        // The URI's row in MediaStoreProvider returns this file's path, as a gallery pick's row
        // would.
        Uri uri = MediaStoreProvider.add(picked);

        click(activity, R.id.imgGallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the pick to the screen's result handling, as the gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        Bitmap shown = shown(activity, R.id.imgRDS);
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
        click(activity, R.id.imgBack);
        // The stored image is the picked file's path.
        assertEquals(picked.getPath(), prefs.getString("image", null));
    }

    @Test
    public void aCameraPhotoIsReadBackFromItsFile() throws Exception {
        // With the camera feature on, the camera button starts a capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SetPicture activity = open(0, 1);

        click(activity, R.id.imgCamera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output URI must come from the media store authority, which MediaStoreProvider's call
        // builds from a file path.
        assertEquals(MediaStore.AUTHORITY, ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The capture is written to this URI's path before the result arrives.
        Uri output = activity.cameraImageUri;
        photo(new File(output.getPath()), 60, 40, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        // scaled to cover the screen in free mode
        Bitmap shown = shown(activity, R.id.imgRDS);
        // The 60x40 photo covers a 320x470 screen by height: 470 / 40 = 11.75, and 60 * 11.75 =
        // 705.
        assertEquals(705, shown.getWidth());
        assertEquals(470, shown.getHeight());
        click(activity, R.id.imgBack);
        // Free mode keeps the camera file's path under imageNF.
        assertEquals(output.getPath(), prefs.getString("imageNF", null));
    }

    private static MotionEvent event(int action, float... xy) {
        // xy holds x, y pairs, one per pointer, and each pointer id equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // x and y precision are 1, and every other field is 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePhotoIsDraggedFreelyAndPinchedWhenFramed() {
        SetPicture activity = open(1, 1);
        RDSImageView photo = activity.findViewById(R.id.imgRDS);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 500));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 400, 500));
        // In framed mode the drag moves the photo by the full (300, 400).
        assertEquals(40f + 300, matrix(activity)[Matrix.MTRANS_X], 0f);
        assertEquals(35f + 400, matrix(activity)[Matrix.MTRANS_Y], 0f);

        // two fingers 100 px apart open to 200 px and turn by 45 degrees
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        // The second pointer's index, 1, is encoded in the action bits.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        // 141.42 is about 200 / sqrt(2): the second finger ends 200 px away at 45 degrees,
        // doubling the span and turning it.
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 200, 100 + 141.42f, 200 + 141.42f));
        float[] values = matrix(activity);
        // Scale is the length of the first column, hypot(MSCALE_X, MSKEW_Y), and the angle is
        // atan2 of the same pair.
        assertEquals(2f, (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(45f, (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.1f);
    }

    @Test
    public void theFreePhotoMovesOnlyWithinItsOverflow() {
        SetPicture activity = open(0, 1);
        RDSImageView photo = activity.findViewById(R.id.imgRDS);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 120));
        assertEquals(0f, matrix(activity)[Matrix.MTRANS_X], 0f);
        // The photo is exactly the screen's width, so x stays 0; vertically it may move from 0 to
        // -63, and +20 takes -31 to -11.
        assertEquals(-11f, matrix(activity)[Matrix.MTRANS_Y], 0f);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 140));
        // Another +20 would reach +9, above 0, so y stays at -11.
        assertEquals(-11f, matrix(activity)[Matrix.MTRANS_Y], 0f);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 80));
        // -51 is -11 - 40: the move counts from y 120, the last applied move, not from 140.
        assertEquals(-51f, matrix(activity)[Matrix.MTRANS_Y], 0f);
        photo.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 60));
        // A further -20 would reach -71, past -63, so y stays at -51.
        assertEquals(-51f, matrix(activity)[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void backWithoutSavingAsksFirst() {
        SetPicture activity = open(1, 1);
        String before = prefs.getString("PBG", null);
        // The first back opens an ExitDialog; imgNo closes it and the screen stays open.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(R.id.imgNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(exit.isShowing());
        // imgOK finishes the screen without saving, so PBG keeps its value.
        exit.findViewById(R.id.imgOK).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(before, prefs.getString("PBG", null));
    }

    @Test
    public void withoutStorageItAsksThenClosesOrBuildsTheScreen() {
        Robolectric.buildActivity(MainScreen.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

        SetPicture refused = Robolectric.buildActivity(SetPicture.class).setup().get();
        // Robolectric records the permission request as an activity started for result, so the
        // 9999 request code is read there.
        assertEquals(9999, shadowOf(refused).getNextStartedActivityForResult().requestCode);
        // Denial finishes the screen.
        refused.onRequestPermissionsResult(9999, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        SetPicture granted = Robolectric.buildActivity(SetPicture.class).setup().get();
        // Until the grant arrives, the photo view stays empty.
        assertNull(((ImageView) granted.findViewById(R.id.imgRDS)).getDrawable());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(9999, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
        // After the grant result, the screen builds and shows the 320-wide photo.
        assertEquals(320, shown(granted, R.id.imgRDS).getWidth());
    }
}
