package com.solroren.quotes;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import com.solroren.protection.ProtectionChecker;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.smart.SmartManager;
import com.solroren.quotes.ui.activities.CategoryActivity;
import com.solroren.quotes.ui.activities.PoemActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Does the launcher's and the tab host's part for tests and the start command. */
public class AppScreens {

	/** The app's singletons outlive a test in Robolectric's sandbox: each test starts without them. */
	public static void reset() {
		ReflectionHelpers.setStaticField(UserSettings.class, "mUserSettings", null);
		ReflectionHelpers.setStaticField(BrowserManager.class, "mBrowserMgr", null);
		ReflectionHelpers.setStaticField(SmartManager.class, "mSmartSelectionMgr", null);
		ReflectionHelpers.setStaticField(ProtectionChecker.class, "mProtectionChecker", null);
		Database.hideDisLike = false;
		CategoryActivity.restartActivity = CategoryActivity.ACTIVITY_RESTRAT;
		PoemActivity.GROUP_IDS = null;
	}

	/** The intent the launcher sends, resolved from the manifest. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.solroren.quotes", "com.solroren.quotes.ui.activities.MainActivity");
	}

	/** Builds, as the tab host would, the activity of the intent that the current tab's spec holds. */
	@SuppressWarnings("unchecked")
	public static Activity startCurrentTab(TabActivity main) throws Exception {
		Intent intent = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Texts of the visible text views and list rows, in view order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				collect(adapter.getView(i, null, (ViewGroup) view), out);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, String sPath) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(sPath)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
