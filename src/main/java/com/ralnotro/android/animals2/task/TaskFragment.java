/*
 * Delivers callbacks on the host activity's UI thread. Any that arrive while the fragment is
 * detached are held and run in order once it attaches again.
 */
package com.ralnotro.android.animals2.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment {

    private final List<Runnable> mPendingCallbacks = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        for (Runnable callback : mPendingCallbacks) {
            requireActivity().runOnUiThread(callback);
        }
        // The list is cleared after the loop so that each held callback runs only once.
        mPendingCallbacks.clear();
    }

    public void runTaskCallback(Runnable callback) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }
}
