/*
 * Checks a remote XML feed on a background thread and, on the handler's thread, shows an alert
 * pointing to another app when the feed's number differs from the one stored in default shared
 * preferences. The worker fills the static Update fields from the feed's first item element, then
 * posts a runnable that reads them. The dialog's buttons write that number back to preferences,
 * and an equal stored number suppresses the alert, so the same announcement is not offered again
 * once it is saved.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelrirel.music.ringtone.R;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ControlNewProgram {
	  /**
	   * Read afresh by every call; being public and non-final, any caller can point it elsewhere
	   * before the check starts.
	   */
	  public static String XMl_URL = "https://www.app.example/Apps/Ringtone/NewProgram.xml" ;
	  /**
	   * Number from the feed's socet element; 0 means no alert. Being static, it keeps the
	   * previous call's value when a later parse fails before reaching it.
	   */
	  public static int UpdateSocet = 0 ;
	  /**
	   * Text of the feed's msgtitle element; the dialog substitutes "New Application" when it is
	   * still null.
	   */
	  public static String UpdateTitle = null ;
	  public static String UpdateUrl = null ;
	  
	  /**
	   * new Handler() binds to the looper of the thread that first initializes this class, and the
	   * posted dialog code runs on that thread.
	   */
	  static final Handler  uiHandler =  new Handler() ;
	  
	   /**
	    * Returns at once; each call starts a new thread, and the Activity is held by that thread
	    * and by the dialog listeners until they finish.
	    */
	   public static void getNewProgramControl(Activity _context){
		 	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
		 	   // last program count the user has already seen
		 	   final int newProgram = sp.getInt("New_Program", 0) ;
		 	   // One editor is shared by both buttons; its pending write is saved only when commit
		 	   // runs.
		 	   final Editor edit = sp.edit() ;
		 	  final Activity context = _context ;
		 	  try {
		 		 new Thread() {
				 	  public void run () {
				 		  try {
				 			  
				 			  URL url  = new URL(XMl_URL) ;
					 		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance() ;
					 		 try {
					 			 // Makes the parser reject any document containing a DOCTYPE; a
					 			 // parser that lacks the feature throws here, and parsing then
					 			 // goes on without it.
					 			 dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) ;
					 		 } catch (ParserConfigurationException pce) {
					 			 // feature not supported by this parser
					 		 }
					 		 DocumentBuilder db = dbf.newDocumentBuilder() ;
					 		 Document doc ;
					 		 // Try-with-resources closes the network stream even when parse
					 		 // throws.
					 		 try (InputStream in = url.openStream()) {
					 			 doc = db.parse(new InputSource(in)) ;
					 		 }
					 		 doc.getDocumentElement().normalize() ;
					 		 NodeList nodes = doc.getElementsByTagName("item") ;
					 		 // Only the first item is read; with none, node is null and the next
					 		 // call throws, landing in the catch below.
					 		 Node node = nodes.item(0) ;
					 		 Element section = (Element)node ;
					 		 
					 		 NodeList msgNodes = section.getElementsByTagName("msgtitle") ;
					 		 NodeList urlNodes = section.getElementsByTagName("url");
					 		 NodeList socetNodes = section.getElementsByTagName("socet");
					 		 
					 		Element msgElement = (Element) msgNodes.item(0) ;
					 		Element urlELement = (Element) urlNodes.item(0) ;
					 		
					 		Element socetElement = (Element) socetNodes.item(0) ;
					 		
					 		// Each value is the element's first child node, so an empty element
					 		// such as <url/> gives a null item(0) and getNodeValue throws.
					 		msgNodes =  msgElement.getChildNodes() ;
					 		urlNodes = urlELement.getChildNodes() ;
					 		
					 		socetNodes = socetElement.getChildNodes() ;
					 		
					 		// Assigned in this order, so a non-numeric socet leaves the new title
					 		// set while the number and URL keep their earlier values.
					 		UpdateTitle = msgNodes.item(0).getNodeValue() ;
					 		UpdateSocet = Integer.parseInt(socetNodes.item(0).getNodeValue()) ;
					 		UpdateUrl = urlNodes.item(0).getNodeValue() ;
					 		
					 		
				 			  
				 		  }catch(Exception e) {
				 			  // Failures are only printed; the post below still runs with whatever
				 			  // the fields hold.
				 			  System.out.println("New Program Controller XML Niet Reader = " + e) ;
				 		  }
				 		  
				 		 uiHandler.post(new Runnable() {
							
							@Override
							public void run() {
						 		  // A screen closed meanwhile has no window for the dialog.
						 		  if(UpdateSocet != 0  && newProgram !=UpdateSocet && !context.isFinishing()) {
						 			 final AlertDialog.Builder _AlertDialog = new AlertDialog.Builder(context) ;
							  			if(UpdateTitle == null) {
							  				UpdateTitle = "New Application" ;
							  			}
							  			_AlertDialog.setTitle(" " + UpdateTitle + " ");
							  			_AlertDialog.setIcon(android.R.drawable.ic_menu_save);
							  			_AlertDialog.setMessage(context.getResources().getString(R.string.gelistiricinizyeniprogram_msg));
							  			final CheckBox cbox = new CheckBox(context) ;
							  			cbox.setText(context.getResources().getString(R.string.Buuyariyibirdahagosterme));
							  			cbox.setTextColor(Color.GRAY) ;
							  			_AlertDialog.setView(cbox) ;
							  			_AlertDialog.setPositiveButton(context.getResources().getString(R.string.Ac), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												 try {
													 Intent myIntent = new Intent(Intent.ACTION_VIEW);
													 myIntent.setData(Uri.parse(UpdateUrl));
													 context.startActivity(myIntent);
												 }catch(Exception exc){
													 Log.d("NewVersinControl","Not reached to the url.");
												 }
												 // Saved whether or not the link opened or the box is
												 // ticked, so this button ends the alert for this
												 // number.
												 edit.putInt("New_Program", UpdateSocet);
												 edit.commit() ;
												 MessageBox(context, "Program Count : " + UpdateSocet) ;
											}
										});
							  			_AlertDialog.setNegativeButton(context.getResources().getString(R.string.Kapat), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Without the tick nothing is saved and the dialog
												// returns on the next check; commit then runs with
												// no pending change.
												if(cbox.isChecked() == true) {
													edit.putInt("New_Program", UpdateSocet) ;
													
												}
												edit.commit();
												MessageBox(context, "Program Count : " + UpdateSocet) ;
												
											}
										});
							  			
							  			_AlertDialog.show() ;
						 		  }
								
							}
						}) ;
				 		 
				 	  }
				    }.start() ;
			} catch (Exception e) {
			}
	   }
	   
	   
	   
		/**
		 * Shows a short toast; called from the button listeners on the handler's thread.
		 */
		public static void MessageBox(Activity _context,String _message) {
	   		Toast msgToast =  Toast.makeText(_context, _message, Toast.LENGTH_SHORT) ;
	   		msgToast.show() ;
	   	}

}
