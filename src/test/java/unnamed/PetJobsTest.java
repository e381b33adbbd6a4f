package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 15: the pet jobs against the stand-in server (stubs/PetJobs). The main menu's "PET" opens screen 93 (menu group 1):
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
		final int free = Integer.parseInt(number(c, 81015)), strength = (Integer) field(stats.getItemAt(2), "value");
		IconTextItem row = (IconTextItem) stats.getItemAt(2);
		stats.setSelectedIndex(2);
		GameHarness.tap((Integer) field(row, "secondIconX") + 4, (Integer) field(row, "secondIconY") + 4); // "+"
		assertEquals("" + (free - 1), number(c, 81015));
		fire(c, stats, 2); // a number of points: the rest
		NumberInputScreen n = (NumberInputScreen) top(12);
		tap(n.numberField);
		GameHarness.fillForm("" + (free - 1));
		tap(n.leftButton);
		waitFor("all given", () -> number(c, 81015).equals("0"));
		tap(c.leftButton); // save: "keep them?"
		tap(top(13).leftButton);
		waitFor("saved", () -> (Integer) field(stats.getItemAt(2), "value") == strength + free);
		closeAll(); // "N points given"
		fire(c, stats, 0); // no points left: the client says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
	}

	@Test
	public void petInfoGearEquipCheckTakeOffAndRating() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Th\u00f4ng tin");
		CharacterScreen c = (CharacterScreen) screen(81);
		ItemList gear = (ItemList) c.getChild(81023), bag = (ItemList) c.getChild(81030);
		waitFor("the info page", () -> c.currentTab == 1);
		fire(c, gear, 2); // the collar: no collar in the bag, the client says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
		fire(c, gear, 0); // the weapon: the two weapons in the bag
		waitFor("the bag's weapons", () -> bag.getItemIdAt(1) > 0);
		fire(c, bag, 1);
		pick("Trang b\u1ecb");
		waitFor("the claw worn", () -> gear.getItemIdAt(0) > 0);
		fire(c, gear, 0);
		pick("Ki\u1ec3m tra");
		assertTrue(top(86) instanceof MessageScreen);
		closeAll();
		fire(c, gear, 0);
		pick("Th\u00e1o ra");
		waitFor("the claw off", () -> gear.getItemIdAt(0) <= 0);
		c.menu.setSelectedIndex(2); // the rating tab
		c.onCommand(13, c.menu);
		waitFor("the rating page", () -> c.currentTab == 2);
	}

	@Test
	public void refineTwoPetsAfterGoingWithoutTheSubPet() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Luy\u1ec7n h\u00f3a");
		PetBreedScreen refine = (PetBreedScreen) screen(77);
		fireChild(refine, 77003); // the main slot opens the pet picker
		fire(refine, refine.getChild(77034), 0);
		pick("Th\u00eam");
		waitFor("the main pet", () -> label(refine, 77022).equals("Ti\u1ec3u H\u1ed5"));
		fireChild(refine, 77007); // go without a sub pet: the client refuses
		assertTrue(top(11) instanceof MessageBoxScreen); // "Moi them pet phu"
		closeAll();
		fireChild(refine, 77004);
		fire(refine, refine.getChild(77034), 1); // Hoa Phuong, a phoenix: the server refuses it
		pick("Th\u00eam");
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
		fireChild(refine, 77004);
		fire(refine, refine.getChild(77034), 0); // Bach Ho, the other tiger
		pick("Th\u00eam");
		waitFor("the sub pet", () -> label(refine, 77027).equals("B\u1ea1ch H\u1ed5"));
		fireChild(refine, 77007);
		waitFor("the world", () -> GameHarness.screenId() == -1);
		assertTrue(rowOf(petMenu(0), "B\u1ea1ch H\u1ed5") < 0);
	}

	@Test
	public void breedWithAnotherPlayersPet() throws Exception {
		petAction("Ti\u1ec3u H\u1ed5", "Sinh s\u1ea3n");
		PetBreedScreen breed = (PetBreedScreen) screen(77);
		fireChild(breed, 77007); // breed before putting a pet in: the server refuses
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
		fireChild(breed, 77003);
		fire(breed, breed.getChild(77034), 0);
		pick("Th\u00eam");
		waitFor("Phung's white tiger", () -> label(breed, 77027).equals("B\u1ea1ch H\u1ed5")); // the partner's female tiger
		fireChild(breed, 77007);
		waitFor("the world", () -> GameHarness.screenId() == -1);
		assertTrue(rowOf(petMenu(0), "Ti\u1ec3u H\u1ed5 con") >= 0);
	}

	@Test
	public void standInMarketCheckBuyAndRenew() throws Exception {
		ShopScreen2 s = petMenu(1);
		ListBox offers = (ListBox) s.getChild(93006);
		waitFor("the offers", () -> offers.getItemAt(3) != null);
		fire(s, offers, 0);
		pick("Ki\u1ec3m tra");
		assertTrue(top(86) instanceof MessageScreen);
		closeAll();
		int copper = Globals.player.lastTileX, yuanbao = Globals.player.speed;
		fire(s, offers, 0);
		pick("Mua");
		waitFor("three offers left", () -> offers.getItemAt(3) == null && Globals.player.lastTileX < copper);
		closeAll();
		fireChild(s, 93008); // renew the market for 10 yuanbao
		waitFor("four offers again", () -> offers.getItemAt(3) != null && Globals.player.speed == yuanbao - 10);
	}

	@Test
	public void myStandInsTopUpTrainSupportTakeExpAndSendBack() throws Exception {
		ShopScreen2 s = petMenu(3);
		ListBox mine = (ListBox) s.getChild(93014);
		waitFor("my stand-ins", () -> mine.getItemAt(1) != null);
		standIn(s, 1, "T\u1ef1 \u0111\u1ed9ng tu luy\u1ec7n"); // Huyen Than has no paid time: the server says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
		standIn(s, 1, "N\u1ea1p");
		NumberInputScreen n = (NumberInputScreen) top(12);
		tap(n.numberField);
		GameHarness.fillForm("2");
		tap(n.leftButton);
		top(11); // "2 hours"
		closeAll();
		standIn(s, 1, "T\u1ef1 \u0111\u1ed9ng tu luy\u1ec7n");
		top(11);
		closeAll();
		standIn(s, 1, "B\u1ea1n \u0111\u01b0\u1ee3c chu c\u1ea5p"); // the friends to ask: Phung
		waitFor("the friends", () -> ((SelectionList) s.getChild(93016)).enabled);
		fire(s, mine, 1);
		top(11); // "Phung supports Huyen Than"
		closeAll();
		Thread.sleep(1500);
		int exp = Globals.player.power;
		standIn(s, 1, "L\u1ea5y kinh nghi\u1ec7m");
		waitFor("the experience taken", () -> Globals.player.power != exp);
		closeAll();
		UiComponent bar = s.getChild(93013); // the second tab: the friends' stand-ins I support
		GameHarness.tap(bar.posX + bar.width * 3 / 4, bar.posY + bar.height / 2);
		waitFor("the friends' stand-ins", () -> ((TextTabBar) bar).getSelectedIndex() == 1);
		Thread.sleep(500);
		final int supported = rows(mine);
		fire(s, mine, 0);
		pick("\u0110u\u1ed5i v\u1ec1");
		waitFor("sent back", () -> rows(mine) == supported - 1);
	}

	@Test
	public void storeAPetTakeItBackAndSeeAMount() throws Exception {
		VipMenuScreen vip = vipMenu();
		fireChild(vip, 111006); // remote hunting needs VIP 3: the client says so
		assertTrue(top(11) instanceof MessageBoxScreen);
		closeAll();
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
		closeAll();
		fireChild(vipMenu(), 111007);
		pick("L\u1ea5y l\u1ea1i");
		ArenaScreen back = (ArenaScreen) screen(82);
		waitFor("the stored phoenix", () -> ((SelectionList) back.getChild(82003)).getItemCount() == 1);
		fire(back, back.getChild(82003), 0);
		pick("L\u1ea5y l\u1ea1i");
		waitFor("taken back", () -> ((SelectionList) back.getChild(82003)).getItemCount() == 0);
		closeAll();

		ShopScreen2 s = petMenu(2); // the mounts
		waitFor("the mounts", () -> s.getOverlay() != null && ((SelectionList) s.getOverlay().getChild(22009)).getItemCount() == 2);
		fire(s, s.getOverlay().getChild(22009), 1);
		PetInfoScreen mount = (PetInfoScreen) screen(85);
		assertEquals("Pet c\u01b0\u1ee1i", mount.menu.items[0]);
	}

	// ------------------------------------------------------------------ helpers

	/** Main menu (left soft key on the map) -> "PET" -> tab `tab` of screen 93. */
	static ShopScreen2 petMenu(int tab) throws Exception {
		closeAll();
		UiManager.getInstance().openScreen(20);
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(23011);
		ShopScreen2 s = (ShopScreen2) screen(93);
		if (tab > 0) {
			s.menu.setSelectedIndex(tab);
			s.onCommand(13, s.menu);
		} else {
			waitFor("the pet list", () -> s.getOverlay() != null && ((SelectionList) s.getOverlay().getChild(22009)).getItemCount() > 0);
		}
		return s;
	}

	static int rows(ListBox list) {
		int n = 0;
		while (list.getItemAt(n) != null) n++;
		return n;
	}

	static int rowOf(ShopScreen2 s, String pet) {
		SelectionList rows = (SelectionList) s.getOverlay().getChild(22009);
		for (int i = 0; i < rows.getItemCount(); i++) if (rows.getTextAt(i).startsWith(pet + " lv")) return i;
		return -1;
	}

	/** The pet list (tab 0): fires the pet's row and picks the action. */
	static void petAction(String pet, String action) throws Exception {
		ShopScreen2 s = petMenu(0);
		fire(s, s.getOverlay().getChild(22009), rowOf(s, pet));
		pick(action);
	}

	/** My stand-ins (tab 3): the left soft key on a row offers the training actions. */
	static void standIn(ShopScreen2 s, int row, String action) throws Exception {
		s.setFocus(s.getChild(93014));
		((ListBox) s.getChild(93014)).setSelectedIndex(row);
		tap(s.leftButton);
		pick(action);
	}

	/** Page 2 of the main menu (the bottom bar's last button), then "VIP". */
	static VipMenuScreen vipMenu() throws Exception {
		closeAll();
		UiManager.getInstance().openScreen(20);
		GameScreen2 g = GameScreen2.getInstance();
		final TextButton last = ((TextButton[]) field(g, "mainButtons"))[4];
		if (last.posY >= 360) tap(((BattleBoard[]) field(g, "panelBounds"))[0]); // the bar slides up
		waitFor("the bottom bar", () -> last.posY + last.height <= 360);
		Thread.sleep(300);
		tap(last);
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(23008);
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
