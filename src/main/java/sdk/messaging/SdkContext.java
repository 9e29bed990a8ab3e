package sdk.messaging;

import android.content.Context;

import app.messaging2.InitRequest;
import com.evdedex.api.EvdeDexIntents;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.messaging.model.AgentData;
import com.evdedex.messaging.model.AmsUsers;

/**
 * The messaging SDK's context: the brand it was initialized for, the conversation view params the
 * host handed over, the SDK's stores and the dispatcher that tells the host about the agent.
 */
public class SdkContext {

    public Context appContext;
    public String brandId;
    public ConversationViewParams conversationViewParams = new ConversationViewParams(false);
    public final AmsUsers users = new AmsUsers();
    public final AgentDataDispatcher agentDataDispatcher = new AgentDataDispatcher();

    public void init(Context appContext, InitRequest initRequest) {
        this.appContext = appContext;
        this.brandId = initRequest.getBrandId();
    }

    /** Forgets the brand and the view params; the stores keep their rows. */
    public void clear() {
        brandId = null;
        conversationViewParams = new ConversationViewParams(false);
    }

    public ConversationViewParams getConversationViewParams() {
        return conversationViewParams;
    }

    public void setConversationViewParams(ConversationViewParams conversationViewParams) {
        this.conversationViewParams = conversationViewParams;
    }

    /**
     * Hands agent details to the host as the agent-details-changed broadcast.
     */
    public class AgentDataDispatcher {
        public void dispatch(AgentData agentData) {
            if (appContext != null) {
                EvdeDexIntents.sendAgentDetailsChanged(appContext, agentData);
            }
        }
    }
}
