/*
 * Parses an MP3 or a 16-bit PCM WAV file, held whole in memory, into frames: an MP3's own frames
 * found by scanning headers, or a WAV's fixed blocks of 1024 samples per channel. For each frame
 * it keeps the byte offset, length and a loudness level for the waveform. create picks the parser
 * from the file name, and the timing fields it sets drive getSecondsPerFrame. getBytes and
 * writeFile copy a run of frames byte for byte from the data, with a freshly built header in front
 * for WAV.
 */
package com.pelrirel.music.ringtone.marker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An MP3 file read frame by frame from its headers, or a 16-bit PCM WAV file read block by block,
 * with one level per frame or block for the waveform. Nothing is decoded: a selection is written
 * back as the same frames (MP3) or samples (WAV).
 */
public class SoundFile {

	public interface ProgressListener {
		void reportProgress(double fraction);
	}

	/**
	 * Bitrate tables indexed by the header's 4-bit bitrate field; the MPEG-2 table also serves
	 * MPEG-2.5.
	 */
	static final int[] MPEG1_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	static final int[] MPEG2_KBPS = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	/**
	 * Sample rates indexed by the header's 2-bit rate field; lower MPEG versions halve or quarter
	 * them.
	 */
	static final int[] MPEG1_RATES = { 44100, 48000, 32000 };
	static final int WAV_BLOCK_SAMPLES = 1024;

	private byte[] data;
	private boolean wav;
	private int sampleRate;
	private int channels;
	private int samplesPerFrame;
	private int numFrames;
	private int[] frameOffsets;
	private int[] frameLens;
	private int[] frameLevels;
	/**
	 * The byte just past the last frame's data, so the final frame's run can end somewhere other
	 * than the file's end.
	 */
	private int dataEnd;

	/** Reads the file; an IOException when it can't be read or holds no frame. */
	public static SoundFile create(File file, ProgressListener listener) throws IOException {
		SoundFile sound = new SoundFile();
		sound.data = readAll(file);
		// The format is chosen by the name alone, not by the content.
		sound.wav = file.getName().toLowerCase().endsWith(".wav");
		if (sound.wav) {
			sound.readWav(listener);
		} else {
			sound.readMp3(listener);
		}
		// A file in which no frame was found fails like an unreadable one.
		if (sound.numFrames == 0) throw new IOException("No audio frames in " + file);
		return sound;
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private int u8(int pos) {
		return data[pos] & 0xFF;
	}

	private int le16(int pos) {
		// The cast sign-extends, so WAV samples come back as signed values from -32768 to 32767.
		return (short) (u8(pos) | (u8(pos + 1) << 8));
	}

	private int le32(int pos) {
		return u8(pos) | (u8(pos + 1) << 8) | (u8(pos + 2) << 16) | (u8(pos + 3) << 24);
	}

	private void grow() {
		if (numFrames == frameOffsets.length) {
			// The frame arrays start at 64 entries and all three double together whenever they
			// fill.
			frameOffsets = java.util.Arrays.copyOf(frameOffsets, numFrames * 2);
			frameLens = java.util.Arrays.copyOf(frameLens, numFrames * 2);
			frameLevels = java.util.Arrays.copyOf(frameLevels, numFrames * 2);
		}
	}

	private void readMp3(ProgressListener listener) {
		frameOffsets = new int[64];
		frameLens = new int[64];
		frameLevels = new int[64];
		int pos = 0;
		if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// An ID3v2 tag is skipped using its size of four 7-bit bytes plus the 10-byte tag
			// header: size bytes 0, 0, 2, 1 give 257, so scanning starts at 267.
			pos = 10 + ((u8(6) & 0x7F) << 21 | (u8(7) & 0x7F) << 14 | (u8(8) & 0x7F) << 7 | (u8(9) & 0x7F));
		}
		while (pos + 4 <= data.length) {
			int length = frameLength(pos);
			// A frame that would run past the end of the data also counts as no frame, so a
			// cut-off last frame is dropped.
			if (length <= 0 || pos + length > data.length) {
				pos++; // not a frame header: look for the next sync word
				continue;
			}
			grow();
			frameOffsets[numFrames] = pos;
			frameLens[numFrames] = length;
			frameLevels[numFrames] = globalGain(pos);
			numFrames++;
			pos += length;
			// dataEnd ends up at the end of the last whole frame; bytes between frames stay inside
			// the ranges that getBytes measures.
			dataEnd = pos;
			if (listener != null && numFrames % 100 == 0) listener.reportProgress((double) pos / data.length);
		}
	}

	/** The length of the Layer III frame whose header starts at pos, or 0 when there is none. */
	private int frameLength(int pos) {
		int b1 = u8(pos + 1), b2 = u8(pos + 2);
		if (u8(pos) != 0xFF || (b1 & 0xE0) != 0xE0) return 0;
		// Version 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved; a layer value of 1
		// means Layer III.
		int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3, bitrate = b2 >> 4, rate = (b2 >> 2) & 3;
		if (version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rate == 3) return 0;
		boolean mpeg1 = version == 3;
		// Example: rate index 0 gives 44100 Hz for MPEG-1, 22050 for MPEG-2 and 11025 for
		// MPEG-2.5.
		int hz = MPEG1_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		int kbps = mpeg1 ? MPEG1_KBPS[bitrate] : MPEG2_KBPS[bitrate];
		// Rate, frame size and channel count come from the first frame only; a channel mode of 3
		// means mono.
		if (numFrames == 0) {
			sampleRate = hz;
			samplesPerFrame = mpeg1 ? 1152 : 576;
			channels = (u8(pos + 3) >> 6) == 3 ? 1 : 2;
		}
		// Example: MPEG-1 at 128 kbps and 44100 Hz gives 144000 * 128 / 44100 = 417 bytes, plus 1
		// when the padding bit is set.
		return (mpeg1 ? 144000 : 72000) * kbps / hz + ((b2 >> 1) & 1);
	}

	/** The first granule's global gain from the frame's side information: its loudness. */
	private int globalGain(int pos) {
		boolean mpeg1 = ((u8(pos + 1) >> 3) & 3) == 3;
		boolean mono = (u8(pos + 3) >> 6) == 3;
		// The side information follows the 4-byte header and a 2-byte CRC when the protection bit
		// is 0. Global gain comes after the fields before the first granule (18 or 20 bits for
		// MPEG-1, 9 or 10 for MPEG-2, mono or stereo) and 21 more bits of part2_3_length and
		// big_values.
		int bit = ((pos + 4 + ((u8(pos + 1) & 1) == 0 ? 2 : 0)) * 8)
				+ (mpeg1 ? (mono ? 18 : 20) : (mono ? 9 : 10)) + 21;
		int value = 0;
		for (int i = 0; i < 8; i++, bit++) {
			// Reads the 8 bits most significant first, so the value can span two bytes.
			value = (value << 1) | ((u8(bit / 8) >> (7 - bit % 8)) & 1);
		}
		return value;
	}

	private void readWav(ProgressListener listener) throws IOException {
		if (data.length < 12 || le32(0) != 0x46464952 || le32(8) != 0x45564157) throw new IOException("Not a WAV file");
		int pos = 12, dataStart = -1, dataSize = 0;
		while (pos + 8 <= data.length) {
			int id = le32(pos), size = le32(pos + 4);
			if (id == 0x20746d66) { // "fmt "
				// Only audio format 1 (PCM) with 16 bits per sample is accepted.
				if (le16(pos + 8) != 1 || le16(pos + 22) != 16) throw new IOException("Not 16-bit PCM");
				channels = le16(pos + 10);
				sampleRate = le32(pos + 12);
			} else if (id == 0x61746164) { // "data"
				dataStart = pos + 8;
				// A data chunk that claims more bytes than the file holds is cut to what is
				// present.
				dataSize = Math.min(size, data.length - dataStart);
				break;
			}
			// Chunks of odd size are followed by one pad byte, which is skipped as well.
			pos += 8 + size + (size & 1);
		}
		if (dataStart < 0 || channels == 0) throw new IOException("No PCM data");
		samplesPerFrame = WAV_BLOCK_SAMPLES;
		int blockBytes = WAV_BLOCK_SAMPLES * channels * 2;
		// The last block may be short: 10000 data bytes in 4096-byte stereo blocks give 3 blocks,
		// the last 1808 bytes long.
		numFrames = (dataSize + blockBytes - 1) / blockBytes;
		frameOffsets = new int[numFrames];
		frameLens = new int[numFrames];
		frameLevels = new int[numFrames];
		for (int i = 0; i < numFrames; i++) {
			frameOffsets[i] = dataStart + i * blockBytes;
			frameLens[i] = Math.min(blockBytes, dataSize - i * blockBytes);
			int peak = 0;
			for (int s = frameOffsets[i]; s + 1 < frameOffsets[i] + frameLens[i]; s += 2) {
				// The peak is taken over every sample of the block, both channels interleaved.
				peak = Math.max(peak, Math.abs(le16(s)));
			}
			// Scales the peak to about 0..256 by dropping 7 bits: 32767 gives 255.
			frameLevels[i] = peak >> 7;
			if (listener != null && i % 100 == 0) listener.reportProgress((double) i / numFrames);
		}
		dataEnd = dataStart + dataSize;
	}

	public int getNumFrames() {
		return numFrames;
	}

	public int[] getFrameLevels() {
		return frameLevels;
	}

	public double getSecondsPerFrame() {
		return (double) samplesPerFrame / sampleRate;
	}

	public String getExtension() {
		return wav ? ".wav" : ".mp3";
	}

	/** The byte count that writeFile writes for these frames. */
	public int getBytes(int startFrame, int frames) {
		// A run ends where the next frame starts, or at dataEnd when it reaches the last frame;
		// WAV adds its 44-byte header.
		int end = startFrame + frames >= numFrames ? dataEnd : frameOffsets[startFrame + frames];
		return end - frameOffsets[startFrame] + (wav ? 44 : 0);
	}

	/** Writes the frames (MP3) or samples with their header (WAV) from startFrame on. */
	public void writeFile(File out, int startFrame, int frames) throws IOException {
		// The header length is taken off again, so only audio bytes are copied from the data.
		int bytes = getBytes(startFrame, frames) - (wav ? 44 : 0);
		OutputStream stream = new FileOutputStream(out);
		try {
			if (wav) stream.write(wavHeader(sampleRate, channels, bytes));
			stream.write(data, frameOffsets[startFrame], bytes);
		} finally {
			stream.close();
		}
	}

	/** The 44-byte header of a 16-bit PCM WAV file with that many data bytes. */
	public static byte[] wavHeader(int sampleRate, int channels, int dataBytes) {
		java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVE".getBytes());
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
		// The byte rate and block align assume 2 bytes per sample per channel, matching the 16-bit
		// format written after them.
		header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
		header.put("data".getBytes()).putInt(dataBytes);
		return header.array();
	}
}
