/*
 * Holds integer identifiers for menu resources, including a chat menu and three item or
 * action-mode menus.
 */
package app.res.menus;

public abstract class MenuIds {
    public static final int lpmessaging_ui_action_mode_item_menu = 2131689474;

    public static final int lpmessaging_ui_item_conversation_actions_menu = 2131689475;

    public static final int lpmessaging_ui_item_copy_menu = 2131689476;

    public static final int menu_chat = 2131689478;
}
