/*
 * Shows a poem's author description, word meanings, title and category for the group ID passed in
 * the "_id" extra, loading the poem through BrowserManager.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.info.PoemInfo;

import java.util.List;

/**
 * Provides a view for information about a certain poem
 */
public class InfoActivity  extends Activity {

	private TextView mDesc;
	private TextView mMeans;
	private TextView mMeanTitle;
	private TextView mPoemTitle;
	private TextView mPoemCatText;
	private TextView mPoemCatTitle;
	private PoemInfo mPoemInfo;
	private long mGroupId;
	private BrowserManager mBrowserMgr;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		mDesc = (TextView) findViewById(R.id.authorDesc);
		mMeans = (TextView) findViewById(R.id.wordsMeans);
		mMeanTitle = (TextView) findViewById(R.id.wordsTitle);
		mPoemTitle =(TextView)findViewById(R.id.poemTitleText);
		
		mPoemCatTitle = (TextView) findViewById(R.id.poemCatTitle);
		mPoemCatText = (TextView) findViewById(R.id.poemCatText);
		
		mGroupId = getIntent().getLongExtra("_id", 0);

		// A missing extra reads as 0, which leaves every view with its layout content.
		if (mGroupId != 0) {

			mBrowserMgr = BrowserManager.getInstance(this);
			mPoemInfo = mBrowserMgr.getPoem(mGroupId);

			mDesc.setText(mPoemInfo.getPoetAbout());
			mMeans.setText(getMeaningWords());
			
			// Meanings of zero or one character are treated as none, and both the heading and the
			// text are hidden.
			if (mMeans.getText().toString().length() <=1){
				mMeanTitle.setVisibility(View.GONE);
				mMeans.setVisibility(View.GONE);		
			}
			
			mPoemTitle.setText(mPoemInfo.getPoemTitle());
			mPoemCatText.setText(mPoemInfo.getCategoryName());
		}
	}

	/**
	 * Joins the non-empty meaning strings with newlines and drops the final newline. For example,
	 * ["a", "", "b"] gives "a", a newline, then "b", and a null list gives an empty string.
	 */
	private String getMeaningWords() {

		List<String> meansWords = mPoemInfo.getMeaningWords();
		String means = "";

		if (meansWords != null) {

			for (String s : meansWords)
				if (!TextUtils.isEmpty(s)) {
					means += s + "\n";
				}

			if (means.endsWith("\n")) {
				means = means.substring(0, means.length() - 1);
			}
		}
		
		return means;
	}
}
