/*
 * Exercises smart poem selection under Robolectric. A shadowed LocationManager supplies fake
 * fixes, and BrowserManager's widget picks are checked against the event categories SmartManager
 * reports as active. The Locator, Occasions and Weather checkers are also tested on their own,
 * using SmartEvent values built by event() whose data strings hold semicolon-separated fields.
 * Weather readings come from StandInServer, which must be started before any weather is fetched.
 * SmartManager collects weather off the main thread, so the selection test polls its private
 * fields with awaitTemperature.
 */
package com.solroren.quotes.smart;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.browse.BrowserManager.BrowseType;
import com.solroren.quotes.data.schema.Smart;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SmartSelectionTest {

	/**
	 * Location event data as latitude;longitude;radius. The radius is in metres: a fix about 3 km
	 * away activates with 5000 but not with 2000.
	 */
	private static final String RIYADH_5KM = "24.7136;46.6753;5000";
	private Context mContext;
	/**
	 * Shadow of the application's LocationManager. fix() writes last known locations into it,
	 * which are the fixes Locator and SmartManager see.
	 */
	private ShadowLocationManager mLocations;

	@Before
	public void setUp() throws Exception {
		AppScreens.reset();
		mContext = RuntimeEnvironment.getApplication();
		mLocations = Shadows.shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void dailySmartPoemLeavesOutCategoriesOfActiveEvents() {
		// The first fix is in Jeddah, far from the Riyadh location event, so that event is off for
		// the first picks.
		fix(LocationManager.NETWORK_PROVIDER, 21.4858, 39.1925);
		BrowserManager browser = BrowserManager.getInstance(mContext);
		// No shipped event is active far from the location event: their category 6 (groups 11, 12) joins the accepted ones.
		Set<Long> groups = smartPicks(browser);
		// Across the 40 picks, at least one comes from group 11 or 12, and more than three
		// distinct groups appear.
		assertTrue(groups.toString(), groups.contains(11L) || groups.contains(12L));
		assertTrue(groups.toString(), groups.size() > 3);

		// The pick right after a move to the location event's place leaves its category out.
		for (int i = 0; i < 20; i++) {
			// Going back to Jeddah each round makes the Riyadh fix below a fresh move again.
			// Locator only reports a change right after a move past its threshold, as
			// locatorMeasuresDistanceOnlyRightAfterAMove shows.
			fix(LocationManager.NETWORK_PROVIDER, 21.4858, 39.1925);
			browser.getWidgetPoem(BrowseType.WIDGET_POEM, true, true);
			fix(LocationManager.NETWORK_PROVIDER, 24.7136, 46.6753);
			// Only the pick made right after the move is checked. The Jeddah pick above is
			// discarded.
			long nGroupId = browser.getWidgetPoem(BrowseType.WIDGET_POEM, true, true).getGroupId();
			assertTrue(String.valueOf(nGroupId), nGroupId != 11 && nGroupId != 12);
		}
	}

	@Test
	public void laterPicksFollowANewLocationAndItsWeather() throws Exception {
		StandInServer.start();
		// The weather event in a category of its own, to tell it from the location event (6).
		ContentValues values = new ContentValues();
		// Every Smart row whose type is weather is moved to category 5.
		values.put("category_id", 5);
		mContext.getContentResolver().update(Smart.CONTENT_URI, values, "type = ?", new String[] { "weather" });
		// Riyadh: the location event is on, its weather (38 degrees) is not.
		fix(LocationManager.NETWORK_PROVIDER, 24.7136, 46.6753);
		BrowserManager browser = BrowserManager.getInstance(mContext);
		// One pick at Riyadh leaves exactly category 6 active.
		assertArrayEquals(new long[] { 6 }, activeAfterPick(browser));
		// The weather is fetched off the main thread, so the test waits until StandInServer's
		// Riyadh reading arrives before relying on it.
		assertEquals(38, awaitTemperature(38));

		// Abha, far away: 19 degrees and humidity 45 turn the weather event on, the location event is off.
		fix(LocationManager.NETWORK_PROVIDER, 18.2164, 42.5053);
		// This pick follows the move and is made before the Abha weather has been awaited, so its
		// active categories are not checked.
		activeAfterPick(browser);
		assertEquals(19, awaitTemperature(19));
		// The next pick has no move, so the location event is off, while the Abha reading turns
		// category 5 on.
		assertArrayEquals(new long[] { 5 }, activeAfterPick(browser));
	}

	/**
	 * Makes one widget pick, then reads SmartManager's private mActiveEventsCategoriesIds by
	 * reflection.
	 */
	private long[] activeAfterPick(BrowserManager browser) {
		browser.getWidgetPoem(BrowseType.WIDGET_POEM, true, true);
		return ReflectionHelpers.getField(SmartManager.getInstance(mContext), "mActiveEventsCategoriesIds");
	}

	/** Waits for the weather that SmartManager collects off the main thread. */
	private int awaitTemperature(int nTemperature) throws InterruptedException {
		// Polls every 25 ms, up to 400 times (about 10 seconds), reading mWeather.mWeatherInfo by
		// reflection. The last value read is returned, so a timeout shows up as a failing
		// assertEquals with the stale temperature.
		int nRead = 0;
		for (int i = 0; i < 400 && nRead != nTemperature; i++) {
			Thread.sleep(25);
			Object weather = ReflectionHelpers.getField(SmartManager.getInstance(mContext), "mWeather");
			nRead = ((WeatherInfo) ReflectionHelpers.getField(weather, "mWeatherInfo")).getTemperature();
		}
		return nRead;
	}

	@Test
	public void locatorMeasuresDistanceOnlyRightAfterAMove() {
		// With the network provider off, the GPS fix is the one the new Locator starts from.
		mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// 24.74 lies 0.0264 degrees of latitude north of the event point, which at about 111 km
		// per degree is roughly 2.9 km.
		fix(LocationManager.GPS_PROVIDER, 24.74, 46.6753);
		Locator locator = new Locator(mContext);
		// About 3 km from the event's point.
		assertTrue(locator.checkActivation(event("location", RIYADH_5KM)));
		assertFalse(locator.checkActivation(event("location", "24.7136;46.6753;2000")));
		// A non-numeric longitude field yields false rather than an exception.
		assertFalse(locator.checkActivation(event("location", "24.7136;x;5000")));

		// No move: not changed, so no event activates.
		assertFalse(locator.checkLocationChanged());
		assertFalse(locator.checkActivation(event("location", RIYADH_5KM)));
		// 100 km is below the 500 km threshold: the old location is kept.
		fix(LocationManager.GPS_PROVIDER, 25.64, 46.6753);
		assertFalse(locator.checkLocationChanged());
		// Delta 0: the kept latitude must be exactly the first fix's.
		assertEquals(24.74, locator.getCurrentLocation().getLatitude(), 0);

		// The network provider, once enabled, is preferred: Jeddah is a change.
		fix(LocationManager.NETWORK_PROVIDER, 21.4858, 39.1925);
		assertTrue(locator.checkLocationChanged());
		assertFalse(locator.checkActivation(event("location", RIYADH_5KM)));
		// A 1 m radius at the exact point still activates, because the distance there is zero.
		assertTrue(locator.checkActivation(event("location", "21.4858;39.1925;1")));
	}

	@Test
	public void occasionLastsFromItsDateThroughItsDuration() {
		// Occasion data is year;month;day;days, with Calendar's zero-based month, as built by
		// occasion().
		Occasions occasions = new Occasions();
		Calendar today = Calendar.getInstance();
		// Starting today with a duration of 0, the start day itself counts.
		assertTrue(occasions.checkActivation(occasion(today, 0, 0, 0)));
		// The same day one year earlier with 3 days is not active, so the year takes part in the
		// check.
		assertFalse(occasions.checkActivation(occasion(today, -1, 0, 3)));
		// A string with only three fields is not active.
		assertFalse(occasions.checkActivation(event("occasion", "2025;0;1")));
		// Dates in this month only: roll wraps a duration within the month.
		int nBack = Math.min(2, today.get(Calendar.DAY_OF_MONTH) - 1);
		if (nBack > 0) {
			// Started nBack days ago with a duration of nBack, it lasts through today. With nBack
			// - 1 it ended yesterday.
			assertTrue(occasions.checkActivation(occasion(today, 0, nBack, nBack)));
			assertFalse(occasions.checkActivation(occasion(today, 0, nBack, nBack - 1)));
		}
		// Skipped on the month's last day, so that a span running one day past today, or starting
		// tomorrow, stays within the month.
		if (today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			assertTrue(occasions.checkActivation(occasion(today, 0, nBack, nBack + 1)));
			// A start tomorrow (nDaysBack of -1) is not active yet.
			assertFalse(occasions.checkActivation(occasion(today, 0, -1, 3)));
		}
	}

	@Test
	public void weatherConditionsAreCheckedAgainstTheServiceReadings() throws Exception {
		// StandInServer answers the Jeddah request with 31 degrees, wind 20 and humidity 65, plus
		// one forecast entry with humidity 70.
		StandInServer.start();
		MyLocation jeddah = new MyLocation(21.5, 39.2);
		WeatherParser parser = new WeatherParser(jeddah);
		assertTrue(parser.parse());
		WeatherInfo info = parser.getWeatherInfo();
		assertEquals("31 20 65", info.getTemperature() + " " + info.getWindSpeed() + " " + info.getHumidity());
		assertEquals(1, info.getForecastInfos().size());
		assertEquals(70, info.getForecastInfos().get(0).getHumidity());

		Weather weather = new Weather(jeddah);
		weather.collectWeatherInfo(jeddah);
		// 31 < 35 and 65 > 60.
		assertTrue(weather.checkActivation(event("weather", "temp:max=35;hum:min=60")));
		// 20 > 19 and 65 < 66.
		assertTrue(weather.checkActivation(event("weather", "wind:min=19;hum:max=66")));
		// Strict comparisons, and every condition must hold.
		assertFalse(weather.checkActivation(event("weather", "temp:max=31")));
		// temp 31 > 20 holds, but wind 20 < 20 does not.
		assertFalse(weather.checkActivation(event("weather", "temp:min=20;wind:max=20")));
		// An empty value yields false rather than an exception.
		assertFalse(weather.checkActivation(event("weather", "temp:max=")));

		// The shipped event holds in the mountains (19 degrees, humidity 45), not in Riyadh.
		MyLocation abha = new MyLocation(18.2, 42.5);
		weather.collectWeatherInfo(abha);
		assertTrue(weather.checkActivation(event("weather", "temp:max=25;hum:min=40")));
		// The Riyadh reading (38 degrees in the selection test) fails temp:max=25.
		weather.collectWeatherInfo(new MyLocation(24.7, 46.7));
		assertFalse(weather.checkActivation(event("weather", "temp:max=25;hum:min=40")));
	}

	/**
	 * Makes forty widget picks, each of which must return a poem, and collects the distinct group
	 * ids seen.
	 */
	private Set<Long> smartPicks(BrowserManager browser) {
		Set<Long> groups = new HashSet<Long>();
		for (int i = 0; i < 40; i++) {
			PoemInfo poem = browser.getWidgetPoem(BrowseType.WIDGET_POEM, true, true);
			assertNotNull(poem);
			groups.add(poem.getGroupId());
		}
		return groups;
	}

	/**
	 * Enables the provider and sets only its last known location. No location updates are
	 * delivered to listeners.
	 */
	private void fix(String sProvider, double nLat, double nLon) {
		Location location = new Location(sProvider);
		location.setLatitude(nLat);
		location.setLongitude(nLon);
		mLocations.setProviderEnabled(sProvider, true);
		mLocations.setLastKnownLocation(sProvider, location);
	}

	private static SmartEvent occasion(Calendar today, int nYears, int nDaysBack, int nDays) {
		// Works on a clone so the caller's Calendar is left unchanged. add() carries across month
		// and year ends when stepping back nDaysBack days.
		Calendar c = (Calendar) today.clone();
		c.add(Calendar.YEAR, nYears);
		c.add(Calendar.DAY_OF_MONTH, -nDaysBack);
		return event("occasion", c.get(Calendar.YEAR) + ";" + c.get(Calendar.MONTH) + ";" + c.get(Calendar.DAY_OF_MONTH) + ";" + nDays);
	}

	private static SmartEvent event(String sType, String sData) {
		// The first three constructor arguments are fixed; tests vary only the type and data
		// strings.
		return new SmartEvent(1, 6, "test", sType, sData);
	}
}
