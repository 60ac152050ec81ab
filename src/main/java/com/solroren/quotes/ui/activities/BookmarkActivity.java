/*
 * Shows the user's bookmarked poem headers in a list, or a placeholder text view when there are
 * none. The header list comes from the shared BrowserManager with the BOOKMARK type and is
 * reloaded in onResume, so bookmarks changed on other screens show up on return. onStart installs
 * the adapter and the click listener. The listener publishes the list's group IDs through the
 * static PoemActivity.GROUP_IDS, then opens PoemActivity in bookmark mode at the tapped position.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.adapter.PoemHeaderAdapter;
import com.solroren.quotes.info.PoemHeaderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a view for bookmarked items
 */
public class BookmarkActivity extends Activity {

	private ListView mListView;
	private List<PoemHeaderInfo> mList;
	private BrowserManager.BrowseType mType;
	private BrowserManager mBrowserMgr;
	private PoemHeaderAdapter mAdapter;
	private TextView bmTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark);

		mType = BrowserManager.BrowseType.BOOKMARK;

		mBrowserMgr = BrowserManager.getInstance(this);

		// The -1 argument is passed as the paging position. A null result leaves the adapter unset
		// here, and onStart and onResume later put an empty list in its place.
		mList = mBrowserMgr.getNextPoemHeads(mType, -1);
		mListView = (ListView) findViewById(android.R.id.list);

		bmTextView = (TextView) findViewById(R.id.bookmarkTextView);

		if (mList != null) {
			setNoBookmarkText();

			mAdapter = new PoemHeaderAdapter(this, R.layout.list_header_item,
					mList, BrowserManager.BrowseType.CATEGROY);
			mListView.setAdapter(mAdapter);
		}

	}

	private void registerlisteners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// GROUP_IDS is rebuilt from mList on every tap, in list order, so the position
				// sent as the extra indexes this array. For example, tapping the third row sends
				// 2, and PoemActivity.GROUP_IDS[2] holds that row's group ID.
				PoemActivity.GROUP_IDS = new long[mList.size()];
				for (int i = 0; i < mList.size(); i++)
					PoemActivity.GROUP_IDS[i] = mList.get(i).getGroupId();

				Intent i = new Intent();
				i.setClass(getApplicationContext(), PoemActivity.class);
				i.putExtra("_id", position);
				i.putExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_BOOKMARKS);
				startActivity(i);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		if (mList == null) {
			mList = new ArrayList<PoemHeaderInfo>();
		}

		setNoBookmarkText();

		mAdapter = new PoemHeaderAdapter(this, R.layout.list_header_item,
				mList, BrowserManager.BrowseType.CATEGROY);
		mListView.setAdapter(mAdapter);
		registerlisteners();
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The list is reloaded on every resume and given a new adapter, so the visible rows, their
		// visibility and the mList the listener reads all match the current bookmarks.
		mList = mBrowserMgr.getNextPoemHeads(mType, -1);

		if (mList == null) {
			mList = new ArrayList<PoemHeaderInfo>();
		}

		setNoBookmarkText();

		mAdapter = new PoemHeaderAdapter(this, R.layout.list_header_item,
				mList, BrowserManager.BrowseType.CATEGROY);
		mListView.setAdapter(mAdapter);

		super.onResume();
	}

	/**
	 * Hides the list and shows the no-bookmarks text when mList is null or empty, and does the
	 * reverse otherwise.
	 */
	private void setNoBookmarkText() {
		if (mList == null || mList.isEmpty()) {
			bmTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			bmTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}

	}

}
