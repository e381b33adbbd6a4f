package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail, chat, nearby players and friends, the team, master/apprentice and the page-2 list group, from the
 * world against the stand-in (stubs/SocialJobs). The second player there is "Hoa" (level 15), a client of the stand-in
 * that answers whispers and says yes to what it is asked.
 */
public class SocialJobsTest {
	/**
	 * One log-in for the whole class: every test plays demo1's character in the same session, so
	 * the server keeps what earlier tests changed.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void mailReadCollectDeleteAndWriteWithItemAndGold() throws Exception {
		menu(1); // "thu": the inbox list
		screen(109);
		waitFor("two mails", () -> rows().length == 2);
		// The copper and bag count before the attachments are taken, so each check below sees the
		// exact gain.
		int copper = Globals.player.lastTileX, bag = ItemStore.getInstance().getBagCount();
		useRow(0, "\u0110\u1ecdc"); // the newcomer gift: a jade and 1000 copper
		MailScreen mail = (MailScreen) screen(90);
		ItemList slots = (ItemList) mail.getChild(90014);
		TextButton gold = (TextButton) mail.getChild(90015);
		// The mail screen is up before its attachments arrive: wait for both the gold label and a
		// filled first slot.
		waitFor("the attachments", () -> "1000".equals(gold.text) && slots.getItemIdAt(0) > 0);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("L\u0129nh"); // the focused slot
		// Taking the jade empties the slot (an id of 0 or less) and adds one to the bag.
		waitFor("the jade in the bag", () -> ItemStore.getInstance().getBagCount() == bag + 1 && slots.getItemIdAt(0) <= 0);
		message();
		tap(gold);
		// The gold label drops to "0" and the purse gains the 1000 copper.
		waitFor("the copper", () -> "0".equals(gold.text) && Globals.player.lastTileX == copper + 1000);
		message();
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("X\u00f3a");
		waitFor("one mail left", () -> GameHarness.screenId() == 109 && rows().length == 1);

		menu(1); // the inbox opened again after a deletion has no header: the menu's "thu" again
		tab(screen(109), 1); // "Viet thu": compose
		MailScreen compose = (MailScreen) screen(90);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("G\u1eedi email"); // no recipient yet: the client refuses
		message();
		tap(compose.getChild(90008));
		GameHarness.fillForm("Hoa", "Qua", "Tang ban thanh kiem");
		// The gold button again: 300 copper go with the mail.
		tap(compose.getChild(90015));
		typeQuantity((NumberInputScreen) top(12), "300");
		GameHarness.key(GameHarness.SOFT_LEFT);
		UiComponent slots2 = compose.getChild(90014);
		GameHarness.tap(slots2.posX + 20, slots2.posY + 20); // the empty first slot asks for the bag (11225)
		InventoryState picker = (InventoryState) top(36);
		pickItem(picker, "Ki\u1ebfm g\u1ed7"); // the wooden sword
		GameHarness.key(GameHarness.FIRE);
		pick("\u6dfb\u52a0"); // "add" (the picker's own menu is still in Chinese)
		// Read just before sending, so the check counts the send alone: 300 attached plus the 10
		// fee is 310 less.
		int before = Globals.player.lastTileX;
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("G\u1eedi email");
		waitFor("300 copper and the 10 fee paid", () -> Globals.player.lastTileX == before - 310);
		message(); // "Da gui thu cho Hoa"
	}

	@Test
	public void chatPostsInAChannelWithAnItemLinkWhispersBothWaysAndMutesAChannel() throws Exception {
		menu(3); // "chat": screen 71, channel tabs
		FriendScreen chat = (FriendScreen) screen(71);
		GameHarness.key(GameHarness.SOFT_LEFT);
		pick("\u0110\u01b0a tin"); // post
		GameHarness.fillForm(""); // an empty message: the client refuses it
		waitFor("the refusal", () -> GameHarness.current() instanceof Alert);
		// Read after the refusal, so the wait below counts only the post that follows.
		final int world = ChatManager.getInstance().channels[2].size;
		GameHarness.fillForm("xin chao moi nguoi"); // the form's first channel is the world (2)
		waitFor("the post back from the server", () -> ChatManager.getInstance().channels[2].size == world + 1);
		// The post comes back with the sender's name in front of the text.
		assertEquals("Long n\u00f3i:xin chao moi nguoi", last(2));

		GameHarness.key(GameHarness.SOFT_LEFT);
		pick("\u0110\u01b0a tin");
		formCommand("itemCommand"); // "Them vat pham": the bag (11225) in the picker
		InventoryState picker = (InventoryState) top(36);
		pickItem(picker, "B\u00ecnh m\u00e1u");
		GameHarness.key(GameHarness.FIRE);
		pick("\u63d2\u5165"); // "insert": the link goes into the form
		// Read before the linked post; the muted check at the end compares against this count plus
		// one.
		final int area = ChatManager.getInstance().channels[1].size;
		((ChoiceGroup) GameHarness.waitForForm().get(1)).setSelectedIndex(2, true); // the area channel (1): the world one takes a post in 30 s
		GameHarness.fillForm();
		waitFor("the linked post", () -> ChatManager.getInstance().channels[1].size == area + 1);
		assertTrue(last(1).contains("B\u00ecnh m\u00e1u"));

		whisperHoa("chao Hoa"); // the nearby list's "Chat"; Hoa answers (10060 both ways)
		back();
		GameHarness.tap(510, 50); // the private message icon: pop-up window 4
		PrivateChatScreen popup = (PrivateChatScreen) screen(4);
		assertEquals("Hoa\u5bf9\u4f60\u8bf4:", ((TextLabel) popup.getChild(4004)).text);
		GameHarness.key(GameHarness.SOFT_LEFT); // reply
		final int whispers = ChatManager.getInstance().channels[6].size;
		GameHarness.fillForm("cam on");
		// Two lines: the reply itself and Hoa's answer to it.
		waitFor("the reply and Hoa's answer", () -> ChatManager.getInstance().channels[6].size == whispers + 2);

		menu(3);
		chat = (FriendScreen) screen(71);
		tab(chat, 2); // settings: form 7, mute the area channel (10019)
		Form settings = GameHarness.waitForForm();
		((ChoiceGroup) settings.get(1)).setSelectedIndex(0, true);
		GameHarness.fillForm();
		message();
		menu(3);
		screen(71);
		GameHarness.key(GameHarness.SOFT_LEFT);
		pick("\u0110\u01b0a tin");
		((ChoiceGroup) GameHarness.waitForForm().get(1)).setSelectedIndex(2, true);
		GameHarness.fillForm("ai nghe khong");
		// Nothing should arrive, so there is no condition to wait for; the pause gives a post time
		// to come back.
		Thread.sleep(1500);
		assertEquals(area + 1, ChatManager.getInstance().channels[1].size); // muted: not even one's own post comes back
	}

	@Test
	public void nearbyPlayersFriendsBlacklistInspectAndSparWithABet() throws Exception {
		nearby("Th\u00eam h\u1ea3o h\u1eefu"); // add Hoa as a friend
		message();
		nearby("Th\u00eam h\u1ea3o h\u1eefu"); // again: already a friend
		message();
		nearby("Ki\u1ec3m tra ng\u01b0\u1eddi ch\u01a1i"); // inspect: window 104
		DebugScreen info = (DebugScreen) top(104);
		waitFor("Hoa's page", () -> "Hoa".equals(info.menu.items[0]));
		GameHarness.key(GameHarness.SOFT_RIGHT);

		menu(5); // "xa giao": the friends tab
		screen(92);
		waitFor("Hoa among the friends", () -> rowOf("Hoa Lv15") >= 0);
		useRow(rowOf("Hoa Lv15"), "Vi\u1ebft th\u01b0"); // "G:18": a mail to Hoa
		MailScreen mail = (MailScreen) screen(90);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		pick("Ng\u01b0\u1eddi nh\u1eadn"); // the recipients are the friends (10199)
		SelectionList friends = (SelectionList) mail.getChild(90016);
		// The recipient list is filled from the server; it counts only once it is enabled with Hoa
		// in its first row.
		waitFor("Hoa among the recipients", () -> friends.enabled && "Hoa".equals(friends.getTextAt(0)));
		int[] hoa = rowPoint(friends, 0);
		GameHarness.tap(hoa[0], hoa[1]); // the selected row: a tap runs it
		// Picking a row disables the list again and puts the name on the recipient button (90008).
		waitFor("Hoa as the recipient", () -> !friends.enabled && "Hoa".equals(((TextButton) mail.getChild(90008)).text));
		GameHarness.key(GameHarness.SOFT_LEFT); // the mail screen's left soft key goes back
		// Leaves Hoa's answer as the last whisper, the line that the blacklist command below acts
		// on.
		whisperHoa("toi chan ban nhe");
		menu(3);
		FriendScreen chat = (FriendScreen) screen(71);
		tab((TextTabBar) chat.getChild(71006), 6); // "Tu": whispers; the last line is Hoa's
		GameHarness.key(GameHarness.SOFT_LEFT);
		pick("th\u00eam v\u00e0o blacklist"); // 10183
		message();
		menu(5);
		BaseScreen social = screen(92);
		tab(social, 1);
		waitFor("Hoa on the blacklist", () -> rowOf("Hoa") == 0);
		final int whispers = ChatManager.getInstance().channels[6].size;
		nearby("Chat");
		GameHarness.fillForm("con nghe khong");
		// Nothing should arrive: the pause gives an answer from Hoa time to show up if one were
		// sent.
		Thread.sleep(1500);
		assertEquals(whispers + 1, ChatManager.getInstance().channels[6].size); // only one's own line: Hoa's answer is kept out
		menu(5);
		tab(screen(92), 1);
		waitFor("the blacklist", () -> rowOf("Hoa") == 0);
		useRow(0, null); // "Bo chan"
		waitFor("an empty blacklist", () -> rowOf("Hoa") < 0);

		final int copper = Globals.player.lastTileX;
		nearby("C\u1ecd x\u00e1t"); // spar: the bet
		typeQuantity((NumberInputScreen) top(12), "100");
		GameHarness.key(GameHarness.SOFT_LEFT);
		// The bet is lost to the level-15 Hoa, so the purse drops by exactly 100.
		waitFor("the lost bet: Hoa is level 15", () -> Globals.player.lastTileX == copper - 100);
	}

	@Test
	public void teamInviteRosterFollowingAndLeaving() throws Exception {
		nearby("M\u1eddi t\u1ed5 \u0111\u1ed9i"); // Hoa says yes: the roster 10122
		// A team of two shows as pageCount 2; it falls to 0 once the team is gone.
		waitFor("a team of two", () -> GameScreen2.getInstance().inventory.pageCount == 2);
		nearby("M\u1eddi t\u1ed5 \u0111\u1ed9i"); // again: already in the team
		waitFor("the refusal", () -> UiManager.peekScreen() instanceof MessageBoxScreen);
		menu(7); // in a team: screen 91 with the team list
		screen(91);
		// Row 0 is the leader's own, so Hoa is row 1.
		waitFor("the members", () -> rowOf("Hoa Lv15 - \u0111i theo") == 1);
		useRow(1, "\u0110i theo/T\u1ea1m r\u1eddi"); // the leader lets Hoa step aside
		waitFor("Hoa steps aside", () -> rowOf("Hoa Lv15 - t\u1ea1m r\u1eddi") == 1);
		message();
		useRow(0, null); // the leader's own row has one action: "Roi doi"
		waitFor("no team", () -> GameScreen2.getInstance().inventory.pageCount == 0);
	}

	@Test
	public void masterApprenticeAndTheEventListsRowCommands() throws Exception {
		menu(2); // "su do": screen 89, the masters one may ask
		screen(89);
		waitFor("the candidates", () -> rowOf("H\u00f9ng Lv12") >= 0 && rowOf("Hoa Lv15") >= 0);
		useRow(rowOf("H\u00f9ng"), "B\u00e1i s\u01b0"); // offline: refused
		message();
		useRow(rowOf("Hoa"), "B\u00e1i s\u01b0"); // Hoa takes the apprentice
		waitFor("Hoa as master", () -> rowOf("S\u01b0 ph\u1ee5: Hoa") == 0);
		message();
		useRow(0, "R\u1eddi s\u01b0 m\u00f4n");
		// Leaving the master brings the candidate list back.
		waitFor("the candidates again", () -> rowOf("Hoa Lv15") >= 0);

		back();
		GameHarness.key(GameHarness.SOFT_RIGHT); // the menu's second page
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(23009); // its list group: screen 114
		screen(114);
		waitFor("the events", () -> rowOf("\u0110i\u1ec3m danh") == 0);
		final int copper = Globals.player.lastTileX;
		useRow(0, "Tham gia"); // the daily check-in
		waitFor("200 copper", () -> Globals.player.lastTileX == copper + 200);
		message();
		waitFor("the row marked", () -> rowOf("\u0110i\u1ec3m danh h\u1eb1ng ng\u00e0y (") == 0); // the list sent again
		useRow(0, "Tham gia"); // twice a day: refused
		message();
		// The refused second check-in pays nothing: still exactly 200 above.
		assertEquals(copper + 200, Globals.player.lastTileX);
		useRow(1, "Xem"); // a row's command answers with a text entry
		waitFor("the rules", () -> InventoryScreen2.getInstance().items[0].type == 7);
	}

	// ---------------------------------------------------------------- helpers

	static String last(int channel) {
		// The channel's entries are TaggedValues; the label is the line as shown.
		return ((TaggedValue) ChatManager.getInstance().channels[channel].last()).label;
	}

	/** Gives the current form one of its commands (a field of GameFormScreen), as its menu does. */
	static void formCommand(String field) throws Exception {
		Form form = GameHarness.waitForForm();
		// The command is a declared field of GameFormScreen, read by reflection and handed to
		// netSender with the form, as the form's menu would hand it.
		java.lang.reflect.Field f = GameFormScreen.class.getDeclaredField(field);
		f.setAccessible(true);
		GameScreen2.getInstance().netSender.commandAction((Command) f.get(GameScreen2.getInstance().netSender), form);
	}

	/** The nearby players (a client list on screen 10): runs an action on Hoa's row. */
	static void nearby(String action) throws Exception {
		menu(5); // "xa giao", its tab "Quanh day" (G:11)
		tab(screen(92), 3);
		// The nearby list comes from the server: wait for Hoa's row before acting on it.
		waitFor("Hoa nearby", () -> rowOf("Hoa") >= 0);
		useRow(rowOf("Hoa"), action);
	}

	/** Whispers to Hoa from the nearby list and waits for the answer. */
	static void whisperHoa(String text) throws Exception {
		final int whispers = ChatManager.getInstance().channels[6].size;
		nearby("Chat");
		GameHarness.fillForm(text);
		// A message box also ends the wait, so a refused whisper returns at once instead of at the
		// timeout; the count is not checked then.
		waitFor("Hoa's answer", () -> ChatManager.getInstance().channels[6].size >= whispers + 2 || UiManager.peekScreen() instanceof MessageBoxScreen);
	}

	/** The rows of the server list shown in the current screen (overlay 22). */
	static String[] rows() {
		ScriptEntry[] e = InventoryScreen2.getInstance().items;
		// No list yet, or no grid: an empty array, so rowOf gives -1 and the waits keep polling.
		return e == null || InventoryScreen2.getInstance().gridView == null ? new String[0] : e[0].keys;
	}

	/** Selects a row of the server list and runs one of its actions with the left soft key. */
	static void useRow(int row, String action) throws Exception {
		// Selects only when another row is selected. A null action is for rows whose soft key runs
		// their one action directly.
		if (selected(InventoryScreen2.getInstance().gridView) != row) select(InventoryScreen2.getInstance().gridView, row);
		GameHarness.key(GameHarness.SOFT_LEFT);
		if (action != null) pick(action);
	}

	static int rowOf(String start) {
		String[] r = rows();
		// The first row that starts with the text; -1 when none does.
		for (int i = 0; i < r.length; i++) if (r[i].startsWith(start)) return i;
		return -1;
	}

	/** Types the number with the keys and waits for the dialog to show it. */
	static void typeQuantity(NumberInputScreen n, String text) throws Exception {
		typeDigits(text);
		// Waits for the whole number in the dialog, so the soft key after it doesn't confirm only
		// part of it.
		waitFor("the number " + text, () -> text.equals(n.value));
	}

	/** Selects the item of the picker (window 36) whose name starts so, by a tap on its cell. */
	static void pickItem(InventoryState picker, String name) throws Exception {
		// A one-element array, since the lambda cannot assign a local; the loop does not stop, so
		// the last matching item wins.
		final int[] at = {-1};
		waitFor("the bag in the picker", () -> {
			for (int i = 0; i < picker.items.size; i++) if (((Item) picker.items.get(i)).name.startsWith(name)) at[0] = i;
			return at[0] >= 0;
		});
		select(picker.getChild(36004), at[0]);
	}
}
