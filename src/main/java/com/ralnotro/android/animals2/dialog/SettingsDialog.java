/*
 * Holds one switch for game sound, built in code and saved the moment it is toggled.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;
import android.widget.Switch;

import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.utility.Preferences;

public class SettingsDialog extends BaseDialog {

    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        Preferences preferences = new Preferences(requireActivity());
        Switch sound = new Switch(requireActivity());
        sound.setText(R.string.settings_sound);
        sound.setPadding(48, 48, 48, 48);
        sound.setChecked(preferences.isSound());
        // Each toggle writes at once, so the close button has nothing to save, and closing with
        // back keeps the change too.
        sound.setOnCheckedChangeListener((button, isChecked) -> preferences.setSound(isChecked));
        return builder.setView(sound).setPositiveButton(R.string.dialog_close, null);
    }
}
