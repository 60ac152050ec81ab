/*
 * Checks how ProtectionChecker behaves for each AppMarkets value set in ProtectionData. The
 * ANDROID_MARKET check returns 0 and stores token 0. The SAMSUNG_APPS check returns -3 and stores
 * 99 until an activity is handed in; after that it returns 0, stores 0 and adds an AdWhirlLayout
 * to the ads layout. Package updates are enabled only for NONE and SOLROREN_CHECKOUT.
 * LicenceCheckAtStartTest.newProcess() runs in setUp, and again before each market's getInstance
 * in the loop.
 */
package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.solroren.protection.util.ProtectionData;
import com.solroren.protection.util.ProtectionData.AppMarkets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store markets, through their refusing stand-ins, and what each market allows. */
@RunWith(RobolectricTestRunner.class)
public class OtherMarketsLicenceTest {

	private Context mApp;

	@Before
	public void setUp() {
		LicenceCheckAtStartTest.newProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds ProtectionData in which only the market differs between calls; every other argument
	 * is fixed.
	 */
	private static ProtectionData data(AppMarkets market) {
		return new ProtectionData(new ProtectionData.Manufacturer[0], false, null, true, "key", false, market,
				"quotes", null);
	}

	@Test
	public void androidMarketRefuses() {
		// The ANDROID_MARKET check returns 0 at once, and the token read back through
		// LicenceCheckAtStartTest is 0 as well.
		assertEquals(0, ProtectionChecker.getInstance(mApp, null, null, data(AppMarkets.ANDROID_MARKET)).CheckLicense());
		assertEquals(0, LicenceCheckAtStartTest.storedToken(mApp));
	}

	@Test
	public void samsungCheckWaitsForAnActivityThenRefuses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout ads = new LinearLayout(activity);
		ProtectionChecker checker = ProtectionChecker.getInstance(mApp, null, ads, data(AppMarkets.SAMSUNG_APPS));
		// Without an activity, the SAMSUNG_APPS check returns -3 on each of two calls, stores 99
		// and adds nothing to the ads layout.
		assertEquals(-3, checker.CheckLicense());
		assertEquals(-3, checker.CheckLicense());
		assertEquals(99, LicenceCheckAtStartTest.storedToken(mApp));
		assertEquals(0, ads.getChildCount());

		// Passing only an activity to getInstance is what lets the same checker finish: its next
		// check returns 0, puts an AdWhirlLayout first in the ads layout and stores 0.
		ProtectionChecker.getInstance(null, activity, null, null);
		assertEquals(0, checker.CheckLicense());
		assertTrue(ads.getChildAt(0) instanceof AdWhirlLayout);
		assertEquals(0, LicenceCheckAtStartTest.storedToken(mApp));
	}

	@Test
	public void packageUpdatesOnlyOutsideTheStores() {
		List<Boolean> enabled = new ArrayList<Boolean>();
		for (AppMarkets market : new AppMarkets[] { AppMarkets.NONE, AppMarkets.ANDROID_MARKET,
				AppMarkets.SAMSUNG_APPS, AppMarkets.SOLROREN_CHECKOUT }) {
			LicenceCheckAtStartTest.newProcess();
			enabled.add(ProtectionChecker.getInstance(mApp, null, null, data(market)).isPackageUpdatesEnabled());
		}
		// The expected list follows the loop order: NONE, ANDROID_MARKET, SAMSUNG_APPS,
		// SOLROREN_CHECKOUT.
		assertEquals(Arrays.asList(true, false, false, true), enabled);
	}
}
