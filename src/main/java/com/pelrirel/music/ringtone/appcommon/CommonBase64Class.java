package com.pelrirel.music.ringtone.appcommon;

import java.io.IOException;

/**
 * Serves decValue alone, whose values stay hidden by the owner's rule: it decodes nothing, and
 * decValue turns the IOException into "".
 */
public class CommonBase64Class {

	public static byte[] decode(byte[] source) throws IOException {
		throw new IOException("not decoded");
	}
}
