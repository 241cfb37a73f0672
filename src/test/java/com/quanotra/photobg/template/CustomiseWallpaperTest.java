/*
 * Robolectric tests of the customise hub, in native graphics mode so that composed bitmaps have
 * real pixels to check. Each button starts at most one screen until the hub resumes. Set Picture
 * asks for READ_EXTERNAL_STORAGE with request code 1234 and reacts to empty, granted and refused
 * results. Live Preview writes the wallpaper image path to PBGW, sets the activity type to "0" so
 * that MyWallpaper decodes that file, and opens the system chooser for MyWallpaper.
 */
package com.quanotra.photobg.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomiseWallpaperTest extends Screens {

    private CustomiseWallpaper hub;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        hub = Screens.fromMainMenu(R.id.imgCustomize, CustomiseWallpaper.class);
        prefs = hub.getSharedPreferences("MY_PREF", 0);
    }

    /**
     * The test idles the main looper after each click so that work posted by the click runs before
     * the assertions.
     */
    private void click(int id) {
        hub.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request that ActivityCompat handed to the system's permission screen. */
    private int permissionRequest() {
        // This first drains the same request from the plain started-activity list, so a later null
        // check there sees only what comes after it.
        shadowOf(hub).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        return request.requestCode;
    }

    private void comeBack() {
        // Resuming directly is the test's way of starting a new visit, after which the buttons
        // work again.
        hub.onResume();
    }

    @Test
    public void eachButtonOpensItsScreenOncePerVisit() {
        click(R.id.btnSetBackground);
        // The second click comes in the same visit, so only ChooseBackground is recorded and
        // nothing follows it.
        click(R.id.btnChooseParticles);
        assertEquals(ChooseBackground.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(hub).getNextStartedActivity());

        int[] buttons = {R.id.btnChooseParticles, R.id.btnSettings, R.id.btnMovement};
        Class<?>[] screens = {ChooseParticles.class, ParticleSettings.class, ParticleMovement.class};
        for (int i = 0; i < buttons.length; i++) {
            comeBack();
            click(buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void setPictureAsksForStorageFirst() {
        click(R.id.btnSetPicture);
        // Without the permission the click only asks for it; SetPicture is not started.
        assertEquals(1234, permissionRequest());
        assertNull(shadowOf(hub).getNextStartedActivity());

        // an interrupted request hands back empty arrays: nothing opens
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        hub.onRequestPermissionsResult(1234, new String[0], new int[0]);
        assertNull(shadowOf(hub).getNextStartedActivity());
        // No new dialog appears either; the latest one is still the one from before the empty
        // result.
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A granted result starts SetPicture directly from the callback.
        hub.onRequestPermissionsResult(1234, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SetPicture.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // once granted, the next visit starts SetPicture at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh hub created after the permission is granted skips the request entirely.
        ActivityController<CustomiseWallpaper> again = Robolectric.buildActivity(CustomiseWallpaper.class).setup();
        again.get().findViewById(R.id.btnSetPicture).performClick();
        assertEquals(SetPicture.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusalShowsTheRationaleOrTheSettingsDialog() {
        // When a rationale is due, the click first shows a dialog and requests nothing until the
        // positive button is pressed.
        shadowOf(hub.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(R.id.btnSetPicture);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(hub).getNextStartedActivityForResult());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1234, permissionRequest());

        // refused for good: the dialog's Settings button opens the app's details
        shadowOf(hub.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // A refusal with no rationale due must show a second, different dialog.
        hub.onRequestPermissionsResult(1234, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(rationale, settings);
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(hub).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + hub.getPackageName(), details.getDataString());
    }

    private void assertPreviewOpened() {
        // This checks that the chooser names MyWallpaper, that the type is "0" so the wallpaper
        // reads PBGW, and that the latest dialog is no longer showing.
        Intent preview = shadowOf(hub).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        ComponentName wallpaper = preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(MyWallpaper.class.getName(), wallpaper.getClassName());
        assertEquals("0", hub.getSharedPreferences("activity", 0).getString("type", null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void livePreviewComposesANewBackgroundAroundThePicture() throws Exception {
        // This 320x470 picture, filled with a single colour and saved as a PNG, becomes PBG,
        // alongside BG 2, BG1 1 and MK 2.
        Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00FF00);
        File file = new File(hub.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("PBG", file.getPath()).putInt("BG", 2).putInt("BG1", 1).putInt("MK", 2).commit();

        click(R.id.btnLivePreview);

        String path = prefs.getString("PBGW", "");
        assertTrue(path.endsWith("resultImage.png"));
        // After composing, BG1 holds the BG value.
        assertEquals(2, prefs.getInt("BG1", 0));
        Bitmap result = BitmapFactory.decodeFile(path);
        // These three pixels check, in turn, the background at a corner, the picture at the
        // centre, and the frame at (160, 103).
        assertEquals(0xFF2E7D32, result.getPixel(3, 3));
        assertEquals(0xFF00FF00, result.getPixel(160, 235));
        assertEquals(0xFFFF7043, result.getPixel(160, 75 + 28));
        assertPreviewOpened();

        // before any picture is saved, the background and the frame are composed alone
        prefs.edit().remove("PBG").putInt("BG", 1).commit();
        comeBack();
        click(R.id.btnLivePreview);
        result = BitmapFactory.decodeFile(prefs.getString("PBGW", ""));
        assertEquals(0xFF1565C0, result.getPixel(3, 3));
        // With PBG removed, the centre pixel has alpha 0, so no picture is drawn there.
        assertEquals(0, result.getPixel(160, 235) >>> 24);
        assertPreviewOpened();
    }

    @Test
    public void livePreviewHandsOnTheFreePhotoOrTheUnchangedPicture() {
        // With BG 0, the path in PBGNF is passed to PBGW unchanged.
        prefs.edit().putInt("BG", 0).putString("PBGNF", "/free.png").commit();
        click(R.id.btnLivePreview);
        assertEquals("/free.png", prefs.getString("PBGW", ""));
        assertPreviewOpened();

        // When BG equals BG1, the stored PBG path is passed on as it is, without composing.
        prefs.edit().putInt("BG", 1).putInt("BG1", 1).putString("PBG", "/framed.png").commit();
        comeBack();
        click(R.id.btnLivePreview);
        assertEquals("/framed.png", prefs.getString("PBGW", ""));
        assertPreviewOpened();
    }

    @Test
    public void backFinishes() {
        click(R.id.imgBackCustomise);
        assertTrue(hub.isFinishing());
    }
}
