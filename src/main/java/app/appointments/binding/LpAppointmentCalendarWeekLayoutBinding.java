/*
 * Binds a layout whose root is a LinearLayout and which has no looked-up children: bind only casts
 * the root and stores it as both rootView and layout.
 */
package app.appointments.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resources2.AppointmentLayouts;

public final class LpAppointmentCalendarWeekLayoutBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout layout;

    public LpAppointmentCalendarWeekLayoutBinding(@NonNull LinearLayout rootView,
                                                  @NonNull LinearLayout layout) {
        this.rootView = rootView;
        this.layout = layout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent and without attaching, so the root gets no layout parameters from
     * a parent.
     */
    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done by addView below instead of by the inflater, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(AppointmentLayouts.lp_appointment_calendar_week_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LpAppointmentCalendarWeekLayoutBinding bind(@NonNull View rootView) {
        // This check gives a NullPointerException with the message rootView instead of a failure
        // at the cast; a root that is not a LinearLayout throws ClassCastException at the next
        // line.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        LinearLayout layout = (LinearLayout) rootView;
        return new LpAppointmentCalendarWeekLayoutBinding((LinearLayout) rootView, layout);
    }
}
