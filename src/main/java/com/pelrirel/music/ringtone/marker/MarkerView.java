/*
 * Makes a draggable marker image: each touch move reports to the listener the horizontal distance
 * in pixels since the previous touch event, and the marker is shown as pressed from the down event
 * until the gesture ends.
 */
package com.pelrirel.music.ringtone.marker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A marker that is dragged along the waveform; it tells its listener how far, in pixels.
 */
public class MarkerView extends ImageView {

	public interface MarkerListener {
		void markerMoved(MarkerView marker, float pixels);
	}

	private MarkerListener listener;
	private float lastX;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public void setListener(MarkerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			lastX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so moving the marker itself during the drag does
			// not distort the distance.
			listener.markerMoved(this, event.getRawX() - lastX);
			lastX = event.getRawX();
			break;
		default:
			setPressed(false);
		}
		// Consuming every event keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
