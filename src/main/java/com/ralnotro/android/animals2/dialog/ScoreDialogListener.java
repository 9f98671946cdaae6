/*
 * Listener type for the score dialog; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface ScoreDialogListener extends DialogListener {
}
