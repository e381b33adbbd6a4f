package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10: battles (jobs.md J11), the quick functions and auto-play (J12), from the program's start against the
 * stand-in (stubs/BattleJobs). "Long" (level 3, 120 HP, 60 MP, attack 23, defence 6) meets the village wolf (level 2:
 * 60 HP, attack 14, defence 3) and its young (36 HP, attack 9, defence 2), and at last the grey bear (level 9). The
 * tests run in name order on one world.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
	static final int WOLF_X = 30, WOLF_Y = 20;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void a_quickPotionsRefusedWhenFullOrWithoutPet() throws Exception {
		quick(0); // HP potion, HP full
		assertTrue(toast().contains("\u0111\u00e3 \u0111\u1ea7y")); // "... is already full"
		quick(2); // the pet's HP potion, no pet out
		assertTrue(toast().contains("th\u00fa c\u01b0ng")); // "no pet out"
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
		nextRound(2);
		assertEquals(60 - 20, battle().units[1][0].hp);
		assertEquals(120 - 8 - 3, battle().units[0][0].hp); // the wolf's and its young's bites
	}

	@Test
	public void c_skillsAndOneWithoutEnoughMp() throws Exception {
		meetWolf();
		command(1);
		waitFor("the skill list", () -> phase() == 12);
		pick(0); // fireball at the young wolf
		target(1, 1);
		nextRound(round() + 1);
		assertEquals(36 - 34, battle().units[1][1].hp);
		assertEquals(60 - 20, battle().units[0][0].mp);
		command(1);
		waitFor("the skill list", () -> phase() == 12);
		pick(1); // the heal on oneself
		target(0, 0);
		nextRound(round() + 1);
		assertEquals(60 - 20 - 30, battle().units[0][0].mp);
		int round = round();
		command(1); // 10 MP left: the server marks both skills unusable
		waitFor("the skill list", () -> phase() == 12);
		pick(0);
		assertTrue(toast().contains("Kh\u00f4ng th\u1ec3 S\u1eed d\u1ee5ng K\u0129 n\u0103ng")); // cannot use this skill
		assertEquals(0, phase());
		assertEquals(round, round());
	}

	@Test
	public void d_itemsDartAndPotion() throws Exception {
		meetWolf();
		command(2);
		waitFor("the item list", () -> phase() == 13);
		pick(2); // the dart (list 2) at the wolf
		target(1, 0);
		nextRound(round() + 1);
		assertEquals(40 - 30, battle().units[1][0].hp);
		int hp = battle().units[0][0].hp;
		command(2);
		waitFor("the item list", () -> phase() == 13);
		pick(0); // the HP potion: the client has an enemy picked, the stand-in heals the user
		target(1, 0);
		nextRound(round() + 1);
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
		waitFor("the pet's menu", () -> phase() == 0 && (Byte) get("currentSide") == 1);
	}

	@Test
	public void f_defend() throws Exception {
		meetWolf();
		if ((Byte) get("currentSide") == 0) command(4);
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
		while (battle() != null) {
			int round = round();
			command(0);
			target(1, firstAlive());
			if (battle() != null && (Byte) get("currentSide") == 1) {
				command(0);
				target(1, firstAlive());
			}
			nextRound(round + 1);
		}
		assertTrue(toast().contains("Kinh nghi\u1ec7m +80")); // exp: 20 * level + 10 for each
		assertEquals(exp + 80, Globals.player.power);
	}

	@Test
	public void i_quickPotionsHeal() throws Exception {
		int hp = Globals.player.hp, max = Globals.player.maxHp;
		assertTrue(hp < max);
		quick(0);
		waitFor("the healing", () -> Globals.player.hp == Math.min(max, hp + 50));
		assertTrue(toast().contains("B\u00ecnh m\u00e1u"));
		GameHarness.tap(320, 300);
	}

	@Test
	public void j_hidePlayers() throws Exception {
		quick(4);
		assertFalse(GameScreen2.musicEnabled);
		assertEquals(1, GameScreen2.getInstance().gameData.otherFlags[0]);
		quick(4);
		assertTrue(GameScreen2.musicEnabled);
	}

	@Test
	public void k_autoPlayFightsByItselfUntilTurnedOff() throws Exception {
		quick(5);
		waitFor("auto-play", () -> GameScreen2.machineInUse && BattleScreen.autoBattle);
		waitFor("a battle found by auto-play", () -> battle() != null, 60000);
		waitFor("a round fought without a tap", () -> round() >= 3, 60000);
		for (int i = 0; i < 5 && battle() != null && (GameScreen2.machineInUse || BattleScreen.autoBattle); i++, Thread.sleep(1000)) {
			tap(battle().getChild(21016)); // "ket thuc cam may": ends auto-play (10475); tapped again when the game dropped it
		}
		waitFor("auto-play off", () -> !GameScreen2.machineInUse && !BattleScreen.autoBattle);
		flee();
	}

	@Test
	public void l_systemChoicesWalkToTheElder() throws Exception {
		quick(6);
		waitFor("the choices", () -> GameHarness.screenId() == 113);
		ChoiceScreen c = (ChoiceScreen) UiManager.getInstance().getCurrentScreen();
		assertEquals("Tr\u01b0\u1edfng l\u00e0ng", ((SelectionList) c.getChild(113007)).getTextAt(0));
		GameHarness.key(GameHarness.SOFT_LEFT);
		waitFor("the walk to the elder", () -> Globals.player.pathPoints != null);
	}

	@Test
	public void m_loseToTheBear() throws Exception {
		int[][] way = {{18, 27}, {35, 27}, {38, 27}}; // round the wolf, along the south wall, to the grey bear (level 9) at 40,25
		for (int tries = 0; battle() == null || !"G\u1ea5u x\u00e1m".equals(battle().units[1][0].name); tries++) {
			assertTrue("the bear out of reach", tries < 4);
			flee(); // the wolf, back after its rest, got in the way
			for (int i = 0; i < way.length && battle() == null; i++) walkTo(way[i][0], way[i][1]);
			waitFor("a battle", () -> battle() != null && battle().units[1][0] != null);
		}
		menu();
		assertEquals("G\u1ea5u x\u00e1m", battle().units[1][0].name);
		while (battle() != null) {
			int round = round();
			command(0);
			target(1, firstAlive());
			if (battle() != null && (Byte) get("currentSide") == 1) command(3);
			nextRound(round + 1);
		}
		String lost = "\u6218\u6597\u5931\u8d25", seen = toast(); // the client's "battle lost"
		if (!seen.contains(lost)) seen = toast(); // the server's word of the defeat can come first
		assertTrue(seen, seen.contains(lost));
		waitFor("back to life with a quarter of the HP", () -> Globals.player.hp == Globals.player.maxHp / 4);
	}

	// ---------------------------------------------------------------- helpers

	static BattleScreen battle() {
		return GameScreen2.getInstance().effectLayer;
	}

	static Object get(String name) throws Exception {
		Field f = BattleScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(battle());
	}

	static int phase() throws Exception {
		return (Byte) get("phase");
	}

	static int round() throws Exception {
		return (Short) get("round");
	}

	static int firstAlive() {
		for (int i = 0; i < 8; i++) if (battle().units[1][i] != null && battle().units[1][i].hp > 0) return i;
		return 0;
	}

	/** Taps tile (x, y) and waits for the walk's end: there, in a battle or on another map. */
	static void walkTo(final int x, final int y) throws Exception {
		closeToasts();
		WorldMap w = WorldMap.getInstance();
		final int map = w.getMap().mapId;
		for (int tries = 1; ; tries++) { // a tap the game drops (a message opening as it lands) is tapped again, as a user does
			GameHarness.tap(w.toScreenX(WorldMap.tileToWorldX(x)), w.toScreenY(WorldMap.tileToWorldY(y)));
			try {
				waitFor("the walk to " + x + "," + y, () -> battle() != null || WorldMap.getInstance().getMap().mapId != map
						|| Globals.player.pathPoints == null && Math.abs(Globals.player.tileX - x) <= 1 && Math.abs(Globals.player.tileY - y) <= 1);
				return;
			} catch (AssertionError e) {
				if (tries == 2 || Globals.player.pathPoints != null) throw e;
			}
		}
	}

	/** Into a battle with the village wolf, if none is under way: out of its reach, back in, and the command menu. */
	static void meetWolf() throws Exception {
		if (battle() == null) {
			walkTo(WOLF_X - 5, WOLF_Y);
			walkTo(WOLF_X - 2, WOLF_Y);
		}
		menu();
	}

	/** Waits for the command menu: no message on top, no request under way. */
	static void menu() throws Exception {
		waitFor("the command menu", () -> phase() == 0 && (Integer) get("countdown") > 0 && UiManager.peekScreen() == null
				&& !UiManager.getInstance().hasValue());
	}

	/** Command k of the board: the player's 0 attack, 1 skill, 2 item, 3 catch, 4 defend, 5 pet, 6 flee, 7 auto; the pet's 0-2, 3 defend, 4 flee. */
	static void command(int k) throws Exception {
		closeToasts();
		pick(k);
	}

	/** Taps board slot k until the screen acts on it (the first tap on an unfocused slot only focuses it). */
	static void pick(int k) throws Exception {
		UiComponent slot = battle().getChild(21007 + k);
		waitFor("no request under way", () -> !UiManager.getInstance().hasValue());
		int phase = phase();
		for (int i = 0; i < 3 && battle() != null && phase() == phase && !UiManager.getInstance().hasValue() && UiManager.peekScreen() == null; i++) {
			GameHarness.tap(slot.posX + slot.width / 2, slot.posY + slot.height / 2);
		}
	}

	/** Taps a unit (side 0 ours, 1 the enemies'); a second tap when the first only marked it. */
	static void target(int side, int slot) throws Exception {
		BattleActor u = battle().units[side][slot];
		int[] cam = (int[]) get("cameraOffset");
		int phase = phase();
		for (int i = 0; i < 2 && battle() != null && phase() == phase; i++) GameHarness.tap(u.posX - cam[0], u.posY - cam[1] - 20);
	}

	/** Flees (the pet defends) until out of the battle: the first try fails against stronger monsters. */
	static void flee() throws Exception {
		while (battle() != null) {
			int round = round();
			menu();
			command(6);
			if (battle() != null && (Byte) get("currentSide") == 1) command(3);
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
		waitFor("the quick functions", () -> GameHarness.screenId() == 110);
		UiComponent c = UiManager.getInstance().getCurrentScreen().getChild(110006 + i);
		GameHarness.tap(c.posX + c.width / 2, c.posY + c.height / 2);
	}

	/** The text of the message window on top (waits for it), and closes it. */
	static String toast() throws Exception {
		waitFor("a message", () -> UiManager.peekScreen() instanceof MessageBoxScreen);
		StringBuffer text = new StringBuffer();
		Field panel = MessageBoxScreen.class.getDeclaredField("dialogPanel"), lines = MarkupText.class.getDeclaredField("lines");
		panel.setAccessible(true);
		lines.setAccessible(true);
		ObjectList items = ((ListComponent) panel.get(UiManager.peekScreen())).items;
		for (int i = 0; i < items.size; i++) {
			ObjectList l = (ObjectList) lines.get(items.get(i));
			for (int j = 0; j < l.size; j++) {
				ObjectList line = (ObjectList) l.get(j);
				for (int k = 0; k < line.size - 1; k++) text.append(((TextToken) line.get(k)).text);
			}
		}
		closeToasts();
		return text.toString();
	}

	static void closeToasts() {
		while (UiManager.peekScreen() instanceof MessageBoxScreen) UiManager.removeScreen(UiManager.peekScreen());
	}
}
