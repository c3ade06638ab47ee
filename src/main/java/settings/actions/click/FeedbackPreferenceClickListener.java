/*
 * Handles a preference click by opening a mail app addressed to the feedback resource, with the
 * app's version name filled into the subject resource.
 */
package settings.actions.click;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;

import org.selveria.wjcu.R;

import shared.util.text.format.StringFormatter;

/**
 * Writes a feedback e-mail whose subject names the app's version.
 */
public class FeedbackPreferenceClickListener implements Preference.OnPreferenceClickListener {

    public Activity activity;

    public FeedbackPreferenceClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String version;
        // Looks up the app's own package. If that throws NameNotFoundException, the subject says
        // "Unknown" instead of a version.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "Unknown";
        }
        // ACTION_SENDTO with a mailto: URI limits the apps that can take the intent to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, StringFormatter.format(activity.getString(R.string.feedback_subject), version));
        activity.startActivity(intent);
        // Returning true tells the preference that the click was handled.
        return true;
    }
}
