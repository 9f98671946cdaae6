/*
 * Callbacks a BaseDialog makes when its dialog shows and when it is dismissed.
 */
package com.ralnotro.android.animals2.dialog;

public interface DialogListener {
    void onLoadAction();

    void onDismissAction();
}
