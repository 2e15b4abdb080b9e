/*
 * Wraps a RandomAccessFile and tracks the current offset across reads, writes and seeks, capping
 * writes at a byte limit. A write that would pass the limit writes one byte at the limit offset
 * and throws EOFException instead.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessStore {

	private long position;
	private long limit;
	private RandomAccessFile file;
	private File path;

	public RandomAccessStore(File path, String mode, long limit) throws IOException {
		this.path = path;
		this.limit = limit;
		file = new RandomAccessFile(path, mode);
		position = 0L;
	}

	public final int read(boolean guard, int off, byte[] buf, int len) throws IOException {
		try {
			if (guard)
				getPath((byte) -3);
			int read = file.read(buf, off, len);
			// At end of file read returns -1, which leaves position unchanged.
			if (read > 0)
				position += read;
			return read;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public final void seek(long pos, int check) throws IOException {
		try {
			file.seek(pos);
			if (check != -1)
				file = null;
			position = pos;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public final void close(boolean force) throws IOException {
		try {
			if (file != null) {
				file.close();
				file = null;
			}
			if (!force)
				return;
			file = null;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public final File getPath(byte guard) {
		try {
			// Any guard but -119 sets limit to 25; read, length and write pass other values when
			// their guard triggers.
			if (guard != -119)
				limit = 25L;
			return path;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Closes a store that was never closed, printing a warning first.
	 */
	protected final void finalize() throws Throwable {
		try {
			if (file == null)
				return;
			System.out.println("Warning! fileondisk " + path
					+ " not closed correctly using close(). Auto-closing instead. ");
			close(false);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public final long length(byte guard) throws IOException {
		try {
			if (guard >= -72)
				getPath((byte) -35);
			return file.length();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	public final void write(int off, byte[] buf, int len, int guard) throws IOException {
		try {
			// position is the offset reached by seeks, reads and writes, so len + position is
			// where this write would end.
			if (len + position > limit) {
				file.seek(limit);
				file.write(1);
				throw new EOFException();
			} else {
				if (guard != 0)
					getPath((byte) -75);
				file.write(buf, off, len);
				position += len;
				return;
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
