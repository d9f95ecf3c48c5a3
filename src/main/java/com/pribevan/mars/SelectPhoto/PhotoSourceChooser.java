/*
 * Shows a list dialog of photo sources and routes the user's choice. Positions 0 and 1 start a
 * library or camera pick at the given quality. Any other position, or dismissing the dialog,
 * dispatches a null photo.
 */
package com.pribevan.mars.SelectPhoto;

import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

/**
 * Asks where the photo comes from; run on the UI thread. The choices are, in order, gallery,
 * camera and cancel; cancel, like dismissing the dialog, counts as the user cancelling.
 */
public class PhotoSourceChooser implements Runnable {
    private final SelectPhoto selectPhoto;
    private final CharSequence[] choices;
    private final float quality;

    public PhotoSourceChooser(SelectPhoto selectPhoto, CharSequence[] choices, float quality) {
        this.selectPhoto = selectPhoto;
        this.choices = choices;
        this.quality = quality;
    }

    @Override
    public void run() {
        new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext())
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The argument which is the tapped item's index in choices, so choices
                        // must list gallery first and camera second. Every later item falls
                        // through to the cancel branch.
                        if (which == 0) {
                            selectPhoto.selectFromLibrary(quality);
                        } else if (which == 1) {
                            selectPhoto.selectFromCamera(quality);
                        } else {
                            SelectPhoto.dispatchPhoto(null);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This fires for back presses and taps outside the dialog. Tapping an item
                        // dismisses the dialog without cancelling it, so a choice never also
                        // dispatches null here.
                        SelectPhoto.dispatchPhoto(null);
                    }
                })
                .show();
    }
}
