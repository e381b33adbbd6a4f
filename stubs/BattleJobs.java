/*
 * BattleJobs: the stand-in's battles (jobs.md J11) and the quick functions / auto-play (J12), computed from a small
 * state kept here: each character's kit (potions, darts, two pets, the pet that follows it, auto-play time) and the
 * battles under way. The stand-in plays the monsters' side.
 *
 * A battle starts when the character steps within 2 tiles of a monster it was not near before (with auto-play on, also
 * on every 8th step: the nearest monster of the map finds it). Two enemies: the monster met and its young. The village
 * wolf is weak (level 2); the outskirts' boar (8) and the grey bear this area puts in the village (9) are strong.
 * Round: the player's choice, its pet's, then each living enemy attacks (slot 1 the player, slot 2 the pet if one is
 * out). Damage = attack - defence (at least 1), halved for a defending unit. Win: exp (10077), the monster is gone for
 * 10 s; lose: back to life with a quarter of the HP; flee: works when the character is at least the enemies' level,
 * else from the second try on. The pet summoned follows the character into its next battles.
 *
 * Messages (checked against BattleScreen.onBattleStart/onBattleInit/handlePacket/sendBattleAction, BattleActor,
 * PacketHandler 10072-10077/10475, OptionsMenu, ChoiceScreen):
 *   <- 10070 [byte mySide, byte n {unit}, byte 0, byte m {unit}, byte mpThreshold%, bool ready, short round],
 *            unit = {byte slot (1-based), byte kind (0 player, 2 monster, 3 pet), short id, (kind 2/3: short look;
 *            kind 3: short 0), Str name, int hp, int maxHp, int mp, int maxMp}
 *   -> 10028 [byte list (0 player, 1 pet, 2 both), bool details] <- 10028 [byte list, bool details, per list: byte n
 *            {short id, bool usable (enough MP), (details: Str "#icon@name", Str text, byte target kind, (list 0: short mp))}]
 *   -> 10080 [] <- 10080 [2 x {byte n, n x {long id, byte count, short icon, Str name, byte quality, byte, byte target kind (0 an enemy, 1 one's own side)}}]
 *   -> 10110 [] <- 10110 [byte n {Str "#icon@name", long petId, Str text}]
 *   -> 10071 [byte units, 2 x {byte type, byte side, byte target, (2: short skill, 3: long item, first unit 7: long pet)}]
 *            types 1 attack, 2 skill, 3 item, 4 defend, 5 flee, 7 summon
 *   <- 10073 [short unitId] the unit has chosen; <- 10077 [int exp, Str text] the reward (before the last round)
 *   <- 10072 [bool over, (over: short hp, maxHp, mp, maxMp), byte result (-1 on, 0 lost, 1 won, 2 fled), byte n {action},
 *            byte 0 changes]; action = {byte side, byte slot, byte type, (2/3: byte mask, (1) short hp, (2) short mp: the
 *            caster's change for a skill, the target's for an item), byte range (0 walks up, 1 from afar; flee: 0 =
 *            success), byte targetSide, byte nT, nT x byte slot, nT x short flags (1 = hit, |0x100: int mp), nT x int hp,
 *            int 0, short effect, short 0, nT x byte 0, (2/3: Str text; 7: byte 1 {byte slot, Str, short, short look, 4 x int})}
 *   -> 10910 [bool pet, byte 1 HP | 2 MP] quick potion; -> 10475 [] <- 10475 [int seconds] auto-play on (> 0) / off (0);
 *   -> 10474 [] <- 10474 [byte n {Str title, Str text, Str "label,type,arg"}] (type 1 walk to NPC arg, 2 send request arg)
 */
import java.io.IOException;
import java.util.*;

public class BattleJobs implements GameServer.Area {
	static final int ME = 1, FOE = 2; // the sides in the messages: the player's is 1
	static final long HP_POTION = 9001, MP_POTION = 9002, DART = 9003;
	/** Skills {id, icon, target kind (0 an enemy, 1 an ally), mp, power}, names and texts: the player's two, the pets' one. */
	static final int[][] SKILLS = {{201, 1101, 0, 20, 34}, {202, 1102, 1, 30, 45}, {301, 1103, 0, 10, 24}};
	static final String[][] SKILL_TEXT = {
		{"H\u1ecfa c\u1ea7u", "Qu\u1ea3 c\u1ea7u l\u1eeda g\u00e2y 34 s\u00e1t th\u01b0\u01a1ng cho m\u1ed9t k\u1ebb \u0111\u1ecbch. Ti\u00eau hao 20 MP."}, // fireball: 34 damage to one enemy, 20 MP
		{"H\u1ed3i xu\u00e2n", "H\u1ed3i 45 HP cho m\u1ed9t \u0111\u1ed3ng \u0111\u1ed9i. Ti\u00eau hao 30 MP."}, // spring revival: heals an ally 45 HP, 30 MP
		{"C\u1eafn x\u00e9", "Th\u00fa c\u01b0ng c\u1eafn m\u1ed9t k\u1ebb \u0111\u1ecbch, 24 s\u00e1t th\u01b0\u01a1ng. Ti\u00eau hao 10 MP."}, // bite: 24 damage, 10 MP
	};

	static final Map<Long, Kit> KITS = new HashMap<>();               // by role id
	static final Map<GameServer.Session, Battle> BATTLES = new HashMap<>();
	static final Map<Short, Long> HIDDEN = new HashMap<>();           // a defeated monster -> when it comes back

	static final class Pet {
		final long id;
		final String name;
		final short look;
		final int icon, atk, def;
		int hp, maxHp, mp, maxMp;
		Pet(long id, String name, int look, int icon, int hp, int mp, int atk, int def) {
			this.id = id; this.name = name; this.look = (short) look; this.icon = icon;
			this.hp = this.maxHp = hp; this.mp = this.maxMp = mp; this.atk = atk; this.def = def;
		}
	}

	/** What a character carries: potions, darts, its pets and the one that follows it, the end of its auto-play time. */
	static final class Kit {
		int hpPotions = 3, mpPotions = 2, darts = 4, steps;
		Set<Short> near = new HashSet<>(); // the monsters within 2 tiles at the last step
		long autoUntil;
		Pet out;
		final List<Pet> pets = new ArrayList<>();
		Kit(long roleId) {
			pets.add(new Pet(roleId * 10 + 1, "H\u1ed5 con", 6010, 1301, 80, 30, 16, 3));  // tiger cub
			pets.add(new Pet(roleId * 10 + 2, "Chim \u01b0ng", 6001, 1302, 60, 40, 12, 2)); // eagle
		}
		boolean autoOn() { return autoUntil > System.currentTimeMillis(); }
	}

	/** One side's unit in a battle. */
	static final class Unit {
		final int slot, kind, level, atk, def;
		final short id, look;
		final String name;
		int hp, maxHp, mp, maxMp;
		boolean defending;
		Pet pet;
		Unit(int slot, int kind, int id, int look, String name, int level, int hp, int maxHp, int mp, int maxMp, int atk, int def) {
			this.slot = slot; this.kind = kind; this.id = (short) id; this.look = (short) look; this.name = name; this.level = level;
			this.hp = hp; this.maxHp = maxHp; this.mp = mp; this.maxMp = maxMp; this.atk = atk; this.def = def;
		}
		GameServer.Msg write(GameServer.Msg m) {
			m.b(slot).b(kind).s(id);
			if (kind == 2 || kind == 3) m.s(look);
			if (kind == 3) m.s(0);
			return m.str(name).i(hp).i(maxHp).i(mp).i(maxMp);
		}
	}

	static final class Battle {
		final GameServer.Monster monster;
		final Unit[] me = new Unit[8], foe = new Unit[8];
		int round = 1, fleeTries;
		Battle(GameServer.Monster monster) { this.monster = monster; }
		Unit player() { return me[0]; }
		Unit pet() { return me[4] != null && me[4].hp > 0 ? me[4] : null; }
		Unit firstFoe() {
			for (Unit u : foe) if (u != null && u.hp > 0) return u;
			return null;
		}
	}

	static Kit kit(GameServer.Role r) {
		Kit k = KITS.get(r.id);
		if (k == null) KITS.put(r.id, k = new Kit(r.id));
		return k;
	}

	// ---------------------------------------------------------------- requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		Battle b = BATTLES.get(s);
		Kit k = kit(s.role);
		switch (type) {
			case 10028: skillLists(s, b, in.b(), in.b() != 0); return true;
			case 10080: { // battle items: list 1 potions, list 2 throwing weapons
				GameServer.Msg m = new GameServer.Msg(10080);
				int potions = (k.hpPotions > 0 ? 1 : 0) + (k.mpPotions > 0 ? 1 : 0);
				m.b(potions);
				if (k.hpPotions > 0) m.l(HP_POTION).b(k.hpPotions).s(1201).str("B\u00ecnh m\u00e1u (+50 HP)").b(1).b(0).b(1); // HP potion
				if (k.mpPotions > 0) m.l(MP_POTION).b(k.mpPotions).s(1202).str("B\u00ecnh ph\u00e1p (+30 MP)").b(1).b(0).b(1); // MP potion
				m.b(k.darts > 0 ? 1 : 0);
				if (k.darts > 0) m.l(DART).b(k.darts).s(1203).str("Phi ti\u00eau (30 s\u00e1t th\u01b0\u01a1ng)").b(2).b(0).b(0); // dart: 30 damage
				s.send(m);
				return true;
			}
			case 10110: { // the pets that can come out
				GameServer.Msg m = new GameServer.Msg(10110).b(k.pets.size());
				for (Pet p : k.pets) m.str("#" + p.icon + "@" + p.name).l(p.id).str(p.name + ": HP " + p.hp + "/" + p.maxHp + ", MP " + p.mp + "/" + p.maxMp);
				s.send(m);
				return true;
			}
			case 10071: if (b != null) turn(s, b, k, in); return true;
			case 10910: quickPotion(s, b, k, in.b() != 0, in.b()); return true;
			case 10475: { // auto-play on/off
				k.autoUntil = k.autoOn() ? 0 : System.currentTimeMillis() + 30 * 60000L;
				k.steps = 0;
				s.send(new GameServer.Msg(10475).i(k.autoOn() ? (int) ((k.autoUntil - System.currentTimeMillis()) / 1000) : 0));
				return true;
			}
			case 10474: { // system choices: walk to an NPC of this map, auto-play on/off
				GameServer.MapData map = GameServer.MAPS.get(s.role.mapId);
				GameServer.Msg m = new GameServer.Msg(10474).b(map.npcs.size() + 1);
				for (GameServer.Npc n : map.npcs) m.str("T\u00ecm " + n.name).str("\u0110i \u0111\u1ebfn " + n.name + " (" + n.x + "," + n.y + ").").str(n.name + ",1," + n.objId); // find X / walk to X
				String auto = k.autoOn() ? "T\u1eaft c\u1eafm m\u00e1y" : "B\u1eadt c\u1eafm m\u00e1y"; // auto-play off / on
				m.str("C\u1eafm m\u00e1y").str(k.autoOn() ? "\u0110ang c\u1eafm m\u00e1y, c\u00f2n " + (k.autoUntil - System.currentTimeMillis()) / 60000 + " ph\u00fat." // on, N minutes left
						: "T\u1ef1 \u0111\u1ed9ng \u0111i t\u00ecm qu\u00e1i v\u00e0 chi\u1ebfn \u0111\u1ea5u 30 ph\u00fat.").str(auto + ",2,10475"); // hunt and fight by itself for 30 minutes
				s.send(m);
				return true;
			}
			default: return false;
		}
	}

	/** 10028: the skill lists; a skill is usable while its caster has the MP for it. */
	void skillLists(GameServer.Session s, Battle b, int list, boolean details) {
		if (b == null) return;
		GameServer.Msg m = new GameServer.Msg(10028).b(list).z(details);
		if (list != 1) skills(m, b.player(), 0, 2, details, true);
		if (list != 0) skills(m, b.pet(), 2, 3, details, false);
		s.send(m);
	}

	void skills(GameServer.Msg m, Unit caster, int from, int to, boolean details, boolean withMp) {
		m.b(caster == null ? 0 : to - from);
		if (caster == null) return;
		for (int i = from; i < to; i++) {
			int[] sk = SKILLS[i];
			m.s(sk[0]).z(caster.mp >= sk[3]);
			if (details) {
				m.str("#" + sk[1] + "@" + SKILL_TEXT[i][0]).str(SKILL_TEXT[i][1]).b(sk[2]);
				if (withMp) m.s(sk[3]);
			}
		}
	}

	/** 10910 [bool pet, byte 1 HP / 2 MP]: a potion from the kit for the character or the pet that follows it. */
	void quickPotion(GameServer.Session s, Battle b, Kit k, boolean forPet, int kind) {
		GameServer.Role r = s.role;
		Pet pet = k.out;
		boolean hp = kind == 1;
		String potion = hp ? "B\u00ecnh m\u00e1u" : "B\u00ecnh ph\u00e1p";
		if (forPet && pet == null) {
			s.warn("Ch\u01b0a c\u00f3 th\u00fa c\u01b0ng xu\u1ea5t chi\u1ebfn!"); // no pet out
			return;
		}
		if ((hp ? k.hpPotions : k.mpPotions) <= 0) {
			s.warn("\u0110\u00e3 h\u1ebft " + potion + "!"); // out of potions
			return;
		}
		int now = forPet ? (hp ? pet.hp : pet.mp) : (hp ? r.hp : r.mp), max = forPet ? (hp ? pet.maxHp : pet.maxMp) : (hp ? r.maxHp : r.maxMp);
		if (now >= max) {
			s.warn((hp ? "HP" : "MP") + " c\u1ee7a " + (forPet ? pet.name : r.name) + " \u0111\u00e3 \u0111\u1ea7y!"); // already full
			return;
		}
		int after = Math.min(max, now + (hp ? 50 : 30));
		if (hp) k.hpPotions--; else k.mpPotions--;
		if (forPet) {
			if (hp) pet.hp = after; else pet.mp = after;
		} else {
			if (hp) r.hp = after; else r.mp = after;
			if (b != null && hp) b.player().hp = after; else if (b != null) b.player().mp = after;
			sendStats(s);
		}
		s.send(new GameServer.Msg(10001).b(1).str("D\u00f9ng " + potion + ": " + (forPet ? pet.name : r.name) + " " + (hp ? "HP " : "MP ") + after + "/" + max
				+ " (c\u00f2n " + (hp ? k.hpPotions : k.mpPotions) + ")")); // used X: name HP a/b (N left)
	}

	static void sendStats(GameServer.Session s) {
		GameServer.Role r = s.role;
		s.send(new GameServer.Msg(10030).s(r.hp).s(r.maxHp).s(r.mp).s(r.maxMp).l(r.exp).l(r.tier).b(r.level));
	}

	// ---------------------------------------------------------------- meeting a monster

	public void stepped(GameServer.Session s) {
		if (BATTLES.containsKey(s)) return;
		Kit k = kit(s.role);
		k.steps++;
		long now = System.currentTimeMillis();
		Set<Short> near = new HashSet<>();
		GameServer.Monster met = null, hunter = null;
		for (GameServer.Monster mo : GameServer.MAPS.get(s.role.mapId).monsters) {
			Long back = HIDDEN.get(mo.id);
			if (back != null && now < back) continue;
			if (HIDDEN.remove(mo.id) != null) { // back after its rest
				for (GameServer.Session o : s.sameMap(s, true)) {
					o.send(new GameServer.Msg(10240).b(1).s(mo.id).str(mo.name).b(1).s(mo.look).s(0).b(mo.x).b(mo.y));
					o.send(new GameServer.Msg(10021).b(1).s(mo.id).b(mo.x).b(mo.y).z(true).b(0));
				}
			}
			if (Math.abs(mo.x - s.role.x) <= 2 && Math.abs(mo.y - s.role.y) <= 2) {
				near.add(mo.id);
				if (met == null && !k.near.contains(mo.id)) met = mo; // it comes into range
			}
			int d = Math.abs(mo.x - s.role.x) + Math.abs(mo.y - s.role.y);
			if (k.autoOn() && k.steps >= 8 && (hunter == null || d < Math.abs(hunter.x - s.role.x) + Math.abs(hunter.y - s.role.y))) hunter = mo;
		}
		if (met == null) met = hunter; // auto-play: the nearest monster finds the character
		k.near = near;
		if (met != null) start(s, k, met);
	}

	/** The monsters' levels: the village wolf is weak, the outskirts' boar and the village's grey bear strong. */
	static final int[][] LEVELS = {{5001, 2}, {5002, 8}, {5003, 9}};

	static int monsterLevel(short id) {
		for (int[] l : LEVELS) if (l[0] == id) return l[1];
		return 3;
	}

	/** A grey bear in the village's south-east corner, too strong for a beginner. */
	public void afterSeed() {
		GameServer.MAPS.get(GameServer.START_MAP).monsters.add(new GameServer.Monster(5003, "G\u1ea5u x\u00e1m", 4002, 40, 25));
	}

	void start(GameServer.Session s, Kit k, GameServer.Monster mo) {
		GameServer.Role r = s.role;
		Battle b = new Battle(mo);
		b.me[0] = new Unit(1, 0, r.actorId, 0, r.name, r.level, Math.max(1, r.hp), r.maxHp, r.mp, r.maxMp, 14 + 3 * r.level, 3 + r.level);
		if (k.out != null && k.out.hp > 0) b.me[4] = petUnit(k.out);
		int lv = monsterLevel(mo.id);
		String young = mo.name.split(" ")[0] + " con"; // "Soi hoang" -> "Soi con"
		b.foe[0] = new Unit(1, 2, mo.id, mo.look, mo.name, lv, 25 * lv + 10, 25 * lv + 10, 10, 10, 7 * lv, lv + 1);
		b.foe[1] = new Unit(2, 2, mo.id + 100, 6001, young, lv - 1, 18 * lv, 18 * lv, 0, 0, 5 * lv - 1, lv);
		BATTLES.put(s, b);
		k.steps = 0;
		GameServer.Msg m = new GameServer.Msg(10070).b(ME).b(b.me[4] == null ? 1 : 2);
		for (Unit u : b.me) if (u != null) u.write(m);
		m.b(0).b(2);
		for (Unit u : b.foe) if (u != null) u.write(m);
		s.send(m.b(10).z(false).s(b.round));
	}

	static Unit petUnit(Pet p) {
		Unit u = new Unit(5, 3, 0, p.look, p.name, 1, p.hp, p.maxHp, p.mp, p.maxMp, p.atk, p.def);
		u.pet = p;
		return u;
	}

	// ---------------------------------------------------------------- a round

	/** 10071: the player's (and its pet's) choice; the monsters answer, and the round goes back as 10072. */
	void turn(GameServer.Session s, Battle b, Kit k, GameServer.In in) throws IOException {
		int units = in.b();
		int[][] choice = new int[2][];
		long[] arg = new long[2];
		for (int i = 0; i < 2 && in.more(); i++) {
			choice[i] = new int[] {in.b(), in.b(), in.b()};
			if (choice[i][0] == 2) arg[i] = in.s();
			else if (choice[i][0] == 3 || choice[i][0] == 7 && i == 0) arg[i] = in.l();
		}
		s.send(new GameServer.Msg(10073).s(b.player().id)); // the player's unit has chosen
		GameServer.Msg acts = new GameServer.Msg(0);
		int n = 0, result = -1;
		for (Unit u : b.me) if (u != null) u.defending = false;
		Unit player = b.player(), pet = b.pet();
		for (int i = 0; i < 2 && result == -1; i++) {
			Unit u = i == 0 ? player : pet;
			if (u == null || choice[i] == null || i == 1 && units < 2) continue;
			int type = choice[i][0], target = choice[i][2];
			switch (type) {
				case 1: { // attack
					Unit t = foeAt(b, target);
					if (t == null) break;
					n += hit(acts, u, t, 1, 0, 0, "");
					break;
				}
				case 2: { // skill
					int sk = skillIndex((int) arg[i], i == 0);
					if (sk < 0 || u.mp < SKILLS[sk][3]) { // the client offers it only while usable: a late change
						s.warn("Kh\u00f4ng \u0111\u1ee7 MP \u0111\u1ec3 d\u00f9ng k\u0129 n\u0103ng n\u00e0y!"); // not enough MP for this skill
						u.defending = true;
						n += defend(acts, u);
						break;
					}
					u.mp -= SKILLS[sk][3];
					Unit t = SKILLS[sk][2] == 1 ? allyAt(b, target) : foeAt(b, target);
					if (t == null) t = SKILLS[sk][2] == 1 ? player : b.firstFoe();
					n += hit(acts, u, t, 2, SKILLS[sk][2] == 1 ? SKILLS[sk][4] : -SKILLS[sk][4], -SKILLS[sk][3], SKILL_TEXT[sk][0]);
					break;
				}
				case 3: { // item: potions for the ally picked, darts at the enemy picked
					int left = arg[i] == HP_POTION ? k.hpPotions : arg[i] == MP_POTION ? k.mpPotions : arg[i] == DART ? k.darts : 0;
					if (left <= 0) {
						s.warn("Kh\u00f4ng c\u00f2n v\u1eadt ph\u1ea9m n\u00e0y!"); // none of this item left
						n += defend(acts, u);
						break;
					}
					if (arg[i] == DART) {
						k.darts--;
						Unit t = foeAt(b, target);
						n += hit(acts, u, t == null ? b.firstFoe() : t, 3, -30, 0, "Phi ti\u00eau");
					} else {
						Unit t = allyAt(b, target);
						if (t == null) t = u;
						if (arg[i] == HP_POTION) {
							k.hpPotions--;
							n += hit(acts, u, t, 3, 50, 0, "B\u00ecnh m\u00e1u");
						} else {
							k.mpPotions--;
							n += hit(acts, u, t, 3, 0, 30, "B\u00ecnh ph\u00e1p");
						}
					}
					break;
				}
				case 4: // defend
					u.defending = true;
					n += defend(acts, u);
					break;
				case 5: { // flee: the character's own level decides, a second try always works
					int top = 0;
					for (Unit f : b.foe) if (f != null && f.hp > 0) top = Math.max(top, f.level);
					boolean away = u.level >= top || b.fleeTries++ >= 1;
					acts.b(ME).b(u.slot).b(5).b(away ? 0 : 1).b(ME).b(0).i(0).s(0).s(0);
					n++;
					if (away && u == player) result = 2;
					if (away && u != player) b.me[4] = null;
					break;
				}
				case 7: { // summon a pet (it takes the place of the one out)
					Pet p = null;
					for (Pet q : k.pets) if (q.id == arg[i]) p = q;
					if (p == null || p.hp <= 0) {
						s.warn(p == null ? "Kh\u00f4ng c\u00f3 th\u00fa c\u01b0ng n\u00e0y!" : p.name + " \u0111\u00e3 ki\u1ec7t s\u1ee9c!"); // no such pet / exhausted
						n += defend(acts, u);
						break;
					}
					k.out = p;
					b.me[4] = petUnit(p);
					acts.b(ME).b(u.slot).b(7).b(0).b(ME).b(0).i(0).s(0).s(0).b(1);
					acts.b(5).str(p.name).s(0).s(p.look).i(p.hp).i(p.maxHp).i(p.mp).i(p.maxMp);
					n++;
					break;
				}
				default: // 6 catch: not for these monsters
					s.warn("B\u1ea1n kh\u00f4ng th\u1ec3 s\u0103n b\u1eaft \u0111\u1ed1i t\u01b0\u1ee3ng n\u00e0y!"); // you cannot catch this one
					n += defend(acts, u);
			}
		}
		if (result == -1 && b.firstFoe() == null) result = 1;
		for (int i = 0; i < 8 && result == -1; i++) { // the monsters' side
			Unit f = b.foe[i];
			if (f == null || f.hp <= 0) continue;
			Unit t = f.slot % 2 == 0 && b.pet() != null ? b.pet() : player;
			n += hit(acts, f, t, 1, 0, 0, "");
			if (player.hp <= 0) result = 0;
		}
		for (Unit u : b.me) if (u != null && u.pet != null) { u.pet.hp = u.hp; u.pet.mp = u.mp; }
		if (result != -1) finish(s, b, k, result);
		GameServer.Msg m = new GameServer.Msg(10072).z(result != -1);
		if (result != -1) m.s(player.hp).s(player.maxHp).s(player.mp).s(player.maxMp);
		byte[] body = acts.buf.toByteArray();
		m.b(result).b(n).put(() -> m.out.write(body)).b(0);
		s.send(m);
		if (result == -1 && b.me[4] != null && choice[0] != null && choice[0][0] == 7) skillLists(s, b, 1, true); // the new pet's skills
		if (result != -1) {
			sendStats(s);
			if (result == 0) s.warn(s.role.name + " \u0111\u00e3 b\u1ecb \u0111\u00e1nh b\u1ea1i, h\u1ed3i sinh v\u1edbi " + s.role.hp + " HP."); // was defeated, back with N HP
		}
		b.round++;
	}

	/**
	 * One action of `from` on `to`: 1 an attack (the damage follows from attack and defence), 2 a skill (hp: the
	 * target's change; mp: the caster's, its cost), 3 an item (hp and mp: the target's change). The client takes a
	 * skill's cost and an item's effect from the mask shorts, a hit's or a skill's from the per-target values.
	 */
	static int hit(GameServer.Msg acts, Unit from, Unit to, int type, int hp, int mp, String text) {
		int side = from.kind == 2 ? FOE : ME, tSide = to.kind == 2 ? FOE : ME;
		if (type == 1) hp = -Math.max(1, from.atk - to.def);
		if (hp < 0 && to.defending) hp /= 2;
		int toMp = type == 3 ? mp : 0;
		to.hp = Math.max(0, Math.min(to.maxHp, to.hp + hp));
		to.mp = Math.max(0, Math.min(to.maxMp, to.mp + toMp));
		acts.b(side).b(from.slot).b(type);
		if (type == 2 || type == 3) {
			int maskHp = type == 3 ? hp : 0;
			acts.b((maskHp != 0 ? 1 : 0) | (mp != 0 ? 2 : 0));
			if (maskHp != 0) acts.s(maskHp);
			if (mp != 0) acts.s(mp);
		}
		acts.b(type == 1 ? 0 : 1).b(tSide).b(1).b(to.slot);
		acts.s(toMp != 0 ? 0x101 : 1);
		if (toMp != 0) acts.i(toMp);
		acts.i(hp).i(0).s(0).s(0).b(0);
		if (type == 2 || type == 3) acts.str(text);
		return 1;
	}

	static int defend(GameServer.Msg acts, Unit u) {
		acts.b(ME).b(u.slot).b(4).b(0).b(ME).b(0).i(0).s(0).s(0);
		return 1;
	}

	static Unit foeAt(Battle b, int slot) {
		Unit u = slot >= 1 && slot <= 8 ? b.foe[slot - 1] : null;
		return u != null && u.hp > 0 ? u : b.firstFoe();
	}

	static Unit allyAt(Battle b, int slot) {
		Unit u = slot >= 1 && slot <= 8 ? b.me[slot - 1] : null;
		return u != null && u.hp > 0 ? u : null;
	}

	static int skillIndex(int id, boolean player) {
		for (int i = player ? 0 : 2; i < (player ? 2 : 3); i++) if (SKILLS[i][0] == id) return i;
		return -1;
	}

	/** The battle ends: the character keeps its HP/MP; a win brings exp (10077) and hides the monster, a loss revives it. */
	void finish(GameServer.Session s, Battle b, Kit k, int result) {
		GameServer.Role r = s.role;
		Unit p = b.player();
		BATTLES.remove(s);
		r.hp = p.hp;
		r.mp = p.mp;
		if (result == 0) r.hp = Math.max(1, r.maxHp / 4);
		if (result != 1) return;
		int gained = 0;
		for (Unit f : b.foe) if (f != null) gained += 20 * f.level + 10;
		r.exp += gained;
		String text = "Kinh nghi\u1ec7m +" + gained; // exp +N
		if (r.exp >= r.tier) { // level up
			r.exp -= r.tier;
			r.level++;
			r.tier = GameServer.expToNext(r.level);
			r.maxHp += 20;
			r.hp = r.maxHp;
			text += ", l\u00ean c\u1ea5p " + r.level + "!"; // level N reached
		}
		s.send(new GameServer.Msg(10077).i(r.exp).str(text));
		HIDDEN.put(b.monster.id, System.currentTimeMillis() + 10000);
		for (GameServer.Session o : s.sameMap(s, true)) o.send(new GameServer.Msg(10021).b(0).b(1).s(b.monster.id));
	}
}
