package com.evdedex.infra.callbacks;

/**
 * The host's init callback: a() when the SDK initialized, b(error) when it failed.
 */
public interface InitEvdeDexCallBack {
    void a();

    void b(Exception error);
}
