/*
 * Sets up the app's main tabbed screen. onCreate opens the two databases, runs the ad and version
 * checks, starts the media service, registers a receiver for player status broadcasts and adds
 * four tabs, each hosting its own activity. A now-playing bar is refreshed from MediaOutService's
 * static state on start and whenever a status broadcast arrives; tapping the bar opens the
 * now-playing window. When the launching intent carries a file URI, that file is passed straight
 * to the editor. Exit, from the menu or the back key, goes through a confirmation dialog that may
 * first show one ad, and onDestroy releases the receiver and the databases.
 */
package com.pelrirel.music.ringtone;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonLayoutManagerClass;
import com.pelrirel.music.ringtone.appcommon.ControlNewProgram;
import com.pelrirel.music.ringtone.appcommon.ControlNewVersion;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaOutBase;
import com.pelrirel.music.ringtone.media.MediaOutService;
import com.startapp.android.publish.StartAppAd;

import java.io.File;

public class Main extends TabActivity
{
    private Context context = this;
    MediaDeviceLibibrary lib = null;
    DataDownloadDB libDown = null;
    public static TabHost tabHost;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; its only job is to call
     * refreshNowPlayingLayout.
     */
    private BroadcastReceiver playerReciever;
    
  //REKLAM
	private boolean checkInternet = false;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Stays true until an ad has been shown on exit, so getExitReklam shows at most one exit ad
     * per activity instance.
     */
    public boolean ExitReklam = true;
    
   /**
    * Static flag set true in onCreate and false in onDestroy, so other classes can read it without
    * a Main reference.
    */
   public static boolean UygulamaAcik = true;
   
    
    @Override
    protected void onDestroy() {
    	// All cleanup steps share one try block, so an exception in an earlier step skips the
    	// later ones, including clearing UygulamaAcik; super.onDestroy still runs after the catch.
    	try {
	    	unregisterReceiver(playerReciever);
	        playerReciever=null;        
	        this.lib.close();lib=null;
	        this.libDown.close();libDown=null;
	        Main.UygulamaAcik = false;
	        Log.i("Tunevale Ringtone","Uygulama Kapandi");
        }catch (Exception E) {}
        
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);
        Main.UygulamaAcik = true;
        CommonDefinationsClass.GetSDCardKontrol(context, false);
        
       //listeleri tekrar yükle
       lib = new MediaDeviceLibibrary(this);
       libDown = new DataDownloadDB(this);
       CommonDefinationsClass.X = 8;
       CommonDefinationsClass.Y = 5;
        
        // Stored in a static field shared by every Main instance, and set before the tabs are
        // added below.
        tabHost = getTabHost();
      //Banner Reklam
		getReklam();
		
		// The service is started before the status receiver is registered, so broadcasts sent in
		// that gap are missed; onStart refreshes the bar anyway.
		MediaOutBase.startMediaService(this);
        
        LinearLayout l = ((LinearLayout)findViewById(R.id.nowPlayingLayout));
        l.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				CommonLayoutManagerClass.openNowPlayingWindow(Main.this);				
			}
		});
        
        //register media player
        IntentFilter filter = new IntentFilter("com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
        
       
        // Only broadcasts with exactly the filter's action reach this receiver; it ignores the
        // intent's contents and rereads the static player state.
        playerReciever = new BroadcastReceiver(){ 
            @Override 
            public void onReceive(Context context, Intent intent) { 
            	refreshNowPlayingLayout();
            } 
        }; 
        this.registerReceiver(playerReciever, filter);
        
        CommonDefinationsClass.showSocialReminders(this);         
        
          //TAB
        View tabview;
	    String Baslik;
	    Intent intent;
	    
	    Baslik = ""+getResources().getText(R.string.TabLibrary);
	    tabview = createTabView(tabHost.getContext(),""+Baslik);
        intent = new Intent(this,Tab_Library.class);
        // Tabs are indexed in the order they are added, so tab0 to tab3 map to indices 0 to 3;
        // each tab's content is a separate activity started from its intent.
        tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator(tabview).setContent(intent));
        
        //playlist
	    Baslik = ""+getResources().getText(R.string.TabPlaylist);
	    tabview = createTabView(tabHost.getContext(),""+Baslik);
        intent = new Intent(this,Tab_PlayList.class);
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tabview).setContent(intent));

        //Birleştir
	    Baslik = ""+getResources().getText(R.string.Birlestir);
	    tabview = createTabView(tabHost.getContext(),""+Baslik);
        intent = new Intent(this,Tab_Merger.class);
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tabview).setContent(intent));
        
	    //Ringtones       
	    Baslik = ""+getResources().getText(R.string.TabRingtones);
	    tabview = createTabView(tabHost.getContext(),""+Baslik);
        intent = new Intent(this,Tab_Ringtones.class);
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tabview).setContent(intent));
        
        
        // getAcilanMuzik is called up to three times here; each call rebuilds the File from
        // getIntent(), so all calls give the same path.
        if (getAcilanMuzik() != null){
	    	//Uygulamaya Dosya Üzerinden Başlandı
	    	File File_Spec = getAcilanMuzik();
	    	Log.e("Ringtone","Couldn't start editor" + getAcilanMuzik());
	    	CommonDefinationsClass.OpenEditor(context, File_Spec.getAbsolutePath().toString());
	    	
		}
    }
    
    /**
     * Returns the path of the launching intent's data URI as a File, or null. When the activity
     * was started without data, getData() returns null and audio.getPath() throws
     * NullPointerException, which the catch turns into null. No check is made that the file
     * exists.
     */
    public File getAcilanMuzik(){
	    //Uygulama file ile açıldı mı kontrolü
    	File result = null;
    	try{
		    Intent startingIntent = getIntent();	    		    
		    Uri audio = startingIntent.getData();
		    File file = new File(audio.getPath());
		    result = file;
    	}catch (Exception e) {
    		result = null;    		
		}
	    return result;    								
  		
    }
    
	/**
	 * Inflates tabs_bg with no parent and writes the title into its tabsText view; the result
	 * becomes the tab indicator.
	 */
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,null);  
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	  }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, including unknown ids, so no selection is ever passed on to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menuShare:
				// The store link is built from the runtime package name of this class, so it
				// follows the package the app is built under.
				CommonDefinationsClass.GetShare(this, "I would recommend", "Tunevale Music Ringtone Android Application URL: https://play.google.com/store/apps/details?id=" +this.getClass().getPackage().getName(),null);
				break;
			case R.id.menuRate:
	    		CommonDefinationsClass.openMarket(this);
				break;
			case R.id.menuExit://exit application
			    exitApp();
			break;
			
		}
		return true;
	}
    
    public void exitApp()
    {
		// The ad request runs before the dialog is built, so an ad can appear even if the user
		// then cancels.
		getExitReklam();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.SelectTransaction));
		builder.setMessage(getResources().getText(R.string.Doyouwanttoexit));
		builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		builder.setPositiveButton(getResources().getText(R.string.Exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishing the activity leads to onDestroy, which unregisters the receiver and
				// closes both databases.
				Main.this.finish();
			}
			});
		builder.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();    	
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean blnResult = true;
        
        // The first back DOWN event (repeat count 0) opens the exit dialog and is consumed by
        // returning true. A tracked, non-canceled back UP returns false. Any other back event,
        // such as an auto-repeated DOWN, and every other key go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getRepeatCount() == 0) {
            		exitApp();
                }
            else if (event.getAction() == KeyEvent.ACTION_UP 
                    && event.isTracking() 
                    && !event.isCanceled()) {
                blnResult = false;
            } else {
                blnResult = super.dispatchKeyEvent(event);
            }
        }
        else {
            blnResult = super.dispatchKeyEvent(event);
        }
        return blnResult;
    }
    
    @Override
    protected void onStart() {
    	// Updates the bar before the activity becomes visible, in addition to the broadcast-driven
    	// updates.
    	refreshNowPlayingLayout();
    	super.onStart();
    }
    
    void refreshNowPlayingLayout(){
    	try{
	    	LinearLayout nowPlayingLayout = (LinearLayout)findViewById(R.id.nowPlayingLayout);
	    	TextView txtSongName = (TextView)findViewById(R.id.txtSongName);
	    	TextView txtAlbumName = (TextView)findViewById(R.id.txtAlbumName);
	    	// If IsPlaying is true but nowPlaying is still null, the bar is shown with empty
	    	// labels. When nothing is playing the bar is GONE, so it takes no layout space.
	    	if (MediaOutService.IsPlaying){    	
		    	if (MediaOutService.nowPlaying != null){
		    		txtSongName.setText(MediaOutService.nowPlaying.getTrackName());
		    		txtAlbumName.setText(MediaOutService.nowPlaying.getAlbumName());
		    	}else{ //start activty okunurken playing ondemiş ama zamanında olmamış
		    		txtSongName.setText("");
		    		txtAlbumName.setText("");	    		
		    	}
		    	nowPlayingLayout.setVisibility(View.VISIBLE);
	    	}else{    		
	    		nowPlayingLayout.setVisibility(View.GONE);
	    	}
    	}catch (Exception e) {
		}
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
  //REKLAM
  	public void getExitReklam()
  	{
  		if (Main.this.ExitReklam)
  		{
  		
  	    	//Reklam gösterime
  			checkInternet = CommonDefinationsClass.checkInternetConnection(this);
  	    	// When offline, ExitReklam stays true, so the next exit attempt checks the connection
  	    	// again.
  	    	if (checkInternet == true)
  	    	{ 
  	     		startAppAd.showAd();//Reklam ekrana Gelsin
  	     		startAppAd.loadAd();//Reklam yüklensin
  	        	Main.this.ExitReklam = false;
  	    	}
  		}
  	}  	
  	@Override
  	protected void onResume() {
      	super.onResume();
  		startAppAd.onResume();  		
  	}
  	
  	/**
       * Reklam servisini başlatır.
       * Internet bağlantısı varsa yeni sürüm ve yeni program kontrolü yapılır.
       */
      protected void getReklam()
      {    	
      	 //Reklam
      	StartAppAd.init(this, CommonDefinationsClass.STARTAPP_DEV_ID, CommonDefinationsClass.STARTAPP_APP_ID);
      	// init runs whether or not a connection exists; only the version and new-program checks
      	// depend on it.
      	checkInternet = CommonDefinationsClass.checkInternetConnection(this);
      	if (checkInternet == true)
      	{ 
      		ControlNewVersion.getVersionControl(this); 
      		ControlNewProgram.getNewProgramControl(this);
      	}
      		        
      }
}
