/*
 * Copies the tapped history row's name and date into the anniversary dialog's fields and closes
 * the history list; nothing is saved until the parent dialog's confirm button runs.
 */
package com.tencent.zebra.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;

class RecordItemClickListener implements AdapterView.OnItemClickListener {
	
	final RecordClickListener owner;
	private final EditText editTextView;
	private final TextView dateTextView;
	private final StyleableDialog dialogRecord;
	
	RecordItemClickListener(RecordClickListener recordClickListener, EditText editTextView, TextView dateTextView, StyleableDialog dialogRecord)
	{
		this.owner = recordClickListener;
		this.editTextView = editTextView;
		this.dateTextView = dateTextView;
		this.dialogRecord = dialogRecord;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	   // Header rows are disabled by AnniversaryAdapter.isEnabled, so ListView does not deliver
	   // their clicks and the item here is a content row.
	   MemorialDayHistoryItem item = (MemorialDayHistoryItem)parent.getItemAtPosition(position);
	   this.editTextView.setText(item.name);
	   this.dateTextView.setText(item.date);
	   this.dialogRecord.dismiss();
	}
}
