package com.evdedex.api;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.sharing.SharingType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evdedex.api.sdk.LPConversationData;
import com.evdedex.messaging.model.AgentData;

import app.connection.ConnectionError;
import app.connection.ConnectionState;

/**
 * Class holds all the possible intents sent from the SDK as broadcast intents
 */
public abstract class EvdeDexIntents {

    //*******************************************************************
    //    Intent actions
    //*******************************************************************

    /**
     * Intent actions for sending callbacks
     */
    public interface IEvdeDexIntentAction {

        /**
         * Intent action for broadcast of onConversationStarted
         */
        String LP_ON_CONVERSATION_STARTED_INTENT_ACTION = "LP_ON_CONVERSATION_STARTED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onCsatLaunched
         */
        String LP_ON_CSAT_LAUNCHED_INTENT_ACTION = "LP_ON_CSAT_LAUNCHED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onCsatDismissed
         */
        String LP_ON_CSAT_DISMISSED_INTENT_ACTION = "LP_ON_CSAT_DISMISSED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onCsatSkipped
         */
        String LP_ON_CSAT_SKIPPED_INTENT_ACTION = "LP_ON_CSAT_SKIPPED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onCsatSubmitted
         */
        String LP_ON_CSAT_SUBMITTED_INTENT_ACTION = "LP_ON_CSAT_SUBMITTED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onConversationMarkedAsNormal
         */
        String LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION = "LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION";

        /**
         * Intent action for broadcast of onConversationMarkedAsUrgent
         */
        String LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION = "LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION";

        /**
         * Intent action for broadcast of onAgentDetailsChanged
         */
        String LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION = "LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onAgentAvatarTapped
         */
        String LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION = "LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onConnectionChanged
         */
        String LP_ON_CONNECTION_CHANGED_INTENT_ACTION = "LP_ON_CONNECTION_CHANGED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onOfflineHoursChanged
         */
        String LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION = "LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION";

        /**
         * Intent action for broadcast of onAgentTyping
         */
        String LP_ON_AGENT_TYPING_INTENT_ACTION = "LP_ON_AGENT_TYPING_INTENT_ACTION";

        /**
         * Intent action for broadcast of onTaskErrorOccurred
         */
        String LP_ON_ERROR_INTENT_ACTION = "LP_ON_ERROR_INTENT_ACTION";

        /**
         * Intent action for broadcast of onErrorOccurred
         */
        String LP_ON_ERROR_TYPE_INTENT_ACTION = "LP_ON_ERROR_TYPE_INTENT_ACTION";

        /**
         * Intent action for broadcast of onConversationResolved
         */
        String LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION = "LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onConversationFragmentClosed
         */
        String LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION = "LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onTokenExpired
         */
        String LP_ON_TOKEN_EXPIRED_INTENT_ACTION = "LP_ON_TOKEN_EXPIRED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onUnauthenticatedUserExpired
         */
        String LP_ON_UNAUTHENTICATED_USER_EXPIRED_INTENT_ACTION = "LP_ON_UNAUTHENTICATED_USER_EXPIRED_INTENT_ACTION";

        /**
         * Intent action for broadcast of onStructuredContentLinkClicked
         */
        String LP_ON_STRUCTURED_CONTENT_LINK_CLICKED = "LP_ON_STRUCTURED_CONTENT_LINK_CLICKED";

        /**
         * Intent action for broadcast of onPermissionDenied.
         */
        String LP_ON_USER_DENIED_PERMISSION = "LP_ON_USER_DENIED_PERMISSION";

        /**
         * Intent action for broadcast of onPermissionPrevented.
         */
        String LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION = "LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION";
    }

    //*******************************************************************
    //    Intent extras
    //*******************************************************************

    /**
     * Intent extras for the intent callback
     */
    public interface IEvdeDexIntentExtras {

        /**
         * Intent extra for the conversation id of the conversation in onCsatSubmitted
         */
        String LP_CONVERSATION_ID_INTENT_STRING_EXTRA = "LP_CONVERSATION_ID_INTENT_STRING_EXTRA";

        /**
         * Intent extra for the star rating of the conversation in onCsatSubmitted
         */
        String LP_CSAT_STAR_RATING_INTENT_INT_EXTRA = "LP_CSAT_STAR_RATING_INTENT_INT_EXTRA";

        /**
         * Int extra for the error type in onErrorOccurred callback
         */
        String LP_ON_ERROR_INTENT_INT_EXTRA = "LP_ON_ERROR_INTENT_INT_EXTRA";

        /**
         * Int extra for the task type in onTaskErrorOccurred callback
         */
        String LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA = "LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA";

        /**
         * String extra for the error message in error callbacks
         */
        String LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA = "LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA";

        /**
         * Boolean extra for the connectivity state in onConnectionChanged
         */
        String LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA = "LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA";

        /**
         * Boolean extra for the offline hours state in onOfflineHoursChanged
         */
        String LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA = "LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA";

        /**
         * Boolean extra for the agent typing state in onAgentTyping
         */
        String LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA = "LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA";

        /**
         * Parcelable extra for the agent data in onAgentDetailsChanged
         */
        String LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA = "LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA";

        /**
         * Parcelable extra for the LPConversationData in onConversationResolved
         */
        String LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA = "LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA";

        /**
         * String extra for deep link.
         */
        String LP_LINK_URI_EXTRA = "LP_LINK_URI_EXTRA";

        /**
         * Int extra for the permission type.
         */
        String LP_PERMISSION_TYPE_EXTRA = "LP_PERMISSION_TYPE_EXTRA";

        /**
         * Boolean extra for permission do not show again.
         */
        String LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA = "LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA";

    }

    //*******************************************************************
    //    Broadcast sending
    //*******************************************************************

    /**
     * Send intent with LP_ON_CONVERSATION_STARTED_INTENT_ACTION
     *
     * @param context          Context
     * @param conversationData LPConversationData holds the conversation info
     */
    public static void sendConversationStarted(@NonNull Context context, @NonNull LPConversationData conversationData) {
        // Every sender follows the same steps: build an Intent whose action is one of the
        // IEvdeDexIntentAction strings, attach the extras that event needs, and broadcast it
        // locally. Receivers match on the action string, so renaming a constant's value breaks
        // every registered receiver.
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONVERSATION_STARTED_INTENT_ACTION);
        // Conversation data goes under the same extra key that sendConversationResolved uses. A
        // receiver tells the two events apart only by the action.
        intent.putExtra(IEvdeDexIntentExtras.LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA, conversationData);
        // The application context is passed instead of the caller's context, so the broadcaster
        // never holds on to a short-lived Activity or Fragment context.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION
     *
     * @param context   Context
     * @param agentData AgentData with agent info
     */
    public static void sendAgentDetailsChanged(@NonNull Context context, @NonNull AgentData agentData) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_AGENT_DETAILS_CHANGED_INTENT_ACTION);
        // The avatar-tapped event reuses this same key, so receivers read agent data the same way
        // for both actions.
        intent.putExtra(IEvdeDexIntentExtras.LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA, agentData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION
     *
     * @param context   Context
     * @param agentData AgentData with agent info
     */
    public static void sendAgentAvatarTapped(@NonNull Context context, @NonNull AgentData agentData) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_AGENT_AVATAR_TAPPED_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_AGENT_DATA_INTENT_PARCELABLE_EXTRA, agentData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CSAT_LAUNCHED_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendCsatLaunched(@NonNull Context context) {
        // Events with no payload send a bare action with no extras. A receiver should not expect
        // any extras on them.
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CSAT_LAUNCHED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CSAT_DISMISSED_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendCsatDismissed(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CSAT_DISMISSED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CSAT_SKIPPED_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendCsatSkipped(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CSAT_SKIPPED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CSAT_SUBMITTED_INTENT_ACTION
     *
     * @param context        Context
     * @param conversationId The conversation id of the rating that was submitted
     * @param rating         The number of stars that were rated by the user
     */
    public static void sendCsatSubmitted(@NonNull Context context, @NonNull String conversationId, @NonNull Integer rating) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CSAT_SUBMITTED_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_CONVERSATION_ID_INTENT_STRING_EXTRA, conversationId);
        // The Integer is auto-unboxed to an int when the extra is stored. A null rating would
        // therefore throw a NullPointerException here, which is why the parameter is @NonNull.
        // Receivers must read the extra with getIntExtra.
        intent.putExtra(IEvdeDexIntentExtras.LP_CSAT_STAR_RATING_INTENT_INT_EXTRA, rating);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendConversationMarkedAsNormal(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONVERSATION_MARKED_AS_NORMAL_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendConversationMarkedAsUrgent(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONVERSATION_MARKED_AS_URGENT_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CONNECTION_CHANGED_INTENT_ACTION
     *
     * @param context     Context
     * @param isConnected flag which indicates if currently there is a connection
     */
    public static void sendConnectionChanged(@NonNull Context context, boolean isConnected) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONNECTION_CHANGED_INTENT_ACTION);
        // This is stored as a primitive boolean. A receiver reading it with getBooleanExtra must
        // supply its own default, which it gets back if the key is missing.
        intent.putExtra(IEvdeDexIntentExtras.LP_IS_CONNECTED_INTENT_BOOLEAN_EXTRA, isConnected);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION
     *
     * @param context     Context
     * @param isOfflineOn flag which indicates if offline hours is on or off
     */
    public static void sendOfflineHoursChanged(@NonNull Context context, boolean isOfflineOn) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_OFFLINE_HOURS_CHANGES_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_IS_OFFLINE_HOURS_ON_INTENT_BOOLEAN_EXTRA, isOfflineOn);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_AGENT_TYPING_INTENT_ACTION
     *
     * @param context  Context
     * @param isTyping flag which indicates if agent is typing
     */
    public static void sendAgentTyping(@NonNull Context context, boolean isTyping) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_AGENT_TYPING_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA, isTyping);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_ERROR_INTENT_ACTION
     *
     * @param context   Context
     * @param errorType specific errorType
     * @param errorMsg  error message
     */
    public static void sendError(@NonNull Context context, @NonNull ConnectionState errorType, @NonNull String errorMsg) {
        // This action carries onTaskErrorOccurred, even though its name is the more general one.
        // sendErrorType below carries onErrorOccurred. The two actions use different int extra
        // keys but share the message key.
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_ERROR_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA, errorMsg);
        // The enum is sent as its ordinal, so the receiver must map it back with
        // ConnectionState.values()[i]. Reordering or inserting constants in ConnectionState
        // changes the meaning of values already in flight. For example, if the third constant
        // moves, an ordinal of 2 decodes to a different state.
        intent.putExtra(IEvdeDexIntentExtras.LP_ON_ERROR_TASK_TYPE_INTENT_INT_EXTRA, errorType.ordinal());
        // The message is put before the ordinal, but extras are an unordered key-value bundle, so
        // the order in which they are added does not matter.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_ERROR_TYPE_INTENT_ACTION
     *
     * @param context   Context
     * @param errorType specific errorType
     * @param errorMsg  error message
     */
    public static void sendErrorType(@NonNull Context context, @NonNull ConnectionError errorType, @NonNull String errorMsg) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_ERROR_TYPE_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_ON_ERROR_MESSAGE_INTENT_STRING_EXTRA, errorMsg);
        // The ConnectionError ordinal has the same constraint: the receiver decodes it with
        // ConnectionError.values(), and the enum order must stay stable. This key is distinct from
        // the task-type key, so one receiver can handle both error actions.
        intent.putExtra(IEvdeDexIntentExtras.LP_ON_ERROR_INTENT_INT_EXTRA, errorType.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast with the Conversation Resolution state.
     *
     * @param conversationData - The Conversation Resolution status.
     * @param context          - Context to retrieve the broadcaster.
     */
    public static void sendConversationResolved(@NonNull Context context, LPConversationData conversationData) {
        // Unlike sendConversationStarted, conversationData has no @NonNull here. A null value is
        // stored as a null extra, so the receiver must handle getParcelableExtra returning null.
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONVERSATION_RESOLVED_INTENT_ACTION);
        intent.putExtra(IEvdeDexIntentExtras.LP_CONVERSATION_DATA_INTENT_PARCELABLE_EXTRA, conversationData);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Send intent with LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION
     *
     * @param context Context
     */
    public static void sendConversationFragmentClosed(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_CONVERSATION_FRAGMENT_CLOSED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast denoting that authentication has expired.
     *
     * @param context - current context
     */
    public static void sendTokenExpired(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_TOKEN_EXPIRED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast denoting that an unauthenticated user has expired.
     *
     * @param context - current context
     */
    public static void sendUnauthenticatedUserExpired(@NonNull Context context) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_UNAUTHENTICATED_USER_EXPIRED_INTENT_ACTION);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast denoting that link on structured content was clicked.
     *
     * @param context - current context
     * @param link    - link uri
     */
    public static void sendStructuredContentLinkClicked(@NonNull Context context, @NonNull String link) {
        // The link is passed as a raw String, not parsed into a Uri. Its validity is left to the
        // receiver.
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_STRUCTURED_CONTENT_LINK_CLICKED);
        intent.putExtra(IEvdeDexIntentExtras.LP_LINK_URI_EXTRA, link);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast denoting that the user denied a permission.
     *
     * @param context - current context
     */
    public static void sendPermissionDenied(@NonNull Context context,
                                            @NonNull SharingType permissionType,
                                            boolean doNotShowAgain) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_USER_DENIED_PERMISSION);
        // The SharingType ordinal is sent as an int, so SharingType order must also stay stable.
        // Both permission actions share this key, and a receiver reads it the same way for either
        // one.
        intent.putExtra(IEvdeDexIntentExtras.LP_PERMISSION_TYPE_EXTRA, permissionType.ordinal());
        // Only the denied action carries this boolean. Receivers of the prevented action must not
        // read it.
        intent.putExtra(IEvdeDexIntentExtras.LP_PERMISSION_DO_NOT_SHOW_AGAIN_EXTRA, doNotShowAgain);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast denoting that the user acted on a prevented permission.
     *
     * @param context - current context
     */
    public static void sendPermissionPrevented(@NonNull Context context,
                                               @NonNull SharingType permissionType) {
        final Intent intent = new Intent(IEvdeDexIntentAction.LP_ON_USER_ACTION_ON_PREVENTED_PERMISSION);
        intent.putExtra(IEvdeDexIntentExtras.LP_PERMISSION_TYPE_EXTRA, permissionType.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
