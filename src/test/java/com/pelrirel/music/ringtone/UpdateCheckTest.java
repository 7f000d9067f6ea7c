/*
 * Starts Main under Robolectric after writing update XML files into Host.updateFolder, then finds
 * the alert dialogs it shows by title and clicks their buttons. Host.idle runs queued work after
 * each click, so the opened link or the remembered choice can be checked on the next start. A
 * socet of 0 shows no new-version dialog, and a NewProgram entry stays away once it has been
 * opened or closed with its box ticked.
 */
package com.pelrirel.music.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private void serve(String name, String xml) throws Exception {
		Files.writeString(new File(Host.updateFolder, name).toPath(), xml);
	}

	private AlertDialog dialog(String title) {
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last dialog that is still showing and whose title matches exactly, so a
			// dialog already closed by an earlier click is skipped; gives null when none matches.
			if (d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found = (AlertDialog) d;
		}
		return found;
	}

	private Main start() {
		return Host.startMain(new Intent()).get();
	}

	@Test
	public void newVersionDialogOpensTheUrl() throws Exception {
		serve("RingTone_V12.xml", "<r><item><socet>1</socet><url>http://127.0.0.1/new</url></item></r>");
		Main main = start();
		dialog("New Version").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/new", opened.getDataString());

		// Host.setUp runs again so the second start begins the way a new test would.
		Host.setUp();
		serve("RingTone_V12.xml", "<r><item><socet>0</socet><url>http://127.0.0.1/new</url></item></r>");
		start();
		assertNull(dialog("New Version"));
	}

	@Test
	public void newProgramDialogIsRememberedByOpenOrATickedClose() throws Exception {
		String xml = "<r><item><msgtitle>Alarm Clock</msgtitle><socet>%d</socet><url>http://127.0.0.1/app</url></item></r>";
		serve("NewProgram.xml", String.format(xml, 3));
		Main main = start();
		// The title carries a space on each side, because dialogs are matched on their exact text.
		dialog(" Alarm Clock ").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("http://127.0.0.1/app", shadowOf(main).getNextStartedActivity().getDataString());
		start();
		assertNull("opened once, it stays away", dialog(" Alarm Clock "));

		// Changing socet from 3 to 4 brings the dialog back, and closing it without the tick does
		// not keep it away on the next start.
		serve("NewProgram.xml", String.format(xml, 4));
		start();
		dialog(" Alarm Clock ").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		start();
		AlertDialog again = dialog(" Alarm Clock ");
		((CheckBox) shadowOf(again).getView()).setChecked(true);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		start();
		assertNull("closed with the box ticked, it stays away", dialog(" Alarm Clock "));
	}

	@Test
	public void aMissingOrMalformedFileShowsNoDialog() throws Exception {
		start();
		// The first start has no files, and these two are cut short or lack their fields; in every
		// case no dialog shows and Main still reaches tab 3.
		serve("RingTone_V12.xml", "<r><item><socet>x");
		serve("NewProgram.xml", "<r><item></item></r>");
		start();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertNotNull("Main went on to its tabs", Host.tab(3));
	}

	@Test
	public void aScreenClosedBeforeTheAnswerGetsNoDialog() throws Exception {
		Main main = start();
		serve("RingTone_V12.xml", "<r><item><socet>1</socet><url>http://127.0.0.1/new</url></item></r>");
		serve("NewProgram.xml", "<r><item><msgtitle>Alarm Clock</msgtitle><socet>3</socet><url>http://127.0.0.1/app</url></item></r>");
		// getReklam is called by hand and Main is finished before Host.idle lets the pending work
		// run, so nothing may be shown afterward.
		main.getReklam();
		main.finish();
		Host.idle();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}
}
