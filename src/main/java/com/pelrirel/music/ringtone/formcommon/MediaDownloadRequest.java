/*
 * Downloads one song over HTTP into the app's storage folder while a notification shows progress,
 * then records the file in the download database. downloadSong starts an inner AsyncTask:
 * onPreExecute creates the notification and folder, doInBackground picks a free file name and
 * copies the stream, and onPostExecute or onCancelled reports the outcome. The task writes the
 * outer fields downloadFolder and fileDestination and reads mp3Item, so each request object tracks
 * its most recent download.
 */
package com.pelrirel.music.ringtone.formcommon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonNotficationHelperClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class MediaDownloadRequest extends Activity {
		
	private MediaItem mp3Item;
	private String downloadFolder;
	private String fileDestination;
	private Context context;
	
	public MediaDownloadRequest(Context  ctx){
		context = ctx;
	}
	
	public void downloadSong(MediaItem mp3) {

		// The item's Index doubles as the notification id, so items with equal Index share one
		// notification.
		DownloadFileAsync downloadfile = new DownloadFileAsync(context, mp3.Index);
		downloadfile.NotifaticationTitle = "Downloading " + mp3.SongName;
		downloadfile.execute(mp3.DownloadUrl, mp3.SongName);
		
		mp3Item = mp3;	
	}
			
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		private CommonNotficationHelperClass mNotificationHelper = null;
		public String NotifaticationTitle = "";		
		private int downloadedPrecent;
		
		public DownloadFileAsync(Context ctx, int notificationId) {
			mNotificationHelper = new CommonNotficationHelperClass(ctx);
			mNotificationHelper.DOWNLOAD_NOTIFICATION_ID = notificationId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNotificationHelper.StatusTitle = NotifaticationTitle;
			mNotificationHelper.createDownloadNotification();
			
			downloadFolder = CommonDefinationsClass.getDefaultStorageFolderName(context);
			File dir = new File(downloadFolder);
			if(!dir.exists()) { dir.mkdir();}
		}

		@Override
		protected String doInBackground(String... download) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(download[0]);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(10 * 1000);
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int lenghtOfFile = connection.getContentLength();
				
				// the song name must be a single file name within the download folder
				if (download[1] == null || !new File(download[1]).getName().equals(download[1])) {
					throw new IOException("Invalid file name");
				}

				// find a file name that is not taken yet
				fileDestination = "";	
				// Tries name.mp3, then name1.mp3, name2.mp3 and so on, leaving the loop at the
				// first name that does not exist; with song.mp3 already present the file becomes
				// song1.mp3.
				int i=0;
				boolean fileOk = false;
				 do {
					 String filename = download[1];
					 if (i>0){ filename = filename + Integer.toString(i);}
					 fileDestination = downloadFolder + filename + ".mp3";
					 
					 if (!new File(fileDestination).exists()) {
						 fileOk = true;
					 } else {
						 fileDestination = downloadFolder + filename + "_2" + ".mp3";
						 if (!new File(fileDestination).exists()) {
							 fileDestination = downloadFolder + filename + "_3" + ".mp3";
						 }
					 }
					 i++;
				 } while(fileOk == false);
				 
				// download the file
				input = new BufferedInputStream(url.openStream());
				 output = new FileOutputStream(fileDestination);
				byte data[] = new byte[2048];

				long total = 0;

				int count;
				// With a length of 10000, total 2048 gives 20% and 4096 gives 40%, both posted;
				// 6144 gives 61% and is skipped. The same multiple of 20, including 0, can be
				// posted on several reads.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress.... A length the server does not send (-1) or
					// sends as 0 gives no percent, and no progress is posted.
					downloadedPrecent = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;

					if (lenghtOfFile > 0 && downloadedPrecent % 20 == 0){
						publishProgress(Integer.toString(downloadedPrecent));
					}
					
					output.write(data, 0, count);

				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				// The streams are closed on a failure too.
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException closeFailed) {
				}
				// Marking the task cancelled routes the end through onCancelled, so any failure, a
				// bad URL or file name included, ends with the failure toast.
				cancel(true);
			}
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// The progress value arrives as the percent string posted by doInBackground.
			mNotificationHelper.downloadProgressUpdate(Integer.parseInt(progress[0]));
		}
		
		// A cancelled task gets onCancelled instead of onPostExecute, which reports the failure.
		@Override
		protected void onCancelled(String unused) {
			onPostExecute(unused);
		}

		@Override
		protected void onPostExecute(String unused) {
			// Both branches close the notification; only the success branch stores fileDestination
			// with mp3Item in the database and sets the loadLibraryList flag.
			if (isCancelled()){
				if (mNotificationHelper != null){
					mNotificationHelper.downloadCompleted();
				}
				CommonDefinationsClass.ShowToast(context,"Download failed!");
				
			} else {
				if (mNotificationHelper != null) {
					mNotificationHelper.downloadCompleted();
				}
				DataDownloadDB dbFiles = new DataDownloadDB(context);
				if (dbFiles.addToFileList(fileDestination, mp3Item)){
					CommonDefinationsClass.loadLibraryList = true;
					CommonDefinationsClass.ShowToast(context, mp3Item.SongName + " added to your library.");
				} else {
					CommonDefinationsClass.ShowToast(context, "Download failed!");	
				}
				dbFiles.close();
			}
		}
	
	}
			
}
