/*
 * Checks the archive format by building bodies by hand and reading them back through
 * MenuBox.unpackEntry, NameCipher.findEntrySize and MessageBuffer.unpack, with some entries
 * bzip2-packed. A body is a 2-byte count, then per entry a 4-byte name hash and 3-byte unpacked
 * and stored sizes, then the data. It also checks ByteCodec.crc32 against java.util.zip.CRC32, and
 * Renderable.verifyCrc against a 4-byte trailer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

class ArchiveTest {

	/**
	 * Commons Compress starts its output with the 4-byte "BZh" plus block-size header; dropping it
	 * gives the form passed to the unpackers here.
	 */
	static byte[] bzip2WithoutHeader(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out)) {
			bz.write(data);
		}
		byte[] packed = out.toByteArray();
		return Arrays.copyOfRange(packed, 4, packed.length);
	}

	/**
	 * Upper-casing makes the hash case-insensitive; each char gives h = h * 61 + c - 32 with int
	 * overflow, so "A" hashes to 65 - 32 = 33.
	 */
	static int hash(String name) {
		int h = 0;
		for (char c : name.toUpperCase().toCharArray()) {
			h = h * 61 + c - 32;
		}
		return h;
	}

	/**
	 * Writes the low 24 bits big-endian; write keeps only the low 8 bits of each shifted value.
	 */
	static void put3(ByteArrayOutputStream out, int v) {
		out.write(v >> 16);
		out.write(v >> 8);
		out.write(v);
	}

	// An archive body: count, 10-byte records, then the entries back to back.
	static byte[] archive(String[] names, byte[][] unpacked, byte[][] stored) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(names.length >> 8);
		out.write(names.length);
		for (int i = 0; i < names.length; i++) {
			int h = hash(names[i]);
			// The top byte plus put3 of the rest writes all 32 bits of the hash big-endian.
			out.write(h >> 24);
			put3(out, h);
			put3(out, unpacked[i].length);
			put3(out, stored[i].length);
		}
		for (byte[] s : stored) {
			out.write(s, 0, s.length);
		}
		return out.toByteArray();
	}

	@Test
	void entriesAreFoundByNameStoredOrPacked() throws IOException {
		byte[] plain = "plain entry".getBytes(StandardCharsets.US_ASCII);
		byte[] text = "packed entry, packed entry, packed entry".getBytes(StandardCharsets.US_ASCII);
		byte[] data = archive(new String[] { "a.dat", "b.dat" }, new byte[][] { plain, text },
				new byte[][] { plain, bzip2WithoutHeader(text) });

		// The upper-case "A.DAT" still finds "a.dat" because the hash upper-cases names.
		assertArrayEquals(plain, MenuBox.unpackEntry(0, (byte) -73, "A.DAT", data));
		assertArrayEquals(text, MenuBox.unpackEntry(0, (byte) -73, "b.dat", data));
		// A name with no record gives null from unpackEntry and 0 from findEntrySize.
		assertNull(MenuBox.unpackEntry(0, (byte) -73, "c.dat", data));
		// findEntrySize reports the unpacked length, not the shorter stored one.
		assertEquals(text.length, NameCipher.findEntrySize("b.dat", -7278, data));
		assertEquals(0, NameCipher.findEntrySize("c.dat", -7278, data));
	}

	@Test
	void filesAreUnpackedStoredOrPacked() throws IOException {
		byte[] body = "an archive body".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// The file header is two 3-byte sizes, unpacked then stored; here both are equal and the
		// body follows uncompressed.
		put3(stored, body.length);
		put3(stored, body.length);
		stored.write(body);
		assertArrayEquals(body, MessageBuffer.unpack(false, stored.toByteArray(), 255));

		byte[] packedBody = bzip2WithoutHeader(body);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		put3(packed, body.length);
		// Here the stored size is the compressed length, and unpack must expand it back to the
		// original body.
		put3(packed, packedBody.length);
		packed.write(packedBody);
		assertArrayEquals(body, MessageBuffer.unpack(false, packed.toByteArray(), 255));
	}

	@Test
	void crcMatchesJavaAndChecksTheTrailer() {
		byte[] data = "The quick brown fox".getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(data);
		assertEquals((int) crc.getValue(), ByteCodec.crc32(data, data.length, 115, 0));

		// The packet is the data followed by a 4-byte trailer holding its CRC, which putInt writes
		// right after the data.
		Renderable packet = new Renderable(new byte[data.length + 4]);
		packet.putBytes(data.length, 0, data, (byte) -19);
		packet.putInt(7923, (int) crc.getValue());
		assertTrue(packet.verifyCrc(-2074758360));

		// Flipping one bit of the data means the trailer no longer matches, so the check must
		// fail.
		packet.data[0] ^= 1;
		packet.position = packet.data.length;
		assertFalse(packet.verifyCrc(-2074758360));
	}
}
