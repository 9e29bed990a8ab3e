/*
 * Declares int identifiers for integer resources as static constants in an abstract class. Values
 * are distinct but not in ascending order: config_tooltipAnimTime, 2131427336, follows
 * csatSurveyExpirationInMinutes, 2131427337, and status_bar_notification_info_maxnum, 2131427427,
 * comes before much lower ids.
 */
package app.resources3;

public abstract class IntegerResourceIds {
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int cancel_button_image_alpha = 2131427334;
    public static final int csatSurveyExpirationInMinutes = 2131427337;
    public static final int config_tooltipAnimTime = 2131427336;
    public static final int encryptionVersion = 2131427342;
    public static final int lp_messaging_buffer_expiration_seconds = 2131427351;
    public static final int status_bar_notification_info_maxnum = 2131427427;

    /**
     * Each field holds only an id even when its name ends in _ms, _seconds, _kb or InMinutes; the
     * duration, size or count is what the id refers to, so it must be read through the id rather
     * than taken from this number.
     */
    public static final int document_upload_timeout_ms = 2131427340;

    public static final int download_file_timeout_ms = 2131427341;

    public static final int full_image_compression_rate = 2131427343;

    public static final int full_image_longer_dimension_resize = 2131427344;

    public static final int idp_num_history_conversation = 2131427347;

    public static final int image_upload_timeout_ms = 2131427348;

    public static final int lp_image_thumbnail_blur_radius = 2131427350;

    public static final int max_image_size_kb = 2131427394;

    public static final int max_number_stored_documents = 2131427395;

    public static final int max_number_stored_images = 2131427396;

    public static final int max_number_stored_voice_files = 2131427397;

    public static final int sendingMessageTimeoutInMinutes = 2131427424;

    public static final int thumbnail_longer_dimension_resize = 2131427430;

    public static final int ttrFirstTimeDelaySeconds = 2131427431;

    public static final int ttrShowFrequencyInSeconds = 2131427432;

    public static final int voice_upload_timeout_ms = 2131427435;
}
