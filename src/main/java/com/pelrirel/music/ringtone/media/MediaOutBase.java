/*
 * Builds OUT_UISTATUS broadcasts that carry a CMD code from MediaOutService and song uris;
 * startMediaService is the one call that starts the service by intent. Play and shuffle query the
 * full list again through getSongsList with the caller's filter and sort, so the queue follows
 * that order, while enqueue sends just the items passed in.
 */
package com.pelrirel.music.ringtone.media;

import android.content.Context;
import android.content.Intent;

import com.pelrirel.music.ringtone.appcommon.CommonSortHelperClass;

import java.util.ArrayList;

/**
 * Starts MediaOutService and sends it the commands that its MediaCommandReceiver reads.
 */
public class MediaOutBase {

	static final String OUT_UISTATUS = "com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_UISTATUS";

	public static void startMediaService(Context context) {
		context.startService(new Intent(context, MediaOutService.class));
	}

	/**
	 * Plays the listed songs, in the list's order, starting at startUri.
	 */
	public static void playAll(Context context, MediaDeviceLibibrary lib, MediaFilter filter, String startUri, CommonSortHelperClass sort) {
		Intent intent = new Intent(OUT_UISTATUS);
		intent.putExtra("CMD", MediaOutService.CMD_PLAY);
		intent.putExtra("ITEM_ID", startUri);
		intent.putExtra("PLAYLIST", getUris(lib.getSongsList(filter, sort)));
		context.sendBroadcast(intent);
	}

	public static void shuffleAll(Context context, MediaDeviceLibibrary lib, MediaFilter filter, CommonSortHelperClass sort) {
		Intent intent = new Intent(OUT_UISTATUS);
		intent.putExtra("CMD", MediaOutService.CMD_SHUFFLE);
		intent.putExtra("PLAYLIST", getUris(lib.getSongsList(filter, sort)));
		context.sendBroadcast(intent);
	}

	public static void enqueeItems(Context context, ArrayList<MediaLibItem> items) {
		Intent intent = new Intent(OUT_UISTATUS);
		intent.putExtra("CMD", MediaOutService.CMD_ENQUUE);
		intent.putExtra("ITEMS", getUris(items));
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the items' order, one uri per item with nulls included; an empty list yields an empty
	 * list, and the result is an ArrayList, so putExtra can send it.
	 */
	private static ArrayList<String> getUris(ArrayList<MediaLibItem> items) {
		ArrayList<String> uris = new ArrayList<String>();
		for (MediaLibItem item : items) {
			uris.add(item.getUri());
		}
		return uris;
	}
}
