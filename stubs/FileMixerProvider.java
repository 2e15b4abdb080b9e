import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for machines that have none: a Java Sound mixer provider with one
 * mixer whose source lines drain at their format's frame rate and append every byte they are given
 * to the file that the setting client.sound.file names (nothing is written when it is unset).
 * Java Sound finds it through stubs/sound/META-INF/services, a folder that is on the class path
 * only when a run or the tests add it, so that it never hides a real sound card.
 */
public final class FileMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("File mixer", "stand-in", "writes sound to a file", "1") {
	};
	private static final Mixer MIXER = new FileMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != null && info != INFO) {
			throw new IllegalArgumentException(info.toString());
		}
		return MIXER;
	}

	/** What a mixer and its lines share: no controls, no listeners. */
	abstract static class Base implements Line {
		boolean open;

		public boolean isOpen() {
			return open;
		}

		public void open() throws LineUnavailableException {
			open = true;
		}

		public void close() {
			open = false;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException(type + " is not supported");
		}

		/**
		 * Listeners are ignored, so no OPEN, CLOSE, START or STOP event ever reaches them, unlike
		 * Java Sound lines, which send a LineEvent for each change of status.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static final class FileMixer extends Base implements Mixer {
		private static final Line.Info[] NONE = new Line.Info[0];

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { new Line.Info(SourceDataLine.class) };
		}

		public Line.Info[] getTargetLineInfo() {
			return NONE;
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? new Line.Info[] { info } : NONE;
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return NONE;
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass().isAssignableFrom(SourceDataLine.class);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException(info + " is not supported");
			}
			// The first format and the largest buffer that a DataLine.Info asks for; else CD sound
			// with half a second of buffer.
			AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
			int bufferSize = 88200;
			if (info instanceof DataLine.Info) {
				DataLine.Info dataInfo = (DataLine.Info) info;
				if (dataInfo.getFormats().length > 0) {
					format = dataInfo.getFormats()[0];
				}
				if (dataInfo.getMaxBufferSize() > 0) {
					bufferSize = dataInfo.getMaxBufferSize();
				}
			}
			return new FileLine(format, bufferSize);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * Opened lines are never listed here, unlike Mixer.getSourceLines, which gives the source
		 * lines currently open on the mixer.
		 */
		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronization");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("no synchronization");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/**
	 * A source line whose queue of bytes drains at the format's frame rate while it runs; write
	 * blocks until what it is given fits.
	 */
	static final class FileLine extends Base implements SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private boolean running;
		private long queued;
		private long written;
		private long since;
		private OutputStream out;

		FileLine(AudioFormat format, int bufferSize) {
			this.format = format;
			this.bufferSize = bufferSize;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(SourceDataLine.class, format, bufferSize);
		}

		public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			String file = System.getProperty("client.sound.file");
			try {
				out = file == null ? null : new FileOutputStream(file, true);
			} catch (IOException e) {
				throw (LineUnavailableException) new LineUnavailableException(file).initCause(e);
			}
			this.format = format;
			this.bufferSize = bufferSize - bufferSize % format.getFrameSize();
			queued = 0;
			open = true;
		}

		public void open(AudioFormat format) throws LineUnavailableException {
			open(format, bufferSize);
		}

		public void open() throws LineUnavailableException {
			open(format, bufferSize);
		}

		public synchronized void close() {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} finally {
				out = null;
				open = false;
				running = false;
				notifyAll();
			}
		}

		// Takes from the queue what has played since the last look.
		private void play() {
			long now = System.nanoTime();
			if (running && queued > 0) {
				int frameSize = format.getFrameSize();
				long frames = (long) ((now - since) * (double) format.getFrameRate() / 1e9);
				if (frames * frameSize < queued) {
					queued -= frames * frameSize;
					since += (long) (frames * 1e9 / format.getFrameRate());
					return;
				}
				queued = 0;
			}
			since = now;
		}

		public synchronized int write(byte[] data, int offset, int length) {
			int done = 0;
			while (done < length && open) {
				play();
				int n = Math.min(length - done, bufferSize - (int) queued);
				n -= n % format.getFrameSize();
				if (n > 0) {
					try {
						if (out != null) {
							out.write(data, offset + done, n);
						}
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
					queued += n;
					written += n;
					done += n;
				} else if (!running) {
					break;
				} else {
					try {
						wait(1);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			return done;
		}

		public synchronized int available() {
			play();
			return bufferSize - (int) queued;
		}

		public synchronized void drain() {
			// A stopped line returns at once with data still queued, unlike DataLine.drain, which
			// blocks until the line runs and its queue empties.
			while (open && running && available() < bufferSize) {
				try {
					wait(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		public synchronized void flush() {
			queued = 0;
		}

		public synchronized void start() {
			play();
			running = true;
		}

		public synchronized void stop() {
			play();
			running = false;
		}

		public synchronized boolean isRunning() {
			return running;
		}

		public synchronized boolean isActive() {
			return available() < bufferSize && running;
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return bufferSize;
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public synchronized long getLongFramePosition() {
			play();
			return (written - queued) / format.getFrameSize();
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
