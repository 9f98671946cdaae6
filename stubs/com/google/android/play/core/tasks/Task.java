// Stand-in for Play Core's Task: a task that is already complete; its listeners run later on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {

    public interface OnCompleteListener<ResultT> {
        void onComplete(Task<ResultT> task);
    }

    private final boolean mSuccessful;
    private final ResultT mResult;

    public Task(boolean successful, ResultT result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public ResultT getResult() {
        return mResult;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
