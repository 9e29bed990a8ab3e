package com.evdedex.infra.network.socket;

/**
 * Told how a socket request ended: onSuccess with the parsed response, a() when it failed.
 */
public interface ResponseCallback {
    void a();

    void onSuccess(Object response);
}
