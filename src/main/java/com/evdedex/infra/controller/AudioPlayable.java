package com.evdedex.infra.controller;

/**
 * Something that plays audio and can be stopped, such as a voice message row.
 */
public interface AudioPlayable {
    void stopPlaying();
}
