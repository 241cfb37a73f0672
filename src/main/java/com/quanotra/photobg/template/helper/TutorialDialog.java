/*
 * Shows a title-less tutorial dialog that closes itself 5 seconds after it is created.
 */
package com.quanotra.photobg.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;

public class TutorialDialog extends Dialog {

    Context context;
    /**
     * Built without an explicit Looper, this handler posts to the thread that constructed the
     * dialog.
     */
    final Handler handler = new Handler();

    public TutorialDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The 5000 ms delay counts from onCreate, which runs when the dialog is first shown, and
        // the dismiss runs on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 5000L);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissed, or its screen gone, before 5 seconds: the queued dismiss is dropped.
        handler.removeCallbacksAndMessages(null);
    }

}
