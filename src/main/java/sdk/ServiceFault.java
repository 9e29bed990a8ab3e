package sdk;

/**
 * The outcome of sending on a conversation: null code means it was sent.
 */
public class ServiceFault {
    public final String code;
    public final String message;

    public ServiceFault(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
