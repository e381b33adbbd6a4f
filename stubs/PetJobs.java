/*
 * PetJobs: the stand-in server's pet jobs (/work/shared/notes/jobs.md J26-J29), checked against CharacterScreen (81),
 * PetBreedScreen (77), ShopScreen2 (93), ArenaScreen (82), VipMenuScreen (111), PetInfoScreen (85) and PacketHandler.
 * Each character keeps (in KEEPERS, made on first use) three pets, pet gear, two mounts, stand-ins and a purse.
 * Menu group 1 ("PET", screen 93) has four tabs: 0 the pet list (a 10000 script list), 1 the stand-in market (11104),
 * 2 the mounts (a script list), 3 my stand-ins (11112). Pet storage is item "Kho PET" of the VIP menu (10276).
 * Text in the client's lists breaks lines at \u03be (XI).
 */
import java.io.IOException;
import java.util.*;

class PetJobs implements GameServer.Area {
	static final String XI = "\u03be";
	static final String[] STATS = {"C\u00e2n C\u1ed1t", "Linh L\u1ef1c", "L\u1ef1c L\u01b0\u1ee3ng", "Tri L\u1ef1c", "M\u1eabn Ti\u1ec7p"};
	static final String[] GEAR_SLOTS = {"V\u0169 kh\u00ed", "H\u1ed9 Gi\u00e1p", "H\u1ea1ng Quy\u1ec3n"}; // weapon, armour, collar
	static final String[] STANDIN_NAMES = {"\u1ea2nh V\u1ec7", "Huy\u1ec5n Th\u00e2n", "Ph\u00e2n Th\u00e2n", "B\u00f3ng Ma", "H\u1ed9 Ph\u00e1p"};
	static final int HOUR_PRICE = 75, REFRESH_PRICE = 10, BREED_PRICE = 10000, MAX_STORED = 2, MAX_STANDINS = 3;
	static final long MARKET_PERIOD = 1800000L; // the market renews itself every 30 minutes
	static final Map<Long, Keeper> KEEPERS = new HashMap<>();
	static final Map<Long, Breeding> BREEDING = new HashMap<>(); // role id -> its breeding screen
	static long nextId = 50001;

	static final class Pet {
		final long id = nextId++;
		final String name;
		final int kind; // species: only pets of one kind refine or breed together
		final short look;
		byte growth, gender, level, loyalty = 80; // growth 0 wild, 1 baby, 2 second generation; gender 0 male, 1 female
		int exp, free;
		final int[] base;
		short age = 300; // days of life left
		final Gear[] gear = new Gear[3];
		long storedAt; // > 0: left in the pet storage since then
		Pet(String name, int kind, int look, int growth, int gender, int level, int free, int... base) {
			this.name = name; this.kind = kind; this.look = (short) look; this.growth = (byte) growth; this.gender = (byte) gender;
			this.level = (byte) level; this.free = free; this.base = base;
		}
		int stat(int i) {
			int v = base[i];
			for (Gear g : gear) if (g != null && g.stat == i) v += g.bonus;
			return v;
		}
		int maxHp() { return 60 + 12 * stat(0); }
		int maxMp() { return 30 + 9 * stat(1); }
		int maxExp() { return 50 * level * (level + 1); }
		byte rank() { return (byte) Math.min(5, 1 + rating() / 600); }
		int rating() {
			int r = 20 * level + 150 * growth;
			for (int i = 0; i < 5; i++) r += 10 * stat(i);
			return r;
		}
		void gainExp(int n) {
			for (exp += n; exp >= maxExp(); level++, free += 5) exp -= maxExp();
		}
	}

	static final class Gear {
		final long id = nextId++;
		final String name;
		final short icon;
		final byte slot, quality, stat, bonus;
		Gear(String name, int icon, int slot, int quality, int stat, int bonus) {
			this.name = name; this.icon = (short) icon; this.slot = (byte) slot; this.quality = (byte) quality;
			this.stat = (byte) stat; this.bonus = (byte) bonus;
		}
	}

	static final class Mount {
		final long id = nextId++;
		final String name, desc;
		final short look;
		final int maxStamina, level, exp;
		final int stamina;
		Mount(String name, int look, int stamina, int maxStamina, int level, int exp, String desc) {
			this.name = name; this.look = (short) look; this.stamina = stamina; this.maxStamina = maxStamina;
			this.level = level; this.exp = exp; this.desc = desc;
		}
	}

	static final class StandIn {
		final long id = nextId++;
		final String name;
		final int level, price;
		long paidMs, trainingSince, supporter; // paid training time left; training start (0 = resting); a friend's role id
		int exp;
		StandIn(String name, int level, int price) { this.name = name; this.level = level; this.price = price; }
		int rate() { return level * (supporter != 0 ? 3 : 2); } // exp a second of training; a friend's support adds half
		void settle(long now) {
			if (trainingSince == 0) return;
			long dt = Math.min(now - trainingSince, paidMs);
			exp += (int) (dt / 1000) * rate();
			paidMs -= dt;
			trainingSince = paidMs > 0 ? now : 0;
		}
	}

	/** A breeding screen: my pet and the partner's, once put in. */
	static final class Breeding {
		final GameServer.Role partner;
		Pet mine, theirs;
		Breeding(GameServer.Role partner) { this.partner = partner; }
	}

	/** What one character keeps. */
	static final class Keeper {
		final GameServer.Role role;
		final List<Pet> pets = new ArrayList<>();
		final List<Gear> bag = new ArrayList<>(); // pet gear not worn
		final List<Mount> mounts = new ArrayList<>();
		final List<StandIn> standIns = new ArrayList<>(), market = new ArrayList<>();
		long marketSince;
		final EconomyJobs.Purse purse; // the character's money, shared with the shops (EconomyJobs)
		Keeper(GameServer.Role role) {
			this.role = role;
			purse = EconomyJobs.purse(role);
			purse.copper += 60000; // the savings the pet and forge jobs need (the client asks 75 yuanbao an hour of training,
			purse.yuanbao += 1000; // 10000 copper for breeding, 50000 for a divine weapon)
			pets.add(new Pet("Ti\u1ec3u H\u1ed5", 1, 4002, 1, 0, 12, 5, 14, 8, 16, 6, 10)); // tiger cub, male
			pets.add(new Pet("B\u1ea1ch H\u1ed5", 1, 4002, 1, 1, 10, 0, 12, 9, 13, 7, 11)); // white tiger, female, no free points
			pets.add(new Pet("H\u1ecfa Ph\u01b0\u1ee3ng", 2, 6001, 0, 1, 8, 3, 8, 15, 6, 14, 9)); // fire phoenix, wild
			bag.add(new Gear("Nanh S\u00f3i", 1201, 0, 1, 2, 3)); // wolf fang: strength +3
			bag.add(new Gear("Vu\u1ed1t H\u1ed5", 1202, 0, 2, 2, 5)); // tiger claw: strength +5
			bag.add(new Gear("Gi\u00e1p Da Th\u00fa", 1203, 1, 1, 0, 4)); // hide armour: constitution +4
			mounts.add(new Mount("Ng\u1ef1a \u00d4", 6010, 80, 100, 3, 120, "Ng\u1ef1a \u0111en b\u1ec1n b\u1ec9, t\u0103ng 10% t\u1ed1c \u0111\u1ed9 di chuy\u1ec3n.")); // black horse
			mounts.add(new Mount("B\u1ea1ch M\u00e3", 6001, 45, 60, 1, 10, "Ng\u1ef1a tr\u1eafng hi\u1ebfm, t\u0103ng 5% t\u1ed1c \u0111\u1ed9 di chuy\u1ec3n.")); // white horse
			StandIn s = new StandIn(STANDIN_NAMES[0], 5, 8000);
			s.paidMs = 2 * 3600000L;
			List<GameServer.Role> friends = others(role);
			if (!friends.isEmpty()) s.supporter = friends.get(0).id; // a friend supports the first one
			standIns.add(s);
			standIns.add(new StandIn(STANDIN_NAMES[1], 3, 5000));
		}
		Pet pet(long id) {
			for (Pet p : pets) if (p.id == id) return p;
			return null;
		}
		Gear gear(long id) {
			for (Gear g : bag) if (g.id == id) return g;
			return null;
		}
		StandIn standIn(List<StandIn> list, long id) {
			for (StandIn s : list) if (s.id == id) return s;
			return null;
		}
		List<Pet> carried() {
			List<Pet> list = new ArrayList<>();
			for (Pet p : pets) if (p.storedAt == 0) list.add(p);
			return list;
		}
		/** The market's offers, renewed when its period is over. */
		List<StandIn> market(long now) {
			if (market.isEmpty() || now - marketSince >= MARKET_PERIOD) {
				market.clear();
				for (int i = 0; i < 4; i++) {
					int lv = 2 + GameServer.RNG.nextInt(8);
					market.add(new StandIn(STANDIN_NAMES[GameServer.RNG.nextInt(STANDIN_NAMES.length)], lv, 1500 * lv));
				}
				marketSince = now;
			}
			return market;
		}
	}

	static Keeper keeper(GameServer.Role r) {
		Keeper k = KEEPERS.get(r.id);
		if (k == null) KEEPERS.put(r.id, k = new Keeper(r));
		return k;
	}

	/** The other characters (every account's), standing in as friends and breeding partners. */
	static List<GameServer.Role> others(GameServer.Role me) {
		List<GameServer.Role> list = new ArrayList<>();
		// Every character of every other account counts as a friend and partner, with no friend
		// list behind it; characters of the caller's own account are left out.
		for (GameServer.Account a : GameServer.ACCOUNTS.values()) for (GameServer.Role r : a.roles) if (r != me && a != me.owner) list.add(r);
		return list;
	}

	/** The long after tag "&6" of a menu command ("S:510101&6<petId>"), or 0. */
	static long tagLong(String cmd) {
		for (String part : cmd.split("&")) if (part.startsWith("6") && part.length() > 1) return Long.parseLong(part.substring(1));
		return 0;
	}

	/** A 10000 script list blob [byte 0, byte n {byte kind, UTF title, UTF, UTF back, byte a {UTF action, UTF cmd}, byte r {UTF row, UTF param, int actionMask}}]. */
	static GameServer.Msg scriptList(Object[]... entries) {
		GameServer.Msg blob = new GameServer.Msg(0).b(0).b(entries.length);
		for (Object[] e : entries) { // {String title, String[][] actions, String[][] rows (label, param, mask)}
			String[][] actions = (String[][]) e[1], rows = (String[][]) e[2];
			blob.b(4).str((String) e[0]).str("").str("Quay l\u1ea1i").b(actions.length);
			for (String[] a : actions) blob.str(a[0]).str(a[1]);
			blob.b(rows.length);
			for (String[] r : rows) blob.str(r[0]).str(r[1]).i(Integer.parseInt(r[2]));
		}
		return new GameServer.Msg(10000).blob(blob.buf.toByteArray());
	}

	static void sendMoney(GameServer.Session s, Keeper k) {
		// The third int is always 0.
		s.send(new GameServer.Msg(10033).i(k.purse.copper).i(k.purse.yuanbao).i(0));
	}

	static String gender(Pet p) { return p.gender == 1 ? "C\u00e1i" : "\u0110\u1ef1c"; }

	// ------------------------------------------------------------ menu commands

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		if (s.role == null) return false;
		Keeper k = keeper(s.role);
		switch (type) {
			case 10102: { // the pet list (tab 0 of menu group 1)
				String[][] rows = new String[k.pets.size()][];
				for (int i = 0; i < rows.length; i++) {
					Pet p = k.pets.get(i);
					rows[i] = new String[] {p.name + " lv" + p.level + (p.storedAt > 0 ? " (g\u1eedi nu\u00f4i)" : ""), "6" + p.id, p.storedAt > 0 ? "6" : "31"}; // stored: info, rating
				}
				s.send(scriptList(new Object[] {"PET", new String[][] {{"Ph\u1ed1i \u0111i\u1ec3m", "S:510100"}, {"Th\u00f4ng tin", "S:510101"},
					{"\u0110\u00e1nh gi\u00e1", "S:510111"}, {"Luy\u1ec7n h\u00f3a", "S:510113"}, {"Sinh s\u1ea3n", "S:511121"}}, rows}));
				return true;
			}
			case 10547: { // the mounts (tab 2)
				String[][] rows = new String[k.mounts.size()][];
				for (int i = 0; i < rows.length; i++) rows[i] = new String[] {k.mounts.get(i).name + " lv" + k.mounts.get(i).level, "6" + k.mounts.get(i).id, "1"};
				s.send(scriptList(new Object[] {"Th\u00fa c\u01b0\u1ee1i", new String[][] {{"Xem", "S:510546"}}, rows}));
				return true;
			}
			case 10100: case 10101: case 10111: {
				Pet p = k.pet(tagLong(cmd));
				if (p == null) s.warn("PET kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such pet
				else s.send(type == 10100 ? points(p) : type == 10101 ? info(p, s.role.id, true) : rating(p));
				return true;
			}
			case 10113: { // refine: the pets that can be refined
				GameServer.Msg m = new GameServer.Msg(10113);
				List<Pet> list = k.carried();
				m.b(list.size());
				for (Pet p : list) m.l(p.id).str(p.name);
				s.send(m);
				return true;
			}
			case 11121: { // breeding with another player's pet: my pets and the partner
				List<GameServer.Role> others = others(s.role);
				if (others.isEmpty()) {
					s.warn("Kh\u00f4ng c\u00f3 \u0111\u1ed1i ph\u01b0\u01a1ng sinh s\u1ea3n"); // no partner
					return true;
				}
				// The partner is always the first of those characters; the player does not pick
				// one.
				BREEDING.put(s.role.id, new Breeding(others.get(0)));
				List<Pet> list = k.carried();
				GameServer.Msg m = new GameServer.Msg(11121).b(list.size());
				for (Pet p : list) m.l(p.id).str(p.name);
				s.send(m.l(others.get(0).id));
				return true;
			}
			case 10546: {
				for (Mount mo : k.mounts) {
					if (mo.id == tagLong(cmd)) {
						s.send(new GameServer.Msg(10546).l(mo.id).s(mo.look).b(0).str(mo.name).i(mo.stamina).i(mo.maxStamina)
								.b(mo.level).i(mo.exp).i(100 * mo.level * mo.level).str(mo.desc));
						return true;
					}
				}
				s.warn("Th\u00fa c\u01b0\u1ee1i kh\u00f4ng t\u1ed3n t\u1ea1i!");
				return true;
			}
			case 11104: sendMarket(s, k); return true;
			case 11112: sendStandIns(s, k); return true;
			case 10276: { // the VIP menu: what the VIP level opens, 6 items (VipMenuScreen.labels)
				// The VIP level is fixed at 2 for every character, so only the first and third
				// items (which need 3) show as closed.
				int vip = 2;
				int[] needs = {3, 2, 3, 1, 1, 0};
				GameServer.Msg m = new GameServer.Msg(10276).b(needs.length);
				for (int n : needs) m.z(vip >= n);
				s.send(m.str("VIP " + vip + XI + "Kho PET: g\u1eedi nu\u00f4i t\u1ed1i \u0111a " + MAX_STORED + " PET, PET g\u1eedi nu\u00f4i nh\u1eadn kinh nghi\u1ec7m theo th\u1eddi gian."));
				return true;
			}
		}
		return false;
	}

	static List<Gear> nonNull(Gear[] gear) {
		List<Gear> list = new ArrayList<>();
		for (Gear g : gear) if (g != null) list.add(g);
		return list;
	}

	/** The start of 10100/10101/10111: [long id, Str name, byte growth, short look, byte lv, bool locked, byte loyalty, byte rank]. */
	static GameServer.Msg head(int type, Pet p) {
		// Locked is always sent as false; pets here have no lock.
		return new GameServer.Msg(type).l(p.id).str(p.name).b(p.growth).s(p.look).b(p.level).z(false).b(p.loyalty).b(p.rank());
	}

	static GameServer.Msg vitals(GameServer.Msg m, Pet p) {
		return m.i(p.maxHp()).i(p.maxHp()).i(p.maxMp()).i(p.maxMp()).i(p.exp).i(p.maxExp()).b(p.gender);
	}

	/** 10100 points page: head, 6 ints, gender, 5 base values, free points, Str hint, bool portrait. */
	static GameServer.Msg points(Pet p) {
		GameServer.Msg m = vitals(head(10100, p), p);
		for (int v : p.base) m.i(v);
		return m.i(p.free).str("M\u1ed7i c\u1ea5p \u0111\u01b0\u1ee3c 5 \u0111i\u1ec3m ti\u1ec1m n\u0103ng").z(false); // 5 points a level
	}

	/** 10101 info page: head, 6 ints, gender, Str lines, 3 gear slots, bool editable, long owner, bool portrait. */
	static GameServer.Msg info(Pet p, long owner, boolean editable) {
		StringBuilder lines = new StringBuilder("Lo\u00e0i: " + (p.kind == 1 ? "H\u1ed5" : "Ph\u01b0\u1ee3ng") + XI + "Tu\u1ed5i th\u1ecd: " + p.age);
		for (int i = 0; i < 5; i++) lines.append(XI).append(STATS[i]).append(": ").append(p.stat(i));
		lines.append(XI).append("C\u00f4ng k\u00edch: ").append(2 * p.stat(2) + p.level).append(XI).append("Ph\u00e1p c\u00f4ng: ").append(2 * p.stat(3) + p.level);
		GameServer.Msg m = vitals(head(10101, p), p).str(lines.toString());
		for (Gear g : p.gear) {
			m.z(g != null);
			if (g != null) gearItem(m, g);
		}
		return m.z(editable).l(owner).z(false);
	}

	/** 10111 rating page: head, int rating, 6 ints, gender, Str lines, bool portrait. */
	static GameServer.Msg rating(Pet p) {
		GameServer.Msg m = head(10111, p).i(p.rating());
		StringBuilder lines = new StringBuilder("C\u1ea5p: " + p.level + " x 20 = " + 20 * p.level + XI + "Tr\u01b0\u1edfng th\u00e0nh: " + 150 * p.growth);
		for (int i = 0; i < 5; i++) lines.append(XI).append(STATS[i]).append(": ").append(p.stat(i)).append(" x 10 = ").append(10 * p.stat(i));
		return vitals(m, p).str(lines.toString()).z(false);
	}

	/** A gear record [long id, byte count, short icon, Str name, byte quality, byte type, byte slot, byte bound, byte locked]. */
	static GameServer.Msg gearItem(GameServer.Msg m, Gear g) {
		return m.l(g.id).b(1).s(g.icon).str(g.name).b(g.quality).b(g.slot).b(0).b(0).b(0);
	}

	// ------------------------------------------------------------ requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		Keeper k = keeper(s.role);
		long now = System.currentTimeMillis();
		switch (type) {
			case 10101: { // [long petId]: a pet checked from another list (storage, chat links)
				long id = in.l();
				for (Keeper other : KEEPERS.values()) {
					if (other.pet(id) != null) {
						s.send(info(other.pet(id), other.role.id, other == k));
						return true;
					}
				}
				return false;
			}
			case 10109: { // save points [long petId, 5 x int]
				Pet p = k.pet(in.l());
				int[] add = new int[5];
				int sum = 0;
				for (int i = 0; i < 5; i++) sum += add[i] = in.in.readInt();
				if (p == null || sum > p.free || Arrays.stream(add).anyMatch(v -> v < 0)) {
					s.warn("\u0110i\u1ec3m ti\u1ec1m n\u0103ng kh\u00f4ng \u0111\u1ee7!"); // not enough free points
				} else {
					for (int i = 0; i < 5; i++) p.base[i] += add[i];
					p.free -= sum;
					s.send(new GameServer.Msg(10001).b(1).str("Ph\u00e2n ph\u1ed1i " + sum + " \u0111i\u1ec3m th\u00e0nh c\u00f4ng")); // N points given
				}
				if (p != null) s.send(points(p));
				return true;
			}
			case 10233: { // gear for a slot [long petId, byte slot]
				Pet p = k.pet(in.l());
				byte slot = in.b();
				List<Gear> fits = new ArrayList<>();
				for (Gear g : k.bag) if (g.slot == slot) fits.add(g);
				GameServer.Msg m = new GameServer.Msg(10233).l(p == null ? 0 : p.id).b(fits.size());
				for (Gear g : fits) gearItem(m, g);
				s.send(m);
				return true;
			}
			case 10234: { // equip [long petId, long itemId]
				Pet p = k.pet(in.l());
				Gear g = k.gear(in.l());
				if (p == null || g == null) {
					s.warn("Kh\u00f4ng th\u1ec3 trang b\u1ecb"); // cannot equip
					return true;
				}
				k.bag.remove(g);
				if (p.gear[g.slot] != null) k.bag.add(p.gear[g.slot]);
				p.gear[g.slot] = g;
				s.send(info(p, s.role.id, true));
				return true;
			}
			case 10235: { // unequip [long petId, byte slot]
				Pet p = k.pet(in.l());
				byte slot = in.b();
				if (p != null && slot >= 0 && slot < 3 && p.gear[slot] != null) {
					k.bag.add(p.gear[slot]);
					p.gear[slot] = null;
				}
				if (p != null) s.send(info(p, s.role.id, true));
				return true;
			}
			case 10236: { // check gear [long owner, long petId (0 = in the bag), long itemId]
				in.l();
				long petId = in.l(), itemId = in.l();
				Gear g = k.gear(itemId);
				for (Keeper other : KEEPERS.values()) for (Pet p : other.pets) for (Gear w : p.gear) if (w != null && w.id == itemId) g = w;
				if (g == null) return false;
				s.send(new GameServer.Msg(10236).str(g.name).str(GEAR_SLOTS[g.slot] + " PET" + XI + STATS[g.stat] + " +" + g.bonus
						+ XI + (petId != 0 ? "\u0110ang \u0111\u01b0\u1ee3c trang b\u1ecb" : "Trong t\u00fai"))); // worn / in the bag
				return true;
			}
			case 10114: { // refine: main pet [long]
				Pet p = k.pet(in.l());
				if (p == null) {
					s.send(new GameServer.Msg(10114).b(0).str("PET kh\u00f4ng t\u1ed3n t\u1ea1i!"));
					return true;
				}
				s.send(new GameServer.Msg(10114).b(1).s(p.look).s(p.age).i(refineCost(p)).b(p.level).i(p.rating()).str(p.name)
						.s(0).b(Math.max(1, p.level - 5)).i(100)); // the sub pet needed: same kind, level and days of life
				return true;
			}
			case 10115: { // refine: sub pet [long main, long sub]
				Pet main = k.pet(in.l()), sub = k.pet(in.l());
				String problem = refineProblem(main, sub);
				if (problem != null) s.send(new GameServer.Msg(10115).b(0).str(problem));
				else s.send(new GameServer.Msg(10115).b(1).s(sub.look).s(sub.age).b(sub.level).i(sub.rating()).str(sub.name));
				return true;
			}
			case 10116: { // refine [long main, long sub]
				Pet main = k.pet(in.l()), sub = k.pet(in.l());
				String problem = refineProblem(main, sub);
				if (problem == null && k.purse.copper < refineCost(main)) problem = "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!"; // not enough copper
				if (problem != null) {
					s.send(new GameServer.Msg(10116).b(0).str(problem));
					return true;
				}
				k.purse.copper -= refineCost(main);
				StringBuilder gained = new StringBuilder();
				for (int i = 0; i < 5; i++) {
					int add = sub.base[i] / 4;
					main.base[i] += add;
					if (add > 0) gained.append(", ").append(STATS[i]).append(" +").append(add);
				}
				k.pets.remove(sub);
				k.bag.addAll(nonNull(sub.gear));
				sendMoney(s, k);
				s.send(new GameServer.Msg(10116).b(1).str("Luy\u1ec7n h\u00f3a th\u00e0nh c\u00f4ng! " + main.name + gained)); // refined
				return true;
			}
			case 11122: { // breeding: put my pet [long petId], 0 takes it off
				Breeding b = BREEDING.get(s.role.id);
				if (b == null) return true;
				b.mine = k.pet(in.l());
				if (b.mine == null) {
					s.send(new GameServer.Msg(11122).z(true).z(false));
					return true;
				}
				s.send(breedSlot(true, b.mine));
				b.theirs = null; // the partner answers with a pet of the same kind and the other gender
				// The server picks the partner's pet: the first carried one of the same kind and
				// the other gender that is not second generation. If there is none, the partner's
				// slot is empty.
				for (Pet p : keeper(b.partner).carried()) if (b.theirs == null && p.kind == b.mine.kind && p.gender != b.mine.gender && p.growth != 2) b.theirs = p;
				s.send(b.theirs == null ? new GameServer.Msg(11122).z(false).z(false) : breedSlot(false, b.theirs));
				return true;
			}
			case 11121: { // breed [byte 0]
				Breeding b = BREEDING.get(s.role.id);
				String problem = b == null || b.mine == null ? "H\u00e3y th\u00eam PET c\u1ee7a b\u1ea1n" // put your pet in
						: b.theirs == null ? "\u0110\u1ed1i ph\u01b0\u01a1ng ch\u01b0a c\u00f3 PET ph\u00f9 h\u1ee3p" // the partner has no fitting pet
						: b.mine.growth == 2 ? "PET \u0111\u1eddi 2 kh\u00f4ng th\u1ec3 sinh s\u1ea3n" // second generation cannot breed
						: k.purse.copper < BREED_PRICE ? "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!" : null;
				if (problem != null) {
					s.warn(problem);
					return true;
				}
				k.purse.copper -= BREED_PRICE;
				int[] base = new int[5];
				for (int i = 0; i < 5; i++) base[i] = (b.mine.base[i] + b.theirs.base[i]) / 2;
				Pet child = new Pet(b.mine.name + " con", b.mine.kind, b.mine.look, 2, GameServer.RNG.nextInt(2), 1, 5, base);
				k.pets.add(child);
				BREEDING.remove(s.role.id);
				sendMoney(s, k);
				s.send(new GameServer.Msg(10001).b(1).str("Sinh s\u1ea3n v\u1edbi " + b.theirs.name + " c\u1ee7a " + b.partner.name + " th\u00e0nh c\u00f4ng! Nh\u1eadn \u0111\u01b0\u1ee3c " + child.name + " (" + gender(child) + ")"));
				s.send(new GameServer.Msg(11123));
				return true;
			}
			case 11123: // leave the breeding screen
				BREEDING.remove(s.role.id);
				s.send(new GameServer.Msg(11123));
				return true;
			case 11128: { // check the partner's pet [long petId, long partnerId]
				long petId = in.l(), partnerId = in.l();
				for (Keeper other : KEEPERS.values()) if (other.pet(petId) != null) s.send(info(other.pet(petId), partnerId, false));
				return true;
			}
			case 11105: { // buy a stand-in [byte 0, long id]
				in.b();
				StandIn offer = k.standIn(k.market(now), in.l());
				String problem = offer == null ? "Th\u1ebf th\u00e2n \u0111\u00e3 \u0111\u01b0\u1ee3c b\u00e1n" // already sold
						: k.standIns.size() >= MAX_STANDINS ? "Ch\u1ec9 c\u00f3 th\u1ec3 c\u00f3 " + MAX_STANDINS + " th\u1ebf th\u00e2n" // at most 3
						: k.purse.copper < offer.price ? "Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7!" : null;
				if (problem != null) {
					s.warn(problem);
					return true;
				}
				k.purse.copper -= offer.price;
				k.market.remove(offer);
				k.standIns.add(offer);
				s.send(new GameServer.Msg(10001).b(1).str("\u0110\u00e3 mua " + offer.name + " lv" + offer.level)); // bought
				sendMarket(s, k);
				return true;
			}
			case 11106: // renew the market now [byte 0], for ingots
				if (k.purse.yuanbao < REFRESH_PRICE) {
					s.warn("Nguy\u00ean B\u1ea3o kh\u00f4ng \u0111\u1ee7!"); // not enough ingots
					return true;
				}
				k.purse.yuanbao -= REFRESH_PRICE;
				k.market.clear();
				sendMarket(s, k);
				return true;
			case 11107: { // check an offer [long id]
				StandIn offer = k.standIn(k.market(now), in.l());
				if (offer != null) s.send(new GameServer.Msg(10112).str(offer.name).str(describe(offer, now) + XI + "Gi\u00e1: " + offer.price + " ti\u1ec1n \u0111\u1ed3ng"));
				return true;
			}
			case 11113: case 11114: case 11118: case 11119: case 11115: case 11117: {
				if (type == 11114 || type == 11119 || type == 11117) in.b();
				long id = in.l();
				StandIn si = k.standIn(k.standIns, id);
				if (type == 11117) { // send back a friend's stand-in that I support
					for (GameServer.Role r : others(s.role)) {
						StandIn theirs = keeper(r).standIn(keeper(r).standIns, id);
						if (theirs != null && theirs.supporter == s.role.id) {
							theirs.settle(now);
							theirs.supporter = 0;
							s.send(new GameServer.Msg(10001).b(1).str("\u0110\u00e3 \u0111u\u1ed5i v\u1ec1 " + theirs.name + " c\u1ee7a " + r.name)); // sent back
						}
					}
					sendStandIns(s, k);
					return true;
				}
				if (si == null) {
					s.warn("Th\u1ebf th\u00e2n kh\u00f4ng t\u1ed3n t\u1ea1i!");
					return true;
				}
				si.settle(now);
				if (type == 11115) { // friend support: the friends to choose from
					List<GameServer.Role> friends = others(s.role);
					GameServer.Msg m = new GameServer.Msg(11115).l(id).b(friends.size());
					for (GameServer.Role r : friends) m.l(r.id).str(r.name);
					s.send(m);
					return true;
				}
				standInAction(s, k, si, type, type == 11119 ? in.s() : 0, now);
				sendStandIns(s, k);
				return true;
			}
			case 11116: { // a friend supports my stand-in [long friendId, long standInId]
				long friendId = in.l();
				StandIn si = k.standIn(k.standIns, in.l());
				GameServer.Role friend = null;
				for (GameServer.Role r : others(s.role)) if (r.id == friendId) friend = r;
				if (si == null || friend == null) {
					s.warn("Kh\u00f4ng th\u1ec3 chu c\u1ea5p"); // cannot
				} else {
					si.settle(now);
					si.supporter = friendId;
					s.send(new GameServer.Msg(10001).b(1).str(friend.name + " chu c\u1ea5p " + si.name + ", kinh nghi\u1ec7m tu luy\u1ec7n +50%"));
				}
				sendStandIns(s, k);
				return true;
			}
			case 11108: case 11110: sendStorage(s, k, type); return true;
			case 11109: case 11111: { // leave a pet in storage / take it back [long petId]
				Pet p = k.pet(in.l());
				int stored = k.pets.size() - k.carried().size();
				if (p == null) {
					s.warn("PET kh\u00f4ng t\u1ed3n t\u1ea1i!");
				} else if (type == 11109 && stored >= MAX_STORED) {
					s.warn("Kho PET \u0111\u00e3 \u0111\u1ea7y (t\u1ed1i \u0111a " + MAX_STORED + ")"); // the storage is full
				} else if (type == 11109 && k.carried().size() <= 1) {
					s.warn("Ph\u1ea3i mang theo \u00edt nh\u1ea5t 1 PET"); // keep one pet with you
				} else if (type == 11109) {
					p.storedAt = now;
					s.send(new GameServer.Msg(10001).b(1).str("\u0110\u00e3 g\u1eedi nu\u00f4i " + p.name)); // left in storage
				} else if (p.storedAt > 0) {
					int gained = (int) ((now - p.storedAt) / 1000) * p.level; // fostered pets learn with time
					p.storedAt = 0;
					p.gainExp(gained);
					s.send(new GameServer.Msg(10001).b(1).str("\u0110\u00e3 l\u1ea5y l\u1ea1i " + p.name + ", kinh nghi\u1ec7m +" + gained)); // taken back
				}
				sendStorage(s, k, type - 1);
				return true;
			}
		}
		return false;
	}

	static int refineCost(Pet main) { return 500 * main.level; }

	static String refineProblem(Pet main, Pet sub) {
		return main == null || sub == null || main == sub ? "H\u00e3y ch\u1ecdn hai PET kh\u00e1c nhau" // choose two pets
				: main.kind != sub.kind ? "PET ph\u1ee5 ph\u1ea3i c\u00f9ng lo\u1ea1i v\u1edbi PET ch\u00ednh" // the sub pet must be of the main pet's kind
				: sub.level < main.level - 5 || sub.age < 100 ? "PET ph\u1ee5 c\u1ea7n lv" + (main.level - 5) + ", tu\u1ed5i th\u1ecd 100" : null; // the sub pet's level or life is too low
	}

	/** 11122 [bool mine, bool has, short look, Str name, long id, short age, byte lv, short rating]. */
	static GameServer.Msg breedSlot(boolean mine, Pet p) {
		return new GameServer.Msg(11122).z(mine).z(true).s(p.look).str(p.name).l(p.id).s(p.age).b(p.level).s(p.rating());
	}

	static void standInAction(GameServer.Session s, Keeper k, StandIn si, int type, short hours, long now) {
		switch (type) {
			case 11113: // train
				if (si.trainingSince != 0) s.warn(si.name + " \u0111ang tu luy\u1ec7n"); // already training
				else if (si.paidMs <= 0) s.warn(si.name + " h\u1ebft th\u1eddi gian tu luy\u1ec7n, h\u00e3y n\u1ea1p"); // no paid time left: top up
				else {
					si.trainingSince = now;
					s.send(new GameServer.Msg(10001).b(1).str(si.name + " b\u1eaft \u0111\u1ea7u t\u1ef1 \u0111\u1ed9ng tu luy\u1ec7n"));
				}
				break;
			case 11114: // stop
				si.trainingSince = 0;
				s.send(new GameServer.Msg(10001).b(1).str(si.name + " d\u1eebng tu luy\u1ec7n"));
				break;
			case 11118: { // take the experience
				if (si.exp <= 0) {
					s.warn(si.name + " ch\u01b0a c\u00f3 kinh nghi\u1ec7m"); // nothing gained yet
					break;
				}
				GameServer.Role r = s.role;
				for (r.exp += si.exp; r.exp >= r.tier; r.tier = GameServer.expToNext(++r.level)) r.exp -= r.tier;
				s.send(new GameServer.Msg(10030).s(r.hp).s(r.maxHp).s(r.mp).s(r.maxMp).l(r.exp).l(r.tier).b(r.level));
				s.send(new GameServer.Msg(10001).b(1).str("Nh\u1eadn \u0111\u01b0\u1ee3c " + si.exp + " kinh nghi\u1ec7m t\u1eeb " + si.name)); // got N exp
				si.exp = 0;
				break;
			}
			case 11119: // top up hours, 75 ingots an hour
				if (hours < 1 || hours > 999) s.warn("Th\u1eddi gian 1-999 gi\u1edd");
				else if (k.purse.yuanbao < hours * HOUR_PRICE) s.warn("Nguy\u00ean B\u1ea3o kh\u00f4ng \u0111\u1ee7!");
				else {
					k.purse.yuanbao -= hours * HOUR_PRICE;
					si.paidMs += hours * 3600000L;
					sendMoney(s, k);
					s.send(new GameServer.Msg(10001).b(1).str(si.name + " n\u1ea1p " + hours + " gi\u1edd tu luy\u1ec7n"));
				}
				break;
		}
	}

	static String describe(StandIn si, long now) {
		si.settle(now);
		long secs = si.paidMs / 1000;
		return "T\u00ean: " + si.name + " lv" + si.level + XI + "Tr\u1ea1ng th\u00e1i: " + (si.trainingSince != 0 ? "\u0110ang tu luy\u1ec7n" : "Ngh\u1ec9") // training / resting
				+ XI + String.format("Th\u1eddi gian: %d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60) + XI + "Kinh nghi\u1ec7m: " + si.exp;
	}

	/** 11104 [int ms to the market's renewal, byte n {long id, Str lines}, int copper, int ingots]. */
	static void sendMarket(GameServer.Session s, Keeper k) {
		long now = System.currentTimeMillis();
		List<StandIn> offers = k.market(now);
		GameServer.Msg m = new GameServer.Msg(11104).i((int) (MARKET_PERIOD - (now - k.marketSince))).b(offers.size()); // ms (GraphicsUtil.formatTime)
		for (StandIn o : offers) m.l(o.id).str(o.name + " lv" + o.level + XI + "Gi\u00e1: " + o.price + " ti\u1ec1n \u0111\u1ed3ng" + XI + "Kinh nghi\u1ec7m/gi\u00e2y: " + o.rate());
		s.send(m.i(k.purse.copper).i(k.purse.yuanbao));
	}

	/** 11112 [byte n {long id, Str lines} mine, byte m {long id, Str lines} friends' stand-ins I support]. */
	static void sendStandIns(GameServer.Session s, Keeper k) {
		long now = System.currentTimeMillis();
		GameServer.Msg m = new GameServer.Msg(11112).b(k.standIns.size());
		for (StandIn si : k.standIns) {
			String by = "";
			for (GameServer.Role r : others(s.role)) if (r.id == si.supporter) by = XI + "Chu c\u1ea5p: " + r.name;
			m.l(si.id).str(describe(si, now) + by);
		}
		List<Object[]> supported = new ArrayList<>();
		for (GameServer.Role r : others(s.role)) {
			Keeper other = keeper(r);
			for (StandIn si : other.standIns) if (si.supporter == s.role.id) supported.add(new Object[] {si, r});
		}
		m.b(supported.size());
		for (Object[] o : supported) m.l(((StandIn) o[0]).id).str(describe((StandIn) o[0], now) + XI + "C\u1ee7a: " + ((GameServer.Role) o[1]).name);
		s.send(m);
	}

	/** 11108 (pets to leave) / 11110 (pets to take back): [byte n {long id, Str name, byte level, Str state}]. */
	static void sendStorage(GameServer.Session s, Keeper k, int type) {
		long now = System.currentTimeMillis();
		List<Pet> list = new ArrayList<>();
		for (Pet p : k.pets) if ((p.storedAt > 0) == (type == 11110)) list.add(p);
		GameServer.Msg m = new GameServer.Msg(type).b(list.size());
		for (Pet p : list) {
			m.l(p.id).str(p.name).b(p.level).str(p.storedAt > 0 ? "G\u1eedi nu\u00f4i " + (now - p.storedAt) / 60000 + " ph\u00fat" : "Mang theo"); // stored N minutes / carried
		}
		s.send(m);
	}
}
