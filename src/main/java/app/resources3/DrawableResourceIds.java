/*
 * Lists int identifiers for drawable resources as static constants in an abstract class that is
 * not instantiated directly. Values are distinct and rise in declaration order across the whole
 * class, but with gaps, so no id can be computed from its position.
 */
package app.resources3;

/**
 * Fields are compile-time constants, so code that reads them keeps the values it was built with
 * until that code is rebuilt.
 */
public abstract class DrawableResourceIds {
    /**
     * Start of a run that rises by exactly one per line: 2131230761 here plus 62 steps gives
     * 2131230823 at abc_spinner_textfield_background_material.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230761;
    public static final int abc_action_bar_item_background_material = 2131230762;
    public static final int abc_btn_borderless_material = 2131230763;
    public static final int abc_btn_check_material = 2131230764;
    public static final int abc_btn_check_material_anim = 2131230765;
    /**
     * This and the next constant are adjacent values, 2131230766 and 2131230767, and their names
     * differ only in the trailing digits, so check the suffix when picking one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230767;
    public static final int abc_btn_colored_material = 2131230768;
    public static final int abc_btn_default_mtrl_shape = 2131230769;
    public static final int abc_btn_radio_material = 2131230770;
    public static final int abc_btn_radio_material_anim = 2131230771;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230773;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230775;
    public static final int abc_cab_background_internal_bg = 2131230776;
    public static final int abc_cab_background_top_material = 2131230777;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230778;
    public static final int abc_control_background_material = 2131230779;
    public static final int abc_dialog_material_background = 2131230780;
    public static final int abc_edit_text_material = 2131230781;
    public static final int abc_ic_ab_back_material = 2131230782;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230783;
    public static final int abc_ic_clear_material = 2131230784;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230785;
    public static final int abc_ic_go_search_api_material = 2131230786;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230787;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230788;
    public static final int abc_ic_menu_overflow_material = 2131230789;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230790;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230791;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230792;
    public static final int abc_ic_search_api_material = 2131230793;
    public static final int abc_ic_voice_search_api_material = 2131230794;
    public static final int abc_item_background_holo_dark = 2131230795;
    public static final int abc_item_background_holo_light = 2131230796;
    public static final int abc_list_divider_material = 2131230797;
    public static final int abc_list_divider_mtrl_alpha = 2131230798;
    public static final int abc_list_focused_holo = 2131230799;
    public static final int abc_list_longpressed_holo = 2131230800;
    public static final int abc_list_pressed_holo_dark = 2131230801;
    public static final int abc_list_pressed_holo_light = 2131230802;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230803;
    public static final int abc_list_selector_background_transition_holo_light = 2131230804;
    public static final int abc_list_selector_disabled_holo_dark = 2131230805;
    public static final int abc_list_selector_disabled_holo_light = 2131230806;
    public static final int abc_list_selector_holo_dark = 2131230807;
    public static final int abc_list_selector_holo_light = 2131230808;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230809;
    public static final int abc_popup_background_mtrl_mult = 2131230810;
    public static final int abc_ratingbar_indicator_material = 2131230811;
    public static final int abc_ratingbar_material = 2131230812;
    public static final int abc_ratingbar_small_material = 2131230813;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230814;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230816;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230817;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230818;
    public static final int abc_seekbar_thumb_material = 2131230819;
    public static final int abc_seekbar_tick_mark_material = 2131230820;
    public static final int abc_seekbar_track_material = 2131230821;
    public static final int abc_spinner_mtrl_am_alpha = 2131230822;
    public static final int abc_spinner_textfield_background_material = 2131230823;
    /**
     * The step breaks here: the previous constant is 2131230823 and this one is 2131230826, so two
     * values between them are not named in this class.
     */
    public static final int abc_switch_thumb_material = 2131230826;
    public static final int abc_switch_track_mtrl_alpha = 2131230827;
    public static final int abc_tab_indicator_material = 2131230828;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230829;
    public static final int abc_text_cursor_material = 2131230830;
    /**
     * Another break: abc_text_cursor_material is 2131230830 and this is 2131230834, skipping three
     * values; the run then resumes by ones up to abc_vector_test at 2131230839.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230834;
    public static final int abc_textfield_default_mtrl_alpha = 2131230835;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_material = 2131230838;
    public static final int abc_vector_test = 2131230839;
    /**
     * A new run of eight consecutive values, 2131230870 to 2131230877, alternating between a still
     * state entry and an _animation entry, first for checkbox and then for radio.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230870;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230871;
    public static final int btn_checkbox_unchecked_mtrl = 2131230872;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230873;
    public static final int btn_radio_off_mtrl = 2131230874;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230875;
    public static final int btn_radio_on_mtrl = 2131230876;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230877;
    /**
     * A single entry, 2131231072, far above the btn_ run and below the notification_ run that
     * follows.
     */
    public static final int lp_messaging_dummy_file_thumbnal = 2131231072;
    /**
     * Eight constants rising by one from 2131231288 here to 2131231295 at
     * notification_icon_background.
     */
    public static final int notification_action_background = 2131231288;
    public static final int notification_bg = 2131231289;
    public static final int notification_bg_low = 2131231290;
    public static final int notification_bg_low_normal = 2131231291;
    public static final int notification_bg_low_pressed = 2131231292;
    public static final int notification_bg_normal = 2131231293;
    public static final int notification_bg_normal_pressed = 2131231294;
    public static final int notification_icon_background = 2131231295;
    /**
     * Skips 2131231296: notification_icon_background above is 2131231295 and this is 2131231297;
     * the next three entries continue by ones to 2131231300.
     */
    public static final int notification_template_icon_bg = 2131231297;
    public static final int notification_template_icon_low_bg = 2131231298;
    public static final int notification_tile_bg = 2131231299;
    public static final int notify_panel_notification_icon_bg = 2131231300;
    /**
     * The last two constants, 2131231376 and 2131231377, are the largest in the class, which keeps
     * the whole list in ascending order.
     */
    public static final int tooltip_frame_dark = 2131231376;
    public static final int tooltip_frame_light = 2131231377;
}
