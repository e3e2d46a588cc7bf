/*
 * Reports either a task's typed result or an error message string.
 */
package com.garvitor.framework.android.task;

public interface TaskCallback<R> {
    void onRequestSuccess(R result);
    void onRequestFailure(String error);
}
