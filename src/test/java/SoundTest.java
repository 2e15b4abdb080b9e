/*
 * The tests open SoundPlayers through one shared Toolkit, and a background sound thread mixes each
 * player's ClipStream. System properties choose the native device or Java Sound, and name a file
 * that gets the mixed 16-bit little-endian samples. The tests check that decoded mu-law bytes come
 * out exactly, sample for sample. They also check that one shared pending task serves every slot
 * until the last player closes, that a player that cannot open is silent, that configure accepts
 * only rates from 8000 to 48000, and how mu-law is decoded.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

// A player that never closes hangs its test: the timeout ends it.
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SoundTest {

	@TempDir
	static File dir;
	static Toolkit toolkit;

	static SoundPlayer open(boolean device, boolean stereo, int slot, int frames) {
		// The Toolkit is built once, on the first open, and the device choice and Resampler
		// settings are set again before each open.
		if (toolkit == null) {
			System.setProperty("client.cache", dir.getPath());
			toolkit = new Toolkit();
		}
		System.setProperty("client.sound.device", String.valueOf(device));
		Resampler.configure(stereo, 0, 100, 48000);
		return SoundPlayer.open(toolkit, null, slot, frames);
	}

	// Waits (at most 5 s) until the sound thread has taken every stream to at least the given position.
	static void awaitPosition(SoundPlayer[] players, ClipStream[] streams, int position) throws InterruptedException {
		// One deadline covers all the players together, not each one separately.
		long end = System.currentTimeMillis() + 5000;
		for (int i = 0; i < players.length; i++) {
			while (true) {
				// The position is read while holding the player's monitor.
				synchronized (players[i]) {
					if (streams[i].position >= position) {
						break;
					}
				}
				assertTrue(System.currentTimeMillis() < end, "the sound thread did not mix");
				Thread.sleep(2);
			}
		}
	}

	// Plays mu-law bytes from offset 1 and checks the 16-bit samples written to client.sound.file.
	static void playsAsExpected(boolean device, boolean stereo) throws Exception {
		// Each device and stereo combination writes its own file, so the runs do not mix.
		File out = new File(dir, "out-" + device + stereo);
		System.setProperty("client.sound.file", out.getPath());
		// Byte 0 is never decoded: decoding starts at offset 1 and takes 700 bytes.
		byte[] muLaw = new byte[701];
		for (int i = 1; i < muLaw.length; i++) {
			muLaw[i] = (byte) (i * 37);
		}
		byte[] clip = GameUtil.translateBytes(muLaw, 700, 1, -11399);
		SoundPlayer player = open(device, stereo, 0, 256);
		// The native device gives a ComponentBinding and Java Sound gives a SoundOutput.
		assertSame(device ? ComponentBinding.class : SoundOutput.class, player.getClass());
		ClipStream stream = new ClipStream(new SoundClip(clip));
		player.setSource(stream, 1);
		// Closing only once the whole clip has been consumed puts every sample into the file
		// first.
		awaitPosition(new SoundPlayer[] { player }, new ClipStream[] { stream }, clip.length);
		player.close(50);
		System.clearProperty("client.sound.file");

		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int channels = stereo ? 2 : 1;
		// Blocks mixed before the stream was set are silent.
		while (data.getShort(data.position()) == 0) {
			data.getShort();
		}
		for (int i = 0; i < clip.length * channels; i++) {
			// Each 8-bit sample becomes a 16-bit one shifted left by 8; in stereo, i / channels
			// repeats it, so samples 0 and 1 both hold clip[0].
			assertEquals(clip[i / channels] << 8, data.getShort(), "sample " + i);
		}
		// Everything after the clip must be silence.
		while (data.hasRemaining()) {
			assertEquals(0, data.getShort());
		}
	}

	@Test
	void aClipPlaysThroughJavaSound() throws Exception {
		playsAsExpected(false, false);
		playsAsExpected(false, true);
	}

	@Test
	void aClipPlaysThroughTheNativeDevice() throws Exception {
		playsAsExpected(true, false);
		playsAsExpected(true, true);
	}

	@Test
	void theSoundThreadUpdatesBothSlotsUntilBothPlayersClose() throws Exception {
		SoundPlayer[] players = { open(true, false, 0, 256), open(true, false, 1, 256) };
		ClipStream[] streams = new ClipStream[2];
		for (int i = 0; i < 2; i++) {
			streams[i] = new ClipStream(new SoundClip(new byte[48000]));
			players[i].setSource(streams[i], 1);
		}
		// Both players share the one pending task that runs the sound thread.
		BitMath task = ByteCodec.pendingTask;
		awaitPosition(players, streams, 1);
		players[0].close(50);
		assertSame(task, ByteCodec.pendingTask);
		// Closing the first player clears only its slot, and the same task keeps running for slot
		// 1.
		assertArrayEquals(new SoundPlayer[] { null, players[1] }, task.workers);
		players[1].close(50);
		// Closing the last player removes the pending task and stops it.
		assertNull(ByteCodec.pendingTask);
		assertFalse(task.running);
	}

	@Test
	void aPlayerThatCannotOpenIsSilent() {
		// The device takes at most 32768 frames a slot.
		SoundPlayer player = open(true, false, 0, 32000);
		// With this frame count the device fails to open, and the plain SoundPlayer comes back
		// still registered in slot 0.
		assertSame(SoundPlayer.class, player.getClass());
		assertSame(player, ByteCodec.pendingTask.workers[0]);
		player.close(50);
		assertNull(ByteCodec.pendingTask);
	}

	@Test
	void configureTakesRatesFrom8000To48000() {
		for (int rate : new int[] { 7999, 48001 }) {
			// A rate just outside the range is reported as an ErrorReporter whose cause is an
			// IllegalArgumentException.
			ErrorReporter e = assertThrows(ErrorReporter.class, () -> Resampler.configure(false, 0, 100, rate));
			assertInstanceOf(IllegalArgumentException.class, e.getCause());
		}
		Resampler.configure(true, 0, 100, 8000);
		// configure stores the rate in WidgetManager.sampleRate and the stereo flag in
		// BitMath.stereo.
		assertEquals(8000, WidgetManager.sampleRate);
		assertTrue(BitMath.stereo);
		Resampler.configure(false, 0, 100, 48000);
		assertEquals(48000, WidgetManager.sampleRate);
		assertFalse(BitMath.stereo);
	}

	@Test
	void translateBytesDecodesMuLaw() {
		byte[] muLaw = { 1, 0, (byte) 0x80, (byte) 0x8f, 0x0f, (byte) 0xff, 0x7f, 2 };
		// Only the six bytes from offset 1 are decoded, so the 1 before them and the 2 after them
		// are skipped; each value matches the mu-law table tested in TextAndUtilityTest.
		assertArrayEquals(new byte[] { -125, 125, 65, -65, 0, 0 }, GameUtil.translateBytes(muLaw, 6, 1, -11399));
	}
}
