/*
 * Opens a date picker for the anniversary dialog's date field, starting from the date text
 * captured at construction, and hands the picked value to DateSetListener, which writes it into
 * that same field.
 */
package com.tencent.zebra.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.zebraqzonesdk.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

class DateClickListener implements View.OnClickListener {
	
	private final Context context;
	
	/**
	 * Captured once when the dialog is built, so later changes to dateTextView do not move where
	 * the picker starts.
	 */
	private final String dateText;
	private final TextView dateTextView;

	DateClickListener(String dateText, Context context, TextView dateTextView)
	{
		this.dateText = dateText;
		this.context = context;  
		this.dateTextView = dateTextView;
	}
	/**
	 * The picker starts at the prefilled date. Without one, or if parsing fails, date stays null
	 * and the picker starts at the current date.
	 */
	public void onClick(View v)
	{
		Date date = null;
		if (!TextUtils.isEmpty(this.dateText))
		{
		try {
			date = DateUtil.DATE_YYMMDD_FORMAT.parse(this.dateText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		
		Calendar cal = Calendar.getInstance();
		if (date != null) 
			cal.setTime(date);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH); // 因为month的范围为0~11，所以0代表的是1月，1代表的是2月...
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The picker is given the same text view, so the chosen date overwrites its text.
		new DatePickerDialog(this.context, R.style.zebra_dateTextSize, new DateSetListener(this, dateTextView), year, month, day).show();
	}
}
