/*
 * Lets the user pick a city from a two-group expandable list or from a search result list, saves
 * it through DataManager and finishes with RESULT_OK. The screen switches between a normal state
 * (title bar, grouped list, side index bar) and a search state (cancel button, filtered list)
 * through updateState and onStateChanged, which also decide the keyboard's visibility through
 * checkIme. Text typed into the search box goes through a TextWatcher into
 * HometownListAdapter.resetFilter. The floating letter TextView that SideBar drives is added to
 * the window in onResume and removed in onPause, so those two calls must stay paired. The "sid"
 * extra chooses which preference setHometownAndRefresh writes.
 */
package com.tencent.zebra.ui.hometown;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.zebra.foundation.widget.TitleBarView;
import com.tencent.zebra.logic.datamgr.DataManager;
import com.tencent.zebra.ui.ZebraBaseActivity;
import com.tencent.zebraqzonesdk.R;

/**
 * 故乡/城市设置
 * 
 */
public class HometownActivity extends ZebraBaseActivity 
{

    private static final String TAG = HometownActivity.class.getSimpleName();
    
    /**
     * Starts out null, so the first updateState call with either value always counts as a change
     * and runs onStateChanged.
     */
    private enum State { STATE_NORMAL_HOMETOWN, STATE_SEARCH_HOMETOWN } ;
    private State mCurrentState;
    
    // UIs 
    private TitleBarView mTitle;
    private EditText mSearchbox;
    private ImageButton mSearchboxClearBtn;
    private ExpandableListView mHometownListView;
    private HometownExpandableListAdapter mAdapter;
    private SideBar mIndexBar;
    private TextView mDialogText;
    private ListView mFilteredListView;
    private HometownListAdapter mFilteredListAdapter;
    private Button mSearchCancelBtn;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    
    private InputMethodManager mInputMethodManager;
    
    private boolean mIsHometown;
    /**
     * Holds the "sid" extra as text; it stays "" only when there is no intent, and
     * setHometownAndRefresh compares it with "longDistance".
     */
    private String mSid = "";
    
    private HometownOneCity mHometown;
    private HometownOneCity mLoveCity;
    
    /**
     * Must run after setContentView, because every lookup except the window manager and the
     * inflated overlay reads the content view.
     */
    private void findViews() 
    {
        
        mTitle = (TitleBarView)findViewById(R.id.hometown_title_bar);
        mSearchbox = (EditText)findViewById(R.id.hometown_search_edit_text);
        mSearchboxClearBtn = (ImageButton)findViewById(R.id.hometown_clear_btn);
        mSearchCancelBtn = (Button)findViewById(R.id.hometown_cancel_btn);
        mHometownListView = (ExpandableListView)findViewById(R.id.hometown_expandable_list);
        mFilteredListView = (ListView)findViewById(R.id.hometown_list);
        mIndexBar = (SideBar)findViewById(R.id.hometown_sideBar);
        mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, so it is not in the layout; onResume adds it as its own window
        // using mLayoutParams.
        mDialogText = (TextView)LayoutInflater.from(getThisActivity()).inflate(R.layout.zebra_hometown_list_position, null);
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Set before the content is created so the keyboard stays hidden when the screen opens,
    	// even though the search box can take focus.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        
        String tempString = "";
        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            // String.valueOf on an Object gives the text "null" when the extra or the extras
            // bundle is missing, so mSid is never null and the later equals call cannot throw.
            tempString = String.valueOf( extras != null ? extras.get("sid") : null );
            mSid = tempString;
        }
        
        setContentView(R.layout.zebra_hometown);
        
        findViews();

        // Params for the floating letter overlay: a translucent window that wraps its text and
        // cannot take focus or touches, so taps pass through to the list below.
        mLayoutParams = new WindowManager.LayoutParams(  
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,  
                WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
                PixelFormat.TRANSLUCENT);  
        
        // SideBar gets the overlay text view and, below, the expandable list, so it can show the
        // touched letter and move the list.
        mIndexBar.setContext(getThisActivity());  
        mIndexBar.setTextView(mDialogText);  
        mAdapter = new HometownExpandableListAdapter(getThisActivity());
        mFilteredListAdapter = new HometownListAdapter(getThisActivity());
        
        if((mHometownListView != null) 
        		&& (mAdapter != null) 
        		&& (mFilteredListView != null) 
        		&& (mFilteredListAdapter != null)) 
        {
            mHometownListView.setAdapter(mAdapter);
            mIndexBar.setListView(mHometownListView);  
            mDialogText.setVisibility(View.INVISIBLE);
            // Removes the default expand and collapse arrows, since the groups are kept open.
            mHometownListView.setGroupIndicator(null);

            mFilteredListView.setAdapter(mFilteredListAdapter);

            // The adapter reports two groups, so both are expanded here; the group click listener
            // below stops them from being collapsed.
            for(int i=0; i < mAdapter.getGroupCount(); i++)
            {
                mHometownListView.expandGroup(i);
            }
            
            mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the IME manager's hide call runs here; mCurrentState is still null at this
            // point.
            toggleIme(false);
            
            // The title bar's right button leaves without choosing, returning RESULT_CANCELED.
            mTitle.setRightButtonOnClickListener( new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v) 
                {
                    finishWithAnimation( RESULT_CANCELED );
                }
                
            });
            
            mSearchbox.setOnEditorActionListener( new EditText.OnEditorActionListener()
            {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                {
                    // IME_NULL is included so the Enter key on a hardware keyboard also hides the
                    // keyboard and applies the filter.
                    if(   ( actionId == EditorInfo.IME_ACTION_DONE )
                        ||( actionId == EditorInfo.IME_ACTION_SEARCH )
                        ||( actionId == EditorInfo.IME_ACTION_GO )
                        ||( actionId == EditorInfo.IME_NULL ) )
                    {
                        toggleIme(false);
                        if(mFilteredListView != null)
                        {
                            mFilteredListAdapter.resetFilter(mSearchbox.getText().toString());
                        }
                    }
                    // Returning false lets the default editor action handling continue after the
                    // filter is applied.
                    return false;
                }
                
            });
            
            mSearchbox.setOnTouchListener( new EditText.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) 
                {
                    // Touching the box enters search mode; returning false below lets the EditText
                    // still take focus and place the cursor.
                    updateState( State.STATE_SEARCH_HOMETOWN );
                    checkIme();
                    return false;
                }
                
            });
            
            mSearchbox.addTextChangedListener( new TextWatcher()
            {

                @Override
                public void beforeTextChanged(CharSequence text, int start,
                        int count, int after) 
                {
                    
                }

                @Override
                public void onTextChanged(CharSequence text, int start,
                        int before, int count) 
                {
                    
                }

                @Override
                public void afterTextChanged(Editable editable) 
                {
                    String query = editable.toString();
                    
                    // A non-empty query shows the clear button and filters; an empty one hides the
                    // button and resets the filter to "", which leaves the result list empty.
                    if(!TextUtils.isEmpty(query))
                    {
                        mSearchboxClearBtn.setVisibility(View.VISIBLE);
                        if( mFilteredListView != null )
                        {
                            mFilteredListAdapter.resetFilter(query);
                        }
                    }
                    else
                    {
                        mSearchboxClearBtn.setVisibility(View.GONE);
                        mFilteredListAdapter.resetFilter("");
                    }
                }
                
            });
            
            mSearchboxClearBtn.setOnClickListener( new ImageButton.OnClickListener()
            {
                
                @Override
                public void onClick(View v) 
                {
                    // Clearing the text also fires afterTextChanged with an empty string, so the
                    // filter is reset by both paths.
                    mSearchbox.getText().clear();
                    mFilteredListAdapter.resetFilter("");
                }
                
            });
            
            mSearchCancelBtn.setOnClickListener( new Button.OnClickListener()
            {
                @Override
                public void onClick(View view) 
                {
                    // Returns to the grouped list; onStateChanged clears any query and hides the
                    // keyboard.
                    updateState( State.STATE_NORMAL_HOMETOWN );
                }
            });
            
            
            mHometownListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
            {                
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                        int groupPosition, long id) 
                {
                    
                    // Returning true consumes the group click, so the expanded groups cannot be
                    // collapsed.
                    return true;
                }
            });
            
            mHometownListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
            {
                
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                        int groupPosition, int childPosition, long id) 
                {
                    
                    // Saves the tapped city, then closes the screen with RESULT_OK.
                    setHometownAndRefresh(false, groupPosition, childPosition);
                    finishWithAnimation( RESULT_OK );
                    return true;
                    
                }
            });
            
            mFilteredListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) 
                {

                    // The filtered list is flat, so the group is passed as 0 and only the row
                    // position selects the city.
                    setHometownAndRefresh(true, 0, position);
                    finishWithAnimation( RESULT_OK );
                    
                }
                
            });
            
        }
    }
    
    /**
     * Looks up the chosen city in the filtered adapter or the expandable adapter and writes its
     * name, latitude and longitude through DataManager.
     */
    private void setHometownAndRefresh(boolean isFiltered, int groupPosition, int childPosition) 
    {
    	boolean isHometown = false;
    	// The "longDistance" sid writes the hometown preference; any other value, including "null"
    	// or "", writes the lover-city preference.
    	if(mSid.equals("longDistance")){
    		isHometown = true;
    	}
    	
    	HometownOneCity data;
    	if(isFiltered) {
    		// In the filtered case only childPosition is used, as an index into the current search
    		// results.
    		data = (HometownOneCity) mFilteredListAdapter.getItem(childPosition);
    	} else {
    		data = (HometownOneCity) mAdapter.getChild(groupPosition, childPosition);
    	}
    	String province = data.get("province");
    	String city = data.get("name");
    	if(isHometown) {
    		DataManager.getInstance().setPrefsHometown(city, data.get("latitude"), data.get("longitude"));
    	} else {
    		DataManager.getInstance().setPrefsLoverCity(city, data.get("latitude"), data.get("longitude"));
    	}
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        // Adds the overlay as a separate window each time the screen resumes; onPause removes it
        // so it is not added twice.
        mWindowManager.addView(mDialogText, mLayoutParams); 
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        // Removes the overlay window that onResume added, keeping the two calls balanced across
        // pause and resume.
        if( mDialogText != null)
        {
            mWindowManager.removeView(mDialogText);
        }
    }
    
    /**
     * Sets the result before finish() so the caller receives it; the transition is overridden
     * after finish() so it applies to this exit.
     */
    private void finishWithAnimation(int resultCode)
    {
        setResult( resultCode );
        finish();
        overridePendingTransition( R.anim.zebra_up_in, R.anim.zebra_bottom_out );
    }
    
    /**
     * Ignores a request for the state already in effect, so repeated touches on the search box do
     * not reset the filter each time.
     */
    private void updateState(State inState)
    {
        if( mCurrentState != inState )
        {
            mCurrentState = inState;
            onStateChanged();
        }
    }
    
    /**
     * Applies the visibility of each view for the new state and updates the keyboard to match.
     */
    private void onStateChanged()
    {
        switch(mCurrentState)
        {
        case STATE_NORMAL_HOMETOWN:         
            mTitle.setVisibility( View.VISIBLE );
            mSearchCancelBtn.setVisibility( View.GONE );
            mSearchboxClearBtn.setVisibility( View.GONE );
            mHometownListView.setVisibility( View.VISIBLE );
            mFilteredListView.setVisibility( View.GONE );
            mIndexBar.setVisibility( View.VISIBLE );
            // In normal state checkIme hides the keyboard.
            checkIme();

            if(!TextUtils.isEmpty(mSearchbox.getText().toString()))
            {
                // Clearing the box fires afterTextChanged, which hides the clear button and
                // empties the filter.
                mSearchbox.getText().clear();
            }
            // Scrolls the grouped list back to its first group.
            mHometownListView.setSelectedGroup(0);

            break;
        case STATE_SEARCH_HOMETOWN:
            mTitle.setVisibility( View.GONE );
            mSearchCancelBtn.setVisibility( View.VISIBLE );
            mHometownListView.setVisibility( View.GONE );
            mFilteredListView.setVisibility( View.VISIBLE );
            mIndexBar.setVisibility( View.INVISIBLE );
            checkIme();
            // Starts each search with an empty result list until text is entered.
            mFilteredListAdapter.resetFilter("");

        default:
            break;
        }
    }
    
    /**
     * Shows or hides the keyboard to match mCurrentState: shown only in search state, hidden
     * otherwise, including while the state is still null.
     */
    private void checkIme()
    {
        if( mCurrentState == State.STATE_SEARCH_HOMETOWN )
        {
            mInputMethodManager.showSoftInput(mSearchbox, 0);
        }
        else
        {
            mInputMethodManager.hideSoftInputFromWindow(mSearchbox.getWindowToken(), 0);
        }
    }
    
    /**
     * Shows or hides the keyboard on the caller's explicit request, regardless of the current
     * state.
     */
    private void toggleIme(boolean show)
    {
        if( show )
        {
            
            mInputMethodManager.showSoftInput(mSearchbox, 0);
        }
        else
        {
            mInputMethodManager.hideSoftInputFromWindow(mSearchbox.getWindowToken(), 0);
        }
    }
}
