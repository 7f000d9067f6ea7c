/*
 * Download component built on CommonDownloaderClass. It supplies the notification icon, the
 * ongoing flag and the MediaItem to fetch, which setTargetFile must set before the download
 * starts. When a download finishes it records the file in DataDownloadDB and flags the library
 * list for reloading.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.app.Notification;

import com.pelrirel.music.ringtone.Main;
import com.pelrirel.music.ringtone.formcommon.MediaItem;

public class CommonDownloaderBaseClass extends CommonDownloaderClass {
	
	private MediaItem targetFile;
	
	public void setTargetFile(MediaItem targetFile){
		this.targetFile = targetFile;
	}

	@Override
	protected int getNotificationIcon() {
		return android.R.drawable.stat_sys_download;
	}
	@Override
	protected int getNotificationFlag() {
		return Notification.FLAG_ONGOING_EVENT;
	}

	@Override
	protected MediaItem getTargetFile() {
		return targetFile;
	}
	
	/**
	 * A null item means failure. loadLibraryList is set only when addToFileList succeeds, using
	 * savePath, and the database is closed after either result.
	 */
	@Override
	protected void onFinishDownload(MediaItem targetFile) {		
		if (targetFile == null) {
			CommonDefinationsClass.ShowToast(this, "Download failed !");
		} else {
			DataDownloadDB db = new DataDownloadDB(this);
			if (db.addToFileList(targetFile.savePath, targetFile)) {
				CommonDefinationsClass.loadLibraryList = true;
				CommonDefinationsClass.ShowToast(this, targetFile.SongName + " added to your library.");
			} else {
				CommonDefinationsClass.ShowToast(this,
						"Download failed due to the database or IO error!");
			}
			db.close();
		}
	}
	@Override
	protected Class<?> getIntentForLatestInfo() {
		return Main.class;
	}

	
}
