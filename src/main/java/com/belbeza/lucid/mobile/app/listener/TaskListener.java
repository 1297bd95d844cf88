package com.belbeza.lucid.mobile.app.listener;

/**
 * Told whether a task succeeded.
 */
public interface TaskListener {

    void onTaskResult(boolean success);
}
