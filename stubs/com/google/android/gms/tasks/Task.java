// Stands in for Google Play services' Task (com.google.android.gms.tasks): one result or one failure, handed to
// the listeners added before or after it completes. The location stand-ins complete it.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, which runs listeners later on the main thread, this stub calls them at
 * once on the thread that adds them or completes the task, and a second completion is dropped
 * silently.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (!complete) successListeners.add(listener);
        else if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!complete) failureListeners.add(listener);
        else if (exception != null) listener.onFailure(exception);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (!complete) completeListeners.add(listener);
        else listener.onComplete(this);
        return this;
    }

    public void setResult(TResult result) {
        if (complete) return;
        complete = true;
        this.result = result;
        for (OnSuccessListener<? super TResult> listener : successListeners) listener.onSuccess(result);
        successListeners.clear();
        failureListeners.clear();
        for (OnCompleteListener<TResult> listener : completeListeners) listener.onComplete(this);
        completeListeners.clear();
    }

    public void setException(Exception exception) {
        if (complete) return;
        complete = true;
        this.exception = exception;
        for (OnFailureListener listener : failureListeners) listener.onFailure(exception);
        successListeners.clear();
        failureListeners.clear();
        for (OnCompleteListener<TResult> listener : completeListeners) listener.onComplete(this);
        completeListeners.clear();
    }
}
