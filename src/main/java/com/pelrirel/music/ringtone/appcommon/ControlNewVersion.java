/*
 * Fetches a remote XML feed on a background thread and, when its socet value is exactly 1, shows
 * an update prompt whose positive button opens the feed's URL. The worker fills the static fields,
 * then posts a runnable to uiHandler that reads them. Nothing is saved, so the prompt appears on
 * every call while the feed keeps reporting 1.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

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

public class ControlNewVersion {
	
  /**
   * Public and non-final, so a caller may change the address before calling getVersionControl.
   */
  public static String XMl_URL = "https://www.app.example/Apps/Ringtone/RingTone_V12.xml" ;
  /**
   * Only the value 1 triggers the prompt; a failed parse leaves whatever an earlier call stored, 0
   * at first.
   */
  public static int UpdateSocet = 0 ;
  public static String UpdateUrl = null ;
  
  /**
   * Bound to the looper of the thread that first initializes this class; the prompt is built on
   * that thread.
   */
  static final Handler  uiHandler =  new Handler() ;
  
   /**
    * Returns immediately; every call starts a fresh thread and one network fetch.
    */
   public static void getVersionControl(Activity _context){
	   final Activity context = _context ;
	   try {
		 new Thread() {
		 	  public void run () {
		 		  try {
		 			 URL url  = new URL(XMl_URL) ;
			 		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance() ;
			 		 try {
			 			 // Rejects documents with a DOCTYPE where the parser supports it;
			 			 // otherwise the exception is swallowed and parsing proceeds.
			 			 dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) ;
			 		 } catch (ParserConfigurationException pce) {
			 			 // feature not supported by this parser
			 		 }
			 		 DocumentBuilder db = dbf.newDocumentBuilder() ;
			 		 Document doc ;
			 		 try (InputStream in = url.openStream()) {
			 			 doc = db.parse(new InputSource(in)) ;
			 		 }
			 		 doc.getDocumentElement().normalize() ;
			 		 NodeList nodes = doc.getElementsByTagName("item") ;
			 		 // Only the first item counts; a feed without one throws inside this try and
			 		 // is caught below.
			 		 Node node = nodes.item(0) ;
			 		 Element section = (Element)node ;
			 		 NodeList urlNodes = section.getElementsByTagName("url");
			 		 NodeList socetNodes = section.getElementsByTagName("socet");
			 		 Element urlELement = (Element) urlNodes.item(0) ;
			 		 Element socetElement = (Element) socetNodes.item(0) ;
			 		 urlNodes =  urlELement.getChildNodes() ;
			 	
			 		 socetNodes = socetElement.getChildNodes() ;
			 		 
	
			 		 // A non-numeric or empty socet throws before the URL is read, so UpdateUrl
			 		 // keeps its earlier value.
			 		 UpdateSocet = Integer.parseInt(socetNodes.item(0).getNodeValue()) ;
			 		 UpdateUrl = urlNodes.item(0).getNodeValue() ;
		 		  }catch(Exception e) {
		 			  // The prompt check below still runs after a failure, using the fields'
		 			  // current values.
		 			  System.out.println("New Version Controller XML Niet Reader = " + e) ;
		 		  }
		 		  
		 		 uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
					 		  // A screen closed meanwhile has no window for the dialog.
					 		  if(UpdateSocet == 1 && !context.isFinishing()) {
					 			final AlertDialog.Builder _AlertDialog = new AlertDialog.Builder(context) ;
						  			_AlertDialog.setTitle("New Version");
						  			_AlertDialog.setMessage("To better serve you, please update the app at. Thanks!");
						  			// The listener does nothing itself; an AlertDialog button
						  			// click dismisses the dialog on its own.
						  			_AlertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
									});
						  			_AlertDialog.setPositiveButton("Update!", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											 // A null or unparsable UpdateUrl, or no app for the
											 // link, is caught and only logged.
											 try {
												 Intent myIntent = new Intent(Intent.ACTION_VIEW);
												 myIntent.setData(Uri.parse(UpdateUrl));
												 context.startActivity(myIntent);
											 }catch(Exception exc){
												 Log.d("NewVersinControl","Not reached to the url.");
											 }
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

}
