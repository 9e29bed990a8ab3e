package com.evdedex.infra;

/**
 * One unit of SDK work that runs when executed.
 */
public interface Command {
    void execute();
}
