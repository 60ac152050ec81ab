package com.solroren.quotes.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.solroren.quotes.R;
import com.solroren.quotes.utils.UpdatesConstants;

import java.util.List;

/**
 * Defines common information related to Updates requesting/obtaining process. This base class should
 * be used as common type for subclasses that describes concrete types of content to be updated. 
 */
public abstract class AbstractUpdatesInfo {
	
	/** Conditional constant defines content type <b>Package</b> */
	public static final int CONTENT_PACKAGE = 1;
	/** Conditional constant defines content type <b>Data</b> */
	public static final int CONTENT_DATA = 2;
	/** Conditional constant defines content type <b>Media</b> */
	public static final int CONTENT_MEDIA = 3;
	
	/**
	 * One of the CONTENT_ codes, fixed at construction; subclasses may define further codes above
	 * 3.
	 */
	private int mContentType;
	
	private String mBaseUpdatesUrl;
	private String mDestPath;
	private String[] mWillDownloadUrls;
	private String[] mDownloadedUrls;
	private String[] mUpdatesUrls;
	private List<UpdatesUtils.DownloadInfo> mUpdatesUrlsInfo;
	
	/**
	 * Default constructor used to initialize basic needs for Updates request and processing.
	 * @param context Common Android's interface to application environment. 
	 * @param content Type of content that should be requested by this Updates processor.
	 */
	public AbstractUpdatesInfo (Context context, int content) {
		
		mContentType = content;
		
		// These calls run inside the constructor, so a subclass override executes before that
		// subclass's own fields are assigned and must work from its arguments alone.
		String osInfo = collectOsInfo(context);
		String pkgInfo = collectPackageInfo(context);
		String devInfo = collectDeviceInfo(context);
		String scrInfo = collectScreenInfo(context);
		String reqInfo = collectRequestInfo(context, mContentType);
		String reqData = collectRequestData(context, mContentType);
		
		mBaseUpdatesUrl = context.getResources().getString(R.string.updates_url);
		// updates_url must hold six format placeholders taking, in this order, OS, package,
		// device, screen, request info and request data; the data part may be an empty string.
		mBaseUpdatesUrl = String.format(mBaseUpdatesUrl, osInfo, pkgInfo, devInfo, scrInfo, reqInfo, reqData);
		
		// Overridable; an empty string means this content type has no destination path.
		mDestPath = getDestinationPath(content);
	}
	
	/**
	 * Builds the OS part of the URL from os_info with platform and release, both lowercased; an
	 * empty value is sent as "-1".
	 */
	protected String collectOsInfo(Context context) {
		
		String osPlatform = "android";
		String osVersion  = Build.VERSION.RELEASE;
		
		if (TextUtils.isEmpty(osPlatform)) osPlatform = "-1";
		if (TextUtils.isEmpty(osVersion)) osVersion = "-1";
		
		String osInfo = String.format(context.getResources().getString(R.string.os_info), 
				osPlatform.toLowerCase(), osVersion.toLowerCase());
		
		return osInfo;
	}
	
	private String collectPackageInfo(Context context) {
		
		String pkgInfo = context.getResources().getString(R.string.pkg_info);
		String packageName = context.getPackageName();
		
		// Stays empty if the package lookup fails, so the version slot is formatted as an empty
		// string.
		String packageVersion = "";
		
		PackageManager manager = context.getPackageManager();
		
		try {
			packageVersion = manager.getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        	// There is no Info. for package so keep empty
        	Log.w("QuotesUpdates", "There is no Info. for package " + packageName);
        }
        
        pkgInfo = String.format(pkgInfo, packageName, packageVersion);
        
		return pkgInfo;
	}
	
	/**
	 * Builds the device part from manufacturer, device name and telephony device id, each
	 * lowercased; an empty value becomes "-1".
	 */
	private String collectDeviceInfo(Context context) {
		
		String deviceManufacturer = Build.MANUFACTURER;
		String deviceModel = Build.DEVICE;
		String deviceId = ((TelephonyManager)context.getSystemService(
				Context.TELEPHONY_SERVICE)).getDeviceId();
		
		if (TextUtils.isEmpty(deviceManufacturer)) deviceManufacturer = "-1";
		if (TextUtils.isEmpty(deviceModel)) deviceModel = "-1";
		if (TextUtils.isEmpty(deviceId)) deviceId = "-1";
		
		String devInfo = String.format(context.getResources().getString(R.string.dev_info), 
				deviceManufacturer.toLowerCase(), deviceModel.toLowerCase(), deviceId.toLowerCase());
		
		return devInfo;
	}
	
	private String collectScreenInfo(Context context) {
		
		final Resources resources = context.getResources();
		final Configuration config = resources.getConfiguration();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        
        // Stays null for a size bucket not listed below and is then sent as "-1".
        String screenSize = null;
        
        switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        	// Screen size undefined.
        	case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
        		screenSize = "undefined";
        		break;
        	case Configuration.SCREENLAYOUT_SIZE_SMALL:
        		screenSize = "small";
        		break;
    	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            	screenSize = "normal";
            	break;
        	case Configuration.SCREENLAYOUT_SIZE_LARGE:
            	screenSize = "large";
            	break;
        	case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        		screenSize = "xlarge";
        		break;
        }
        
        String screenResolution;
        
        // Landscape swaps the sides so the value matches portrait order, e.g. width 800 and height
        // 480 in landscape is sent as "480x800".
        if (Configuration.ORIENTATION_LANDSCAPE == config.orientation) {
        	screenResolution = metrics.heightPixels + "x" + metrics.widthPixels;
        }
        else {
        	screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
        }
        
        if (TextUtils.isEmpty(screenSize)) screenSize = "-1";
        if (TextUtils.isEmpty(screenResolution)) screenResolution = "-1";
        
        String scrInfo = String.format(context.getResources().getString(R.string.scr_info),
        		screenSize.toLowerCase(), screenResolution.toLowerCase());
        
		return scrInfo;
	}
	
	/**
	 * Collects content type/code into single string and returns it as supplementary information
	 * that will be sent to the server as part of the updates URL. 
	 */
	protected String collectRequestInfo(Context context, int content) {			
		
		// Any content code other than 1 to 3 is sent as "-1"; the language is always "C" here.
		String requestCode = "-1";
		String language = "C";
		
		switch (content) {		
		case CONTENT_PACKAGE:
			requestCode = "1";
			break;
		case CONTENT_DATA:
			requestCode = "2";
			break;
		case CONTENT_MEDIA:
			requestCode = "3";
			break;
		default:
			break;
		}
		
		if (TextUtils.isEmpty(requestCode)) requestCode = "-1";
		if (TextUtils.isEmpty(language)) language = "-1";
		
		String reqInfo = String.format(context.getResources().getString(R.string.req_info), 
				requestCode.toLowerCase(), language.toLowerCase());
	
		return reqInfo;
	}
	
	/**
	 * Template method to generate/collect data that will be sent to the server.
	 */
	protected abstract String collectRequestData(Context context, int content);
	
	/**
	 * Only package content has a path here; other types get "" so a subclass can supply its own.
	 */
	protected String getDestinationPath(int content) {
		String path = "";
		
		switch (content) {		
		case CONTENT_PACKAGE:
			path = UpdatesConstants.PACKAGE_PATH;
			break;
		default:
			break;
		} 		
		
		return path;
	}	
	
	/**
	 * Returns content type for which this Updates request was created.
	 * @return Defined content type constant.
	 */
	public int getContentType() {
		return mContentType;
	}	
	
	/**
	 * Returns human readable name of specified content type for this Updates request.
	 * @param context Common Android's interface to application environment.
	 * @return Human readable name of content type.
	 */
	public String getContentTypeName(Context context) {
		
		// Stays null for any content type not listed, including codes added by subclasses.
		String typeName = null;
		
		switch (mContentType) {		
		case CONTENT_PACKAGE:
			typeName = context.getString(R.string.content_pkg);
			break;
		case CONTENT_DATA:
			typeName = context.getString(R.string.content_data);
			break;
		case CONTENT_MEDIA:
			typeName = context.getString(R.string.content_media);
			break;
		default:
			break;
		}
		
		return typeName;
	}
	
	/**
	 * Built once in the constructor; later device or data changes are not reflected until a new
	 * instance is made.
	 */
	public String getBaseUpdatesUrl() {
		return mBaseUpdatesUrl;
	}
	
	public String getDestPath() {
		return mDestPath;
	}
	
	/**
	 * Sets list of URLs that should be downloaded once again.
	 * @param redownloadUrls List of necessary to redownload URLs.
	 */
	public void setWillDownloadUrls(String[] redownloadUrls) {
		// Stores the passed array itself, as do the other URL setters below.
		mWillDownloadUrls = redownloadUrls;
	}
	
	/**
	 * Returns list of URLs that should be downloaded once again.
	 * @return List of necessary to redownload URLs.
	 */
	public String[] getWillDownloadUrls() {
		return mWillDownloadUrls;
	}
	
	/**
	 * Sets set of URLs that already have been successfully downloaded.
	 * @param downloadedUrls Set of downloaded URLs.
	 */
	public void setDownloadedUrls(String[] downloadedUrls) {
		mDownloadedUrls = downloadedUrls;
	}
	
	/**
	 * Returns set or URLs that already have been successfully downloaded.
	 * @return Set of downloaded URLs.
	 */
	public String[] getDownloadedUrls() {
		return mDownloadedUrls;
	}
	
	/**
	 * Sets raw updates URLs obtained from server.
	 * @param updatesUrls Updates URLs.
	 */
	public void setUpdatesUrls(String[] updatesUrls) {
		mUpdatesUrls = updatesUrls;
	}
	
	/**
	 * Returns raw updates URLs obtained from server.
	 * @return Updates URLs.
	 */
	public String[] getUpdatesUrls() {
		return mUpdatesUrls;
	}
	
	/**
	 * Sets updates URLs info obtained from server.
	 * @param updatesUrlsInfo Updates URLs info.
	 */
	public void setUpdatesUrlsInfo(List<UpdatesUtils.DownloadInfo> updatesUrlsInfo) {
		mUpdatesUrlsInfo = updatesUrlsInfo;
	}
	
	/**
	 * Returns updates URLs info obtained from server.
	 * @return Updates URLs.
	 */
	public List<UpdatesUtils.DownloadInfo> getUpdatesUrlsInfo() {
		return mUpdatesUrlsInfo;
	}
}
