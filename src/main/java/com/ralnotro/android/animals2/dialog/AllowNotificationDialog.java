/*
 * A prompt to allow notifications: its Allow button asks the system for the notification
 * permission, while Later just closes it.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;

import com.ralnotro.android.animals2.R;

public class AllowNotificationDialog extends BaseDialog {

    public static AllowNotificationDialog newInstance() {
        return new AllowNotificationDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        return builder.setMessage(R.string.allow_notification_text)
                .setPositiveButton(R.string.allow_notification_allow, null)
                .setNegativeButton(R.string.allow_notification_later, null);
    }

    // Allow keeps the dialog up: MainFragment dismisses it when the permission's answer comes back.
    @Override
    public void onStart() {
        // The button exists only once the dialog has been created, so its handler is replaced
        // here; a listener set on the button view itself skips the AlertDialog's usual dismiss on
        // click.
        super.onStart();
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{"android.permission.POST_NOTIFICATIONS"}, 889));
    }
}
