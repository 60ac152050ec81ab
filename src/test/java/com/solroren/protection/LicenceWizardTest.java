package com.solroren.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solroren.quotes.AppScreens;
import com.solroren.quotes.ui.activities.MainActivity;
import com.solroren.quotes.utils.Constants;
import com.solroren.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The licence wizard: when it opens, its pages, and the checkout server's reset answer. */
@RunWith(RobolectricTestRunner.class)
public class LicenceWizardTest {

	private static final String ITEM_PAGE = Constants.protectionData.mCheckoutItemPageUrl;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		LicenceCheckAtStartTest.newProcess();
		Wizard.mProgressDlg = null;
	}

	@Test
	public void opensOnTheThirdStartAndEveryTenthAfter() {
		List<Integer> opened = new ArrayList<Integer>();
		MainActivity main = null;
		for (int i = 1; i <= 3; i++) {
			main = Robolectric.buildActivity(MainActivity.class, AppScreens.launcherIntent()).setup().get();
			IntentForResult wizard = shadowOf(main).getNextStartedActivityForResult();
			if (wizard != null) {
				opened.add(i);
				assertEquals(Wizard.class.getName(), wizard.intent.getComponent().getClassName());
				assertEquals(Wizard.REQUEST_CODE, wizard.requestCode);
				assertEquals(ITEM_PAGE, wizard.intent.getStringExtra(Wizard.KEY_APP_URL));
			}
		}
		ProtectionChecker checker = ProtectionChecker.getInstance(null, null, null, null);
		for (int i = 4; i <= 23; i++) {
			checker.displayProtectionWizard(main);
			if (shadowOf(main).getNextStartedActivityForResult() != null)
				opened.add(i);
		}
		assertEquals(Arrays.asList(3, 13, 23), opened);
	}

	@Test
	public void buyOpensTheItemPageAndTryLaterCloses() {
		Wizard wizard = wizard();
		next(wizard).performClick();
		Intent page = shadowOf(wizard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(ITEM_PAGE, page.getDataString());
		assertTrue(wizard.isFinishing());

		wizard = wizard();
		find(wizard, "Buy later").performClick();
		assertEquals("Close", next(wizard).getText().toString());
		next(wizard).performClick();
		assertNull(shadowOf(wizard).getNextStartedActivity());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void licenceHolderWithoutAccountsAddsOne() {
		Wizard wizard = alreadyLicensed();
		assertTrue(AppScreens.texts(page(wizard)).get(0).startsWith("There are no accounts"));
		next(wizard).performClick();
		assertEquals(1, addAccountCalls(wizard));
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void licenceHolderWithAccountsAddsTheLicenceEmailOrLogsInToChangeIt() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(accounts).addAccount(new Account("reader@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("+15550100", "com.phone"));
		shadowOf(accounts).addAccount(new Account("second@example.org", "com.google"));
		Wizard wizard = alreadyLicensed();
		next(wizard).performClick();
		assertEquals(1, addAccountCalls(wizard));
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());

		wizard = alreadyLicensed();
		find(wizard, "Change").performClick();
		next(wizard).performClick();
		Spinner spinner = (Spinner) page(wizard).getChildAt(1);
		assertEquals(Arrays.asList("reader@example.com", "second@example.org"), AppScreens.texts(spinner));
		spinner.setSelection(1);
		next(wizard).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second@example.org", field(login, "Email").getTag());

		assertEquals("Invalid login information!", logIn(login, "second", "secret"));
		assertEquals("Invalid login information!", logIn(login, "second@example.org", ""));
		assertTrue(login.isShowing());
		assertEquals("Incorrect login information!", logIn(login, "second@example.org", "secret"));
		assertFalse(login.isShowing());
	}

	/**
	 * Opens the wizard as MainActivity does. Robolectric's ViewAnimator shadow does not wrap the
	 * index that adding the first page moves on, as a device does: show page 1 as a device would.
	 */
	private static Wizard wizard() {
		Wizard wizard = Robolectric.buildActivity(Wizard.class, new Intent(RuntimeEnvironment.getApplication(),
				Wizard.class).putExtra(Wizard.KEY_APP_URL, ITEM_PAGE)).setup().get();
		flipper(wizard).setDisplayedChild(0);
		return wizard;
	}

	private static Wizard alreadyLicensed() {
		Wizard wizard = wizard();
		find(wizard, "Already have").performClick();
		next(wizard).performClick();
		return wizard;
	}

	/** Fills in the login dialog, presses OK and waits for the toast it leads to. */
	private static String logIn(AlertDialog login, String sEmail, String sPassword) throws Exception {
		ShadowToast.reset();
		field(login, "Email").setText(sEmail);
		field(login, "Password").setText(sPassword);
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 800 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static int addAccountCalls(Activity activity) {
		return ReflectionHelpers.<List<?>>getField(shadowOf(AccountManager.get(activity)), "addAccountOptionsList").size();
	}

	private static ViewGroup page(Activity activity) {
		return (ViewGroup) flipper(activity).getCurrentView();
	}

	private static ViewFlipper flipper(Activity activity) {
		return (ViewFlipper) views(activity.getWindow().getDecorView(), ViewFlipper.class).get(0);
	}

	/** The footer's right-hand button (Go, Next, Close, Finish). */
	private static Button next(Activity activity) {
		List<View> buttons = views(activity.getWindow().getDecorView(), Button.class);
		return (Button) buttons.get(buttons.size() - 1);
	}

	private static View find(Activity activity, String sStart) {
		for (View view : views(activity.getWindow().getDecorView(), TextView.class))
			if (((TextView) view).getText().toString().startsWith(sStart))
				return view;
		throw new AssertionError(sStart);
	}

	private static EditText field(AlertDialog dialog, String sHint) {
		for (View view : views(dialog.getWindow().getDecorView(), EditText.class))
			if (sHint.equals(((EditText) view).getHint().toString()))
				return (EditText) view;
		throw new AssertionError(sHint);
	}

	private static List<View> views(View view, Class<?> type) {
		List<View> out = new ArrayList<View>();
		if (type.isInstance(view))
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return out;
	}
}
