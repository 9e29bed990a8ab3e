package com.evdedex.api;

import app.sharing.SharingType;

import com.evdedex.api.sdk.LPConversationData;
import com.evdedex.messaging.model.AgentData;

import conversation.ConversationFailure;

import app.connection.ConnectionError;
import app.connection.ConnectionState;

/**
 * EvdeDexCallback interface. For listening to all available SDK callbacks
 * Developers should implement the sdk callbacks interface
 */
public interface EvdeDexCallback {
    /**
     * Called when there is a an agent typing event
     *
     * @param isTyping Whether is true if agent is typing, false if not
     */
    void onAgentTyping(boolean isTyping);

    /**
     * Indicates about a change in the current conversation with the agent
     *
     * @param conversationData DTO that contains conversation data
     */
    void onConversationStarted(LPConversationData conversationData);

    /**
     * Indicates that the current conversation was resolved
     *
     * @param conversationData DTO that contains conversation data
     */
    void onConversationResolved(LPConversationData conversationData);

    /**
     * Indicates that the conversation id has changed.
     *
     * @param conversationId The new conversation id.
     */
    void onConversationIdChanged(String conversationId);

    /**
     * Indicates about a change in the agent's details.
     *
     * @param agentData DTO that contains agent data
     */
    void onAgentDetailsChanged(AgentData agentData);

    /**
     * Should be called when the user taps the agent icon.
     *
     * @param agentData DTO that contains agent data
     */
    void onAgentAvatarTapped(AgentData agentData);

    /**
     * Indicates the reset of the conversation state.
     */
    void onConversationReset();

    /**
     * Indicates the start of the csat dialog.
     */
    void onCsatLaunched();

    /**
     * Indicates a dismiss of the csat dialog.
     */
    void onCsatDismissed();

    /**
     * Indicates a skip of the csat dialog.
     */
    void onCsatSkipped();

    /**
     * Indicates the submission of the rating
     *
     * @param conversationId The conversation id of the rating that was submitted
     * @param rating the given rating
     */
    void onCsatSubmitted(String conversationId, int rating);

    /**
     * Indicates when the token has expired.
     */
    void onTokenExpired();

    /**
     * Indicates that an unauthenticated user has expired and should be re-initialized in order to continue
     * using the SDK.
     */
    void onUnauthenticatedUserExpired();

    /**
     * Indicates that the current session has been invalidated.
     */
    void onSessionInvalidated();

    /**
     * Called when a conversation failure event is received
     *
     * @param failure the received failure
     */
    void onEventReceived(ConversationFailure failure);

    /**
     * Indicates about a change in the conversation to normal priority
     */
    void onConversationMarkedAsNormal();

    /**
     * Indicates about a change in the conversation to urgent priority
     */
    void onConversationMarkedAsUrgent();

    /**
     * Listener triggered when connection status changed
     */
    void onConnectionChanged(boolean isConnected);

    /**
     * Should be called when offline hours status changed
     *
     * @param isOfflineHoursOn flag for offline hours status
     */
    void onOfflineHoursChanged(boolean isOfflineHoursOn);

    /**
     * Called when conversation fragment is closing
     */
    void onConversationFragmentClosed();

    /**
     * Called when structured content link clicked
     */
    void onStructuredContentLinkClicked(String linkUri);

    /**
     * Called when an error occurred
     *
     * @param errorType   specific error type
     * @param errorMessage error message
     */
    void onErrorOccurred(ConnectionError errorType, String errorMessage);

    /**
     * Called on task error occurred
     *
     * @param taskType   specific task type that caused the error
     * @param errorMessage error message
     */
    void onTaskErrorOccurred(ConnectionState taskType, String errorMessage);

    /**
     * Indicates that the user has denied the permission request.
     * @param permissionType Type that the user denied.
     * @param doNotShowAgain Boolean indicating the user has selected do not show again.
     */
    void onPermissionDenied(SharingType permissionType,
                            boolean doNotShowAgain);

    /**
     * Indicates that the user acted on a permission that was prevented.
     * @param permissionType The permission which was denied.
     */
    void onPermissionPrevented(SharingType permissionType);

    /**
     * No-op implementation of every callback, so a listener can extend it and override only the
     * events it cares about. Each method here does nothing and returns immediately. A new method
     * added to the interface must also get an empty body here, or every class that extends the
     * adapter stops compiling.
     */
    class EvdeDexCallbackAdapter implements EvdeDexCallback {

        /**
         * Empty on purpose. Typing updates are dropped unless a subclass overrides this.
         */
        @Override
        public void onAgentTyping(boolean isTyping) {
        }

        @Override
        public void onConversationStarted(LPConversationData conversationData) {
        }

        @Override
        public void onConversationResolved(LPConversationData conversationData) {
        }

        @Override
        public void onAgentDetailsChanged(AgentData agentData) {
        }

        @Override
        public void onAgentAvatarTapped(AgentData agentData) {
        }

        @Override
        public void onConversationReset() {
        }

        @Override
        public void onCsatLaunched() {
        }

        @Override
        public void onCsatDismissed() {
        }

        @Override
        public void onCsatSkipped() {
        }

        /**
         * The rating arrives as a primitive int, so there is no null case to handle. Overrides
         * receive whatever value the sender passed, with no range check in this adapter.
         */
        @Override
        public void onCsatSubmitted(String conversationId, int rating) {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onUnauthenticatedUserExpired() {
        }

        @Override
        public void onSessionInvalidated() {
        }

        /**
         * The parameter name differs from the interface's "failure". That has no effect, since
         * Java matches overrides by signature, not by parameter names.
         */
        @Override
        public void onEventReceived(ConversationFailure conversationFailure) {
        }

        @Override
        public void onConversationMarkedAsNormal() {
        }

        @Override
        public void onConversationMarkedAsUrgent() {
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
        }

        @Override
        public void onOfflineHoursChanged(boolean isOfflineHoursOn) {
        }

        @Override
        public void onConversationFragmentClosed() {
        }

        @Override
        public void onErrorOccurred(ConnectionError errorType, String errorMessage) {
        }

        /**
         * The first parameter is a ConnectionState naming the task that failed, even though it is
         * called errorType here. It is not a ConnectionError, which goes to onErrorOccurred
         * instead.
         */
        @Override
        public void onTaskErrorOccurred(ConnectionState errorType, String errorMessage) {
            
        }

        /**
         * This is declared in a different position than in the interface. Order does not matter
         * for overriding, but it makes the two lists harder to compare when adding callbacks.
         */
        @Override
        public void onConversationIdChanged(String conversationId) {
        }

        @Override
        public void onStructuredContentLinkClicked(String linkUri) {
        }

        /**
         * Both permission callbacks are empty. A subclass that wants to react to a denied or
         * prevented permission must override them explicitly.
         */
        @Override
        public void onPermissionDenied(SharingType permissionType,
                                       boolean doNotShowAgain) {
            
        }

        @Override
        public void onPermissionPrevented(SharingType permissionType) {
            
        }
    }
}
