/*
 * Holds integer resource IDs: array resources as fixed literals, and accessibility strings taken
 * from the app's generated R class.
 */
package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * Array resource IDs.
 *
 */
public abstract class StringResources {
	
	/**
	 * These three literals must match the packaged array IDs by hand, whereas the R.string
	 * references below follow the build.
	 */
	public static final int 
	lp_feedback_array = 2130903044,
	lp_message_status_accessibility_text = 2130903045,
	message_receive_text = 2130903048;

	/** String resource IDs of the conversation rows. */
	public static final int
	lp_accessibility_agent = R.string.lp_accessibility_agent,
	lp_accessibility_received = R.string.lp_accessibility_received;
    public static final int lp_accessibility_you = R.string.lp_accessibility_you;
    public static final int lp_accessibility_file = R.string.lp_accessibility_file;
    public static final int lp_accessibility_photo = R.string.lp_accessibility_photo;
    public static final int lp_accessibility_resend = R.string.lp_accessibility_resend;
}
