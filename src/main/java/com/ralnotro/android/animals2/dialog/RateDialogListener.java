/*
 * Listener type for the rate dialog; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface RateDialogListener extends DialogListener {
}
