/*
 * An activity that joins two MP3 files into one new file under CommonDefinationsClass.RingtonePath
 * by writing the bytes of the first file and then the bytes of the second. The two choices live in
 * Merger1 and Merger2 and are filled in order, first slot then second. They come from a MediaStore
 * list or from the static GelenMp3Merger, and setMp3MergerView redraws the form from those two
 * fields. The copy runs on a worker thread and posts its result back through a Handler made on the
 * UI thread. On success that callback records the file in DataDownloadDB, switches Main.tabHost to
 * tab 3 and resets the form.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.formcommon.ListSoundsAdapter;
import com.pelrirel.music.ringtone.media.MediaLibItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Tab_Merger extends Activity{

	// --- MP3 Merger ----------------------------------------------------------------------------------- //	
			
			 public static File GelenMp3Merger=null;	 
			 public boolean Mp3Merger;
			
			 
			
			 /**
			  * Set to true by the worker thread on any file error. The posted UI runnable reads it
			  * to choose between deleting the output with an alert and registering the file, then
			  * sets it back to false.
			  */
			 public boolean ErorSaveMerger=false;
			 
			 /**
			  * First chosen source file. While it is null, setMp3MergerView also nulls Merger2, so
			  * the second slot is never kept on its own.
			  */
			 public File Merger1=null;
			 /**
			  * Second source file, filled only after Merger1 is set; getSaveMerger needs both to
			  * be non-null.
			  */
			 public File Merger2=null;
			 
			//------------------------------------------------------------------------------//
			
			private LinearLayout _LL_Merger;
			private ListView _LW_Merger;
			private TextView _TW_Merger_Title,_TW_Merger_MP3Yok,_TW_Merger_Back;		
			private EditText _ET_Merger_Sound1,_ET_Merger_Sound2,_ET_Merger_SoundName;
			private ImageView _ImgBtn_Merger_Add1,_ImgBtn_Merger_Add2;
			private  Button _Btn_Merger_Temizle,_Btn_Merger_Birlestir;
			
			//--------------------------------------------------------------------------//
			private ProgressDialog mProgressDialog;
			
			//--------------------------------------------------------------------------//
			private Context context=this;
			/**
			 * Used here only so onResume can be passed on to it.
			 */
			private  StartAppAd startAppAd = new StartAppAd(this);
			/**
			 * Its load starts in getReklam, and it is shown after a successful save through
			 * getSaveReklam.
			 */
			private InterstitialAd interstitial;
			private boolean checkInternet = false;
			
			//------------------------------------------------------------------------//
				
				@Override
				public void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.tab_merger);
					
					// Must run before every call below, since they all use the view fields it
					// assigns.
					setObjectsFromXML();
					GetOnClickButton();
					
					getReklam();
					// Takes any handed-in file before the list is built, so the title and text
					// fields show that choice.
					GetGelenMusic();
					getOrders();
					// Ends on the form, whatever the earlier calls toggled.
					openMerger();
					
					
		           
				}
				
				public void setObjectsFromXML()
				{
					_LW_Merger=(ListView) findViewById(R.id.LW_Merger);
					_TW_Merger_Title=(TextView) findViewById(R.id.TW_Merger_Title);
					_TW_Merger_MP3Yok=(TextView) findViewById(R.id.TW_Merger_MP3Yok);
					_TW_Merger_Back=(TextView) findViewById(R.id.TW_Merger_Back);
					_ET_Merger_Sound1=(EditText) findViewById(R.id.ET_Merger_Sound1);
					_ET_Merger_Sound2=(EditText) findViewById(R.id.ET_Merger_Sound2);
					_ET_Merger_SoundName=(EditText) findViewById(R.id.ET_Merger_SoundName);
					_ImgBtn_Merger_Add1=(ImageView) findViewById(R.id.ImgBtn_Merger_Add1);
					_ImgBtn_Merger_Add2=(ImageView) findViewById(R.id.ImgBtn_Merger_Add2);
					_Btn_Merger_Temizle=(Button) findViewById(R.id.Btn_Merger_Temizle);
					_Btn_Merger_Birlestir=(Button) findViewById(R.id.Btn_Merger_Birlestir);			
					
					_LL_Merger=(LinearLayout) findViewById(R.id.LL_Merger);								
					
				}
				
			/**
			 * Moves the static GelenMp3Merger into the first empty slot and nulls it so it is
			 * taken only once. If both slots are full, the static stays set and is taken on a
			 * later call after a reset. Example: Merger1 is set, Merger2 is null and
			 * GelenMp3Merger is a.mp3, so Merger2 becomes a.mp3, the ready toast shows and the
			 * static is cleared.
			 */
			public void GetGelenMusic() 
			{

				if (GelenMp3Merger != null)
				{
					openMerger();
					if (Merger1 == null) 
					{
						Merger1 = GelenMp3Merger;
						CommonDefinationsClass.ShowToast(context,getResources().getString(R.string.Ilksarkiyiekle));
						GelenMp3Merger = null;
					} 					
					else 
					{
						if (Merger2 == null) {
							Merger2 = GelenMp3Merger;
							CommonDefinationsClass.ShowToast(context,getResources().getString(R.string.birlestirmeHazirbirlestirebas));
							GelenMp3Merger = null;

						}
					}
				}
				// Runs even when nothing was handed in, so the form always matches the slots.
				setMp3MergerView();
			}
				
				private void openSoundList()				
				{
					_LL_Merger.setVisibility(View.GONE);
					_LW_Merger.setVisibility(View.VISIBLE);
					_TW_Merger_Back.setVisibility(View.VISIBLE);
				}
				private void openMerger()
				{
					_LL_Merger.setVisibility(View.VISIBLE);
					_LW_Merger.setVisibility(View.GONE);
					_TW_Merger_Back.setVisibility(View.GONE);
				}
				
				ListSoundsAdapter adapter=null;
				/**
				 * Rebuilds the list and its adapter on every call, from onCreate and again from
				 * each onResume, so newly scanned files appear.
				 */
				private void getOrders() 
				{

					 final ArrayList<MediaLibItem> items=getSongsList();
					 adapter = new ListSoundsAdapter(this, items);
					 _LW_Merger.setAdapter(adapter);	
					 
					 // With no matching audio, the form is shown along with the _TW_Merger_MP3Yok
					 // message, since the list would be empty.
					 if(items.size()<1)
					 {
						 openMerger();
						_TW_Merger_MP3Yok.setVisibility(View.VISIBLE);	
					 }
					 else
						 _TW_Merger_MP3Yok.setVisibility(View.GONE);	
					 
					// The listener captures this call's items, so position indexes the same list
					// the adapter was given.
					_LW_Merger.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
						{												
							openMerger();
							// Fills the first empty slot. When both are full, a click only returns
							// to the form.
							if(Merger1==null)
								Merger1=new File(items.get(position).getFilePath());
							else
								if(Merger2==null)
									Merger2=new File(items.get(position).getFilePath());
							setMp3MergerView();						
						}
					});
				

				}
				public void GetOnClickButton() 
				{
					// One listener serves all five views and branches by comparing view ids.
					Button.OnClickListener onClickbutton = new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (_Btn_Merger_Temizle.getId() == v.getId()) {

								setMp3MergerTemizle();

							} else if (_Btn_Merger_Birlestir.getId() == v.getId()) {
								
								try {
									// Merging starts only when both slots are set; otherwise a
									// toast asks for music first.
									if(Merger1!=null && Merger2!=null)
									
									getSaveMerger();
									else
									CommonDefinationsClass.ShowToast(context,getResources().getString(R.string.LutfenOncemuzikekleyiniz));
								} catch (IOException e) {
									e.printStackTrace();
									CommonDefinationsClass.ShowToast(context,getResources().getString(R.string.BeklenmedikHataOlustu));
								}		

							}
							else if (_ImgBtn_Merger_Add1.getId() == v.getId()) 
							{
								// Both add buttons open the same list. Which slot gets filled is
								// decided by the list click handler, not by the button pressed.
								openSoundList();
								
							}
							else if (_ImgBtn_Merger_Add2.getId() == v.getId()) 
							{
								openSoundList();
								
							}
							else if (_TW_Merger_Back.getId() == v.getId()) 
							{
								openMerger();
								
							}
		
						}
					}; // set onClickbutton for these particular buttons
					
					_Btn_Merger_Temizle.setOnClickListener(onClickbutton);
					_Btn_Merger_Birlestir.setOnClickListener(onClickbutton);
					_ImgBtn_Merger_Add1.setOnClickListener(onClickbutton);
					_ImgBtn_Merger_Add2.setOnClickListener(onClickbutton);
					_TW_Merger_Back.setOnClickListener(onClickbutton);
							
				}
				
			//* ----------Reklmalrı Uygulamaya Dahil Et ------------------------ *//	
				protected void getReklam() {
					// Starts the interstitial load early, so it may be ready when getSaveReklam
					// checks isLoaded after a save.
					StartAppAd.init(this, CommonDefinationsClass.STARTAPP_DEV_ID,
							CommonDefinationsClass.STARTAPP_APP_ID);
					interstitial = new InterstitialAd(this);
					interstitial.setAdUnitId(CommonDefinationsClass.MY_INTERSTITIAL_UNIT_ID);
					AdRequest adRequest  = new AdRequest.Builder().build();        
					interstitial.loadAd(adRequest);
		       	   // check the network connection
		       	   checkInternet = CommonDefinationsClass.isNetworkAvailable(this);
		       	   // The slider ad is shown only when the network check passes.
		       	   if (checkInternet) {
		       		StartAppAd.showSlider(this);
		       	   }
					}  	
				
				/**
				 * Draws one of three states from Merger1 and Merger2: nothing chosen, one file
				 * chosen, or both chosen.
				 */
				private void  setMp3MergerView()
				{
					
					// Runs before every redraw with its flag set to true.
					CommonDefinationsClass.GetSDCardKontrol(context, true);
							
				
					// Nothing chosen: both add buttons show and both name fields are cleared.
					if(Merger1==null)
					{
						Merger2=null;
						
						_ImgBtn_Merger_Add1.setVisibility(View.VISIBLE);
						_ImgBtn_Merger_Add2.setVisibility(View.VISIBLE);
						
						_ET_Merger_Sound1.getText().clear();
						_ET_Merger_Sound2.getText().clear();
						
						
						_TW_Merger_Title.setText(getResources().getString(R.string.Ilksarkiyiekle));
						
					}
					else
					if(Merger2==null)
					{
						// One file chosen: only the second add button stays, and the first field
						// shows "1 ) " plus the file name.
						_ImgBtn_Merger_Add1.setVisibility(View.GONE);
						_ImgBtn_Merger_Add2.setVisibility(View.VISIBLE);
						_ET_Merger_Sound1.setText("1 ) "+Merger1.getName());
						
						_TW_Merger_Title.setText(getResources().getString(R.string.ikincisarkiyiekle));
					}
					else
					if(Merger1!=null)
					{
						// Both chosen: only the second field is written here. The first field
						// keeps the text set in the one-file state.
						if(Merger2!=null)
						{
							_ImgBtn_Merger_Add1.setVisibility(View.GONE);
							_ImgBtn_Merger_Add2.setVisibility(View.GONE);
							_TW_Merger_Title.setText(getResources().getString(R.string.birlestirmeHazirbirlestirebas));
							_ET_Merger_Sound2.setText("2 ) "+Merger2.getName());
							
						}
						
					}
				}
				/**
				 * Resets both slots and the output name, then redraws. It also dismisses any
				 * progress dialog, because the successful-save path calls it to finish.
				 */
				private void  setMp3MergerTemizle()
				{
					Merger1=null;Merger2=null;
					_ET_Merger_SoundName.getText().clear();
					setMp3MergerView();
					if(mProgressDialog!=null)
						mProgressDialog.dismiss();
					
				}
				
				
				/**
				 * Builds the output name, refuses to overwrite an existing file, shows a progress
				 * dialog, and copies on a background thread.
				 */
				public void getSaveMerger () throws IOException
				{
					
					String soundName=_ET_Merger_SoundName.getText().toString();
					
					// A name shorter than two characters gets an automatic name. For example, "a"
					// becomes "Sound" plus the current milliseconds plus ".mp3", while "ab"
					// becomes "ab.mp3".
					if(soundName.length()<2)
						soundName="Sound"+System.currentTimeMillis()+".mp3";
					else
						soundName=soundName+".mp3";
						
				
					final File outputFile = new File(CommonDefinationsClass.RingtonePath + "/" + soundName);						
					
					// An existing file of that name is left alone, and the else branch asks for a
					// different name.
					if(!outputFile.exists())
					{
					
					outputFile.createNewFile();
					// The progress maximum is the sum of both input sizes in bytes. For example,
					// 3,000,000 and 2,000,000 give 5,000,000, which the final output size should
					// reach.
					final int toplamUzunlk = (int) (Merger1.length() + Merger2.length());
					
				     mProgressDialog = new ProgressDialog(context);
		             mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		             mProgressDialog.setTitle(R.string.Birlestiriliyor);
		             mProgressDialog.setMax(toplamUzunlk);
		             mProgressDialog.setProgress(0);
		             // Not cancelable, so it stays until the result callback or
		             // setMp3MergerTemizle dismisses it.
		             mProgressDialog.setCancelable(false);
		             mProgressDialog.show();
		         
		             // Created on the UI thread, so runnables posted to it run on that thread and
		             // can touch views and dialogs.
		             final Handler uiHandler = new Handler();
										
							try {

								  Thread t = new Thread() {
								   public void run()
								    {
								      // The try-with-resources closes all three streams even when
								      // a read or write throws.
								      try (
								        InputStream is1=new FileInputStream(Merger1);
								        InputStream is2=new FileInputStream(Merger2);
								        OutputStream os=new FileOutputStream(outputFile)) {

								        // Copies in 1024-byte chunks. read returns -1 at end of
								        // file, which ends the loop.
								        byte[] buffer=new byte[1024];                
								        int length;

								        while((length=is1.read(buffer))>0) 
								        {
								            os.write(buffer, 0, length);                  
								            // Progress is the current size of the output file on
								            // disk, not a running byte count.
								            final int anlikUzunluk=(int) outputFile.length(); 
								            mProgressDialog.setProgress(anlikUzunluk);
								        }

								        // The second file is appended after the first, so the
								        // output is file 1's bytes followed by file 2's bytes.
								        while((length=is2.read(buffer))>0) 
								        {                      
								            os.write(buffer, 0, length);       						            
								            final int anlikUzunluk=(int) outputFile.length(); 
								            mProgressDialog.setProgress(anlikUzunluk);
								        }                
								        is1.close(); 
								        is2.close();
								        os.close();               
								        System.out.println("Dosya Kopyalandi.");
								        	
											} 
									  catch (FileNotFoundException ex) 
									  {              
											System.out.println(ex.getMessage() + " kaydin icersinde.");
											ErorSaveMerger=true;
											
									  }
									  catch(IOException e)
									  {
										  System.out.println(e.getMessage());
										  ErorSaveMerger=true;
									  }

								      // Posted after the copy whether or not it failed; the flag
								      // picks the branch.
								      uiHandler.post(new Runnable() {
								        public void run(){
								        	
								        	// On error, the partial output is deleted so the name
								        	// is free for a retry.
								        	if (ErorSaveMerger) {	
												outputFile.delete();
												if(mProgressDialog!=null)
													mProgressDialog.dismiss();

												// Create an Alert Dilaog
												AlertDialog.Builder alertDilaog = new AlertDialog.Builder(context);
												alertDilaog.setMessage(context.getResources().getString(
														R.string.BeklenmedikHataOlustu));
												alertDilaog.setNegativeButton(R.string.OK,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.cancel();
															}

														});										
												alertDilaog.show();									
												// Reset so the next merge starts without an error.
												ErorSaveMerger = false;
											}
								        	
											else if (outputFile.exists()) 
								        	{	
								        			// Registers the new file in the download database
								        			// under a fixed label.
								        			DataDownloadDB db=new DataDownloadDB(context);
															
															if(db.addToFileRingtoned(outputFile.getAbsolutePath().toString(),
																  		outputFile.getName().toString(),"Demo Mp3 Merger"))
														{
																// Sets the shared flag so the library list is
																// reloaded.
																CommonDefinationsClass.loadLibraryList=true;
									        		
																getSaveReklam();
																// Switches the main tab host to tab 3 before the
																// confirmation alert is shown.
																Main.tabHost.setCurrentTab(3);
																
																AlertDialog.Builder alertDilaog = new AlertDialog.Builder(context);					
								 								alertDilaog.setTitle(""+outputFile.getName().toString());
																alertDilaog.setMessage(""+getResources().getText(R.string.addedtoyourlibraryAndRingtones));
										    						alertDilaog.setNeutralButton(getResources().getText(R.string.OK),
											                									    	new DialogInterface.OnClickListener() 
																							    	{		public void onClick(DialogInterface dialog, int which) 
																							    			{
																													dialog.dismiss();															    		
																											}
																							    	});
																alertDilaog.show();
										    												    				    						
					    
																// ----------------------------------------------------------------------------------------------------- //
														}
													    else
													    {
													    	CommonDefinationsClass.ShowToast(context,"Ringtone failed due to the database or IO error!");
													    }
																		
															// Closed after either outcome of the insert.
															db.close();				
															
															// Clears the selection and dismisses the progress
															// dialog, leaving the form ready for a new pair.
															setMp3MergerTemizle();
															
														
											}
								        		      
								        }
								      });
								      
								    }
								  };
								  t.start();
								
								
								 } catch (Exception e) {
								  
								 }
						
					}
					
					else
						CommonDefinationsClass.ShowToast(context,getResources().getString(R.string.LutfenFarkliSarkiadiyaziniz));
				
				}
		
				/**
				 * Picks up any file handed in while away and rebuilds the song list each time the
				 * activity returns.
				 */
				@Override
				public void onResume()
				{
					super.onResume();
					GetGelenMusic();
					getOrders();
					
					startAppAd.onResume();
				}

				/**
				 * super is never called, so the Activity's default key handling in onKeyDown is
				 * skipped for every key.
				 */
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event)
				{
					return false;
				}
				
				 /**
				  * Queries external audio whose path contains ".mp3" anywhere, sorted by title in
				  * descending order, and maps each row into a MediaLibItem.
				  */
				 public ArrayList<MediaLibItem> getSongsList()
				 {
						ArrayList<MediaLibItem> songsList = new ArrayList<MediaLibItem>();

						Uri musCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

						String[] mediaStoreProjection = {
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.YEAR,
							MediaStore.Audio.Media.ALBUM_ID,
							MediaStore.Audio.Media.DATA
						};
						
						String selection = MediaStore.Audio.Media.DATA+" LIKE('%"+".mp3"+'%'+"')";
						String[] selectionArgs =null;		
						String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";
						Cursor cursor = getContentResolver().query(musCollection,
								mediaStoreProjection, selection, selectionArgs,
								sortOrder);
						// A null or empty cursor gives back an empty list, which getOrders treats
						// as no files.
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								if(cursor.moveToFirst())
								{

								int titleColumn = cursor
										.getColumnIndex(MediaStore.Audio.Media.TITLE);
								int idColumn = cursor
										.getColumnIndex(MediaStore.Audio.Media._ID);

								do {
									MediaLibItem norm=new MediaLibItem();
									long id = cursor.getLong(idColumn);
									norm.setTrackName(cursor.getString(titleColumn));
									norm.setAlbumName(cursor.getString(cursor
											.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
									norm.setArtitsName(cursor.getString(cursor
											.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
									norm.setDuration(cursor.getString(cursor
											.getColumnIndex(MediaStore.Audio.Media.DURATION)));

									norm.setAlbumID(cursor.getInt(cursor
											.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

									norm.setItemID(Long.toString(id));
									norm.setFilePath(cursor.getString(cursor
											.getColumnIndex(MediaStore.Audio.Media.DATA)));
									// The URI is "SYS_LIB:" followed by the MediaStore row id.
									norm.setUri("SYS_LIB:" + norm.getItemID());

									songsList.add(norm);
									} while (cursor.moveToNext());
								}
							}
						}
					 if (cursor != null)
						 cursor.close();
					return songsList;
				}
				
				// Load SaveReklam
			    public void  getSaveReklam() 
		  		 {
		          	// When no ad has finished loading, nothing is shown and the save flow goes on.
		          	if (interstitial.isLoaded()) {
		                    	interstitial.show();
		                }
		      	}
}
