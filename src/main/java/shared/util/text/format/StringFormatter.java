/*
 * Static text helpers: format wraps String.format, and getTimeString turns a count of seconds into
 * plural-aware minute and second phrases from resources.
 */
package shared.util.text.format;

import android.content.Context;
import android.content.res.Resources;

import org.selveria.wjcu.R;

/**
 * Text helpers for the settings summaries.
 */
public final class StringFormatter {

    /**
     * Private, so the class can't be instantiated and is used only through its static methods.
     */
    private StringFormatter() {}

    /**
     * Fills the placeholders of a string resource, as String.format does.
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Gives seconds as minutes and seconds in words: 600 gives "10 minutes", 90 gives
     * "1 minute and 30 seconds".
     */
    public static String getTimeString(int seconds, Context context) {
        Resources res = context.getResources();
        // Integer division splits the total; 90, for example, gives minutes 1 and rest 30.
        // Whichever part is zero is dropped, so 0 seconds returns the minutes text for zero.
        int minutes = seconds / 60;
        int rest = seconds % 60;
        String minuteText = res.getQuantityString(R.plurals.time_minutes, minutes, minutes);
        String secondText = res.getQuantityString(R.plurals.time_seconds, rest, rest);
        if (rest == 0) {
            return minuteText;
        } else if (minutes == 0) {
            return secondText;
        }
        return context.getString(R.string.time_and, minuteText, secondText);
    }
}
