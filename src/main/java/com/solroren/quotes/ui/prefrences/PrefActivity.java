/*
 * Shows the preference screen loaded from the preferences XML and, when the user leaves it,
 * reloads UserSettings, then refreshes the SmartManager and the home screen widget.
 */
package com.solroren.quotes.ui.prefrences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.solroren.quotes.R;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.smart.SmartManager;
import com.solroren.quotes.ui.widget.PoemsWidgetService;

public class PrefActivity extends PreferenceActivity {
	
	UserSettings mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mSettings = UserSettings.getInstance(this);
        final PreferenceScreen categoryscreen = (PreferenceScreen) this 
    		    .findPreference("key_poems_preferences");
        
        final CheckBoxPreference pref1 = (CheckBoxPreference) this 
	    		.findPreference("key_diacritics_visibility");
        
        final CheckBoxPreference pref2 = (CheckBoxPreference) this 
	    		.findPreference("key_use_custom_fonts");
        
        // Diacritics visibility is fixed on and custom fonts off, then both boxes are removed from
        // the poems screen so the user cannot change them.
        pref1.setChecked(true);
        pref2.setChecked(false);
        
        categoryscreen.removePreference(pref1);
        categoryscreen.removePreference(pref2);
        
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Settings are reloaded first, so the manager refresh and widget update run after the new
    	// values are in UserSettings.
    	mSettings.ReloadSettings(this);
    	SmartManager.getInstance(getApplicationContext()).refresh(getApplicationContext(), false);
		PoemsWidgetService.updateAppWidget(getApplicationContext());
    }
}
