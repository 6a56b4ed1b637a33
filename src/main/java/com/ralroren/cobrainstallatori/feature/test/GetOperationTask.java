/*
 * Fetches one operation from the web service on a background executor and hands it to onSuccess,
 * or hands the failure to onError. Both callbacks run on the executor thread.
 */
package com.ralroren.cobrainstallatori.feature.test;

import androidx.core.util.Consumer;

import com.ralroren.cobrainstallatori.model.Operation;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GetOperationTask {
    /**
     * A separate single thread from DeviceReplacementTask's. Instances built with the no-argument
     * constructor share it, so their fetches run in submission order.
     */
    private static final Executor DEFAULT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Executor executor;

    public GetOperationTask() {
        this(DEFAULT_EXECUTOR);
    }

    public GetOperationTask(Executor executor){
        this.executor = executor;
    }
    public void invoke(long operationId, Consumer<Operation> onSuccess, Consumer<Throwable> onError) {
        executor.execute(() -> {
            try {
                Operation operation = MosServices.getOperation(operationId,new ArrayList<>(),true);
                onSuccess.accept(operation);
            } catch (WebServiceException e) {
                onError.accept(e);
            } catch (ResourceRequestException e) {
                // As in DeviceReplacementTask, a ResourceRequestException reaches onError as null,
                // so handlers must allow a null Throwable.
                onError.accept(null);
            }
        });
    }
}
