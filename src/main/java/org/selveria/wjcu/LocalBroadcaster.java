package org.selveria.wjcu;

import android.support.v4.content.LocalBroadcastManager;

import android.app.IntentService;
import android.content.Intent;

/**
 * Simple intent service that passes the extras of incoming intents
 * on as local broadcasts to the main activity and other receivers.
 */
public class LocalBroadcaster extends IntentService {

    public LocalBroadcaster() {
        super("LocalBroadcaster");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Intent newintent = new Intent("localcommunications");
        // The extras are copied unchanged, so receivers see the same "sender" and payload keys the
        // caller set.
        newintent.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(newintent);
    }
}
