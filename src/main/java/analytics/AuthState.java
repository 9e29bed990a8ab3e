/*
 * Lists the two authentication states, each holding the lowercase string getValue returns, e.g.
 * GUEST gives "guest".
 */
package analytics;

public enum AuthState {
    AUTHENTICATED("authenticated"), GUEST("guest");

    public String value;

    public static AuthState[] allValues() {
        return new AuthState[]{AUTHENTICATED, GUEST};
    }

    AuthState(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
