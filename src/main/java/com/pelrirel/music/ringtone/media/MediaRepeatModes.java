/*
 * Repeat modes with fixed int codes, so they can pass through the player binder as ints; fromInt
 * maps 0, 1 and 2 back and turns any other int into REPEAT_LIST.
 */
package com.pelrirel.music.ringtone.media;

public enum MediaRepeatModes {
    REPEAT_LIST(0), REPEAT_SONG(1), ADVANCE_LIST(2);
    private final int id;

    MediaRepeatModes(int id) {
        this.id = id;
    }

    public static MediaRepeatModes fromInt(int RepeatMode) {
        MediaRepeatModes result = REPEAT_LIST;
        switch (RepeatMode) {
            case 0:
                result = REPEAT_LIST;
                break;
            case 1:
                result = REPEAT_SONG;
                break;
            case 2:
                result = ADVANCE_LIST;
                break;
        }
        return result;
    }

    public static int toInt(MediaRepeatModes RepeatMode) {
        // Returns the code given in the constant's declaration, so toInt(fromInt(n)) equals n for
        // 0, 1 and 2.
        return RepeatMode.id;
    }
}
