/*
 * Handles the history dialog's left button by dismissing only that dialog, leaving the dialog it
 * was opened from untouched.
 */
package com.tencent.zebra.util;

import android.view.View;

import com.tencent.zebra.foundation.widget.StyleableDialog;

class CancelClickListener implements View.OnClickListener {
	
	final RecordClickListener owner;
	private final StyleableDialog dialogRecord;

	CancelClickListener(RecordClickListener recordClickListener,
			StyleableDialog dialogRecord) {
		this.owner = recordClickListener;
		this.dialogRecord = dialogRecord;
	}

	public void onClick(View v) {
		this.dialogRecord.dismiss();
	}
}
