/*
 * Runs each task by posting it to a Handler bound to the given Looper, so tasks run later on that
 * Looper's thread, in the order they were posted.
 */
package com.google.android.gms.common.util.executor;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.common.LooperHandler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new LooperHandler(looper);
    }

    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
