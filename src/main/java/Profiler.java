import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The program's AWT component, the game shell that client extends. It records the mouse and the
 * typed keys for the program's loop to read.
 */
class Profiler extends Canvas implements MouseListener, MouseMotionListener, KeyListener {
	static int[] characterSpeeds;
	static int flowStep;
	static int[] totals = new int[256];

	// The surface shown on this component; client's sprite routines draw on it.
	Rasterizer surface;
	volatile int mouseX;
	volatile int mouseY;
	// The button held: 0 none, 1 left, 2 right.
	volatile int mouseButton;
	// The last press and its button; the loop sets clickButton back to 0 once it has taken it.
	volatile int clickX;
	volatile int clickY;
	volatile int clickButton;
	/**
	 * A ring of typed keys: both counters only grow and are taken modulo its length.
	 */
	private final int[] keys = new int[128];
	private int keysRead;
	private int keysWritten;
	// The loading message and its font, drawn again whenever the component is painted.
	String message;
	private Font messageFont;

	Profiler() {
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		// Tab comes as a typed key instead of moving the focus away.
		setFocusTraversalKeysEnabled(false);
	}

	// The next typed character (8 backspace, 9 tab, 10 enter), or -1 when none is waiting.
	final synchronized int readKey() {
		if (keysRead == keysWritten) {
			return -1;
		}
		return keys[keysRead++ % keys.length];
	}

	/**
	 * Runs on the AWT event thread, and is synchronized with readKey because both move the ring.
	 */
	public final synchronized void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		// Once 128 keys are waiting unread, further keys are dropped.
		if (c != KeyEvent.CHAR_UNDEFINED && keysWritten - keysRead < keys.length) {
			keys[keysWritten++ % keys.length] = c;
		}
	}

	public final void keyPressed(KeyEvent e) {
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
		mouseX = clickX = e.getX();
		mouseY = clickY = e.getY();
		// Any button other than the third counts as left.
		mouseButton = clickButton = e.getButton() == MouseEvent.BUTTON3 ? 2 : 1;
	}

	public final void mouseReleased(MouseEvent e) {
		mouseButton = 0;
	}

	public final void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
	}

	public final void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	// Draws the loading message, white on black, centred on the component.
	final void drawMessage(String text, byte guard, Font font) {
		message = text;
		messageFont = font;
		// getGraphics is null while the component is not displayable; the next paint then draws
		// the message.
		Graphics g = getGraphics();
		if (g != null) {
			paint(g);
			g.dispose();
		}
	}

	public void paint(Graphics g) {
		if (message == null) {
			return;
		}
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (messageFont != null) {
			g.setFont(messageFont);
		}
		g.setColor(Color.WHITE);
		// Centred across; the baseline, not the middle of the text, sits at half the height.
		int x = (getWidth() - g.getFontMetrics().stringWidth(message)) / 2;
		g.drawString(message, x, getHeight() / 2);
	}
}
