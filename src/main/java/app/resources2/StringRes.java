package app.resources2;

import com.selvilor.specialtyrx.R;

/**
 * Strings of the appointment-scheduler rows.
 */
public abstract class StringRes {
    public static final int lp_appointment_time_format = R.string.lp_appointment_time_format;
}
