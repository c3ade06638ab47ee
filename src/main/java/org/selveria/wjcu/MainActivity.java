package org.selveria.wjcu;

import android.support.v4.content.LocalBroadcastManager;

import android.app.ActionBar;
import android.app.Activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import radio.stream.data.StreamInfo;
import radio.stream.data.WebInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It drives the music service through action intents and shows the playback state the
 * service broadcasts. It also keeps the fetched web status in webInfo and caches the update flag
 * and stream URLs in shared preferences.
 */
public class MainActivity extends Activity implements View.OnClickListener{

    public WebInfo webInfo;
    public long lastCheckTime;

    public boolean siteViewStarted;

    public ImageButton playPauseButton, stopButton, forwardButton;
    public Button siteLinkButton, siteViewButton;
    public CheckBox highQualityCheck, stream2Check;
    public FrameLayout stream2CheckFrame;

    public Button newsButton, scheduleButton, mediaButton, heightsButton, aboutButton;
    public TextView statusField;

    public ProgressBar progressBar;

    public StreamInfo streamInfo;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public Menu optionsMenu;

    public ViewConfiguration config;
    public DisplayMetrics displayMetrics;

    public GestureDetector gestureDetector;

    // receive song info and playstate updates from music service
    public BroadcastReceiver streamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on this action must carry a "sender" extra. Only those from
            // "MusicService" touch the UI; other senders on the same action are ignored.
            if (intent.getExtras().getString("sender").equals("MusicService")) {
                // The stream info is replaced first so that updateControls reads the new state.
                updateStreamInfo(intent);
                updateControls();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request the action bar window feature
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // set default preferences (only applied first time activity is started)
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        // get shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // All writes in this activity go through this one editor. Values put on it are only
        // persisted by a later commit().
        prefsEditor = prefs.edit();

        // get view configuration and display metrics for swipe detection
        config = ViewConfiguration.get(this);
        displayMetrics = getResources().getDisplayMetrics();

        // set the view
        setContentView(R.layout.activity_main);

        // hide the icon in the actionbar
        ActionBar actionBar = getActionBar();
        actionBar.show();
        actionBar.setIcon(null);
        actionBar.setDisplayShowHomeEnabled(false); // hide home button
        actionBar.setDisplayShowTitleEnabled(false); // hide title

        // create streaminfo
        streamInfo = new StreamInfo(this);

        // The listener's constructor reads config and displayMetrics, so both must be assigned
        // above before this line.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());

        // look up the onscreen controls
        ImageView backgroundLogo = (ImageView) findViewById(R.id.backgroundlogo);
        playPauseButton = (ImageButton) findViewById(R.id.playpausebutton);
        stopButton = (ImageButton) findViewById(R.id.stopbutton);
        forwardButton = (ImageButton) findViewById(R.id.forwardbutton);
        siteLinkButton = (Button) findViewById(R.id.sitelinkbutton);
        siteViewButton = (Button) findViewById(R.id.siteviewbutton);
        statusField = (TextView) findViewById(R.id.statusfield);
        highQualityCheck = (CheckBox) findViewById(R.id.highqualitycheck);
        stream2Check = (CheckBox) findViewById(R.id.stream2check);
        newsButton = (Button) findViewById(R.id.newsbutton);
        scheduleButton = (Button) findViewById(R.id.schedulebutton);
        mediaButton = (Button) findViewById(R.id.mediabutton);
        heightsButton = (Button) findViewById(R.id.heightsbutton);
        aboutButton = (Button) findViewById(R.id.aboutbutton);

        progressBar = (ProgressBar) findViewById(R.id.progressindicator);

        stream2CheckFrame = (FrameLayout) findViewById(R.id.stream2checkframe);

        // handle clicks ourselves for most onscreen controls
        playPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        siteLinkButton.setOnClickListener(this);
        siteViewButton.setOnClickListener(this);
        newsButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        heightsButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);

        statusField.setOnClickListener(this);

        highQualityCheck.setOnClickListener(this);
        stream2Check.setOnClickListener(this);

        stream2CheckFrame.setOnClickListener(this);

        // sync the high quality checkbox, then check for update
        updateHighQualityCheck();

        // onResume calls this again right after onCreate. Because lastCheckTime is set when a
        // fetch starts, a create followed by a resume contacts the server at most once within 60
        // seconds.
        fetchUpdateIfStale(false);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before hideCallMenuItem runs, because that method looks up the call item through
        // optionsMenu.
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Must run after inflate so that action_call exists in the menu.
        hideCallMenuItem();
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            openSettings();
            return true;
        }  else if(id == R.id.action_call) {
            // This must build the same dial intent that hideCallMenuItem resolves; that method
            // hides this item when nothing can handle it.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(getString(R.string.number_request_line)));
            startActivity(callIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();

        // register local stream info receiver
        IntentFilter filter = new IntentFilter("localcommunications");
        // Registered before refreshPlaybackStatus below asks the service to resend its status, so
        // the reply is caught. While the activity is not resumed, no receiver is registered and
        // broadcasts are missed, which is why status is requested again on every resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(streamReceiver, filter);

        // update controls
        updateControls();

        // refresh status
        refreshPlaybackStatus();

        // check for updates
        fetchUpdateIfStale(false);

    }

    @Override
    public void onPause() {
        super.onPause();

        // unregister stream info receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(streamReceiver);
    }

    /**
     * Back keeps the activity alive, so fields such as webInfo, lastCheckTime and siteViewStarted
     * are kept instead of starting over in onCreate.
     */
    @Override
    public void onBackPressed() {
        // move task to back instead of destroying
        moveTaskToBack(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume. The update check in onCreate therefore sees the
        // initial lastCheckTime, while the one in onResume uses the restored value.
        super.onRestoreInstanceState(savedInstanceState);

        // match time since last check
        lastCheckTime = savedInstanceState.getLong("webLastCheck");

        // preserve webinfo
        webInfo = savedInstanceState.getParcelable("webInfo");

        siteViewStarted = savedInstanceState.getBoolean("siteviewStarted");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The keys here must match those read in onRestoreInstanceState. webInfo is null until a
        // fetch has succeeded, and is then restored as null.
        savedInstanceState.putLong("webLastCheck", lastCheckTime);
        savedInstanceState.putParcelable("webInfo", webInfo);
        savedInstanceState.putBoolean("siteviewStarted", siteViewStarted);
    }

    /**
     * Starts new intent to open settings activity.
     */
    public void openSettings() {
        Intent intent = new Intent(this, UserSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Starts new intent to open site view activity with main site.
     */
    public void openSiteView() {
        startSiteView(null);

    }

    /**
     * Starts new intent to open site view activity with specified url.
     */
    public void startSiteView(String url) {
        Intent siteviewIntent = new Intent(this, SiteView.class);
        // Set before starting the activity so that updateControls shows the started label on
        // siteViewButton from then on. The flag is saved and restored across recreation.
        siteViewStarted = true;
        // Without a url the intent carries no "siteUrl" extra; openSiteView uses this for the main
        // site.
        if (url != null) { siteviewIntent.putExtra("siteUrl", url); }
        startActivity(siteviewIntent);
        // Must follow startActivity so the slide animation applies to that transition.
        overridePendingTransition(R.anim.rightleft_enter,
                R.anim.rightleft_leave);
    }

    /**
     * Gets a stream id based on checkbox values for media playback.
     */
    public String getStreamId() {
        // load user preferences
        Boolean highqualitymp3 = prefs.getBoolean("prefHighQualityMP3", true);
        // Reads the saved preference rather than highQualityCheck, with a default of true.
        // Examples: preference true and stream2Check checked gives "wjcu2_hi"; both false gives
        // "live_lo".
        String result = "";
        if (highqualitymp3) {
            if (stream2Check.isChecked()) {
                result = "wjcu2_hi";
            } else {
                result = "live_hi";
            }
        } else {
            if (stream2Check.isChecked()) {
                result = "wjcu2_lo";
            } else {
                result = "live_lo";
            }
        }
        return result;
    }

    /**
     * Updates high quality checkbox with user preference.
     */
    public void updateHighQualityCheck() {
        // load user preferences
        Boolean highqualitymp3 = prefs.getBoolean("prefHighQualityMP3", true);
        // A missing preference counts as high quality, which matches the default in getStreamId.
        if (highqualitymp3) {
            highQualityCheck.setChecked(true);
        } else {
            highQualityCheck.setChecked(false);
        }
    }

    /**
     * Updates UI and button click responder handlers.
     */
    public void updateControls() {

        // While state is null, playback controls and the status text are left untouched, but the
        // stream 2 block below still runs.
        if (streamInfo.state != null) {

            // Each known state sets the visibility of all four controls, so nothing from the
            // previous state stays visible. Any other state string leaves the controls as they
            // were.
            if (streamInfo.state.equals("Stopped") || streamInfo.state.equals("Uninitialized")) {
                playPauseButton.setImageResource(R.drawable.btn_play);
                // show play button
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);

            } else if (streamInfo.state.equals("Playing")) {
                playPauseButton.setImageResource(R.drawable.btn_pause);
                // show pause button
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);

                // With no skips left, the forward button stays visible but is disabled. A value of
                // 0 or less disables it.
                if (streamInfo.skipsRemaining > 0) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }

            } else if (streamInfo.state.equals("Paused")) {
                playPauseButton.setImageResource(R.drawable.btn_play);
                // show play button
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);

                if (streamInfo.skipsRemaining > 0) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }

            } else if (streamInfo.state.equals("Preparing") || streamInfo.state.equals("Retrieving")) {
                // show progress indicator
                playPauseButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);

                if (streamInfo.skipsRemaining > 0) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }

            // statusMessage must not be null whenever state is set. An empty message hides the
            // field with GONE, so it takes no layout space.
            statusField.setText(streamInfo.statusMessage);
            if (streamInfo.statusMessage.equals("")) {
                statusField.setVisibility(View.GONE);
            } else {
                statusField.setVisibility(View.VISIBLE);
            }
        }

        if (siteViewStarted) { siteViewButton.setText(getString(R.string.btn_siteview_started)); }

        // Adjusted only once web status has been fetched or restored. Until then stream2Check
        // keeps its layout state.
        if (webInfo != null) {
            if (webInfo.stream2Enabled) {
                stream2Check.setEnabled(true);
                stream2Check.setClickable(true);
            } else {
                // Unchecking first makes getStreamId pick a "live_" stream once stream 2 is
                // switched off remotely.
                stream2Check.setChecked(false);
                stream2Check.setEnabled(false);
                // A disabled view that is still clickable swallows taps. Making it unclickable
                // lets taps reach stream2CheckFrame, whose onClick branch shows the
                // stream-2-disabled message.
                stream2Check.setClickable(false);
            }
        }
    }

    /*
    getElapsedSeconds
    Returns the number of elapsed seconds between
    the current system time and time indicated by
    long passed as a parameter.
    */
    private long getElapsedSeconds(long startTime) {
        // startTime must be a System.nanoTime() value. The conversion truncates, so 59.9 s of
        // nanoseconds gives 59.
        long numSec = 0;
        long elapsedNanos;

        elapsedNanos = System.nanoTime() - startTime;

        numSec = TimeUnit.SECONDS.convert(elapsedNanos, TimeUnit.NANOSECONDS);

        return numSec;

    }

    /**
     * The value -1 marks update availability as unknown; saveUpdateInfo writes 1 or 0 when it can
     * compare. Edits already pending on the shared editor are written out before the flag is
     * queued.
     */
    public final void setUpdateUnknown() {
        prefsEditor.commit();
        prefsEditor.putInt("prefUpdateAvailable", -1);
        prefsEditor.commit();
    }

    /**
     * Compares the installed versionName with webInfo's newest version, then stores the result,
     * the newest version numbers and the stream URLs. webInfo must be non-null.
     */
    public void saveUpdateInfo() {
        prefsEditor.commit();

        prefsEditor.commit();

        try {

            // parse current version parts to arrays
            String numericCurrent = getPackageManager().getPackageInfo
                    (getPackageName(), 0).versionName.split(" ")[0];
            // Only the text before the first space counts. For example, "2.3.1 beta" keeps
            // "2.3.1", giving parts 2, 3 and 1. A missing part stays 0, so "2.3" compares as
            // 2.3.0.
            String[] versionPartsCurrent = numericCurrent.split("\\.");


            // clear values first
            int currentMajor = 0;
            int currentMinor = 0;
            int currentPatch = 0;

            // without a minor part, the newest major is taken from the newest version string
            if (versionPartsCurrent.length < 2) {
                // In this case appVersionNewest must parse as a plain integer, such as "3".
                webInfo.appVersionNewestMajor = Integer.parseInt(webInfo.appVersionNewest);
            } else {
                if (versionPartsCurrent.length >= 2) {
                    currentMajor = Integer.parseInt(
                            versionPartsCurrent[0]);
                    currentMinor = Integer.parseInt(
                            versionPartsCurrent[1]);
                }
            }

            // The patch is read only when there are exactly three parts; four or more leave it at
            // 0.
            if (versionPartsCurrent.length == 3) {
                currentPatch = Integer.parseInt(versionPartsCurrent[2]);
            }

            // only set to true if newer is ahead
            if ((webInfo.appVersionNewestMajor > currentMajor)||
                    ( (webInfo.appVersionNewestMinor > currentMinor) &&
                        (webInfo.appVersionNewestMajor == currentMajor) ) ||
                    ( (webInfo.appVersionNewestPatch > currentPatch) &&
                        (webInfo.appVersionNewestMinor == currentMinor) &&
                            (webInfo.appVersionNewestMajor == currentMajor) )) {
                // newer is ahead
                webInfo.updateAvailable = true;
                // Ordered by major, then minor, then patch. Against current 2.3.1, newest 2.4.0
                // stores 1, while newest 2.3.1 or 1.9.9 stores 0.
                prefsEditor.putInt("prefUpdateAvailable", 1);
            } else {
                webInfo.updateAvailable = false;
                prefsEditor.putInt("prefUpdateAvailable", 0);
            }

        } catch (ArrayIndexOutOfBoundsException aioobe) {

            // Either failure marks availability as unknown instead of leaving the method. The
            // newest-version numbers and stream URLs below are still saved.
            setUpdateUnknown();

        } catch (PackageManager.NameNotFoundException nnfe) {

            setUpdateUnknown();

        }

        prefsEditor.commit();

        // These are written whether or not the version comparison above succeeded.
        prefsEditor.putInt("prefAppVersionNewestMajor", webInfo.appVersionNewestMajor);
        prefsEditor.putInt("prefAppVersionNewestMinor", webInfo.appVersionNewestMinor);
        prefsEditor.putInt("prefAppVersionNewestPatch", webInfo.appVersionNewestPatch);

        // actual app version number for display is string
        if (webInfo.appVersionNewest != null) {
            prefsEditor.putString("prefAppVersionNewest", webInfo.appVersionNewest);
        }

        // A URL is stored only if it is non-null and contains "http". Otherwise the key is removed
        // so a URL from an earlier fetch does not remain.
        if (webInfo.streamMp3High != null && webInfo.streamMp3High.contains("http")) {
            prefsEditor.putString("prefStreamMp3High", webInfo.streamMp3High);
        } else {
            prefsEditor.remove("prefStreamMp3High");
        }
        if (webInfo.streamMp3Low != null && webInfo.streamMp3Low.contains("http")) {
            prefsEditor.putString("prefStreamMp3Low", webInfo.streamMp3Low);
        } else {
            prefsEditor.remove("prefStreamMp3Low");
        }
        if (webInfo.stream2Mp3High != null && webInfo.stream2Mp3High.contains("http")) {
            prefsEditor.putString("prefStream2Mp3High", webInfo.stream2Mp3High);
        } else {
            prefsEditor.remove("prefStream2Mp3High");
        }
        if (webInfo.stream2Mp3Low != null && webInfo.stream2Mp3Low.contains("http")) {
            prefsEditor.putString("prefStream2Mp3Low", webInfo.stream2Mp3Low);
        } else {
            prefsEditor.remove("prefStream2Mp3Low");
        }

        prefsEditor.commit();
    }

    /*
    fetchUpdateIfStale
    Calls the async task to fetch the status file from server
    when the check interval has expired; does nothing when forceFetch is set.
     */
    public void fetchUpdateIfStale(boolean forceFetch) {

        if (!forceFetch) {

            // only fetch if check interval time has expired

            long secsElapsed = getElapsedSeconds(lastCheckTime);

        /*
        Default: Only query the server every 60 seconds!
         */
            if (secsElapsed >= 60) {

                // The download runs off the main thread; the result is applied in onPostExecute on
                // the main thread.
                new UpdateCheckTask().execute(getString(R.string.url_web_status));

                // The time is taken when the request starts, not when it succeeds, so a failed
                // fetch is also not retried for 60 seconds.
                lastCheckTime = System.nanoTime();
            } else {
                // Don't check for new status; not enough time has elapsed; use cached data instead
            }
        }
    }

    /**
     * Downloads the status file as a string in the background, then parses it into webInfo and
     * saves it on the main thread. A null result or unparseable JSON marks update availability
     * unknown.
     */
    public class UpdateCheckTask extends AsyncTask<String, Void, String> {


        @Override
        public String doInBackground(String... urls) {
            // Expects exactly one String argument, the status URL.
            String urlString = urls[0]; // URL to call

            // Create a new HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // download the status file
            try {
                HttpResponse response = httpclient.execute(new HttpGet(urlString) );
                StatusLine statusLine = response.getStatusLine();
                // Any status other than 200 releases the response content and is handled as an IO
                // failure, so the task returns null.
                if(statusLine.getStatusCode() != HttpStatus.SC_OK){
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

                // Build the string
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();

                // Decodes the body with the platform default charset.
                return out.toString();

            } catch (IOException e) {
                // also a ClientProtocolException
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Every download error ends here as null, which onPostExecute treats as no update
            // data.
            return null;
        }

        @Override
        public void onPostExecute(String ret)
        {
            super.onPostExecute(ret);

            if (ret != null) {
                try {

                    JSONObject jsonObj = new JSONObject(ret);

                    // The first successful fetch creates webInfo; later fetches update the same
                    // object.
                    if (webInfo == null) {
                        webInfo = new WebInfo(jsonObj);
                    } else {
                        webInfo.update(jsonObj);
                    }

                    // send update info to shared preferences
                    saveUpdateInfo();

                    // adjust appearance
                    updateControls();
                    // Returning here skips setUpdateUnknown below, which runs only for a null
                    // result or a JSON parse error.
                    return;

                } catch (JSONException e) {
                }
            } else {
                // wait 0.4 sec
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 400);
            }


                // If we got here, we didn't get any update data!
                setUpdateUnknown();

        }
    }

    public void startStream() {

        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("org.selveria.wjcu.action.STARTSTREAM");
        // The id follows the saved quality preference and stream2Check, for example "live_hi".
        intent.putExtra("streamid", getStreamId());
        startService(intent);
    }

    /**
     * Called after a checkbox change. Playing restarts with the newly chosen stream id. Paused,
     * Preparing or Retrieving stop, so the next play uses the new id. Stopped or Uninitialized
     * send nothing. In every case the service is asked to resend its status.
     */
    public void toggleStream() {
        // if stream playing, switch streams
        if (streamInfo.state.equals("Playing")) {
            startStream();
        } else if (streamInfo.state.equals("Paused") || streamInfo.state.equals("Preparing") ||
                streamInfo.state.equals("Retrieving")) {
            // stop stream
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("org.selveria.wjcu.action.STOP");
            startService(intent);
        }

        refreshPlaybackStatus();
    }

    /**
     * Resyncs the checkbox from preferences and asks the service for a STATUS broadcast. The
     * broadcast reaches streamReceiver only while the activity is resumed.
     */
    public void refreshPlaybackStatus() {

        updateHighQualityCheck();

        // resend status
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("org.selveria.wjcu.action.STATUS");
        startService(intent);
    }


    @Override
    public void onClick(View v) {
        // A new stream starts only from Stopped or Uninitialized, and Playing or Paused toggles.
        // In Preparing or Retrieving the button is hidden, and a click does nothing.
        if (v == playPauseButton) {
            if (streamInfo.state.equals("Stopped") || streamInfo.state.equals("Uninitialized")) {
                startStream();
            } else if (streamInfo.state.equals("Playing") || streamInfo.state.equals("Paused")) {
                Intent intent = new Intent(this, MusicService.class);
                intent.setAction("org.selveria.wjcu.action.TOGGLE_PLAYBACK");
                startService(intent);
            }
        } else if (v == stopButton) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("org.selveria.wjcu.action.STOP");
            startService(intent);
        } else if (v == forwardButton) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("org.selveria.wjcu.action.SKIP");
            startService(intent);
        } else if (v == siteLinkButton){
            // launch external site in browser
            Intent launchSite = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site)));
            startActivity(launchSite);
        } else if (v == siteViewButton){
            onSiteViewClick();
        } else if (v == statusField){
            refreshPlaybackStatus();
        } else if (v == highQualityCheck) {
            onCheckboxClicked(v);
        } else if (v == stream2CheckFrame) {
            // display stream 2 disabled message
            statusField.setText(getString(R.string.status_msg_stream2_disabled));
            // The message stays until updateControls next sets the status text.
            statusField.setVisibility(View.VISIBLE);

        } else if (v == stream2Check) {
            onCheckboxClicked(v);
        } else if (v == newsButton) {
            startSiteView(getString(R.string.url_news));
        } else if (v == scheduleButton) {
            startSiteView(getString(R.string.url_schedule));
        } else if (v == mediaButton) {
            startSiteView(getString(R.string.url_media));
        } else if (v == heightsButton) {
            startSiteView(getString(R.string.url_heights));
        } else if (v == aboutButton) {
            startSiteView(getString(R.string.url_about));

        }
    }

    /**
     * Updates streaminfo from the intent sent by the music service.
     */
    public void updateStreamInfo(Intent intent) {
        // get stream info object sent by music service
        streamInfo = intent.getParcelableExtra("streaminfo");

    }

    /**
     * Handles event when media button is pressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys send the same toggle and are consumed here; all other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // handle play/pause toggle
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction("org.selveria.wjcu.action.TOGGLE_PLAYBACK");
            startService(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the click listener runs, isChecked already holds the new value.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.highqualitycheck:
                // Pending edits are committed before and after, so the new preference is saved
                // before toggleStream reads it through getStreamId.
                prefsEditor.commit();
                prefsEditor.putBoolean("prefHighQualityMP3", checked);
                prefsEditor.commit();
                // fall through to switch streams
            case R.id.stream2check:
                // The high quality case falls through to here as well. stream2Check has no
                // preference of its own; getStreamId reads its checked state directly.
                toggleStream();
        }
    }

    public void onSiteViewClick() {
        // open intent to site view
        openSiteView();

    }

    /*
    hideCallMenuItem
    Removes the call menu item if no activity can handle dialing.
     */
    public void hideCallMenuItem() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse(getString(R.string.number_request_line)));
        PackageManager packageManager = getPackageManager();
        // Must resolve the same dial intent that onOptionsItemSelected sends.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(callIntent, 0);

        if (activities.size() < 1) {
            // optionsMenu must already be set; onCreateOptionsMenu does that before calling this
            // method.
            optionsMenu.findItem(R.id.action_call).setVisible(false);
            // workaround if packagemanager doesn't find other activity because it doesn't handle
            // non-system dialing, though it probably should
        } else if (activities.size() == 1 && activities.toString().contains("NonPhoneActivity")) {
            optionsMenu.findItem(R.id.action_call).setVisible(false);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Pass the event to the gestureDetector
        gestureDetector.onTouchEvent(me);
        // Any touch that no child view consumes also triggers the 60-second update check.
        fetchUpdateIfStale(false);
        return super.onTouchEvent(me);

    }
    /**
     * Flings whose vertical travel exceeds verticalLimit are rejected; all others are reported as
     * consumed.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        // The threshold for determining if it was a left/right swipe
        public final int pagingThreshold;
        // The minimum speed for detecting a swipe motion
        public final int minFlingVelocity;
        // The vertical limit of a swipe motion
        public final int verticalLimit;

        public SwipeGestureListener () {
            // The cast truncates density. With a slop of 24 px and a density of 2.75, the
            // threshold is 24 * 2 = 48 px.
            pagingThreshold = config.getScaledPagingTouchSlop() *
                    (int)displayMetrics.density;
            minFlingVelocity = config.getScaledMinimumFlingVelocity();
            // For example, a threshold of 48 gives a vertical limit of 96 px.
            verticalLimit = pagingThreshold * 2;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true is needed for the detector to keep tracking the gesture and deliver
            // the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Any exception is ignored, for example from a missing first event, and the fling
            // still counts as consumed.
            try {

                // check for vertical limit
                if (Math.abs(e1.getY() - e2.getY()) > verticalLimit) {

                    // Returning false leaves mostly vertical flings unconsumed.
                    return false;
                }

                // check for left/right swipe
                if(e1.getX() - e2.getX() > pagingThreshold
                        && Math.abs(velocityX) > minFlingVelocity)
                {
                    // left swipe: no action taken
                }
            } catch (Exception e) {
                // ignore
            }
            // consume the fling
            return true;
        }

    }

}
