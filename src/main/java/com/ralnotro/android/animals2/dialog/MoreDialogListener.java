/*
 * Listener type for the more dialog; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface MoreDialogListener extends DialogListener {
}
