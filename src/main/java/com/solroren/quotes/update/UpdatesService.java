/*
 * Runs update checks, downloads and their follow-up work in the background, and reports to callers
 * by broadcast and to the user by notification. onStartCommand passes each intent to handleUpdate.
 * If no UpdateThread exists, it starts one that runs doUpdates off the main thread. If a worker
 * already exists, cancel, download-complete and notification-click intents are handled inline.
 * doUpdates dispatches on the action: checks sync first, then look for new downloads and report
 * their size; a full update enqueues downloads and records how many are expected in updateCount;
 * each completed download is routed by file type to the XML, APK or dat handler. Download ids
 * saved in UserSettings per content type let the XML handler apply a whole batch at once.
 */
package com.solroren.quotes.update;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solroren.protection.ProtectionChecker;
import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.update.UpdatesUtils.DownloadInfo;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.Helpers;
import com.solroren.quotes.utils.UpdatesConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UpdatesService extends Service
{

    /**
     * Extras key under which a caller passes the action it wants replies on; sendUpdatesResponse
     * builds each reply broadcast with that string as its action.
     */
    public static final String  EXTRA_UPDATE_INFO_REPONSE_ACTION            = "update_info_response_action";

    /**
     * Response kinds placed in reply extras. PROGRESS marks interim steps of a manual check. INFO
     * carries a message with nothing to confirm. ASK is sent when updates exist and fit in free
     * storage, or with the recheck message while downloads are pending.
     */
    public static final int     RESPONSE_TYPE_PROGRESS                      = 0;
    public static final int     RESPONSE_TYPE_INFO                          = 1;
    public static final int     RESPONSE_TYPE_ASK                           = 2;
    public static final String  EXTRA_UPDATE_INFO_REPONSE_MSG               = "update_info_response_msg";
    public static final String  EXTRA_UPDATE_INFO_REPONSE_TYPE              = "update_info_response_type";
    /**
     * Boolean extra; only the last progress broadcast of a manual check, sent after syncing, sets
     * it to true.
     */
    public static final String  EXTRA_UPDATE_INFO_IS_DIALOG_CANCELABLE      = "update_info_response_flag";

    /**
     * Types of update.
     */
    public static final String  EXTRA_UPDATE_TYPE  = "update_type";
    /**
     * Values for EXTRA_UPDATE_TYPE. ALL enqueues data and, when enabled, package downloads; SYNC
     * runs only the web service sync. Because Bundle.getInt returns 0 for a missing key, a start
     * intent with extras but no type behaves as ALL.
     */
    public static final int     UPDTAE_ALL       = 0;
    public static final int     UPDTAE_SYNC      = 1;

    /**
     * Worker running doUpdates. It is non-null from handleUpdate until the end of run, and while
     * it is non-null, later intents are handled inline instead of starting a second worker.
     */
    private UpdateThread        mUpdateThread;
    /**
     * Downloads still expected from the last full update. Each completion event compares it with 1
     * before decrementing. For example, with 3 downloads the events see 3, 2 and 1, and only the
     * third shows the finished notification. It is read and written under the service monitor.
     */
    private int                 updateCount      = 0;
    private UserSettings        mSettings;
    private Context             mContext;
    /**
     * Kept between calls so that showUpdateNotification can cancel the previous notification's
     * pending intent before building a replacement.
     */
    private Notification        mUpdateNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service's default return value is sticky, so the system may restart the service with a
        // null intent; the null check below skips handling in that case.
        final int returnValue = super.onStartCommand(intent, flags, startId);

        // Refreshed on every start, before any handling, because both the worker and the inline
        // handlers read these fields.
        mContext = getApplicationContext();
        mSettings = UserSettings.getInstance(mContext);
        if (intent != null)
            handleUpdate(intent);
        return returnValue;
    }

    private void handleUpdate(Intent intent) {
        // Holds the service monitor, which doUpdates also takes around updateCount, so starting
        // the worker and counting completions cannot interleave with the worker's own updates to
        // the count.
        synchronized (this) {
            if (mUpdateThread == null) {
                mUpdateThread = new UpdateThread(intent);
                mUpdateThread.start();
            } else if (intent != null) {
                // Only reached while a worker exists. Other actions, including a second manual
                // check, fall through with no effect here.
                final String sCallerAction = intent.getAction();
                final Bundle extras = intent.getExtras();
                //Handle events while you perform some operations
                if (UpdatesConstants.ACTION_CANCEL_CURRENT_UPDATES.equals(sCallerAction)) {
                    performCancelUpdates();
                } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(sCallerAction)
                        || "solroren.intent.action.FILE_EXIST".equals(sCallerAction)) {
                    Log.d("Quotes", "UpdateService.handle Download Complete");
                    handleDownloadComplete(extras);
                    // Same countdown as the completion branch in doUpdates. A value of 1 means
                    // this event is the last expected download; -1 is passed as the response type
                    // of the finished notification.
                    if (updateCount == 1) {
                        //last download complete, no more waiting for other files
                        showUpdateNotification(getResources().getString(R.string.update_finish), -1);
                    }
                    updateCount--;
                } else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(sCallerAction)){
                    // Opens the main screen when the user taps a download notification. NEW_TASK
                    // is required to start an activity from a service context, and SINGLE_TOP
                    // reuses an instance that is already on top.
                    Intent mainIntent = new Intent(mContext, MainActivity.class);
                    mainIntent.setAction(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(mainIntent);
                }
            }
        }
    }

    /**
     * Perform the corresponding action
     * @param sCallerAction The action that started the service.
     * @param extras The data sent with the intent that start the service.
     */
    private void doUpdates(String sCallerAction, Bundle extras) {

        final boolean hasSdCard;
        // A null message means external storage is mounted; otherwise the message explains why it
        // is unavailable and is reused in the replies below.
        final String sSdCardMsg = getSdCardStateMessage();
        //Check if SDCard is available
        if (sSdCardMsg == null)
            hasSdCard = true;
        else
            hasSdCard = false;

        // The automatic check always syncs first. It checks for downloads only with storage and
        // network present and no download pending. Results go to a notification because no caller
        // is waiting for a broadcast.
        if ("solroren.intent.action.AUTOMATIC_UPDATES_CHECK".equals(sCallerAction)) {
            final List<DownloadInfo> infos;

            performUpdates(mContext, UPDTAE_SYNC);

            if (hasSdCard && Helpers.hasNetworkConnectivity(mContext)) {
                final boolean isDownloading = checkDownloadingState();
                if (!isDownloading) {
                    infos = checkForUpdates(mContext);
                    showUpdateNotification(infos);
                }
            }

            //Make sure to reset AutoCheck alarm
            setAutomaticUpdateAlarm(mContext, false);
            //Remember not to start AutoCheck again if phone restart
            mSettings.setShouldStartAutoUpdate(false);

        } else if (UpdatesConstants.ACTION_CANCEL_NEXT_AUTOMATIC_UPDATES_CHECK.equals(sCallerAction)) {

            //Disable AutoCheck alarm
            setAutomaticUpdateAlarm(mContext, true);

        } else if ("solroren.intent.action.MANUAL_UPDATES_CHECK".equals(sCallerAction)) {
            final boolean isDownloading;
            final List<DownloadInfo> infos;
            // The manual check expects extras carrying the reply action; every broadcast in this
            // branch goes to that action.
            final String sAskAction = extras.getString(EXTRA_UPDATE_INFO_REPONSE_ACTION);

            // Replies are sent in this order: checking, syncing, then checking again with the
            // cancelable flag set, and finally one result message.
            sendUpdatesResponse(sAskAction, getString(R.string.update_check_msg), RESPONSE_TYPE_PROGRESS, false);
            if(Helpers.hasNetworkConnectivity(mContext)) {

                sendUpdatesResponse(sAskAction, getString(R.string.update_syncing_msg), RESPONSE_TYPE_PROGRESS, false);
                performUpdates(mContext, UPDTAE_SYNC);
                sendUpdatesResponse(sAskAction, getString(R.string.update_check_msg), RESPONSE_TYPE_PROGRESS, true);

                // A pending, paused or running download blocks a new check; the caller then gets
                // the recheck prompt as an ASK instead of a size report.
                isDownloading = checkDownloadingState();

                if (hasSdCard) {
                    if (!isDownloading) {
                        infos = checkForUpdates(mContext);
                        sendUpdatesResponse(sAskAction, infos);
                    } else {
                        //display Again message
                        sendUpdatesResponse(sAskAction, getString(R.string.update_recheck_msg),
                                RESPONSE_TYPE_ASK, false);
                    }
                }else { //No SDCard Available
                    //display Sdcard msg
                    sendUpdatesResponse(sAskAction, sSdCardMsg, RESPONSE_TYPE_INFO, false);
                }
            } else{ //No connection available
                sendUpdatesResponse(sAskAction, getString(R.string.update_connection_failed_msg),
                        RESPONSE_TYPE_INFO, false);
            }
        } else if ("solroren.intent.action.START_UPDATES".equals(sCallerAction)) {
            final int nUpdateType;

            // Without extras the start defaults to a full update, and with extras a missing type
            // key also reads as 0, which is also a full update.
            if (extras != null)
                nUpdateType = extras.getInt(EXTRA_UPDATE_TYPE);
            else
                nUpdateType = UPDTAE_ALL;

            if (nUpdateType == UPDTAE_SYNC)
                performUpdates(mContext, UPDTAE_SYNC);
            else if (hasSdCard) {
                // Only a full update sets the counter; its value is the number of DownloadInfo
                // entries that performUpdates collected for the data and package content.
                final List<DownloadInfo> updates = performUpdates(mContext, UPDTAE_ALL);
                synchronized (this) {
                    updateCount = updates.size();
                }
            } else if (extras != null) {
                //Acquire callback action
                final String sCallbackAction = extras.getString(EXTRA_UPDATE_INFO_REPONSE_ACTION);
                //No SDCard Available
                //display Sdcard msg
                sendUpdatesResponse(sCallbackAction, sSdCardMsg, RESPONSE_TYPE_INFO, false);
            }
        } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(sCallerAction)
                || "solroren.intent.action.FILE_EXIST".equals(sCallerAction)) {

            // Reached when a completion intent arrives while no worker exists, so it is handled on
            // a new worker; the countdown is the same as the inline path.
            handleDownloadComplete(extras);
            //Wait for all files to be downloaded
            synchronized (this) {
                if (updateCount == 1) {
                    //last download complete, no more waiting for other files
                    showUpdateNotification(getResources().getString(R.string.update_finish), -1);
                }
                updateCount--;
            }
        }
    }

    private boolean checkDownloadingState() {
        DownloadManager.Query query = new DownloadManager.Query();
        // The status constants are bit flags, so ORing them lets one query match paused, pending
        // and running entries together.
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING
                | DownloadManager.STATUS_RUNNING);
        final DownloadManager downloadManager = (DownloadManager)
                getSystemService(Context.DOWNLOAD_SERVICE);
        final Cursor cursor = downloadManager.query(query);
        //Check to see if any download is running
        final boolean isDownloading = (cursor != null && cursor.moveToFirst());
        if (cursor != null)
            cursor.close();
        return isDownloading;
    }

    /**
     * ASK is chosen only for a non-empty list whose total size fits in free storage. An empty
     * list, or one too large to fit, becomes INFO, and getDownloadInfoMsg has already picked the
     * matching no-updates or storage-error text.
     */
    private void sendUpdatesResponse(String sAskAction, List<DownloadInfo> infos) {
        final String sMsg = getDownloadInfoMsg(infos);
        final long nTotalSize = getDownloadSize(infos);
        final int nResponseType;

        if (hasFreeSpace(nTotalSize) &&
                infos!= null && !infos.isEmpty())
            nResponseType = RESPONSE_TYPE_ASK;
        else
            nResponseType = RESPONSE_TYPE_INFO;

        //Send/Broadcast New Updates info Intent
        sendUpdatesResponse(sAskAction, sMsg, nResponseType, false);
    }

    /**
     * Returns the bytes available on external storage, or 0 when it is not mounted, in which case
     * hasFreeSpace fails for every size.
     */
    private long getStorageFreeSpace() {
        long nFreeSpace;

        //Verifying availability of sdCard
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File sdCardDirectory = Environment.getExternalStorageDirectory();
            final StatFs sf = new StatFs(sdCardDirectory.getPath());
            // The cast to long comes before the multiply to avoid int overflow: 1,000,000 blocks
            // of 4096 bytes is 4,096,000,000 bytes, which exceeds Integer.MAX_VALUE.
            nFreeSpace = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        }
        else
            nFreeSpace = 0;

        return nFreeSpace;
    }

    /**
     * Sums getSize over the list; a null or empty list gives 0.
     */
    private long getDownloadSize(List<DownloadInfo> infos) {
        long nTotalSize = 0;

        if (infos != null && !infos.isEmpty()) {
            for (int i=0; i <infos.size(); i++ )
                nTotalSize += infos.get(i).getSize();
        } else
            nTotalSize = 0;

        return nTotalSize;
    }

    private void sendUpdatesResponse(String sAskAction, String sMsg, int nResponseType, boolean isCancelable) {

        //Send/Broadcast New Updates info Intent
        final Intent intent = new Intent(sAskAction);
        // Each reply carries the type, the message and the cancelable flag; the receiver is
        // whoever listens for the caller-chosen action.
        intent.putExtra(EXTRA_UPDATE_INFO_REPONSE_TYPE, nResponseType);
        intent.putExtra(EXTRA_UPDATE_INFO_REPONSE_MSG, sMsg);
        intent.putExtra(EXTRA_UPDATE_INFO_IS_DIALOG_CANCELABLE, isCancelable);
        sendBroadcast(intent);
    }

    private void showUpdateNotification(List<DownloadInfo> infos) {
        // Nothing is shown when there is nothing to download, so an automatic check with no
        // updates stays silent.
        if (infos != null && !infos.isEmpty()) {
            final String sMsg;

            sMsg = getDownloadInfoMsg(infos);
            showUpdateNotification(sMsg, RESPONSE_TYPE_ASK);

        }
    }

    private void showUpdateNotification(String sMsg, int nResponseType) {
        final NotificationManager nManager;
        final Intent intent;
        final PendingIntent launchIntent;

        nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //Cancel any active Notification from UpdateService
        nManager.cancelAll();

        // Cancelling the old pending intent matters because PendingIntent.getActivity below would
        // otherwise hand back the existing matching intent with its old extras. Extras do not take
        // part in matching, and no update flag is passed.
        if (mUpdateNotification != null && mUpdateNotification.contentIntent != null)
            mUpdateNotification.contentIntent.cancel();

        mUpdateNotification = new Notification(R.drawable.aicon, sMsg, System.currentTimeMillis());
        mUpdateNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        intent = new Intent(mContext, MainActivity.class);
        intent.setAction("com.solroren.quotes.widget.action.UPDATE_INFO");
        intent.putExtra(EXTRA_UPDATE_INFO_REPONSE_TYPE, nResponseType);
        intent.putExtra(EXTRA_UPDATE_INFO_REPONSE_MSG, sMsg);
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the activity launched from this notification
        // out of the back stack and the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                );

        launchIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        mUpdateNotification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
                sMsg, launchIntent);

        // The notification id is derived from the message text: a 40-character message gives id
        // 2000. Messages of equal length share an id, so a newer one replaces the older.
        nManager.notify(sMsg.length() * 50 ,mUpdateNotification);
    }

    /**
     * For a non-empty list, the chosen resource string is formatted with the total size, rendered
     * by Formatter.formatFileSize. The storage-error text is used when hasFreeSpace fails; an
     * empty or null list gives the no-updates text.
     */
    private String getDownloadInfoMsg(List<DownloadInfo> infos) {
        String sMsg;

        if (infos != null && !infos.isEmpty()) {
            final long nTotalSize = getDownloadSize(infos);
            if (!hasFreeSpace(nTotalSize))
                sMsg = getString(R.string.update_info_storage_error_msg);
            else
                sMsg = getString(R.string.update_info_msg);
            //Create Updates msg
            final String sSizeMsg = Formatter.formatFileSize(mContext, nTotalSize);
            sMsg = String.format(sMsg,sSizeMsg);
        } else
            sMsg = getNoUpdatesMsg();

        return sMsg;
    }

    /**
     * Check if the storage has enough free space to download the specified size.
     * @param nTotalSize The size of the needed storage.
     * @return True <code>true</code> if there is enough space greater than the specified
     * size, <code>false</code> otherwise.
     */
    private boolean hasFreeSpace(long nTotalSize) {
        long nFreeSpace = getStorageFreeSpace();
        // The comparison is strict, so a download exactly equal to the free space counts as not
        // fitting; with 0 free bytes, every size fails.
        return nTotalSize < nFreeSpace;
    }

    private String getNoUpdatesMsg() {
        final String sMsg;

        sMsg = getString(R.string.no_update_info_msg);
        return sMsg;
    }

    /**
     * Handle the downloaded file, whether it is xml file, apk, or dat file.
     * The handling may involve installing, renaming file...
     */
    private void handleDownloadComplete(Bundle extras) {
        // Bundle.getLong returns 0 when the id is absent. The path extra is set only by the
        // file-exists action, and a non-empty path skips the DownloadManager lookup below.
        long nId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        String sDestUri = extras.getString("solroren.intent.extra.FILE_EXIST_PATH");

        // -5 marks a file that already exists on the device
        if (TextUtils.isEmpty(sDestUri) && nId != -5L){

            /**
             * Use the following code as we have the id and want to query the uri
             */
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(nId);
            final DownloadManager downloadManager = (DownloadManager)
                    getSystemService(Context.DOWNLOAD_SERVICE);
            final Cursor cursor = downloadManager.query(query);
            // Only a successful download supplies the local URI used for routing. Failed,
            // still-running or unknown ids end handling here after the cursor is closed.
            if (cursor != null && cursor.moveToFirst()) {
                final String sSourceUri; // or URI
                final String sContentTitle;
                long nDownloadedFileSize;

                int iStatus_FromDownloadMgr = cursor.getInt(cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_STATUS));

                if (iStatus_FromDownloadMgr == DownloadManager.STATUS_SUCCESSFUL ) {
                    sSourceUri = cursor.getString(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_URI));
                    sDestUri = cursor.getString(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_LOCAL_URI));
                    sContentTitle = cursor.getString(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_TITLE));
                    nDownloadedFileSize = cursor.getLong(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    cursor.getLong(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_ID));
                    cursor.close();

                } else if (iStatus_FromDownloadMgr == DownloadManager.STATUS_FAILED ) {
                    // Failed downloads are ignored
                    cursor.close();
                    return;
                } else {
                    cursor.close();
                    return;
                }
            } else {
                //No records found!!
                if (cursor != null)
                    cursor.close();
                return;
            }
        }

        // Routing is by file extension. A "dat" extension has no registered MIME type, so it is
        // matched by the extension with a null type; APK files are matched under both package MIME
        // names.
        final String sFileExtension = MimeTypeMap.getFileExtensionFromUrl(sDestUri);
        final String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sFileExtension);

        if (mimetype == null && sFileExtension.equals("dat")) {

            handleDatFile(sDestUri);

        } else if ("application/vnd.android.package".equals(mimetype)
                || "application/vnd.android.package-archive".equals(mimetype)) {

            // Math.abs keeps the id positive for the notification id: the file-exists marker -5
            // becomes 5, and handleApkFile then uses 2500.
            handleApkFile(Math.abs(nId), sDestUri, mimetype);

        } else if ("text/xml".equals(mimetype)) {

            handleXmlFile(sDestUri);

        } else {

            Log.w("Quotes", "Can't handle this downloaded file " +
                        "id: " + nId + ", Path: " + sDestUri);
        }
    }

    /**
     * Handle the downloaded xml file, which by default should
     * contains updates for the database.
     * The handling involves installing these updates to the database.
     */
    private void handleXmlFile(String sDestUri) {
        // a file already on the device (a path, no download id) is applied on its own
        if (Uri.parse(sDestUri).getScheme() == null) {
            // A bare path is applied and deleted at once, without looking at the stored batch of
            // download ids.
            new Database(mContext).updateDatabase(sDestUri);
            new File(sDestUri).delete();
            return;
        }
        // These are the ids saved by performUpdates for the data content type. Sorting makes the
        // files apply in ascending id order.
        long[] nIds = mSettings.getDownloadsIds(UpdatesInfo.CONTENT_DATA);

        if (nIds != null) {
            Arrays.sort(nIds);

            final DownloadManager downloadManager = (DownloadManager) mContext
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            String sDestPath;
            String[] sDestUris = new String[nIds.length];
            boolean bFailed = false;

           // get the downloaded file path and check it's in queue
            for (int i = 0; i < nIds.length ; i++) {
                final int iStatus_FromDownloadMgr;
                query.setFilterById(nIds[i]);
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.getLong(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_ID));

                    iStatus_FromDownloadMgr = cursor.getInt(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_STATUS));

                    sDestPath = cursor.getString(cursor.getColumnIndexOrThrow(
                            DownloadManager.COLUMN_LOCAL_URI));
                    cursor.close();

                    // Any entry that is not yet successful aborts the whole batch and nothing is
                    // applied. For example, with ids {9, 12, 15}, if 12 is still running the loop
                    // stops, and the completion event for 12 later re-checks all three.
                    if (iStatus_FromDownloadMgr == DownloadManager.STATUS_SUCCESSFUL )
                        sDestUris[i] = sDestPath;
                    else {
                        bFailed = true;

                        break;
                    }
                } else {
                    if (cursor != null)
                        cursor.close();
                    bFailed = true;

                    break;
                }
            }

            if (!bFailed) {
                final Database database = new Database(mContext);
                Uri uri;
                String sPath;
                File fOldFile;
                for (int i = 0; i < sDestUris.length; i++) {
                    // The local URI is a file URI, so getPath yields the filesystem path used for
                    // the database update and the deletion.
                    uri = Uri.parse(sDestUris[i]);
                    sPath = uri.getPath();

                    // First make sure file exist
                    fOldFile = new File(sPath);

                    // A missing file ends the loop, leaving later files unapplied. A completion
                    // event arriving after an earlier one already applied and deleted the batch
                    // stops here.
                    if (!fOldFile.exists())
                        return;

                    database.updateDatabase(sPath);
                    //Delete the applied file
                    try {
                        // File.delete reports most failures by returning false; the catch covers
                        // only a SecurityException.
                        fOldFile.delete();
                    } catch (SecurityException e) {

                        Log.w("Quotes", "Can't delete/rename this File: '" +
                                sDestUris[i] + "'");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handle the downloaded apk file, which by default will show notification to
     * user that apk file is downloaded and ready to install.
     */
    private void handleApkFile(long nId, String sDestUri, String sMimetype) {
        // Posts an install notice and then opens the package with a viewer for its MIME type. The
        // id is cast to int before multiplying, so download id 7 gives notification id 3500.
        if (sDestUri != null && sMimetype != null) {
            final String sMsg = mContext.getString(R.string.install_app_msg);
            final NotificationManager nManager;
            final Notification notification;
            final Intent intent;
            final PendingIntent launchIntent;

            nManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            notification = new Notification(R.drawable.stat_sys_install_complete, sMsg,
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            intent = new Intent();
            launchIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
                    sMsg, launchIntent);

            nManager.notify((int)nId * 500, notification);

            openFile(mContext, sDestUri, sMimetype);
        }
    }

    /**
     * Handle the downloaded dat file: the new file replaces the old file of the
     * same name without the sequence suffix.
     */
    private void handleDatFile(String sDestUri) {
        // Works only with external storage mounted. For a path like /sdcard/q/data-2.dat, the last
        // '-' and the last '.' give the old name /sdcard/q/data.dat.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            final Uri uri = Uri.parse(sDestUri);
            final String sFilename = uri.getPath();

            //Filename format [Name]-[Sequence][.ext]
            final int nIndex = sFilename.lastIndexOf("-");
            if (nIndex != -1) {
                final int nExtIndex = sFilename.lastIndexOf('.');
                if (nExtIndex != -1) {
                    final String sOldFilePath = (sFilename.substring(0,nIndex) +
                            sFilename.substring(nExtIndex));
                    final File fNewFile = new File(sFilename);
                    final File fOldFile = new File(sOldFilePath);

                    // Replacement happens only when both files exist. The old file is deleted
                    // first and renamed over only if that delete succeeded; otherwise the new file
                    // keeps its sequence suffix.
                    if (fOldFile.exists() && fNewFile.exists()) {
                        try {
                            if (fOldFile.delete()) {
                                //renaming Old file
                                fNewFile.renameTo(fOldFile);
                            }
                        } catch (SecurityException e) {

                            Log.w("Quotes", "Can't Replace this File: '" +
                                    sOldFilePath + "' with '" + fNewFile.getPath() + "'");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * HandleCancelUpdates
     */
    private void performCancelUpdates() {
    }

    /**
     * Collects what is available for the data content and, when the protection checker allows
     * package updates, for the package content too. Null results are skipped and the result is
     * never null.
     */
    private List<DownloadInfo> checkForUpdates(Context context) {
        final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        List<DownloadInfo> infos;

        // xml content
        infos = checkForUpdates(context, UpdatesInfo.CONTENT_DATA);

        if (infos != null)
            downloadInfos.addAll(infos);

        final ProtectionChecker checker = ProtectionChecker.getInstance(context, null,
                null, Constants.protectionData);

        if (checker.isPackageUpdatesEnabled()) {
            // apk content
            infos = checkForUpdates(context, UpdatesInfo.CONTENT_PACKAGE);

            if (infos != null)
                downloadInfos.addAll(infos);
        }

        return downloadInfos;
    }

    /**
     * Check for updates and return list of those.
     */
    private List<DownloadInfo> checkForUpdates(Context context, int nContentType) {
        // A fresh UpdatesInfo and UpdatesUtils pair is built for each content type, with
        // MainActivity as the component passed to UpdatesUtils.
        final UpdatesInfo info = new UpdatesInfo(context, nContentType);
        final UpdatesUtils updatesUtils = new UpdatesUtils(context,
                new ComponentName(context, MainActivity.class), info);
        final List<DownloadInfo> infos = updatesUtils.checkForUpdates();

        return infos;
    }

    /**
     * @param nUpdateType the type of updates (Synchronize/all)
     */
    private List<DownloadInfo> performUpdates(Context context, int nUpdateType) {
        final List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
        List<DownloadInfo> infos;

        // Only ALL returns entries. SYNC runs the web service content and returns an empty list,
        // as does any other value.
        switch (nUpdateType) {
        case UPDTAE_ALL:

            // xml content
            infos = performUpdates(context, UpdatesInfo.CONTENT_DATA, true);
            if (infos != null)
                downloadInfos.addAll(infos);

            final ProtectionChecker checker = ProtectionChecker.getInstance(context, null,
                    null, Constants.protectionData);

            if (checker.isPackageUpdatesEnabled()) {
                // apk content
                infos = performUpdates(context, UpdatesInfo.CONTENT_PACKAGE, true);

                if (infos != null)
                    downloadInfos.addAll(infos);
            }

            break;

        case UPDTAE_SYNC:
            // web service content
            performUpdates(mContext, UpdatesInfo.CONTENT_SYNC_RATE, false);
            break;

        default:
            break;
        }

        return downloadInfos;
    }

    /**
     * For one content type, gets the available list, passes already-downloaded URLs to
     * sendApplyDownloadedFile, then starts downloads. bDeleteIfExist is true for data and package
     * content and false for sync.
     */
    private List<DownloadInfo> performUpdates(Context context, int nContentType,
                                              boolean bDeleteIfExist) {
        final UpdatesInfo info = new UpdatesInfo(context, nContentType);
        final UpdatesUtils updatesUtils = new UpdatesUtils(context,
                new ComponentName(context, MainActivity.class), info);
        final List<DownloadInfo> infos = updatesUtils.checkForUpdates();
        updatesUtils.sendApplyDownloadedFile(info.getDownloadedUrls());

        final long[] nIds = updatesUtils.download(bDeleteIfExist);
        // web service content keeps no download ids
        if (nIds != null && nContentType != UpdatesInfo.CONTENT_SYNC_RATE)
            mSettings.setDownloadsIds(info.getContentType(), nIds);

        return infos;
    }

    /**
     * Opens the file with an activity that handles its type.
     *
     * @param context context for current application
     * @param filename name of file to be opened
     * @param mimetype type of file
     */
    private void openFile(Context context, String filename, String mimetype) {
        // A string without a scheme is treated as a filesystem path and turned into a file URI; a
        // string with a scheme is used as given.
        Uri path = Uri.parse(filename);
        // If there is no scheme, then it must be a file
        if (path.getScheme() == null) {
            path = Uri.fromFile(new File(filename));
        }

        final Intent activityIntent;
        activityIntent = new Intent(Intent.ACTION_VIEW);
        activityIntent.setDataAndType(path, mimetype);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no activity for the type, the failure is only logged and the download stays
            // where it is.
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {

            Log.w("Quotes", "no activity for " + mimetype, ex);
        }
    }

    /**
     * Handle the scheduling, which cancel/start the Automatic updates.
     * @param cancelAlarm Indicate whether the alarm should be cancel.
     */
    private void setAutomaticUpdateAlarm(Context context, boolean cancelAlarm) {
        final AlarmManager alarmManager;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The action, type and component make up the intent identity that AlarmManager and
        // PendingIntent match on. With FLAG_CANCEL_CURRENT, an earlier matching pending intent is
        // replaced and the cancel below finds the alarm set with an equal intent.
        final Intent intent = new Intent(context, UpdatesReceiver.class);
        intent.setAction("solroren.intent.action.AUTOMATIC_UPDATES_CHECK");
        intent.setType("update_alarm_type");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (cancelAlarm) {
            /**
             * Disable the alarm.
             */
            alarmManager.cancel(pendingIntent);
        } else {
            /**
             * Reset the alarm to fire the automatic updates.
             */
            final Calendar calendar = GregorianCalendar.getInstance();
            // Adding one WEEK_OF_MONTH moves the time forward 7 days. set then replaces any alarm
            // already scheduled for a matching intent, with RTC_WAKEUP waking the device when it
            // fires.
            calendar.add(Calendar.WEEK_OF_MONTH, 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    private String getSdCardStateMessage() {
        final String status = Environment.getExternalStorageState();
        String sMessage = null;

        // Returns null only when storage is mounted. The shared state gives the busy message, and
        // every other state gives the no-card message.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            sMessage = status.equals(Environment.MEDIA_SHARED)
                             ? mContext.getString(R.string.download_sdcard_busy_dlg_msg)
                             : mContext.getString(R.string.download_no_sdcard_dlg_msg);
        }

        return sMessage;
    }

    /**
     * Builds an alert notification with the app-name resource as its fixed id, so each new failure
     * notice replaces the previous one.
     */
    private void handleFailure(String sMsg) {
        final NotificationManager notificationManager;
        final Notification notification;
        final Intent intent;
        final PendingIntent launchIntent;

        notificationManager = (NotificationManager) mContext.getSystemService(
                                                          Context.NOTIFICATION_SERVICE);

        notification = new Notification(android.R.drawable.ic_dialog_alert, sMsg,
                System.currentTimeMillis());

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        intent = new Intent(mContext, MainActivity.class);
        launchIntent = PendingIntent.getService(mContext, 0, intent, 0);

        notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),
                sMsg, launchIntent);
        notificationManager.notify(R.string.app_name, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Captures the action and extras at construction. With a null intent both stay null, and
     * doUpdates then matches no action and returns.
     */
    private class UpdateThread extends Thread {

        private String mAction;
        private Bundle mExtras;

        public UpdateThread(Intent intent) {
            super("Update Service");

            if (intent != null) {
                mAction = intent.getAction();
                mExtras = intent.getExtras();
            }

        }

        @Override
        public void run() {
            // Background priority keeps the sync, download and database work from competing with
            // the UI thread.
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            doUpdates(mAction, mExtras);

            // Clearing the field after doUpdates returns lets the next start intent create a new
            // worker rather than being handled inline.
            mUpdateThread = null;
        }
    }

}
