package com.pelrirel.music.ringtone.appcommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pelrirel.music.ringtone.Player_Sayfasi;
import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.media.MediaLibItem;

/**
 * Builds the player notification and a separate percentage notification for downloads, both
 * through the system NotificationManager.
 */
public class CommonNotficationHelperClass {
	private NotificationManager mNotificationManager;
	private Context context;

	/**
	 * The IDs are fixed, so a new notification with the same ID replaces the shown one.
	 */
	public static int MEDIA_NOTIFICATION_ID = 459984235;
	public static int STREAM_NOTIFICATION_ID = 125671855;
	public int DOWNLOAD_NOTIFICATION_ID = 455231763;

	public String StatusTitle = "";

	public CommonNotficationHelperClass(Context context) {
		this.context = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(MediaLibItem track, int player_action,
			int notification_id) {

		String info;
		// Raw files show the genre instead of the artist before the track name.
		if (track.isRawFile())
			info = track.getGenre() + " - " + track.getTrackName();
		else
			info = track.getArtistName() + " - " + track.getTrackName();

		showNotification(info, player_action, notification_id);
	}

	public void showNotification(String info, int player_action,
			int notification_id) {

		// Destroy old notification
		destroyNotification(notification_id);

		// Create New Notification object
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.notification_icon, null,
				when);
		// The notification is ongoing and not clearable, so the user cannot swipe it away.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		// Create RemoteViews to customize contentView
		RemoteViews customNotifView = new RemoteViews(
				context.getPackageName(), R.layout.ntf_playing);

		// Update Notification Data
		customNotifView.setImageViewResource(R.id.imgNotf,
				R.drawable.notification_icon);
		customNotifView
				.setTextViewText(R.id.txtInfoA, context.getString(R.string.app_name));
		customNotifView.setTextViewText(R.id.txtInfoB, info);
		notification.contentView = customNotifView;

		// Create Standard Pending Intent to run if user clicks on notification
		Intent n;

		// Actions 1 and 2 both open the player screen. Any other value leaves the intent null.
		if (player_action == 1) {
			n = new Intent(context, Player_Sayfasi.class);
		} else if (player_action == 2) {
			n = new Intent(context, Player_Sayfasi.class);
		} else {
			n = null;
		}

		notification.contentIntent = PendingIntent.getActivity(context, 0, n, 0);

		// Send Notification
		mNotificationManager.notify(notification_id, notification);
	}

	public void destroyNotification(int notification_id) {
		mNotificationManager.cancel(notification_id);
	}

	// Download Notifications

	private Notification mNotification;

	/**
	 * createDownloadNotification sets this and downloadProgressUpdate reuses it, so progress
	 * updates must come after creation.
	 */
	private PendingIntent mContentIntent;

	/**
	 * StatusTitle is copied here at creation. Later changes to StatusTitle do not reach progress
	 * updates.
	 */
	private String mContentTitle;

	// Create Notification
	public void createDownloadNotification() {
		// User should assign a title for notification

		// Get Notification Manager from System
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a new notification with specific title and time to show
		mNotification = new Notification(android.R.drawable.stat_sys_download,
				StatusTitle, System.currentTimeMillis());

		// Store title in local variable
		mContentTitle = StatusTitle;

		// Create Default Intent to open if user selects notification
		Intent n = new Intent();
		// The current time in the data and action keeps this PendingIntent apart from others that
		// share request code 0.
		n.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		n.setAction("actionstring" + System.currentTimeMillis());
		mContentIntent = PendingIntent.getActivity(context, 0, n, 0);

		// Create initial Notification data
		mNotification.setLatestEventInfo(context, StatusTitle,
				"0% complete", mContentIntent);
		// Assigning replaces any earlier flags. With only ongoing set, the notification stays
		// until downloadCompleted cancels it.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		// Show Notification
		mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mNotification);
	}

	// UPdate Download Progress
	public void downloadProgressUpdate(int percentcomplete) {
		// Create notification data
		String percent = String.valueOf(percentcomplete) + "% complete";

		// Update notification
		mNotification.setLatestEventInfo(context, mContentTitle, percent,
				mContentIntent);

		// Show notification
		mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mNotification);
	}

	// Close down notification
	public void downloadCompleted() {
		mNotificationManager.cancel(DOWNLOAD_NOTIFICATION_ID);
	}
}
