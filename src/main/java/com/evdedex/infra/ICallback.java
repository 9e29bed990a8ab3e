package com.evdedex.infra;

/**
 * Result callback of an SDK operation: onSuccess with the result or onError with the failure.
 */
public interface ICallback<T, E extends Throwable> {
    void onSuccess(T result);

    void onError(E error);
}
