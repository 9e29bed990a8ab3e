/*
 * Binds the scheduler screen layout. inflate builds the tree from
 * AppointmentLayouts.appointment_scheduler_fragment and passes it to bind, which finds ten
 * required child views by their AppointmentIds entries and returns a binding holding them together
 * with the root. The root must be a ConstraintLayout and also fills container. Lookups run in a
 * fixed order, and the first one that returns null ends binding with an exception naming its id.
 */
package app.appointments.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evdedex.lpappointmentscheduler.views.CustomButton;
import com.evdedex.lpappointmentscheduler.views.CustomTextView;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekDayView;
import com.evdedex.lpappointmentscheduler.views.LPAppointmentWeekView;

import app.resources2.AppointmentIds;
import app.resources2.AppointmentLayouts;

public final class AppointmentSchedulerFragmentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Found via AppointmentIds.appointment_list, the only lookup in bind whose id name differs
     * from its field name.
     */
    @NonNull
    public final RecyclerView appointmentList;

    /**
     * A nested ConstraintLayout found by id, distinct from container, which is the root itself.
     */
    @NonNull
    public final ConstraintLayout appointmentSchedulerHeader;

    @NonNull
    public final ConstraintLayout container;

    /**
     * Typed LPAppointmentWeekView, unlike weekView below, which is an LPAppointmentWeekDayView;
     * the two come from different ids and are not interchangeable.
     */
    @NonNull
    public final LPAppointmentWeekView appointmentWeekView;

    @NonNull
    public final CustomButton buttonConfirm;

    @NonNull
    public final ImageView closeButton;

    /**
     * Declared as plain View, so the layout may use any view class for this id.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final CustomTextView headerDate;

    @NonNull
    public final CustomTextView headerTitle;

    @NonNull
    public final CustomTextView weekDateView;

    @NonNull
    public final LPAppointmentWeekDayView weekView;

    public AppointmentSchedulerFragmentBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull RecyclerView appointmentList,
                                               @NonNull ConstraintLayout appointmentSchedulerHeader,
                                               @NonNull ConstraintLayout container,
                                               @NonNull LPAppointmentWeekView appointmentWeekView,
                                               @NonNull CustomButton buttonConfirm,
                                               @NonNull ImageView closeButton,
                                               @NonNull View divider,
                                               @NonNull CustomTextView headerDate,
                                               @NonNull CustomTextView headerTitle,
                                               @NonNull CustomTextView weekDateView,
                                               @NonNull LPAppointmentWeekDayView weekView) {
        this.rootView = rootView;
        this.appointmentList = appointmentList;
        this.appointmentSchedulerHeader = appointmentSchedulerHeader;
        this.container = container;
        this.appointmentWeekView = appointmentWeekView;
        this.buttonConfirm = buttonConfirm;
        this.closeButton = closeButton;
        this.divider = divider;
        this.headerDate = headerDate;
        this.headerTitle = headerTitle;
        this.weekDateView = weekDateView;
        this.weekView = weekView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppointmentSchedulerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false and never attaches the view itself; attachment happens
        // through addView below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(AppointmentLayouts.appointment_scheduler_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppointmentSchedulerFragmentBinding bind(@NonNull View rootView) {
        // Set to each id just before its lookup, so after a failed lookup it identifies the
        // missing view for the exception message.
        int id;
        missingId:
        {
            id = AppointmentIds.appointment_list;
            RecyclerView appointmentList = rootView.findViewById(id);
            if (appointmentList != null) {
                id = AppointmentIds.appointmentSchedulerHeader;
                ConstraintLayout appointmentSchedulerHeader = rootView.findViewById(id);
                if (appointmentSchedulerHeader != null) {
                    // The root cast sits after the list and header lookups but before the rest, so
                    // a root that is not a ConstraintLayout throws ClassCastException only when
                    // those two views were found; otherwise the missing-id exception comes first.
                    ConstraintLayout container = (ConstraintLayout) rootView;
                    id = AppointmentIds.appointmentWeekView;
                    LPAppointmentWeekView appointmentWeekView = rootView.findViewById(id);
                    if (appointmentWeekView != null) {
                        id = AppointmentIds.buttonConfirm;
                        CustomButton buttonConfirm = rootView.findViewById(id);
                        if (buttonConfirm != null) {
                            id = AppointmentIds.closeButton;
                            ImageView closeButton = rootView.findViewById(id);
                            if (closeButton != null) {
                                id = AppointmentIds.divider;
                                View divider = rootView.findViewById(id);
                                if (divider != null) {
                                    id = AppointmentIds.headerDate;
                                    CustomTextView headerDate = rootView.findViewById(id);
                                    if (headerDate != null) {
                                        id = AppointmentIds.headerTitle;
                                        CustomTextView headerTitle = rootView.findViewById(id);
                                        if (headerTitle != null) {
                                            id = AppointmentIds.weekDateView;
                                            CustomTextView weekDateView = rootView.findViewById(id);
                                            if (weekDateView != null) {
                                                id = AppointmentIds.weekView;
                                                LPAppointmentWeekDayView weekView = rootView.findViewById(id);
                                                if (weekView != null) {
                                                    // Both rootView and container receive the root, cast
                                                    // twice to the same object.
                                                    return new AppointmentSchedulerFragmentBinding((ConstraintLayout) rootView,
                                                            appointmentList, appointmentSchedulerHeader, container, appointmentWeekView,
                                                            buttonConfirm, closeButton, divider, headerDate, headerTitle, weekDateView,
                                                            weekView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached once any lookup fails; for example, with list, header, week view and confirm
        // button present but no close button, id holds AppointmentIds.closeButton and the divider
        // and later views are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
