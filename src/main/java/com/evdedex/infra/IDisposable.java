package com.evdedex.infra;

/**
 * Something that holds threads or connections until it is disposed.
 */
public interface IDisposable {
    void dispose();
}
