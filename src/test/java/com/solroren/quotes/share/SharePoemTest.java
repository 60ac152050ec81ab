/*
 * Drives ShareActivity from the poem screen's share buttons and checks what each channel does.
 * Mail and SMS open a chooser around a send or message intent carrying text or a PNG. Facebook and
 * Twitter sign in, post and finish. setUp runs AsyncTasks inline, empties the stored Twitter token
 * and records each message broadcast on ACTION_SHARE_CONNECTION. The Twitter tests start
 * StandInServer, whose authorize page redirects to a callback that the test hands back to the
 * activity.
 */
package com.solroren.quotes.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.ui.activities.PoemActivity;
import com.solroren.stubs.StandInServer;
import com.solroren.stubs.TwitterHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePoemTest {

	private Application mApp;
	/**
	 * Messages in the order ShareActivity broadcast them; tests that share twice clear it between
	 * the two shares.
	 */
	private final List<String> mMsgs = new ArrayList<String>();

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// Runs each AsyncTask at once on the calling thread, so results are there when share()
		// returns; twitterChecksTheStoredTokenOffTheUiThread replaces this with a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		UserSettings settings = UserSettings.getInstance(mApp);
		// An empty token and secret make the first Twitter share go through sign-in.
		settings.setTwitterAccessToken("");
		settings.setTwitterAccessTokenSecret("");
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mMsgs.add(intent.getStringExtra(ShareManager.EXTRA_INFO_REPONSE_MSG));
			}
		}, new IntentFilter(ShareActivity.ACTION_SHARE_CONNECTION));
	}

	/** Presses a share button on the poem screen of group 1, then starts the share screen it asks for. */
	private ActivityController<ShareActivity> share(int nButton) {
		// The "_id" extra 0 picks the first entry of GROUP_IDS, which is group 1.
		PoemActivity.GROUP_IDS = new long[] { 1 };
		PoemActivity poem = Robolectric.buildActivity(PoemActivity.class, new Intent().putExtra("_id", 0)).setup().get();
		poem.findViewById(nButton).performClick();
		// The button starts ShareActivity through the application, so the intent is taken from the
		// app's shadow and the activity is built by hand.
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		ActivityController<ShareActivity> c = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		// Idling the main looper delivers posted work and broadcasts before the test looks at the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private Intent chosen() {
		Intent chooser = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual intent in EXTRA_INTENT, and that wrapped intent is what the
		// tests check.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void assertPng(Intent intent) {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// A non-null decode shows that the attached file is a readable image.
		assertNotNull(BitmapFactory.decodeFile(uri.getPath()));
	}

	@Test
	public void mailOffersTheMailAppsWithTheSubjectAndThePoemAsPng() throws Exception {
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareMail);
		Intent mail = chosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(mApp.getString(R.string.txt_email_subject, mApp.getString(R.string.app_name), "صبر الليالي"),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with the poem's last line, with diacritics, then a blank line and the mail
		// body string.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("جَنَاحُ **\n\n" + mApp.getString(R.string.txt_email_body)));
		assertPng(mail);
		// The share screen finishes once the chooser has been started.
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void mailAsTextCarriesThePoem() {
		// Starting ShareActivity directly with ACTION_SHARE_MAIL, the poem id and ShareType TEXT,
		// sent as its ordinal, skips the poem screen.
		Intent intent = new Intent(ShareActivity.ACTION_SHARE_MAIL).setClass(mApp, ShareActivity.class)
				.putExtra(ShareActivity.EXTRA_POEM_INFO_ID, 1L).putExtra(ShareActivity.EXTRA_SHARE_TYPE, ShareManager.ShareType.TEXT.ordinal());
		Robolectric.buildActivity(ShareActivity.class, intent).setup();
		assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).endsWith("جَنَاحُ **\n\n" + mApp.getString(R.string.txt_email_body)));
	}

	@Test
	public void smsOpensTheMessageViewWithThePoemWithoutDiacriticsOrSendsThePng() throws Exception {
		share(R.id.btnWidgetShareSMS);
		Intent sms = chosen();
		// The SMS button uses the messaging mime type and puts both verse lines, without
		// diacritics, in sms_body; each line starts with spaces and a tab.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("   \tإذا ضاقت الأيام فاصبر لصرفها ** فبعد الدجى للناظرين صباح **\n"
				+ "   \tوما المرء إلا ما تريه فعاله ** وليس لقول لم يصدق جناح **", sms.getStringExtra("sms_body"));

		Intent intent = new Intent(ShareActivity.ACTION_SHARE_SMS).setClass(mApp, ShareActivity.class)
				.putExtra(ShareActivity.EXTRA_POEM_INFO_ID, 1L).putExtra(ShareActivity.EXTRA_SHARE_TYPE, ShareManager.ShareType.IMAGE.ordinal());
		Robolectric.buildActivity(ShareActivity.class, intent).setup();
		sms = chosen();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertPng(sms);
	}

	@Test
	public void withNoAppForTheIntentTheShareSaysSo() {
		// checkActivities(true) makes a start with no matching app fail, so both shares take their
		// no-app path. Mail finishes, both broadcast their message, and the SMS message also shows
		// as the latest toast.
		shadowOf(mApp).checkActivities(true);
		assertTrue(share(R.id.btnWidgetShareMail).get().isFinishing());
		share(R.id.btnWidgetShareSMS);
		assertEquals(Arrays.asList(mApp.getString(R.string.no_email_app_msg), mApp.getString(R.string.no_sms_app_msg)), mMsgs);
		assertEquals(mApp.getString(R.string.no_sms_app_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookSignsInPostsAndClosesOrNeedsTheNetwork() {
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareFacebook);
		// Facebook goes through authenticating, posting and success in that order. When it
		// finishes, the screen's message view still shows the posting text, and the returned token
		// is stored.
		assertEquals(Arrays.asList(mApp.getString(R.string.txt_authenticating_message), mApp.getString(R.string.txt_posting_message),
				mApp.getString(R.string.txt_post_success_message)), mMsgs);
		assertEquals(mApp.getString(R.string.txt_posting_message), ((TextView) c.get().findViewById(R.id.message)).getText().toString());
		assertEquals(mApp.getString(R.string.txt_post_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		assertEquals("stand-in-token", UserSettings.getInstance(mApp).getFacebookAccessToken());

		// With no active network, the Facebook share finishes at once with a toast and broadcasts
		// nothing.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		mMsgs.clear();
		assertTrue(share(R.id.btnWidgetShareFacebook).get().isFinishing());
		assertEquals(mApp.getString(R.string.internet_connection_failed_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(mMsgs.isEmpty());
	}

	@Test
	public void twitterSignsInThroughTheBrowserThenPostsAtOnceWithTheStoredToken() throws Exception {
		StandInServer.start();
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareTwitter);
		// Without a stored token, sharing to Twitter starts TwitterWebView with the authorize URL
		// in the ACTION_VIEW extra.
		Intent web = shadowOf(mApp).getNextStartedActivity();
		assertEquals(TwitterWebView.class.getName(), web.getComponent().getClassName());
		// The browser's part: the page approves and sends the browser on to the callback.
		HttpURLConnection conn = (HttpURLConnection) new URL(web.getStringExtra(Intent.ACTION_VIEW)).openConnection();
		// Redirects are not followed, so the Location header, which holds the callback URL, can be
		// read and delivered to the share screen as a new intent.
		conn.setInstanceFollowRedirects(false);
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location"))));
		shadowOf(Looper.getMainLooper()).idle();
		String sFirstLine = "   \tإِذَا ضَاقَتِ الأَيَّامُ فَاصْبِرْ لِصَرْفِهَا ** فَبَعْدَ الدُّجَى لِلنَّاظِرِينَ صَبَاحُ **";
		// The posted status is the poem's first line with diacritics; the handler's access token
		// is stored and the screen finishes.
		assertEquals(sFirstLine, TwitterHandler.sLastStatus);
		assertEquals(TwitterHandler.ACCESS_TOKEN, UserSettings.getInstance(mApp).getTwitterAccessToken());
		assertEquals(mApp.getString(R.string.txt_post_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());

		TwitterHandler.sLastStatus = null;
		mMsgs.clear();
		// The second share uses the stored token: no sign-in page starts, the same status is
		// posted and the three messages come again.
		assertTrue(share(R.id.btnWidgetShareTwitter).get().isFinishing());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(sFirstLine, TwitterHandler.sLastStatus);
		assertEquals(Arrays.asList(mApp.getString(R.string.txt_authenticating_message), mApp.getString(R.string.txt_posting_message),
				mApp.getString(R.string.txt_post_success_message)), mMsgs);
	}

	/** The Location that the stand-in's authorize page sends the browser to. */
	private static Uri callback(Intent web) throws Exception {
		// Reads the redirect the same way as the first Twitter test, for tests that hand the
		// callback to MyTwitter or to newIntent.
		HttpURLConnection conn = (HttpURLConnection) new URL(web.getStringExtra(Intent.ACTION_VIEW)).openConnection();
		conn.setInstanceFollowRedirects(false);
		return Uri.parse(conn.getHeaderField("Location"));
	}

	@Test
	public void twitterSignsInAgainOnTheSameClientAfterARefusedSignIn() throws Exception {
		StandInServer.start();
		// MyTwitter is built on a set-up ShareActivity, so authorize() starts the sign-in page and
		// authorizeCallback can be called directly.
		MyTwitter twitter = new MyTwitter(Robolectric.buildActivity(ShareActivity.class).setup().get());
		twitter.authorize();
		// The callback's query is replaced with a wrong oauth_verifier, so the token exchange is
		// refused.
		Uri refused = callback(shadowOf(mApp).getNextStartedActivity()).buildUpon().clearQuery().appendQueryParameter("oauth_verifier", "wrong").build();
		twitter.authorizeCallback(0, 0, new Intent(Intent.ACTION_VIEW, refused));
		shadowOf(Looper.getMainLooper()).idle();
		// A refused sign-in broadcasts the share error last. The same MyTwitter then signs in with
		// a good callback and stores the token.
		assertEquals(mApp.getString(R.string.txt_share_error_message), mMsgs.get(mMsgs.size() - 1));
		twitter.authorize();
		twitter.authorizeCallback(0, 0, new Intent(Intent.ACTION_VIEW, callback(shadowOf(mApp).getNextStartedActivity())));
		assertEquals(TwitterHandler.ACCESS_TOKEN, UserSettings.getInstance(mApp).getTwitterAccessToken());
	}

	@Test
	public void twitterPostsWithTheNewTokenWhenTheStoredOneIsStale() throws Exception {
		StandInServer.start();
		// With a token the server does not accept, sharing still starts the sign-in page, and the
		// new token from its callback is used for the post.
		UserSettings.getInstance(mApp).setTwitterAccessToken("1-stale-token");
		UserSettings.getInstance(mApp).setTwitterAccessTokenSecret("stale-secret");
		TwitterHandler.sLastStatus = null;
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareTwitter);
		c.newIntent(new Intent(Intent.ACTION_VIEW, callback(shadowOf(mApp).getNextStartedActivity())));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(TwitterHandler.sLastStatus);
		assertEquals(mApp.getString(R.string.txt_post_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterChecksTheStoredTokenOffTheUiThread() throws Exception {
		StandInServer.start();
		UserSettings.getInstance(mApp).setTwitterAccessToken(TwitterHandler.ACCESS_TOKEN);
		UserSettings.getInstance(mApp).setTwitterAccessTokenSecret("acc-secret");
		List<Runnable> queued = new ArrayList<Runnable>();
		// AsyncTasks now only go into the queue, so the test sees what ran on the UI thread before
		// any task runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		TwitterHandler.sLastStatus = null;
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareTwitter);
		// nothing went to the network on the UI thread: the task does the check, then posts
		assertEquals(Arrays.asList(mApp.getString(R.string.txt_authenticating_message)), mMsgs);
		// Exactly one task was queued; running it and then idling the looper checks the token,
		// posts and finishes.
		assertEquals(1, queued.size());
		queued.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(TwitterHandler.sLastStatus);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void aCancelledSignInWithoutAnActionLeavesTheShareScreenWhole() throws Exception {
		StandInServer.start();
		ActivityController<ShareActivity> c = share(R.id.btnWidgetShareTwitter);
		// A cancel result with no action leaves the screen open; only the TWITTER_CANCEL_PRESSED
		// action, which TwitterWebView returns on back, makes it finish.
		c.get().onActivityResult(0, Activity.RESULT_CANCELED, new Intent());
		assertFalse(c.get().isFinishing());
		c.get().onActivityResult(0, Activity.RESULT_CANCELED, new Intent("TWITTER_CANCEL_PRESSED"));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void backInTheSignInPageGoesBackAPageBeforeItLeaves() {
		// The page URL comes in the ACTION_VIEW extra, and the WebView is the first child of the
		// content view.
		Intent intent = new Intent(mApp, TwitterWebView.class).putExtra(Intent.ACTION_VIEW, "http://127.0.0.1/first");
		TwitterWebView web = Robolectric.buildActivity(TwitterWebView.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// the user follows a link on the page
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/first");
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/second");
		// With two history entries, back goes back one page and stays open. With nothing left to
		// go back to, it finishes with a TWITTER_CANCEL_PRESSED result.
		web.onBackPressed();
		assertFalse(web.isFinishing());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		web.onBackPressed();
		assertTrue(web.isFinishing());
		assertEquals("TWITTER_CANCEL_PRESSED", shadowOf(web).getResultIntent().getAction());
	}
}
