/*
 * Replaces the minute wheel of the platform time picker dialog with one that shows every minute as
 * 00 to 59. When the dialog is attached to a window, it finds the inner TimePicker and its minute
 * NumberPicker through the platform's internal id table, then resets the range and labels. On the
 * positive button it sends the stored picker's hour and minute straight to the caller's listener.
 * Other buttons, or a failed lookup, use the parent's handling.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A variant of the default TimePickerDialog that displays all minutes
 * from 0-59.
 */
public class SpecialTimePickerDialog extends TimePickerDialog {
    private static final String TAG = SpecialTimePickerDialog.class.getCanonicalName();
    private final OnTimeSetListener timeSetListener;
    /**
     * Set only when the lookup in onAttachedToWindow succeeds, so it stays null before attach or
     * after a failure.
     */
    private TimePicker timePicker;

    public SpecialTimePickerDialog(Context context,
                                   OnTimeSetListener callBack, int hourOfDay, int minute,
                                   boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.timeSetListener = callBack;
    }
    /**
     * Step between minute labels. With 1, the 60 labels fit the 0 to 59 range. A step of 5 would
     * give only 12 labels, too few for setDisplayedValues, which would then throw, and the catch
     * block would log the error.
     */
    private static final int TIME_PICKER_INTERVAL = 1;


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field timePickerField = classForId.getField("timePicker");
            this.timePicker = (TimePicker) this.findViewById(timePickerField.getInt(null));
            Field field = classForId.getField("minute");

            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);

            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i+=TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }

            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "Exception in onAttachedToWindow", e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If reflection failed, timePicker is null and the default handling reports the time.
        if (which == DialogInterface.BUTTON_POSITIVE
                && this.timeSetListener != null && this.timePicker != null) {
            // Clearing focus first makes any minute typed into a field get committed before it is
            // read.
            this.timePicker.clearFocus();
            this.timeSetListener.onTimeSet(this.timePicker, this.timePicker.getHour(),
                    this.timePicker.getMinute());
        } else {
            super.onClick(dialog, which);
        }
    }
}
