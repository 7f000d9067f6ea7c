package com.pelrirel.music.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.ControlNewProgram;
import com.pelrirel.music.ringtone.appcommon.ControlNewVersion;
import com.pelrirel.music.ringtone.media.MediaOutService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreProvider;
import standin.UpdateServer;

/**
 * The host's part, as a device would do it, for the start and the tests: the media provider
 * stand-in, free space on the ringtone folder's storage, MediaOutService created when Main starts
 * it and its binder handed to bindService, MediaPlayer media info read from each file and a
 * device's answer to a call in a wrong state, and the update server stand-in.
 */
public class Host {

	public static UpdateServer updateServer;
	public static File updateFolder;
	public static MediaOutService service;
	static List<Activity> activities = new ArrayList<Activity>();

	/** Registers the stand-ins and points the update checks at this machine. */
	public static void setUp() throws IOException {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(source));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		ShadowStatFs.registerStats(CommonDefinationsClass.RingtonePath, 1 << 20, 1 << 19, 1 << 19);
		if (updateServer == null) {
			updateFolder = java.nio.file.Files.createTempDirectory("update").toFile();
			updateServer = new UpdateServer(updateFolder);
		}
		for (File f : updateFolder.listFiles()) f.delete();
		ControlNewVersion.XMl_URL = updateServer.url("RingTone_V12.xml");
		ControlNewProgram.XMl_URL = updateServer.url("NewProgram.xml");
		ControlNewVersion.UpdateSocet = 0;
		ControlNewProgram.UpdateSocet = 0;
		ControlNewProgram.UpdateTitle = null;
		MediaOutService.IsPlaying = false;
		MediaOutService.nowPlaying = null;
		service = null;
		activities.clear();
	}

	/** Starts Main with the intent and does the host's part for the service it starts. */
	public static ActivityController<Main> startMain(Intent intent) {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
		activities.add(main.get());
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(MediaOutService.class.getName()) && service == null) {
				service = Robolectric.buildService(MediaOutService.class, started).create().startCommand(0, 1).get();
				shadowOf(app).setComponentNameAndServiceForBindService(
						new ComponentName(app, MediaOutService.class), service.onBind(started));
			}
		}
		idle();
		return main;
	}

	/** Main's tab i: Robolectric's TabHost keeps the specs but runs no tab activity. */
	public static TabHost.TabSpec tab(int i) {
		return shadowOf(Main.tabHost).getSpecByTag("tab" + i);
	}

	/** Creates tab i's activity from its content intent, as the TabHost would. */
	public static <T extends Activity> T startTab(int i) {
		return build(shadowOf(tab(i)).getContentAsIntent());
	}

	/** Creates the activity that the intent names, up to resumed. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T build(Intent intent) {
		try {
			T activity = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
			activities.add(activity);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks row pos of the list, as a tap would. */
	public static void clickRow(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	/** Long-presses row pos of the list: as on a device, a press that the listener leaves unconsumed goes on to a click. */
	public static void longPressRow(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		if (!list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos)) list.performItemClick(row, pos, pos);
		idle();
	}

	/** Picks item i of the dialog that shows last. */
	public static void choose(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the dialog that shows last. */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Opens the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from) {
		T activity = build(shadowOf(from).getNextStartedActivity());
		idle();
		return activity;
	}

	/** Lets the main looper run, after the app's threads have had their time. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** A song on the device's storage, recorded in the media provider. */
	public static Uri addSong(File file, String title, String artist, String album, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.DURATION, durationOf(file));
		Application app = RuntimeEnvironment.getApplication();
		return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** The length of a WAV file from its byte rate, of any other as 128 kbps MP3. */
	static int durationOf(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			if (file.getName().toLowerCase().endsWith(".wav")) {
				f.seek(28);
				int rate = Integer.reverseBytes(f.readInt());
				return rate > 0 ? (int) ((f.length() - 44) * 1000 / rate) : 0;
			}
			return (int) (f.length() * 8 / 128);
		} catch (IOException e) {
			return 0;
		}
	}

	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			Field path = DataSource.class.getDeclaredField("dataSource");
			path.setAccessible(true);
			File file = new File((String) path.get(source));
			return file.isFile() ? new ShadowMediaPlayer.MediaInfo(durationOf(file), 0) : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
