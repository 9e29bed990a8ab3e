/*
 * Holds integer resource identifiers as static final int constants, which the compiler inlines
 * into callers.
 */
package app.resources2;

public abstract class IntegerIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;



    public static final int lp_appointment_is_right_to_left = 2131034142;
}
