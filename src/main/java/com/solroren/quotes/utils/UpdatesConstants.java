package com.solroren.quotes.utils;

/**
 * Constants of the updates service.
 */
public class UpdatesConstants {

	/** Package downloads folder, relative to the external storage root. */
	public static final String PACKAGE_PATH = "solroren/quotes/package";

	public static final String ACTION_CANCEL_CURRENT_UPDATES = "solroren.intent.action.CANCEL_CURRENT_UPDATES";
	public static final String ACTION_CANCEL_NEXT_AUTOMATIC_UPDATES_CHECK = "solroren.intent.action.CANCEL_NEXT_AUTOMATIC_UPDATES_CHECK";
}
