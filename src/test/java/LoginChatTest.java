/*
 * Each test starts a GameServer on a free port in its own thread, then points the client at it
 * through the port, RSA-modulus and cache system properties before building the Toolkit. The tests
 * log in through SocketStream, send and poll chat, and check the refusal messages kept in
 * SocketStream.loginMessage. The last test installs its own uneven code table, where every other
 * test uses the one from the config's huffman entry.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The separate thread lets a socket read that never returns fail the test instead of hanging the
 * run.
 */
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LoginChatTest {
	GameServer server;
	Toolkit toolkit;

	@BeforeEach
	void start(@TempDir File cache) throws Exception {
		// Port 0 lets the system choose a free port, and the next lines read the real one back
		// from the listener.
		server = new GameServer(0);
		new Thread(server).start();
		System.setProperty("client.port", String.valueOf(server.listener.getLocalPort()));
		System.setProperty("client.rsaModulus", GameServer.MODULUS.toString());
		System.setProperty("client.cache", cache.getPath());
		toolkit = new Toolkit();
		// This installs the shared code table from the huffman entry, which chat and request text
		// go through.
		PacketWriter.setStream(new ByteSource(MenuBox.unpackEntry(0, (byte) -73, "huffman", DefinitionsTest.config())), -24553);
	}

	@AfterEach
	void stop() throws Exception {
		// The server is closed before the properties are cleared, so no later test inherits this
		// port or key.
		server.close();
		System.clearProperty("client.port");
		System.clearProperty("client.rsaModulus");
		System.clearProperty("client.cache");
	}

	@Test
	void chatComesBackDecodedInOrder() throws Exception {
		// Spaces around the name and the underscore in it do not stop the login, and on a failed
		// login the assert message shows the kept reason.
		SocketStream stream = SocketStream.login(toolkit, " Some_Player ", "secret");
		assertNotNull(stream, SocketStream.loginMessage);
		Renderable id = new Renderable(new byte[24]);
		Renderable.writeHeaderBlock(true, id);
		// The id block reads as all -1 while it is unset; the AND of four signed bytes is -1 only
		// when all four are -1.
		assertNotEquals(-1, id.data[0] & id.data[1] & id.data[2] & id.data[23], "the server's id is stored");

		// At 23 characters a piece, eight pieces make 184 characters, over the 160 the text names.
		String longLine = "a line over 160 bytes, ".repeat(8);
		List<String> sent = List.of("hello", longLine, "third");
		for (String line : sent)
			stream.sendChat(line);
		List<String> lines = new ArrayList<>();
		BitStream in = new BitStream(5000);
		while (lines.size() < sent.size()) {
			// readChat returns null until a whole line has arrived, so the loop polls every 5 ms
			// and the timeout bounds it.
			String line = stream.readChat(in);
			if (line != null)
				lines.add(line);
			else
				TimeUtil.sleep(0, 5L);
		}
		assertEquals(sent, lines);
	}

	@Test
	void badNamesAreRefusedBeforeConnecting() {
		for (String name : new String[] { "   ", "thirteen_char" }) {
			// An all-blank name and a 13-character name are both refused with the same message,
			// before any connection.
			assertNull(SocketStream.login(toolkit, name, "secret"));
			assertEquals("Invalid name or password", SocketStream.loginMessage);
		}
	}

	@Test
	void theServerRefusesAnotherKey() {
		// With the property cleared, the client no longer uses the server's modulus, so the server
		// turns the login away.
		System.clearProperty("client.rsaModulus");
		assertNull(SocketStream.login(toolkit, "player", "secret"));
		assertEquals("Login refused", SocketStream.loginMessage);
	}

	@Test
	void aClosedServerGivesTheKeptErrorOnTheNextFlush() throws Exception {
		SocketStream stream = SocketStream.login(toolkit, "player", "secret");
		server.close();
		BitStream in = new BitStream(5000);
		// Once the server is gone, readChat keeps returning null until the lost connection shows
		// up as an IOException, which is the only way out of the loop.
		assertThrows(IOException.class, () -> {
			for (;;) {
				assertNull(stream.readChat(in));
				TimeUtil.sleep(0, 5L);
			}
		});
	}

	@Test
	void codecRoundTripsEveryByteWithAnUnevenCode() {
		byte[] lengths = new byte[256];
		for (int value = 0; value < 256; value++)
			lengths[value] = (byte) (value < 64 ? 8 : value < 128 ? 7 : 9);
		ByteSource source = new ByteSource(lengths);
		byte[] coded = new byte[3];
		// canonical: 0x40 is the first 7-bit code, 0x00 the first 8-bit one, 0x80 the first 9-bit one
		assertEquals(3, source.encode(0, new byte[] { 0x40, 0, (byte) 0x80 }, (byte) -101, 3, coded, 0));
		// The three codes are 0000000, 10000000 and 110000000, which pack into 00000001 00000001
		// 10000000.
		assertArrayEquals(new byte[] { 1, 1, (byte) 0x80 }, coded);
		PacketWriter.setStream(source, -24553);
		byte[] bytes = new byte[224];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (32 + i);
		String text = ByteCodec.readString(bytes, 0, 255, bytes.length);
		Renderable packet = new Renderable(new byte[400]);
		int written = ServerConnection.writeRequest(packet, 50, text);
		packet.position = 0;
		assertEquals(text, SoundPlayer.lookupLabel((byte) 106, packet));
		// Reading stops exactly where writing stopped, so the reader takes no more and no fewer
		// bytes than were written.
		assertEquals(written, packet.position);
	}
}
