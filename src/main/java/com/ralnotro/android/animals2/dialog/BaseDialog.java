/*
 * Each subclass only fills in the builder through build; onCreateDialog creates the AlertDialog
 * from it and wires up the listener calls.
 */
package com.ralnotro.android.animals2.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

// An AlertDialog that tells its listener when it shows and when it goes, however it goes.
public abstract class BaseDialog extends DialogFragment {

    /**
     * Package-visible so subclasses can call their own listener type; it is a plain field, so a
     * dialog recreated by the fragment manager has no listener until setListener is called again.
     */
    DialogListener mListener;

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    abstract AlertDialog.Builder build(AlertDialog.Builder builder);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog dialog = build(new AlertDialog.Builder(requireActivity())).create();
        dialog.setOnShowListener(d -> {
            if (mListener != null) {
                mListener.onLoadAction();
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismissAction();
        }
    }
}
