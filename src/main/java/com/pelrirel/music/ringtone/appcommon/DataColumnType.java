/*
 * Column kinds that DataDB passes to DataColumn when defining tables.
 */
package com.pelrirel.music.ringtone.appcommon;

public enum DataColumnType {
  TEXT,
  INTEGER,
  PRIMARY_KEY
}
