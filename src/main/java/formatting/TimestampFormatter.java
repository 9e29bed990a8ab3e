package formatting;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * A day's date as the conversation's date headers show it, in the user's date format.
 */
public abstract class TimestampFormatter {
    public static String format(Context context, long timestamp) {
        return DateFormat.getDateFormat(context).format(timestamp);
    }
}
