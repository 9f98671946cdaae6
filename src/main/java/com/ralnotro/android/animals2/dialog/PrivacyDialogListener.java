/*
 * Listener type for the privacy dialog; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface PrivacyDialogListener extends DialogListener {
}
