/*
 * Runs playback as a started service. onStartCommand maps each action intent to startStream, play,
 * pause, stopStream or skip, and then always calls report. All of these share one MediaPlayer, the
 * StreamInfo whose state string decides what play, pause and TOGGLE_PLAYBACK do, and the streamUrl
 * that skip reuses. playUrl builds a player and prepares it asynchronously; onPrepared and onError
 * run after onStartCommand has returned, so each one reports on its own. Pausing schedules
 * autoStop on the handler, and every path that releases the player cancels it.
 */
package org.selveria.wjcu;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import radio.stream.data.StreamInfo;

import java.io.IOException;

/**
 * Plays the station's streams on the action intents of the main screen, the settings and the media
 * keys, and reports every state as a StreamInfo through LocalBroadcaster.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    /**
     * Action intents are this prefix plus a verb, such as ACTION_PREFIX + "PAUSE". onStartCommand
     * compares the whole string, so an unknown verb only reports.
     */
    public static final String ACTION_PREFIX = "org.selveria.wjcu.action.";
    // skips each new stream gets
    public static final int SKIPS_PER_STREAM = 3;
    /**
     * report passes this same id to startForeground every time, so each report replaces the one
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * The channel is created in onCreate on Android O and later, and the builder is given it
     * there; older versions build the notification without a channel.
     */
    public static final String CHANNEL_ID = "playback";

    /**
     * Null whenever no stream is loaded. report uses that null to leave the foreground, and skip
     * refuses to act without a player.
     */
    public MediaPlayer player;
    /**
     * The live state that play, pause and TOGGLE_PLAYBACK read. report only sends copies of it,
     * never this object.
     */
    public StreamInfo streamInfo;
    /**
     * The URL last given to playUrl. It is kept after a stop or an error, and skip reconnects to
     * it.
     */
    public String streamUrl;

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * service, and autoStop is posted there with a delay.
     */
    public Handler handler = new Handler();

    // stops a stream that stayed paused past the auto-stop limit
    public Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopStream();
            // autoStop runs from the handler, where no onStartCommand follows, so it must report
            // the Stopped state itself.
            report();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The state starts as Uninitialized, which play treats like Stopped, so the first PLAY
        // starts the preferred stream.
        streamInfo = new StreamInfo(this);
        // Channels exist only from Android O on. Low importance keeps the playback notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind, so all control goes through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals(ACTION_PREFIX + "STARTSTREAM")) {
            startStream(intent.getStringExtra("streamid"));
        } else if (action.equals(ACTION_PREFIX + "PLAY")) {
            play();
        } else if (action.equals(ACTION_PREFIX + "PAUSE")) {
            pause();
        } else if (action.equals(ACTION_PREFIX + "TOGGLE_PLAYBACK")) {
            // Any state other than Playing goes to play, which ignores Preparing, so toggling
            // while connecting changes nothing.
            if (streamInfo.state.equals("Playing")) {
                pause();
            } else {
                play();
            }
        } else if (action.equals(ACTION_PREFIX + "STOP")) {
            stopStream();
        } else if (action.equals(ACTION_PREFIX + "SKIP")) {
            skip();
        }
        // STATUS and every other action only report
        report();
        // START_NOT_STICKY: if the process is killed, the system doesn't recreate the service
        // until a new intent is sent.
        return START_NOT_STICKY;
    }

    /**
     * Gets the URL of a stream id: the one saved from the web status, else the default.
     */
    public String getStreamUrl(String streamId) {
        // A URL saved in the preferences wins. The string resource is used only while that key is
        // absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (streamId.equals("live_lo")) {
            return prefs.getString("prefStreamMp3Low", getString(R.string.url_stream_mp3_low));
        } else if (streamId.equals("wjcu2_hi")) {
            return prefs.getString("prefStream2Mp3High", getString(R.string.url_stream2_mp3_high));
        } else if (streamId.equals("wjcu2_lo")) {
            return prefs.getString("prefStream2Mp3Low", getString(R.string.url_stream2_mp3_low));
        }
        // Any other id, "live_hi" included, falls through to the high-quality main stream.
        return prefs.getString("prefStreamMp3High", getString(R.string.url_stream_mp3_high));
    }

    public void startStream(String streamId) {
        // Every new stream gets a fresh skip budget. skip calls playUrl directly, so it never
        // resets this count.
        streamInfo.skipsRemaining = SKIPS_PER_STREAM;
        playUrl(getStreamUrl(streamId));
    }

    /**
     * Replaces the player with one that prepares the given URL.
     */
    public void playUrl(String url) {
        // Releasing first also cancels a pending autoStop, so the old timer can't stop a
        // reconnected stream.
        releasePlayer();
        streamUrl = url;
        player = new MediaPlayer();
        // Both listeners are this service. They fire after onStartCommand has already reported
        // Preparing.
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            // prepareAsync returns at once, and the state stays Preparing until onPrepared runs.
            player.prepareAsync();
            setState("Preparing", getString(R.string.status_msg_connecting));
        } catch (IOException e) {
            // When setDataSource throws, no player is left, so the following report drops the
            // foreground and shows the error message.
            releasePlayer();
            setState("Stopped", getString(R.string.status_msg_error));
        }
    }

    public void play() {
        // From Paused, the existing player resumes and the pending autoStop is cancelled. From
        // Stopped or Uninitialized, a new stream starts on the quality preference, which defaults
        // to high; with prefHighQualityMP3 false, for example, the id is live_lo. Preparing and
        // Playing are left alone.
        if (streamInfo.state.equals("Paused")) {
            handler.removeCallbacks(autoStop);
            player.start();
            setState("Playing", "");
        } else if (streamInfo.state.equals("Stopped") || streamInfo.state.equals("Uninitialized")) {
            boolean highQuality = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("prefHighQualityMP3", true);
            startStream(highQuality ? "live_hi" : "live_lo");
        }
    }

    public void pause() {
        // Only Playing pauses, so a second PAUSE does nothing and autoStop is posted at most once
        // per pause.
        if (streamInfo.state.equals("Playing")) {
            player.pause();
            setState("Paused", "");
            // The limit is stored in seconds, with 600 as the default. A limit of 30, for example,
            // posts autoStop after 30 * 1000 = 30000 ms, and the long literal keeps large limits
            // from overflowing int.
            int limitSeconds = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("prefAutoStopPausedLimit", 600);
            handler.postDelayed(autoStop, limitSeconds * 1000L);
        }
    }

    /**
     * Reconnects the current stream so that it plays from the live point again.
     */
    public void skip() {
        // With three skips per stream, the fourth SKIP does nothing and the same player stays. A
        // null player means nothing is loaded to reconnect.
        if (streamInfo.skipsRemaining > 0 && player != null) {
            streamInfo.skipsRemaining--;
            playUrl(streamUrl);
        }
    }

    public void stopStream() {
        // releasePlayer also cancels autoStop, so stopping from Paused leaves no timer behind.
        releasePlayer();
        setState("Stopped", "");
    }

    public void releasePlayer() {
        handler.removeCallbacks(autoStop);
        if (player != null) {
            // Setting the field to null after release is what report and skip check.
            player.release();
            player = null;
        }
    }

    /**
     * Only sets the fields; each caller decides when to report.
     */
    public void setState(String state, String statusMessage) {
        streamInfo.state = state;
        streamInfo.statusMessage = statusMessage;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once prepareAsync finishes, outside onStartCommand, so it reports Playing itself.
        mp.start();
        setState("Playing", "");
        report();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer doesn't go on to call a
        // completion listener.
        releasePlayer();
        setState("Stopped", getString(R.string.status_msg_error));
        report();
        return true;
    }

    /**
     * Keeps the service in the foreground while a stream is on, and sends the state to
     * LocalBroadcaster, which passes it on to the main screen.
     */
    public void report() {
        // No player means Stopped, whether by request or after an error, so the notification goes
        // away along with the foreground.
        if (player == null) {
            stopForeground(true);
        } else {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(this);
            }
            builder.setSmallIcon(R.drawable.btn_play)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(streamInfo.state);
            // Calling startForeground again with the same id refreshes the notification text to
            // the current state.
            startForeground(NOTIFICATION_ID, builder.build());
        }

        // a copy, so that later changes don't reach reports already sent
        StreamInfo report = new StreamInfo(this);
        report.state = streamInfo.state;
        report.statusMessage = streamInfo.statusMessage;
        report.skipsRemaining = streamInfo.skipsRemaining;

        Intent intent = new Intent(this, LocalBroadcaster.class);
        intent.putExtra("sender", "MusicService");
        intent.putExtra("streaminfo", report);
        // LocalBroadcaster is started as a service, with the sender tag and the parceled copy in
        // the streaminfo extra. One intent goes out per report, in order.
        startService(intent);
    }

    @Override
    public void onDestroy() {
        // Frees the player and cancels any pending autoStop when the service ends.
        releasePlayer();
        super.onDestroy();
    }
}
