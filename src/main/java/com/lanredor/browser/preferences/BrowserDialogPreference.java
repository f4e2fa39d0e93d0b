/*
 * Passes true to the change listener when the dialog closes with the positive button, and lets a
 * page close a dialog that is still open.
 */
package com.lanredor.browser.preferences;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A row that asks for confirmation: confirming reports the change to the preference's change
 * listener.
 */
public class BrowserDialogPreference extends DialogPreference {

    public BrowserDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Only a positive close reports, always with true, and nothing is persisted here.
            callChangeListener(true);
        }
    }

    public void dismissDialog() {
        // getDialog is null when no dialog has been shown, so dismiss is guarded by both checks.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
