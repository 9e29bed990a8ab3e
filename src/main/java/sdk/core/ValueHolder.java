/*
 * Wraps a single string value, such as a connection filter.
 */
package sdk.core;

public class ValueHolder  {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
