/*
 * Runs a home-screen app widget that shows one poem at a time, with navigation, rating, bookmark,
 * share and mode controls. Each start intent carries an action and a mode: onStartCommand queues
 * them on a main-thread Handler, doWidgetAction picks the poem through BrowserManager, and
 * updateWidget builds RemoteViews, wires every button back to this service with its own action,
 * and pushes the views to AppWidgetManager. The current poem, mode, share-bar flag and action stay
 * in fields between starts. Some steps chain by starting the service again, for example an update
 * with no saved poem or a poem too wide to fit, and a daily alarm fires automatic navigation at
 * midnight.
 */
package com.solroren.quotes.ui.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.browse.BrowserManager.BrowseType;
import com.solroren.quotes.browse.BrowserManager.UserRate;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.share.ShareActivity;
import com.solroren.quotes.share.ShareManager;
import com.solroren.quotes.textadj.LettersHelper;
import com.solroren.quotes.textadj.PoemAlignManager;
import com.solroren.quotes.ui.activities.InfoActivity;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.update.UpdatesService;
import com.solroren.quotes.utils.AlignmentManager;
import com.solroren.quotes.utils.BitmapUtils;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A started service that is never bound, so its fields last only while the process keeps it alive;
 * rate, bookmark, share and info actions work on whatever poem the last navigation or update left
 * in mCurPoemInfo.
 */
public class PoemsWidgetService extends Service {

	// Keys for extra params supplied when starting the service
	public static final String EXTRA_MODE = "com.solroren.quotes.widget.extra.MODE";
	/**
	 * Read only by the NAVIGATE_NEXT branch, and a missing extra reads as 0, the manual mode; the
	 * auto value raises the fetch attempts in poems mode from 1 to 10 and switches to the
	 * three-argument getWidgetPoem call.
	 */
	public static final String EXTRA_NAVIGATE_MODE = "com.solroren.quotes.widget.extra.NAVIGATE_MODE";
	private static final String EXTRA_LAYOUT_ID = "com.solroren.quotes.widget.extra.LAYOUT_ID";
	/**
	 * A positive value makes doWidgetAction load that poem directly instead of the saved one;
	 * linkButtons adds it to the poem-specific buttons only while a current poem exists, and an
	 * absent extra reads as 0, which falls back to the saved state.
	 */
	private static final String EXTRA_POEM_ID = "com.solroren.quotes.widget.extra.POEM_ID";

    // Possible widget modes
    public static final int MODE_POEMS = 0;
    /**
     * The mode value is also the key UserSettings uses, so each mode keeps its own saved poem id.
     */
    public static final int MODE_BOOKMARKS = 1;

    // Possible navigation modes
    public static final int NAVIGATE_MODE_MANUAL = 0;
    /**
     * Set by the midnight alarm chain and by createPoemsContent when it requests a replacement for
     * a poem that does not fit.
     */
    public static final int NAVIGATE_MODE_AUTO = 1;

    // Widget layout Ids
    public static final int LAYOUT_MODE_POEMS = R.layout.poem_widget_layout;

	// Widget actions
	public static final String ACTION_UPDATE = "com.solroren.quotes.widget.action.UPDATE";
	/**
	 * Action of the repeating alarm's PendingIntent; only updateNextAlarm builds it.
	 */
	private static final String ACTION_NAVIGATE_AUTO_NEXT = "com.solroren.quotes.widget.action.AUTO_NEXT";
	/**
	 * Handling this action schedules the daily alarm; a second request replaces the earlier alarm
	 * because the PendingIntent is rebuilt with the same intent, request code 0 and
	 * FLAG_CANCEL_CURRENT.
	 */
	public static final String ACTION_NAVIGATE_AUTO = "com.solroren.quotes.widget.action.AUTO";
	public static final String ACTION_NAVIGATE_NEXT = "com.solroren.quotes.widget.action.NEXT";
	/**
	 * Moves back in poem history or to the previous bookmark, depending on the mode carried with
	 * the request.
	 */
	private static final String ACTION_NAVIGATE_PREV = "com.solroren.quotes.widget.action.PREV";
	private static final String ACTION_RATE_LIKE = "com.solroren.quotes.widget.action.RATE_LIKE";
	private static final String ACTION_RATE_DISLIKE = "com.solroren.quotes.widget.action.RATE_DISLIKE";
	private static final String ACTION_SET_BOOKMARK = "com.solroren.quotes.widget.action.SET_BOOKMARK";
	private static final String ACTION_AUTHOR_SCREEN = "com.solroren.quotes.widget.action.AUTHOR_SCREEN";
	private static final String ACTION_CATEGORY_SCREEN = "com.solroren.quotes.widget.action.CATEGORY_SCREEN";
	private static final String ACTION_POEM_INFO_SCREEN = "com.solroren.quotes.widget.action.POEM_INFO";
	/**
	 * Toggles the share-types bar on each request; shareCurrentPoem sends it again after launching
	 * a share, which closes the bar.
	 */
	private static final String ACTION_SHARE = "com.solroren.quotes.widget.action.SHARE";
	/**
	 * The four share-target actions each map to a ShareActivity action; the SMS one sends the TEXT
	 * share type and the other three send IMAGE.
	 */
	private static final String ACTION_SHARE_FACEBOOK = "com.solroren.quotes.widget.action.SHARE_FACEBOOK";
	private static final String ACTION_SHARE_TWITTER = "com.solroren.quotes.widget.action.SHARE_TWITTER";
	private static final String ACTION_SHARE_MAIL = "com.solroren.quotes.widget.action.SHARE_MAIL";
	private static final String ACTION_SHARE_SMS = "com.solroren.quotes.widget.action.SHARE_SMS";
	/**
	 * The two mode actions reset the share bar and restart the service with ACTION_UPDATE in the
	 * chosen mode, so the redraw happens in a later handler run.
	 */
	private static final String ACTION_MODE_POEMS = "com.solroren.quotes.widget.action.MODE_POEMS";
	private static final String ACTION_MODE_BOOKMARKS = "com.solroren.quotes.widget.action.MODE_BOOKMARKS";

	// Display constants
	public static final int WIDTH_MAX_PERCENTAGE = 15;
	/**
	 * Both percentages go to PoemInfo.createController together with widgetWidth.
	 */
	public static final int WIDTH_MIN_PERCENTAGE = 5;
	
	// Init to -1 so that it is not equal to 0 while calculating in first time
	public static int widgetWidth = -1;
	

	/**
	 * Passed to createKashidaJustifier for every poem; being static, one value applies to every
	 * widget render in the process.
	 */
	public static int widgetKashedaApplyMethod = PoemAlignManager.APPLY_METHOD_LAST;

	private final int CONTENT_POEMS = 0;

	/**
	 * The only message code the handler acts on.
	 */
	private final int UPDATE_WIDGET_MSG = 0;

	/**
	 * Assigned on each start in onStartCommand, not in onCreate.
	 */
	private UserSettings mSettings;
	/**
	 * Singleton taken in onCreate and cleared in onDestroy; it holds the browsing history and the
	 * bookmark browser state that navigation depends on.
	 */
	private BrowserManager mBrowserMgr;
	/**
	 * The poem on display, or null when nothing is shown; linkButtons also reads it to attach the
	 * poem id to button intents.
	 */
	private PoemInfo mCurPoemInfo;
	/**
	 * Written by onStartCommand and then restored from msg.arg1 by the handler before each action,
	 * so every queued action runs in the mode of its own start.
	 */
	private int mMode = MODE_POEMS;
	/**
	 * When true the rating bar is replaced by the share-types bar and the share icon uses its
	 * pressed image.
	 */
	private boolean mIsShareTypesShown;
	private String mCallerAction;
	/**
	 * Set at the start of doWidgetAction; createPoemsContent compares it against the navigation
	 * actions to decide whether to record history or request another poem.
	 */
	private String mAction = "";
	
	/**
	 * Built without an explicit Looper, so it binds to the thread creating the service, the main
	 * thread, and handles the queued starts one by one in order.
	 */
	private final Handler mWidgetUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	 switch (msg.what) {
        	 
                case UPDATE_WIDGET_MSG:
                	// mMode may have been overwritten by starts that arrived after this message
                	// was queued, so it is restored from the value saved with the message.
                	mMode = msg.arg1;
                	// The bundle and the action string travel in the message itself rather than
                	// being read back from fields.
                	doWidgetAction(msg.getData(), (String) msg.obj);

                default:
                    break;
            }
        }

    };

	@Override
	public void onCreate() {

		// The browser manager is fetched once per service instance and reused by every action.
		mBrowserMgr = BrowserManager.getInstance(this);
		
		// Font setup runs once per process; the flag passed is the negation of the user's
		// custom-font setting.
		if(FontUtils.requiresSetup()){
			FontUtils.setup(getApplicationContext(),
					!UserSettings.getInstance(getApplicationContext()).isUsingCustomFonts());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart can deliver a null intent, in which case nothing is queued.
		if (intent != null) {
			
			// widgetWidth is static and starts at -1, so this measurement runs only on the first
			// start in the process.
			if (widgetWidth == -1) {
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(getApplicationContext());
				// Reads the first placed widget's provider info only to log its minWidth; with no
				// placed widget, ids[0] throws and the catch sets 0.
				int[] ids = appWidgetManager
						.getAppWidgetIds(new ComponentName(
								getApplicationContext(),
								PoemWidgetProvider.class));
				AppWidgetProviderInfo appWidgetInfo = null;
				try {
					appWidgetInfo = appWidgetManager.getAppWidgetInfo(ids[0]);
					Log.d("Quotes", "Widget width = " + appWidgetInfo.minWidth);
				} catch (Exception e) {
					widgetWidth = 0;
				}

				// The width used for layout comes from the widgetArea dimension in pixels,
				// truncated to int, replacing any value set just above.
				widgetWidth = (int) getResources().getDimension(R.dimen.widgetArea);
				
			}
			
			// UserSettings is a shared instance; the handler reads saved ids and indexes from it.
			mSettings = UserSettings.getInstance(this);

			// The action and the mode go with the message, so each start is handled with its own
			// even when later starts arrive before it is handled.
			mCallerAction = intent.getAction();

			Bundle extras = intent.getExtras();

			// Get requested mode
			mMode = extras != null ? extras.getInt(EXTRA_MODE) : MODE_POEMS;
			
             // Post the requested action to the handler
             Message msg = Message.obtain(mWidgetUpdateHandler, UPDATE_WIDGET_MSG);
             msg.setData(extras);
             msg.obj = mCallerAction;
             msg.arg1 = mMode;
             // Queued rather than run inline, so onStartCommand returns at once and the work runs
             // later on the handler's thread.
             mWidgetUpdateHandler.sendMessage(msg);
		}
		// START_STICKY asks the system to recreate the service after it is killed, which can bring
		// the null intent checked above.
		return START_STICKY;
	}

	/**
	 * Resolves the current poem first, then dispatches on the action; most branches end in
	 * updateWidget, while others start an activity or restart this service with a follow-up action
	 * that does the drawing.
	 */
	private void doWidgetAction(Bundle extras, String sAction) {

		int nNavigateMode = 0;
		int nAttempts = 0;
		int nAttempt = 0;
		
		long nPoemGroupId = 0;
		
		mAction = sAction;

		if (extras != null) {
			nPoemGroupId = extras.getLong(EXTRA_POEM_ID);
		}

		// An explicit poem id from a button intent wins over the saved position.
		if (nPoemGroupId > 0) {
			// Poem id is passed
			mCurPoemInfo = mBrowserMgr.getPoem(nPoemGroupId);
		} else {
			// Poem id is not passed, so get recent saved id
			nPoemGroupId = mSettings.getCurPoemGroupId(mMode);
		
			// In bookmarks mode the saved id is not used to load a poem; the bookmark browser's
			// current poem replaces mCurPoemInfo only when it differs by group id.
			if (mMode == MODE_BOOKMARKS) {
				// Browsing bookmarks
				
				BrowserManager.WidgetPoemBrowser poemBrowser = mBrowserMgr.
						getWidgetBrowser(BrowseType.WIDGET_BOOKMARK, true);
				
				if (poemBrowser != null){
					PoemInfo poemInfo = poemBrowser.getCurrentPoem();
					if ((poemInfo != null) && 
							((mCurPoemInfo== null) || (mCurPoemInfo.getGroupId() != poemInfo.getGroupId()))){
						mCurPoemInfo = poemInfo;
					}
				}
			} else {
				// Dynamic user history
				if (nPoemGroupId != -1) {
					// Get last poem shown
					mCurPoemInfo = mBrowserMgr.getPoem(nPoemGroupId);
				}
			}
		}

		// Update redraws the saved position, or starts a first navigation when there is none.
		if (ACTION_UPDATE.equals(sAction)) {
			if (mMode == MODE_POEMS) {
				// With no saved poem, a NAVIGATE_NEXT start is queued and that later run draws the
				// widget; nothing is drawn here.
				if (nPoemGroupId == -1) {
					// No current saved poem in user history
					// Browse to the first available poem in user history
					Intent nextIntent = new Intent(ACTION_NAVIGATE_NEXT, null, this,
							PoemsWidgetService.class);
					nextIntent.putExtra(PoemsWidgetService.EXTRA_MODE, MODE_POEMS);
					startService(nextIntent);
				} else {
					updateWidget(mCurPoemInfo);
				}
			} else if (mMode == MODE_BOOKMARKS) {
				// -1 marks no bookmark browsing session, so navigation to the first bookmark is
				// requested instead of a redraw.
				int nCurPoemIndex = mSettings.getCurBookmarkPoemIndex();

				if (nCurPoemIndex == -1) {
					// No current short browsing session
					// Browse to the first bookmark poem in short browsing
					// session
					Intent nextIntent = new Intent(ACTION_NAVIGATE_NEXT, null, this,
							PoemsWidgetService.class);
					nextIntent.putExtra(PoemsWidgetService.EXTRA_MODE, MODE_BOOKMARKS);
					startService(nextIntent);
				} else {
					// Get last poem shown in short browsing of bookmark
					BrowserManager.WidgetPoemBrowser poemBrowser =
							mBrowserMgr.getWidgetBrowser(BrowseType.WIDGET_BOOKMARK, true);
					
					// Cleared first so a missing bookmark browser leads updateWidget into its
					// no-poem path.
					mCurPoemInfo = null;
					if (poemBrowser != null){
						mCurPoemInfo = poemBrowser.getCurrentPoem();
					}
					
					updateWidget(mCurPoemInfo);
				}
			}
		} else if (ACTION_NAVIGATE_AUTO.equals(sAction)) {
			// Set auto update alarm
			setNextAlarm();
		} else if (ACTION_NAVIGATE_AUTO_NEXT.equals(sAction)) {
		
			// start updates service
			Intent serviceIntent = new Intent(this, UpdatesService.class);
			// Starts a sync in UpdatesService on each alarm, before moving to the next poem.
			serviceIntent.setAction("solroren.intent.action.START_UPDATES");
			serviceIntent.putExtra(UpdatesService.EXTRA_UPDATE_TYPE, UpdatesService.UPDTAE_SYNC);
			startService(serviceIntent);

			// Browse to the next available poem
			Intent nextIntent = new Intent(ACTION_NAVIGATE_NEXT, null, this,
					PoemsWidgetService.class);
			// Always poems mode with auto navigation, so the next run retries up to 10 times to
			// obtain a poem.
			nextIntent.putExtra(PoemsWidgetService.EXTRA_MODE, MODE_POEMS);
			nextIntent.putExtra(PoemsWidgetService.EXTRA_NAVIGATE_MODE,
					NAVIGATE_MODE_AUTO);
			startService(nextIntent);
		} else if (ACTION_NAVIGATE_NEXT.equals(sAction)) {

			
			
			if (extras != null) {
				// Button intents set this to manual; the alarm chain and createPoemsContent set it
				// to auto.
				nNavigateMode = extras.getInt(EXTRA_NAVIGATE_MODE);					
			}

			if (mMode == MODE_POEMS) {
				// Example: an alarm-driven request tries getWidgetPoem up to 10 times and stops at
				// the first non-null poem; a tap tries once.
				if (nNavigateMode == NAVIGATE_MODE_AUTO) {
					// automatic navigation: retry several times
					// until a poem is fetched
					nAttempts = 10;
				} else {
					// user operation, fetch the poem
					nAttempts = 1;
					
				}
				
				for (nAttempt = 0; nAttempt < nAttempts; nAttempt++) {
					if (nNavigateMode == NAVIGATE_MODE_AUTO) {
						// The extra true argument is used only for automatic navigation.
						mCurPoemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_POEM, true, true);
					} else {
						mCurPoemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_POEM, true);
					}
													
					if (mCurPoemInfo != null) {
						// we have fetched a poem skip this loop
						break;
					}
				}
			} else if (mMode == MODE_BOOKMARKS) {
				// Bookmarks mode tries once, whatever the navigate mode.
				mCurPoemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_BOOKMARK, true);				
			}

			// The saved id lets a later ACTION_UPDATE restore this poem for the same mode.
			if (mCurPoemInfo != null) {
				mSettings.setCurPoemGroupId(mMode, mCurPoemInfo.getGroupId());
			}

			// Called even when no poem was found; updateWidget handles null.
			updateWidget(mCurPoemInfo);
		} else if (ACTION_NAVIGATE_PREV.equals(sAction)) {
			// Browsing through history
			if (mMode == MODE_POEMS) {
				// False asks the browser to step backwards.
				mCurPoemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_POEM, false);
			} else if (mMode == MODE_BOOKMARKS) {
				mCurPoemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_BOOKMARK, false);
			}

			if (mCurPoemInfo != null) {
				mSettings.setCurPoemGroupId(mMode, mCurPoemInfo.getGroupId());
			}

			updateWidget(mCurPoemInfo);
		} else if (ACTION_RATE_LIKE.equals(sAction)) {
			// The widget is redrawn only when setUserRate reports success, so the rating icons
			// match stored state.
			if (mCurPoemInfo != null) {
				boolean bRetVal = mBrowserMgr.setUserRate(mCurPoemInfo, UserRate.LIKE);
				if (bRetVal) {
					updateWidget(mCurPoemInfo);
				}
			}
		} else if (ACTION_RATE_DISLIKE.equals(sAction)) {
			if (mCurPoemInfo != null) {
				boolean bRetVal = mBrowserMgr.setUserRate(mCurPoemInfo,
						UserRate.DISLIKE);
				if (bRetVal) {
					updateWidget(mCurPoemInfo);
				}
			}
		} else if (ACTION_SET_BOOKMARK.equals(sAction)) {
			if (mCurPoemInfo != null) {
				// On success the bookmark browser is flagged for refresh, so its list reflects the
				// change the next time it is loaded.
				boolean bRetVal = mBrowserMgr.setBookmarkState(mCurPoemInfo);
				if (bRetVal) {

					// Mark bookmark browser to be reloaded next time
					
					BrowserManager.WidgetPoemBrowser poemBrowser =
							mBrowserMgr.getWidgetBrowser(BrowseType.WIDGET_BOOKMARK, false);
					
					if (poemBrowser != null){
						poemBrowser.setRequiresRefresh(true);
					}
					
					// In bookmarks mode the display moves to the next bookmark, else the previous
					// one, else to none, which draws the empty-bookmarks message when the browser
					// is empty.
					if (mMode == MODE_BOOKMARKS) {

						// Move to an adjacent bookmark, or to none if there is no other
						if (mBrowserMgr.hasNextBookmark()) {
							mCurPoemInfo = poemBrowser.getNextPoem();
						} else if (mBrowserMgr.hasPrevBookmark()) {
							mCurPoemInfo = poemBrowser.getPreviousPoem();
						} else {
							mCurPoemInfo = null;
						}
					}

					updateWidget(mCurPoemInfo);
				}
			}
		} else if (ACTION_AUTHOR_SCREEN.equals(sAction)) {
			// With no current poem the screen is opened with id -1 and a null name.
			long nAuthorID = -1;
			String sAuthorName = null;
			if (mCurPoemInfo != null) {
				nAuthorID = mCurPoemInfo.getPoetInfo().getId();
				sAuthorName = mCurPoemInfo.getPoetInfo().getName();
			}

			// Launch Author screen
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context;
			// SINGLE_TOP reuses the activity if it is already on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tab index 1 is sent for the author screen; the category branch sends 2 in poems mode
			// and 0 in bookmarks mode.
			intent.putExtra(MainActivity.EXTRA_TAB_INDEX, 1);
			intent.putExtra("com.solroren.quotes.widget.extra.ITEM_ID", nAuthorID);
			intent.putExtra("com.solroren.quotes.widget.extra.ITEM_NAME", sAuthorName);
			intent.putExtra(UpdatesService.EXTRA_UPDATE_INFO_REPONSE_TYPE, -1);
			startActivity(intent);
			
		} else if (ACTION_CATEGORY_SCREEN.equals(sAction)) {
			long nCategoryID = -1;
			String sCategoryName = null;
			if (mCurPoemInfo != null) {
				nCategoryID = mCurPoemInfo.getCategoryInfo().getId();
				sCategoryName = mCurPoemInfo.getCategoryInfo().getName();
			}

			// Launch category screen
			Intent intent = new Intent(this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			if (mMode == MODE_POEMS) {
				intent.putExtra(MainActivity.EXTRA_TAB_INDEX, 2);
			} else {
				intent.putExtra(MainActivity.EXTRA_TAB_INDEX, 0);
			}
			intent.putExtra("com.solroren.quotes.widget.extra.ITEM_ID", nCategoryID);
			intent.putExtra("com.solroren.quotes.widget.extra.ITEM_NAME", sCategoryName);
			intent.putExtra(UpdatesService.EXTRA_UPDATE_INFO_REPONSE_TYPE, -1);
			startActivity(intent);
		} else if (ACTION_POEM_INFO_SCREEN.equals(sAction)) {
			if (mCurPoemInfo != null) {
				Intent intent = new Intent(this, InfoActivity.class);
				// The info screen opens in a new task, is left out of recents and history, and
				// clears activities above an existing instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// The poem's group id is passed under the standard _id column key.
				intent.putExtra(BaseColumns._ID, mCurPoemInfo.getGroupId());
				startActivity(intent);
			}
		} else if (ACTION_SHARE.equals(sAction)) {
			// Without a current poem the share bar is not toggled.
			if (mCurPoemInfo != null) {
				
				// Toggle the current drawn layout
				mIsShareTypesShown = !mIsShareTypesShown;
				updateWidget(mCurPoemInfo);
			}
		} else if (ACTION_SHARE_FACEBOOK.equals(sAction)) {
			// Each share branch delegates to shareCurrentPoem, which also closes the share bar.
			shareCurrentPoem(ShareActivity.ACTION_SHARE_FACEBOOK,
					ShareManager.ShareType.IMAGE.ordinal());
		} else if (ACTION_SHARE_TWITTER.equals(sAction)) {
			shareCurrentPoem(ShareActivity.ACTION_SHARE_TWITTER,
					ShareManager.ShareType.IMAGE.ordinal());
		} else if (ACTION_SHARE_MAIL.equals(sAction)) {
			shareCurrentPoem(ShareActivity.ACTION_SHARE_MAIL,
					ShareManager.ShareType.IMAGE.ordinal());
		} else if (ACTION_SHARE_SMS.equals(sAction)) {
			// SMS shares text while the other targets share an image.
			shareCurrentPoem(ShareActivity.ACTION_SHARE_SMS,
					ShareManager.ShareType.TEXT.ordinal());
		} else if (ACTION_MODE_POEMS.equals(sAction)) {
			// Switching mode hides the share bar so the new mode opens with the rating bar.
			mIsShareTypesShown = false;

			Intent serviceIntent = new Intent(this, PoemsWidgetService.class);
			serviceIntent.setAction(ACTION_UPDATE);
			serviceIntent.putExtra(PoemsWidgetService.EXTRA_MODE,
					PoemsWidgetService.MODE_POEMS);
			startService(serviceIntent);
		} else if (ACTION_MODE_BOOKMARKS.equals(sAction)) {

			// The bookmark browser is refreshed before the switch, so the update that follows
			// reads the current bookmark list.
			BrowserManager.WidgetPoemBrowser poemBrowser =
					mBrowserMgr.getWidgetBrowser(BrowseType.WIDGET_BOOKMARK, true);
			
			if (poemBrowser != null){
				poemBrowser.refresh();
			}
			
			mIsShareTypesShown = false;

			// The mode switch itself happens in the queued ACTION_UPDATE run, which carries
			// MODE_BOOKMARKS as its mode.
			Intent serviceIntent = new Intent(this, PoemsWidgetService.class);
			serviceIntent.setAction(ACTION_UPDATE);
			serviceIntent.putExtra(PoemsWidgetService.EXTRA_MODE,
					PoemsWidgetService.MODE_BOOKMARKS);
			startService(serviceIntent);
		}
	}

	/**
	 * Does nothing when there is no current poem or its group id is -1; otherwise starts
	 * ShareActivity with the given action and share-type ordinal, then asks this service to toggle
	 * the share bar off.
	 */
	private void shareCurrentPoem(String sShareMethod, int nShareType) {
		if (mCurPoemInfo != null) {
			long nId = mCurPoemInfo.getGroupId();
			if (nId != -1) {
				Intent shareIntent = new Intent(this, ShareActivity.class);
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				shareIntent.setAction(sShareMethod);
				shareIntent.putExtra(ShareActivity.EXTRA_POEM_INFO_ID, nId);
				shareIntent.putExtra(ShareActivity.EXTRA_SHARE_TYPE, nShareType);

				// launch the activity
				startActivity(shareIntent);

				// Close share buttons bar from widget
				Intent i = new Intent(this, PoemsWidgetService.class);
				// ACTION_SHARE toggles, and the bar is open whenever one of its buttons was
				// tapped, so this request closes it.
				i.setAction(ACTION_SHARE);
				i.putExtra(PoemsWidgetService.EXTRA_MODE, mMode);
				startService(i);
			}
		}
	}

	/**
	 * Binding is not supported; the service works only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Destroying the service stops automatic navigation, saves user settings and clears the
	 * browser manager state.
	 */
	@Override
	public void onDestroy() {

		// Cancel next operation alarm
		cancleNextAlarm();
		
		// Update user settings
		mSettings.updateUserSettings(this);
		    
		mBrowserMgr.clear();
	}

	private void setNextAlarm() {
		// Set next operation alarm
		updateNextAlarm(false);
	}

	private void cancleNextAlarm() {
		// Cancel next operation alarm
		updateNextAlarm(true);
	}

	/**
	 * Setting and cancelling build the same intent with request code 0, so cancel matches the
	 * PendingIntent that set registered.
	 */
	private void updateNextAlarm(boolean bCancel) {

		Intent serviceIntent = new Intent(this, PoemsWidgetService.class);
		serviceIntent.setAction(ACTION_NAVIGATE_AUTO_NEXT);

		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (bCancel) {
			alarmManager.cancel(pendingIntent);
		} else {
			long nTime = 0;
			// 60 × 1000 × 24 × 60 = 86,400,000 ms, one day.
			long nInterval = 60 * 1000 * 24 * 60; // one day

			// Next midnight
			Calendar calendar = GregorianCalendar.getInstance();
			// Example: at 15:20:45 on the 9th, adding a day gives 15:20:45 on the 10th, and
			// zeroing hour, minute and second gives 00:00:00 on the 10th; milliseconds are not
			// reset, so they keep the current value.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			nTime = calendar.getTimeInMillis();
			// RTC_WAKEUP fires on wall-clock time and wakes the device, then repeats every 24
			// hours from that first midnight.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nTime,
					nInterval, pendingIntent);
		}
	}

	/**
	 * Builds a complete RemoteViews for the given poem, or for no poem, sets every button's state
	 * and icon, and then hands off to the RemoteViews overload to link buttons and push the
	 * result.
	 */
	private void updateWidget(PoemInfo poemInfo) {

		// The rating_ratio integer is the scale that community counts are mapped onto for the like
		// and dislike bar widths.
		int RANGE = getResources().getInteger(R.integer.rating_ratio);

		boolean bPoemExists = true;
		int nBookmarkIconId = R.drawable.ic_bookmark_off;
		int nShareIconId = R.drawable.btn_share_default;
		int nUserRate = 0;
		// Zero counts stand in when there is no poem.
		int[] nCommunityRate = new int[2];

		// Set view from a layout resource
		RemoteViews views = new RemoteViews(getPackageName(),
				LAYOUT_MODE_POEMS);

		// With no poem, the views are pushed with only button links and an early return, except in
		// bookmarks mode with an empty browser, which falls through to draw the empty message.
		if (poemInfo == null) {

			if (mMode == MODE_BOOKMARKS) {

				BrowserManager.WidgetPoemBrowser poemBrowser =
						mBrowserMgr.getWidgetBrowser(BrowseType.WIDGET_BOOKMARK, true);
				
				// From here bPoemExists is false only for an empty bookmark list.
				bPoemExists = ! poemBrowser.isEmpty();
				if (bPoemExists) {
					updateWidget(views);
					return;
				}
			} else {
				// In poems mode the previous button is hidden when there is no earlier history;
				// otherwise both arrows are shown.
				if ((mMode == MODE_POEMS)
						&& !mBrowserMgr.hasPreviousHistory()) {
					views.setViewVisibility(R.id.btnWidgetPrevious, View.GONE);
				} else if ((mMode == MODE_BOOKMARKS)
						&& mBrowserMgr.hasPrevBookmark()) {
					views.setViewVisibility(R.id.btnWidgetPrevious, View.GONE);
				} else if ((mMode == MODE_BOOKMARKS)
						&& mBrowserMgr.hasNextBookmark()) {
					views.setViewVisibility(R.id.btnWidgetNext, View.GONE);
				} else {
					views.setViewVisibility(R.id.btnWidgetPrevious, View.VISIBLE);
					views.setViewVisibility(R.id.btnWidgetNext, View.VISIBLE);
				}

				updateWidget(views);
				return;
			}
		} else {

			// Bookmark selected icon state
			if (poemInfo.isBookmark()) {
				nBookmarkIconId = R.drawable.ic_bookmark_on;
			}

			// Share toggle state
			if (mIsShareTypesShown) {
				nShareIconId = R.drawable.btn_share_pressed;
			}

			// The user rate is an int compared later with UserRate ordinals to pick the like and
			// dislike icons.
			nUserRate = poemInfo.getUserRate();
			// Index 0 holds the like count and index 1 the dislike count, as shown by the count
			// labels below.
			nCommunityRate = poemInfo.getCommunityRate();
		}

		// Calc community rating bar length
		int[] nCommunityRateRatio = PoemInfo.getCommunityRateRatio(
				nCommunityRate, RANGE);

		// After the early returns above, poemInfo is non-null here exactly when bPoemExists is
		// true.
		if (poemInfo != null) {
			// Old poem lines are removed before createPoemsContent adds the new ones to the same
			// container.
			views.removeAllViews(R.id.lnrPoems);

			// When the poem does not fit, nothing is pushed; createPoemsContent has already queued
			// a replacement request where the action allows it.
			if (!createPoemsContent(poemInfo, views)) {
				// text cannot fit, another poem has been requested instead
				return;
			}
			
			// Measures the poet name in the poem typeface at the author text size; the two values
			// are passed to createBitmapFromString as its width and height.
			int [] poetNameDimns = LettersHelper.getTextWidth(FontUtils.getPoemtextTypeface(),
									poemInfo.getPoetName(),
									getApplicationContext(),
									getResources().getDimensionPixelOffset(R.dimen.widget_author_text_size));
			
			// The poet name is shown as a bitmap rendered in the poem typeface rather than as
			// widget text.
			views.setImageViewBitmap(R.id.imgAuthor,
					AlignmentManager.createBitmapFromString(
							getApplicationContext(), 
							poetNameDimns[0], 
							poetNameDimns[1], 
							poemInfo.getPoetName(), 
							getResources().getDimensionPixelOffset(R.dimen.widget_author_text_size), 
							widgetWidth, true));
			
			views.setViewVisibility(R.id.lnrPoems, View.VISIBLE);
			views.setViewVisibility(R.id.imgAuthor, View.VISIBLE);
			views.setViewVisibility(R.id.imgEmpty, View.GONE);
			
		} else if (!bPoemExists) {

			// The empty-bookmarks text goes through BitmapUtils as a one-line list; only the first
			// entry of the line is filled, and the first bitmap of the first result is shown.
			List<String[]> sEmptyMessage = new ArrayList<String[]>();
            String[] emptyMessageLine = new String[2];
            emptyMessageLine[0] = getString(R.string.bookmark_list_empty);
            sEmptyMessage.add(emptyMessageLine);
            
            views.setImageViewBitmap(R.id.imgEmpty, BitmapUtils.toBitmaps(this, sEmptyMessage).get(0)[0]);
            views.setViewVisibility(R.id.imgEmpty, View.VISIBLE);
			views.setViewVisibility(R.id.lnrPoems, View.GONE);
			views.setViewVisibility(R.id.imgAuthor, View.GONE);
		}

		// Enable/Disable widget buttons
		views.setBoolean(R.id.btnWidgetSetBookmark, "setEnabled", bPoemExists);
		views.setBoolean(R.id.btnWidgetLike, "setEnabled", bPoemExists);
		views.setBoolean(R.id.btnWidgetDislike, "setEnabled", bPoemExists);

		// The previous button depends on poem history in poems mode and on the bookmark position
		// in bookmarks mode; when shown it is enabled only if a poem exists.
		if (mMode == MODE_POEMS) {
			if (mBrowserMgr.hasPreviousHistory()) {
				views.setBoolean(R.id.btnWidgetPrevious, "setEnabled",
						bPoemExists);
				views.setViewVisibility(R.id.btnWidgetPrevious, View.VISIBLE);
			} else {
				views.setBoolean(R.id.btnWidgetPrevious, "setEnabled", false);
				views.setViewVisibility(R.id.btnWidgetPrevious, View.GONE);
			}
		} else {
			if (mBrowserMgr.hasPrevBookmark()) {
				views.setBoolean(R.id.btnWidgetPrevious, "setEnabled",
						bPoemExists);
				views.setViewVisibility(R.id.btnWidgetPrevious, View.VISIBLE);
			} else {
				views.setBoolean(R.id.btnWidgetPrevious, "setEnabled", false);
				views.setViewVisibility(R.id.btnWidgetPrevious, View.GONE);
			}
		}
		
		views.setBoolean(R.id.btnWidgetShare, "setEnabled", bPoemExists);
		
		// bPoemExists short-circuits the check, so hasAbout is only called on a non-null poem; a
		// disabled info button is drawn at alpha 100 of 255.
		if (bPoemExists && poemInfo.hasAbout()) {
			views.setBoolean(R.id.btnWidgetPoemInfo, "setEnabled", true);
			views.setInt(R.id.btnWidgetPoemInfo, "setAlpha", 255);
		} else {
			views.setBoolean(R.id.btnWidgetPoemInfo, "setEnabled", false);
			views.setInt(R.id.btnWidgetPoemInfo, "setAlpha", 100);
		}
		
		// In bookmarks mode the next button is hidden at the last bookmark; in poems mode it stays
		// visible.
		if (mMode == MODE_BOOKMARKS) {
			if (mBrowserMgr.hasNextBookmark()) {
				views.setBoolean(R.id.btnWidgetNext, "setEnabled", bPoemExists);
				views.setViewVisibility(R.id.btnWidgetNext, View.VISIBLE);
			} else {
				views.setBoolean(R.id.btnWidgetNext, "setEnabled", bPoemExists);
				views.setViewVisibility(R.id.btnWidgetNext, View.GONE);
			}
		} else {
			views.setBoolean(R.id.btnWidgetNext, "setEnabled", bPoemExists);
			views.setViewVisibility(R.id.btnWidgetNext, View.VISIBLE);
		}

		// The active tab background and selected icon mark the current mode on the two mode
		// buttons.
		if (mMode == MODE_BOOKMARKS) {
			views.setInt(R.id.btnPoemMode, "setBackgroundResource",
					R.drawable.ic_tab_inactive);
			views.setInt(R.id.btnBookmarkMode, "setBackgroundResource",
					R.drawable.ic_tab_active);

			views.setImageViewResource(R.id.btnPoemMode,
					R.drawable.ic_poem_normal);
			views.setImageViewResource(R.id.btnBookmarkMode,
					R.drawable.ic_bookmarks_selected);
		} else {
			views.setInt(R.id.btnPoemMode, "setBackgroundResource",
					R.drawable.ic_tab_active);
			views.setInt(R.id.btnBookmarkMode, "setBackgroundResource",
					R.drawable.ic_tab_inactive);

			views.setImageViewResource(R.id.btnPoemMode,
					R.drawable.ic_poem_selected);
			views.setImageViewResource(R.id.btnBookmarkMode,
					R.drawable.ic_bookmarks_normal);
		}

		views.setImageViewResource(R.id.btnWidgetSetBookmark, nBookmarkIconId);

		// Only one of like and dislike shows its pressed image, matching the user's stored rate;
		// any other value shows both as default.
		if (nUserRate == UserRate.LIKE.ordinal()) {
			views.setImageViewResource(R.id.btnWidgetLike,
					R.drawable.btn_like_pressed);
			views.setImageViewResource(R.id.btnWidgetDislike,
					R.drawable.btn_dislike_default);
		} else if (nUserRate == UserRate.DISLIKE.ordinal()) {
			views.setImageViewResource(R.id.btnWidgetLike,
					R.drawable.btn_like_default);
			views.setImageViewResource(R.id.btnWidgetDislike,
					R.drawable.btn_dislike_pressed);
		} else {
			views.setImageViewResource(R.id.btnWidgetLike,
					R.drawable.btn_like_default);
			views.setImageViewResource(R.id.btnWidgetDislike,
					R.drawable.btn_dislike_default);
		}

		// getCommunityRateRatio scales the two counts to widths within RANGE and may return null,
		// which skips the bars and counts. A zero width hides its bar, since createScaledBitmap
		// rejects a width of 0.
		if (nCommunityRateRatio != null && nCommunityRate != null) {
			if (nCommunityRateRatio[0] > 0) {
				// Like bar
				Bitmap imgBar = BitmapFactory.decodeResource(getResources(),
						R.drawable.like_bar);

				// The bar drawable is stretched horizontally to the computed width while its
				// height is kept.
				int width = nCommunityRateRatio[0];
				int height = imgBar.getHeight();
				imgBar = Bitmap.createScaledBitmap(imgBar, width, height, true);

				views.setImageViewBitmap(R.id.imgLikeRatio, imgBar);
				views.setViewVisibility(R.id.imgLikeRatio, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.imgLikeRatio, View.GONE);
			}

			views.setTextViewText(R.id.txtLikeCount,
					String.valueOf(nCommunityRate[0]));

			if (nCommunityRateRatio[1] > 0) {
				// Dislike bar
				Bitmap imgBar = BitmapFactory.decodeResource(getResources(),
						R.drawable.dislike_bar);

				int width = nCommunityRateRatio[1];
				int height = imgBar.getHeight();
				imgBar = Bitmap.createScaledBitmap(imgBar, width, height, true);

				views.setImageViewBitmap(R.id.imgDislikeRatio, imgBar);
				views.setViewVisibility(R.id.imgDislikeRatio, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.imgDislikeRatio, View.GONE);
			}

			views.setTextViewText(R.id.txtDislikeCount,
					String.valueOf(nCommunityRate[1]));
		}

		if (mIsShareTypesShown) {
			views.setViewVisibility(R.id.lnrRatingBar, View.GONE);
			views.setViewVisibility(R.id.lnrShareTypesBar, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.lnrRatingBar, View.VISIBLE);
			views.setViewVisibility(R.id.lnrShareTypesBar, View.GONE);
		}

		views.setImageViewResource(R.id.btnWidgetShare, nShareIconId);

		updateWidget(views);
	}

	/**
	 * Links all buttons to the current mode and poem, then replaces the views of every widget
	 * instance of the provider with this one RemoteViews.
	 */
	private void updateWidget(RemoteViews views) {
		// Link buttons to click handlers
		linkButtons(views);

		// Tell the AppWidgetManager to perform an update on the current app
		// widget
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		// Addressing the provider component rather than single widget ids updates all placed
		// instances at once.
		appWidgetManager.updateAppWidget(new ComponentName(this,
				PoemWidgetProvider.class), views);
	}

	/**
	 * Computes the shared activity width once per process, while it still holds -1.
	 */
	private void calcShareWidth() {
		if (Constants.activityWidth == -1) {
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			float totalMargins = 2 * getResources().getDimension(R.dimen.poemActivityMargins);
			// Display width minus the left and right margins, rounded to the nearest pixel: 720 −
			// 2 × 15.75 = 688.5, plus 0.5 gives 689.0, cast to 689.
			Constants.activityWidth = (int) (display.getWidth() - totalMargins + 0.5f);
			Log.i("debugs", "width is : " + Constants.activityWidth);
		}
	}


	/**
	 * Prepares the poem's justifier and layout controller for the widget width, then either writes
	 * the poem lines into lnrPoems and returns true, or requests another poem and returns false.
	 */
	private boolean createPoemsContent(PoemInfo poemInfo, RemoteViews parentViews) {
		if (widgetWidth == 0){
		}
		calcShareWidth();
		
		// The justifier uses the poem typeface at the widget text size with the static apply
		// method.
		poemInfo.createKashidaJustifier(this, FontUtils.getPoemtextTypeface(), 
				getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.widget_poem_text_size),
				widgetKashedaApplyMethod);
		poemInfo.createController(getApplicationContext(), widgetWidth,
				WIDTH_MIN_PERCENTAGE, WIDTH_MAX_PERCENTAGE);

		// A false result means the poem text cannot be laid out within the widget width limits.
		boolean isFit = poemInfo.canFitInParent();
		if (isFit){
			// text fits in a poem view
			poemInfo.writeToParent(R.id.lnrPoems, parentViews);
		
			// Only forward navigation records history, and only when this poem has no later
			// history entry, so stepping forward through existing history adds nothing.
			if (mAction.equals(PoemsWidgetService.ACTION_NAVIGATE_NEXT) && 
					!mBrowserMgr.hasNextHistory(poemInfo.getGroupId())){
				
				mBrowserMgr.setHistory(poemInfo.getGroupId());
			}
		} else{
			// text cannot fit in the widget
			// skip updating the view and go on to another poem
			if(mAction.equals(PoemsWidgetService.ACTION_UPDATE) || 
					mAction.equals(PoemsWidgetService.ACTION_NAVIGATE_NEXT) ||
						mAction.equals(PoemsWidgetService.ACTION_NAVIGATE_PREV)){
				Intent nextIntent;
				// An update that cannot fit becomes a NAVIGATE_NEXT, while next and previous
				// repeat their own direction; like, bookmark and share actions request nothing and
				// leave the widget as it was.
				if (mAction.equals(PoemsWidgetService.ACTION_UPDATE) && !isFit){
					// poem cannot fit 
					// so will always create a NAVIGATE_NEXT
					nextIntent = new Intent(
							PoemsWidgetService.ACTION_NAVIGATE_NEXT, null, 
							this,
							PoemsWidgetService.class);
				}else{
					// navigating next or prev, so with the current action
					nextIntent = new Intent(mAction, null,
							this,
							PoemsWidgetService.class);
				}
				nextIntent.putExtra(PoemsWidgetService.EXTRA_MODE, mMode);
				// Auto mode gives a replacement next request in poems mode up to 10 fetch
				// attempts.
				nextIntent.putExtra(PoemsWidgetService.EXTRA_NAVIGATE_MODE, 
																	  PoemsWidgetService.NAVIGATE_MODE_AUTO);
				startService(nextIntent);
			}
		}
		return isFit;
	}
	
	/**
	 * Every PendingIntent uses request code 0 with FLAG_CANCEL_CURRENT; they stay distinct because
	 * each button's intent has its own action, and each redraw replaces the previous PendingIntent
	 * for that action, so the mode and poem id extras are current.
	 */
	private void linkButtons(RemoteViews views) {

	    // Mode poem button
		Intent poemModeIntent = new Intent(this, PoemsWidgetService.class);
		poemModeIntent.setAction(ACTION_MODE_POEMS);
		// The mode buttons carry a fixed mode; every other button carries the mode in effect when
		// the views were built.
		poemModeIntent.putExtra(EXTRA_MODE, MODE_POEMS);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				poemModeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnPoemMode, pendingIntent);
		
		// Mode bookmark button
		Intent bookmarkModeIntent = new Intent(this, PoemsWidgetService.class);
		bookmarkModeIntent.setAction(ACTION_MODE_BOOKMARKS);
		bookmarkModeIntent.putExtra(EXTRA_MODE, MODE_BOOKMARKS);
		pendingIntent = PendingIntent.getService(this, 0,
				bookmarkModeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnBookmarkMode, pendingIntent);

		// Previous button
		Intent prevIntent = new Intent(this, PoemsWidgetService.class);
		prevIntent.setAction(ACTION_NAVIGATE_PREV);
		// Previous and next are sent as manual navigation, so a tap makes a single fetch attempt.
		prevIntent.putExtra(EXTRA_MODE, mMode);
		prevIntent.putExtra(EXTRA_NAVIGATE_MODE, NAVIGATE_MODE_MANUAL);
		pendingIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetPrevious, pendingIntent);
		
		// Next button
		Intent nextButtonIntent = new Intent(this, PoemsWidgetService.class);
		nextButtonIntent.setAction(ACTION_NAVIGATE_NEXT);
		nextButtonIntent.putExtra(EXTRA_MODE, mMode);
		nextButtonIntent.putExtra(EXTRA_NAVIGATE_MODE, NAVIGATE_MODE_MANUAL);
		pendingIntent = PendingIntent.getService(this, 0, nextButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetNext, pendingIntent);

		// Info button
		Intent poemInfoIntent = new Intent(this, PoemsWidgetService.class);
		poemInfoIntent.setAction(ACTION_POEM_INFO_SCREEN);
		poemInfoIntent.putExtra(EXTRA_MODE, mMode);
		// The poem id is added only while a poem is shown; without it, doWidgetAction falls back
		// to the saved position.
		if (mCurPoemInfo != null) {
			poemInfoIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, poemInfoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetPoemInfo, pendingIntent);

		// Share button
		Intent shareButtonIntent = new Intent(this, PoemsWidgetService.class);
		shareButtonIntent.setAction(ACTION_SHARE);
		shareButtonIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			shareButtonIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, shareButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetShare, pendingIntent);

		// Share Facebook button
		Intent facebookIntent = new Intent(this, PoemsWidgetService.class);
		facebookIntent.setAction(ACTION_SHARE_FACEBOOK);
		facebookIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			facebookIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, facebookIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetShareFacebook, pendingIntent);

		// Share Twitter button
		Intent twitterIntent = new Intent(this, PoemsWidgetService.class);
		twitterIntent.setAction(ACTION_SHARE_TWITTER);
		twitterIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			twitterIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, twitterIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetShareTwitter, pendingIntent);

		// Share Mail button
		Intent mailIntent = new Intent(this, PoemsWidgetService.class);
		mailIntent.setAction(ACTION_SHARE_MAIL);
		mailIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			mailIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, mailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetShareMail, pendingIntent);

		// Share SMS button
		Intent smsIntent = new Intent(this, PoemsWidgetService.class);
		smsIntent.setAction(ACTION_SHARE_SMS);
		smsIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			smsIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, smsIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetShareSMS, pendingIntent);

		// Like button
		Intent likeIntent = new Intent(this, PoemsWidgetService.class);
		likeIntent.setAction(ACTION_RATE_LIKE);
		likeIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			likeIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, likeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetLike, pendingIntent);

		// Dislike button
		Intent dislikeIntent = new Intent(this, PoemsWidgetService.class);
		dislikeIntent.setAction(ACTION_RATE_DISLIKE);
		dislikeIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			dislikeIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, dislikeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetDislike, pendingIntent);

		// Bookmark button
		Intent setBookmarkIntent = new Intent(this, PoemsWidgetService.class);
		setBookmarkIntent.setAction(ACTION_SET_BOOKMARK);
		setBookmarkIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			setBookmarkIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, setBookmarkIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.btnWidgetSetBookmark, pendingIntent);
		
		Intent categoryIntent = new Intent(this, PoemsWidgetService.class);
		categoryIntent.setAction(ACTION_CATEGORY_SCREEN);
		categoryIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			categoryIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, categoryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Tapping the poem text area opens the category screen for the current poem.
		views.setOnClickPendingIntent(R.id.lnrPoems, pendingIntent);

		Intent authorIntent = new Intent(this, PoemsWidgetService.class);
		authorIntent.setAction(ACTION_AUTHOR_SCREEN);
		authorIntent.putExtra(EXTRA_MODE, mMode);
		if (mCurPoemInfo != null) {
			authorIntent.putExtra(EXTRA_POEM_ID, mCurPoemInfo.getGroupId());
		}
		pendingIntent = PendingIntent.getService(this, 0, authorIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Tapping the poet-name image opens the author screen.
		views.setOnClickPendingIntent(R.id.imgAuthor, pendingIntent);
	}

	/**
	 * Steps forward 100 times through widget poem history, storing each group id, then steps back
	 * the same number of times, reading the stored and the fetched id at each step.
	 */
	@SuppressWarnings("unused")
	private void testNavigation() {
		// Slots stay 0 where a forward step returned no poem.
		long[] navigationIds = new long[100];
		int i;
		for (i = 0; i < navigationIds.length; i++) {
			PoemInfo poemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_POEM, true);
			if (poemInfo != null) {
				navigationIds[i] = poemInfo.getGroupId();
			}
		}

		for (i = navigationIds.length - 1; i >= 0; i--) {
			PoemInfo poemInfo = mBrowserMgr.getWidgetPoem(BrowseType.WIDGET_POEM, false);
			if (poemInfo != null) {
				@SuppressWarnings("unused")
				long nExpectedId = navigationIds[i];
				@SuppressWarnings("unused")
				long nRetreivedId = poemInfo.getGroupId();
			}
		}

		// The backward loop ends with i at -1, so the log line runs once the walk completes.
		if (i == -1) {
			Log.d("Quotes", "TestNavigation finished");
		}
	}

	/**
	 * Sends the provider a standard update broadcast naming every placed widget id, so it
	 * refreshes all instances.
	 */
	public static void updateAppWidget(Context context) {
		// Get all ids
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		int[] ids = gm.getAppWidgetIds(new ComponentName(context,
				PoemWidgetProvider.class));

		Intent intent = new Intent(context, PoemWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The broadcast names the provider class explicitly, so only this app's provider receives
		// it.
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sends the provider the standard enabled broadcast directly, without any widget ids.
	 */
	public static void showAppWidget(Context context) {
		Intent intent = new Intent(context, PoemWidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		context.sendBroadcast(intent);
	}
}
