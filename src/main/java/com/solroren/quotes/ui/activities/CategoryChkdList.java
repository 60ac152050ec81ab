/*
 * Lets the user choose which categories to avoid through a checkbox list, and saves the choice
 * when the screen pauses. onCreate builds one Model per category from BrowserManager, all selected
 * at first, then unselects those whose IDs appear in the semicolon-separated avoided string from
 * UserSettings. onPause writes the unselected models back as avoided categories, clears the
 * browser cache and sets CategoryActivity.restartActivity so that the category list rebuilds on
 * its next start. Back shows a warning dialog when fewer than all categories remain, and a
 * separate dialog that only dismisses when two or fewer remain.
 */
package com.solroren.quotes.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.data.adapter.InteractiveAdapter;
import com.solroren.quotes.data.adapter.InteractiveAdapter.Model;
import com.solroren.quotes.info.BaseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryChkdList extends Activity {

	private ListView mListView;
	private UserSettings mUserSettings;
	private BrowserManager mBrowserMgr;
	/**
	 * Keyed by the category ID as a string, so avoided IDs read from settings can look up their
	 * model. LinkedHashMap keeps the order in which the categories were returned.
	 */
	private LinkedHashMap<String, Model> mCategories;
	private List<Model> mList;
	private int mOldAvoidedNo;
	private String mNewChoosenCats = "";
	
	public static final int PREF_WARNING_DIALOG = 0;
	public static final int PREF_WARNING_DIALOG_NO_2 = 1;
	public static final int PREF_WARNING_DIALOG_NO_5 = 2;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.category_chooser);

		mBrowserMgr = BrowserManager.getInstance(this);
		mUserSettings = UserSettings.getInstance(this);

		mCategories = new LinkedHashMap<String, Model>();
		mListView = (ListView) findViewById(R.id.catChooserList);

		String avoidedArr[] = mUserSettings.getAvoidedCategories().split(";");
		// Splitting an empty string yields one empty element, so that case counts as 0 avoided.
		// For example, "3;7" gives 2.
		mOldAvoidedNo = (avoidedArr[0].matches("")) ? 0 : avoidedArr.length;

		List<BaseInfo> catList = mBrowserMgr.getAllCategories(false);

		int i;

		for (i = 0; i < catList.size(); i++) {
			mCategories.put(String.valueOf(catList.get(i).getId()),
					(new Model(catList.get(i).getName(), true, catList.get(i)
							.getId())));
		}

		if (avoidedArr != null && avoidedArr.length != 0) {
			for (i = 0; i < avoidedArr.length; i++) {
				if (!avoidedArr[i].matches("")) {
					Model avoidedCategoryModel = mCategories.get(avoidedArr[i]
							.trim());
					avoidedCategoryModel.setSelected(false);
					// Putting an existing key again keeps its place in the LinkedHashMap, so the
					// list order does not change.
					mCategories.put(avoidedArr[i].trim(), avoidedCategoryModel);
				}
			}
		}

		mList = getModel(mCategories);

		InteractiveAdapter adapter = new InteractiveAdapter(this,
				R.layout.pref_checked_item, mList);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				checkBox.setChecked(!checkBox.isChecked());

				if (!checkBox.isChecked()) {
					// Records the tapped row position, not the category ID, followed by ';'.
					// Checking the row again removes that text.
					mNewChoosenCats += position + ";";
				} else {
					mNewChoosenCats = mNewChoosenCats.replaceAll(position + ";", "");
				}

			}
		});
		

		
	}

	private List<Model> getModel(LinkedHashMap<String, Model> cats) {
		List<Model> list = new ArrayList<Model>();
		Iterator iter = cats.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();
			list.add(((Model) me.getValue()));
		}
		return list;
	}

	@Override
	protected void onPause() {

		// Avoided categories are taken from the models' selection state in mList and then
		// persisted. Clearing the browser manager and flagging CategoryActivity makes the category
		// list reload with the new filter.
		mUserSettings.setAvoidedCategories(mList);
		mUserSettings.updateUserSettings(this);
		mBrowserMgr.clear();
		CategoryActivity.restartActivity = CategoryActivity.ACTIVITY_RESTRAT;
		super.onPause();
	}

	private Dialog createWarningDialog(int msgBody, final int dialogNo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = getResources().getString(msgBody);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Both dialogs are dismissed first. Only the general warning then
								// finishes the screen, while the two-or-fewer warning keeps the
								// user here to select more.
								CategoryChkdList.this.dismissDialog(dialogNo);

								if (dialogNo == PREF_WARNING_DIALOG_NO_2) {
									// do nothing as part of pressing this
									// button
								} else if (dialogNo == PREF_WARNING_DIALOG) {
									CategoryChkdList.this.finish();
								}
							}
						});
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog d = null;

		switch (id) {
		case PREF_WARNING_DIALOG:
			d = createWarningDialog(R.string.pref_warning_msg,
					PREF_WARNING_DIALOG);
			break;
		case PREF_WARNING_DIALOG_NO_2:
			d = createWarningDialog(R.string.pref_warning_msg_no,
					PREF_WARNING_DIALOG_NO_2);
			break;
		// Any other ID, including PREF_WARNING_DIALOG_NO_5, falls through to the Activity default.
		default:
			d = super.onCreateDialog(id, args);
			break;
		}

		return d;
	}

	/**
	 * Counts the models whose selected flag is false, which are the categories currently marked as
	 * avoided.
	 */
	private int getAvoidedCount() {

		int avoidedCount = 0;

		for (Model m : mList) {
			if (!m.isSelected()) {
				++avoidedCount;
			}
		}

		return avoidedCount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnKeyStatus = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			int aviodedCount = getAvoidedCount();
			int allCategories = mList.size();
			int avaliableCategories = allCategories - aviodedCount;

			// Take 10 categories as an example. With 9 unchecked, 1 remains and the two-or-fewer
			// dialog shows. With 3 unchecked, 7 remain, which is less than 10, so the general
			// warning shows and its OK button finishes the screen. With none unchecked, both
			// checks are skipped and the key goes to super. Returning early skips super.onKeyDown,
			// so the default back handling does not start.
			if (avaliableCategories <= 2) {

				showDialog(PREF_WARNING_DIALOG_NO_2);

				return returnKeyStatus;
			} else if (avaliableCategories < allCategories) {

				showDialog(PREF_WARNING_DIALOG);

				return returnKeyStatus;
			}
		}

		returnKeyStatus = super.onKeyDown(keyCode, event);

		return returnKeyStatus;

	}
}
