/*
 * Calls the app's public entry points directly rather than through screens. The download request
 * and the downloader service fetch a file from Host.updateServer and record it.
 * DataDownloadDB.scanDirectory rebuilds its table from a folder's mp3 files. MediaDeviceLibibrary
 * counts, lists, resolves URIs, queues and deletes media-store entries. Each test starts from
 * Host.setUp with song.mp3 placed in Host.updateFolder, the folder the server hands out.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonDownloaderBaseClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.formcommon.MediaDownloadRequest;
import com.pelrirel.music.ringtone.formcommon.MediaItem;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaLibItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	android.app.Application app;
	File music = new File(Environment.getExternalStorageDirectory(), "Music");

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// The served file holds the 11 bytes "served song", which each successful download must
		// reproduce exactly.
		Files.write(new File(Host.updateFolder, "song.mp3").toPath(), "served song".getBytes());
	}

	/**
	 * Builds a download item whose URL points at the named file on the local update server. A name
	 * with no file behind it makes the download fail.
	 */
	private MediaItem item(String name, String file) {
		MediaItem item = new MediaItem();
		item.SongName = name;
		item.DownloadUrl = Host.updateServer.url(file);
		return item;
	}

	/**
	 * Sleeps so the download can complete before Host.idle delivers the resulting toast.
	 */
	private void waitForDownloads() throws Exception {
		Thread.sleep(500);
		Host.idle();
	}

	@Test
	public void downloadSongSavesAndRecordsTheFile() throws Exception {
		new MediaDownloadRequest(app).downloadSong(item("Served", "song.mp3"));
		waitForDownloads();
		// The saved file is named after the song name plus .mp3, inside the default storage
		// folder.
		File saved = new File(CommonDefinationsClass.getDefaultStorageFolderName(app), "Served.mp3");
		assertArrayEquals("served song".getBytes(), Files.readAllBytes(saved.toPath()));
		assertEquals("Served added to your library.", ShadowToast.getTextOfLatestToast());
		assertTrue(new DataDownloadDB(app).isAddedToLibrary(saved.getPath()));

		// missing.mp3 is not served, so this request ends with the failure toast.
		new MediaDownloadRequest(app).downloadSong(item("Gone", "missing.mp3"));
		waitForDownloads();
		assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloaderServiceSavesAndRecordsTheFile() throws Exception {
		CommonDownloaderBaseClass service = Robolectric.buildService(CommonDownloaderBaseClass.class).create().get();
		MediaItem song = item("Service", "song.mp3");
		// savePath chooses the output file. The Music folder is created so that path has a parent,
		// and setTargetFile is called before startDownload each time.
		song.savePath = new File(music, "service.mp3").getPath();
		music.mkdirs();
		service.setTargetFile(song);
		service.startDownload();
		waitForDownloads();
		assertArrayEquals("served song".getBytes(), Files.readAllBytes(new File(song.savePath).toPath()));
		assertEquals("Service added to your library.", ShadowToast.getTextOfLatestToast());

		MediaItem gone = item("Gone", "missing.mp3");
		gone.savePath = new File(music, "gone.mp3").getPath();
		service.setTargetFile(gone);
		service.startDownload();
		waitForDownloads();
		// The service's failure toast reads "Download failed !", with a space before the mark,
		// unlike the request's "Download failed!".
		assertEquals("a failed download is told as failed", "Download failed !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanDirectoryFillsTheTableWithTheFoldersMp3s() throws Exception {
		music.mkdirs();
		// one.mp3 and two.MP3 count and three.wav does not, so the extension match ignores case.
		for (String name : new String[] { "one.mp3", "two.MP3", "three.wav" }) new File(music, name).createNewFile();
		DataDownloadDB db = new DataDownloadDB(app);
		// The old row for one.mp3 does not add to the count of 2, and a scan of a missing folder
		// returns false and leaves 0 rows, so the scan empties the table before filling it.
		db.addToFileRingtoned(new File(music, "one.mp3").getPath(), "old", "x");
		assertTrue(db.scanDirectory(music.getPath()));
		assertEquals(2, db.getItemsCount());
		assertFalse(db.scanDirectory(new File(music, "none").getPath()));
		assertEquals(0, db.getItemsCount());
	}

	@Test
	public void libraryCountsListsQueueAndUris() throws Exception {
		// Three songs in two albums (First, Second) and two artists (Ann, Cid).
		Uri a = Host.addSong(new File(music, "a.mp3"), "Alpha", "Ann", "First", 10);
		Host.addSong(new File(music, "b.mp3"), "Beta", "Ann", "Second", 10);
		Host.addSong(new File(music, "c.mp3"), "Gamma", "Cid", "Second", 10);
		ContentValues genre = new ContentValues();
		genre.put(MediaStore.Audio.Genres.NAME, "Jazz");
		// Two Jazz genres are inserted, but only the first gets a member, Alpha. getGenreCount
		// counts both rows, while getGenreList keeps only the genre with songs.
		Uri jazz = app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre);
		app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre);
		ContentValues member = new ContentValues();
		member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, a.getLastPathSegment());
		long jazzId = Long.parseLong(jazz.getLastPathSegment());
		app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", jazzId), member);

		MediaDeviceLibibrary lib = new MediaDeviceLibibrary(app);
		assertEquals(3, lib.getAllSongCount());
		assertEquals(2, lib.getAlbumCount());
		assertEquals(2, lib.getArtistCount());
		assertEquals(2, lib.getGenreCount());
		assertEquals(2, lib.getAlbumList(null, null).size());
		assertEquals(2, lib.getArtitsList(null, null).size());
		assertEquals("only genres with songs", 1, lib.getGenreList(null).size());
		// The lowercase artist "ann" still matches Ann's two albums.
		assertEquals(2, lib.getAlbumListForArtits("ann", null, null).size());
		assertEquals(1, lib.getAlbumListForGenre((int) jazzId, null, null).size());

		// SYS_LIB takes a song id, SYS_GENRE takes a song id and a genre id, and an unknown prefix
		// resolves to null.
		assertEquals("Alpha", lib.fromUri("SYS_LIB:" + a.getLastPathSegment()).getTrackName());
		assertEquals("Alpha", lib.fromUri("SYS_GENRE:" + a.getLastPathSegment() + ":" + jazzId).getTrackName());
		assertNull(lib.fromUri("OTHER:1"));
		ArrayList<MediaLibItem> songs = new ArrayList<MediaLibItem>();
		songs.add(lib.fromUri("SYS_LIB:" + a.getLastPathSegment()));
		lib.addNewPlaylist("Mine");
		new DataDownloadDB(app).addToFileRingtoned(new File(music, "b.mp3").getPath(), "Beta", "Ann");
		// DOWN_LIB with id 1 resolves to the first download-table row, Beta.
		assertEquals("Beta", lib.fromUri(DataDownloadDB.DOWN_LIB + ":1").getTrackName());
		assertEquals(1, lib.getPlaylistCount());

		// Queue positions start at 1: the single queued song is at position 1, and after
		// clearQueue that position is empty.
		lib.addToQueue(songs);
		assertEquals("Alpha", lib.getSongFromQueue(1).getTrackName());
		lib.clearQueue();
		assertNull(lib.getSongFromQueue(1));

		// Album id 2 is Second, holding b.mp3 and c.mp3. Deleting it leaves one song and removes
		// c.mp3 from disk.
		assertTrue(lib.deleteAlbum("2"));
		assertEquals(1, lib.getAllSongCount());
		assertFalse(new File(music, "c.mp3").exists());
	}
}
