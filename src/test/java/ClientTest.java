/*
 * Runs a full client start from the bundled data folder against a local GameServer. Loading must
 * fill the definition tables, fonts, text codec and surface and start the sound output, and a
 * first frame must draw something. After that, typed keys fill the login fields, Enter logs in,
 * and chat text is sent and its field cleared. The cache goes to a temporary folder, and clearing
 * the sound device setting makes Toolkit offer no native device, so the player is a SoundOutput.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ClientTest {

	@Test
	void loadingLeavesEverythingTheScreensNeed() throws Exception {
		System.setProperty("client.cache", Files.createTempDirectory("cache").toString());
		System.clearProperty("client.sound.device");
		client c = new client();
		assertTrue(c.load());
		try {
			assertEquals("Item 1", ConfigStore.itemNames[0]);
			assertNotNull(FontStore.fontData[2]);
			assertSame(c, Display.loadingScreen);
			assertEquals("sound", Labels.progressText);
			Renderable packet = new Renderable(new byte[100]);
			ServerConnection.writeRequest(packet, 50, "Hello");
			packet.position = 0;
			assertEquals("Hello", SoundPlayer.lookupLabel((byte) 106, packet));
			assertSame(c, ((TextureRasterizer) c.surface).host);
			assertEquals(SoundOutput.class, c.player.getClass());
			assertSame(c.player, ByteCodec.pendingTask.workers[0]);
			assertNotNull(c.clip);
			assertEquals("", c.panel.getText(c.nameField, (byte) 0));
			c.frame();
			// At least one non-black pixel shows that the login screen drew.
			assertNotEquals(0, java.util.Arrays.stream(c.surface.pixels).filter(p -> p != 0).count());
			// Keys typed with no click land in the name field, Tab moves to the password, Enter logs in.
			GameServer server = new GameServer(0);
			new Thread(server).start();
			// The client connects to this port and seals its login with the server's RSA modulus.
			System.setProperty("client.port", String.valueOf(server.listener.getLocalPort()));
			System.setProperty("client.rsaModulus", GameServer.MODULUS.toString());
			try {
				type(c, "player\tsecret");
				assertEquals("player", c.panel.getText(c.nameField, (byte) 0));
				assertEquals("secret", c.panel.getText(c.passwordField, (byte) 0));
				type(c, "\n");
				assertNotNull(c.stream, SocketStream.loginMessage);
				type(c, "hello");
				assertEquals("hello", c.panel.getText(c.chatField, (byte) 0));
				type(c, "\n");
				assertEquals("", c.panel.getText(c.chatField, (byte) 0));
			} finally {
				server.close();
				System.clearProperty("client.port");
				System.clearProperty("client.rsaModulus");
			}
		} finally {
			// Closes the sound player even when a check fails, so its output does not outlive the
			// test.
			c.player.close(50);
		}
	}

	/**
	 * Queues each char as a KEY_TYPED event, then runs one frame so the panel takes them all.
	 */
	static void type(client c, String keys) throws Exception {
		for (char key : keys.toCharArray()) {
			c.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
		}
		c.frame();
	}
}
