package sdk.core;

import com.selvilor.specialtyrx.R;

/**
 * String resource ids that the SDK core reads.
 */
public abstract class StringResources {
    public static final int lptag_domain = R.string.lptag_domain;
    public static final int lptag_qa_domain = R.string.lptag_qa_domain;
    public static final int foreground_service_notification_channel_id = R.string.foreground_service_notification_channel_id;
    public static final int foreground_service_notification_channel_name = R.string.foreground_service_notification_channel_name;
}
