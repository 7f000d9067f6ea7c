/*
 * Holds one song's values as its source gave them: setters fill it, and list rows and MediaOutBase
 * read it, with MediaOutBase collecting only each item's uri. Most values stay strings with no
 * parsing here; the numeric ids start at 0 and parent at null until set.
 */
package com.pelrirel.music.ringtone.media;

import java.io.File;

/**
 * One song of a list: from the media provider, a playlist, the queue or the downloads table. Its
 * uri (see MediaDeviceLibibrary.fromUri) names its source and id.
 */
public class MediaLibItem {

	private String itemID;
	/**
	 * Each play, shuffle or enqueue broadcast carries only this value, so an item without a uri
	 * reaches the service as null.
	 */
	private String uri;
	private String trackName;
	private String albumName;
	private String artistName;
	private String genre;
	private String filePath;
	private String size;
	private String bitrate;
	private String year;
	// ListSoundsAdapter parses it; the downloads table never sets it, and zero shows the size.
	private String duration = "0";
	private int albumID;
	private int artitsID;
	private int genreID;
	private int orderId;
	private boolean rawFile;
	/**
	 * Stays null unless a source sets it; nothing in this class reads it back.
	 */
	private MediaItemCollection parent;

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtitsName(String artistName) {
		this.artistName = artistName;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * The name of the folder that holds the item's file.
	 */
	public String getFolderName() {
		// Takes the last name element of the file's parent directory, so /sdcard/Music/a.mp3 gives
		// Music; filePath must be set and must name a parent, since new File(null) throws and a
		// bare name has no parent file.
		return new File(filePath).getParentFile().getName();
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getAlbumID() {
		return albumID;
	}

	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}

	public int getArtitsID() {
		return artitsID;
	}

	public void setArtitsID(int artitsID) {
		this.artitsID = artitsID;
	}

	public void setGenreID(int genreID) {
		this.genreID = genreID;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public boolean isRawFile() {
		return rawFile;
	}

	public void setRawFile(boolean rawFile) {
		this.rawFile = rawFile;
	}

	public void setParent(MediaItemCollection parent) {
		this.parent = parent;
	}
}
