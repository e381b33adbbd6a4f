package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rankings and the guild, from the world against the stand-in (stubs/GuildJobs). The guilds "Thien Long"
 * and "Hac Phong" of offline players are there from the start; the second player "Hoa" asks to join a new guild.
 * The guild jobs run in order (found, then its services).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildJobsTest {
	/**
	 * Runs once for the class, so every test starts where the one before it left off.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void a_rankingBoardsPagesRowMenuAndTheGuildRanking() throws Exception {
		menu(5); // "xa giao"; tab 4 "Xep hang": the boards (10467), then board 0 page 0 (10468)
		GuildRankScreen ranks = (GuildRankScreen) screen(92);
		tab(ranks, 4);
		TextLabel page = (TextLabel) ranks.getChild(92012);
		waitFor("page 1", () -> page.text != null && page.text.startsWith("1/"));
		// The client refuses "<" on page 1 with a message, which must be dismissed before the next
		// tap reaches the screen.
		tap(ranks.getChild(92010)); // "<" on the first page: the client says so
		message();
		tap(ranks.getChild(92011)); // ">"
		waitFor("page 2", () -> page.text.startsWith("2/"));
		tap(ranks.getChild(92010));
		waitFor("page 1 again", () -> page.text.startsWith("1/"));
		// The board is ordered by level, so row 0 is Hoa.
		fireRow((ListBox) ranks.getChild(92009), 0, "Ki\u1ec3m tra"); // the highest level: Hoa; inspect (window 104)
		waitFor("Hoa's info", () -> UiManager.peekScreen() instanceof DebugScreen && "Hoa".equals(UiManager.peekScreen().menu.items[0]));
		key(SOFT_RIGHT);
		waitFor("Hoa's info closed", () -> UiManager.peekScreen() == null);

		tab(ranks, 2); // "Bang bang": the guild ranking, screen 108
		RankListScreen guilds = (RankListScreen) screen(108);
		ListBox list = (ListBox) guilds.getChild(108005);
		// A second row means the whole ranking has arrived, not just its first line.
		waitFor("two guilds", () -> list.getItemAt(1) != null);
		fireRow(list, 0, "Ki\u1ec3m traBang h\u1ed9i"); // the guild's info (10704): screen 95
		PagedListScreen info = (PagedListScreen) screen(95);
		waitFor("the guild's info", () -> shown(info));
	}

	@Test
	public void b_foundAGuildAcceptAnApplicantAppointHandOverAndLeave() throws Exception {
		menu(9); // "bang hoi" without a guild: the services list on screen 10
		screen(10);
		waitFor("the services", () -> rowOf("L\u1eadp bang") == 0);
		// lastTileX is read here as the copper, e.g. 5000 before founding and 4000 after it.
		final int copper = Globals.player.lastTileX;
		useRow(0); // found one: form 17
		// The form's own check refuses the empty name with an alert, and the next fillForm fills
		// the same form again once the alert is gone.
		fillForm("", "");
		waitFor("the refusal of an empty name", () -> current() instanceof Alert);
		fillForm("Rong", "Bay cao");
		PagedListScreen guild = (PagedListScreen) screen(95);
		waitFor("the new guild's info", () -> guild("Rong") != null && shown(guild));
		assertEquals(copper - 1000, Globals.player.lastTileX);

		// Hoa's message has to be dismissed before the tab can be used.
		message(); // "Hoa xin vao bang": Hoa asked as soon as the guild was announced
		tab(guild, 1); // applicants
		ListBox applicants = (ListBox) guild.getChild(95008);
		waitFor("Hoa's application", () -> applicants.getItemAt(0) != null);
		fireRow(applicants, 0, "\u0110\u1ed3ng \u00fd"); // accept (10706)
		waitFor("no applicant left", () -> applicants.getItemAt(0) == null);

		tab(guild, 2); // members (10708)
		ListBox members = (ListBox) guild.getChild(95010);
		waitFor("two members", () -> members.getItemAt(1) != null);
		fireRow(members, 1, "Nh\u1eadn ch\u1ee9c v\u00e0 t\u1eeb ch\u1ee9c"); // appoint: screen 96
		GuildAppointmentScreen appoint = (GuildAppointmentScreen) screen(96);
		SelectionList positions = (SelectionList) appoint.getChild(96008);
		waitFor("the positions", () -> positions.getTextAt(0) != null);
		select(positions, 0); // vice leader (10710)
		key(SOFT_LEFT);
		message();

		menu(9);
		PagedListScreen again = (PagedListScreen) screen(95);
		tab(again, 2);
		ListBox list = (ListBox) again.getChild(95010);
		waitFor("the members", () -> list.getItemAt(1) != null);
		fireRow(list, 1, "Ki\u1ec3m tra th\u00f4ng tin"); // 10713: window 86
		closeText();
		// Row 0 is Long, the leader, who is refused while another member is still in the guild.
		fireRow(list, 0, "R\u1eddi  kh\u1ecfi bang h\u1ed9i"); // the leader of two may not leave
		message();
		fireRow(list, 1, "Chuy\u1ec3n nh\u01b0\u1ee3ng bang ch\u1ee7"); // hand over to Hoa (10714)
		// After the hand-over Hoa comes first and Long drops to row 1, so row 1 on the next line
		// is Long leaving.
		waitFor("Hoa the leader, listed first", () -> rowNamed(again, "Long") == 1);
		fireRow(list, 1, "R\u1eddi  kh\u1ecfi bang h\u1ed9i"); // now he may
		// screenId -1 means no screen is open over the world.
		waitFor("back in the world", () -> screenId() == -1);
	}

	@Test
	public void c_guildServicesNoticeMottoDonateProtectionSkillsEventsAndList() throws Exception {
		menu(9);
		screen(10);
		waitFor("the services", () -> rowOf("L\u1eadp bang") == 0);
		useRow(0);
		// An empty motto is accepted, unlike an empty name.
		fillForm("Ho", "");
		PagedListScreen guild = (PagedListScreen) screen(95);
		waitFor("the guild", () -> guild("Ho") != null);

		service(0); // notice: form 18 (10728)
		fillForm("");
		waitFor("the refusal of an empty notice", () -> current() instanceof Alert);
		fillForm("Hop bang toi nay");
		// This waits both for screen 95 to return and for the server to have stored the text.
		waitFor("the notice", () -> screenId() == 95 && "Hop bang toi nay".equals(field(guild("Ho"), "notice")));
		service(1); // motto: form 19 (10730)
		fillForm("Bay cao bay xa");
		waitFor("the motto", () -> screenId() == 95 && "Bay cao bay xa".equals(field(guild("Ho"), "motto")));

		final int copper = Globals.player.lastTileX;
		service(2); // donate: 10717 [max], the amount
		NumberInputScreen amount = (NumberInputScreen) top(12);
		// The number field opens its own form, which fillForm then fills.
		tap(amount.numberField);
		fillForm("1300");
		tap(amount.leftButton);
		waitFor("1300 copper given", () -> Globals.player.lastTileX == copper - 1300);
		message();

		service(3); // protection (10720): screen 96, page 1
		GuildAppointmentScreen choices = (GuildAppointmentScreen) screen(96);
		SelectionList protections = (SelectionList) choices.getChild(96013);
		waitFor("the protections", () -> protections.getTextAt(2) != null);
		// The guild funds hold only the 1300 just donated, so the 1500 option is refused and
		// nothing changes.
		select(protections, 2); // high: 1500, the funds are 1300
		key(SOFT_LEFT);
		message();
		select(protections, 1); // normal: 500
		key(SOFT_LEFT);
		message();
		// Index 1 is the normal option, and after it the funds are 1300 - 500 = 800.
		assertEquals(1, field(guild("Ho"), "protection"));

		service(4); // skills (10723): page 2
		ListBox skills = (ListBox) screen(96).getChild(96015);
		waitFor("the skills", () -> skills.getItemAt(0) != null);
		fireRow(skills, 0, "Ki\u1ec3m tra"); // 10725: window 86
		closeText();
		// The skill costs exactly the 800 left, so it can be learnt.
		fireRow(skills, 0, "h\u1ecdc"); // 800, what the funds hold: learnt, and the list shown again marks it
		message();
		waitFor("the skill marked", () -> ((ObjectList) field(skills.getItemAt(0), "lines")).get(0).toString().endsWith("(\u0111\u00e3 h\u1ecdc)"));

		menu(9);
		PagedListScreen events = (PagedListScreen) screen(95);
		tab(events, 3); // events (10726)
		ListBox log = (ListBox) events.getChild(95014);
		// Row 4 exists only once five events are logged.
		waitFor("the log", () -> log.getItemAt(4) != null); // founded, notice, motto, donation, protection

		service(5); // the guild list (10702): page 3 of screen 96
		ListBox list = (ListBox) screen(96).getChild(96016);
		waitFor("three guilds", () -> list.getItemAt(2) != null);
		fireRow(list, 0, "Xin ra nh\u1eadp"); // in a guild already: refused
		message();
		// After the refusal the list stays on screen 96.
		assertTrue(screenId() == 96);
	}

	// ---------------------------------------------------------------- helpers

	/** The guild info text (95006) has lines. */
	static boolean shown(BaseScreen guild) {
		// A null or empty item list counts as not yet shown.
		ObjectList lines = ((ListComponent) guild.getChild(95006)).items;
		return lines != null && lines.size > 0;
	}

	/** The stand-in's guild of that name (what the server keeps), or null. */
	static Object guild(String name) throws Exception {
		// Names must match exactly, and the first match wins.
		for (Object g : (java.util.List<?>) stub("GuildJobs", "GUILDS")) if (name.equals(field(g, "name"))) return g;
		return null;
	}

	/** The row of the server's list (overlay 22) that starts so, or -1. */
	static int rowOf(String start) {
		InventoryScreen2 list = InventoryScreen2.getInstance();
		// Until the list and its grid arrive, the rows are empty and the result is -1, so waitFor
		// keeps polling.
		String[] rows = list.items == null || list.gridView == null ? new String[0] : list.items[0].keys;
		for (int i = 0; i < rows.length; i++) if (rows[i].startsWith(start)) return i;
		return -1;
	}

	/** Runs row i of the server's list: a tap selects it, the left soft key runs it. */
	static void useRow(int i) throws Exception {
		select(InventoryScreen2.getInstance().gridView, i);
		key(SOFT_LEFT);
	}

	/** Guild tab 4 "Quan ly": the services list on screen 10; runs row i. */
	static void service(int i) throws Exception {
		menu(9);
		// Each call opens the guild from menu 9 first, so a service can be started from any
		// screen. Rows are 0 notice, 1 motto, 2 donate, 3 protection, 4 skills and 5 the guild
		// list.
		tab(screen(95), 4);
		// Row 0 must be the notice, which tells this list apart from the founding list that also
		// appears on screen 10.
		waitFor("the services", () -> screenId() == 10 && rowOf("Th\u00f4ng b\u00e1o") == 0);
		useRow(i);
	}

	/** Selects a row of a list by a tap and takes an entry of the menu its left soft key opens. */
	static void fireRow(ListBox list, int row, String action) throws Exception {
		select(list, row);
		key(SOFT_LEFT);
		pick(action);
	}

	/** Waits for a text window (86) and closes it by its soft button. */
	static void closeText() throws Exception {
		tap(top(86).rightButton);
		// The text counts as closed only when no overlay is left on top.
		waitFor("the text closed", () -> UiManager.peekScreen() == null);
	}

	/**
	 * Returns the first row of the screen's "tasks" whose first cell starts with the name, or -1.
	 * Because it matches by prefix, a name also matches longer names that start with it.
	 */
	static int rowNamed(BaseScreen s, String name) throws Exception {
		ObjectList tasks = (ObjectList) field(s, "tasks");
		for (int i = 0; i < tasks.size; i++) if (((String[]) tasks.get(i))[0].startsWith(name)) return i;
		return -1;
	}
}
