/*
 * A piece of background work: execute does the work, and onError receives whatever it throws.
 */
package com.youzan.spiderman.task;

import java.io.IOException;

/**
 * A unit of background work for TaskDispatcher.
 */
public abstract class Task {

    public abstract void execute() throws IOException;

    /** Called instead of finishing when execute() throws. */
    public abstract void onError(Throwable t);
}
