/*
 * Turns two system broadcasts into MusicService commands: when audio is becoming noisy it shows a
 * short toast and sends a pause action, and for a media button press it maps the key code to a
 * toggle, play, pause, stop or skip action. Every command goes out the same way: startService
 * first, and if that throws IllegalStateException, startForegroundService on Android O and later;
 * on earlier versions that failure ends the handling with no command sent.
 */
package org.selveria.wjcu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

public  class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            // The message comes from the application context's resources, so it does not depend on
            // the receiving context's own resources.
            Toast.makeText(ctx,
                    ctx.getApplicationContext().getResources().
                            getString(R.string.msg_headphones_disconnected),
                    Toast.LENGTH_SHORT).show();

            Intent i = new Intent(ctx, MusicService.class);
            i.setAction("org.selveria.wjcu.action.PAUSE");
            // The catch covers the case where startService refuses to start the service from the
            // background; the foreground retry exists only from API 26.
            try {
                ctx.startService(i);
            } catch (IllegalStateException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(i);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event travels in the EXTRA_KEY_EVENT extra of the media button broadcast.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN is acted on, so one press (a down then an up event) sends one
            // command rather than two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;
            Intent i;
            switch (keyEvent.getKeyCode()) {
                // Both codes toggle, the same pair that MainActivity.onKeyDown handles while the
                // activity has focus.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    i = new Intent(ctx, MusicService.class);
                    i.setAction("org.selveria.wjcu.action.TOGGLE_PLAYBACK");
                    try {
                        ctx.startService(i);
                    } catch (IllegalStateException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(i);
                        }
                    }
                    break;
                // Dedicated play and pause keys send explicit PLAY and PAUSE actions instead of a
                // toggle.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    i = new Intent(ctx, MusicService.class);
                    i.setAction("org.selveria.wjcu.action.PLAY");
                    try {
                        ctx.startService(i);
                    } catch (IllegalStateException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(i);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    i = new Intent(ctx, MusicService.class);
                    i.setAction("org.selveria.wjcu.action.PAUSE");
                    try {
                        ctx.startService(i);
                    } catch (IllegalStateException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(i);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    i = new Intent(ctx, MusicService.class);
                    i.setAction("org.selveria.wjcu.action.STOP");
                    try {
                        ctx.startService(i);
                    } catch (IllegalStateException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(i);
                        }
                    }
                    break;
                // The next key sends SKIP, the action MainActivity's forward button sends; key
                // codes not listed fall out of the switch with no command.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    i = new Intent(ctx, MusicService.class);
                    i.setAction("org.selveria.wjcu.action.SKIP");
                    try {
                        ctx.startService(i);
                    } catch (IllegalStateException e) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ctx.startForegroundService(i);
                        }
                    }
                    break;
            }
        }
    }
}
