/*
 * Keeps MainFragment's restored-instance flag and a record of which dialogs are open in a
 * SavedStateHandle, so they outlast both configuration changes and process recreation.
 */
package com.ralnotro.android.animals2.viewmodel;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public class MainFragmentViewModel extends ViewModel {

    private final SavedStateHandle mState;
    /**
     * These fields are public and writable, and a change lives only in this object until saveState
     * copies it into the handle.
     */
    public boolean mRestoredInstance;
    public boolean mIsPrivacyDialogOpened;
    public boolean mIsNotificationDialogOpened;
    public boolean mIsPremiumDialogOpened;
    public boolean mIsScoreDialogOpened;
    public boolean mIsSettingsDialogOpened;
    public boolean mIsMoreDialogOpened;

    public MainFragmentViewModel(SavedStateHandle state) {
        mState = state;
        mRestoredInstance = read("restored_instance");
        mIsPrivacyDialogOpened = read("privacy_dialog_opened");
        mIsNotificationDialogOpened = read("notification_dialog_opened");
        mIsPremiumDialogOpened = read("premium_dialog_opened");
        mIsScoreDialogOpened = read("score_dialog_opened");
        mIsSettingsDialogOpened = read("settings_dialog_opened");
        mIsMoreDialogOpened = read("more_dialog_opened");
    }

    private boolean read(String key) {
        Boolean value = mState.get(key);
        // A key that was never saved comes back null and reads as false, so on a first start every
        // flag is off.
        return value != null && value;
    }

    /**
     * Must be called after the flags change; otherwise a rebuilt process would see the values from
     * the last save.
     */
    public void saveState() {
        mState.set("restored_instance", mRestoredInstance);
        mState.set("privacy_dialog_opened", mIsPrivacyDialogOpened);
        mState.set("notification_dialog_opened", mIsNotificationDialogOpened);
        mState.set("premium_dialog_opened", mIsPremiumDialogOpened);
        mState.set("score_dialog_opened", mIsScoreDialogOpened);
        mState.set("settings_dialog_opened", mIsSettingsDialogOpened);
        mState.set("more_dialog_opened", mIsMoreDialogOpened);
    }
}
