/*
 * Holds one album row's values as set through its setters; only the database id can be read back,
 * so the other fields are write-only from outside.
 */
package com.pelrirel.music.ringtone.media;

/**
 * One album row of the media provider.
 */
public class MediaAlbum {

	private String album;
	private int dbId;
	private String albumArt;
	/**
	 * Key string kept as given; nothing here compares or sorts by it.
	 */
	private String albumKey;
	private String artist;
	private int numberOfSongs;

	public void setAlbum(String album) {
		this.album = album;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public void setAlbumArt(String albumArt) {
		this.albumArt = albumArt;
	}

	public void setAlbumKey(String albumKey) {
		this.albumKey = albumKey;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setNumberOfSongs(int numberOfSongs) {
		this.numberOfSongs = numberOfSongs;
	}
}
