/*
 * SystemJobs: the stand-in's side of the system jobs (jobs.md J6, J30, J34-J36): the GM report of the
 * in-game settings (10802), the server prompts (10002 yes/no, 10008 number, 10007 guide, 10003 open a screen,
 * 10085 pick list), the password lock (10442/10444 password, 10440/10441/10445 items and pets), the gift code
 * (10146), the online gift (10471/10472, "S:510472"), the VIP menu's privileges (10277) and daily gift (10278) and
 * the mall (10267/10269 pages, "S:510268" purchase). Settings (10470), change character (10016/10013) and exit
 * (10469) are the core's; recharge is PaymentJobs'; the VIP menu itself (10276) is answered by PetJobs.
 *
 * Reached from the system menu's "Tro giup" (help, keys[0][8][7] = "S:510007"): a 10000 list of services whose rows
 * run "S:510007&1<topic>"; from the main menu's second page (mall tabs "S:510267&1<section>", VIP); and from the
 * gift icon at the top of the world view. Money and bag are EconomyJobs' purse (copper, yuanbao) and bag; the pets
 * are PetJobs'. This class keeps what the jobs change: lock passwords and locked ids, used gift codes, online gift
 * progress, the day of the last VIP gift, the newbie guide step and the GM reports.
 * Prompt answers come back as "S:5<replyType>&1<1 yes|2 no|3 busy>&<payload>"; a number as [Str payload, int value]
 * in a request of type replyType.
 */
import java.io.IOException;
import java.util.*;

public class SystemJobs implements GameServer.Area {
	static final String XI = "\u03be";
	static final int EXCHANGE = 10279, COPPER_PER_YUANBAO = 100, MALL_PAGE = 4;

	/** What one character did with these jobs. */
	static final class State {
		String lockPassword;                       // null: no lock password yet
		final Set<Long> locked = new HashSet<>();  // locked item and pet ids
		final Set<String> usedCodes = new HashSet<>();
		int giftsTaken;                            // online gifts claimed
		long giftReadyAt;                          // when the next online gift may be claimed (0: not started)
		long vipGiftDay = -1;                      // the day (days since 1970) of the last VIP daily gift
		boolean choosingVipGift;                   // a 10085 list of VIP gifts is open
		int guideStep;                             // newbie guide steps shown
	}
	static final Map<Long, State> STATES = new HashMap<>();
	static State state(GameServer.Role r) {
		State st = STATES.get(r.id);
		if (st == null) STATES.put(r.id, st = new State());
		return st;
	}

	/** GM reports received: {character, type (BUG/suggestion/question), text}. */
	static final List<String[]> REPORTS = new ArrayList<>();
	static final String[] REPORT_TYPES = {"BUG", "Ki\u1ebfn ngh\u1ecb", "Nghi v\u1ea5n"};

	/** Help topics: the rows of the "Tro giup" list (help()); the row's param "1<n>" picks topic n (1-based). */
	static final String[] TOPICS = {
		"H\u01b0\u1edbng d\u1eabn t\u00e2n th\u1ee7",        // 1 newbie guide (10007)
		"M\u1eadt kh\u1ea9u kh\u00f3a",                      // 2 lock password (10442)
		"Kh\u00f3a v\u1eadt ph\u1ea9m",                      // 3 lock items (10440)
		"Kh\u00f3a PET",                                     // 4 lock pets (10441)
		"M\u00e3 qu\u00e0 t\u1eb7ng",                        // 5 gift code (10146)
		"N\u1ea1p nguy\u00ean b\u1ea3o",                     // 6 buy yuanbao (PaymentJobs, 11145)
		"N\u1ea1p th\u1ebb",                                 // 7 card recharge (PaymentJobs, 11146)
		"\u0110\u1ed5i nguy\u00ean b\u1ea3o ra ti\u1ec1n \u0111\u1ed3ng", // 8 yuanbao to copper (10008)
		"K\u00eanh chat",                                    // 9 the chat channels (10003 -> screen 71)
	};

	/** Newbie guide steps {step (the client opens the menu of GameScreen2 action 200+step), text}. */
	static final Object[][] GUIDE = {
		{1, "B\u01b0\u1edbc 1: Nh\u1ea5n X\u00e1c nh\u1eadn \u0111\u1ec3 m\u1edf menu, ch\u1ecdn n.v\u1ee5 xem nhi\u1ec7m v\u1ee5 c\u1ee7a b\u1ea1n."}, // open the menu, quests
		{2, "B\u01b0\u1edbc 2: T\u00fai \u0111\u1ed3 ch\u1ee9a v\u1eadt ph\u1ea9m b\u1ea1n nh\u1eb7t \u0111\u01b0\u1ee3c, h\u00e3y m\u1edf n\u00f3."},             // the bag
		{6, "B\u01b0\u1edbc 3: PET chi\u1ebfn \u0111\u1ea5u c\u00f9ng b\u1ea1n, h\u00e3y xem PET c\u1ee7a b\u1ea1n."},                                 // the pets
	};

	/** Gift codes {code, copper, yuanbao, good id, count}; each once per character. */
	static final Object[][] CODES = {
		{"TANTHU", 0, 100, 101, 5},    // newbie: 100 yuanbao, 5 small HP potions
		{"PGUP2024", 5000, 0, 311, 2}, // 5000 copper, 2 strengthening stones
	};

	/** Online gifts {minutes online before it, copper, good id, count}. */
	static final int[][] ONLINE_GIFTS = {{0, 500, 101, 3}, {2, 1000, 102, 3}, {5, 2000, 311, 1}};

	/** VIP daily gifts: {id, copper, yuanbao, good id, count, text (two lines: TextLineList draws a one-line row 12 px to the left)}; one a day. */
	static final Object[][] VIP_GIFTS = {
		{1L, 0, 0, 101, 10, "10 B\u00ecnh m\u00e1u nh\u1ecf" + XI + "H\u1ed3i 50 HP m\u1ed7i b\u00ecnh"},
		{2L, 3000, 0, 0, 0, "3000 ti\u1ec1n \u0111\u1ed3ng" + XI + "Ti\u1ec1n mua b\u00e1n \u1edf c\u1eeda h\u00e0ng"},      // copper for the shops
		{3L, 0, 20, 0, 0, "20 nguy\u00ean b\u1ea3o" + XI + "Ti\u1ec1n mua h\u00e0ng \u1edf Th\u01b0\u01a1ng th\u00e0nh"}, // yuanbao for the mall
	};

	/** The mall: its tabs (sections) of {good id, price in yuanbao}. */
	static final int[][][] MALL = {
		{{101, 2}, {102, 2}, {103, 1}, {202, 15}},                // medicine
		{{305, 60}, {306, 50}, {308, 150}, {307, 20}, {309, 10}}, // equipment (two pages)
		{{310, 120}, {311, 8}, {304, 25}},                        // special
	};

	// ---------------------------------------------------------------- requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		GameServer.Role me = s.role;
		if (me == null) return false;
		switch (type) {
			case 10802: report(s, in.b(), in.str()); return true;
			case 10444: setLockPassword(s, in.str(), in.str()); return true;
			case 10445: { byte kind = in.b(), op = in.b(); lock(s, kind, op, in.l(), in.str()); return true; }
			case 10146: giftCode(s, in.str().trim()); return true;
			case 10269: { byte section = in.b(); mallPage(s, 10269, section, in.b()); return true; }
			case 10277: privileges(s); return true;
			case 10278: vipGiftList(s); return true;
			case 10085: in.b(); vipGiftPick(s, in.l()); return true;
			case EXCHANGE: { in.str(); exchange(s, in.in.readInt()); return true; } // [Str payload, int value]
		}
		return false;
	}

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		if (s.role == null) return false;
		Map<Character, String> tags = tags(cmd);
		switch (type) {
			case 10007: if (tags.containsKey('1')) topic(s, Integer.parseInt(tags.get('1'))); else help(s); return true;
			case 10267: mallPage(s, 10267, (byte) num(tags, '1', 0), (byte) 0); return true;
			case 10268: if (cmd.startsWith("S:510268&1")) buyAnswer(s, cmd); else buy(s, num(tags, '7', -1), num(tags, '1', 1)); return true;
			case 10472: onlineGift(s); return true;
		}
		return false;
	}

	/** The character entered the game: the online gift icon learns how long to wait. */
	public void entered(GameServer.Session s) {
		State st = state(s.role);
		if (st.giftsTaken < ONLINE_GIFTS.length && st.giftReadyAt == 0) {
			st.giftReadyAt = System.currentTimeMillis() + ONLINE_GIFTS[st.giftsTaken][0] * 60000L;
		}
		sendGiftTimer(s, st);
	}

	/** Tags of "S:5<type>&<tag><value>&...": the first character of each part after the type. */
	static Map<Character, String> tags(String cmd) {
		Map<Character, String> tags = new HashMap<>();
		String[] parts = cmd.split("&");
		for (int i = 1; i < parts.length; i++) if (parts[i].length() > 0) tags.put(parts[i].charAt(0), parts[i].substring(1));
		return tags;
	}

	static long num(Map<Character, String> tags, char tag, long def) {
		try {
			return tags.containsKey(tag) ? Long.parseLong(tags.get(tag)) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static void info(GameServer.Session s, String text) { s.send(new GameServer.Msg(10001).b(1).str(text)); }

	static EconomyJobs.Good good(int id) { return EconomyJobs.GOODS.get((short) id); }

	/** Gives copper, yuanbao and count x good id (0 = none) to the character; false (and a warning) when the bag is full. */
	static boolean give(GameServer.Session s, int copper, int yuanbao, int goodId, int count) {
		EconomyJobs.Purse p = EconomyJobs.purse(s.role);
		if (goodId != 0 && !EconomyJobs.fits(p.bag, EconomyJobs.BAG_SIZE, good(goodId), count)) {
			s.warn("T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y!"); // the bag is full
			return false;
		}
		p.copper += copper;
		p.yuanbao += yuanbao;
		if (goodId != 0) EconomyJobs.addToBag(s, p, good(goodId), count);
		s.send(EconomyJobs.money(p));
		return true;
	}

	static String describe(int copper, int yuanbao, int goodId, int count) {
		List<String> parts = new ArrayList<>();
		if (copper > 0) parts.add(copper + " ti\u1ec1n \u0111\u1ed3ng");
		if (yuanbao > 0) parts.add(yuanbao + " nguy\u00ean b\u1ea3o");
		if (goodId != 0) parts.add(count + " " + good(goodId).name);
		return String.join(", ", parts);
	}

	// ---------------------------------------------------------------- J36: contact the GM

	/** 10802 [byte type, Str text]: the report is filed; the client has thanked the player itself. */
	void report(GameServer.Session s, byte kind, String text) {
		text = text.trim();
		if (text.isEmpty() || kind < 0 || kind >= REPORT_TYPES.length) {
			s.warn("N\u1ed9i dung g\u1eedi kh\u00f4ng h\u1ee3p l\u1ec7"); // invalid report
			return;
		}
		REPORTS.add(new String[] {s.role.name, REPORT_TYPES[kind], text});
		info(s, "GM \u0111\u00e3 nh\u1eadn ph\u1ea3n h\u1ed3i s\u1ed1 " + REPORTS.size() + " (" + REPORT_TYPES[kind] + ")"); // the GM got report no. N
	}

	// ---------------------------------------------------------------- J30: the help list and its prompts

	/** "S:510007": the help list, two tabs of at most 5 rows (what the list shows), one row a topic; "S:510007&1<topic>". */
	void help(GameServer.Session s) {
		int[][] tabs = {{1, 9, 2, 3, 4}, {5, 6, 7, 8}};
		String[] titles = {"Tr\u1ee3 gi\u00fap", "D\u1ecbch v\u1ee5"}; // help, services
		GameServer.Msg blob = new GameServer.Msg(0).b(0).b(tabs.length);
		for (int t = 0; t < tabs.length; t++) {
			blob.b(4).str(titles[t]).str("").str("L:520").b(1).str("Ch\u1ecdn").str("S:510007").b(tabs[t].length);
			for (int topic : tabs[t]) blob.str(TOPICS[topic - 1]).str("1" + topic).i(1);
		}
		s.send(new GameServer.Msg(10000).blob(blob.buf.toByteArray()));
	}

	void topic(GameServer.Session s, int topic) throws IOException {
		State st = state(s.role);
		switch (topic) {
			case 1: { // the newbie guide, one step at a time
				if (st.guideStep >= GUIDE.length) {
					info(s, "B\u1ea1n \u0111\u00e3 xem h\u1ebft h\u01b0\u1edbng d\u1eabn t\u00e2n th\u1ee7"); // all steps seen
					st.guideStep = 0;
					return;
				}
				Object[] step = GUIDE[st.guideStep++];
				s.send(new GameServer.Msg(10007).b((Integer) step[0]).str((String) step[1]));
				return;
			}
			case 2: s.send(new GameServer.Msg(10442).z(st.lockPassword != null)); return;
			case 3: sendLockItems(s); return;
			case 4: sendLockPets(s); return;
			case 5: s.send(new GameServer.Msg(10146)); return;
			case 6: PaymentJobs.openRecharge(s); return;
			case 7: PaymentJobs.openCard(s); return;
			case 8: {
				int yuanbao = EconomyJobs.purse(s.role).yuanbao;
				if (yuanbao <= 0) {
					s.warn("B\u1ea1n kh\u00f4ng c\u00f3 nguy\u00ean b\u1ea3o"); // you have no yuanbao
					return;
				}
				s.send(new GameServer.Msg(10008).i(EXCHANGE).str("0").str("\u0110\u1ed5i bao nhi\u00eau nguy\u00ean b\u1ea3o? (1 = " + COPPER_PER_YUANBAO + " ti\u1ec1n \u0111\u1ed3ng)")
						.i(1).i(yuanbao)); // initial value, max
				return;
			}
			case 9: s.send(new GameServer.Msg(10003).s(71)); return;
			default: s.warn("Kh\u00f4ng c\u00f3 m\u1ee5c n\u00e0y"); // no such topic
		}
	}

	/** EXCHANGE [Str payload, int value]: the answer to the 10008 number prompt. */
	void exchange(GameServer.Session s, int amount) {
		EconomyJobs.Purse p = EconomyJobs.purse(s.role);
		if (amount <= 0 || amount > p.yuanbao) {
			s.warn(amount <= 0 ? "S\u1ed1 l\u01b0\u1ee3ng ph\u1ea3i l\u1edbn h\u01a1n 0" : "Kh\u00f4ng \u0111\u1ee7 nguy\u00ean b\u1ea3o"); // must be > 0 / not enough
			return;
		}
		p.yuanbao -= amount;
		p.copper += amount * COPPER_PER_YUANBAO;
		s.send(EconomyJobs.money(p));
		info(s, "\u0110\u00e3 \u0111\u1ed5i " + amount + " nguy\u00ean b\u1ea3o l\u1ea5y " + amount * COPPER_PER_YUANBAO + " ti\u1ec1n \u0111\u1ed3ng");
	}

	// ---------------------------------------------------------------- J34: the password lock

	/** 10444 [Str old, Str new]: sets or changes the lock password; 10444 [] closes screen 69. */
	void setLockPassword(GameServer.Session s, String old, String pw) {
		State st = state(s.role);
		if (st.lockPassword != null && !st.lockPassword.equals(old)) {
			s.warn("M\u1eadt kh\u1ea9u c\u0169 kh\u00f4ng \u0111\u00fang!"); // old password wrong
		} else if (!pw.matches("[0-9]{4,12}")) {
			s.warn("M\u1eadt kh\u1ea9u l\u00e0 s\u1ed1 t\u1eeb 0-9, chi\u1ec1u d\u00e0i 4-12 k\u00fd t\u1ef1"); // digits, 4-12
		} else {
			boolean first = st.lockPassword == null;
			st.lockPassword = pw;
			s.send(new GameServer.Msg(10444));
			info(s, first ? "\u0110\u00e3 thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u kh\u00f3a" : "\u0110\u00e3 \u0111\u1ed5i m\u1eadt kh\u1ea9u kh\u00f3a"); // set / changed
		}
	}

	/** 10440 [byte n {long id, byte count, short icon, Str name, byte quality, byte tier, byte type, byte locked}]: the bag. */
	void sendLockItems(GameServer.Session s) {
		State st = state(s.role);
		List<EconomyJobs.Thing> bag = EconomyJobs.purse(s.role).bag;
		GameServer.Msg m = new GameServer.Msg(10440).b(bag.size());
		for (EconomyJobs.Thing t : bag) {
			m.l(t.id).b(t.count).s(t.good.icon).str(t.good.name).b(t.good.quality).b(t.good.tier).b(t.good.type).b(st.locked.contains(t.id) ? 1 : 0);
		}
		s.send(m);
	}

	/** 10441 [byte n {long petId, byte locked, Str name}]: the pets. */
	void sendLockPets(GameServer.Session s) {
		State st = state(s.role);
		List<PetJobs.Pet> pets = PetJobs.keeper(s.role).pets;
		GameServer.Msg m = new GameServer.Msg(10441).b(pets.size());
		for (PetJobs.Pet p : pets) m.l(p.id).b(st.locked.contains(p.id) ? 1 : 0).str(p.name);
		s.send(m);
	}

	/** 10445 [byte 0 item / 1 pet, byte 0 lock / 1 unlock, long id, Str password] -> 10445 [long id, byte locked, Str name]. */
	void lock(GameServer.Session s, byte kind, byte op, long id, String pw) {
		State st = state(s.role);
		String name = null;
		if (kind == 0) {
			EconomyJobs.Thing t = EconomyJobs.find(EconomyJobs.purse(s.role).bag, id);
			if (t != null) name = t.good.name;
		} else {
			PetJobs.Pet p = PetJobs.keeper(s.role).pet(id);
			if (p != null) name = p.name;
		}
		if (name == null) {
			s.warn(kind == 0 ? "V\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i!" : "PET kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such item / pet
		} else if (st.lockPassword == null) {
			s.warn("H\u00e3y thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u kh\u00f3a tr\u01b0\u1edbc"); // set a lock password first
			s.send(new GameServer.Msg(10442).z(false));
		} else if (op == 0 && st.locked.contains(id) || op == 1 && !st.locked.contains(id)) {
			s.warn(op == 0 ? name + " \u0111\u00e3 kh\u00f3a r\u1ed3i" : name + " ch\u01b0a kh\u00f3a"); // already locked / not locked
		} else if (op == 1 && !st.lockPassword.equals(pw)) {
			s.warn("M\u1eadt kh\u1ea9u kh\u00f3a kh\u00f4ng \u0111\u00fang!"); // wrong lock password
		} else {
			if (op == 0) st.locked.add(id); else st.locked.remove(id);
			s.send(new GameServer.Msg(10445).l(id).b(op == 0 ? 1 : 0).str(name));
			info(s, (op == 0 ? "\u0110\u00e3 kh\u00f3a " : "\u0110\u00e3 m\u1edf kh\u00f3a ") + name); // locked / unlocked
		}
	}

	// ---------------------------------------------------------------- J35: gift code, online gift, VIP

	/** 10146 [Str code]. */
	void giftCode(GameServer.Session s, String code) {
		State st = state(s.role);
		for (Object[] c : CODES) {
			if (((String) c[0]).equalsIgnoreCase(code)) {
				if (st.usedCodes.contains(c[0])) {
					s.warn("M\u00e3 qu\u00e0 t\u1eb7ng n\u00e0y b\u1ea1n \u0111\u00e3 d\u00f9ng r\u1ed3i"); // already used
				} else if (give(s, (Integer) c[1], (Integer) c[2], (Integer) c[3], (Integer) c[4])) {
					st.usedCodes.add((String) c[0]);
					info(s, "Nh\u1eadn qu\u00e0: " + describe((Integer) c[1], (Integer) c[2], (Integer) c[3], (Integer) c[4])); // received
				}
				return;
			}
		}
		s.warn(code.isEmpty() ? "H\u00e3y nh\u1eadp m\u00e3 qu\u00e0 t\u1eb7ng" : "M\u00e3 qu\u00e0 t\u1eb7ng kh\u00f4ng h\u1ee3p l\u1ec7"); // enter a code / invalid code
	}

	/** 10471 [int minutes to wait, -1 = ready] or, with no gift left, 10472 [bool true]. */
	static void sendGiftTimer(GameServer.Session s, State st) {
		if (st.giftsTaken >= ONLINE_GIFTS.length) {
			s.send(new GameServer.Msg(10472).z(true));
			return;
		}
		long left = st.giftReadyAt - System.currentTimeMillis();
		s.send(new GameServer.Msg(10471).i(left <= 0 ? -1 : (int) ((left + 59999) / 60000)));
	}

	/** "S:510472": claims the online gift when its time has come. */
	void onlineGift(GameServer.Session s) {
		State st = state(s.role);
		long left = st.giftReadyAt - System.currentTimeMillis();
		if (st.giftsTaken >= ONLINE_GIFTS.length) {
			s.warn("B\u1ea1n \u0111\u00e3 nh\u1eadn h\u1ebft qu\u00e0 online"); // all online gifts taken
		} else if (left > 0) {
			s.warn("C\u00f2n " + (left + 59999) / 60000 + " ph\u00fat n\u1eefa m\u1edbi l\u0129nh \u0111\u01b0\u1ee3c qu\u00e0"); // N more minutes
		} else {
			int[] g = ONLINE_GIFTS[st.giftsTaken];
			if (!give(s, g[1], 0, g[2], g[3])) return;
			info(s, "Qu\u00e0 online: " + describe(g[1], 0, g[2], g[3]));
			if (++st.giftsTaken < ONLINE_GIFTS.length) st.giftReadyAt = System.currentTimeMillis() + ONLINE_GIFTS[st.giftsTaken][0] * 60000L;
		}
		sendGiftTimer(s, st);
	}

	/** 10277 []: the VIP privileges, window 86 [Str title, Str text]. */
	void privileges(GameServer.Session s) {
		String[] items = {"S\u0103n b\u1eaft t\u1eeb xa", "Kho PET", "Ti\u1ec1n Trang t\u1eeb xa", "Th\u01b0\u01a1ng \u0111i\u1ebfm b\u00ean ng\u01b0\u1eddi", "L\u1ec5 bao m\u1ed7i ng\u00e0y"};
		int[] needs = {3, 2, 3, 1, 1};
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.length; i++) text.append("VIP").append(needs[i]).append(": ").append(items[i]).append(XI);
		text.append("L\u1ec5 bao m\u1ed7i ng\u00e0y: ch\u1ecdn 1 trong ").append(VIP_GIFTS.length).append(" m\u00f3n qu\u00e0."); // daily gift: pick 1 of N
		s.send(new GameServer.Msg(10277).str("List \u0111\u1eb7c quy\u1ec1n").str(text.toString()));
	}

	static long today() { return System.currentTimeMillis() / 86400000L; }

	/** 10278 []: today's VIP gift, a 10085 pick list [byte n {long id, Str desc}] (screen 102). */
	void vipGiftList(GameServer.Session s) {
		State st = state(s.role);
		if (st.vipGiftDay == today()) {
			s.warn("H\u00f4m nay b\u1ea1n \u0111\u00e3 nh\u1eadn l\u1ec5 bao r\u1ed3i"); // already taken today
			return;
		}
		GameServer.Msg m = new GameServer.Msg(10085).b(VIP_GIFTS.length);
		for (Object[] g : VIP_GIFTS) m.l((Long) g[0]).str((String) g[5]);
		st.choosingVipGift = true;
		s.send(m);
	}

	/** 10085 [byte 0, long id]: the pick; then 10003 [short 20] closes the list. */
	void vipGiftPick(GameServer.Session s, long id) {
		State st = state(s.role);
		for (Object[] g : VIP_GIFTS) {
			if ((Long) g[0] == id && st.choosingVipGift && st.vipGiftDay != today()) {
				if (!give(s, (Integer) g[1], (Integer) g[2], (Integer) g[3], (Integer) g[4])) return;
				st.vipGiftDay = today();
				st.choosingVipGift = false;
				info(s, "L\u1ec5 bao VIP: " + describe((Integer) g[1], (Integer) g[2], (Integer) g[3], (Integer) g[4]));
				s.send(new GameServer.Msg(10003).s(20));
				return;
			}
		}
		s.warn("Kh\u00f4ng th\u1ec3 ch\u1ecdn m\u00f3n qu\u00e0 n\u00e0y"); // cannot pick this
	}

	// ---------------------------------------------------------------- J35: the mall

	/** 10267/10269 [byte section, byte page, byte pages, byte n {short id, short icon, Str name, byte quality, int price, Str desc}]. */
	void mallPage(GameServer.Session s, int type, byte section, byte page) {
		if (section < 0 || section >= MALL.length) {
			s.warn("Kh\u00f4ng c\u00f3 gian h\u00e0ng n\u00e0y"); // no such section
			return;
		}
		int[][] goods = MALL[section];
		int pages = (goods.length + MALL_PAGE - 1) / MALL_PAGE;
		page = (byte) Math.max(0, Math.min(page, pages - 1));
		int from = page * MALL_PAGE, n = Math.min(MALL_PAGE, goods.length - from);
		GameServer.Msg m = new GameServer.Msg(type).b(section).b(page).b(pages).b(n);
		for (int i = from; i < from + n; i++) {
			EconomyJobs.Good g = good(goods[i][0]);
			m.s(g.id).s(g.icon).str(g.name).b(g.quality).i(goods[i][1]).str(g.name + XI + g.text + XI + "Gi\u00e1: " + goods[i][1] + " nguy\u00ean b\u1ea3o");
		}
		s.send(m);
	}

	static int mallPrice(long goodId) {
		for (int[][] section : MALL) for (int[] g : section) if (g[0] == goodId) return g[1];
		return -1;
	}

	/** "S:510268&7<id>&1<qty>": checks the purchase and asks (10002) to confirm it, payload "<id>_<qty>" (10033 first). */
	void buy(GameServer.Session s, long goodId, long qty) {
		int price = mallPrice(goodId);
		String problem = purchaseProblem(s, goodId, qty);
		if (problem != null) {
			s.warn(problem);
			return;
		}
		EconomyJobs.Good g = good((int) goodId);
		s.send(EconomyJobs.money(EconomyJobs.purse(s.role))); // any reply ends the client's wait for the command; while it waits it answers a prompt "busy"
		s.send(new GameServer.Msg(10002).b(0).i(10268).str(goodId + "_" + qty)
				.str("Mua " + qty + " " + g.name + " v\u1edbi " + price * qty + " nguy\u00ean b\u1ea3o?").b(0)); // buy N X for P yuanbao?
	}

	String purchaseProblem(GameServer.Session s, long goodId, long qty) {
		int price = mallPrice(goodId);
		EconomyJobs.Purse p = EconomyJobs.purse(s.role);
		return price < 0 ? "H\u00e0ng kh\u00f4ng t\u1ed3n t\u1ea1i!" // no such goods
				: qty < 1 || qty > 99 ? "S\u1ed1 l\u01b0\u1ee3ng 1-99" // quantity 1-99
				: price * qty > p.yuanbao ? "Kh\u00f4ng \u0111\u1ee7 nguy\u00ean b\u1ea3o (c\u00f3 " + p.yuanbao + ", c\u1ea7n " + price * qty + ")" // not enough yuanbao
				: !EconomyJobs.fits(p.bag, EconomyJobs.BAG_SIZE, good((int) goodId), (int) qty) ? "T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y!" : null;
	}

	/** "S:510268&1<answer>&<id>_<qty>": the answer to the purchase prompt. */
	void buyAnswer(GameServer.Session s, String cmd) {
		String[] parts = cmd.split("&");
		if (parts.length < 3 || !parts[1].equals("11")) return; // no, or busy: nothing bought
		String[] what = parts[2].split("_");
		long goodId = Long.parseLong(what[0]), qty = Long.parseLong(what[1]);
		String problem = purchaseProblem(s, goodId, qty);
		if (problem != null) {
			s.warn(problem);
			return;
		}
		EconomyJobs.Purse p = EconomyJobs.purse(s.role);
		p.yuanbao -= mallPrice(goodId) * (int) qty;
		EconomyJobs.addToBag(s, p, good((int) goodId), (int) qty);
		s.send(EconomyJobs.money(p));
		info(s, "\u0110\u00e3 mua " + qty + " " + good((int) goodId).name + ", c\u00f2n " + p.yuanbao + " nguy\u00ean b\u1ea3o"); // bought, N left
	}
}
