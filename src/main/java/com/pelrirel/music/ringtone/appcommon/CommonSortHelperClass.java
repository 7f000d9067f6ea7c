/*
 * Sort direction choices: no ordering, ascending, or descending.
 */
package com.pelrirel.music.ringtone.appcommon;

public enum CommonSortHelperClass {
	NONE,
	ASC,
	DESC;
}
