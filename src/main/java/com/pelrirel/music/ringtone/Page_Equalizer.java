/*
 * Builds the equalizer screen around one Equalizer and one BassBoost on audio session 0, held in
 * static fields so every opening of the screen reuses the same effects and shows their current
 * settings. The first onCreate creates both effects, and only then are the band range, band count
 * and levels read from them. The check box switches both effects on or off together. Each visible
 * band slider is offset by the lowest band level, so progress starts at 0. The Flat button and the
 * bass slider write through the same listeners as the user's own moves.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Equalizer and bass boost on the output mix (audio session 0), which the player's sound goes
 * through. The effects are kept for the whole process, so the settings stay after the screen
 * closes and show again when it opens.
 */
public class Page_Equalizer extends Activity {

	/**
	 * Static, so the effects outlive the activity; the first onCreate creates them and later ones
	 * only read and change them.
	 */
	static Equalizer equalizer;
	static BassBoost bassBoost;

	/**
	 * Slider and label ids are paired by index, one pair per band, so at most eight bands can be
	 * shown.
	 */
	private static final int[] SLIDERS = { R.id.slider_1, R.id.slider_2, R.id.slider_3, R.id.slider_4,
			R.id.slider_5, R.id.slider_6, R.id.slider_7, R.id.slider_8 };
	private static final int[] LABELS = { R.id.slider_label_1, R.id.slider_label_2, R.id.slider_label_3,
			R.id.slider_label_4, R.id.slider_label_5, R.id.slider_label_6, R.id.slider_label_7, R.id.slider_label_8 };

	private SeekBar[] sliders = new SeekBar[SLIDERS.length];
	/**
	 * The bottom of the band level range, kept so that progress + minLevel turns a slider position
	 * back into a band level.
	 */
	private short minLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equalizer);
		// Created only once per process; a reopened screen starts from the levels set before.
		if (equalizer == null) {
			equalizer = new Equalizer(0, 0);
			bassBoost = new BassBoost(0, 0);
		}

		CheckBox enabled = (CheckBox) findViewById(R.id.enabled);
		enabled.setChecked(equalizer.getEnabled());
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				equalizer.setEnabled(isChecked);
				bassBoost.setEnabled(isChecked);
			}
		});

		short[] range = equalizer.getBandLevelRange();
		minLevel = range[0];
		// Bands past the eighth get no slider, and rows past the device's band count are hidden.
		int bands = Math.min(equalizer.getNumberOfBands(), SLIDERS.length);
		for (int i = 0; i < SLIDERS.length; i++) {
			sliders[i] = (SeekBar) findViewById(SLIDERS[i]);
			TextView label = (TextView) findViewById(LABELS[i]);
			if (i >= bands) {
				sliders[i].setVisibility(View.GONE);
				label.setVisibility(View.GONE);
				continue;
			}
			final short band = (short) i;
			// getCenterFreq reports milliHertz, so dividing by 1000 gives whole Hz.
			label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
			// Example: a range of -1500 to 1500 gives a max of 3000, and a band at level 0 shows
			// progress 1500.
			sliders[i].setMax(range[1] - range[0]);
			sliders[i].setProgress(equalizer.getBandLevel(band) - minLevel);
			sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// This also runs for setProgress calls made by the Flat button, so those
					// changes reach the equalizer too.
					equalizer.setBandLevel(band, (short) (progress + minLevel));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}

		findViewById(R.id.flat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (short band = 0; band < Math.min(equalizer.getNumberOfBands(), SLIDERS.length); band++) {
					// A progress of -minLevel maps back to level 0; with a minimum of -1500 that
					// is progress 1500.
					sliders[band].setProgress(-minLevel);
				}
			}
		});

		final TextView bassLabel = (TextView) findViewById(R.id.bass_boost_label);
		SeekBar bass = (SeekBar) findViewById(R.id.bass_boost);
		// BassBoost strength runs from 0 to 1000, so progress is passed on unchanged.
		bass.setMax(1000);
		bass.setProgress(bassBoost.getRoundedStrength());
		bassLabel.setText("Bass boost: " + bassBoost.getRoundedStrength());
		bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				bassBoost.setStrength((short) progress);
				bassLabel.setText("Bass boost: " + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
