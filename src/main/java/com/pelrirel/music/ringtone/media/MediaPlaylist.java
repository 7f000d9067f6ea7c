package com.pelrirel.music.ringtone.media;

import java.io.Serializable;

/**
 * One row of the playlists table with its song count. Saved in Bundles, so it is Serializable.
 */
public class MediaPlaylist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String playListName;
	private int playListID;
	private int numberOfSongs;

	public String getPlayListName() {
		return playListName;
	}

	public void setPlayListName(String playListName) {
		this.playListName = playListName;
	}

	public int getPlayListID() {
		return playListID;
	}

	public void setPlayListID(int playListID) {
		this.playListID = playListID;
	}

	public int getNumberOfSongs() {
		return numberOfSongs;
	}

	public void setNumberOfSongs(int numberOfSongs) {
		this.numberOfSongs = numberOfSongs;
	}
}
