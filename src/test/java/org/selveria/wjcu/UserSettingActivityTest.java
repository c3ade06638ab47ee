/*
 * Robolectric tests of UserSettingActivity. They cover the auto-stop limit, entered in minutes and
 * stored in seconds, and how its text field rewrites input. They also cover the update summary,
 * which follows saved preferences, and the click listeners of the quality, update and feedback
 * preferences.
 */
package org.selveria.wjcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each method, so every test gets a freshly set-up
     * activity.
     */
    private final UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();

    private void click(String key) {
        Preference preference = activity.findPreference(key);
        // Calls the preference's listener directly, the way a tap on the preference reaches it.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void autoStopMinutesAreSavedAsSeconds() {
        // The default limit of 600 seconds reads as 10 minutes, as getTimeString words it.
        assertEquals("A paused stream stops after 10 minutes", activity.autoStopLimitPreference.getSummary().toString());
        // Entering 1.5 minutes stores 1.5 * 60 = 90 seconds, and the summary then words 90 as one
        // minute and 30 seconds.
        activity.autoStopLimitPreference.setText("1.5");
        assertEquals(90, activity.preferences.getInt("prefAutoStopPausedLimit", 0));
        assertEquals("A paused stream stops after 1 minute and 30 seconds",
                activity.autoStopLimitPreference.getSummary().toString());

        EditText field = activity.autoStopLimitPreference.getEditText();
        field.setText(".5");
        assertEquals("0.5", field.getText().toString());
        field.setText("");
        assertEquals("0", field.getText().toString());
        field.setText("05.12345");
        assertEquals("5.123", field.getText().toString());
        field.setText("1.2.3.4");
        assertEquals("1.234", field.getText().toString());
        field.setText("00.5.5");
        assertEquals("0.55", field.getText().toString());
    }

    @Test
    public void updateSummaryFollowsUpdateState() {
        assertEquals(app.getString(R.string.pref_update_available_summary_unknown),
                activity.findPreference("update").getSummary().toString());
        // A saved newest version with prefUpdateAvailable 1 puts that version into the available
        // summary. A value of 0 shows the up-to-date text, and with nothing saved the summary is
        // the unknown one.
        activity.preferences.edit().putString("prefAppVersionNewest", "1.1.0").putInt("prefUpdateAvailable", 1).commit();
        assertEquals("Version 1.1.0 is available, tap to get it", activity.findPreference("update").getSummary().toString());
        activity.preferences.edit().putInt("prefUpdateAvailable", 0).commit();
        assertEquals(app.getString(R.string.pref_update_available_summary_no),
                activity.findPreference("update").getSummary().toString());
        // The version preference shows the app's version name.
        assertEquals("1.0.0", activity.findPreference("version").getSummary().toString());
    }

    @Test
    public void clicksStopStreamAndOpenPages() {
        // Clicking the quality preference starts the music service with the STOP action.
        click("prefHighQualityMP3");
        assertEquals("org.selveria.wjcu.action.STOP", shadowOf(app).getNextStartedService().getAction());

        click("update");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(app.getString(R.string.url_update), started.getDataString());

        click("feedback");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:" + app.getString(R.string.feedback_email), started.getDataString());
        // The mail subject contains the version name, here 1.0.0.
        assertTrue(started.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0.0"));
    }
}
