package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 9 (jobs.md J8-J10), one player's session in order: walk (keys, taps, the traveller), the world map and its
 * path-finding, NPC talk, exits and the in-map list, quests. The stand-in's MapJobs plays the other side.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {
	static final int VILLAGE = 1, FIELD = 2, FOREST = 3, WOODCUTTER = 21, HUNTER = 22;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void a_walkWithKeysAndTapsWhileTheTravellerPasses() throws Exception {
		final int x0 = tileX(), y0 = tileY();
		GameHarness.key(GameHarness.RIGHT);
		GameHarness.key(GameHarness.RIGHT);
		await("walking right", 10, new GameHarness.Condition() {
			public boolean holds() {
				return tileX() > x0 && tileY() == y0 && serverRole("x") == tileX(); // the stop sent 10020
			}
		});
		tapTile(tileX() + 4, y0 + 3);
		arrive(VILLAGE, x0 + 6, y0 + 3, 15);
		await("the traveller in view", 40, new GameHarness.Condition() {
			public boolean holds() {
				return Globals.imageCache.get("980") != null;
			}
		});
		final BattleActor traveller = (BattleActor) Globals.imageCache.get("980");
		final int seen = traveller.posX + traveller.posY;
		await("the traveller walking", 5, new GameHarness.Condition() {
			public boolean holds() {
				return traveller.posX + traveller.posY != seen;
			}
		});
	}

	@Test
	public void b_worldMapTransferIsRefusedThenFindPathWalksThere() throws Exception {
		openMenu(23013); // "map": screen 78, tab 0 the in-map list
		GameHarness.key(GameHarness.RIGHT); // tab 1: the world map (10204)
		await("the places", 10, new GameHarness.Condition() {
			public boolean holds() throws Exception {
				return field(WorldMapScreen.getInstance(), "places") != null;
			}
		});
		GameHarness.key(GameHarness.UP); // the outskirts
		GameHarness.key(GameHarness.FIRE);
		GameHarness.key(GameHarness.DOWN);
		GameHarness.key(GameHarness.FIRE); // "Dua": never been there, refused with a warning
		await("the refusal", 10, topScreen(11));
		assertEquals(VILLAGE, mapId());
		GameHarness.key(GameHarness.FIRE); // closes the warning
		GameHarness.key(GameHarness.FIRE);
		GameHarness.key(GameHarness.FIRE); // "Tim duong": 10200, over the village's exit
		arrive(FIELD, 24, 15, 150);
	}

	@Test
	public void c_talkStoryBoxPagedWayAndTwoButtonFerry() throws Exception {
		NpcDialogState d = talk(HUNTER);
		choose(d, 40); // "Chuyen rung": an OK box (10143 kind 4 sub 2)
		await("the story box", 10, topScreen(11));
		GameHarness.key(GameHarness.FIRE); // OK -> 10143 [npc, 41] -> the dialog closes
		GameHarness.waitForScreen(-1);
		choose(talk(HUNTER), 20); // "Hoi duong": the paged menu 11224
		await("the paged menu", 10, new GameHarness.Condition() {
			public boolean holds() {
				return NpcDialogState.current != null && NpcDialogState.current.paged;
			}
		});
		pickRow(NpcDialogState.current, 0); // the village's row: its NPCs and exits
		pickRow(NpcDialogState.current, npcIndex(WOODCUTTER, VILLAGE)); // the woodcutter: 10200 across the field's exit
		arrive(VILLAGE, 27, 14, 150);
		choose(talk(WOODCUTTER), 30); // "Di Rung truc": two buttons (10143 kind 4 sub 3)
		await("the two buttons", 10, topScreen(13));
		tap(UiManager.peekScreen().leftButton);
		arrive(FOREST, 6, 15, 20);
	}

	@Test
	public void d_exitAndInMapTransfer() throws Exception {
		inMapList(0, 0); // the forest's exit, "Tim duong": walks into it, 10202 to the outskirts
		arrive(FIELD, 44, 15, 120);
		GameMap map = WorldMap.getInstance().getMap();
		inMapList(map.exitNames.length + npcIndex(HUNTER, FIELD), 1); // the hunter's row, "Dua": 10206 on the same map
		arrive(FIELD, 24, 17, 15);
	}

	@Test
	public void e_questsTakeFollowAndFinish() throws Exception {
		assertEquals(-1, option(talk(HUNTER), 11)); // "Mang truc" needs the letter quest first: not offered
		GameHarness.key(GameHarness.SOFT_RIGHT);
		openMenu(23013); // world map, "Dua" to the village (been there)
		GameHarness.key(GameHarness.RIGHT);
		Thread.sleep(1500);
		GameHarness.key(GameHarness.DOWN);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.key(GameHarness.DOWN);
		GameHarness.key(GameHarness.FIRE);
		arrive(VILLAGE, 10, 15, 20);
		choose(talk(WOODCUTTER), 10); // the letter quest's offer: quest panel 75
		GameHarness.waitForScreen(75);
		GameHarness.key(GameHarness.SOFT_LEFT); // "Nhan nhiem vu" -> 10164 -> 10161
		await("the letter quest taken", 10, questState(0, 1));
		assertEquals(2, npc(WOODCUTTER).npcType); // 10142: in progress at the giver
		openMenu(23018); // the quest menu (94)
		GameHarness.key(GameHarness.RIGHT); // tab 1 "Tim duong": to the hunter, over the exit
		arrive(FIELD, 24, 18, 150);
		choose(talk(HUNTER), 10);
		GameHarness.waitForScreen(75);
		final int exp = Globals.player.power;
		GameHarness.key(GameHarness.SOFT_LEFT); // "Hoan thanh"
		await("the letter quest done", 10, questState(0, 3));
		await("its exp", 5, new GameHarness.Condition() {
			public boolean holds() {
				return Globals.player.power != exp;
			}
		});
		choose(talk(HUNTER), 11); // "Mang truc": offered now
		GameHarness.waitForScreen(75);
		GameHarness.key(GameHarness.SOFT_LEFT);
		await("the shoots quest taken", 10, questState(1, 1));
		choose(talk(HUNTER), 11); // handing it in before the forest: a warning (10164 stage 4 sub 1)
		GameHarness.waitForScreen(75);
		GameHarness.key(GameHarness.SOFT_LEFT);
		await("the warning", 10, topScreen(11));
		assertEquals(1, progress()[1]);
		GameHarness.key(GameHarness.FIRE);
		GameHarness.key(GameHarness.SOFT_RIGHT);
		openMenu(23018);
		GameHarness.key(GameHarness.RIGHT); // walks to the grove in the forest
		await("the grove reached", 150, questState(1, 2));
		openMenu(23018);
		GameHarness.key(GameHarness.RIGHT); // and back to the hunter
		arrive(FIELD, 24, 18, 150);
		choose(talk(HUNTER), 11);
		GameHarness.waitForScreen(75);
		GameHarness.key(GameHarness.SOFT_LEFT); // "Hoan thanh": the reward to choose (stage 2)
		await("the reward menu", 10, topScreen(37));
		GameHarness.key(GameHarness.FIRE);
		await("the shoots quest done", 10, questState(1, 3));
	}

	// ------------------------------------------------------------------ helpers

	static int tileX() {
		return WorldMap.worldToTileX(Globals.player.posX);
	}

	static int tileY() {
		return WorldMap.worldToTileY(Globals.player.posY);
	}

	static int mapId() {
		return WorldMap.getInstance().getMap().mapId;
	}

	static void await(String what, int seconds, GameHarness.Condition c) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			try {
				if (c.holds()) return;
			} catch (Exception e) { // mid map change
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	static GameHarness.Condition topScreen(final int id) {
		return new GameHarness.Condition() {
			public boolean holds() {
				return UiManager.peekScreen() != null && UiManager.peekScreen().index / 1000 == id;
			}
		};
	}

	/** On map `map`, at (x, y) give or take a tile, the map loaded. */
	static void arrive(final int map, final int x, final int y, int seconds) throws Exception {
		await("map " + map + " (" + x + "," + y + ")", seconds, new GameHarness.Condition() {
			public boolean holds() {
				return !GameCanvas.loading && GameHarness.screenId() == -1 && mapId() == map && Math.abs(tileX() - x) <= 1 && Math.abs(tileY() - y) <= 1
						&& Globals.player.pathPoints == null;
			}
		});
		Thread.sleep(500);
	}

	static void tapTile(int x, int y) throws Exception {
		GameHarness.tap(WorldMap.getInstance().toScreenX(WorldMap.tileToWorldX(x)), WorldMap.getInstance().toScreenY(WorldMap.tileToWorldY(y)));
	}

	static Npc npc(int id) {
		ObjectList list = WorldMap.getInstance().getMap().objectList;
		for (int i = 0; i < list.size; i++) if (((Npc) list.get(i)).actorId == id) return (Npc) list.get(i);
		return null;
	}

	/** The NPC's place in the stand-in's list of the map (the order of 10140, which the in-map list and the way menu keep). */
	static int npcIndex(int id, int map) throws Exception {
		java.util.Map<?, ?> maps = (java.util.Map<?, ?>) stub("GameServer", "MAPS");
		java.util.List<?> npcs = (java.util.List<?>) field(maps.get((short) map), "npcs");
		for (int i = 0; i < npcs.size(); i++) if (((Number) field(npcs.get(i), "objId")).intValue() == id) return i;
		throw new AssertionError("no NPC " + id);
	}

	/** Walks to the NPC (a tap on it) and talks (the fire key) until its dialog is open. */
	static NpcDialogState talk(int id) throws Exception {
		GameHarness.waitFor("NPC " + id, () -> npc(id) != null); // its map's NPC list (10140) may still be on the way
		final Npc n = npc(id);
		idle();
		final int x = WorldMap.worldToTileX(n.posX), y = WorldMap.worldToTileY(n.posY) + (tileX() == WorldMap.worldToTileX(n.posX)
				&& tileY() == WorldMap.worldToTileY(n.posY) + 1 ? 0 : 1); // in front of it; walking there focuses it
		tapTile(x, y);
		await("next to " + n.name, 60, new GameHarness.Condition() {
			public boolean holds() {
				return GameHarness.screenId() == 24 || Globals.player.pathPoints == null && tileX() == x && tileY() == y;
			}
		});
		if (GameHarness.screenId() != 24) GameHarness.key(GameHarness.FIRE);
		GameHarness.waitForScreen(24);
		Thread.sleep(300);
		return NpcDialogState.current;
	}

	/** The row of the dialog option with this id, -1 if not offered. */
	static int option(NpcDialogState d, int optId) {
		for (int i = 0; i < d.optionList.entries.size; i++) if (("" + optId).equals(d.optionTexts.get(d.optionList.entries.get(i)))) return i;
		return -1;
	}

	/** Picks the dialog option with this id, as the arrow keys and the OK soft key do. */
	static void choose(NpcDialogState d, int optId) throws Exception {
		assertTrue("option " + optId, option(d, optId) >= 0);
		pickRow(d, option(d, optId));
	}

	static void pickRow(NpcDialogState d, int row) throws Exception {
		d.optionList.setSelectedIndex(row);
		GameHarness.key(GameHarness.SOFT_LEFT);
		Thread.sleep(500);
	}

	/** The world view with no toast over it (a toast takes the next key or tap). */
	static void idle() throws Exception {
		await("the world view", 10, new GameHarness.Condition() {
			public boolean holds() {
				return UiManager.peekScreen() == null && GameHarness.screenId() == -1;
			}
		});
	}

	/** From the world view: the main menu (left soft key), then its button. */
	static void openMenu(int button) throws Exception {
		for (int i = 0; i < 3 && GameHarness.screenId() != 23; i++) { // a toast that comes in drops the key press
			idle();
			GameHarness.key(GameHarness.SOFT_LEFT);
			Thread.sleep(1000);
		}
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(button);
		Thread.sleep(1500);
	}

	/** The in-map list (key 3): the row, then its action (0 "Tim duong", 1 "Dua") from the action menu. */
	static void inMapList(int row, int action) throws Exception {
		GameHarness.key('3');
		Thread.sleep(1000);
		InventoryScreen2.getInstance().gridView.setSelectedIndex(row);
		GameHarness.key(GameHarness.SOFT_LEFT);
		await("the actions", 5, topScreen(37));
		for (int i = 0; i < action; i++) GameHarness.key(GameHarness.DOWN);
		GameHarness.key(GameHarness.FIRE);
	}

	/** The stand-in's record of the character "Long" (its fields: x, y, mapId, exp ...). */
	static int serverRole(String field) {
		try {
			return ((Number) field(role("Long"), field)).intValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** MapJobs' progress of the two quests for "Long": 0 none, 1 taken, 2 step done, 3 finished. */
	static int[] progress() throws Exception {
		java.lang.reflect.Method find = Class.forName("GameServer").getDeclaredMethod("findRoleByName", String.class);
		find.setAccessible(true);
		java.util.Map<?, ?> all = (java.util.Map<?, ?>) stub("MapJobs", "PROGRESS");
		int[] p = (int[]) all.get(find.invoke(null, "Long"));
		return p == null ? new int[2] : p;
	}

	static GameHarness.Condition questState(final int quest, final int state) {
		return new GameHarness.Condition() {
			public boolean holds() throws Exception {
				return progress()[quest] == state;
			}
		};
	}
}
