/*
 * Drives the Merge and Ringtones tabs end to end. Three songs are registered, but only the two mp3
 * ones get real bytes, and the merger joins two picked files into the ringtone folder. The tests
 * then check the joined bytes and the switch to tab 3, then the ringtone list with its filter,
 * sort and delete. They also cover the messages for a missing pick, a reused name and a lost
 * source file, and the ringtone row dialog's playlist, share and set-as entries. setUp empties the
 * ringtone folder, so names and counts start from nothing.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeAndRingtonesTest {

	File music = new File(Environment.getExternalStorageDirectory(), "Music");
	File a = new File(music, "a.mp3"), b = new File(music, "b.mp3");
	Tab_Merger merger;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Host.addSong(a, "Alpha", "Ann", "First", 0);
		Host.addSong(b, "Beta", "Bob", "Second", 0);
		// c.wav has no written bytes and no mp3 extension; the merger list is later asserted to
		// hold only two rows although three songs are registered.
		Host.addSong(new File(music, "c.wav"), "Gamma", "Cid", "Third", 10);
		// The trailing space in the first file makes the joined output read "first song second
		// song", which is 11 + 11 = 22 bytes.
		Files.write(a.toPath(), "first song ".getBytes());
		Files.write(b.toPath(), "second song".getBytes());
		Host.startMain(new Intent());
		// Removes ringtone files left by earlier tests, so the ringtone list and the count of
		// Sound-numbered files start at zero.
		for (File f : new File(CommonDefinationsClass.RingtonePath).listFiles()) f.delete();
		merger = Host.startTab(2);
	}

	/**
	 * Presses one of the two add buttons, then clicks the given row of the merger list, which
	 * fills the matching slot with that song.
	 */
	private void pick(int button, int row) {
		merger.findViewById(button).performClick();
		Host.clickRow((ListView) merger.findViewById(R.id.LW_Merger), row);
	}

	/**
	 * Types the sound name and presses the merge button, then sleeps 300 ms so the merge can
	 * finish before Host.idle runs whatever it posted back.
	 */
	private void merge(String name) throws Exception {
		((EditText) merger.findViewById(R.id.ET_Merger_SoundName)).setText(name);
		merger.findViewById(R.id.Btn_Merger_Birlestir).performClick();
		Thread.sleep(300);
		Host.idle();
	}

	@Test
	public void mergeJoinsTheTwoFilesAndTheRingtonesTabListsIt() throws Exception {
		assertEquals(2, ((ListView) merger.findViewById(R.id.LW_Merger)).getAdapter().getCount());
		// The list holds b.mp3 at row 0 and a.mp3 at row 1, as the Sound2 label and the joined
		// bytes confirm. Slot one therefore gets a.mp3 and slot two gets b.mp3.
		pick(R.id.ImgBtn_Merger_Add1, 1);
		pick(R.id.ImgBtn_Merger_Add2, 0);
		assertEquals("2 ) b.mp3", ((TextView) merger.findViewById(R.id.ET_Merger_Sound2)).getText().toString());
		merge("Both");
		File joined = new File(CommonDefinationsClass.RingtonePath, "Both.mp3");
		// Slot one's bytes come first, followed directly by slot two's bytes.
		assertArrayEquals("first song second song".getBytes(), Files.readAllBytes(joined.toPath()));
		// A successful merge moves Main to the Ringtones tab at index 3 and shows a confirmation
		// dialog.
		assertEquals(3, Main.tabHost.getCurrentTab());
		assertEquals("Added to your library and ringtones.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Tab_Ringtones ringtones = Host.startTab(3);
		ListView list = ringtones.findViewById(R.id.downloadsList);
		assertEquals(List.of("Both.mp3"), TabsTest.titles(list, R.id.txtSoundRowTitle));
		// The 22-byte file is listed by size, with one decimal and a B unit.
		assertEquals("22.0 B", TabsTest.titles(list, R.id.txtSoundrowDur).get(0));

		// The same pair is picked again, and the name Both is refused with a toast because
		// Both.mp3 already exists.
		pick(R.id.ImgBtn_Merger_Add1, 0);
		pick(R.id.ImgBtn_Merger_Add2, 1);
		merge("Both");
		assertEquals("Please write a different song name", ShadowToast.getTextOfLatestToast());
		// After merging under the name x, exactly one file in the folder matches Sound followed by
		// digits and .mp3; the + 1 turns that count into the asserted 2.
		merge("x");
		assertEquals(2, new File(CommonDefinationsClass.RingtonePath).list((dir, n) -> n.matches("Sound\\d+\\.mp3")).length + 1);

		((EditText) ringtones.findViewById(R.id.ET_Ring_txtFilter)).setText("Bo");
		assertEquals(List.of("Both.mp3"), TabsTest.titles(ringtones.findViewById(R.id.downloadsList), R.id.txtSoundRowTitle));
		((EditText) ringtones.findViewById(R.id.ET_Ring_txtFilter)).setText("");
		ringtones.findViewById(R.id.Btn_Ring_Sort).performClick();
		// Sort choice 2 puts the Sound-numbered file first, so Both.mp3 moves to row 1.
		Host.choose(2);
		list = ringtones.findViewById(R.id.downloadsList);
		assertEquals("Sound", TabsTest.titles(list, R.id.txtSoundRowTitle).get(0).substring(0, 5));
		// Row 1's dialog entry 2 asks for confirmation. The positive button deletes Both.mp3 from
		// disk, toasts, and leaves one row.
		Host.clickRow(list, 1);
		Host.choose(2);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(joined.exists());
		assertEquals(1, ((ListView) ringtones.findViewById(R.id.downloadsList)).getAdapter().getCount());
	}

	@Test
	public void mergeMessagesAndClear() throws Exception {
		// With only slot one filled, pressing merge directly (no name typed) answers with a toast
		// instead of merging.
		pick(R.id.ImgBtn_Merger_Add1, 0);
		merger.findViewById(R.id.Btn_Merger_Birlestir).performClick();
		assertEquals("Please add the music first", ShadowToast.getTextOfLatestToast());

		pick(R.id.ImgBtn_Merger_Add2, 1);
		// The clear button empties the slot labels and puts the title back to its first prompt.
		merger.findViewById(R.id.Btn_Merger_Temizle).performClick();
		assertEquals("", ((TextView) merger.findViewById(R.id.ET_Merger_Sound1)).getText().toString());
		assertEquals("Add the first song", ((TextView) merger.findViewById(R.id.TW_Merger_Title)).getText().toString());

		pick(R.id.ImgBtn_Merger_Add1, 0);
		pick(R.id.ImgBtn_Merger_Add2, 1);
		// a.mp3 is deleted after it was picked, so the join fails; the error dialog appears and no
		// partial Lost.mp3 is kept.
		a.delete();
		merge("Lost");
		assertEquals("An unexpected error occurred", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(CommonDefinationsClass.RingtonePath, "Lost.mp3").exists());
	}

	@Test
	public void ringtonesRowDialogAddsToAPlaylistSharesAndSetsAs() throws Exception {
		// Records b.mp3 straight into the download table, so the Ringtones tab lists one row
		// without any merge.
		new DataDownloadDB(RuntimeEnvironment.getApplication()).addToFileRingtoned(b.getAbsolutePath(), "Beta", "Bob");
		Host.startTab(1);
		Tab_Ringtones ringtones = Host.startTab(3);
		ListView list = ringtones.findViewById(R.id.downloadsList);
		Host.clickRow(list, 0);
		// Dialog entry 1 followed by playlist 0 adds the single song, as the toast reports.
		Host.choose(1);
		Host.choose(0);
		assertEquals("1 items(s) added to playlist.", ShadowToast.getTextOfLatestToast());
		Host.clickRow(list, 0);
		// Entry 3 shares the row through an ACTION_SEND activity.
		Host.choose(3);
		assertEquals(Intent.ACTION_SEND, shadowOf(ringtones).getNextStartedActivity().getAction());
		Host.clickRow(list, 0);
		// Entry 4 opens the set-as choices; choice 2 sets an alarm, as in the library's order of
		// ringtone, notification and alarm.
		Host.choose(4);
		Host.choose(2);
		assertEquals("Alarm set", ShadowToast.getTextOfLatestToast());
	}
}
