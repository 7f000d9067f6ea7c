/*
 * Shows the track that a bound media service is playing, with play/pause, previous/next, shuffle
 * and repeat-mode controls, a seek bar and a position label, plus banner and interstitial ads.
 * onCreate finds the views and attaches their listeners, binds to MediaOutService through a
 * MediaOutServiceConnection, and registers a receiver for the service's status broadcast. A
 * one-second Timer posts progress updates to the UI thread. The public song*State methods repaint
 * the screen from the service's current state. onDestroy undoes the binding, the timer, the
 * receiver and the ads.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrirel.music.ringtone.appcommon.CommonArtManagerClass;
import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.media.MediaLibItem;
import com.pelrirel.music.ringtone.media.MediaOutService;
import com.pelrirel.music.ringtone.media.MediaOutServiceConnection;
import com.pelrirel.music.ringtone.media.MediaOutServiceRegister;
import com.pelrirel.music.ringtone.media.MediaRepeatModes;
import com.pelrirel.music.ringtone.media.player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class Player_Sayfasi extends Activity {

	/**
	 * Created and registered in initializeService. It must stay non-null until onDestroy
	 * unregisters it.
	 */
	MediaOutServiceRegister mediaStatusReceiver;
	MediaLibItem nowPlaying;
	private TextView lblSongTitle, lblArtistTitle;
	private ImageView albumArt;
	public TextView lblDuration;
	private ImageButton shuffleButton, repeatModeButton;
	private Button playButton, prevButton, nextButton;
	private Timer progressTimer;
	private UpdateProgressTask updateProgressTask;
	/**
	 * Shared by the seek bar listener and the timer task. While it is true, the timer leaves the
	 * bar alone so it does not pull the thumb away from the user's finger.
	 */
	private boolean userTouchingSeekbar;

	private ImageView imgAlbumArt;
	private TextView lblCurrentPosition;
	private CommonArtManagerClass artworkManager = null;
	/**
	 * Not assigned anywhere in this class, so it stays null until something outside sets it. Most
	 * callers check it for null before use.
	 */
	public player serviceInterface = null;
	/**
	 * Holds a back-reference to this activity through playingWindow. onDestroy clears that
	 * reference.
	 */
	public MediaOutServiceConnection playerServiceConn = null;
	private AudioManager au = null;
	public Context context = null;
	/**
	 * Runs on a 0–100 scale and holds a percentage of the track, not an absolute position.
	 */
	public SeekBar progressBar = null; // support seek on the progress bar
	private Button btnExit;
	private InterstitialAd interstitial;
	private boolean checkInternet = false;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_sayfasi);
		// Must run before the timer is scheduled, because the timer task reads progressBar and
		// lblCurrentPosition.
		setUISettings();

		initializeService();

		context = this;

		updateProgressTask = new UpdateProgressTask();
		progressTimer = new Timer();
		// Delay 0 and period 1000 ms. The task runs on the Timer's own thread and hops to the UI
		// thread for each tick.
		progressTimer.schedule(updateProgressTask, 0, 1000);

		// Loaded up front so GetExit can show it on leaving, and only if it has finished loading
		// by then.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(CommonDefinationsClass.MY_INTERSTITIAL_UNIT_ID);

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
		
		adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(CommonDefinationsClass.MY_BANNER_UNIT_ID);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.PlayerReklam);
        // The banner is only attached and loaded when a connection is reported. Otherwise adView
        // still exists, is never shown, and is still destroyed in onDestroy.
        checkInternet = CommonDefinationsClass.checkInternetConnection(this);

		if (checkInternet) {
			 linearLayout.addView(adView);
		        // Create ad request.
		        AdRequest adRequest2 = new AdRequest.Builder().build();
		        adView.loadAd(adRequest2);
		}
		
		ImageView setting = (ImageView) findViewById(R.id.img_valume);

		// The volume image opens the equalizer screen.
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent settingActivity = new Intent(context,
						Page_Equalizer.class);
				startActivity(settingActivity);

			}
		});

	}

	@Override
	protected void onDestroy() {
		context = null;

		// The connection's reference to this activity is cleared after unbinding, so the
		// connection no longer points at a destroyed window.
		if (playerServiceConn != null) {
			unbindService(playerServiceConn);
			playerServiceConn.playingWindow = null;
			playerServiceConn = null;
		}
		serviceInterface = null;
		// The task and the timer are both cancelled, so no further progress ticks are posted to
		// views that are going away.
		if (updateProgressTask != null)
			updateProgressTask.cancel();
		updateProgressTask = null;
		progressTimer.cancel();
		progressTimer = null;
		if (adView != null)
			adView.destroy();

		super.onDestroy();
		// Unregistered after super.onDestroy. Calling it without a prior registerReceiver would
		// throw.
		unregisterReceiver(mediaStatusReceiver);
		mediaStatusReceiver = null;
		nowPlaying = null;
		artworkManager = null;
	}

	/**
	 * Called once from onCreate.
	 */
	private void initializeService() {

		playerServiceConn = new MediaOutServiceConnection(this);

		/*
		 * Connect to the MediaOutService implementation We need this to play
		 * sound to the user
		 */
		bindService(new Intent(this, MediaOutService.class),
				playerServiceConn, 0);

		mediaStatusReceiver = new MediaOutServiceRegister();
		// This action string must match the one used by the two send*Broadcast methods for this
		// receiver to get them.
		registerReceiver(mediaStatusReceiver, new IntentFilter(
				"com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS"));
	}

	private void loadAlbumArt(final int albumID) {
		// Decodes the artwork at 300x300 on the UI thread. If no artwork is returned, it falls
		// back to the default player icon.
		Player_Sayfasi.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bitmap artwork = artworkManager.getAlbumArt(Player_Sayfasi.this,
						albumID, 300, 300);
				if (artwork != null) {
					BitmapDrawable bd = new BitmapDrawable(artwork);
					imgAlbumArt.setImageDrawable(bd);
				} else {
					imgAlbumArt.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_sound_player));
				}
			}
		});
	}

	/**
	 * Split into three independent try blocks, so a remote failure in one part (play icon, titles
	 * and art, shuffle icon) does not stop the others from updating.
	 */
	public void songPlayingState() {
		try {
			if (serviceInterface.isPlaying())
				playButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_pause));
			else
				playButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_play));
		} catch (RemoteException e) {
		}

		try {
			refreshRepeatButtonImage();
			// For raw files the second label shows the genre instead of the artist.
			if (!serviceInterface.isRawFile()) {
				setRepetitionTitle(lblSongTitle,
						serviceInterface.getTrackName());
				setRepetitionTitle(lblArtistTitle,
						serviceInterface.getArtistName());
			} else {
				setRepetitionTitle(lblSongTitle,
						serviceInterface.getTrackName());
				setRepetitionTitle(lblArtistTitle,
						serviceInterface.getGenre());
			}

			lblDuration
					.setText(CommonDefinationsClass
							.formatSongDuration(serviceInterface.getDuration()));

			loadAlbumArt(serviceInterface.getAlbumID());

		} catch (RemoteException noFileLoaded) {
			// Any remote failure while reading the titles, duration or album id shows this toast.
			// The labels are then left partly updated.
			CommonDefinationsClass.ShowToast(this, "Can't play audio file");
		}
		try {
			if (serviceInterface.getShuffle() == false)
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.shuffle_off));
			else
				shuffleButton.setImageDrawable(getResources().getDrawable(
						R.drawable.shuffle_on));

		} catch (RemoteException e) {
		} catch (Resources.NotFoundException e) {
		}

	}

	/**
	 * albumArt and imgAlbumArt are looked up from the same view id, so this resets the same image
	 * that loadAlbumArt sets.
	 */
	private void setEmptyLayout() {
		albumArt.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_sound_player));
		playButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_play));
		progressBar.setProgress(0);
		// Max 0 leaves the bar empty until the timer sets it back to 100 on the next tick while
		// playing.
		progressBar.setMax(0);
		lblCurrentPosition.setText("");
		lblDuration.setText("");
		lblArtistTitle.setText("");
		lblSongTitle.setText(getString(R.string.app_name));
		lblCurrentPosition.setText("");
		lblDuration.setText("");
		nowPlaying = null;
	}

	// Looks up the views and wires up their listeners
	private void setUISettings() {
		artworkManager = new CommonArtManagerClass();
		progressBar = (SeekBar) this.findViewById(R.id.progressBar);
		btnExit = (Button) this.findViewById(R.id.btnExit);
		playButton = (Button) this.findViewById(R.id.btnPlay);
		shuffleButton = (ImageButton) this.findViewById(R.id.btnShuffle);
		repeatModeButton = (ImageButton) this.findViewById(R.id.btnRepeatMode);
		lblSongTitle = (TextView) this.findViewById(R.id.lblSongTitle);
		lblArtistTitle = (TextView) this.findViewById(R.id.lblArtistTitle);
		prevButton = (Button) this.findViewById(R.id.btnPrew);
		nextButton = (Button) this.findViewById(R.id.btnNext);
		albumArt = (ImageView) this.findViewById(R.id.imgAlbumArt);

		lblCurrentPosition = (TextView) findViewById(R.id.txtpeak);
		lblDuration = (TextView) findViewById(R.id.txtDur);
		imgAlbumArt = (ImageView) findViewById(R.id.imgAlbumArt);

		setRepetitionTitle(lblSongTitle, getString(R.string.app_name));
		setRepetitionTitle(lblArtistTitle, "");

		// Fixed at 100 so progress is a percentage. Both the seek math and the timer task rely on
		// this scale.
		progressBar.setMax(100);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// technically, we can only konw the user is using the seekbar
				// we dno't know when he or she is finished
				// until onStopTrackingTouch(SeekBar) is used, so this
				// "userTouchingSeekbar" exist
				try {
					// The flag is only raised while playing. When paused, the timer does not
					// update the bar anyway.
					if (serviceInterface != null)
						if (serviceInterface.isPlaying())
							userTouchingSeekbar = true;
				} catch (Exception fileError) {
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// when the user seeks, we can only change the song when he or
				// she is done with the selection
				try {
					if (serviceInterface != null)
						if (serviceInterface.isPlaying()) {
							// Turns the percentage back into a position. For example, duration
							// 200000 and progress 25 give (200000*25)/100 = 50000. Multiplying
							// before dividing keeps the integer precision.
							int ourNewSeekPos = (serviceInterface.getDuration() * seekBar
									.getProgress()) / 100;
							serviceInterface.seek(ourNewSeekPos);
						}
				} catch (Exception fileError) {
				}
				// Cleared even if seeking failed or playback was paused, so the timer resumes
				// driving the bar.
				userTouchingSeekbar = false; // flag
			}

		});

		btnExit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				finish();
			}

		});

		prevButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (serviceInterface != null) {
					try {
						serviceInterface.playPrew();
					} catch (RemoteException e) {
					}
				}
			}

		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (serviceInterface != null) {
					try {
						serviceInterface.playNext();
					} catch (RemoteException e) {
					}
				}
			}

		});
		repeatModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (serviceInterface != null) {
						// Each press moves to the next mode: REPEAT_LIST → REPEAT_SONG →
						// ADVANCE_LIST → REPEAT_LIST. A toast names the new mode.
						switch (MediaRepeatModes
								.fromInt(serviceInterface.getRepeatMode())) {
						case REPEAT_LIST:
							serviceInterface
									.setRepeatMode(MediaRepeatModes
											.toInt(MediaRepeatModes.REPEAT_SONG));
							CommonDefinationsClass.ShowToast(
									Player_Sayfasi.this, "Repeat current song");
							break;
						case REPEAT_SONG:
							serviceInterface
									.setRepeatMode(MediaRepeatModes
											.toInt(MediaRepeatModes.ADVANCE_LIST));
							CommonDefinationsClass.ShowToast(
									Player_Sayfasi.this, "Advance list");
							break;
						case ADVANCE_LIST:
							serviceInterface
									.setRepeatMode(MediaRepeatModes
											.toInt(MediaRepeatModes.REPEAT_LIST));
							CommonDefinationsClass.ShowToast(
									Player_Sayfasi.this, "Repeat list");
							break;
						}
					}
					// Re-reads the mode from the service rather than trusting the value just set.
					// This runs even when serviceInterface is null.
					refreshRepeatButtonImage();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (serviceInterface != null) {
					try {

						try {
							if (!serviceInterface.isPlaying())
								playButton.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.ic_pause));
							else
								playButton.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.ic_play));
						} catch (RemoteException e) {
						}
					} catch (Resources.NotFoundException e) {
					}
				}
			}

		});
		// Only toggles playback on the service. The play/pause image is changed by
		// songPlayingState or songPausedState, not here.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (serviceInterface != null) {
						if (serviceInterface.isPlaying()) {
							serviceInterface.pause();
						} else {
							serviceInterface.resume();
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// Shows the "on" image while the finger is down and the "off" image on release. Returning
		// false lets the click listener still run after ACTION_UP and set the image that reflects
		// the real state.
		shuffleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageButton b = (ImageButton) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					b.setImageDrawable(getResources().getDrawable(
							R.drawable.shuffle_on));
					break;
				case MotionEvent.ACTION_UP:
					b.setImageDrawable(getResources().getDrawable(
							R.drawable.shuffle_off));
					break;
				}
				return false;
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// There is no null check here. The catch-all swallows any failure, including a
					// null serviceInterface, and leaves whatever image the touch listener set.
					if (serviceInterface.getShuffle()) {
						serviceInterface.setShuffle(false);
						shuffleButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.shuffle_off));
						CommonDefinationsClass.ShowToast(Player_Sayfasi.this,
								"Shuffle is off");
					} else {
						serviceInterface.setShuffle(true);
						shuffleButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.shuffle_on));
						CommonDefinationsClass.ShowToast(Player_Sayfasi.this,
								"Shuffle is on");
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Maps the service's repeat mode to one of three button images. It is used by songPlayingState
	 * and after each repeat-mode press.
	 */
	private void refreshRepeatButtonImage() {
		try {
			switch (MediaRepeatModes.fromInt(serviceInterface.getRepeatMode())) {
			case REPEAT_LIST:
				repeatModeButton.setImageDrawable(getResources().getDrawable(
						R.drawable.play_repeatall));
				break;
			case REPEAT_SONG:
				repeatModeButton.setImageDrawable(getResources().getDrawable(
						R.drawable.play_repeatcurrent));
				break;
			case ADVANCE_LIST:
				repeatModeButton.setImageDrawable(getResources().getDrawable(
						R.drawable.play_all));
				break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a CMD extra on the same action the status receiver listens for, so the next command
	 * goes through the broadcast path instead of the bound interface.
	 */
	public void sendPlayNextBroadcast() { // allows button control and delivers
											// button input in case of that
		Intent sendIntent = new Intent(
				"com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
		sendIntent.putExtra("CMD", MediaOutService.CMD_NEXT);
		sendBroadcast(sendIntent);
	}

	public void sendPlayPrewBroadcast() { // allows button control and delivers
											// button input in case of that
		Intent sendIntent = new Intent(
				"com.pelrirel.music.ringtone.pr1.media.MediaOutService.OUT_STATUS");
		// Sends the literal command code 6 rather than a named constant like the next-track method
		// does.
		sendIntent.putExtra("CMD", 6);
		sendBroadcast(sendIntent);
	}

	public void songPausedState() {
		playButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_play));
	}

	/**
	 * Completion and error both return the screen to its idle look and drop nowPlaying.
	 */
	public void songComplatedState() {
		setEmptyLayout();
	}

	public void songErrorState() {
		CommonDefinationsClass.ShowToast(this,
				"The media player encountered an error! File is corrupt or missing.");
		setEmptyLayout();
	}

	/**
	 * setSelected(true) is what lets a marquee-ellipsized TextView start scrolling long titles.
	 */
	private void setRepetitionTitle(TextView lbl, String setnewText) {
		lbl.setText(setnewText);
		lbl.setSelected(true);
	}

	/**
	 * Runs once a second. Each tick does nothing while the user is dragging, while nothing is
	 * playing, or while the duration is not positive; the last check also prevents division by
	 * zero.
	 */
	private class UpdateProgressTask extends TimerTask {

		@Override
		public void run() {
			Player_Sayfasi.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (serviceInterface != null) {
						try {
							if (!userTouchingSeekbar) {
								if (serviceInterface.isPlaying()) {
									int seekMax;
									if ((seekMax = serviceInterface
											.getDuration()) > 0) {
										int secsIn = serviceInterface
												.getPlayingPosition();
										progressBar
												.setMax(100);
										// For example, position 30000 of duration 120000 gives
										// (30000*100)/120000 = 25 percent.
										progressBar
												.setProgress((secsIn * 100)
														/ seekMax);
										// Reads the position a second time for the label, so the
										// label can differ slightly from the bar.
										lblCurrentPosition
												.setText(CommonDefinationsClass
														.formatSongDuration(serviceInterface
																.getPlayingPosition()));
									}
								}
							}
						} catch (IllegalStateException ise) {

						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	/**
	 * When nothing is playing, leaving goes through GetExit, which may show the interstitial
	 * first. While music plays, the activity just finishes.
	 */
	public void onBackPressed() {

		if (!MediaOutService.IsPlaying) {
			GetExit();
		} else {
			finish();
		}

	}

	public void GetExit() {

		// The ad is only considered when Main.UygulamaAcik is set and ReklamGoster allows it for
		// "Player". It is shown only if it has loaded. finish runs in every case.
		if (Main.UygulamaAcik) {

			if (CommonDefinationsClass.ReklamGoster(this, "Player")) {

				if (interstitial.isLoaded()) {

					interstitial.show();
				}
			}

		}

		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The repeat count of 0 limits this to the first key-down of a press. The event is still
		// passed on to super afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

}
