/*
 * Shows a time picker that opens on the current time, follows the device's 12/24-hour setting and
 * passes the picked time to the host activity, which must implement TimePickedListener.
 */
package com.selvilor.specialtyrx.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.selvilor.specialtyrx.R;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public TimePickedListener listener;
    /**
     * Written only by the cancel button's listener below.
     */
    public boolean confirmed;
	
	public interface TimePickedListener {
		public void onTimePicked(int hourOfDay, int minute);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (TimePickedListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + TimePickedListener.class.getName());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		AlertDialog tpd = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        // Replaces the dialog's negative button with one labelled from R.string.cancel; pressing
        // it sets confirmed to false and does not reach onTimeSet.
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {@Override
        public void onClick(DialogInterface dialog, int which) {
                    if (which ==DialogInterface.BUTTON_NEGATIVE)
                        confirmed = false;
                    else
                        confirmed = true;}
        });

        return tpd;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// hourOfDay runs from 0 to 23 even when the dialog shows 12-hour time, so 3 PM arrives as
		// 15.
		if (null != this.listener) {
			this.listener.onTimePicked(hourOfDay, minute);
		}
	}
	
}
