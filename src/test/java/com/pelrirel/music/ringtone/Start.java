/*
 * Prepares the host with two update descriptors and three songs, then starts Main. It prints each
 * tab's label, the texts of every row in that tab's first visible list, and whether the
 * now-playing bar is shown. It then lays out the Library tab at 480×800, draws it into a bitmap
 * saved as a PNG, and stops the update server.
 */
package com.pelrirel.music.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start (README): Main under Robolectric with the host's part done by Host. Prints the tabs
 * and their lists and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		// The descriptors are written into the served folder before Main starts, so they are
		// already in place when Main starts up; both point at the loopback address.
		Files.writeString(new File(Host.updateFolder, "RingTone_V12.xml").toPath(),
				"<items><item><socet>0</socet><url>http://127.0.0.1/</url></item></items>");
		Files.writeString(new File(Host.updateFolder, "NewProgram.xml").toPath(),
				"<items><item><msgtitle>-</msgtitle><socet>0</socet><url>http://127.0.0.1/</url></item></items>");
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		Host.addSong(new File(music, "Morning.mp3"), "Morning", "The Larks", "Dawn", 96000);
		Host.addSong(new File(music, "Evening.mp3"), "Evening", "The Owls", "Dusk", 64000);
		Host.addSong(new File(music, "Voice.mp3"), "Voice", "Me", "Notes", 32000);

		Main main = Host.startMain(new Intent(Intent.ACTION_MAIN)).get();
		System.out.println("Main: " + main.getTitle());
		// Kept from the loop so the Library tab can be drawn once every tab has been started.
		Activity library = null;
		for (int i = 0; i < 4; i++) {
			View indicator = shadowOf(Host.tab(i)).getIndicatorAsView();
			System.out.println("Tab " + i + ": " + ((TextView) indicator.findViewById(R.id.tabsText)).getText());
			Activity tab = Host.startTab(i);
			if (i == 0) library = tab;
			ListView list = findList(tab.getWindow().getDecorView());
			// A tab with no visible list gives null and prints no rows.
			for (int row = 0; list != null && row < list.getAdapter().getCount(); row++) {
				View v = list.getAdapter().getView(row, null, list);
				System.out.println("    " + texts(v));
			}
		}
		System.out.println("Now-playing bar shown: " + (main.findViewById(R.id.nowPlayingLayout).getVisibility() == View.VISIBLE));

		View screen = library.getWindow().getDecorView();
		// Measure and layout run twice so that sizes depending on the first layout can settle
		// before drawing.
		for (int pass = 0; pass < 2; pass++) {
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot of the Library tab: " + png.getAbsolutePath());
		// The server is stopped and its static field set to null at the end of the run.
		Host.updateServer.stop();
		Host.updateServer = null;
	}

	/**
	 * Depth-first search that tests a view before its children and returns the first visible
	 * ListView. An invisible ListView's own children are still searched.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/**
	 * Joins the text of every TextView under v in depth-first order, each followed by a space;
	 * other leaf views add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) s.append(texts(g.getChildAt(i)));
		}
		return s.toString();
	}
}
