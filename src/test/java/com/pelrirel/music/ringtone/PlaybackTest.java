/*
 * Exercises playback through the app's screens and MediaOutService. It covers starting a list from
 * a library row or a long press, and the player page's next, previous, repeat, shuffle, pause,
 * seek and exit controls. It also covers advancing when a song ends, album art, playlist play-all,
 * enqueue and shuffle, service commands sent by broadcast and binder, ringtone playback, and
 * pausing for phone calls. Three songs are registered before each test in the order Alpha, Beta,
 * Gamma. Most checks read the static MediaOutService.nowPlaying and IsPlaying, so every screen and
 * the service are observed through the same shared state.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaFilter;
import com.pelrirel.music.ringtone.media.MediaItemCollection;
import com.pelrirel.music.ringtone.media.MediaOutBase;
import com.pelrirel.music.ringtone.media.MediaOutService;
import com.pelrirel.music.ringtone.media.player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Action of the broadcast the service reacts to; the command travels in the CMD extra.
	 */
	static final String OUT_UISTATUS = "com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_UISTATUS";
	Main main;
	File music = new File(Environment.getExternalStorageDirectory(), "Music");

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.addSong(new File(music, "a.mp3"), "Alpha", "Ann", "First", 32000);
		Host.addSong(new File(music, "b.mp3"), "Beta", "Bob", "Second", 48000);
		Host.addSong(new File(music, "c.mp3"), "Gamma", "Cid", "Third", 16000);
		// The Main activity is kept so its now-playing bar can be checked after playback starts.
		main = Host.startMain(null).get();
	}

	/**
	 * Title of the song the service holds as now playing, read from the static field that all
	 * screens share.
	 */
	private String playing() {
		return MediaOutService.nowPlaying.getTrackName();
	}

	/**
	 * Clicks a library row, takes dialog entry 0 to play from that row, and returns the player
	 * page the library starts next.
	 */
	private Player_Sayfasi playFromLibrary(int row) {
		Tab_Library library = Host.startTab(0);
		Host.clickRow((ListView) library.findViewById(R.id.filesList), row);
		Host.choose(0);
		return Host.next(library);
	}

	@Test
	public void libraryPlayStartsTheListFromTheRowAndOpensThePlayer() {
		Player_Sayfasi player = playFromLibrary(1);
		assertTrue(MediaOutService.IsPlaying);
		assertEquals("Beta", playing());
		assertEquals("Beta", ((TextView) player.findViewById(R.id.lblSongTitle)).getText().toString());
		assertEquals("Bob", ((TextView) player.findViewById(R.id.lblArtistTitle)).getText().toString());
		assertEquals("00:03", ((TextView) player.findViewById(R.id.txtDur)).getText().toString());
		// onStart is called again so Main refreshes its now-playing bar. The bar was hidden at the
		// first start, before anything played.
		main.onStart();
		assertEquals(View.VISIBLE, main.findViewById(R.id.nowPlayingLayout).getVisibility());
		assertEquals("Beta", ((TextView) main.findViewById(R.id.txtSongName)).getText().toString());
		assertEquals("Second", ((TextView) main.findViewById(R.id.txtAlbumName)).getText().toString());
		Notification n = shadowOf(Host.service).getLastForegroundNotification();
		// The foreground notification's RemoteViews are applied to a real view tree so that
		// txtInfoB's text can be read back.
		ViewGroup shown = (ViewGroup) n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Beta", ((TextView) shown.findViewById(R.id.txtInfoB)).getText().toString());
	}

	@Test
	public void longPressPlaysTheFilteredSortedListFromThatRow() {
		Tab_Library library = Host.startTab(0);
		((TextView) library.findViewById(R.id.ET_Lib_txtFilter)).setText("a");
		ListView list = library.findViewById(R.id.filesList);
		Host.longPressRow(list, 2);
		assertEquals("Gamma", playing());
		assertNull("the long press opens no row dialog", ShadowAlertDialog.getLatestAlertDialog());
		Player_Sayfasi player = Host.next(library);
		player.findViewById(R.id.btnNext).performClick();
		assertEquals("Alpha", playing());
	}

	@Test
	public void playerControlsFollowTheList() throws Exception {
		// Starts at Gamma, the last song. Next wraps to Alpha, previous at the first song stays on
		// Alpha, next goes to Beta, and previous returns to Alpha.
		Player_Sayfasi player = playFromLibrary(2);
		View next = player.findViewById(R.id.btnNext), prev = player.findViewById(R.id.btnPrew);
		next.performClick();
		assertEquals("under repeat-list the end wraps", "Alpha", playing());
		prev.performClick();
		assertEquals("Alpha", playing());
		next.performClick();
		assertEquals("Beta", playing());
		prev.performClick();
		assertEquals("Alpha", playing());

		View repeat = player.findViewById(R.id.btnRepeatMode);
		// Repeat mode cycles 0, 1, 2 and back to 0. In mode 2, two nexts walk from Alpha to Gamma,
		// and a third leaves Gamma playing because the end does not wrap.
		repeat.performClick();
		assertEquals(1, player.serviceInterface.getRepeatMode());
		repeat.performClick();
		assertEquals(2, player.serviceInterface.getRepeatMode());
		next.performClick();
		next.performClick();
		assertEquals("Gamma", playing());
		next.performClick();
		assertEquals("under advance-list the end stays", "Gamma", playing());
		repeat.performClick();
		assertEquals(0, player.serviceInterface.getRepeatMode());

		// With shuffle on, next from Gamma picks a different song; a second click turns shuffle
		// off again.
		player.findViewById(R.id.btnShuffle).performClick();
		assertTrue(player.serviceInterface.getShuffle());
		next.performClick();
		assertNotEquals("shuffle picks another song", "Gamma", playing());
		player.findViewById(R.id.btnShuffle).performClick();
		assertFalse(player.serviceInterface.getShuffle());

		View play = player.findViewById(R.id.btnPlay);
		// The play button toggles pause and resume; each idle lets the posted state change run
		// before IsPlaying is read.
		play.performClick();
		Host.idle();
		assertFalse(MediaOutService.IsPlaying);
		play.performClick();
		Host.idle();
		assertTrue(MediaOutService.IsPlaying);

		SeekBar bar = player.findViewById(R.id.progressBar);
		int duration = player.serviceInterface.getDuration();
		// The start and stop tracking calls wrap setProgress as a drag would. Progress 50 is
		// expected to land at exactly half the duration.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(duration / 2, player.serviceInterface.getPlayingPosition());

		player.findViewById(R.id.btnExit).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void theEndOfASongPlaysTheNext() {
		playFromLibrary(0);
		// Three seconds of main-looper time runs past the end of Alpha, so completion moves on to
		// Beta and keeps playing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Host.idle();
		assertEquals("Beta", playing());
		assertTrue(MediaOutService.IsPlaying);
	}

	@Test
	public void albumArtShowsOnThePlayer() throws Exception {
		File art = new File(music, "art.png");
		// Writes an 8×8 PNG and registers it as the art of album Second, which is Beta's album.
		try (FileOutputStream out = new FileOutputStream(art)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Albums.ALBUM_ART, art.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, v,
				MediaStore.Audio.Albums.ALBUM + " = ?", new String[] { "Second" });
		Player_Sayfasi player = playFromLibrary(1);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) player.findViewById(R.id.imgAlbumArt)).getDrawable();
		// The art is shown 300 pixels wide. Next moves on to Gamma, whose album Third has no art,
		// so the shown bitmap has another width.
		assertEquals(300, shown.getBitmap().getWidth());
		player.findViewById(R.id.btnNext).performClick();
		Host.idle();
		BitmapDrawable none = (BitmapDrawable) ((ImageView) player.findViewById(R.id.imgAlbumArt)).getDrawable();
		assertNotEquals(300, none.getBitmap().getWidth());
	}

	@Test
	public void playlistPlayAllEnqueueAndShuffle() {
		Tab_PlayList playlists = Host.startTab(1);
		Tab_Library library = Host.startTab(0);
		ListView songs = library.findViewById(R.id.filesList);
		// Gamma (row 2) and then Alpha (row 0) are added through dialog entry 3 to the second
		// playlist in the list.
		for (int row : new int[] { 2, 0 }) {
			Host.clickRow(songs, row);
			Host.choose(3);
			Host.choose(1);
		}
		// onResume is called so the playlist tab, created before the songs were added, reloads its
		// lists.
		playlists.onResume();
		ListView lists = playlists.findViewById(R.id.playListsList);
		Host.clickRow(lists, 1);
		Host.choose(1);
		assertEquals("Play all starts at the first song", "Gamma", playing());

		// Beta is played from the library first, so the enqueue below must add to that list rather
		// than start a new one.
		Host.clickRow(songs, 1);
		Host.choose(0);
		Player_Sayfasi player = Host.next(library);
		Host.clickRow(lists, 1);
		Host.choose(2);
		assertEquals("Enqueue plays nothing new", "Beta", playing());
		// Beta keeps index 1 of the playing list, and the enqueued playlist songs come after the
		// library's three, putting SYS_PLAYLIST:2 at index 4.
		assertEquals("Enqueue adds to the list that plays", 1, Host.service.getIndexOfItem(MediaOutService.nowPlaying));
		assertEquals(4, Host.service.getIndexOfItem("SYS_PLAYLIST:2"));
		// Previous from Beta still moves through the library part of the list and reaches Alpha.
		player.findViewById(R.id.btnPrew).performClick();
		assertEquals("Alpha", playing());
		assertTrue(MediaOutService.IsPlaying);

		Host.clickRow(lists, 1);
		// Shuffle on the playlist plays one of its two songs, Gamma or Alpha.
		Host.choose(3);
		assertTrue(playing().equals("Gamma") || playing().equals("Alpha"));
	}

	@Test
	public void serviceCommandsBeforeAndAfterPlaying() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MediaDeviceLibibrary lib = new MediaDeviceLibibrary(app);
		// A filter with value -1 over the ALL container selects every library song for shuffleAll.
		MediaFilter all = new MediaFilter();
		all.setValue("-1");
		all.setContainer(MediaItemCollection.ALL);
		MediaOutBase.shuffleAll(app, lib, all, null);
		Host.idle();
		assertTrue("a shuffle with nothing played yet plays", MediaOutService.IsPlaying);

		String shuffled = playing();
		// CMD_STOP does not leave the service idle here; it goes on to another song of the
		// shuffled list.
		app.sendBroadcast(new Intent(OUT_UISTATUS).putExtra("CMD", MediaOutService.CMD_STOP));
		Host.idle();
		assertTrue("a stop goes on to another song of the same list", MediaOutService.IsPlaying);
		assertNotEquals(shuffled, playing());

		String current = playing();
		// The extra filter matches no title, so the second shuffleAll gets an empty list and the
		// current song keeps playing.
		all.setExtraFilterString("title LIKE ('%none%')");
		MediaOutBase.shuffleAll(app, lib, all, null);
		Host.idle();
		// The service's binder is wrapped in the player interface so playPrew and setShuffle can
		// be called directly. Neither call finds another song, with shuffle on or off.
		player binder = player.Stub.asInterface(Host.service.onBind(new Intent()));
		binder.playPrew();
		binder.setShuffle(false);
		binder.playPrew();
		assertEquals("an empty list and a song not in it have no other song", current, playing());
		assertTrue(MediaOutService.IsPlaying);
	}

	@Test
	public void ringtonesPlayTheDownloadedSound() throws Exception {
		File sound = new File(music, "tone.mp3");
		// An empty file is registered as a song and recorded in the download table, so the
		// Ringtones tab lists it.
		new FileOutputStream(sound).close();
		Host.addSong(sound, "Tone", "", "", 8000);
		new DataDownloadDB(RuntimeEnvironment.getApplication()).addToFileRingtoned(sound.getAbsolutePath(), "Tone", "Me");
		Tab_Ringtones ringtones = Host.startTab(3);
		Host.longPressRow((ListView) ringtones.findViewById(R.id.downloadsList), 0);
		assertEquals("Tone", playing());
		// A song played from the Ringtones tab is marked as a raw file rather than a media-library
		// entry.
		assertTrue(MediaOutService.nowPlaying.isRawFile());
		assertNull("the long press opens no row dialog", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCallPausesAndIdleResumesOnlyWhatItPaused() {
		playFromLibrary(0);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback, and the return to idle resumes it because the call
		// caused the pause.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.idle();
		assertFalse(MediaOutService.IsPlaying);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idle();
		assertTrue(MediaOutService.IsPlaying);

		// Here the user pauses first; IsPlaying is cleared by hand to match. A call that goes
		// off-hook and back to idle then must not resume playback.
		Host.service.pause();
		MediaOutService.IsPlaying = false;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.idle();
		assertFalse("a pause of the user's stays", MediaOutService.IsPlaying);
	}
}
