package com.pelrirel.music.ringtone.media;

/**
 * One artist row of the media provider, with the id of an album of theirs that has art.
 */
public class MediaArtist {

	private int dbId;
	private String artist;
	private String artistKey;
	private int numberOfAlbums;
	private int numberOfTracks;
	private int albumIDWhichHasArtwork;

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setArtistKey(String artistKey) {
		this.artistKey = artistKey;
	}

	public void setNumberOfAlbums(int numberOfAlbums) {
		this.numberOfAlbums = numberOfAlbums;
	}

	public void setNumberOfTracks(int numberOfTracks) {
		this.numberOfTracks = numberOfTracks;
	}

	public void setAlbumIDWhichHasArtwork(int albumIDWhichHasArtwork) {
		this.albumIDWhichHasArtwork = albumIDWhichHasArtwork;
	}
}
