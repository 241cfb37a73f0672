/*
 * Covers the screen with a loading layout for a fixed time and then removes it. The constructor
 * binds the progress bar and background image from the given layout, fills the background from the
 * first drawable found by name or else a solid color, and starts a countdown that fills the bar.
 * When the countdown ends, or when a caller invokes dismiss earlier, the bar animates to full, the
 * layout fades out and is hidden, and the scaled bitmap is recycled.
 */
package com.quanotra.photobg.template.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;

/**
 * SplashScreen uses for displaying optimized background bitmap fullScreen,
 * with auto timer functionality after defined time elapsed with progressbar animation.
 */

public class SplashScreen {
    /**
     * The bar's maximum equals totalDuration and each tick adds progressStep. With one tick every
     * 20 ms, the bar value tracks the elapsed milliseconds over the 5000 ms run.
     */
    int progress = 0,totalDuration=5000,progressStep = 20;

    public ProgressBar progressBar;
    public ImageView backgroundView;
    RelativeLayout layout;
    Bitmap background;

    CountDownTimer timer;

    /**
     * dismiss sets this flag so that the countdown's finish does not start the exit sequence a
     * second time.
     */
    boolean dismissing = false;
    Context context;

    public static float screenWidth, screenHeight;

    public SplashScreen(RelativeLayout loadingLayout){
        bindLayout(loadingLayout);
        if(backgroundView != null) {
            // getIdentifier returns 0 when no drawable has that name, so the fallback chain tries
            // loading_splash, then android_v, then a plain color.
            if(context != null && context.getResources().getIdentifier("loading_splash", "drawable", context.getPackageName()) != 0) {
                loadBackground("loading_splash");
            }else if(context != null && context.getResources().getIdentifier("android_v", "drawable", context.getPackageName()) != 0) {
                loadBackground("android_v");
            }else{
                backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
            }
        }
        // If there is no progress bar or layout, no timer starts, and the splash stays until
        // dismiss is called.
        startTimer();
    }

    /**
     * loadBackground loads background image,calculate optimized size and display into view
     * @param resourceName the name of drawable image resource
     */
    private void loadBackground(String resourceName){

        background = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName()));
        if(background != null) {
            updateScreenSize(context);
            //Calculate new scaled size for bitmap
            float ratio = Math.max(screenWidth / background.getWidth(), screenHeight / background.getHeight());
            // Taking the larger of the two ratios makes the image cover the whole screen and
            // overflow on one axis. A 540x1280 image on a 1080x1920 screen gets ratio 2.0 and
            // becomes 1080x2560.
            background = Bitmap.createScaledBitmap(background, (int)(background.getWidth() * ratio), (int)(background.getHeight() * ratio), true);
            backgroundView.setImageBitmap(background);
        }else{
            backgroundView.setBackgroundColor(Color.parseColor("#BE000000"));
        }
    }

    /**
     * bindLayout binds the view elements of the loading RelativeLayout
     * @param loadingLayout main root layout
     */
    private void bindLayout(RelativeLayout loadingLayout){
        layout = loadingLayout;
        if(loadingLayout != null) {
            progressBar = (ProgressBar) loadingLayout.findViewById(R.id.loadingProgressBar);
            backgroundView = (ImageView) loadingLayout.findViewById(R.id.loadingBackGroundPreview);
            context = loadingLayout.getContext();
        }
    }

    /**
     * startTimer Countdown timer for simulating loading animation
     */
    private void startTimer(){
        if(progressBar != null && layout != null) {
            progressBar.setMax(totalDuration);
            //intercept click events
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // The timer calls onTick every progressStep milliseconds until totalDuration has
            // passed, and then calls onFinish.
            timer = new CountDownTimer(totalDuration,progressStep) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progress += progressStep;
                    if(progress <= totalDuration && progressBar != null)
                        progressBar.setProgress(progress);
                }

                @Override
                public void onFinish() {
                    if(!dismissing)
                        dismiss();
                }
            }.start();
        }
    }

    /**
     * dismiss handle destroy process for loading view with animation
     */
    public void dismiss(){
        // Cancelling the timer stops further ticks and its onFinish, so from here on only the
        // animator moves the bar.
        dismissing = true;
        if(timer != null)
            timer.cancel();

        if(progressBar != null) {
            // The bar runs from its current value to full in 300 ms, and the layout starts fading
            // only when that ends. Without a bar, the fade starts at once.
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animProgress = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(animProgress);
                }
            });
            animator.start();
        }else{
            fadeOut();
        }
    }

    /**
     * fadeOut method to visually fade out and destroy loader
     */
    private void fadeOut(){
        if(layout != null) {
            // Even if the fade is cancelled, the layout is still hidden rather than left at
            // partial alpha.
            layout.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hide();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hide();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
        }
    }

    /**
     * Runs only after fadeOut has confirmed a non-null layout. It removes the click interceptor,
     * takes the layout out of layout passes, and then recycles the bitmap.
     */
    private void hide(){
        layout.setOnClickListener(null);
        layout.setVisibility(View.GONE);
        if(background != null) {
            background.recycle();
            background = null;
        }
    }

    /**
     * Writes the display size into the static fields that loadBackground reads; each call
     * overwrites the values for every instance.
     */
    public void updateScreenSize(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
    }
}
