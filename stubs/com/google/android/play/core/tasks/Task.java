// Stand-in for the Play Core library's Task: a result that is already there when handed out.
package com.google.android.play.core.tasks;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * The task has already succeeded, so the listener is called at once with the result.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs now, not later on the main thread.
        listener.onSuccess(result);
        return this;
    }
}
