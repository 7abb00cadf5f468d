/*
 * Builds a DatePickerDialog opened on the current day and hands its result straight to the hosting
 * activity as the listener.
 */
package com.pelrodex.meteo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The date button's dialog: a date picker on today that reports the chosen day to MeteoActivity.
 */
public class DatePickerFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		// The host activity must implement OnDateSetListener, or this cast throws
		// ClassCastException.
		return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
