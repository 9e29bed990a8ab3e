package app.conversation;

/**
 * The ordinal of each agent message type maps to a case number from 1 to 4; types not listed stay
 * 0.
 */
public abstract class AgentContentTypeMap {
    // ordinal lookup table for switches over the message type enum
    public static final int[] $SwitchMap$com$evdedex$messaging$model$d_2$c_2 = new int[com.evdedex.messaging.model.d_2.c_2.values().length];

    static {
        $SwitchMap$com$evdedex$messaging$model$d_2$c_2[com.evdedex.messaging.model.d_2.c_2.AGENT_FORM.ordinal()] = 1;
        $SwitchMap$com$evdedex$messaging$model$d_2$c_2[com.evdedex.messaging.model.d_2.c_2.AGENT_STRUCTURED_CONTENT.ordinal()] = 2;
        $SwitchMap$com$evdedex$messaging$model$d_2$c_2[com.evdedex.messaging.model.d_2.c_2.AGENT_URL.ordinal()] = 3;
        $SwitchMap$com$evdedex$messaging$model$d_2$c_2[com.evdedex.messaging.model.d_2.c_2.AGENT_MARKDOWN_HYPERLINK.ordinal()] = 4;
    }
}
