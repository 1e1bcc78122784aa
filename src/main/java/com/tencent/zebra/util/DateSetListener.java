/*
 * Writes the date picked in the dialog into the shared text view as year-month-day.
 */
package com.tencent.zebra.util;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	
private final TextView dateTextView;
final DateClickListener owner;
	
DateSetListener(DateClickListener dateClickListener, TextView dateTextView)
	{
		this.owner = dateClickListener;
		this.dateTextView = dateTextView;
	}
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
	// monthOfYear is 0-based, so 1 is added; parts get no zero padding, so a picked month index 0
	// and day 5 end the text in "-1-5".
	this.dateTextView.setText(
	            new StringBuilder(String.valueOf(Integer.toString(year))).append("-").append(
	            Integer.toString(monthOfYear + 1)).append("-").append(
	            Integer.toString(dayOfMonth)).toString());
	}
}
