package app.actions;

import app.chat.base.BaseMessageViewHolder;
import app.chat.state.ViewHolderState;

/**
 * What the conversation does when a message bubble or a link in it is tapped or long-pressed
 * (url is null for the whole bubble).
 */
public interface LinkClickListener {
    boolean onLongPress(ViewHolderState message, BaseMessageViewHolder holder, String url);

    boolean hasClickAction();

    Runnable getClickAction(ViewHolderState message, BaseMessageViewHolder holder, String url);

    /** Where an opened link goes. */
    Navigator getNavigator();

    /** Opens a web address (in the app's web view or outside it) for a conversation. */
    interface Navigator {
        void openUrl(String url, boolean inApp, String conversationId);
    }
}
