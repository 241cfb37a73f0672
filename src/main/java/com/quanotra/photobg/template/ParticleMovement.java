/*
 * Lets the user pick the particle movement direction, speed and rotation, and saves each choice to
 * shared preferences. Each choice is shown by swapping between a selected and an unselected image
 * or background. onCreate binds the views, applies the asset font and sends every click to
 * onClick, then restoreSelections repaints the saved state. Direction goes to the
 * "predefinedWallpaper" file as a digit string from "1" to "8", while speed and rotation go to
 * "customiseWallpaper"; onClick and restoreSelections must agree on these keys, values and
 * defaults. Leaving the screen may first show an ad, and the activity then finishes only when
 * onAdClosed reports that ad's location.
 */
package com.quanotra.photobg.template;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;

public class ParticleMovement extends CmsActivity implements View.OnClickListener {

    /**
     * The eight direction arrows act as one group: after any arrow tap or a restore, at most one
     * shows its selected image, and resetArrows clears them all.
     */
    ImageView arrowTopLeft, arrowTop, arrowTopRight, arrowLeft, arrowRight, arrowDownLeft, arrowDown, arrowDownRight, backMovementButton, rotationButton;
    /**
     * The three speed buttons form a group in the same way, but they show the selection by
     * background instead of by image.
     */
    Button speedFastButton, speedMediumButton, speedSlowButton;
    /**
     * Holds the banner ad: onAdLoaded fills it and onAdFailed hides it. findViewById returns null
     * when the layout lacks the id, which is why the ad callbacks check it for null.
     */
    RelativeLayout bannerHolder;
    TextView directionText, speedText, rotationText, headerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or each lookup returns null
        // and the setTypeface and setOnClickListener calls throw.
        setContentView(R.layout.activity_particle_movement);

        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        // Set font to elements on activity
        Typeface typeFace = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        headerText = (TextView) findViewById(R.id.txtHeader);
        headerText.setTypeface(typeFace);

        directionText = (TextView) findViewById(R.id.txtDirection);
        directionText.setTypeface(typeFace);

        speedText = (TextView) findViewById(R.id.txtSpeed);
        speedText.setTypeface(typeFace);

        rotationText = (TextView) findViewById(R.id.txtRotation);
        rotationText.setTypeface(typeFace);

        // Instantiate
        arrowTop = (ImageView) findViewById(R.id.imgArrowTop);
        // Every control registers this activity as its listener, so onClick tells them apart by
        // view id.
        arrowTop.setOnClickListener(this);

        arrowTopRight = (ImageView) findViewById(R.id.imgArrowTR);
        arrowTopRight.setOnClickListener(this);

        arrowRight = (ImageView) findViewById(R.id.imgArrowRight);
        arrowRight.setOnClickListener(this);

        arrowDownRight = (ImageView) findViewById(R.id.imgArrowDR);
        arrowDownRight.setOnClickListener(this);

        arrowDown = (ImageView) findViewById(R.id.imgArrowDown);
        arrowDown.setOnClickListener(this);

        arrowDownLeft = (ImageView) findViewById(R.id.imgArrowLD);
        arrowDownLeft.setOnClickListener(this);

        arrowLeft = (ImageView) findViewById(R.id.imgArrowLeft);
        arrowLeft.setOnClickListener(this);

        arrowTopLeft = (ImageView) findViewById(R.id.imgArrowTL);
        arrowTopLeft.setOnClickListener(this);

        // The speed buttons also get the font because they show text labels, unlike the arrow
        // images.
        speedFastButton = (Button) findViewById(R.id.imgSpeedFast);
        speedFastButton.setOnClickListener(this);
        speedFastButton.setTypeface(typeFace);

        speedSlowButton = (Button) findViewById(R.id.imgSpeedSlow);
        speedSlowButton.setOnClickListener(this);
        speedSlowButton.setTypeface(typeFace);

        speedMediumButton = (Button) findViewById(R.id.imgSpeedMedium);
        speedMediumButton.setOnClickListener(this);
        speedMediumButton.setTypeface(typeFace);

        rotationButton = (ImageView) findViewById(R.id.imgRotation);
        rotationButton.setOnClickListener(this);

        // restoreSelections runs after this because it touches every arrow, speed button and the
        // rotation button; called earlier it would hit unassigned fields.
        backMovementButton = (ImageView) findViewById(R.id.imgBackMovement);
        backMovementButton.setOnClickListener(this);

        // Restore parameters
        restoreSelections();
    }

    @Override
    public void onClick(View v) {
        // Each arrow case calls resetArrows first and then sets its own selected image, so only
        // one arrow stays highlighted; resetting afterwards would wipe the new selection. The
        // tapped arrow's digit is written to "direction": for example, the top arrow stores "2"
        // and the bottom-right arrow stores "5".
        switch (v.getId()) {
            case R.id.imgArrowTop:
                resetArrows();
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "2").apply();
                arrowTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_sel));
                break;

            case R.id.imgArrowTR:
                resetArrows();
                arrowTopRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "8").apply();
                break;

            case R.id.imgArrowRight:
                resetArrows();
                arrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "3").apply();
                break;

            case R.id.imgArrowDR:
                resetArrows();
                arrowDownRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dr_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "5").apply();
                break;

            case R.id.imgArrowDown:
                resetArrows();
                arrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "1").apply();
                break;

            case R.id.imgArrowLD:
                resetArrows();
                arrowDownLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dl_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "7").apply();
                break;

            case R.id.imgArrowLeft:
                resetArrows();
                arrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "4").apply();
                break;

            case R.id.imgArrowTL:
                resetArrows();
                arrowTopLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tl_sel));
                getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).edit().putString("direction", "6").apply();
                break;

            // Speed is saved as the text of a string resource rather than a code, and
            // restoreSelections compares against the same getString values, so editing those
            // strings changes what an already saved speed matches.
            case R.id.imgSpeedSlow:
                resetSpeedButtons();
                speedSlowButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("speed", getString(R.string.slow)).apply();
                break;

            case R.id.imgSpeedMedium:
                resetSpeedButtons();
                speedMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("speed", getString(R.string.medium)).apply();
                break;

            case R.id.imgSpeedFast:
                resetSpeedButtons();
                speedFastButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("speed", getString(R.string.fast)).apply();
                break;

            case R.id.imgRotation:
                // Rotation toggles from its saved value, and a missing value counts as "0". A
                // saved "1" becomes "0" and shows the no-rotation image; anything else becomes "1"
                // and shows the rotation image. The image therefore matches the newly saved state
                // in both branches.
                String rotation = getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).getString("rotation", "0");
                if (rotation.equals("1")) {
                    rotationButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_no_rotation));
                    getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("rotation", "0").apply();
                } else {
                    rotationButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotation));
                    getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("rotation", "1").apply();
                }
                break;

            // Sends the on-screen back image through onBackPressed, so it gets the same
            // ad-then-finish handling as the system back key.
            case R.id.imgBackMovement:
                onBackPressed();
                break;
        }
    }

    /**
     * This method reset arrow buttons on initial state
     */
    private void resetArrows() {
        // Decodes a fresh bitmap for each of the eight arrows on every call, which happens on
        // every arrow tap and once during restore.
        arrowTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up));
        arrowTopRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr));
        arrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right));
        arrowDownRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dr));
        arrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down));
        arrowDownLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dl));
        arrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left));
        arrowTopLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tl));
    }

    /**
     * This method reset speed buttons on initial state
     */
    private void resetSpeedButtons() {
        // Only backgrounds change here; each caller then gives the chosen button its selected
        // background.
        speedSlowButton.setBackgroundResource(R.drawable.btn_small);
        speedMediumButton.setBackgroundResource(R.drawable.btn_small);
        speedFastButton.setBackgroundResource(R.drawable.btn_small);
    }

    /**
     * This method restore previously selected parameters
     */
    private void restoreSelections() {
        // Starts with all arrows unselected, so a saved direction that matches no case leaves
        // every arrow plain instead of keeping a stale highlight.
        resetArrows();

        // With nothing saved, the default "1" selects the down arrow. A number outside 1 to 8
        // matches no case, and text that is not an integer makes parseInt throw
        // NumberFormatException, which aborts onCreate.
        switch (Integer.parseInt(getSharedPreferences("predefinedWallpaper", MODE_PRIVATE).getString("direction", "1"))) {
            case 1:
                arrowDown.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_sel));
                break;
            case 2:
                arrowTop.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_sel));
                break;
            case 3:
                arrowRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_sel));
                break;
            case 4:
                arrowLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_sel));
                break;
            case 5:
                arrowDownRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dr_sel));
                break;
            case 6:
                arrowTopLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tl_sel));
                break;
            case 7:
                arrowDownLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_dl_sel));
                break;
            case 8:
                arrowTopRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arrow_tr_sel));
                break;
        }

        // A missing speed defaults to the slow string, so slow is selected on first run. Any saved
        // value equal to neither slow nor medium falls to the last branch and selects fast.
        if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("speed", getString(R.string.slow)).equals(getString(R.string.slow))) {
            speedSlowButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("speed", getString(R.string.slow)).equals(getString(R.string.medium))) {
            speedMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else {
            speedFastButton.setBackgroundResource(R.drawable.btn_small_sel);
        }

        // Uses the same "0" default as onClick, so with nothing saved the no-rotation image shows
        // and the first tap turns rotation on.
        if (getSharedPreferences("customiseWallpaper", Context.MODE_PRIVATE).getString("rotation", "0").equals("1")) {
            rotationButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotation));
        } else {
            rotationButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_no_rotation));
        }
    }

    @Override
    public void onAdLoaded(String location) {
        // Only the location named by the Banner string is handled, compared ignoring case; other
        // locations do nothing here.
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            ViewGroup parent = CmsManager.getBanner(this, location);
            if (parent != null && bannerHolder != null) {
                bannerHolder.setVisibility(View.VISIBLE);
                // Old banner views are removed first, so a repeated load replaces the banner
                // instead of stacking a second one.
                bannerHolder.removeAllViews();
                bannerHolder.addView(parent);
            }
        }
    }

    @Override
    public void onAdFailed(String location) {
        super.onAdFailed(location);
        // GONE hides the holder and also frees its layout space when the banner fails.
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            if (bannerHolder != null) {
                bannerHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // If showAd returns true, the activity stays open and onAdClosed finishes it once the
        // Forward ad closes. If it returns false, the activity finishes here at once.
        if (!CmsManager.showAd(this, getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAdClosed(String location) {
        // This must match the location passed to showAd in onBackPressed; closing an ad from any
        // other location leaves the activity open.
        if (location.equalsIgnoreCase(getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }
}
