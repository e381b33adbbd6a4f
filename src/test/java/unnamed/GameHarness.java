package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.lang.reflect.Field;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

/**
 * Test harness: the stand-in server (stubs/GameServer, built with the tests) and the MIDlet under MicroEmulator's
 * Headless host, in the test JVM (surefire gives each test class a fresh JVM). src/test/resources/IP.txt points the
 * client at PORT. Input goes in as the host hands it to the game: key and pointer events on GameCanvas, and the
 * LCDUI forms' commands.
 */
final class GameHarness {
	static final int PORT = 20050;
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Starts the stand-in server and the game, and goes on to the title menu (screen 1). Test JVMs that run side by
	 * side take turns: the server starts once PORT is free (a client must never reach another JVM's server), and the
	 * game once this JVM's own server has taken a connection.
	 */
	static void start() throws Exception {
		for (long end = System.currentTimeMillis() + 600000; !portFree(); Thread.sleep(1000)) { // another test JVM holds it
			if (System.currentTimeMillis() > end) throw new AssertionError("the port " + PORT + " stays taken");
		}
		Thread server = new Thread(new Runnable() {
			public void run() {
				try {
					Class.forName("GameServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + PORT});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "stand-in server");
		server.setDaemon(true);
		server.start();
		for (long end = System.currentTimeMillis() + 15000; !ownServer(); Thread.sleep(200)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the stand-in server did not get the port " + PORT);
		}
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", PGUPMidlet.class.getName()});
		waitForScreen(1);
		Thread.sleep(3500); // the version page goes on to the title menu by itself
	}

	static boolean portFree() {
		try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
			probe.setReuseAddress(true);
			probe.bind(new java.net.InetSocketAddress("127.0.0.1", PORT));
			return true;
		} catch (java.io.IOException taken) {
			return false;
		}
	}

	/** True when a connection to PORT shows up among this JVM's server's sessions. */
	static boolean ownServer() throws Exception {
		Field list = Class.forName("GameServer").getDeclaredField("SESSIONS"), socket = Class.forName("GameServer$Session").getDeclaredField("socket");
		list.setAccessible(true);
		socket.setAccessible(true);
		try (Socket probe = new Socket("127.0.0.1", PORT)) {
			for (int i = 0; i < 10; i++, Thread.sleep(50)) {
				try {
					for (Object s : new java.util.ArrayList<Object>((java.util.List<?>) list.get(null))) {
						Socket own = (Socket) socket.get(s);
						if (own != null && own.getPort() == probe.getLocalPort()) return true;
					}
				} catch (java.util.ConcurrentModificationException busy) {
					// the server is adding or removing a session
				}
			}
		} catch (java.io.IOException notYet) {
			// nobody listens yet
		}
		return false;
	}

	static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				if (c.holds()) return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static int screenId() {
		BaseScreen s = UiManager.getInstance().getCurrentScreen();
		return s == null ? -1 : s.index / 1000;
	}

	static void waitForScreen(final int id) throws Exception {
		waitFor("screen " + id, new Condition() {
			public boolean holds() {
				return screenId() == id;
			}
		});
	}

	/** A key press and release, as the host delivers them. */
	static void key(int code) throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		canvas.keyPressed(code);
		for (int i = 0; i < 40 && GameCanvas.lastAction != 0; i++) {
			Thread.sleep(10); // held until one game tick has taken it, so it acts once
		}
		canvas.keyReleased(code);
		Thread.sleep(100);
	}

	/** A touch at canvas (x, y). */
	static void tap(int x, int y) throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		canvas.pointerPressed(x, y);
		Thread.sleep(160);
		canvas.pointerReleased(x, y);
		Thread.sleep(100);
	}

	/** Taps the centre of the current screen's child with this id. */
	static void tapChild(int id) throws Exception {
		UiComponent c = UiManager.getInstance().getCurrentScreen().getChild(id);
		tap(c.posX + c.width / 2, c.posY + c.height / 2);
	}

	static Form waitForForm() throws Exception {
		waitFor("a form", new Condition() {
			public boolean holds() {
				return current() instanceof Form;
			}
		});
		return (Form) current();
	}

	static Displayable current() {
		return Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent();
	}

	/** Types the texts into the current form's text fields, in order, and gives the form's confirm command. */
	static void fillForm(String... texts) throws Exception {
		Form form = waitForForm();
		int t = 0;
		for (int i = 0; i < form.size() && t < texts.length; i++) {
			Item item = form.get(i);
			if (item instanceof TextField) ((TextField) item).setString(texts[t++]);
		}
		GameFormScreen listener = GameScreen2.getInstance().netSender;
		Field f = GameFormScreen.class.getDeclaredField("confirmCommand");
		f.setAccessible(true);
		listener.commandAction((Command) f.get(listener), form);
	}

	/** From the title menu: log in with the account, pick the first server, enter with the first character. */
	static void enterWorld(String account, String password) throws Exception {
		tap(320, 104);
		waitForScreen(2);
		tap(320, 52);
		fillForm(account, password);
		waitForScreen(3);
		tap(320, 53);
		tap(320, 53);
		waitForScreen(5);
		tap(170, 74);
		tap(320, 178);
		waitFor("the world", new Condition() {
			public boolean holds() {
				return GameScreen2.getInstance().inGame && screenId() == -1;
			}
		});
	}
}
