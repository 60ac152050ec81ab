package com.solroren.quotes.update;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdatesUtils {
	
	public class DownloadInfo {
		private String mName;
		private long mSize;
		private boolean mIsSelected;
		private String mUrl;
		private int mType;

		/**
		 * Default class constructor for update entry item.
		 * 
		 * @param type
		 *            the download type package.
		 * @param url
		 *            the download url.
		 * @param name
		 *            the file name to download.
		 * @param size
		 *            the file size, in bytes.
		 */
		public DownloadInfo(int type, String url, String name, long size) {
			mType = type;
			mUrl = url;
			mName = name;
			mSize = size;
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			this.mName = name;
		}

		public long getSize() {
			return mSize;
		}

		public void setSize(long nSize) {
			this.mSize = nSize;
		}

		public boolean isSelected() {
			return mIsSelected;
		}

		public void setSelected(boolean selected) {
			mIsSelected = selected;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		public void setType(int nType) {
			this.mType = nType;
		}

		public int getType() {
			return mType;
		}
	}

	private static final String ERROR_REQUEST_UNSUPPORTED_REQUEST_NAME = "PF_REQ_UNSUPPORTED_REQUEST";
	private static final String ERROR_REQUEST_UNSUPPORTED_PACKAGE_NAME = "PF_REQ_UNSUPPORTED_PACKAGE";
	private static final String ERROR_REQUEST_INSUFFICIENT_ARGUMENTS_NAME = "PF_REQ_INSUFFICIENT_ARGUMENTS";
	private static final String ERROR_REQUEST_NO_MORE_UPDATE_NAME = "PF_REQ_NO_MORE_UPDATE";
	private static final String ERROR_REQUEST_POEM_INVALID_GROUP_ID_NAME = "PF_POEM_INVALID_GROUP_ID";
	private static final int ERROR_REQUEST_INSUFFICIENT_ARGUMENTS = 0x01;
	private static final int ERROR_REQUEST_UNSUPPORTED_PACKAGE = 0x02;
	private static final int ERROR_REQUEST_UNSUPPORTED_REQUEST = 0x03;
	private static final int ERROR_REQUEST_NO_MORE_UPDATE = 0x04;
	private static final int ERROR_REQUEST_POEM_INVALID_GROUP_ID = 0x05;

	private Random sRandom = new Random(SystemClock.uptimeMillis());
	private ComponentName mComponentName;
	private UpdatesInfo mUpdatesInfo;
	private Context mContext;
	private UserSettings mSettings;

	/**
	 * Default class constructor, for UpdatesUtils object.
	 */
	public UpdatesUtils(Context context, ComponentName componentName,
			UpdatesInfo updatesInfo) {
		mContext = context;
		mComponentName = componentName;
		mSettings = UserSettings.getInstance(context);
		mUpdatesInfo = updatesInfo;
	}

	/**
	 * Check for updates existence. The updates packages urls's will be
	 * extracted from the server response to be preparing at the user interface.
	 * 
	 * @return a list with all updates packages and other info, if exist,
	 *         otherwise, null.
	 */
	public List<DownloadInfo> checkForUpdates() {

		URL urlObj;
		StringBuffer sResponseContent;
		HttpURLConnection urlConnection = null;
		int iContentType = mUpdatesInfo.getContentType();
		try {
			// request the updates urls from the server
			urlObj = new URL(mUpdatesInfo.getBaseUpdatesUrl());
			urlConnection = (HttpURLConnection) urlObj.openConnection();
			BufferedReader urlListBuff = new BufferedReader(
					new InputStreamReader(urlConnection.getInputStream()));
			char[] cBuffer = new char[1024];
			sResponseContent = new StringBuffer();
			int nCount = 0;
			do {
				nCount = urlListBuff.read(cBuffer);
				if (nCount != -1) {
					sResponseContent.append(cBuffer, 0, nCount);
				}
			} while (nCount != -1);
			int nErrorType = hasResponseError(sResponseContent.toString());
			if (nErrorType != 0) {
				handleResponseError(nErrorType);
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		String[] sUrls = null;
		String[][] sDownloadUrls = null;
		List<DownloadInfo> itemInfos = null;
		if (UpdatesInfo.CONTENT_SYNC_RATE == iContentType) {
			final String sRateValidationRegex = "(\\d+\\-\\d+,*)+";
			if (isValid(sResponseContent.toString().trim(), sRateValidationRegex)) {
				final String syncResponseString = sResponseContent.toString().trim();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Database database = new Database(mContext);
						database.sync(syncResponseString);
						database.resetBufferedRate();
					}
				}).start();
			}
		} else {
			
			sUrls = sResponseContent.toString().trim().split(";");
			final String sUrlValidationRegex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
			if(!isValid(sUrls[0], sUrlValidationRegex)) {
				return null;
			}
			itemInfos = createDownloadsInfos(iContentType, sUrls);
			sDownloadUrls = createDownloadsList(sUrls, itemInfos);
		}
		mUpdatesInfo.setUpdatesUrls(sUrls);
		mUpdatesInfo.setUpdatesUrlsInfo(itemInfos);
		if (sDownloadUrls != null && sDownloadUrls.length >= 2) {
			mUpdatesInfo.setWillDownloadUrls(sDownloadUrls[0]);
			mUpdatesInfo.setDownloadedUrls(sDownloadUrls[1]);
		}
		return itemInfos;
	}

	/**
	 * @param sText
	 *            the text to be validated.
	 * @param sRegex
	 *            the regular expression to use it on the text.
	 * @return true if the text acomplish the regex, otherwise, false.
	 */
	private boolean isValid(String sText, String sRegex) {
		boolean ret = false;
		try {
			Pattern patt = Pattern.compile(sRegex);
			Matcher matcher = patt.matcher(sText);
			ret = matcher.matches();
		} catch (RuntimeException e) {
			// Syntax error in the regular expression
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * WARNING: missing implementation, review and add functionalities for this
	 * method.
	 * 
	 * @param nErrorType
	 *            one of the available errors from server responses.
	 */
	private void handleResponseError(int nErrorType) {
		switch (nErrorType) {
		case ERROR_REQUEST_INSUFFICIENT_ARGUMENTS:
			break;
		case ERROR_REQUEST_UNSUPPORTED_PACKAGE:
			break;
		case ERROR_REQUEST_UNSUPPORTED_REQUEST:
			break;
		case ERROR_REQUEST_NO_MORE_UPDATE:
			break;
		default:
			break;
		}
	}

	/**
	 * @param sResponseContent
	 *            the server response.
	 * @return the error type if the response has errors.
	 */
	private int hasResponseError(String sResponseContent) {
		int nErrorType = 0;
		if (sResponseContent.contains(ERROR_REQUEST_INSUFFICIENT_ARGUMENTS_NAME)) {
			nErrorType = ERROR_REQUEST_INSUFFICIENT_ARGUMENTS;
		} else if (sResponseContent.contains(ERROR_REQUEST_UNSUPPORTED_PACKAGE_NAME)) {
			nErrorType = ERROR_REQUEST_UNSUPPORTED_PACKAGE;
		} else if (sResponseContent.contains(ERROR_REQUEST_UNSUPPORTED_REQUEST_NAME)) {
			nErrorType = ERROR_REQUEST_UNSUPPORTED_REQUEST;
		} else if (sResponseContent.contains(ERROR_REQUEST_NO_MORE_UPDATE_NAME)) {
			nErrorType = ERROR_REQUEST_NO_MORE_UPDATE;
		} else if (sResponseContent.contains(ERROR_REQUEST_POEM_INVALID_GROUP_ID_NAME)) {
			nErrorType = ERROR_REQUEST_POEM_INVALID_GROUP_ID;
		}
		return nErrorType;
	}

	/**
	 * @param iLastDownloadID
	 *            the download ids.
	 * @return the list with all files names associated to the parameter ids
	 *         array.
	 */
	private String[] getAlreadyDownloadedFilesNames(long[] iLastDownloadID) {
		String[] sFilesTitle = null;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(iLastDownloadID);
		DownloadManager downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Cursor cursor = downloadManager.query(query);

		if (cursor != null && cursor.moveToFirst()) {
			sFilesTitle = new String[cursor.getCount()];
			int nCount = 0;
			String sFileTitle = null;
			do {
				sFileTitle = cursor.getString(cursor
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
				int nStatus = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				switch (nStatus) {
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_FAILED:
					break;
				case DownloadManager.STATUS_RUNNING:
				case DownloadManager.STATUS_PENDING:
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					sFilesTitle[nCount++] = sFileTitle;
					break;
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return sFilesTitle;
	}

	/**
	 * @param sUrls
	 *            the urls to get the file's names.
	 * @return the file's name exactly as it is on the url path.
	 */
	private String[] getDownloadsFilesNames(String[] sUrls) {
		String[] sUrlsFiles = new String[sUrls.length];

		for (int i = 0; i < sUrls.length; i++) {
			String sUrl = sUrls[i];
			sUrl = sUrl.trim();
			if (sUrl.length() > 0) {
				URL url;
				try {
					url = new URL(sUrl);
				} catch (MalformedURLException e) {
					Log.w("Quotes", sUrl);
					e.printStackTrace();
					continue;
				}
				int nIndex = url.getFile().lastIndexOf(File.separator);
				if (nIndex != -1) {
					sUrlsFiles[i] = url.getFile().substring(nIndex + 1).trim();
				} else {
					sUrlsFiles[i] = url.getFile();
				}
			}
		}
		return sUrlsFiles;
	}

	/**
	 * Create two lists, the first with all website's urls which aren't in the
	 * local storage and the second with the urls that already are in it,
	 * 
	 * @param sUrls
	 *            all available urls from the server.
	 * @param downloadInfos
	 *            the list with all needed information about downloads.
	 * @return the two lists required above.
	 */
	private String[][] createDownloadsList(String[] sUrls,
			List<DownloadInfo> downloadInfos) {
		int nContentType = mUpdatesInfo.getContentType();
		String sDestPath = mUpdatesInfo.getDestPath();
		long[] nAlreadyDownloadedIds = mSettings.getDownloadsIds(nContentType);
		String[] sAlreadyDownloadedFileNames = getAlreadyDownloadedFilesNames(nAlreadyDownloadedIds);
		String sExternalStorageState = Environment.getExternalStorageState();
		boolean hasDownloadedFiles = false;
		String[][] sDownloadsUrls = null;
		if (sExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {

			StringBuilder sAlreadyDownloadedUrlsBuilder = new StringBuilder(100);
			StringBuilder sWillDownloadUrlsBuilder = new StringBuilder(100);
			String[] sUrlsFilesNames = getDownloadsFilesNames(sUrls);
			boolean isDownloaded = false;
			File file;
			boolean isFileExists = false;
			if (sAlreadyDownloadedFileNames != null
					&& sAlreadyDownloadedFileNames.length > 0) {
				hasDownloadedFiles = true;
			}
			for (int i = 0; i < sUrlsFilesNames.length; i++) {
				file = Environment.getExternalStoragePublicDirectory(sDestPath
						+ File.separator + sUrlsFilesNames[i]);
				isFileExists = file.exists();
				if (!hasDownloadedFiles) {
					for (DownloadInfo downloadInfo : downloadInfos) {
						// a local file counts as downloaded when name and size match
						if (downloadInfo != null && isFileExists) {
							if (sUrlsFilesNames[i].equals(downloadInfo
									.getName())) {
								if (file.length() == downloadInfo.getSize()) {
									isDownloaded = true;
									break;
								}
							}
						}
					}
				} else {
					for (int j = 0; j < sAlreadyDownloadedFileNames.length; j++) {
						if (isFileExists) { 
							if (sUrlsFilesNames[i].equals(sAlreadyDownloadedFileNames[j])) {
								isDownloaded = true;
								break;
							}
						}
					}
				}
				if (!isDownloaded) {
					sWillDownloadUrlsBuilder.append(sUrls[i]).append(';');
				} else {
					sAlreadyDownloadedUrlsBuilder.append(file.getPath()).append(';');
				}
				isDownloaded = false;
			}

			if (!TextUtils.isEmpty(sWillDownloadUrlsBuilder)
					|| !TextUtils.isEmpty(sAlreadyDownloadedUrlsBuilder)) {
				sDownloadsUrls = new String[2][];
			}
			if (!TextUtils.isEmpty(sWillDownloadUrlsBuilder)) {
				sDownloadsUrls[0] = sWillDownloadUrlsBuilder.toString().split(
						";");
			}
			if (!TextUtils.isEmpty(sAlreadyDownloadedUrlsBuilder)) {
				sDownloadsUrls[1] = sAlreadyDownloadedUrlsBuilder.toString()
						.split(";");
			}
		}
		return sDownloadsUrls;
	}

	/*
	 * Asks the UpdatesService to test and apply each of the already downloaded
	 * files.
	 */
	public void sendApplyDownloadedFile(String... sFilePath) {
		if (sFilePath != null) {
			for (int i = 0; i < sFilePath.length; i++) {
				Intent intent = new Intent(
						"solroren.intent.action.FILE_EXIST");
				intent.setClass(mContext, UpdatesService.class);
				intent.putExtra(
						"solroren.intent.extra.FILE_EXIST_PATH",
						sFilePath[i]);
				// a negative download id, that way the download manager will
				// never find this id on his download's list
				intent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -5L);
				mContext.startService(intent);
			}
		}
	}

	/**
	 * @param type
	 *            the download type package.
	 * @param sUrls
	 *            the website's urls.
	 * @return the download information of each reachable url, or null if no
	 *         url was given.
	 */
	private List<DownloadInfo> createDownloadsInfos(int type, String[] sUrls) {
		List<DownloadInfo> urlsInfoList = null;
		
		if (sUrls != null && sUrls.length > 0) {
			urlsInfoList = new ArrayList<DownloadInfo>();
			
			
			for (String sUrl : sUrls) {
				if(sUrl != null) {
					try {
						URL url = new URL(sUrl);
						String sFileName = url.getFile();
						int nIndex = sFileName.lastIndexOf(File.separator);
						if (nIndex != -1) {
							sFileName = sFileName.substring(nIndex + 1).trim();
						}
						URLConnection connection = url.openConnection();
						int iFileLength = connection.getContentLength();
						if (connection instanceof HttpURLConnection)
							((HttpURLConnection) connection).disconnect();
						urlsInfoList.add(new DownloadInfo(type, sUrl, sFileName, iFileLength));
					} catch (MalformedURLException e) {
						Log.w("Quotes", sUrl);
						e.printStackTrace();
					} catch (IOException e) {
						Log.w("Quotes", sUrl);
						e.printStackTrace();
					}
				}
			}
		}
		return urlsInfoList;
	}

	/**
	 * Download all website's urls using the available download manager present
	 * on the system.
	 * 
	 * @param bDeleteIfExist
	 *            true to delete the updates packages if they exists.
	 * @return the downloads id's or null if no download was requested.
	 */
	public long[] download(boolean bDeleteIfExist) {
		return download(mUpdatesInfo.getWillDownloadUrls(), bDeleteIfExist);
	}

	/**
	 * @param sUrls
	 *            the website's urls.
	 * @param bDeleteIfExists
	 *            true to delete the updates packages if they exists.
	 */
	public long[] download(String[] sUrls, boolean bDeleteIfExists) {
		long[] iIds = null;
		if (sUrls != null && sUrls.length > 0) {
			String sDestPath = mUpdatesInfo.getDestPath();
			iIds = new long[sUrls.length];
			for (int i = 0; i < sUrls.length; i++) {
				iIds[i] = download(sUrls[i], sDestPath, bDeleteIfExists);
			}
		}
		return iIds;
	}

	/**
	 * Download asynchrounsly any type of content, see download manager
	 * documentation in android sourcecode for more information about supported
	 * mime's types.
	 * 
	 * @param sUrl
	 *            the url available for download.
	 * @param sDestPath
	 *            the path destination on local phone's external storage.
	 * @param bDeleteIfExist
	 *            true to delete the update package if it exists.
	 */
	private long download(String sUrl, String sDestPath, boolean bDeleteIfExist) {
		long nDownloadId = -1;
		URL url;
		try {
			url = new URL(sUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w("Quotes", "UpdateService.download: MalformedURLException: '"
					+ sUrl + "'");
			return nDownloadId;
		}
		String sFileExtension = MimeTypeMap.getFileExtensionFromUrl(sUrl);
		String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				sFileExtension);
		// data packages have no known mime type, so a vendor type is used
		if (mimetype == null) {
			if (sFileExtension.equals("dat")) {
				mimetype = "application/vnd.solroren.data";
			}
		}
		String filename = "";

		String filePath = url.getFile();
		int nIndex = filePath.lastIndexOf(File.separator);
		if (nIndex != -1) {
			filename = filePath.substring(nIndex + 1).trim();
		}
		File fDestFilePath = Environment
				.getExternalStoragePublicDirectory(sDestPath + File.separator
						+ filename);

		if (!fDestFilePath.exists()) {
			fDestFilePath.getParentFile().mkdirs();
		} else {
			if (bDeleteIfExist) {
				try {
					fDestFilePath.delete();
				} catch (SecurityException e) {
				}
			}
		}
		String sFilePath = chooseUniqueFilename(fDestFilePath.getPath());
		File fUniqueFilePath = new File(sFilePath);
		DownloadManager.Request downloadRequest = new DownloadManager.Request(
				Uri.parse(sUrl));
		downloadRequest.setMimeType(mimetype);
		downloadRequest.setDescription(url.getHost());
		downloadRequest.setShowRunningNotification(true);
		downloadRequest.setVisibleInDownloadsUi(true);
		downloadRequest.setDestinationUri(Uri.fromFile(fUniqueFilePath));
		downloadRequest.setTitle(filename); // this same as the file name
		DownloadManager downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		nDownloadId = downloadManager.enqueue(downloadRequest);
		return nDownloadId;
	}

	/**
	 * @param sPathToFile
	 *            the file origin path.
	 * @return the file destination path.
	 */
	private String chooseUniqueFilename(String sPathToFile) {
		String filename = "";
		String extension = "";
		int nIndex = sPathToFile.lastIndexOf(File.separator);
		if (nIndex != -1) {
			filename = sPathToFile.substring(nIndex + 1).trim();
		}
		nIndex = filename.indexOf('.');
		if (nIndex > 0) {
			extension = filename.substring(nIndex);
			filename = filename.substring(0, nIndex);
		}
		if (new File(sPathToFile).exists()) {
			nIndex = sPathToFile.lastIndexOf(File.separator);
			if (nIndex != -1) {
				sPathToFile = sPathToFile.substring(0, nIndex + 1).trim();
			}
		} else {
			return sPathToFile; // the original path is still free
		}
		filename = filename + "-";

		for (int sequence = 1, magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
			for (int iteration = 0; iteration < 9; ++iteration) {
				String sUniqueFilePath = sPathToFile + filename + sequence
						+ extension;
				if (!new File(sUniqueFilePath).exists()) {
					return sUniqueFilePath;
				}
				// Next sequence with random space in between
				sequence = sequence + sRandom.nextInt(magnitude) + 1;
			}
		}
		return null;
	}
}
