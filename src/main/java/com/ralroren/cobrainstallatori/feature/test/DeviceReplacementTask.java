/*
 * Asks the web service, on a background executor, whether a device replacement is allowed for an
 * operation and lock, and reports the outcome through callbacks. Success means
 * canDoDeviceReplacement() returned without throwing. Both callbacks run on the executor thread,
 * not the caller's.
 */
package com.ralroren.cobrainstallatori.feature.test;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DeviceReplacementTask {
    /**
     * Shared by every instance made with the no-argument constructor, so their checks run one at a
     * time, in submission order.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Executor executor;

    public DeviceReplacementTask() {
        this(DEFAULT_EXECUTOR);
    }

    public DeviceReplacementTask(Executor executor){
        this.executor = executor;
    }
    public void invoke(long operationId, Lock lock,
                     Runnable onSuccess, Consumer<Throwable> onError) {
        executor.execute(() -> {
            try {
                MosServices.canDoDeviceReplacement(operationId,lock.getLockGroup(),lock.getLockId());
                onSuccess.run();
            } catch (WebServiceException e) {
                onError.accept(e);
            } catch (ResourceRequestException e) {
                // onError receives null here, so handlers must accept a null Throwable.
                onError.accept(null);
            }
        });
    }
}
