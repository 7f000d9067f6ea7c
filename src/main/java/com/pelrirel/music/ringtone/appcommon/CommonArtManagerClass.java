package com.pelrirel.music.ringtone.appcommon;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads an album's art from the media provider.
 */
public class CommonArtManagerClass {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The art scaled to the given size, or null when the album has none.
	 */
	public Bitmap getAlbumArt(Context context, int albumId, int width, int height) {
		try {
			InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
			Bitmap art = BitmapFactory.decodeStream(in);
			in.close();
			return art == null ? null : Bitmap.createScaledBitmap(art, width, height, true);
		} catch (Exception e) {
			return null;
		}
	}
}
