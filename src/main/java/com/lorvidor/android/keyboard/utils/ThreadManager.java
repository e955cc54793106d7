/*
 * Holds one process-wide fixed pool of three worker threads, created with the class and not shut
 * down by any code here. Callers submit background jobs through getShortPool().
 */
package com.lorvidor.android.keyboard.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shared worker threads for short background jobs (file copies, shares). */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();
    /**
     * A fixed pool runs at most three jobs at a time, and later submissions wait in its queue.
     */
    private final ExecutorService mShortPool = Executors.newFixedThreadPool(3);

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getShortPool() {
        return mShortPool;
    }
}
