/*
 * Forwards sound calls for one numbered slot to a Renderer backend, passing that slot with each
 * reset, level, tick and read call. The backend field is static, so each construction replaces it
 * for every instance.
 */
import java.awt.Component;

final class ComponentBinding extends SoundPlayer {

    private static Renderer backend;
    private int slot;

    final void reset() {
        backend.resetSlot(7653, slot);
    }

    final void attachTo(Component component) throws Exception {
        backend.attach((byte) -107, BitMath.stereo, component, WidgetManager.sampleRate);
    }

    final void setLevel(int level) throws Exception {
        // Levels above 32768 throw before the backend sees them; 32768 itself is passed on.
        if (level > 32768) {
            throw new IllegalArgumentException();
        } else {
            backend.setLevel(slot, level, -15994);
            return;
        }
    }

    final void tick() {
        backend.tick(slot, buffer);
    }

    final int getLevel() {
        return backend.getLevel(slot, (byte) 85);
    }

    ComponentBinding(Toolkit toolkit, int slot) {
        backend = toolkit.getRenderer((byte) -6);
        this.slot = slot;
    }
}
