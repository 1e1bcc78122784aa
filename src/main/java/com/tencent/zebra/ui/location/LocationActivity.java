/*
 * Shows the places around the current location in a pull-to-refresh list and lets the user pick
 * one or search by name. A refresh creates a LocInfo request. DataManager replies through the
 * registered Handler: 10005 reloads mLocInfoItem and the list, and 10013 reports a failure code in
 * arg1. The screen toggles between showing all places and a search state, and updateState and
 * onStateChanged switch the title, the buttons, the adapter data and the keyboard. Choosing a
 * place stores it in DataManager, updates two distance values in WaterMarkDictionary and finishes
 * with RESULT_OK.
 */
package com.tencent.zebra.ui.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.foundation.widget.PullToRefreshBase;
import com.tencent.zebra.foundation.widget.PullToRefreshBase.OnRefreshListener;
import com.tencent.zebra.foundation.widget.PullToRefreshListView;
import com.tencent.zebra.foundation.widget.TitleBarView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebra.ui.location.adapter.LocationAdapter;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.log.ZebraLog;
import com.tencent.zebraqzonesdk.R;

import java.util.List;

public class LocationActivity extends ZebraBaseActivity {
	private static final String TAG = LocationActivity.class.getSimpleName();
	public final int MSG_LOC_INFO_OK = 0;
	/**
	 * Static, so it is shared by every instance. mRegisteredHandler remembers the one this
	 * instance gave to DataManager, so onDestroy clears registration only if no newer instance has
	 * replaced it.
	 */
	private static Handler mHandler;
	private Handler mRegisteredHandler;

	private PullToRefreshListView mPoiList;
	private LocationAdapter mAdapter;
 
	private Button mBtnLocCancel;
	private ImageButton mBtnLocClear;
	private EditText mSearchbox;

	private enum State {
		STATE_ALL_LOCATION, STATE_SEARCH_LOCATION
	}

	private State mCurrentState;
	private DataManager mDataMgr = DataManager.getInstance();
	private List<LocNameAndType> mPoiListData = null;

	private LocationInfoItem mLocInfoItem;
	/**
	 * Static flag that makes the next filterAdapter call restore the full list instead of
	 * filtering. It is set when leaving search while the box still has text.
	 */
	private static boolean isFinishInput = false;

	private TitleBarView mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When this returns true, the rest of the setup is skipped.
		if (Util.fixKilledBySystem(savedInstanceState, getThisActivity()))
			return;

		setContentView(R.layout.zebra_location);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mCurrentState = State.STATE_ALL_LOCATION;
		// listeners
		initHandler();
		// Registered before any refresh so that replies to the requests made by onRefresh reach
		// this screen.
		mDataMgr.setLocationHandler(mHandler);
		mRegisteredHandler = mHandler;

		mTitle = (TitleBarView) findViewById(R.id.title_bar);

		// init pull view and header
		mPoiList = (PullToRefreshListView) findViewById(R.id.loc_list);
		mPoiListHeader = (LinearLayout) LayoutInflater.from(getThisActivity()).inflate(
				R.layout.zebra_location_list_header, null);
		mPoiListHeaderTips = (TextView) mPoiListHeader.findViewById(R.id.loc_list_header_tips);
		// The search box, its buttons and the tips text live in this header, so they scroll with
		// the list.
		mPoiList.getRefreshableView().addHeaderView(mPoiListHeader);
		// Tapping the tips retries the request. The tips are only clickable after a timeout, as
		// set by toggleHeaderTips.
		mPoiListHeaderTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPoiList.setRefreshing();
			}
		});

		mBtnLocCancel = (Button) mPoiListHeader.findViewById(R.id.btn_loc_cancel);
		mBtnLocClear = (ImageButton) mPoiListHeader.findViewById(R.id.btn_clear_loc);
		mSearchbox = (EditText) mPoiListHeader.findViewById(R.id.search_loc);
		mSearchbox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ZebraLog.d(TAG, "onCreate ActionId:" + actionId);
				// Returning false afterwards leaves the editor's default handling of the action in
				// place.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					toggleIme(false);
					mPoiList.setRefreshing();
				}
				return false;
			}
		});

		mPoiList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The places around the current fix, in search state those named like the search text;
				// the reply comes back as 10005.
				try {
					new LocInfo(getThisActivity(), mCurrentState == State.STATE_SEARCH_LOCATION
							? mSearchbox.getText().toString().trim() : null);
				} catch (Exception e) {
					ZebraLog.e(TAG, "error in requesting places", e);
				}
			}

			@Override
			public void onRefreshComplete(PullToRefreshBase<ListView> refreshView) {
			}
		});

		try {
			// Shows the cached result right away. It may be null, in which case mPoiListData stays
			// null until a reply arrives.
			mLocInfoItem = mDataMgr.getLocationInfo();
		} catch (CloneNotSupportedException e) {
			ZebraLog.e(TAG, "error in getLocationInfo", e);
			mLocInfoItem = null;
		}
		getPoiData();
		mAdapter = new LocationAdapter(this, mPoiListData);

		mPoiList.setAdapter(mAdapter);
		mPoiList.setShowIndicator(false);
		mPoiList.setScrollEmptyView(false);
		// Refreshes as soon as the screen opens, so current places are requested without a pull.
		mPoiList.setRefreshing();

		mTitle.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnimation(RESULT_CANCELED);
			}
		});

		mBtnLocClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchbox.getText().clear();
			}
		});

		mBtnLocCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateState(State.STATE_ALL_LOCATION);
			}
		});

		mSearchbox.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the box enters search state. Returning false lets the EditText
				// still handle the touch itself.
				updateState(State.STATE_SEARCH_LOCATION);
				checkIme();
				return false;
			}
		});

		mSearchbox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();

				// Runs on every edit, including the text clearing done when leaving search, which
				// is where isFinishInput is consumed.
				filterAdapter(str.trim());

				// Tests the untrimmed text, so a box holding only spaces still shows the clear
				// button.
				if (!TextUtils.isEmpty(str)) {
					mBtnLocClear.setVisibility(View.VISIBLE);
				} else {
					mBtnLocClear.setVisibility(View.GONE);
				}
			}
		});

		mPoiList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's adapter counts the header as a position. Android's header wrapper
				// gives null for the header row, which the null check then ignores.
				final LocNameAndType item = (LocNameAndType) ((ListView) mPoiList.getRefreshableView()).getAdapter()
						.getItem(position);
				if (item == null) {
					return;
				}

				if (item instanceof LocationAdapter.SpecialLocNameAndType) {
					item.type = "creat by me";
				}

				ZebraLog.d(TAG, "poi list onItemClick, item id" + item.id + "|name:" + item.name);
				// The chosen place is saved both to history and as the last choice before the
				// distances from it are computed.
				mDataMgr.addUserHistoryItem(item);
				mDataMgr.setLastChosenLocInfo(item);

				String hometowDistance = mDataMgr.getHometownDistance(item.latitude, item.longitude);
				WaterMarkDictionary.getInstance().updateLogicData("longDistanceCityDistance", String.valueOf(hometowDistance));

				String loveDistance = mDataMgr.getLoverCityDistance(item.latitude, item.longitude);
				WaterMarkDictionary.getInstance().updateLogicData("longDistanceLoveCityDistance", loveDistance);
				finishWithAnimation(RESULT_OK);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnimation(RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithAnimation(int result) {
		// The result is set before finish(). overridePendingTransition right after finish() sets
		// the exit animation.
		setResult(result);
		LocationActivity.this.finish();
		overridePendingTransition(R.anim.zebra_up_in, R.anim.zebra_bottom_out);
	}

	@Override
	public void onDestroy() {
		// Removes pending messages first so that none are delivered after destruction.
		// DataManager's handler is cleared only when the static handler is still the one this
		// instance registered.
		if (mRegisteredHandler != null) {
			mRegisteredHandler.removeCallbacksAndMessages(null);
			if (mHandler == mRegisteredHandler) {
				mDataMgr.setLocationHandler(null);
				mHandler = null;
			}
			mRegisteredHandler = null;
		}
		super.onDestroy();
	}

	private void getPoiData() {
		// With no location info the previous list is kept.
		if (mLocInfoItem != null) {
			mPoiListData = mLocInfoItem.getLocList();

		}
	}

	public void initHandler() {

		// The no-argument Handler binds to the looper of the thread running onCreate, so messages
		// are handled on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10005:
					ZebraLog.d(TAG, "initHandler got location update info...");
					try {
						mLocInfoItem = mDataMgr.getLocationInfo();
					} catch (CloneNotSupportedException e) {
						ZebraLog.e(TAG, "initHandler error in getLocationInfo", e);
						mLocInfoItem = null;
					}
					getPoiData();

					// In search state the new data is filtered again with the current text;
					// otherwise the full list is shown.
					if (mCurrentState == State.STATE_SEARCH_LOCATION) {
						filterAdapter(mSearchbox.getText().toString().trim());
					} else {
						mAdapter.setData(mPoiListData);
					}

					mPoiList.onRefreshComplete();
					toggleHeaderTips(false, false, 0);
					break;

				case 10013:
					// arg1 carries the failure code. Code 2 shows a clickable timeout tip so the
					// user can retry, codes 1, 3 and 4 show a failure tip that cannot be clicked,
					// and any other code is ignored.
					final int code = msg.arg1;
					ZebraLog.e(TAG, "get loc info failed, code:" + code);
					switch (code) {
					case 2: // location timeout
						mPoiList.onRefreshComplete();
						toggleHeaderTips(true, true, R.string.zebra_loc_list_get_loc_timeout);
						break;

					case 1:
					case 3:
					case 4:
						mPoiList.onRefreshComplete();
						toggleHeaderTips(true, false, R.string.zebra_loc_list_get_loc_failed);
						break;
					}
				}
			}
		};
	}

	private void updateState(State state) {
		// Returns early when the state is unchanged, so repeated touches on the box do not clear
		// the adapter again.
		if (mCurrentState == state) {
			return;
		}
		mCurrentState = state;
		onStateChanged();
	}

	private void onStateChanged() {
		switch (mCurrentState) {
		case STATE_SEARCH_LOCATION:
			mBtnLocCancel.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.GONE);
			// Entering search empties the list until a query is typed or a refresh filters the new
			// data.
			mAdapter.clearData();

			checkIme();
			break;

		case STATE_ALL_LOCATION:
			mTitle.setVisibility(View.VISIBLE);
			mBtnLocCancel.setVisibility(View.GONE);
			mBtnLocClear.setVisibility(View.GONE);

			// Clearing non-empty text fires afterTextChanged, which passes through filterAdapter.
			// With isFinishInput set, that call restores mPoiListData and resets the flag. Without
			// text no callback would fire, so the list is reset directly.
			if (!TextUtils.isEmpty(mSearchbox.getText().toString())) {
				isFinishInput = true;
				mSearchbox.getText().clear();
			} else {
				mAdapter.resetData(mPoiListData);
			}
			checkIme();
			break;
		}
	}

	/**
	 * Unlike toggleIme, the keyboard follows the current state: it is shown in search state and
	 * hidden otherwise.
	 */
	private void checkIme() {
		if (mCurrentState == State.STATE_SEARCH_LOCATION) {
			mSearchbox.requestFocus();
			mInputMethodManager.showSoftInput(mSearchbox, 0);
		} else {
			mSearchbox.clearFocus();
			mInputMethodManager.hideSoftInputFromWindow(mSearchbox.getWindowToken(), 0);
		}
	}

	private void toggleIme(boolean show) {
		if (show) {
			mSearchbox.requestFocus();
			mInputMethodManager.showSoftInput(mSearchbox, 0);
		} else {
			mSearchbox.clearFocus();
			mInputMethodManager.hideSoftInputFromWindow(mSearchbox.getWindowToken(), 0);
		}
	}

	private LinearLayout mPoiListHeader;
	private TextView mPoiListHeaderTips;
	private InputMethodManager mInputMethodManager;

	private void toggleHeaderTips(boolean show, boolean clickable, int textRes) {
		mPoiListHeaderTips.setClickable(clickable);
		// 0 means no text resource, so the tips text is cleared instead.
		if (textRes == 0) {
			mPoiListHeaderTips.setText(null);
		} else {
			mPoiListHeaderTips.setText(textRes);
		}
		mPoiListHeaderTips.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void filterAdapter(String s) {
		// The flag is consumed by a single call, after which typing filters normally again.
		if (isFinishInput) {
			mAdapter.resetData(mPoiListData);
			isFinishInput = false;
		} else {
			mAdapter.getFilter().filter(s);
		}
	}

	public LocationInfoItem getCurrentLocationInfo() {
		return mLocInfoItem;
	}

	public List<LocNameAndType> getPoiListData() {
		return mPoiListData;
	}
}
