/*
 * Checks that a freshly started Main shows four tab indicators labelled Library, Playlist, Merge
 * and Ringtones in that order, and that the now-playing bar starts hidden because nothing has
 * played yet.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void startsWithFourTabsAndTheBarHidden() {
		Main main = Host.startMain(new Intent()).get();
		String[] titles = { "Library", "Playlist", "Merge", "Ringtones" };
		for (int i = 0; i < 4; i++) {
			// Each indicator is taken as a view, and its tabsText label is compared with the title
			// at the same index.
			View indicator = shadowOf(Host.tab(i)).getIndicatorAsView();
			assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString());
		}
		assertEquals(View.GONE, main.findViewById(R.id.nowPlayingLayout).getVisibility());
	}
}
