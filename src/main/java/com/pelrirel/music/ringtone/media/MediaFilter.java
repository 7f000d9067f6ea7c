package com.pelrirel.music.ringtone.media;

import java.io.Serializable;

/**
 * Which items to list: a container, its value (an id), a title to show and an extra SQL condition.
 * Travels in Bundles, so it is Serializable.
 */
public class MediaFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private MediaItemCollection container;
	private String value;
	private String title;
	private String extraFilterString;

	public MediaItemCollection getContainer() {
		return container;
	}

	public void setContainer(MediaItemCollection container) {
		this.container = container;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtraFilterString() {
		return extraFilterString;
	}

	public void setExtraFilterString(String extraFilterString) {
		this.extraFilterString = extraFilterString;
	}
}
