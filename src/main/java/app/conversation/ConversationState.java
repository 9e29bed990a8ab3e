package app.conversation;

import app.logging.Logger;

/**
 * Process-wide UI flags kept in static fields, so they are shared by every screen and thread.
 */
public abstract class ConversationState {
    public static final String TAG = "d";

    // Flag to determine if we are actively viewing a conversation
    public static boolean conversationActive = false;

    // Flag to determine we are in foreground or background
    public static boolean conversationInBackground = false;

    // Flag when Conversation UI is visible
    public static boolean uiVisible = false;

    // Indicates if conversation is active.
    // Set this to false when the conversation is closed by calling setConversationActive(false)
    public static boolean getConversationActive() {
        return conversationActive;
    }

    public static void setConversationInBackground(boolean isInBackground) {
        // Only the background flag is logged on change; the other setters write silently.
        Logger.instance.debug(TAG, "Setting conversation background state to: "+isInBackground);
        conversationInBackground = isInBackground;
    }


    // Call this method when UI is visible
    public static void setUiVisible(boolean isVisible) {
        uiVisible = isVisible;
    }

    // call this method to set Conversation active
    public static void setConversationActive(boolean active) {
        // Stays true until something calls this with false; nothing here clears it automatically.
        conversationActive = active;
    }
}
