package com.ralroren.cobrainstallatori.utils;

import android.os.Bundle;

/**
 * What a loader hands back: either the loaded data or an error message, with isError telling
 * which one applies. Extras carry any further value the loader passes on.
 *
 * @param <T> type of the loaded data
 */
public class LoaderResult<T> {

    private T data;
    private String error;
    private boolean isError;
    private final Bundle extras = new Bundle();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public Bundle getExtras() {
        return extras;
    }
}
