package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import cn.topani.pgup.client.PGUPMidlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 8: the jobs from log-in to the world, from the program's start against the stand-in server. */
public class LoginJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
	}

	/** Each job starts at the title menu: log out of the world (the menu's "L:545"), then the back key down to screen 1. */
	@Before
	public void backToTitle() throws Exception {
		if (GameScreen2.getInstance().inGame) StringTable.handleCommand("L:545", 0);
		if (!(GameHarness.current() instanceof GameCanvas)) GameCanvas.getInstance().showSelf();
		for (int i = 0; i < 6 && GameHarness.screenId() != 1; i++) {
			closeWindows();
			GameHarness.key(GameHarness.SOFT_RIGHT);
			Thread.sleep(300);
		}
		GameHarness.waitForScreen(1);
	}

	@Test
	public void logInPickServerAndEnterWorldWithFirstCharacter() throws Exception {
		GameHarness.enterWorld("demo1", "12345");
		assertNotNull(Globals.player);
		assertEquals("Long", Globals.player.name);
	}

	@Test
	public void enteredWorldShowsTheMapItsNpcAndMonster() throws Exception {
		GameHarness.enterWorld("demo1", "12345");
		GameHarness.waitFor("the monster", () -> Globals.soundCache.get("5001") != null);
		GameMap map = WorldMap.getInstance().getMap();
		assertEquals(1, map.mapId);
		assertEquals("L\u00e0ng T\u00e2n Th\u1ee7", map.title);
		boolean elder = false;
		for (int i = 0; i < map.objectList.size; i++) elder |= ((Npc) map.objectList.get(i)).name.equals("Tr\u01b0\u1edfng l\u00e0ng");
		assertTrue(elder);
		assertEquals("S\u00f3i hoang", ((BattleActor) Globals.soundCache.get("5001")).name);
		assertEquals(450, Globals.player.power); // exp of the next level's 1200: the exp bar needs a tier above 0
		assertEquals(1200, Globals.player.tier);
	}

	@Test
	public void registerChecksLengthAndMatchingPasswordsThenSavesTheAccount() throws Exception {
		GameHarness.tap(320, 144);
		refusedByForm("abc", "12345", "12345"); // account shorter than 4
		refusedByForm("tester9", "12345", "54321"); // passwords differ
		assertNull(account("tester9"));
		GameHarness.fillForm("demo1", "12345", "12345"); // the server refuses an existing account
		GameHarness.waitFor("the refusal", () -> top() instanceof MessageBoxScreen);
		closeWindows();
		GameHarness.tap(320, 144);
		GameHarness.fillForm("tester9", "abcd12", "abcd12");
		GameHarness.waitForScreen(2);
		assertEquals("tester9", GameScreen2.getInstance().gameData.playerName);
		assertEquals("abcd12", password("tester9"));
	}

	@Test
	public void logInWithWrongPasswordShowsTheServersMessage() throws Exception {
		GameHarness.tap(320, 104);
		GameHarness.waitForScreen(2);
		GameHarness.tap(320, 52);
		GameHarness.fillForm("demo1", "99999");
		GameHarness.waitFor("the server's message", () -> top() instanceof NoticeScreen);
		assertEquals("M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u00fang!", ((NoticeScreen) top()).messageLabel.text);
		assertEquals(2, GameHarness.screenId());
	}

	@Test
	public void quickLogInMakesAGuestWhoNamesTheAccountOnEntering() throws Exception {
		GameHarness.tap(320, 64); // "Dang nhap nhanh" -> 2005
		GameHarness.waitForScreen(5);
		String guest = GameScreen2.getInstance().gameData.playerName;
		assertTrue(guest.startsWith("khach"));
		GameHarness.tapChild(5004); // no character yet: create one
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.fillForm("Khoa"); // 10010 enters at once after a quick log-in
		GameHarness.waitFor("the rename question", () -> top() instanceof ConfirmDialog && GameScreen2.getInstance().inGame);
		tap(top().leftButton); // 10006 false -> form 15
		GameHarness.fillForm("tester7", "abcd12", "abcd12", "Khoa");
		GameHarness.waitFor("the new log-in", () -> "tester7".equals(GameScreen2.getInstance().gameData.playerName));
		assertNull(account(guest));
		assertEquals("abcd12", password("tester7"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneThenChangesItTwice() throws Exception {
		GameHarness.tap(320, 104);
		GameHarness.waitForScreen(2);
		GameHarness.tapChild(2019);
		GameHarness.fillForm("demo2", "11111", "54321", "54321");
		GameHarness.waitFor("the refusal", () -> top() instanceof MessageBoxScreen);
		assertEquals("12345", password("demo2"));
		closeWindows();
		GameHarness.tapChild(2019);
		GameHarness.fillForm("demo2", "12345", "54321", "54321");
		GameHarness.waitFor("the change", () -> "54321".equals(password("demo2")) && "54321".equals(GameScreen2.getInstance().gameData.playerTitle));
		closeWindows();
		GameHarness.tapChild(2019);
		GameHarness.fillForm("demo2", "54321", "12345", "12345");
		GameHarness.waitFor("the change back", () -> "12345".equals(password("demo2")));
	}

	@Test
	public void renameTheCharacterWhoseOldNameIsTooLong() throws Exception {
		logIn("demo2", "12345");
		pickServer();
		chooseCharacter(1); // "TieuPhong"
		GameHarness.waitFor("the rename question", () -> top() instanceof ConfirmDialog && GameScreen2.getInstance().inGame);
		tap(top().leftButton);
		refusedByForm("demo2", "12345", "12346", "Phong"); // the passwords differ
		GameHarness.fillForm("demo2", "12345", "12345", "Long"); // taken: the server asks again
		GameHarness.waitFor("the question again", () -> top() instanceof ConfirmDialog);
		tap(top().leftButton);
		GameHarness.fillForm("demo2", "12345", "12345", "Phong");
		GameHarness.waitFor("the new name", () -> "Phong".equals(Globals.player.name));
	}

	@Test
	public void pickServerRefusesMaintenanceThenConnectsToTheGivenHost() throws Exception {
		logIn("demo1", "12345");
		ServerListScreen list = (ServerListScreen) UiManager.getInstance().getCurrentScreen();
		assertEquals(2, list.serverGroups.length); // two groups, the first with two servers
		GameHarness.tap(320, 53); // the first group: its servers
		GameHarness.tap(320, 93); // "May chu 2" is under maintenance: a tap selects it, the next one picks it
		GameHarness.tap(320, 93);
		GameHarness.waitFor("the refusal", () -> top() instanceof MessageBoxScreen);
		assertEquals(3, GameHarness.screenId());
		closeWindows();
		GameHarness.tap(320, 53);
		GameHarness.tap(320, 53); // 2003 -> reconnect to its host:port -> 2008 -> 10013
		GameHarness.waitForScreen(5);
		assertEquals(1L, GameScreen2.getInstance().gameData.serverId);
	}

	@Test
	public void characterListCreateDeleteAndChoose() throws Exception {
		logIn("demo1", "12345");
		pickServer();
		assertEquals(2, roles().entries.size); // Long, Mai
		GameHarness.tapChild(5004);
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.fillForm("Long"); // taken: refused, and the list comes again
		GameHarness.waitFor("the refusal", () -> top() instanceof MessageBoxScreen && !GameScreen2.roleListRequested);
		closeWindows();
		GameHarness.tapChild(5004);
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.fillForm("Lan");
		GameHarness.waitFor("three characters", () -> roles().entries.size == 3);
		closeWindows(); // "Nhan vat lap thanh cong!"
		GameHarness.tap(170, 154);
		GameHarness.tap(170, 154);
		pick(GameStrings.characterLoginActions[1]); // delete "Lan"
		tap(top().leftButton);
		GameHarness.waitFor("two characters", () -> roles().entries.size == 2);
		chooseCharacter(1);
		GameHarness.waitFor("the world", () -> GameScreen2.getInstance().inGame && Globals.player != null);
		assertEquals("Mai", Globals.player.name);
	}

	@Test
	public void mainMenuShowsTheServersSections() throws Exception {
		GameHarness.enterWorld("demo2", "12345");
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(23);
		StringTable menus = StringTable.getInstance();
		assertEquals(12, menus.keys[0].length);
		assertEquals(3, menus.keys[1].length); // page 2: mall, VIP, events
		GameHarness.tapChild(23007); // "n.vat" -> the character panel with the group 0 tabs
		GameHarness.waitForScreen(83);
		assertEquals(menus.labels[0][0].length, TalentScreen.getInstance().menu.items.length);
	}

	// ------------------------------------------------------------------ helpers

	static void logIn(String account, String password) throws Exception {
		GameHarness.tap(320, 104);
		GameHarness.waitForScreen(2);
		GameHarness.tap(320, 52);
		GameHarness.fillForm(account, password);
		GameHarness.waitForScreen(3);
	}

	/** The first server of the first group (selected rows: one tap picks them). */
	static void pickServer() throws Exception {
		GameHarness.tap(320, 53);
		GameHarness.tap(320, 53);
		GameHarness.waitForScreen(5);
		GameHarness.waitFor("the character list", () -> roles().entries.size > 0);
	}

	/** Taps a row of the character list until its menu opens, and picks "log in with the character". */
	static void chooseCharacter(int row) throws Exception {
		GameHarness.tap(170, 74 + 40 * row);
		GameHarness.tap(170, 74 + 40 * row);
		pick(GameStrings.characterLoginActions[0]);
	}

	static SelectionList roles() {
		return (SelectionList) UiManager.getInstance().getCurrentScreen().getChild(5003);
	}

	/** A form whose own checks refuse the texts: it shows an alert and stays. */
	static void refusedByForm(String... texts) throws Exception {
		Form form = GameHarness.waitForForm();
		GameHarness.fillForm(texts);
		GameHarness.waitFor("the form's alert", () -> GameHarness.current() instanceof Alert);
		Display.getDisplay(PGUPMidlet.getMidlet()).setCurrent(form);
	}

	static void closeWindows() {
		UiManager.clearScreens();
		UiManager.clearOverlays();
	}

	static BaseScreen top() {
		return UiManager.peekOverlay() != null ? UiManager.peekOverlay() : UiManager.peekScreen();
	}

	/** The stand-in server's account of that name (it runs in this JVM), or null. */
	static Object account(String name) throws Exception {
		Field f = Class.forName("GameServer").getDeclaredField("ACCOUNTS");
		f.setAccessible(true);
		return ((Map<?, ?>) f.get(null)).get(name);
	}

	static String password(String name) throws Exception {
		Object a = account(name);
		Field f = a.getClass().getDeclaredField("password");
		f.setAccessible(true);
		return (String) f.get(a);
	}
}
