package com.solroren.quotes.ui.activities;

import com.solroren.quotes.AppScreens;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.solroren.quotes.MenuJobs;
import com.solroren.quotes.R;
import com.solroren.quotes.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	@After
	public void reset() throws Exception {
		AppScreens.reset();
	}

	@Test
	public void showsVersionAndCopyrightStartsMarketLinksAndOpensSpecs() throws Exception {
		About about = MenuJobs.<About>open(R.string.menu_about).get();
		assertEquals("Version 1.0 (build 1, data 1)", text(about, R.id.versionNumber));
		assertEquals("© 2013. All rights reserved.", text(about, R.id.copyrights));

		about.findViewById(R.id.rateit).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees the
		// more-apps intent.
		Intent rate = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate button opens the checkout item page URL held in Constants.protectionData.
		assertEquals(Constants.protectionData.mCheckoutItemPageUrl, rate.getDataString());
		about.findViewById(R.id.moreapps).performClick();
		assertEquals("http://www.app-vendor.example", Shadows.shadowOf(about).getNextStartedActivity().getDataString());

		about.findViewById(R.id.btnVersionInfo).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.getString(R.string.title_specs_dialog), Shadows.shadowOf(dialog).getTitle());
		assertEquals(about.getString(R.string.btn_close), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		WebView web = (WebView) dialog.findViewById(R.id.webview);
		// The dialog's WebView content is taken from the shadow's record of the last
		// loadDataWithBaseURL call.
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Specifications</h3>"));
	}

	private static String text(About about, int nId) {
		// The view under nId must be a TextView, or the cast throws.
		return ((android.widget.TextView) about.findViewById(nId)).getText().toString();
	}
}
