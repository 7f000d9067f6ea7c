/*
 * Static helpers start either the player screen or the main screen from whatever Context the
 * caller passes.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.content.Context;
import android.content.Intent;

import com.pelrirel.music.ringtone.Main;
import com.pelrirel.music.ringtone.Player_Sayfasi;

public class CommonLayoutManagerClass{

	public static void openNowPlayingWindow(Context context) {
		Intent np_window = new Intent(context, Player_Sayfasi.class);
		context.startActivity(np_window);
	}

	public static void openMainWindow(Context context) {
		Intent np_window = new Intent(context, Main.class);
		context.startActivity(np_window);
	}

}
