/*
 * Asks for a rating: accepting marks the app as rated and opens its store page, while later only
 * closes the dialog.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.utility.Preferences;

public class RateDialog extends BaseDialog {

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        return builder.setMessage(R.string.rate_text)
                .setPositiveButton(R.string.main_rate, (d, which) -> {
                    new Preferences(requireActivity()).setRated(true);
                    // The page address is built from rate_url with this app's package name filled
                    // in.
                    String url = getString(R.string.rate_url, requireActivity().getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                })
                .setNegativeButton(R.string.rate_later, null);
    }
}
