/*
 * Pairs a download URL with a mirror name; it has no behavior.
 */
package com.pelrirel.music.ringtone.formcommon;

public class MediaMirItem {

	public String DownloadUrl;
	public String MirrorName;
}
