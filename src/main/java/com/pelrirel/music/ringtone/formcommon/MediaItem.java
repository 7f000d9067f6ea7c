/*
 * Holds one downloadable song as public mutable fields. The constructor sets every String field to
 * an empty string and every number to zero, while mirrors stays null until assigned.
 */
package com.pelrirel.music.ringtone.formcommon;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String DownloadUrl;
	public String SongName;
	public String Duration;
	public String Artist;
	public String Bitrate;
	public int BitrateValue;
	public String Size;
	public long sizeInBytes;
	public String infoText;
	/**
	 * Download requests use this value as the notification id.
	 */
	public int Index;
	
	public ArrayList<MediaItem> mirrors;
	
	public String siteID;
	public String savePath;
	
	public boolean IsSelected;
	
	public MediaItem() {
		this.DownloadUrl = "";
		this.SongName = "";
		this.Duration = "";
		this.Artist = "";
		this.Bitrate = "";
		this.BitrateValue = 0;
		this.Size = "";
		this.sizeInBytes=0;
		this.Index = 0;
		IsSelected = false;
		infoText = "";
		this.siteID = "";
		this.savePath = "";
		}
}
