package app.resources3;

import com.selvilor.specialtyrx.R;

/**
 * String resource ids of the messaging SDK.
 */
public abstract class AppStrings {
    public static final int csds_url = R.string.csds_url;
    public static final int csds_qa_url = R.string.csds_qa_url;
    public static final int lp_failed_to_send_message = R.string.lp_failed_to_send_message;
    public static final int lp_failed_to_send_link = R.string.lp_failed_to_send_link;
    public static final int lp_failed_to_send_secure_form_answer = R.string.lp_failed_to_send_secure_form_answer;
    public static final int lp_failed_upload_toast_message = R.string.lp_failed_upload_toast_message;
    public static final int lp_failed_download_toast_message = R.string.lp_failed_download_toast_message;
    public static final int lp_failed_file_type_not_supported = R.string.lp_failed_file_type_not_supported;
}
