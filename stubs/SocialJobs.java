/*
 * SocialJobs: the stand-in's side of mail, chat, nearby players and friends, the team, master and apprentice and
 * the list group of the menu's second page (jobs.md J19, J21-J23, J37; the 10000 script-list blob of section 0).
 *
 * It keeps every mailbox, bag, purse, friend list, blacklist, team and master/apprentice bond it hands out, and
 * plays a second player: "Hoa", a scripted client that logs in over the socket like the real one as soon as a
 * first connection shows the port, stands near the village entrance, answers whispers and accepts what it is asked
 * (team, master, spar) through the same 10002 prompts the client answers. A few offline players (Hung, Tuan, Minh)
 * fill rankings, guilds and the mailbox.
 *
 * Lists are 10000 script lists: blob [byte 0 (not a menu section), byte n {byte kind, UTF title, UTF detail,
 * UTF backCmd, byte a {UTF actionLabel, UTF actionCmd}, byte r {UTF rowLabel, UTF rowParam, int actionMask}}];
 * the client runs actionCmd + "&" + rowParam, so a row's param is "6<id>" (tag 6 = long) or "6<id>&8<name>".
 * Prompts: 10002 [byte kind, int replyType, Str payload, Str text, byte autoYes]; the answer comes back as the
 * command "S:5<replyType>&1<1 yes|2 no|3 busy>&<payload>".
 */
import java.io.*;
import java.net.Socket;
import java.util.*;

public class SocialJobs implements GameServer.Area {
	static final String BACK = "L:520"; // a list's right soft key: back to the world
	static final String NEARBY = "G:11", WHISPER = "G:10", WRITE_MAIL = "G:18"; // client-side list actions
	static final int MAIL_FEE = 10, TEAM_MAX = 5, MASTER_GAP = 5, CHECKIN_GOLD = 200;

	// ---------------------------------------------------------------- state

	static final class Mail {
		final long id = nextId++;
		final boolean system;
		final String from, title, text;
		final List<EconomyJobs.Thing> things = new ArrayList<>(); // attachments, out of the bags EconomyJobs keeps
		int gold;
		boolean read;
		Mail(boolean system, String from, String title, String text, int gold) {
			this.system = system; this.from = from; this.title = title; this.text = text; this.gold = gold;
		}
	}

	static final class Team {
		final List<GameServer.Role> members = new ArrayList<>(); // the leader first
		final Set<Long> following = new HashSet<>();
	}

	static long nextId = 500001;
	static final Map<Long, List<Mail>> MAILBOXES = new HashMap<>();
	static final Map<Long, Set<Long>> FRIENDS = new HashMap<>(), BLACKLISTS = new HashMap<>();
	static final Map<Long, Long> CHAT_FLAGS = new HashMap<>();       // 10019: bit 10 + kind set = channel kind muted
	static final Map<Long, Team> TEAMS = new HashMap<>();
	static final Map<Long, Long> MASTERS = new HashMap<>();          // apprentice id -> master id
	static final Map<Long, Set<Integer>> JOINED = new HashMap<>();   // role id -> events joined today
	static final Set<GameServer.Session> GREETED = Collections.newSetFromMap(new WeakHashMap<GameServer.Session, Boolean>());
	static final String[] EVENTS = {"\u0110i\u1ec3m danh h\u1eb1ng ng\u00e0y", "\u0110\u0103ng k\u00fd v\u00f5 \u0111\u00e0i"}; // daily check-in, arena sign-up
	static GameServer.Role bot;

	static {
		Thread watcher = new Thread(SocialJobs::watch, "social watcher");
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Money and bags are EconomyJobs' (shops, market and trade spend and fill the same ones). */
	static EconomyJobs.Purse purse(GameServer.Role r) {
		return EconomyJobs.purse(r);
	}

	static void sendPurse(GameServer.Role r) {
		if (r.online != null) r.online.send(EconomyJobs.money(purse(r)));
	}

	static List<Mail> mailbox(GameServer.Role r) {
		List<Mail> box = MAILBOXES.get(r.id);
		if (box == null) {
			MAILBOXES.put(r.id, box = new ArrayList<>());
			Mail gift = new Mail(true, "H\u1ec7 th\u1ed1ng", "Qu\u00e0", "Qu\u00e0 t\u00e2n th\u1ee7 cho " + r.name + ".", 1000); // newcomer gift
			gift.things.add(new EconomyJobs.Thing(EconomyJobs.JADE, 1));
			box.add(gift);
			box.add(new Mail(false, "H\u00f9ng", "Ch\u00e0o", "Ch\u00e0o " + r.name + ", h\u00e3y v\u00e0o bang Thi\u00ean Long nh\u00e9!", 0)); // join my guild
		}
		return box;
	}

	static Set<Long> set(Map<Long, Set<Long>> map, GameServer.Role r) {
		Set<Long> s = map.get(r.id);
		if (s == null) map.put(r.id, s = new LinkedHashSet<>());
		return s;
	}

	/** A character by its role id (chat lines, lists) or its actor id (the nearby-players list). */
	static GameServer.Role player(long id) {
		for (GameServer.Account a : GameServer.ACCOUNTS.values()) {
			for (GameServer.Role r : a.roles) if (r.id == id || r.actorId == id) return r;
		}
		return null;
	}

	static GameServer.Role addPlayer(String account, String name, int cls, int level) {
		GameServer.Account a = new GameServer.Account(account, "12345");
		GameServer.Role r = new GameServer.Role(a, name, cls, cls, cls % 2, cls, cls);
		r.level = (byte) level;
		a.roles.add(r);
		GameServer.ACCOUNTS.put(account, a);
		return r;
	}

	/** Called under LOCK: the offline players and the second player's character, once. */
	static void populate() {
		if (bot != null) return;
		addPlayer("hung", "H\u00f9ng", 1, 12);
		addPlayer("tuan", "Tu\u1ea5n", 2, 8);
		addPlayer("minh", "Minh", 3, 5);
		bot = addPlayer("hoa", "Hoa", 2, 15);
		bot.x = 13; bot.y = 15;
	}

	public void afterSeed() {
		populate();
	}

	/** Every 200 ms: sends a player who has just entered the world the purse, and starts the second player once. */
	static void watch() {
		int port = 0;
		while (true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (GameServer.LOCK) {
				if (!GameServer.ACCOUNTS.containsKey("demo1")) continue; // not seeded yet
				populate();
				for (GameServer.Session s : GameServer.SESSIONS) {
					if (port == 0 && s.port > 0) { // (a stand-in player of another area may have no socket)
						port = s.port;
						Thread t = new Thread(new SecondPlayer(port), "second player");
						t.setDaemon(true);
						t.start();
					}
					if (s.role != null && s.mapReady && GREETED.add(s)) sendPurse(s.role);
				}
			}
		}
	}

	// ---------------------------------------------------------------- script lists

	/** One entry of a 10000 script list. kind 4 = rows (a tab's list), 7 = text, 8 = rows that replace the screen title. */
	static final class Entry {
		final int kind;
		final String title, detail;
		final List<String[]> actions = new ArrayList<>();
		final List<Object[]> rows = new ArrayList<>();
		Entry(int kind, String title, String detail) { this.kind = kind; this.title = title; this.detail = detail; }
		Entry action(String label, String cmd) { actions.add(new String[] {label, cmd}); return this; }
		/** mask: bit i = action i is offered for this row. */
		Entry row(String label, String param, int mask) { rows.add(new Object[] {label, param, mask}); return this; }
	}

	/** A list (10000), after the purse: the copper a list's rows may spend is up to date on the screen. */
	static void sendList(GameServer.Session s, Entry... entries) {
		sendPurse(s.role);
		GameServer.Msg blob = new GameServer.Msg(0).b(0).b(entries.length);
		for (Entry e : entries) {
			if (e.rows.isEmpty()) e.row("(tr\u1ed1ng)", "0", 0); // "(empty)"; param "0" makes the client ignore the row
			blob.b(e.kind).str(e.title).str(e.detail).str(BACK).b(e.actions.size());
			for (String[] a : e.actions) blob.str(a[0]).str(a[1]);
			blob.b(e.rows.size());
			for (Object[] r : e.rows) blob.str((String) r[0]).str((String) r[1]).i((Integer) r[2]);
		}
		s.send(new GameServer.Msg(10000).blob(blob.buf.toByteArray()));
	}

	/** The value of the first "&<tag>value" field of a command, or null. */
	static String tag(String cmd, char t) {
		String[] parts = cmd.split("&");
		for (int i = 1; i < parts.length; i++) if (parts[i].length() > 0 && parts[i].charAt(0) == t) return parts[i].substring(1);
		return null;
	}

	static long id(String cmd) {
		String v = tag(cmd, '6');
		return v == null ? 0 : Long.parseLong(v);
	}

	/** A yes/no question to `to`; its answer comes back as command replyType. */
	static void ask(GameServer.Role to, int replyType, String payload, String text) {
		to.online.send(new GameServer.Msg(10002).b(0).i(replyType).str(payload).str(text).b(0));
	}

	static void info(GameServer.Role r, String text) {
		if (r.online != null) r.online.send(new GameServer.Msg(10001).b(1).str(text));
	}

	static String online(GameServer.Role r) {
		return r.online != null ? " (tr\u1ef1c tuy\u1ebfn)" : ""; // (online)
	}

	// ---------------------------------------------------------------- requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		GameServer.Role me = s.role;
		if (me == null) return false;
		switch (type) {
			case 10060: chat(s, in.b(), in.str(), in.more() ? in.l() : 0); return true;
			case 10019: CHAT_FLAGS.put(me.id, in.l()); s.send(new GameServer.Msg(10001).b(1).str("\u0110\u00e3 l\u01b0u thi\u1ebft l\u1eadp chat")); return true; // chat settings saved
			case 10090: sendMail(s, in); return true;
			case 10092: in.b(); deleteMail(s, in.l()); return true;
			case 10094: collect(s, in.l(), in.b(), in.l()); return true;
			case 10096: { // [long mailId]: befriend the mail's sender
				Mail m = mail(me, in.l());
				GameServer.Role from = m == null || m.system ? null : GameServer.findRoleByName(m.from);
				if (from == null) s.warn("Kh\u00f4ng th\u1ec3 k\u1ebft b\u1ea1n v\u1edbi ng\u01b0\u1eddi g\u1eedi n\u00e0y"); // cannot befriend this sender
				else befriend(s, from);
				return true;
			}
			case 10199: { // recipients: the friends
				Set<Long> friends = set(FRIENDS, me);
				GameServer.Msg m = new GameServer.Msg(10199).b(friends.size());
				for (long f : friends) m.l(f).str(player(f).name);
				s.send(m);
				return true;
			}
			case 11225: { // [bool forMail]: the bag, to attach to a mail or link in chat
				in.in.readBoolean();
				List<EconomyJobs.Thing> b = purse(me).bag;
				GameServer.Msg m = new GameServer.Msg(11225).b(b.size());
				for (EconomyJobs.Thing t : b) m.l(t.id).b(t.count).s(t.good.icon).str(t.good.name).b(t.good.level).b(t.good.tier).b(0).b(0).b(0);
				s.send(m);
				return true;
			}
			case 11129: { // pets to link in chat: {long id, Str name, byte level}
				s.send(new GameServer.Msg(11129).b(2).l(me.id * 10 + 1).str("S\u00f3i con").b(3).l(me.id * 10 + 2).str("H\u1ed3 ly").b(5)); // wolf cub, fox
				return true;
			}
			case 10120: in.b(); invite(s, in.l()); return true;
			case 10183: in.b(); blacklist(s, in.l()); return true;
			case 10075: spar(s, in.b(), in.l(), in.in.readInt()); return true;
			default: return false;
		}
	}

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		GameServer.Role me = s.role;
		if (me == null) return false;
		switch (type) {
			case 10091: mailList(s); return true;
			case 10093: readMail(s, id(cmd)); return true;
			case 10092: deleteMail(s, id(cmd)); return true;
			case 10108: friendList(s); return true;
			case 10180: { // add a friend
				GameServer.Role r = player(id(cmd));
				if (r == null) s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i"); // player not found
				else befriend(s, r);
				return true;
			}
			case 10181: set(FRIENDS, me).remove(id(cmd)); friendList(s); return true; // remove a friend
			case 10183: blacklist(s, id(cmd)); return true;
			case 10184: blacklistList(s); return true;
			case 10185: set(BLACKLISTS, me).remove(id(cmd)); blacklistList(s); return true; // unblock
			case 10017: inspect(s, id(cmd)); return true;
			case 10120: invite(s, id(cmd)); return true;
			case 10121: { // the answer to a team invitation; payload = the inviter
				GameServer.Role inviter = player(Long.parseLong(cmd.split("&")[2]));
				if (inviter != null && "11".equals(cmd.split("&")[1])) join(inviter, me);
				else if (inviter != null) info(inviter, me.name + " t\u1eeb ch\u1ed1i v\u00e0o \u0111\u1ed9i"); // declined
				return true;
			}
			case 10122: teamList(s); return true;
			case 10124: leave(me); teamList(s); return true;
			case 10125: { // the leader sends a member away
				Team t = TEAMS.get(me.id);
				GameServer.Role r = player(id(cmd));
				if (t == null || t.members.get(0) != me || r == null || TEAMS.get(r.id) != t) s.warn("Ch\u1ec9 \u0111\u1ed9i tr\u01b0\u1edfng m\u1edbi c\u00f3 th\u1ec3 m\u1eddi ra"); // only the leader
				else { leave(r); teamList(s); }
				return true;
			}
			case 10131: follow(s, id(cmd)); return true;
			case 10074: { // the answer to a spar: payload "challengerId,bet"
				String[] p = cmd.split("&")[2].split(",");
				GameServer.Role challenger = player(Long.parseLong(p[0]));
				if (challenger == null) return true;
				if ("11".equals(cmd.split("&")[1])) settleSpar(challenger, me, Integer.parseInt(p[1]));
				else info(challenger, me.name + " t\u1eeb ch\u1ed1i so t\u00e0i"); // declined the spar
				return true;
			}
			case 10600: masterList(s); return true;
			case 10601: apprenticeList(s); return true;
			case 10602: askMaster(s, player(id(cmd))); return true;
			case 10603: { // the master's answer; payload = the apprentice
				GameServer.Role apprentice = player(Long.parseLong(cmd.split("&")[2]));
				if (apprentice == null) return true;
				if ("11".equals(cmd.split("&")[1]) && !MASTERS.containsKey(apprentice.id)) {
					MASTERS.put(apprentice.id, me.id);
					info(apprentice, me.name + " \u0111\u00e3 nh\u1eadn b\u1ea1n l\u00e0m \u0111\u1ed3 \u0111\u1ec7"); // took you as apprentice
					info(me, "B\u1ea1n \u0111\u00e3 nh\u1eadn " + apprentice.name + " l\u00e0m \u0111\u1ed3 \u0111\u1ec7");
					if (apprentice.online != null) masterList(apprentice.online);
				} else {
					info(apprentice, me.name + " t\u1eeb ch\u1ed1i nh\u1eadn \u0111\u1ed3 \u0111\u1ec7"); // declined
				}
				return true;
			}
			case 10604: { // leave the master
				GameServer.Role master = MASTERS.containsKey(me.id) ? player(MASTERS.remove(me.id)) : null;
				if (master == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 s\u01b0 ph\u1ee5"); return true; } // no master
				info(master, me.name + " \u0111\u00e3 r\u1eddi s\u01b0 m\u00f4n"); // left the school
				masterList(s);
				return true;
			}
			case 10605: { // send an apprentice away
				GameServer.Role r = player(id(cmd));
				if (r != null && Long.valueOf(me.id).equals(MASTERS.get(r.id))) {
					MASTERS.remove(r.id);
					info(r, me.name + " \u0111\u00e3 tr\u1ee5c xu\u1ea5t b\u1ea1n kh\u1ecfi s\u01b0 m\u00f4n"); // expelled you
				}
				apprenticeList(s);
				return true;
			}
			case 10850: eventList(s); return true;
			case 10851: joinEvent(s, (int) id(cmd)); return true;
			case 10852: { // an event's rules, as a text entry
				int e = (int) id(cmd);
				String text = e == 0 ? "M\u1ed7i ng\u00e0y \u0111i\u1ec3m danh m\u1ed9t l\u1ea7n, nh\u1eadn " + CHECKIN_GOLD + " ti\u1ec1n \u0111\u1ed3ng." // check in once a day
						: "\u0110\u0103ng k\u00fd thi \u0111\u1ea5u v\u00f5 \u0111\u00e0i, c\u1ea7n c\u1ea5p 3 tr\u1edf l\u00ean."; // arena sign-up, level 3 or more
				sendList(s, new Entry(7, EVENTS[e], text));
				return true;
			}
			case 10853: { // what this character joined today
				StringBuilder text = new StringBuilder();
				for (int e : joined(me)) text.append(EVENTS[e]).append("\u03be");
				sendList(s, new Entry(7, "\u0110\u00e3 tham gia", text.length() == 0 ? "Ch\u01b0a tham gia ho\u1ea1t \u0111\u1ed9ng n\u00e0o" : text.toString())); // joined / none yet
				return true;
			}
			default: return false;
		}
	}

	// ---------------------------------------------------------------- J19 mail

	static Mail mail(GameServer.Role r, long id) {
		for (Mail m : mailbox(r)) if (m.id == id) return m;
		return null;
	}

	static void mailList(GameServer.Session s) {
		Entry e = new Entry(4, "H\u1ed9p th\u01b0", "").action("\u0110\u1ecdc", "S:510093").action("X\u00f3a", "S:510092"); // read, delete
		for (Mail m : mailbox(s.role)) {
			String mark = m.read ? "" : "[M\u1edbi] "; // [new]
			String extra = m.gold > 0 || !m.things.isEmpty() ? " *" : "";
			e.row(mark + m.from + ": " + m.title + extra, "6" + m.id, 3);
		}
		sendList(s, e);
	}

	/** 10093 [byte 1 system, long mailId, Str title, Str sender (the reply goes to it), Str text, byte n {long, byte count, short icon, Str name, byte}, int gold]. */
	static void readMail(GameServer.Session s, long id) {
		Mail m = mail(s.role, id);
		if (m == null) { s.warn("Th\u01b0 kh\u00f4ng t\u1ed3n t\u1ea1i"); return; } // no such mail
		m.read = true;
		GameServer.Msg msg = new GameServer.Msg(10093).b(m.system ? 1 : 0).l(m.id).str(m.title).str(m.from).str(m.text).b(m.things.size());
		for (EconomyJobs.Thing t : m.things) msg.l(t.id).b(t.count).s(t.good.icon).str(t.good.name).b(t.count);
		s.send(msg.i(m.gold));
	}

	static void deleteMail(GameServer.Session s, long id) {
		Mail m = mail(s.role, id);
		if (m == null) { s.warn("Th\u01b0 kh\u00f4ng t\u1ed3n t\u1ea1i"); return; }
		if (m.gold > 0 || !m.things.isEmpty()) { s.warn("H\u00e3y l\u0129nh \u0111\u1ed3 \u0111\u00ednh k\u00e8m tr\u01b0\u1edbc khi x\u00f3a"); mailList(s); return; } // collect first
		mailbox(s.role).remove(m);
		mailList(s);
	}

	/** 10094 [long mailId, byte kind (1 item, 0 gold), long itemId or amount] -> 10094 [byte kind, (long itemId)]. */
	static void collect(GameServer.Session s, long mailId, byte kind, long what) {
		Mail m = mail(s.role, mailId);
		if (m == null) { s.warn("Th\u01b0 kh\u00f4ng t\u1ed3n t\u1ea1i"); return; }
		if (kind == 0) {
			if (m.gold <= 0) { s.warn("Ti\u1ec1n \u0111\u1ed3ng \u0111\u00e3 \u0111\u01b0\u1ee3c l\u0129nh"); return; } // already collected
			purse(s.role).copper += m.gold;
			info(s.role, "Nh\u1eadn " + m.gold + " ti\u1ec1n \u0111\u1ed3ng"); // received N copper
			m.gold = 0;
			s.send(new GameServer.Msg(10094).b(0));
			sendPurse(s.role);
			return;
		}
		for (EconomyJobs.Thing t : m.things) {
			if (t.id == what) {
				if (!EconomyJobs.fits(purse(s.role).bag, EconomyJobs.BAG_SIZE, t.good, t.count)) { s.warn("T\u00fai \u0111\u1ed3 \u0111\u00e3 \u0111\u1ea7y"); return; } // the bag is full
				m.things.remove(t);
				EconomyJobs.addToBag(s, purse(s.role), t);
				info(s.role, "Nh\u1eadn " + t.good.name + " x" + t.count);
				s.send(new GameServer.Msg(10094).b(1).l(t.id));
				return;
			}
		}
		s.warn("V\u1eadt ph\u1ea9m \u0111\u00e3 \u0111\u01b0\u1ee3c l\u0129nh"); // the item was collected already
	}

	/** 10090 [byte 1, Str to, Str title, Str text, int gold, byte n {byte type, long itemId, byte count}]. */
	static void sendMail(GameServer.Session s, GameServer.In in) throws IOException {
		GameServer.Role me = s.role;
		in.b();
		String toName = in.str().trim(), title = in.str(), text = in.str();
		int gold = in.in.readInt();
		int n = in.b();
		long[][] wanted = new long[n][];
		for (int i = 0; i < n; i++) {
			in.b();
			wanted[i] = new long[] {in.l(), in.b()};
		}
		GameServer.Role to = GameServer.findRoleByName(toName);
		int cost = gold + MAIL_FEE;
		String problem = to == null ? "Ng\u01b0\u1eddi nh\u1eadn " + toName + " kh\u00f4ng t\u1ed3n t\u1ea1i" // no such recipient
				: to == me ? "Kh\u00f4ng th\u1ec3 g\u1eedi Email cho b\u1ea3n th\u00e2n"
				: gold < 0 || purse(me).copper < cost ? "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ed3ng (c\u1ea7n " + cost + ", ph\u00ed g\u1eedi " + MAIL_FEE + ")" : null; // not enough copper
		EconomyJobs.Purse p = purse(me);
		for (long[] w : wanted) {
			EconomyJobs.Thing t = EconomyJobs.find(p.bag, w[0]);
			if (problem == null && (t == null || t.count < w[1] || w[1] <= 0)) problem = "V\u1eadt ph\u1ea9m kh\u00f4ng \u0111\u1ee7"; // not enough of an item
			if (problem == null && t.good.bound) problem = t.good.name + " \u0111\u00e3 kh\u00f3a, kh\u00f4ng th\u1ec3 g\u1eedi"; // bound: cannot be sent
		}
		if (problem != null) { s.warn(problem); return; }
		Mail m = new Mail(false, me.name, title.isEmpty() ? "(kh\u00f4ng t\u00ean)" : title, text, gold); // (untitled)
		for (long[] w : wanted) m.things.add(EconomyJobs.takeFromBag(s, p, EconomyJobs.find(p.bag, w[0]), (int) w[1]));
		purse(me).copper -= cost;
		mailbox(to).add(m);
		info(me, "\u0110\u00e3 g\u1eedi th\u01b0 cho " + to.name); // mail sent to X
		sendPurse(me);
		info(to, "B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb " + me.name); // new mail from X
	}

	// ---------------------------------------------------------------- J21 chat

	static boolean muted(GameServer.Role r, int kind) {
		Long flags = CHAT_FLAGS.get(r.id);
		return flags != null && kind >= 1 && kind <= 6 && (flags >> (10 + kind) & 1) != 0;
	}

	/** 10060 [byte channel, Str text, (6: long target)]: to the channel's listeners as 10060 [1 {long from, byte kind, Str line}]. */
	static void chat(GameServer.Session s, byte kind, String text, long target) {
		GameServer.Role me = s.role;
		text = text.trim();
		if (text.isEmpty()) { s.warn("Nh\u1eadp n\u1ed9i dung chat."); return; }
		if (kind == 6) {
			GameServer.Role to = player(target);
			if (to == null || to.online == null) { s.warn("Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"); return; } // not online
			if (set(BLACKLISTS, to).contains(me.id) || muted(to, 6)) { s.warn(to.name + " kh\u00f4ng nh\u1eadn tin c\u1ee7a b\u1ea1n"); return; } // does not take your messages
			to.online.send(new GameServer.Msg(10060).b(1).l(me.id).b(6).str(me.name + "\u8bf4:" + text)); // the pop-up splits at "说:"
			return;
		}
		if (kind == 7) { // the loudspeaker costs copper
			if (purse(me).copper < 100) { s.warn("Kh\u00f4ng \u0111\u1ee7 100 ti\u1ec1n \u0111\u1ed3ng \u0111\u1ec3 d\u00f9ng L\u1ea1t B\u00e1t"); return; }
			purse(me).copper -= 100;
			sendPurse(me);
		}
		Team team = TEAMS.get(me.id);
		if (kind == 5 && team == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ed9i ng\u0169"); return; } // not in a team
		Long guild = GuildJobs.guildOf(me);
		if (kind == 4 && guild == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return; } // not in a guild
		GameServer.Msg line = new GameServer.Msg(10060).b(1).l(me.id).b(kind).str(me.name + " n\u00f3i:" + text);
		for (GameServer.Session o : GameServer.SESSIONS) {
			GameServer.Role r = o.role;
			if (r == null || muted(r, kind) || (r != me && set(BLACKLISTS, r).contains(me.id))) continue;
			boolean hears = kind == 5 ? team.members.contains(r) : kind == 4 ? guild.equals(GuildJobs.guildOf(r)) : kind != 1 || r.mapId == me.mapId;
			if (hears) o.send(line);
		}
	}

	// ---------------------------------------------------------------- J22 players, friends, blacklist

	static void befriend(GameServer.Session s, GameServer.Role r) {
		GameServer.Role me = s.role;
		if (r == me) { s.warn("kh\u00f4ng th\u1ec3 th\u00eam m\u00ecnh th\u00e0nh h\u1ea3o h\u1eefu!"); return; }
		if (!set(FRIENDS, me).add(r.id)) { s.warn(r.name + " \u0111\u00e3 l\u00e0 h\u1ea3o h\u1eefu c\u1ee7a b\u1ea1n"); return; } // already a friend
		set(BLACKLISTS, me).remove(r.id);
		info(me, "\u0110\u00e3 th\u00eam " + r.name + " v\u00e0o h\u1ea3o h\u1eefu"); // added to friends
		info(r, me.name + " \u0111\u00e3 th\u00eam b\u1ea1n v\u00e0o h\u1ea3o h\u1eefu");
	}

	static void blacklist(GameServer.Session s, long id) {
		GameServer.Role r = player(id);
		if (r == null || r == s.role) { s.warn("kh\u00f4ng c\u00f3 \u0111\u1ed1i t\u01b0\u1ee3ng!"); return; } // no target
		if (!set(BLACKLISTS, s.role).add(r.id)) { s.warn(r.name + " \u0111\u00e3 \u1edf trong blacklist"); return; } // already blacklisted
		set(FRIENDS, s.role).remove(r.id);
		info(s.role, "\u0110\u00e3 th\u00eam " + r.name + " v\u00e0o blacklist");
	}

	/** Friends: chat and write (client actions on "6<id>&8<name>"), inspect, remove. */
	static void friendList(GameServer.Session s) {
		Entry e = new Entry(4, "H\u1ea3o h\u1eefu", "").action("Chat", WHISPER).action("Vi\u1ebft th\u01b0", WRITE_MAIL) // chat, write a mail
				.action("Ki\u1ec3m tra", "S:510017").action("X\u00f3a", "S:510181"); // inspect, remove
		for (long f : set(FRIENDS, s.role)) {
			GameServer.Role r = player(f);
			e.row(r.name + " Lv" + r.level + online(r), "6" + r.id + "&8" + r.name, 15);
		}
		sendList(s, e);
	}

	static void blacklistList(GameServer.Session s) {
		Entry e = new Entry(4, "S\u1ed5 \u0111en", "").action("B\u1ecf ch\u1eb7n", "S:510185"); // unblock
		for (long b : set(BLACKLISTS, s.role)) e.row(player(b).name, "6" + b, 1);
		sendList(s, e);
	}

	/** 10017 [long id, Str name, byte class, face, hair, body, clothes, Str text] -> window 104. */
	static void inspect(GameServer.Session s, long id) {
		GameServer.Role r = player(id);
		if (r == null) { s.warn("Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i"); return; }
		Team t = TEAMS.get(r.id);
		Long master = MASTERS.get(r.id);
		String text = "C\u1ea5p: " + r.level + "\u03beBang h\u1ed9i: " + GuildJobs.guildName(r) // level, guild
				+ "\u03be\u0110\u1ed9i ng\u0169: " + (t == null ? "kh\u00f4ng" : t.members.size() + " ng\u01b0\u1eddi") // team: none / N people
				+ "\u03beS\u01b0 ph\u1ee5: " + (master == null ? "kh\u00f4ng" : player(master).name) // master
				+ "\u03be" + (r.online != null ? "\u0110ang tr\u1ef1c tuy\u1ebfn" : "Ngo\u1ea1i tuy\u1ebfn"); // online / offline
		s.send(new GameServer.Msg(10017).l(r.id).str(r.name).b(r.cls).b(r.face).b(r.hair).b(r.body).b(r.clothes).str(text));
	}

	/** 10075 [byte, long target, int bet]: the target is asked; the higher level wins the bet. */
	static void spar(GameServer.Session s, byte betType, long target, int bet) {
		GameServer.Role me = s.role, r = player(target);
		String problem = r == null || r.online == null || r.mapId != me.mapId ? "\u0110\u1ed1i th\u1ee7 kh\u00f4ng \u1edf g\u1ea7n" // the opponent is not near
				: r == me ? "Kh\u00f4ng th\u1ec3 so t\u00e0i v\u1edbi m\u00ecnh"
				: bet < 0 || purse(me).copper < bet ? "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c" // not enough for the bet
				: purse(r).copper < bet ? r.name + " kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c" : null;
		if (problem != null) { s.warn(problem); return; }
		ask(r, 10074, me.id + "," + bet, me.name + " m\u1eddi b\u1ea1n so t\u00e0i, ti\u1ec1n c\u01b0\u1ee3c " + bet); // invites you to spar
	}

	static void settleSpar(GameServer.Role a, GameServer.Role b, int bet) {
		if (purse(a).copper < bet || purse(b).copper < bet) { info(a, "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n c\u01b0\u1ee3c"); return; }
		GameServer.Role winner = a.level >= b.level ? a : b, loser = winner == a ? b : a;
		purse(winner).copper += bet;
		purse(loser).copper -= bet;
		for (GameServer.Role r : new GameServer.Role[] {a, b}) {
			info(r, winner.name + " th\u1eafng tr\u1eadn so t\u00e0i" + (bet > 0 ? ", nh\u1eadn " + bet + " ti\u1ec1n \u0111\u1ed3ng" : "")); // wins the spar
			sendPurse(r);
		}
	}

	// ---------------------------------------------------------------- J23 team

	static void invite(GameServer.Session s, long id) {
		GameServer.Role me = s.role, r = player(id);
		Team mine = TEAMS.get(me.id);
		String problem = r == null || r.online == null ? "Ng\u01b0\u1eddi ch\u01a1i kh\u00f4ng tr\u1ef1c tuy\u1ebfn"
				: r == me ? "Kh\u00f4ng th\u1ec3 m\u1eddi ch\u00ednh m\u00ecnh"
				: mine != null && mine.members.contains(r) ? r.name + " \u0111\u00e3 \u1edf trong \u0111\u1ed9i" // already in your team
				: TEAMS.containsKey(r.id) ? r.name + " \u0111\u00e3 c\u00f3 \u0111\u1ed9i ng\u0169" // has a team
				: mine != null && mine.members.get(0) != me ? "Ch\u1ec9 \u0111\u1ed9i tr\u01b0\u1edfng m\u1edbi c\u00f3 th\u1ec3 m\u1eddi" // only the leader invites
				: mine != null && mine.members.size() >= TEAM_MAX ? "\u0110\u1ed9i \u0111\u00e3 \u0111\u1ee7 " + TEAM_MAX + " ng\u01b0\u1eddi" : null; // team full
		if (problem != null) { s.warn(problem); return; }
		ask(r, 10121, "" + me.id, me.name + " m\u1eddi b\u1ea1n v\u00e0o \u0111\u1ed9i"); // invites you to the team
	}

	static void join(GameServer.Role leader, GameServer.Role r) {
		Team t = TEAMS.get(leader.id);
		if (TEAMS.containsKey(r.id) || (t != null && (t.members.get(0) != leader || t.members.size() >= TEAM_MAX))) {
			info(r, "Kh\u00f4ng th\u1ec3 v\u00e0o \u0111\u1ed9i n\u00e0y"); // cannot join this team
			return;
		}
		if (t == null) {
			t = new Team();
			t.members.add(leader);
			t.following.add(leader.id);
			TEAMS.put(leader.id, t);
		}
		t.members.add(r);
		t.following.add(r.id);
		TEAMS.put(r.id, t);
		for (GameServer.Role m : t.members) info(m, r.name + " \u0111\u00e3 v\u00e0o \u0111\u1ed9i"); // joined the team
		sendTeam(t, leader);
	}

	static void leave(GameServer.Role r) {
		Team t = TEAMS.remove(r.id);
		if (t == null) { info(r, "B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ed9i ng\u0169"); return; }
		t.members.remove(r);
		t.following.remove(r.id);
		info(r, "B\u1ea1n \u0111\u00e3 r\u1eddi \u0111\u1ed9i"); // you left the team
		noTeam(r);
		if (t.members.size() < 2) {
			for (GameServer.Role m : t.members) {
				TEAMS.remove(m.id);
				info(m, "\u0110\u1ed9i ng\u0169 \u0111\u00e3 gi\u1ea3i t\u00e1n"); // the team broke up
				noTeam(m);
			}
			t.members.clear();
		} else {
			t.following.add(t.members.get(0).id); // the next one leads
			for (GameServer.Role m : t.members) info(m, r.name + " \u0111\u00e3 r\u1eddi \u0111\u1ed9i");
		}
		sendTeam(t, r);
	}

	/** A member stops or starts following; the leader may switch the others, a member only itself. */
	static void follow(GameServer.Session s, long id) {
		Team t = TEAMS.get(s.role.id);
		GameServer.Role r = player(id);
		if (t == null || r == null || !t.members.contains(r)) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ed9i ng\u0169"); return; }
		if (r == t.members.get(0)) { s.warn("\u0110\u1ed9i tr\u01b0\u1edfng lu\u00f4n d\u1eabn \u0111\u1ea7u"); return; } // the leader always leads
		if (r != s.role && s.role != t.members.get(0)) { s.warn("Ch\u1ec9 \u0111\u1ed9i tr\u01b0\u1edfng m\u1edbi c\u00f3 th\u1ec3 \u0111\u1ed5i"); return; }
		if (!t.following.remove(r.id)) t.following.add(r.id);
		for (GameServer.Role m : t.members) info(m, r.name + (t.following.contains(r.id) ? " \u0111i theo \u0111\u1ed9i" : " t\u1ea1m r\u1eddi \u0111\u1ed9i")); // follows / steps aside
		sendTeam(t, r);
		teamList(s);
	}

	/** An empty roster and chain: r is in no team now. */
	static void noTeam(GameServer.Role r) {
		if (r.online == null) return;
		r.online.send(new GameServer.Msg(10122).b(0));
		r.online.send(new GameServer.Msg(10132).b(0));
	}

	/** The roster (10122) and follow chain (10132) to the members, the chain by actor id (10131) to the others on `where`'s map. */
	static void sendTeam(Team t, GameServer.Role where) {
		GameServer.Msg roster = new GameServer.Msg(10122).b(t.members.size());
		GameServer.Msg chain = new GameServer.Msg(10132).b(t.members.size());
		GameServer.Msg seen = new GameServer.Msg(10131).b(t.members.size());
		for (GameServer.Role m : t.members) {
			boolean f = t.following.contains(m.id);
			roster.l(m.id).b(m.cls).b(m.face).b(m.hair).b(m.body).b(m.clothes).z(f).b(m.level).b(0);
			chain.l(m.id).z(f);
			seen.s(m.actorId).z(f);
		}
		for (GameServer.Role m : t.members) {
			if (m.online == null) continue;
			m.online.send(roster);
			m.online.send(chain);
		}
		for (GameServer.Session o : GameServer.SESSIONS) {
			if (o.role != null && o.role.mapId == where.mapId && !t.members.contains(o.role) && !t.members.isEmpty()) o.send(seen);
		}
	}

	static void teamList(GameServer.Session s) {
		Team t = TEAMS.get(s.role.id);
		boolean leader = t != null && t.members.get(0) == s.role;
		Entry e = new Entry(4, "\u0110\u1ed9i ng\u0169", "").action("Ki\u1ec3m tra", "S:510017").action("\u0110i theo/T\u1ea1m r\u1eddi", "S:510131") // inspect, follow/step aside
				.action("M\u1eddi ra \u0111\u1ed9i", "S:510125").action("R\u1eddi \u0111\u1ed9i", "S:510124"); // send away, leave
		if (t == null) e.row("B\u1ea1n ch\u01b0a c\u00f3 \u0111\u1ed9i ng\u0169", "0", 0);
		for (GameServer.Role m : t == null ? new ArrayList<GameServer.Role>() : t.members) {
			boolean self = m == s.role, head = m == t.members.get(0);
			String label = (head ? "[\u0110\u1ed9i tr\u01b0\u1edfng] " : "") + m.name + " Lv" + m.level + (head ? "" : t.following.contains(m.id) ? " - \u0111i theo" : " - t\u1ea1m r\u1eddi");
			int mask = self ? (head ? 8 : 10) : 1 | (leader ? 6 : 0);
			e.row(label, "6" + m.id, mask);
		}
		sendList(s, e);
	}

	// ---------------------------------------------------------------- J37 master/apprentice and the page-2 list group

	static void masterList(GameServer.Session s) {
		GameServer.Role me = s.role;
		Long master = MASTERS.get(me.id);
		Entry e = new Entry(4, "S\u01b0 ph\u1ee5", "").action("B\u00e1i s\u01b0", "S:510602").action("Ki\u1ec3m tra", "S:510017").action("R\u1eddi s\u01b0 m\u00f4n", "S:510604"); // become apprentice, inspect, leave
		if (master != null) {
			GameServer.Role m = player(master);
			e.row("S\u01b0 ph\u1ee5: " + m.name + " Lv" + m.level + online(m), "6" + m.id, 6);
		} else {
			for (GameServer.Account a : GameServer.ACCOUNTS.values()) {
				for (GameServer.Role r : a.roles) {
					if (r != me && r.level >= me.level + MASTER_GAP) e.row(r.name + " Lv" + r.level + online(r), "6" + r.id, 3);
				}
			}
		}
		sendList(s, e);
	}

	static void apprenticeList(GameServer.Session s) {
		Entry e = new Entry(4, "\u0110\u1ed3 \u0111\u1ec7", "").action("Ki\u1ec3m tra", "S:510017").action("Tr\u1ee5c xu\u1ea5t", "S:510605"); // inspect, expel
		for (Map.Entry<Long, Long> m : MASTERS.entrySet()) {
			if (m.getValue() != s.role.id) continue;
			GameServer.Role r = player(m.getKey());
			e.row(r.name + " Lv" + r.level + online(r), "6" + r.id, 3);
		}
		sendList(s, e);
	}

	static void askMaster(GameServer.Session s, GameServer.Role master) {
		GameServer.Role me = s.role;
		String problem = master == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i"
				: MASTERS.containsKey(me.id) ? "B\u1ea1n \u0111\u00e3 c\u00f3 s\u01b0 ph\u1ee5" // you have a master already
				: master.level < me.level + MASTER_GAP ? "C\u1ea5p s\u01b0 ph\u1ee5 ph\u1ea3i cao h\u01a1n b\u1ea1n " + MASTER_GAP + " c\u1ea5p" // must be 5 levels higher
				: master.online == null ? master.name + " kh\u00f4ng tr\u1ef1c tuy\u1ebfn" : null;
		if (problem != null) { s.warn(problem); return; }
		ask(master, 10603, "" + me.id, me.name + " mu\u1ed1n b\u00e1i b\u1ea1n l\u00e0m s\u01b0 ph\u1ee5"); // wants you as master
	}

	static Set<Integer> joined(GameServer.Role r) {
		Set<Integer> j = JOINED.get(r.id);
		if (j == null) JOINED.put(r.id, j = new TreeSet<>());
		return j;
	}

	static void eventList(GameServer.Session s) {
		Entry e = new Entry(4, "Ho\u1ea1t \u0111\u1ed9ng", "").action("Tham gia", "S:510851").action("Xem", "S:510852"); // join, view
		for (int i = 0; i < EVENTS.length; i++) e.row(EVENTS[i] + (joined(s.role).contains(i) ? " (\u0111\u00e3 tham gia)" : ""), "6" + i, 3);
		sendList(s, e);
	}

	static void joinEvent(GameServer.Session s, int event) {
		GameServer.Role me = s.role;
		if (event < 0 || event >= EVENTS.length) return;
		if (joined(me).contains(event)) { s.warn(event == 0 ? "H\u00f4m nay b\u1ea1n \u0111\u00e3 \u0111i\u1ec3m danh" : "B\u1ea1n \u0111\u00e3 \u0111\u0103ng k\u00fd r\u1ed3i"); return; } // checked in / signed up already
		if (event == 1 && me.level < 3) { s.warn("C\u1ea7n c\u1ea5p 3 tr\u1edf l\u00ean"); return; } // level 3 or more
		joined(me).add(event);
		if (event == 0) {
			purse(me).copper += CHECKIN_GOLD;
			sendPurse(me);
		}
		info(me, event == 0 ? "\u0110i\u1ec3m danh th\u00e0nh c\u00f4ng, nh\u1eadn " + CHECKIN_GOLD + " ti\u1ec1n \u0111\u1ed3ng" : "\u0110\u0103ng k\u00fd v\u00f5 \u0111\u00e0i th\u00e0nh c\u00f4ng");
		eventList(s);
	}

	// ---------------------------------------------------------------- the second player

	/** Hoa: a client of its own on the socket. It logs in, enters the village, answers whispers and says yes to prompts. */
	static final class SecondPlayer implements Runnable {
		final int port;
		DataInputStream in;
		DataOutputStream out;
		SecondPlayer(int port) { this.port = port; }

		void send(GameServer.Msg m) throws IOException {
			out.write(m.frame());
			out.flush();
		}

		/** Reads frames up to the first of `type`, answering the others on the way. */
		GameServer.In await(int type) throws IOException {
			while (true) {
				int total = in.readUnsignedShort(), t = in.readUnsignedShort();
				byte[] payload = new byte[total - 4];
				in.readFully(payload);
				if (t == type) return new GameServer.In(payload);
				react(t, new GameServer.In(payload));
			}
		}

		public void run() {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				send(new GameServer.Msg(2022).str("hoa").str("12345").str("0").b(0).z(false).str("2.00").z(true));
				GameServer.In login = await(2022);
				long token = login.l();
				login.str();
				send(new GameServer.Msg(2008).l(token).l(login.l()));
				await(10013);
				send(new GameServer.Msg(10011).l(bot.id).z(false));
				await(10011);
				send(new GameServer.Msg(10053).s(bot.mapId));
				await(10053);
				send(new GameServer.Msg(10020).b(13).b(15)); // a few steps from where newcomers appear
				await(-1); // from now on it only reacts
			} catch (IOException e) {
				System.out.println("[second player] " + e);
			}
		}

		void react(int type, GameServer.In p) throws IOException {
			if (type == 10002) { // a question: say yes after a moment
				p.b();
				int replyType = p.in.readInt();
				String payload = p.str();
				pause();
				send(new GameServer.Msg(10000).str("S:5" + replyType + "&11&" + payload));
			} else if (type == 10060) {
				for (int n = p.b(); n > 0; n--) {
					long from = p.l();
					byte kind = p.b();
					String line = p.str();
					int cut = line.indexOf("\u8bf4:");
					if (kind == 6 && from != bot.id && cut > 0) { // a whisper: answer it
						pause();
						String reply = "Ch\u00e0o " + line.substring(0, cut) + ", Hoa nghe r\u1ed3i: " + line.substring(cut + 2); // hi X, Hoa heard: ...
						send(new GameServer.Msg(10060).b(6).str(reply.length() > 60 ? reply.substring(0, 60) : reply).l(from));
					} else if (kind == 8 && line.startsWith(GuildJobs.FOUNDED) && GuildJobs.guildOf(bot) == null) {
						long guild = Long.parseLong(line.substring(line.lastIndexOf('#') + 1));
						pause();
						send(new GameServer.Msg(10703).l(guild)); // asks to join the new guild
					}
				}
			}
		}

		static void pause() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
