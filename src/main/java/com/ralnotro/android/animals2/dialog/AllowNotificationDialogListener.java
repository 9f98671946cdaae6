/*
 * Listener type for the notification prompt; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface AllowNotificationDialogListener extends DialogListener {
}
