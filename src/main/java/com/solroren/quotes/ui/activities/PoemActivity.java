/*
 * Shows one poem at a time, lets the user swipe horizontally to other poems, and lets them rate,
 * bookmark, open the info page or share. The caller fills the static GROUP_IDS array and passes
 * the index of the starting poem in "_id". In bookmark mode the neighbouring poems come from the
 * bookmark widget browser of BrowserManager instead. Every poem change follows the same path:
 * mPoemInfo and mGroupId are replaced, the rating bar, bookmark icon and rating buttons are
 * redrawn, and a newly inflated page holding the poem text is flipped into poemsFlipper. onStart
 * reloads the poem from mGroupId, so mGroupId must be set in onCreate first.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.share.ShareActivity;
import com.solroren.quotes.share.ShareManager;
import com.solroren.quotes.textadj.PoemAlignManager;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.FontUtils;

public class PoemActivity extends Activity implements View.OnTouchListener {

	/**
	 * Group ids of the poems the user can swipe through. The array is shared by every instance and
	 * set by the caller before the activity starts; while it is null the activity finishes in
	 * onCreate and onResume.
	 */
	public static long[] GROUP_IDS = null;
	/**
	 * Values for EXTRA_MODE. Only MODE_BOOKMARKS changes behaviour here; any other value navigates
	 * through GROUP_IDS.
	 */
	public static final int MODE_POEMS = 0;
	public static final int MODE_BOOKMARKS = 1;
	public static final int MODE_SEARCH = 2;
	public static final String EXTRA_MODE = "com.solroren.quotes.activity.extra.MODE";
	/**
	 * Passed to createController, together with Constants.activityWidth, as the upper and lower
	 * percentage on every build of the controller.
	 */
	private static final int WIDTH_MAX_PERCENTAGE = 50;
	private static final int WIDTH_MIN_PERCENTAGE = 10;

	private BrowserManager mBrowserMgr;

	private LinearLayout mLinear, mLinearMain;
	private ImageButton mInfoBtn, mShareBtn, mLikeBtn, mDisLikeBtn,
			mFaceImgBtn, mTwittImgBtn, mSMSImgBtn, mMailImgBtn;
	private ImageButton mBookmarkBtn;

	private ImageView mLikeBar, mDislikeBar;
	private TextView mLikeText, mDisLikeText;
	private ScrollView mScrollView;
	/**
	 * Touch position stored on ACTION_DOWN. The x value is compared on ACTION_UP to detect swipes,
	 * and the y value on ACTION_MOVE to pick the scroll direction.
	 */
	private float downXValue, downYValue;
	/**
	 * True while the share panel in loutFlipper is open and the share button shows its pressed
	 * image.
	 */
	private boolean mShareBtnIsPressed;
	private int poemAlignerMethod;
	// supports the horizontal view swiping
	private ViewFlipper poemsFlipper;

	/**
	 * Index into GROUP_IDS of the shown poem. Swipes in bookmark mode do not change it.
	 */
	private int mCurrentPoem;

	private long mGroupId;
	private PoemInfo mPoemInfo;

	/**
	 * Closes an open share panel when the user swipes to the previous poem, with leftward
	 * animations matching that swipe. It does nothing when the panel is already closed.
	 */
	private void changeShareBtnToDefalutSlideLeft() {
		if (mShareBtnIsPressed)// button is active
		{

			ViewFlipper vf = (ViewFlipper) findViewById(R.id.loutFlipper);

			mShareBtn.setImageResource(R.drawable.btn_share_default);

			vf.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out));
			vf.showNext();

			mShareBtnIsPressed = false;
		}
	}

	/**
	 * Closes an open share panel when the user swipes to the next poem, with rightward animations
	 * matching that swipe.
	 */
	private void changeShareBtnToDefalutSlideRight() {
		if (mShareBtnIsPressed)// button is active
		{
			ViewFlipper vf = (ViewFlipper) findViewById(R.id.loutFlipper);

			mShareBtn.setImageResource(R.drawable.btn_share_default);

			vf.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in));
			vf.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out));
			vf.showNext();

			mShareBtnIsPressed = false;
		}
	}

	/**
	 * 
	 * @param position
	 *            position in the poems array to create the PoemInfo object
	 *            accordingly
	 */
	private void initpoemInfo(int position) {
		// Stored before the lookup, so mCurrentPoem changes even when GROUP_IDS is null.
		mCurrentPoem = position;
		
		// Only the null-array case is caught here. onTouch checks the index against
		// GROUP_IDS.length before calling.
		try {
			mGroupId = GROUP_IDS[position];
		} catch (NullPointerException e) {
			// the GROUP_IDS were not set
			return;
		}

		// A group id of 0 leaves mPoemInfo as it was, which in onCreate means null, and the
		// activity then finishes.
		if (mGroupId != 0)
		{
			mPoemInfo = mBrowserMgr.getPoem(mGroupId);
		}
		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poem_activity);

		Intent i = getIntent();

		initView();

		// Here "_id" holds the position in GROUP_IDS, defaulting to 0, not a group id.
		initpoemInfo(i.getIntExtra("_id", 0));

		
		// mPoemInfo is still null when GROUP_IDS is null, when the id is 0, or when getPoem
		// returned null. Everything below dereferences it.
		if(mPoemInfo == null){
			this.finish();
		}else{
			// bookmarks mode: keep the bookmark browser in sync with the current poem
			if (getIntent().getIntExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_POEMS) == PoemActivity.MODE_BOOKMARKS) {
				if (mGroupId != 0) {
					// Aligns the bookmark browser's current index with the opened position, so
					// later bookmark swipes continue from this poem.
					BrowserManager.WidgetPoemBrowser widgetBrowser = mBrowserMgr.getWidgetBrowser(BrowserManager.BrowseType.WIDGET_BOOKMARK, true);
					widgetBrowser.setCurPoemIndex(mCurrentPoem);
				}
			}

			drawRateBar();
			drawBookmarkIcon();
			drawUserRateImage();

			poemAlignerMethod = PoemAlignManager.APPLY_METHOD_LAST;
			mPoemInfo.createKashidaJustifier(this, FontUtils.getPoemtextTypeface(), -1, poemAlignerMethod);

			// The usable width is computed once and cached in Constants: screen width minus the
			// margin on both sides, rounded to the nearest pixel. For a 720 px screen and a 15.75
			// px margin this gives (int)(720 - 31.5 + 0.5) = 689.
			if (Constants.activityWidth == -1) {
				DisplayMetrics dm = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(dm);

				float totalMargins = this.getResources().getDimension(R.dimen.poemActivityMargins) * 2;

				Constants.activityWidth = (int) (dm.widthPixels - totalMargins + 0.5f);

				Log.i("debugs", "width is : " + Constants.activityWidth);
			}

			// The same call is repeated in onStart and on each slide, always with the cached width
			// and the 10 and 50 percent limits.
			mPoemInfo.createController(this, Constants.activityWidth, WIDTH_MIN_PERCENTAGE, WIDTH_MAX_PERCENTAGE);

			// Listeners are set only when a poem exists, because every handler reads mPoemInfo.
			registerListeners();
		}

	}
	
	@Override
	protected void onResume() {
		if (GROUP_IDS == null) {
			this.finish();
		}
		super.onResume();
	}

	private void initView() {
		mBrowserMgr = BrowserManager.getInstance(this);

		// The widget's own previous and next buttons are hidden, since navigation here is by
		// swiping.
		ImageButton nextNavigationButton = (ImageButton) findViewById(R.id.btnWidgetNext);
		nextNavigationButton.setVisibility(View.GONE);

		ImageButton previousNavigationButton = (ImageButton) findViewById(R.id.btnWidgetPrevious);
		previousNavigationButton.setVisibility(View.GONE);

		mBookmarkBtn = (ImageButton) findViewById(R.id.activityBookBtn);
		mBookmarkBtn.setVisibility(View.VISIBLE);

		mLinear = (LinearLayout) findViewById(R.id.poemActLnrPoemsGroup);

		mLinearMain = (LinearLayout) findViewById(R.id.lnrMain);

		mInfoBtn = (ImageButton) findViewById(R.id.btnWidgetPoemInfo);

		mShareBtn = (ImageButton) findViewById(R.id.btnWidgetShare);

		mLikeBar = (ImageView) findViewById(R.id.imgLikeRatio);
		mDislikeBar = (ImageView) findViewById(R.id.imgDislikeRatio);

		mLikeText = (TextView) findViewById(R.id.txtLikeCount);
		mDisLikeText = (TextView) findViewById(R.id.txtDislikeCount);

		mLikeBtn = (ImageButton) findViewById(R.id.btnWidgetLike);
		mDisLikeBtn = (ImageButton) findViewById(R.id.btnWidgetDislike);

		mFaceImgBtn = (ImageButton) findViewById(R.id.btnWidgetShareFacebook);
		mTwittImgBtn = (ImageButton) findViewById(R.id.btnWidgetShareTwitter);
		mSMSImgBtn = (ImageButton) findViewById(R.id.btnWidgetShareSMS);
		mMailImgBtn = (ImageButton) findViewById(R.id.btnWidgetShareMail);

		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);

		poemsFlipper = (ViewFlipper) findViewById(R.id.poemFlipper);

		// The share panel starts closed, which keeps this flag in step with the share button
		// image.
		mShareBtnIsPressed = false;

		// Fonts are set up only once. The flag passed is true when the user is not using custom
		// fonts.
		if (FontUtils.requiresSetup()) {
			FontUtils.setup(getApplicationContext(), !UserSettings.getInstance(PoemActivity.this.getApplicationContext()).isUsingCustomFonts());
		}

	}

	private void registerListeners() {
		mBookmarkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only when setBookmarkState returns true is the icon redrawn and the bookmark
				// browser, if getWidgetBrowser returns one, marked to refresh its list.
				if (mBrowserMgr.setBookmarkState(mPoemInfo)) {

					drawBookmarkIcon();
					BrowserManager.WidgetPoemBrowser poemBrowser = mBrowserMgr.getWidgetBrowser(BrowserManager.BrowseType.WIDGET_BOOKMARK, false);
					if (poemBrowser != null) {
						poemBrowser.setRequiresRefresh(true);
					}

				}

			}
		});

		mLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The user's rate is stored first. Then the button images and the community bar
				// are both redrawn, since the counts may have changed.
				mBrowserMgr.setUserRate(mPoemInfo, BrowserManager.UserRate.LIKE);
				drawUserRateImage();
				drawRateBar();
			}
		});

		mDisLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBrowserMgr.setUserRate(mPoemInfo, BrowserManager.UserRate.DISLIKE);
				drawUserRateImage();
				drawRateBar();

			}
		});

		mInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), InfoActivity.class);
				// Here "_id" carries the group id, unlike the position this activity reads from
				// its own "_id".
				i.putExtra("_id", mPoemInfo.getGroupId());
				startActivity(i);
			}
		});

		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the share panel. Opening shows the previous child with rightward
				// animations and the pressed image; closing shows the next child with leftward
				// animations.
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.loutFlipper);
				if (mShareBtnIsPressed)// button is active
				{
					mShareBtn.setImageResource(R.drawable.btn_share_default);

					vf.setInAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_left_in));
					vf.setOutAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_left_out));
					vf.showNext();

					mShareBtnIsPressed = false;
				} else {
					mShareBtn.setImageResource(R.drawable.btn_share_pressed);

					vf.setInAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_right_in));
					vf.setOutAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_right_out));
					vf.showPrevious();

					mShareBtnIsPressed = true;

				}

			}
		});

		mFaceImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Facebook and mail share the poem as an image, while Twitter and SMS share it as
				// text.
				startShareActivity(ShareActivity.ACTION_SHARE_FACEBOOK, ShareManager.ShareType.IMAGE);
			}
		});

		mTwittImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShareActivity(ShareActivity.ACTION_SHARE_TWITTER, ShareManager.ShareType.TEXT);

			}
		});

		mSMSImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShareActivity(ShareActivity.ACTION_SHARE_SMS, ShareManager.ShareType.TEXT);
			}
		});

		mMailImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShareActivity(ShareActivity.ACTION_SHARE_MAIL, ShareManager.ShareType.IMAGE);

			}
		});

		// The scroll view and the outer layout both feed onTouch, so swipes and scrolling work on
		// either of them.
		mScrollView.setOnTouchListener(this);
		mLinearMain.setOnTouchListener(this);
	}

	private void startShareActivity(String action, ShareManager.ShareType type) {
		// The controller is refreshed before ShareActivity starts. ShareActivity receives only the
		// group id, the share type's ordinal and an action naming the target service.
		mPoemInfo.refreshController();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ShareActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.setAction(action);
		i.putExtra(ShareActivity.EXTRA_POEM_INFO_ID, mPoemInfo.getGroupId());
		i.putExtra(ShareActivity.EXTRA_SHARE_TYPE, type.ordinal());
		startActivity(i);
	}

	@Override
	protected void onStart() {
		// Runs on every start, including a return from InfoActivity or ShareActivity. The poem is
		// reloaded by mGroupId and its text is written again with the current rating and bookmark
		// state.
		fadeAnimation(R.anim.fade_out);

		mPoemInfo = mBrowserMgr.getPoem(mGroupId);

		mPoemInfo.createKashidaJustifier(this, FontUtils.getPoemtextTypeface(), -1, poemAlignerMethod);
		mPoemInfo.createController(this, Constants.activityWidth, WIDTH_MIN_PERCENTAGE, WIDTH_MAX_PERCENTAGE);

		drawRateBar();

		drawBookmarkIcon();

		drawUserRateImage();

		writePoems();
		super.onStart();
	}

	/**
	 * With the given animation type it will draw this animation on all main
	 * view
	 */
	private void fadeAnimation(int animationType) {
		// Resetting the animation and clearing the old one first makes each start replay the fade
		// from its beginning.
		Animation animation = AnimationUtils.loadAnimation(PoemActivity.this, animationType);
		animation.reset();
		LinearLayout ll = (LinearLayout) findViewById(R.id.poemActLnrPoemsGroup);
		ll.clearAnimation();
		ll.startAnimation(animation);

	}

	private void writePoems() {
		// Writes into mLinear, which after a swipe points to the layout of the most recently
		// inflated page.
		mPoemInfo.writeToParent(mLinear);
		drawInfoBtn();
	}

	private void drawInfoBtn() {
		// The button is enabled at full opacity only when the poem has an about text. Otherwise it
		// is disabled and dimmed to alpha 100 of 255.
		if (mPoemInfo.hasAbout()) {
			mInfoBtn.setEnabled(true);
			mInfoBtn.setAlpha(255);
		} else {
			mInfoBtn.setEnabled(false);
			mInfoBtn.setAlpha(100);
		}
	}

	/**
	 * Shows the newly selected poem on a fresh poem_activity_view page. mScrollView and mLinear
	 * are pointed at that page, so scrolling and later writes act on the visible poem.
	 */
	private void slideRight() {
		// inflate a new poem view and flip to it
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View poemView = factory.inflate(R.layout.poem_activity_view, null);

		mScrollView = (ScrollView) poemView.findViewById(R.id.scroll);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		mScrollView.setLayoutParams(lp);
		mScrollView.setOnTouchListener(this);

		LinearLayout poemPhrases = (LinearLayout) poemView.findViewById(R.id.poemActLnrPoemsGroup);
		mLinear = poemPhrases;

		// The justifier and controller are rebuilt for each new page before the text is written
		// into it.
		mPoemInfo.createKashidaJustifier(this, FontUtils.getPoemtextTypeface(), -1, poemAlignerMethod);
		mPoemInfo.createController(this, Constants.activityWidth, WIDTH_MIN_PERCENTAGE, WIDTH_MAX_PERCENTAGE);

		mPoemInfo.writeToParent(poemPhrases);

		poemsFlipper.addView(poemView);
		poemsFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in));
		poemsFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_out));
		poemsFlipper.showNext();
		// After showNext the new page is the displayed child, and the child just before it is the
		// old page, which is removed. For example, children [old] become [old, new] after addView;
		// showNext displays index 1, and removeViewAt(0) leaves [new].
		poemsFlipper.removeViewAt(poemsFlipper.getDisplayedChild() - 1);

		changeShareBtnToDefalutSlideRight();

	}

	/**
	 * Works like slideRight for the previous poem. It differs only in the leftward animations and
	 * the share-panel call, and it still uses showNext because the new page is always appended
	 * last.
	 */
	private void slideLeft() {
		// inflate a new poem view and flip to it
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View poemView = factory.inflate(R.layout.poem_activity_view, null);
		mScrollView = (ScrollView) poemView.findViewById(R.id.scroll);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setHorizontalScrollBarEnabled(false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		mScrollView.setLayoutParams(lp);
		mScrollView.setOnTouchListener(this);

		LinearLayout poemPhrases = (LinearLayout) poemView.findViewById(R.id.poemActLnrPoemsGroup);
		mLinear = poemPhrases;

		mPoemInfo.createKashidaJustifier(this, FontUtils.getPoemtextTypeface(), -1, poemAlignerMethod);
		mPoemInfo.createController(this, Constants.activityWidth, WIDTH_MIN_PERCENTAGE, WIDTH_MAX_PERCENTAGE);

		mPoemInfo.writeToParent(poemPhrases);

		poemsFlipper.addView(poemView);
		poemsFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in));
		poemsFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_out));
		poemsFlipper.showNext();
		poemsFlipper.removeViewAt(poemsFlipper.getDisplayedChild() - 1);

		changeShareBtnToDefalutSlideLeft();

	}

	private void drawRateBar() {

		// Index 0 is the like count and index 1 the dislike count. getCommunityRateRatio splits
		// the rating_ratio resource value between them, and the two results become the bar widths
		// in pixels.
		int[] nCommunityRate = mPoemInfo.getCommunityRate();

		int RANGE = this.getResources().getInteger(R.integer.rating_ratio);

		int[] ratio = PoemInfo.getCommunityRateRatio(nCommunityRate, RANGE);

		mLikeBar.getLayoutParams().width = ratio[0];
		mDislikeBar.getLayoutParams().width = ratio[1];

		mLikeText.setText(String.valueOf(nCommunityRate[0]));
		mDisLikeText.setText(String.valueOf(nCommunityRate[1]));
	}

	private void drawBookmarkIcon() {
		if (mPoemInfo.isBookmark()) {
			mBookmarkBtn.setImageResource(R.drawable.btn_bookmark_on);
		} else {
			mBookmarkBtn.setImageResource(R.drawable.btn_bookmark_off);
		}
	}

	private void drawUserRateImage() {

		int nUserRate = mPoemInfo.getUserRate();

		// The stored rate is compared with the UserRate ordinals. Any other value shows both
		// buttons in their default image.
		if (nUserRate == BrowserManager.UserRate.LIKE.ordinal()) {
			mLikeBtn.setImageResource(R.drawable.btn_like_pressed);
			mDisLikeBtn.setImageResource(R.drawable.btn_dislike_default);
		} else if (nUserRate == BrowserManager.UserRate.DISLIKE.ordinal()) {
			mLikeBtn.setImageResource(R.drawable.btn_like_default);
			mDisLikeBtn.setImageResource(R.drawable.btn_dislike_pressed);
		} else {
			mLikeBtn.setImageResource(R.drawable.btn_like_default);
			mDisLikeBtn.setImageResource(R.drawable.btn_dislike_default);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downXValue = event.getX();
			downYValue = event.getY();

			break;
		case MotionEvent.ACTION_UP:
			// Swipe test with a 100 px threshold. Pressing at x=50 and releasing at x=200 moves
			// 150 px right and shows the next poem; releasing at x=120 moves only 70 px and
			// changes nothing.
			float currentX = event.getX();
			// a horizontal move of more than 100 pixels counts as a swipe
			if (downXValue < currentX - 100) {
				
				
				// In bookmark mode the bookmark browser supplies the next poem. If it returns
				// null, nothing changes.
				if (getIntent().getIntExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_POEMS) == PoemActivity.MODE_BOOKMARKS) {
					
					PoemInfo pi = mBrowserMgr.getWidgetPoem(BrowserManager.BrowseType.WIDGET_BOOKMARK, true);
					if(pi != null){
						mPoemInfo = pi;
						mGroupId = pi.getGroupId();
						drawRateBar();
						drawBookmarkIcon();
						drawUserRateImage();
						slideRight();
					}
					
				} else {

					// Moves forward only when a later index exists, so the last poem stays on
					// screen.
					if ((mCurrentPoem + 1) < GROUP_IDS.length) {
						mCurrentPoem++;
						// initpoemInfo updates mGroupId and mPoemInfo before the redraws and the
						// slide read them.
						initpoemInfo(mCurrentPoem);

						drawRateBar();
						drawBookmarkIcon();
						drawUserRateImage();
						slideRight();

					}

				}

			}
			// A release more than 100 px left of the press goes to the previous poem.
			if (downXValue - 100 > currentX) {
				if (getIntent().getIntExtra(PoemActivity.EXTRA_MODE, PoemActivity.MODE_POEMS) == PoemActivity.MODE_BOOKMARKS) {
					PoemInfo pi = mBrowserMgr.getWidgetPoem(BrowserManager.BrowseType.WIDGET_BOOKMARK, false);
					if(pi != null){
						mPoemInfo = pi;
						mGroupId = pi.getGroupId();
						drawRateBar();
						drawBookmarkIcon();
						drawUserRateImage();
						slideLeft();
					}
					
				} else {
					// Keeps the index at 0 or above, so the first poem stays on screen.
					if ((mCurrentPoem - 1) >= 0) {
						mCurrentPoem--;
						initpoemInfo(mCurrentPoem);
						
						drawRateBar();
						drawBookmarkIcon();
						drawUserRateImage();
						slideLeft();

					}

				}

			}
			// Runs after every release, because either branch above may have changed the poem.
			drawInfoBtn();

			break;

		case MotionEvent.ACTION_MOVE:
			// Each move event scrolls a fixed 15 px, whatever the distance moved. A finger below
			// its press point scrolls up; anywhere else it scrolls down.
			if (downYValue < event.getY()) {
				mScrollView.smoothScrollBy(0, -15);
			} else {
				mScrollView.smoothScrollBy(0, 15);
			}
			break;
		}
		// Returning true consumes every event, so the scroll view's own touch handling does not
		// run and the fixed steps above are the only vertical scrolling.
		return true;
	}

	@Override
	protected void onPause() {
		// Sets CategoryActivity's shared restart flag to ACTIVITY_DONT_RESTART each time this
		// activity pauses.
		CategoryActivity.restartActivity = CategoryActivity.ACTIVITY_DONT_RESTART;
		super.onPause();
	}

}
