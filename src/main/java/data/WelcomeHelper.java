package data;

/**
 * The welcome-message state of the message store (the store keeps its welcome rows itself).
 */
public class WelcomeHelper {
}
