package com.pelrirel.music.ringtone.media;

/**
 * Where a list of items comes from; MediaFilter carries it and MediaDeviceLibibrary.getSongsList
 * picks its source by it.
 */
public enum MediaItemCollection {
	ALL,
	ALBUM,
	ARTITS,
	GENRES,
	PLAYLIST,
	LIBRARY,
	SONG_IN_LIBRARY,
	PRIMARY_QUEUE,
	DOWNLOADED_ALL,
	DOWNLOADED_SONG
}
