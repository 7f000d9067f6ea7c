/*
 * Downloads one MediaItem from its DownloadUrl to its savePath in the background and shows the
 * progress in a notification. A client binds through FileDownloadBinder, gets the service and
 * calls startDownload, which runs an AsyncDownloadTask for the file the subclass returns from
 * getTargetFile. The task first asks CommonDefinationsClass.getFileSizeAtURL for the total size,
 * then copies the stream in 32 KB chunks, refreshing the notification as it goes. When the task
 * ends it calls onFinishDownload with the item on success or null on failure. The static isRunning
 * flag is set in onCreate and cleared in onDestroy, which also cancels the current task.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.formcommon.MediaItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public abstract class CommonDownloaderClass extends Service {
	private NotificationManager notificationManager;
	private final IBinder binder = new FileDownloadBinder();
	/**
	 * Holds only the most recently started task, so onDestroy can cancel just that one.
	 */
	private AsyncDownloadTask task = null;
	/**
	 * Static, so isRunning() can be read without binding, and every instance and subclass shares
	 * the one flag.
	 */
	protected static boolean isRunning = false;
	
	public static boolean isRunning(){
		return isRunning;
	}

	private class AsyncDownloadTask extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		/**
		 * A random id in [0, 1000000) chosen in onPreExecute; both notification paths post under
		 * it, and onCancelled and onPostExecute remove it by it.
		 */
		private int NOTIFICATION_ID;
		public MediaItem file;
		Notification notification = null;

		public AsyncDownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here makes AsyncTask call onCancelled instead of onPostExecute when the
			// background step ends.
			if (file == null)
				this.cancel(true);
			else {
				notification = new Notification(getNotificationIcon(),"Downloading " + file.SongName, System.currentTimeMillis());
				NOTIFICATION_ID = new Random().nextInt(1000000);
			}
		}
		
		
		/**
		 * Text fallback, used when getProgressView returns null; startForeground makes the service
		 * a foreground service that shows this notification.
		 */
		protected void showNotification(MediaItem inFile, String info, int notID){
			Intent n = new Intent();
			// The data URI and action are unique per id, so PendingIntents for different downloads
			// don't match and get merged.
			n.setData(Uri.parse("custom://" + notID));
			n.setAction("actionstring" + notID);
			PendingIntent pi = PendingIntent.getActivity(context, 0,n, 0);
			notification.setLatestEventInfo(getApplicationContext(), inFile.SongName,info, pi);
			notification.flags = getNotificationFlag();
			startForeground(notID, notification);
		}
		protected void showNotification(RemoteViews contentView, MediaItem inFile, int notID){
			notification.contentView = contentView;
			Intent n = new Intent();
			n.setData(Uri.parse("custom://" + notID));
			n.setAction("actionstring" + notID);
			notification.contentIntent = PendingIntent.getActivity(context, 0,n, 0);
			notification.flags = getNotificationFlag();
			notificationManager.notify(notID, notification);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Running byte total; it feeds the progress bar and the "x / y" text.
			int downloadedInBytes = 0; 
			
			int i = 0;
			InputStream input = null;
			OutputStream output = null;


				String downloadURL = file.DownloadUrl;
				String savePath = file.savePath;

				try {
					if (!isCancelled()) {
						URL url = new URL(downloadURL);

						// The size is fetched before connecting so progress has a total; a size of
						// zero or less ends the task with false before any file is created.
						file.sizeInBytes = CommonDefinationsClass.getFileSizeAtURL(url);

						if (file.sizeInBytes <= 0)
							return false;

						URLConnection connection = url.openConnection();

						// Both values come from overridable getters, in milliseconds: 10000 to
						// connect and 8000 to read by default.
						connection.setConnectTimeout(getConnectTimeout());
						connection.setReadTimeout(getReadTimeout());

						input = new BufferedInputStream(
								connection.getInputStream());

						output = new FileOutputStream(new File(
								savePath));
						byte data[] = new byte[BYTES_BUFFER_SIZE];
						int len = 0;
						// isCancelled is checked before each read, so cancel(true) stops the copy
						// at a chunk boundary.
						while (!isCancelled()
								&& (len = input.read(data)) != -1) {
							downloadedInBytes += len;
							output.write(data, 0, len);

							if (!isCancelled()) {
								// Refresh the notification on the first chunk and every 20th after it
								if (i %20 == 0){
									// A subclass may override getProgressView to return null; the
									// text path then shows, for example, "1.5 MB / 3.0 MB".
									RemoteViews rv = getProgressView(
											file.SongName, downloadedInBytes,
											(int) file.sizeInBytes);
									if (rv == null) {
										String info = String
												.format("%s / %s",
														getStringByteSize(downloadedInBytes),
														getStringByteSize((int) file.sizeInBytes));
										if (!isCancelled()) {
											showNotification(file, info, NOTIFICATION_ID);
										}
									} else {
										if (!isCancelled()) {
											showNotification(rv, file, NOTIFICATION_ID);
										}
									}
								}
								i++;
							}
						}

						output.close();
						input.close();
						// A cancel during the loop still closes both streams first and then
						// reports false.
						if (isCancelled()) {
							return false;
						}
					} else {
						return false;
					}

				} catch (Exception ex) {
					// Any failure, such as a bad URL or a timeout, closes the open streams and
					// ends the task quietly with false.
					try {
						if (output != null) output.close();
						if (input != null) input.close();
					} catch (IOException closeFailed) {
					}
					return false;
				}
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// stopForeground(true) removes the notification set by startForeground, and cancel
			// removes the one posted through notify; both use the same id.
			stopForeground(true);
			notificationManager.cancel(NOTIFICATION_ID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			stopForeground(true);
			notificationManager.cancel(NOTIFICATION_ID);
			// Subclasses can tell the two outcomes apart only by whether the item is null.
			if(result){
					onFinishDownload(file);
			}else{
				onFinishDownload(null);
			}

		}
	}

	/**
	 * The progress bar's maximum is the total byte count and its value is the bytes received so
	 * far.
	 */
	protected RemoteViews getProgressView(String title, int downloaded,
			int total) {
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.ntf_download);
		rv.setTextViewText(R.id.txtInfoB, "Downloading " + title);
		rv.setProgressBar(R.id.prgDownload, total, downloaded, false);
		return rv;
	}

	/**
	 * Returned from onBind so a bound client can reach the service instance and call
	 * startDownload.
	 */
	public class FileDownloadBinder extends Binder {
		public CommonDownloaderClass getService() {
			return CommonDownloaderClass.this;
		}
	}

	protected int getConnectTimeout(){
		return 10000;
	}
	
	protected int getReadTimeout(){
		return 8000;
	}
	
	/**
	 * The limits are strict: 2048 gives "2.0 KB", 1024 gives "1024 B", and 1572864 gives "1.5 MB".
	 */
	protected String getStringByteSize(int size) {
		return (size > 1024 * 1024) ? String.format("%.1f MB", size
				/ (float) (1024 * 1024)) : (size > 1024) ? String.format(
				"%.1f KB", size / (float) (1024)) : String.format("%d B", size);
	}

	protected abstract MediaItem getTargetFile();

	public int SERVICE_ID = 1052932;

	@Override
	public void onCreate() {
		// notificationManager is set only here, so startDownload relies on onCreate having run.
		if(!isRunning){
			isRunning = true;
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Each call replaces task; with no target file nothing is executed.
	 */
	public void startDownload() {
		task = new AsyncDownloadTask(getApplicationContext());
		task.file = getTargetFile();

		if (task.file != null) {
			task.execute();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; no download
		// starts here, only through startDownload.
		return START_STICKY;
	}

	protected abstract void onFinishDownload(MediaItem song);

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the background thread, and the copy loop also checks isCancelled
		// between chunks.
		if(task != null)
			if(!task.isCancelled())
				task.cancel(true);
		isRunning = false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	protected abstract int getNotificationIcon();
	protected abstract int getNotificationFlag();
	protected abstract Class<?> getIntentForLatestInfo();
	
	/**
	 * Bytes read per call into the copy buffer.
	 */
	public static final int BYTES_BUFFER_SIZE = 32768;
}
