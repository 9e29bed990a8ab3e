package com.evdedex.api.request.message;

/**
 * The message body of a published content event.
 */
public interface PublishMessage {
    /** The value sent under "message": a string or a JSON object. */
    Object getMessage();
}
