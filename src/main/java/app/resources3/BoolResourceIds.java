/*
 * Declares int identifiers for boolean settings as static constants in an abstract class, used
 * only through its fields, which hold ids rather than true or false values.
 */
package app.resources3;

public abstract class BoolResourceIds {
    /**
     * As compile-time constants, these values are copied into code that reads them, so a changed
     * value reaches that code only once it is rebuilt.
     */
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int enable_client_only_masking = 2131034122;
    public static final int enable_file_sharing = 2131034125;
    public static final int enable_markdown_hyperlink = 2131034127;
    public static final int enable_structured_content = 2131034130;
    /**
     * Declaration order is not numeric here: this id is one lower than enable_structured_content
     * above it.
     */
    public static final int enable_real_time_masking = 2131034129;
    public static final int lp_enable_voice_video_call = 2131034146;
    public static final int lp_interceptors_enabled = 2131034149;
    public static final int lp_pusher_clear_badge_count = 2131034151;
    public static final int link_preview_to_use_more_than_og_tags = 2131034140;
    public static final int structured_content_link_as_callback = 2131034173;
    public static final int pci_form_hide_logo = 2131034161;
    public static final int send_agent_profile_updates_when_conversation_closed = 2131034164;
    public static final int show_outbound_in_app_message = 2131034169;
    public static final int upload_photo_using_service = 2131034176;
}
