/**
 * Plays a SoundClip once, from its own position. It has no children.
 */
final class ClipStream extends StreamSink {
	int position;

	ClipStream(SoundClip clip) {
		sink = clip;
	}

	StreamSink nextChild() {
		return null;
	}

	StreamSink firstChild() {
		return null;
	}

	/**
	 * Adds count frames from offset (a frame is two ints when BitMath.stereo is set, the same
	 * sample on both), each 8-bit sample shifted into the signed 24-bit range of SoundOutput.tick.
	 */
	void writeBuffered(int[] data, int offset, int count) {
		byte[] samples = ((SoundClip) sink).samples;
		int channels = BitMath.stereo ? 2 : 1;
		int end = (offset + count) * channels;
		// Stops at the clip's end and leaves the rest of data as it was; position carries over to
		// the next call.
		for (int i = offset * channels; i < end && position < samples.length; position++) {
			for (int channel = 0; channel < channels; channel++) {
				// Adds instead of setting, so this clip mixes with what data already holds.
				data[i++] += samples[position] << 16;
			}
		}
	}

	void skip(int count) {
		// Skipping past the end stops at it, and getIndex then reports no voice.
		position = Math.min(position + count, ((SoundClip) sink).samples.length);
	}

	// One voice while the clip has samples left, none after.
	int getIndex() {
		return position < ((SoundClip) sink).samples.length ? 1 : 0;
	}
}
