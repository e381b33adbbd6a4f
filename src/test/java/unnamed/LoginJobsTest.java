package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs from log-in to the world, from the program's start against the stand-in server. */
public class LoginJobsTest {
	/**
	 * One program start serves every test, so the server's accounts persist from one test to the
	 * next. Tests that change an account put it back.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
	}

	/**
	 * Each job starts at the title menu: a form or an alert a failed job left is left by its back command or its
	 * time-out; out of the world by the system menu's "Thoat game"; then the right soft key down to screen 1.
	 */
	@Before
	public void backToTitle() throws Exception {
		// An alert leaves by its own time-out. The form it came from is still there and is closed
		// by its back command on the next line.
		waitFor("no alert", () -> !(current() instanceof Alert));
		GameFormScreen forms = GameScreen2.getInstance().netSender; // a form still shown takes its back command
		forms.commandAction((Command) field(forms, "backCommand"), current());
		if (Globals.player != null) { // in the world, or on the way in
			// Input given before entry is complete is cleared when the world opens, so the keys
			// wait for inGame.
			waitFor("the world", () -> GameScreen2.getInstance().inGame);
			back();
			key(SOFT_LEFT);
			waitForScreen(23);
			tap(372, 214); // "he thong": the settings screen
			waitForScreen(25);
			tab(UiManager.getInstance().getCurrentScreen().menu, 8); // "Thoat game"
			yes(null); // 10469, back to log-in
			waitForScreen(2);
		}
		// Bounded to 8 steps, so that a screen which does not close ends in the waitFor below
		// rather than looping forever. Message boxes are dismissed, and everything else is backed
		// out with the right soft key.
		for (int i = 0; i < 8 && (screenId() != 1 || UiManager.peekScreen() != null); i++) {
			if (UiManager.peekScreen() instanceof MessageBoxScreen) message();
			else key(SOFT_RIGHT);
		}
		waitFor("the title menu", () -> screenId() == 1 && UiManager.peekScreen() == null);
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
		// "abc" has 3 characters and is refused by the form before anything is sent.
		refusedByForm("abc", "12345", "12345"); // account shorter than 4
		refusedByForm("tester9", "12345", "54321"); // passwords differ
		// Neither refused form reached the server.
		assertNull(account("tester9"));
		// This fills the same form again after the second alert.
		GameHarness.fillForm("demo1", "12345", "12345"); // the server refuses an existing account
		message(); // the refusal
		GameHarness.tap(320, 144);
		GameHarness.fillForm("tester9", "abcd12", "abcd12");
		GameHarness.waitForScreen(2);
		// Registering also logs in with the new account.
		assertEquals("tester9", GameScreen2.getInstance().gameData.playerName);
		assertEquals("abcd12", password("tester9"));
	}

	@Test
	public void logInWithWrongPasswordShowsTheServersMessage() throws Exception {
		GameHarness.tap(320, 104);
		GameHarness.waitForScreen(2);
		GameHarness.tap(320, 52);
		GameHarness.fillForm("demo1", "99999");
		NoticeScreen notice = (NoticeScreen) GameHarness.top(112);
		GameHarness.waitFor("the server's message", () -> "M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u00fang!".equals(notice.messageLabel.text));
		// A wrong password keeps the client on screen 2.
		assertEquals(2, GameHarness.screenId());
	}

	@Test
	public void quickLogInMakesAGuestWhoNamesTheAccountOnEntering() throws Exception {
		GameHarness.tap(320, 64); // "Dang nhap nhanh" -> 2005
		GameHarness.waitForScreen(5);
		String guest = GameScreen2.getInstance().gameData.playerName;
		assertTrue(guest.startsWith("khach"));
		create("Khoa"); // no character yet; 10010 enters at once after a quick log-in
		GameHarness.waitFor("the world", () -> GameScreen2.getInstance().inGame); // its opening clears input given before
		yes(null); // the rename question: 10006 false -> form 15
		GameHarness.fillForm("tester7", "abcd12", "abcd12", "Khoa");
		GameHarness.waitFor("the new log-in", () -> "tester7".equals(GameScreen2.getInstance().gameData.playerName));
		// The guest account is renamed rather than copied, so the old name is gone.
		assertNull(account(guest));
		assertEquals("abcd12", password("tester7"));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneThenChangesItTwice() throws Exception {
		GameHarness.tap(320, 104);
		GameHarness.waitForScreen(2);
		GameHarness.tapChild(2019);
		GameHarness.fillForm("demo2", "11111", "54321", "54321");
		message(); // the refusal
		// The refused change leaves the password as it was.
		assertEquals("12345", password("demo2"));
		GameHarness.tapChild(2019);
		GameHarness.fillForm("demo2", "12345", "54321", "54321");
		// gameData.playerTitle takes the new password as well.
		GameHarness.waitFor("the change", () -> "54321".equals(password("demo2")) && "54321".equals(GameScreen2.getInstance().gameData.playerTitle));
		message();
		GameHarness.tapChild(2019);
		// The password is set back to 12345 because other tests log in as demo2 with it, and this
		// class fixes no test order.
		GameHarness.fillForm("demo2", "54321", "12345", "12345");
		GameHarness.waitFor("the change back", () -> "12345".equals(password("demo2")));
	}

	@Test
	public void renameTheCharacterWhoseOldNameIsTooLong() throws Exception {
		logIn("demo2", "12345");
		pickServer();
		chooseCharacter(1); // "TieuPhong"
		GameHarness.waitFor("the world", () -> GameScreen2.getInstance().inGame);
		BaseScreen question = yes(null); // the rename question
		refusedByForm("demo2", "12345", "12346", "Phong"); // the passwords differ
		GameHarness.fillForm("demo2", "12345", "12345", "Long"); // taken: the server asks again
		// Passing the first question waits for the new one the server asks, so the left key does
		// not land on the old window.
		yes(question);
		GameHarness.fillForm("demo2", "12345", "12345", "Phong");
		GameHarness.waitFor("the new name", () -> "Phong".equals(Globals.player.name));
	}

	@Test
	public void pickServerRefusesMaintenanceThenConnectsToTheGivenHost() throws Exception {
		logIn("demo1", "12345");
		ServerListScreen list = (ServerListScreen) UiManager.getInstance().getCurrentScreen();
		assertEquals(2, list.serverGroups.length); // two groups, the first with two servers
		GameHarness.tap(320, 53); // the first group: its servers
		// A tap on an unselected row only selects it, so the same point is tapped twice.
		GameHarness.tap(320, 93); // "May chu 2" is under maintenance: a tap selects it, the next one picks it
		GameHarness.tap(320, 93);
		message(); // the refusal
		// After the maintenance refusal the client stays on the server list, screen 3.
		assertEquals(3, GameHarness.screenId());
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
		create("Long"); // taken: refused, and the list comes again
		// The list is back only when no request is pending, the list is enabled and no value is
		// held.
		GameHarness.waitFor("the list again", () -> !GameScreen2.roleListRequested && roles().enabled && !UiManager.getInstance().hasValue());
		message(); // the refusal
		create("Lan");
		GameHarness.waitFor("three characters", () -> roles().entries.size == 3);
		message(); // "Nhan vat lap thanh cong!"
		// Row 2 is the character just created, the third after Long and Mai.
		runRow(roles(), 2);
		pick(GameStrings.characterLoginActions[1]); // delete "Lan"
		yes(null);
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
		// The panel has one tab for each label of group 0.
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

	/** Picks "log in with the character" in the menu of a row of the character list. */
	static void chooseCharacter(int row) throws Exception {
		runRow(roles(), row);
		pick(GameStrings.characterLoginActions[0]);
	}

	/** "Lap Nhan vat": the looks page (the list hidden), its left soft key asks for the name. */
	static void create(String name) throws Exception {
		GameHarness.tapChild(5004);
		GameHarness.waitFor("the looks", () -> !roles().enabled);
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.fillForm(name);
	}

	static SelectionList roles() {
		return (SelectionList) UiManager.getInstance().getCurrentScreen().getChild(5003);
	}

	/** A form whose own checks refuse the texts: it shows an alert, and the form is back when the alert times out. */
	static void refusedByForm(String... texts) throws Exception {
		// The form is captured before filling, so it can be recognised by identity once the alert
		// times out.
		Form form = GameHarness.waitForForm();
		GameHarness.fillForm(texts);
		GameHarness.waitFor("the form's alert", () -> GameHarness.current() instanceof Alert);
		GameHarness.waitFor("the form again", () -> GameHarness.current() == form);
	}

	/** Answers yes (left soft key) to a question (window 13) other than the one given; returns it. */
	static BaseScreen yes(BaseScreen before) throws Exception {
		// A null argument accepts any question.
		GameHarness.waitFor("a question", () -> UiManager.peekScreen() instanceof ConfirmDialog && UiManager.peekScreen() != before);
		BaseScreen question = UiManager.peekScreen();
		key(SOFT_LEFT);
		GameHarness.waitFor("the answer", () -> UiManager.peekScreen() != question);
		return question;
	}

	/** The stand-in server's account of that name (it runs in this JVM), or null. */
	static Object account(String name) throws Exception {
		return ((Map<?, ?>) stub("GameServer", "ACCOUNTS")).get(name);
	}

	static String password(String name) throws Exception {
		return (String) field(account(name), "password");
	}
}
