/*
 * Enumerates three message event kinds, each carrying a lowercase string exposed through value and
 * getValue().
 */
package app.events;

public enum MessageEventType {
    DELIVERY("delivery"),
    READ("read"),
    CONVERSATION("conversation");

    public final String value;

    MessageEventType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
