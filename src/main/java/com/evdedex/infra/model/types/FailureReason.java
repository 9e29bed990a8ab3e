package com.evdedex.infra.model.types;

/**
 * A reason a connection task failed.
 */
public interface FailureReason {
}
