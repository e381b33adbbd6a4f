package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character panel (screen 83, TalentScreen: menu key, "n.vat", then the header's tabs) and the bag,
 * against the stand-in server (stubs/CharacterJobs). The jobs run in order on one character, as a player would:
 * the herbs the bag jobs bring are what the production job makes potions of. Each job starts from wherever the last
 * one left the game and reaches its tab by taps and keys, as a user does (tab()).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {
	/**
	 * For example, HP 801 is goods id 101.
	 */
	static final int HP = 801, MP = 802, BUN = 803, SWORD = 1003, PELT = 1002, LETTER = 1001, SACK = 1101, LEATHER_SACK = 1102,
			SEED = 1103, CABBAGE = 1104, HERB = 1105, SWIFT = 1106, CAP = 1107, ROBE = 1108; // icons: 700 + goods id

	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void a_attributesSpendFreePointsAndSave() throws Exception {
		TalentScreen p = tab(0);
		ListBox rows = (ListBox) p.getChild(83011);
		// The 5 free points shown at 83013 before any is spent.
		waitFor("the attributes", () -> rows.getItemAt(4) != null && shown(p, 83013).equals("5"));
		int maxHp = Globals.player.maxHp, maxMp = Globals.player.maxMp;
		// Each '+' takes one point, from 5 to 4 and then to 3.
		plus(p, rows, "4");
		plus(p, rows, "3"); // Can cot +2
		select(rows, 1);
		until("the number dialog", () -> UiManager.peekScreen() instanceof NumberInputScreen, () -> key(FIRE)); // Linh luc: how many points
		NumberInputScreen n = (NumberInputScreen) UiManager.peekScreen();
		until("3 points asked for", () -> n.value.equals("3"), () -> key('9')); // more than the 3 free: the dialog keeps it to 3
		until("no point left", () -> shown(p, 83013).equals("0"), () -> tap(n.leftButton));
		until("a toast", () -> UiManager.peekScreen() instanceof MessageBoxScreen, () -> key(FIRE)); // no free point left: the client says so
		closeToast();
		soft(p); // save
		yes();
		// The maximums rise by 20 and 30 after the 2 points in the first row and the 3 in the
		// second.
		waitFor("the new maximums", () -> Globals.player.maxHp == maxHp + 20 && Globals.player.maxMp == maxMp + 30);
		closeToast();
		assertEquals("0", shown(p, 83013));
	}

	@Test
	public void b_assetsAndInfoPageThroughTheirLines() throws Exception {
		TalentScreen p = tab(1);
		waitFor("a second page of assets", () -> p.getChild(83077).enabled);
		until("the first page arrow", () -> p.getChild(83015).enabled && !p.getChild(83077).enabled, () -> tap(p.getChild(83077)));
		tab(2);
		waitFor("a second page of info", () -> p.getChild(83086).enabled);
	}

	@Test
	public void c_bagUseEquipUnequipCheckAndDiscard() throws Exception {
		TalentScreen p = tab(3);
		ItemList bag = (ItemList) p.getChild(83038), gear = (ItemList) p.getChild(83034);
		// Two charms and a worn cap are the starting state the checks below count from.
		waitFor("the bag", () -> count(SWIFT) == 2 && ItemStore.getInstance().getEquipped(0) != null);

		menu(p, bag, indexOf(SWIFT));
		pick("S\u1eed d\u1ee5ng"); // a charm: one goes, a timed state comes (tab 5)
		waitFor("one charm used", () -> count(SWIFT) == 1);
		closeToast();
		menu(p, bag, indexOf(HP));
		pick("S\u1eed d\u1ee5ng"); // HP is full: the server refuses, the potions stay
		closeToast();
		// The 5 potions the bag starts with are untouched.
		assertEquals(5, count(HP));

		menu(p, bag, indexOf(SWORD));
		pick("Trang b\u1ecb");
		waitFor("the sword worn", () -> ItemStore.getInstance().getEquipped(3) != null && count(SWORD) == 0);
		closeToast();
		menu(p, gear, 0); // the cap, worn: checked with 10236
		pick("Ki\u1ec3m tra");
		assertEquals("M\u0169 v\u1ea3i", checked());
		menu(p, gear, 0);
		pick("G\u1ee1 b\u1ecf");
		waitFor("the cap back in the bag", () -> ItemStore.getInstance().getEquipped(0) == null && count(CAP) == 1);
		closeToast();

		menu(p, bag, indexOf(ROBE)); // in the bag: checked with 10224
		pick("Ki\u1ec3m tra");
		assertEquals("\u00c1o v\u1ea3i", checked());
		menu(p, bag, indexOf(LETTER)); // a quest item: the server keeps it
		pick("V\u1ee9t b\u1ecf");
		yes();
		closeToast();
		assertEquals(1, count(LETTER));
		menu(p, bag, indexOf(PELT));
		pick("V\u1ee9t b\u1ecf");
		yes();
		waitFor("the pelts on the ground", () -> count(PELT) == 0);
		closeToast();
	}

	@Test
	public void d_openASubBagAndMoveGoodsInAndOut() throws Exception {
		TalentScreen p = tab(3);
		ItemList bag = (ItemList) p.getChild(83038);
		waitFor("the bag", () -> count(MP) == 3);
		menu(p, bag, indexOf(MP));
		// The label is matched exactly as it stands, trailing space included.
		pick("di \u0111\u00f4\u0323ng ");
		SelectionList bags = (SelectionList) p.getChild(83050);
		waitFor("the two bags listed", () -> bags.enabled && bags.entries.size == 2);
		until("Tui da selected", () -> selected(bags) == 1, () -> key(DOWN)); // the list has the keys
		until("the potions moved", () -> count(MP) == 0, () -> key(FIRE));
		closeToast();

		menu(p, bag, indexOf(SACK));
		pick("M\u1edf"); // 10230: window 38 with the buns and the herbs
		BagScreen sub = (BagScreen) top(38);
		waitFor("two goods in it", () -> ItemStore.getInstance().getTempCount() == 2);
		select(sub.bagGrid, tempIndexOf(BUN));
		until("the goods' menu", () -> UiManager.peekScreen() instanceof PathMenu, () -> key(SOFT_LEFT));
		pick("V\u1ee9t b\u1ecf"); // the good looked up in the open bag, 10227 goes out
		yes();
		waitFor("the buns on the ground", () -> ItemStore.getInstance().getTempCount() == 1);
		closeToast();
		select(sub.bagGrid, tempIndexOf(HERB));
		until("the goods' menu", () -> UiManager.peekScreen() instanceof PathMenu, () -> key(SOFT_LEFT));
		pick("di \u0111\u00f4\u0323ng ");
		waitFor("the window closed, the bag first in the list", () -> UiManager.findType38Screen() == null && bags.entries.size == 2);
		run(bags, 0, "six herbs in the bag", () -> count(HERB) == 6); // "Tui do" (the list lies on its frame, takes the taps)
		closeToast();
	}

	@Test
	public void e_pickUpADroppedPile() throws Exception {
		world();
		PlayerCharacter me = Globals.player;
		// 48 px is 3 tiles at 16 px a tile.
		walk(screenX(me) + 48, screenY(me), "the wolf's pile", () -> Globals.imageCache.get("30001") != null); // 3 tiles east, off the goods dropped here: the piles of the map come into view
		BattleActor pile = (BattleActor) Globals.imageCache.get("30001");
		// The walk counts as done when the player stands still within 8 px of the point 64 px (4
		// tiles) east of the pile.
		walk(screenX(pile) + 64, screenY(pile), "there", () -> me.pathPoints == null && Math.abs(me.posX - pile.posX - 64) < 8); // 4 tiles east of it
		// At most 40 presses to move the focus along.
		for (int i = 0; i < 40 && BattleActor.focusedActor != pile; i++) key('9'); // the next thing in view
		assertTrue(BattleActor.focusedActor == pile);
		until("a toast", () -> UiManager.peekScreen() instanceof MessageBoxScreen, () -> tap(screenX(pile), screenY(pile) - 20)); // too far to reach: the client says so
		closeToast();
		// Three FIRE presses at most. A walk, the loot screen 76 or a request under way shows that
		// the key was taken.
		for (int i = 0; me.pathPoints == null && screenId() != 76 && !UiManager.getInstance().hasValue(); i++) {
			if (i == 3) throw new AssertionError("no walk to the pile");
			key(FIRE); // walks to it and picks it up there (again if the game lost the key)
		}
		BaseScreen loot = screen(76);
		int herbs = count(HERB), pelts = count(PELT);
		// The left button takes the herbs, and the pile holds 3 of them.
		until("the herbs taken", () -> count(HERB) == herbs + 3, () -> tap(loot.leftButton));
		closeToast();
		until("the pile gone", () -> count(PELT) == pelts + 1 && Globals.imageCache.get("30001") == null, () -> tap(loot.getChild(76005))); // "Nhat het": the pelt
	}

	@Test
	public void f_talentsLearnOneAndCheckOne() throws Exception {
		TalentScreen p = tab(4);
		ItemList tree = (ItemList) p.getChild(83044);
		waitFor("the trees", () -> tree.slots.length > 3 && tree.slots[0] != null);
		select(tree, 2); // Pha giap needs Lien tram: only "Kiem tra"
		soft(p);
		pick("Ki\u1ec3m tra");
		assertEquals("Ph\u00e1 gi\u00e1p", checked());
		select(tree, 0);
		soft(p);
		pick("h\u1ecdc");
		yes();
		waitFor("one point spent", () -> tree.slots[0].count == 1);
		closeToast();
	}

	@Test
	public void g_statesListTheCharm() throws Exception {
		TalentScreen p = tab(5);
		ListBox rows = (ListBox) p.getChild(83049);
		waitFor("newbie protection and the charm", () -> rows.getItemAt(1) != null);
	}

	@Test
	public void h_titlesUseOne() throws Exception {
		TalentScreen p = tab(6);
		SelectionList titles = (SelectionList) p.getChild(83051);
		waitFor("four titles", () -> titles.entries.size == 4);
		select(titles, 2); // Luyen dan su: not earned yet, the server refuses
		soft(p);
		closeToast();
		select(titles, 3); // Hoc do, earned by learning a talent
		soft(p);
		waitFor("the title on", () -> Globals.player.titleId == 4);
		closeToast();
	}

	@Test
	public void i_productionPagesRecipeAndMake() throws Exception {
		TalentScreen p = tab(7);
		ListBox recipes = (ListBox) p.getChild(83058);
		waitFor("page 1 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("1/2"));
		until("page 2 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("2/2"), () -> tap(p.getChild(83067)));
		run(recipes, 0, "the recipe", () -> screenId() == 68); // Dan tang luc: needs alchemy level 2
		BaseScreen recipe = screen(68);
		until("the failure", () -> ((TextLabel) recipe.getChild(68010)).text.startsWith("Ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i"),
				() -> tap(recipe.leftButton)); // make: refused, alchemy is level 1
		until("the panel", () -> screenId() == 83, () -> tap(recipe.rightButton));
		until("page 1 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("1/2"), () -> tap(p.getChild(83066)));
		run(recipes, 0, "the recipe", () -> screenId() == 68); // Binh mau nho x2 from 2 herbs
		int potions = count(HP), herbs = count(HERB);
		BaseScreen make = screen(68);
		// One make turns 2 herbs into 2 potions.
		until("two potions more, two herbs less", () -> count(HP) == potions + 2 && count(HERB) == herbs - 2, () -> tap(make.leftButton));
	}

	@Test
	public void j_gardenHarvestPlantCheckReclaimAndAbandon() throws Exception {
		TalentScreen p = tab(8);
		SelectionList plots = (SelectionList) p.getChild(83060);
		waitFor("two plots", () -> plots.entries.size == 2);
		territory(p, 0, "Gi\u00e0nh \u0111\u01b0\u1ee3c"); // plot 1 is ripe
		waitFor("three cabbages", () -> count(CABBAGE) == 3);
		closeToast();
		territory(p, 0, "S\u1eed d\u1ee5ng"); // plant: the seeds of the bag in the item picker
		ItemList seeds = (ItemList) top(36).getChild(36004);
		waitFor("the seeds", () -> seeds.slots.length > 0 && seeds.slots[0] != null);
		run(seeds, 0, "a seed planted", () -> count(SEED) == 3);
		closeToast();
		territory(p, 0, "Gi\u00e0nh \u0111\u01b0\u1ee3c"); // it has just been sown: the server says it is not ripe
		closeToast();
		territory(p, 0, "Ki\u1ec3m tra");
		assertEquals("Ru\u1ed9ng 1", checked());
		territory(p, 0, "Khai hoang");
		waitFor("three plots", () -> plots.entries.size == 3);
		closeToast();
		territory(p, 2, "R\u1eddi kh\u1ecfi");
		waitFor("two plots again", () -> plots.entries.size == 2);
		closeToast();
	}

	@Test
	public void k_achievementsPageAndDetail() throws Exception {
		TalentScreen p = tab(9);
		ListBox feats = (ListBox) p.getChild(83063);
		waitFor("page 1 of 2", () -> ((TextLabel) p.getChild(83080)).text.startsWith("1/2"));
		until("page 2 of 2", () -> ((TextLabel) p.getChild(83080)).text.startsWith("2/2"), () -> tap(p.getChild(83079)));
		run(feats, 0, "the feat's info", () -> UiManager.peekScreen() instanceof MessageScreen); // Nha nong: done in the garden
		assertEquals("Nh\u00e0 n\u00f4ng", checked());
	}

	@Test
	public void l_anEmptyAchievementCategoryThenTheLeftSoftKey() throws Exception {
		TalentScreen p = tab(9);
		ListBox feats = (ListBox) p.getChild(83063);
		runRow(p.getChild(83059), 1); // a category with no feats
		waitFor("no feat listed", () -> feats.getItemCount() == 0 && !UiManager.getInstance().hasValue());
		key(SOFT_LEFT);
		int tick = GameScreen2.frameTick;
		// More than 2 frames later shows that the soft key left the game running.
		waitFor("the game going on", () -> GameScreen2.frameTick > tick + 2);
	}

	@Test
	public void m_aRowTappedAfterTheListScrolled() throws Exception {
		TalentScreen p = tab(0);
		ListBox rows = (ListBox) p.getChild(83011);
		select(rows, 4); // the keys scroll the first row out of view
		int[] first = rowPoint(rows, 1);
		tap(first[0], first[1]);
		// The tap must hit row 1 at its scrolled place, not where it was first drawn.
		assertEquals(1, rows.selectedIndex);
	}

	@Test
	public void n_warehousePutInFromABagOpenedInTheBag() throws Exception {
		world();
		Npc keeper = mapNpc(13);
		walk(screenX(keeper) + 32, screenY(keeper), "the storekeeper near", () -> Globals.player.pathPoints == null);
		NpcDialogState d = talk(13);
		fire(d, d.optionList, 0);
		WarehouseScreen store = (WarehouseScreen) screen(65);
		ItemList bag = (ItemList) store.getChild(65009);
		waitFor("the bag", () -> bag.getItemIdAt(indexOf(LEATHER_SACK)) > 0);
		int stored = stored(store, MP);
		fire(store, bag, indexOf(LEATHER_SACK)); // the MP potions that d moved into it
		pick("M\u1edf");
		BagScreen sack = (BagScreen) top(38);
		waitFor("the potions in it", () -> ItemStore.getInstance().getTempCount() > 0);
		fire(sack, sack.bagGrid, tempIndexOf(MP));
		pick("g\u1eedi v\u00e0o");
		NumberInputScreen n = (NumberInputScreen) top(12);
		EconomyJobsTest.typeQuantity(n, "2");
		tap(n.leftButton);
		// The sack held 3 potions. 2 go to the warehouse, and grade holds the 1 left.
		waitFor("two potions stored, one left in the open bag", () -> ItemStore.getInstance().getTempItem(tempIndexOf(MP)).grade == 1 && stored(store, MP) == stored + 2);
	}

	// ------------------------------------------------------------------ helpers
	// Each input that moves the job on is given again while its effect does not show (GameHarness.until).

	/**
	 * The panel on tab t, from wherever the last job left the game: toasts closed, windows and other screens left with
	 * the right soft key, from the world the menu key and "n.vat" (tab 0), then a tap on the tab's title. Tab 3 waits for
	 * the bag sent again, which comes after the answer that ends the request.
	 */
	static TalentScreen tab(int t) throws Exception {
		// At most 12 steps, one key, tap or toast at a time, until the panel is on top with no
		// window over it.
		for (int i = 0; screenId() != 83 || UiManager.peekScreen() != null; i++) {
			if (i == 12) throw new AssertionError("no way to the panel from screen " + screenId() + ", window " + UiManager.peekScreen());
			waitFor("no map loading", () -> !GameCanvas.loading);
			if (UiManager.peekScreen() instanceof MessageBoxScreen) closeToast();
			else if (UiManager.peekScreen() != null || screenId() != -1 && screenId() != 23) key(SOFT_RIGHT);
			else if (screenId() == -1) key(SOFT_LEFT);
			else tapChild(23007);
		}
		TalentScreen p = (TalentScreen) UiManager.getInstance().getCurrentScreen();
		// Only a switch to tab 3 waits for the bag to be sent again.
		boolean switched = p.menu.getSelectedIndex() != t;
		// A new object in the first bag slot shows that the bag was sent again.
		Object bag = ItemStore.getInstance().getBagItem(0);
		for (int i = 0; p.menu.getSelectedIndex() != t; i++) {
			if (i == 3) throw new AssertionError("tab " + t + " stays unselected");
			GameHarness.tab(p, t);
		}
		waitFor("tab " + t, () -> !UiManager.getInstance().hasValue() && (t != 3 || !switched || ItemStore.getInstance().getBagItem(0) != bag));
		return p;
	}

	/** Back to the world: toasts closed, windows and screens left with the right soft key. */
	static void world() throws Exception {
		for (int i = 0; screenId() != -1 || UiManager.peekScreen() != null; i++) {
			if (i == 12) throw new AssertionError("no way to the world from screen " + screenId());
			if (UiManager.peekScreen() instanceof MessageBoxScreen) closeToast();
			else key(SOFT_RIGHT);
		}
	}

	/** The '+' of the first attribute row: the right one of its two icons (placed when the list is painted). */
	static void plus(TalentScreen p, ListBox rows, String left) throws Exception {
		until(left + " points left", () -> shown(p, 83013).equals(left), () -> {
			// Places are set only when a frame is painted, so each try paints first.
			paint();
			UiComponent r = rows.getItemAt(0);
			// The '+' icon lies 20 px in from the row's right edge, at half its height.
			tap(r.posX + r.width - 20, r.posY + r.height / 2);
		});
	}

	/** Runs row (or cell) i of a list by taps: a tap selects a row, a tap on the selected one runs it. */
	static void run(UiComponent list, int i, String what, Condition done) throws Exception {
		until(what, done, () -> {
			paint();
			// A tap on an unselected row only selects it. So the row is selected first, and the
			// tap then runs it.
			if (selected(list) != i) select(list, i);
			int[] at = rowPoint(list, i);
			tap(at[0], at[1]);
		});
	}

	/** Picks a garden plot and one of the actions the left soft key offers. */
	static void territory(TalentScreen p, int plot, String action) throws Exception {
		select(p.getChild(83060), plot);
		soft(p);
		pick(action);
	}

	/** The left soft key of the panel, once no window is left on top: a menu, a question or a toast comes. */
	static void soft(TalentScreen p) throws Exception {
		waitFor("no window", () -> UiManager.peekScreen() == null);
		until("a window", () -> UiManager.peekScreen() != null, () -> tap(p.leftButton));
	}

	/** Selects a cell by taps and asks for its goods' menu with the left soft key. */
	static void menu(TalentScreen p, ItemList grid, int index) throws Exception {
		waitFor("no window", () -> UiManager.peekScreen() == null);
		select(grid, index);
		soft(p);
	}

	/** Picks an entry of the popup menu (GameHarness.pick). */
	static void pick(String label) throws Exception {
		BaseScreen m = top(37);
		// Repeats until the popup menu is no longer on top.
		until(label, () -> UiManager.peekScreen() != m, () -> GameHarness.pick(label));
	}

	/** Yes to the question (window 13). */
	static void yes() throws Exception {
		BaseScreen q = top(13);
		until("the answer", () -> UiManager.peekScreen() != q, () -> tap(q.leftButton));
	}

	/** The title of the info window (86) a check opens; its right soft key closes it. */
	static String checked() throws Exception {
		BaseScreen info = top(86);
		// Read before the window closes.
		String title = info.menu.items[0];
		until("the info closed", () -> UiManager.peekScreen() != info, () -> key(SOFT_RIGHT));
		return title;
	}

	/** A frame drawn as the display draws it: rows, icons and the camera get their places then. */
	static void paint() {
		// The image is only a surface for the paint and is thrown away.
		GameCanvas.getInstance().paint(javax.microedition.lcdui.Image.createImage(640, 360).getGraphics());
	}

	/** Taps the ground and waits for the walk's effect; a tap the game lost (no walk began) is given again. */
	static void walk(int x, int y, String what, Condition done) throws Exception {
		PlayerCharacter me = Globals.player;
		waitFor("the last walk's end", () -> me.pathPoints == null);
		int x0 = me.posX, y0 = me.posY;
		// A walk begun or a step taken shows the tap was taken; 3 taps at most.
		for (int i = 0; me.pathPoints == null && me.posX == x0 && me.posY == y0; i++) {
			if (i == 3) throw new AssertionError("no walk toward " + what);
			tap(x, y);
		}
		waitFor(what, done);
	}

	static int screenX(BattleActor a) {
		// Painted first, because screen places are set by a paint.
		paint();
		return WorldMap.getInstance().getItemScreenX(a);
	}

	static int screenY(BattleActor a) {
		return WorldMap.getInstance().getItemScreenY(a);
	}

	/** How many of the good the warehouse holds. */
	static int stored(WarehouseScreen store, int icon) throws Exception {
		ObjectList cards = (ObjectList) field(store, "cardList");
		int n = 0;
		// grade holds a card's count, and cards of the same good add up.
		for (int i = 0; i < cards.size; i++) if (((Item) cards.get(i)).value == icon) n += ((Item) cards.get(i)).grade;
		return n;
	}

	static int tempIndexOf(int icon) {
		for (int i = 0; i < ItemStore.getInstance().getTempCount(); i++) if (ItemStore.getInstance().getTempItem(i).value == icon) return i;
		// A good that is missing fails the job here rather than giving an index of -1.
		throw new AssertionError("no good with icon " + icon + " in the open bag");
	}
}
