/*
 * Asks the server to change the TTR type of a conversation, but only while the conversation is
 * open. The constructor just stores the manager, ids and type. execute checks the manager first
 * and, on a miss, logs a warning and stops. Otherwise it builds a ChangeConversationTtrRequest
 * from the brand, the conversation and the type, and hands it to the shared EventBus.
 */
package command;

import com.evdedex.infra.Command;

import app.logging.Logger;
import app.request3.ChangeConversationTtrRequest;
import app.socket.EventBus;

import com.evdedex.messaging.model.AmsConversations;

import types.ConversationChannel;

public class ChangeTtrCommand implements Command {
    public String brandId;
    public String conversationId;
    public ConversationChannel ttrType;
    public final AmsConversations manager;

    public ChangeTtrCommand( AmsConversations manager, String conversationId, String brandId, ConversationChannel ttrType) {
        this.manager = manager;
        this.conversationId = conversationId;
        this.brandId = brandId;
        this.ttrType = ttrType;
    }

    @Override
    public void execute() {
        // Without an open conversation there is nothing to change.
        if (!manager.hasOpenConversation(conversationId)) {
            Logger.instance.warning("ChangeConversationTTRCommand", "No open conversation found. aborting changing ttr type command");
            return;
        }

        // The request targets the conversation itself, by its id; the last
        // argument is always 0.
        ChangeConversationTtrRequest changeConversationTtrRequest = new ChangeConversationTtrRequest(brandId, conversationId, ttrType, 0);
        // No callback is attached before sending, so this command does not see the outcome of the
        // request.
        EventBus.getInstance().send(changeConversationTtrRequest);

    }
}
