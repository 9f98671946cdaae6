/*
 * A privacy notice that can only be closed with its accept button, because back presses and
 * outside taps are turned off.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;

import com.ralnotro.android.animals2.R;

public class PrivacyDialog extends BaseDialog {

    public static PrivacyDialog newInstance() {
        return new PrivacyDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        setCancelable(false);
        return builder.setMessage(R.string.privacy_text).setPositiveButton(R.string.privacy_accept, null);
    }
}
