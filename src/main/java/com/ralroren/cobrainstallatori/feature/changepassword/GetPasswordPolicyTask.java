/*
 * Fetches an installer's password policy from the remote service off the calling thread; both
 * callbacks run on the executor's thread, so a caller touching views must switch to the UI thread.
 */
package com.ralroren.cobrainstallatori.feature.changepassword;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.model.changepassword.PasswordPolicy;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Fetches the password policy for an installer on an executor, by default a shared cached thread
 * pool whose idle threads are reclaimed.
 */
public class GetPasswordPolicyTask {

    /**
     * Static, so every instance built with the default constructor shares this one pool.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private final Executor executor;

    public GetPasswordPolicyTask() {
        this(DEFAULT_EXECUTOR);
    }

    public GetPasswordPolicyTask(Executor executor) {
        this.executor = executor;
    }

    public void invoke(
            Long installerId,
            Consumer<PasswordPolicy> onSuccess,
            Consumer<Throwable> onError
    ) {

        executor.execute(() -> {
            try {
                PasswordPolicy passwordPolicy = MosServices.getPasswordPolicy(installerId);
                // Inside the try, so an exception thrown by onSuccess also reaches onError.
                onSuccess.accept(passwordPolicy);
            } catch (Exception e) {
                onError.accept(e);
            }
        });
    }
}
