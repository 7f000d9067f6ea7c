/*
 * Three serializable loop values: LOOP_NONE, LOOP_ONE and LOOP_ALBUM.
 */
package com.pelrirel.music.ringtone.media;

import java.io.Serializable;

public enum MediaPlayModes implements Serializable {
    LOOP_NONE,
    LOOP_ONE,
    LOOP_ALBUM
}
