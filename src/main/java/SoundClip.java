/**
 * A sound clip: signed 8-bit samples at the player's rate (GameUtil.translateBytes turns mu-law
 * data into them). As a stream's sink, its index counts the streams that the mixer has taken from
 * it in the current mix.
 */
final class SoundClip extends BufferHolder {
	final byte[] samples;

	SoundClip(byte[] samples) {
		this.samples = samples;
	}
}
