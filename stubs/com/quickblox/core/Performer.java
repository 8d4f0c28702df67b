// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

/** A request: the work runs at once, in-process; the callback is posted to the main thread. */
public class Performer<T> {
    public interface Task<T> {
        T run() throws QBResponseException;
    }

    private final Task<T> task;

    public Performer(Task<T> task) {
        this.task = task;
    }

    /**
     * Here the task runs on the calling thread; the SDK works in the background and also offers
     * perform() and cancel().
     */
    public void performAsync(final QBEntityCallback<T> callback) {
        T result = null;
        QBResponseException error = null;
        try {
            result = task.run();
        } catch (QBResponseException e) {
            error = e;
        }
        if (callback == null) {
            return;
        }
        final T r = result;
        final QBResponseException err = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (err != null) {
                    callback.onError(err);
                } else {
                    callback.onSuccess(r, new Bundle());
                }
            }
        });
    }
}
