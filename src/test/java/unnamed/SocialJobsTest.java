package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 13: mail, chat, nearby players and friends, the team, master/apprentice and the page-2 list group, from the
 * world against the stand-in (stubs/SocialJobs). The second player there is "Hoa" (level 15), a client of the stand-in
 * that answers whispers and says yes to what it is asked.
 */
public class SocialJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void mailReadCollectDeleteAndWriteWithItemAndGold() throws Exception {
		menu(1); // "thu": the inbox list
		GameScreen inbox = (GameScreen) screen(109);
		waitFor("two mails", () -> rows().length == 2);
		int copper = Globals.player.lastTileX, bag = ItemStore.getInstance().getBagCount();
		useRow(0, "\u0110\u1ecdc"); // the newcomer gift: a jade and 1000 copper
		MailScreen mail = (MailScreen) screen(90);
		ItemList slots = (ItemList) mail.getChild(90014);
		TextButton gold = (TextButton) mail.getChild(90015);
		waitFor("the attachments", () -> "1000".equals(gold.text) && slots.getItemIdAt(0) > 0);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("L\u0129nh"); // the focused slot
		waitFor("the jade in the bag", () -> ItemStore.getInstance().getBagCount() == bag + 1 && slots.getItemIdAt(0) <= 0);
		message();
		tap(gold);
		waitFor("the copper", () -> "0".equals(gold.text) && Globals.player.lastTileX == copper + 1000);
		message();
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("X\u00f3a");
		waitFor("one mail left", () -> GameHarness.screenId() == 109 && rows().length == 1);

		inbox = (GameScreen) UiManager.getInstance().getCurrentScreen();
		tab(inbox, 1); // "Viet thu": compose
		MailScreen compose = (MailScreen) screen(90);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("G\u1eedi email"); // no recipient yet: the client refuses
		message();
		tap(compose.getChild(90008));
		GameHarness.fillForm("Hoa", "Qua", "Tang ban thanh kiem");
		tap(compose.getChild(90015));
		typeQuantity((NumberInputScreen) top(), "300");
		tap(top().leftButton);
		UiComponent slots2 = compose.getChild(90014);
		GameHarness.tap(slots2.posX + 20, slots2.posY + 20); // the empty first slot asks for the bag (11225)
		InventoryState picker = (InventoryState) top();
		waitFor("the bag in the picker", () -> pickItem(picker, "Ki\u1ebfm g\u1ed7")); // the wooden sword
		GameHarness.key(GameHarness.FIRE);
		pick("\u6dfb\u52a0"); // "add" (the picker's own menu is still in Chinese)
		int before = Globals.player.lastTileX;
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("G\u1eedi email");
		waitFor("300 copper and the 10 fee paid", () -> Globals.player.lastTileX == before - 310);
		message(); // "Da gui thu cho Hoa"
	}

	// ---------------------------------------------------------------- helpers

	interface Check {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, final Check c) throws Exception {
		GameHarness.waitFor(what, new GameHarness.Condition() {
			public boolean holds() throws Exception {
				return c.holds();
			}
		});
	}

	/** Opens the main menu with the left soft key and presses its button i. */
	static void menu(int i) throws Exception {
		UiManager.getInstance().openScreen(20);
		for (int n = 0; n < 5 && GameHarness.screenId() != 23; n++) {
			while (UiManager.peekScreen() != null) close(); // a message of the server
			GameHarness.key(GameHarness.SOFT_LEFT);
			Thread.sleep(300);
		}
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(23007 + i);
	}

	static BaseScreen screen(int id) throws Exception {
		GameHarness.waitForScreen(id);
		return UiManager.getInstance().getCurrentScreen();
	}

	static BaseScreen top() throws Exception {
		waitFor("a window", () -> UiManager.peekScreen() != null);
		return UiManager.peekScreen();
	}

	/** Waits for a message box (window 11) and closes it. */
	static void message() throws Exception {
		waitFor("a message", () -> UiManager.peekScreen() instanceof MessageBoxScreen);
		close();
	}

	static void close() throws Exception {
		UiManager.removeScreen(UiManager.peekScreen());
	}

	static void tap(UiComponent c) throws Exception {
		GameHarness.tap(c.posX + c.width / 2, c.posY + c.height / 2);
	}

	/** The header's right key from tab i-1: the screen runs tab i's command. */
	static void tab(BaseScreen s, int i) throws Exception {
		s.menu.setSelectedIndex(i - 1);
		s.menu.handleInput(0, 16, -1, -1);
		Thread.sleep(300);
	}

	/** The rows of the server list shown in the current screen (overlay 22). */
	static String[] rows() {
		ScriptEntry[] e = InventoryScreen2.getInstance().items;
		return e == null || InventoryScreen2.getInstance().gridView == null ? new String[0] : e[0].keys;
	}

	/** Selects a row of the server list and runs one of its actions with the left soft key. */
	static void useRow(int row, String action) throws Exception {
		InventoryScreen2.getInstance().gridView.setSelectedIndex(row);
		GameHarness.key(GameHarness.SOFT_LEFT);
		if (action != null) pick(action);
		Thread.sleep(300);
	}

	static int rowOf(String start) {
		String[] r = rows();
		for (int i = 0; i < r.length; i++) if (r[i].startsWith(start)) return i;
		return -1;
	}

	/** Picks an entry of the popup menu (window 37). */
	static void pick(String label) throws Exception {
		waitFor("the popup menu", () -> UiManager.peekScreen() instanceof PathMenu);
		PathMenu m = (PathMenu) UiManager.peekScreen();
		ListMenu list = (ListMenu) m.getChild(37003);
		for (int i = 0; !list.getSelectedItem().equals(label); i++) list.setSelectedIndex(i);
		GameHarness.key(GameHarness.FIRE); // the menu runs the entry and closes
		Thread.sleep(300);
	}

	static void typeQuantity(NumberInputScreen n, String text) throws Exception {
		tap(n.numberField);
		GameHarness.fillForm(text);
		Thread.sleep(200);
	}

	/** Selects the item of the picker (window 36) whose name starts so; false while it is not there. */
	static boolean pickItem(InventoryState picker, String name) {
		ItemList grid = (ItemList) picker.getChild(36004);
		for (int i = 0; i < picker.items.size; i++) {
			Item item = (Item) picker.items.get(i);
			if (item.name.startsWith(name)) grid.setSelectedIndex(i);
		}
		return grid.getSelectedId() > 0 && picker.findItemById(grid.getSelectedId()).name.startsWith(name);
	}
}
