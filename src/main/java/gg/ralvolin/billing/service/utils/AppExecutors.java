/*
 * Shares one process-wide thread pool for network work.
 */
package gg.ralvolin.billing.service.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor that network work runs on.
 */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    /**
     * Three fixed threads: at most three tasks run at once and the rest wait in the pool's queue;
     * nothing here ever shuts the pool down.
     */
    private final Executor networkIO = Executors.newFixedThreadPool(3);

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
