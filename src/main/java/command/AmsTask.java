package command;

import com.evdedex.infra.Command;
import com.evdedex.messaging.commands.tasks.BaseAmsSocketConnectionCallback;

import sdk.SdkContext;

/**
 * A task of a brand's conversation (and dialog) that reports to its socket-session callback.
 */
public abstract class AmsTask implements Command {
    public final SdkContext appState;
    public final String brandId;
    public final String conversationId;
    public final String dialogId;
    public final boolean isHybridCampaign;
    public BaseAmsSocketConnectionCallback callback;

    public AmsTask(SdkContext appState, String brandId, String conversationId, String dialogId, boolean isHybridCampaign) {
        this.appState = appState;
        this.brandId = brandId;
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.isHybridCampaign = isHybridCampaign;
    }

    public void setCallback(BaseAmsSocketConnectionCallback cb) {
        callback = cb;
    }
}
