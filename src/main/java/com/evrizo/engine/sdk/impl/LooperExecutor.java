/*
 * Implements the native engine's executor on an Android Handler. Each posted native runnable is
 * wrapped in a Java Runnable, stored under a random UUID task id and run on the given looper's
 * thread. The returned id lets the engine cancel a task before it runs. Running the task or
 * cancelling it removes its entry from pendingTasks.
 */
package com.evrizo.engine.sdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.engine.Executor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LooperExecutor extends Executor {

    /**
     * Maps task id to its Java wrapper; as a concurrent map it can be read and changed from
     * several threads.
     */
    private Map<String, Runnable> pendingTasks = new ConcurrentHashMap<>();

    private Handler handler;

    public LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public void cancel(String taskId) {
        // A null or empty id is ignored, and an unknown or already-run id finds no task, so the
        // call does nothing.
        if (!TextUtils.isEmpty(taskId)) {
            Runnable task = pendingTasks.remove(taskId);
            if (task != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    @Override
    public String post(final com.evrizo.engine.Runnable runnable) {
        // A fresh random UUID per task keeps ids distinct for cancel().
        final String taskId = UUID.randomUUID().toString();
        // take ownership of engine.Runnable
        runnable.swigTakeOwnership();
        Runnable task = new Runnable() {
            public void run() {
                runnable.run();
                // deletes C++ object
                runnable.delete();
                // Removed after running so the map holds only tasks that are still waiting.
                pendingTasks.remove(taskId);
            }
        };
        pendingTasks.put(taskId, task);
        handler.post(task);
        return taskId;
    }

    @Override
    public String postDelayed(final com.evrizo.engine.Runnable runnable, int delay) {
        final String taskId = UUID.randomUUID().toString();
        // take ownership of engine.Runnable
        runnable.swigTakeOwnership();
        Runnable task = new Runnable() {
            public void run() {
                runnable.run();
                // deletes C++ object
                runnable.delete();
                pendingTasks.remove(taskId);
            }
        };
        pendingTasks.put(taskId, task);
        // The delay is in milliseconds, as Handler.postDelayed expects.
        handler.postDelayed(task, delay);
        return taskId;
    }
}
