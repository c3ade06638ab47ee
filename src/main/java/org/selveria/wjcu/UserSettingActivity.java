/*
 * Shows the app's settings screen from the settings XML resource and keeps a seconds value and
 * several summaries in step with the stored preferences. A text watcher keeps the auto-stop
 * minutes field a well-formed decimal while typing. Each time a preference changes, the minutes
 * string is converted into an integer seconds preference and the summaries are rebuilt from the
 * stored values. The change listener is registered in onResume and removed in onPause, so this
 * sync runs only while the screen is in the foreground.
 */
package org.selveria.wjcu;

import shared.util.text.format.StringFormatter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.TextWatcher;

import settings.actions.click.FeedbackPreferenceClickListener;
import settings.actions.click.UpdatePreferenceClickListener;

/**
 * 
 * User settings screen
 *
 * 
 */
public class UserSettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Assigned in onCreate before updateSummaries runs, which reads its summary target from this
	 * field.
	 */
	public EditTextPreference autoStopLimitPreference;
	/**
	 * Replaced in onResume whenever the preference screen returns a non-null store.
	 */
	public SharedPreferences preferences;
	
	// Keeps the minutes input a valid number: leading zero, one decimal point, at most three decimals
	public TextWatcher minutesTextWatcher = new TextWatcher() {
		// Examples: "" becomes "0", ".5" becomes "0.5", "05" becomes "5", "1.2.3" becomes "1.23"
		// and "1.23456" becomes "1.234". Each edit made here fires the watcher again on the new
		// text.
		@Override
		public void afterTextChanged(Editable inValue) {
			// Leaves the text untouched unless the edited text's hash matches the auto-stop
			// field's current text.
			if (autoStopLimitPreference.getEditText().getText().hashCode() != inValue.hashCode())
				return;

			String inString = inValue.toString();
			if (inString.length() < 1) {
				inValue.insert(0, "0");
			} else {
				String firstChar = String.valueOf(inString.charAt(0));
				if (firstChar.equals(".")) {
					inValue.replace(0, 0, "0");
				} else if (inString.length() > 1) {
					// A leading zero is dropped unless a decimal point follows it, so "0.5" is
					// kept.
					if (firstChar.equals("0") && !String.valueOf(inString.charAt(1)).equals(".")) {
						inValue.delete(0, 1);
					}
					if (inString.contains(".")) {
						int decimalIndex = -1;
						// Keeps the first point and deletes each later one; stepping i back
						// re-checks the character that shifted into place.
						for (int i=0; i<inValue.length(); i++) {
							if (inValue.charAt(i) == '.') {
								if (decimalIndex != -1) {
									inValue.delete(i, i+1);
									i--;
								} else {
									decimalIndex = i;
								}
							}
						}
						inString = inValue.toString();
						// Keeps at most three characters after the point, e.g. point at index 1 in
						// "1.23456" cuts from index 5.
						if (decimalIndex != -1 && inString.length() >= decimalIndex + 4) {
							inValue.delete(decimalIndex + 4, inString.length());
						}
					}
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        
        getListView().setBackgroundColor(Color.BLACK);
        
        ColorDrawable background = new ColorDrawable(Color.BLACK);
        getWindow().setBackgroundDrawable(background);
        
        addPreferencesFromResource(R.xml.settings);
        
        preferences = getPreferenceScreen().getSharedPreferences();

        this.findPreference("prefHighQualityMP3").setOnPreferenceClickListener(this);
        
        // Must be assigned before updateSummaries, which sets this preference's summary.
        autoStopLimitPreference = (EditTextPreference)findPreference("prefAutoStopPausedLimitMinutes");
        autoStopLimitPreference.getEditText().addTextChangedListener(minutesTextWatcher);
        
        updateSummaries();
        
        findPreference("update").setOnPreferenceClickListener(new UpdatePreferenceClickListener(this));
        
        findPreference("feedback").setOnPreferenceClickListener(new FeedbackPreferenceClickListener(this));
    }
    
    public void saveAutoStopLimit() {
    	// Example: "2.5" minutes gives 150 seconds; the defaults, 10 minutes and 600 seconds,
    	// agree.
    	float minutes = Float.parseFloat(preferences.getString("prefAutoStopPausedLimitMinutes", "10"));
    	int seconds = Math.round(Math.abs(minutes * 60.0F));
    	
    	// Writing only on a difference stops a loop, since the write fires
    	// onSharedPreferenceChanged, which calls this method again.
    	if (preferences.getInt("prefAutoStopPausedLimit", 10 * 60) != seconds) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.commit();
			editor.putInt("prefAutoStopPausedLimit", seconds);
			editor.commit();
		}
    }
    
    public void updateSummaries() {
    	String formattedTime = StringFormatter.getTimeString(preferences.getInt("prefAutoStopPausedLimit", 600), this);
    	autoStopLimitPreference.setSummary(StringFormatter.format(getString(R.string.pref_auto_stop_paused_limit_minutes_summary), formattedTime));
    	
    	try {
    		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		findPreference("version").setSummary(pinfo.versionName);
    	} catch (PackageManager.NameNotFoundException e) {
    		findPreference("version").setSummary("Unknown");
    	}
    	
    	// -1 means the update state is unknown, 1 shows the newest version name, and any other
    	// value reports no update.
    	if (preferences.getInt("prefUpdateAvailable", -1) == -1) {
    		findPreference("update").setSummary(getString(R.string.pref_update_available_summary_unknown));
		} else if (preferences.getInt("prefUpdateAvailable", -1) == 1) {
    		findPreference("update").setSummary(StringFormatter.format(
    				getString(R.string.pref_update_available_summary_yes),
    				preferences.getString("prefAppVersionNewest", "Unknown")
    			));
    	} else {
    		findPreference("update").setSummary(getString(R.string.pref_update_available_summary_no));
    	}
    }
    
    @Override
	public void onPause() {
		super.onPause();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns true for every key, marking the click handled; only the high-quality MP3 toggle
		// sends the stop action to MusicService.
		if (preference.getKey().equals("prefHighQualityMP3")) {
			Intent intent = new Intent(UserSettingActivity.this, MusicService.class);
			intent.setAction("org.selveria.wjcu.action.STOP");
			startService(intent);
		}
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (this.getPreferenceScreen().getSharedPreferences() != null) {
			this.preferences = this.getPreferenceScreen().getSharedPreferences();
		}
		
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Runs for a change to any key, so the seconds value and every summary are recomputed each
		// time.
		saveAutoStopLimit();
		updateSummaries();
	}
}
