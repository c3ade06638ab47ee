/*
 * Robolectric tests of MainActivity's first screen: the controls and menu after setup, a Call item
 * that appears only when something can dial, the buttons that open SiteView or the browser, and
 * the touch-triggered web status check that waits a minute between checks. Each test builds a
 * fresh activity and reads the intents it started from the application's shadow.
 */
package org.selveria.wjcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The shadow of this application records each activity started, and getNextStartedActivity
     * returns them oldest first.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsWithControlsAndMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.playPauseButton.getVisibility());
        // The Stop button is hidden before anything plays.
        assertEquals(View.GONE, activity.stopButton.getVisibility());
        assertTrue(activity.highQualityCheck.isChecked());
        Menu menu = shadowOf(activity).getOptionsMenu();
        // nothing here can dial, so Call is hidden
        assertFalse(menu.findItem(R.id.action_call).isVisible());

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(UserSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the start checked the web status; a touch checks again only a minute later
        long checked = activity.lastCheckTime;
        // A nonzero time shows that setup already ran a check.
        assertNotEquals(0, checked);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.onTouchEvent(touch);
        // A touch right after the check leaves the time unchanged.
        assertEquals(checked, activity.lastCheckTime);
        // Backdating by this amount puts the last check more than a minute in the past, so the
        // next touch checks again and records a later time.
        activity.lastCheckTime = checked - 61_000_000_000L;
        activity.onTouchEvent(touch);
        assertTrue(activity.lastCheckTime > checked);
    }

    @Test
    public void callItemDialsRequestLine() {
        // Registering a resolver for this exact dial intent gives the device something that can
        // dial, so the Call item becomes visible.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(app.getString(R.string.number_request_line)));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "DialActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_call).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_call);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        // The request-line resource already holds the full tel: URI, and the started intent
        // carries it unchanged.
        assertEquals("tel:5555550100", started.getDataString());
    }

    @Test
    public void siteButtonsOpenSiteView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.newsButton.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SiteView.class.getName(), started.getComponent().getClassName());
        // Building SiteView from the started intent runs its onCreate, so the last loaded URL
        // shows which page the extra chose.
        SiteView news = Robolectric.buildActivity(SiteView.class, started).setup().get();
        assertEquals(app.getString(R.string.url_news), shadowOf(news.webView).getLastLoadedUrl());

        activity.siteViewButton.performClick();
        started = shadowOf(app).getNextStartedActivity();
        // The site button sends no siteUrl extra, so SiteView falls back to the site resource.
        assertFalse(started.hasExtra("siteUrl"));
        SiteView site = Robolectric.buildActivity(SiteView.class, started).setup().get();
        assertEquals(app.getString(R.string.url_site), shadowOf(site.webView).getLastLoadedUrl());

        // After a pause and resume, the site button shows its started label.
        controller.pause().resume();
        assertEquals(app.getString(R.string.btn_siteview_started), activity.siteViewButton.getText().toString());

        // siteLinkButton opens the same site URL outside the app, through ACTION_VIEW instead of
        // SiteView.
        activity.siteLinkButton.performClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(app.getString(R.string.url_site), started.getDataString());
    }
}
