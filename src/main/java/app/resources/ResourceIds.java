/*
 * Exposes one integer Android resource identifier as a static constant.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int view_tree_saved_state_registry_owner = 0x7f0a06e5;
}
