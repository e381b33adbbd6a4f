package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings, the server prompts, the password lock, recharge, gifts, VIP and the mall, from the program's
 * start against the stand-in server (stubs/SystemJobs, stubs/PaymentJobs). The tests run in name order: the title
 * menu first, then demo1's "Long" in the world; the server's state is read from the stand-in's classes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemJobsTest {
	/**
	 * Only the program is started: the title-menu tests need it before log-in, and world() enters
	 * the world on first use.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	// ---------------------------------------------------------------- helpers

	/** The stand-in's SystemJobs state of the character in play. */
	static Object state() throws Exception {
		// Keyed by the character's id; null when the server holds no state for it.
		return ((Map<?, ?>) stub("SystemJobs", "STATES")).get(Globals.player.id);
	}

	static int purse(String what) throws Exception {
		return (Integer) field(((Map<?, ?>) stub("EconomyJobs", "PURSES")).get(Globals.player.id), what);
	}

	static int bagCount(int goodId) throws Exception {
		Object p = ((Map<?, ?>) stub("EconomyJobs", "PURSES")).get(Globals.player.id);
		int n = 0;
		// Adds every stack of the good, not just the first; the id is a boxed Short compared with
		// the int after unboxing.
		for (Object t : (List<?>) field(p, "bag")) if ((Short) field(field(t, "good"), "id") == goodId) n += (Integer) field(t, "count");
		return n;
	}

	/** The text of the message box, notice or dialog on top. */
	static String shown() throws Exception {
		BaseScreen top = UiManager.peekScreen();
		// A notice has one label; a message box keeps its lines in dialogPanel, other dialogs in
		// contentList.
		if (top instanceof NoticeScreen) return ((NoticeScreen) top).messageLabel.text;
		ListComponent list = (ListComponent) field(top, top instanceof MessageBoxScreen ? "dialogPanel" : "contentList");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.items.size; i++) {
			ObjectList lines = (ObjectList) field(list.items.get(i), "lines");
			for (int l = 0; l < lines.size; l++) {
				ObjectList line = (ObjectList) lines.get(l);
				// Only tokens of type 1 are read, and never the last token of a line; each line
				// ends with a space.
				for (int t = 0; t < line.size - 1; t++) if (((TextToken) line.get(t)).type == 1) b.append(((TextToken) line.get(t)).text);
				b.append(' ');
			}
		}
		return b.toString();
	}

	static void has(String text, String part) {
		assertTrue("\"" + text + "\" lacks \"" + part + "\"", text.contains(part));
	}

	/** Waits for a message box (11; 112 for a server notice) and closes it with a tap; returns its text. */
	static String toast(int id) throws Exception {
		String text = text(id);
		BaseScreen box = UiManager.peekScreen(); // a key would go on, held, to the world view below (FIRE there opens the nearby-players list)
		until("the window closed", () -> UiManager.peekScreen() != box, () -> tap(box)); // again if one that came in its tick took the tap
		return text;
	}

	/** Waits for window `id` on top and for its text (it is on the stack before it has it). */
	static String text(int id) throws Exception {
		top(id);
		final String[] text = new String[1];
		// A text of spaces only counts as none yet.
		waitFor("its text", () -> !(text[0] = shown()).trim().isEmpty());
		return text[0];
	}

	static String toast() throws Exception {
		return toast(11);
	}

	/**
	 * The last form filled, so form() does not fill the same, still-shown form twice.
	 */
	static Object lastForm;

	/** Fills a form the server asked for (a new one, not the last one still shown) and waits for the game again. */
	static void form(String... texts) throws Exception {
		// Identity, not equality: a new Form object is the server's next request.
		waitFor("a new form", () -> current() instanceof javax.microedition.lcdui.Form && current() != lastForm);
		lastForm = current();
		fillForm(texts);
		// Waits for the canvas again, so the next step meets the game, not the form.
		waitFor("the game", () -> current() == GameCanvas.getInstance());
	}

	static boolean inWorld;

	/** Back to the world view (entering it the first time), closing what is open with the right soft key. */
	static void world() throws Exception {
		// inWorld is static and stays set, so only the first call logs in; later calls only close
		// what is open.
		if (!inWorld) {
			enterWorld("demo1", "12345");
			inWorld = true;
		}
		back();
	}

	/** Main menu -> "he thong" -> header tab `tab` of the settings screen (25). */
	static void settings(int tab) throws Exception {
		world();
		key(SOFT_LEFT);
		waitForScreen(23);
		// A fixed point on the menu screen (23) that opens the settings (25).
		tap(372, 214);
		waitForScreen(25);
		tab(UiManager.getInstance().getCurrentScreen().menu, tab);
	}

	/** Settings tab 7 "Tro giup" (the server's help list), its tab `entry`, row `row` (a tap on the selected row runs it). */
	static void help(int entry, int row) throws Exception {
		settings(7);
		// The help list counts only once the current tab's items hold itemList.
		waitFor("the help list", () -> UiManager.getInstance().getCurrentScreen().getItems(UiManager.getInstance().getCurrentScreen().currentTab)
				.contains(InventoryScreen2.getInstance().itemList));
		tab(InventoryScreen2.getInstance().itemList, entry);
		awaitIdle(); // a tab's rows can come from the server, which selects the first again
		runRow(InventoryScreen2.getInstance().gridView, row);
	}

	// ---------------------------------------------------------------- J6: the title menu

	@Test
	public void a1_titleMenuSettingsAreSavedInTheSettingStore() throws Exception {
		tapChild(1006);
		waitForScreen(106);
		key(DOWN); // the sound row
		key(RIGHT);
		key(SOFT_LEFT);
		has(toast(), "Thi\u1ebft l\u1eadp game th\u00e0nh c\u00f4ng");
		// otherFlags[5] is the sound row changed by RIGHT above.
		assertEquals(1, GameScreen2.getInstance().gameData.otherFlags[5]);
		RecordStore store = RecordStore.openRecordStore("SETTING", false);
		assertEquals(1, store.getRecord(1)[4 + 5]); // 4 sound flags, then the other flags
		store.closeRecordStore();
		// Saving goes back to the title screen (1).
		assertEquals(1, screenId());
	}

	@Test
	public void a2_titleMenuAboutShowsTheControls() throws Exception {
		tapChild(1007);
		waitForScreen(106);
		assertEquals("V\u1ec1 game", UiManager.getInstance().getCurrentScreen().menu.items[0]);
		assertTrue(((ListComponent) UiManager.getInstance().getCurrentScreen().getChild(106009)).items.size > 0);
		key(SOFT_RIGHT);
		waitForScreen(1);
	}

	// ---------------------------------------------------------------- J36: the in-game settings

	@Test
	public void b1_settingsPageSavesDisplayAndPlayerCount() throws Exception {
		settings(3);
		tapChild(25011); // friend requests: refused
		tab((TextTabBar) UiManager.getInstance().getCurrentScreen().getChild(25052), 1); // the display group
		tapChild(25039); // names: not shown
		IconTextItem slider = (IconTextItem) ((ListBox) UiManager.getInstance().getCurrentScreen().getChild(25051)).getItemAt(0);
		tap((Integer) field(slider, "secondIconX") + 2, (Integer) field(slider, "secondIconY") + 2); // one more player shown
		key(SOFT_LEFT);
		has(toast(), "Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng");
		// The slider's tap and the names switch show in otherFlags 1 and 2.
		assertEquals(21, GameScreen2.getInstance().gameData.otherFlags[1]);
		assertEquals(1, GameScreen2.getInstance().gameData.otherFlags[2]);
		// Waits on the server's side: the session whose role is this character must have 2 as
		// keyBytes[0].
		waitFor("10470", () -> {
			for (Object session : (List<?>) stub("GameServer", "SESSIONS")) {
				Object r = field(session, "role");
				if (r != null && (Long) field(r, "id") == Globals.player.id) return ((byte[]) field(session, "keyBytes"))[0] == 2;
			}
			return false;
		});
	}

	@Test
	public void b2_trafficPageAndContactTheGm() throws Exception {
		settings(6);
		assertEquals(2, UiManager.getInstance().getCurrentScreen().currentTab);
		assertEquals(3, ((ListComponent) UiManager.getInstance().getCurrentScreen().getChild(25006)).items.size);
		tab(UiManager.getInstance().getCurrentScreen().menu, 2);
		form("B\u1ea3n \u0111\u1ed3 b\u1ecb l\u1ed7i");
		// Exactly one report: no earlier test of this class sends one.
		waitFor("the report", () -> ((List<?>) stub("SystemJobs", "REPORTS")).size() == 1);
		String[] report = (String[]) ((List<?>) stub("SystemJobs", "REPORTS")).get(0);
		assertEquals("Long", report[0]);
		assertEquals("BUG", report[1]);
	}

	// ---------------------------------------------------------------- J30: the server's prompts, from the help list

	@Test
	public void c1_guideStepOpensTheGuidedMenu() throws Exception {
		help(0, 0);
		has(text(13), "B\u01b0\u1edbc 1"); // 10007
		key(SOFT_LEFT);
		waitForScreen(23);
		assertEquals(1, GameScreen2.getInstance().getSelectedAction()); // the quest item is pointed at
	}

	@Test
	public void c2_chatTopicOpensTheScreenTheServerNames() throws Exception {
		help(0, 1);
		waitForScreen(71); // 10003 [71]
	}

	@Test
	public void c3_exchangeAsksForANumber() throws Exception {
		help(1, 3);
		top(12); // 10008
		// 5 yuanbao give 500 copper, so 1 yuanbao is 100 copper.
		int yuanbao = purse("yuanbao"), copper = purse("copper");
		// Nothing typed first: the empty number is refused, then the row is run again.
		typeDigits("");
		key(SOFT_LEFT);
		has(toast(), "l\u1edbn h\u01a1n 0");
		help(1, 3);
		top(12);
		typeDigits("5");
		key(SOFT_LEFT);
		has(toast(), "\u0110\u00e3 \u0111\u1ed5i 5 nguy\u00ean b\u1ea3o");
		assertEquals(yuanbao - 5, purse("yuanbao"));
		assertEquals(copper + 500, purse("copper"));
	}

	// ---------------------------------------------------------------- J34: the password lock

	@Test
	public void d1_lockPasswordTooShortThenSet() throws Exception {
		help(0, 2);
		waitForScreen(69); // 10442
		tapChild(69012);
		top(12);
		// Three digits are refused: the password needs at least 4.
		typeDigits("246");
		key(SOFT_LEFT);
		has(toast(), "kh\u00f4ng \u00edt h\u01a1n 4");
		// Both fields, 69012 then 69011, get the same four digits before the soft key sets them.
		for (int id : new int[] {69012, 69011}) {
			tapChild(id);
			top(12);
			typeDigits("2468");
			key(SOFT_LEFT);
		}
		key(SOFT_LEFT);
		has(toast(), "\u0110\u00e3 thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u kh\u00f3a");
		assertEquals("2468", field(state(), "lockPassword"));
	}

	@Test
	public void d2_lockAndUnlockAnItemAndAPet() throws Exception {
		help(0, 3);
		waitForScreen(70); // 10440
		final ItemList bag = (ItemList) UiManager.getInstance().getCurrentScreen().getChild(70006);
		waitFor("the bag", () -> bag.getSelectedId() > 0);
		long itemId = bag.getSelectedId();
		// Read once; the later checks rely on the server changing this same set.
		Set<?> locked = (Set<?>) field(state(), "locked");
		key(SOFT_LEFT);
		top(37);
		key(FIRE); // "Them khoa"
		top(13);
		key(SOFT_LEFT);
		has(toast(), "\u0110\u00e3 kh\u00f3a");
		assertTrue(locked.contains(itemId));
		String[] answers = {"M\u1eadt kh\u1ea9u kh\u00f3a kh\u00f4ng \u0111\u00fang", "\u0110\u00e3 m\u1edf kh\u00f3a"};
		String[] passwords = {"1111", "2468"};
		// A wrong password first, which leaves the item locked, then the one set in d1.
		for (int i = 0; i < 2; i++) {
			key(SOFT_LEFT);
			top(37);
			key(FIRE); // "Thao khoa"
			top(12);
			typeDigits(passwords[i]);
			key(SOFT_LEFT);
			has(toast(), answers[i]);
		}
		assertFalse(locked.contains(itemId));
		help(0, 4);
		waitForScreen(70); // 10441
		key(SOFT_LEFT);
		top(37);
		key(FIRE);
		top(13);
		key(SOFT_LEFT);
		has(toast(), "\u0110\u00e3 kh\u00f3a Ti\u1ec3u H\u1ed5");
		// The item was unlocked above, so the one entry left is the pet.
		assertEquals(1, locked.size());
	}

	// ---------------------------------------------------------------- J35: gift code, online gift, VIP, mall, recharge

	@Test
	public void e1_giftCodeOnceOnly() throws Exception {
		help(1, 0);
		form("ABC"); // form 23
		has(toast(), "kh\u00f4ng h\u1ee3p l\u1ec7");
		int yuanbao = purse("yuanbao"), potions = bagCount(101);
		help(1, 0);
		form("tanthu");
		has(toast(), "100 nguy\u00ean b\u1ea3o, 5 B\u00ecnh m\u00e1u nh\u1ecf");
		assertEquals(yuanbao + 100, purse("yuanbao"));
		assertEquals(potions + 5, bagCount(101));
		help(1, 0);
		// The same code in capitals counts as already used: the code is matched without case.
		form("TANTHU");
		has(toast(), "\u0111\u00e3 d\u00f9ng");
	}

	@Test
	public void e2_onlineGiftThenTheWait() throws Exception {
		world();
		assertEquals(-1, GameScreen2.minutesLeft); // 10471: ready since log-in
		int copper = purse("copper");
		tap((Integer) field(GameScreen2.getInstance(), "indicatorX") + 4, 4);
		has(toast(), "500 ti\u1ec1n \u0111\u1ed3ng, 3 B\u00ecnh m\u00e1u nh\u1ecf");
		assertEquals(copper + 500, purse("copper"));
		// Claimed: the next gift is 2 minutes away.
		assertEquals(2, GameScreen2.minutesLeft);
		tap((Integer) field(GameScreen2.getInstance(), "indicatorX") + 4, 4);
		// A tap before the wait is over only tells the minutes left.
		has(toast(), "C\u00f2n 2 ph\u00fat");
	}

	@Test
	public void e3_vipPrivilegesAndDailyGift() throws Exception {
		// Two rounds: the first claims the daily gift, the second finds it claimed and ends the
		// test.
		for (int round = 0; round < 2; round++) {
			world();
			key(SOFT_RIGHT); // the menu's second page
			waitForScreen(23);
			tap(266, 94);
			waitForScreen(111);
			// The VIP screen is up before its items: wait for them.
			waitFor("the VIP items", () -> field(VipMenuScreen.getInstance(), "unlocked") != null);
			if (round == 1) {
				tapChild(111010);
				has(toast(), "\u0111\u00e3 nh\u1eadn l\u1ec5 bao"); // once a day
				return;
			}
			tapChild(111011);
			top(86); // 10277
			assertEquals("List \u0111\u1eb7c quy\u1ec1n", UiManager.peekScreen().menu.items[0]);
			key(SOFT_LEFT);
			tapChild(111010);
			waitForScreen(102); // 10085
			int copper = purse("copper");
			key(DOWN); // 3000 copper
			key(SOFT_LEFT);
			has(toast(), "3000 ti\u1ec1n \u0111\u1ed3ng");
			assertEquals(copper + 3000, purse("copper"));
			assertEquals(-1, screenId()); // 10003 [20]
		}
	}

	@Test
	public void e4_mallPagesAndAConfirmedPurchase() throws Exception {
		world();
		key(SOFT_RIGHT);
		waitForScreen(23);
		tap(160, 94);
		waitForScreen(35);
		final ItemList goods = (ItemList) UiManager.getInstance().getCurrentScreen().getChild(35006);
		// One goods id per step: the first tab's first page, its next page, then tab 2.
		final long[] wanted = {305, 309, 310};
		tab(UiManager.getInstance().getCurrentScreen().menu, 1);
		for (int i = 0; i < 3; i++) {
			final int k = i;
			waitFor("goods " + wanted[k], () -> goods.getSelectedId() == wanted[k]);
			if (i == 0) tapChild(35010); // the next page (10269)
			if (i == 1) tab(UiManager.getInstance().getCurrentScreen().menu, 2);
		}
		key(SOFT_LEFT);
		top(37);
		key(FIRE); // "Mua"
		top(12);
		key(UP); // 99 eggs
		key(SOFT_LEFT);
		has(toast(), "Kh\u00f4ng \u0111\u1ee7 nguy\u00ean b\u1ea3o");
		int yuanbao = purse("yuanbao"), eggs = bagCount(310);
		key(SOFT_LEFT);
		top(37);
		key(FIRE);
		top(12);
		key(SOFT_LEFT); // 1
		// 1 egg costs 120 yuanbao; after the 99 were refused, this one goes through.
		has(text(13), "Mua 1 Tr\u1ee9ng h\u1ed3 ly v\u1edbi 120 nguy\u00ean b\u1ea3o"); // 10002
		key(SOFT_LEFT);
		has(toast(), "\u0110\u00e3 mua 1 Tr\u1ee9ng h\u1ed3 ly");
		assertEquals(yuanbao - 120, purse("yuanbao"));
		assertEquals(eggs + 1, bagCount(310));
	}

	@Test
	public void f1_rechargeIsNotPaid() throws Exception {
		help(1, 1);
		waitForScreen(32); // 11145, 10272
		int yuanbao = purse("yuanbao");
		key(SOFT_LEFT); // 100 yuanbao
		has(toast(112), "ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n");
		assertEquals(yuanbao, purse("yuanbao"));
		// PAID is set by reflection; finally puts it back, so later tests see an unpaid provider
		// again.
		Field paid = Class.forName("PaymentJobs").getDeclaredField("PAID");
		paid.setAccessible(true);
		try {
			paid.set(null, true); // this test's own call: the provider says paid
			help(1, 1);
			waitForScreen(32);
			key(SOFT_LEFT);
			has(toast(), "N\u1ea1p th\u00e0nh c\u00f4ng 100");
			assertEquals(yuanbao + 100, purse("yuanbao"));
		} finally {
			paid.set(null, false);
		}
	}

	@Test
	public void f2_cardRechargeIsNotPaid() throws Exception {
		help(1, 2);
		waitForScreen(33); // 11146, 10273
		key(SOFT_LEFT); // nothing typed: the client asks for the card's number and code
		has(toast(), "H\u00e3y nh\u1eadp");
		toast();
		tapChild(33009);
		form("12345678", "98765432", "10"); // form 16
		key(SOFT_LEFT);
		has(toast(112), "th\u1ebb VINA 98765432 ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n");
		List<?> requests = (List<?>) stub("PaymentJobs", "REQUESTS");
		// The last request made is marked unpaid in its third field.
		assertEquals("unpaid", ((String[]) requests.get(requests.size() - 1))[2]);
	}

	// ---------------------------------------------------------------- J36: change character, exit

	@Test
	public void g1_changeCharacterGoesBackToTheList() throws Exception {
		settings(4);
		top(13);
		key(SOFT_LEFT);
		waitForScreen(5); // 10016, 10013
		// Leaving the world clears the character's online field on the server.
		assertEquals(null, field(role("Long"), "online"));
		tap(170, 74);
		tap(320, 178);
		waitFor("the world", () -> GameScreen2.getInstance().inGame && screenId() == -1);
	}

	@Test
	public void g2_exitGoesBackToLogIn() throws Exception {
		settings(8);
		top(13);
		key(SOFT_LEFT);
		waitForScreen(2); // 10469
		// A second for a late box to appear before checking that none is there.
		Thread.sleep(1000);
		assertEquals(null, UiManager.peekScreen()); // a reconnect, not a lost connection
		assertEquals(null, field(role("Long"), "online"));
	}
}
