/*
 * Shows a date picker for registration that opens on a given date and allows only dates from
 * January 1 of year 1 up to the 5th of the current month, then passes the chosen date to the host
 * activity.
 */
package com.selvilor.specialtyrx.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class RegistrationDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private static final String KEY_YEAR = "key_year";
	private static final String KEY_MONTH = "key_month";
	private static final String KEY_DAY = "key_day";
	
	public int year;
	public int month;
	public int day;
	
	/**
	 * month is 0-based, as DatePickerDialog expects.
	 */
	public static RegistrationDatePickerFragment newInstance(int year, int month, int day) {
		final Bundle args = new Bundle(3);
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, month);
		args.putInt(KEY_DAY, day);
		final RegistrationDatePickerFragment fragment = new RegistrationDatePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public DatePickerListener listener;

	public interface DatePickerListener {
		public void dateSelected(int year, int month, int day);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (DatePickerListener) activity;
		} catch (final ClassCastException e) {
			// The host activity must implement this fragment's own DatePickerListener, not the one
			// in DatePickerFragment.
			throw new ClassCastException(activity.toString() + " must implement " + DatePickerListener.class.getName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		
		// Without arguments the fields stay 0, and missing keys become -1; neither case is
		// replaced with today before the dialog is built.
		if (null != args) {
			this.year = args.getInt(KEY_YEAR, -1);
			this.month = args.getInt(KEY_MONTH, -1);
			this.day = args.getInt(KEY_DAY, -1);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();

		// Create a new instance of DatePickerDialog and return it
		final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year,
				month, day);

		// latest selectable date: the 5th of the current month; earliest: January 1 of year 1
		c.set(c.get(Calendar.YEAR) , c.get(Calendar.MONTH), 5);
		// set() keeps the current time of day, so the upper limit is the 5th at the current clock
		// time; the maximum is read before c is reused for the minimum.
		datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		c.set(1, 0, 1);
		datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		listener.dateSelected(year, month, day);
	}

}
