package app.resources2;

import com.selvilor.specialtyrx.R;

/**
 * View ids of the appointment-scheduler rows.
 */
public abstract class AppointmentIds {
    public static final int appointmentDescription = R.id.appointmentDescription;
    public static final int appointmentImage = R.id.appointmentImage;
    public static final int appointmentTime = R.id.appointmentTime;
    public static final int appointmentTitle = R.id.appointmentTitle;
    public static final int constraintFlow = R.id.constraintFlow;
}
