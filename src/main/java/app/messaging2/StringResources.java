package app.messaging2;

/**
 * Array resource IDs.
 *
 */
public abstract class StringResources {
	
	/**
	 * These values must stay equal to the IDs generated for the array resources.
	 */
	public static final int 
	lp_feedback_array = 2130903044,
	lp_message_status_accessibility_text = 2130903045,
	message_receive_text = 2130903048;
}
