/*
 * Hosts MainFragment as the activity's whole content and forwards permission answers to it,
 * because the runtime permission request is made against this activity rather than the fragment.
 */
package com.ralnotro.android.animals2.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ralnotro.android.animals2.fragment.MainFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing MainFragment from saved state,
        // so adding one here as well would stack a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainFragment()).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onCustomRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
