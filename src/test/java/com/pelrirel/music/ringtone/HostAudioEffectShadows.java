package com.pelrirel.music.ringtone;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host's part: a device's effects start with every band level and the bass boost strength at
 * 0, a level range of -15 to 15 dB, five band centres, and a bass boost that says it is supported; Robolectric has no start value for them and
 * fails on the first read.
 */
public class HostAudioEffectShadows {

	static Optional<ByteBuffer> zeroShort(Optional<ByteBuffer> known) {
		return known.isPresent() ? known : Optional.of(ByteBuffer.wrap(new byte[2]));
	}

	@Implements(Equalizer.class)
	public static class EqualizerShadow extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			ByteBuffer p = parameter.order(ByteOrder.nativeOrder());
			if (p.getInt(0) == Equalizer.PARAM_CENTER_FREQ) {
				return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, CENTRES[p.getInt(4) % 5]));
			}
			if (p.getInt(0) == Equalizer.PARAM_LEVEL_RANGE) {
				return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(0, (short) -1500).putShort(2, (short) 1500));
			}
			return zeroShort(super.getDefaultParameter(parameter));
		}
	}

	/** A device's five band centres, in milliHertz. */
	static final int[] CENTRES = { 60000, 230000, 910000, 3600000, 14000000 };

	@Implements(BassBoost.class)
	public static class BassBoostShadow extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			if (parameter.order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH_SUPPORTED) {
				return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
			}
			return zeroShort(super.getDefaultParameter(parameter));
		}
	}
}
