/*
 * Runs the password-reset request on an executor and reports the outcome through exactly one of
 * two callbacks.
 */
package com.ralroren.cobrainstallatori.feature.resetpassword;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ResetPasswordPolicyTask {

    /**
     * Static, so every task built with the default constructor queues on the same thread, and
     * requests run one after another.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Executor executor;

    public ResetPasswordPolicyTask() {
        // Tasks made this way share one single-thread executor. Callbacks run on that thread, never on
        // the UI thread.
        this(DEFAULT_EXECUTOR);
    }

    public ResetPasswordPolicyTask(Executor executor) {
        this.executor = executor;
    }

    public void invoke(String user, String email, String organizationCode, Runnable onSuccess, Consumer<Throwable> onError) {
        executor.execute(() -> {
            try {
                MosServices.passwordReset(user, email, organizationCode);
            } catch (Exception error) {
                onError.accept(error);
                return;
            }
            // Outside the try, so an exception thrown by onSuccess is never passed to onError.
            onSuccess.run();
        });
    }
}
