/*
 * Wraps one inflated appointment row layout and exposes its views as typed final fields. inflate
 * builds the view tree from AppointmentLayouts.appointment_list_item and hands it to bind, which
 * looks up each required child by its AppointmentIds entry and either returns a filled binding or
 * throws naming the first id not found. The root must be a ConstraintLayout, and rootView and
 * container always hold that same root object.
 */
package app.appointments.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdedex.lpappointmentscheduler.views.CustomTextView;

import app.resources2.AppointmentIds;
import app.resources2.AppointmentLayouts;

public final class AppointmentListItemBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CustomTextView appointmentDescription;

    @NonNull
    public final ImageView appointmentImage;

    @NonNull
    public final CustomTextView appointmentTime;

    @NonNull
    public final CustomTextView appointmentTitle;

    @NonNull
    public final ConstraintLayout container;

    /**
     * Looked up through AppointmentIds.constraintFlow, not through an id named after this field.
     */
    @NonNull
    public final Flow flow;

    public AppointmentListItemBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull CustomTextView appointmentDescription,
                                      @NonNull ImageView appointmentImage,
                                      @NonNull CustomTextView appointmentTime,
                                      @NonNull CustomTextView appointmentTitle,
                                      @NonNull ConstraintLayout container,
                                      @NonNull Flow flow) {
        this.rootView = rootView;
        this.appointmentDescription = appointmentDescription;
        this.appointmentImage = appointmentImage;
        this.appointmentTime = appointmentTime;
        this.appointmentTitle = appointmentTitle;
        this.container = container;
        this.flow = flow;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppointmentListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater always gets false, so it never attaches the view itself, while parent still
        // supplies layout parameters; when attachToParent is true the root is added below, so
        // parent must then be non-null.
        View root = inflater.inflate(AppointmentLayouts.appointment_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppointmentListItemBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; it is set before each findViewById so that, when
        // a lookup returns null, it still names the view that was not found.
        int id;
        missingId:
        {
            id = AppointmentIds.appointmentDescription;
            CustomTextView appointmentDescription = rootView.findViewById(id);
            if (appointmentDescription != null) {
                id = AppointmentIds.appointmentImage;
                ImageView appointmentImage = rootView.findViewById(id);
                if (appointmentImage != null) {
                    id = AppointmentIds.appointmentTime;
                    CustomTextView appointmentTime = rootView.findViewById(id);
                    if (appointmentTime != null) {
                        id = AppointmentIds.appointmentTitle;
                        CustomTextView appointmentTitle = rootView.findViewById(id);
                        if (appointmentTitle != null) {
                            // The root itself serves as container; this cast throws
                            // ClassCastException if the root is not a ConstraintLayout, and it
                            // runs before the flow lookup, so such a root with all four text and
                            // image views present fails here rather than with the missing-id
                            // message.
                            ConstraintLayout container = (ConstraintLayout) rootView;
                            id = AppointmentIds.constraintFlow;
                            Flow flow = rootView.findViewById(id);
                            if (flow != null) {
                                return new AppointmentListItemBinding((ConstraintLayout) rootView, appointmentDescription,
                                        appointmentImage, appointmentTime, appointmentTitle, container, flow);
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null and control fell out of the block; for example, if
        // appointmentTime is absent, id is still AppointmentIds.appointmentTime, so the message
        // ends with that resource's full name and the title and flow lookups never run.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
