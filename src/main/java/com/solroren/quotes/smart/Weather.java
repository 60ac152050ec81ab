package com.solroren.quotes.smart;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements doing selection upon actual weather condition described in event's extras list as <i>type</i> <i>relation</i>
 * <i>value</i> entries separated by semicolon.
 */
public class Weather {

	private static final String		EXTRAS_SEPARATOR		= ";";
	/**
	 * An entry looks like "temp:max=25". Its type is 3-4 lowercase letters followed by ':', and
	 * its condition is 3-4 lowercase letters followed by '='.
	 */
	private static final String		EXTRAS_TYPE_REGEX		= "\\p{Lower}{3,4}\\:";
	private static final String		EXTRAS_CONDITION_REGEX	= "\\p{Lower}{3,4}\\=";
	/**
	 * Digits with an optional minus sign, so "temp:min=-5" is read as -5.
	 */
	private static final String		EXTRAS_NUMERIC_REGEX	= "-?\\d+";
	private static final String		EXTRAS_TEMPERATURE		= "temp:";
	private static final String		EXTRAS_WIND				= "wind:";
	private static final String		EXTRAS_HUMIDITY			= "hum:";
	private static final String		EXTRAS_MAX				= "max=";
	private static final String		EXTRAS_MIN				= "min=";
	private MyLocation				mCurLocation;
	private volatile WeatherInfo	mWeatherInfo;
	private Calendar				mCurrTime;

	public Weather(MyLocation curLocation) {

		mCurLocation = curLocation;

		mCurrTime = GregorianCalendar.getInstance();
		// Records the start date at midnight of the current day, which shouldUpdate compares
		// against.
		mCurrTime.set(mCurrTime.get(Calendar.YEAR), mCurrTime.get(Calendar.MONTH), mCurrTime.get(Calendar.DATE), 0, 0, 0);
		mCurrTime.set(Calendar.MILLISECOND, 0);

		init();
	}

	/**
	 * resets weather info and starts collecting it in a background thread
	 */
	private void init() {

		// Replaced before the thread starts. Until a parse succeeds, checkActivation sees an empty
		// info whose values are all 0.
		mWeatherInfo = new WeatherInfo();

		try {

			new Thread(new Runnable() {

				@Override
				public void run() {

					// Runs off the caller's thread. The info is replaced later, whenever parsing
					// finishes.
					collectWeatherInfo(mCurLocation);
				}
			}).start();

		} catch (final IllegalThreadStateException e) {

		}
	}

	/**
	 * collects weather info for the given location
	 */
	protected synchronized void collectWeatherInfo(final MyLocation location) {

		final WeatherParser weatherParser = new WeatherParser(location);

		final boolean bState = weatherParser.parse();

		if (bState) {

			// A failed parse keeps the previous info.
			mWeatherInfo = weatherParser.getWeatherInfo();
		}
	}

	/**
	 * checks event for activation observing event's extras filled with values (type, relation, value) separated by
	 * semicolon.
	 */
	public boolean checkActivation(final SmartEvent event) {

		boolean bIsActive = false;

		if (mWeatherInfo == null) {
			return bIsActive;
		}

		final Condition[] nEventExtras = readEventExtras(event);

		if (nEventExtras == null) {
			return bIsActive;
		}

		// Starts true and ANDs every condition, so all of them must hold. Unknown types or
		// conditions leave the result unchanged.
		bIsActive = true;

		for (int i = 0; i < nEventExtras.length; i++) {

			if (EXTRAS_TEMPERATURE.equals(nEventExtras[i].mType)) {

				if (EXTRAS_MAX.equals(nEventExtras[i].mCondition)) {

					// Comparisons are strict. With "temp:max=25", a temperature of exactly 25 does
					// not activate.
					bIsActive &= mWeatherInfo.getTemperature() < nEventExtras[i].mValue;

				} else if (EXTRAS_MIN.equals(nEventExtras[i].mCondition)) {

					bIsActive &= mWeatherInfo.getTemperature() > nEventExtras[i].mValue;
				}

			} else if (EXTRAS_WIND.equals(nEventExtras[i].mType)) {

				if (EXTRAS_MAX.equals(nEventExtras[i].mCondition)) {

					bIsActive &= mWeatherInfo.getWindSpeed() < nEventExtras[i].mValue;

				} else if (EXTRAS_MIN.equals(nEventExtras[i].mCondition)) {

					bIsActive &= mWeatherInfo.getWindSpeed() > nEventExtras[i].mValue;
				}

			} else if (EXTRAS_HUMIDITY.equals(nEventExtras[i].mType)) {

				if (EXTRAS_MAX.equals(nEventExtras[i].mCondition)) {

					bIsActive &= mWeatherInfo.getHumidity() < nEventExtras[i].mValue;

				} else if (EXTRAS_MIN.equals(nEventExtras[i].mCondition)) {

					bIsActive &= mWeatherInfo.getHumidity() > nEventExtras[i].mValue;
				}
			}
		}

		return bIsActive;
	}

	/**
	 * make separate extracted raw string to collection of appropriate valueable fields, or null if any entry is invalid.
	 */
	private Condition[] readEventExtras(final SmartEvent event) {

		boolean bFailed = false;

		final String[] sExtras = event.getEventExtras().split(EXTRAS_SEPARATOR);

		Condition[] conditions = new Condition[sExtras.length];

		for (int i = 0; i < sExtras.length; i++) {

			String sType, sCond, sValue;
			int nValue;

			// separate data into groups divided by regular expressions
			sType = getFirstMatch(sExtras[i], EXTRAS_TYPE_REGEX);
			// Each token is searched for anywhere in the entry, so their order is not enforced:
			// "max=25temp:" parses too.
			sCond = getFirstMatch(sExtras[i], EXTRAS_CONDITION_REGEX);
			sValue = getFirstMatch(sExtras[i], EXTRAS_NUMERIC_REGEX);

			// check values on validity
			try {

				// An entry without digits passes null here, which throws NumberFormatException and
				// rejects the whole extras.
				nValue = Integer.parseInt(sValue);
			} catch (NumberFormatException e) {

				bFailed = true;
				break;
			}

			if (sType != null && sCond != null) {

				conditions[i] = new Condition(sType, sCond, nValue);
			} else {

				bFailed = true;
				break;
			}
		}

		if (bFailed) {

			conditions = null;
		}

		return conditions;
	}

	/**
	 * finds the first substring in source string matching the given regular expression
	 * 
	 * @return the first match, or null if there is none
	 */
	private String getFirstMatch(String sText, String sRegex) {

		final Pattern pattern = Pattern.compile(sRegex);

		final Matcher matcher = pattern.matcher(sText);

		String sMatch = null;
		// find(0) resets the matcher and searches from the start.
		if (matcher.find(0)) {

			sMatch = matcher.group();
		}

		return sMatch;
	}

	public void setCurLocation(MyLocation curLocation) {

		// Exact coordinates are compared. Any difference restarts collection and resets the
		// weather info.
		if (mCurLocation.getLatitude() != curLocation.getLatitude() || mCurLocation.getLongitude() != curLocation.getLongitude()) {

			mCurLocation = curLocation;

			init();
		}
	}

	/**
	 * check current date is more than before by one day from date of begin the weather-information collecting. If result
	 * is true, than weather information need to be invalidated and so need to renew weather getting process.
	 */
	public boolean shouldUpdate() {

		Calendar curCalendar = GregorianCalendar.getInstance();
		curCalendar.set(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DATE), 0, 0, 0);
		curCalendar.set(Calendar.MILLISECOND, 0);

		Calendar oldCalendar = (Calendar) mCurrTime.clone();
		// Relies on the calendar being lenient: day 31 + 1 in January becomes February 1.
		oldCalendar.set(Calendar.DAY_OF_MONTH, oldCalendar.get(Calendar.DAY_OF_MONTH) + 1);

		boolean bShouldUpdate = !curCalendar.before(oldCalendar);

		return bShouldUpdate;
	}

	/**
	 * Collection of valuable fields of extra
	 */
	private class Condition {

		/**
		 * Holds the type and condition tokens including their ':' and '=', as the EXTRAS_
		 * constants expect.
		 */
		public String	mType;
		public String	mCondition;
		public int		mValue;

		public Condition(String sType, String sCond, int nValue) {
			this.mType = sType;
			this.mCondition = sCond;
			this.mValue = nValue;
		}
	}

}
