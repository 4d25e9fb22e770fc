/*
 * Holds one process-wide executor with a single thread, so every submitted log task runs one at a
 * time, in submission order, on the same worker.
 */
package com.ixvezo.dzfs.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogExecutor {

    private static LogExecutor instance = new LogExecutor();
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    public static LogExecutor getInstance() {
        return instance;
    }

    public void submit(Runnable runnable) {
        executorService.submit(runnable);
    }
}
