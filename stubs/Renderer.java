import java.awt.Component;

/**
 * Stand-in for the platform's native sound device, which ComponentBinding drives.
 */
final class Renderer {
	final void resetSlot(int guard, int slot) {
	}

	final void attach(byte guard, boolean stereo, Component component, int rate) throws Exception {
	}

	final void setLevel(int slot, int frames, int guard) throws Exception {
	}

	final void tick(int slot, int[] buffer) {
	}

	final int getLevel(int slot, byte guard) {
		return 0;
	}
}
