/*
 * Shows the best scores for 3-, 4- and 5-tile grids, read from Preferences when the dialog is
 * built, with one close button.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;

import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.utility.Preferences;

public class ScoreDialog extends BaseDialog {

    public static ScoreDialog newInstance() {
        return new ScoreDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        // A size with no game played yet reads as 0.
        Preferences preferences = new Preferences(requireActivity());
        return builder.setMessage(getString(R.string.score_text, preferences.getBestScore(3),
                        preferences.getBestScore(4), preferences.getBestScore(5)))
                .setPositiveButton(R.string.dialog_close, null);
    }
}
