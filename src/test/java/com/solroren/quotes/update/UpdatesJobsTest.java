/*
 * Runs UpdatesService and MainActivity's update menu under Robolectric against the local HTTP
 * server that StandInServer starts, while the test plays the system's part: it delivers started
 * services, finishes downloads, fires alarms and sends the download-complete broadcast. Each of
 * these steps ends in runServices(), which drains the started-service queue into one
 * ServiceController and then waits, through busy(), until no thread is in the app's update
 * package. mService and mStartId carry over within a test, so every intent after the first reaches
 * the same service instance with a higher start id. complete(), destination() and
 * broadcastComplete() find a download by the id the DownloadManager shadow gave its request.
 */
package com.solroren.quotes.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.R;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.data.DatabaseProvider;
import com.solroren.quotes.data.schema.Groups;
import com.solroren.quotes.data.schema.Poem;
import com.solroren.quotes.data.schema.Version;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.ui.widget.PoemWidgetProvider;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.UpdatesConstants;
import com.solroren.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The updates jobs against the stand-in server; the tests do the device's and the system's part. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdatesJobsTest.DeviceEnvironment.class)
public class UpdatesJobsTest {

	/** As on the device: a public folder's path, not made (the shadow makes each path a folder). */
	@Implements(Environment.class)
	public static class DeviceEnvironment extends ShadowEnvironment {
		@Implementation
		protected static File getExternalStoragePublicDirectory(String sType) {
			// Passing null gets the shadow's storage root, and the type is then joined on as a
			// plain File. So Constants.DATA_PATH gives root/DATA_PATH whether or not that folder
			// exists, and a test that writes there must call mkdirs() first.
			File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
			return sType == null ? root : new File(root, sType);
		}
	}

	/** The app's provider, keeping each cursor of buffered rates that it hands out. */
	public static class KeptCursors extends DatabaseProvider {
		static final List<Cursor> CURSORS = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			if (projection != null && Arrays.asList(projection).contains("buff_rating"))
				CURSORS.add(cursor);
			return cursor;
		}
	}

	private static final String DIR = "stubs/server/updates/";
	/**
	 * The order matches the download ids the service is expected to use: 0 and 1 for the two data
	 * files, and 2 for the package.
	 */
	private static final String[] FILES = { "updates_2.xml", "updates_3.xml", "quotes-1.0.2.apk" };
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the first delivered intent and reused after that, as the system keeps one running
	 * service; mStartId rises by one for each delivered intent.
	 */
	private ServiceController<UpdatesService> mService;
	private int mStartId;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		AppScreens.reset();
		ShadowDownloadManager.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives external storage 100000 total, free and available blocks, so a free-space check
		// finds room rather than none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@Test
	public void manualCheckShowsProgressThenNoUpdatesOrTheSizeWithAQuestionWhoseOkDownloads() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
		// Data version 3 and package 1.0.2 are not below the newest files served (updates_3.xml
		// and quotes-1.0.2.apk), so the server answers that there is no more update.
		setVersions(3, "1.0.2");
		assertEquals(app.getString(R.string.no_update_info_msg), check(main));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.update_check_msg), shadowOf(progress).getMessage());

		// Now all three files are newer: 2 and 3 both exceed data version 1, and 1.0.2 beats 1.0.1
		// at the third part.
		setVersions(1, "1.0.1");
		long nSize = 0;
		for (String name : FILES)
			nSize += new File(DIR + name).length();
		assertEquals(app.getString(R.string.update_info_msg, Formatter.formatFileSize(app, nSize)), check(main));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runServices();
		String sData = Environment.getExternalStoragePublicDirectory(Constants.DATA_PATH) + "/";
		assertEquals(Arrays.asList(sData + "updates_2.xml", sData + "updates_3.xml",
				Environment.getExternalStoragePublicDirectory(UpdatesConstants.PACKAGE_PATH) + "/quotes-1.0.2.apk"),
				Arrays.asList(destination(0), destination(1), destination(2)));
	}

	@Test
	public void manualCheckSaysWhenThereIsNoNetworkOrNoStorage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network is how the shadow shows no connection. The saved info is put back
		// below, so the second check can fail only on storage.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.update_connection_failed_msg), check(main));

		shadowOf(cm).setActiveNetworkInfo(network);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(app.getString(R.string.download_no_sdcard_dlg_msg), check(main));
	}

	@Test
	public void finishedDownloadsAreAppliedAndThePackageGoesToTheInstaller() throws Exception {
		start(new Intent("solroren.intent.action.START_UPDATES"));
		// The package (id 2) is finished first, so its installer intent and notification must come
		// at once, before any data file is applied.
		complete(2);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(destination(2), installer.getData().getPath());
		assertEquals(app.getString(R.string.install_app_msg), notification().tickerText);

		// The version is read after each data file, so a file that was applied only once every
		// download had ended would fail the first check.
		complete(0);
		assertEquals(1, new Database(app).getVersion());
		complete(1);
		assertEquals(3, new Database(app).getVersion());
		// value() reads every column as text, hence "13" for a numeric group id; a null means no
		// row with that id remains.
		assertEquals("موج الحنين", value(Groups.CONTENT_URI, "title", 13));
		assertEquals("13", value(Poem.CONTENT_URI, "group_id", 18));
		assertEquals("صبر الأيام", value(Groups.CONTENT_URI, "title", 1));
		assertNull(value(Groups.CONTENT_URI, "title", 12));
		assertNull(value(Poem.CONTENT_URI, "group_id", 17));
		assertFalse(new File(destination(0)).exists() || new File(destination(1)).exists());
		assertEquals(app.getString(R.string.update_finish), notification().tickerText);
	}

	@Test
	public void aDownloadedDataFileReplacesTheOlderOne() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Constants.DATA_PATH);
		dir.mkdirs();
		Files.write(new File(dir, "words.dat").toPath(), "old".getBytes());
		// the download manager saved the new file beside the older one, as it does when the name is taken
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The URL names words.dat on the server, but the destination is words-1.dat. The test
		// writes the new bytes itself, so nothing is fetched.
		long nId = dm.enqueue(new DownloadManager.Request(Uri.parse("http://" + StandInServer.HOST + "/updates/words.dat"))
				.setDestinationUri(Uri.fromFile(new File(dir, "words-1.dat"))).setTitle("words-1.dat"));
		Files.write(new File(dir, "words-1.dat").toPath(), "new".getBytes());
		shadowOf(shadowOf(dm).getRequest(nId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		broadcastComplete(nId);
		assertEquals("new", new String(Files.readAllBytes(new File(dir, "words.dat").toPath())));
		assertFalse(new File(dir, "words-1.dat").exists());
	}

	@Test
	public void filesAlreadyOnTheDeviceAreAppliedWithoutANewDownload() throws Exception {
		// Each served file is copied to where its download would land: the .apk under PACKAGE_PATH
		// and the XML files under DATA_PATH.
		for (String name : FILES) {
			File file = Environment.getExternalStoragePublicDirectory(
					(name.endsWith(".apk") ? UpdatesConstants.PACKAGE_PATH : Constants.DATA_PATH) + "/" + name);
			file.getParentFile().mkdirs();
			Files.copy(new File(DIR + name).toPath(), file.toPath());
		}
		start(new Intent("solroren.intent.action.START_UPDATES"));
		// A request count of zero shows that the service found every file already on the device,
		// yet the data still reaches version 3 and the package still goes to the installer.
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(3, new Database(app).getVersion());
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void rateSyncSendsTheBufferedRatesAndStoresTheServersCounts() throws Exception {
		// the widget's daily alarm starts this sync
		Intent sync = new Intent("solroren.intent.action.START_UPDATES").putExtra(UpdatesService.EXTRA_UPDATE_TYPE, UpdatesService.UPDTAE_SYNC);
		// The first sync has no buffered rate, so it only brings the server's counts into the
		// groups table; the baseline read below therefore matches the server.
		start(sync);
		Database db = new Database(app);
		int nLikes = Integer.parseInt(value(Groups.CONTENT_URI, "likes", 2));
		int nDislikes = Integer.parseInt(value(Groups.CONTENT_URI, "dislikes", 7));
		// The sync sends id-rate pairs such as 2-1. The server counts rate 1 as a like and rate 3
		// as a dislike, so after the next sync group 2 has one more like and group 7 one more
		// dislike.
		db.setRate(2, 1, 1);
		db.setRate(7, 3, -1);
		start(sync);
		assertEquals(String.valueOf(nLikes + 1), value(Groups.CONTENT_URI, "likes", 2));
		assertEquals(String.valueOf(nDislikes + 1), value(Groups.CONTENT_URI, "dislikes", 7));
		assertEquals(0, db.getBufferedRate().getCount());
	}

	@Test
	public void aRateSyncRequestClosesTheCursorOfTheBufferedRates() {
		new Database(app).setRate(2, 1, 1);
		KeptCursors.CURSORS.clear();
		Robolectric.setupContentProvider(KeptCursors.class, Groups.AUTHORITY);
		// Building the URL is what reads the buffer: the pair 2-1 comes from the rate buffered
		// above.
		assertTrue(new UpdatesInfo(app, UpdatesInfo.CONTENT_SYNC_RATE).getBaseUpdatesUrl().contains("2-1"));
		// A non-empty list shows that the query went through KeptCursors, so the loop below cannot
		// pass with nothing to check.
		assertFalse(KeptCursors.CURSORS.isEmpty());
		for (Cursor cursor : KeptCursors.CURSORS)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void automaticCheckRunsWeeklyAndItsNotificationOpensMainWithTheAnswer() throws Exception {
		new PoemWidgetProvider().onEnabled(app);
		runServices();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm weekly = shadowOf(alarms).peekNextScheduledAlarm();
		// The trigger time minus now is divided by the milliseconds in a day and rounded. An alarm
		// 604800000 ms ahead gives 7, and the rounding absorbs the time the test has already
		// taken.
		assertEquals(7, Math.round((weekly.getTriggerAtMs() - System.currentTimeMillis()) / 86400000.0));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

		shadowOf(alarms).fireAlarm(weekly);
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		// A tap on the notification is imitated by opening MainActivity with the intent saved in
		// its content PendingIntent.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(notification().tickerText, shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("solroren.intent.action.START_UPDATES", shadowOf(app).getNextStartedService().getAction());
	}

	/** Picks the menu's update item and returns the message of the last answer shown. */
	private String check(MainActivity main) throws Exception {
		ShadowDialog.reset();
		shadowOf(main).clickMenuItem(R.string.menu_update);
		runServices();
		// The answer reaches the screen through the main looper, so the looper is idled once the
		// service's work has ended.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog last = ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(last instanceof ProgressDialog);
		return shadowOf((AlertDialog) last).getMessage().toString();
	}

	private void setVersions(int nData, String sPackage) {
		ContentValues values = new ContentValues();
		values.put("version", nData);
		// No selection is given, so every row of the version table is updated.
		app.getContentResolver().update(Version.CONTENT_URI, values, null, null);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = sPackage;
	}

	private void start(Intent intent) throws Exception {
		app.startService(intent.setClass(app, UpdatesService.class));
		runServices();
	}

	/** Delivers the started UpdatesService intents to one service, as the system does, and waits for its work. */
	private void runServices() throws Exception {
		// Idling first lets main-thread work put its service starts on the queue before the queue
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!UpdatesService.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			if (mService == null)
				mService = Robolectric.buildService(UpdatesService.class, intent).create();
			mService.withIntent(intent).startCommand(0, ++mStartId);
			// quiet twice: a thread that the service's last moments start (a rate sync's writer) is seen at the second look
			for (int i = 0, nQuiet = 0; i < 400 && nQuiet < 2; i++) {
				// Up to 400 looks, 25 ms apart (about 10 seconds of sleep), ending after two idle
				// looks in a row. For example, busy, idle, busy, idle, idle stops after the fifth
				// look.
				nQuiet = busy() ? 0 : nQuiet + 1;
				Thread.sleep(25);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// The current thread is skipped because the test's own frames are in the same package
			// as the app's update code.
			if (t.getKey() == Thread.currentThread() || t.getKey().isDaemon())
				continue;
			if (t.getValue().length == 0)
				return true; // started, not yet running
			// Only frames of classes in the app's update package count, so a thread such as one of
			// the HTTP server's threads does not keep the wait going.
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith("com.solroren.quotes.update."))
					return true;
		}
		return false;
	}

	/** Finishes a download as the device does: the file from the server, status, the broadcast. */
	private void complete(long nId) throws Exception {
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(
				(DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(nId));
		// The bytes come over HTTP from the URI the app enqueued, so the file on disk is exactly
		// what the server sends.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.write(new File(request.getDestination().getPath()).toPath(), in.readAllBytes());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		broadcastComplete(nId);
	}

	private void broadcastComplete(long nId) throws Exception {
		// setPackage keeps the broadcast within this app. Idling delivers it, and runServices()
		// then handles any service the receiver starts.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nId));
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	private String destination(long nId) {
		return shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(nId))
				.getDestination().getPath();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	private String value(Uri uri, String sColumn, long nId) {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { sColumn }, "_id = ?",
				new String[] { String.valueOf(nId) }, null)) {
			// Gives null when no row has that _id.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
