/*
 * Listener type for the settings dialog; adds nothing to DialogListener.
 */
package com.ralnotro.android.animals2.dialog;

public interface SettingsDialogListener extends DialogListener {
}
