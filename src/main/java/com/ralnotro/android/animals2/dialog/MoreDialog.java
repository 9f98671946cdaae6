/*
 * A dialog whose main button opens the more_url page in whichever app handles a view intent, and
 * whose close button only dismisses it.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.ralnotro.android.animals2.R;

public class MoreDialog extends BaseDialog {

    public static MoreDialog newInstance() {
        return new MoreDialog();
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        return builder.setMessage(R.string.more_text)
                .setPositiveButton(R.string.main_more, (d, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_url)))))
                .setNegativeButton(R.string.dialog_close, null);
    }
}
