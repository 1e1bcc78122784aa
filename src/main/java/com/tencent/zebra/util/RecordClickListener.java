/*
 * Opens a second dialog listing anniversaries to pick from, on top of the anniversary dialog. The
 * list is flat: an optional "recent" header with the system anniversary, then a "used" header with
 * DataManager's recently used entries. AnniversaryAdapter renders it with the entry matching the
 * prefilled name and date checked. Choosing a row hands it to RecordItemClickListener, which fills
 * the parent dialog's fields, while the left button only closes this list.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.util.ArrayList;
import java.util.List;

class RecordClickListener implements View.OnClickListener {
		
		private final Context context;
		private final WaterMarkDomData domdata;
		private final StyleableDialog dialog;
		/**
		 * Name and date prefilled when the parent dialog was built, used only to place the check
		 * icon.
		 */
		private final String dateText;
		private final String name;
		private final EditText editTextView;
		private final TextView dateTextView;
		
		RecordClickListener(Context context, WaterMarkDomData domdata, StyleableDialog dialog, String date, String name, EditText editTextView, TextView dateTextView)
		{
		  this.context = context;
		  this.domdata = domdata;
		  this.dialog = dialog;
		  this.dateText = date;
		  this.name = name;
		  this.editTextView = editTextView;
		  this.dateTextView = dateTextView;
		}
		public void onClick(View v)
		{
		    StyleableDialog dialogRecord = new StyleableDialog(context, 33);
		    dialogRecord.setTitle(this.context.getString(R.string.zebra_anniversary_record));
		    if ((this.domdata != null) && (this.domdata.rootElement.mDefaultSet_SelTitle != null)) {
		    	dialogRecord.setTitle(this.domdata.rootElement.mDefaultSet_SelTitle);
		    		}
		    dialogRecord.setBackgroundColor(this.context.getResources().getColor(R.color.zebra_watermark_chooser_bg));
		    dialogRecord.setLeftButtonStyle(4);
		    // The left button is labeled with the parent dialog's title, and CancelClickListener
		    // dismisses just this dialog.
		    dialogRecord.setLeftButtonText(dialog.getTitle());
		    dialogRecord.setLeftButtonOnClickListener(new CancelClickListener(this, dialogRecord));
		    dialogRecord.setRightButtonStyle(3);

		    View recordLayout = LayoutInflater.from(this.context).inflate(R.layout.zebra_list, null);
		    ListView listView = (ListView)recordLayout.findViewById(R.id.list);
		    MemorialDayHistoryItem systemDate = DataManager.getInstance().getSystemAnniversary();
		    List<MemorialDayHistoryItem> recordList = DataManager.getInstance().getLatesUsedAnniversary();

		    List<MemorialDayHistoryItem> data = new ArrayList<MemorialDayHistoryItem>();
		    // The system anniversary row appears only when DOM data exists, its default name is
		    // empty and DataManager has a system date. Example: with it and three history entries
		    // the list holds 6 rows (header, system, header, 3); without it, 4.
		    if ((this.domdata != null) && (TextUtils.isEmpty(this.domdata.rootElement.mDefaultSet_Name))
		    		&& (systemDate != null)) {
		      MemorialDayHistoryHeader newHeader = new MemorialDayHistoryHeader();
		      newHeader.name = this.context.getString(R.string.zebra_anni_record_list_header_recent);
		      data.add(newHeader);
		      data.add(systemDate);
		    }
		    if (data != null) {
		      // The "used" header is added even when the history list is empty.
		      MemorialDayHistoryHeader historyHeader = new MemorialDayHistoryHeader();
		      historyHeader.name = this.context.getString(R.string.zebra_anni_record_list_header_used);
		      data.add(historyHeader);
		      data.addAll(recordList);
		    }
		    	ZebraLog.d("DialogUtils", "data size:" + data.size());
		    // The same context fills both adapter context slots; row inflation uses the second
		    // one.
		    AnniversaryAdapter adapter = new AnniversaryAdapter(this.context, data, this.context, dateText, name);
		    listView.setAdapter(adapter);
		    listView.setOnItemClickListener(new RecordItemClickListener(this, editTextView, dateTextView, dialogRecord));
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		    dialogRecord.addContentView(recordLayout, params);
		    dialogRecord.getWindow().setWindowAnimations(R.style.zebra_animRightInAndOut);
		    dialogRecord.show();
		}
	}
