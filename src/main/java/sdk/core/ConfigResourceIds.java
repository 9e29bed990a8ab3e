/*
 * Holds integer resource ids used as configuration keys. InfraManager passes
 * lp_interceptors_enabled to FeatureFlags.getBoolean.
 */
package sdk.core;

public abstract class ConfigResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int enable_client_only_masking = 2131034122;
    public static final int enable_real_time_masking = 2131034129;
    public static final int link_preview_to_use_more_than_og_tags = 2131034140;
    public static final int lp_interceptors_enabled = 2131034149;
}
