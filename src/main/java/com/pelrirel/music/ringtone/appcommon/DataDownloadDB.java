/*
 * Keeps a local SQLite library of downloaded audio files and maps its rows to MediaLibItem objects
 * for the app's lists. Rows come from scanDirectory, which empties the files table and then
 * inserts one row per mp3 found in a folder, or from addToFileList and addToFileRingtoned for
 * single files. Each insert first sends a media-scanner broadcast for the file. Queries go through
 * toLibraryItemList or toLibraryItemListIDS, which consume and close the cursor and build item
 * URIs as DOWN_LIB plus the row ID. Changing the schema version in the short constructor drops
 * both tables, so stored rows are lost.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelrirel.music.ringtone.formcommon.MediaItem;
import com.pelrirel.music.ringtone.media.MediaFilter;
import com.pelrirel.music.ringtone.media.MediaLibItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class DataDownloadDB extends SQLiteOpenHelper {
    static final String filesTable = "libItems";
    static final String colFileID = "fileID";
    static final String colPlaylistUniqueID = "playlistID";
    static final String colPath = "filePath";
    static final String colArtits = "artistName";
    public static final String colTrackName = "trackName";
    static final String colAlbum = "albumName";
    static final String colGenre = "fileGenre";
    static final String colYear = "fileYear";
    static final String colMins = "duration";
    static final String colMb = "filemb";
    static final String colKbps = "filekbps";
    static final String dbName = "media_library";
    static final String playlistTable = "playlist";
    static final String colPlaylistName = "playlistName";
    static final String colPlayListRecordCount = "recordCount";
    static final String colPlaylistID = "listID";
    /**
     * Held for the media-scanner broadcasts and for the second helper that scanDirectory opens.
     */
    private Context context = null;

    /**
     * Prefix of every item URI and ID string built here, so row 5 becomes "DOWNLOAD_TABLE:5".
     */
    public static String DOWN_LIB = "DOWNLOAD_TABLE";



    public DataDownloadDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public DataDownloadDB(Context context) {
        // Version 7 is what triggers onUpgrade on devices holding an older database file.
        super(context, DataDownloadDB.dbName, null, 7);

        this.context = context;
    }

    private void createDatabase(SQLiteDatabase db)
    {
        // Any SQL error is swallowed, so a failed create leaves the tables missing and later
        // queries fail inside their own handlers.
        try {

            db.execSQL("CREATE TABLE " + playlistTable + " (" + colPlaylistUniqueID + " INTEGER PRIMARY KEY , "
                    + colPlaylistName + " TEXT)");

            // fileID autoincrements, so IDs of deleted rows are not reused; listID links a file to
            // a playlist, and the add methods store -1 for none.
            db.execSQL("CREATE TABLE " + filesTable + "(" + colFileID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + colPath + " TEXT, " + colArtits + " TEXT, " + colTrackName + " TEXT, " + colGenre + " TEXT, "
                    + colAlbum + " TEXT, " + colMins + " TEXT, " + colMb + " TEXT, " + colKbps + " TEXT,"
                    + colYear + " TEXT," + colPlaylistID + " int);");


        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: both tables are dropped and rebuilt empty, whatever the old
        // and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + DataDownloadDB.playlistTable);
        db.execSQL("DROP TABLE IF EXISTS " + DataDownloadDB.filesTable);

        createDatabase(db);

    }

    /**
     * Cursor Helper functions
     **/
    private ArrayList<MediaLibItem> toLibraryItemList(Cursor cursor) {

        ArrayList<MediaLibItem> itemList = new ArrayList<MediaLibItem>();
        // The cursor is read at most once, from first to last row, and is closed afterwards, so
        // callers must not reuse it.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                MediaLibItem item = new MediaLibItem();

                item.setItemID(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colFileID)));
                item.setFilePath(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colPath)));
                item.setArtitsName(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colArtits)));
                item.setTrackName(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colTrackName)));
                item.setGenre(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colGenre)));
                item.setAlbumName(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colAlbum)));
                // Year is copied as stored, with no null default or trim, unlike album, track,
                // artist and size below.
                item.setYear(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colYear)));
                item.setSize(cursor.getString(cursor.getColumnIndex(DataDownloadDB.colMb)));
                // Every row is marked as a raw file with album ID -1, since this table keeps no
                // album IDs.
                item.setRawFile(true);
                item.setAlbumID(-1);


                // use empty album and track names if they are null
                if (item.getAlbumName() == null) {
                    item.setAlbumName("");
                } else {
                    item.setAlbumName(item.getAlbumName().trim());
                }
                if (item.getTrackName() == null) {
                    item.setTrackName("");
                } else {
                    item.setTrackName(item.getTrackName().trim());
                }


                // make an artist name if it is null
                if (item.getArtistName() == null) {
                    item.setArtitsName("");
                } else {
                    item.setArtitsName(item.getArtistName().trim());
                }


                // make output size text
                if (item.getSize() == null) {
                    item.setSize("");
                } else {
                    item.setSize(item.getSize().trim());
                }

                // The URI is built from the row ID, not the path, so it stays tied to this table's
                // key.
                item.setUri(DOWN_LIB + ":" + item.getItemID());

                itemList.add(item);

                // Stopping at the last row keeps moveToNext from running past the end of the
                // result.
                if (cursor.isLast()) {
                    break;
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return itemList;
    }

    private ArrayList<String> toLibraryItemListIDS(Cursor cursor) {

        ArrayList<String> itemList = new ArrayList<String>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {


                // Only the ID column is read; the other selected columns are ignored.
                itemList.add(DOWN_LIB + ":" + cursor.getString(cursor.getColumnIndex(DataDownloadDB.colFileID)));


                if (cursor.isLast()) {
                    break;
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        return itemList;
    }

    public int getItemsCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = null;

        try {
            c = db.rawQuery("SELECT COUNT(" + colFileID + ") AS total FROM " + filesTable, null);
        } catch (Exception ex) {
            return 0;
        }


        // A COUNT query always returns one row, so the zero branch is reached only if the cursor
        // is empty.
        if (!c.moveToFirst()) {
            c.close();
            return 0;
        } else {
            int totalItems = c.getInt(0);
            c.close();
            return totalItems;
        }
    }


    public ArrayList<MediaLibItem> getItemsForSelection() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + DataDownloadDB.filesTable + " ORDER BY " + DataDownloadDB.colTrackName + " ASC", new String[]{});
        } catch (Exception ex) {
            // A null result, unlike an empty list, signals that the query itself failed.
            return null;
        }

        ArrayList<MediaLibItem> result = toLibraryItemList(cursor);
        return result;
    }


    public boolean deleteLibraryItem(MediaLibItem item) {


        SQLiteDatabase db = getReadableDatabase();

        try {
            // The row is removed before the file, so if the file delete fails the method still
            // returns true.
            db.execSQL("DELETE FROM " + DataDownloadDB.filesTable + " WHERE " + DataDownloadDB.colFileID + " = " + item.getItemID());

            // delete file
            File f = new File(item.getFilePath());
            // The boolean from delete is ignored; a missing file does not change the result.
            f.delete();

            return true;

        } catch (Exception ex) {

            return false;
        }

    }

    public ArrayList<MediaLibItem> getItems(MediaFilter filter, CommonSortHelperClass sort) {



        String orderClause = null;
        if (sort != null) {
            // NONE gives no ORDER BY clause; any other value appends its string form as the
            // direction after trackName.
            if (sort.equals(CommonSortHelperClass.NONE))
                orderClause = null;
            else
                orderClause = " ORDER BY " + DataDownloadDB.colTrackName + " " + sort.toString();
        }
        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable;


        if (filter != null) {

            // The filter's extra string is inserted as the whole WHERE clause, so it must be valid
            // SQL for this table's columns.
            if (filter.getExtraFilterString() != null)
                cmd += " WHERE " + filter.getExtraFilterString();
        }

        if (orderClause != null) {
            cmd += orderClause;
        }
        // The open readable handle is closed first; the next getReadableDatabase call opens a
        // fresh one for the query.
        if (this.getReadableDatabase().isOpen())
            this.getReadableDatabase().close();
        return toLibraryItemList(this.getReadableDatabase().rawQuery(cmd, null));
    }

    public ArrayList<MediaLibItem> getItem(String itemID) {

        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable +
                " WHERE " + DataDownloadDB.colFileID + " = " + itemID;

        if (this.getReadableDatabase().isOpen())
            this.getReadableDatabase().close();
        return toLibraryItemList(this.getReadableDatabase().rawQuery(cmd, null));
    }

    public ArrayList<String> getItemIDS(String itemID) {

        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable +
                " WHERE " + DataDownloadDB.colFileID + " = " + itemID;

        if (this.getReadableDatabase().isOpen())
            this.getReadableDatabase().close();
        // Returns a list of at most one "DOWNLOAD_TABLE:<id>" string, empty when no row has that
        // ID.
        return toLibraryItemListIDS(this.getReadableDatabase().rawQuery(cmd, null));
    }


    public ArrayList<String> getItemsIDS() {
        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable;

        if (this.getReadableDatabase().isOpen())
            this.getReadableDatabase().close();
        return toLibraryItemListIDS(this.getReadableDatabase().rawQuery(cmd, null));
    }


    public boolean isAddedToLibrary(String mediaPath) {
        // A null path counts as not added.
        if (mediaPath == null)
            return false;
        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable + " WHERE " + DataDownloadDB.colPath +
                " = ?";
        boolean isCheck = false;
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            c = db.rawQuery(cmd, new String[]{mediaPath});
            if (c == null)
                return false;
        } catch (Exception ex) {
            // A failed query is reported as already added, so callers skip adding the file.
            return true;
        }

        // Any matching row means the path is present; duplicates of the same path are not counted.
        if (!c.moveToFirst()) {

            c.close();
            isCheck = false;

        } else {

            c.close();
            isCheck = true;
        }
        return isCheck;
    }

    public ArrayList<MediaLibItem> Search(String strSearch) {

        String cmd = "SELECT * " +
                " FROM " + DataDownloadDB.filesTable + " WHERE  LOWER(" + DataDownloadDB.colArtits + ") LIKE ?" + " OR " + "LOWER(" + DataDownloadDB.colTrackName + ") LIKE ?;";
        // The term is lowercased and wrapped in wildcards, so "Rock" becomes "%rock%" and matches
        // inside artist or track names; strSearch must not be null.
        String pattern = "%" + strSearch.toLowerCase() + "%";
        Cursor c = null;
        SQLiteDatabase db = this.getReadableDatabase();

        try {

            c = db.rawQuery(cmd, new String[]{pattern, pattern});
        } catch (Exception ex) {
            return null;
        }
        ArrayList<MediaLibItem> result = toLibraryItemList(c);

        return result;
    }


    public static boolean scanFile(Context context, File f)


    {

        boolean result = false;
        try

        {

            Uri contentUri = Uri.fromFile(f);

            // Asks the system media scanner to index this file; the result is true as soon as the
            // broadcast is sent, not when scanning ends.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);


            context.sendBroadcast(scanFileIntent);

            result = true;

        } catch (Exception ex)

        {

            return result;

        }


        return result;

    }




    public boolean scanDirectory(String path) {


        // All rows are deleted before the folder is checked, so a missing folder leaves the table
        // empty and returns false.
        this.getWritableDatabase().execSQL("DELETE FROM " + filesTable);

        boolean result = false;
        File tempFolder = new File(path);
        if (tempFolder.exists()) {


            File[] files = tempFolder.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    // The extension is the text after the last dot, lowercased, so "Song.MP3"
                    // passes; with no dot the whole path is compared and fails.
                    int pos = pathname.getPath().lastIndexOf(".");
                    String fileExtension = pathname.getPath().substring(pos + 1, pathname.getPath().length()).toLowerCase();
                    if (fileExtension.equals("mp3"))
                        return true;
                    return false;
                }
            });
            if (files != null) {
                // Inserts go through a second helper on the same context, closed after the loop.
                DataDownloadDB db = new DataDownloadDB(this.context);
                for (File file : files) {


                    MediaItem item =new MediaItem();
                     String fileName = file.getName();
                    // The track name is the file name without its extension, so "Song.mp3" is
                    // stored as "Song".
                    item.SongName =fileName.substring(0,fileName.lastIndexOf('.'));

                   db.addToFileList(file.getPath(),item);
                }
                db.close();

            }

            // True means only that the folder exists, even when it held no mp3 files.
            result = true;
        }

        return result;
    }

    public boolean addToFileList(String path,MediaItem Item) {

        if (path == null || Item == null)
            return false;

        File music = new File(path);

        // path exists
        if (!music.exists()) {
            // Only existing files are stored, so a row's path pointed to a real file when it was
            // added.
            return false;
        }


        scanFile(this.context, music);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();


        int pID = -1;


        values.put(DataDownloadDB.colPath, path);
        values.put(DataDownloadDB.colTrackName, Item.SongName);
        values.put(DataDownloadDB.colPlaylistID, pID);
        values.put(DataDownloadDB.colGenre, Item.infoText);
        // Size is stored as formatted text, not bytes, which is why toLibraryItemList reads it
        // back as a string.
        values.put(DataDownloadDB.colMb, CommonDefinationsClass.formatFileSize(music.length()));
        values.put(DataDownloadDB.colMins, "");



        // trackName is the null-column hack for insert; a result of -1 means the row was not
        // written.
        long result = db.insert(DataDownloadDB.filesTable, DataDownloadDB.colTrackName, values);
        if (result != -1) {


            return true;

        }

        return false;
    }



    public boolean addToFileRingtoned(String path,String TrackName,String AName) {

        if (path == null || TrackName == null)
            return false;

        File music = new File(path);

        // path exists
        if (!music.exists()) {
            return false;
        }


        scanFile(this.context, music);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();


        int pID = -1;

        values.put(DataDownloadDB.colPath, path);
        values.put(DataDownloadDB.colArtits, AName);
        values.put(DataDownloadDB.colTrackName, TrackName);
        values.put(DataDownloadDB.colPlaylistID, pID);
        // The track name is stored in the genre column as well; the artist may be null.
        values.put(DataDownloadDB.colGenre, TrackName);
        values.put(DataDownloadDB.colMb, CommonDefinationsClass.formatFileSize(music.length()));
        values.put(DataDownloadDB.colMins, "");


        long result = db.insert(DataDownloadDB.filesTable, DataDownloadDB.colTrackName, values);
        if (result != -1) {


            return true;

        }

        return false;
    }

}
