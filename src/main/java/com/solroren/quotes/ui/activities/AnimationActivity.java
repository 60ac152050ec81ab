/*
 * Base activity for browsing by author or by category in two stacked lists. The first list shows
 * authors or categories; tapping one swaps in a list of headers for it, and tapping a header opens
 * PoemActivity. init must be called with the browse type before anything else, since it builds the
 * views, the adapter and the listeners. The first list's adapter reads a content-provider cursor,
 * while position lookups use paged lists from BrowserManager, and both lists fetch more pages as
 * the user scrolls to their end. mCurrentView tracks which list shows, so Back returns to the
 * first list instead of closing.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.data.adapter.AuthorIndexedAdapter;
import com.solroren.quotes.data.adapter.PoemHeaderAdapter;
import com.solroren.quotes.data.schema.Author;
import com.solroren.quotes.data.schema.Category;
import com.solroren.quotes.info.BaseInfo;
import com.solroren.quotes.info.PoemHeaderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimationActivity extends Activity implements View.OnClickListener{

	protected Context mContext;
	protected ListView mFirstListView;
	protected ListView mPoemHeaderListView;
	protected AuthorIndexedAdapter mFirstAdapter;
	protected PoemHeaderAdapter mPoemHeaderAdapter;
	protected List<BaseInfo> mFirstList;
	protected List<PoemHeaderInfo> mPoemHeaderList;
	protected BrowserManager.BrowseType mBrowseType;
	protected String mTitle;
	protected String mPoemHeaderTitle;
	protected String mVersion;
	protected int  mCurrentPosition;
	protected TextView mTextViewTitle;
	protected ViewGroup mContainer;
	protected int mCurrentView; // 0 First List, 1 Header List
	protected BrowserManager mBrowseMgr;
	/**
	 * Id of the author or category whose headers are shown; used to page more headers and to pick
	 * the poems passed to PoemActivity.
	 */
	protected long mTitleId;
	
	protected void init(BrowserManager.BrowseType browseType) {
		setContentView(R.layout.animations_main_screen);
		
		mContext = this;
		mBrowseType = browseType;
		// -1 matches no row, so the first tap always loads headers.
		mCurrentPosition = -1;
		mBrowseMgr = BrowserManager.getInstance(mContext);
		
		mFirstListView = (ListView) findViewById(R.id.list1);
		mPoemHeaderListView = (ListView) findViewById(R.id.list2);
        mContainer = (ViewGroup) findViewById(R.id.container);
        mTextViewTitle = (TextView) findViewById(R.id.head);
        
        // This page backs position lookups and scroll paging, while the adapter below displays the
        // cursor rows.
        mFirstList = getFirstListItems();
        mFirstListView.setFastScrollEnabled(true);
                
        mFirstAdapter = new AuthorIndexedAdapter(getApplicationContext(), R.layout.list_single_item, getFirstListItemsCursor(),
        		new String[] { "name" }, new int[] { R.id.singleItem });
        
		mFirstListView.setAdapter(mFirstAdapter);
        mTextViewTitle.setText(mTitle);
        mFirstListView.setFocusableInTouchMode(true);
        
        registerOnClickListeners();
	}

	/**
	 * Gives the next page of poets for authors, all accepted categories for categories, and null
	 * for any other type.
	 */
	private List<BaseInfo> getFirstListItems() {
		return (mBrowseType == BrowserManager.BrowseType.AUTHOR) ? 
        		mBrowseMgr.getNextPoets() : (mBrowseType == BrowserManager.BrowseType.CATEGROY) ? 
        		mBrowseMgr.getAllCategories(true) : null;
	}

	/**
	 * Authors are sorted by name. Categories are limited to non-smart rows with accepted ids by
	 * turning the id array's text into an SQL IN list, so [3, 5] becomes (3, 5). Other types give
	 * a null cursor.
	 */
	private Cursor getFirstListItemsCursor(){
		Cursor cursor = null;
		if (mBrowseType == BrowserManager.BrowseType.AUTHOR){			
			cursor = getContentResolver().query( Author.CONTENT_URI, null, null, null, "name");
		} else if (mBrowseType == BrowserManager.BrowseType.CATEGROY) {
			cursor = mContext.getContentResolver().query(
					Category.CONTENT_URI, null,
						"smart = 0 and _id in "
							+ Arrays.toString(mBrowseMgr.getAcceptedCategoryIds())
							.replace('[', '(').replace(']', ')'),
								null, "category.serial");
		}
		return cursor;
	}
	
	protected void registerOnClickListeners() {

		mFirstListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				// Once the visible rows reach past the loaded items, the next page of poets is
				// appended; categories arrive in one call, so they are not paged.
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem > mFirstList.size()) {
                	try {
                		if (mBrowseType != BrowserManager.BrowseType.CATEGROY) {
                			List<BaseInfo> list = getFirstListItems();
                			if (list != null && !list.isEmpty()) {
                					mFirstList.addAll(list);
                			}
                    	}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
			}
		});
		
		
		
		mFirstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listview, View v, int position, long arg3)
			{
				BaseInfo info;
				// Authors are looked up by position in BrowserManager, categories in the loaded
				// first list.
				if (mBrowseType == BrowserManager.BrowseType.AUTHOR)  {
					info = mBrowseMgr.getPoetByPos(position);
				}
				else {
					info = mFirstList.get(position);
				}
				mTitleId = info.getId();
				try {					
					// Tapping the same row again reuses the header adapter already built.
					if (mCurrentPosition != position) {
						mPoemHeaderList = mBrowseMgr.getNextPoemHeads(
								mBrowseType, info.getId());
						// An empty list replaces null so the adapter always has a list.
						if (mPoemHeaderList == null) {
		                		mPoemHeaderList = new ArrayList<PoemHeaderInfo>();
						}
						mPoemHeaderAdapter = new PoemHeaderAdapter(mContext, R.layout.list_header_item, 
								mPoemHeaderList,
								mBrowseType);
						mPoemHeaderListView
								.setAdapter(mPoemHeaderAdapter);
					}
							
					mPoemHeaderTitle = info.getName();
					mTextViewTitle.setText(mPoemHeaderTitle);
					mCurrentView = 1;
					mCurrentPosition = position;
					applayRotationWithoutAmine();
				}
				catch (IllegalStateException e) {
					mCurrentView = 0;
				}
		    }
		});

		mPoemHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
                			
				int lastVisibleItem = firstVisibleItem + visibleItemCount;
          		// Reaching the end of the header list fetches the next page for the same title and
          		// refreshes the adapter.
          		if (mPoemHeaderList != null && 
          				lastVisibleItem >= mPoemHeaderList.size()) {
                	try {
                		List<PoemHeaderInfo> list = 
                				mBrowseMgr.getNextPoemHeads(mBrowseType,
                						mTitleId);
                		if (list != null && !list.isEmpty()) {
                			mPoemHeaderList.addAll(list);
                			mPoemHeaderAdapter.notifyDataSetChanged();
                		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
			}
		});

		mPoemHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View v, int pos, long arg3) {
				Database database = new Database(getApplicationContext());
				// PoemActivity reads the static GROUP_IDS, so it is filled before the intent is
				// sent; the tapped position goes as the _id extra.
				if (mBrowseType == BrowserManager.BrowseType.CATEGROY) 
					PoemActivity.GROUP_IDS = database.getAllPoemByCatgory(mTitleId);
				else
					PoemActivity.GROUP_IDS = database.getAllPoemsByAuthor(mTitleId);
				 Intent i = new Intent();
				 i.setClass(
							AnimationActivity.this.getApplicationContext(),
							PoemActivity.class);
				  i.putExtra("_id", pos);
				  i.putExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_POEMS);
				  startActivity(i);
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back only leaves the header list; on the first list it falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentView == 1 ) {
			mTextViewTitle.setText(mTitle);
			applayRotationWithoutAmine();
			mCurrentView = 0;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Switches lists by checking which one is visible; the header adapter is attached again each
	 * time that list is shown.
	 */
	private void applayRotationWithoutAmine() {
        if (mFirstListView.getVisibility() == View.VISIBLE) {
			mFirstListView.setVisibility(View.GONE);
			mPoemHeaderListView.setVisibility(View.VISIBLE);
			mPoemHeaderListView.setAdapter(mPoemHeaderAdapter);
    		mPoemHeaderAdapter.notifyDataSetChanged();
		} else {
			mFirstListView.setVisibility(View.VISIBLE);
			mPoemHeaderListView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Clears the manager's state and detaches the first list's cursor before the activity ends.
	 */
	@Override
    protected void onDestroy() {
    	mBrowseMgr.clear();
    	mFirstAdapter.changeCursor(null);
    	super.onDestroy();		
    }

	@Override
	public void onClick(View v) {
	}
	
}
