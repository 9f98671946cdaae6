/*
 * Listener for the premium dialog, which also receives the buy tap.
 */
package com.ralnotro.android.animals2.dialog;

public interface PremiumDialogListener extends DialogListener {
    void buyAction();
}
