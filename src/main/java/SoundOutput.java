/*
 * Plays mixed audio on a Java Sound SourceDataLine as signed 16-bit little-endian PCM, in mono or
 * stereo per BitMath.stereo. attachTo must run first to build the format and byte buffer. setLevel
 * then opens and starts the line with a buffer of level frames, tick converts the inherited int
 * samples and writes them, getLevel reports frames still queued, and reset closes the line.
 */
import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

final class SoundOutput extends SoundPlayer {

	private AudioFormat format;
	private SourceDataLine line;
	private byte[] lineBuffer;
	private int bufferSize;

	final void tick() {
		// 512 interleaved samples in stereo, 256 in mono; lineBuffer holds two bytes for each.
		int count = 1 << (BitMath.stereo ? 9 : 8);
		for (int i = 0; ~count < ~i; i++) {
			int sample = buffer[i];
			// Clamps to signed 24 bits: sample >> 31 is 0 or -1, so the XOR gives 8388607 or -8388608.
			if ((sample + 8388608 & ~0xffffff) != 0) {
				sample = (sample >> 31) ^ 8388607;
			}
			// Keeps bits 8-23 and writes the low byte first, matching the little-endian format.
			lineBuffer[i * 2] = (byte) (sample >> 8);
			lineBuffer[i * 2 + 1] = (byte) (sample >> 16);
		}
		line.write(lineBuffer, 0, count << 1);
	}

	final int getLevel() {
		try {
			// available() counts free bytes; shifting by 2 (stereo) or 1 (mono) turns them into
			// frames, so the result is the number of frames still queued.
			return bufferSize - (line.available() >> (BitMath.stereo ? 2 : 1));
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final void reset() {
		try {
			if (null != line) {
				line.close();
				line = null;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final void setLevel(int level) throws LineUnavailableException {
		try {
			try {
				line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
						(sourceLineClass == null ? (sourceLineClass = loadClass("javax.sound.sampled.SourceDataLine"))
								: sourceLineClass), format,
						level << (BitMath.stereo ? 2 : 1)));
				line.open();
				line.start();
				bufferSize = level;
			} catch (LineUnavailableException e) {
				// If the line cannot be opened, retries with level rounded up by nextPowerOfTwo,
				// unless ShopItem.bitCount returns 1 for it; then it clears line and rethrows.
				if (~ShopItem.bitCount(level, 11189) != -2) {
					setLevel(ServerConnection.nextPowerOfTwo((byte) -121, level));
				} else {
					line = null;
					throw e;
				}
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}

	static Class sourceLineClass;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	final void attachTo(Component component) {
		try {
			Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
			if (mixerInfo != null) {
				Mixer.Info[] infos = mixerInfo;
				for (int k = 0; ~infos.length < ~k; k++) {
					Mixer.Info mixer = infos[k];
					if (null != mixer) {
						String name = mixer.getName();
						if (null != name && 0 > name.toLowerCase().indexOf("soundmax")) {

						}
					}
				}
			}

			format = new AudioFormat(WidgetManager.sampleRate, 16, BitMath.stereo ? 2 : 1,
					true, false);
			// One tick's bytes: 1024 in stereo (512 samples) or 512 in mono, two bytes per sample.
			lineBuffer = new byte[256 << (BitMath.stereo ? 2 : 1)];
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
