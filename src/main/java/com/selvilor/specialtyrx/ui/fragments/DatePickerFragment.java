/*
 * Shows a date picker dialog that opens on a given date, is bounded by optional earliest and
 * latest dates, and passes the chosen date to the host activity. Arguments go in through
 * newInstance and are copied to fields in onCreate; onCreateDialog then fills any unset part of
 * the date and applies the limits. The value -1 marks every field as unset.
 */
package com.selvilor.specialtyrx.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker fragment.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String CLASS_NAME = "com.selvilor.specialtyrx.ui.fragments.DatePickerFragment";
	private static final String KEY_YEAR = "key_year";
	private static final String KEY_MONTH = "key_month";
	private static final String KEY_DAY = "key_day";
	private static final String KEY_MIN_MILLIS = "key_min_millis";
	private static final String KEY_MAX_MILLIS = "key_max_millis";

	public int year = -1;
	public int month = -1;
	public int day = -1;
	public long minMillis = -1;
	public long maxMillis = -1;

	public static DatePickerFragment newInstance(int year, int month, int day, long minDateInMillis, long maxDateInMillis) {
		// The 3 is only an initial capacity; the bundle grows to hold all five values.
		final Bundle args = new Bundle(3);
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, month);
		args.putInt(KEY_DAY, day);
		args.putLong(KEY_MIN_MILLIS, minDateInMillis);
		args.putLong(KEY_MAX_MILLIS, maxDateInMillis);
		final DatePickerFragment fragment = new DatePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static DatePickerFragment newInstanceWithLimits(long minDateInMillis, long maxDateInMillis) {
		// With all three date parts at -1, the dialog opens on today's month and day, one year
		// earlier.
		return newInstance(-1, -1, -1, minDateInMillis, maxDateInMillis);
	}

	public DatePickerListener listener;

	public interface DatePickerListener {
		public void dateSelected(int year, int month, int day);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {

			// The host activity must implement DatePickerListener; otherwise attaching fails with
			// a ClassCastException that names the activity.
			listener = (DatePickerListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + DatePickerListener.class.getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();

		// Missing keys fall back to -1, which counts as unset.
		if (null != args) {
			this.year = args.getInt(KEY_YEAR, -1);
			this.month = args.getInt(KEY_MONTH, -1);
			this.day = args.getInt(KEY_DAY, -1);
			this.minMillis = args.getLong(KEY_MIN_MILLIS, -1);
			this.maxMillis = args.getLong(KEY_MAX_MILLIS, -1);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {


		final Calendar c = Calendar.getInstance();

		if (-1 == year) {
			// The default year is one before the current year, not the current year.
			year = c.get(Calendar.YEAR) - 1;
		}
		if (-1 == month) {
			month = c.get(Calendar.MONTH);
		}
		if (-1 == day) {
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		// Create a new instance of DatePickerDialog and return it
		final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
		DatePicker datePicker = datePickerDialog.getDatePicker();
		// A limit of -1 means no limit, so -1 ms itself cannot serve as a bound.
		if (-1 != minMillis) {
			datePicker.setMinDate(minMillis);
		}
		if (-1 != maxMillis) {
			datePicker.setMaxDate(maxMillis);
		}

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// month is 0-based as in Calendar, so January arrives as 0.
		listener.dateSelected(year, month, day);
	}


}
