/*
 * Lists the integer IDs of boolean resources as public static constants on an abstract class, so
 * code can refer to them without an instance. Each constant holds only an ID. Reading the flag's
 * true or false value takes a resource lookup with that ID.
 */
package app.messaging2;

/**
 * Boolean
 *
 */
public abstract class BooleanResources {
  /**
   * The IDs rise in the same order as the names sort by character code. For example,
   * darkMode_SC_QR_override_colors_from_LE (2131034119) comes before
   * darkMode_force_enable_for_webView (2131034120), because uppercase letters sort before
   * lowercase ones. Not every number in the range is used: no constant takes 2131034117 or
   * 2131034160. A new entry therefore can't simply take the next integer after its neighbour; it
   * must copy the value built into the packaged resources.
   */
  public static final int
  abc_action_bar_embed_tabs = 2131034112,
      abc_config_actionMenuItemAllCaps = 2131034113,
  announce_agent_typing = 2131034114,
      clear_history_menu_item_visible = 2131034115,
      clear_history_show_confirm_dialog = 2131034116,
  contextual_menu_on_toolbar = 2131034118,
      darkMode_SC_QR_override_colors_from_LE = 2131034119,
  darkMode_force_enable_for_webView = 2131034120,
      disableTTRPopup = 2131034121,
      enable_client_only_masking = 2131034122,
  enable_conversation_resolved_message = 2131034123,
      enable_conversation_resolved_separator = 2131034124,
      enable_file_sharing = 2131034125,
      enable_ime_options_action_send = 2131034126,
      enable_markdown_hyperlink = 2131034127,
      enable_photo_sharing = 2131034128,
  enable_real_time_masking = 2131034129,
      enable_structured_content = 2131034130,
  enable_voice_sharing = 2131034134,
      enter_message_divider_visible = 2131034135,
      isDarkModeOn = 2131034136,
      is_enable_enlarge_emojis = 2131034137,
      link_preview_enable_feature = 2131034138,
  link_preview_enable_real_time_preview = 2131034139,
      link_preview_to_use_more_than_og_tags = 2131034140,
      link_preview_use_big_picture = 2131034141,
  lp_appointment_is_right_to_left = 2131034142,
      lp_datepicker_is_right_to_left = 2131034143,
  lp_enable_read_receipts = 2131034144,
      lp_enable_timestamps = 2131034145,
      lp_enable_voice_video_call = 2131034146,
  lp_hide_ui_until_auth = 2131034147,
      lp_hide_welcome_message_on_clear_history = 2131034148,
      lp_interceptors_enabled = 2131034149,
  lp_markdown_hyperlink_copy_text_only = 2131034150,
      lp_pusher_clear_badge_count = 2131034151,
  lp_resolve_conversation_menu_item_visible = 2131034152,
      lp_scroll_to_bottom_after_resolve_conversation = 2131034153,
  lp_urgency_menu_item_visible = 2131034154,
      lp_voice_video_accept_button_render_original_image = 2131034155,
      lp_voice_video_decline_button_render_original_image = 2131034156,
  lp_voice_video_invite_icon_render_original_image = 2131034157,
      message_status_numeric_timestamp_only = 2131034158,
  mtrl_btn_textappearance_all_caps = 2131034159,
      pci_form_hide_logo = 2131034161,
      scroll_down_indicator_enabled = 2131034162,
  scroll_down_indicator_unread_summary_enabled = 2131034163,
      send_agent_profile_updates_when_conversation_closed = 2131034164,
  show_agent_details_csat = 2131034165,
      show_agent_typing_in_message_bubble = 2131034166,
      show_csat_thank_you = 2131034167,
  show_feedback = 2131034168,
      show_outbound_in_app_message = 2131034169,
      show_timestamp_in_ttr_notification = 2131034170,
  show_yes_no_question = 2131034171,
      structured_content_button_background_enabled = 2131034172,
      structured_content_link_as_callback = 2131034173,
  ttr_message_off_hours_enabled = 2131034174,
      unread_indicator_bubble_enable = 2131034175,
      upload_photo_using_service = 2131034176,
  use_send_image_button = 2131034177,
      vibrate_enabled = 2131034178;
}
