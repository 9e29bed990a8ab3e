package app.resources2;

import com.selvilor.specialtyrx.R;

/**
 * Colours of the appointment-scheduler rows.
 */
public abstract class ColorRes {
    public static final int lp_appointment_scheduler_background_color = R.color.lp_appointment_scheduler_background_color;
    public static final int lp_appointment_selected_background_color = R.color.lp_appointment_selected_background_color;
    public static final int lp_appointment_selected_time_text_color = R.color.lp_appointment_selected_time_text_color;
    public static final int lp_appointment_selected_title_text_color = R.color.lp_appointment_selected_title_text_color;
    public static final int lp_appointment_time_text_color = R.color.lp_appointment_time_text_color;
    public static final int lp_appointment_title_text_color = R.color.lp_appointment_title_text_color;
}
