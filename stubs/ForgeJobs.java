/*
 * ForgeJobs: the stand-in server's forge, gem removal and item renewal (/work/shared/notes/jobs.md J31-J33), checked against
 * ForgeScreen (61), EquipmentScreen (62), MarketScreen (64) and PacketHandler. The blacksmith NPC in the village (SMITH)
 * offers the twelve forge operations (GameStrings.enhanceOptions), gem removal and renewal. Each character keeps its
 * forge bag here (equipment with holes, gems, refine and strengthen levels, durability; stones, charms, a divine weapon,
 * time-limited fashion); money is the shared purse (PetJobs.keeper(role).purse).
 *
 * Item record on the wire: [long id, Str label, byte count, short icon, Str description, byte quality, byte type, byte slot];
 * slot 1 = equipment with gems in it. Forge op k: open OPEN[k] [per list: byte n {record (op 8: + int cost)}], cost COST[k]
 * [long a, long b, long c|-1] -> [int cost, byte rate%], execute EXEC[k] [long a, long b, (long c)] -> [bool ok, record]
 * (op 9 failed: [false, true, record]; ops 10/11: [record]; op 8: [long a, byte material] -> [long a]).
 */
import java.io.IOException;
import java.util.*;

class ForgeJobs implements GameServer.Area {
	static final short SMITH = 31;
	static final String XI = "\u03be";
	static final int EQUIP = 0, DIVINE = 1, ID_CHARM = 2, LUCK = 3, SOCKET_CHARM = 4, DRILL = 5, REFINE_STONE = 6, REFINE_CHARM = 7, STR_STONE = 8,
			PROTECT = 9, GEM = 10, HONGMONG = 11, DIVINE_CHARM = 12, LAVA = 13, LIGHT = 14, REMOVER = 15, SCRAP = 16, HIDE = 17, FASHION = 18;
	static final int[] OPEN = {10383, 10392, 10386, 10380, 10389, 10395, 10398, 10401, 10407, 10409, 11220, 11222};
	static final int[] EXEC = {10384, 10393, 10387, 10381, 10390, 10396, 10399, 10402, 10408, 10410, 11221, 11223};
	static final int[] COST = {10385, 10394, 10388, 10382, 10391, 10397, 10400, 10403, -1, 10411, -1, -1};
	/** The kinds each list of an operation takes (GameStrings.enhanceSubOptions). */
	static final int[][] LISTS = {{EQUIP, ID_CHARM, LUCK}, {EQUIP, GEM, SOCKET_CHARM}, {EQUIP, DRILL, LUCK}, {EQUIP, REFINE_STONE, REFINE_CHARM},
			{EQUIP, STR_STONE, PROTECT}, {REFINE_STONE, LUCK}, {STR_STONE, LUCK}, {GEM, LUCK}, {EQUIP}, {DIVINE, HONGMONG, DIVINE_CHARM}, {EQUIP, LAVA}, {EQUIP, LIGHT}};
	static final String[] OPS = {"gi\u00e1m \u0111\u1ecbnh", "N\u1ea1m", "\u0110\u1ee5c l\u1ed7", "Tinh luy\u1ec7n", "C\u01b0\u1eddng h\u00f3a", "Tinh luy\u1ec7n b\u1ea3o th\u1ea1ch h\u1ee3p th\u00e0nh",
			"C\u01b0\u1eddng h\u00f3a b\u1ea3o th\u1ea1ch h\u1ee3p th\u00e0nh", "b\u1ea3o th\u1ea1ch h\u1ee3p th\u00e0nh", "th\u00e1o Trang b\u1ecb", "Th\u1ea7n binh t\u0103ng lv", "S\u1eeda \u0111\u1eb7c bi\u1ec7t", "th\u00eam \u0111\u1ed9 b\u1ec1n"};
	static final int[][] RENEW = {{7, 2000, 0}, {30, 7000, 0}, {90, 2000, 1}}; // days, price, currency (0 copper, 1 yuanbao)
	static final Map<Long, List<Thing>> BAGS = new HashMap<>();
	static long nextId = 70001;

	/** One forge item or stack. */
	static final class Thing {
		final long id = nextId++;
		final int kind;
		final String name;
		final short icon;
		int count = 1, level = 1, quality; // level of stones, gems and divine weapons
		boolean identified = true;
		int holes, refine, strength, durability = 100, maxDurability = 100, renewals, spent;
		final Thing[] gems = new Thing[3];
		long expires; // time-limited fashion: when it runs out
		Thing(int kind, String name, int icon, int count, int level, int quality) {
			this.kind = kind; this.name = name; this.icon = (short) icon; this.count = count; this.level = level; this.quality = quality;
		}
		int gemCount() {
			int n = 0;
			for (Thing g : gems) if (g != null) n++;
			return n;
		}
		String label() {
			if (kind == EQUIP) return (identified ? name : "??? " + name) + (refine > 0 ? " +" + refine : "");
			return kind == DIVINE ? name + " lv" + level : kind == GEM || kind == REFINE_STONE || kind == STR_STONE ? name + " c\u1ea5p " + level : name;
		}
		String text() {
			if (kind == FASHION) return label() + XI + (expires < System.currentTimeMillis() ? "\u0110\u00e3 h\u1ebft h\u1ea1n" : "C\u00f2n " + daysLeft() + " ng\u00e0y"); // expired / N days left
			if (kind != EQUIP && kind != DIVINE) return label() + XI + "S\u1ed1 l\u01b0\u1ee3ng: " + count;
			if (!identified) return label() + XI + "Ch\u01b0a gi\u00e1m \u0111\u1ecbnh"; // not identified
			StringBuilder t = new StringBuilder(label() + XI + "Tinh luy\u1ec7n: " + refine + XI + "C\u01b0\u1eddng h\u00f3a: " + strength
					+ XI + "\u0110\u1ed9 b\u1ec1n: " + durability + "/" + maxDurability + XI + "L\u1ed7: " + holes + "/3");
			for (Thing g : gems) if (g != null) t.append(XI).append("B\u1ea3o th\u1ea1ch: ").append(g.label());
			return t.toString();
		}
		int daysLeft() { return (int) Math.max(0, (expires - System.currentTimeMillis()) / 86400000L); }
	}

	static List<Thing> bag(GameServer.Role r) {
		List<Thing> bag = BAGS.get(r.id);
		if (bag != null) return bag;
		BAGS.put(r.id, bag = new ArrayList<>());
		Thing sword = new Thing(EQUIP, "Ki\u1ebfm Thanh Phong", 1301, 1, 1, 2); // sword: a hole with a ruby, worn down
		sword.holes = 2; sword.refine = 2; sword.strength = 1; sword.durability = 40;
		sword.gems[0] = new Thing(GEM, "H\u1ed3ng ng\u1ecdc", 1320, 1, 1, 2);
		Thing mail = new Thing(EQUIP, "Gi\u00e1p Huy\u1ec1n Thi\u1ebft", 1302, 1, 1, 1); // armour, no holes
		Thing ring = new Thing(EQUIP, "Nh\u1eabn B\u00ed \u1ea8n", 1303, 1, 1, 3), amulet = new Thing(EQUIP, "V\u00f2ng C\u1ed5 C\u1ed5", 1304, 1, 1, 2);
		ring.identified = amulet.identified = false; // two rings to identify
		Thing cloak = new Thing(FASHION, "\u00c1o cho\u00e0ng Thi\u00ean S\u1ee9", 1340, 1, 1, 3), wings = new Thing(FASHION, "C\u00e1nh Ph\u01b0\u1ee3ng Ho\u00e0ng", 1341, 1, 1, 4);
		cloak.expires = System.currentTimeMillis() + 3 * 86400000L + 3600000L;
		wings.expires = System.currentTimeMillis() - 86400000L; // ran out yesterday
		bag.addAll(Arrays.asList(sword, mail, ring, amulet, new Thing(DIVINE, "Th\u1ea7n binh Hi\u00ean Vi\u00ean", 1305, 1, 1, 6),
				new Thing(ID_CHARM, "B\u00f9a gi\u00e1m \u0111\u1ecbnh", 1310, 3, 1, 1), new Thing(LUCK, "B\u00f9a may m\u1eafn", 1311, 5, 1, 2),
				new Thing(SOCKET_CHARM, "B\u00f9a N\u1ea1m", 1312, 2, 1, 1), new Thing(DRILL, "Kim c\u01b0\u01a1ng to\u1ea3n", 1313, 3, 1, 2),
				new Thing(REFINE_STONE, "Tinh luy\u1ec7n th\u1ea1ch", 1314, 5, 1, 1), new Thing(REFINE_CHARM, "B\u00f9a Tinh luy\u1ec7n", 1315, 2, 1, 2),
				new Thing(STR_STONE, "C\u01b0\u1eddng h\u00f3a th\u1ea1ch", 1316, 5, 1, 1), new Thing(PROTECT, "B\u00f9a h\u1ed9 m\u1ec7nh", 1317, 2, 1, 2),
				new Thing(GEM, "H\u1ed3ng ng\u1ecdc", 1320, 4, 1, 2), new Thing(GEM, "Lam ng\u1ecdc", 1321, 2, 1, 2),
				new Thing(HONGMONG, "H\u1ed3ng M\u00f4ng Th\u1ea1ch", 1322, 2, 1, 3), new Thing(DIVINE_CHARM, "B\u00f9a b\u1ea3o \u0111\u1ec3", 1323, 1, 1, 3),
				new Thing(LAVA, "Th\u00e9p nham th\u1ea1ch", 1324, 2, 1, 1), new Thing(LIGHT, "Quang mang th\u1ea1ch", 1325, 2, 1, 1),
				new Thing(REMOVER, "B\u00f9a G\u1ee1", 1326, 2, 1, 1), cloak, wings));
		return bag;
	}

	static Thing find(List<Thing> bag, long id) {
		for (Thing t : bag) if (t.id == id) return t;
		return null;
	}

	/** A stack of kind/name/level in the bag, made when missing. */
	static Thing stack(List<Thing> bag, int kind, String name, int icon, int level, int quality) {
		for (Thing t : bag) if (t.kind == kind && t.name.equals(name) && t.level == level && t.count > 0) return t;
		Thing t = new Thing(kind, name, icon, 0, level, quality);
		bag.add(t);
		return t;
	}

	static void use(List<Thing> bag, Thing t, int n) {
		if ((t.count -= n) <= 0) bag.remove(t);
	}

	/** Whether thing t goes in list `list` of operation op. */
	static boolean fits(int op, int list, Thing t) {
		if (t.kind != LISTS[op][list] || t.count <= 0) return false;
		if (t.kind != EQUIP) return true;
		switch (op) {
			case 0: return !t.identified;
			case 1: return t.identified && t.holes > t.gemCount();
			case 2: return t.identified && t.holes < 3;
			case 10: return t.durability < t.maxDurability;
			case 8: return true;
			default: return t.identified;
		}
	}

	static GameServer.Msg record(GameServer.Msg m, Thing t) { return record(m, t, t.count); }

	static GameServer.Msg record(GameServer.Msg m, Thing t, int count) {
		return m.l(t.id).str(t.label()).b(count).s(t.icon).str(t.text()).b(t.quality).b(t.kind).b(t.gemCount() > 0 ? 1 : 0);
	}

	static int dismantleCost(Thing t) { return 100 * (1 + t.refine + t.strength); }

	static void sendMoney(GameServer.Session s) {
		EconomyJobs.Purse p = PetJobs.keeper(s.role).purse;
		s.send(new GameServer.Msg(10033).i(p.copper).i(p.yuanbao).i(0));
	}

	static void toast(GameServer.Session s, String text) { s.send(new GameServer.Msg(10001).b(1).str(text)); }

	// ------------------------------------------------------------ the blacksmith

	public void afterSeed() {
		GameServer.MAPS.get(GameServer.START_MAP).npcs.add(new GameServer.Npc(SMITH, 4002, 11, 12, "Th\u1ee3 r\u00e8n", "L\u00f2 r\u00e8n",
				"R\u00e8n \u0111\u00fac, n\u1ea1m b\u1ea3o th\u1ea1ch, gia h\u1ea1n v\u1eadt ph\u1ea9m.")); // blacksmith: forging, gems, renewal
	}

	public boolean talk(GameServer.Session s, GameServer.Npc n, byte option) throws IOException {
		if (n.objId != SMITH) return false;
		List<Thing> bag = bag(s.role);
		if (option == 0) { // the dialog: 12 operations, gem removal (13), renewal (14), goodbye (99)
			GameServer.Msg m = new GameServer.Msg(10143).b(1).z(false).b(0).str(n.name).str(n.greeting).b(OPS.length + 3);
			for (int i = 0; i < OPS.length; i++) m.str(OPS[i]).b(i + 1);
			s.send(m.str("G\u1ee1 b\u1ea3o th\u1ea1ch").b(13).str("Gia h\u1ea1n v\u1eadt ph\u1ea9m").b(14).str("T\u1ea1m bi\u1ec7t").b(99));
		} else if (option >= 1 && option <= OPS.length) {
			int op = option - 1;
			sendMoney(s); // the client checks the copper of a divine weapon's level-up itself
			GameServer.Msg m = new GameServer.Msg(OPEN[op]);
			for (int list = 0; list < LISTS[op].length; list++) {
				List<Thing> fit = new ArrayList<>();
				for (Thing t : bag) if (fits(op, list, t)) fit.add(t);
				m.b(fit.size());
				for (Thing t : fit) {
					record(m, t);
					if (op == 8) m.i(dismantleCost(t));
				}
			}
			s.send(m);
		} else if (option == 13) {
			sendGems(s, bag);
		} else if (option == 14) {
			sendRenewable(s, bag);
		} else {
			s.send(new GameServer.Msg(10143).b(2).z(false));
		}
		return true;
	}

	// ------------------------------------------------------------ requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		List<Thing> bag = bag(s.role);
		for (int op = 0; op < OPS.length; op++) {
			if (type == COST[op] || type == EXEC[op]) {
				if (op == 8) dismantle(s, bag, in.l(), in.b());
				else forge(s, bag, op, type == EXEC[op], in.l(), in.l(), in.more() ? in.l() : -1);
				return true;
			}
		}
		switch (type) {
			case 10224: case 10236: { // check [long owner, (long 0,) long itemId] -> window 86 [Str title, Str text]
				in.l();
				long id = in.l();
				if (type == 10236) id = in.l();
				Thing t = find(bag, id);
				if (t == null) return false; // not a forge item: another area's
				s.send(new GameServer.Msg(type).str(t.label()).str(t.text()));
				return true;
			}
			case 10404: sendGems(s, bag); return true;
			case 10405: case 10406: { // gem removal: [long item, byte gem slot (1-3), long charm]
				Thing item = find(bag, in.l());
				int slot = in.b() - 1;
				Thing charm = find(bag, in.l());
				String problem = item == null || item.kind != EQUIP || slot < 0 || slot > 2 || item.gems[slot] == null ? "H\u00e3y ch\u1ecdn v\u1ecb tr\u00ed g\u1ee1" // choose the gem
						: charm == null || charm.kind != REMOVER ? "H\u00e3y cho v\u00e0o B\u00f9a G\u1ee1" : null; // put in a removal charm
				int cost = problem == null ? 300 * item.gems[slot].level : 0;
				if (type == 10406) {
					s.send(new GameServer.Msg(10406).i(cost).b(problem == null ? 100 : 0));
					return true;
				}
				if (problem == null && PetJobs.keeper(s.role).purse.copper < cost) problem = "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!";
				if (problem != null) {
					s.warn(problem);
					return true;
				}
				PetJobs.keeper(s.role).purse.copper -= cost;
				Thing gem = item.gems[slot];
				item.gems[slot] = null;
				stack(bag, GEM, gem.name, gem.icon, gem.level, gem.quality).count++;
				use(bag, charm, 1);
				GameServer.Msg m = new GameServer.Msg(10405).l(item.id);
				gemSlots(m, item);
				s.send(m);
				sendMoney(s);
				toast(s, "\u0110\u00e3 g\u1ee1 " + gem.label() + " kh\u1ecfi " + item.label()); // removed
				return true;
			}
			case 10264: sendRenewable(s, bag); return true; // the list again [], after the renewal page
			case 10265: { // a renewable item [byte 1, long id]
				in.b();
				Thing t = find(bag, in.l());
				if (t != null && t.kind == FASHION) sendRenewal(s, t);
				return true;
			}
			case 10266: { // renew [byte 0, long itemId, short entryId]
				in.b();
				Thing t = find(bag, in.l());
				short entry = in.s();
				if (t == null || t.kind != FASHION || entry < 0 || entry >= RENEW.length) {
					s.warn("Kh\u00f4ng th\u1ec3 gia h\u1ea1n"); // cannot renew
					return true;
				}
				int[] r = RENEW[entry];
				EconomyJobs.Purse p = PetJobs.keeper(s.role).purse;
				if ((r[2] == 0 ? p.copper : p.yuanbao) < r[1]) {
					s.warn(r[2] == 0 ? "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!" : "Nguy\u00ean B\u1ea3o kh\u00f4ng \u0111\u1ee7!");
					return true;
				}
				if (r[2] == 0) p.copper -= r[1]; else p.yuanbao -= r[1];
				t.expires = Math.max(t.expires, System.currentTimeMillis()) + r[0] * 86400000L;
				t.renewals++;
				t.spent += r[1];
				sendMoney(s);
				toast(s, t.label() + " gia h\u1ea1n " + r[0] + " ng\u00e0y"); // renewed N days
				sendRenewal(s, t);
				return true;
			}
		}
		return false;
	}

	/** Cost (COST[op]) or execution (EXEC[op]) of operation op on things a, b, (c). */
	static void forge(GameServer.Session s, List<Thing> bag, int op, boolean execute, long idA, long idB, long idC) {
		Thing a = find(bag, idA), b = find(bag, idB), c = idC > 0 ? find(bag, idC) : null;
		boolean compose = op >= 5 && op <= 7;
		String problem = a == null || b == null ? "V\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i!" // no such item
				: !fits(op, 0, a) || !fits(op, compose ? 0 : 1, b) || (c != null && !fits(op, LISTS[op].length - 1, c)) ? "V\u1eadt ph\u1ea9m kh\u00f4ng ph\u00f9 h\u1ee3p" // not the right items
				: compose && (a == b ? a.count < 2 : !a.name.equals(b.name) || a.level != b.level) ? "C\u1ea7n hai vi\u00ean c\u00f9ng lo\u1ea1i c\u00f9ng c\u1ea5p" : null; // two of one kind and level
		int boost = c != null ? (op == 9 ? 30 : op == 4 ? 0 : 20) : 0;
		int cost = 0, rate = 0;
		if (problem == null) {
			switch (op) {
				case 0: cost = 200; rate = 100; break;
				case 1: cost = 500 * b.level; rate = 80 + boost; break;
				case 2: cost = 300 * (a.holes + 1); rate = 100 - 30 * a.holes + boost; break;
				case 3: cost = 400 * (a.refine + 1); rate = 100 - 15 * a.refine + boost; break;
				case 4: cost = 400 * (a.strength + 1); rate = 100 - 20 * a.strength; break;
				case 9: cost = 50000; rate = 70 + boost; break;
				case 10: cost = 1000; rate = 100; break;
				case 11: cost = 800; rate = 100; break;
				default: cost = 100 * a.level; rate = 80 + boost; // compose
			}
			rate = Math.max(0, Math.min(100, rate));
		}
		if (!execute) {
			s.send(new GameServer.Msg(COST[op]).i(cost).b(rate));
			return;
		}
		EconomyJobs.Purse purse = PetJobs.keeper(s.role).purse;
		if (problem == null && purse.copper < cost) problem = "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!";
		if (problem != null) {
			s.warn(problem);
			if (op != 10 && op != 11) s.send(new GameServer.Msg(EXEC[op]).z(false).z(false)); // not done: the client empties its slots
			return;
		}
		purse.copper -= cost;
		boolean ok = GameServer.RNG.nextInt(100) < rate;
		Thing result = a;
		use(bag, b, 1); // the charm, gem, drill, stone or Hong Mong stone is spent either way (composing: the second stone)
		if (compose) {
			use(bag, a, 1);
			if (ok) (result = stack(bag, a.kind, a.name, a.icon, a.level + 1, Math.min(6, a.quality + 1))).count++;
		} else if (ok) {
			switch (op) {
				case 0: a.identified = true; a.quality = 1 + GameServer.RNG.nextInt(4); break;
				case 1: a.gems[firstFree(a)] = new Thing(GEM, b.name, b.icon, 1, b.level, b.quality); break; // fits(): a hole is free
				case 2: a.holes++; break;
				case 3: a.refine++; break;
				case 4: a.strength++; break;
				case 9: a.level++; break;
				case 10: a.durability = a.maxDurability; break;
				case 11: a.maxDurability += 20; a.durability += 20; break;
			}
		} else if (op == 4 && c == null && a.strength > 0) {
			a.strength--; // no protection charm: the strengthening slips back
		}
		if (c != null) use(bag, c, 1);
		sendMoney(s);
		toast(s, OPS[op] + (ok ? " th\u00e0nh c\u00f4ng: " + result.label() : " th\u1ea5t b\u1ea1i")); // succeeded / failed
		GameServer.Msg m = new GameServer.Msg(EXEC[op]);
		if (op == 10 || op == 11) record(m, a, a.count);
		else if (ok) record(m.z(true), result, op == 5 ? 1 : result.count); // op 5 adds the count it gets, 6 and 7 take the stack's
		else if (op == 9) record(m.z(false).z(true), a, a.count); // the weapon stays
		else m.z(false);
		s.send(m);
	}

	static int firstFree(Thing t) {
		for (int i = 0; i < t.holes; i++) if (t.gems[i] == null) return i;
		return -1;
	}

	/** 10408 [long itemId, byte material 1-3]: the equipment goes, its materials (and gems) come. */
	static void dismantle(GameServer.Session s, List<Thing> bag, long id, byte material) {
		Thing t = find(bag, id);
		EconomyJobs.Purse purse = PetJobs.keeper(s.role).purse;
		if (t == null || t.kind != EQUIP || material < 1 || material > 3 || purse.copper < dismantleCost(t)) {
			s.warn(t == null || t.kind != EQUIP ? "V\u1eadt ph\u1ea9m kh\u00f4ng ph\u00f9 h\u1ee3p" : "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!");
			return;
		}
		purse.copper -= dismantleCost(t);
		bag.remove(t);
		for (Thing g : t.gems) if (g != null) stack(bag, GEM, g.name, g.icon, g.level, g.quality).count++;
		String got;
		if (material == 1) {
			stack(bag, SCRAP, "S\u1eaft v\u1ee5n", 1330, 1, 0).count += 2 + t.refine; // iron scrap
			got = "S\u1eaft v\u1ee5n";
		} else if (material == 2) {
			stack(bag, HIDE, "Da th\u00fa", 1331, 1, 0).count += 2 + t.strength; // hide
			got = "Da th\u00fa";
		} else {
			stack(bag, REFINE_STONE, "Tinh luy\u1ec7n th\u1ea1ch", 1314, 1, 1).count++;
			stack(bag, STR_STONE, "C\u01b0\u1eddng h\u00f3a th\u1ea1ch", 1316, 1, 1).count++;
			got = "Tinh luy\u1ec7n th\u1ea1ch, C\u01b0\u1eddng h\u00f3a th\u1ea1ch";
		}
		sendMoney(s);
		toast(s, "\u0110\u00e3 th\u00e1o " + t.label() + ", nh\u1eadn \u0111\u01b0\u1ee3c " + got); // dismantled, got
		s.send(new GameServer.Msg(10408).l(t.id));
	}

	/** 3 x {byte slot 1-3, byte 2 gem / 1 empty hole / 0 no hole, Str}. */
	static void gemSlots(GameServer.Msg m, Thing t) {
		for (int i = 0; i < 3; i++) {
			m.b(i + 1).b(t.gems[i] != null ? 2 : i < t.holes ? 1 : 0).str(t.gems[i] != null ? t.gems[i].label() : i < t.holes ? "L\u1ed7 tr\u1ed1ng" : "Ch\u01b0a \u0111\u1ee5c l\u1ed7");
		}
	}

	/** 10404: the identified equipment with its gem slots, then the removal charms. */
	static void sendGems(GameServer.Session s, List<Thing> bag) {
		List<Thing> items = new ArrayList<>(), charms = new ArrayList<>();
		for (Thing t : bag) {
			if (t.kind == EQUIP && t.identified) items.add(t);
			if (t.kind == REMOVER) charms.add(t);
		}
		GameServer.Msg m = new GameServer.Msg(10404).b(items.size());
		for (Thing t : items) gemSlots(record(m, t), t);
		m.b(charms.size());
		for (Thing t : charms) record(m, t);
		sendMoney(s);
		s.send(m);
	}

	/** 10264 [byte n, n x {long id, byte count, short icon, Str text, byte quality, byte type, byte slot}]: the time-limited items. */
	static void sendRenewable(GameServer.Session s, List<Thing> bag) {
		List<Thing> list = new ArrayList<>();
		for (Thing t : bag) if (t.kind == FASHION) list.add(t);
		sendMoney(s);
		GameServer.Msg m = new GameServer.Msg(10264).b(list.size());
		for (Thing t : list) m.l(t.id).b(1).s(t.icon).str(t.text()).b(t.quality).b(t.kind).b(0);
		s.send(m);
	}

	/** 10265 [Str title, int renewals, int days left, int spent, byte n {Str "days xi price", short entry}, long itemId]. */
	static void sendRenewal(GameServer.Session s, Thing t) {
		GameServer.Msg m = new GameServer.Msg(10265).str(t.text()).i(t.renewals).i(t.daysLeft()).i(t.spent).b(RENEW.length);
		for (int i = 0; i < RENEW.length; i++) {
			m.str(RENEW[i][0] + " ng\u00e0y" + XI + RENEW[i][1] + (RENEW[i][2] == 0 ? " ti\u1ec1n \u0111\u1ed3ng" : " Nguy\u00ean B\u1ea3o")).s(i);
		}
		s.send(m.l(t.id));
	}
}
