package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * Colour resource ids of the conversation rows.
 */
public abstract class ColorResources {
    public static final int system_bubble_text_color = R.color.system_bubble_text_color;
    public static final int unread_indicator_bubble_text_color = R.color.unread_indicator_bubble_text_color;
    public static final int unread_indicator_bubble_background_color = R.color.unread_indicator_bubble_background_color;
    public static final int conversation_separator_text_color = R.color.conversation_separator_text_color;
    public static final int consumer_bubble_background_color = R.color.consumer_bubble_background_color;
    public static final int consumer_bubble_stroke_color = R.color.consumer_bubble_stroke_color;
    public static final int consumer_bubble_message_text_color = R.color.consumer_bubble_message_text_color;
    public static final int consumer_bubble_message_link_text_color = R.color.consumer_bubble_message_link_text_color;
    public static final int consumer_bubble_timestamp_text_color = R.color.consumer_bubble_timestamp_text_color;
    public static final int consumer_bubble_state_text_color = R.color.consumer_bubble_state_text_color;
    public static final int brand_bubble_background_color = R.color.brand_bubble_background_color;
    public static final int brand_bubble_stroke_color = R.color.brand_bubble_stroke_color;
    public static final int brand_bubble_message_text_color = R.color.brand_bubble_message_text_color;
    public static final int brand_bubble_message_link_text_color = R.color.brand_bubble_message_link_text_color;
    public static final int brand_bubble_timestamp_text_color = R.color.brand_bubble_timestamp_text_color;
}
