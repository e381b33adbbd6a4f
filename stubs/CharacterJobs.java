/*
 * CharacterJobs: the stand-in's character panel (screen 83, TalentScreen) and the bag (jobs.md J13, J14).
 * It keeps, per character, the attributes and free points, the worn gear, the contents of the bags inside the bag,
 * the talent trees, the titles, the timed states, the production skills, the garden plots and what was done for the
 * achievements; and, for everyone, the piles of goods lying on the maps. Every reply is computed from that state.
 * The bag itself and the money are EconomyJobs' purse (one bag for the shops and the panel); the goods of this area
 * (bags, seeds, herbs, cloth gear) are added to its GOODS.
 *
 * The panel's tabs send "S:5<type>" (StringTable.loadDefaults), the answer is the packet <type>:
 *   0 attributes 10014 (save: 10018 [5 x int])      5 states 10463
 *   1 assets 10032                                   6 titles 10460 (use: 10461 [short] -> 10107 + 10460)
 *   2 info 10038                                     7 production 10420, 10421 pages, 10422 recipe, 10423 make
 *   3 bag 10220 (+10033 money)                       8 garden "S:510500&11" -> 10500; 10501-10507
 *   4 talents 10300 (learn 10301, check 10302)       9 achievements 10464, 10465 pages, 10466 detail
 * Bag actions: use 10221, equip 10223, unequip 10225, discard 10227 (the goods fall on the ground as a pile),
 * check 10224 / 10236 (window 86), open a bag 10230 (screen 38), move 10229; results 10226 deltas and 10222.
 * Piles: a 10240 ground item (class 4) shown as the player walks near it; picking it up 10245 (screen 76), taking
 * one good 10246, the empty pile goes with 10244.
 */
import java.io.*;
import java.util.*;

public class CharacterJobs implements GameServer.Area {
	static final String XI = "\u03be";
	static final String[] ATTRS = {"C\u00e2n c\u1ed1t", "Linh l\u1ef1c", "S\u1ee9c m\u1ea1nh", "Tr\u00ed l\u1ef1c", "Nhanh nh\u1eb9n"}; // UiConstants.statLabels
	static final String[] SLOT_NAMES = {"M\u0169 s\u1eaft", "H\u1ea1ng Li\u00ean", "Y ph\u1ee5c", "V\u0169 Kh\u00ed", "Gi\u1edbi ch\u1ec9", "H\u1ed9 Uy\u1ec3n",
		"G\u0103ng tay", "\u00c1o kho\u00e1c", "Qu\u1ea7n", "Gi\u00e0y", "Ph\u00e1p b\u1ea3o", "Trang ph\u1ee5c"}; // GameStrings.equipmentSlots: slot = good.type
	static final int SLOTS = 12, PACK_SIZE = 6, RECIPE_PAGE = 3, PLOT_PAGE = 4, MAX_PLOTS = 6, FEAT_PAGE = 3, PICK_RANGE = 3;
	static final int GROW_MS = 60000, RECLAIM_COST = 100;

	static EconomyJobs.Good good(int id, String name, String text, int quality, int tier, int type, int level, int price, String flags) {
		return EconomyJobs.good(id, name, text, quality, tier, type, level, price, flags);
	}
	static final EconomyJobs.Good SACK = good(401, "T\u00fai v\u1ea3i", "T\u00fai \u0111\u1ed3 " + PACK_SIZE + " \u00f4", 0, 2, 7, 1, 100, ""),
		LEATHER_SACK = good(402, "T\u00fai da", "T\u00fai \u0111\u1ed3 " + PACK_SIZE + " \u00f4, b\u1ec1n", 1, 2, 7, 1, 200, ""),
		SEED = good(403, "H\u1ea1t gi\u1ed1ng c\u1ea3i", "Gieo \u1edf ru\u1ed9ng, ch\u00edn sau 1 ph\u00fat", 0, 2, 3, 1, 5, "s"),
		CABBAGE = good(404, "Rau c\u1ea3i", "Nguy\u00ean li\u1ec7u n\u1ea5u \u0103n", 0, 3, 1, 1, 8, "s"),
		HERB = good(405, "Th\u1ea3o d\u01b0\u1ee3c", "Nguy\u00ean li\u1ec7u luy\u1ec7n \u0111an", 0, 3, 1, 1, 6, "s"),
		SWIFT = good(406, "B\u00f9a th\u1ea7n t\u1ed1c", "T\u1ed1c \u0111\u1ed9 +10 trong 30 ph\u00fat", 1, 2, 4, 1, 60, "s"),
		CAP = good(407, "M\u0169 v\u1ea3i", "M\u0169 lv 1, th\u1ee7 +2", 0, 1, 1, 1, 30, ""),
		ROBE = good(408, "\u00c1o v\u1ea3i", "Y ph\u1ee5c lv 1, th\u1ee7 +3", 0, 1, 3, 1, 40, "");

	/** Uses: good id -> {hp, mp, state minutes}. */
	static final int[][] USES = {{101, 50, 0, 0}, {102, 0, 30, 0}, {103, 100, 0, 0}, {202, 0, 0, 60}, {406, 0, 0, 30}};

	// ------------------------------------------------------------------ talents, titles, production, achievements

	static final String[] TREES = {"Ki\u1ebfm ph\u00e1p", "N\u1ed9i c\u00f4ng"}; // swordplay, inner power
	/** {id, icon, max level, name, text}; a skill needs the one before it in its tree. */
	static final Object[][][] SKILLS = {
		{{3001, 501, 3, "Tr\u1ea3m k\u00edch", "C\u00f4ng v\u1eadt l\u00fd +8% m\u1ed7i c\u1ea5p"}, {3002, 502, 3, "Li\u00ean tr\u1ea3m", "\u0110\u00e1nh 2 l\u1ea7n, m\u1ed7i c\u1ea5p +5% s\u00e1t th\u01b0\u01a1ng"},
			{3003, 503, 2, "Ph\u00e1 gi\u00e1p", "B\u1ecf qua 10% ph\u00f2ng ng\u1ef1 m\u1ed7i c\u1ea5p"}, {3004, 504, 1, "Ki\u1ebfm v\u0169", "\u0110\u00e1nh to\u00e0n b\u1ed9 k\u1ebb \u0111\u1ecbch"}},
		{{3101, 505, 3, "D\u01b0\u1ee1ng kh\u00ed", "Ph\u00e1p l\u1ef1c t\u1ed1i \u0111a +20 m\u1ed7i c\u1ea5p"}, {3102, 506, 3, "H\u1ed9 th\u1ec3", "Ph\u00f2ng ng\u1ef1 +6% m\u1ed7i c\u1ea5p"},
			{3103, 507, 2, "H\u1ed3i xu\u00e2n", "H\u1ed3i 5% HP m\u1ed7i hi\u1ec7p"}, {3104, 508, 1, "Kim cang", "Mi\u1ec5n s\u00e1t th\u01b0\u01a1ng 1 hi\u1ec7p"}},
	};
	static final int SEED_TALENTS = 2; // given besides the one point per 3 levels

	/** {id, name, text}; title i is earned when feat EARNED_BY[i] is done (-1 = from the start). */
	static final Object[][] TITLES = {{1, "T\u00e2n th\u1ee7", "Ng\u01b0\u1eddi m\u1edbi \u0111\u1ebfn L\u00e0ng T\u00e2n Th\u1ee7."}, {2, "N\u00f4ng phu", "Thu ho\u1ea1ch m\u1ed9t l\u1ea7n \u1edf ru\u1ed9ng."},
		{3, "Luy\u1ec7n \u0111an s\u01b0", "Ch\u1ebf t\u1ea1o m\u1ed9t l\u1ea7n."}, {4, "H\u1ecdc \u0111\u1ed3", "H\u1ecdc m\u1ed9t k\u1ef9 n\u0103ng Thi\u00ean Ph\u00fa."}};
	static final int[] EARNED_BY = {-1, 3, 4, 1};

	static final String[] CRAFTS = {"Luy\u1ec7n \u0111an", "N\u1ea5u \u0103n"}; // alchemy, cooking (ranks 1, 2)
	/** {id, rank, level needed, product, count, material, n, (material, n)}. */
	static final Object[][] RECIPES = {
		{5001, 1, 1, 101, 2, HERB, 2}, {5002, 1, 1, 102, 2, HERB, 3}, {5003, 1, 1, SWIFT, 1, HERB, 4, CABBAGE, 1}, {5004, 1, 2, 202, 1, HERB, 5},
		{5101, 2, 1, 103, 2, CABBAGE, 2},
	};

	/** The achievement categories (GameStrings.achievementCategories) and the feats: {id, category, points, name, text}. */
	static final int CATEGORIES = 6;
	static final Object[][] FEATS = {
		{7001, 0, 10, "Ph\u00e2n ph\u1ed1i \u0111i\u1ec3m", "L\u01b0u \u0111i\u1ec3m ti\u1ec1m n\u0103ng m\u1ed9t l\u1ea7n."}, {7002, 0, 10, "H\u1ecdc k\u1ef9 n\u0103ng", "H\u1ecdc m\u1ed9t k\u1ef9 n\u0103ng Thi\u00ean Ph\u00fa."},
		{7003, 0, 10, "Kho\u00e1c \u00e1o m\u1edbi", "M\u1eb7c m\u1ed9t m\u00f3n trang b\u1ecb."}, {7004, 0, 20, "Nh\u00e0 n\u00f4ng", "Thu ho\u1ea1ch \u1edf ru\u1ed9ng."},
		{7005, 0, 20, "Kh\u00e9o tay", "Ch\u1ebf t\u1ea1o m\u1ed9t v\u1eadt ph\u1ea9m."}, {7006, 0, 10, "Nh\u1eb7t \u0111\u01b0\u1ee3c c\u1ee7a r\u01a1i", "Nh\u1eb7t \u0111\u1ed3 r\u01a1i tr\u00ean \u0111\u1ea5t."},
		{7007, 5, 30, "C\u00f3 danh hi\u1ec7u", "D\u00f9ng m\u1ed9t danh hi\u1ec7u."},
	};

	// ------------------------------------------------------------------ state

	static final class Plot {
		final long id;
		EconomyJobs.Good crop;
		long planted;
		Plot(long id) { this.id = id; }
		boolean ripe() { return crop != null && System.currentTimeMillis() - planted >= GROW_MS; }
		String state() { return crop == null ? "\u0110\u1ea5t tr\u1ed1ng" : ripe() ? crop.name + " \u0111\u00e3 ch\u00edn" : crop.name + " \u0111ang l\u1edbn"; }
		String timeLeft() { return crop == null ? "--" : ripe() ? "0 gi\u00e2y" : (GROW_MS - System.currentTimeMillis() + planted + 999) / 1000 + " gi\u00e2y"; }
	}

	/** A timed state: a name and when it ends. */
	static final class Spell {
		final String name;
		final long ends;
		Spell(String name, long ends) { this.name = name; this.ends = ends; }
	}

	/** What a character has here, next to EconomyJobs' purse. */
	static final class Hero {
		final GameServer.Role role;
		final EconomyJobs.Purse purse;
		final int[] attrs = {5, 5, 5, 5, 5};
		int free = 5;
		final EconomyJobs.Thing[] worn = new EconomyJobs.Thing[SLOTS];
		final Map<Long, List<EconomyJobs.Thing>> packs = new HashMap<>(); // bag item id -> what is in it
		final int[][] skill = new int[SKILLS.length][4];
		int title = 1;
		final List<Spell> spells = new ArrayList<>();
		final int[] craftExp = new int[CRAFTS.length];
		final List<Plot> plots = new ArrayList<>();
		final boolean[] feats = new boolean[FEATS.length];
		Hero(GameServer.Role role) {
			this.role = role;
			purse = EconomyJobs.purse(role);
			worn[0] = new EconomyJobs.Thing(CAP, 1);
			purse.bag.add(new EconomyJobs.Thing(ROBE, 1));
			purse.bag.add(new EconomyJobs.Thing(EconomyJobs.MP, 3));
			purse.bag.add(new EconomyJobs.Thing(SWIFT, 2));
			EconomyJobs.Thing sack = new EconomyJobs.Thing(SACK, 1);
			purse.bag.add(sack);
			packs.put(sack.id, new ArrayList<>(Arrays.asList(new EconomyJobs.Thing(HERB, 6), new EconomyJobs.Thing(EconomyJobs.BUN, 2))));
			purse.bag.add(new EconomyJobs.Thing(LEATHER_SACK, 1));
			purse.bag.add(new EconomyJobs.Thing(SEED, 4));
			Plot ripe = new Plot(nextPlot++);
			ripe.crop = CABBAGE;
			ripe.planted = System.currentTimeMillis() - GROW_MS;
			plots.add(ripe);
			plots.add(new Plot(nextPlot++));
		}
		int talents() { return role.level / 3 + SEED_TALENTS; }
		int talentsLeft() {
			int left = talents();
			for (int[] tree : skill) for (int lv : tree) left -= lv;
			return left;
		}
		int treePoints(int t) {
			int n = 0;
			for (int lv : skill[t]) n += lv;
			return n;
		}
		int craftLevel(int rank) { return 1 + craftExp[rank - 1] / 3; }
		boolean earned(int titleIndex) { return EARNED_BY[titleIndex] < 0 || feats[EARNED_BY[titleIndex]]; }
		int wornBonus(String word) {
			int n = 0;
			for (EconomyJobs.Thing t : worn) {
				if (t != null && t.good.text.contains(word)) n += Integer.parseInt(t.good.text.replaceAll(".*" + word + " \\+(\\d+).*", "$1"));
			}
			return n;
		}
	}
	static long nextPlot = 1;
	static final Map<Long, Hero> HEROES = new HashMap<>();
	static Hero hero(GameServer.Role r) {
		Hero h = HEROES.get(r.id);
		if (h == null) HEROES.put(r.id, h = new Hero(r));
		return h;
	}

	/** Goods lying on a map; the client sees each pile as a ground item (10240 class 4). */
	static final class Pile {
		final short id, mapId;
		final byte x, y;
		final List<EconomyJobs.Thing> things = new ArrayList<>();
		Pile(int id, int mapId, int x, int y) { this.id = (short) id; this.mapId = (short) mapId; this.x = (byte) x; this.y = (byte) y; }
	}
	static final Map<Short, Pile> PILES = new LinkedHashMap<>();
	static short nextPile = 30001;
	/** The piles each connection has been shown, with the map they were shown on. */
	static final Map<GameServer.Session, Set<Short>> SHOWN = new WeakHashMap<>();
	static final Map<GameServer.Session, Short> SHOWN_MAP = new WeakHashMap<>();

	@Override
	public void afterSeed() { // what a wolf left by the village path (once: a server that could not bind is started again)
		if (!PILES.isEmpty()) return;
		Pile p = new Pile(nextPile++, GameServer.START_MAP, 22, 17); // east of the NPCs, before the pond's south bank
		p.things.add(new EconomyJobs.Thing(HERB, 3));
		p.things.add(new EconomyJobs.Thing(EconomyJobs.PELT, 1));
		PILES.put(p.id, p);
	}

	// ------------------------------------------------------------------ dispatch

	@Override
	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		if (s.role == null) return false;
		Hero h = hero(s.role);
		switch (type) {
			case 10014: s.send(attributes(h)); return true;
			case 10032: s.send(new GameServer.Msg(10032).str(assets(h))); return true;
			case 10038: s.send(new GameServer.Msg(10038).str(s.role.name).str(info(h))); return true;
			case 10220: s.send(EconomyJobs.money(h.purse)); s.send(bag(h)); return true;
			case 10300: s.send(talents(h)); return true;
			case 10463: s.send(states(h)); return true;
			case 10460: s.send(titles(h)); return true;
			case 10420: s.send(crafts(h)); return true;
			case 10500: s.send(garden(h, (int) Math.max(1, EconomyJobs.num(EconomyJobs.tags(cmd), '1')))); return true;
			case 10464: s.send(achievements(h)); return true;
		}
		return false;
	}

	@Override
	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		Hero h = hero(s.role);
		switch (type) {
			case 10018: saveAttributes(s, h, in); return true;
			case 10221: use(s, h, in.l()); return true;
			case 10223: equip(s, h, in.l()); return true;
			case 10225: unequip(s, h, in.b()); return true;
			case 10227: discard(s, h, in.l()); return true;
			case 10224: in.l(); check(s, h, 10224, in.l()); return true;
			case 10236: in.l(); in.l(); check(s, h, 10236, in.l()); return true;
			case 10230: in.b(); openPack(s, h, in.l()); return true;
			case 10229: { long item = in.l(); move(s, h, item, in.l()); return true; }
			case 10245: pickUp(s, in.s()); return true;
			case 10246: { short pile = in.s(); take(s, h, pile, in.l()); return true; }
			case 10301: learn(s, h, in.in.readInt()); return true;
			case 10302: checkSkill(s, in.in.readInt()); return true;
			case 10461: useTitle(s, h, in.s()); return true;
			case 10421: { byte rank = in.b(); s.send(recipes(h, rank, in.b())); return true; }
			case 10422: showRecipe(s, h, in.s()); return true;
			case 10423: make(s, h, in.s()); return true;
			case 10500: s.send(garden(h, in.bOr(1))); return true;
			case 10501: seeds(s, h, in.l()); return true;
			case 10502: { byte page = in.b(); long plot = in.l(); plant(s, h, page, plot, in.l()); return true; }
			case 10503: { byte page = in.b(); harvest(s, h, page, in.l()); return true; }
			case 10504: checkPlot(s, h, in.l()); return true;
			case 10505: reclaim(s, h, in.b()); return true;
			case 10507: { long plot = in.l(); abandon(s, h, plot, in.b()); return true; }
			case 10465: { byte cat = in.b(); s.send(feats(h, cat, in.b())); return true; }
			case 10466: checkFeat(s, h, in.s()); return true;
		}
		return false;
	}

	@Override
	public void stepped(GameServer.Session s) {
		showPiles(s);
	}

	static void info(GameServer.Session s, String text) { s.send(new GameServer.Msg(10001).b(1).str(text)); }

	/** Marks a feat done; the words to add to the toast the first time ("" after). */
	static String done(Hero h, int feat) {
		if (h.feats[feat]) return "";
		h.feats[feat] = true;
		return ". Th\u00e0nh t\u1ef1u: " + FEATS[feat][3] + " (+" + FEATS[feat][2] + " \u0111i\u1ec3m)"; // achievement
	}

	// ------------------------------------------------------------------ tab 0: attributes

	/** 10014 [int hp, int maxHp, int mp, int maxMp, 5 x int attribute, int free points, Str text]. */
	static GameServer.Msg attributes(Hero h) {
		GameServer.Role r = h.role;
		GameServer.Msg m = new GameServer.Msg(10014).i(r.hp).i(r.maxHp).i(r.mp).i(r.maxMp);
		for (int a : h.attrs) m.i(a);
		return m.i(h.free).str("M\u1ed7i c\u1ea5p \u0111\u01b0\u1ee3c 5 \u0111i\u1ec3m ti\u1ec1m n\u0103ng. C\u00e2n c\u1ed1t +10 HP, Linh l\u1ef1c +10 MP m\u1ed7i \u0111i\u1ec3m.");
	}

	/** 10018 [5 x int added]: the points must not be more than the free ones; the client then gets 10030 and 10014. */
	static void saveAttributes(GameServer.Session s, Hero h, GameServer.In in) throws IOException {
		int[] add = new int[5];
		int sum = 0;
		for (int i = 0; i < 5; i++) {
			add[i] = in.in.readInt();
			if (add[i] < 0) sum = Integer.MAX_VALUE / 2;
			sum += add[i];
		}
		if (sum > h.free) {
			s.warn("Ch\u1ec9 c\u00f2n " + h.free + " \u0111i\u1ec3m ti\u1ec1m n\u0103ng!"); // only N points left
			s.send(attributes(h));
			return;
		}
		for (int i = 0; i < 5; i++) h.attrs[i] += add[i];
		h.free -= sum;
		GameServer.Role r = h.role;
		r.maxHp += 10 * add[0];
		r.hp += 10 * add[0];
		r.maxMp += 10 * add[1];
		r.mp += 10 * add[1];
		s.send(new GameServer.Msg(10030).s(r.hp).s(r.maxHp).s(r.mp).s(r.maxMp).l(r.exp).l(r.tier).b(r.level));
		s.send(attributes(h));
		info(s, "\u0110\u00e3 l\u01b0u " + sum + " \u0111i\u1ec3m ti\u1ec1m n\u0103ng" + done(h, 0)); // N points saved
	}

	// ------------------------------------------------------------------ tabs 1, 2: assets, info

	static String assets(Hero h) {
		EconomyJobs.Purse p = h.purse;
		List<String> lines = new ArrayList<>(Arrays.asList("Ti\u1ec1n \u0111\u1ed3ng: " + p.copper, "Nguy\u00ean b\u1ea3o: " + p.yuanbao, "Ti\u1ec1n trang: " + p.bank,
				"\u0110i\u1ec3m bang: " + p.guildPoints, "T\u00fai \u0111\u1ed3: " + p.bag.size() + "/" + EconomyJobs.BAG_SIZE, "Kho: " + p.store.size() + "/" + EconomyJobs.STORE_SIZE));
		for (EconomyJobs.Thing t : p.bag) {
			List<EconomyJobs.Thing> in = h.packs.get(t.id);
			lines.add(t.good.name + " x" + t.count + (in != null ? " (" + in.size() + "/" + PACK_SIZE + ")" : ""));
			if (in != null) for (EconomyJobs.Thing u : in) lines.add("  - " + u.good.name + " x" + u.count);
		}
		for (int i = 0; i < SLOTS; i++) if (h.worn[i] != null) lines.add(SLOT_NAMES[i] + ": " + h.worn[i].good.name);
		for (EconomyJobs.Thing t : p.store) lines.add("Kho: " + t.good.name + " x" + t.count);
		return String.join(XI, lines);
	}

	static String info(Hero h) {
		int[] a = h.attrs;
		int learned = 0;
		for (int[] tree : h.skill) for (int lv : tree) if (lv > 0) learned++;
		return String.join(XI, "C\u00f4ng v\u1eadt l\u00fd: " + (10 + 2 * a[2] + h.wornBonus("c\u00f4ng")), "C\u00f4ng ph\u00e1p thu\u1eadt: " + (10 + 2 * a[3] + h.wornBonus("ph\u00e1p")),
				"Ph\u00f2ng ng\u1ef1: " + (5 + a[0] + h.wornBonus("th\u1ee7")), "T\u1ed1c \u0111\u1ed9: " + (10 + a[4] + h.wornBonus("t\u1ed1c \u0111\u1ed9")), "N\u00e9 tr\u00e1nh: " + (2 + a[4] / 2) + "%",
				"Ch\u00ednh x\u00e1c: " + (90 + a[2] / 2) + "%", "Sinh m\u1ea1ng: " + h.role.hp + "/" + h.role.maxHp, "Ph\u00e1p l\u1ef1c: " + h.role.mp + "/" + h.role.maxMp,
				"Kinh nghi\u1ec7m: " + h.role.exp + "/" + h.role.tier, "Danh hi\u1ec7u: " + TITLES[h.title - 1][1], "K\u1ef9 n\u0103ng \u0111\u00e3 h\u1ecdc: " + learned,
				"Thi\u00ean Ph\u00fa c\u00f2n: " + h.talentsLeft());
	}

	// ------------------------------------------------------------------ tab 3: the bag

	/** One I9: {long id, byte count, short icon, Str name, byte quality, byte type, byte state, byte locked, byte bound}. */
	static GameServer.Msg i9(GameServer.Msg m, Hero h, EconomyJobs.Thing t) {
		EconomyJobs.Good g = t.good;
		return m.l(t.id).b(t.count).s(g.icon).str(g.label()).b(g.quality).b(g.type).b(state(h, t)).b(0).b(g.bound ? 1 : 0);
	}

	/** 1 for a bag that holds something (the client offers "Mo" and warns before discarding it), else 0. */
	static int state(Hero h, EconomyJobs.Thing t) {
		List<EconomyJobs.Thing> in = h.packs.get(t.id);
		return in != null && !in.isEmpty() ? 1 : 0;
	}

	/**
	 * 10220 [byte 12 {bool worn, (long id, short icon, Str name, byte quality, byte 1)}, byte capacity,
	 * 5 groups (tiers 2, 1, 2, 3, 4: ItemStore.slotTypes) {byte n, n x I9}, byte n quick slots {long id, byte count, short icon, Str name, byte quality}].
	 */
	static GameServer.Msg bag(Hero h) {
		GameServer.Msg m = new GameServer.Msg(10220).b(SLOTS);
		for (EconomyJobs.Thing t : h.worn) {
			m.z(t != null);
			if (t != null) m.l(t.id).s(t.good.icon).str(t.good.label()).b(t.good.quality).b(1);
		}
		m.b(EconomyJobs.BAG_SIZE);
		int[] groupTier = {2, 1, -1, 3, 4};
		for (int tier : groupTier) {
			List<EconomyJobs.Thing> group = new ArrayList<>();
			for (EconomyJobs.Thing t : h.purse.bag) if (t.good.tier == tier) group.add(t);
			m.b(group.size());
			for (EconomyJobs.Thing t : group) i9(m, h, t);
		}
		return quickBar(m, h);
	}

	/** The quick slots: the bag's healing goods. */
	static GameServer.Msg quickBar(GameServer.Msg m, Hero h) {
		List<EconomyJobs.Thing> quick = new ArrayList<>();
		for (EconomyJobs.Thing t : h.purse.bag) if (use(t.good) != null && use(t.good)[1] + use(t.good)[2] > 0 && quick.size() < 4) quick.add(t);
		m.b(quick.size());
		for (EconomyJobs.Thing t : quick) m.l(t.id).b(t.count).s(t.good.icon).str(t.good.label()).b(t.good.quality);
		return m;
	}

	/** 10222 [byte capacity, byte 0, byte n {long id, byte count, short icon, Str name, byte quality, byte tier, byte type, byte state, byte locked, byte bound}]. */
	static GameServer.Msg bagSync(Hero h) {
		GameServer.Msg m = new GameServer.Msg(10222).b(EconomyJobs.BAG_SIZE).b(0).b(h.purse.bag.size());
		for (EconomyJobs.Thing t : h.purse.bag) {
			EconomyJobs.Good g = t.good;
			m.l(t.id).b(t.count).s(g.icon).str(g.label()).b(g.quality).b(g.tier).b(g.type).b(state(h, t)).b(0).b(g.bound ? 1 : 0);
		}
		return m;
	}

	static int[] use(EconomyJobs.Good g) {
		for (int[] u : USES) if (u[0] == g.id) return u;
		return null;
	}

	/** The bag a thing is in: the purse's bag, a bag inside it, or null. */
	static List<EconomyJobs.Thing> holder(Hero h, long id) {
		if (EconomyJobs.find(h.purse.bag, id) != null) return h.purse.bag;
		for (List<EconomyJobs.Thing> in : h.packs.values()) if (EconomyJobs.find(in, id) != null) return in;
		return null;
	}

	/** Takes one off a stack: 10226 op 4 (count) or op 2 / op 6 (gone from the bag / from an open bag). */
	static void takeOne(GameServer.Session s, Hero h, List<EconomyJobs.Thing> from, EconomyJobs.Thing t) {
		if (--t.count > 0) {
			s.send(new GameServer.Msg(10226).b(4).l(t.id).b(t.count));
			return;
		}
		from.remove(t);
		s.send(new GameServer.Msg(10226).b(from == h.purse.bag ? 2 : 6).l(t.id));
	}

	/** 10221 [long itemId, byte type, (type 6: long)]: potions heal, charms and pills give a timed state. */
	static void use(GameServer.Session s, Hero h, long id) {
		List<EconomyJobs.Thing> from = holder(h, id);
		EconomyJobs.Thing t = from == null ? null : EconomyJobs.find(from, id);
		int[] u = t == null ? null : use(t.good);
		if (u == null) {
			s.warn(t == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m" : t.good.name + " kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng \u1edf \u0111\u00e2y"); // no such item / cannot be used here
			return;
		}
		GameServer.Role r = h.role;
		if (u[3] == 0 && (u[1] == 0 || r.hp == r.maxHp) && (u[2] == 0 || r.mp == r.maxMp)) {
			s.warn(u[1] > 0 ? "Sinh m\u1ea1ng \u0111\u00e3 \u0111\u1ea7y" : "Ph\u00e1p l\u1ef1c \u0111\u00e3 \u0111\u1ea7y"); // HP / MP already full
			return;
		}
		r.hp = Math.min(r.maxHp, r.hp + u[1]);
		r.mp = Math.min(r.maxMp, r.mp + u[2]);
		if (u[3] > 0) h.spells.add(new Spell(t.good.text, System.currentTimeMillis() + u[3] * 60000L));
		takeOne(s, h, from, t);
		s.send(quickBar(new GameServer.Msg(10226).b(7), h));
		s.send(new GameServer.Msg(10030).s(r.hp).s(r.maxHp).s(r.mp).s(r.maxMp).l(r.exp).l(r.tier).b(r.level));
		info(s, "\u0110\u00e3 d\u00f9ng " + t.good.name + (u[1] + u[2] > 0 ? ": HP " + r.hp + "/" + r.maxHp + ", MP " + r.mp + "/" + r.maxMp : ": " + t.good.text));
	}

	/** 10223 [long itemId] -> 10226 op 0 [byte slot, long id]; what was worn there goes back to the bag (the client moves it too). */
	static void equip(GameServer.Session s, Hero h, long id) {
		EconomyJobs.Thing t = EconomyJobs.find(h.purse.bag, id);
		if (t == null || t.good.tier != 1 || t.good.type < 1 || t.good.type > SLOTS) {
			s.warn("Kh\u00f4ng th\u1ec3 trang b\u1ecb v\u1eadt ph\u1ea9m n\u00e0y"); // cannot equip this
			return;
		}
		if (t.good.level > h.role.level) {
			s.warn("C\u1ea7n c\u1ea5p " + t.good.level + " m\u1edbi trang b\u1ecb \u0111\u01b0\u1ee3c " + t.good.name); // needs level N
			return;
		}
		int slot = t.good.type;
		h.purse.bag.remove(t);
		if (h.worn[slot - 1] != null) h.purse.bag.add(h.worn[slot - 1]);
		h.worn[slot - 1] = t;
		s.send(new GameServer.Msg(10226).b(0).b(slot).l(t.id));
		info(s, "\u0110\u00e3 trang b\u1ecb " + t.good.name + done(h, 2)); // equipped
	}

	/** 10225 [byte slot] -> 10226 op 1 [byte slot], when the bag has room. */
	static void unequip(GameServer.Session s, Hero h, int slot) {
		EconomyJobs.Thing t = slot >= 1 && slot <= SLOTS ? h.worn[slot - 1] : null;
		if (t == null) {
			s.warn("\u00d4 n\u00e0y kh\u00f4ng c\u00f3 trang b\u1ecb"); // nothing worn there
			return;
		}
		if (h.purse.bag.size() >= EconomyJobs.BAG_SIZE) {
			s.warn("T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y"); // the bag is full
			return;
		}
		h.worn[slot - 1] = null;
		h.purse.bag.add(t);
		s.send(new GameServer.Msg(10226).b(1).b(slot));
		info(s, "\u0110\u00e3 g\u1ee1 " + t.good.name); // taken off
	}

	/** 10227 [long itemId]: the goods (with a bag's contents) fall on the ground where the character stands. */
	static void discard(GameServer.Session s, Hero h, long id) {
		List<EconomyJobs.Thing> from = holder(h, id);
		EconomyJobs.Thing t = from == null ? null : EconomyJobs.find(from, id);
		if (t == null) {
			s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m");
			return;
		}
		if (t.good.bound) {
			s.warn(t.good.name + " l\u00e0 v\u1eadt ph\u1ea9m nhi\u1ec7m v\u1ee5, kh\u00f4ng th\u1ec3 v\u1ee9t b\u1ecf"); // a quest item cannot be discarded
			return;
		}
		from.remove(t);
		s.send(new GameServer.Msg(10226).b(from == h.purse.bag ? 2 : 6).l(t.id));
		Pile p = pileAt(s.role);
		p.things.add(t);
		List<EconomyJobs.Thing> in = h.packs.remove(t.id);
		if (in != null) p.things.addAll(in);
		for (GameServer.Session o : s.sameMap(s, true)) show(o, p);
		info(s, "\u0110\u00e3 v\u1ee9t " + t.good.name + " xu\u1ed1ng \u0111\u1ea5t"); // dropped on the ground
	}

	/** 10224 [long owner, long itemId] / 10236 [long owner, long 0, long itemId] -> [Str name, Str text] (window 86). */
	static void check(GameServer.Session s, Hero h, int type, long id) {
		EconomyJobs.Thing t = null;
		String where = "Trong t\u00fai \u0111\u1ed3";
		for (int i = 0; i < SLOTS; i++) if (h.worn[i] != null && h.worn[i].id == id) { t = h.worn[i]; where = "\u0110ang trang b\u1ecb: " + SLOT_NAMES[i]; }
		List<EconomyJobs.Thing> from = holder(h, id);
		if (from != null) {
			t = EconomyJobs.find(from, id);
			if (from != h.purse.bag) where = "Trong t\u00fai ph\u1ee5";
		}
		if (t == null) {
			s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y v\u1eadt ph\u1ea9m");
			return;
		}
		EconomyJobs.Good g = t.good;
		List<EconomyJobs.Thing> in = h.packs.get(t.id);
		s.send(new GameServer.Msg(type).str(g.name).str(g.text + XI + "C\u1ea5p: " + g.level + XI + "S\u1ed1 l\u01b0\u1ee3ng: " + t.count + XI
				+ (in != null ? "\u0110\u1ef1ng: " + in.size() + "/" + PACK_SIZE + XI : "") + "Gi\u00e1 b\u00e1n: " + g.price / 2 + XI + where));
	}

	/** 10230 [byte ctx, long bagId] -> 10230 [long id, byte limit, 4 groups (tiers 1-4) {byte n, n x I9}, Str expiry]: screen 38. */
	static void openPack(GameServer.Session s, Hero h, long id) {
		List<EconomyJobs.Thing> in = h.packs.get(id);
		EconomyJobs.Thing t = EconomyJobs.find(h.purse.bag, id);
		if (t == null || t.good.type != 7) {
			s.warn("\u0110\u00e2y kh\u00f4ng ph\u1ea3i t\u00fai \u0111\u1ed3"); // not a bag
			return;
		}
		if (in == null) h.packs.put(id, in = new ArrayList<>());
		GameServer.Msg m = new GameServer.Msg(10230).l(id).b(PACK_SIZE);
		for (int tier = 1; tier <= 4; tier++) {
			List<EconomyJobs.Thing> group = new ArrayList<>();
			for (EconomyJobs.Thing u : in) if (u.good.tier == tier) group.add(u);
			m.b(group.size());
			for (EconomyJobs.Thing u : group) i9(m, h, u);
		}
		s.send(m.str("v\u0129nh vi\u1ec5n")); // never expires
	}

	/** 10229 [long itemId, long to (0 = the bag, else a bag in it)]: then 10226 deltas and the whole bag (10222). */
	static void move(GameServer.Session s, Hero h, long id, long to) {
		List<EconomyJobs.Thing> from = holder(h, id);
		EconomyJobs.Thing t = from == null ? null : EconomyJobs.find(from, id);
		List<EconomyJobs.Thing> dest = to == 0 ? h.purse.bag : EconomyJobs.find(h.purse.bag, to) != null && EconomyJobs.find(h.purse.bag, to).good.type == 7
				? h.packs.computeIfAbsent(to, k -> new ArrayList<>()) : null;
		String problem = t == null || dest == null ? "Kh\u00f4ng th\u1ec3 di chuy\u1ec3n" // cannot move
				: dest == from ? t.good.name + " \u0111\u00e3 \u1edf \u0111\u00f3 r\u1ed3i" // already there
				: to != 0 && t.good.type == 7 && t.good.tier == 2 ? "Kh\u00f4ng th\u1ec3 b\u1ecf t\u00fai v\u00e0o t\u00fai" // no bag in a bag
				: dest.size() >= (to == 0 ? EconomyJobs.BAG_SIZE : PACK_SIZE) ? "T\u00fai \u0111\u00e3 \u0111\u1ea7y" : null; // full
		if (problem != null) {
			s.warn(problem);
			return;
		}
		from.remove(t);
		dest.add(t);
		if (from != h.purse.bag) s.send(new GameServer.Msg(10226).b(6).l(t.id)); // out of the open bag (screen 38)
		else s.send(new GameServer.Msg(10226).b(2).l(t.id));
		s.send(bagSync(h));
		s.send(quickBar(new GameServer.Msg(10226).b(7), h));
		info(s, "\u0110\u00e3 chuy\u1ec3n " + t.good.name + (to == 0 ? " v\u00e0o t\u00fai \u0111\u1ed3" : " v\u00e0o " + EconomyJobs.find(h.purse.bag, to).good.name));
	}

	// ------------------------------------------------------------------ piles on the ground

	static Pile pileAt(GameServer.Role r) {
		for (Pile p : PILES.values()) if (p.mapId == r.mapId && p.x == r.x && p.y == r.y) return p;
		Pile p = new Pile(nextPile++, r.mapId, r.x, r.y);
		PILES.put(p.id, p);
		return p;
	}

	/** 10240 {short id, Str name, byte class 4, byte pick-up range (x 16 px = tiles), short look, short, byte x, byte y} and 10021 into view. */
	static void show(GameServer.Session s, Pile p) {
		EconomyJobs.Thing first = p.things.get(0);
		String name = first.good.name + (p.things.size() > 1 ? " +" + (p.things.size() - 1) : "");
		s.send(new GameServer.Msg(10240).b(1).s(p.id).str(name).b(4).b(PICK_RANGE).s(first.good.icon).s(0).b(p.x).b(p.y));
		s.send(new GameServer.Msg(10021).b(1).s(p.id).b(p.x).b(p.y).z(true).b(0));
		shown(s).add(p.id);
	}

	static Set<Short> shown(GameServer.Session s) {
		Set<Short> set = SHOWN.get(s);
		if (set == null || !Short.valueOf(s.role.mapId).equals(SHOWN_MAP.get(s))) { // a new map: the client forgot the old ones
			SHOWN.put(s, set = new HashSet<>());
			SHOWN_MAP.put(s, s.role.mapId);
		}
		return set;
	}

	static void showPiles(GameServer.Session s) {
		if (s.role == null) return;
		for (Pile p : PILES.values()) {
			if (p.mapId == s.role.mapId && !p.things.isEmpty() && !shown(s).contains(p.id)) show(s, p);
		}
	}

	/** 10245 [short pileId] -> 10245 [short id, byte n {long itemId, short icon, Str name, byte count, byte quality}] (screen 76). */
	static void pickUp(GameServer.Session s, short id) {
		Pile p = PILES.get(id);
		if (p == null || p.things.isEmpty() || p.mapId != s.role.mapId) {
			s.warn("\u0110\u1ed3 r\u01a1i kh\u00f4ng c\u00f2n n\u1eefa"); // it is gone
			s.send(new GameServer.Msg(10244).s(id));
			return;
		}
		if (Math.abs(p.x - s.role.x) > PICK_RANGE + 1 || Math.abs(p.y - s.role.y) > PICK_RANGE + 1) { // the client checks PICK_RANGE x 16 px; its tile reports lag
			s.warn("H\u00e3y \u0111\u1ebfn g\u1ea7n h\u01a1n \u0111\u1ec3 nh\u1eb7t"); // come closer
			return;
		}
		GameServer.Msg m = new GameServer.Msg(10245).s(p.id).b(p.things.size());
		for (EconomyJobs.Thing t : p.things) m.l(t.id).s(t.good.icon).str(t.good.label()).b(t.count).b(t.good.quality);
		s.send(m);
	}

	/** 10246 [short pileId, long itemId]: one good into the bag (10226 op 3/4); the empty pile goes (10244). */
	static void take(GameServer.Session s, Hero h, short id, long itemId) {
		Pile p = PILES.get(id);
		EconomyJobs.Thing t = p == null ? null : EconomyJobs.find(p.things, itemId);
		if (t == null) {
			s.warn("V\u1eadt ph\u1ea9m \u0111\u00e3 b\u1ecb ng\u01b0\u1eddi kh\u00e1c nh\u1eb7t"); // someone else took it
			return;
		}
		if (!EconomyJobs.fits(h.purse.bag, EconomyJobs.BAG_SIZE, t.good, t.count)) {
			s.warn("T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y");
			return;
		}
		p.things.remove(t);
		EconomyJobs.addToBag(s, h.purse, t);
		info(s, "Nh\u1eb7t \u0111\u01b0\u1ee3c " + t.good.name + " x" + t.count + done(h, 5)); // picked up
		if (p.things.isEmpty()) {
			PILES.remove(p.id);
			for (GameServer.Session o : s.sameMap(s, true)) o.send(new GameServer.Msg(10244).s(p.id));
		}
	}

	// ------------------------------------------------------------------ tab 4: talents

	/** 10300 [short left, short points tree 0, short points tree 1, byte 2 {Str name, byte n {short icon, byte lv, byte max, bool learnable, int id, Str text}}]. */
	static GameServer.Msg talents(Hero h) {
		int left = h.talentsLeft();
		GameServer.Msg m = new GameServer.Msg(10300).s(left).s(h.treePoints(0)).s(h.treePoints(1)).b(SKILLS.length);
		for (int t = 0; t < SKILLS.length; t++) {
			m.str(TREES[t]).b(SKILLS[t].length);
			for (int i = 0; i < SKILLS[t].length; i++) {
				Object[] k = SKILLS[t][i];
				int lv = h.skill[t][i], max = (Integer) k[2];
				m.s((Integer) k[1]).b(lv).b(max).z(learnable(h, t, i)).i((Integer) k[0]).str(k[3] + XI + "C\u1ea5p " + lv + "/" + max + XI + k[4]);
			}
		}
		return m;
	}

	static boolean learnable(Hero h, int t, int i) {
		return h.talentsLeft() > 0 && h.skill[t][i] < (Integer) SKILLS[t][i][2] && (i == 0 || h.skill[t][i - 1] > 0);
	}

	static int[] findSkill(int id) {
		for (int t = 0; t < SKILLS.length; t++) for (int i = 0; i < SKILLS[t].length; i++) if ((Integer) SKILLS[t][i][0] == id) return new int[] {t, i};
		return null;
	}

	/** 10301 [int skillId]: one talent point for a level; the new trees follow (10300). */
	static void learn(GameServer.Session s, Hero h, int id) {
		int[] at = findSkill(id);
		if (at == null) {
			s.warn("K\u1ef9 n\u0103ng kh\u00f4ng t\u1ed3n t\u1ea1i");
		} else if (h.talentsLeft() <= 0) {
			s.warn("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m Thi\u00ean Ph\u00fa"); // not enough talent points
		} else if (!learnable(h, at[0], at[1])) {
			s.warn(h.skill[at[0]][at[1]] >= (Integer) SKILLS[at[0]][at[1]][2] ? "K\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u1ea1t c\u1ea5p t\u1ed1i \u0111a" : "H\u00e3y h\u1ecdc k\u1ef9 n\u0103ng tr\u01b0\u1edbc \u0111\u00f3"); // max level / learn the one before
		} else {
			h.skill[at[0]][at[1]]++;
			info(s, "\u0110\u00e3 h\u1ecdc " + SKILLS[at[0]][at[1]][3] + " c\u1ea5p " + h.skill[at[0]][at[1]] + done(h, 1)); // learned
		}
		s.send(talents(h));
	}

	/** 10302 [int skillId] -> 10302 [Str name, Str text] (window 86). */
	static void checkSkill(GameServer.Session s, int id) {
		int[] at = findSkill(id);
		if (at == null) {
			s.warn("K\u1ef9 n\u0103ng kh\u00f4ng t\u1ed3n t\u1ea1i");
			return;
		}
		Hero h = hero(s.role);
		Object[] k = SKILLS[at[0]][at[1]];
		s.send(new GameServer.Msg(10302).str((String) k[3]).str(TREES[at[0]] + XI + k[4] + XI + "C\u1ea5p hi\u1ec7n t\u1ea1i: " + h.skill[at[0]][at[1]] + "/" + k[2]
				+ XI + (at[1] > 0 ? "C\u1ea7n: " + SKILLS[at[0]][at[1] - 1][3] : "K\u1ef9 n\u0103ng \u0111\u1ea7u ti\u00ean")));
	}

	// ------------------------------------------------------------------ tabs 5, 6: states, titles

	/** 10463 [byte n, n x Str (name xi time left)]. */
	static GameServer.Msg states(Hero h) {
		long now = System.currentTimeMillis();
		h.spells.removeIf(sp -> sp.ends <= now);
		List<String> rows = new ArrayList<>();
		if (h.role.level < 10) rows.add("B\u1ea3o h\u1ed9 t\u00e2n th\u1ee7" + XI + "\u0111\u1ebfn c\u1ea5p 10"); // newbie protection, up to level 10
		for (Spell sp : h.spells) rows.add(sp.name + XI + "c\u00f2n " + (sp.ends - now + 59999) / 60000 + " ph\u00fat"); // N minutes left
		GameServer.Msg m = new GameServer.Msg(10463).b(rows.size());
		for (String r : rows) m.str(r);
		return m;
	}

	/** 10460 [byte n {short id, Str name, bool in use, Str text}]. */
	static GameServer.Msg titles(Hero h) {
		GameServer.Msg m = new GameServer.Msg(10460).b(TITLES.length);
		for (int i = 0; i < TITLES.length; i++) {
			Object[] t = TITLES[i];
			m.s((Integer) t[0]).str((String) t[1] + (h.earned(i) ? "" : " (ch\u01b0a c\u00f3)")).z(h.title == (Integer) t[0]).str(t[2] + XI + (h.earned(i) ? "\u0110\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c" : "Ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c")); // not yet / earned
		}
		return m;
	}

	/** 10461 [short titleId]: an earned title goes on (10107 to everyone on the map) and the list comes again. */
	static void useTitle(GameServer.Session s, Hero h, short id) {
		int i = id - 1;
		if (i < 0 || i >= TITLES.length || !h.earned(i)) {
			s.warn("Ch\u01b0a \u0111\u1ea1t \u0111\u01b0\u1ee3c danh hi\u1ec7u n\u00e0y"); // not earned yet
		} else if (h.title == id) {
			s.warn("\u0110ang d\u00f9ng danh hi\u1ec7u n\u00e0y r\u1ed3i"); // already in use
		} else {
			h.title = id;
			for (GameServer.Session o : s.sameMap(s, true)) o.send(new GameServer.Msg(10107).s(s.role.actorId).s(id).str((String) TITLES[i][1]));
			info(s, "\u0110\u00e3 d\u00f9ng danh hi\u1ec7u " + TITLES[i][1] + done(h, 6));
		}
		s.send(titles(h));
	}

	// ------------------------------------------------------------------ tab 7: production

	/** 10420 [byte n {byte rank, Str "name@level xi text"}]; the client asks for the first page itself. */
	static GameServer.Msg crafts(Hero h) {
		GameServer.Msg m = new GameServer.Msg(10420).b(CRAFTS.length);
		for (int r = 1; r <= CRAFTS.length; r++) {
			m.b(r).str(CRAFTS[r - 1] + "@C\u1ea5p " + h.craftLevel(r) + XI + "Kinh nghi\u1ec7m: " + h.craftExp[r - 1] % 3 + "/3");
		}
		return m;
	}

	static List<Object[]> recipesOf(int rank) {
		List<Object[]> list = new ArrayList<>();
		for (Object[] r : RECIPES) if ((Integer) r[1] == rank) list.add(r);
		return list;
	}

	static EconomyJobs.Good product(Object[] r) {
		return r[3] instanceof EconomyJobs.Good ? (EconomyJobs.Good) r[3] : EconomyJobs.GOODS.get(((Integer) r[3]).shortValue());
	}

	static String needs(Object[] r) {
		StringBuilder b = new StringBuilder();
		for (int i = 5; i < r.length; i += 2) b.append(i > 5 ? ", " : "").append(((EconomyJobs.Good) r[i]).name).append(" x").append(r[i + 1]);
		return b.toString();
	}

	/** 10421 [byte rank, byte page] -> 10421 [byte pages, byte page, byte n {short recipeId, Str lines}]. */
	static GameServer.Msg recipes(Hero h, int rank, int page) {
		List<Object[]> list = recipesOf(rank);
		int pages = Math.max(1, (list.size() + RECIPE_PAGE - 1) / RECIPE_PAGE);
		page = Math.max(1, Math.min(page, pages));
		List<Object[]> shown = list.subList((page - 1) * RECIPE_PAGE, Math.min(list.size(), page * RECIPE_PAGE));
		GameServer.Msg m = new GameServer.Msg(10421).b(pages).b(page).b(shown.size());
		for (Object[] r : shown) m.s((Integer) r[0]).str(product(r).name + " x" + r[4] + XI + "C\u1ea7n: " + needs(r) + XI + "C\u1ea5p " + r[2]);
		return m;
	}

	static Object[] recipe(short id) {
		for (Object[] r : RECIPES) if ((Integer) r[0] == id) return r;
		return null;
	}

	static int count(Hero h, EconomyJobs.Good g) {
		int n = 0;
		for (EconomyJobs.Thing t : h.purse.bag) if (t.good == g) n += t.count;
		return n;
	}

	/** 10422 [short recipeId] -> 10422 [short id, Str title, Str product, Str "first line xi lines"] (screen 68). */
	static void showRecipe(GameServer.Session s, Hero h, short id) {
		Object[] r = recipe(id);
		if (r == null) {
			s.warn("C\u00f4ng th\u1ee9c kh\u00f4ng t\u1ed3n t\u1ea1i");
			return;
		}
		StringBuilder b = new StringBuilder("Nguy\u00ean li\u1ec7u (c\u00f3 / c\u1ea7n):"); // materials (have / need)
		for (int i = 5; i < r.length; i += 2) b.append(XI).append(((EconomyJobs.Good) r[i]).name).append(": ").append(count(h, (EconomyJobs.Good) r[i])).append("/").append(r[i + 1]);
		b.append(XI).append("C\u1ea5p c\u1ea7n: ").append(r[2]).append(XI).append("C\u1ea5p hi\u1ec7n t\u1ea1i: ").append(h.craftLevel((Integer) r[1]));
		s.send(new GameServer.Msg(10422).s(id).str(CRAFTS[(Integer) r[1] - 1]).str(product(r).name + " x" + r[4]).str(b.toString()));
	}

	/** 10423 [short recipeId] -> the materials go, the product comes (10226) -> 10423 [Str "result xi lines"]. */
	static void make(GameServer.Session s, Hero h, short id) {
		Object[] r = recipe(id);
		if (r == null) {
			s.warn("C\u00f4ng th\u1ee9c kh\u00f4ng t\u1ed3n t\u1ea1i");
			return;
		}
		int rank = (Integer) r[1];
		List<String> missing = new ArrayList<>();
		for (int i = 5; i < r.length; i += 2) {
			EconomyJobs.Good g = (EconomyJobs.Good) r[i];
			if (count(h, g) < (Integer) r[i + 1]) missing.add(g.name + " " + count(h, g) + "/" + r[i + 1]);
		}
		if (h.craftLevel(rank) < (Integer) r[2]) missing.add("c\u1ea5p " + CRAFTS[rank - 1] + " " + h.craftLevel(rank) + "/" + r[2]);
		if (!missing.isEmpty()) {
			s.send(new GameServer.Msg(10423).str("Ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i" + XI + "C\u00f2n thi\u1ebfu:" + XI + String.join(XI, missing))); // failed, missing
			return;
		}
		EconomyJobs.Good p = product(r);
		if (!EconomyJobs.fits(h.purse.bag, EconomyJobs.BAG_SIZE, p, (Integer) r[4])) {
			s.send(new GameServer.Msg(10423).str("Ch\u1ebf t\u1ea1o th\u1ea5t b\u1ea1i" + XI + "T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y"));
			return;
		}
		for (int i = 5; i < r.length; i += 2) {
			int need = (Integer) r[i + 1];
			for (EconomyJobs.Thing t : new ArrayList<>(h.purse.bag)) {
				if (t.good == r[i] && need > 0) {
					int n = Math.min(need, t.count);
					EconomyJobs.takeFromBag(s, h.purse, t, n);
					need -= n;
				}
			}
		}
		EconomyJobs.addToBag(s, h.purse, p, (Integer) r[4]);
		h.craftExp[rank - 1]++;
		s.send(new GameServer.Msg(10423).str("Ch\u1ebf t\u1ea1o th\u00e0nh c\u00f4ng" + XI + "Nh\u1eadn \u0111\u01b0\u1ee3c " + p.name + " x" + r[4] + XI + CRAFTS[rank - 1] + " kinh nghi\u1ec7m "
				+ h.craftExp[rank - 1] % 3 + "/3, c\u1ea5p " + h.craftLevel(rank) + done(h, 4).replace(". ", XI))); // made; got
	}

	// ------------------------------------------------------------------ tab 8: the garden

	/** 10500 [byte pages, byte page, byte n {long plotId, Str name, Str state, Str time left}]. */
	static GameServer.Msg garden(Hero h, int page) {
		int pages = Math.max(1, (h.plots.size() + PLOT_PAGE - 1) / PLOT_PAGE);
		page = Math.max(1, Math.min(page, pages));
		List<Plot> shown = h.plots.subList((page - 1) * PLOT_PAGE, Math.min(h.plots.size(), page * PLOT_PAGE));
		GameServer.Msg m = new GameServer.Msg(10500).b(pages).b(page).b(shown.size());
		for (Plot p : shown) m.l(p.id).str("Ru\u1ed9ng " + p.id).str(p.state()).str(p.timeLeft());
		return m;
	}

	static Plot plot(Hero h, long id) {
		for (Plot p : h.plots) if (p.id == id) return p;
		return null;
	}

	/** 10501 [long plotId] -> 10501 [long plot, byte n {long itemId, short icon, byte count, Str name}]: the seeds in the bag (item picker). */
	static void seeds(GameServer.Session s, Hero h, long id) {
		Plot p = plot(h, id);
		if (p == null || p.crop != null) {
			s.warn(p == null ? "H\u00e3y ch\u1ecdn m\u1ed9t ru\u1ed9ng" : "Ru\u1ed9ng n\u00e0y \u0111\u00e3 tr\u1ed3ng r\u1ed3i"); // pick a plot / already planted
			s.send(garden(h, 1));
			return;
		}
		List<EconomyJobs.Thing> seeds = new ArrayList<>();
		for (EconomyJobs.Thing t : h.purse.bag) if (t.good == SEED) seeds.add(t);
		if (seeds.isEmpty()) {
			s.warn("Trong t\u00fai kh\u00f4ng c\u00f3 h\u1ea1t gi\u1ed1ng"); // no seeds
			s.send(garden(h, 1));
			return;
		}
		GameServer.Msg m = new GameServer.Msg(10501).l(id).b(seeds.size());
		for (EconomyJobs.Thing t : seeds) m.l(t.id).s(t.good.icon).b(t.count).str(t.good.label());
		s.send(m);
	}

	/** 10502 [byte page, long plot, long seedId]: one seed goes (10226), the plot starts to grow, the page comes again. */
	static void plant(GameServer.Session s, Hero h, int page, long id, long seedId) {
		Plot p = plot(h, id);
		EconomyJobs.Thing t = EconomyJobs.find(h.purse.bag, seedId);
		if (p == null || p.crop != null || t == null || t.good != SEED) {
			s.warn("Kh\u00f4ng th\u1ec3 gieo tr\u1ed3ng"); // cannot plant
		} else {
			takeOne(s, h, h.purse.bag, t);
			p.crop = CABBAGE;
			p.planted = System.currentTimeMillis();
			info(s, "\u0110\u00e3 gieo " + SEED.name + " \u1edf ru\u1ed9ng " + p.id);
		}
		s.send(garden(h, page));
	}

	/** 10503 [byte page, long plot]: a ripe plot gives 3 cabbages. */
	static void harvest(GameServer.Session s, Hero h, int page, long id) {
		Plot p = plot(h, id);
		if (p == null || p.crop == null) {
			s.warn("Ru\u1ed9ng n\u00e0y ch\u01b0a tr\u1ed3ng g\u00ec"); // nothing planted
		} else if (!p.ripe()) {
			s.warn(p.crop.name + " ch\u01b0a ch\u00edn, c\u00f2n " + p.timeLeft()); // not ripe yet
		} else if (!EconomyJobs.fits(h.purse.bag, EconomyJobs.BAG_SIZE, p.crop, 3)) {
			s.warn("T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y");
		} else {
			EconomyJobs.addToBag(s, h.purse, p.crop, 3);
			info(s, "Thu ho\u1ea1ch " + p.crop.name + " x3" + done(h, 3)); // harvested
			p.crop = null;
		}
		s.send(garden(h, page));
	}

	/** 10504 [long plot] -> 10504 [Str title, Str text] (window 86). */
	static void checkPlot(GameServer.Session s, Hero h, long id) {
		Plot p = plot(h, id);
		if (p == null) {
			s.warn("Ru\u1ed9ng kh\u00f4ng t\u1ed3n t\u1ea1i");
			return;
		}
		s.send(new GameServer.Msg(10504).str("Ru\u1ed9ng " + p.id).str(p.state() + XI + "Th\u1eddi gian c\u00f2n l\u1ea1i: " + p.timeLeft() + XI + "M\u1ed7i l\u1ea7n thu ho\u1ea1ch \u0111\u01b0\u1ee3c 3 " + CABBAGE.name));
	}

	/** 10505 [byte page]: a new plot for some copper (10033), at most MAX_PLOTS. */
	static void reclaim(GameServer.Session s, Hero h, int page) {
		if (h.plots.size() >= MAX_PLOTS) {
			s.warn("Ch\u1ec9 c\u00f3 th\u1ec3 c\u00f3 " + MAX_PLOTS + " ru\u1ed9ng"); // at most N plots
		} else if (h.purse.copper < RECLAIM_COST) {
			s.warn("C\u1ea7n " + RECLAIM_COST + " ti\u1ec1n \u0111\u1ed3ng \u0111\u1ec3 khai hoang"); // needs N copper
		} else {
			h.purse.copper -= RECLAIM_COST;
			h.plots.add(new Plot(nextPlot++));
			s.send(EconomyJobs.money(h.purse));
			info(s, "Khai hoang th\u00eam m\u1ed9t ru\u1ed9ng (-" + RECLAIM_COST + " ti\u1ec1n \u0111\u1ed3ng)");
			page = (h.plots.size() + PLOT_PAGE - 1) / PLOT_PAGE;
		}
		s.send(garden(h, page));
	}

	/** 10507 [long plot, byte page]: the plot is given up, with what grows on it. */
	static void abandon(GameServer.Session s, Hero h, long id, int page) {
		Plot p = plot(h, id);
		if (p == null || h.plots.size() <= 1) {
			s.warn(p == null ? "Ru\u1ed9ng kh\u00f4ng t\u1ed3n t\u1ea1i" : "Ph\u1ea3i gi\u1eef l\u1ea1i \u00edt nh\u1ea5t m\u1ed9t ru\u1ed9ng"); // keep at least one plot
		} else {
			h.plots.remove(p);
			info(s, "\u0110\u00e3 r\u1eddi b\u1ecf ru\u1ed9ng " + p.id);
		}
		s.send(garden(h, page));
	}

	// ------------------------------------------------------------------ tab 9: achievements

	/** 10464 [int points, int max, short done, short count, byte n categories {short done, short count}]; the client then asks 10465. */
	static GameServer.Msg achievements(Hero h) {
		int points = 0, max = 0, done = 0;
		int[][] perCat = new int[CATEGORIES][2];
		for (int i = 0; i < FEATS.length; i++) {
			int cat = (Integer) FEATS[i][1], pts = (Integer) FEATS[i][2];
			max += pts;
			perCat[cat][1]++;
			if (h.feats[i]) { points += pts; done++; perCat[cat][0]++; }
		}
		GameServer.Msg m = new GameServer.Msg(10464).i(points).i(max).s(done).s(FEATS.length).b(CATEGORIES);
		for (int[] c : perCat) m.s(c[0]).s(c[1]);
		return m;
	}

	/** 10465 [byte category, byte page (0-based)] -> 10465 [byte page, byte pages, short done, short count, byte n {short id, Str lines}]. */
	static GameServer.Msg feats(Hero h, int cat, int page) {
		List<Integer> list = new ArrayList<>();
		int done = 0;
		for (int i = 0; i < FEATS.length; i++) if ((Integer) FEATS[i][1] == cat) { list.add(i); if (h.feats[i]) done++; }
		int pages = Math.max(1, (list.size() + FEAT_PAGE - 1) / FEAT_PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		List<Integer> shown = list.subList(page * FEAT_PAGE, Math.min(list.size(), (page + 1) * FEAT_PAGE));
		GameServer.Msg m = new GameServer.Msg(10465).b(page).b(pages).s(done).s(list.size()).b(shown.size());
		for (int i : shown) m.s((Integer) FEATS[i][0]).str(FEATS[i][3] + (h.feats[i] ? " (\u0111\u00e3 xong)" : "") + XI + FEATS[i][4]); // done
		return m;
	}

	/** 10466 [short featId] -> 10466 [Str name, Str text] (window 86). */
	static void checkFeat(GameServer.Session s, Hero h, short id) {
		for (int i = 0; i < FEATS.length; i++) {
			if ((Integer) FEATS[i][0] == id) {
				s.send(new GameServer.Msg(10466).str((String) FEATS[i][3]).str(FEATS[i][4] + XI + "\u0110i\u1ec3m th\u00e0nh t\u1ef1u: " + FEATS[i][2] + XI
						+ (h.feats[i] ? "\u0110\u00e3 ho\u00e0n th\u00e0nh" : "Ch\u01b0a ho\u00e0n th\u00e0nh"))); // done / not yet
				return;
			}
		}
		s.warn("Th\u00e0nh t\u1ef1u kh\u00f4ng t\u1ed3n t\u1ea1i");
	}
}
