package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * Integer resource ids of the conversation rows.
 */
public abstract class IntegerResources {
    public static final int message_receive_icons = R.integer.message_receive_icons;
}
