/*
 * Gives four agent content types of ChatMessage.ContentType the case numbers 1 to 4, stored at
 * each constant's ordinal so a switch can look them up. The array is sized from values().length,
 * so every constant has a slot, and constants not assigned here keep the int default 0.
 */
package app.conversation;

public abstract class AgentContentTypeMap {
    // ordinal lookup table for switches over the message type enum
    public static final int[] $SwitchMap$com$evdedex$messaging$model$ChatMessage$ContentType = new int[com.evdedex.messaging.model.ChatMessage.ContentType.values().length];

    static {
        $SwitchMap$com$evdedex$messaging$model$ChatMessage$ContentType[com.evdedex.messaging.model.ChatMessage.ContentType.AGENT_FORM.ordinal()] = 1;
        $SwitchMap$com$evdedex$messaging$model$ChatMessage$ContentType[com.evdedex.messaging.model.ChatMessage.ContentType.AGENT_STRUCTURED_CONTENT.ordinal()] = 2;
        $SwitchMap$com$evdedex$messaging$model$ChatMessage$ContentType[com.evdedex.messaging.model.ChatMessage.ContentType.AGENT_URL.ordinal()] = 3;
        $SwitchMap$com$evdedex$messaging$model$ChatMessage$ContentType[com.evdedex.messaging.model.ChatMessage.ContentType.AGENT_MARKDOWN_HYPERLINK.ordinal()] = 4;
    }
}
