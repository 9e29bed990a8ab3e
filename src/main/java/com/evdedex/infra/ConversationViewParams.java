package com.evdedex.infra;

import com.evdedex.infra.model.LPWelcomeMessage;

import sdk.core.ConversationDateField;
import sdk.core.ConversationStateFilter;

/**
 * How the host wants the conversation screen shown: view-only or not, which past conversations
 * to show, the campaign it opens for and the welcome message.
 */
public class ConversationViewParams {
    public boolean viewOnlyMode;
    public ConversationStateFilter historyStateFilter = ConversationStateFilter.ALL;
    public ConversationDateField historyDateField = ConversationDateField.startConversationDate;
    public CampaignInfo campaignInfo;
    public LPWelcomeMessage welcomeMessage;
    /** How many days of past conversations to show; negative: no limit. */
    public int historyMaxDays = -1;

    public ConversationViewParams(boolean viewOnlyMode) {
        this.viewOnlyMode = viewOnlyMode;
    }

    public boolean isViewOnlyMode() {
        return viewOnlyMode;
    }

    public ConversationViewParams setViewOnlyMode(boolean viewOnlyMode) {
        this.viewOnlyMode = viewOnlyMode;
        return this;
    }

    public int getHistoryMaxDays() {
        return historyMaxDays;
    }

    public ConversationViewParams setHistoryMaxDays(int historyMaxDays) {
        this.historyMaxDays = historyMaxDays;
        return this;
    }

    public ConversationStateFilter getHistoryStateFilter() {
        return historyStateFilter;
    }

    public ConversationViewParams setHistoryStateFilter(ConversationStateFilter historyStateFilter) {
        this.historyStateFilter = historyStateFilter;
        return this;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public ConversationViewParams setCampaignInfo(CampaignInfo campaignInfo) {
        this.campaignInfo = campaignInfo;
        return this;
    }

    public LPWelcomeMessage getWelcomeMessage() {
        return welcomeMessage;
    }

    public ConversationViewParams setWelcomeMessage(LPWelcomeMessage welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
        return this;
    }

    public ConversationDateField getHistoryDateField() {
        return historyDateField;
    }
}
