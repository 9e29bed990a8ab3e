/*
 * Shows a dialog offering to register a fingerprint: the register button notifies the optional
 * listener and closes the dialog, while cancel unchecks the host activity's fingerprint toggle and
 * closes it. While the view is set up, one character of the enrollment message is restyled as
 * small superscript text.
 */
package com.selvilor.specialtyrx.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvilor.specialtyrx.R;

public class FingerprintNotStoredDialog extends DialogFragment {

	public FingerPrintListener listener;
	public Button registerButton;
	public Button cancelButton;
	public TextView titleLabel;

	/**
	 * Optional; when it is null, the register button only dismisses the dialog.
	 */
	public void setListener(FingerPrintListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// keep the fragment instance across orientation changes
		setRetainInstance(true);

		// Style 0 is STYLE_NORMAL, so the look comes from the Material light dialog theme given
		// here.
		setStyle(0, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.dialog_fingerprint_registerfingerprint_container, container, false);
		registerButton = view.findViewById(R.id.registerFingerprintButton);
		titleLabel = view.findViewById(R.id.lbl_title);
		titleLabel.setTypeface(null, Typeface.BOLD);
		cancelButton = view.findViewById(R.id.cancelButton);

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if (null != listener) {
                    listener.onRegisterClick();
                }
				dismiss();
			}
		});

		// Cancel looks up fingerprintToggle in the host activity's layout, so that activity must
		// hold a ToggleButton with that id or this click fails.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ToggleButton) getActivity().findViewById(R.id.fingerprintToggle)).setChecked(false);
				dismiss();
			}
		});
		TextView textView=view.findViewById(R.id.lbl_enroll_message);
		String sb=textView.getText().toString();
		Spannable WordtoSpan = new SpannableString(sb);
		// Both spans cover only the character at index 82, which is shrunk to 10dp (true means dip
		// units) and raised; the message text must be at least 83 characters long or setSpan
		// throws.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(10, true), 82, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new SuperscriptSpan(), 82, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(WordtoSpan);
		return view;
	}

	public interface FingerPrintListener {
		public void onRegisterClick();
	}
}
