package com.evrizo.mobile.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work such as history syncs off the main thread, one task after another.
 */
public class BackgroundExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
