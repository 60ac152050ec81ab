package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.adwhirl.AdWhirlLayout;
import com.solroren.protection.util.ProtectionData;
import com.solroren.protection.util.ProtectionData.Manufacturer;
import com.solroren.quotes.AppScreens;
import com.solroren.quotes.R;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.utils.Constants;
import com.solroren.stubs.CheckoutHandler;
import com.solroren.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The start-up licence job (the checkout server refuses: banner, stored token), the pending state
 * and the OEM check.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckAtStartTest {

	private static final String HOST_PROPERTY = "solroren.checkout.host";
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		System.setProperty(HOST_PROPERTY, StandInServer.HOST);
		newProcess();
		mApp = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(mApp)).addAccount(new Account("reader@example.com", "com.google"));
	}

	@After
	public void tearDown() {
		System.setProperty(HOST_PROPERTY, StandInServer.HOST);
	}

	/** Drops the process-wide licence state, as a new process does. */
	static void newProcess() {
		ReflectionHelpers.setStaticField(ProtectionChecker.class, "mProtectionChecker", null);
		ReflectionHelpers.setStaticField(ProtectionChecker.class, "mShow", 8);
	}

	/** Waits for the checker's answer off the main thread. */
	static int awaitAnswer(ProtectionChecker checker) throws InterruptedException {
		AbstractChecker store = ReflectionHelpers.getField(checker, "mChecker");
		for (int i = 0; i < 800 && store.getLicenseState() == -2; i++)
			Thread.sleep(25);
		return store.getLicenseState();
	}

	static int storedToken(Context context) {
		return context.getSharedPreferences("com.solroren.protection_preferences", Context.MODE_PRIVATE)
				.getInt(ProtectionChecker.KEY_LICENSE_TOKEN, 99);
	}

	/** Starts MainActivity, waits for the check's answer and comes back to the screen twice. */
	static ActivityController<MainActivity> startAndReturn() throws Exception {
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class,
				AppScreens.launcherIntent()).setup();
		ProtectionChecker checker = ReflectionHelpers.getField(start.get(), "mProtectionChecker");
		assertEquals(0, awaitAnswer(checker));
		start.pause().resume();
		start.pause().resume();
		return start;
	}

	@Test
	public void refusedLicenceShowsOneBannerAndStoresTheToken() throws Exception {
		ActivityController<MainActivity> start = startAndReturn();
		LinearLayout ads = start.get().findViewById(R.id.layout_main);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdWhirlLayout);
		assertEquals(0, storedToken(mApp));
	}

	@Test
	public void aStartScreenCreatedAgainInTheSameProcessShowsTheBannerAgain() throws Exception {
		startAndReturn().pause().stop().destroy();
		LinearLayout ads = startAndReturn().get().findViewById(R.id.layout_main);
		assertEquals(1, ads.getChildCount());
	}

	@Test
	public void wizardsOkAsksTheCheckoutServerAgainAndTheLicenceStaysRefused() throws Exception {
		ReflectionHelpers.setStaticField(ProtectionChecker.class, "mShow", 10);
		MainActivity main = startAndReturn().get();
		Intent wizard = shadowOf(main).getNextStartedActivityForResult().intent;
		int nChecks = CheckoutHandler.CHECKS.get();
		shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, null);
		ProtectionChecker checker = ReflectionHelpers.getField(main, "mProtectionChecker");
		assertEquals(0, awaitAnswer(checker));
		assertEquals(nChecks + 1, CheckoutHandler.CHECKS.get());
		assertEquals(0, checker.CheckLicense());
	}

	@Test
	public void pendingCheckKeepsStoredTokenAndNoAnswerWaitsForANewCheck() throws Exception {
		System.setProperty(HOST_PROPERTY, "127.0.0.1:" + closedPort());
		ProtectionChecker checker = ProtectionChecker.getInstance(mApp, null, null, Constants.protectionData);
		assertEquals(-2, checker.CheckLicense());
		assertEquals(-1, awaitAnswer(checker));
		assertEquals(-2, checker.CheckLicense());
		assertEquals(99, storedToken(mApp));

		System.setProperty(HOST_PROPERTY, StandInServer.HOST);
		checker.forceReCheckLicense();
		awaitAnswer(checker);
		assertEquals(0, checker.CheckLicense());

		newProcess();
		System.setProperty(HOST_PROPERTY, "127.0.0.1:" + closedPort());
		checker = ProtectionChecker.getInstance(mApp, null, null, Constants.protectionData);
		assertEquals(0, checker.CheckLicense());
		assertEquals(-1, awaitAnswer(checker));
		assertEquals(0, checker.CheckLicense());
		assertEquals(0, storedToken(mApp));
	}

	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void oemCheckNeedsTheListedMakerAndOneOfItsDevices() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setDevice("quill");
		ShadowBuild.setModel("AC-Tab 7");
		OEMChecker oem = new OEMChecker();
		assertTrue(oem.doCheck(new Manufacturer[] { new Manufacturer("other", new String[] { "quill" }),
				new Manufacturer("ACME", new String[] { "pen", "TAB" }) }));
		assertTrue(oem.doCheck(new Manufacturer[] { new Manufacturer("acme", new String[] { "Quill" }) }));
		assertFalse(oem.doCheck(new Manufacturer[] { new Manufacturer("Acm", new String[] { "quill" }) }));
		assertFalse(oem.doCheck(new Manufacturer[] { new Manufacturer("Acme", new String[0]) }));
		assertFalse(oem.doCheck(Constants.protectionData.mAllowedManufacturers));

		ProtectionData data = new ProtectionData(new Manufacturer[] { new Manufacturer("Acme", new String[] { "quill" }) },
				false, null, false, null, true, ProtectionData.AppMarkets.SOLROREN_CHECKOUT, "quotes", null);
		ProtectionChecker checker = ProtectionChecker.getInstance(mApp, null, null, data);
		assertEquals(1, checker.CheckLicense());
		assertEquals(null, ReflectionHelpers.getField(checker, "mChecker"));
		assertEquals(1, storedToken(mApp));
	}
}
