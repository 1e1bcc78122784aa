/*
 * Builds the anniversary watermark dialog for a watermark id, with a name field and a date field
 * prefilled from the last anniversary chosen for that id, plus cancel and confirm buttons. Confirm
 * stores the entered name, date and current time as the newest choice through DataManager and
 * refreshes the watermark display. Tapping the date opens DateClickListener's picker, and the
 * history link opens RecordClickListener's list, which can copy an earlier entry back into both
 * fields. The dialog is returned unshown, so the caller must show it.
 */
package com.tencent.zebra.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.StyleableDialog;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebraqzonesdk.R;

public final class DialogUtils
{
  private static final String TAG = "DialogUtils";
  private static final int TEXT_SELECTOR_DEFAULT_LENGTH = 12;

  /**
   * sid selects both the DOM data and the stored last choice; either may be null and is then
   * skipped.
   */
  public static Dialog createAnniversaryDialog(Context context, final String sid)
  {
    WaterMarkDomData anniversarydata = WatermarkDataManager.getInstance().getWaterMarkDomData(sid);
    MemorialDayHistoryItem logicdata = DataManager.getInstance().getLastChosenAniversary(sid);
    final StyleableDialog dialog = new StyleableDialog(context, 33); 
    
    dialog.setTitle(context.getString(R.string.zebra_anniversary_title_text));
    dialog.setBackgroundColor(context.getResources().getColor(R.color.zebra_watermark_chooser_bg));
    dialog.setLeftButtonStyle(1);
    dialog.setLeftButtonText(context.getString(R.string.zebra_cancel));
    dialog.setLeftButtonOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    dialog.setRightButtonStyle(2);
    dialog.setRightButtonText(context.getString(R.string.zebra_confirm));
    // A DOM default title replaces the string-resource title, and RecordClickListener later reuses
    // whichever title is set as its left button label.
    if (anniversarydata != null && anniversarydata.rootElement.mDefaultSet_Title != null) {
    	dialog.setTitle(anniversarydata.rootElement.mDefaultSet_Title);
    }
    View view = LayoutInflater.from(context).inflate(
            R.layout.zebra_wm_chooser_anniversary, null);
    final EditText editTextView = (EditText)view.findViewById(R.id.event_edit_text);
    final TextView dateTextView = (TextView)view.findViewById(R.id.date_text_view);
    final TextView eventRecordView = (TextView)view.findViewById(R.id.event_record);
    // Both views are read at tap time, so values typed, picked or copied from history are what get
    // saved, even when empty.
    dialog.setRightButtonOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        MemorialDayHistoryItem newDate = new MemorialDayHistoryItem();
        newDate.name = editTextView.getText().toString();
        newDate.date = dateTextView.getText().toString();
        newDate.updateTime = System.currentTimeMillis();
        DataManager.getInstance().setLatestChosenAnniversary(newDate, sid);
        WatermarkShow.getInstance().RefreshSingleWatermarkData();
        dialog.dismiss();
      }
    });

    if (DataManager.getInstance().getLatesUsedAnniversary().size() > 0)
      eventRecordView.setVisibility(View.VISIBLE);
    else {
      eventRecordView.setVisibility(View.GONE);
    }
    // Name and date are prefilled only from non-empty fields of the last choice; otherwise the
    // views keep their layout defaults.
    String anni = null;
    if (logicdata != null && !TextUtils.isEmpty(logicdata.name))
      anni = logicdata.name;
    if (!TextUtils.isEmpty(anni)) {
      editTextView.setText(anni);
    }
    String date = null;
    if (logicdata != null && !TextUtils.isEmpty(logicdata.date))
      date = logicdata.date;
    if (!TextUtils.isEmpty(date)) {
      dateTextView.setText(date);
    }
    // The same params object is assigned to both fields, so any later change to it affects both.
    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textParams.rightMargin = 10;
    textParams.gravity = Gravity.RIGHT;
    textParams.weight = 1.0f;
    editTextView.setLayoutParams(textParams);
    editTextView.setGravity(Gravity.RIGHT);
    dateTextView.setLayoutParams(textParams);
    dateTextView.setGravity(Gravity.RIGHT);
    // The picker starts from the prefilled date, or null if none, and the history list checks the
    // row matching the prefilled name and date.
    dateTextView.setOnClickListener(new DateClickListener(date, context, dateTextView));
    eventRecordView.setOnClickListener(new RecordClickListener(context, anniversarydata, dialog, date, anni, editTextView, dateTextView));
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
    dialog.addContentView(view, lp);
    dialog.getWindow().setWindowAnimations(R.style.zebra_animBottomInAndOut);
    return dialog;
  }
  
  private static void updateTextLogicData(String keyName, EditText editView)
  {
    String textinput = editView.getText().toString();
    String text = new StringBuilder(String.valueOf(textinput)).append("_$SUF$_").toString();
    WaterMarkDictionary.getInstance().updateLogicData(keyName, text);
    WatermarkShow.getInstance().RefreshData();
  }

  static class PropertyHolder
  {
	    int maxLength = -1;
	    boolean flag = false;

	    public PropertyHolder() {
	      this.maxLength = 12;
	    }
  }
}
