/*
 * When step-up is enabled, swaps the consumer in the active conversation's participants by sending
 * a REMOVE for the old user name and an ADD for the new one over the socket event bus. execute
 * first calls buildConversationFields, which also sets conversationId, then checks that the
 * fields, socket URL and id are all present. Missing data and the known "open conversation"
 * step-up rejection are reported to errorListener as STEP_UP_FAILURE, yet still end the step with
 * onStepSuccess. Any other request error ends with onStepFailure. Both request outcomes clear the
 * brand config's step-up pending flag.
 */
package com.evdedex.messaging.commands.tasks

import app.connection.ConnectionError
import app.connection.UpdateStep
import app.data.ConversationField
import app.errors.ErrorCode
import app.logging.Logger
import app.request3.UpdateConversationFieldRequest
import app.socket.EventBus
import com.evdedex.infra.ICallback
import sdk.SdkContext

class UpdateConversationFieldTask(val controller: SdkContext) : BaseUpdateTask(){
    private var conversationId: String? = null

    override fun execute() {
        val brandConfig = controller.accounts.getBrandConfig(accountId)
        // Only an explicit false skips the update; a null brand config proceeds.
        if (brandConfig?.isStepUpEnabled == false) {
            callback.onStepSuccess()
            return
        }

        Logger.instance.info(logTag, "Step up is enabled. Send request to update conversation participants")
        // Must come before the conversationId check below, because this call is what assigns
        // conversationId.
        val conversationFieldList = buildConversationFields()
        val socketUrl = controller.brandRegistry.getBrandName(accountId)
        // The list is empty whenever a source value was missing or a lookup threw, so this one
        // check covers both cases.
        if (conversationFieldList.isEmpty() || socketUrl.isNullOrEmpty() || conversationId.isNullOrEmpty()) {
            Logger.instance.warning(logTag, "Cannot update conversation field. conversationFieldList size: ${conversationFieldList.size}, socketUrl: $socketUrl, conversationId: $conversationId")
            controller.errorListener?.onError(
                accountId,
                ConnectionError.STEP_UP_FAILURE,
                Exception("Failed to update conversation field. Missing data.")
            )
            // Missing data goes only to errorListener; the step itself does not fail.
            callback.onStepSuccess()
            return
        }

        // conversationId is non-null here because the check above returned on null or empty.
        val updateConversationFieldRequest = UpdateConversationFieldRequest(socketUrl, conversationId!!, conversationFieldList)
        updateConversationFieldRequest.setCallback(object : ICallback<String?, Throwable?> {
            override fun onSuccess(t: String?) {
                Logger.instance.debug(logTag, "Successfully updated conversation fields: $t")
                controller.accounts.getBrandConfig(accountId)?.setStepUpPending(false)
                callback.onStepSuccess()
            }

            override fun onError(t: Throwable?) {
                Logger.instance.error(logTag, ErrorCode.ERR_00000164, "Failed to update conversation field, response: $t")
                controller.accounts.getBrandConfig(accountId)?.setStepUpPending(false)
                if (!t?.message.isNullOrEmpty()) {
                    // Both sides are compared with all whitespace removed, so a message that
                    // differs from stepUpFailureMessage only in spacing, such as the double space
                    // before "User", still matches.
                    if (removeWhitespace(t?.message) == removeWhitespace(stepUpFailureMessage)) {
                        controller.errorListener?.onError(
                            accountId,
                            ConnectionError.STEP_UP_FAILURE,
                            t
                        )
                        callback.onStepSuccess()
                        return
                    }
                }
                // Any other message, or a null or empty one, fails the step with
                // UPDATE_CONVERSATION_FIELD.
                callback.onStepFailure(UpdateStep.UPDATE_CONVERSATION_FIELD, t)

            }
        })

        Logger.instance.debug(logTag, "Updating conversation participants")
        EventBus.getInstance().send(updateConversationFieldRequest)
    }

    /**
     * Returns either two fields, REMOVE then ADD, or an empty list. conversationId is assigned
     * only when all three values are non-empty.
     */
    private fun buildConversationFields(): ArrayList<ConversationField> {
        var oldConsumerId: String?
        var newConsumerId: String?
        var cachedConversationId: String?
        val conversationFieldList = arrayListOf<ConversationField>()
        try {
            oldConsumerId = controller.brandRegistry.getOldUserName(accountId)
            newConsumerId = controller.brandRegistry.getUserName(accountId)
            cachedConversationId = controller.conversationStore.getActiveConversation(accountId)?.conversationId

            //In case that any of the properties are null or empty, do not continue with building the conversationField.
            if (!oldConsumerId.isNullOrEmpty() && !newConsumerId.isNullOrEmpty() && !cachedConversationId.isNullOrEmpty()) {
                conversationId = cachedConversationId
                conversationFieldList.add(
                    ConversationField(
                        participantsChangeType,
                        removeAction,
                        oldConsumerId,
                        consumerRole
                    )
                )
                conversationFieldList.add(
                    ConversationField(
                        participantsChangeType,
                        addAction,
                        newConsumerId,
                        consumerRole
                    )
                )
            } else {
                Logger.instance.warning(logTag, "Missing data to form ConversationField. oldConsumerId: $oldConsumerId, newConsumerId: $newConsumerId, cachedConversationId: $cachedConversationId")
            }
        } catch (e: Exception) {
            // A lookup exception is logged and leaves the list empty, which execute treats as
            // missing data.
            Logger.instance.warning(logTag, "Failed to get data to form ConversationField. $e")
        }
        return conversationFieldList
    }

    private fun removeWhitespace(input: String?): String {
        // \s matches spaces, tabs and line breaks; null and empty both map to the empty string.
        return if (input.isNullOrEmpty()) ""
        else input.replace("\\s".toRegex(), "")
    }

    companion object {
        private const val logTag = "UpdateConversationFieldTask"
        private const val stepUpFailureMessage =
            "Failed to update conversation field, response: Consumer step up failed.  User already has open conversation"
        private const val participantsChangeType = "ParticipantsChange"
        private const val addAction = "ADD"
        private const val removeAction = "REMOVE"
        private const val consumerRole = "CONSUMER"
    }
}
