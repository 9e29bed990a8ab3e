package com.evdedex.infra.model;

/**
 * One quick-reply option of the welcome message: the text shown and the value sent when tapped.
 */
public class MessageOption {
    public final String displayText;
    public final String value;

    public MessageOption(String displayText, String value) {
        this.displayText = displayText;
        this.value = value;
    }
}
