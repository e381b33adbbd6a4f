/*
 * EconomyJobs: the stand-in's shops, market, player trade, warehouse and bank (jobs.md J15-J18).
 * It keeps, per character, a purse (copper, yuanbao, bank, guild points), the bag, the warehouse, and for everyone
 * the market listings and the things each seller/bidder may collect. Every reply is computed from that state.
 *
 * Reached from four NPCs in the village (their dialogs go through Area.talk) and the VIP menu's 10260/10360/10362:
 *   grocer (shop 1030)      -> 10260 list; buy "S:510261&7<goods>&1<qty>", sell "S:510262&6<item>&1<qty>", check 10263
 *   guild envoy             -> 10736 list + guild points; buy "S:510737&7<goods>&1<qty>" (-> 10737 points), check 10738
 *   market manager          -> browse 10342, my sales / my bids 10340, consign 10349 (the client opens the bag,
 *                              its "Gui ban" form sends 10341); bid 10344, buy out 10345, withdraw 10346, collect 10347,
 *                              check 10343, search 10348
 *   storekeeper             -> warehouse 10362 (10363 moves, answered by 10364 deltas), bank 10360 (10361 moves)
 *   the player "Tieu Ly"    -> trade: "S:510280&10&6<actorId>" -> 10280, then 10281 both ways; the stand-in plays him.
 * Bag changes reach the client as 10222 (whole bag, when a screen that shows it opens) and 10226 deltas
 * (3 add, 4 count, 2 remove); money as 10033 [int copper, int yuanbao, int 0].
 */
import java.io.*;
import java.util.*;

public class EconomyJobs implements GameServer.Area {
	static final int BAG_SIZE = 24, STORE_SIZE = 18, STACK = 99, PAGE = 4, BANK_MAX = 9999999;
	static final int[] LISTING_FEE = {50, 100, 150, 280, 400}, LISTING_HOURS = {3, 7, 12, 24, 72}; // form 13 durations
	static final String[] CURRENCY = {"Ti\u1ec1n \u0111\u1ed3ng", "Nguy\u00ean b\u1ea3o"}; // copper, yuanbao

	/** An item kind: shop goods and everything a bag can hold. tier = bag category 1-4 (1 equipment), cat = market tab (0 equipment, 1 pet, 2 other). */
	static final class Good {
		final short id, icon;
		final String name, text;
		final int quality, tier, type, level, price;
		final boolean stacks, sellable, bound;
		Good(int id, String name, String text, int quality, int tier, int type, int level, int price, String flags) {
			this.id = (short) id; this.icon = (short) (700 + id); this.name = name; this.text = text;
			this.quality = quality; this.tier = tier; this.type = type; this.level = level; this.price = price;
			stacks = flags.contains("s"); sellable = !flags.contains("n"); bound = flags.contains("b");
		}
		int cat() { return tier == 1 ? 0 : type == 50 ? 1 : 2; }
		/** The client cuts the name at the first xi (shop dialogs, "Mua:"/"Ban:"), the rest are the lines under it. */
		String label() { return name + "\u03be" + text + "\u03be" + "Gi\u00e1: " + price; }
	}

	static final Map<Short, Good> GOODS = new LinkedHashMap<>();
	static Good good(int id, String name, String text, int quality, int tier, int type, int level, int price, String flags) {
		Good g = new Good(id, name, text, quality, tier, type, level, price, flags);
		GOODS.put(g.id, g);
		return g;
	}
	static final Good HP = good(101, "B\u00ecnh m\u00e1u nh\u1ecf", "H\u1ed3i 50 HP", 0, 2, 1, 1, 20, "s"),
		MP = good(102, "B\u00ecnh ph\u00e1p l\u1ef1c nh\u1ecf", "H\u1ed3i 30 MP", 0, 2, 1, 1, 25, "s"),
		BUN = good(103, "B\u00e1nh bao", "H\u1ed3i 100 HP ngo\u00e0i chi\u1ebfn \u0111\u1ea5u", 0, 2, 1, 1, 10, "s"),
		IRON_SWORD = good(104, "Ki\u1ebfm s\u1eaft", "V\u0169 kh\u00ed lv 5, c\u00f4ng +12", 1, 1, 4, 5, 300, ""),
		LEATHER = good(105, "Gi\u00e1p da", "H\u1ed9 gi\u00e1p lv 5, th\u1ee7 +8", 1, 1, 3, 5, 250, ""),
		TOKEN = good(201, "L\u1ec7nh b\u00e0i bang h\u1ed9i", "D\u00f9ng \u0111\u1ec3 v\u00e0o l\u00e3nh \u0111\u1ecba bang", 2, 4, 1, 1, 50, "s"),
		PILL = good(202, "\u0110an t\u0103ng l\u1ef1c", "L\u1ef1c +5 trong 1 gi\u1edd", 2, 2, 1, 1, 120, "s"),
		CLOAK = good(203, "\u00c1o cho\u00e0ng bang h\u1ed9i", "\u00c1o kho\u00e1c lv 10, th\u1ee7 +15", 3, 1, 8, 10, 300, ""),
		LETTER = good(301, "Th\u01b0 c\u1ee7a tr\u01b0\u1edfng l\u00e0ng", "V\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5", 0, 4, 1, 1, 0, "nb"),
		PELT = good(302, "Da s\u00f3i", "Nguy\u00ean li\u1ec7u", 0, 3, 1, 1, 15, "s"),
		WOOD_SWORD = good(303, "Ki\u1ebfm g\u1ed7", "V\u0169 kh\u00ed lv 1, c\u00f4ng +3", 0, 1, 4, 1, 40, ""),
		JADE = good(304, "Ng\u1ecdc lam", "\u0110\u00e1 kh\u1ea3m, th\u1ee7 +3", 2, 3, 1, 1, 200, "s"),
		STEEL_SWORD = good(305, "Ki\u1ebfm th\u00e9p", "V\u0169 kh\u00ed lv 10, c\u00f4ng +25", 2, 1, 4, 10, 600, ""),
		MAIL = good(306, "Gi\u00e1p l\u01b0\u1edbi", "H\u1ed9 gi\u00e1p lv 12, th\u1ee7 +20", 1, 1, 3, 12, 500, ""),
		HELM = good(307, "M\u0169 \u0111\u1ed3ng", "M\u0169 lv 8, th\u1ee7 +6", 0, 1, 1, 8, 200, ""),
		RING = good(308, "Nh\u1eabn ng\u1ecdc", "Nh\u1eabn lv 15, ph\u00e1p +10", 3, 1, 5, 15, 900, ""),
		BOOTS = good(309, "Gi\u00e0y da", "Gi\u00e0y lv 5, t\u1ed1c \u0111\u1ed9 +1", 0, 1, 10, 5, 120, ""),
		EGG = good(310, "Tr\u1ee9ng h\u1ed3 ly", "N\u1edf ra m\u1ed9t con h\u1ed3 ly", 2, 2, 50, 1, 1000, ""),
		STONE = good(311, "\u0110\u00e1 c\u01b0\u1eddng h\u00f3a", "D\u00f9ng khi r\u00e8n \u0111\u1ed3", 1, 3, 1, 1, 80, "s");
	static final Good[] GROCER = {HP, MP, BUN, IRON_SWORD, LEATHER}, GUILD_SHOP = {TOKEN, PILL, CLOAK};
	static final int GROCER_ID = 1030;

	/** One item: a stack of `count` of a Good, in a bag, a warehouse, a listing or a trade. */
	static final class Thing {
		final long id;
		final Good good;
		int count;
		Thing(Good good, int count) { this.id = nextId++; this.good = good; this.count = count; }
	}
	static long nextId = 50001;

	/** What a character owns here. */
	static final class Purse {
		int copper = 2000, yuanbao = 30, bank = 1000, guildPoints = 300;
		final List<Thing> bag = new ArrayList<>(), store = new ArrayList<>();
		final List<Claim> claims = new ArrayList<>();
		Purse() {
			bag.add(new Thing(HP, 5));
			bag.add(new Thing(WOOD_SWORD, 1));
			bag.add(new Thing(PELT, 3));
			bag.add(new Thing(LETTER, 1));
			store.add(new Thing(STONE, 4));
			store.add(new Thing(BOOTS, 1));
		}
		int money(int currency) { return currency == 0 ? copper : yuanbao; }
		void pay(int currency, int amount) { if (currency == 0) copper -= amount; else yuanbao -= amount; }
	}
	static final Map<Long, Purse> PURSES = new HashMap<>();
	static Purse purse(GameServer.Role r) {
		Purse p = PURSES.get(r.id);
		if (p == null) PURSES.put(r.id, p = new Purse());
		return p;
	}

	/** A market listing; sellerId 0 = the stand-in merchant. */
	static final class Listing {
		final long id = nextId++;
		final Thing thing;
		final int currency, start, buyout;
		final long sellerId, ends;
		final String seller;
		int bid;
		long bidderId;
		boolean open = true;
		Listing(Thing thing, int currency, int start, int buyout, long sellerId, String seller, int hours) {
			this.thing = thing; this.currency = currency; this.start = start; this.buyout = buyout;
			this.sellerId = sellerId; this.seller = seller; this.ends = System.currentTimeMillis() + hours * 3600000L;
		}
		int asking() { return bid > 0 ? bid : start > 0 ? start : buyout; }
		String desc() {
			return thing.good.name + (thing.count > 1 ? " x" + thing.count : "") + " (lv " + thing.good.level + ")\u03be"
					+ (start > 0 ? (bid > 0 ? "Gi\u00e1 hi\u1ec7n t\u1ea1i: " + bid : "Gi\u00e1 kh\u1edfi \u0111i\u1ec3m: " + start) : "Kh\u00f4ng \u0111\u1ea5u gi\u00e1")
					+ (buyout > 0 ? " / Mua ngay: " + buyout : "") + " " + CURRENCY[currency] + "\u03beNg\u01b0\u1eddi b\u00e1n: " + seller;
		}
	}
	static final List<Listing> LISTINGS = new ArrayList<>();

	/** Something a character may collect in the market (10347): 1 sale money, 2 item back, 3 item won, 4 refund. */
	static final class Claim {
		final long id = nextId++;
		final int type, money, currency;
		final Thing thing;
		Claim(int type, Thing thing, int money, int currency) { this.type = type; this.thing = thing; this.money = money; this.currency = currency; }
		int view() { return type <= 2 ? 1 : 2; } // 10340 category: 1 my sales, 2 my bids
		String desc() {
			String[] what = {"", "\u0110\u00e3 b\u00e1n, nh\u1eadn ti\u1ec1n", "H\u1ebft h\u1ea1n / \u0111\u00e3 g\u1ee1, nh\u1eadn l\u1ea1i v\u1eadt ph\u1ea9m",
				"\u0110\u00e3 mua \u0111\u01b0\u1ee3c, nh\u1eadn v\u1eadt ph\u1ea9m", "B\u1ecb tr\u1ea3 gi\u00e1 cao h\u01a1n, nh\u1eadn l\u1ea1i ti\u1ec1n"};
			return thing.good.name + (thing.count > 1 ? " x" + thing.count : "") + "\u03be" + what[type]
					+ (money > 0 ? ": " + money + " " + CURRENCY[currency] : "");
		}
	}

	/** Per connection: the open shop (0 none, GROCER_ID, -1 guild), the last market view and the trade in progress. */
	static final class Visit {
		int shop;
		int view = 10342, cat, page = 1; // the market list last shown: 10342 browse, 10348 search, 10340 mine
		String searchName = "";
		int searchPrice = -1, searchQuality, searchLevel = -1;
		Trade trade;
	}
	static final Map<GameServer.Session, Visit> VISITS = new WeakHashMap<>();
	static Visit visit(GameServer.Session s) {
		Visit v = VISITS.get(s);
		if (v == null) VISITS.put(s, v = new Visit());
		return v;
	}

	/** A trade between the player and the stand-in merchant "Tieu Ly": offers per side (<= 4 items) and money. */
	static final class Trade {
		final List<Thing> mine = new ArrayList<>(); // the counts offered, ids of the bag items
		final Thing[] slots = new Thing[4];         // the client's offer grid
		int myMoney, theirMoney = 200;
		final Thing theirs = new Thing(JADE, 1);
		boolean myLock, theirLock;
	}

	static GameServer.Session bot; // the merchant's stand-in player on the village map
	static final short BOT_ACTOR = 990;
	static final long BOT_ID = 99001;

	// ------------------------------------------------------------------ seeding: NPCs, the merchant, his listings

	public void afterSeed() {
		GameServer.MapData village = GameServer.MAPS.get(GameServer.START_MAP);
		village.npcs.add(new GameServer.Npc(11, 4002, 7, 13, "Ch\u1ee7 ti\u1ec7m", "T\u1ea1p h\u00f3a", "Mu\u1ed1n mua g\u00ec n\u00e0o?")); // grocer
		village.npcs.add(new GameServer.Npc(12, 4002, 6, 18, "Qu\u1ea3n l\u00fd ch\u1ee3", "Ch\u1ee3", "Ch\u1ee3 \u0111\u1ea5u gi\u00e1 c\u1ee7a l\u00e0ng.")); // market
		village.npcs.add(new GameServer.Npc(13, 4002, 14, 19, "Th\u1ee7 kho", "Kho \u0111\u1ed3", "G\u1eedi \u0111\u1ed3, g\u1eedi ti\u1ec1n \u0111\u1ec1u an to\u00e0n.")); // storekeeper
		village.npcs.add(new GameServer.Npc(14, 4002, 14, 14, "S\u1ee9 gi\u1ea3 bang", "Bang h\u1ed9i", "Th\u01b0\u01a1ng \u0111i\u1ebfm d\u00e0nh cho th\u00e0nh vi\u00ean bang.")); // guild envoy

		long roleId = GameServer.nextRoleId;
		short actorId = GameServer.nextActorId;
		GameServer.Role merchant = new GameServer.Role(null, "Ti\u1ec3u L\u00fd", 2, 1, 1, 1, 1);
		GameServer.nextRoleId = roleId; // keep the seeded characters' ids as they were
		GameServer.nextActorId = actorId;
		merchant.id = BOT_ID;
		merchant.actorId = BOT_ACTOR;
		merchant.x = 12;
		merchant.y = 17;
		bot = new GameServer.Session(null, 0);
		bot.out = new DataOutputStream(new OutputStream() { public void write(int b) { } }); // what the others do is not his concern
		bot.role = merchant;
		bot.mapReady = true;
		merchant.online = bot;
		GameServer.SESSIONS.add(bot);

		Object[][] wares = { // good, count, currency, start, buyout
			{STEEL_SWORD, 1, 0, 300, 800}, {MAIL, 1, 0, 250, 600}, {HELM, 1, 0, 100, 300}, {RING, 1, 1, 20, 50}, {BOOTS, 1, 0, 80, -1},
			{EGG, 1, 0, 500, 1500}, {STONE, 5, 0, 150, 400}, {BUN, 10, 0, -1, 60},
		};
		for (Object[] w : wares) {
			LISTINGS.add(new Listing(new Thing((Good) w[0], (Integer) w[1]), (Integer) w[2], (Integer) w[3], (Integer) w[4], 0, merchant.name, 24));
		}
	}

	// ------------------------------------------------------------------ dispatch

	public boolean talk(GameServer.Session s, GameServer.Npc n, byte option) throws IOException {
		String[] options;
		switch (n.objId) {
			case 11: options = new String[] {"Mua b\u00e1n"}; break; // buy and sell
			case 12: options = new String[] {"Xem ch\u1ee3", "V\u1eadt ph\u1ea9m g\u1eedi b\u00e1n", "V\u1eadt ph\u1ea9m \u0111\u1ea5u gi\u00e1", "G\u1eedi b\u00e1n"}; break; // browse, my sales, my bids, consign
			case 13: options = new String[] {"Kho \u0111\u1ed3", "Ti\u1ec1n trang"}; break; // warehouse, bank
			case 14: options = new String[] {"Th\u01b0\u01a1ng \u0111i\u1ebfm bang h\u1ed9i"}; break; // guild shop
			default: return false;
		}
		if (option == 0) {
			GameServer.Msg m = new GameServer.Msg(10143).b(1).z(false).b(0).str(n.name).str(n.greeting).b(options.length + 1);
			for (int i = 0; i < options.length; i++) m.str(options[i]).b(i + 1);
			s.send(m.str("T\u1ea1m bi\u1ec7t").b(99)); // goodbye
			return true;
		}
		if (option == 99 || option > options.length) {
			s.send(new GameServer.Msg(10143).b(2).z(false));
			return true;
		}
		switch (n.objId * 10 + option) {
			case 111: openShop(s, GROCER_ID); break;
			case 121: browse(s, 10342, 0, 1); break;
			case 122: browse(s, 10340, 1, 1); break;
			case 123: browse(s, 10340, 2, 1); break;
			case 124: s.send(new GameServer.Msg(10349)); break; // the client opens its bag for "Gui ban"
			case 131: openStore(s); break;
			case 132: sendBank(s); break;
			case 141: openShop(s, -1); break;
		}
		return true;
	}

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		switch (type) {
			case 10260: openShop(s, GROCER_ID); return true; // VIP menu: [int 1030], the grocer's shop
			case 10263: case 10738: checkGood(s, type, in.s()); return true;
			case 10340: { byte page = in.b(); browse(s, 10340, in.b(), page); return true; } // [byte page, byte cat]
			case 10342: { byte cat = in.b(); browse(s, 10342, cat, in.b()); return true; }  // [byte cat, byte page]
			case 10348: search(s, in); return true;
			case 10341: consign(s, in); return true;
			case 10343: in.b(); checkListing(s, in.l()); return true;
			case 10344: { in.b(); int amount = in.in.readInt(); bid(s, in.l(), amount, false); return true; } // [byte cat, int amount, long id]
			case 10345: in.b(); bid(s, in.l(), 0, true); return true; // [byte cat, long id]
			case 10346: withdraw(s, in.l()); return true;
			case 10347: collect(s, in.l()); return true;
			case 10281: trade(s, in); return true;
			case 10362: openStore(s); return true;
			case 10363: { boolean deposit = in.in.readBoolean(); long id = in.l(); moveStore(s, deposit, id, in.b() & 0xFF); return true; }
			case 10360: sendBank(s); return true;
			case 10361: { boolean deposit = in.in.readBoolean(); bank(s, deposit, in.in.readInt()); return true; }
		}
		return false;
	}

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		if (s.role == null) return false;
		Map<Character, String> tag = tags(cmd);
		switch (type) {
			case 10260: openShop(s, GROCER_ID); return true;
			case 10736: openShop(s, -1); return true;
			case 10261: case 10737: buy(s, type == 10737, num(tag, '7'), num(tag, '1')); return true;
			case 10262: sell(s, num(tag, '6'), num(tag, '1')); return true;
			case 10280: startTrade(s, num(tag, '6')); return true;
		}
		return false;
	}

	/** "S:5<type>&<tag><value>&...": tag is one character (1 byte, 6 long, 7 short, 8 string). */
	static Map<Character, String> tags(String cmd) {
		Map<Character, String> tags = new HashMap<>();
		String[] parts = cmd.split("&");
		for (int i = 1; i < parts.length; i++) if (parts[i].length() > 0) tags.put(parts[i].charAt(0), parts[i].substring(1));
		return tags;
	}

	static long num(Map<Character, String> tags, char tag) {
		try {
			return Long.parseLong(tags.get(tag));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static void info(GameServer.Session s, String text) { s.send(new GameServer.Msg(10001).b(1).str(text)); }

	// ------------------------------------------------------------------ bag and money messages

	static GameServer.Msg money(Purse p) { return new GameServer.Msg(10033).i(p.copper).i(p.yuanbao).i(0); }

	/** 10222 [byte capacity, byte 0 packages, byte n {long id, byte count, short icon, Str name, byte quality, byte tier, byte type, byte slot, byte locked, byte bound}]. */
	static GameServer.Msg bagMsg(Purse p) {
		GameServer.Msg m = new GameServer.Msg(10222).b(BAG_SIZE).b(0).b(p.bag.size());
		for (Thing t : p.bag) m.l(t.id).b(t.count).s(t.good.icon).str(t.good.label()).b(t.good.quality).b(t.good.tier).b(t.good.type).b(0).b(0).b(t.good.bound ? 1 : 0);
		return m;
	}

	static Thing find(List<Thing> list, long id) {
		for (Thing t : list) if (t.id == id) return t;
		return null;
	}

	/** Room for `count` of g in the list: the free part of its stacks plus free cells. */
	static boolean fits(List<Thing> list, int size, Good g, int count) {
		int room = (size - list.size()) * (g.stacks ? STACK : 1);
		if (g.stacks) for (Thing t : list) if (t.good == g) room += STACK - t.count;
		return room >= count;
	}

	/** Adds to the bag (stacks first), telling the client with 10226 deltas. */
	static void addToBag(GameServer.Session s, Purse p, Good g, int count) {
		while (count > 0) {
			Thing stack = null;
			if (g.stacks) for (Thing t : p.bag) if (t.good == g && t.count < STACK) stack = t;
			if (stack != null) {
				int n = Math.min(count, STACK - stack.count);
				stack.count += n;
				count -= n;
				s.send(new GameServer.Msg(10226).b(4).l(stack.id).b(stack.count));
			} else {
				Thing t = new Thing(g, g.stacks ? Math.min(count, STACK) : 1);
				count -= t.count;
				p.bag.add(t);
				s.send(new GameServer.Msg(10226).b(3).b(g.tier).l(t.id).b(t.count).s(g.icon).str(g.label()).b(g.quality).b(g.type).b(0).b(0).b(g.bound ? 1 : 0));
			}
		}
	}

	static void addToBag(GameServer.Session s, Purse p, Thing thing) {
		if (thing.good.stacks) {
			addToBag(s, p, thing.good, thing.count);
			return;
		}
		p.bag.add(thing);
		Good g = thing.good;
		s.send(new GameServer.Msg(10226).b(3).b(g.tier).l(thing.id).b(thing.count).s(g.icon).str(g.label()).b(g.quality).b(g.type).b(0).b(0).b(g.bound ? 1 : 0));
	}

	/** Takes `count` off a bag item; returns the taken part as its own Thing (the same one when all of it goes). */
	static Thing takeFromBag(GameServer.Session s, Purse p, Thing t, int count) {
		if (count >= t.count) {
			p.bag.remove(t);
			s.send(new GameServer.Msg(10226).b(2).l(t.id));
			return t;
		}
		t.count -= count;
		s.send(new GameServer.Msg(10226).b(4).l(t.id).b(t.count));
		return new Thing(t.good, count);
	}

	// ------------------------------------------------------------------ J15 shops

	static void openShop(GameServer.Session s, int shop) {
		Purse p = purse(s.role);
		visit(s).shop = shop;
		Good[] goods = shop == -1 ? GUILD_SHOP : GROCER;
		s.send(money(p));
		GameServer.Msg m = new GameServer.Msg(shop == -1 ? 10736 : 10260).b(goods.length);
		for (Good g : goods) m.s(g.id).s(g.icon).str(g.label() + (shop == -1 ? " \u0111i\u1ec3m bang" : " ti\u1ec1n \u0111\u1ed3ng")).b(g.quality);
		if (shop == -1) m.i(p.guildPoints);
		s.send(m);
		s.send(bagMsg(p));
	}

	/** Buy: "S:510261&7<goods>&1<qty>" (guild: 10737, paid in guild points, answered with 10737 [int points]). */
	static void buy(GameServer.Session s, boolean guild, long goodsId, long qty) {
		Purse p = purse(s.role);
		int shop = visit(s).shop;
		Good g = GOODS.get((short) goodsId);
		if (shop == 0 || g == null || !Arrays.asList(guild ? GUILD_SHOP : GROCER).contains(g) || (shop == -1) != guild) {
			s.warn("C\u1eeda h\u00e0ng kh\u00f4ng b\u00e1n v\u1eadt ph\u1ea9m n\u00e0y"); // the shop doesn't sell that
			return;
		}
		if (qty < 1 || qty > STACK) {
			s.warn("S\u1ed1 l\u01b0\u1ee3ng ph\u1ea3i t\u1eeb 1 \u0111\u1ebfn " + STACK); // quantity 1..99
			return;
		}
		int cost = (int) (g.price * qty), have = guild ? p.guildPoints : p.copper;
		if (cost > have) {
			s.warn((guild ? "Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m c\u1ed1ng hi\u1ebfn bang: c\u1ea7n " : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ed3ng: c\u1ea7n ") + cost + ", c\u00f3 " + have); // not enough points / copper
			return;
		}
		if (!fits(p.bag, BAG_SIZE, g, (int) qty)) {
			s.warn("T\u00fai \u0111\u1ed3 kh\u00f4ng \u0111\u1ee7 ch\u1ed7"); // bag full
			return;
		}
		if (guild) {
			p.guildPoints -= cost;
			s.send(new GameServer.Msg(10737).i(p.guildPoints));
		} else {
			p.copper -= cost;
			s.send(money(p));
		}
		addToBag(s, p, g, (int) qty);
		info(s, "Mua " + qty + " " + g.name + ", tr\u1ea3 " + cost + (guild ? " \u0111i\u1ec3m bang" : " ti\u1ec1n \u0111\u1ed3ng")); // bought N x, paid
	}

	/** Sell: "S:510262&6<item>&1<qty>" at half the price. */
	static void sell(GameServer.Session s, long itemId, long qty) {
		Purse p = purse(s.role);
		Thing t = find(p.bag, itemId);
		if (visit(s).shop != GROCER_ID || t == null) {
			s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m"); // no such item
			return;
		}
		if (!t.good.sellable) {
			s.warn("Xin l\u1ed7i, v\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng th\u1ec3 b\u00e1n."); // can't be sold
			return;
		}
		if (qty < 1 || qty > t.count) {
			s.warn("Ch\u1ec9 c\u00f3 " + t.count + " " + t.good.name); // only N of it
			return;
		}
		int gain = (int) (t.good.price / 2 * qty);
		p.copper += gain;
		s.send(money(p));
		takeFromBag(s, p, t, (int) qty);
		info(s, "B\u00e1n " + qty + " " + t.good.name + ", nh\u1eadn " + gain + " ti\u1ec1n \u0111\u1ed3ng"); // sold, got
	}

	/** 10263 / 10738 [short goods] -> the same type [Str title, Str text] (window 86). */
	static void checkGood(GameServer.Session s, int type, short goodsId) {
		Good g = GOODS.get(goodsId);
		if (g == null) {
			s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m");
			return;
		}
		s.send(new GameServer.Msg(type).str(g.name).str(describe(g) + "\u03beGi\u00e1: " + g.price + (type == 10738 ? " \u0111i\u1ec3m bang" : " ti\u1ec1n \u0111\u1ed3ng, b\u00e1n l\u1ea1i " + g.price / 2)));
	}

	static String describe(Good g) {
		return g.text + "\u03bec\u1ea5p " + g.level + ", ph\u1ea9m ch\u1ea5t " + g.quality + (g.stacks ? ", x\u1ebfp ch\u1ed3ng " + STACK : "")
				+ (g.bound ? "\u03be\u0110\u00e3 g\u1eafn, kh\u00f4ng th\u1ec3 giao d\u1ecbch" : "") + (g.sellable ? "" : "\u03beKh\u00f4ng th\u1ec3 b\u00e1n");
	}

	// ------------------------------------------------------------------ J16 market

	/** Auctions whose time is up: the item goes to the top bidder and the money to the seller, or the item back to the seller. */
	static void settle() {
		long now = System.currentTimeMillis();
		for (Listing l : LISTINGS) {
			if (!l.open || l.ends > now) continue;
			l.open = false;
			if (l.bidderId != 0) {
				claim(l.bidderId, new Claim(3, l.thing, 0, l.currency));
				claim(l.sellerId, new Claim(1, l.thing, l.bid, l.currency));
			} else {
				claim(l.sellerId, new Claim(2, l.thing, 0, l.currency));
			}
		}
	}

	static void claim(long roleId, Claim c) {
		if (roleId == 0) return; // the merchant needs nothing back
		Purse p = PURSES.get(roleId);
		if (p != null) p.claims.add(c);
	}

	/**
	 * A market page. 10342/10348 [byte cat, byte pages, byte page, byte rows {long id, Str desc, byte currency}] = open listings of
	 * a tab (10348 filtered by the search); 10340 [.. rows {byte type, long id, Str desc}] = my sales (cat 1) or my bids (cat 2).
	 */
	static void browse(GameServer.Session s, int view, int cat, int page) {
		settle();
		Purse p = purse(s.role);
		Visit v = visit(s);
		s.send(money(p)); // the bid dialog's limit is the money the client knows
		List<Object> rows = new ArrayList<>();
		if (view == 10340) {
			if (cat != 2) cat = 1;
			for (Listing l : LISTINGS) if (l.open && (cat == 1 ? l.sellerId == s.role.id : l.bidderId == s.role.id)) rows.add(l);
			for (Claim c : p.claims) if (c.view() == cat) rows.add(c);
		} else {
			if (cat < 0 || cat > 2) cat = 0;
			for (Listing l : LISTINGS) if (l.open && l.thing.good.cat() == cat && (view == 10342 || matches(v, l))) rows.add(l);
		}
		int pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
		page = Math.max(1, Math.min(page, pages));
		v.view = view; v.cat = cat; v.page = page;
		List<Object> shown = rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE));
		GameServer.Msg m = new GameServer.Msg(view).b(cat).b(pages).b(page).b(shown.size());
		for (Object o : shown) {
			if (o instanceof Claim) {
				Claim c = (Claim) o;
				m.b(c.type).l(c.id).str(c.desc());
			} else {
				Listing l = (Listing) o;
				if (view == 10340) m.b(0);
				m.l(l.id).str(l.desc());
				if (view != 10340) m.b(l.currency);
			}
		}
		s.send(m);
	}

	static boolean matches(Visit v, Listing l) {
		Good g = l.thing.good;
		return g.name.toLowerCase().contains(v.searchName.toLowerCase()) && (v.searchPrice < 0 || l.asking() <= v.searchPrice)
				&& g.quality <= v.searchQuality && (v.searchLevel < 0 || g.level <= v.searchLevel);
	}

	/** 10348 [Str name, int price|-1, byte quality, byte level|-1, byte page, byte cat]: name part, at most that price, quality and level. */
	static void search(GameServer.Session s, GameServer.In in) throws IOException {
		Visit v = visit(s);
		v.searchName = in.str().trim();
		v.searchPrice = in.in.readInt();
		v.searchQuality = in.b();
		v.searchLevel = in.b();
		int page = in.b();
		browse(s, 10348, in.b(), page);
	}

	static void refresh(GameServer.Session s) {
		Visit v = visit(s);
		browse(s, v.view, v.cat, v.page);
	}

	static Listing listing(long id) {
		for (Listing l : LISTINGS) if (l.id == id) return l;
		return null;
	}

	/** 10343 [byte type, long id] -> 10343 [Str title, Str text] (window 86): a listing or something to collect. */
	static void checkListing(GameServer.Session s, long id) {
		Listing l = listing(id);
		Thing t = l != null ? l.thing : null;
		String extra = l != null ? l.desc() : "";
		for (Claim c : purse(s.role).claims) if (c.id == id) { t = c.thing; extra = c.desc(); }
		if (t == null) {
			s.warn("V\u1eadt ph\u1ea9m kh\u00f4ng c\u00f2n tr\u00ean ch\u1ee3"); // no longer in the market
			return;
		}
		s.send(new GameServer.Msg(10343).str(t.good.name).str(describe(t.good) + "\u03be" + extra));
	}

	/** 10344 [byte cat, int amount, long id] bid, 10345 [byte cat, long id] buy out. The money is held at once; a bid that reaches the buy-out price buys. */
	static void bid(GameServer.Session s, long id, int amount, boolean buyout) {
		settle();
		Purse p = purse(s.role);
		Listing l = listing(id);
		String problem = l == null || !l.open ? "Phi\u00ean \u0111\u1ea5u gi\u00e1 \u0111\u00e3 k\u1ebft th\u00fac" // the auction is over
				: l.sellerId == s.role.id ? "Kh\u00f4ng th\u1ec3 mua v\u1eadt ph\u1ea9m c\u1ee7a m\u00ecnh" // your own item
				: buyout && l.buyout <= 0 ? "V\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng c\u00f3 gi\u00e1 mua ngay" // no buy-out price
				: !buyout && l.start <= 0 ? "V\u1eadt ph\u1ea9m n\u00e0y ch\u1ec9 b\u00e1n gi\u00e1 c\u1ed1 \u0111\u1ecbnh" // fixed price only
				: !buyout && amount < l.start ? "Gi\u00e1 \u0111\u1eb7t ph\u1ea3i t\u1eeb " + l.start + " tr\u1edf l\u00ean" // at least the start price
				: !buyout && amount <= l.bid ? "Gi\u00e1 \u0111\u1eb7t ph\u1ea3i cao h\u01a1n " + l.bid : null; // more than the current bid
		if (problem == null) {
			if (!buyout && l.buyout > 0 && amount >= l.buyout) buyout = true;
			if (buyout) amount = l.buyout;
			if (amount > p.money(l.currency)) problem = "Kh\u00f4ng \u0111\u1ee7 " + CURRENCY[l.currency]; // not enough money
		}
		if (problem != null) {
			s.warn(problem);
			return;
		}
		p.pay(l.currency, amount);
		if (l.bidderId != 0) claim(l.bidderId, new Claim(4, l.thing, l.bid, l.currency)); // the one outbid gets the money back
		l.bidderId = s.role.id;
		l.bid = amount;
		s.send(money(p));
		if (buyout) {
			l.open = false;
			p.claims.add(new Claim(3, l.thing, 0, l.currency));
			claim(l.sellerId, new Claim(1, l.thing, amount, l.currency));
			info(s, "Mua \u0111\u01b0\u1ee3c " + l.thing.good.name + " gi\u00e1 " + amount + ", nh\u1eadn \u1edf V\u1eadt ph\u1ea9m \u0111\u1ea5u gi\u00e1"); // bought, collect it under my bids
		} else {
			info(s, "\u0110\u1eb7t gi\u00e1 " + amount + " cho " + l.thing.good.name); // bid placed
		}
		refresh(s);
	}

	/** 10341 [byte currency, long itemId, byte qty, int start|-1, int buyout|-1, byte duration]: consign from the bag for a fee. */
	static void consign(GameServer.Session s, GameServer.In in) throws IOException {
		Purse p = purse(s.role);
		int currency = in.b();
		Thing t = find(p.bag, in.l());
		int qty = in.b(), start = in.in.readInt(), buyout = in.in.readInt(), duration = in.b();
		String problem = t == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m" // no such item
				: t.good.bound ? "V\u1eadt ph\u1ea9m \u0111\u00e3 g\u1eafn kh\u00f4ng th\u1ec3 g\u1eedi b\u00e1n" // bound
				: qty < 1 || qty > t.count ? "Ch\u1ec9 c\u00f3 " + t.count + " " + t.good.name
				: start <= 0 && buyout <= 0 ? "Gi\u00e1 b\u00e1n kh\u00f4ng th\u1ec3 nh\u1ecf h\u01a1n ho\u1eb7c b\u1eb1ng 0!"
				: buyout > 0 && buyout < start ? "Gi\u00e1 b\u00e1n kh\u00f4ng nh\u1ecf h\u01a1n gi\u00e1 kh\u1edfi \u0111i\u1ec3m"
				: duration < 0 || duration >= LISTING_FEE.length ? "Th\u1eddi gian kh\u00f4ng h\u1ee3p l\u1ec7"
				: p.copper < LISTING_FEE[duration] ? "Kh\u00f4ng \u0111\u1ee7 ph\u00ed th\u1ee7 t\u1ee5c " + LISTING_FEE[duration] + " ti\u1ec1n \u0111\u1ed3ng" : null; // fee
		if (problem != null) {
			s.warn(problem);
			return;
		}
		p.copper -= LISTING_FEE[duration];
		Thing sold = takeFromBag(s, p, t, qty);
		LISTINGS.add(new Listing(sold, currency == 1 ? 1 : 0, start, buyout, s.role.id, s.role.name, LISTING_HOURS[duration]));
		s.send(money(p));
		info(s, "G\u1eedi b\u00e1n " + qty + " " + t.good.name + ", ph\u00ed " + LISTING_FEE[duration] + " ti\u1ec1n \u0111\u1ed3ng"); // consigned, fee
	}

	/** 10346 [long id]: take my listing off the shelf (not once someone has bid); the item waits under my sales. */
	static void withdraw(GameServer.Session s, long id) {
		settle();
		Listing l = listing(id);
		if (l == null || !l.open || l.sellerId != s.role.id) {
			s.warn(l != null && l.bidderId == s.role.id ? "Kh\u00f4ng th\u1ec3 r\u00fat l\u1ea1i gi\u00e1 \u0111\u00e3 \u0111\u1eb7t" : "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m g\u1eedi b\u00e1n"); // can't take a bid back / not found
			return;
		}
		if (l.bidderId != 0) {
			s.warn("\u0110\u00e3 c\u00f3 ng\u01b0\u1eddi \u0111\u1eb7t gi\u00e1, kh\u00f4ng th\u1ec3 g\u1ee1 kh\u1ecfi qu\u1ea7y"); // someone has bid
			return;
		}
		l.open = false;
		purse(s.role).claims.add(new Claim(2, l.thing, 0, l.currency));
		info(s, "\u0110\u00e3 g\u1ee1 " + l.thing.good.name + " kh\u1ecfi qu\u1ea7y"); // taken off the shelf
		refresh(s);
	}

	/** 10347 [long id]: collect money (sale, refund) or an item (back, won) into the purse or the bag. */
	static void collect(GameServer.Session s, long id) {
		settle();
		Purse p = purse(s.role);
		Claim c = null;
		for (Claim x : p.claims) if (x.id == id) c = x;
		if (c == null) {
			s.warn(listing(id) != null ? "Phi\u00ean \u0111\u1ea5u gi\u00e1 ch\u01b0a k\u1ebft th\u00fac" : "Kh\u00f4ng c\u00f3 g\u00ec \u0111\u1ec3 nh\u1eadn"); // not over yet / nothing to collect
			return;
		}
		if (c.money > 0) {
			p.pay(c.currency, -c.money);
			s.send(money(p));
		} else if (!fits(p.bag, BAG_SIZE, c.thing.good, c.thing.count)) {
			s.warn("T\u00fai \u0111\u1ed3 kh\u00f4ng \u0111\u1ee7 ch\u1ed7");
			return;
		} else {
			addToBag(s, p, c.thing);
		}
		p.claims.remove(c);
		info(s, "\u0110\u00e3 nh\u1eadn " + (c.money > 0 ? c.money + " " + CURRENCY[c.currency] : c.thing.good.name)); // collected
		refresh(s);
	}

	// ------------------------------------------------------------------ J17 trade with the merchant

	/** "S:510280&10&6<actorId>": only the merchant takes up trades here; he opens with a jade and 200 copper. */
	static void startTrade(GameServer.Session s, long actorId) {
		if (actorId != BOT_ACTOR) {
			s.warn("\u0110\u1ed1i ph\u01b0\u01a1ng kh\u00f4ng tr\u1ea3 l\u1eddi"); // the other side doesn't answer
			return;
		}
		GameServer.Role me = s.role, him = bot.role;
		if (me.mapId != him.mapId || Math.abs(me.x - him.x) > 6 || Math.abs(me.y - him.y) > 6) {
			s.warn("H\u00e3y \u0111\u1ebfn g\u1ea7n " + him.name); // come closer
			return;
		}
		Purse p = purse(me);
		Trade t = visit(s).trade = new Trade();
		s.send(money(p));
		s.send(new GameServer.Msg(10280).l(him.id).str(him.name));
		s.send(bagMsg(p));
		Good g = t.theirs.good;
		s.send(new GameServer.Msg(10281).b(0).l(him.id).l(t.theirs.id).b(t.theirs.count).s(g.icon).str(g.label()).b(g.quality).l(0));
		s.send(new GameServer.Msg(10281).b(2).l(him.id).i(t.theirMoney));
	}

	/** 10281 [byte op]: 0 add [long id, byte n], 1 remove [long id, byte n, byte slot], 2 money [int], 3 lock, 4 confirm [int, byte n {long, byte}], 5 cancel. */
	static void trade(GameServer.Session s, GameServer.In in) throws IOException {
		Purse p = purse(s.role);
		Visit v = visit(s);
		Trade t = v.trade;
		int op = in.b();
		long me = s.role.id, him = bot.role.id;
		if (t == null) {
			s.send(new GameServer.Msg(10281).b(5));
			return;
		}
		switch (op) {
			case 0: {
				Thing item = find(p.bag, in.l());
				int n = in.b();
				int slot = Arrays.asList(t.slots).indexOf(null);
				String problem = item == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m" : t.myLock ? "Giao d\u1ecbch \u0111\u00e3 kh\u00f3a"
						: item.good.bound ? "V\u1eadt ph\u1ea9m b\u1ecb tr\u00f3i kh\u00f4ng th\u1ec3 giao d\u1ecbch" : slot < 0 ? "Giao d\u1ecbch \u0111\u00e3 \u0111\u1ea7y"
						: n < 1 || n + offered(t, item) > item.count ? "Ch\u1ec9 c\u00f3 " + item.count + " " + item.good.name : null;
				if (problem != null) {
					s.warn(problem);
					return;
				}
				t.slots[slot] = new Thing(item.good, n);
				t.mine.add(item);
				offeredFrom.put(t.slots[slot], item);
				s.send(new GameServer.Msg(10281).b(0).l(me).l(item.id).b(n).s(item.good.icon).str(item.good.label()).b(item.good.quality).l(0));
				return;
			}
			case 1: {
				long id = in.l();
				int n = in.b(), slot = in.b();
				Thing offer = slot >= 0 && slot < 4 ? t.slots[slot] : null;
				Thing from = offer == null ? null : offeredFrom.get(offer);
				if (from == null || from.id != id || t.myLock) {
					s.warn(t.myLock ? "Giao d\u1ecbch \u0111\u00e3 kh\u00f3a" : "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m");
					return;
				}
				t.slots[slot] = null;
				t.mine.remove(from);
				offeredFrom.remove(offer);
				s.send(new GameServer.Msg(10281).b(1).l(me).l(id).b(offer.count).b(slot));
				return;
			}
			case 2: {
				int amount = in.in.readInt();
				if (t.myLock || amount < 0 || amount > p.copper) {
					s.warn(t.myLock ? "Giao d\u1ecbch \u0111\u00e3 kh\u00f3a" : "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ed3ng");
					return;
				}
				t.myMoney = amount;
				s.send(new GameServer.Msg(10281).b(2).l(me).i(amount));
				return;
			}
			case 3: // the merchant locks as soon as the player does
				t.myLock = true;
				s.send(new GameServer.Msg(10281).b(3).l(me));
				t.theirLock = true;
				s.send(new GameServer.Msg(10281).b(3).l(him));
				return;
			case 4: {
				int money = in.in.readInt();
				int n = in.b();
				int code = !t.myLock || !t.theirLock || money != t.myMoney || n != t.mine.size() ? 1 : 0;
				for (int i = 0; i < n; i++) {
					Thing item = find(p.bag, in.l());
					int cnt = in.b();
					if (item == null || !t.mine.contains(item) || cnt > item.count) code = 2;
				}
				if (code == 0 && t.myMoney > p.copper) code = 1;
				if (code == 0 && p.bag.size() - fullyOffered(t) >= BAG_SIZE && !fits(p.bag, BAG_SIZE, t.theirs.good, t.theirs.count)) code = 3;
				v.trade = null;
				if (code == 0) {
					for (Thing offer : t.slots) if (offer != null) takeFromBag(s, p, offeredFrom.remove(offer), offer.count);
					p.copper += t.theirMoney - t.myMoney;
					addToBag(s, p, t.theirs);
					s.send(money(p));
				}
				s.send(new GameServer.Msg(10281).b(4).b(code));
				return;
			}
			default: // 5 cancel
				v.trade = null;
				for (Thing offer : t.slots) offeredFrom.remove(offer);
				s.send(new GameServer.Msg(10281).b(5));
		}
	}

	static final Map<Thing, Thing> offeredFrom = new IdentityHashMap<>(); // an offer -> the bag item it comes from

	static int offered(Trade t, Thing item) {
		int n = 0;
		for (Thing offer : t.slots) if (offer != null && offeredFrom.get(offer) == item) n += offer.count;
		return n;
	}

	static int fullyOffered(Trade t) {
		int n = 0;
		for (Thing offer : t.slots) if (offer != null && offer.count == offeredFrom.get(offer).count) n++;
		return n;
	}

	// ------------------------------------------------------------------ J18 warehouse and bank

	/** One I7 record: {long id, byte count, short icon, Str name, byte quality, byte type, byte slot}. */
	static GameServer.Msg i7(GameServer.Msg m, Thing t) {
		return m.l(t.id).b(t.count).s(t.good.icon).str(t.good.label()).b(t.good.quality).b(t.good.type).b(0);
	}

	/** 10362 [byte capacity, byte n, n x I7, byte bag capacity, 5 x {byte n, n x I7}] (bag by ItemStore.slotTypes {2,1,2,3,4}). */
	static void openStore(GameServer.Session s) {
		Purse p = purse(s.role);
		s.send(money(p));
		GameServer.Msg m = new GameServer.Msg(10362).b(STORE_SIZE).b(p.store.size());
		for (Thing t : p.store) i7(m, t);
		m.b(BAG_SIZE);
		int[] listTier = {-1, 1, 2, 3, 4};
		for (int tier : listTier) {
			List<Thing> part = new ArrayList<>();
			for (Thing t : p.bag) if (t.good.tier == tier) part.add(t);
			m.b(part.size());
			for (Thing t : part) i7(m, t);
		}
		s.send(m);
	}

	/** 10363 [bool deposit, long id, byte qty] -> 10364 deltas [byte op, byte list (0 store, 1 bag)]: 0 add, 1 count, 2 remove. */
	static void moveStore(GameServer.Session s, boolean deposit, long id, int qty) {
		Purse p = purse(s.role);
		CharacterJobs.Hero h = CharacterJobs.HEROES.get(s.role.id); // a deposit may come from a bag opened in the bag
		List<Thing> from = !deposit ? p.store : h != null ? CharacterJobs.holder(h, id) : p.bag, to = deposit ? p.store : p.bag;
		Thing t = from == null ? null : find(from, id);
		String problem = t == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m"
				: qty < 1 || qty > t.count ? "Ch\u1ec9 c\u00f3 " + t.count + " " + t.good.name
				: !fits(to, deposit ? STORE_SIZE : BAG_SIZE, t.good, qty) ? (deposit ? "Kho \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y" : "T\u00fai \u0111\u1ed3 kh\u00f4ng \u0111\u1ee7 ch\u1ed7") : null; // store full / bag full
		if (problem != null) {
			s.warn(problem);
			return;
		}
		int fromList = deposit ? 1 : 0, toList = deposit ? 0 : 1;
		if (qty == t.count) {
			from.remove(t);
			s.send(new GameServer.Msg(10364).b(2).b(fromList).l(t.id));
		} else {
			t.count -= qty;
			s.send(new GameServer.Msg(10364).b(1).b(fromList).l(t.id).b(t.count));
		}
		int left = qty;
		if (t.good.stacks) {
			for (Thing x : to) {
				int n = Math.min(left, STACK - x.count);
				if (x.good != t.good || n <= 0) continue;
				x.count += n;
				left -= n;
				s.send(new GameServer.Msg(10364).b(1).b(toList).l(x.id).b(x.count));
			}
		}
		if (left > 0) {
			Thing moved = left == t.count && !from.contains(t) ? t : new Thing(t.good, left);
			to.add(moved);
			s.send(i7(new GameServer.Msg(10364).b(0).b(toList).b(t.good.tier), moved));
		}
		info(s, (deposit ? "G\u1eedi v\u00e0o kho " : "L\u1ea5y ra ") + qty + " " + t.good.name); // put in / took out
	}

	/** 10360 [int bank, int carried]. */
	static void sendBank(GameServer.Session s) {
		Purse p = purse(s.role);
		s.send(money(p));
		s.send(new GameServer.Msg(10360).i(p.bank).i(p.copper));
	}

	/** 10361 [bool deposit, int amount] -> 10360. The bank holds at most 9 999 999 copper. */
	static void bank(GameServer.Session s, boolean deposit, int amount) {
		Purse p = purse(s.role);
		String problem = amount <= 0 ? "S\u1ed1 ti\u1ec1n ph\u1ea3i l\u1edbn h\u01a1n 0" // must be more than 0
				: deposit && amount > p.copper ? "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ed3ng, ch\u1ec9 c\u00f3 " + p.copper // not enough carried
				: deposit && p.bank + amount > BANK_MAX ? "Ti\u1ec1n trang ch\u1ec9 gi\u1eef \u0111\u01b0\u1ee3c " + BANK_MAX // bank limit
				: !deposit && amount > p.bank ? "Ti\u1ec1n g\u1eedi ch\u1ec9 c\u00f3 " + p.bank : null; // only N deposited
		if (problem != null) {
			s.warn(problem);
		} else {
			p.bank += deposit ? amount : -amount;
			p.copper -= deposit ? amount : -amount;
			info(s, (deposit ? "G\u1eedi " : "R\u00fat ") + amount + " ti\u1ec1n \u0111\u1ed3ng"); // deposited / withdrew
		}
		sendBank(s);
	}
}
