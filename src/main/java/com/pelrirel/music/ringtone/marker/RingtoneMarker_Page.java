/*
 * Runs the ringtone editor. onCreate wires the markers, time fields and buttons, then either loads
 * the file named by the intent data or records from the microphone first. Loading and saving run
 * on background threads and hand their results to the UI thread through the handler. startFrame
 * and endFrame hold the selection, and every change goes through setSelection, which moves both
 * markers, redraws the waveform and refreshes the time fields. The updatingText flag stops the
 * time fields' watchers and setSelection from triggering each other. Playback is tracked by a
 * polling Runnable on the same handler.
 */
package com.pelrirel.music.ringtone.marker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The ringtone editor: opened with a file path (CommonDefinationsClass.OpenEditor) it shows the
 * file's waveform between two markers, plays the selection and saves it as a new sound in the
 * ringtone folder; opened with "record" it first records one from the microphone.
 */
public class RingtoneMarker_Page extends Activity implements MarkerView.MarkerListener {

	/**
	 * How far, in milliseconds, rewind and fast forward jump while playing.
	 */
	static final int SKIP_MS = 5000;
	/**
	 * The recording rate in Hz, also used for the recorded WAV header and the seconds counter.
	 */
	static final int RECORD_RATE = 44100;

	private File file;
	private String title;
	private SoundFile sound;
	/**
	 * playbackFrame is the last playback position seen; it stays at 0 until something has played,
	 * and the mark buttons use it.
	 */
	private int startFrame, endFrame, playbackFrame;
	/**
	 * Set while code writes the time fields, so the TimeWatcher ignores those changes instead of
	 * moving the markers again.
	 */
	private boolean updatingText;
	/**
	 * The marker whose leftover pixels dragPixels holds; a drag on the other marker starts again
	 * from 0.
	 */
	private MarkerView dragged;
	private float dragPixels;
	private MediaPlayer player;
	private final Handler handler = new Handler();

	private WaveformView waveform;
	private MarkerView startMarker, endMarker;
	private EditText startText, endText;
	private TextView info;
	private ProgressDialog progress;

	private AudioRecord recorder;
	private Thread recordThread;
	/**
	 * Both flags are written on one thread and read on another, so they are volatile.
	 */
	private volatile boolean recording;
	private volatile boolean recordFailed;
	/**
	 * The recorded PCM bytes, locked on itself because the recording thread writes it while the UI
	 * thread reads its size.
	 */
	private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		waveform = (WaveformView) findViewById(R.id.waveform);
		startMarker = (MarkerView) findViewById(R.id.startmarker);
		endMarker = (MarkerView) findViewById(R.id.endmarker);
		startText = (EditText) findViewById(R.id.starttext);
		endText = (EditText) findViewById(R.id.endtext);
		info = (TextView) findViewById(R.id.info);
		startMarker.setListener(this);
		endMarker.setListener(this);
		startText.addTextChangedListener(new TimeWatcher(true));
		endText.addTextChangedListener(new TimeWatcher(false));

		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButton(v.getId());
			}
		};
		for (int id : new int[] { R.id.play, R.id.rew, R.id.ffwd, R.id.zoom_in, R.id.zoom_out, R.id.save,
				R.id.mark_start, R.id.mark_end, R.id.btn_Reset }) {
			findViewById(id).setOnClickListener(buttons);
		}

		String path = getIntent().getData() == null ? null : getIntent().getData().toString();
		if ("record".equals(path)) {
			startRecording();
		} else {
			// Only the literal "record" selects recording; any other intent data is taken as a
			// file path.
			loadFile(new File(path));
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the recording thread's loop, and dropping the handler's callbacks stops both
		// playback tracking and the recording counter.
		recording = false;
		handler.removeCallbacksAndMessages(null);
		if (player != null) player.release();
		super.onDestroy();
	}

	/** Reads the file in the background with the loading progress, then shows it. */
	private void loadFile(File newFile) {
		file = newFile;
		// title is the name without its extension and becomes the default name when saving.
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			fail(R.string.no_extension_error, true);
			return;
		}
		String extension = name.substring(dot + 1).toLowerCase(Locale.US);
		// The extension is checked case-insensitively, and only MP3 and WAV get past this.
		if (!extension.equals("mp3") && !extension.equals("wav")) {
			fail(R.string.bad_extension_error, true);
			return;
		}
		title = name.substring(0, dot);
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(R.string.progress_dialog_loading);
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			public void run() {
				SoundFile loaded = null;
				try {
					loaded = SoundFile.create(file, new SoundFile.ProgressListener() {
						public void reportProgress(double fraction) {
							// Called from the loading thread with a fraction from 0 to 1, scaled
							// to the dialog's maximum.
							progress.setProgress((int) (progress.getMax() * fraction));
						}
					});
				} catch (IOException e) {
				}
				final SoundFile result = loaded;
				// The result is handed to the UI thread; a null result, from an IOException, shows
				// the read error and closes the editor.
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (result == null) {
							fail(R.string.read_error, true);
						} else {
							sound = result;
							waveform.setSoundFile(sound);
							// A newly loaded file starts with everything selected.
							setSelection(0, sound.getNumFrames());
						}
					}
				});
			}
		}.start();
	}

	/** Shows the alert; a load that failed closes the editor after it. */
	private void fail(int message, final boolean close) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.alert_title_failure);
		alert.setMessage(message);
		alert.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With close false the alert only informs and the editor stays open.
				if (close) finish();
			}
		});
		alert.setCancelable(false);
		alert.show();
	}

	private int millis(int frame) {
		// Example: MP3 frames at 44100 Hz last 1152 / 44100 s, about 0.02612 s, so frame 100 is
		// 2612 ms.
		return (int) (frame * sound.getSecondsPerFrame() * 1000);
	}

	private String seconds(int frame) {
		return String.format(Locale.US, "%.2f", frame * sound.getSecondsPerFrame());
	}

	/** Puts the markers at these frames (kept in order and inside the file) and shows them. */
	private void setSelection(int start, int end) {
		// The start is clamped into 0..numFrames, then the end into start..numFrames, so the
		// selection is never reversed.
		startFrame = Math.max(0, Math.min(start, sound.getNumFrames()));
		endFrame = Math.max(startFrame, Math.min(end, sound.getNumFrames()));
		float ppf = waveform.getPixelsPerFrame();
		// Half the marker width is subtracted to centre the marker on its frame; at 1 pixel per
		// frame with a 40-pixel marker, frame 100 gives 80.
		startMarker.setTranslationX(startFrame * ppf - startMarker.getWidth() / 2f);
		endMarker.setTranslationX(endFrame * ppf - endMarker.getWidth() / 2f);
		// The playback line is drawn only while playing; -1 hides it.
		waveform.setParameters(startFrame, endFrame, player != null && player.isPlaying() ? playbackFrame : -1);
		// Skipped while a TimeWatcher is running, so the field being typed in is not rewritten
		// under the user.
		if (!updatingText) {
			updatingText = true;
			startText.setText(seconds(startFrame));
			endText.setText(seconds(endFrame));
			updatingText = false;
		}
		info.setText(getString(R.string.time_seconds, seconds(endFrame - startFrame)));
	}

	@Override
	public void markerMoved(MarkerView marker, float pixels) {
		if (sound == null) return;
		// The pixels short of a whole frame are kept for the marker's next move.
		dragPixels = (marker == dragged ? dragPixels : 0) + pixels;
		dragged = marker;
		int frames = (int) (dragPixels / waveform.getPixelsPerFrame());
		dragPixels -= frames * waveform.getPixelsPerFrame();
		if (marker == startMarker) {
			// Each marker is held on its own side of the other, so dragging the start past the end
			// stops it at the end.
			setSelection(Math.min(startFrame + frames, endFrame), endFrame);
		} else {
			setSelection(startFrame, Math.max(endFrame + frames, startFrame));
		}
	}

	/** Typing a time in seconds moves its marker there. */
	private class TimeWatcher implements TextWatcher {
		private final boolean start;

		TimeWatcher(boolean start) {
			this.start = start;
		}

		public void afterTextChanged(Editable s) {
			if (updatingText || sound == null) return;
			try {
				// Seconds become the nearest frame; text that does not parse, such as an empty
				// field, is ignored.
				int frame = (int) Math.round(Double.parseDouble(s.toString()) / sound.getSecondsPerFrame());
				// Set before setSelection so that it leaves both fields alone, then only the other
				// field is refreshed, because clamping may have moved its marker.
				updatingText = true;
				if (start) setSelection(frame, endFrame);
				else setSelection(startFrame, frame);
				(start ? endText : startText).setText(seconds(start ? endFrame : startFrame));
			} catch (NumberFormatException e) {
			} finally {
				// Cleared even when parsing fails, so later typing is not ignored.
				updatingText = false;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	private void onButton(int id) {
		// No button does anything before a sound has loaded.
		if (sound == null) return;
		if (id == R.id.play) {
			onPlay();
		} else if (id == R.id.rew || id == R.id.ffwd) {
			if (player != null && player.isPlaying()) {
				int to = player.getCurrentPosition() + (id == R.id.rew ? -SKIP_MS : SKIP_MS);
				// The jump is clamped to the selection: rewinding 5 s from 2 s past the start
				// marker lands on the start marker.
				player.seekTo(Math.max(millis(startFrame), Math.min(to, millis(endFrame))));
			}
		} else if (id == R.id.zoom_in || id == R.id.zoom_out) {
			if (id == R.id.zoom_in) waveform.zoomIn();
			else waveform.zoomOut();
			// Zooming changes the pixels per frame, so the markers are placed again at their
			// frames.
			setSelection(startFrame, endFrame);
		} else if (id == R.id.mark_start) {
			setSelection(playbackFrame, endFrame);
		} else if (id == R.id.mark_end) {
			setSelection(startFrame, playbackFrame);
		} else if (id == R.id.btn_Reset) {
			setSelection(0, sound.getNumFrames());
		} else if (id == R.id.save) {
			askName();
		}
	}

	/** Plays the selection from the start marker, stopping at the end marker; pauses when playing. */
	private void onPlay() {
		// A second press while playing pauses; the next press starts again from the start marker,
		// not from the pause point.
		if (player != null && player.isPlaying()) {
			player.pause();
			return;
		}
		try {
			if (player == null) player = new MediaPlayer();
			// The player is reset and prepared again on every start, so it always plays the
			// current file.
			player.reset();
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.seekTo(millis(startFrame));
			player.start();
			handler.post(followPlayback);
		} catch (Exception e) {
			fail(R.string.play_error, false);
		}
	}

	private final Runnable followPlayback = new Runnable() {
		public void run() {
			// Stops polling once playback has ended or been paused.
			if (player == null || !player.isPlaying()) return;
			playbackFrame = (int) (player.getCurrentPosition() / 1000.0 / sound.getSecondsPerFrame());
			// Playback is halted at the end marker and the line is left there; otherwise the
			// position is checked again every 20 ms.
			if (playbackFrame >= endFrame) {
				player.pause();
				playbackFrame = endFrame;
			} else {
				handler.postDelayed(this, 20);
			}
			waveform.setParameters(startFrame, endFrame, playbackFrame);
		}
	};

	private void askName() {
		final EditText name = new EditText(this);
		name.setText(title + " Ringtone");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.SaveAs);
		dialog.setView(name);
		dialog.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				save(name.getText().toString().trim());
			}
		});
		dialog.setNegativeButton(R.string.Cancel, null);
		dialog.show();
	}

	/** Writes the selection as a new file of that name in the ringtone folder and records it. */
	private void save(final String name) {
		// Selections shorter than one second are refused: 38 MP3 frames at 44100 Hz make about
		// 0.993 s, while 39 make about 1.019 s.
		if ((endFrame - startFrame) * sound.getSecondsPerFrame() < 1) {
			fail(R.string.too_small_error, false);
			return;
		}
		new File(CommonDefinationsClass.RingtonePath).mkdirs();
		// The file keeps the source's extension because its bytes are copied, not converted.
		final File out = new File(CommonDefinationsClass.RingtonePath, name + sound.getExtension());
		// An existing file is never overwritten; the user has to pick another name.
		if (out.exists()) {
			fail(R.string.no_unique_filename, false);
			return;
		}
		long free = CommonDefinationsClass.getFreeSpace(CommonDefinationsClass.RingtonePath);
		// A negative free-space value skips the check; otherwise the exact byte count that
		// writeFile will write is compared.
		if (free >= 0 && free < sound.getBytes(startFrame, endFrame - startFrame)) {
			fail(R.string.no_space_error, false);
			return;
		}
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.progress_dialog_saving);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
		// The selection is copied into finals so the writing thread uses the values from the
		// moment Save was pressed.
		final int from = startFrame, frames = endFrame - startFrame;
		new Thread() {
			public void run() {
				boolean written;
				try {
					sound.writeFile(out, from, frames);
					written = true;
				} catch (IOException e) {
					// A partly written file is removed when writing fails.
					out.delete();
					written = false;
				}
				final boolean ok = written;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (!ok) {
							fail(R.string.write_error, false);
							return;
						}
						// After a successful write the new file is added through DataDownloadDB
						// and CommonDefinationsClass.loadLibraryList is set.
						DataDownloadDB db = new DataDownloadDB(RingtoneMarker_Page.this);
						db.addToFileRingtoned(out.getAbsolutePath(), out.getName(), "Ringtone Editor");
						db.close();
						CommonDefinationsClass.loadLibraryList = true;
						new AlertDialog.Builder(RingtoneMarker_Page.this).setTitle(R.string.alert_title_success)
								.setMessage(out.getName()).setPositiveButton(R.string.alert_ok_button, null).show();
					}
				});
			}
		}.start();
	}

	/** Records 16-bit mono PCM from the microphone until Stop, then edits it as a WAV file. */
	private void startRecording() {
		try {
			// The buffer is at least 4096 bytes, even where the platform's minimum is smaller.
			int size = Math.max(AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 4096);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			// A recorder that failed to initialise is treated like an exception: the error is
			// shown and the editor closes.
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException();
			recorder.startRecording();
		} catch (Exception e) {
			fail(R.string.record_error, true);
			return;
		}
		recording = true;
		recordThread = new Thread() {
			public void run() {
				// Up to 2048 samples are read per pass, and the loop runs until the recording flag
				// is cleared.
				short[] buffer = new short[2048];
				while (recording) {
					int read = recorder.read(buffer, 0, buffer.length);
					// A negative read is an error; the flag lets the UI thread's counter report
					// it.
					if (read < 0) {
						recordFailed = true;
						break;
					}
					synchronized (recorded) {
						for (int i = 0; i < read; i++) {
							// Each 16-bit sample is stored low byte first, the order a WAV file's
							// data needs.
							recorded.write(buffer[i] & 0xFF);
							recorded.write((buffer[i] >> 8) & 0xFF);
						}
					}
				}
				// The thread that reads the recorder also stops and releases it, so the recorder
				// is never released in the middle of a read.
				recorder.stop();
				recorder.release();
			}
		};
		recordThread.start();

		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("0.0")
				.setCancelable(false)
				.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						recording = false;
						// Stop clears the flag before saveRecording, which waits for the thread to
						// finish.
						saveRecording();
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						recording = false;
						finish();
					}
				}).show();
		handler.post(new Runnable() {
			public void run() {
				if (recordFailed) {
					dialog.dismiss();
					fail(R.string.record_error, true);
				} else if (recording) {
					// Mono 16-bit audio uses 2 bytes per sample: 88200 bytes at 44100 Hz show as
					// 1.0 seconds.
					dialog.setMessage(String.format(Locale.US, "%.1f", recordedBytes() / 2.0 / RECORD_RATE));
					handler.postDelayed(this, 100);
				}
			}
		});
	}

	private int recordedBytes() {
		synchronized (recorded) {
			return recorded.size();
		}
	}

	/** Writes what was recorded as a WAV file in the ringtone folder and loads it. */
	private void saveRecording() {
		try {
			// Waiting for the thread means every sample it read is in the buffer before the file
			// is written.
			recordThread.join();
		} catch (InterruptedException e) {
		}
		new File(CommonDefinationsClass.RingtonePath).mkdirs();
		// The millisecond clock in the name keeps each recording's file name distinct.
		File out = new File(CommonDefinationsClass.RingtonePath, "Record" + System.currentTimeMillis() + ".wav");
		try {
			FileOutputStream stream = new FileOutputStream(out);
			synchronized (recorded) {
				// The header is built from the final byte count while holding the lock, so the
				// header and the written data agree.
				stream.write(SoundFile.wavHeader(RECORD_RATE, 1, recorded.size()));
				recorded.writeTo(stream);
			}
			stream.close();
		} catch (IOException e) {
			fail(R.string.write_error, true);
			return;
		}
		// The recording is then opened exactly like a WAV file chosen by the user.
		loadFile(out);
	}
}
