package app.resources2;

import com.selvilor.specialtyrx.R;

/**
 * Layouts of the appointment scheduler.
 */
public abstract class AppointmentLayouts {
    public static final int appointment_list_item = R.layout.appointment_list_item;
    public static final int lp_appointment_calendar_week_layout = R.layout.lp_appointment_calendar_week_layout;
    public static final int lp_appointment_week_day_layout = R.layout.lp_appointment_week_day_layout;
    public static final int appointment_scheduler_fragment = R.layout.appointment_scheduler_fragment;
}
