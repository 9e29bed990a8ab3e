package com.evdedex.infra.messaging_ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;

import app.messaging2.InitRequest;

/**
 * The messaging UI's entry: init, the conversation screen, agent data and shutdown.
 */
public interface IMessagingUi {
    Fragment getFragment(String accountId, LPAuthenticationParams lpAuthenticationParams, ConversationViewParams conversationViewParams);

    boolean isInitialized();

    void loadAgentData(String brandId);

    void shutDown(ShutDownCompletionListener shutDownCompletionListener);
}
