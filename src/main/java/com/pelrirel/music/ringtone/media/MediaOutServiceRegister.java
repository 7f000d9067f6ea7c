/*
 * Maps each playback status broadcast to a Player_Sayfasi state method by its status extra:
 * playing, pause, end or error; any other value is ignored.
 */
package com.pelrirel.music.ringtone.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrirel.music.ringtone.Player_Sayfasi;

public class MediaOutServiceRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context must be the Player_Sayfasi that registered this receiver, or the cast throws
        // ClassCastException.
        Player_Sayfasi pWindow = (Player_Sayfasi) context;

        if (intent.getStringExtra("status").equals("playing")) {
            if (pWindow != null) {
                pWindow.songPlayingState();
            }
        } else if (intent.getStringExtra("status").equals("pause")) {
            if (pWindow != null) {
                pWindow.songPausedState();
            }
        } else if (intent.getStringExtra("status").equals("end")) {
            if (pWindow != null) {
                pWindow.songComplatedState();
            }
        } else if (intent.getStringExtra("status").equals("error")) {
            if (pWindow != null) {
                pWindow.songErrorState();
            }
        }
    }
}
