/*
 * A lazily created single dispatcher whose one-thread executor runs tasks one at a time, strictly
 * in dispatch order.
 */
package com.youzan.spiderman.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a background thread, in the order they were dispatched.
 */
public class TaskDispatcher {

    private static TaskDispatcher instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskDispatcher getInstance() {
        if (instance == null) {
            instance = new TaskDispatcher();
        }
        return instance;
    }

    public void dispatch(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (Throwable t) {
                    task.onError(t);
                }
            }
        });
    }
}
