package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.util.Stack;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles (jobs.md J11), the quick functions and auto-play (J12), from the program's start against the
 * stand-in (stubs/BattleJobs), by taps and keys on the canvas. "Long" (level 3, 120 HP, 60 MP, attack 23, defence 6)
 * meets the village wolf (level 2: 60 HP, attack 14, defence 3) and its young (36 HP, attack 9, defence 2), and at
 * last the grey bear (level 9). The tests run in name order on one world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
	/**
	 * The tile the wolf stands on; meetWolf walks to five tiles west of it and then to two, so the
	 * second walk steps into its reach.
	 */
	static final int WOLF_X = 30, WOLF_Y = 20;

	/**
	 * This runs once for the class. The tests share one world, so a battle begun in one test goes
	 * on in the next, and meetWolf joins it.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	/** What a test that failed left open is closed as a user closes it. */
	@Before
	public void backToTheWorld() throws Exception {
		closeToasts();
		if (GameHarness.screenId() == 113) tapChild(113002); // the choices' back button
		if (GameHarness.screenId() == 110) GameHarness.tap(320, 300); // a tap beside the quick functions
	}

	@Test
	public void a_quickPotionsRefusedWhenFullOrWithoutPet() throws Exception {
		quick(0); // HP potion, HP full
		assertTrue(toast().contains("\u0111\u00e3 \u0111\u1ea7y")); // "... is already full"
		quick(2); // the pet's HP potion, no pet out
		assertTrue(toast().contains("th\u00fa c\u01b0ng")); // "no pet out"
		// Neither refusal heals or costs anything, so HP stays at the 120 it starts with.
		assertEquals(120, Globals.player.hp);
		GameHarness.tap(320, 300); // a tap beside the menu closes it
	}

	@Test
	public void b_meetTheWolfAndAttack() throws Exception {
		meetWolf();
		assertEquals("S\u00f3i hoang", battle().units[1][0].name);
		assertEquals("S\u00f3i con", battle().units[1][1].name);
		command(0);
		target(1, 0);
		// Round 2's menu, after the one round fought from round 1.
		nextRound(2);
		// Long's attack of 23 against the wolf's defence of 3 gives 20 a hit. The wolf keeps 40,
		// which is the HP the next tests start from.
		assertEquals(60 - 20, battle().units[1][0].hp);
		// The bites are 14 - 6 = 8 from the wolf and 9 - 6 = 3 from its young, both against
		// defence 6.
		assertEquals(120 - 8 - 3, battle().units[0][0].hp); // the wolf's and its young's bites
	}

	@Test
	public void c_skillsAndOneWithoutEnoughMp() throws Exception {
		// This joins the battle b left, with the wolf at 40 HP and the young at 36.
		meetWolf();
		command(1);
		waitFor("the skill list", () -> phase() == 12);
		pick(0); // fireball at the young wolf
		target(1, 1);
		nextRound(round() + 1);
		assertEquals(36 - 34, battle().units[1][1].hp);
		// The fireball costs 20 of the 60 MP.
		assertEquals(60 - 20, battle().units[0][0].mp);
		command(1);
		waitFor("the skill list", () -> phase() == 12);
		pick(1); // the heal on oneself
		target(0, 0);
		nextRound(round() + 1);
		assertEquals(60 - 20 - 30, battle().units[0][0].mp);
		// Kept to show that the refused skill fights no round.
		int round = round();
		command(1); // 10 MP left: the server marks both skills unusable
		waitFor("the skill list", () -> phase() == 12);
		pick(0);
		assertTrue(toast().contains("Kh\u00f4ng th\u1ec3 S\u1eed d\u1ee5ng K\u0129 n\u0103ng")); // cannot use this skill
		// After the refusal the board is back at phase 0 in the same round.
		assertEquals(0, phase());
		assertEquals(round, round());
	}

	@Test
	public void d_itemsDartAndPotion() throws Exception {
		meetWolf();
		command(2);
		waitFor("the item list", () -> phase() == 13);
		pick(2); // the dart (list 2) at the wolf: a tap focuses it, one marks it, one takes it (BattleScreen.selectCell)
		target(1, 0);
		nextRound(round() + 1);
		// The wolf kept 40 HP from b, and the dart takes 30 of it.
		assertEquals(40 - 30, battle().units[1][0].hp);
		int hp = battle().units[0][0].hp;
		command(2);
		waitFor("the item list", () -> phase() == 13);
		pick(0); // the HP potion, focused: one tap; its target kind is one's own side
		target(0, 0);
		nextRound(round() + 1);
		// The potion's 50 is capped at the maximum of 120 before the round's bites of 8 and 3 are
		// taken off.
		assertEquals(Math.min(120, hp + 50) - 8 - 3, battle().units[0][0].hp);
	}

	@Test
	public void e_summonPet() throws Exception {
		meetWolf();
		command(5);
		waitFor("the pet list", () -> phase() == 22);
		pick(0);
		nextRound(round() + 1);
		assertEquals("H\u1ed5 con", battle().units[0][4].name);
		assertEquals(80 - 6, battle().units[0][4].hp); // the young wolf bites the pet
		command(4); // defend (the player), then the pet's own menu
		// After the player's command the board asks for the pet's, so side turns to 1 and phase
		// goes back to 0. Test f starts there.
		waitFor("the pet's menu", () -> phase() == 0 && side() == 1);
	}

	@Test
	public void f_defend() throws Exception {
		meetWolf();
		// If the player's turn is still open, the player defends first, so the command below goes
		// to the pet's menu.
		if (side() == 0) command(4);
		int hp = battle().units[0][0].hp;
		command(3); // the pet defends too (its menu: attack, skill, item, defend, flee)
		nextRound(round() + 1);
		assertEquals(hp - 4, battle().units[0][0].hp); // the wolf's 8 halved
	}

	@Test
	public void g_flee() throws Exception {
		meetWolf();
		flee(); // level 3 against level 2: away at the first try
		assertTrue(GameScreen2.getInstance().inGame);
	}

	@Test
	public void h_winWithReward() throws Exception {
		int exp = Globals.player.power;
		meetWolf();
		assertEquals("H\u1ed5 con", battle().units[0][4].name); // the pet out follows into the next battle
		// Each round the player attacks the first enemy still alive, and so does the pet when its
		// menu comes, until the battle closes.
		while (battle() != null) {
			int round = round();
			command(0);
			target(1, firstAlive());
			if (side() == 1) {
				command(0);
				target(1, firstAlive());
			}
			nextRound(round + 1);
		}
		// The wolf gives 20 * 2 + 10 = 50, and its young gives the other 30.
		assertTrue(toast().contains("Kinh nghi\u1ec7m +80")); // exp: 20 * level + 10 for each
		assertEquals(exp + 80, Globals.player.power);
	}

	@Test
	public void i_quickPotionsHeal() throws Exception {
		int hp = Globals.player.hp, max = Globals.player.maxHp;
		// The fights in h left HP below the maximum; at full HP the potion is refused, as in a.
		assertTrue(hp < max);
		quick(0);
		waitFor("the healing", () -> Globals.player.hp == Math.min(max, hp + 50));
		assertTrue(toast().contains("B\u00ecnh m\u00e1u"));
		GameHarness.tap(320, 300);
	}

	@Test
	public void j_hidePlayers() throws Exception {
		quick(4);
		assertFalse(GameScreen2.showOtherPlayers);
		// The hidden state is also kept as 1 in otherFlags[0].
		assertEquals(1, GameScreen2.getInstance().gameData.otherFlags[0]);
		quick(4);
		assertTrue(GameScreen2.showOtherPlayers);
	}

	@Test
	public void k_autoPlayFromTheSystemChoicesFightsByItselfUntilTurnedOff() throws Exception {
		quick(6);
		final SelectionList list = (SelectionList) screen(113).getChild(113007);
		waitFor("the choices", () -> list.getItemCount() > 3); // more than the 3 rows the list shows
		int last = list.getItemCount() - 1;
		tapRow(list, last); // by the list's scroll bar
		assertEquals("B\u1eadt c\u1eafm m\u00e1y", list.getTextAt(last)); // auto-play on
		tapChild(113001); // the left soft button runs the row: 10475
		waitFor("auto-play", () -> GameScreen2.machineInUse && BattleScreen.autoBattle);
		for (int tries = 0; BattleScreen.autoBattle; tries++) { // a tap the game drops (a request under way) is tapped again
			assertTrue("auto-play stays on", tries < 5);
			// Each try waits up to a minute for a round that auto-play fought by itself and for
			// the end button to be enabled.
			waitFor("a round fought without a tap", () -> round() >= 2 && battle().getChild(21016).enabled, 60000);
			BattleScreen b = battle();
			if (b != null) tap(b.getChild(21016)); // "ket thuc cam may": ends auto-play (10475)
		}
		// Auto-play's own walk may have left the village; the loop below brings the player back to
		// it.
		waitFor("auto-play off", () -> !GameScreen2.machineInUse);
		flee();
		for (int tries = 0; MapJobsTest.mapId() != MapJobsTest.VILLAGE; tries++) { // auto-play's walk took the village's exit (46,15)
			assertTrue("no way back to the village", tries < 3);
			flee(); // the outskirts' boar
			walkTo(4, 15); // short of the outskirts' exit (1,15), which a step within a tile of it takes
			if (battle() == null) MapJobsTest.tapTile(1, 15);
			waitFor("the village", () -> !GameCanvas.loading && MapJobsTest.mapId() == MapJobsTest.VILLAGE || battle() != null, 30000);
		}
	}

	@Test
	public void l_systemChoicesWalkToTheElder() throws Exception {
		quick(6);
		SelectionList list = (SelectionList) screen(113).getChild(113007);
		waitFor("the choices", () -> list.getItemCount() > 0);
		assertEquals("Tr\u01b0\u1edfng l\u00e0ng", list.getTextAt(0));
		GameHarness.key(GameHarness.SOFT_LEFT);
		waitFor("the walk to the elder", () -> Globals.player.pathPoints != null);
	}

	@Test
	public void m_loseToTheBear() throws Exception {
		int[][] way = {{18, 27}, {35, 27}, {38, 27}}; // round the wolf, along the south wall, to the grey bear (level 9) at 40,25
		// Up to 4 tries. A battle that is not the bear's is fled, and the walk is begun again.
		for (int tries = 0; !fighting("G\u1ea5u x\u00e1m"); tries++) {
			assertTrue("the bear out of reach", tries < 4);
			flee(); // the wolf got in the way
			for (int i = 0; i < way.length && battle() == null; i++) walkTo(way[i][0], way[i][1]);
			waitFor("a battle", () -> battle() != null && battle().units[1][0] != null);
		}
		menu();
		while (battle() != null) {
			int round = round();
			command(0);
			target(1, firstAlive());
			// The pet defends (3) while the player attacks, until the bear wins.
			if (side() == 1) command(3);
			nextRound(round + 1);
		}
		String lost = "\u6218\u6597\u5931\u8d25"; // the client's "battle lost", after the server's word of the defeat
		waitFor("the battle lost", () -> toasts().contains(lost));
		closeToasts();
		// maxHp / 4 is integer division; a maximum of 120 gives 30.
		waitFor("back to life with a quarter of the HP", () -> Globals.player.hp == Globals.player.maxHp / 4);
	}

	// ---------------------------------------------------------------- helpers

	static BattleScreen battle() {
		return GameScreen2.getInstance().effectLayer;
	}

	/** A number of the battle under way (-1 when there is none). */
	static int get(String name) throws Exception {
		BattleScreen b = battle();
		// The -1 keeps checks such as round() > 0 in flee false once the battle is over.
		return b == null ? -1 : ((Number) field(b, name)).intValue();
	}

	static int phase() throws Exception {
		return get("phase");
	}

	static int round() throws Exception {
		return get("round");
	}

	/** 0 while the player's commands are asked, 1 its pet's. */
	static int side() throws Exception {
		return get("currentSide");
	}

	static boolean fighting(String monster) {
		BattleScreen b = battle();
		return b != null && b.units[1][0] != null && monster.equals(b.units[1][0].name);
	}

	static int firstAlive() {
		BattleScreen b = battle();
		// Enemy slots run 0-7. When none is alive it returns 0, so target() still has a slot to
		// tap.
		for (int i = 0; b != null && i < 8; i++) if (b.units[1][i] != null && b.units[1][i].hp > 0) return i;
		return 0;
	}

	/** Walks to tile (x, y) by taps on the map, a stretch at a time while it lies off the screen: there, in a battle or on another map. */
	static void walkTo(final int x, final int y) throws Exception {
		final int map = WorldMap.getInstance().getMap().mapId;
		// The loop stops in a battle, on another map, or when the player stands still within a
		// tile of (x, y). It allows 12 taps at most.
		for (int taps = 0; battle() == null && WorldMap.getInstance().getMap().mapId == map && !(idle() && near(x, y)); taps++) {
			assertTrue("no way to " + x + "," + y, taps < 12);
			closeToasts();
			WorldMap w = WorldMap.getInstance();
			// A target off the screen is clamped to the nearest point inside the box, and the walk
			// goes a stretch toward it.
			int sx = Math.max(160, Math.min(560, w.toScreenX(WorldMap.tileToWorldX(x)))); // clear of the pad and the buttons
			int sy = Math.max(60, Math.min(330, w.toScreenY(WorldMap.tileToWorldY(y))));
			// The tile must be worked out from the clamped point, because that is the tile that
			// must be clear.
			final int tx = WorldMap.worldToTileX(w.toWorldX(sx)), ty = WorldMap.worldToTileY(w.toWorldY(sy));
			waitFor("the way clear at " + tx + "," + ty, () -> clear(tx, ty), 60000);
			GameHarness.tap(sx, sy);
			if (Globals.player.pathPoints == null) continue; // the game dropped the tap (a message opening as it landed)
			waitFor("the walk to " + tx + "," + ty, () -> battle() != null || WorldMap.getInstance().getMap().mapId != map || idle());
		}
	}

	static boolean idle() {
		return Globals.player.pathPoints == null;
	}

	static boolean near(int x, int y) {
		return Math.abs(Globals.player.tileX - x) <= 1 && Math.abs(Globals.player.tileY - y) <= 1;
	}

	/** No character over tile (x, y): a tap in the 50 px box above one (the traveller walking his round) talks to him. */
	static boolean clear(int x, int y) {
		for (Object o : Globals.soundCache.values()) {
			BattleActor a = (BattleActor) o;
			int dx = WorldMap.worldToTileX(a.posX) - x, dy = WorldMap.worldToTileY(a.posY) - y;
			// Only actors with flags of 1 count. The box runs 3 tiles to each side, 1 tile above
			// and 4 below the tile.
			if (a.flags == 1 && Math.abs(dx) <= 3 && dy >= -1 && dy <= 4) return false;
		}
		return true;
	}

	/** Into a battle with the village wolf, if none is under way: out of its reach, back in, and the command menu. */
	static void meetWolf() throws Exception {
		if (battle() == null) {
			walkTo(WOLF_X - 5, WOLF_Y);
			walkTo(WOLF_X - 2, WOLF_Y);
		}
		waitFor("the wolf", () -> battle() != null);
		menu();
	}

	/** Waits for the command menu: no message on top, no request under way (or the battle's end). */
	static void menu() throws Exception {
		closeToasts();
		// A countdown above 0 means the command timer is running, so taps on the board can land.
		waitFor("the command menu", () -> battle() == null || phase() == 0 && get("countdown") > 0 && UiManager.peekScreen() == null
				&& !UiManager.getInstance().hasValue());
	}

	/** Command k of the board: the player's 0 attack, 1 skill, 2 item, 3 catch, 4 defend, 5 pet, 6 flee, 7 auto; the pet's 0-2, 3 defend, 4 flee. */
	static void command(int k) throws Exception {
		closeToasts();
		pick(k);
	}

	/** Taps board slot k until the screen acts on it (the first tap on an unfocused slot only focuses it). */
	static void pick(int k) throws Exception {
		BattleScreen b = battle();
		if (b == null) return;
		UiComponent slot = b.getChild(21007 + k);
		waitFor("no request under way", () -> !UiManager.getInstance().hasValue());
		// Read before the first tap: a change in either one shows that the tap was acted on.
		int phase = phase(), side = side();
		// Six taps at most. It also stops on a request or a window, so the slot is not tapped on
		// into what follows.
		for (int i = 0; i < 6 && battle() == b && phase() == phase && side() == side && !UiManager.getInstance().hasValue() && UiManager.peekScreen() == null; i++) {
			GameHarness.tap(slot);
		}
	}

	/** Taps a unit (side 0 ours, 1 the enemies') until the screen takes it; a first tap on an unmarked one marks it. */
	static void target(int side, int slot) throws Exception {
		BattleScreen b = battle();
		if (b == null) return;
		BattleActor u = b.units[side][slot];
		int[] cam = (int[]) field(b, "cameraOffset");
		int phase = phase();
		// The tap goes 20 px above the unit's point, less the camera offset. Up to 4 taps, until
		// the phase moves on.
		for (int i = 0; i < 4 && battle() == b && phase() == phase; i++) GameHarness.tap(u.posX - cam[0], u.posY - cam[1] - 20);
	}

	/** Flees (the pet defends) until out of the battle: the first try fails against stronger monsters. */
	static void flee() throws Exception {
		// round() is -1 without a battle, so the loop ends once the battle is left.
		for (int round; (round = round()) > 0; ) {
			menu();
			command(6);
			if (side() == 1) command(3);
			nextRound(round + 1);
		}
	}

	/** Waits for round r's command menu, or the battle's end. */
	static void nextRound(final int r) throws Exception {
		waitFor("round " + r, () -> battle() == null || round() == r && phase() == 0);
	}

	/** Item i of the quick-function menu (screen 110, the icon at the top right of the world). */
	static void quick(int i) throws Exception {
		closeToasts();
		if (GameHarness.screenId() != 110) GameHarness.tap(530, 24); // the potions leave the menu open
		// The menu items are children from 110006 on, so i = 4 is child 110010.
		GameHarness.tap(screen(110).getChild(110006 + i));
	}

	/** The text of the message windows on top (waits for one), which are then closed. */
	static String toast() throws Exception {
		waitFor("a message", () -> UiManager.peekScreen() instanceof MessageBoxScreen);
		String text = toasts();
		closeToasts();
		return text;
	}

	/** The text of the message windows open now. */
	static String toasts() throws Exception {
		StringBuffer text = new StringBuffer();
		for (Object w : (Stack<?>) field(UiManager.getInstance(), "screens")) {
			if (!(w instanceof MessageBoxScreen)) continue;
			ObjectList items = ((ListComponent) field(w, "dialogPanel")).items;
			for (int i = 0; i < items.size; i++) {
				ObjectList l = (ObjectList) field(items.get(i), "lines");
				for (int j = 0; j < l.size; j++) {
					ObjectList line = (ObjectList) l.get(j);
					// The last token of each line is left out of the text.
					for (int k = 0; k < line.size - 1; k++) text.append(((TextToken) line.get(k)).text);
				}
			}
		}
		return text.toString();
	}

	/** Closes the message windows on top as they take it: a warning by a tap, a notice by itself after 3 s. */
	static void closeToasts() throws Exception {
		for (int i = 0; UiManager.peekScreen() instanceof MessageBoxScreen; i++) {
			assertTrue("the messages stay open", i < 20);
			final BaseScreen m = UiManager.peekScreen();
			// An odd flags value marks a notice that closes by itself, so it is waited for rather
			// than tapped.
			if (((Number) field(m, "flags")).intValue() % 2 == 1) {
				waitFor("the message closing", () -> UiManager.peekScreen() != m);
			} else {
				GameHarness.tap(m);
			}
		}
	}
}
