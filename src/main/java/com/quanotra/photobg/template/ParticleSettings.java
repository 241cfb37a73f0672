/*
 * Lets the user choose the particle size, the particle density and whether the screen reacts to
 * touch, saving each choice as a string in the "customiseWallpaper" shared preferences. onCreate
 * binds the views and applies the asset font. It then clears the size and density groups, marks
 * the saved choices, and sets the checkbox from "interactive". Every click reaches onClick, which
 * resets a group before highlighting the tapped button and saving its value. Back handling may
 * show an ad first, and the activity then finishes in onAdClosed.
 */
package com.quanotra.photobg.template;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;

public class ParticleSettings extends CmsActivity implements View.OnClickListener {

    RelativeLayout bannerHolder;

    TextView headerText, particleSizeText, densityText, interactiveText;
    /**
     * Two groups of three buttons, size and density. After restore or any tap, exactly one button
     * in each group carries the selected background.
     */
    Button sizeSmallButton, sizeMediumButton, sizeBigButton, densityLowButton, densityMediumButton, densityHighButton;
    /**
     * Mirrors the "interactive" key, which is saved as "1" when checked and "0" when unchecked.
     */
    CheckBox interactiveCheckBox;
    ImageView settingsBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_particle_settings);

        // Set font to elements on activity
        Typeface typeFace = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        headerText = (TextView) findViewById(R.id.txtHeader);
        headerText.setTypeface(typeFace);

        particleSizeText = (TextView) findViewById(R.id.txtParticleSize);
        particleSizeText.setTypeface(typeFace);

        densityText = (TextView) findViewById(R.id.txtDensity);
        densityText.setTypeface(typeFace);

        interactiveText = (TextView) findViewById(R.id.txtInteractiveScreen);
        interactiveText.setTypeface(typeFace);

        settingsBackButton = (ImageView) findViewById(R.id.imgBackSettings);
        settingsBackButton.setOnClickListener(this);

        sizeSmallButton = (Button) findViewById(R.id.imgSizeSmall);
        sizeSmallButton.setOnClickListener(this);
        sizeSmallButton.setTypeface(typeFace);

        sizeMediumButton = (Button) findViewById(R.id.imgSizeMedium);
        sizeMediumButton.setOnClickListener(this);
        sizeMediumButton.setTypeface(typeFace);

        sizeBigButton = (Button) findViewById(R.id.imgSizeBig);
        sizeBigButton.setOnClickListener(this);
        sizeBigButton.setTypeface(typeFace);

        densityLowButton = (Button) findViewById(R.id.imgDensityLow);
        densityLowButton.setOnClickListener(this);
        densityLowButton.setTypeface(typeFace);

        densityMediumButton = (Button) findViewById(R.id.imgDensityMedium);
        densityMediumButton.setOnClickListener(this);
        densityMediumButton.setTypeface(typeFace);

        densityHighButton = (Button) findViewById(R.id.imgDensityHigh);
        densityHighButton.setOnClickListener(this);
        densityHighButton.setTypeface(typeFace);

        interactiveCheckBox = (CheckBox) findViewById(R.id.cbxInteractive);
        // A click listener is used rather than a change listener, so only user taps save the
        // value; the setChecked calls below do not write anything back.
        interactiveCheckBox.setOnClickListener(this);

        bannerHolder = (RelativeLayout) findViewById(R.id.BannerHolder);

        // Restore parameters
        resetSizeButtons();
        // Both groups are cleared before restoreSelections because it only sets a selected
        // background and never clears the others.
        resetDensityButtons();
        restoreSelections();

        // A missing value defaults to "1", so the box starts checked. Any other integer unchecks
        // it, and text that is not an integer makes parseInt throw.
        int check = Integer.parseInt(getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("interactive", "1"));
        if (check == 1) {
            interactiveCheckBox.setChecked(true);
        } else {
            interactiveCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackSettings:
                onBackPressed();
                break;

            case R.id.imgSizeSmall:
                resetSizeButtons();
                sizeSmallButton.setBackgroundResource(R.drawable.btn_small_sel);
                // Size is saved as the text of a string resource. Medium size uses medium_size,
                // separate from density's medium_density, and restoreSelections compares against
                // the same resources.
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("size", getString(R.string.small)).apply();
                break;

            case R.id.imgSizeMedium:
                resetSizeButtons();
                sizeMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("size", getString(R.string.medium_size)).apply();
                break;

            case R.id.imgSizeBig:
                resetSizeButtons();
                sizeBigButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("size", getString(R.string.big)).apply();
                break;

            case R.id.imgDensityLow:
                resetDensityButtons();
                densityLowButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("density", getString(R.string.low)).apply();
                break;

            case R.id.imgDensityMedium:
                resetDensityButtons();
                densityMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("density", getString(R.string.medium_density)).apply();
                break;

            case R.id.imgDensityHigh:
                resetDensityButtons();
                densityHighButton.setBackgroundResource(R.drawable.btn_small_sel);
                getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("density", getString(R.string.high)).apply();
                break;

            case R.id.cbxInteractive:
                // The checkbox has already toggled by the time the click arrives, so isChecked
                // gives the new state to save.
                if (interactiveCheckBox.isChecked()) {
                    getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("interactive", "1").apply();
                } else {
                    getSharedPreferences("customiseWallpaper", MODE_PRIVATE).edit().putString("interactive", "0").apply();
                }
                break;
        }
    }

    /**
     * This method reset size buttons on initial state
     */
    private void resetSizeButtons() {
        sizeSmallButton.setBackgroundResource(R.drawable.btn_small);
        sizeMediumButton.setBackgroundResource(R.drawable.btn_small);
        sizeBigButton.setBackgroundResource(R.drawable.btn_small);
    }

    /**
     * This method reset density buttons on initial state
     */
    private void resetDensityButtons() {
        densityLowButton.setBackgroundResource(R.drawable.btn_small);
        densityMediumButton.setBackgroundResource(R.drawable.btn_small);
        densityHighButton.setBackgroundResource(R.drawable.btn_small);
    }

    /**
     * This method showing previously selected settings
     */
    private void restoreSelections() {
        // A missing size defaults to small; a saved value equal to neither small nor medium_size
        // falls through and selects big.
        if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("size", getString(R.string.small)).equals(getString(R.string.small))) {
            sizeSmallButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("size", getString(R.string.small)).equals(getString(R.string.medium_size))) {
            sizeMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else {
            sizeBigButton.setBackgroundResource(R.drawable.btn_small_sel);
        }

        // Density follows the same pattern with low as the default, and any value other than low
        // or medium_density selects high.
        if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("density", getString(R.string.low)).equals(getString(R.string.low))) {
            densityLowButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else if (getSharedPreferences("customiseWallpaper", MODE_PRIVATE).getString("density", getString(R.string.low)).equals(getString(R.string.medium_density))) {
            densityMediumButton.setBackgroundResource(R.drawable.btn_small_sel);
        } else {
            densityHighButton.setBackgroundResource(R.drawable.btn_small_sel);
        }
    }

    @Override
    public void onAdLoaded(String location) {
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            ViewGroup parent = CmsManager.getBanner(this, location);
            // The banner is added only when both the holder and the returned banner exist; the
            // holder is emptied first so repeated loads do not stack banners.
            if (parent != null && bannerHolder != null) {
                bannerHolder.setVisibility(View.VISIBLE);
                bannerHolder.removeAllViews();
                bannerHolder.addView(parent);
            }
        }
    }

    @Override
    public void onAdFailed(String location) {
        super.onAdFailed(location);
        if (location.equalsIgnoreCase(getString(R.string.Banner))) {
            if (bannerHolder != null) {
                bannerHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // If showAd returns true, the activity waits for onAdClosed with the Forward location
        // before finishing; otherwise it finishes here.
        if (!CmsManager.showAd(this, getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAdClosed(String location) {
        // The location must equal the one used in onBackPressed, or closing the ad does not finish
        // the activity.
        if (location.equalsIgnoreCase(getString(R.string.Forward))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }
}
