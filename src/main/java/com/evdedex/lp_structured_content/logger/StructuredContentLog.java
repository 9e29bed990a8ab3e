package com.evdedex.lp_structured_content.logger;

import app.logging.LogLevel;

/**
 * A log sink that the structured-content module writes its lines to.
 */
public interface StructuredContentLog {
    void a(LogLevel level, String message);
}
