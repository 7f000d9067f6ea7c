/*
 * Static helpers and process-wide state shared across the app: mutable globals (current media
 * player, library-reload flag, a date and counter used by ReklamGoster), preference keys, and
 * string constants read through decValue. The methods cover SQL string escaping, storage paths and
 * free space, size, bitrate and duration formatting, network checks, file copying, stream reading,
 * registering a file in MediaStore as ringtone, notification or alarm, share and market intents,
 * and a rating reminder. The static fields have no synchronization and keep their values until the
 * process ends. showSocialReminders and openMarket share PREF_REMINDERS_STATE: 1, the default,
 * enables reminders and 0 turns them off.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.media.MediaLibItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class CommonDefinationsClass {

	/******* AdMob banner ad unit and interstitial ad unit ********/
	public static String MY_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static String MY_INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
	
	public static String MY_BANNER_UNIT_ID_NEWMP3 = "ca-app-pub-0000000000000000/0000000002";
	public static String MY_INTERSTITIAL_UNIT_ID_NEWMP3 = "ca-app-pub-0000000000000000/0000000003";


	/********* StartApp APPLICATION AND DEVELOPER ID **********/
	public static String STARTAPP_DEV_ID = "000000000";
	public static String STARTAPP_APP_ID = "000000000";
	
	
	/********  CONTROLS ****************/
	public static MediaPlayer currentMediaPlayer;
	
	/**
	 * CommonDownloaderBaseClass.onFinishDownload sets this to true after a download is added to
	 * the library database.
	 */
	public static boolean loadLibraryList = false;
	
	
	// Positions skipped by decValue.
	public static int X = 64;
	/**
	 * Y counts from the end of the input: decValue skips index length-1-Y. For a 100-character
	 * input with Y=64 it drops index 35, and with X=64 it also drops index 64.
	 */
	public static int Y = 64;
	
	/******* PREF_STORAGE_FOLDER_NAME *******/
	public static String PREF_STORAGE_FOLDER_NAME = "FOLDER_NAME";
	public static String PREF_STORAGE_SUB_FOLDER_NAME = "SUB_FOLDER_NAME";
	/**
	 * getRemindersState reads this key with a default of 1. openMarket and the "Don't bug me
	 * anymore!" button write 0, which stops showSocialReminders.
	 */
	public static String PREF_REMINDERS_STATE = "REMINDERS";
	/**
	 * Relative to the external storage root. getLibraryDir returns it without a trailing slash,
	 * while getDefaultStorageFolderName adds one when a context is given.
	 */
	public static String DEFAULT_STORAGE_FOLDER_NAME = "MusicDownloads";
	
	/******* ENGINES ******/
	public static String engine1a = "MDAwMGh05dHA6Ly9tcDMuc29nb3UuY29gtLw==";
	public static String engine1b = "MDAwMGh0vdHA6Ly9tcDMuc29nb3UuY29tL211c2ljLnNvP3BmPW1wMyZxdWVyeT0lcyZwYWd6lPSVk";
	
	public static String engine2a = "MDAwMGh0ndHA6Ly93d3cuZXguZm0vYXBpL3YzL3Nvbmcvc2VhcmNoL3txfT9zdGFydD0wJnJlc3VsdHM59MTUw";
	public static String engine2b = "MDAwMHd3vdy5leC5jmbQ==";
	public static String engine2c = "MDAwMD9jmb25zdW1lcl9rZXk9VGlOZzJEUlloQm5wMDFEQTNt6TmFn";
	public static String engine2d = "MDAwMGNv6bnN1bWVyX2tgleQ==";
	public static String engine2e = "MDAwMGFwbaS5zb3VuZGNsb3VkLmN2vbQ==";
	 

	public static String engine3a = "MDAwMGh07dHA6Ly9tcDNza3VsbC5jb20vbXAzL3tTRUFSQ0h9Lmh50bWw=";
	public static String engine3b = "MDAwMDRztaGFyZWQ8uY29t";
	
	
	/******* SIMPLE DATE FORMATTER *******/
	//Tum gunleri SimpleDateFormat ile aliyoruz.
	@SuppressLint("SimpleDateFormat")
	public static DateFormat FormatDate = new SimpleDateFormat("dd.MM.yyyy");
	//Bu degiskene yukarıdaki formatlamamiza gore gunu veriyoruz.Bu bir nevi karsilastirma degiskeni olup , yaptigimiz karsilastirmalar neticesinde reklam cagiracagiz...
	public static String BugununTarihi  = FormatDate.format(new Date());
	
	/****** RINGTONE PATH YOLU  *****/
	public static final String RingtonePath = Environment.getExternalStorageDirectory().toString() + "/Pelrirel/Ringtone/";
	
	/*****Exit Player Reklam Gosterme Counterlari ********/
	public static int ExitPlayerReklamCount = 0;
	
	
	public static boolean ExitPlayerReklamGosterdimi = false;
	

	
	/*****
	 * 
	 * Bu fonksiyon, almis oldugu parametreyi sqlite'a kayit yaparken kullanmak uzere escape eder
	 * @param sSQL SQLite ifadesi
	 * @return String ifade
	 * 
	 */
	public static String safeSQL(String sSQL) {

		// Null becomes an empty string. Single quotes are removed, not doubled, so "O'Brien "
		// becomes "OBrien".
		String returnValue = sSQL == null ? "" : sSQL;
		returnValue = returnValue.trim();

		// Delete single quotation
		returnValue = returnValue.replace("'", "");
		return returnValue;
	}
	
	
	/**
	 * sqlEscapeString wraps the text in single quotes and doubles embedded quotes, so "O'Brien"
	 * becomes "'O''Brien'". Null gives "" with no quotes, so callers cannot count on a quoted
	 * literal.
	 */
	public static String queryVal(String sText) {
		String returnValue = sText;

		if (sText == null)
			returnValue = "";
		else
			returnValue = DatabaseUtils.sqlEscapeString(sText);

		return returnValue;

	}
	
	/**
	 * Binary multiples used as formatFileSize dividers. T is 1024^4, which still fits in a long.
	 */
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;
	
	/**
	 * Both factors are cast to long before multiplying, because 2,000,000 blocks × 4096 bytes is
	 * about 8.2e9 and would overflow an int. Returns -1 if StatFs throws, for example on a missing
	 * path.
	 */
	public static long getFreeSpace(String filePath) {
		 long free  = -1;
		 try {
		  StatFs stat = new StatFs(filePath);
		  free = ((long)stat.getAvailableBlocks() * (long)stat.getBlockSize());
		 } catch (Exception e) {

		 }
		 return free;
		}

		/**
		 * Returns the Content-Length header value, which is -1 when the server omits it. Any
		 * exception also gives -1.
		 */
		public static int getFileSizeAtURL(final URL url)  {
		 int size = -1;
		 try {
		  final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		  size = conn.getContentLength();
		  conn.disconnect();
		 } catch (Exception e) {
		 }
		 return size;
		}
	
	
	/**
	 * Treats the value as milliseconds and formats it in UTC, so the device time zone adds no
	 * offset. Minutes come from the clock field, so 3,725,000 ms (1 h 2 min 5 s) prints "02:05".
	 */
	public static String formatSongDuration(long duration) { // showing log info
		SimpleDateFormat sdf1 = new SimpleDateFormat("mm:ss");
		sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf1.format(new Date(duration));
	}
	
	/**
	 * sKeppTime is passed straight to Toast as its duration, normally Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void ShowToast(Context context, String sMessage, int sKeppTime) {
		Toast.makeText(context, sMessage, sKeppTime).show();
		
	}
	
	/****** Editext'e tiklandigi anda acilan klavyeyi gizlemek icin ...  ******/
	public static void hideSoftInput(Context context, EditText edtSearch){
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	}
	
	/******* Check connection activity ******/
	
	 public static boolean isNetworkAvailable(Context context) {
         // Returns true whenever there is an active network entry, even if it is not connected.
         // checkInternetConnection also checks isConnected and isAvailable.
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo info = connectivityManager.getActiveNetworkInfo();

         return info != null;
	  }

	/**
	 * The two HTML entities are decoded before stripping, so "&amp;" becomes "&", which is kept. A
	 * decoded apostrophe also stays. Results longer than 30 characters are cut to their first 28,
	 * so a 31-character result becomes 28 characters while a 30-character one stays whole. Null
	 * input throws.
	 */
	public static String clearString(String input) {
		input = input.replace("&#39;", "'").replace("&amp;","&").replace("<", "").replace(">", "")
				.replace("?", "").replace("\"", "")
				.replace("\\", "").replace("/", "").replace(":", "").replace("*", "")
				.replace("|", "").replace("+", "").replace(";", "").replace("%", "")
				.replace("^", "");
		
		if(input.length()>30){

			return input.substring(0, 28);
		}
		
		return input;
	}
	
	/**
	 * Bits divided by duration, then by 1000. With duration in seconds the result is kbit/s:
	 * 4,000,000 bytes over 250 s gives 32,000,000 / 250 / 1000 = 128, which maps to "128KBps".
	 * size*8 is int arithmetic, so sizes above 268,435,455 bytes overflow.
	 */
	public static String getBitrate(int size, int duration) {
		 int bitr = 0;
		 if(duration > 0){

		  bitr = (size*8) / (duration)/1000;
		 }
		  String bitrText = "?";
		  // Each range is rounded to the nearest common rate. A zero or negative rate, including
		  // when duration is 0, keeps "?".
		  if(bitr > 0 && bitr < 96){
		   bitrText = "64KBps";
		  }else if(bitr >= 96 && bitr < 160){
		   bitrText = "128KBps";
		  }else if(bitr >= 160 && bitr < 224){
		   bitrText = "192KBps";
		  }else if(bitr >= 224 && bitr < 288){
		   bitrText = "256KBps";
		  }else if(bitr>= 288){
		   bitrText = "320KBps";
		  }
		  return bitrText;
		 }
	
	
	
	
	
	public static String getLibraryDir(){
		  return Environment.getExternalStorageDirectory() + "/" + DEFAULT_STORAGE_FOLDER_NAME;
		 }
	
	/**
	 * The destination file is created if missing, and FileOutputStream truncates an existing one.
	 * transferFrom copies source.size() bytes starting at position 0. Both channels are closed in
	 * finally even when the copy throws. If opening the source fails, an empty destination may be
	 * left behind.
	 */
	public static void copyFile(File sourceFile, File destFile)
			 throws IOException {
			  if (!destFile.exists()) {
			   destFile.createNewFile();
			  }
			  FileChannel source = null;
			  FileChannel destination = null;

			  try {
			   source = new FileInputStream(sourceFile).getChannel();
			   destination = new FileOutputStream(destFile).getChannel();
			   destination.transferFrom(source, 0, source.size());
			  } finally {
			   if (source != null) {
			    source.close();
			   }
			   if (destination != null) {
			    destination.close();
			   }
			  }
			 }	 
	

	//Bu yapida inputstream i aliyoruz .
	public static StringBuilder streamSpl(InputStream is) {
	    // Lines are appended with no separator, so "a\nb" becomes "ab". The platform default
	    // charset is used, the stream is not closed here, and an IOException makes the method
	    // return null.
	    StringBuilder sb = new StringBuilder();

	    String line;
	    try {

	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        sb = null;
	    }

	    return sb;

	}
	
	// Drops the characters at positions X and (length - 1 - Y), Base64-decodes the rest
	// and strips the first four characters of the result.
	public static String decValue(String inputText) {
		
		// Any failure returns "". That includes a decode error or a decoded result shorter than
		// four characters, whose substring(4) throws and is caught by the outer catch. With 129
		// characters, length-1-Y equals X, so only one character is dropped. Inputs of 64
		// characters or fewer keep index X because the loop never reaches it.
		String result = "";
		
		try {
			
			for (int i = 0; i < inputText.length(); i++) {
				if (i != X && i != inputText.length()-1-Y ) {
					result +=  inputText.substring(i, i + 1);
				}			
			}
			try {			
				result = new String(CommonBase64Class.decode(result.getBytes("UTF-8")));	
				return result.substring(4, result.length());
			} catch (IOException e) {
				return "";
			}
			
			
		} catch (Exception e) {
			return "";
		}	
	}
	
	/**
	 * Gets the list of folder names in current folder
	 * */
	public static String[] getFolderNameList() {
		// Scans the external storage root. It makes two passes over the listing: the first counts
		// directories to size the array, the second fills it with their names in listFiles order.
		// Returns null when the listing fails and an empty array when there are no directories.
		String selectedFolder = getExternalSdCardPath();	    
				
		File f = new File(selectedFolder);
		
		File[] files=f.listFiles();
		
		if (files == null) return null;
		
		// Count folders
		int cntDirs = 0;
		for (File file : files) {
			if (file.isDirectory()) cntDirs++;
		}
		
		String[] folders = new String[cntDirs];
		int idx = 0;
		
		for (File file : files) {
			if (file.isDirectory()){
				folders[idx] = file.getName();
				idx ++;
			}			
		}
		return folders;		
	}
	
	/**
	 * Sets the given library file as the default ringtone
	 * @param ctx
	 * @param libItem library item of the ringtone file
	 * */
	public static void setRingtone(Context ctx, MediaLibItem libItem) {
		
		try {
			// Registers the file in MediaStore flagged only as a ringtone, with a fixed DURATION
			// of 230 whatever the file's length. It then makes the new entry the default through
			// both RingtoneManager and Settings.System. setNotification and setAlarm repeat these
			// steps and differ only in the flags and the settings key.
			File k = new File(libItem.getFilePath());

			ContentResolver contentResolver = ctx.getContentResolver();

		    ContentValues values = new ContentValues();
		    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, libItem.getTrackName());
		    values.put(MediaStore.MediaColumns.SIZE, k.length());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.Audio.Media.DURATION, 230);
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    values.put(MediaStore.Audio.Media.IS_ALARM, false);
		    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		    //Insert it into the database
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		    // Removing any existing row for the same path first stops repeated calls from
		    // inserting duplicate entries for one file.
		    contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { k.getAbsolutePath() });
		    Uri newUri = contentResolver.insert(uri, values);

		    RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, newUri);
		    // If insert returned null, newUri.toString() throws and the catch shows the error
		    // toast instead.
		    Settings.System.putString(contentResolver, Settings.System.RINGTONE, newUri.toString());
			
			ShowToast(ctx, "Ringtone set");
		} catch(Exception e){
			ShowToast(ctx, "Error when setting ringtone!");			
		}
	}
	
	/**
	 * Same steps as setRingtone, but the entry is flagged as a notification and stored under
	 * NOTIFICATION_SOUND.
	 */
	public static void setNotification(Context ctx, MediaLibItem libItem) {

		try {

			File k = new File(libItem.getFilePath());

			ContentResolver contentResolver = ctx.getContentResolver();

		    ContentValues values = new ContentValues();
		    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, libItem.getTrackName());
		    values.put(MediaStore.MediaColumns.SIZE, k.length());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.Audio.Media.DURATION, 230);
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		    values.put(MediaStore.Audio.Media.IS_ALARM, false);
		    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		    
		    //Insert it into the database
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		    contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { k.getAbsolutePath() });
		    Uri newUri = contentResolver.insert(uri, values);

		    RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION, newUri);
		    Settings.System.putString(contentResolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
			
			
			ShowToast(ctx, "Notification set");
		} catch(Exception e){
			ShowToast(ctx, "Error when setting notification!");			
		}
	
	}
	
	/**
	 * Same steps as setRingtone, but the entry is flagged as an alarm and stored under
	 * ALARM_ALERT.
	 */
	public static void setAlarm(Context ctx, MediaLibItem libItem) {

		try {

			File k = new File(libItem.getFilePath());

			ContentResolver contentResolver = ctx.getContentResolver();

		    ContentValues values = new ContentValues();
		    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, libItem.getTrackName());
		    values.put(MediaStore.MediaColumns.SIZE, k.length());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.Audio.Media.DURATION, 230);
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    values.put(MediaStore.Audio.Media.IS_ALARM, true);
		    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		    //Insert it into the database
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
		    contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { k.getAbsolutePath() });
		    Uri newUri = contentResolver.insert(uri, values);

		    RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_ALARM, newUri);
		    Settings.System.putString(contentResolver, Settings.System.ALARM_ALERT, newUri.toString());
			
			
			ShowToast(ctx, "Alarm set");
		} catch(Exception e){
			ShowToast(ctx, "Error when setting alarm sound!");			
		}
	
	}
	
	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static String getExternalSdCardPath() {
        String path = Environment.getExternalStorageDirectory().getPath();        
        // The trailing slash lets callers append a folder name directly, as
        // getDefaultStorageFolderName does.
        if(!path.endsWith("/")) path = path + "/";
        return path;
    }	
	public static String getDefaultStorageFolderName(Context context){
		String folderName = null;
		// Without a context the default path has no trailing slash. The preference branch trims
		// the value and adds "/", so a stored " /sdcard/Music " becomes "/sdcard/Music/".
		if (context == null){
			 folderName = getExternalSdCardPath() + DEFAULT_STORAGE_FOLDER_NAME;
		}else{
			 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			 if (pref != null) folderName = pref.getString(PREF_STORAGE_FOLDER_NAME, null);
			 if (folderName == null) folderName = getExternalSdCardPath() + DEFAULT_STORAGE_FOLDER_NAME;
			 if (folderName != null) {
				 folderName = folderName.trim();
				 if (!folderName.endsWith("/")) folderName += "/";
			 }
		 }
		return folderName;
	}
	/* Bu fonksiyon boyutu en uygun birimle (TB, GB, MB, KB, B) verir.*/
	public static String formatFileSize(long size) { 
		   // Uses the largest unit that size reaches: 1,572,864 gives 1.5 in MB, printed "1.5 MB",
		   // and 500 prints "500.0 B". Sizes below 1 return "0" with no unit. String.format
		   // follows the default locale, so the decimal mark may be a comma.
		   String hrSize = null;
		   long [] dividers = new long[] {T,G,M,K,1};
		   String [] units = new String[] {"TB","GB","MB","KB","B"};
		   if(size < 1) return "0";
		   for(int i = 0; i < dividers.length; i++){
		     long divider = dividers[i];
		     if(size >= divider) {
		      hrSize = format(size, divider, units[i]);
		      break;
		     }
		     }
		   return hrSize;
		  }

	private static String format(long value, long divider, String unit) {
		  double result = 
		  divider > 1 ? (double) value / (double) divider : (double) value;  
		  return String.format("%.1f %s", result, unit);
		  }
	
	/* Bu metod tarih e formatlamak icindir.*/
	public static String formatDate(long dateCreated){
		// Gives minutes:seconds of the value in UTC, the same output as formatSongDuration.
		SimpleDateFormat CreatedDate = new SimpleDateFormat("mm:ss");
		CreatedDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        return CreatedDate.format(new Date(dateCreated));
	}
	
	  public static void  	openMarket(Context ctx) 
      {
      	try 
      	{            
                 //Bu metod market sayfasini acmak icin.
      		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
      		ctx.startActivity(intent);
      	} 
      	catch (Exception e) 
      	{
      		ShowToast(ctx, "Can not connect to AndroidMarket");
      	}
      	
      	// Runs whether or not the market activity started, so reminders are turned off in both
      	// cases.
      	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_REMINDERS_STATE, 0);
		editor.commit();
      }   

	  public static void GetShare(Context ctx,String subject,String gtext, String picPath){          
          Intent sharingIntent = new Intent(Intent.ACTION_SEND);
          sharingIntent.setType("text/plain");
          //subject declaration for email client
          sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
          //body text declaration for body
          sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,gtext  );
          if(picPath != null) sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+ picPath));
          
          ctx.startActivity(sharingIntent);          
    }
      
      
	  public static void showSocialReminders(final Context context){
	    	
	    	//Hatirlatmalar kapatilmis ise cik..	    	
	    	if(getRemindersState(context) != 1) return;
	    	
	    	//Get preference file
	    	final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    	//Make Editor for editing preference file
	    	final SharedPreferences.Editor editor = pref.edit();
	    	//Increase social reminders counter
	    	int SOCIAL_REMINDER_COUNT = pref.getInt("SOCIAL_REMINDER_COUNT", 0) + 1;
	    	//Save it to preferences
	    	editor.putInt("SOCIAL_REMINDER_COUNT", SOCIAL_REMINDER_COUNT);
	    	editor.commit();
	    	
	    	//Check if shouw reminder message or not
	    	boolean bReminderShow = false;
	    	// The dialog shows at counts 10, 250, 500, 750 and so on. Closing it without a button
	    	// leaves reminders on, while either button writes 0: directly for the negative one,
	    	// through openMarket for the positive one.
	    	if(SOCIAL_REMINDER_COUNT > 0 && (SOCIAL_REMINDER_COUNT % 250 == 0 || SOCIAL_REMINDER_COUNT == 10)){
	    		bReminderShow = true;
	    	}
	    	
	    	//If need to show reminder message 
	    	if(bReminderShow){
	    		final AlertDialog.Builder b = new AlertDialog.Builder(context);
	    		b.setTitle("Like this app?");
	    		b.setMessage("If you like this app please rate it on Google Play.Any rate will be appreciated. Thanks!");
	    		
	    		b.setNegativeButton("Don't bug me anymore!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putInt(PREF_REMINDERS_STATE, 0);
						editor.commit();
					}
				});
	    		
	    		b.setPositiveButton("Rate now!", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket(context);
					}
				});
	    		
	    		b.show();
	    	}
	    }
	  
	  /**
	   * Same behaviour as streamSpl: lines are joined with no separator, the default charset is
	   * used, and an IOException returns null.
	   */
	  public static StringBuilder inputStreamToString(InputStream is) {
		    String rLine = "";
		    StringBuilder answer = new StringBuilder();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		    try{
		        while ((rLine = rd.readLine()) != null) {
		            answer.append(rLine);
		        }
		    }
		    catch (IOException e) {
		        answer = null;
		    }
		    return answer;
		}
	  
	  public static String getMD5(String text){

			try {
			    //Create MessageDigest object for MD5
			    MessageDigest digest = MessageDigest.getInstance("MD5");

			    //Update input string in message digest
			    digest.update(text.getBytes());

			    //Converts message digest value in base 16 (hex) 
			    byte[] messageDigest = digest.digest();

			    StringBuffer md5Hex = new StringBuffer();
			    for(int i=0;i<messageDigest.length;i++){

			        // Masking with 0xFF keeps each byte in 0..255, so every byte gives exactly two
			        // hex digits and the 16-byte digest becomes 32 characters. The input bytes use
			        // the platform default charset.
			        md5Hex.append(String.format( "%02x", messageDigest[i] & 0xFF ));
			    }

			    return md5Hex.toString().toLowerCase();

		   } catch (NoSuchAlgorithmException e) {

			   e.printStackTrace();
		   }
			// Reached only when MD5 is unavailable.
			return "";
		}
	  
	  public static int getRemindersState(Context context){
		  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		  return preferences.getInt(PREF_REMINDERS_STATE, 1);
	  }
	  
	  public static String joinString(AbstractCollection<String> collection, String seprator) {
          // An empty collection returns "". Otherwise the first element starts the buffer and the
          // separator goes before each later one, so [a, b, c] with "," gives "a,b,c".
          if(collection.isEmpty()) return "";
          Iterator<String> it = collection.iterator();
          StringBuffer sb = new StringBuffer(it.next());
          while(it.hasNext()){
                  sb.append(seprator).append(it.next());
          }
          return sb.toString();
		}
	  
	  public static boolean checkInternetConnection(Context context) {
			ConnectivityManager connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeInfo = connect.getActiveNetworkInfo();
			// An active network must be present, connected and available. The first check that
			// fails returns false.
			if (activeInfo == null) {
				return false;
			} else if (!activeInfo.isConnected()) {
				return false;
			} else if (!activeInfo.isAvailable()) {
				return false;
			}

			return true;
		}

	  public static int getNetworkFileSize(String fileUrl) {
		  int size = 0;
		  try {
			  // getContentLength connects implicitly, bounded by the 10-second timeouts. It gives
			  // -1 when the length is unknown. Any exception returns 0, unlike getFileSizeAtURL,
			  // which returns -1.
			  URLConnection conn = new URL(fileUrl).openConnection();
			  conn.setConnectTimeout(10000);
			  conn.setReadTimeout(10000);
			  size = conn.getContentLength();
		  } catch (Exception e) {
		  }
		  return size;
	  }

	  public static void addAdLayout(Activity activity) {
	  }

	  // Decodes the text with Base64 twice.
	  public static String decryptIt(String value) {
		  // Malformed Base64 throws IllegalArgumentException to the caller. If UTF-8 were
		  // unsupported, the input would come back unchanged.
		  byte[] decoded = android.util.Base64.decode(android.util.Base64.decode(value, android.util.Base64.DEFAULT), android.util.Base64.DEFAULT);
		  try {
			  value = new String(decoded, "UTF-8");
		  } catch (UnsupportedEncodingException e) {
		  }
		  return value;
	  }

	  // Main icin her zaman, Player icin gun icindeki belirli cikis sayilarinda reklam gosterilir.
	  public static boolean ReklamGoster(Context context, String page) {
		  boolean bGoster = false;
		  // "Main" always returns true. "Player" follows a per-day counter. Any other page returns
		  // false and leaves the counter unchanged.
		  if (page.equals("Main")) {
			  bGoster = true;
		  } else if (page.equals("Player")) {
			  if (BugununTarihi.equals(FormatDate.format(new Date()))) {
				  // The count is checked before it is raised, so the 1st, 4th, 9th, 16th and 21st
				  // Player exit of a day return true. After that the counter keeps growing and the
				  // method returns false until the date changes.
				  if (ExitPlayerReklamCount == 0 || ExitPlayerReklamCount == 3 || ExitPlayerReklamCount == 8
						  || ExitPlayerReklamCount == 15 || ExitPlayerReklamCount == 20) {
					  bGoster = true;
				  }
			  } else {
				  // When a new day starts, the stored date is updated, the counter is reset and
				  // this exit returns true. The increment below then sets the counter to 1.
				  BugununTarihi = FormatDate.format(new Date());
				  ExitPlayerReklamCount = 0;
				  bGoster = true;
			  }
			  ExitPlayerReklamCount++;
		  }
		  return bGoster;
	  }

		  public static void OpenEditor(Context context, String file){
		 		try {
		 			// The file string is parsed directly as a Uri and sent to an explicitly named
		 			// activity in this package. Any failure to start it is silently ignored.
		 			Intent i = new Intent(Intent.ACTION_EDIT, Uri.parse(file));
					i.putExtra("was_get_content_intent",false);
					i.setClassName("com.pelrirel.music.ringtone", "com.pelrirel.music.ringtone.marker.RingtoneMarker_Page");
					context.startActivity(i);
		 			
				} catch (Exception e) {
				}
		  }
	  
		public static boolean GetSDCardKontrol(final Context context, boolean bShowMessage) {
	 	         // RingtonePath is computed once at class load from the external storage
	 	         // directory.
	 	         File d = new File(RingtonePath);
	 	         //Klasor yoksa olusturuyoruz...
	 	         if (!d.exists()) {
	 	           d.mkdirs();
	 	         }
	 	         boolean bSdCardSareAlanVar = false;

	 	         // The result of mkdirs is not checked. If creation failed, canWrite returns false
	 	         // and the method returns false, showing the dialog when bShowMessage is set.
	 	         if (!d.canWrite())
	 	         {
	 	           if (bShowMessage)
	 	           {
	 	             AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 	             builder.setMessage(context.getResources().getString(R.string.NoteSDCard));
	 	             builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener()
	 	             {
	 	               public void onClick(DialogInterface dialog, int id)
	 	               {
	 	                 dialog.cancel();
	 	               }
	 	             });
	 	             builder.show();
	 	           }
	 	         }
	 	         else
	 	         {
	 	           bSdCardSareAlanVar = true;
	 	         }
	 	         return bSdCardSareAlanVar;
	 	       }
}
