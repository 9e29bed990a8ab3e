package com.evdedex.infra.model;

import com.evdedex.infra.CampaignInfo;

/**
 * An outbound campaign message that came as a push: its campaign, its text, what it carries and
 * until when it is valid.
 */
public class PushMessage {
    public final CampaignInfo campaignInfo;
    public final String message;
    public final String attachment;
    public final long expiresAt;

    public PushMessage(CampaignInfo campaignInfo, String message, String attachment, long expiresAt) {
        this.campaignInfo = campaignInfo;
        this.message = message;
        this.attachment = attachment;
        this.expiresAt = expiresAt;
    }

    public CampaignInfo a() {
        return campaignInfo;
    }

    public String c() {
        return attachment;
    }

    public String f() {
        return message;
    }

    /** True once the message is past its expiry. */
    public boolean g() {
        return System.currentTimeMillis() > expiresAt;
    }
}
