/*
 * Holds the integer IDs of animation and animator resources as public static constants. The class
 * is abstract, so it cannot be instantiated directly.
 */
package app.messaging2;

/**
 * Animation: Class for storing Anim's IDs
 *
 */
public abstract class AnimResources {
	
	/**
	 * These are fixed literals rather than references to a generated resource class. They stay
	 * correct only while they match the IDs built into the packaged resources.
	 */
	public static final int 
	fragment_close_enter = 2130837507,
	fragment_close_exit = 2130837508,
	fragment_fade_enter = 2130837509,
	fragment_fade_exit = 2130837510,
  fragment_open_enter = 2130837511,
  fragment_open_exit = 2130837512,
  design_appbar_state_list_animator = 2130837504,
  design_fab_hide_motion_spec = 2130837505,
  design_fab_show_motion_spec = 2130837506,
  mtrl_btn_state_list_anim = 2130837531,
  mtrl_btn_unelevated_state_list_anim = 2130837532,
  mtrl_chip_state_list_anim = 2130837534,
  mtrl_fab_hide_motion_spec = 2130837540,
  mtrl_fab_show_motion_spec = 2130837541,
  mtrl_fab_transformation_sheet_collapse_spec = 2130837542,
  mtrl_fab_transformation_sheet_expand_spec = 2130837543,
	lpmessaging_ui_hide_attachment_menu = 2130837513,
	lpmessaging_ui_hide_item_menu_item = 2130837514,
	lpmessaging_ui_hide_item_menu_text = 2130837515,
	lpmessaging_ui_reveal_attachment_menu = 2130837516,
	lpmessaging_ui_reveal_item_menu_item = 2130837517,
	lpmessaging_ui_reveal_item_menu_text = 2130837518;
}
