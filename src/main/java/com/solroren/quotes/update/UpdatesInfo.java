/*
 * Adds a rate-sync content type to the base update request and supplies the request data and
 * destination path for it and the data content type. The superclass constructor calls
 * collectRequestInfo, collectRequestData and getDestinationPath while building the URL, so these
 * overrides run before this constructor's own body. Request info gets code 4 for rate sync, and
 * other types go to the base mapping.
 */
package com.solroren.quotes.update;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.utils.Constants;

/**
 * Transfer object, that aggregates information related to concrete Updates content requesting.
 */
public class UpdatesInfo extends AbstractUpdatesInfo{
	
	/** Conditional constant defines content type <b>Rate Sync</b> */
	public static final int CONTENT_SYNC_RATE = 4;
	
	/** Instance of <i>UserSettings</i> used to simplify system's settings handling */
	@Deprecated
	private UserSettings mUserSettings;
	
	public UpdatesInfo(Context context, int content) {
		super(context, content);
		
		// This is assigned only after super returns, so the overrides called from the superclass
		// constructor must not rely on it.
		mUserSettings = UserSettings.getInstance(context);
	}	
	
	@Override
	protected String collectRequestInfo(Context context, int content) {
		
		String reqInfo;
		
		switch (content) {
		case CONTENT_SYNC_RATE:
			String requestCode = "4";
			String language = "C";
			
			if (TextUtils.isEmpty(requestCode)) requestCode = "-1";
			if (TextUtils.isEmpty(language)) language = "-1";
			
			reqInfo = String.format(context.getResources().getString(R.string.req_info), 
					requestCode.toLowerCase(), language.toLowerCase());
			
			break;
		default:
			// Package, data and media get codes 1 to 3 from the base, and unknown types get -1.
			reqInfo = super.collectRequestInfo(context, content);
			break;
		} 		
		
		return reqInfo;
	}
	
	/** 
	 * Generates data sent with the request: the database version for <b>Data</b> content,
	 * or comma separated pairs of quote Id and its buffered rating for <b>Rate Sync</b>:
	 * <br/><br/><b>id1-rate1,id2-rate2</b><br/><br/>
	 */
	@Override
	protected String collectRequestData(Context context, int content) {
		
		Database db = new Database(context);
		StringBuffer dataBuffer = new StringBuffer(50);
		String reqData;
		
		switch (content) {		
		case CONTENT_DATA:			
			dataBuffer.append(db.getVersion());	
			reqData = context.getString(R.string.req_data_data);
			break;
		case CONTENT_SYNC_RATE:
			Cursor cursor = db.getBufferedRate();
			
			if (cursor.moveToFirst()) {
				do {
					try {
						if (dataBuffer.length() > 0) dataBuffer.append(",");
						// The buffer builds pairs such as "12-5,13-3", with a comma added only
						// before the second and later pairs.
						dataBuffer.append(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
						dataBuffer.append("-");
						dataBuffer.append(cursor.getLong(cursor.getColumnIndexOrThrow("buff_rating")));
					}
					catch (IllegalArgumentException iae) {
						// A missing column discards every pair collected so far, so no partial
						// list is sent.
						dataBuffer = new StringBuffer();
						break;
					}			
				} while (cursor.moveToNext());
			}
			cursor.close();
			
			reqData = context.getString(R.string.req_rate_data);
			break;
		default:
			// Package, media and unknown types send no extra data.
			return "";
		}
		
		// An empty buffer, such as when no ratings are buffered, returns an empty string instead
		// of the unfilled template.
		if (TextUtils.isEmpty(dataBuffer.toString())) {
			return "";
		}
		else {
			reqData = String.format(reqData, dataBuffer.toString());	
		}
					
		return reqData;
	}
	
	@Override
	protected String getDestinationPath(int content) {
		String path = super.getDestinationPath(content);
		
		// The base only maps the package type, so data falls back to DATA_PATH here and other
		// types stay empty.
		if (TextUtils.isEmpty(path)) {		
			switch (content) {		
			case CONTENT_DATA:			
				path = Constants.DATA_PATH;
				break;
			default:
				break;
			} 				
		}
		
		return path;
	}	
}
