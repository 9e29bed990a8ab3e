package com.evdedex.infra.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome message the conversation screen shows before the consumer writes, with its
 * quick-reply options and how often it is shown.
 */
public class LPWelcomeMessage {

    public enum MessageFrequency {
        FIRST_TIME_CONVERSATION,
        EVERY_CONVERSATION
    }

    public final String welcomeMessage;
    public List<MessageOption> messageOptions = new ArrayList<>();
    public MessageFrequency messageFrequency = MessageFrequency.FIRST_TIME_CONVERSATION;
    public int numberOfItemsPerRow;

    public LPWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public MessageFrequency getMessageFrequency() {
        return messageFrequency;
    }

    public void setMessageFrequency(MessageFrequency messageFrequency) {
        this.messageFrequency = messageFrequency;
    }

    public List<MessageOption> getMessageOptions() {
        return messageOptions;
    }

    public void setMessageOptions(List<MessageOption> messageOptions) {
        this.messageOptions = messageOptions;
    }

    public void setNumberOfItemsPerRow(int numberOfItemsPerRow) {
        this.numberOfItemsPerRow = numberOfItemsPerRow;
    }
}
