/*
 * Draws a sound's frame levels, one vertical line per frame, at the pixels per frame of the
 * current zoom step. Its width is the frame count times that scale, so zooming changes the layout
 * as well as the drawing. Frames inside the selection use one colour and the rest another. Border
 * lines mark the selection's ends, a grid line with a seconds label marks each second, and a
 * playback line is drawn whenever setParameters passes a frame of 0 or more.
 */
package com.pelrirel.music.ringtone.marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrirel.music.ringtone.R;

/**
 * Draws a sound's levels, one line a frame at the zoom's pixels per frame: the selection between
 * the markers, the playback position and a grid line every second.
 */
public class WaveformView extends View {

	/**
	 * Pixels per frame for each zoom step; the starting step 2 gives one pixel per frame.
	 */
	static final float[] ZOOMS = { 0.25f, 0.5f, 1f, 2f, 4f };

	private SoundFile sound;
	private int zoom = 2;
	/**
	 * A playbackFrame of -1 means no playback line.
	 */
	private int startFrame, endFrame, playbackFrame = -1;
	private final Paint selected = paint(R.drawable.waveform_selected);
	private final Paint unselected = paint(R.drawable.waveform_unselected);
	private final Paint playback = paint(R.drawable.playback_indicator);
	private final Paint grid = paint(R.drawable.grid_line);
	private final Paint border = paint(R.drawable.selection_border);
	private final Paint timecode = paint(R.drawable.timecode);

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Timecode text is 12 density-independent pixels high, so it keeps its size across screen
		// densities.
		timecode.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	private Paint paint(int colour) {
		Paint p = new Paint();
		p.setAntiAlias(false);
		p.setColor(getResources().getColor(colour));
		return p;
	}

	public void setSoundFile(SoundFile sound) {
		this.sound = sound;
		requestLayout();
		invalidate();
	}

	public void setParameters(int startFrame, int endFrame, int playbackFrame) {
		this.startFrame = startFrame;
		this.endFrame = endFrame;
		this.playbackFrame = playbackFrame;
		invalidate();
	}

	public float getPixelsPerFrame() {
		return ZOOMS[zoom];
	}

	public boolean canZoomIn() {
		return zoom < ZOOMS.length - 1;
	}

	public boolean canZoomOut() {
		return zoom > 0;
	}

	public void zoomIn() {
		// Zooming past either end of ZOOMS is ignored, but the view is still laid out and redrawn.
		if (canZoomIn()) zoom++;
		requestLayout();
		invalidate();
	}

	public void zoomOut() {
		if (canZoomOut()) zoom--;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is as wide as all the frames at the current scale: 3000 frames at 0.5 pixels
		// per frame give 1500 pixels.
		int width = sound == null ? 0 : (int) (sound.getNumFrames() * getPixelsPerFrame());
		setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sound == null) return;
		int[] levels = sound.getFrameLevels();
		// Levels are scaled against the loudest frame, so that frame reaches the top and bottom
		// edges; starting at 1 avoids dividing by zero on silence.
		int max = 1;
		for (int i = 0; i < sound.getNumFrames(); i++) max = Math.max(max, levels[i]);
		float ppf = getPixelsPerFrame(), middle = getHeight() / 2f;
		// Frames per second are rounded and kept at least 1: MP3 frames at 44100 Hz last about
		// 0.02612 s, giving 38.
		int framesPerSecond = (int) Math.max(1, Math.round(1 / sound.getSecondsPerFrame()));
		for (int i = 0; i < sound.getNumFrames(); i++) {
			float x = i * ppf, h = middle * levels[i] / max;
			// Every framesPerSecond-th frame gets a grid line and a label counting seconds from 0.
			if (i % framesPerSecond == 0) {
				canvas.drawLine(x, 0, x, getHeight(), grid);
				canvas.drawText(Integer.toString(i / framesPerSecond), x + 2, timecode.getTextSize(), timecode);
			}
			// The selection covers frames from startFrame up to but not including endFrame,
			// matching the editor's frame count.
			canvas.drawLine(x, middle - h, x, middle + h, i >= startFrame && i < endFrame ? selected : unselected);
		}
		canvas.drawLine(startFrame * ppf, 0, startFrame * ppf, getHeight(), border);
		canvas.drawLine(endFrame * ppf, 0, endFrame * ppf, getHeight(), border);
		if (playbackFrame >= 0) canvas.drawLine(playbackFrame * ppf, 0, playbackFrame * ppf, getHeight(), playback);
	}
}
