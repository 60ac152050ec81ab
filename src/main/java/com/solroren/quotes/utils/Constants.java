package com.solroren.quotes.utils;

import com.solroren.protection.util.ProtectionData;

/**
 * Application wide constants.
 */
public class Constants {

	/**
	 * Protection settings: checkout licence, ads, Airpush and an OEM check whose empty
	 * manufacturer list never matches.
	 */
	public static ProtectionData protectionData = new ProtectionData(
			new ProtectionData.Manufacturer[] {},
			true,
			new ProtectionData.AirPushData("quotes-appid", "quotes-apikey", false, true, false),
			true,
			"quotesadwhirlkey0000000000000000",
			true,
			ProtectionData.AppMarkets.SOLROREN_CHECKOUT,
			"quotes",
			"http://127.0.0.1:18089/checkout/item.php?item=quotes");

	/** Width available for poem lines in pixels; -1 until measured. */
	public static int activityWidth = -1;

	/** Data downloads folder, relative to the external storage root. */
	public static final String DATA_PATH = "solroren/quotes/data";

	/** Internal folder name for the share image when there is no external cache. */
	public static final String TEMP_PATH_INTERNAL = "temp";
}
