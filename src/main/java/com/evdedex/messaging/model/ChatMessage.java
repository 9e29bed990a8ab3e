package com.evdedex.messaging.model;

import app.messaging3.ServerEvent;
import app.participant.ContentInfo;
import crypto.EncryptionVersion;

/**
 * One chat message as the SDK stores it in its messages table: who sent it, its text, time,
 * dialog, event id, kind and delivery state. Kind and state are stored as their ordinals.
 */
public class ChatMessage {

    /** What a row shows (the kind of message and who sent it). */
    public enum ContentType {
        CONSUMER,
        CONSUMER_MASKED,
        CONSUMER_URL,
        CONSUMER_URL_MASKED,
        CONSUMER_DOCUMENT,
        CONSUMER_VOICE,
        CONSUMER_FORM,
        AGENT,
        AGENT_URL,
        AGENT_MARKDOWN_HYPERLINK,
        AGENT_STRUCTURED_CONTENT,
        AGENT_FORM,
        BRAND,
        SYSTEM_MASKED,
        CONTROLLER_SYSTEM,
        QUARARA,
        DATE_HEADER,
        LOADING,
        UNREAD_INDICATOR;

        /** Messages whose row holds a shared file. */
        public static boolean isFileType(ContentType type) {
            return type == CONSUMER_DOCUMENT || type == CONSUMER_VOICE;
        }

        /** The kind of a message that someone other than the consumer sent. */
        public static ContentType getInboundContentType(ServerEvent serverEvent, ContentInfo contentInfo) {
            switch (contentInfo) {
                case text_structured_content:
                    return AGENT_STRUCTURED_CONTENT;
                case forms_secure_submission:
                    return AGENT_FORM;
                default:
                    return AGENT;
            }
        }

        /** The kind of a message that the consumer sent. */
        public static ContentType getOutboundContentType(ServerEvent serverEvent, ContentInfo contentInfo) {
            switch (contentInfo) {
                case hosted_file:
                    return CONSUMER_DOCUMENT;
                case forms_secure_submission:
                    return CONSUMER_FORM;
                default:
                    return CONSUMER;
            }
        }
    }

    /** Where a message is on its way, in delivery order; ERROR is a failed send. */
    public enum MessageState {
        PENDING,
        QUEUED,
        SENT,
        RECEIVED,
        READ,
        VIEWED,
        SUBMITTED,
        ERROR;

        /**
         * A stored state only moves forward along delivery. A send can fail only before the
         * server took it (PENDING, QUEUED); a failed message can be sent again or delivered.
         */
        public static boolean isStateChangeAllowed(MessageState oldState, MessageState newState) {
            if (newState == ERROR) {
                return oldState == PENDING || oldState == QUEUED;
            }
            if (oldState == ERROR) {
                return true;
            }
            return newState.ordinal() > oldState.ordinal();
        }
    }

    public String originatorId;
    public String text;
    public long timeStamp;
    public String dialogId;
    public String eventId;
    public ContentType contentType;
    public MessageState messageState;
    public int serverSequence;
    public String contentMimeType;
    public EncryptionVersion encryptionVersion;
    public String metadata;
    public long localId = -1;

    public ChatMessage(String originatorId, String text, long timeStamp, String dialogId, String eventId,
                       ContentType contentType, MessageState messageState, int serverSequence,
                       String contentMimeType, EncryptionVersion encryptionVersion) {
        this.originatorId = originatorId;
        this.text = text;
        this.timeStamp = timeStamp;
        this.dialogId = dialogId;
        this.eventId = eventId;
        this.contentType = contentType;
        this.messageState = messageState;
        this.serverSequence = serverSequence;
        this.contentMimeType = contentMimeType;
        this.encryptionVersion = encryptionVersion;
    }

    /** A message the server has not numbered yet (sequence -1), sent as plain text. */
    public ChatMessage(String originatorId, String text, long timeStamp, String dialogId, String eventId,
                       ContentType contentType, MessageState messageState, EncryptionVersion encryptionVersion) {
        this(originatorId, text, timeStamp, dialogId, eventId, contentType, messageState, -1,
                ContentInfo.text_plain.getMimeType(), encryptionVersion);
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public void setMessageState(MessageState messageState) {
        this.messageState = messageState;
    }

    public int getServerSequence() {
        return serverSequence;
    }

    public String getContentMimeType() {
        return contentMimeType;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setRowIdLocal(long rowId) {
        this.localId = rowId;
    }
}
