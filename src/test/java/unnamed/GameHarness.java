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
	/**
	 * The port the client is pointed at through IP.txt.
	 */
	static final int PORT = 20050;
	/**
	 * The codes the canvas handlers take for these keys; digits and '#' are passed as their
	 * characters.
	 */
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
		// Polled once a second for up to 10 minutes (600000 ms).
		for (long end = System.currentTimeMillis() + 600000; !portFree(); Thread.sleep(1000)) { // another test JVM holds it
			if (System.currentTimeMillis() > end) throw new AssertionError("the port " + PORT + " stays taken");
		}
		Thread server = new Thread(new Runnable() {
			public void run() {
				try {
					// GameServer sits in the default package, which a named package cannot import,
					// so it is loaded by name.
					Class.forName("GameServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"" + PORT});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "stand-in server");
		// Daemon, so the JVM can exit while the server still runs.
		server.setDaemon(true);
		server.start();
		// Polled every 200 ms for up to 15 s.
		for (long end = System.currentTimeMillis() + 15000; !ownServer(); Thread.sleep(200)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the stand-in server did not get the port " + PORT);
		}
		// The 640x360 device is what the fixed tap points in enterWorld are measured on.
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", PGUPMidlet.class.getName()});
		waitForScreen(1);
		// A fixed wait: screen 1 shows before the title menu is up.
		Thread.sleep(3500); // the version page goes on to the title menu by itself
	}

	static boolean portFree() {
		try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
			// SO_REUSEADDR lets a port still in TIME_WAIT count as free.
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
		// Only this JVM's SESSIONS list is searched, so a match means the probe reached this JVM's
		// own server.
		try (Socket probe = new Socket("127.0.0.1", PORT)) {
			// Ten tries 50 ms apart: the session can show up a little after the connection is
			// accepted.
			for (int i = 0; i < 10; i++, Thread.sleep(50)) {
				try {
					// The list is copied before walking it; the copy itself can meet a concurrent
					// change, which is caught and tried again.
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
		waitFor(what, c, 20000);
	}

	static void waitFor(String what, Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				// An exception from the condition counts as not yet, until the deadline, when it
				// is thrown as is.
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
		// Screen ids are the index divided by 1000 (child 30008 belongs to screen 30); -1 when no
		// screen is open.
		return s == null ? -1 : s.index / 1000;
	}

	static void waitForScreen(final int id) throws Exception {
		waitFor("screen " + id, new Condition() {
			public boolean holds() {
				return screenId() == id;
			}
		});
	}

	/** Waits (5 s at most) while a request is under way: the game drops input then, and a user waits for its busy sign. */
	static void awaitIdle() throws Exception {
		// 100 checks of 50 ms: 5 s, after which it returns even while still busy.
		for (int i = 0; i < 100 && UiManager.getInstance().hasValue(); i++) {
			Thread.sleep(50);
		}
	}

	/** A key press and release, as the host delivers them. */
	static void key(int code) throws Exception {
		awaitIdle();
		GameCanvas canvas = GameCanvas.getInstance();
		betweenTicks();
		canvas.keyPressed(code);
		// lastAction goes back to 0 once a tick has read the key; at most 200 × 10 ms.
		for (int i = 0; i < 200 && GameCanvas.lastAction != 0; i++) {
			Thread.sleep(10); // held until one game tick has taken it, so it acts once
		}
		canvas.keyReleased(code);
		Thread.sleep(100);
	}

	/** A touch at canvas (x, y). */
	static void tap(int x, int y) throws Exception {
		awaitIdle();
		GameCanvas canvas = GameCanvas.getInstance();
		betweenTicks();
		canvas.pointerPressed(x, y);
		Thread.sleep(160);
		Field held = GameCanvas.class.getDeclaredField("pointerX");
		held.setAccessible(true);
		// pointerX goes back to -1 once a tick has read the touch.
		for (int i = 0; i < 200 && held.getShort(null) != -1; i++) {
			Thread.sleep(10); // held until a game tick has taken it (a busy machine ticks late)
		}
		canvas.pointerReleased(x, y);
		Thread.sleep(100);
	}

	/** Taps the centre of the component. */
	static void tap(UiComponent c) throws Exception {
		tap(c.posX + c.width / 2, c.posY + c.height / 2);
	}

	/** Taps the centre of the current screen's child with this id. */
	static void tapChild(int id) throws Exception {
		tap(UiManager.getInstance().getCurrentScreen().getChild(id));
	}

	/** Fires the screen's child with this id by a tap on it. */
	static void fireChild(BaseScreen s, int id) throws Exception {
		tap(s.getChild(id));
	}

	/** Where the list draws row (or cell) i, as its tap test reads it; null while that row is scrolled out of view. */
	static int[] rowPoint(UiComponent list, int i) throws Exception {
		if (list instanceof SelectionList) {
			SelectionList l = (SelectionList) list;
			int offset = (Integer) field(l, "scrollOffset");
			// While scrollOffset is non-zero the rows are drawn one row height plus that offset
			// lower.
			int y = i * l.rowHeight + l.rowHeight / 2 - l.scrollY + (offset != 0 ? l.rowHeight + offset : 0);
			return y >= 0 && y < l.listHeight ? new int[] {l.posX + l.contentWidth + l.listWidth / 2, l.posY + l.contentHeight + l.getHeaderHeight() + y} : null;
		}
		if (list instanceof ListBox) {
			ListBox l = (ListBox) list;
			int y = -l.scrollY, spacing = (Integer) field(l, "spacing");
			// ListBox rows differ in height, so the offset is the sum of earlier heights plus
			// spacing.
			for (int k = 0; k < i; k++) y += l.getItemAt(k).height + spacing;
			y += l.getItemAt(i).height / 2;
			return y >= 0 && y < l.listHeight ? new int[] {l.posX + l.contentWidth + l.listWidth / 2, l.posY + l.contentHeight + l.headerHeight + y} : null;
		}
		if (list instanceof ItemList) {
			ItemList g = (ItemList) list;
			int cell = g.getCellWidth(), row = i / g.columns - (Integer) field(g, "firstRow");
			// Visible rows are (height - 10) / cell, at least 1, inside a 5-pixel border. Example:
			// height 110, cell 25: 4 rows.
			return row >= 0 && row < Math.max(1, (g.height - 10) / cell) ? new int[] {g.posX + 5 + i % g.columns * cell + cell / 2, g.posY + 5 + row * cell + cell / 2} : null;
		}
		ListMenu m = (ListMenu) list;
		int y = i * m.lineHeight - m.scrollOffset;
		return y >= 0 && y < m.visibleHeight ? new int[] {m.posX + m.itemHeight / 2, m.posY + m.headerHeight + 25 + y + m.lineHeight / 2} : null;
	}

	static int selected(UiComponent list) {
		return list instanceof ItemList ? ((ItemList) list).selectedIndex : ((ListComponent) list).selectedIndex;
	}

	/**
	 * Selects row (or cell) i of a list as a user does: a tap on it where it is drawn; a row out of view is reached with
	 * Up/Down once the list has the focus (a tap on another row gives it). A tap on the row already selected would run
	 * it, so that row is never tapped here.
	 */
	static void select(UiComponent list, int i) throws Exception {
		boolean menu = list instanceof ListMenu; // a popup menu takes taps and keys without the focus
		// Loops until the row is selected and, except for popup menus, the list has the focus.
		for (int tries = 0; selected(list) != i || !menu && !list.isFocused(); tries++) {
			if (tries > 60) throw new AssertionError("row " + i + " of " + list.index + " stays unselected (" + selected(list) + ")");
			int[] p = rowPoint(list, i);
			if (p != null && selected(list) != i) {
				tap(p[0], p[1]);
			} else if (p == null && (menu || list.isFocused())) {
				key(i > selected(list) ? DOWN : UP);
			} else {
				// The neighbour row gets the tap, since a tap on the selected row would run it.
				int other = selected(list) > 0 ? selected(list) - 1 : selected(list) + 1; // focus by a row not selected
				int[] q = rowPoint(list, other);
				if (q == null) throw new AssertionError("no row of " + list.index + " to tap beside " + selected(list));
				tap(q[0], q[1]);
			}
		}
	}

	/** Selects a row or cell of a list and fires it with the OK key. */
	static void fire(BaseScreen screen, UiComponent list, int index) throws Exception {
		select(list, index);
		key(FIRE);
	}

	/** Runs row (or cell) i of a list by taps: a tap selects it, a tap on the selected row runs it. */
	static void runRow(UiComponent list, int i) throws Exception {
		select(list, i);
		int[] p = rowPoint(list, i);
		// The row is selected now, so this second tap runs it.
		tap(p[0], p[1]);
	}

	/** Picks an entry of the popup menu (window 37): a tap on it selects it, a second tap runs it. */
	static void pick(String label) throws Exception {
		waitFor("the menu", () -> UiManager.peekScreen() instanceof PathMenu || UiManager.peekOverlay() instanceof PathMenu);
		PathMenu m = (PathMenu) (UiManager.peekScreen() instanceof PathMenu ? UiManager.peekScreen() : UiManager.peekOverlay());
		ListMenu menu = (ListMenu) m.getChild(37003);
		int i = 0;
		// An entry matches exactly or as the text after a dot.
		while (!menu.entries.get(i).equals(label) && !((String) menu.entries.get(i)).endsWith("." + label)) {
			if (++i >= menu.entries.size) throw new AssertionError("no " + label + " in the menu");
		}
		runRow(menu, i);
		Thread.sleep(300);
	}

	/** Taps tab t of the screen's header. */
	static void tab(BaseScreen s, int t) throws Exception {
		tab(s.menu, t);
	}

	static BaseScreen screen(int id) throws Exception {
		waitForScreen(id);
		return UiManager.getInstance().getCurrentScreen();
	}

	/** The window on top (id -1: whatever it is). */
	static BaseScreen top(final int id) throws Exception {
		waitFor("window " + id + " (screen " + screenId() + ", window " + UiManager.peekScreen() + ")",
				() -> UiManager.peekScreen() != null && (id < 0 || UiManager.peekScreen().index / 1000 == id));
		return UiManager.peekScreen();
	}

	/** A field of the object, declared in its class or a superclass. */
	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses; NoSuchFieldException is thrown once Object is reached without
		// the field.
		for (Class<?> k = o.getClass(); ; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (k.getSuperclass() == null) throw e;
			}
		}
	}

	/** A static field of a stand-in class (default package). */
	static Object stub(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The stand-in's record of the character with this name. */
	static Object role(String name) throws Exception {
		java.lang.reflect.Method m = Class.forName("GameServer").getDeclaredMethod("findRoleByName", String.class);
		m.setAccessible(true);
		return m.invoke(null, name);
	}

	/** The number a NumberLabel shows. */
	static String shown(BaseScreen screen, int id) throws Exception {
		Field f = NumberLabel.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(screen.getChild(id));
	}

	static int count(int icon) {
		int n = 0;
		for (int i = 0; i < ItemStore.getInstance().getBagCount(); i++) {
			unnamed.Item item = ItemStore.getInstance().getBagItem(i);
			// grade is the stack size here, so a stack of 3 adds 3.
			if (item.value == icon) n += item.grade;
		}
		return n;
	}

	static int indexOf(int icon) {
		for (int i = 0; i < ItemStore.getInstance().getBagCount(); i++) if (ItemStore.getInstance().getBagItem(i).value == icon) return i;
		throw new AssertionError("no good with icon " + icon);
	}

	static Form waitForForm() throws Exception {
		waitFor("a form", new Condition() {
			public boolean holds() {
				return current() instanceof Form && current() == GameScreen2.getInstance().netSender.form; // not one going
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
		// Texts go only to TextFields, in order; spare texts are dropped and fields past the last
		// text keep their content.
		for (int i = 0; i < form.size() && t < texts.length; i++) {
			Item item = form.get(i);
			if (item instanceof TextField) ((TextField) item).setString(texts[t++]);
		}
		GameFormScreen listener = GameScreen2.getInstance().netSender;
		Field f = GameFormScreen.class.getDeclaredField("confirmCommand");
		f.setAccessible(true);
		// The confirm command goes straight to the form's listener, as the host would deliver it.
		listener.commandAction((Command) f.get(listener), form);
	}

	/** From the title menu: log in with the account, pick the first server, enter with the first character. */
	static void enterWorld(String account, String password) throws Exception {
		// Tap points are fixed for the 640x360 device started in start().
		tap(320, 104);
		waitForScreen(2);
		tap(320, 52);
		fillForm(account, password);
		waitForScreen(3);
		tap(320, 53);
		// Tapped twice: the first tap selects the row, the second runs it.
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

	/** Selects row i of a SelectionList by taps alone: its scroll bar's arrows while the row is out of view, then the row. */
	static void tapRow(SelectionList l, int i) throws Exception {
		for (int tries = 0; rowPoint(l, i) == null; tries++) {
			if (tries > 40 || !l.isScrollable()) throw new AssertionError("row " + i + " of " + l.index + " out of reach by taps");
			ScrollBar b = l.scrollBar;
			tap(b.posX + b.width - 5, i < l.selectedIndex ? b.posY + 5 : b.posY + b.height - 5);
		}
		select(l, i);
	}

	/** Talks to an NPC of the map with the keys: 9 moves the focus along the map's actors, OK walks up to the focused NPC, then talks. */
	static NpcDialogState talk(final int npc) throws Exception {
		back();
		waitFor("NPC " + npc, () -> mapNpc(npc) != null); // the map's NPC list (10140) may still be on the way
		final Npc n = mapNpc(npc);
		for (int tries = 0; screenId() != 24; tries++) {
			if (tries > 60) throw new AssertionError("the focus never came to NPC " + npc);
			// Standing means no path left and actionState 11; a dialog opening meanwhile also ends
			// the wait.
			waitFor("the character standing", () -> Globals.player.pathPoints == null && Globals.player.actionState == 11 || screenId() == 24, 30000);
			if (screenId() == 24) break;
			if (UiManager.peekScreen() != null) { // a toast that came late takes the next key
				back();
			} else if (PlayerCharacter.focusedActor == null) {
				key(DOWN); // a step: walking gives the focus to an actor
			} else if (PlayerCharacter.focusedActor != n) {
				key('9');
			} else {
				key(FIRE); // out of reach it walks up to the NPC, in reach the talk (10143) goes out (a key dropped: again)
				// Waits for the dialog only when a request went out or it is already open;
				// otherwise the loop presses again.
				if (Globals.player.pathPoints == null && (UiManager.getInstance().hasValue() || screenId() == 24)) waitForScreen(24);
			}
		}
		waitFor("the dialog of NPC " + npc, () -> NpcDialogState.current != null && NpcDialogState.current.npcId == npc && NpcDialogState.current.optionList.entries.size > 0);
		return NpcDialogState.current;
	}

	static Npc mapNpc(int id) {
		ObjectList list = WorldMap.getInstance().getMap().objectList;
		for (int i = 0; i < list.size; i++) if (((Npc) list.get(i)).actorId == id) return (Npc) list.get(i);
		return null;
	}

	/** Waits for a toast (window 11) and closes it by a key, as it asks; a timed one near its end (3 s) is left to go by itself. */
	static void closeToast() throws Exception {
		waitFor("a toast", () -> UiManager.peekScreen() instanceof MessageBoxScreen);
		BaseScreen box = UiManager.peekScreen();
		for (long end = System.currentTimeMillis() + 20000; UiManager.peekScreen() == box; Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the toast stays");
			awaitIdle();
			// Timed boxes (flag 1) get no key after 1.5 s, since a key after the box closes itself
			// would reach the screen below.
			if (((Byte) field(box, "flags") & 1) == 0 || ((Stopwatch) field(box, "timer")).elapsedMillis() < 1500) key('#'); // again if dropped
		}
	}

	/** A touch at canvas (x, y) held until the condition holds (a finger left on the screen while the game answers). */
	static void hold(int x, int y, Condition until) throws Exception {
		awaitIdle();
		GameCanvas.getInstance().pointerPressed(x, y);
		try {
			waitFor("the answer to the touch held at " + x + "," + y, until);
		} finally {
			// Released in finally so a timeout never leaves the touch held.
			GameCanvas.getInstance().pointerReleased(x, y);
		}
		Thread.sleep(100);
	}

	/** Closes the message box (window 11) on top as it closes: by a tap on it, or (flag 1) by itself after 3 s. */
	static void message() throws Exception {
		BaseScreen box = top(11);
		for (int i = 0; UiManager.peekScreen() == box; i++, Thread.sleep(100)) {
			if (i > 100) throw new AssertionError("the message box stays open");
			// Only boxes without flag 1 are tapped; timed ones are left to close by themselves.
			if (((Byte) field(box, "flags") & 1) == 0) tap(box.getChild(11003)); // a tap could land on the screen below once it closed
		}
	}

	/** Back in the world with no window open: message boxes closed as they close, other windows and screens by the right soft key. */
	static void back() throws Exception {
		// At most 21 rounds of closing before giving up.
		for (int i = 0; screenId() != -1 || UiManager.peekScreen() != null || UiManager.peekOverlay() != null; i++) {
			if (i > 20) throw new AssertionError("no way back to the world (screen " + screenId() + ", window " + UiManager.peekScreen() + ")");
			if (UiManager.peekScreen() instanceof MessageBoxScreen) message();
			else key(SOFT_RIGHT);
			Thread.sleep(200);
		}
		waitFor("the world view", () -> !GameCanvas.loading);
	}

	interface Input {
		void give() throws Exception;
	}

	/** Gives the input, again (twice at most) while its effect does not show: the game drops input that lands during its tick or as a window opens. */
	static void until(String what, Condition done, Input input) throws Exception {
		for (int i = 0; ; i++) {
			input.give();
			awaitIdle(); // a request it sent: the answer
			// 100 × 50 ms: up to 5 s for the effect to show.
			for (int t = 0; t < 100 && !done.holds(); t++) Thread.sleep(50); // the busy flag goes with any packet: 5 s for the answer
			if (done.holds()) return;
			// Three tries in all.
			if (i == 2) throw new AssertionError("no " + what);
		}
	}

	/** Taps tab t of a tab bar (a screen's header or a bar among its children) where its title is drawn. */
	static void tab(TextTabBar bar, int t) throws Exception {
		int[] widths = (int[]) field(bar, "itemWidths");
		// Tab t starts 25 pixels in, shifted by offsetX and the scroll, plus the widths of the
		// tabs before it; the tap lands in its middle.
		int x = bar.posX + 25 + bar.offsetX - bar.scrollPos + widths[t] / 2;
		for (int i = 0; i < t; i++) x += widths[i];
		tap(x, bar.posY + (bar.height - UiConstants.fontHeight) / 2 - 1);
	}

	/** Waits for the end of a game tick: input given during a tick is cleared at its end, unread (key and tap wait). */
	static void betweenTicks() throws Exception {
		int tick = GameScreen2.frameTick;
		// Up to about 2 s for the tick counter to change.
		for (int i = 0; i < 2000 && GameScreen2.frameTick == tick; i++) {
			Thread.sleep(1);
		}
		Thread.sleep(1);
	}

	/** Opens the main menu with the left soft key (again when a late message box took the key) and presses its button i. */
	static void menu(int i) throws Exception {
		// Up to three tries when a late message box takes the left soft key.
		for (int n = 0; n < 3 && screenId() != 23; n++) {
			back();
			key(SOFT_LEFT);
			waitFor("the menu", () -> screenId() == 23 || UiManager.peekScreen() != null);
		}
		waitForScreen(23);
		tapChild(23007 + i);
	}

	/** Types the digits with the keys into the number dialog (window 12), whose field starts at 1: the left key clears it. */
	static void typeDigits(String digits) throws Exception {
		// The field starts at 1, so it is cleared before the digits.
		key(LEFT);
		for (char c : digits.toCharArray()) key(c);
	}
}
