package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * Drawable resource ids of the conversation rows.
 */
public abstract class DrawableResources {
    public static final int lpmessaging_ui_ic_state_sending = R.drawable.lpmessaging_ui_ic_state_sending;
    public static final int lpmessaging_ui_ic_msg_sent = R.drawable.lpmessaging_ui_ic_msg_sent;
    public static final int lpmessaging_ui_ic_msg_received = R.drawable.lpmessaging_ui_ic_msg_received;
    public static final int lpmessaging_ui_ic_msg_read = R.drawable.lpmessaging_ui_ic_msg_read;
    public static final int lp_messaging_ui_brand_logo = R.drawable.lp_messaging_ui_brand_logo;
}
