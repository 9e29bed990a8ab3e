package com.evdedex.infra;

/**
 * The campaign and engagement a conversation is opened for, with the monitoring session it came
 * from. The accessors keep the names their callers use: a() campaign id, c() engagement id,
 * b() interaction-context id, d() session id, e() visitor id, f() whether the context is the mobile
 * app's own (no monitoring session or visitor behind it).
 */
public class CampaignInfo {
    public final Long campaignId;
    public final Long engagementId;
    public final String interactionContextId;
    public final String sessionId;
    public final String visitorId;

    public CampaignInfo(Long campaignId, Long engagementId, String interactionContextId, String sessionId, String visitorId) {
        this.campaignId = campaignId;
        this.engagementId = engagementId;
        this.interactionContextId = interactionContextId;
        this.sessionId = sessionId;
        this.visitorId = visitorId;
    }

    public Long a() { return campaignId; }

    public String b() { return interactionContextId; }

    public Long c() { return engagementId; }

    public String d() { return sessionId; }

    public String e() { return visitorId; }

    public boolean f() { return sessionId == null && visitorId == null; }
}
