/*
 * Lists, counts, deletes and queues audio held in the Android MediaStore provider, and keeps a
 * now-playing queue and user playlists in app tables reached through DataDB, with downloaded items
 * served by DataDownloadDB. MediaStore reads go through the ContentResolver, and each list method
 * turns cursor rows into MediaLibItem, MediaAlbum, MediaArtist, MediaGenre or MediaPlaylist
 * objects. Songs are tagged with a colon-separated uri whose first part names their source, such
 * as SYS_LIB, SYS_GENRE or SYS_PLAYLIST, and fromUri splits that string to reload the item from
 * the same source. Both database helpers are opened in the constructor and released by close, so
 * an instance should be closed when its caller is finished with it.
 */
package com.pelrirel.music.ringtone.media;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.widget.Toast;

import com.pelrirel.music.ringtone.Tab_Library;
import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonSortHelperClass;
import com.pelrirel.music.ringtone.appcommon.DataDB;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;

import java.io.File;
import java.util.ArrayList;

public class MediaDeviceLibibrary {
	
	/**
	 * Uri prefixes written by the list methods and matched by fromUri; what follows the prefix is
	 * split on ':' into ids.
	 */
	public static String SYS_LIB = "SYS_LIB";
	public static String SYS_GENRE = "SYS_GENRE";
	public static String SYS_PLAYLIST = "SYS_PLAYLIST";
	
	static int selectedPlaylist = -1;
	
	/**
	 * Used for the toast and the playlist dialog; a dialog needs a context that can show windows.
	 */
	private Context context;
	private ContentResolver contentResolver;
	/**
	 * Helper for downloaded items; getSongsList and fromUri hand the DOWNLOADED_* containers and
	 * the DOWN_LIB prefix to it.
	 */
	DataDownloadDB dw;
	/**
	 * Helper owning the nowPlaying, playlists and playlistItems tables used by the queue and
	 * playlist methods.
	 */
	DataDB db;
	
	/**
	 * Both helpers are created per instance, so every instance must be paired with a call to
	 * close.
	 */
	public MediaDeviceLibibrary(Context context)
	{
		this.context = context;
		contentResolver = this.context.getContentResolver();
		dw = new DataDownloadDB(context);
		db = new DataDB(context);
	}
	
	/**
	 * Null checks let close run even if a helper was never assigned.
	 */
	public void close()
	{
		if(dw != null) dw.close();
		if(db != null) db.close();
	}
	
	/**
	 * The filter travels as a Serializable extra under the key "filter", so MediaFilter must stay
	 * serializable and the receiving activity must read that same key.
	 */
	public static void openSongListFor(Context context, MediaFilter filter)
	{
		Intent it = new Intent(context, Tab_Library.class);
		Bundle b = new Bundle();
		b.putSerializable("filter", filter);
		it.putExtras(b);
		context.startActivity(it);
	}
	
	public static void openAlbumListFor(Context context, MediaFilter filter)
	{
	}
	
	/**
	 * Delegates with the album's integer database id turned into the string form the provider
	 * selection expects.
	 */
	public boolean deleteAlbum(MediaAlbum album)
	{
		return deleteAlbum(Integer.toString(album.getDbId()));
	}
	
	/**
	 * Reads the album's songs first, deletes the Albums row, then deletes each song and its file.
	 * Returns true only if the Albums delete removed a row and every song delete succeeded; with
	 * three songs where one file cannot be removed, the album row is gone yet the result is false.
	 */
	public boolean deleteAlbum(String Id)
	{
		boolean ret  = false;
		
		MediaFilter filter = new MediaFilter();
		filter.setContainer(MediaItemCollection.ALBUM);
		filter.setValue(Id);
		
		// A null sort means no ORDER BY; only membership matters here.
		ArrayList<MediaLibItem> getItems = getSongsList(filter, null);
		
		// The id is bound through "?" so it reaches the provider as an argument rather than as SQL
		// text.
		int deletedRowCount = contentResolver.delete(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums._ID + "=?", new String[]{Id});
		// When no album row was removed, the songs are left in place and false is returned.
		if(deletedRowCount != 0)
		{
			if(getItems != null)
			{
				ret = true;
				for (MediaLibItem item : getItems) {
					if(deleteSong(item) == false) ret = false;
				}
			} else ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Removes the MediaStore row by its id, then the file at the stored path. The file is touched
	 * only when the provider reported at least one removed row, and the result is true only when
	 * both steps succeed.
	 */
	public boolean deleteSong(MediaLibItem song)
	{
		int result = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{song.getItemID()});
		if(result > 0)
		{
			File toDelete = new File(song.getFilePath());
			if(toDelete.delete())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Asks the provider for a single row holding COUNT(_id) under the alias "count"; returns 0
	 * when no cursor comes back.
	 */
	public int getArtistCount()
	{
		int ret = 0;
		Cursor c = contentResolver.query(Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"COUNT(" + Audio.Artists._ID +") AS count"}, null, null, null);
		if(c == null)
		{
			
		}
		else if(c.moveToFirst())
		{
			ret = c.getInt(c.getColumnIndex("count"));
			c.close();
		}
		return ret;
	}
	
	/**
	 * Appends one nowPlaying row per item in list order. Text fields pass through safeSQL before
	 * being quoted into the statement, while numeric fields are quoted as they are.
	 */
	public void addToQueue(ArrayList<MediaLibItem> items)
	{
		if(items == null) return;
		
		for (MediaLibItem item : items) {
			String query = "INSERT INTO nowPlaying (albumID,albumName,artitsName,artitsID,bitrate,duration,gender,path,size,trackName) VALUES ('"+item.getAlbumID()+"','"+CommonDefinationsClass.safeSQL(item.getAlbumName())+"','"+CommonDefinationsClass.safeSQL(item.getArtistName())+"','"+item.getArtitsID()+"','"+item.getBitrate()+"','"+item.getDuration()+"','"+CommonDefinationsClass.safeSQL(item.getGenre())+"','"+CommonDefinationsClass.safeSQL(item.getFilePath())+"','"+item.getSize()+"','"+CommonDefinationsClass.safeSQL(item.getTrackName())+"');";
			// A failed insert is swallowed so the remaining items are still queued.
			try {
				db.getWritableDatabase().execSQL(query);
			} catch (Exception e) {
			}
		}
		
		// The toast reports items.size(), the number offered, not the number of inserts that
		// succeeded.
		CommonDefinationsClass.ShowToast(context, items.size() + " item(s) added to queue.", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Removes every row of the queue table.
	 */
	public void clearQueue()
	{
		db.getWritableDatabase().execSQL("DELETE FROM nowPlaying");
	}
	
	/**
	 * Counts distinct genre ids through an aliased COUNT projection; a null or empty cursor yields
	 * 0.
	 */
	public int getGenreCount()
	{
		int count = 0;
		
		Cursor cursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"COUNT(DISTINCT("+MediaStore.Audio.Genres._ID+")) AS count"}, null, null, null);
		if(cursor==null)
		{
			count = 0;
		}
		else if(cursor.moveToFirst())
		{
			count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
		}
		else {
			count = 0;
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Same aliased COUNT pattern over all MediaStore audio rows; yields 0 for a null or empty
	 * cursor.
	 */
	public int getAllSongCount()
	{
		int count = 0;
		
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"COUNT(" + Audio.Media._ID + ") AS count"}, null, null, null);
		if(cursor==null)
		{
			count = 0;
		}
		else if(cursor.moveToFirst())
		{
			count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
		}
		else {
			count = 0;
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Same aliased COUNT pattern over the Albums table.
	 */
	public int getAlbumCount()
	{
		int count = 0;
		
		Cursor cursor = contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"COUNT(" + Audio.Albums._ID + ") AS count"}, null, null, null);
		if(cursor==null)
		{
			count = 0;
		}
		else if(cursor.moveToFirst())
		{
			count = cursor.getInt(cursor.getColumnIndex("count"));
			cursor.close();
		}
		else {
			count = 0;
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Builds an artist's albums in two steps: distinct ALBUM_KEY values are read from the Media
	 * table where ARTIST_KEY matches, then each key is looked up in the Albums table to fill a
	 * MediaAlbum. Keys with no Albums row are skipped, and the list order follows the first
	 * query's sort.
	 */
	public ArrayList<MediaAlbum> getAlbumListForArtits(String artitsId, String addFilter, CommonSortHelperClass sortHelper)
	{
		ArrayList<MediaAlbum> returnItems = new ArrayList<MediaAlbum>();
		// queryVal formats the artist key into the selection text.
		String selectionString = MediaStore.Audio.Media.ARTIST_KEY + " = " + CommonDefinationsClass.queryVal(artitsId);
		
		// An empty addFilter counts as no filter, so no dangling " AND " is appended.
		if(addFilter != null && !addFilter.equals(""))
		{
			selectionString += " AND " + addFilter;
		}
		
		String sortOString = null;
		if(sortHelper != null)
		{
			// NONE and null both leave the order to the provider; any other value appends its
			// toString text after the ALBUM column.
			if(sortHelper == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Media.ALBUM + " " + sortHelper.toString(); 
			}
		} else sortOString = null;
		
		
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {"DISTINCT("+MediaStore.Audio.Media.ALBUM_KEY+") albumKey"},
				selectionString,
				null,
				sortOString
				);
		
		// With no matching rows the cursor is closed and an empty list is returned.
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			do {
				String albumId = cursor.getString(cursor.getColumnIndex("albumKey"));
				// One extra Albums query runs per distinct key, so cost grows with the artist's
				// album count.
				Cursor natCursor = contentResolver.query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
						new String[]{
							MediaStore.Audio.Albums._ID,
							MediaStore.Audio.Albums.ALBUM,
							MediaStore.Audio.Albums.ALBUM_ART,
							MediaStore.Audio.Albums.ALBUM_KEY,
							MediaStore.Audio.Albums.ARTIST,
							MediaStore.Audio.Albums.NUMBER_OF_SONGS
						}, 
						MediaStore.Audio.Albums.ALBUM_KEY + " = " + CommonDefinationsClass.queryVal(albumId), 
						null, 
						null);
				// Only the first Albums row for a key is used.
				if(natCursor.moveToFirst())
				{
					returnItems.add(getAlbumItemFromCursor(natCursor));
				}
				natCursor.close();
				
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		
		
		return returnItems;
	}
	
	/**
	 * Same two-step lookup as the artist version, but the distinct album keys come from the
	 * genre's member uri and addFilter alone forms the selection (null selects every member).
	 */
	public ArrayList<MediaAlbum> getAlbumListForGenre(int genreId, String addFilter, CommonSortHelperClass sortHelper)
	{
		ArrayList<MediaAlbum> returnItems = new ArrayList<MediaAlbum>();
		
		String sortOString = null;
		if(sortHelper != null)
		{
			if(sortHelper == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Media.ALBUM + " " + sortHelper.toString(); 
			}
		} else sortOString = null;
		
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				new String[] {"DISTINCT("+MediaStore.Audio.Media.ALBUM_KEY+") albumKey"},
				addFilter,
				null,
				sortOString
				);
		
		// An empty genre yields an empty list after the cursor is closed.
		if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			do {
				String albumId = cursor.getString(cursor.getColumnIndex("albumKey"));
				Cursor natCursor = contentResolver.query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
						new String[]{
							MediaStore.Audio.Albums._ID,
							MediaStore.Audio.Albums.ALBUM,
							MediaStore.Audio.Albums.ALBUM_ART,
							MediaStore.Audio.Albums.ALBUM_KEY,
							MediaStore.Audio.Albums.ARTIST,
							MediaStore.Audio.Albums.NUMBER_OF_SONGS
						}, 
						MediaStore.Audio.Albums.ALBUM_KEY + " = " + CommonDefinationsClass.queryVal(albumId), 
						null, 
						null);
				if(natCursor.moveToFirst())
				{
					returnItems.add(getAlbumItemFromCursor(natCursor));
				}
				natCursor.close();
				
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return returnItems;
	}
	
	/**
	 * Maps the cursor's current row to a MediaAlbum without moving the cursor. The cursor must
	 * carry all six album columns; both callers project exactly those.
	 */
	private MediaAlbum getAlbumItemFromCursor(Cursor cursor)
	{
		MediaAlbum album = new MediaAlbum();
		
		int album_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int albumArt_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		int albumId_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
		int albumkey_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
		int artist_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
		int numberOfSong_colIndex = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
		
		album.setAlbum(cursor.getString(album_colIndex));
		album.setDbId(cursor.getInt(albumId_colIndex));
		album.setAlbumArt(cursor.getString(albumArt_colIndex));
		album.setAlbumKey(cursor.getString(albumkey_colIndex));
		album.setArtist(cursor.getString(artist_colIndex));
		album.setNumberOfSongs(cursor.getInt(numberOfSong_colIndex));
		
		return album;
	}
	
	/**
	 * Single query over the Albums table; a null selectionFilter lists every album. The cursor is
	 * closed whether or not rows were read, and an empty list is returned when nothing matches.
	 */
	public ArrayList<MediaAlbum> getAlbumList(String selectionFilter, CommonSortHelperClass sortHelper)
	{
		ArrayList<MediaAlbum> returnItems = new ArrayList<MediaAlbum>();
		
		String sortOString = null;
		if(sortHelper != null)
		{
			if(sortHelper == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Media.ALBUM + " " + sortHelper.toString(); 
			}
		} else sortOString = null;
		
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
				new String[]{
						MediaStore.Audio.Albums._ID,
						MediaStore.Audio.Albums.ALBUM,
						MediaStore.Audio.Albums.ALBUM_ART,
						MediaStore.Audio.Albums.ALBUM_KEY,
						MediaStore.Audio.Albums.ARTIST,
						MediaStore.Audio.Albums.NUMBER_OF_SONGS
				}, 
				selectionFilter, 
				null, 
				sortOString);
		if(cursor != null && cursor.moveToFirst())
		{
			do {
				MediaAlbum albumItem = getAlbumItemFromCursor(cursor);
				returnItems.add(albumItem);
			}
			while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		
		return returnItems;
	}
	
	/**
	 * Resolves an album key to its Albums _ID using the first matching row; returns -1 when there
	 * is no cursor or no match.
	 */
	private int getAlbumIdFromAlbumKey(String albumKey)
	{
		int ret = -1;
		Cursor cursor = contentResolver.query(
				Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{Audio.Albums._ID}, 
				Audio.Albums.ALBUM_KEY + " = '" + albumKey + "'",
				null,
				null
				);
		if(cursor == null)
		{
			ret = -1;
		}
		else if(cursor.moveToFirst())
		{
			ret = cursor.getInt(cursor.getColumnIndex(Audio.Albums._ID));
			cursor.close();
		}
		else {
			cursor.close();
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Finds the first of an artist's albums whose ALBUM_ART is not null and turns its key into an
	 * Albums id through getAlbumIdFromAlbumKey; returns -1 when the artist has no album with art.
	 */
	private int getAlbumIdWhichHasArtWorkForArtits(int artistId)
	{
		int ret = -1;
		Cursor cursor = contentResolver.query(
				Audio.Artists.Albums.getContentUri("external", artistId), 
				new String[]{Audio.Artists.Albums.ALBUM_KEY, Audio.Artists.Albums.ALBUM_ART}, 
				Audio.Artists.Albums.ALBUM_ART + " IS NOT NULL", 
				null, 
				null);
		if(cursor == null)
		{
			ret = -1;
		}
		else if(cursor.moveToFirst())
		{
			ret = getAlbumIdFromAlbumKey(cursor.getString(cursor.getColumnIndex(Audio.Artists.Albums.ALBUM_KEY)));
			cursor.close();
		}
		else {
			cursor.close();
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Lists artists from the Artists table, sorted by name unless sort is null or NONE. Besides
	 * the row fields, each artist gets the id of an album with artwork, which costs up to two
	 * extra queries per artist. No rows gives an empty list.
	 */
	public ArrayList<MediaArtist> getArtitsList(String selectionFilter, CommonSortHelperClass sort)
	{
		ArrayList<MediaArtist> returnItems = new ArrayList<MediaArtist>();
		
		String sortOString = null;
		if(sort != null)
		{
			if(sort == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Artists.ARTIST + " " + sort.toString(); 
			}
		} else sortOString = null;
		
		Cursor tArtist = contentResolver.query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 
				new String[]{MediaStore.Audio.Artists._ID,MediaStore.Audio.Artists.ARTIST,
				MediaStore.Audio.Artists.ARTIST_KEY,
				MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
				MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, selectionFilter, null, sortOString
				);
		if(tArtist ==null)
		{
			
		}
		else if(tArtist.moveToFirst())
		{
			// Column indexes are looked up once before the loop since every row shares them.
			int artist_colIndex = tArtist.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);
			int noOfAlbums_colIndex = tArtist.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
			int artitsName_colIndex = tArtist.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
			int noOfTracks_colIndex = tArtist.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
			
			do
			{
				MediaArtist artits = new MediaArtist();
				artits.setDbId(tArtist.getInt( tArtist.getColumnIndex( MediaStore.Audio.Artists._ID ) ));
				artits.setArtist(tArtist.getString(artitsName_colIndex));
				artits.setArtistKey(tArtist.getString(artist_colIndex));
				artits.setNumberOfAlbums(tArtist.getInt(noOfAlbums_colIndex));
				artits.setNumberOfTracks(tArtist.getInt(noOfTracks_colIndex));
				// Stores -1 when no album with artwork exists for this artist.
				artits.setAlbumIDWhichHasArtwork(getAlbumIdWhichHasArtWorkForArtits(tArtist.getInt( tArtist.getColumnIndex( MediaStore.Audio.Artists._ID))));
				returnItems.add(artits);
			} while (tArtist.moveToNext());
			tArtist.close();
		}
		else {
			tArtist.close();
		}
		
		return returnItems;
	}
	
	
	/**
	 * Counts distinct values of the given column among a genre's members, through the member uri.
	 * getGenreList passes "_id" to count songs and ALBUM_KEY to count albums; 0 is returned when
	 * the cursor is null or empty.
	 */
	private int getGenreItemsCount(int genreId, String groupbyString)
	{
		int ret = 0;
		Cursor countCursor = contentResolver.query(
				MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				new String[]{"COUNT(DISTINCT(" + groupbyString + ")) as count"},
				null,
				null,
				null
				);
		if(countCursor==null)
		{
			
		}
		else if(countCursor.moveToFirst())
		{
			ret = countCursor.getInt(countCursor.getColumnIndex("count"));
			countCursor.close();
		}
		else {
			countCursor.close();
		}
		
		return ret;
	}
	
	/**
	 * Reads every member of one genre into MediaLibItems tagged with GENRES and a uri of the form
	 * SYS_GENRE:itemId:genreId, for example "SYS_GENRE:42:7". Returns null, not an empty list,
	 * when the cursor is null or has no rows, and getSongsList passes that null on.
	 */
	private ArrayList<MediaLibItem> getSongListForGenre(int genreId, CommonSortHelperClass sort)
	{
		ArrayList<MediaLibItem> returnItems = null;
		
		ArrayList<MediaLibItem> gItems = new ArrayList<MediaLibItem>();
		
		String sortOString = null;
		if(sort != null)
		{
			if(sort == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Media.TITLE + " " + sort.toString(); 
			}
		} else sortOString = null;
		
		// A null projection returns every column, so the Media column names below resolve against
		// the member rows.
		Cursor genreSongCursor = contentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				null,
				null, 
				null, 
				sortOString);
		if(genreSongCursor != null)
		{
			if(genreSongCursor.moveToFirst())
			{
				int title_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int duration_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int album_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int albumId_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int artits_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int artitsId_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
				int id_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int filePath_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				do
				{
					MediaLibItem gItem = new MediaLibItem();
					gItem.setTrackName(genreSongCursor.getString(title_colIndex));
					gItem.setAlbumName(genreSongCursor.getString(album_colIndex));
					gItem.setAlbumID(genreSongCursor.getInt(albumId_colIndex));
					gItem.setArtitsName(genreSongCursor.getString(artits_colIndex));
					gItem.setArtitsID(genreSongCursor.getInt(artitsId_colIndex));
					gItem.setDuration(genreSongCursor.getString(duration_colIndex));
					gItem.setParent(MediaItemCollection.GENRES);
					gItem.setItemID(Integer.toString(genreSongCursor.getInt(id_colIndex)));
					gItem.setFilePath(genreSongCursor.getString(filePath_colIndex));
					gItem.setGenreID(genreId);
					gItem.setUri(SYS_GENRE + ":" + gItem.getItemID() + ":" + genreId);
					gItems.add(gItem);
				}
				while(genreSongCursor.moveToNext());
				genreSongCursor.close();
				returnItems = gItems;
			}else { genreSongCursor.close();}
		}
		
		return returnItems;
	}
	
	/**
	 * Loads a single genre member by its media _ID bound through "?", building the item the same
	 * way getSongListForGenre does; returns null when the id is not a member of that genre.
	 */
	private MediaLibItem getSongFromGenreList(String itemId, int genreId)
	{
		MediaLibItem returnItems = null;
		
		Cursor genreSongCursor = contentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				null,
				MediaStore.Audio.Media._ID + " = ?", 
				new String[]{itemId}, 
				null);
		
		if(genreSongCursor != null)
		{
			if(genreSongCursor.moveToFirst())
			{
				int title_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int duration_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
				int album_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
				int albumId_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
				int artits_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				int artitsId_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
				int id_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media._ID);
				int filePath_colIndex = genreSongCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				returnItems = new MediaLibItem();
				returnItems.setTrackName(genreSongCursor.getString(title_colIndex));
				returnItems.setAlbumName(genreSongCursor.getString(album_colIndex));
				returnItems.setAlbumID(genreSongCursor.getInt(albumId_colIndex));
				returnItems.setArtitsName(genreSongCursor.getString(artits_colIndex));
				returnItems.setArtitsID(genreSongCursor.getInt(artitsId_colIndex));
				returnItems.setDuration(genreSongCursor.getString(duration_colIndex));
				returnItems.setParent(MediaItemCollection.GENRES);
				returnItems.setItemID(Integer.toString(genreSongCursor.getInt(id_colIndex)));
				returnItems.setFilePath(genreSongCursor.getString(filePath_colIndex));
				returnItems.setGenreID(genreId);
				returnItems.setUri(SYS_GENRE + ":" + returnItems.getItemID() + ":" + genreId);
				genreSongCursor.close();
			}else { genreSongCursor.close();}
		}
		
		return returnItems;
	}
	
	/**
	 * Lists genres sorted by name unless sort is null or NONE. Each genre costs one count query
	 * for its songs, and a second for its albums only when it has members, so empty genres are
	 * left out.
	 */
	public ArrayList<MediaGenre> getGenreList(CommonSortHelperClass sort) {
		ArrayList<MediaGenre> returnItems = new ArrayList<MediaGenre>();
		
		String sortOString = null;
		if(sort != null)
		{
			if(sort == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = MediaStore.Audio.Genres.NAME + " " + sort.toString(); 
			}
		} else sortOString = null;
		
		Cursor genreCursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
				null,
				null,
				sortOString);
		
		if(genreCursor != null)
		{
			if(genreCursor.moveToFirst())
			{
				// Prepare to loop through the cursor
		        // Get a column index
		        int rowNameIndex = genreCursor.getColumnIndex(MediaStore.Audio.Genres.NAME);
		        int rowIdIndex = genreCursor.getColumnIndex(MediaStore.Audio.Genres._ID);
		        do
		        {
		        	// Genres._ID is "_id", which on the member uri counts member songs.
		        	int itemCount = getGenreItemsCount(genreCursor.getInt(rowIdIndex), MediaStore.Audio.Genres._ID);
		        	// only genres that have members are listed
		        	if(itemCount > 0)
		        	{
		        		MediaGenre gItem = new MediaGenre();
			        	gItem.setName(genreCursor.getString(rowNameIndex));
			        	gItem.setDbID(genreCursor.getInt(rowIdIndex));
			        	gItem.setAlbumCount(getGenreItemsCount(genreCursor.getInt(rowIdIndex), MediaStore.Audio.Genres.Members.ALBUM_KEY));
			        	gItem.setSongCount(itemCount);
			        	returnItems.add(gItem);
		        	}
		        	
		        }
		        while(genreCursor.moveToNext());
		        
		        genreCursor.close();
			}
			else
			{
				genreCursor.close();
			}
		}
		
		return returnItems;
	}
	
	/**
	 * Rebuilds a queue entry from the nowPlaying row with this id; returns null when the row is
	 * absent.
	 */
	public MediaLibItem getSongFromQueue(int id)
	{
		MediaLibItem returnItems = null;
		Cursor songsCursor = db.getReadableDatabase().rawQuery("SELECT * FROM nowPlaying WHERE id = " + Integer.toString(id), null);
		if(songsCursor != null)
		{
			if(songsCursor.moveToFirst())
			{
				returnItems = new MediaLibItem();
				returnItems.setTrackName(songsCursor.getString(songsCursor.getColumnIndex("trackName")));
				// albumID is stored as text, so it is parsed back; Integer.parseInt throws if the
				// stored value is not a plain integer.
				returnItems.setAlbumID(Integer.parseInt(songsCursor.getString(songsCursor.getColumnIndex("albumID"))));
				returnItems.setAlbumName(songsCursor.getString(songsCursor.getColumnIndex("albumName")));
				returnItems.setArtitsName(songsCursor.getString(songsCursor.getColumnIndex("artitsName")));
				returnItems.setBitrate(songsCursor.getString(songsCursor.getColumnIndex("bitrate")));
				returnItems.setDuration(songsCursor.getString(songsCursor.getColumnIndex("duration")));
				returnItems.setFilePath(songsCursor.getString(songsCursor.getColumnIndex("path")));
				returnItems.setGenre(songsCursor.getString(songsCursor.getColumnIndex("gender")));
				returnItems.setSize(songsCursor.getString(songsCursor.getColumnIndex("size")));
				returnItems.setOrderId(songsCursor.getInt(songsCursor.getColumnIndex("orderId")));
				returnItems.setItemID(Integer.toString(songsCursor.getInt(songsCursor.getColumnIndex("id"))));
				returnItems.setParent(MediaItemCollection.PRIMARY_QUEUE);
				// The uri uses the SYS_LIB prefix with the queue row id.
				returnItems.setUri(SYS_LIB + ":" + returnItems.getItemID());
				songsCursor.close();
			}else { songsCursor.close();}
		}
		
		return returnItems;
	}
	
	/**
	 * Picks the source from the filter's container. ALL uses an empty selection, while ALBUM,
	 * ARTITS and SONG_IN_LIBRARY compare one MediaStore column with the filter value inserted as
	 * raw text. GENRES, PLAYLIST and the two DOWNLOADED containers return early from other methods
	 * and may return null. Any other container leaves the selection null, which matches every row.
	 */
	public ArrayList<MediaLibItem> getSongsList(MediaFilter filter, CommonSortHelperClass sort) {
		
		String queryString = null;
		
		if(filter.getContainer() == MediaItemCollection.ALL)
		{
			queryString = "";
		}
		
		if(filter.getContainer() == MediaItemCollection.ALBUM)
		{
			queryString = MediaStore.Audio.Media.ALBUM_ID + " = " + filter.getValue();
		}
		
		if(filter.getContainer() == MediaItemCollection.ARTITS)
		{
			queryString = MediaStore.Audio.Media.ARTIST_ID + " = " + filter.getValue();
		}
		
		if(filter.getContainer() == MediaItemCollection.SONG_IN_LIBRARY)
		{
			queryString = MediaStore.Audio.Media._ID + " = " + filter.getValue();
		}
		
		// The value must parse as an integer for GENRES and PLAYLIST, or Integer.parseInt throws.
		if(filter.getContainer() == MediaItemCollection.GENRES)
		{
			return getSongListForGenre(Integer.parseInt(filter.getValue()), sort);
		}
		else
		if(filter.getContainer() == MediaItemCollection.PLAYLIST)
		{
			return getItemsForPlayList(Integer.parseInt(filter.getValue()), sort);
		}
		else if(filter.getContainer() == MediaItemCollection.DOWNLOADED_ALL)
		{
			return dw.getItems(filter, sort);
		}
		else if(filter.getContainer() == MediaItemCollection.DOWNLOADED_SONG)
		{
			return dw.getItem(filter.getValue());
		}
		
		// From here on the result is never null; no rows gives an empty list.
		ArrayList<MediaLibItem> returnItems = new ArrayList<MediaLibItem>();
		
		Cursor cursor = null;
		Uri allSongsUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String [] projection = { MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID,MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE,MediaStore.Audio.Media.YEAR,MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.Media.DATA};
		
		// apply the given filter to selectionString
		if(filter.getExtraFilterString()!= null)
		{
			if(queryString == null) queryString = "";
			if(queryString.equals("")) 
			{
				queryString = filter.getExtraFilterString();
			}
			else {
				queryString += " AND " + filter.getExtraFilterString();
			}
		}
		
		String sortOString = null;
		if(sort != null)
		{
			if(sort == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				// Library songs sort by TITLE followed by the sort's toString text.
				sortOString = MediaStore.Audio.Media.TITLE + " " + sort.toString(); 
			}
		}
		else
		{
			sortOString = null;
		}
		
		cursor = contentResolver.query(allSongsUri, projection, queryString, null, sortOString);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				int title_colIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
				int id_colIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
				
				do
				{
					// The id is read as a long and stored as text, so the uri "SYS_LIB:<id>"
					// matches the SONG_IN_LIBRARY lookup in fromUri.
					long thisId = cursor.getLong(id_colIndex);
					MediaLibItem thisItem = new MediaLibItem();
					thisItem.setTrackName(cursor.getString(title_colIndex));
					thisItem.setAlbumName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					thisItem.setArtitsName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					thisItem.setDuration(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					thisItem.setAlbumID(cursor.getInt((cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))));
					thisItem.setItemID(Long.toString(thisId));
					thisItem.setParent(MediaItemCollection.LIBRARY);
					thisItem.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
					thisItem.setUri(SYS_LIB + ":" + thisItem.getItemID());
					
					returnItems.add(thisItem);
				} 
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return returnItems;
	}
	
	/**
	 * Reads every playlist with a correlated subquery counting its playlistItems rows as
	 * itemCount. Returns null, not an empty list, when there are no playlists, and
	 * addItemsToPlaylist checks for that.
	 */
	public ArrayList<MediaPlaylist> getPlayLists(){
		ArrayList<MediaPlaylist> playlists = null;
		String query = "SELECT *,(SELECT COUNT(id) FROM playlistItems WHERE playlist_id = playlists.id) as itemCount FROM playlists";
		Cursor cur = db.getReadableDatabase().rawQuery(query, null);
		if(cur!= null)
		{
			if(!cur.moveToFirst())
			{
				cur.close();
			}
			else
			{
				playlists = new ArrayList<MediaPlaylist>();
				do {
					MediaPlaylist playlist = new MediaPlaylist();
					playlist.setPlayListName(cur.getString(cur.getColumnIndex("playlistName")));
					playlist.setPlayListID(cur.getInt(cur.getColumnIndex("id")));
					playlist.setNumberOfSongs(cur.getInt(cur.getColumnIndex("itemCount")));
					playlists.add(playlist);
				} while(cur.moveToNext());
				
				cur.close();
			}
		}
		return playlists;
	}
	
	public void deletePlaylist(MediaPlaylist playList)
	{
		deletePlaylist(String.valueOf(playList.getPlayListID()));
	}
	
	/**
	 * Removes the playlist row and then its items, each with the id bound as an argument; the two
	 * statements run separately.
	 */
	public void deletePlaylist(String Id)
	{
		db.getWritableDatabase().execSQL("DELETE FROM playlists WHERE id = ?", new Object[]{Id});
		db.getWritableDatabase().execSQL("DELETE FROM playlistItems WHERE playlist_id = ?", new Object[]{Id});
	}
	
	public void deleteFromPlaylist(MediaLibItem item)
	{
		deleteFromPlaylist(item.getItemID());
	}
	
	/**
	 * Id is the playlistItems row id, which getItemsForPlayList stores as the item id, not the
	 * MediaStore song id.
	 */
	public void deleteFromPlaylist(String Id)
	{
		db.getWritableDatabase().execSQL("DELETE FROM playlistItems WHERE id = ?", new Object[]{Id});
	}
	
	/**
	 * Shows a dialog of playlist names and inserts the items only after the user picks one, so
	 * this method returns before anything is written. The click index maps straight into playlists
	 * because the names array was filled in the same order. When no playlists exist the names
	 * array stays null and the dialog offers no choices.
	 */
	public void addItemsToPlaylist(final ArrayList<MediaLibItem> items){
		// display dialog for playlist choose...
		if(items == null) return;
		final ArrayList<MediaPlaylist> playlists = getPlayLists();
		CharSequence[] mNames = null;
		if(playlists != null)
		{
			mNames = new CharSequence[playlists.size()];
			for (int i = 0; i < playlists.size(); i++) {
				mNames[i] = playlists.get(i).getPlayListName();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Select playlist");
		builder.setItems(mNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				for (MediaLibItem itm : items) {
					// add to playlist
					String query = "INSERT INTO playlistItems (albumID,albumName,artitsName,artitsID,bitrate,duration,gender,path,size,trackName,playlist_id) VALUES ('"+itm.getAlbumID()+"','"+CommonDefinationsClass.safeSQL(itm.getAlbumName())+"','"+CommonDefinationsClass.safeSQL(itm.getArtistName())+"','"+itm.getArtitsID()+"','"+itm.getBitrate()+"','"+itm.getDuration()+"','"+CommonDefinationsClass.safeSQL(itm.getGenre())+"','"+CommonDefinationsClass.safeSQL(itm.getFilePath())+"','"+itm.getSize()+"','"+CommonDefinationsClass.safeSQL(itm.getTrackName())+"','"+playlists.get(item).getPlayListID()+"');";
					try {
						db.getWritableDatabase().execSQL(query);
					} catch (Exception e) {}
				}
				CommonDefinationsClass.ShowToast(context, items.size() + " items(s) added to playlist.", Toast.LENGTH_SHORT);
			}
		});
		builder.show();
	}
	
	/**
	 * Loads one playlist's rows, tagged PLAYLIST with uri SYS_PLAYLIST:rowId. With a sort other
	 * than NONE the query becomes "SELECT * FROM playlistItems WHERE playlist_id = 3 ORDER BY
	 * trackName " plus the sort's toString. Returns null when the playlist has no rows.
	 */
	public ArrayList<MediaLibItem> getItemsForPlayList(int playListId, CommonSortHelperClass sort){
		ArrayList<MediaLibItem> returnItems = null;
		
		ArrayList<MediaLibItem> gItems = new ArrayList<MediaLibItem>();
		
		String sortOString = null;
		if(sort != null)
		{
			if(sort == CommonSortHelperClass.NONE)
			{
				sortOString = null;
			}
			else
			{
				sortOString = " ORDER BY trackName " + sort.toString(); 
			}
		} else sortOString = null;
		
		String query = "SELECT * FROM playlistItems WHERE playlist_id = " + Integer.toString(playListId);
		
		if(sortOString!=null) query += sortOString;
		
		Cursor cursor = db.getReadableDatabase().rawQuery(query, null);
		if(cursor != null)
		{
			if(!cursor.moveToFirst())
			{
				cursor.close();
			}
			else
			{
				do
				{
					MediaLibItem item = new MediaLibItem();
					item.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
					// albumID is held as text and parsed back; a non-integer value makes
					// Integer.parseInt throw.
					item.setAlbumID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("albumID"))));
					item.setAlbumName(cursor.getString(cursor.getColumnIndex("albumName")));
					item.setArtitsName(cursor.getString(cursor.getColumnIndex("artitsName")));
					item.setBitrate(cursor.getString(cursor.getColumnIndex("bitrate")));
					item.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
					item.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
					item.setGenre(cursor.getString(cursor.getColumnIndex("gender")));
					item.setSize(cursor.getString(cursor.getColumnIndex("size")));
					item.setParent(MediaItemCollection.PLAYLIST);
					item.setItemID(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
					item.setUri(SYS_PLAYLIST + ":" + item.getItemID());
					
					gItems.add(item);
				}
				while(cursor.moveToNext());
				cursor.close();
				returnItems = gItems;
			}
		}
		
		return returnItems;
	}
	
	/**
	 * Loads one playlistItems row by its id, bound through "?"; null when the row is missing.
	 * Fills the same fields as getItemsForPlayList.
	 */
	public MediaLibItem getSongFromPlayListTable(String Id)
	{
		MediaLibItem item = null;
		
		String query = "SELECT * FROM playlistItems WHERE id = ?";
		
		Cursor cursor = db.getReadableDatabase().rawQuery(query, new String[]{Id});
		if(cursor != null)
		{
			if(!cursor.moveToFirst())
			{
				cursor.close();
			}
			else
			{
				item = new MediaLibItem();
				item.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
				item.setAlbumID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("albumID"))));
				item.setAlbumName(cursor.getString(cursor.getColumnIndex("albumName")));
				item.setArtitsName(cursor.getString(cursor.getColumnIndex("artitsName")));
				item.setBitrate(cursor.getString(cursor.getColumnIndex("bitrate")));
				item.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
				item.setFilePath(cursor.getString(cursor.getColumnIndex("path")));
				item.setGenre(cursor.getString(cursor.getColumnIndex("gender")));
				item.setSize(cursor.getString(cursor.getColumnIndex("size")));
				item.setParent(MediaItemCollection.PLAYLIST);
				item.setItemID(Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))));
				item.setUri(SYS_PLAYLIST + ":" + item.getItemID());
				cursor.close();
			}
		}
		
		return item;
	}
	
	/**
	 * Inserts a playlist with the name bound as an argument. Returns the exception message if the
	 * insert throws, otherwise the empty string err started with.
	 */
	public String addNewPlaylist(String playListName)
	{
		String err = "";
		String query = "INSERT INTO playlists (playlistName) VALUES (?)";
		try {
			db.getWritableDatabase().execSQL(query, new Object[]{playListName});
		} catch (Exception e) {
			err = e.getMessage();
		}
		return err;
	}
	
	/**
	 * COUNT has no alias, so the value is read from column 0; returns 0 on a null or empty cursor.
	 */
	public int getPlaylistCount(){
		int ret = 0;
		
		Cursor countCursor = db.getWritableDatabase().rawQuery("SELECT COUNT(id) FROM playlists", null);
		
		if(countCursor==null)
		{
			
		}
		else if(countCursor.moveToFirst())
		{
			ret = countCursor.getInt(0);
			countCursor.close();
		}
		else {
			countCursor.close();
		}
		
		return ret;
	}
	
	/**
	 * Reverses the uri scheme: the string is split on ':' and the first part chooses the source.
	 * "SYS_GENRE:42:7" gives parts {SYS_GENRE, 42, 7} and loads member 42 of genre 7, while
	 * "SYS_LIB:42" goes through getSongsList with SONG_IN_LIBRARY. A prefix that matches no branch
	 * returns null, and a uri with fewer parts than its branch reads throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MediaLibItem fromUri(String uri)
	{
		MediaLibItem item = null;
		String[] parts = uri.split(":");
		MediaFilter fil = new MediaFilter();
		if(parts[0].equals(SYS_LIB)) {
			fil.setValue(parts[1]);
			fil.setContainer(MediaItemCollection.SONG_IN_LIBRARY);
			ArrayList<MediaLibItem> items = getSongsList(fil, null);
			// getSongsList may return an empty list, so the first element is taken only when one
			// exists.
			if(items != null && !items.isEmpty()) item = items.get(0);
		}
		else if(parts[0].equals(SYS_GENRE)) {
			item = getSongFromGenreList(parts[1], Integer.parseInt(parts[2]));
		}
		else if(parts[0].equals(SYS_PLAYLIST)){
			// parts[1] is the playlistItems row id.
			item = getSongFromPlayListTable(parts[1]);
		}
		else if(parts[0].equals(DataDownloadDB.DOWN_LIB)){
			// Downloaded items come back as a list, of which the first element is used.
			ArrayList<MediaLibItem> items = dw.getItem(parts[1]);
			if(items != null && !items.isEmpty()) item = items.get(0);
		}
		return item;
	}

}
