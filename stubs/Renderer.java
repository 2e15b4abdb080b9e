import java.awt.Component;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the platform's native sound device, which ComponentBinding drives; Toolkit.getRenderer
 * gives it when the setting client.sound.device is true. attach sets the format (16-bit, the rate
 * and channels given); each of the two slots is a queue of that many frames that setLevel opens,
 * tick fills with 256 frames and that drains at the sample rate, so getLevel tells the frames still
 * queued. The queue is the Java Sound stand-in's line, so what a slot plays is also appended to the
 * file that the setting client.sound.file names.
 */
final class Renderer {
	private AudioFormat format;
	private final FileMixerProvider.FileLine[] slots = new FileMixerProvider.FileLine[2];
	private byte[] bytes;

	final void resetSlot(int guard, int slot) {
		if (slots[slot] != null) {
			slots[slot].close();
			slots[slot] = null;
		}
	}

	final void attach(byte guard, boolean stereo, Component component, int rate) throws Exception {
		format = new AudioFormat(rate, 16, stereo ? 2 : 1, true, false);
		bytes = new byte[256 * format.getFrameSize()];
	}

	final void setLevel(int slot, int frames, int guard) throws Exception {
		resetSlot(0, slot);
		FileMixerProvider.FileLine line = new FileMixerProvider.FileLine(format, frames * format.getFrameSize());
		line.open();
		line.start();
		slots[slot] = line;
	}

	// Takes the top 16 bits of each sample, clamped to signed 24 bits, low byte first.
	final synchronized void tick(int slot, int[] buffer) {
		for (int i = 0; i < bytes.length >> 1; i++) {
			int sample = Math.max(-8388608, Math.min(8388607, buffer[i])) >> 8;
			bytes[i * 2] = (byte) sample;
			bytes[i * 2 + 1] = (byte) (sample >> 8);
		}
		slots[slot].write(bytes, 0, bytes.length);
	}

	final int getLevel(int slot, byte guard) {
		FileMixerProvider.FileLine line = slots[slot];
		return line == null ? 0 : (line.getBufferSize() - line.available()) / format.getFrameSize();
	}
}
