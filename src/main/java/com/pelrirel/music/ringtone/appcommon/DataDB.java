/*
 * Opens the app's SQLite database and defines its five tables: groups, the items inside them, the
 * now-playing queue, playlists and playlist items. Column names are public constants so other code
 * can build queries and ContentValues with the same spelling used at creation. SQLiteOpenHelper
 * calls onCreate when the database file is new and onUpgrade when the stored version is below
 * dbVersion; both end in createDatabase, which builds each table through DataTable and DataColumn
 * and runs the resulting statement.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DataDB extends SQLiteOpenHelper{
   
	//Media Database Settings
   public static final String dbName = "mediadb" ;
   /**
    * Raising this makes SQLiteOpenHelper run onUpgrade on existing installs, which deletes every
    * stored row.
    */
   public static final int dbVersion =  2 ;
   
   //Groups Table Sets
   public static final String dbFoldersTableName = "groups" ;
   /**
    * Each table's id column is declared PRIMARY_KEY, the only column of that kind in the table.
    */
   public static final String dbFoldersColumID = "id" ;
   public static final String dbFoldersColumFolderName = "groupName" ;
   public static final String dbFoldersColumFolderPath = "groupPath" ;
   
   
   //Folder Items Table Sets

   public static final String dbFolderItemsTableName = "groupItems" ;
   public static final String dbFolderItemsTableID =  "id" ;
   public static final String dbFolderItemsTrackName = "trackName" ;
   /**
    * Track columns repeat the same names across the folder item, now-playing and playlist item
    * tables, so one cursor-reading routine can serve all three if it uses these constants.
    */
   public static final String dbFolderItemsArtistName = "artitsName";
   public static final String dbFolderItemsGenre = "gender" ;
   public static final String dbFolderItemsAlbumName =  "albumName" ;
   public static final String dbFolderItemsAlbumId = "albumID" ;
   public static final String dbFolderItemsArtitsId = "artitsID" ;
   public static final String dbFolderItemsSize = "size" ;
   public static final String dbFolderItemsDuration =  "duration" ;
   public static final String dbFolderItemsBitrate = "bitrate" ;
   public static final String dbFolderItemsPath = "path" ;
   public static final String dbFolderItemsFolderName = "folderName" ;
   public static final String dbFolderItemsParentFolder ="parentFolder" ;
   
   //Now Playing Table Sets
  
   public static final String dbNowPlayingTableName = "nowPlaying" ;
   public static final String dbNowPlayingTableID = "id" ;
   public static final String dbNowPlayingTrackName = "trackName" ;
   public static final String dbNowPlayingArtistName = "artitsName" ;
   public static final String dbNowPlayingGenre = "gender" ;
   public static final String dbNowPlayingAlbumName =  "albumName" ;
   public static final String dbNowPlayingAlbumId =  "albumID" ;
   public static final String dbNowPlayingArtitsId = "artitsID" ;
   public static final String dbNowPlayingSize = "size" ;
   public static final String dbNowPlayingDuration =  "duration" ;
   public static final String dbNowPlayingBitrate =  "bitrate" ;
   public static final String dbNowPlayingPath = "path" ;
   public static final String dbNowPlayingOrderId = "orderId" ;

   //PlayList Sets
   public static final String dbPlayListsTableName = "playlists"  ;
   public static final String dbPlayListsTableID = "id" ;
   public static final String dbPlayListsName = "playlistName" ;
   
   //PlayListItem Sets
   public static final String dbPlayListItemsTableName = "playlistItems" ;
   public static final String dbPlayListItemsTableID = "id" ;
   public static final String dbPlayListItemsPlaylistID = "playlist_id" ;
   /**
    * Distinct from dbPlayListItemsOrderId below ("order_id" versus "orderID"); createDatabase adds
    * both columns to playlistItems.
    */
   public static final String dbPlayListOrderID = "order_id" ;
   public static final String dbPlayListItemsTrackName = "trackName" ;
   public static final String dbPlayListItemsArtistName = "artitsName" ;
   public static final String dbPlayListItemsGenre = "gender" ;
   public static final String dbPlayListItemsAlbumName =  "albumName" ;
   public static final String dbPlayListItemsAlbumId =  "albumID" ;
   public static final String dbPlayListItemsArtitsId = "artitsID" ;
   public static final String dbPlayListItemsSize = "size" ;
   public static final String dbPlayListItemsDuration =  "duration" ;
   public static final String dbPlayListItemsBitrate =  "bitrate" ;
   public static final String dbPlayListItemsPath = "path" ;
   public static final String dbPlayListItemsOrderId = "orderID" ;
   
	/**
	 * Lets a caller choose another file name or version; the helper then manages that database
	 * instead of mediadb.
	 */
	public DataDB(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Usual entry point, fixed to mediadb at dbVersion.
	 */
	public DataDB(Context context) {
		super(context, dbName, null, dbVersion);
	}

	/**
	 * Runs only when the database file has no tables yet, inside the helper's transaction.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db) ;
	}

	/**
	 * Ignores the version numbers, so every upgrade path takes the same route: drop all five
	 * tables, then rebuild them empty.
	 */
	@Override
  	public void onUpgrade(SQLiteDatabase database, int oldVersion,
		  		  int newVersion) {
		  		
		  		// IF EXISTS keeps the drop from failing when a table was never created in the
		  		// older schema.
		  		database.execSQL("DROP TABLE IF EXISTS " + dbFoldersTableName);
		  		database.execSQL("DROP TABLE IF EXISTS " + dbFolderItemsTableName);
		  		database.execSQL("DROP TABLE IF EXISTS " + dbNowPlayingTableName);
		  		database.execSQL("DROP TABLE IF EXISTS " + dbPlayListsTableName);
		  		database.execSQL("DROP TABLE IF EXISTS " + dbPlayListItemsTableName);
		  		// Recreates the schema exactly as onCreate does, so a fresh install and an
		  		// upgraded one end with the same tables.
		  		createDatabase(database) ;
		
		
	}
	
	
	/**
	 * Builds each table as a DataTable with an ordered column list, then runs the string
	 * createSQLString returns; column order follows the add calls.
	 */
	private void createDatabase(SQLiteDatabase database) {
		//Folder Table Create
		DataTable folderTable =  new DataTable() ; 
		folderTable.setTableName(dbFoldersTableName);
		// The first column added is the primary key, the same pattern every table below follows.
		folderTable.getColumns().add(new DataColumn(dbFoldersColumID,DataColumnType.PRIMARY_KEY));
		folderTable.getColumns().add(new DataColumn(dbFoldersColumFolderName,DataColumnType.TEXT));
		folderTable.getColumns().add(new DataColumn(dbFoldersColumFolderPath,DataColumnType.TEXT));
		// execSQL throws SQLException if the statement fails, which aborts the helper's open call.
		database.execSQL(folderTable.createSQLString());
		
		
		
		//Folder Items Table Create
		DataTable folderItemsTable = new DataTable() ;
		folderItemsTable.setTableName(dbFolderItemsTableName);
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsTableID, DataColumnType.PRIMARY_KEY));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsTrackName, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsArtistName, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsGenre, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsAlbumName, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsAlbumId, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsArtitsId, DataColumnType.TEXT));
		// Size, duration and bitrate are declared TEXT, so values stored here compare as text when
		// sorted; "100" orders before "99".
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsSize, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsDuration, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsBitrate, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsPath, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsFolderName, DataColumnType.TEXT));
		folderItemsTable.getColumns().add(new DataColumn(dbFolderItemsParentFolder, DataColumnType.TEXT));
		database.execSQL(folderItemsTable.createSQLString());
		
		
		//Now Playing Table Create
		DataTable nowPlayingTable = new DataTable();
		nowPlayingTable.setTableName(dbNowPlayingTableName);
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingTableID, DataColumnType.PRIMARY_KEY));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingTrackName, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingArtistName, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingGenre, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingAlbumName, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingAlbumId, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingArtitsId, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingSize, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingDuration, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingBitrate, DataColumnType.TEXT));
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingPath, DataColumnType.TEXT));
		// The only INTEGER column in this table, so ordering the queue by it compares numbers.
		nowPlayingTable.getColumns().add(new DataColumn(dbNowPlayingOrderId, DataColumnType.INTEGER));
		database.execSQL(nowPlayingTable.createSQLString());
		
		//Playlist Table Create
		
		DataTable playListTable = new DataTable() ;
		playListTable.setTableName(dbPlayListsTableName);
		playListTable.getColumns().add(new DataColumn(dbPlayListsTableID, DataColumnType.PRIMARY_KEY));
		playListTable.getColumns().add(new DataColumn(dbPlayListsName,DataColumnType.TEXT));
		database.execSQL(playListTable.createSQLString());
		
		//Playlist Items Table Create
		DataTable playListItemTable = new DataTable() ;
		playListItemTable.setTableName(dbPlayListItemsTableName);
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsTableID,DataColumnType.PRIMARY_KEY));
		// Holds the id of the parent row in playlists; nothing here enforces that the row exists.
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsPlaylistID,DataColumnType.INTEGER));
		// Integer ordering column; with the later orderID column the table has two ordering
		// columns, and callers must pick the one they fill.
		playListItemTable.getColumns().add(new DataColumn(dbPlayListOrderID,DataColumnType.INTEGER));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsTrackName, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsArtistName, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsGenre, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsAlbumName, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsAlbumId, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsArtitsId, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsSize, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsDuration, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsBitrate, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsPath, DataColumnType.TEXT));
		playListItemTable.getColumns().add(new DataColumn(dbPlayListItemsOrderId, DataColumnType.INTEGER));
		database.execSQL(playListItemTable.createSQLString());
	}

	
	
}
