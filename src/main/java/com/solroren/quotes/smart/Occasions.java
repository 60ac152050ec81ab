package com.solroren.quotes.smart;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Implements selection based on the current date compared with the date described by event's extras as
 * year, month, day and duration, separated by semicolon.
 */
public class Occasions {

	private static final String	EXTRAS_SEPARATOR	= ";";

	/**
	 * checks if the current date lies between the event's date and that date rolled by its duration
	 */
	public boolean checkActivation(final SmartEvent event) {

		boolean bIsActive = false;

		final int[] nEventExtras = readEventExtras(event);

		if (nEventExtras == null) {
			return false;
		}

		final int nEventYear;
		final int nEventMonth;
		final int nEventDay;
		final int nEventDuration;

		// Extras with fewer than four values throw here, and the event is reported inactive.
		try {
			nEventYear = nEventExtras[0];
			nEventMonth = nEventExtras[1];
			nEventDay = nEventExtras[2];
			nEventDuration = nEventExtras[3];
		} catch (Exception e) {

			return bIsActive;
		}

		final Calendar curCalendar = GregorianCalendar.getInstance();
		final Calendar eventCalendar = (Calendar) curCalendar.clone();

		eventCalendar.set(Calendar.YEAR, nEventYear);
		// Calendar.MONTH is zero-based, so the stored month must be too: 0 means January.
		eventCalendar.set(Calendar.MONTH, nEventMonth);
		eventCalendar.set(Calendar.DAY_OF_MONTH, nEventDay);

		// Before the event's first day (same time of day as now).
		boolean isBefore = curCalendar.before(eventCalendar);

		// roll wraps within the same month without carrying over. For example, day 30 of a 31-day
		// month rolled by 3 gives day 2 of that same month.
		eventCalendar.roll(Calendar.DAY_OF_MONTH, nEventDuration);

		// Active from the event's date through that date rolled by its duration.
		boolean isAfter = curCalendar.after(eventCalendar);

		if (isBefore == false && isAfter == false) {

			bIsActive = true;
		}

		return bIsActive;
	}

	private int[] readEventExtras(final SmartEvent event) {

		final String[] sExtras = event.getEventExtras().split(EXTRAS_SEPARATOR);

		int[] nExtras = new int[sExtras.length];

		boolean bFailed = false;

		for (int i = 0; i < sExtras.length; i++) {

			try {
				// Any part that is not a plain integer, including one with spaces, makes the whole
				// extras null.
				nExtras[i] = Integer.parseInt(sExtras[i]);
			} catch (final NumberFormatException e) {
				bFailed = true;
				break;
			}
		}

		if (bFailed) {
			nExtras = null;
		}

		return nExtras;
	}
}
