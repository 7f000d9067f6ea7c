/*
 * Checks Main's menu, back key, rate reminder and file-open forwarding, and the Library and
 * Playlist tabs. For the Library it checks rows, search, sort, each row dialog entry and deletion,
 * including deletion when the library is opened for one playlist. For the Playlist tab it checks
 * adding and deleting playlists. Three songs are registered and Main started before each test;
 * their rows are read with titles, which the other test classes share.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	File music = new File(Environment.getExternalStorageDirectory(), "Music");
	Main main;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.addSong(new File(music, "a.mp3"), "Alpha", "Ann", "First", 32000);
		// The apostrophe in "It's Beta" lets a search that contains a quote be checked.
		Host.addSong(new File(music, "b.mp3"), "It's Beta", "Bob", "Second", 48000);
		Host.addSong(new File(music, "c.wav"), "Gamma", "Cid", "Third", 0);
		main = Host.startMain(new Intent()).get();
	}

	/**
	 * Builds each row view from the adapter and reads the given TextView, returning the texts in
	 * list order.
	 */
	static List<String> titles(ListView list, int id) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return titles;
	}

	@Test
	public void menuShareRateExitAndBack() {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuShare));
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text ends with the store path for this package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.pelrirel.music.ringtone"));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuRate));
		assertEquals("market://details?id=com.pelrirel.music.ringtone", shadowOf(main).getNextStartedActivity().getDataString());
		// Opening the rate page leaves the reminders state at 0.
		assertEquals(0, CommonDefinationsClass.getRemindersState(main));

		// Back asks to exit and keeps Main open; the exit menu item with the positive button then
		// finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(main.isFinishing());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menuExit));
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theRateReminderShowsOnTheTenthStart() {
		// setUp made the first start, so starts 2 to 9 show no dialog and the tenth shows the rate
		// reminder.
		for (int start = 2; start < 10; start++) Host.startMain(new Intent());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		Host.startMain(new Intent());
		assertEquals("Like this app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void openedWithAnAudioFileItOpensTheEditor() {
		File song = new File(music, "a.mp3");
		// An ACTION_VIEW intent for a file forwards straight to the editor page with the same
		// absolute path.
		Main opened = Host.startMain(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))).get();
		Intent editor = shadowOf(opened).getNextStartedActivity();
		assertEquals("com.pelrirel.music.ringtone.marker.RingtoneMarker_Page", editor.getComponent().getClassName());
		assertEquals(song.getAbsolutePath(), editor.getDataString());
	}

	@Test
	public void libraryListsSearchesAndSorts() {
		Tab_Library library = Host.startTab(0);
		ListView list = library.findViewById(R.id.filesList);
		assertEquals(List.of("Alpha", "It's Beta", "Gamma"), titles(list, R.id.txtSoundRowTitle));
		View row = list.getAdapter().getView(0, null, list);
		// Alpha's row shows its duration, its artist as info, and "[ 1 ]" in the size field.
		assertEquals("00:02", ((TextView) row.findViewById(R.id.txtSoundrowDur)).getText().toString());
		assertEquals("Ann", ((TextView) row.findViewById(R.id.txtSoundRowInfo)).getText().toString());
		assertEquals("[ 1 ]", ((TextView) row.findViewById(R.id.txtSoundrowSize)).getText().toString());

		EditText search = library.findViewById(R.id.ET_Lib_txtFilter);
		// The search matches the artist ("bob"), a title containing a quote ("it's") and the album
		// ("third").
		search.setText("bob");
		assertEquals(List.of("It's Beta"), titles(list = library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));
		search.setText("it's");
		assertEquals(List.of("It's Beta"), titles(list = library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));
		search.setText("third");
		assertEquals(List.of("Gamma"), titles(list = library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));
		search.setText("");
		library.findViewById(R.id.Btn_Lib_Sort).performClick();
		// Sort choice 2 orders titles descending (I, G, A), and choice 1 ascending (A, G, I).
		Host.choose(2);
		assertEquals(List.of("It's Beta", "Gamma", "Alpha"), titles(library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));
		library.findViewById(R.id.Btn_Lib_Sort).performClick();
		Host.choose(1);
		assertEquals(List.of("Alpha", "Gamma", "It's Beta"), titles(library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));

		// With the media provider unregistered, the next search shows an empty list.
		ShadowContentResolver.registerProviderInternal("media", null);
		search.setText("a");
		assertEquals("without media storage the list is empty", List.of(), titles(library.findViewById(R.id.filesList), R.id.txtSoundRowTitle));
	}

	@Test
	public void libraryRowDialog() throws Exception {
		Host.startTab(1);
		Tab_Library library = Host.startTab(0);
		ListView list = library.findViewById(R.id.filesList);

		Host.clickRow(list, 0);
		// Entry 1 opens the editor on the row's file path.
		Host.choose(1);
		Intent editor = shadowOf(library).getNextStartedActivity();
		assertEquals(new File(music, "a.mp3").getAbsolutePath(), editor.getDataString());

		// Entry 2 sends a song to the merger. c.wav is refused by toast, while a.mp3 is stored in
		// GelenMp3Merger and Main switches to tab 2.
		Host.clickRow(list, 2);
		Host.choose(2);
		assertEquals("The music format is not MP3", ShadowToast.getTextOfLatestToast());
		Host.clickRow(list, 0);
		Host.choose(2);
		assertEquals(new File(music, "a.mp3"), Tab_Merger.GelenMp3Merger);
		assertEquals(2, Main.tabHost.getCurrentTab());

		Host.clickRow(list, 1);
		// Entry 3 followed by playlist 0 puts one song in the first playlist.
		Host.choose(3);
		Host.choose(0);
		MediaDeviceLibibrary lib = new MediaDeviceLibibrary(library);
		assertEquals(1, lib.getPlayLists().get(0).getNumberOfSongs());

		Host.clickRow(list, 1);
		Host.choose(5);
		Intent share = shadowOf(library).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + new File(music, "b.mp3").getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

		String[] kinds = { "Ringtone set", "Notification set", "Alarm set" };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		// Entry 6 with choice 0, 1 or 2 sets ringtone, notification or alarm. Each default URI
		// must resolve back to b.mp3's path.
		for (int kind = 0; kind < 3; kind++) {
			Host.clickRow(list, 1);
			Host.choose(6);
			Host.choose(kind);
			assertEquals(kinds[kind], ShadowToast.getTextOfLatestToast());
			Uri set = RingtoneManager.getActualDefaultRingtoneUri(library, types[kind]);
			Cursor c = library.getContentResolver().query(set, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
			assertTrue(c.moveToFirst());
			assertEquals(new File(music, "b.mp3").getAbsolutePath(), c.getString(0));
			c.close();
		}

		Host.clickRow(list = library.findViewById(R.id.filesList), 0);
		// Entry 4 with the positive button deletes a.mp3 from disk and drops its row.
		Host.choose(4);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(music, "a.mp3").exists());
		assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(titles(library.findViewById(R.id.filesList), R.id.txtSoundRowTitle).contains("Alpha"));
	}

	@Test
	public void libraryOpenedForAPlaylistDeletesOnlyTheEntry() {
		Tab_PlayList playlists = Host.startTab(1);
		Tab_Library library = Host.startTab(0);
		Host.clickRow((ListView) library.findViewById(R.id.filesList), 0);
		// Entry 3 with choice 2 adds Alpha to ROCK, the third playlist.
		Host.choose(3);
		Host.choose(2);
		playlists.onResume();
		// A long press on ROCK opens a library page titled ROCK that lists only Alpha.
		Host.longPressRow((ListView) playlists.findViewById(R.id.playListsList), 2);
		Tab_Library opened = Host.next(playlists);
		assertEquals("ROCK", ((TextView) opened.findViewById(R.id.TW_Library_Title)).getText().toString());
		ListView list = opened.findViewById(R.id.filesList);
		assertEquals(List.of("Alpha"), titles(list, R.id.txtSoundRowTitle));
		Host.clickRow(list, 0);
		// Deleting from this page removes the playlist entry only; a.mp3 stays on disk.
		Host.choose(4);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new File(music, "a.mp3").exists());
	}

	@Test
	public void playlistTabAddsAndDeletes() {
		Tab_PlayList playlists = Host.startTab(1);
		ListView list = playlists.findViewById(R.id.playListsList);
		// The tab starts with four playlists in this order.
		assertEquals(List.of("MY FAVORI", "POP", "ROCK", "CAZ"), titles(list, R.id.txtPlayListName));
		EditText name = playlists.findViewById(R.id.ET_Playlist_Name);
		// The one-letter name J is not added and the count stays at 4; "Jazz" is added as the
		// fifth row.
		name.setText("J");
		playlists.findViewById(R.id.Btn_Playlist_Add).performClick();
		assertEquals(4, ((ListView) playlists.findViewById(R.id.playListsList)).getAdapter().getCount());
		name.setText("Jazz");
		playlists.findViewById(R.id.Btn_Playlist_Add).performClick();
		assertEquals("Jazz", titles(list = playlists.findViewById(R.id.playListsList), R.id.txtPlayListName).get(4));

		// Entry 4 with the positive button deletes Jazz, leaving the original four.
		Host.clickRow(list, 4);
		Host.choose(4);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("MY FAVORI", "POP", "ROCK", "CAZ"), titles(playlists.findViewById(R.id.playListsList), R.id.txtPlayListName));
	}
}
