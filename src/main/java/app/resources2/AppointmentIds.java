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
    public static final int appointment_list = R.id.appointment_list;
    public static final int appointmentSchedulerHeader = R.id.appointmentSchedulerHeader;
    public static final int appointmentWeekView = R.id.appointmentWeekView;
    public static final int buttonConfirm = R.id.buttonConfirm;
    public static final int closeButton = R.id.closeButton;
    public static final int divider = R.id.divider;
    public static final int headerDate = R.id.headerDate;
    public static final int headerTitle = R.id.headerTitle;
    public static final int weekDateView = R.id.weekDateView;
    public static final int weekView = R.id.weekView;
}
