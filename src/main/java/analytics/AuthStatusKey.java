/*
 * Defines a single key pairing code 0 with the label "Authentication Status"; allValues wraps it
 * in a new one-element array.
 */
package analytics;

public enum AuthStatusKey {
    AUTH_STATUS(0, "Authentication Status");

    public int code;
    public String label;

    public static AuthStatusKey [] allValues(){
        return new AuthStatusKey[]{AUTH_STATUS};
    }

    AuthStatusKey(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
