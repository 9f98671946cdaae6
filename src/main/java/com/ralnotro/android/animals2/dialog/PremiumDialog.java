/*
 * Offers the premium purchase, showing a price when one is given and passing the buy tap to the
 * listener's buyAction.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

import com.ralnotro.android.animals2.R;

public class PremiumDialog extends BaseDialog {

    public static PremiumDialog newInstance(String price) {
        PremiumDialog dialog = new PremiumDialog();
        // The price travels in the arguments bundle, so it is still there when the fragment
        // manager rebuilds the dialog.
        Bundle arguments = new Bundle();
        arguments.putString("price", price);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    AlertDialog.Builder build(AlertDialog.Builder builder) {
        String message = getString(R.string.premium_text);
        String price = requireArguments().getString("price");
        // A null price leaves the price line out altogether.
        if (price != null) {
            message += "\n\n" + getString(R.string.premium_price, price);
        }
        return builder.setMessage(message)
                .setPositiveButton(R.string.premium_buy, (d, which) -> {
                    if (mListener != null) {
                        ((PremiumDialogListener) mListener).buyAction();
                    }
                })
                .setNegativeButton(R.string.dialog_close, null);
    }
}
