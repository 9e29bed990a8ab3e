package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * View ids of the conversation rows.
 */
public abstract class IdResources {
    public static final int lpui_conversation_separator_line = R.id.lpui_conversation_separator_line;
    public static final int lpui_dialog_separator_line = R.id.lpui_dialog_separator_line;
    public static final int lpui_message_state_text = R.id.lpui_message_state_text;
    public static final int lpui_message_state_icon = R.id.lpui_message_state_icon;
    public static final int lpui_message_error = R.id.lpui_message_error;
    public static final int lpui_brand_bubbleAvatar = R.id.lpui_brand_bubbleAvatar;
    public static final int lpui_message_image = R.id.lpui_message_image;
    public static final int lpui_message_status_image = R.id.lpui_message_status_image;
    public static final int lpui_consumer_view_holder = R.id.lpui_consumer_view_holder;
}
