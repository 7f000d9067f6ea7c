package com.pelrirel.music.ringtone.media;

/**
 * Shared media constants holder; the service only creates it.
 */
public class MediaCommon {
}
