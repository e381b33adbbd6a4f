package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pet jobs against the stand-in server (stubs/PetJobs). The main menu's "PET" opens screen 93 (menu group 1):
 * tab 0 lists the pets (Tieu Ho and Bach Ho, tigers; Hoa Phuong, a phoenix), tab 1 the stand-in market, tab 2 the mounts,
 * tab 3 my stand-ins; pet storage is "Kho PET" of the VIP menu (page 2 of the main menu). Each job goes through the
 * screens' own commands, as taps and keys give them.
 */
public class PetJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void givePointsSaveThemThenNoneAreLeft() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Ph\u1ed1i \u0111i\u1ec3m");
		CharacterScreen c = (CharacterScreen) screen(81);
		ListBox stats = (ListBox) c.getChild(81012);
		waitFor("the points page", () -> stats.getItemAt(4) != null && !number(c, 81015).equals("0"));
		// These are the free points and the strength before any point is given.
		final int free = Integer.parseInt(number(c, 81015)), strength = (Integer) field(stats.getItemAt(2), "value");
		IconTextItem row = (IconTextItem) stats.getItemAt(2);
		// The tap lands four pixels inside the second icon's corner.
		tap((Integer) field(row, "secondIconX") + 4, (Integer) field(row, "secondIconY") + 4); // row 2's "+"
		// The selection must also be on row 2, because the next fire acts on that row.
		waitFor("a point given", () -> number(c, 81015).equals("" + (free - 1)) && stats.getSelectedIndex() == 2);
		fire(c, stats, 2); // a number of points: the rest
		NumberInputScreen n = (NumberInputScreen) top(12);
		tap(n.numberField);
		fillForm("" + (free - 1));
		tap(n.leftButton);
		waitFor("all given", () -> number(c, 81015).equals("0"));
		tap(c.leftButton); // save: "keep them?"
		tap(top(13).leftButton);
		// One point went by the tap and free - 1 by the number. With 5 free, the saved strength
		// rises by 5.
		waitFor("saved", () -> (Integer) field(stats.getItemAt(2), "value") == strength + free);
		message(); // "N points given"
		fire(c, stats, 0); // no points left: the client says so
		message();
	}

	@Test
	public void petInfoGearEquipCheckTakeOffAndRating() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Th\u00f4ng tin");
		CharacterScreen c = (CharacterScreen) screen(81);
		ItemList gear = (ItemList) c.getChild(81023), bag = (ItemList) c.getChild(81030);
		waitFor("the info page", () -> c.currentTab == 1);
		fire(c, gear, 2); // the collar: no collar in the bag, the client says so
		message();
		fire(c, gear, 0); // the weapon: the two weapons in the bag
		waitFor("the bag's weapons", () -> bag.getItemIdAt(1) > 0);
		fire(c, bag, 1);
		pick("Trang b\u1ecb");
		waitFor("the claw worn", () -> gear.getItemIdAt(0) > 0);
		fire(c, gear, 0);
		pick("Ki\u1ec3m tra");
		tap(top(86).rightButton);
		waitFor("the check closed", () -> UiManager.peekScreen() == null);
		fire(c, gear, 0);
		pick("Th\u00e1o ra");
		waitFor("the claw off", () -> gear.getItemIdAt(0) <= 0);
		tab(c, 2);
		waitFor("the rating page", () -> c.currentTab == 2);
	}

	@Test
	public void refineTwoPetsAfterGoingWithoutTheSubPet() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Luy\u1ec7n h\u00f3a");
		PetBreedScreen refine = (PetBreedScreen) screen(77);
		addPet(refine, 77003, 0); // the main slot opens the pet picker
		waitFor("the main pet", () -> label(refine, 77022).equals("Ti\u1ec3u H\u1ed5"));
		fireChild(refine, 77007); // go without a sub pet: the client refuses
		message(); // "Moi them pet phu"
		addPet(refine, 77004, 1); // Hoa Phuong, a phoenix: the server refuses it
		message();
		addPet(refine, 77004, 0); // Bach Ho, the other tiger
		waitFor("the sub pet", () -> label(refine, 77027).equals("B\u1ea1ch H\u1ed5"));
		fireChild(refine, 77007);
		waitFor("the world", () -> screenId() == -1);
		assertTrue(rowOf(petMenu(0), "B\u1ea1ch H\u1ed5") < 0);
	}

	@Test
	public void breedWithAnotherPlayersPet() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Sinh s\u1ea3n");
		PetBreedScreen breed = (PetBreedScreen) screen(77);
		fireChild(breed, 77007); // breed before putting a pet in: the server refuses
		message();
		addPet(breed, 77003, 0);
		waitFor("Phung's white tiger", () -> label(breed, 77027).equals("B\u1ea1ch H\u1ed5")); // the partner's female tiger
		fireChild(breed, 77007);
		waitFor("the world", () -> screenId() == -1);
		assertTrue(rowOf(petMenu(0), "Ti\u1ec3u H\u1ed5 con") >= 0);
	}

	@Test
	public void standInMarketCheckBuyAndRenew() throws Exception {
		ShopScreen2 s = petMenu(1);
		ListBox offers = (ListBox) s.getChild(93006);
		waitFor("the offers", () -> offers.getItemAt(3) != null);
		fire(s, offers, 0);
		pick("Ki\u1ec3m tra");
		tap(top(86).rightButton);
		waitFor("the check closed", () -> UiManager.peekScreen() == null);
		// lastTileX and speed are read here as the copper and yuanbao balances. The buy must lower
		// the first, and the renewal must lower the second by 10.
		int copper = Globals.player.lastTileX, yuanbao = Globals.player.speed;
		fire(s, offers, 0);
		pick("Mua");
		// A purchase removes one offer, taking the list from four rows to three.
		waitFor("three offers left", () -> offers.getItemAt(3) == null && Globals.player.lastTileX < copper);
		message();
		fireChild(s, 93008); // renew the market for 10 yuanbao
		waitFor("four offers again", () -> offers.getItemAt(3) != null && Globals.player.speed == yuanbao - 10);
	}

	@Test
	public void myStandInsTopUpTrainSupportTakeExpAndSendBack() throws Exception {
		ShopScreen2 s = petMenu(3);
		ListBox mine = (ListBox) s.getChild(93014);
		waitFor("my stand-ins", () -> mine.getItemAt(1) != null);
		standIn(s, 1, "T\u1ef1 \u0111\u1ed9ng tu luy\u1ec7n"); // Huyen Than has no paid time: the server says so
		message();
		standIn(s, 1, "N\u1ea1p");
		NumberInputScreen n = (NumberInputScreen) top(12);
		tap(n.numberField);
		fillForm("2");
		tap(n.leftButton);
		message(); // "2 hours"
		standIn(s, 1, "T\u1ef1 \u0111\u1ed9ng tu luy\u1ec7n");
		message();
		standIn(s, 1, "B\u1ea1n \u0111\u01b0\u1ee3c chu c\u1ea5p"); // the friends to ask: Phung
		SelectionList friends = (SelectionList) s.getChild(93016);
		waitFor("the friends", () -> friends.enabled && friends.getItemCount() > 0);
		fire(s, friends, 0);
		message(); // "Phung supports Huyen Than"
		Thread.sleep(1500); // a second of training at least: the stand-in gains its experience by the second
		int exp = Globals.player.power;
		standIn(s, 1, "L\u1ea5y kinh nghi\u1ec7m");
		waitFor("the experience taken", () -> Globals.player.power != exp);
		message();
		TextTabBar bar = (TextTabBar) s.getChild(93013); // the second tab: the friends' stand-ins I support
		// The tap lands at three quarters of the bar's width, the middle of the second of two
		// tabs. With width 200, x = posX + 150.
		tap(bar.posX + bar.width * 3 / 4, bar.posY + bar.height / 2);
		waitFor("the friends' stand-ins", () -> bar.getSelectedIndex() == 1 && mine.getItemAt(0) != null && lines(mine, 0).contains("C\u1ee7a: "));
		final int supported = rows(mine);
		fire(s, mine, 0);
		pick("\u0110u\u1ed5i v\u1ec1");
		waitFor("sent back", () -> rows(mine) == supported - 1);
	}

	@Test
	public void storeAPetTakeItBackAndSeeAMount() throws Exception {
		VipMenuScreen vip = vipMenu();
		fireChild(vip, 111006); // remote hunting needs VIP 3: the client says so
		message();
		fireChild(vip, 111007); // "Kho PET"
		pick("g\u1eedi nu\u00f4i");
		ArenaScreen store = (ArenaScreen) screen(82);
		SelectionList pets = (SelectionList) store.getChild(82003);
		waitFor("the pets to leave", () -> pets.getItemCount() >= 2);
		int phoenix = 0;
		while (!pets.getTextAt(phoenix).startsWith("H\u1ecfa")) phoenix++;
		final int before = pets.getItemCount();
		fire(store, pets, phoenix);
		pick("g\u1eedi nu\u00f4i");
		waitFor("the phoenix stored", () -> pets.getItemCount() == before - 1);
		fireChild(vipMenu(), 111007);
		pick("L\u1ea5y l\u1ea1i");
		ArenaScreen back = (ArenaScreen) screen(82);
		SelectionList stored = (SelectionList) back.getChild(82003);
		waitFor("the stored phoenix", () -> stored.getItemCount() == 1);
		fire(back, stored, 0);
		pick("L\u1ea5y l\u1ea1i");
		waitFor("taken back", () -> stored.getItemCount() == 0);

		ShopScreen2 s = petMenu(2); // the mounts
		SelectionList mounts = (SelectionList) s.getOverlay().getChild(22009);
		fire(s, mounts, 1);
		PetInfoScreen mount = (PetInfoScreen) screen(85);
		assertEquals("Pet c\u01b0\u1ee1i", mount.menu.items[0]);
	}

	// ------------------------------------------------------------------ helpers

	/** Back in the world: main menu (left soft key) -> "PET" -> tab `tab` of screen 93 by a tap on the header. */
	static ShopScreen2 petMenu(int tab) throws Exception {
		back();
		key(SOFT_LEFT);
		waitForScreen(23);
		tapChild(23011);
		ShopScreen2 s = (ShopScreen2) screen(93);
		waitFor("the pet list", () -> s.getOverlay() != null && rowOf(s, "Ti\u1ec3u H\u1ed5") >= 0);
		if (tab > 0) {
			tab(s, tab);
			waitFor("tab " + tab, () -> s.menu.getSelectedIndex() == tab
					&& (tab != 2 || s.getOverlay() != null && "Th\u00fa c\u01b0\u1ee1i".equals(InventoryScreen2.getInstance().items[0].pri)));
		}
		return s;
	}

	/**
	 * Rows are counted up to the first null, so an empty slot ends the count.
	 */
	static int rows(ListBox list) {
		int n = 0;
		while (list.getItemAt(n) != null) n++;
		return n;
	}

	/** The text of a list row (TextLineList). */
	static String lines(ListBox list, int row) throws Exception {
		ObjectList l = (ObjectList) field(list.getItemAt(row), "lines");
		String text = "";
		for (int i = 0; i < l.size; i++) text += l.get(i);
		return text;
	}

	static int rowOf(ShopScreen2 s, String pet) {
		SelectionList rows = (SelectionList) s.getOverlay().getChild(22009);
		// The " lv" after the name keeps a pet from matching a longer name that starts with it.
		// "Tiểu Hổ lv" does not match the "Tiểu Hổ con" row.
		for (int i = 0; i < rows.getItemCount(); i++) if (rows.getTextAt(i).startsWith(pet + " lv")) return i;
		return -1;
	}

	/** The pet list (tab 0): fires the pet's row and picks the action. */
	static void petAction(String pet, String action) throws Exception {
		ShopScreen2 s = petMenu(0);
		fire(s, s.getOverlay().getChild(22009), rowOf(s, pet));
		pick(action);
	}

	/** A slot of the refining/breeding screen opens the pet picker (still open after a refusal); row `row` of it is added. */
	static void addPet(PetBreedScreen s, int slot, int row) throws Exception {
		SelectionList picker = (SelectionList) s.getChild(77034);
		// The picker stays open after a refusal. The slot is fired only when the picker is closed.
		if (!picker.enabled) fireChild(s, slot);
		waitFor("the pet picker", () -> picker.enabled && picker.getItemCount() > row);
		fire(s, picker, row);
		pick("Th\u00eam");
	}

	/** My stand-ins (tab 3): row selected by a tap, the left soft button offers the training actions. */
	static void standIn(ShopScreen2 s, int row, String action) throws Exception {
		select(s.getChild(93014), row);
		tap(s.leftButton);
		pick(action);
	}

	/** Back in the world: page 2 of the main menu (the bottom bar's last button), then "VIP". */
	static VipMenuScreen vipMenu() throws Exception {
		back();
		GameScreen2 g = GameScreen2.getInstance();
		final TextButton last = ((TextButton[]) field(g, "mainButtons"))[4];
		// The bar takes no tap while panel0Scroll is not 0.
		waitFor("the bottom bar at rest", () -> (Integer) field(g, "panel0Scroll") == 0); // it takes no tap while it slides
		// A fifth button at y 360 or lower means the bar has to slide up first.
		if (last.posY >= 360) tap(((BattleBoard[]) field(g, "panelBounds"))[0]); // the bar slides up
		// The bar is usable once it is at rest and the button's bottom edge is at 360 or above.
		waitFor("the bottom bar", () -> (Integer) field(g, "panel0Scroll") == 0 && last.posY + last.height <= 360);
		tap(last);
		waitForScreen(23);
		tapChild(23008);
		VipMenuScreen vip = (VipMenuScreen) screen(111);
		waitFor("the VIP items", () -> ((TextButton) vip.getChild(111007)).text.equals("Kho PET"));
		return vip;
	}

	static String number(BaseScreen s, int id) throws Exception {
		return (String) field(s.getChild(id), "text");
	}

	static String label(BaseScreen s, int id) {
		return ((TextLabel) s.getChild(id)).text;
	}
}
