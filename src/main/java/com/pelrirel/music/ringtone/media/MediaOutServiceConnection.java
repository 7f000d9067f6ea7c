/*
 * Gives the Player_Sayfasi window the bound service's binder, wrapped by player.Stub.asInterface
 * as its serviceInterface, and then asks the window to show its playing state. Disconnection is
 * ignored, so the window keeps its last interface.
 */
package com.pelrirel.music.ringtone.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrirel.music.ringtone.Player_Sayfasi;

public class MediaOutServiceConnection implements ServiceConnection {

    public Player_Sayfasi playingWindow;

    public MediaOutServiceConnection(Player_Sayfasi pWindow) {
        playingWindow = pWindow;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        if ((playingWindow != null) && (service != null)) {
            playingWindow.serviceInterface = player.Stub.asInterface(service);
            playingWindow.songPlayingState();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
