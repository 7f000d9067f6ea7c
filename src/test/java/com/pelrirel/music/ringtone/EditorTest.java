/*
 * Drives the ringtone editor end to end: an MP3 of known frames or a WAV of known samples is
 * written to the Music folder, the editor opens from the library tab, from an edit intent or in
 * record mode, and markers are set by typing times before saving. Saved bytes are compared with
 * the frames or samples the selection should hold, and alerts are checked for bad files, bad
 * selections, full storage and a failing microphone.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.marker.RingtoneMarker_Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * At 128 kbps and 44.1 kHz a frame is 144 × 128000 / 44100 = 417.96 bytes, truncated to 417,
	 * and lasts 1152 / 44100 ≈ 0.0261 s, which turns every time below into a frame count.
	 */
	static final int FRAME = 417; // MPEG-1 Layer III, 128 kbps, 44.1 kHz, no padding
	File music = new File(Environment.getExternalStorageDirectory(), "Music");

	@Before
	public void setUp() throws Exception {
		// Host.setUp must come before Host.startMain so the media provider and storage stats exist
		// when Main starts.
		Host.setUp();
		Host.startMain(new Intent());
	}

	@After
	public void tearDown() {
		// Resets the microphone source that the record tests install, so it cannot reach a later
		// test.
		ShadowAudioRecord.clearSource();
	}

	/** 200 frames with valid headers; frame i's payload is all i; then an ID3v1 tag. */
	static byte[] mp3() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 200; i++) {
			byte[] frame = new byte[FRAME];
			Arrays.fill(frame, (byte) i);
			// The first four bytes are overwritten with the header, so only bytes 4 on carry i;
			// (byte) i wraps past 127, yet the 200 frames still differ since a byte holds 256
			// values.
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = 0;
			out.write(frame, 0, FRAME);
		}
		// The 128-byte tag follows the last frame; the cut checks below expect it never to appear
		// in a saved file.
		out.write(Arrays.copyOf("TAG".getBytes(), 128), 0, 128);
		return out.toByteArray();
	}

	private RingtoneMarker_Page open(File file) throws Exception {
		RingtoneMarker_Page editor = Robolectric.buildActivity(RingtoneMarker_Page.class,
				new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()))).setup().get();
		waitFor();
		return editor;
	}

	private static void waitFor() throws Exception {
		// The sleep lets work outside the main looper finish before Host.idle runs what was
		// posted.
		Thread.sleep(300);
		Host.idle();
	}

	private File save(Activity editor, String start, String end) throws Exception {
		((EditText) editor.findViewById(R.id.starttext)).setText(start);
		((EditText) editor.findViewById(R.id.endtext)).setText(end);
		editor.findViewById(R.id.save).performClick();
		// The save dialog's view is its name field, whose suggested text becomes the file's name
		// without extension, so callers add .mp3 or .wav.
		EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		String saved = name.getText().toString();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		waitFor();
		return new File(CommonDefinationsClass.RingtonePath, saved);
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mp3FromTheLibraryIsCutToTheSelectedFrames() throws Exception {
		File song = new File(music, "song.mp3");
		Host.addSong(song, "Song", "Ann", "First", 0);
		Files.write(song.toPath(), mp3());
		Tab_Library library = Host.startTab(0);
		Host.clickRow((ListView) library.findViewById(R.id.filesList), 0);
		Host.choose(1);
		RingtoneMarker_Page editor = Host.next(library);
		waitFor();
		// 200 frames × 0.0261 s = 5.224 s, shown to two decimals.
		assertEquals("5.22", ((TextView) editor.findViewById(R.id.endtext)).getText().toString());

		File saved = save(editor, "1.00", "3.00");
		saved = new File(saved.getPath() + ".mp3");
		assertEquals("song Ringtone.mp3", saved.getName());
		// 1.00 s is 38.3 frames and 3.00 s is 114.8, rounded to 38 and 115, so exactly those 77
		// frames' bytes are saved.
		assertArrayEquals(Arrays.copyOfRange(mp3(), 38 * FRAME, 115 * FRAME), Files.readAllBytes(saved.toPath()));
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("2.01 seconds", ((TextView) editor.findViewById(R.id.info)).getText().toString());

		Tab_Ringtones ringtones = Host.startTab(3);
		assertEquals(List.of("song Ringtone.mp3"), TabsTest.titles(ringtones.findViewById(R.id.downloadsList), R.id.txtSoundRowTitle));

		save(editor, "1.00", "3.00");
		assertEquals("A file of that name exists already.", alert());
		save(editor, "1.00", "1.50");
		assertEquals("The selection is shorter than a second.", alert());
		saved.delete();
		// 4.00 s rounds to frame 153 and 5.22 s to 200, the last frame, and the tag after it is
		// left out.
		assertArrayEquals("a cut to the end holds the frames only", Arrays.copyOfRange(mp3(), 153 * FRAME, 200 * FRAME),
				Files.readAllBytes(new File(save(editor, "4.00", "5.22").getPath() + ".mp3").toPath()));
		saved.delete();
		// Registers 100 blocks with none free or available, so the space check fails before
		// anything is written.
		ShadowStatFs.registerStats(CommonDefinationsClass.RingtonePath, 100, 0, 0);
		save(editor, "0.00", "3.00");
		assertEquals("There is not enough free space to save the file.", alert());
	}

	@Test
	public void playPlaysFromTheStartMarkerAndStopsAtTheEnd() throws Exception {
		File song = new File(music, "song.mp3");
		music.mkdirs();
		Files.write(song.toPath(), mp3());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		RingtoneMarker_Page editor = open(song);
		editor.findViewById(R.id.zoom_in).performClick();
		View marker = editor.findViewById(R.id.startmarker);
		for (int x = 0; x <= 20; x++) marker.onTouchEvent(MotionEvent.obtain(0, 0, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 0, 0));
		assertEquals("20 px at 2 px a frame", "0.26", ((TextView) editor.findViewById(R.id.starttext)).getText().toString());
		((EditText) editor.findViewById(R.id.starttext)).setText("2.00");
		((EditText) editor.findViewById(R.id.endtext)).setText("2.50");
		editor.findViewById(R.id.play).performClick();
		ShadowLooper.idleMainLooper();
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		// 2.00 s rounds to frame 77, whose start is 77 × 1152 / 44100 × 1000 = 2011.4 ms, so
		// playback seeks to the frame, not the typed time.
		assertEquals(2011, player.getCurrentPosition());
		// 2.50 s rounds to frame 96, about 2507 ms, well inside the second of looper time run
		// here.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("paused at the end marker", false, player.isPlaying());
	}

	/** 3 s of 16-bit mono 8 kHz samples, sample i being i % 1000. */
	static byte[] samples(int from, int to) {
		// Little-endian as WAV data is; a sample's value depends only on its index, so
		// samples(8192, 16384) equals that slice of samples(0, 24000).
		ByteBuffer b = ByteBuffer.allocate((to - from) * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = from; i < to; i++) b.putShort((short) (i % 1000));
		return b.array();
	}

	@Test
	public void wavIsCutToTheSelectedSamples() throws Exception {
		File wav = new File(music, "voice.wav");
		music.mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 48000 matches the 24000 samples × 2 bytes written next, 3 s at 8 kHz.
		out.write(com.pelrirel.music.ringtone.marker.SoundFile.wavHeader(8000, 1, 48000));
		out.write(samples(0, 24000));
		Files.write(wav.toPath(), out.toByteArray());
		RingtoneMarker_Page editor = open(wav);
		File saved = new File(save(editor, "1.00", "2.00").getPath() + ".wav");
		byte[] bytes = Files.readAllBytes(saved.toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 24 of the 44-byte WAV header holds the sample rate, and offset 40 the data size
		// in bytes.
		assertEquals(8000, header.getInt(24));
		// The cut moves by 1024-sample blocks: 1 s is 8000 / 1024 = 7.8 blocks, rounded to 8 (8192
		// samples), and 2 s is 15.6, rounded to 16 (16384).
		assertEquals(16384 - 8192, header.getInt(40) / 2);
		assertArrayEquals(samples(8192, 16384), Arrays.copyOfRange(bytes, 44, bytes.length));
	}

	@Test
	public void otherFilesGiveTheirErrorsAndClose() throws Exception {
		music.mkdirs();
		String[][] cases = { { "notes.txt", "Only MP3 and WAV files can be edited." },
				{ "noextension", "The file has no extension, so its type is unknown." },
				{ "broken.mp3", "The file can't be read." } };
		for (String[] c : cases) {
			File f = new File(music, c[0]);
			// Each file holds text, so the editor fails on the name's extension or, for
			// broken.mp3, on the content.
			Files.write(f.toPath(), "not a sound".getBytes());
			RingtoneMarker_Page editor = open(f);
			assertEquals(c[1], alert());
			Host.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(editor.isFinishing());
		}
	}

	@Test
	public void recordModeRecordsAWavToCut() throws Exception {
		final int[] next = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Gives at most 3 s at 44100 samples a second in total, then 0 samples.
				int n = Math.min(size, 44100 * 3 - next[0]);
				for (int i = 0; i < n; i++) data[offset + i] = (short) (next[0]++ % 1000);
				return n;
			}
		});
		Tab_Library library = Host.startTab(0);
		library.findViewById(R.id.Img_Speech).performClick();
		RingtoneMarker_Page editor = Host.next(library);
		waitFor();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		waitFor();
		File[] recorded = new File(CommonDefinationsClass.RingtonePath).listFiles((d, n) -> n.startsWith("Record"));
		byte[] wav = Files.readAllBytes(recorded[0].toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(44100, header.getInt(24));
		assertEquals(1, header.getShort(22));
		assertEquals(44100 * 3 * 2, header.getInt(40));
		ByteBuffer signal = ByteBuffer.allocate(44100 * 3 * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 44100 * 3; i++) signal.putShort((short) (i % 1000));
		assertArrayEquals(signal.array(), Arrays.copyOfRange(wav, 44, wav.length));
		// 132300 / 1024 = 129.2, so 130 blocks, and 130 × 1024 / 44100 = 3.018 s.
		assertEquals("130 blocks of 1024 samples", "3.02", ((TextView) editor.findViewById(R.id.endtext)).getText().toString());

		File saved = new File(save(editor, "1.00", "2.10").getPath() + ".wav");
		byte[] cut = Files.readAllBytes(saved.toPath());
		// A block lasts 1024 / 44100 ≈ 0.0232 s: 1 s gives 43.07 blocks, so 44032 samples, and 2.1
		// s gives 90.4, so 92160, two bytes each after the header.
		int from = (int) Math.round(1 / (1024 / 44100.0)) * 1024, to = (int) Math.round(2.1 / (1024 / 44100.0)) * 1024;
		assertArrayEquals(Arrays.copyOfRange(wav, 44 + from * 2, 44 + to * 2), Arrays.copyOfRange(cut, 44, cut.length));
	}

	@Test
	public void aMicrophoneThatFailsGivesRecordError() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Each read fails, so recording ends with the microphone alert.
				return android.media.AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		Tab_Library library = Host.startTab(0);
		library.findViewById(R.id.Img_Speech).performClick();
		RingtoneMarker_Page editor = Host.next(library);
		waitFor();
		assertEquals("The microphone can't be opened.", alert());
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}
}
