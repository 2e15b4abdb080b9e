import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStoreTest {
	@TempDir
	Path dir;

	byte[] stored = new byte[100];

	// A MessageBuffer with a 16-byte read cache and an 8-byte write page over a file of bytes 1..100.
	MessageBuffer open(File file) throws IOException {
		for (int i = 0; i < stored.length; i++) {
			stored[i] = (byte) (i + 1);
		}
		// The file holds bytes 1..100, so byte i of the file is i + 1 and reads can be checked
		// against stored.
		Files.write(file.toPath(), stored);
		return new MessageBuffer(new RandomAccessStore(file, "rw", 1000), 16, 8);
	}

	static byte[] read(MessageBuffer buffer, long at, int length) throws IOException {
		byte[] bytes = new byte[length];
		buffer.seek(0, at);
		buffer.readBytes(-1, 0, bytes, length);
		return bytes;
	}

	@Test
	void readsGoThroughTheCache() throws IOException {
		File file = dir.resolve("cache.dat").toFile();
		MessageBuffer buffer = open(file);
		assertArrayEquals(Arrays.copyOfRange(stored, 10, 14), read(buffer, 10, 4));
		// readFully fills from the offset on: data[2..5] get the bytes at 14..17.
		byte[] data = new byte[6];
		buffer.readFully(data, 2);
		assertArrayEquals(new byte[] { 0, 0, 15, 16, 17, 18 }, data);
		// Zeroes bytes 0..29 of the file directly, behind the buffer's back, so only ranges it has
		// not cached show the change.
		try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
			raw.write(new byte[30]);
		}
		// 10..26 is cached, so its old bytes come back; the rest is read from the file again.
		byte[] expected = Arrays.copyOfRange(stored, 20, 30);
		// 26..29 are outside the cached 10..26 and now read 0: indexes 6..9 of the range from 20.
		Arrays.fill(expected, 6, 10, (byte) 0);
		assertArrayEquals(expected, read(buffer, 20, 10));
		// 95 + 10 runs past the 100-byte file.
		assertThrows(IOException.class, () -> read(buffer, 95, 10));
		assertThrows(IOException.class, () -> buffer.seek(10, 5));
	}

	@Test
	void writesAreStagedInThePageThenFlushed() throws IOException {
		File file = dir.resolve("cache.dat").toFile();
		MessageBuffer buffer = open(file);
		byte[] id = { 9, 8, 7, 6 };
		buffer.seek(0, 104);
		buffer.writeRange(id, 0, 4, false);
		// The length counts the pending page: 104 + 4 = 108, though nothing has reached the file.
		assertEquals(108, buffer.getLength(43));
		assertEquals(100, file.length());

		// The pending page wins over the file; bytes between the file's end and the page read 0.
		byte[] expected = new byte[12];
		System.arraycopy(stored, 96, expected, 0, 4);
		System.arraycopy(id, 0, expected, 8, 4);
		assertArrayEquals(expected, read(buffer, 96, 12));
		assertArrayEquals(new byte[] { 8, 7 }, read(buffer, 105, 2));

		// A write elsewhere flushes the page to the file first.
		buffer.seek(0, 0);
		buffer.writeRange(id, 0, 1, false);
		assertArrayEquals(id, Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 104, 108));
	}

	static byte[] idBlock() {
		Renderable packet = new Renderable(24);
		Renderable.writeHeaderBlock(true, packet);
		return packet.data;
	}

	@Test
	void idBlockIsStoredAndReadBack() throws IOException {
		System.setProperty("client.cache", dir.toString());
		new Toolkit();
		byte[] none = new byte[24];
		Arrays.fill(none, (byte) -1);
		// With no id stored the header block is 24 bytes of -1.
		assertArrayEquals(none, idBlock());

		Renderable reply = new Renderable(30);
		for (int i = 0; i < 24; i++) {
			reply.data[6 + i] = (byte) (i * 7);
		}
		// Stores the 24 bytes starting at offset 6 of the reply, which is what the check below
		// compares.
		GameUtil.writeIdBlock(reply, 45, 6);
		new Toolkit();
		assertArrayEquals(Arrays.copyOfRange(reply.data, 6, 30), idBlock());

		// Storing an all-zero reply makes the header block read as all -1 again.
		GameUtil.writeIdBlock(new Renderable(24), 45, 0);
		assertArrayEquals(none, idBlock());
	}
}
