// No remote config service is here: this keeps the app's in-app defaults, the cross-promotion and the ads both on.
package com.ralnotro.android.animals2.firebase;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCross() {
        return true;
    }

    public boolean isReklamyOn() {
        return true;
    }
}
