/*
 * Holds named int identifiers as static constants. All but four are compile-time constants. The
 * remaining four are blank finals assigned in the static initializer. In declaration order the
 * values strictly increase, so no two names share a value.
 */
package app.dialog;

/**
 * Abstract with only static members, so it is used through its fields and never instantiated.
 */
public abstract class ViewIds {
  static {
    // Assigning these blank finals in a static block keeps them from being compile-time constants.
    // Other classes therefore read them at class load instead of copying the value at compile
    // time, and they cannot serve as switch case labels.
    dialogActivity_dialog_button = 2131362236;
    dialogActivity_dialog_message = 2131362237;
    dialogActivity_dialog_progressBar = 2131362238;
    dialogActivity_dialog_title = 2131362239;
  }

  /**
   * Constants initialized directly are compile-time constants, so code that uses them embeds the
   * value; changing one here needs those users recompiled.
   */
  public static final int accessibility_action_clickable_span = 2131361827;
  public static final int accessibility_custom_action_0 = 2131361828;
  public static final int accessibility_custom_action_1 = 2131361829;
  public static final int accessibility_custom_action_10 = 2131361830;
  public static final int accessibility_custom_action_11 = 2131361831;
  public static final int accessibility_custom_action_12 = 2131361832;
  public static final int accessibility_custom_action_13 = 2131361833;
  public static final int accessibility_custom_action_14 = 2131361834;
  public static final int accessibility_custom_action_15 = 2131361835;
  public static final int accessibility_custom_action_16 = 2131361836;
  public static final int accessibility_custom_action_17 = 2131361837;
  public static final int accessibility_custom_action_18 = 2131361838;
  public static final int accessibility_custom_action_19 = 2131361839;
  /**
   * Names are ordered as text, so _2 follows _19; the values still rise by one in this order.
   */
  public static final int accessibility_custom_action_2 = 2131361840;
  public static final int accessibility_custom_action_20 = 2131361841;
  public static final int accessibility_custom_action_21 = 2131361842;
  public static final int accessibility_custom_action_22 = 2131361843;
  public static final int accessibility_custom_action_23 = 2131361844;
  public static final int accessibility_custom_action_24 = 2131361845;
  public static final int accessibility_custom_action_25 = 2131361846;
  public static final int accessibility_custom_action_26 = 2131361847;
  public static final int accessibility_custom_action_27 = 2131361848;
  public static final int accessibility_custom_action_28 = 2131361849;
  public static final int accessibility_custom_action_29 = 2131361850;
  public static final int accessibility_custom_action_3 = 2131361851;
  public static final int accessibility_custom_action_30 = 2131361852;
  public static final int accessibility_custom_action_31 = 2131361853;
  public static final int accessibility_custom_action_4 = 2131361854;
  public static final int accessibility_custom_action_5 = 2131361855;
  public static final int accessibility_custom_action_6 = 2131361856;
  public static final int accessibility_custom_action_7 = 2131361857;
  public static final int accessibility_custom_action_8 = 2131361858;
  public static final int accessibility_custom_action_9 = 2131361859;
  /**
   * The values skip numbers between some neighbours, so consecutive names need not have
   * consecutive values.
   */
  public static final int action_bar = 2131361876;
  public static final int action_bar_activity_content = 2131361877;
  public static final int action_bar_container = 2131361878;
  public static final int action_bar_root = 2131361879;
  public static final int action_bar_spinner = 2131361880;
  public static final int action_bar_subtitle = 2131361881;
  public static final int action_bar_title = 2131361882;
  public static final int action_container = 2131361883;
  public static final int action_context_bar = 2131361884;
  public static final int action_divider = 2131361885;
  public static final int action_image = 2131361887;
  public static final int action_menu_divider = 2131361889;
  public static final int action_menu_presenter = 2131361890;
  public static final int action_mode_bar = 2131361892;
  public static final int action_mode_bar_stub = 2131361893;
  public static final int action_mode_close_button = 2131361894;
  public static final int action_text = 2131361901;
  public static final int actions = 2131361903;
  public static final int activity_chooser_view_content = 2131361904;
  public static final int add = 2131361907;
  public static final int alertTitle = 2131361919;
  public static final int async = 2131361973;
  public static final int blocking = 2131361992;
  public static final int buttonPanel = 2131362021;
  public static final int checkbox = 2131362098;
  public static final int checked = 2131362101;
  public static final int chronometer = 2131362118;
  public static final int content = 2131362183;
  public static final int contentPanel = 2131362184;
  public static final int custom = 2131362205;
  public static final int customPanel = 2131362206;
  public static final int decor_content_parent = 2131362225;
  public static final int default_activity_button = 2131362226;
  /**
   * Declared final without a value; each of these four must be assigned exactly once, which the
   * static block does.
   */
  public static final int dialogActivity_dialog_button;
  public static final int dialogActivity_dialog_message;
  public static final int dialogActivity_dialog_progressBar;
  public static final int dialogActivity_dialog_title;
  /**
   * This value sits one above dialogActivity_dialog_title's value assigned in the static block,
   * keeping the ascending order across both kinds of field.
   */
  public static final int dialog_button = 2131362240;
  public static final int edit_query = 2131362295;
  public static final int expand_activities_button = 2131362339;
  public static final int expanded_menu = 2131362340;
  public static final int fingerprint_description = 2131362393;
  public static final int fingerprint_icon = 2131362394;
  public static final int forever = 2131362411;
  public static final int group_divider = 2131362432;
  public static final int home = 2131362459;
  public static final int icon = 2131362477;
  public static final int icon_group = 2131362480;
  public static final int image = 2131362491;
  public static final int info = 2131362527;
  public static final int italic = 2131362538;
  public static final int line1 = 2131362586;
  public static final int line3 = 2131362587;
  public static final int listMode = 2131362591;
  public static final int list_item = 2131362592;
  public static final int message = 2131362815;
  public static final int multiply = 2131362862;
  public static final int none = 2131362898;
  public static final int normal = 2131362899;
  public static final int notification_background = 2131362905;
  public static final int notification_main_column = 2131362906;
  /**
   * The value is wrapped onto the next line only for width; it is an ordinary constant like its
   * neighbours.
   */
  public static final int notification_main_column_container =
      2131362907;
  public static final int off = 2131362911;
  public static final int on = 2131362913;
  public static final int parentPanel = 2131362951;
  public static final int progress_circular = 2131363053;
  public static final int progress_horizontal = 2131363054;
  public static final int radio = 2131363084;
  public static final int right_icon = 2131363180;
  public static final int right_side = 2131363181;
  public static final int screen = 2131363215;
  public static final int scrollIndicatorDown = 2131363217;
  public static final int scrollIndicatorUp = 2131363218;
  public static final int scrollView = 2131363219;
  public static final int search_badge = 2131363227;
  public static final int search_bar = 2131363228;
  public static final int search_button = 2131363229;
  public static final int search_close_btn = 2131363231;
  public static final int search_edit_frame = 2131363232;
  public static final int search_go_btn = 2131363233;
  public static final int search_mag_icon = 2131363234;
  public static final int search_plate = 2131363236;
  public static final int search_src_text = 2131363237;
  public static final int search_voice_btn = 2131363238;
  public static final int select_dialog_listview = 2131363259;
  public static final int shortcut = 2131363278;
  public static final int spacer = 2131363301;
  public static final int split_action_bar = 2131363306;
  public static final int src_atop = 2131363311;
  public static final int src_in = 2131363312;
  public static final int src_over = 2131363313;
  public static final int submenuarrow = 2131363346;
  public static final int submit_area = 2131363347;
  public static final int tabMode = 2131363352;
  public static final int tag_accessibility_actions = 2131363353;
  public static final int tag_accessibility_clickable_spans =
      2131363354;
  public static final int tag_accessibility_heading = 2131363355;
  public static final int tag_accessibility_pane_title = 2131363356;
  public static final int tag_screen_reader_focusable = 2131363360;
  public static final int tag_transition_group = 2131363362;
  public static final int tag_unhandled_key_event_manager =
      2131363363;
  public static final int tag_unhandled_key_listeners = 2131363364;
  public static final int text = 2131363381;
  public static final int text2 = 2131363382;
  public static final int textSpacerNoButtons = 2131363386;
  public static final int textSpacerNoTitle = 2131363387;
  public static final int time = 2131363417;
  public static final int title = 2131363419;
  public static final int titleDividerNoCustom = 2131363420;
  public static final int title_template = 2131363422;
  public static final int topPanel = 2131363426;
  public static final int unchecked = 2131363509;
  public static final int uniform = 2131363510;
  public static final int up = 2131363514;
  /**
   * This is the largest value, and it ends the ascending sequence. A new entry should take a value
   * not already used, so that the values stay unique.
   */
  public static final int wrap_content = 2131363579;
}
