import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

/**
 * The program's start: it loads the configuration, the fonts, the text codec, the surface and the
 * sound player, then runs the login screen and, after a login, the chat screen. Settings (system
 * properties): client.data, the URL of the data folder (default the data folder here); the game
 * server's client.host, client.port, client.rsaModulus, client.rsaExponent (see SocketStream);
 * client.cache, the cache folder (see Toolkit).
 */
public final class client extends Profiler {
	static int flowFlag;
	static int flowState;
	static int controlFlag;
	static int localFileMode;
	static byte[] stringData;

	Toolkit toolkit;
	WidgetManager panel;
	MenuBox menu;
	private boolean menuOpen;
	private int menuX;
	private int menuY;
	// The login screen's widgets, then the chat screen's.
	int nameField;
	int passwordField;
	int okButton;
	int cancelButton;
	int messageLine;
	int chatList;
	int chatField;
	SocketStream stream;
	/**
	 * One buffer reused by readChat across all frames.
	 */
	private final BitStream incoming = new BitStream(5000);
	SoundPlayer player;
	SoundClip clip;

	public static void main(String[] args) throws Exception {
		client c = new client();
		Frame frame = new Frame("Game client");
		frame.add(c);
		// Sized before pack, so the frame fits the 512x346 canvas the surface is made for.
		c.setSize(512, 346);
		frame.pack();
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.setVisible(true);
		c.requestFocus();
		// When load fails, main returns but the window stays open on the reason until closed.
		if (c.load()) {
			c.run();
		}
	}

	// Fetches a file of the data folder through ServerConnection; null when it cannot be had.
	private byte[] fetch(String name) throws IOException {
		// File.toURI ends in a slash only when the folder exists, and only then does name resolve
		// inside it.
		URL base = new URL(System.getProperty("client.data", new File("data").toURI().toString()));
		// A reply that fills these 100000 bytes counts as failed, so each file must stay smaller.
		ServerConnection connection = new ServerConnection(toolkit, new URL(base, name), 100000);
		while (!connection.tryConnect(0)) {
			GameUtil.pollTimer((byte) 95, 10L);
		}
		Renderable response = connection.getResponse(1);
		// An empty reply counts as missing; the copy trims the buffer to the bytes received.
		return response == null || response.position == 0 ? null : Arrays.copyOf(response.data, response.position);
	}

	private void progress(String what, int percent) {
		Labels.progressText = what;
		ChatMessages.drawProgress(101, "Loading ", percent);
	}

	/**
	 * Loads what the screens need and shows the login screen; false, with the reason shown, when
	 * the configuration cannot be had.
	 */
	final boolean load() throws IOException {
		// Set first: progress draws on this screen.
		Display.loadingScreen = this;
		Styles.defaultStyle = new Font("Helvetica", Font.BOLD, 13);
		// Made before fetch, whose connection runs on its worker.
		toolkit = new Toolkit();
		progress("config", 10);
		byte[] config = fetch("config.jag");
		if (config == null) {
			drawMessage("Error - unable to load config", (byte) -50, Styles.defaultStyle);
			return false;
		}
		byte[] archive = MessageBuffer.unpack(true, config, 255);
		// Without members, each members-only item becomes the locked "Members object" with value
		// 0.
		BlockDecoder.loadDefinitions(false, -14184, archive);
		progress("fonts", 40);
		String[] fonts = { "h12p", "h12b", "h16b" };
		for (int i = 0; i < fonts.length; i++) {
			// The font slot is the array index: h12p 0, h12b 1, h16b 2.
			BlockDecoder.loadFont((byte) -50, fonts[i], i, this);
		}
		progress("text codec", 60);
		// The text codec comes from the same config archive as the definitions.
		PacketWriter.setStream(new ByteSource(MenuBox.unpackEntry(0, (byte) -73, "huffman", archive)), -24553);
		progress("surface", 70);
		// Item images are sprite ids below PacketWriter.sequence, so the panel's sprites go above.
		SpriteIds.panelBase = PacketWriter.sequence;
		// Sprite room for the panel's 7 sprites above panelBase.
		TextureRasterizer screen = new TextureRasterizer(512, 346, SpriteIds.panelBase + 7, this);
		// The host lets drawSpriteById route item and character ids to the drawSpriteFrom methods.
		screen.host = this;
		surface = screen;
		menu = new MenuBox(screen, 1, "Choose option");
		progress("sound", 90);
		Resampler.configure(false, 0, 62, 22050);
		player = SoundPlayer.open(toolkit, this, 0, 2048);
		byte[] sound = fetch("chat.ulaw");
		// Sound is optional: with no chat.ulaw, lines arrive with no chime.
		if (sound != null) {
			clip = new SoundClip(GameUtil.translateBytes(sound, sound.length, 0, -11399));
		}
		showLogin();
		return true;
	}

	private void showLogin() {
		// A new panel each time, so ids kept from the chat screen no longer apply.
		panel = new WidgetManager(surface, 20);
		panel.addBarWidget(512, 173, 256, 346, (byte) -110);
		panel.addCenteredText(true, "Welcome", 70, 2, 256, -100);
		panel.addCenteredText(true, "Name:", 125, 1, 150, -100);
		panel.addSpriteWidget(280, 2, 125, 170, 24);
		nameField = panel.addGenericWidget(5, false, 160, 1, 12, 20, 200, true, 125);
		panel.addCenteredText(true, "Password:", 160, 1, 150, -100);
		panel.addSpriteWidget(280, 2, 160, 170, 24);
		passwordField = panel.addGenericWidget(5, true, 160, 1, 12, 20, 200, true, 160);
		panel.addSpriteWidget(196, 2, 220, 80, 30);
		panel.addCenteredText(true, "Ok", 220, 1, 196, -100);
		okButton = panel.addBoxWidget(80, 196, (byte) -60, 220, 30);
		panel.addSpriteWidget(316, 2, 220, 80, 30);
		panel.addCenteredText(true, "Cancel", 220, 1, 316, -100);
		cancelButton = panel.addBoxWidget(80, 316, (byte) -60, 220, 30);
		messageLine = panel.addCenteredText(true, "Enter your name and password", 280, 0, 256, -100);
		panel.setFocus((byte) 49, nameField);
	}

	private void showChat() {
		panel = new WidgetManager(surface, 10);
		panel.addBarWidget(512, 173, 256, 346, (byte) -110);
		panel.addSpriteWidget(256, 2, 155, 496, 290);
		chatList = panel.addListWidget(0, 12, 14, 20, 488, 282, 100, true);
		panel.addSpriteWidget(256, 2, 322, 496, 24);
		chatField = panel.addGenericWidget(5, false, 484, 0, 80, 20, 14, true, 322);
		panel.setFocus((byte) 49, chatField);
	}

	// The actions of the screen shown, as the pop-up menu lists them.
	private String[] actions() {
		// No stream means the login screen is shown.
		return stream == null ? new String[] { "Ok", "Cancel" } : new String[] { "Send", "Cancel" };
	}

	private void act(String action) throws IOException {
		if (action.equals("Cancel")) {
			// Cancel exits the whole program on either screen.
			System.exit(0);
		} else if (action.equals("Ok")) {
			panel.setTextAt(messageLine, "Connecting...", -31148);
			// Drawn now because login blocks until it ends, and no frame runs meanwhile.
			draw();
			stream = SocketStream.login(toolkit, panel.getText(nameField, (byte) 0), panel.getText(passwordField, (byte) 0));
			if (stream == null) {
				// A failed login keeps the login screen, with SocketStream's reason on the message
				// line.
				panel.setTextAt(messageLine, SocketStream.loginMessage, -31148);
			} else {
				showChat();
			}
		} else if (action.equals("Send") && panel.getText(chatField, (byte) 0).length() > 0) {
			stream.sendChat(panel.getText(chatField, (byte) 0));
			panel.setTextAt(chatField, "", -31148);
		}
	}

	private void draw() {
		// Clears the whole 512x346 surface to black every frame.
		surface.fillBox(346, 0, 0, 0, 512, 0);
		panel.drawAll(-12);
		if (menuOpen) {
			// Drawn after the panel, so the menu lies over it.
			menu.hitTest(0, mouseX, menuY, menuX, mouseY);
		}
		surface.show(0, 0);
	}

	// One frame: the mouse and keys go to the panel or the menu, then the screen's actions run.
	final void frame() throws IOException {
		int click = clickButton;
		// Taken and cleared, so each click is handled once.
		clickButton = 0;
		String action = null;
		if (menuOpen && click != 0) {
			int row = menu.hitTestAlt(clickY, menuX, menuY, clickX, -5);
			if (row >= 0) {
				action = menu.getTitle(true, row);
			}
			menuOpen = false;
			// With the menu open any click closes it, picks a row if hit, and never reaches the
			// panel.
			click = 0;
		} else if (click == 2) {
			menu.reset(90);
			for (String name : actions()) {
				menu.addEntryShort(name, 5, "", 0);
			}
			menuOpen = true;
			// The menu opens where button 2 was clicked.
			menuX = clickX;
			menuY = clickY;
			click = 0;
		}
		panel.updateMouse(click, mouseY, false, mouseButton, mouseX);
		// readKey gives -1 once no key is left this frame.
		for (int key; (key = readKey()) != -1;) {
			panel.handleKey(key, 40);
		}
		draw();
		if (stream == null) {
			// Enter in the password field also reports a click there, so it logs in like Ok.
			if (panel.consumeClick(okButton, (byte) -60) || panel.consumeClick(passwordField, (byte) -60)) {
				action = "Ok";
			}
			// Checked after Ok, so Cancel wins when both fire in one frame; any panel action
			// replaces a menu choice.
			if (panel.consumeClick(cancelButton, (byte) -60)) {
				action = "Cancel";
			}
		} else {
			if (panel.consumeClick(chatField, (byte) -60)) {
				action = "Send";
			}
			// Drains every line that came in, with one chime per line while a clip is loaded.
			for (String line; (line = stream.readChat(incoming)) != null;) {
				panel.setOption(null, true, null, line, true, chatList);
				if (clip != null) {
					player.setSource(new ClipStream(clip), 1);
				}
			}
		}
		if (action != null) {
			// Runs after the draw, so its effect shows in the next frame.
			act(action);
		}
	}

	private void run() {
		for (;;) {
			try {
				frame();
			} catch (IOException e) {
				// Any IOException, at login or later, drops the connection and goes back to the
				// login screen.
				stream = null;
				showLogin();
				panel.setTextAt(messageLine, "Connection lost", -31148);
			}
			// About 20 ms between frames.
			GameUtil.pollTimer((byte) 95, 20L);
		}
	}

	// The files load no image for the ids from 5000 on: nothing is drawn for them.
	final void drawSpriteFrom5000(int y, int x, int x2, int id, byte guard, int width, int height, int y1) {
	}

	// A character is its layer sprites, each scaled into the box; -1 is an empty layer.
	final void drawSpriteFrom20000(int id, int y1, int y, byte guard, int x, int width, int height, int x2) {
		// Up to 12 layers, drawn in order, so later ones lie over earlier ones.
		for (int layer : SlotTable.characterSlots[id]) {
			if (layer != -1) {
				surface.drawSprite(false, layer, x, y, width, height);
			}
		}
	}

	// An item is its image scaled into the box.
	final void drawSpriteFrom40000(int width, int id, int y, boolean flag, int x, int height, int x2) {
		surface.drawSprite(false, ImageTable.itemImages[id], x, y, width, height);
	}

	// The files load no image for the ids from 50000 on: nothing is drawn for them.
	final void drawSpriteFrom50000(int x, int id, int x2, int height, int width, int y, byte guard) {
	}
}
