package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.airpush.android.Airpush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlicensed, the app starts Airpush once; after a reboot BootReceiver starts it from the stored
 * state. No e-mail account: the check refuses without the server (this sandbox must not start it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.airpush.android", shadows = UnlicensedAirpushTest.ShadowAirpush.class)
public class UnlicensedAirpushTest {

	/** Records the app ids of the Airpush stand-ins started. */
	@Implements(Airpush.class)
	public static class ShadowAirpush {
		static final List<String> sStarted = new ArrayList<String>();

		@Implementation
		protected void __constructor__(Context context, String appId, String apiKey, boolean testMode,
				boolean pushNotification, boolean iconAds) {
			sStarted.add(appId);
		}
	}

	@Test
	public void startsAirpushOnceAndAgainAfterReboot() throws Exception {
		LicenceCheckAtStartTest.newProcess();
		ShadowAirpush.sStarted.clear();
		reboot();
		assertTrue(ShadowAirpush.sStarted.isEmpty());

		LicenceCheckAtStartTest.startAndReturn();
		assertEquals(Arrays.asList("quotes-appid"), ShadowAirpush.sStarted);

		LicenceCheckAtStartTest.newProcess();
		reboot();
		assertEquals(Arrays.asList("quotes-appid", "quotes-appid"), ShadowAirpush.sStarted);
	}

	private static void reboot() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
