import static org.junit.jupiter.api.Assertions.*;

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
			assertNotEquals(0, java.util.Arrays.stream(c.surface.pixels).filter(p -> p != 0).count());
		} finally {
			c.player.close(50);
		}
	}
}
