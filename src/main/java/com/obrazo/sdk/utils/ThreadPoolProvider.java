package com.obrazo.sdk.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A cached pool, since the measuring loop holds its thread until tracking stops.
 */
public final class ThreadPoolProvider {
    private static final ThreadPoolProvider INSTANCE = new ThreadPoolProvider();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolProvider getInstance() {
        return INSTANCE;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
