package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * View ids of the conversation rows.
 */
public abstract class IdResources {
    public static final int lpui_conversation_separator_line = R.id.lpui_conversation_separator_line;
    public static final int lpui_dialog_separator_line = R.id.lpui_dialog_separator_line;
}
