/*
 * Keeps one shared in-memory copy of the app's settings, filled from a private SharedPreferences
 * file on the first getInstance call and written back only when updateUserSettings is called.
 * Setters change only the fields, so a caller must call updateUserSettings afterwards for a change
 * to outlive the process. ReloadSettings and isDislikeHidden work the other way and overwrite
 * fields with the file's values. Download ids for each content type are kept as ';'-joined strings
 * and converted to and from long arrays by getDownloadsIds and setDownloadsIds. The bookmark
 * group, the bookmark index and the auto-update flag live only in memory and are never written to
 * the file.
 */
package com.solroren.quotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.quotes.data.Database;
import com.solroren.quotes.data.adapter.InteractiveAdapter;
import com.solroren.quotes.update.AbstractUpdatesInfo;

import java.util.List;

/**
 * A class for reading and storing the user application settings.
 */
public class UserSettings {
    
    /**
     * Built per instance from the package name, so for a package named a.b the file is
     * "a.b_preferences"; every read and write in this class uses this one name.
     */
    private final String PREFERENCES_FILE_NAME;
    /**
     * Created lazily by getInstance and never reset by this class, so all callers share one set of
     * fields.
     */
    private static UserSettings mUserSettings = null;
    
    private static final String KEY_CURRENT_POEM_GROUP = "key_current_poem_group";
    private long mCurPoemGroupId;
    /**
     * This field and the bookmark index below start at -1 and are never loaded or saved, so they
     * return to -1 whenever a new instance is built.
     */
    private long mCurBookmarkPoemGroupId = -1L;
    private int mCurBookmarkPoemIndex = -1;
    public static final String KEY_FACEBOOK_ACCESS_TOKEN = "key_facebook_access_token";
    private String mFacebookAccessToken;
    public static final String KEY_FACEBOOK_ACCESS_EXPIRES =
                    "key_facebook_access_expires";
    private long mFacebookAccessExpires;
    public static final String KEY_TWITTER_ACCESS_TOKEN =
                    "key_twitter_access_token";
    private String mTwitterAccessToken;
    public static final String KEY_TWITTER_ACCESS_TOKEN_SECRET =
                    "key_twitter_access_token_secret";
    private String mTwitterAccessTokenSecret;
    public static final String KEY_AVOIDED_CATEGORIES =
                    "key_avoided_categories";
    private String mAvoidedCategories;
    public static final String KEY_POEMS_PREFERENCES = "key_poems_preferences";
    public static final String KEY_HIDE_COMMUNITY_DISLIKE = "key_hide_comm_dislike";
    private boolean mDislikeIsHidden;
    /**
     * Values saved earlier are found only under this exact key string, so changing its text would
     * make them unreadable.
     */
    public static final String KEY_SHARED_ORDER = "key_sheard_order";
    private int mSharedOrder;
    public static final String KEY_DIACRITICS_VISIBILITY = "key_diacritics_visibility";
    public static final String KEY_USE_CUSTOM_FONTS = "key_use_custom_fonts";
    private boolean mbDiacriticsVisibility;
    private boolean mbUseCustomFonts;
    
    public static final String KEY_LEATEST_VERSION_STRING = "KEY_LEATEST_VERSION_STRING";
    /**
     * Holds -1 when no version code has been stored.
     */
    private int mVersionCode;
    public static final String KEY_PACKAGE_UPDATE_ITEMS = "KeyPackageUpdateItems";
    public static final String KEY_DATA_UPDATE_ITEMS = "KeyDataUpdateItems";
    public static final String KEY_MEDIA_UPDATE_ITEMS = "KeyMediaUpdateItems";
    /**
     * Each of these three strings holds download ids as a ';'-separated list such as "12;15;",
     * which getDownloadsIds parses.
     */
    private String m_sPackageDownloadInfo;
    private String m_sDataDownloadInfo;
    private String m_sMediaDownloadInfo;
    
    /**
     * Starts true for every new instance because it is neither loaded nor saved.
     */
    private boolean mbShouldStartAutoUpdate = true;
            

    /**
     * Gets instance of the class {@link UserSettings}.
     * 
     * @param context the activity or application context.
     * @return the <code>UserSettings</code> object
     */
    public static UserSettings getInstance(Context context) {
        // Only the first call builds and loads the instance; later calls ignore their context, so
        // the fields reflect the file at that first call unless ReloadSettings or isDislikeHidden
        // reads it again.
        if (mUserSettings == null) {
            mUserSettings = new UserSettings(context);
            mUserSettings.loadUserSetting(context);
        }
        return mUserSettings;
    }

    /**
     * Hide default constructor and build the preferences file name.
     */
    private UserSettings(Context context) {
    	// The context is used only to read the package name and is not kept.
    	PREFERENCES_FILE_NAME = context.getPackageName() + "_preferences";
    }

    /**
     * Load application settings.
     */
    private void loadUserSetting(Context context) {
        android.content.SharedPreferences userSettings =
                        context.getSharedPreferences(PREFERENCES_FILE_NAME,
                                        Context.MODE_PRIVATE);
        if (userSettings != null) {
            // Opens an editor and commits it with no changes before the values are read.
            SharedPreferences.Editor e = userSettings.edit();
            e.commit();
        }
        // Each read supplies a default for a missing key: an empty string for the tokens, the
        // category list and the download lists; -1 for the expiry time, the current group and the
        // version code; false for hidden dislikes and custom fonts; true for diacritics; and 0 for
        // the order.
        mFacebookAccessToken =
                        userSettings.getString(KEY_FACEBOOK_ACCESS_TOKEN, "");
        mFacebookAccessExpires =
                        userSettings.getLong(KEY_FACEBOOK_ACCESS_EXPIRES, -1);
        mTwitterAccessToken =
                        userSettings.getString(KEY_TWITTER_ACCESS_TOKEN, "");
        mTwitterAccessTokenSecret =
                        userSettings.getString(
                                        KEY_TWITTER_ACCESS_TOKEN_SECRET, "");
        mCurPoemGroupId =
                        userSettings.getLong(KEY_CURRENT_POEM_GROUP, -1);
        mAvoidedCategories =
                        userSettings.getString(KEY_AVOIDED_CATEGORIES, "");
        // The loaded flag is also copied into the static Database.hideDisLike so Database can read
        // it directly; setDislikeHidden changes only this class's field.
        Database.hideDisLike = mDislikeIsHidden = userSettings.getBoolean(KEY_HIDE_COMMUNITY_DISLIKE, false);
        mSharedOrder = userSettings.getInt(KEY_SHARED_ORDER, 0);
        mbDiacriticsVisibility = userSettings.getBoolean(KEY_DIACRITICS_VISIBILITY,
                true);
        mbUseCustomFonts = userSettings.getBoolean(KEY_USE_CUSTOM_FONTS, false);
        
        mVersionCode = userSettings.getInt(KEY_LEATEST_VERSION_STRING, -1);
        m_sPackageDownloadInfo = userSettings.getString(KEY_PACKAGE_UPDATE_ITEMS, ""); 
        m_sDataDownloadInfo = userSettings.getString(KEY_DATA_UPDATE_ITEMS, "");
        m_sMediaDownloadInfo = userSettings.getString(KEY_MEDIA_UPDATE_ITEMS, "");
    }

    /**
     * Update application settings.
     */
    public void updateUserSettings(Context context) {
        // Writes every persisted field through one editor, so all of them land in the file
        // together when commit runs.
        android.content.SharedPreferences userSettings =
                        context.getSharedPreferences(PREFERENCES_FILE_NAME,
                                        Context.MODE_PRIVATE);
        SharedPreferences.Editor e = userSettings.edit();
        e.putString(KEY_FACEBOOK_ACCESS_TOKEN, mFacebookAccessToken);
        e.putLong(KEY_FACEBOOK_ACCESS_EXPIRES, mFacebookAccessExpires);
        e.putString(KEY_TWITTER_ACCESS_TOKEN, mTwitterAccessToken);
        e.putString(KEY_TWITTER_ACCESS_TOKEN_SECRET, mTwitterAccessTokenSecret);
        e.putLong(KEY_CURRENT_POEM_GROUP, mCurPoemGroupId);
        e.putString(KEY_AVOIDED_CATEGORIES, mAvoidedCategories);
        e.putBoolean(KEY_HIDE_COMMUNITY_DISLIKE, mDislikeIsHidden);
        e.putInt(KEY_SHARED_ORDER, mSharedOrder);
        e.putBoolean(KEY_DIACRITICS_VISIBILITY, mbDiacriticsVisibility);
        e.putBoolean(KEY_USE_CUSTOM_FONTS, mbUseCustomFonts);
        
        // The version code is stored as an int under KEY_LEATEST_VERSION_STRING, and
        // loadUserSetting reads it back with getInt.
        e.putInt(KEY_LEATEST_VERSION_STRING, mVersionCode);
        e.putString(KEY_PACKAGE_UPDATE_ITEMS, m_sPackageDownloadInfo);
        e.putString(KEY_DATA_UPDATE_ITEMS, m_sDataDownloadInfo);
        e.putString(KEY_MEDIA_UPDATE_ITEMS, m_sMediaDownloadInfo);
        
        // commit writes synchronously on the calling thread.
        e.commit();
    }

    /**
     * @param token the mFacebookAccessToken to set
     */
    public void setFacebookAccessToken(String token) {
        mFacebookAccessToken = token;
    }

    /**
     * @return the mFacebookAccessToken
     */
    public String getFacebookAccessToken() {
        return mFacebookAccessToken;
    }

    /**
     * @param update the mFacebookAccessExpires to set
     */
    public void setFacebookAccessExpires(long update) {
        mFacebookAccessExpires = update;
    }

    /**
     * @return the mFacebookAccessExpires
     */
    public long getFacebookAccessExpires() {
        return mFacebookAccessExpires;
    }

    /**
     * @param update the mTwitterAccessToken to set
     */
    public void setTwitterAccessToken(String update) {
        mTwitterAccessToken = update;
    }

    /**
     * @return the mTwitterAccessToken
     */
    public String getTwitterAccessToken() {
        return mTwitterAccessToken;
    }

    /**
     * @param update the mTwitterAccessTokenSecret to set
     */
    public void setTwitterAccessTokenSecret(String update) {
        mTwitterAccessTokenSecret = update;
    }

    /**
     * @return the mTwitterAccessTokenSecret
     */
    public String getTwitterAccessTokenSecret() {
        return mTwitterAccessTokenSecret;
    }
    
    /**
     * Save the current poem group identifier
     * 
     * @param nSettingsId - The identifier of the settings options (0 normal, 1 bookmark).
     * @param nPoemGroupId - The identifier of the current poem
     */
    public void setCurPoemGroupId(int nSettingsId, long nPoemGroupId) {
    	// An id of 0 sets the normal group, which is persisted, and 1 sets the bookmark group,
    	// which is kept only in memory; any other id changes nothing.
    	switch (nSettingsId) {
	    	case 0:
	            mCurPoemGroupId = nPoemGroupId;
	            break;
	    	case 1:
	    		mCurBookmarkPoemGroupId = nPoemGroupId;
                break;
	    	default:
	    		break;
    	}
    }

    /**
     * Get the current poem group identifier.
     * 
     * @param nSettingsId - The identifier of the settings options (0 normal, 1 bookmark).
     * @return The identifier of the current poem, or -1 for an unknown option
     */
    public long getCurPoemGroupId(int nSettingsId) {
    	// For example, getCurPoemGroupId(2) returns -1, and getCurPoemGroupId(1) also returns -1
    	// until a bookmark group is set.
    	long nPoemGroupId = -1L;
    	
    	switch (nSettingsId) {
	    	case 0:
	    		nPoemGroupId = mCurPoemGroupId;
	            break;
	    	case 1:
	    		nPoemGroupId = mCurBookmarkPoemGroupId;
                break;
	    	default:
	    		break;
    	}
    	
        return nPoemGroupId;
    }

    /**
     * Save the current bookmark poem index
     * 
     * @param nCurBookmarkPoemIndex - The index of the current bookmarked poem
     */
    public void setCurBookmarkPoemIndex(int nCurBookmarkPoemIndex) {
    	mCurBookmarkPoemIndex = nCurBookmarkPoemIndex;
    }

    /**
     * Get the current bookmark poem index.
     * 
     * @return The index of the current bookmarked poem
     */
    public int getCurBookmarkPoemIndex() {
        return mCurBookmarkPoemIndex;
    }
    
    /**
     * Stores the ids of the unselected categories, separated by ';'.
     * 
     * @param modelArray
     */
    public void setAvoidedCategories(List<InteractiveAdapter.Model> modelArray) {
        // Appends each unselected model's id followed by ';'. For example, models 3 (unselected),
        // 5 (selected) and 7 (unselected) give "3;7;", which the trim below turns into "3;7".
        mAvoidedCategories = "";
        for (InteractiveAdapter.Model m : modelArray) {
            if (!m.isSelected()) {
                mAvoidedCategories += (m.getId() + ";");
            }
        }
        // matches("") is true only for an empty string, so an empty list or one with every model
        // selected stays "", and otherwise the trailing ';' is cut.
        if (mAvoidedCategories.matches("")) {
            mAvoidedCategories = "";
        } else {
            mAvoidedCategories = mAvoidedCategories.substring(0,
                            mAvoidedCategories.length() - 1);
        }
    }

    /**
     * @return The avoided categories;
     */
    public String getAvoidedCategories() {
        return mAvoidedCategories;
    }

    /**
     * @param state
     */
    public void setDislikeHidden(boolean state) {
        mDislikeIsHidden = state;
    }
    
    /**
     * Reloads the stored state from the preferences.
     * 
     * @return whether community dislikes are hidden
     */
    public boolean isDislikeHidden(Context context) {
        // Unlike the other getters, this rereads the file and overwrites the field, so a value set
        // by setDislikeHidden but not yet saved is replaced by the stored one.
        android.content.SharedPreferences userSettings =
                context.getSharedPreferences(PREFERENCES_FILE_NAME,
                                Context.MODE_PRIVATE);
        if (userSettings != null) {
            SharedPreferences.Editor e = userSettings.edit();
            e.commit();
        }
        
        mDislikeIsHidden = userSettings.getBoolean(
                KEY_HIDE_COMMUNITY_DISLIKE, false);
        return mDislikeIsHidden;
    }
    
    /**
     * @param nHistoryPointer
     */
    public void setHistoryPointer(int nHistoryPointer) {
        // The history pointer lives in mSharedOrder and is persisted under KEY_SHARED_ORDER.
        mSharedOrder = nHistoryPointer;
    }
   
    /**
     *  @return The history pointer;
     */
    public int getHistoryPointer() {
        return mSharedOrder;
    }

    /**
     * @param bDiacriticsState
     */
    public void setDiacriticsVisibility(boolean bDiacriticsState) {
        mbDiacriticsVisibility = bDiacriticsState;
    }

    /**
     * @return The diacritics visibility state (visible or hidden).
     */
    public boolean isDiacriticsVisible() {
        return mbDiacriticsVisibility;
    }

    /**
     * @param bUseCustomFonts
     */
    public void setUsingCustomFonts(boolean bUseCustomFonts) {
        mbUseCustomFonts = bUseCustomFonts;
    }

    /**
     * @return Whether custom fonts are used.
     */
    public boolean isUsingCustomFonts() {
        return mbUseCustomFonts;
    }    
    
    /**
     * Reloads the settings from the preferences.
     */
    public void ReloadSettings(Context context) {
    	// Overwrites every persisted field with the file's values, discarding unsaved changes; the
    	// memory-only bookmark fields and the auto-update flag keep their values.
    	loadUserSetting(context);
    }
        
    /**
     * 
     * @param nContentType 1 package, 2 data, 3 media
     * @return the stored download ids, or null if none are stored
     */
    public long[] getDownloadsIds(int nContentType) {
    	// An unknown content type leaves sInfo empty, so the method returns null.
    	String sInfo = "";
    	
    	switch (nContentType) {
        	case AbstractUpdatesInfo.CONTENT_PACKAGE:
        		sInfo = m_sPackageDownloadInfo;
        		break;
	    	case AbstractUpdatesInfo.CONTENT_DATA:
	    		sInfo = m_sDataDownloadInfo;
	    		break;
	    	case AbstractUpdatesInfo.CONTENT_MEDIA:
	    		sInfo = m_sMediaDownloadInfo;
	    		break;
	    	default:
	    		break;
    	}
    	
    	long[] nIds = null;
    	
    	// An empty string gives null, not an empty array, so callers must check for null. split
    	// drops trailing empty strings, so "12;15;" yields the two ids 12 and 15.
    	if (!TextUtils.isEmpty(sInfo)) {
    		String[] sDownloadsIds = sInfo.split(";");
    		nIds = new long[sDownloadsIds.length];
    		
    		for (int i = 0; i < sDownloadsIds.length; i++) {
    			try {
	    			nIds[i] = Long.parseLong(sDownloadsIds[i]);
    			} catch (NumberFormatException e) {
        			Log.w("Quotes", "UderSettings.getDownloadsIds()." + 
            				"Error: " + e.getMessage());
        			
            		// An entry that is not a number becomes -1 in its slot instead of stopping the
            		// parse, so the array length still matches the number of entries.
            		nIds[i] = -1;
    			}
    		}
    	}
    	
    	return nIds;
    }
    
    /**
     * 
     * @param nContentType 1 package, 2 data, 3 media
     * @param nIds
     */
    public void setDownloadsIds(int nContentType, long[] nIds) {
    	// Appends each id followed by ';', so {12, 15} becomes "12;15;" and an empty array gives
    	// ""; nIds must not be null, because its length is read directly.
    	StringBuilder sDownloadsIds = new StringBuilder(10);
    	
    	for (int i = 0; i < nIds.length; i++) {
    		sDownloadsIds.append(nIds[i]).append(';');
    	}

    	// For an unknown content type the built string is dropped. Any change stays in memory
    	// until updateUserSettings saves it.
    	switch (nContentType) {
	    	case AbstractUpdatesInfo.CONTENT_PACKAGE:
	    		m_sPackageDownloadInfo = sDownloadsIds.toString();
	    		break;
	    	case AbstractUpdatesInfo.CONTENT_DATA:
	    		m_sDataDownloadInfo = sDownloadsIds.toString();
	    		break;
	    	case AbstractUpdatesInfo.CONTENT_MEDIA:
	    		m_sMediaDownloadInfo = sDownloadsIds.toString();
	    		break;
	    	default:
	    		break;
    	}
    }

	/**
	 * Stored only in memory, so it reverts to true whenever a new instance is built.
	 */
	public void setShouldStartAutoUpdate(boolean bStartAutoUpdate) {
		mbShouldStartAutoUpdate = bStartAutoUpdate;
	}

	public boolean shouldStartAutoUpdate() {
		return mbShouldStartAutoUpdate;
	}

	/**
	 * Changes only the field; updateUserSettings persists it under KEY_LEATEST_VERSION_STRING.
	 */
	public void setLatestVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }
    
    public int getLatestVersionCode() {
        return mVersionCode;
    }

}
