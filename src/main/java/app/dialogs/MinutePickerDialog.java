/*
 * A TimePickerDialog that, once attached, finds its TimePicker and minute spinner through the
 * platform's internal id class. It relabels the minutes as two-digit values 00 to 59. When the
 * picker was found, OK reads the hour and minute straight from it for the listener; otherwise the
 * platform dialog handles the click.
 */
package app.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MinutePickerDialog extends TimePickerDialog {
    public static final String TAG = "b6.g";

    public final OnTimeSetListener timeSetListener;

    public TimePicker timePicker;

    public MinutePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.timeSetListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any failure in this lookup, such as a missing field or a view of another type, is
            // caught and logged, and the default picker is left as it is.
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForId.getField("timePicker");

            // timePicker is set before the minute lookup, so it can be non-null even if a later
            // step throws.
            this.timePicker = (TimePicker) this.findViewById(timePickerField.getInt(null));
            Field minuteField = classForId.getField("minute");

            NumberPicker minuteSpinner = (NumberPicker) timePicker.findViewById(minuteField.getInt(null));
            minuteSpinner.setMinValue(0);
            minuteSpinner.setMaxValue(59);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                displayedValues.add(String.format("%02d", i));
            }
            // Sixty labels match the 0..59 range exactly. setDisplayedValues needs at least max -
            // min + 1 entries.
            minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "Exception in onAttachedToWindow", e);
        }
    }

    /**
     * Reports the picker's value for the positive button once the picker was found; otherwise
     * uses the default handling.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && this.timeSetListener != null && this.timePicker != null) {
            // Clearing focus commits any value typed into a spinner before the hour and minute are
            // read.
            timePicker.clearFocus();
            this.timeSetListener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute());
        } else {
            super.onClick(dialog, which);
        }
    }
}
