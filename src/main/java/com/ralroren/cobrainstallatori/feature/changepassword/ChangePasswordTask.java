/*
 * Submits a password change for an installer on a background executor and reports the outcome
 * through callbacks that run on that executor's thread, so callers must switch to the UI thread
 * themselves.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChangePasswordTask {

    private final Executor executor;

    public ChangePasswordTask() {
        // Core size 0, at most one thread and an unbounded queue: each instance runs its requests
        // one at a time in order, and the thread ends once the queue is empty.
        this(new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>()));
    }

    public ChangePasswordTask(Executor executor) {
        this.executor = executor;
    }

    public void invoke(
            String passwd,
            String newPasswd,
            long installerId,
            Runnable onSuccess,
            Consumer<Throwable> onError
    ) {

        executor.execute(() -> {
            try {
                MosServices.passwordChange(passwd, newPasswd, installerId);
                // onSuccess runs inside the try, so an exception it throws is also delivered to
                // onError.
                onSuccess.run();
            } catch (Exception e) {
                onError.accept(e);
            }
        });
    }
}
