package com.evdedex.infra.statemachine.interfaces;

/**
 * A state of an SDK state machine; events dispatch themselves to it.
 */
public interface IState {
    String getName();
}
