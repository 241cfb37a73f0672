/*
 * Serves as the hub of the wallpaper editor: its buttons open the background, picture, particle,
 * settings and movement screens, and the live preview button composes a wallpaper and opens the
 * system live wallpaper picker. The other screens pass their choices only through "MY_PREF"
 * preferences, chiefly "BG", "MK" and the picture path "PBG". WallpaperRenderTask reads these off
 * the main thread, layers picture, masked background and shape, saves the result and stores its
 * path under "PBGW". Opening SetPicture needs external storage read access, requested at runtime
 * from Android M on.
 */
package com.quanotra.photobg.template;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.quanotra.photobg.template.helper.BitmapUtils;

public class CustomiseWallpaper extends CmsActivity implements View.OnClickListener {

    Button setBackgroundButton;
    Button setPictureButton;
    Button movementButton;
    Button chooseParticlesButton;
    Button settingsButton;
    Button livePreviewButton;
    ImageView backButton;
    /**
     * Side of the square that masks and shape frames are scaled to; onCreate sets it to the
     * shorter screen side.
     */
    int wallpaperSize=0;
    TextView header;
    Typeface typeface;
    ProgressDialog progressDialog;
    RelativeLayout bannerHolder;
    /**
     * Full screen size in pixels, used for the background and for the composed wallpaper.
     */
    private int screenWidth,screenHeight;
    /**
     * True when READ_EXTERNAL_STORAGE is held; decides whether the picture button opens SetPicture
     * or asks for the permission first.
     */
    private boolean storageGranted = false;
    /**
     * Set by the first button that starts a navigation and cleared in onResume, so repeated taps
     * before this screen resumes launch nothing more.
     */
    private boolean navigating = false;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this screen's storage
     * request.
     */
    private final int permissionRequestCode = 1234;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight=metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // Example: a 1080 x 1920 portrait screen gives wallpaperSize 1080, and a 1920 x 1080
        // landscape screen also gives 1080.
        if(screenWidth>screenHeight)
            wallpaperSize = screenHeight;
        else wallpaperSize =screenWidth;

        // Runtime permissions exist only from Android M; on older versions the permission is
        // granted at install time, so the flag is simply true.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(ActivityCompat.checkSelfPermission(CustomiseWallpaper.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                storageGranted = false;
            }
            else storageGranted =true;
        }
        else storageGranted =true;


        bannerHolder=(RelativeLayout)findViewById(R.id.BannerHolder);
        progressDialog = new ProgressDialog(CustomiseWallpaper.this);
        // The dialog cannot be cancelled by the user, so it stays up until onPostExecute or
        // onDestroy dismisses it.
        progressDialog.setMessage("Please wait...");progressDialog.setCancelable(false);
        typeface= Typeface.createFromAsset(getAssets(),getString(R.string.font));
        header=(TextView)findViewById(R.id.txtHeader);
        header.setTypeface(typeface);
        setBackgroundButton = (Button)findViewById(R.id.btnSetBackground);
        setBackgroundButton.setOnClickListener(this);
        setBackgroundButton.setTypeface(typeface);


        setPictureButton = (Button)findViewById(R.id.btnSetPicture);
        setPictureButton.setOnClickListener(this);
        setPictureButton.setTypeface(typeface);


        chooseParticlesButton = (Button)findViewById(R.id.btnChooseParticles);
        chooseParticlesButton.setOnClickListener(this);
        chooseParticlesButton.setTypeface(typeface);

        settingsButton = (Button)findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(this);
        settingsButton.setTypeface(typeface);

        movementButton = (Button)findViewById(R.id.btnMovement);
        movementButton.setOnClickListener(this);
        movementButton.setTypeface(typeface);

        livePreviewButton = (Button)findViewById(R.id.btnLivePreview);
        livePreviewButton.setOnClickListener(this);
        livePreviewButton.setTypeface(typeface);

        backButton = (ImageView)findViewById(R.id.imgBackCustomise);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the navigation guard whenever the user comes back, which re-enables every button.
        navigating =false;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.imgBackCustomise:
                this.onBackPressed();
                break;
            case R.id.btnSetBackground:
                if(!navigating) {
                    navigating = true;
                    startActivity(new Intent(CustomiseWallpaper.this, ChooseBackground.class));
                }
                break;

            case R.id.btnSetPicture:
                if(!navigating) {
                    navigating = true;
                    // Without permission the guard stays set until the next onResume, and a grant
                    // opens SetPicture from onRequestPermissionsResult instead.
                    if(storageGranted)
                        startActivity(new Intent(CustomiseWallpaper.this, SetPicture.class));
                    else
                        requestStoragePermission();
                }
                break;

            case R.id.btnChooseParticles:
                if(!navigating) {
                    navigating = true;
                    startActivity(new Intent(CustomiseWallpaper.this, ChooseParticles.class));
                }
                break;

            case R.id.btnSettings:
                if(!navigating) {
                    navigating = true;
                    startActivity(new Intent(CustomiseWallpaper.this, ParticleSettings.class));
                }
                break;

            case R.id.btnMovement:
                if(!navigating) {
                    navigating = true;
                    startActivity(new Intent(CustomiseWallpaper.this, ParticleMovement.class));
                }
                break;

            case R.id.btnLivePreview:
                if(!navigating) {
                    navigating = true;
                    // Defaults of 1 for "BG" and "MK" pick the first background and mask when
                    // nothing has been chosen; the two values become ints[0] and ints[1] in the
                    // task.
                    int background = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG",1);
                    int picture = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("MK",1);
                    new WallpaperRenderTask().execute(background, picture);
                }
                break;
        }
    }
    /**
     * Builds a screen-sized bitmap of the given background with a transparent hole in the mask's
     * shape in its centre. Drawables are found by name, so background 3 with mask 2 loads bg3 and
     * mask2. The caller owns the returned bitmap; both source bitmaps are recycled before
     * returning.
     */
    private Bitmap createMaskedBackground(int background, int mask)
    {
        int backgroundId = getResources().getIdentifier("bg"+background,"drawable", getPackageName());
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(getResources(),backgroundId);
        // The background is stretched to the exact screen size without filtering, ignoring its
        // aspect ratio.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,screenWidth,screenHeight,false);

        int maskId = getResources().getIdentifier("mask"+mask,"drawable", getPackageName());
        Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(),maskId);
        // The mask becomes a wallpaperSize square, so it fits the shorter screen side.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, wallpaperSize, wallpaperSize,false);

        Bitmap result = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

        // SRC_OUT keeps the source only where the canvas is still transparent. The mask lands
        // first on the empty canvas and is drawn in full; the background drawn next survives only
        // outside the mask and clears the mask's opaque pixels, leaving the hole.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Centring offsets: on a 1080 x 1920 canvas a 1080 mask is drawn at (0, 420).
        mCanvas.drawBitmap(maskBitmap,(mCanvas.getWidth()-maskBitmap.getWidth())/2,(mCanvas.getHeight()-maskBitmap.getHeight())/2, mPaint);
        mCanvas.drawBitmap(backgroundBitmap, 0, 0, mPaint);

        maskBitmap.recycle();
        backgroundBitmap.recycle();

        return result;
    }

    private void requestStoragePermission()
    {
        // The rationale check is true after an earlier refusal without "don't ask again"; a dialog
        // is then shown and the request is made only when Ok is tapped.
        if(ActivityCompat.shouldShowRequestPermissionRationale(CustomiseWallpaper.this, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomiseWallpaper.this);
            builder.setTitle("You need to enable permission");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    ActivityCompat.requestPermissions(CustomiseWallpaper.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            // On a first request the system prompt appears; after a permanent refusal the request
            // comes back denied at once and the result handler offers the settings page.
            ActivityCompat.requestPermissions(
                    CustomiseWallpaper.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},permissionRequestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request hands back empty arrays and opens nothing. Any other request code
        // also falls into the else branch.
        if(requestCode==permissionRequestCode && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            storageGranted =true;
            // Opens SetPicture as soon as the grant arrives, without a second tap on the button.
            startActivity(new Intent(CustomiseWallpaper.this,SetPicture.class));

        }
        else
        {
            // Permission refused for good: offer the app's system settings page
            if(permissions.length>0 && !ActivityCompat.shouldShowRequestPermissionRationale(CustomiseWallpaper.this, permissions[0]))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(CustomiseWallpaper.this);
                builder.setTitle("Need to enable permission");
                builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI points the settings screen at this app's own details
                        // page, where the permission can be switched on.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // The three flags open settings in a new task that is kept out of history
                        // and the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });

                builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    }

    @Override
    public void onAdLoaded(String s)
    {
        if(s.equalsIgnoreCase(getString(R.string.Banner)))
        {
            // The banner is fetched only for the R.string.Banner placement; bannerHolder is
            // cleared first so reloads replace rather than stack banners.
            ViewGroup viewGroup= CmsManager.getBanner(CustomiseWallpaper.this,s);
            if(viewGroup!=null) {
                if(bannerHolder!=null) {
                    bannerHolder.setVisibility(View.VISIBLE);
                    bannerHolder.removeAllViews();
                    bannerHolder.addView(viewGroup);
                }
            }
        }
    }

    @Override
    public void onAdFailed(String s)
    {
        super.onAdFailed(s);
        if(s.equalsIgnoreCase(getString(R.string.Banner)) && bannerHolder!=null)
        {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClosed(String s) {
        // This screen uses the "Back" placement, unlike the chooser screens, and finishes only
        // once that interstitial is closed.
        if(s.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {

        // If CmsManager shows no "Back" ad the screen finishes now; otherwise onAdClosed finishes
        // it.
        if(!CmsManager.showAd(CustomiseWallpaper.this, getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog in case the activity is destroyed while a render is still
        // showing it.
        if(progressDialog!=null)
        {
            progressDialog.dismiss();
        }
    }

    // Composes the preview wallpaper (picture, masked background, shape frame) and opens the live wallpaper picker
    private class WallpaperRenderTask extends AsyncTask<Integer, Void, String>
    {
        /**
         * Returns the path of the wallpaper image: the "PBGNF" path when "BG" is 0, a freshly
         * composed and saved image when "BG" differs from "BG1", and the "PBG" path otherwise. "A"
         * is the fallback whenever a key is missing and is returned unchanged.
         */
        protected String doInBackground(Integer... ints)
        {
            String bitmapPath = "A";
            if(getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("BG",0) != 0)
            {
                // Rendering is skipped when "BG" equals "BG1", the background that the "PBG"
                // picture already holds (last rendered here or saved on in SetPicture); the "PBG"
                // path is reused instead.
                if(getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("BG",0)!=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("BG1",0))
                {
                    // Layers are drawn bottom to top on a screen-sized canvas: picture, masked
                    // background, then the shape frame, so the picture shows only through the hole
                    // left by the mask.
                    Bitmap mainImage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    // The shape drawable is picked by the same "MK" number that chose the mask in
                    // onClick and is scaled to the same wallpaperSize square, so both are centred
                    // on one square.
                    int shapeID = CustomiseWallpaper.this.getResources().getIdentifier("shape"+getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("MK",1),"drawable", getPackageName());
                    Bitmap shapeBitmap = BitmapFactory.decodeResource(CustomiseWallpaper.this.getResources(), shapeID);
                    shapeBitmap = Bitmap.createScaledBitmap(shapeBitmap ,wallpaperSize,wallpaperSize,false);
                    Canvas backgroundCanvas = new Canvas(mainImage);
                    // The picture is drawn at its own size from the top-left, not scaled to the
                    // screen. Before any picture is saved there is none, and the hole stays empty.
                    Bitmap picture = BitmapFactory.decodeFile(getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("PBG","A"));
                    if(picture!=null)
                        backgroundCanvas.drawBitmap(picture,new Matrix(),null);
                    // createMaskedBackground builds a new bitmap on every call from the two
                    // numbers passed to execute.
                    backgroundCanvas.drawBitmap(createMaskedBackground(ints[0],ints[1]), new Matrix(), null);
                    // Centred with the same offsets as the mask, for example (0, 420) on a 1080 x
                    // 1920 screen.
                    backgroundCanvas.drawBitmap(shapeBitmap, (backgroundCanvas.getWidth()-shapeBitmap.getWidth())/2,(backgroundCanvas.getHeight()-shapeBitmap.getHeight())/2,null);
                    // BitmapUtils.saveBitmap writes the image under the name "resultImage.png",
                    // and the path it returns becomes the task's result.
                    bitmapPath = BitmapUtils.saveBitmap(mainImage,CustomiseWallpaper.this,"resultImage.png");
                }
                else bitmapPath = getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("PBG","A");
            }else bitmapPath = getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("PBGNF","A");

            return bitmapPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * Runs on the main thread with the path returned by doInBackground.
         */
        protected void onPostExecute(String filePath)
        {
            super.onPostExecute(filePath);

            if(filePath !=null)
            {
                // Records which background this preview was built for; doInBackground compares
                // "BG" with "BG1" on the next run.
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putInt("BG1",getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("BG",0)).apply();
                // "PBGW" receives the path of the image used for this preview.
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("PBGW",filePath).apply();
            }
            // From Jelly Bean on, the system picker opens with MyWallpaper preselected; older
            // versions only get the general live wallpaper chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(CustomiseWallpaper.this, MyWallpaper.class));
                // The "type" entry of the "activity" preferences is set to "0" before the picker
                // starts, in both branches.
                CustomiseWallpaper.this.getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","0").apply();
                CustomiseWallpaper.this.startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                CustomiseWallpaper.this.getSharedPreferences("activity",MODE_PRIVATE).edit().putString("type","0").apply();
                CustomiseWallpaper.this.startActivity(intent);
            }

            // The dialog is dismissed only after the picker activity has been started.
            progressDialog.dismiss();
        }
    }

}
