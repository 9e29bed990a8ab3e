/*
 * Holds one integer resource id constant for the runtime configuration keys.
 */
package sdk.core;

public abstract class RuntimeConfigIds {

    public static final int runtime_configuration_keys = 2131886083;

}
