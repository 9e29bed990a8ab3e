package com.evdedex.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.api.EvdeDexIntents.IEvdeDexIntentAction;
import com.evdedex.api.EvdeDexIntents.IEvdeDexIntentExtras;
import com.evdedex.api.sdk.LPConversationData;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.messaging.model.AgentData;

import app.connection.ConnectionError;
import app.connection.ConnectionState;
import app.core.ConversationCleaner;
import app.logging.Logger;
import app.sharing.SharingType;
import auth.ConsumerManager;
import command.ResolveConversationCommand;
import data.ConversationInfo;
import sdk.SdkContext;
import sdk.messaging.SdkRegistry;
import types.ConversationState;
import sdk.core.InfraManager;

/**
 * The SDK's public entry for the host app: hands the SDK's broadcasts (EvdeDexIntents) to the
 * host's callback, re-authenticates the consumer with new credentials and ends the conversation.
 */
public final class EvdeDex {

    private static BroadcastReceiver receiver;

    private EvdeDex() {
    }

    /**
     * Registers the host callback for every SDK broadcast; a later call replaces the earlier one.
     * Needs the SDK to be initialized (its application context).
     */
    public static synchronized void setCallback(final EvdeDexCallback callback) {
        Context context = InfraManager.instance.getAppContext();
        if (context == null) {
            Logger.instance.debug("EvdeDex", "setCallback: the SDK is not initialized");
            return;
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        if (receiver != null) {
            broadcasts.unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                dispatch(callback, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (java.lang.reflect.Field field : IEvdeDexIntentAction.class.getFields()) {
            try {
                filter.addAction((String) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        broadcasts.registerReceiver(receiver, filter);
    }

    /**
     * Authenticates the consumer again with the given params (a new host JWT). Does nothing before
     * the SDK is initialized.
     */
    public static void reconnect(LPAuthenticationParams authParams) {
        ConsumerManager consumers = InfraManager.instance.getStorageEngine();
        if (consumers == null) {
            Logger.instance.debug("EvdeDex", "reconnect: the SDK is not initialized");
            return;
        }
        consumers.authenticate(authParams, null, null, null, null, InfraManager.instance.getSdkVersion(), false, null);
    }

    /**
     * Ends the current conversation: the server resolves the brand's open conversation, the
     * conversation parts drop their state and the host hears onConversationResolved.
     */
    public static void resolveConversation() {
        Context context = InfraManager.instance.getAppContext();
        SdkContext sdk = SdkRegistry.getInstance().getSdkContext();
        ConversationInfo conversation = sdk.brandId == null ? null : sdk.conversationStore.getActiveConversation(sdk.brandId);
        if (conversation != null && conversation.state == ConversationState.OPEN) {
            new ResolveConversationCommand(sdk.conversationStore, conversation.conversationId, sdk.brandRegistry.getBrandName(sdk.brandId)).execute();
        }
        ConversationCleaner.cleanUp();
        if (context != null) {
            EvdeDexIntents.sendConversationResolved(context, null);
        }
    }

    static void dispatch(EvdeDexCallback callback, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case IEvdeDexIntentAction.LP_ON_CONVERSATION_STARTED_INTENT_ACTION:
                callback.onConversationStarted((LPConversationData) intent.getParcelableExtra(IEvdeDexIntentExtras.LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION:
                callback.onConversationResolved((LPConversationData) intent.getParcelableExtra(IEvdeDexIntentExtras.LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION:
                callback.onAgentDetailsChanged((AgentData) intent.getParcelableExtra(IEvdeDexIntentExtras.LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION:
                callback.onAgentAvatarTapped((AgentData) intent.getParcelableExtra(IEvdeDexIntentExtras.LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_CSAT_LAUNCHED_INTENT_ACTION:
                callback.onCsatLaunched();
                break;
            case IEvdeDexIntentAction.LP_ON_CSAT_DISMISSED_INTENT_ACTION:
                callback.onCsatDismissed();
                break;
            case IEvdeDexIntentAction.LP_ON_CSAT_SKIPPED_INTENT_ACTION:
                callback.onCsatSkipped();
                break;
            case IEvdeDexIntentAction.LP_ON_CSAT_SUBMITTED_INTENT_ACTION:
                callback.onCsatSubmitted(intent.getStringExtra(IEvdeDexIntentExtras.LP_CONVERSATION_ID_INTENT_STRING_EXTRA),
                        intent.getIntExtra(IEvdeDexIntentExtras.LP_CSAT_STAR_RATING_INTENT_INT_EXTRA, 0));
                break;
            case IEvdeDexIntentAction.LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION:
                callback.onConversationMarkedAsNormal();
                break;
            case IEvdeDexIntentAction.LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION:
                callback.onConversationMarkedAsUrgent();
                break;
            case IEvdeDexIntentAction.LP_ON_CONNECTION_CHANGED_INTENT_ACTION:
                callback.onConnectionChanged(intent.getBooleanExtra(IEvdeDexIntentExtras.LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA, false));
                break;
            case IEvdeDexIntentAction.LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION:
                callback.onOfflineHoursChanged(intent.getBooleanExtra(IEvdeDexIntentExtras.LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA, false));
                break;
            case IEvdeDexIntentAction.LP_ON_AGENT_TYPING_INTENT_ACTION:
                callback.onAgentTyping(intent.getBooleanExtra(IEvdeDexIntentExtras.LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA, false));
                break;
            case IEvdeDexIntentAction.LP_ON_ERROR_INTENT_ACTION:
                callback.onTaskErrorOccurred(ConnectionState.values()[intent.getIntExtra(IEvdeDexIntentExtras.LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA, 0)],
                        intent.getStringExtra(IEvdeDexIntentExtras.LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_ERROR_TYPE_INTENT_ACTION:
                callback.onErrorOccurred(ConnectionError.values()[intent.getIntExtra(IEvdeDexIntentExtras.LP_ON_ERROR_INTENT_INT_EXTRA, 0)],
                        intent.getStringExtra(IEvdeDexIntentExtras.LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION:
                callback.onConversationFragmentClosed();
                break;
            case IEvdeDexIntentAction.LP_ON_TOKEN_EXPIRED_INTENT_ACTION:
                callback.onTokenExpired();
                break;
            case IEvdeDexIntentAction.LP_ON_UNAUTHENTICATED_USER_EXPIRED_INTENT_ACTION:
                callback.onUnauthenticatedUserExpired();
                break;
            case IEvdeDexIntentAction.LP_ON_STRUCTURED_CONTENT_LINK_CLICKED:
                callback.onStructuredContentLinkClicked(intent.getStringExtra(IEvdeDexIntentExtras.LP_LINK_URI_EXTRA));
                break;
            case IEvdeDexIntentAction.LP_ON_USER_DENIED_PERMISSION:
                callback.onPermissionDenied(SharingType.values()[intent.getIntExtra(IEvdeDexIntentExtras.LP_PERMISSION_TYPE_EXTRA, 0)],
                        intent.getBooleanExtra(IEvdeDexIntentExtras.LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA, false));
                break;
            case IEvdeDexIntentAction.LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION:
                callback.onPermissionPrevented(SharingType.values()[intent.getIntExtra(IEvdeDexIntentExtras.LP_PERMISSION_TYPE_EXTRA, 0)]);
                break;
            default:
                break;
        }
    }
}
