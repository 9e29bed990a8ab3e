package data;

import types.ConversationState;

/**
 * A conversation as a request names it: the request that created it, its brand, consumer and
 * language; a conversation of the message history: its id and state.
 */
public class ConversationData {
    public long requestId;
    public String consumerLanguage;
    public String brandId;
    public String consumerId;
    public String conversationId;
    public ConversationState state;
}
