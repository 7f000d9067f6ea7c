/*
 * Contract for a search source: it lists MediaItems for the given parameters, reports whether it
 * is supported, and gives an item's download URL.
 */
package com.pelrirel.music.ringtone.appcommon;

import com.pelrirel.music.ringtone.formcommon.MediaItem;

import java.util.ArrayList;

public interface CommonSearchAdapterBaseClass {
	public ArrayList<MediaItem> getList(String... paramerters);
	public boolean isSupported();
	public String getDownloadUrl(MediaItem item); 
}
