/*
 * Shows a title-less confirmation dialog with two image buttons and passes each click, with the
 * clicked view, to the listener given at construction. The dialog does not close itself on a
 * click, so the listener has to tell the buttons apart by view and dismiss the dialog.
 */
package com.quanotra.photobg.template.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.Cailin.Photo.Aquarium.Live.Wallpapers.R;
import com.quanotra.photobg.template.callback.DialogButtonListener;

public class ExitDialog extends Dialog implements View.OnClickListener{

    ImageView okButton;
    ImageView noButton;
    private DialogButtonListener listener;

    public ExitDialog(Context context, DialogButtonListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The back key and taps outside do not close the dialog, which leaves closing it to
        // whatever code calls dismiss.
        this.setCancelable(false);
        noButton = findViewById(R.id.imgNo);
        noButton.setOnClickListener(this);
        okButton = findViewById(R.id.imgOK);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onDialogButtonClick(v);
    }


}
