package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part: Android hands a registered receiver the context it was registered on, where
 * Robolectric hands it the sender's: the activity that holds the receiver gets it here.
 */
@Implements(BroadcastReceiver.class)
public class HostReceiverShadow extends ShadowBroadcastReceiver {

	@RealObject
	BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		for (Activity a : Host.activities) {
			for (Field f : a.getClass().getDeclaredFields()) {
				try {
					f.setAccessible(true);
					if (f.get(a) == real) context = a;
				} catch (ReflectiveOperationException e) {
				}
			}
		}
		super.onReceive(context, intent, abort);
	}
}
