// Stand-in for Android's media provider (authority "media"), which the host here lacks: audio
// media, albums, artists, an artist's albums, genres, a genre's members and album art, over
// SQLite. Runs and tests fill it by insert, as the system's media scanner would.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Reads go through source and writes through table, both picked by the third path segment; idWhere
 * narrows either one to the row of a trailing id. Inserting audio also makes the album and artist
 * rows it names.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so every row is lost with this provider, unlike
		// Android's media provider, which keeps its data across runs.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " _display_name TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
				+ " album_key TEXT, duration INTEGER, year INTEGER, _size INTEGER, mime_type TEXT, is_ringtone INTEGER,"
				+ " is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT,"
				+ " artist TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT, artist_key TEXT)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
				+ " genre_id INTEGER)");
		return true;
	}

	private static final String ALBUMS = "(SELECT albums.*, (SELECT COUNT(*) FROM audio WHERE album_id = albums._id)"
			+ " AS numsongs FROM albums)";

	/** The rows a uri names, as a table or sub-select to read from. */
	private String source(Uri uri) {
		List<String> p = uri.getPathSegments(); // volume, "audio", kind[, id, sub]
		String kind = p.get(2);
		if (kind.equals("media")) return "audio";
		if (kind.equals("albums")) return ALBUMS;
		if (kind.equals("artists") && p.size() > 4) return "(SELECT * FROM " + ALBUMS
				+ " WHERE _id IN (SELECT album_id FROM audio WHERE artist_id = " + Long.parseLong(p.get(3)) + "))";
		if (kind.equals("artists")) return "(SELECT artists.*, (SELECT COUNT(DISTINCT album_id) FROM audio"
				+ " WHERE artist_id = artists._id) AS number_of_albums, (SELECT COUNT(*) FROM audio"
				+ " WHERE artist_id = artists._id) AS number_of_tracks FROM artists)";
		if (kind.equals("genres") && p.size() > 4) return "(SELECT audio.*, genre_members.genre_id, audio._id AS audio_id"
				+ " FROM audio JOIN genre_members ON audio._id = genre_members.audio_id WHERE genre_members.genre_id = "
				+ Long.parseLong(p.get(3)) + ")";
		if (kind.equals("genres")) return "genres";
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	/** The table that inserts, updates and deletes on a uri go to. */
	private String table(Uri uri) {
		List<String> p = uri.getPathSegments();
		String kind = p.get(2);
		if (kind.equals("media")) return "audio";
		if (kind.equals("genres") && p.size() > 4) return "genre_members";
		return kind;
	}

	/** The row a uri ending in an id (media/<id>, albums/<id>, ...) names, or every row. */
	private String idWhere(Uri uri) {
		List<String> p = uri.getPathSegments();
		return p.size() == 4 ? "_id = " + Long.parseLong(p.get(3)) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(source(uri));
		builder.appendWhere(DatabaseUtils.concatenateWhere("1", idWhere(uri)));
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues row = new ContentValues(values);
		if (table.equals("audio")) {
			String album = row.getAsString("album");
			String artist = row.getAsString("artist");
			if (album != null) {
				// The keys here are only the lowercased name, unlike Android's, which builds keys
				// with its own collation; so album "Hits" and album "hits" share one row.
				row.put("album_key", album.toLowerCase());
				row.put("album_id", idFor("albums", "album", album, artist));
			}
			if (artist != null) {
				row.put("artist_key", artist.toLowerCase());
				row.put("artist_id", idFor("artists", "artist", artist, null));
			}
		} else if (table.equals("genre_members")) {
			row.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		long id = db.insert(table, null, row);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	/** The album or artist row of that name, made when it is new. */
	private long idFor(String table, String column, String name, String artist) {
		String key = name.toLowerCase();
		Cursor c = db.query(table, new String[] { "_id" }, column + "_key = ?", new String[] { key }, null, null, null);
		try {
			if (c.moveToFirst()) return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues row = new ContentValues();
		row.put(column, name);
		row.put(column + "_key", key);
		if (artist != null) row.put("artist", artist);
		return db.insert(table, null, row);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, DatabaseUtils.concatenateWhere(selection, idWhere(uri)), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), DatabaseUtils.concatenateWhere(selection, idWhere(uri)), selectionArgs);
	}

	/** A media row's mime type, as RingtoneManager asks for it. */
	@Override
	public String getType(Uri uri) {
		Cursor c = db.query("audio", new String[] { "mime_type" }, "_id = ?", new String[] { uri.getLastPathSegment() },
				null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** albumart/<album id>: the file that the album's album_art names. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = db.query("albums", new String[] { "album_art" }, "_id = ?",
				new String[] { uri.getLastPathSegment() }, null, null, null);
		try {
			if (c.moveToFirst() && c.getString(0) != null) {
				return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} finally {
			c.close();
		}
		throw new FileNotFoundException("No album art for " + uri);
	}
}
