package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Shops, the market, trade with a player, the warehouse and the bank, against the stand-in server
 * (stubs/EconomyJobs): the village NPCs 11 grocer, 12 market manager, 13 storekeeper, 14 guild envoy, and the
 * merchant player "Tieu Ly" (actor 990). Each job goes through the screens' own commands, as a tap or key gives them.
 */
public class EconomyJobsTest {
	/**
	 * All tests of the class share one game session, so each job first goes back to the world
	 * (GameHarness.talk and startTrade both call back()).
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void npcShopBuyWithQuantitySellFromBagAndCheck() throws Exception {
		talk(11, 0); // grocer: "Mua ban"
		ShopScreen3 shop = (ShopScreen3) screen(30);
		ItemList goods = (ItemList) shop.getChild(30008), bag = (ItemList) shop.getChild(30009);
		// Both the bag and the copper count (lastTileX, as the assertions read it) must have
		// arrived, or the starting amounts would be recorded as 0.
		waitFor("the bag", () -> ItemStore.getInstance().getBagCount() > 0 && Globals.player.lastTileX > 0);
		// count adds up stack sizes over every bag entry with that value, so these are totals and
		// not numbers of slots.
		int copper = Globals.player.lastTileX, potions = count(101 + 700);

		fire(shop, goods, 0); // Binh mau nho, 20 copper
		pick("Mua");
		NumberInputScreen n = (NumberInputScreen) top(12);
		typeQuantity(n, "150"); // more than the 99 the dialog allows: the client refuses it
		waitFor("the alert", () -> GameHarness.current() instanceof Alert);
		// The refused 150 never reaches the dialog: its value stays at the starting 1.
		assertEquals("1", n.value);
		GameHarness.fillForm("12"); // the form is back after the alert
		tap(n.leftButton);
		waitFor("12 potions more", () -> count(101 + 700) == potions + 12);
		// 12 potions at 20 copper each: 240 spent.
		assertEquals(copper - 240, Globals.player.lastTileX);
		closeToast();

		int pelts = count(302 + 700);
		fire(shop, bag, indexOf(302 + 700)); // Da soi x3, sells for 7 each
		pick("B\u00e1n");
		n = (NumberInputScreen) top(12);
		typeQuantity(n, "2");
		tap(n.leftButton);
		// Selling asks for a yes/no window (13) after the quantity; its left button is yes.
		tap(top(13).leftButton); // "Co ban khong 2 Cai Da soi?" yes
		waitFor("2 pelts sold", () -> count(302 + 700) == pelts - 2);
		// 2 pelts at 7 each bring 14 back on top of the 240 spent earlier.
		assertEquals(copper - 240 + 14, Globals.player.lastTileX);
		closeToast();

		fire(shop, goods, 3); // Kiem sat: "Kiem tra"
		pick("Ki\u1ec3m tra");
		assertTrue(top(86) instanceof MessageScreen);
	}

	@Test
	public void guildShopBuysWithGuildPoints() throws Exception {
		talk(14, 0);
		ShopScreen3 shop = (ShopScreen3) screen(30);
		// guildPoints is a private field read by reflection; waiting until it is positive avoids
		// capturing 0 before the server answers.
		waitFor("the guild points", () -> guildPoints(shop) > 0);
		int points = guildPoints(shop), tokens = count(201 + 700);
		fire(shop, (ItemList) shop.getChild(30008), 0); // Lenh bai bang hoi, 50 points
		pick("Mua");
		NumberInputScreen n = (NumberInputScreen) top(12);
		typeQuantity(n, "3");
		tap(n.leftButton);
		waitFor("3 tokens", () -> count(201 + 700) == tokens + 3);
		// 3 tokens at 50 points each: 150 points.
		waitFor("150 points spent", () -> guildPoints(shop) == points - 150);
	}

	@Test
	public void marketBrowsePageSearchBidBuyOutWithdrawAndCollect() throws Exception {
		talk(12, 0); // "Xem cho": equipment, page 1 of 2
		TradeScreen market = (TradeScreen) screen(87);
		waitFor("page 1/2", () -> pageLabel(market).equals("1/2"));
		tap(market.getChild(87008)); // ">"
		waitFor("page 2/2", () -> pageLabel(market).equals("2/2"));
		tap(market.getChild(87006)); // "<"
		waitFor("page 1/2", () -> pageLabel(market).equals("1/2"));
		fire(market, (ListBox) market.getChild(87003), 1);
		pick("Ki\u1ec3m tra"); // Giap luoi: window 86
		assertTrue(top(86) instanceof MessageScreen);
		key(SOFT_RIGHT);
		// The info window must be closed before the next fire, or the OK key would go to it.
		waitFor("the info closed", () -> UiManager.peekScreen() == null);

		int copper = Globals.player.lastTileX;
		fire(market, (ListBox) market.getChild(87003), 0); // Kiem thep, start 300
		pick("B\u00e1n \u0111\u1ea5u gi\u00e1");
		NumberInputScreen n = (NumberInputScreen) top(12);
		typeQuantity(n, "350");
		tap(n.leftButton);
		// A bid of 350 on an item starting at 300 holds the whole 350 at once.
		waitFor("the bid held", () -> Globals.player.lastTileX == copper - 350);
		closeToast();

		fire(market, (ListBox) market.getChild(87003), 2); // Mu dong, buy out 300
		pick("Gi\u00e1 kh\u00f4ng m\u1eb7c c\u1ea3");
		tap(top(13).leftButton);
		// The 300 buy-out comes on top of the held bid: 350 + 300 = 650.
		waitFor("the buy-out paid", () -> Globals.player.lastTileX == copper - 650);
		closeToast();

		fire(market, (ListBox) market.getChild(87003), 0);
		pick("T\u1ef1 \u0111\u1eb7t"); // search form 14: name part, at most that price, quality, level
		// Only the name part filters; the next two fields are sent empty.
		GameHarness.fillForm("Nh\u1eabn", "", "");
		// rows counts until getItemAt returns null, so an empty result reads as 0 rows.
		waitFor("no white-quality ring", () -> rows(market) == 0);

		talk(12, 2); // my bids: the leading bid (0) and the bought helmet (3)
		TradeScreen mine = (TradeScreen) screen(87);
		waitFor("two rows", () -> rows(mine) == 2);
		int before = ItemStore.getInstance().getBagCount();
		fire(mine, (ListBox) mine.getChild(87003), 1);
		pick("Nh\u1eadn");
		// Collecting removes the row and adds exactly one bag entry.
		waitFor("the helmet in the bag", () -> rows(mine) == 1);
		assertEquals(before + 1, ItemStore.getInstance().getBagCount());
	}

	@Test
	public void marketListsFromTheBagThenWithdrawsAndCollects() throws Exception {
		talk(12, 3); // "Gui ban": the client asks for its bag (10349 -> S:510220)
		TalentScreen panel = (TalentScreen) screen(83);
		waitFor("the bag", () -> ItemStore.getInstance().findBagItem(swordId()) != null);
		fire(panel, panel.getChild(83038), indexOf(303 + 700)); // the bag grid: Kiem go
		pick("G\u1eedi b\u00e1n");
		// The three fields are filled in form order; with the buy-out under the start price
		// nothing is listed and the alert shows.
		GameHarness.fillForm("1", "500", "100"); // buy-out under the start price: the form refuses it
		waitFor("the alert", () -> GameHarness.current() instanceof Alert);
		GameHarness.fillForm("1", "50", "100");
		waitFor("the sword gone from the bag", () -> ItemStore.getInstance().findBagItem(swordId()) == null);

		talk(12, 1); // my sales: the sword on the shelf
		TradeScreen mine = (TradeScreen) screen(87);
		waitFor("one row", () -> rows(mine) == 1);
		fire(mine, (ListBox) mine.getChild(87003), 0);
		pick("g\u1ee1 kh\u1ecfi qu\u1ea7y");
		// Withdrawing keeps the row and turns its kind to 2 (back to me) until the sword is
		// collected.
		waitFor("the sword to collect", () -> rows(mine) == 1 && rowType(mine, 0) == 2);
		closeToast();
		int before = ItemStore.getInstance().getBagCount();
		fire(mine, (ListBox) mine.getChild(87003), 0);
		pick("Nh\u1eadn");
		waitFor("nothing left", () -> rows(mine) == 0);
		// The collected sword comes back as one more bag entry.
		assertEquals(before + 1, ItemStore.getInstance().getBagCount());
	}

	@Test
	public void tradeWithTheMerchantAddRemoveMoneyLockConfirm() throws Exception {
		TradeScreen3 trade = startTrade();
		ItemList inventory = (ItemList) trade.getChild(31024), mine = (ItemList) trade.getChild(31009);
		int copper = Globals.player.lastTileX, pelts = count(302 + 700);
		waitFor("the merchant's jade and 200 copper", () -> slotFilled((ItemList) trade.getChild(31012), 0)
				&& ((TextButton) trade.getChild(31020)).text.equals("200"));

		// The refusal leaves a toast, which must be closed before the next fire.
		fire(trade, inventory, indexOf(301 + 700)); // the village letter is bound: the client refuses it
		pick("Th\u00eam v\u00e0o");
		closeToast();
		fire(trade, inventory, indexOf(302 + 700)); // a pelt
		pick("Th\u00eam v\u00e0o");
		// The quantity dialog may or may not open; when it does, its starting value 1 is taken as
		// is.
		if (UiManager.peekScreen() instanceof NumberInputScreen) tap(top(12).leftButton); // how many: 1
		waitFor("the pelt offered", () -> slotFilled(mine, 0));
		fire(trade, mine, 0);
		pick("R\u1eddi kh\u1ecfi"); // take it back
		waitFor("the offer empty", () -> !slotFilled(mine, 0));
		fire(trade, inventory, indexOf(302 + 700));
		pick("Th\u00eam v\u00e0o");
		if (UiManager.peekScreen() instanceof NumberInputScreen) tap(top(12).leftButton); // how many: 1
		waitFor("the pelt offered again", () -> slotFilled(mine, 0));

		tap(trade.getChild(31019)); // money
		NumberInputScreen n = (NumberInputScreen) top(12);
		typeQuantity(n, "30");
		tap(n.leftButton);
		waitFor("30 copper offered", () -> ((TextButton) trade.getChild(31019)).text.equals("30"));
		// The first tap on 31018 locks; the same button confirms once both sides are locked.
		tap(trade.getChild(31018)); // lock: the merchant locks too
		// The third button reads "Giao dịch" only after the merchant has locked too.
		waitFor("both locked", () -> ((TextButton) trade.getChild(31021)).text.equals("Giao d\u1ecbch"));
		tap(trade.getChild(31018)); // confirm
		waitFor("the trade done", () -> GameHarness.screenId() != 31);
		// 30 copper paid and 200 received: copper - 30 + 200.
		waitFor("paid 30, got 200", () -> Globals.player.lastTileX == copper - 30 + 200);
		talk(11, 0); // the bag, as the grocer's shop shows it: the pelt went to the merchant, his jade came
		waitFor("the bag", () -> ItemStore.getInstance().getBagCount() > 0);
		assertEquals(pelts - 1, count(302 + 700));
		assertEquals(1, count(304 + 700));
	}

	@Test
	public void tradeCancelled() throws Exception {
		TradeScreen3 trade = startTrade();
		tap(trade.rightButton);
		waitFor("the trade closed", () -> GameHarness.screenId() != 31);
	}

	@Test
	public void warehousePutInAndTakeOut() throws Exception {
		talk(13, 0);
		WarehouseScreen store = (WarehouseScreen) screen(65);
		ItemList stored = (ItemList) store.getChild(65008), bag = (ItemList) store.getChild(65009);
		waitFor("both lists", () -> slotFilled(stored, 0) && slotFilled(bag, 0));
		int potions = count(101 + 700);
		fire(store, bag, indexOf(101 + 700)); // potions: put 2 in
		pick("g\u1eedi v\u00e0o");
		NumberInputScreen n = (NumberInputScreen) top(12);
		// Zero is refused with a toast and nothing is stored, so the retry starts from the same
		// potion count.
		typeQuantity(n, "0"); // nothing: the client says the amount can't be 0
		tap(n.leftButton);
		closeToast();
		fire(store, bag, indexOf(101 + 700));
		pick("g\u1eedi v\u00e0o");
		n = (NumberInputScreen) top(12);
		typeQuantity(n, "2");
		tap(n.leftButton);
		waitFor("2 potions stored", () -> count(101 + 700) == potions - 2);
		closeToast();

		int before = ItemStore.getInstance().getBagCount();
		fire(store, stored, 0); // Da cuong hoa x4: take 4 out
		pick("l\u1ea5y ra");
		n = (NumberInputScreen) top(12);
		typeQuantity(n, "4");
		tap(n.leftButton);
		// The four stones arrive as one new bag entry, so the count grows by 1, not 4.
		waitFor("the stones in the bag", () -> ItemStore.getInstance().getBagCount() == before + 1);
	}

	@Test
	public void bankDepositAndWithdraw() throws Exception {
		talk(13, 1);
		BaseScreen bank = screen(66);
		// A "0" balance reads as not yet answered, so this waits for both copper and a non-zero
		// deposit.
		waitFor("the balance", () -> Globals.player.lastTileX > 0 && !shown(bank, 66008).equals("0"));
		int copper = Globals.player.lastTileX, deposit = Integer.parseInt(shown(bank, 66008));
		tap(bank.getChild(66010)); // the amount
		NumberInputScreen n = (NumberInputScreen) top(12);
		typeQuantity(n, "12345678"); // over the bank's 9 999 999: refused by the client
		waitFor("the alert", () -> GameHarness.current() instanceof Alert);
		GameHarness.fillForm("100");
		tap(n.leftButton);
		tap(bank.getChild(66011)); // deposit
		// The 100 moves from copper to the balance; the withdraw below moves it back, so both
		// return to their starting values.
		waitFor("100 deposited", () -> Globals.player.lastTileX == copper - 100 && shown(bank, 66008).equals("" + (deposit + 100)));
		closeToast();
		tap(bank.getChild(66012)); // withdraw
		waitFor("100 back", () -> Globals.player.lastTileX == copper && shown(bank, 66008).equals("" + deposit));
	}

	// ------------------------------------------------------------------ helpers

	/** Talks to an NPC (GameHarness.talk) and fires its dialog option. */
	static void talk(int npc, int option) throws Exception {
		// option is the row index as is (ForgeJobsTest's talk subtracts 1).
		NpcDialogState d = GameHarness.talk(npc);
		fire(d, d.optionList, option);
	}

	/** Types into the quantity dialog's LCDUI form (its number field opens form 21). */
	static void typeQuantity(NumberInputScreen n, String text) throws Exception {
		tap(n.numberField);
		GameHarness.fillForm(text);
		// The LCDUI form covers the game; the next tap only reaches the canvas once the form is
		// gone.
		waitFor("the game again", () -> !(GameHarness.current() instanceof javax.microedition.lcdui.Form));
	}

	static long swordId() {
		// -1 when the bag holds no sword.
		for (int i = 0; i < ItemStore.getInstance().getBagCount(); i++) if (ItemStore.getInstance().getBagItem(i).value == 303 + 700) return ItemStore.getInstance().getBagItem(i).itemId;
		return -1;
	}

	static boolean slotFilled(ItemList list, int index) {
		// A slot counts as filled only when it holds an item with a positive expireTime;
		// out-of-range indexes count as empty.
		return list.slots.length > index && list.slots[index] != null && list.slots[index].expireTime > 0;
	}

	static int guildPoints(ShopScreen3 shop) throws Exception {
		java.lang.reflect.Field f = ShopScreen3.class.getDeclaredField("guildPoints");
		f.setAccessible(true);
		return f.getInt(shop);
	}

	static String pageLabel(TradeScreen market) {
		return ((TextLabel) market.getChild(87007)).text;
	}

	static int rows(TradeScreen market) {
		ListBox list = (ListBox) market.getChild(87003);
		int n = 0;
		while (list.getItemAt(n) != null) n++;
		return n;
	}

	/** The kind of a row of my listings: 0 on the shelf, 1 sold, 2 back to me, 3 won, 4 refund. */
	static int rowType(TradeScreen market, int row) throws Exception {
		java.lang.reflect.Field f = TradeScreen.class.getDeclaredField("itemTypes");
		f.setAccessible(true);
		// A row past the end of the array throws; inside waitFor that is retried until the
		// timeout.
		return ((byte[]) f.get(market))[row];
	}

	/** "Giao dich" on the merchant's row of the nearby players (the main menu's "xa giao", its tab "Quanh day"). */
	static TradeScreen3 startTrade() throws Exception {
		back();
		key(SOFT_LEFT);
		screen(23);
		// 23012 opens screen 92, whose tab 3 lists the players nearby.
		tapChild(23012);
		tab(screen(92), 3);
		waitFor("the merchant nearby", () -> InventoryScreen2.getInstance().gridView != null && rowOf("Ti\u1ec3u L\u00fd") >= 0);
		select(InventoryScreen2.getInstance().gridView, rowOf("Ti\u1ec3u L\u00fd"));
		// The left soft key opens the row's popup menu, which holds "Giao dịch".
		key(SOFT_LEFT);
		pick("Giao d\u1ecbch");
		return (TradeScreen3) screen(31);
	}

	static int rowOf(String name) {
		String[] rows = InventoryScreen2.getInstance().items[0].keys;
		// startsWith, as a row may carry more text after the name.
		for (int i = 0; i < rows.length; i++) if (rows[i].startsWith(name)) return i;
		return -1;
	}
}
