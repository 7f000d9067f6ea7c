/*
 * Opens the equalizer page from the player of a library song and checks that its controls drive
 * the static Page_Equalizer.equalizer and bassBoost, that reopening the page shows the stored
 * levels, and that Flat sets each band to 0.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

	@Test
	public void bandsBassBoostAndFlatWorkOnTheOutputMix() throws Exception {
		Host.setUp();
		// 32000 bytes read as 128 kbps give a 2000 ms duration.
		Host.addSong(new File(Environment.getExternalStorageDirectory(), "Music/a.mp3"), "Alpha", "Ann", "First", 32000);
		Host.startMain(null);
		Tab_Library library = Host.startTab(0);
		Host.clickRow((ListView) library.findViewById(R.id.filesList), 0);
		Host.choose(0);
		Player_Sayfasi player = Host.next(library);
		player.findViewById(R.id.img_valume).performClick();
		Page_Equalizer page = Host.next(player);

		((CheckBox) page.findViewById(R.id.enabled)).setChecked(true);
		assertTrue(Page_Equalizer.equalizer.getEnabled());
		short min = Page_Equalizer.equalizer.getBandLevelRange()[0];
		((SeekBar) page.findViewById(R.id.slider_1)).setProgress(100);
		// Slider progress counts up from the range minimum, so 100 is min + 100 millibels.
		assertEquals(min + 100, Page_Equalizer.equalizer.getBandLevel((short) 0));
		((SeekBar) page.findViewById(R.id.bass_boost)).setProgress(600);
		assertEquals(600, Page_Equalizer.bassBoost.getRoundedStrength());

		player.findViewById(R.id.img_valume).performClick();
		Page_Equalizer again = Host.next(player);
		// The new page reads its sliders back from the shared equalizer.
		assertEquals("the settings show again", 100, ((SeekBar) again.findViewById(R.id.slider_1)).getProgress());
		again.findViewById(R.id.flat).performClick();
		for (short band = 0; band < Page_Equalizer.equalizer.getNumberOfBands(); band++) {
			assertEquals(0, Page_Equalizer.equalizer.getBandLevel(band));
		}
	}
}
