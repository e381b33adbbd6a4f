package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 11: the character panel (screen 83, TalentScreen: menu key, "n.vat", then the header's tabs) and the bag,
 * against the stand-in server (stubs/CharacterJobs). The jobs run in order on one character, as a player would:
 * the herbs the bag jobs bring are what the production job makes potions of.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobsTest {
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
		waitFor("the attributes", () -> rows.getItemAt(4) != null && shown(p, 83013).equals("5"));
		int maxHp = Globals.player.maxHp, maxMp = Globals.player.maxMp;
		plus(rows, 0);
		plus(rows, 0); // Can cot +2
		assertEquals("3", shown(p, 83013));
		p.setFocus(rows);
		rows.setSelectedIndex(1);
		GameHarness.key(GameHarness.FIRE); // Linh luc: how many points
		NumberInputScreen n = (NumberInputScreen) top(12);
		GameHarness.key('9'); // more than the 3 free: the dialog keeps it to 3
		assertEquals("3", n.value);
		tap(n.leftButton);
		assertEquals("0", shown(p, 83013));
		GameHarness.key(GameHarness.FIRE); // no free point left: the client says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		dismiss();
		soft(p); // save
		tap(top(13).leftButton);
		waitFor("the new maximums", () -> Globals.player.maxHp == maxHp + 20 && Globals.player.maxMp == maxMp + 30);
		assertEquals("0", shown(p, 83013));
	}

	@Test
	public void b_assetsAndInfoPageThroughTheirLines() throws Exception {
		TalentScreen p = tab(1);
		waitFor("a second page of assets", () -> p.getChild(83077).enabled);
		tap(p.getChild(83077));
		waitFor("the first page arrow", () -> p.getChild(83015).enabled && !p.getChild(83077).enabled);
		tab(2);
		waitFor("a second page of info", () -> p.getChild(83086).enabled);
	}

	@Test
	public void c_bagUseEquipUnequipCheckAndDiscard() throws Exception {
		TalentScreen p = tab(3);
		ItemList bag = (ItemList) p.getChild(83038), gear = (ItemList) p.getChild(83034);
		waitFor("the bag", () -> count(SWIFT) == 2 && ItemStore.getInstance().getEquipped(0) != null);

		fire(p, bag, indexOf(SWIFT));
		pick("S\u1eed d\u1ee5ng"); // a charm: one goes, a timed state comes (tab 5)
		waitFor("one charm used", () -> count(SWIFT) == 1);
		fire(p, bag, indexOf(HP));
		pick("S\u1eed d\u1ee5ng"); // HP is full: the server refuses, the potions stay
		assertTrue(top(11) instanceof MessageBoxScreen);
		assertEquals(5, count(HP));

		fire(p, bag, indexOf(SWORD));
		pick("Trang b\u1ecb");
		waitFor("the sword worn", () -> ItemStore.getInstance().getEquipped(3) != null && count(SWORD) == 0);
		fire(p, gear, 0); // the cap, worn: checked with 10236
		pick("Ki\u1ec3m tra");
		assertEquals("M\u0169 v\u1ea3i", ((MessageScreen) top(86)).menu.items[0]);
		close();
		fire(p, gear, 0);
		pick("G\u1ee1 b\u1ecf");
		waitFor("the cap back in the bag", () -> ItemStore.getInstance().getEquipped(0) == null && count(CAP) == 1);

		fire(p, bag, indexOf(ROBE)); // in the bag: checked with 10224
		pick("Ki\u1ec3m tra");
		assertEquals("\u00c1o v\u1ea3i", ((MessageScreen) top(86)).menu.items[0]);
		close();
		fire(p, bag, indexOf(LETTER)); // a quest item: the server keeps it
		pick("V\u1ee9t b\u1ecf");
		tap(top(13).leftButton);
		assertTrue(top(11) instanceof MessageBoxScreen);
		assertEquals(1, count(LETTER));
		fire(p, bag, indexOf(PELT));
		pick("V\u1ee9t b\u1ecf");
		tap(top(13).leftButton);
		waitFor("the pelts on the ground", () -> count(PELT) == 0);
	}

	@Test
	public void d_openASubBagAndMoveGoodsInAndOut() throws Exception {
		TalentScreen p = tab(3);
		ItemList bag = (ItemList) p.getChild(83038);
		waitFor("the bag", () -> count(MP) == 3);
		fire(p, bag, indexOf(MP));
		pick("di \u0111\u00f4\u0323ng ");
		SelectionList bags = (SelectionList) p.getChild(83050);
		waitFor("the two bags listed", () -> bags.enabled && bags.entries.size == 2);
		bags.setSelectedIndex(1); // Tui da
		p.onCommand(1, bags);
		waitFor("the potions moved", () -> count(MP) == 0);

		fire(p, bag, indexOf(SACK));
		pick("M\u1edf"); // 10230: window 38 with the bun and the herbs
		BagScreen sub = (BagScreen) top(38);
		waitFor("two goods in it", () -> ItemStore.getInstance().getTempCount() == 2);
		int herbs = tempIndexOf(HERB);
		sub.setFocus(sub.bagGrid);
		sub.bagGrid.setSelectedIndex(herbs);
		GameHarness.key(GameHarness.SOFT_LEFT); // the goods' menu
		pick("di \u0111\u00f4\u0323ng ");
		waitFor("the window closed, the bag first in the list", () -> UiManager.findType38Screen() == null && bags.entries.size == 2);
		bags.setSelectedIndex(0); // "Tui do": back to the bag
		p.onCommand(1, bags);
		waitFor("six herbs in the bag", () -> count(HERB) == 6);
	}

	@Test
	public void e_pickUpADroppedPile() throws Exception {
		toWorld();
		PlayerCharacter me = Globals.player;
		tapGround(screenX(me) + 48, screenY(me)); // 3 tiles east, off the pelts dropped here: the piles of the map come into view
		waitFor("the wolf's pile", () -> Globals.imageCache.get("30001") != null);
		BattleActor pile = (BattleActor) Globals.imageCache.get("30001");
		tapGround(screenX(pile) + 64, screenY(pile)); // 4 tiles east of it
		waitFor("there", () -> me.pathPoints == null && Math.abs(me.posX - pile.posX - 64) < 8);
		for (int i = 0; i < 40 && BattleActor.focusedActor != pile; i++) GameHarness.key('9'); // the next thing in view
		assertTrue(BattleActor.focusedActor == pile);
		GameHarness.tap(screenX(pile), screenY(pile) - 20); // too far to reach: the client says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		dismiss();
		GameHarness.key(GameHarness.FIRE); // walks to it
		waitFor("next to it", () -> me.pathPoints == null && me.isWithinRange(pile.posX, pile.posY, 30));
		GameHarness.key(GameHarness.FIRE); // picks it up
		GameHarness.waitForScreen(76);
		BaseScreen loot = UiManager.getInstance().getCurrentScreen();
		tap(loot.leftButton); // the herbs
		waitFor("the herbs taken", () -> count(HERB) == 9);
		dismiss();
		tap(loot.getChild(76005)); // "Nhat het": the pelt, and the pile goes
		waitFor("the pile gone", () -> count(PELT) == 1 && Globals.imageCache.get("30001") == null);
	}

	@Test
	public void f_talentsLearnOneAndCheckOne() throws Exception {
		TalentScreen p = tab(4);
		ItemList tree = (ItemList) p.getChild(83044);
		waitFor("the trees", () -> tree.slots.length > 3 && tree.slots[0] != null);
		p.setFocus(tree);
		tree.setSelectedIndex(2); // Pha giap needs Lien tram: only "Kiem tra"
		soft(p);
		pick("Ki\u1ec3m tra");
		assertEquals("Ph\u00e1 gi\u00e1p", ((MessageScreen) top(86)).menu.items[0]);
		close();
		p.setFocus(tree);
		tree.setSelectedIndex(0);
		soft(p);
		pick("h\u1ecdc");
		tap(top(13).leftButton);
		waitFor("one point spent", () -> tree.slots[0].count == 1);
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
		titles.setSelectedIndex(2); // Luyen dan su: not earned yet, the server refuses
		soft(p);
		assertTrue(top(11) instanceof MessageBoxScreen);
		dismiss();
		Thread.sleep(500); // the list again
		titles.setSelectedIndex(3); // Hoc do, earned by learning a talent
		soft(p);
		waitFor("the title on", () -> Globals.player.titleId == 4);
	}

	@Test
	public void i_productionPagesRecipeAndMake() throws Exception {
		TalentScreen p = tab(7);
		ListBox recipes = (ListBox) p.getChild(83058);
		waitFor("page 1 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("1/2"));
		tap(p.getChild(83067));
		waitFor("page 2 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("2/2"));
		p.setFocus(recipes);
		recipes.setSelectedIndex(0); // Dan tang luc: needs alchemy level 2
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitForScreen(68);
		BaseScreen recipe = UiManager.getInstance().getCurrentScreen();
		tap(recipe.leftButton); // make: refused, alchemy is level 1
		waitFor("the failure", () -> ((TextLabel) recipe.getChild(68010)).text.startsWith("Ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i"));
		tap(recipe.rightButton);
		GameHarness.waitForScreen(83);
		tap(p.getChild(83066));
		waitFor("page 1 of 2", () -> ((TextLabel) p.getChild(83068)).text.startsWith("1/2"));
		p.setFocus(recipes);
		recipes.setSelectedIndex(0); // Binh mau nho x2 from 2 herbs
		GameHarness.key(GameHarness.FIRE);
		GameHarness.waitForScreen(68);
		int potions = count(HP), herbs = count(HERB);
		tap(UiManager.getInstance().getCurrentScreen().leftButton);
		waitFor("two potions more, two herbs less", () -> count(HP) == potions + 2 && count(HERB) == herbs - 2);
	}

	@Test
	public void j_gardenHarvestPlantCheckReclaimAndAbandon() throws Exception {
		TalentScreen p = tab(8);
		SelectionList plots = (SelectionList) p.getChild(83060);
		waitFor("two plots", () -> plots.entries.size == 2);
		territory(p, 0, "Gi\u00e0nh \u0111\u01b0\u1ee3c"); // plot 1 is ripe
		waitFor("three cabbages", () -> count(CABBAGE) == 3);
		territory(p, 0, "S\u1eed d\u1ee5ng"); // plant: the seeds of the bag in the item picker
		BaseScreen picker = top(36);
		ItemList seeds = (ItemList) picker.getChild(36004);
		waitFor("the seeds", () -> seeds.slots.length > 0 && seeds.slots[0] != null);
		tapCell(seeds, 0);
		tapCell(seeds, 0); // the second tap on a cell fires it
		waitFor("a seed planted", () -> count(SEED) == 3);
		territory(p, 0, "Gi\u00e0nh \u0111\u01b0\u1ee3c"); // it has just been sown: the server says it is not ripe
		assertTrue(top(11) instanceof MessageBoxScreen);
		dismiss();
		territory(p, 0, "Ki\u1ec3m tra");
		assertEquals("Ru\u1ed9ng 1", ((MessageScreen) top(86)).menu.items[0]);
		close();
		territory(p, 0, "Khai hoang");
		waitFor("three plots", () -> plots.entries.size == 3);
		territory(p, 2, "R\u1eddi kh\u1ecfi");
		waitFor("two plots again", () -> plots.entries.size == 2);
	}

	@Test
	public void k_achievementsPageAndDetail() throws Exception {
		TalentScreen p = tab(9);
		ListBox feats = (ListBox) p.getChild(83063);
		waitFor("page 1 of 2", () -> ((TextLabel) p.getChild(83080)).text.startsWith("1/2"));
		tap(p.getChild(83079));
		waitFor("page 2 of 2", () -> ((TextLabel) p.getChild(83080)).text.startsWith("2/2"));
		p.setFocus(feats);
		feats.setSelectedIndex(0); // Nha nong: done in the garden
		soft(p);
		assertEquals("Nh\u00e0 n\u00f4ng", ((MessageScreen) top(86)).menu.items[0]);
		close();
	}

	// ------------------------------------------------------------------ helpers

	/** The panel on tab t: from the world the menu key and "n.vat" (tab 0), then a tap on the tab's title in the header. */
	static TalentScreen tab(int t) throws Exception {
		if (GameHarness.screenId() != 83 || UiManager.peekScreen() != null) { // from the world, no window left open
			toWorld();
			GameHarness.key(GameHarness.SOFT_LEFT);
			GameHarness.waitForScreen(23);
			GameHarness.tapChild(23007);
			GameHarness.waitForScreen(83);
		}
		TalentScreen p = (TalentScreen) UiManager.getInstance().getCurrentScreen();
		waitFor("no request pending", () -> !UiManager.getInstance().hasValue());
		dismiss();
		Field f = TextTabBar.class.getDeclaredField("itemWidths");
		f.setAccessible(true);
		int[] widths = (int[]) f.get(p.menu);
		int x = p.menu.posX + 25 + p.menu.offsetX + widths[t] / 2;
		for (int i = 0; i < t; i++) x += widths[i];
		GameHarness.tap(x, p.menu.posY + p.menu.height / 2);
		waitFor("tab " + t, () -> p.menu.getSelectedIndex() == t && !UiManager.getInstance().hasValue());
		return p;
	}

	/** The '+' of an attribute row: the right one of its two icons (placed when the list is painted). */
	static void plus(ListBox rows, int row) throws Exception {
		paint();
		UiComponent r = rows.getItemAt(row);
		GameHarness.tap(r.posX + r.width - 20, r.posY + r.height / 2);
	}

	static void tapCell(ItemList grid, int i) throws Exception {
		int cell = grid.getCellWidth();
		GameHarness.tap(grid.posX + 5 + i % grid.columns * cell + cell / 2, grid.posY + 5 + i / grid.columns * cell + cell / 2);
	}

	/** Picks a garden plot and one of the actions the left soft key offers. */
	static void territory(TalentScreen p, int plot, String action) throws Exception {
		SelectionList plots = (SelectionList) p.getChild(83060);
		plots.setSelectedIndex(plot);
		soft(p);
		pick(action);
	}

	/** Closes the toasts (window 11), as a tap on them does. */
	static void dismiss() throws Exception {
		waitFor("no request pending", () -> !UiManager.getInstance().hasValue());
		Thread.sleep(600); // the toast of the last answer comes after its other packets
		while (UiManager.peekScreen() instanceof MessageBoxScreen) UiManager.removeScreen(UiManager.peekScreen());
	}

	/** The left soft key of the panel, once the toasts are gone. */
	static void soft(TalentScreen p) throws Exception {
		dismiss();
		waitFor("no menu open", () -> !UiManager.getInstance().isTopScreenType37()); // a picked menu goes on its next tick
		tap(p.leftButton);
	}

	/** Selects a cell and fires it with the left soft key, as a player picks a good and asks for its menu. */
	static void fire(TalentScreen p, ItemList grid, int index) throws Exception {
		p.setFocus(grid);
		grid.setSelectedIndex(index);
		soft(p);
	}

	/** A frame drawn as the display draws it: rows, icons and the camera get their places then. */
	static void paint() {
		GameCanvas.getInstance().paint(javax.microedition.lcdui.Image.createImage(640, 360).getGraphics());
	}

	static void tapGround(int x, int y) throws Exception {
		GameHarness.tap(x, y);
		Thread.sleep(300);
	}

	static int screenX(BattleActor a) {
		paint();
		return WorldMap.getInstance().getItemScreenX(a);
	}

	static int screenY(BattleActor a) {
		return WorldMap.getInstance().getItemScreenY(a);
	}

	static int tempIndexOf(int icon) {
		for (int i = 0; i < ItemStore.getInstance().getTempCount(); i++) if (ItemStore.getInstance().getTempItem(i).value == icon) return i;
		throw new AssertionError("no good with icon " + icon + " in the open bag");
	}
}
