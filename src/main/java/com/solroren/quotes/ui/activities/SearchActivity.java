/*
 * Lets the user type a query, fetches matching poem headers page by page from the shared
 * BrowserManager and lists them. A search starts from the keyboard's search action or a tap on the
 * icon at the left of the field. performSearch normalizes the text, clears the manager's search
 * and loads the first page, and the scroll listener then appends more pages for the same
 * mSearchString. mList is shared by the adapter, both list listeners and onKeyDown, so it is
 * changed in place and the adapter notified.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.adapter.PoemHeaderAdapter;
import com.solroren.quotes.info.PoemHeaderInfo;
import com.solroren.quotes.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	
	public static String SEARCH_STRING = "srch";
	
	private ListView mListView;
	private List<PoemHeaderInfo> mList;
	private PoemHeaderAdapter mAdapter;
	private TextView mTextView;
	private EditText mSearchText;
	private String mSearchString;
	private Drawable mDrawable;
	private BrowserManager mBrowserMgr;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.search_activity);
    	mTextView = (TextView) findViewById(R.id.searchTextView);
    	mListView = (ListView) findViewById(R.id.searchList);
    	mSearchText = (EditText) findViewById(R.id.searchEditText);
    	mDrawable = getResources().getDrawable(R.drawable.ic_search);
    	mDrawable.setBounds(8, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    	mSearchText.setCompoundDrawables(mDrawable, null, null, null);
    	mBrowserMgr = BrowserManager.getInstance(this);
    	mBrowserMgr.clearSearch();
    	// Seeds mSearchString from the field's starting text so the first performSearch has a
    	// previous value to compare with.
    	mSearchString = StringUtils.normalize(mSearchText.getText().toString());
    	registerlisteners();
        super.onCreate(savedInstanceState);
    }
    
    private void registerlisteners(){
    	mSearchText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	
            	// a tap on the search icon at the left of the field starts the search
            	if(mSearchText.getCompoundDrawables()[0] != null)
            	if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Hit test on the icon's area: with left padding 10 and an icon 48 wide, taps
                    // at x below 58 start a search.
                    if (event.getX() < (mSearchText.getPaddingLeft() + mDrawable.getIntrinsicWidth())) {
                    	performSearch();
                    }  
                }
            	// Returning false lets the EditText still handle the touch itself, so cursor
            	// placement keeps working.
            	return false;
            }
        });
		
    	mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	performSearch();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page of hits once the end of a non-empty list is reached
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
					try {
						// Fetches the next page for the current query; a null or empty page adds
						// nothing, so the list stays as it is.
						List<PoemHeaderInfo> list = mBrowserMgr.getNextSearchHits(mSearchString);
						if (list != null && !list.isEmpty()){
		        			mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// Any failure while paging is only logged.
						e.printStackTrace();
					}
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the static array in list order so the clicked position, sent as the _ID
				// extra, matches its index: a tap on the third hit sends 2, and GROUP_IDS[2] holds
				// that hit's group id.
				PoemActivity.GROUP_IDS = new long[mList.size()];
				for (int i = 0; i < mList.size(); i++) 
					PoemActivity.GROUP_IDS[i] = mList.get(i).getGroupId();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), PoemActivity.class);
				i.putExtra(android.provider.BaseColumns._ID, position);
				i.putExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_POEMS);
				startActivity(i);
			}
		});
    }
    
    private void performSearch(){
    	String lastSearchString = mSearchString;
		mSearchString = StringUtils.normalize(mSearchText.getText().toString());
    	// Queries shorter than three characters after normalizing are rejected.
    	if(mSearchString != null && !mSearchString.matches("")&& mSearchString.length() >= 3){
    		try{
    			// An unchanged query with hits already shown keeps the list and its paging as they
    			// are.
    			if(mList != null && !mList.isEmpty() && mSearchString.equals(lastSearchString)){
    				
    			}else{
					mBrowserMgr.clearSearch();
					mList = mBrowserMgr.getNextSearchHits(mSearchString);
			    	// An empty first page is sent to the catch block as a NullPointerException, as
			    	// a null result also is on this line, so both end as not found.
			    	if(mList.isEmpty()) throw new NullPointerException();
			    	mAdapter = new PoemHeaderAdapter(this, R.layout.list_header_item,
							mList, BrowserManager.BrowseType.CATEGROY);
					mListView.setAdapter(mAdapter);
					mTextView.setText(getResources().getString(R.string.search_result));
    			}
    		}catch(NullPointerException e){
    			mTextView.setText(getResources().getString(R.string.search_not_found));
    			if(mList == null)
    				mList = new ArrayList<PoemHeaderInfo>();
    			mList.clear();
    			// The emptied list gets a new adapter so the view no longer shows hits from an
    			// older list.
    			mAdapter = new PoemHeaderAdapter(this, R.layout.list_header_item,
    					mList, BrowserManager.BrowseType.CATEGROY);
    			mListView.setAdapter(mAdapter);
    		}
    	}else{
    		mTextView.setText(getResources().getString(R.string.invalid_search_string));
    		// Invalid query: old hits are cleared in place and the existing adapter notified;
    		// before any search, an empty list is created so later code can use mList.
    		if(mList == null)
    			mList = new ArrayList<PoemHeaderInfo>();
    		else if(!mList.isEmpty()){
    			mList.clear();
    			mAdapter.notifyDataSetChanged();
    		}
    	}
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		// When the field is empty, any key press drops the result data, and the adapter showing
    		// it is told.
    		if(mSearchText.getText().toString().matches("") && mList != null){
    			mList.clear();
    			if(mAdapter != null)
    				mAdapter.notifyDataSetChanged();
    		}
    		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
    	// Sets CategoryActivity's static restart flag to its don't-restart value each time this
    	// screen pauses.
    	CategoryActivity.restartActivity = CategoryActivity.ACTIVITY_DONT_RESTART;
    	super.onPause();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
}
