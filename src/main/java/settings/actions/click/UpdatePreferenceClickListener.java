/*
 * On a preference click, starts an ACTION_VIEW intent for the update URL resource, so the app that
 * handles the link opens it, and marks the click as handled.
 */
package settings.actions.click;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import org.selveria.wjcu.R;

/**
 * Opens the update page in the browser.
 */
public class UpdatePreferenceClickListener implements Preference.OnPreferenceClickListener {

    public Activity activity;

    public UpdatePreferenceClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_update))));
        return true;
    }
}
