/*
 * Robolectric tests that drive MusicService through its start intents and check its state, URL,
 * player and foreground status. ShadowMediaPlayer is given media info for every stream URL, so a
 * started stream is already Playing when startCommand returns. Intents started by the code under
 * test are read back from the application's shadow, and forwardStartedIntent delivers one to the
 * service. Idling the main looper runs broadcast receivers, LocalBroadcaster results and the
 * delayed autoStop.
 */
package org.selveria.wjcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import radio.stream.data.StreamInfo;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * create() runs only onCreate. Each startCommand then delivers one intent to this same service
     * instance.
     */
    private final ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
    private final MusicService service = controller.get();

    @Before
    public void registerStreams() {
        // Each stream resource URL gets media info with a 60000 ms duration and no preparation
        // delay, so preparing finishes as soon as the looper runs.
        for (int id : new int[] {R.string.url_stream_mp3_high, R.string.url_stream_mp3_low,
                R.string.url_stream2_mp3_high, R.string.url_stream2_mp3_low}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(id)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private void start(Intent intent) {
        // Both flags and startId are 0, and MusicService reads neither.
        controller.withIntent(intent).startCommand(0, 0);
    }

    private void send(String action) {
        start(new Intent(MusicService.ACTION_PREFIX + action));
    }

    /** Hands the next intent that was started on to the service, as Android would. */
    private void forwardStartedIntent(String action) {
        // Takes the oldest started-service intent, checks its action and delivers it. Clearing
        // afterwards means the next forward sees only new intents.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.ACTION_PREFIX + action, sent.getAction());
        start(sent);
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void playButtonPlaysStreamAndScreenFollows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the intents that setup started, so the next one read comes from the play button.
        shadowOf(app).clearStartedServices();

        activity.playPauseButton.performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        // The quality box is checked by default, so the play button asks for the high main stream.
        assertEquals("live_hi", sent.getStringExtra("streamid"));
        start(sent);
        assertEquals("Playing", service.streamInfo.state);
        assertEquals(app.getString(R.string.url_stream_mp3_high), service.streamUrl);
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        // onStartCommand reported Preparing before onPrepared reported Playing, so the
        // LocalBroadcaster intents arrive in that order.
        Intent preparing = shadowOf(app).getNextStartedService();
        assertEquals("Preparing", ((StreamInfo) preparing.getParcelableExtra("streaminfo")).state);
        Intent playing = shadowOf(app).getNextStartedService();
        // Running LocalBroadcaster on the Playing intent and idling the looper hands the state to
        // the activity. The activity then shows pause, a visible Stop and an enabled forward
        // button.
        Robolectric.buildService(LocalBroadcaster.class, playing).create().get().onHandleIntent(playing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing", activity.streamInfo.state);
        assertEquals(R.drawable.btn_pause, shadowOf(activity.playPauseButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        assertTrue(activity.forwardButton.isEnabled());

        // while playing, the stream 2 and quality boxes switch streams
        shadowOf(app).clearStartedServices();
        // While a stream plays, checking stream 2 starts wjcu2_hi at once. The next started intent
        // is then discarded so that the quality change's stream id is the one read after it.
        activity.stream2Check.performClick();
        assertEquals("wjcu2_hi", shadowOf(app).getNextStartedService().getStringExtra("streamid"));
        shadowOf(app).getNextStartedService();
        // Unchecking quality saves false and switches to the low stream-2 id.
        activity.highQualityCheck.performClick();
        assertFalse(activity.prefs.getBoolean("prefHighQualityMP3", true));
        assertEquals("wjcu2_lo", shadowOf(app).getNextStartedService().getStringExtra("streamid"));
    }

    @Test
    public void pauseResumeSkipAndStop() {
        // commit writes synchronously, so the service reads false right away and PLAY picks the
        // low main stream.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefHighQualityMP3", false).commit();
        send("PLAY");
        assertEquals(app.getString(R.string.url_stream_mp3_low), service.streamUrl);
        // TOGGLE_PLAYBACK from Playing pauses, and the PLAY after it resumes the same player.
        send("TOGGLE_PLAYBACK");
        assertEquals("Paused", service.streamInfo.state);
        send("PLAY");
        assertEquals("Playing", service.streamInfo.state);

        // Each SKIP reconnects and lowers the budget, so the loop expects 2, 1 and 0 remaining.
        // The state is Playing each time because preparing finishes within startCommand.
        for (int skips = MusicService.SKIPS_PER_STREAM - 1; skips >= 0; skips--) {
            send("SKIP");
            assertEquals("Playing", service.streamInfo.state);
            assertEquals(skips, service.streamInfo.skipsRemaining);
        }
        // With no skips left, SKIP keeps the very same player object.
        Object player = service.player;
        send("SKIP");
        assertSame(player, service.player);

        send("STOP");
        assertEquals("Stopped", service.streamInfo.state);
        assertNull(service.player);
        // Stopping releases the player, so report takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void mediaKeysAndUnplugReachService() {
        send("PLAY");
        shadowOf(app).clearStartedServices();

        // A media-button broadcast with the pause key should turn into a PAUSE start intent.
        // Idling the looper lets the receiver run first.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        shadowOf(Looper.getMainLooper()).idle();
        forwardStartedIntent("PAUSE");
        assertEquals("Paused", service.streamInfo.state);

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        forwardStartedIntent("TOGGLE_PLAYBACK");
        assertEquals("Playing", service.streamInfo.state);

        // Unplugging the headphones shows a toast and sends PAUSE.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_headphones_disconnected), ShadowToast.getTextOfLatestToast());
        forwardStartedIntent("PAUSE");
        assertEquals("Paused", service.streamInfo.state);
    }

    @Test
    public void pausedStreamStopsAfterLimit() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefAutoStopPausedLimit", 30).commit();
        send("PLAY");
        send("PAUSE");
        // With a 30-second limit, the stream is still Paused after 29 s. The next 2 s pass the 30
        // s mark, so autoStop has stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("Paused", service.streamInfo.state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Stopped", service.streamInfo.state);
    }

    @Test
    public void playerErrorStops() {
        // Registering an exception for this URL makes setDataSource throw, so playUrl's catch
        // leaves Stopped with the error message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app.getString(R.string.url_stream2_mp3_high)),
                new java.io.IOException("unreachable"));
        start(new Intent(MusicService.ACTION_PREFIX + "STARTSTREAM").putExtra("streamid", "wjcu2_hi"));
        assertEquals("Stopped", service.streamInfo.state);
        assertEquals(app.getString(R.string.status_msg_error), service.streamInfo.statusMessage);
    }
}
