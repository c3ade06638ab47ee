/*
 * Robolectric tests of MainActivity's web status check. A local JDK HttpServer serves the
 * response, so UpdateCheckTask makes a real request. NEWER announces a later version, with
 * main-stream URLs and stream 2 on; SAME repeats the app's own version, with no stream URLs and
 * stream 2 off. The tests check what each response leaves in the preferences and on the screen,
 * including after the activity is recreated.
 */
package org.selveria.wjcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebStatusTest {

    private static final String NEWER = "{\"appVersionNewest\":\"1.1.0\",\"appVersionNewestMajor\":1,"
            + "\"appVersionNewestMinor\":1,\"appVersionNewestPatch\":0,\"stream2Enabled\":true,"
            + "\"streamMp3High\":\"http://localhost:8080/hi.mp3\",\"streamMp3Low\":\"http://localhost:8080/lo.mp3\"}";
    private static final String SAME = "{\"appVersionNewest\":\"1.0.0\",\"appVersionNewestMajor\":1,"
            + "\"appVersionNewestMinor\":0,\"appVersionNewestPatch\":0,\"stream2Enabled\":false}";

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private HttpServer server;

    /** Serves body with status code on a free port and runs the update check against it. */
    private void fetch(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sends the status code under test, such as 404, with the body's byte length as the
            // content length.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        MainActivity.UpdateCheckTask task = activity.new UpdateCheckTask();
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/status.json");
        // Waits at most ten seconds for the background request. Idling the main looper then runs
        // the task's result handling on the UI thread.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped right away; stopServer also stops it when a test fails before this line.
        server.stop(0);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void statusStoresUpdateAndStreams() throws Exception {
        fetch(200, NEWER);
        // The default of -2 tells a missing key apart from -1 for unknown. A value of 1 means
        // NEWER's 1.1.0 is ahead of the app.
        assertEquals(1, activity.prefs.getInt("prefUpdateAvailable", -2));
        assertEquals("1.1.0", activity.prefs.getString("prefAppVersionNewest", null));
        assertEquals("http://localhost:8080/lo.mp3", activity.prefs.getString("prefStreamMp3Low", null));
        // NEWER has no stream-2 URLs, so no key is saved for them.
        assertFalse(activity.prefs.contains("prefStream2Mp3High"));
        activity.stream2Check.setChecked(true);

        fetch(200, SAME);
        assertEquals(0, activity.prefs.getInt("prefUpdateAvailable", -2));
        // SAME lacks the main-stream URLs, so the keys saved by the first fetch are removed and
        // getStreamUrl falls back to the resource defaults.
        assertFalse(activity.prefs.contains("prefStreamMp3Low"));
        // stream2Enabled false disables and unchecks the stream-2 box, and tapping its frame
        // explains why in the status field.
        assertFalse(activity.stream2Check.isEnabled());
        assertFalse(activity.stream2Check.isChecked());
        activity.stream2CheckFrame.performClick();
        assertEquals(activity.getString(R.string.status_msg_stream2_disabled), activity.statusField.getText().toString());

        // After recreation, the web info and the disabled box come back from what the check saved.
        controller.recreate();
        assertEquals("1.0.0", controller.get().webInfo.appVersionNewest);
        assertFalse(controller.get().stream2Check.isEnabled());
    }

    @Test
    public void failedFetchOrBadJsonIsUnknown() throws Exception {
        fetch(200, NEWER);
        fetch(404, "missing");
        // A 404 after a good fetch resets the update state to -1, meaning unknown. A body that
        // isn't JSON does the same.
        assertEquals(-1, activity.prefs.getInt("prefUpdateAvailable", -2));
        fetch(200, NEWER);
        fetch(200, "not json");
        assertEquals(-1, activity.prefs.getInt("prefUpdateAvailable", -2));
    }
}
