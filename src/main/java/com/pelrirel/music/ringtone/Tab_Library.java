/*
 * Shows the device's songs as a list that can be searched, sorted or narrowed by a filter passed
 * in the launching intent, and offers actions on a tapped song. LoadData is the only path that
 * builds the list. It takes the filter from the intent extras, or builds a default one for all
 * items. It adds a LIKE clause from the search text, asks the media library for songs in the
 * chosen sort order, and binds a new adapter with fresh click handlers. The search box, the sort
 * dialog, onStart, onResume and the delete action all feed into LoadData, sharing the filter,
 * sort, items and lib fields. The library opened in onCreate is closed in onDestroy, and a banner
 * ad is set up once during creation.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonLayoutManagerClass;
import com.pelrirel.music.ringtone.appcommon.CommonSortHelperClass;
import com.pelrirel.music.ringtone.formcommon.ListSoundsAdapter;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaFilter;
import com.pelrirel.music.ringtone.media.MediaItemCollection;
import com.pelrirel.music.ringtone.media.MediaLibItem;
import com.pelrirel.music.ringtone.media.MediaOutBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity shown as one tab. Its handlers use Main.tabHost and Tab_Merger to move a song to
 * another tab.
 */
public class Tab_Library extends  Activity {
	private Context context=this;
	/**
	 * Rebuilt by every LoadData call. The playlist delete branch also edits it in place, so it
	 * must stay the same list the current adapter was built on.
	 */
	ArrayList<MediaLibItem> items = null;
	ListSoundsAdapter adapter = null;
	/**
	 * Created in onCreate, before any LoadData call can run, and closed and nulled in onDestroy.
	 * Every query, delete and playlist change goes through it.
	 */
	MediaDeviceLibibrary lib = null;
	/**
	 * Reassigned on each LoadData call. The click handlers read this field when they fire, so they
	 * always see the filter of the latest load.
	 */
	MediaFilter filter = null;
	LinearLayout textFilterTitle;
	private BroadcastReceiver playerReciever;
	/**
	 * Search text, or null when the box is empty. It survives recreation through
	 * onSaveInstanceState.
	 */
	String filterString = null;
	private EditText ET_Lib_txtFilter;
	/**
	 * Sort order passed to every song query and to playAll. It starts as NONE and changes only
	 * through setSorting.
	 */
	CommonSortHelperClass sort = CommonSortHelperClass.NONE;
	String enqueuedStr = "%c items are enqueued";
	ImageView Img_Speech;
	Boolean mWasGetContentIntent = false;
	private boolean checkInternet=false;
	private AdView adView;
	private  LinearLayout _LL_Reklam;
	private StartAppAd startAppAd = new StartAppAd(this);
	@Override
    protected void onDestroy() {
      
  	// Any exception during teardown is swallowed, so the ad view below is still destroyed and
  	// super.onDestroy always runs.
  	try{
	    	 lib.close();
	    	 lib = null;
	    	 items=null;
	    	 adapter=null;
	    	 unregisterReceiver(playerReciever);
	    	 playerReciever =null;
	    }
	    catch(Exception ex){
		}
	    
	    if (adView != null) {
	       adView.destroy();
	    }
	    super.onDestroy(); 
    }
	@Override
	public void onResume() {
	     // Reloading here picks up files changed while the activity was in the background.
	     // Together with onStart, this means the list loads twice when the activity first becomes
	     // visible.
	     super.onResume();
	     LoadData();
	     startAppAd.onResume();
	     // Shows the ad container again after afterTextChanged hid it during typing.
	     _LL_Reklam.setVisibility(View.VISIBLE);	     
	  }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
         	setContentView(R.layout.tab_library);
  	   	// The library must exist before onStart, because LoadData queries it there.
  	   	lib = new MediaDeviceLibibrary(this);
  	
  	   	//------------ADMOB---------------------
  	   	
		_LL_Reklam=(LinearLayout)findViewById(R.id.LibReklam_Admob);
		//--------------------------------------------
  	   	
  	    	ET_Lib_txtFilter = (EditText)findViewById(R.id.ET_Lib_txtFilter);
  	    	ET_Lib_txtFilter.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					 // Runs on every keystroke. Each change rebuilds the whole query and adapter,
					 // and an emptied box resets the filter to null so all songs show again.
					 if(ET_Lib_txtFilter.getText().toString().length()>0){
						 filterString=ET_Lib_txtFilter.getText().toString(); 
						 LoadData();
					 }
					 else{
						 filterString=null; 
						 LoadData();
					
					 }
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					// Hides the ad row as soon as the search text changes. onResume makes it
					// visible again.
					_LL_Reklam.setVisibility(View.GONE);	     
					
				}
			});
  	    	
  	    	// Needs _LL_Reklam to be assigned first, because the banner is added to that
  	    	// container.
  	    	getReklam();
  	    	
  	    	// Restores the search text after recreation. The value is not put back into the
  	    	// EditText, but onStart's LoadData still applies it.
  	    	if(savedInstanceState!=null){
				filterString = savedInstanceState.getString("filterString");
 			}
  	    	ImageView sortButton = (ImageView) findViewById(R.id.Btn_Lib_Sort);
  		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSorting();
			}
		});
         
  		Img_Speech=(ImageView)findViewById(R.id.Img_Speech);
  		Img_Speech.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonDefinationsClass.OpenEditor(context,"record");
			}
		});
   
  	
     }
    
    /**
 	 * Show the sort dialog
 	 */
   private void setSorting() {
		// The position of each label matches the switch cases below: 0 is NONE, 1 is ASC and 2 is
		// DESC.
		CharSequence[] items = { "None", "Ascending", "Descending" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sort");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					sort = CommonSortHelperClass.NONE;
					break;
				case 1:
					sort = CommonSortHelperClass.ASC;
					break;
				case 2:
					sort = CommonSortHelperClass.DESC;
					break;
				}
				// Reloads after any choice, even one equal to the current sort. Dismissing the
				// dialog leaves sort and the list unchanged.
				LoadData();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	} 	 
    @Override
    protected void onSaveInstanceState(Bundle outState) {
      	super.onSaveInstanceState(outState);
      	// Saved as a Serializable, which onCreate can read back with getString because a String is
      	// stored. A null value is restored as null.
      	outState.putSerializable("filterString", filterString);
    }
    @Override
	protected void onStart() {
		// LoadData runs before super.onStart. onCreate has already set up lib and the views it
		// needs.
		LoadData();
 		super.onStart();
	}
    private void LoadData(){
    	
    	LinearLayout LLTitle=(LinearLayout) findViewById(R.id.LL_Library_Title);
    	LinearLayout LLSearch=(LinearLayout) findViewById(R.id.LL_Library_Search);
    	TextView TW_Library_Title=(TextView) findViewById(R.id.TW_Library_Title);
    	Bundle extras =null;
    	try{
    		// Any exception while reading the extras leaves them null, and the code then falls
    		// back to the default whole-library filter.
    		extras = getIntent().getExtras();	
    	}
    	catch(Exception ex){
    		
    	}
    	
    	// An intent with extras means a pre-filtered view, for example one playlist. That view
    	// shows a title row in place of the search box and uses the passed filter's title.
    	if(extras!=null ){
	    	filter = (MediaFilter) extras.getSerializable("filter");
	    	LLTitle.setVisibility(View.VISIBLE);
	    	LLSearch.setVisibility(View.GONE);
	    	TW_Library_Title.setText(filter.getTitle());
    	}
    	else{
    		LLTitle.setVisibility(View.GONE);
	    	LLSearch.setVisibility(View.VISIBLE);
	    	// Default filter: title "Library", value "-1" and container ALL, so the query covers
	    	// every song.
	    	filter = new MediaFilter();
		    filter.setTitle("Library");
		    filter.setValue("-1");
		    filter.setContainer(MediaItemCollection.ALL);
		  }
       	
        String exFilter = null;
 		// Example: the search text Don't becomes Don''t, giving title LIKE ('%Don''t%') OR artist
 		// LIKE('%Don''t%') OR album LIKE('%Don''t%'). With no search text the extra filter is set
 		// to null, which also clears any earlier clause.
 		if ((filterString != null)) {
 			// quotes are doubled so the search text stays inside the SQL literal
 			String escaped = filterString.replace("'", "''");
 			exFilter = "title LIKE ('%"+escaped+"%') OR artist LIKE('%"+escaped+"%') OR album LIKE('%"+escaped+"%')";
 		}
 		filter.setExtraFilterString(exFilter);
 		items = lib.getSongsList(filter,sort);
 		
        // A new adapter is built on each load rather than updating the old one. The delete branch
        // below relies on items and adapter being the pair bound here.
        adapter = new ListSoundsAdapter(this, items);
        
        ListView lv = (ListView) findViewById(R.id.filesList);
        lv.setFastScrollEnabled(true);
        lv.setAdapter(adapter);
        
        // Returning true consumes the long press, so no item click follows it. The handler plays
        // the whole current filtered and sorted list, starting at the pressed item.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View listItem, int arg2, long arg3) {
                // Reads the song from the row view's tag, not from the list position, so the row
                // must carry its MediaLibItem as its tag.
                MediaLibItem itm = (MediaLibItem)listItem.getTag();
                MediaOutBase.playAll(Tab_Library.this, lib, filter, itm.getUri(), sort);
                CommonLayoutManagerClass.openNowPlayingWindow(Tab_Library.this);
                return true;
            }
        });
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View listItem, int arg2, long arg3) {
                final MediaLibItem item = (MediaLibItem)listItem.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(Tab_Library.this);
                // Option order is fixed. Each index matches a case in the switch below, so adding
                // or reordering entries means changing both.
                CharSequence[] options = new CharSequence[7];
                options[0]=getResources().getText(R.string.Play);
                options[1]=getResources().getText(R.string.RingtoneEditor);
                options[2]=getResources().getText(R.string.Birlestir);
                options[3]=getResources().getText(R.string.AddToPlaylist);
                options[4]=getResources().getText(R.string.Delete);
                options[5]=getResources().getText(R.string.Share);
                options[6]=getResources().getText(R.string.SetAs);
                
                builder.setTitle(item.getTrackName());
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:{
                                // Same action as a long press: plays the current filtered, sorted
                                // list starting at this song, then opens the now-playing screen.
                                MediaOutBase.playAll(Tab_Library.this, lib, filter, item.getUri(), sort);
                                CommonLayoutManagerClass.openNowPlayingWindow(Tab_Library.this);
                                break;
                            }
                            case 1:{
                                 // Opens the ringtone editor on this file's path. onCreate's
                                 // speech button calls the same method with "record" in place of a
                                 // path.
                                 CommonDefinationsClass.OpenEditor(context,item.getFilePath().toString());
                                break;
                            }
                            case 2:{
                    			File f=new File(item.getFilePath().toString());
                    	    	 // Only an existing regular file that passes the extension check
                    	    	 // below is handed to the merger tab. Anything else shows a toast
                    	    	 // instead.
                    	    	 if(f.isFile()){
                    	    		 // Accepts only the spellings .mp3, .MP3 and .Mp3. For
                    	    		 // example, song.mP3 fails the check and shows the not-mp3
                    	    		 // toast.
                    	    		 if(!f.getName().endsWith(".mp3") && !f.getName().endsWith(".MP3") && !f.getName().endsWith(".Mp3") ){
                    		    		  CommonDefinationsClass.ShowToast(context, getResources().getString(R.string.MuzikFormatiMp3Degil));
                    		    	 }else{
                    		    		 // Passes the file through a static field on Tab_Merger,
                    		    		 // then switches to tab index 2 so that tab can pick it
                    		    		 // up.
                    		    		 Tab_Merger.GelenMp3Merger=f;
                    		    		 Main.tabHost.setCurrentTab(2); 
                    		    	 }
                    		     }
                    		     else{
                    		    	 CommonDefinationsClass.ShowToast(context, getResources().getString(R.string.DosyayadaMuzikYok));
                    		     }
                                break;
                            }
                            case 3: {
                            	// In a playlist view, the tapped song is already in the open
                            	// playlist, so nothing is added.
                            	if(filter!=null && filter.getContainer()==MediaItemCollection.PLAYLIST){
                                    CommonDefinationsClass.ShowToast(Tab_Library.this, "File is already in this playlist");
                                }
                                else{
                                	ArrayList<MediaLibItem> list = new ArrayList<MediaLibItem>();
                                    list.add(item);
                                    // The library call takes a list, so the single song is wrapped
                                    // in a one-element list.
                                    lib.addItemsToPlaylist(list);
                                }
                                break;
                            }
                            case 4:{
                            	// In a playlist view, "delete" removes only the playlist entry.
                            	// Otherwise it deletes the song through lib.deleteSong.
                            	boolean _chDeletePlaylistFile=(filter!=null && filter.getContainer() == MediaItemCollection.PLAYLIST)?true:false;
                            	if(_chDeletePlaylistFile){
	                              final  AlertDialog.Builder _dialog=new AlertDialog.Builder(Tab_Library.this);
	                            	               _dialog.setIcon(android.R.drawable.ic_delete);
	                            	               _dialog.setTitle(item.getFolderName());	
	             							      _dialog.setMessage(getResources().getText(R.string.Areyousureyouwanttodeletethisfile)).setCancelable(false)
	             							        .setPositiveButton(getResources().getText(R.string.Yes), new DialogInterface.OnClickListener() {
	             							          public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                                                    // Removes the entry by its item id, then drops the
	                                                    // same object from the bound list and refreshes the
	                                                    // adapter, without a new query.
	                                                    lib.deleteFromPlaylist(item.getItemID());
	                                                    items.remove(item);
	                                                    adapter.notifyDataSetChanged();
	         											 }
	         											})
	         										.setNegativeButton(getResources().getText(R.string.No), new DialogInterface.OnClickListener() {
	         										            public void onClick(				         											
	         											            final DialogInterface dialog,
	         											            @SuppressWarnings("unused") final int id) {
	         											        dialog.cancel();
	         											}
	         										});
	         								final AlertDialog _alertdialog = _dialog.create();
	         									_alertdialog.show();
                            	}
                            	else{
                            		AlertDialog.Builder _dialog=new AlertDialog.Builder(Tab_Library.this);
				            	               _dialog.setIcon(android.R.drawable.ic_delete);
				            	               _dialog.setTitle(item.getTrackName());	
								      _dialog.setMessage(getResources().getText(R.string.Areyousureyouwanttodeletethisfile)).setCancelable(false)
								        .setPositiveButton(getResources().getText(R.string.Yes), new DialogInterface.OnClickListener() {
								          public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								        	  // Reloads whether or not the delete succeeded, so
								        	  // the list always matches the library. The toast
								        	  // appears only on success.
								        	  if(lib.deleteSong(item)==true){
							    	               CommonDefinationsClass.ShowToast(Tab_Library.this,""+getResources().getText(R.string.Filedeleted));
								            	    LoadData();
							    	            }
							    	            else{
								            	   LoadData();
							    					}
								          }
								        })
									.setNegativeButton(getResources().getText(R.string.No), new DialogInterface.OnClickListener() {
									            public void onClick(						
												final DialogInterface dialog,
												@SuppressWarnings("unused") final int id) {
												dialog.cancel();
									}
									});
								final AlertDialog _alertdialog = _dialog.create();
									_alertdialog.show();
                            	}
                                   
                                break;
                            }
                            case 5:{
                            	// Inside this listener, "this" is the anonymous class. It is in
                            	// the same package as the activity, so the link ends with the
                            	// app's package name.
                            	String ShareMessage = "Sample Music Ringtone Android Application URL: https://play.google.com/store/apps/details?id=" +this.getClass().getPackage().getName();
                            	CommonDefinationsClass.GetShare(Tab_Library.this, "Music Sharing", ShareMessage, item.getFilePath());
                                break;
                            }
                            case 6:{
                				// Index 0 is ringtone, 1 is notification and 2 is alarm. These
                				// match the branches below.
                				CharSequence[] items_setas = { getResources().getText(R.string.Ringtone), getResources().getText(R.string.Notification),getResources().getText(R.string.Alarm) };
                			    AlertDialog.Builder builder_setas = new AlertDialog.Builder(Tab_Library.this);
                			    builder_setas.setTitle(getResources().getText(R.string.SetAs));
                			    builder_setas.setItems(items_setas, new DialogInterface.OnClickListener() {
                			        @Override
                			        public void onClick (DialogInterface dialogSetAs, int itemSetAs) {
                			            if ( itemSetAs ==0){
	                			        		CommonDefinationsClass.setRingtone(Tab_Library.this,item);
                			        	}
                			        	else if (itemSetAs ==1){
                			        		CommonDefinationsClass.setNotification(Tab_Library.this,item);
                			        	}
                			        	else if (itemSetAs ==2){
                			        		CommonDefinationsClass.setAlarm(Tab_Library.this,item);
                			        	}
                			        }
                			    } );
                			    AlertDialog alert_setas = builder_setas.create();
                			    alert_setas.show();
                            	
                            	 break;
                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            	
            }
        });
    	
    
    }
    /**
     * Sets up both ad SDKs and creates a banner view every time. The banner is attached and loaded
     * only when connectivity is present at that moment, so it is never retried later.
     */
    public void getReklam(){

		//---------------StartApp -------------------
	
		StartAppAd.init(this, CommonDefinationsClass.STARTAPP_DEV_ID, CommonDefinationsClass.STARTAPP_APP_ID);
	
		//------------ADMOB---------------------///
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(CommonDefinationsClass.MY_BANNER_UNIT_ID);
			
		 // The result is stored in checkInternet but is used only for the check just below.
		 checkInternet=CommonDefinationsClass.checkInternetConnection(this);
		if(checkInternet==true){
			 _LL_Reklam.addView(adView);
			 AdRequest adRequest = new AdRequest.Builder().build();
		
			 	adView.loadAd(adRequest);
			 // The slider is shown only when connected, together with the banner request.
			 StartAppAd.showSlider(this);	
		}
	}
}
