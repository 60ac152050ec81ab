package com.solroren.quotes;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app as the launcher would, then the current
 * tab's activity as the tab host would, prints the texts on screen and saves screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = AppScreens.launcherIntent();
		if (System.getProperty("tab") != null) // the tab a widget tap asks for
			launch.putExtra("com.solroren.quotes.widget.extra.TAB_INDEX", Integer.parseInt(System.getProperty("tab")));
		TabActivity main = (TabActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Activity tab = AppScreens.startCurrentTab(main);
		System.out.println("== " + main.getTitle() + ", tab " + main.getTabHost().getCurrentTab() + ": "
				+ Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getCurrentTabSpec()).getIndicatorLabel());
		for (String s : AppScreens.texts(main.getWindow().getDecorView()))
			System.out.println("  " + s);
		System.out.println("== " + tab.getClass().getSimpleName());
		for (String s : AppScreens.texts(tab.getWindow().getDecorView()))
			System.out.println("  " + s);
		AppScreens.screenshot(main, "target/start-main.png");
		AppScreens.screenshot(tab, "target/start-tab.png");
		System.out.println("Screenshots: target/start-main.png, target/start-tab.png");
	}
}
