/*
 * Shows the device's playlists and lets the user add, open, play, enqueue, shuffle or delete them.
 * LoadData does all list building: it seeds default playlists when none exist, fetches the
 * playlists through the shared lib handle, and rebinds the ListView adapter and its tap and
 * long-press handlers. It runs from onStart, from onResume, and again after each add or delete, so
 * the list always reflects the library. The lib handle is created in onCreate before any LoadData
 * call and closed in onDestroy. Banner and slider ads are attached only when the connectivity
 * check in getReklam succeeds.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.formcommon.PlayListListAdapter;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaFilter;
import com.pelrirel.music.ringtone.media.MediaItemCollection;
import com.pelrirel.music.ringtone.media.MediaLibItem;
import com.pelrirel.music.ringtone.media.MediaOutBase;
import com.pelrirel.music.ringtone.media.MediaOutService;
import com.pelrirel.music.ringtone.media.MediaPlaylist;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;

public class Tab_PlayList extends Activity {
	private EditText ET_Playlist_Name;
	private MediaDeviceLibibrary lib = null;
	private PlayListListAdapter adapter = null;
	/**
	 * Playlists from the most recent LoadData; also written to and read from the saved-state
	 * bundle.
	 */
	private ArrayList<MediaPlaylist> items = null;

	private AdView adView;
	/**
	 * Result of the connectivity check made in getReklam; decides whether ads are attached at all.
	 */
	private boolean checkInternet = false;
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onDestroy() {
		// The handle is closed before the references are dropped, so no handler may touch lib
		// after this point.
		lib.close();

		lib = null;
		adapter = null;
		items = null;

		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		LoadData();
		startAppAd.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("items", items);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_playlist);
		// Must exist before getReklam and before onStart, whose LoadData call uses it immediately.
		lib = new MediaDeviceLibibrary(this);
		
		getReklam();

		if (savedInstanceState != null) {
			// The restored list is replaced as soon as onStart runs LoadData, so it only covers
			// the gap until then.
			items = (ArrayList<MediaPlaylist>) savedInstanceState
					.getSerializable("items");
		}

		// add button
		ImageView btn = (ImageView) findViewById(R.id.Btn_Playlist_Add);
		ET_Playlist_Name = (EditText) findViewById(R.id.ET_Playlist_Name);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Names shorter than two characters are ignored with no message; for example, "A"
				// adds nothing.
				if (ET_Playlist_Name.getText().toString().length() > 1) {
					lib.addNewPlaylist(ET_Playlist_Name.getText().toString());
					// Reload first so the new playlist shows, then clear the field and hide the
					// keyboard.
					LoadData();
					ET_Playlist_Name.setText("");
					CommonDefinationsClass.ShowToast(Tab_PlayList.this,
							"Added playlist.", Toast.LENGTH_LONG);
					CommonDefinationsClass.hideSoftInput(Tab_PlayList.this,
							ET_Playlist_Name);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// LoadData runs here and again in onResume, so a normal start rebuilds the list twice.
		LoadData();
		super.onStart();
	}

	// load data
	private void LoadData() {
		// Seeding depends only on the count, so deleting every playlist brings these four back on
		// the next load.
		if (lib.getPlaylistCount() == 0) {
			lib.addNewPlaylist("MY FAVORI");
			lib.addNewPlaylist("POP");
			lib.addNewPlaylist("ROCK");
			lib.addNewPlaylist("CAZ");
		}
		items = lib.getPlayLists();

		adapter = new PlayListListAdapter(this, items);
		ListView view = (ListView) findViewById(R.id.playListsList);
		view.setFastScrollEnabled(true);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// These fields belong to the listener object and are shared across taps: each tap
			// overwrites them, and the dialog's choices read the values from the latest tap.
			ArrayList<MediaLibItem> itemList = null;
			MediaFilter f = new MediaFilter();

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The playlist comes from the row view's tag set by the adapter, not from
				// position.
				final MediaPlaylist l = (MediaPlaylist) arg1.getTag();

				f.setContainer(MediaItemCollection.PLAYLIST);
				f.setValue(Integer.toString(l.getPlayListID()));

				itemList = lib.getSongsList(f, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Tab_PlayList.this);
				// The order of these labels fixes the meaning of cases 0–4 in the switch below.
				CharSequence[] items = { getResources().getText(R.string.Open),
						getResources().getText(R.string.PlayAll),
						getResources().getText(R.string.Enqueue),
						getResources().getText(R.string.Shuffle),
						getResources().getText(R.string.Delete), };
				builder.setTitle(l.getPlayListName());

				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
						case 0:
							MediaFilter filter = new MediaFilter();

							filter.setTitle(l.getPlayListName());
							filter.setValue(Integer.toString(l.getPlayListID()));
							filter.setContainer(MediaItemCollection.PLAYLIST);

							MediaDeviceLibibrary.openSongListFor(
									Tab_PlayList.this, filter);
							break;
						case 1:
							// Playback starts from the first song's URI in the playlist's song
							// list.
							if (itemList == null) {
								break;
							}

							MediaOutBase.playAll(Tab_PlayList.this, lib, f,
									itemList.get(0).getUri(), null);
							break;
						case 2:
							if (itemList == null) {
								break;
							}
							MediaOutBase.enqueeItems(Tab_PlayList.this,
									itemList);
							CommonDefinationsClass.ShowToast(
									Tab_PlayList.this,
									"%c items are enqueued"
											.replace(
													"%c",
													Integer.toString(itemList
															.size())));

							break;
						case 3:
							// Shuffle proceeds only when the service reports it is already
							// playing; otherwise the choice does nothing.
							if (itemList == null
									|| !MediaOutService.IsPlaying) {
								break;
							}
							MediaOutBase.shuffleAll(Tab_PlayList.this,
									lib, f, null);
							break;
						case 4:
							AlertDialog.Builder builder = new AlertDialog.Builder(
									Tab_PlayList.this);
							builder.setTitle(l.getPlayListName());
							builder.setMessage(
									getResources()
											.getText(
													R.string.Areyousureyouwanttodeletethisfile))
									.setCancelable(false)
									.setPositiveButton(
											getResources().getText(
													R.string.Yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Deletion is by the ID string, then the list is
													// reloaded, which may re-seed defaults if it was the
													// last one.
													lib.deletePlaylist(Integer
															.toString(l
																	.getPlayListID()));
													LoadData();
												}
											})
									.setNegativeButton(
											getResources().getText(R.string.No),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();

							break;
						default:
							break;
						}

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MediaPlaylist l = (MediaPlaylist) view.getTag();
				MediaFilter f = new MediaFilter();
				f.setTitle(l.getPlayListName());
				f.setValue(Integer.toString(l.getPlayListID()));
				f.setContainer(MediaItemCollection.PLAYLIST);

				MediaDeviceLibibrary.openSongListFor(Tab_PlayList.this, f);

				return true;
			}
		});
	}
	
	/**
	 * Initialises the slider ad SDK and builds a banner; the banner is added to the layout and
	 * asked to load only when online.
	 */
	public void getReklam() {
		StartAppAd.init(this, CommonDefinationsClass.STARTAPP_DEV_ID,
				CommonDefinationsClass.STARTAPP_APP_ID);
		
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(CommonDefinationsClass.MY_BANNER_UNIT_ID);

		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.PListReklam_Admob);

		checkInternet = CommonDefinationsClass.checkInternetConnection(this);
		if (checkInternet) {
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);

			StartAppAd.showSlider(this);
		}
	}
}
