package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The map jobs (jobs.md J8-J10), one player's session in order: walk (keys, taps, the traveller), the world map and its
 * path-finding, NPC talk, exits and the in-map list, quests. The stand-in's MapJobs plays the other side.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {
	/**
	 * Map ids and NPC actor ids. The tests share one session and run in name order, a_ to e_. Each
	 * starts where the one before left the player, so renaming a test reorders the session.
	 */
	static final int VILLAGE = 1, FIELD = 2, FOREST = 3, WOODCUTTER = 21, HUNTER = 22;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	/** A failed step can leave a window open: back to the world view, by the right soft key as a user does. */
	@After
	public void backToTheWorld() throws Exception {
		// At most six rounds of four seconds. Each round that finds a window still open presses
		// the right soft key once. After six rounds it stops without failing, and the next test
		// meets whatever is still open.
		for (int i = 0; i < 6; i++) {
			try {
				waitFor("the world view", () -> UiManager.peekScreen() == null && screenId() == -1, 4000); // toasts close by themselves
				return;
			} catch (AssertionError open) {
				key(SOFT_RIGHT);
			}
		}
	}

	@Test
	public void a_walkWithKeysAndTapsWhileTheTravellerPasses() throws Exception {
		idle();
		final int x0 = tileX(), y0 = tileY();
		key(RIGHT);
		key(RIGHT);
		// The test also waits for the server's recorded x to match the client's tile. A
		// client-side move alone does not satisfy it.
		await("walking right", 10, () -> tileX() > x0 && tileY() == y0 && serverRole("x") == tileX()); // the stop sent 10020
		// This is four tiles right and three down from the start. arrive() accepts any tile within
		// one of the target, so a path ending beside it still passes.
		final int x = tileX() + 4;
		tapTile(x, y0 + 3);
		arrive(VILLAGE, x, y0 + 3, 15);
		await("the traveller in view", 40, () -> Globals.imageCache.get("980") != null);
		final BattleActor traveller = (BattleActor) Globals.imageCache.get("980");
		// A step along either axis changes this sum, so a change shows the traveller moved.
		final int seen = traveller.posX + traveller.posY;
		await("the traveller walking", 5, () -> traveller.posX + traveller.posY != seen);
	}

	@Test
	public void b_worldMapTransferIsRefusedThenFindPathWalksThere() throws Exception {
		worldMap();
		key(UP); // the outskirts
		key(FIRE);
		pick("\u0110\u01b0a"); // "Dua": never been there, refused with a warning
		top(11);
		// The refusal shows in the map id staying VILLAGE after the warning is up.
		assertEquals(VILLAGE, mapId());
		key(FIRE); // closes the warning
		// FIRE is pressed again only after the warning has gone. An earlier press would land on
		// the warning instead of the world map.
		await("the warning closed", 10, () -> UiManager.peekScreen() == null);
		key(FIRE);
		pick("T\u00ecm \u0111\u01b0\u1eddng"); // "Tim duong": 10200, over the village's exit
		arrive(FIELD, 24, 15, 150);
	}

	@Test
	public void c_talkStoryBoxPagedWayAndTwoButtonFerry() throws Exception {
		choose(talk(HUNTER), 40); // "Chuyen rung": an OK box (10143 kind 4 sub 2)
		top(11);
		key(FIRE); // OK -> 10143 [npc, 41] -> the dialog closes
		waitForScreen(-1);
		choose(talk(HUNTER), 20); // "Hoi duong": the paged menu 11224
		await("the paged menu", 10, () -> NpcDialogState.current != null && NpcDialogState.current.paged);
		SelectionList rows = NpcDialogState.current.optionList;
		select(rows, 0);
		// select() followed by a tap on the same row makes the tap the second one.
		int[] p = rowPoint(rows, 0);
		tap(p[0], p[1]); // a second tap runs the village's row: its NPCs and exits
		await("the village's page", 10, () -> !NpcDialogState.current.awaitingFirst);
		int w = npcIndex(WOODCUTTER, VILLAGE);
		select(rows, w);
		runOverThePad(rows, w); // the woodcutter: 10200 across the field's exit, with a toast
		arrive(VILLAGE, 27, 14, 150);
		choose(talk(WOODCUTTER), 30); // "Di Rung truc": two buttons (10143 kind 4 sub 3)
		tap(top(13).leftButton);
		arrive(FOREST, 6, 15, 20);
	}

	@Test
	public void d_exitAndInMapTransfer() throws Exception {
		inMapList(0, "T\u00ecm \u0111\u01b0\u1eddng"); // the forest's exit: walks into it, 10202 to the outskirts
		arrive(FIELD, 44, 15, 120);
		GameMap map = WorldMap.getInstance().getMap();
		// The in-map list shows the map's exits first and its NPCs after them. The hunter's row is
		// the number of exits plus its index in the map's NPC list.
		inMapList(map.exitNames.length + npcIndex(HUNTER, FIELD), "\u0110\u01b0a"); // the hunter's row: 10206 on the same map
		arrive(FIELD, 24, 17, 15);
	}

	@Test
	public void e_questsTakeFollowAndFinish() throws Exception {
		assertEquals(-1, option(talk(HUNTER), 11)); // "Mang truc" needs the letter quest first: not offered
		key(SOFT_RIGHT);
		worldMap(); // "Dua" to the village (been there)
		key(DOWN);
		key(FIRE);
		pick("\u0110\u01b0a");
		arrive(VILLAGE, 10, 15, 20);
		choose(talk(WOODCUTTER), 10); // the letter quest's offer: quest panel 75
		waitForScreen(75);
		key(SOFT_LEFT); // "Nhan nhiem vu" -> 10164 -> 10161
		await("the letter quest taken", 10, questState(0, 1));
		assertEquals(2, npc(WOODCUTTER).npcType); // 10142: in progress at the giver
		openMenu(23018, 94); // the quest menu
		key(RIGHT); // tab 1 "Tim duong": to the hunter, over the exit
		arrive(FIELD, 24, 18, 150);
		choose(talk(HUNTER), 10);
		waitForScreen(75);
		// The exp gain is read from power. Only a change is checked, not its amount.
		final int exp = Globals.player.power;
		key(SOFT_LEFT); // "Hoan thanh"
		await("the letter quest done", 10, questState(0, 3));
		await("its exp", 5, () -> Globals.player.power != exp);
		choose(talk(HUNTER), 11); // "Mang truc": offered now
		waitForScreen(75);
		key(SOFT_LEFT);
		await("the shoots quest taken", 10, questState(1, 1));
		choose(talk(HUNTER), 11); // handing it in before the forest: a warning (10164 stage 4 sub 1)
		waitForScreen(75);
		key(SOFT_LEFT);
		top(11);
		// The refused hand-in leaves the second quest at 1 (taken).
		assertEquals(1, progress()[1]);
		key(FIRE);
		key(SOFT_RIGHT);
		openMenu(23018, 94);
		key(RIGHT); // walks to the grove in the forest
		await("the grove reached", 150, questState(1, 2));
		openMenu(23018, 94);
		key(RIGHT); // and back to the hunter
		arrive(FIELD, 24, 18, 150);
		choose(talk(HUNTER), 11);
		waitForScreen(75);
		key(SOFT_LEFT); // "Hoan thanh": the reward to choose (stage 2)
		top(37);
		key(FIRE);
		await("the shoots quest done", 10, questState(1, 3));
	}

	// ------------------------------------------------------------------ helpers

	static int tileX() {
		// tileX/tileY convert the player's world position to tiles. Every position check in this
		// class compares tiles.
		return WorldMap.worldToTileX(Globals.player.posX);
	}

	static int tileY() {
		return WorldMap.worldToTileY(Globals.player.posY);
	}

	static int mapId() {
		return WorldMap.getInstance().getMap().mapId;
	}

	static void await(String what, int seconds, GameHarness.Condition c) throws Exception {
		// The multiplication is done in long.
		waitFor(what, c, seconds * 1000L);
	}

	/** On map `map`, at (x, y) give or take a tile, the map loaded. */
	static void arrive(final int map, final int x, final int y, int seconds) throws Exception {
		// The map must be loaded and no window open. The player must be within one tile of (x, y)
		// with no path left, so a walk still in progress never counts as arrival.
		await("map " + map + " (" + x + "," + y + ")", seconds, () -> !GameCanvas.loading && screenId() == -1 && mapId() == map
				&& Math.abs(tileX() - x) <= 1 && Math.abs(tileY() - y) <= 1 && Globals.player.pathPoints == null);
		Thread.sleep(500);
	}

	static void tapTile(int x, int y) throws Exception {
		tap(WorldMap.getInstance().toScreenX(WorldMap.tileToWorldX(x)), WorldMap.getInstance().toScreenY(WorldMap.tileToWorldY(y)));
	}

	static Npc npc(int id) {
		ObjectList list = WorldMap.getInstance().getMap().objectList;
		// Every object in the map's list is cast to Npc. The method returns null while the NPC is
		// not in the list yet.
		for (int i = 0; i < list.size; i++) if (((Npc) list.get(i)).actorId == id) return (Npc) list.get(i);
		return null;
	}

	/** The NPC's place in the stand-in's list of the map (the order of 10140, which the in-map list and the way menu keep). */
	static int npcIndex(int id, int map) throws Exception {
		java.util.Map<?, ?> maps = (java.util.Map<?, ?>) stub("GameServer", "MAPS");
		// The MAPS keys are Short, so the id is cast to short before the lookup. A boxed Integer
		// would not find the entry.
		java.util.List<?> npcs = (java.util.List<?>) field(maps.get((short) map), "npcs");
		for (int i = 0; i < npcs.size(); i++) if (((Number) field(npcs.get(i), "objId")).intValue() == id) return i;
		throw new AssertionError("no NPC " + id);
	}

	/** Walks to the NPC (a tap in front of it) and talks (the fire key, unless the game talked by itself) until its dialog is open. */
	static NpcDialogState talk(int id) throws Exception {
		waitFor("NPC " + id, () -> npc(id) != null); // its map's NPC list (10140) may still be on the way
		final Npc n = npc(id);
		idle();
		// The target is the tile below the NPC. If the player already stands there, the NPC's own
		// tile is tapped instead. Example: NPC at (10,5), player elsewhere, tap (10,6); player at
		// (10,6), tap (10,5).
		final int x = WorldMap.worldToTileX(n.posX), y = WorldMap.worldToTileY(n.posY) + (tileX() == WorldMap.worldToTileX(n.posX)
				&& tileY() == WorldMap.worldToTileY(n.posY) + 1 ? 0 : 1); // in front of it; walking there focuses it
		tapTile(x, y);
		// Screen 24 means the dialog opened during the walk. The position check then does not
		// matter.
		await("next to " + n.name, 60, () -> screenId() == 24 || Globals.player.pathPoints == null && tileX() == x && tileY() == y);
		ticks(2); // the walk's end may have sent the talk by itself:
		awaitIdle();
		ticks(2); // its dialog is open by then
		// FIRE is pressed only when no dialog is open yet.
		if (screenId() != 24) key(FIRE);
		waitForScreen(24);
		await("the options", 10, () -> NpcDialogState.current.optionList.entries.size > 0);
		return NpcDialogState.current;
	}

	static void ticks(int n) throws Exception {
		final int t = GameScreen2.frameTick;
		await(n + " game ticks", 10, () -> GameScreen2.frameTick >= t + n);
	}

	/** The row of the dialog option with this id, -1 if not offered. */
	static int option(NpcDialogState d, int optId) {
		// Option ids are matched as text against the label each row maps to in optionTexts.
		for (int i = 0; i < d.optionList.entries.size; i++) if (("" + optId).equals(d.optionTexts.get(d.optionList.entries.get(i)))) return i;
		return -1;
	}

	/** Picks the dialog option with this id: a tap on its row, then the OK soft key. */
	static void choose(NpcDialogState d, int optId) throws Exception {
		assertTrue("option " + optId, option(d, optId) >= 0);
		select(d.optionList, option(d, optId));
		key(SOFT_LEFT);
	}

	/**
	 * Runs the selected row by a second tap on it, held until the game's toast answers, where a thumb on the row lies over
	 * the d-pad that the map draws under the menu.
	 */
	static void runOverThePad(SelectionList list, int row) throws Exception {
		int y = rowPoint(list, row)[1];
		for (String pad : new String[] {"topButton", "middleButton", "lowerButton", "bottomButton"}) {
			UiComponent b = (UiComponent) field(GameScreen2.getInstance(), pad);
			// The row's y has to fall in the half-open span [posY, posY + height) of one d-pad
			// button.
			if (y >= b.posY && y < b.posY + b.height) {
				hold(b.posX + b.width / 2, y, () -> UiManager.peekScreen() instanceof MessageBoxScreen);
				return;
			}
		}
		throw new AssertionError("no d-pad button beside row " + row);
	}

	/** The world view with no toast over it (a toast takes the next key or tap). */
	static void idle() throws Exception {
		await("the world view", 10, () -> UiManager.peekScreen() == null && screenId() == -1);
	}

	/** From the world view: the main menu (left soft key), then its button, until the screen it opens is up. */
	static void openMenu(int button, int screen) throws Exception {
		// At most three presses, each followed by a three-second wait for screen 23.
		for (int i = 0; screenId() != 23; i++) { // a toast that comes in takes the key press
			if (i == 3) throw new AssertionError("the main menu stays closed");
			idle();
			key(SOFT_LEFT);
			try {
				waitFor("the main menu", () -> screenId() == 23, 3000);
			} catch (AssertionError dropped) {
				// pressed again
			}
		}
		tapChild(button);
		waitForScreen(screen);
	}

	/** The world map: the main menu's "map" (screen 78), its tab 1 (10204). */
	static void worldMap() throws Exception {
		openMenu(23013, 78);
		key(RIGHT);
		await("the places", 10, () -> field(WorldMapScreen.getInstance(), "places") != null);
	}

	/** The in-map list (key 3): a tap on the row, the left soft key, then the action from the popup menu. */
	static void inMapList(int row, String action) throws Exception {
		idle();
		key('3');
		await("the in-map list", 10, () -> UiManager.getInstance().getCurrentScreen().getOverlay() instanceof InventoryScreen2);
		select(InventoryScreen2.getInstance().gridView, row);
		key(SOFT_LEFT);
		pick(action);
	}

	/** The stand-in's record of the character "Long" (its fields: x, y, mapId, exp ...). */
	static int serverRole(String field) {
		try {
			return ((Number) field(role("Long"), field)).intValue();
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** MapJobs' progress of the two quests for "Long": 0 none, 1 taken, 2 step done, 3 finished. */
	static int[] progress() throws Exception {
		int[] p = (int[]) ((java.util.Map<?, ?>) stub("MapJobs", "PROGRESS")).get(role("Long"));
		// A player with no entry reads as {0, 0}: neither quest taken.
		return p == null ? new int[2] : p;
	}

	static GameHarness.Condition questState(final int quest, final int state) {
		return () -> progress()[quest] == state;
	}
}
