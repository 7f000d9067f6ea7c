package com.pelrirel.music.ringtone.media;

/**
 * One genre of the media provider with its song and album counts.
 */
public class MediaGenre {

	private String name;
	private int dbID;
	private int albumCount;
	private int songCount;

	public void setName(String name) {
		this.name = name;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public void setAlbumCount(int albumCount) {
		this.albumCount = albumCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}
}
