/*
 * Builds the body of a "cm.ConsumerRequestConversation" request. populateBody first calls
 * useOutboundCampaignIfAvailable, which may swap campaignInfo for the one in a pending outbound
 * push message and set the outbound fields. It then writes campaign ids, the conversation context,
 * brand and skill into the body field inherited from Request2 and attaches it to obj. Because
 * campaignInfo can change during populateBody, the outbound lookup must stay ahead of the campaign
 * check.
 */
package protocol.request;

import android.text.TextUtils;

import app.resources3.BoolResourceIds;

import locale.LocaleManager;

import app.logging.Logger;

import app.config.FeatureFlags;

import push.LifecycleTracker;

import com.evdedex.infra.CampaignInfo;
import com.evdedex.infra.model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import types.ConversationChannel;

public class ConsumerConversationRequest extends ConversationRequest {
    public String appId;
    public String brandId;
    public CampaignInfo campaignInfo;
    public ConversationChannel conversationType;
    /**
     * Set to true only when useOutboundCampaignIfAvailable takes a push message's campaign.
     */
    public boolean outboundCampaignUsed;
    /**
     * Set to true only when the taken push message's c() is non-null.
     */
    public boolean outboundAttached;
    public String outboundMessageText;
    public String skillId;

    public ConsumerConversationRequest(String appId, ConversationChannel conversationType, String brandId, String skillId, CampaignInfo aiPlacementInfo) {
        this.outboundCampaignUsed = false;
        this.outboundAttached = false;
        this.conversationType = conversationType;
        this.appId = appId;
        this.brandId = brandId;
        this.skillId = skillId;
        this.campaignInfo = aiPlacementInfo;
    }

    @Override
    public String getType() {
        return "cm.ConsumerRequestConversation";
    }

    @Override
    public void populateBody(JSONObject obj) throws JSONException {
        JSONObject context = new JSONObject();
        context.put("APP_ID", this.appId);
        JSONObject conversationContext = new JSONObject();
        useOutboundCampaignIfAvailable();
        // The campaign block runs only when campaignInfo and both id values are non-null.
        // Otherwise no campaignInfo is written and the context type falls back to
        // MobileAppContext.
        if (this.campaignInfo != null && this.campaignInfo.a() != null && this.campaignInfo.c() != null) {
            JSONObject aiPlacementInfo = new JSONObject();
            aiPlacementInfo.put("campaignId", this.campaignInfo.a());
            aiPlacementInfo.put("engagementId", this.campaignInfo.c());
            this.body.put("campaignInfo", aiPlacementInfo);
            // f() chooses between the two context types.
            if (this.campaignInfo.f()) {
                conversationContext.put("type", "MobileAppContext");
            } else {
                conversationContext.put("type", "SharkContext");
            }
            // TextUtils.isEmpty skips both null and empty strings here, whereas the session and
            // visitor checks below skip only null, so empty strings still get written for those.
            if (!TextUtils.isEmpty(this.campaignInfo.b())) {
                conversationContext.put("interactionContextId", this.campaignInfo.b());
            }
            if (this.campaignInfo.d() != null) {
                conversationContext.put("sessionId", this.campaignInfo.d());
            }
            if (this.campaignInfo.e() != null) {
                conversationContext.put("visitorId", this.campaignInfo.e());
            }
        } else {
            conversationContext.put("type", "MobileAppContext");
        }
        conversationContext.put("lang", LocaleManager.getInstance().getLanguage());
        this.body.put("conversationContext", conversationContext);
        this.body.put("context", context);
        this.body.put("", this.conversationType.name());
        this.body.put("brandId", this.brandId);
        // A null or empty skillId is sent as the number -1, not as a string.
        if (TextUtils.isEmpty(this.skillId)) {
            this.body.put("skillId", -1);
        } else {
            this.body.put("skillId", this.skillId);
        }
        obj.put("body", this.body);
    }

    public final void useOutboundCampaignIfAvailable() {
        // The pending key comes first. The per-brand outbound key is tried only when the pending
        // key is empty and the show_outbound_in_app_message flag is on.
        String outboundMsgKey = LifecycleTracker.instance.getPendingKey();
        if (TextUtils.isEmpty(outboundMsgKey) && FeatureFlags.getBoolean(BoolResourceIds.show_outbound_in_app_message)) {
            outboundMsgKey = LifecycleTracker.instance.getOutboundKey(this.brandId);
        }
        if (!TextUtils.isEmpty(outboundMsgKey)) {
            PushMessage message = LifecycleTracker.instance.getPushMessage(outboundMsgKey, this.brandId);
            // The message is used only if it exists, its campaign's f() is true and its g() is
            // false.
            if (message != null && message.a().f() && !message.g()) {
                Logger.instance.debug("ConsumerRequestConversation", "useOutboundCampaignIfAvailable: We have a valid outbound Campaign Info. Use it for consumer's conversation request.");
                this.outboundCampaignUsed = true;
                this.campaignInfo = message.a();
                this.outboundMessageText = message.f();
                if (message.c() != null) {
                    this.outboundAttached = true;
                }
                // The push message is cleared only when it is taken, and the early return skips
                // the expiry log.
                LifecycleTracker.instance.clearPushMessage(this.brandId, outboundMsgKey);
                return;
            }
            // When g() is true, the code logs the campaign as expired and leaves campaignInfo
            // unchanged.
            if (message != null && message.g()) {
                Logger.instance.debug("ConsumerRequestConversation", "useOutboundCampaignIfAvailable: Outbound campaign has expired...");
            }
        }
    }
}
