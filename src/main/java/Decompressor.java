/*
 * Inflates bzip2 data stored without its stream header by putting the header back in front of the
 * body and reading through Commons Compress.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

final class Decompressor {
	/**
	 * Decompresses bzip2 data stored without its 4-byte "BZh" header from in[inOffset..] into
	 * out[0..outLength).
	 */
	static final void unpack(byte[] out, int outLength, byte[] in, int inLength, int inOffset) {
		// The '9' names the largest block size, so any block the body holds fits.
		InputStream header = new ByteArrayInputStream(new byte[] { 'B', 'Z', 'h', '9' });
		InputStream body = new ByteArrayInputStream(in, inOffset, inLength);
		try (InputStream stream = new BZip2CompressorInputStream(new SequenceInputStream(header, body))) {
			// A read may return fewer bytes than asked, so this loops until out is full; data
			// ending first is an error.
			for (int done = 0; done < outLength;) {
				int read = stream.read(out, done, outLength - done);
				if (read < 0) {
					throw new IllegalStateException("bzip2 data ends after " + done + " of " + outLength + " bytes");
				}
				done += read;
			}
		} catch (IOException e) {
			// The IOException goes out unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
