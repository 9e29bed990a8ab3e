/*
 * Binds a layout made of a single CustomTextView: inflate builds it from
 * AppointmentLayouts.lp_appointment_week_day_layout, and bind casts the root and stores that one
 * view as both rootView and titleView.
 */
package app.appointments.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdedex.lpappointmentscheduler.views.CustomTextView;

import app.resources2.AppointmentLayouts;

public final class LpAppointmentWeekDayLayoutBinding implements ViewBinding {
    @NonNull
    public final CustomTextView rootView;

    @NonNull
    public final CustomTextView titleView;

    public LpAppointmentWeekDayLayoutBinding(@NonNull CustomTextView rootView,
                                             @NonNull CustomTextView titleView) {
        this.rootView = rootView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public CustomTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static LpAppointmentWeekDayLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppointmentLayouts.lp_appointment_week_day_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LpAppointmentWeekDayLayoutBinding bind(@NonNull View rootView) {
        // A null root fails here with the message rootView; a root of any other type fails with
        // ClassCastException at the cast below, since there are no child lookups.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        CustomTextView titleView = (CustomTextView) rootView;
        // The same object is passed twice, so text set through titleView changes the root view.
        return new LpAppointmentWeekDayLayoutBinding(titleView, titleView);
    }
}
