/*
 * GuildJobs: the stand-in's side of the rankings and the guild (jobs.md J24, J25).
 *
 * Rankings are worked out from the characters of every account: level, copper (SocialJobs' purses) and charm (how
 * many players keep one as a friend), three to a page. The guilds live here: members with their positions and
 * donations, applicants, funds, level, protection, learnt skills, notice, motto and an event log. Two guilds of the
 * offline players are there from the start; the second player (SocialJobs.SecondPlayer) asks to join a guild the
 * moment it is founded, so a founder has an applicant to accept or reject.
 *
 * Guild menu tabs (screen 95): info S:510704, applicants S:510705, members S:510708, events S:510726, and the
 * guild services list S:510700 (a 10000 list on screen 10: notice, motto, donating, protection, skills, the guild
 * list, or for the guildless: found a guild, the guild list). PG = [byte page, byte pages, 3 x Str column titles].
 */
import java.io.IOException;
import java.util.*;

public class GuildJobs implements GameServer.Area {
	static final String FOUNDED = "Bang h\u1ed9i m\u1edbi: "; // start of the system line announcing a new guild (the second player reads it)
	static final String[] POSITIONS = {"Bang ch\u1ee7", "Ph\u00f3 bang ch\u1ee7", "Tr\u01b0\u1edfng l\u00e3o", "Bang ch\u00fang"}; // leader, vice, elder, member
	static final String[] PROTECTIONS = {"Kh\u00f4ng b\u1ea3o v\u1ec7", "B\u1ea3o v\u1ec7 th\u01b0\u1eddng", "B\u1ea3o v\u1ec7 cao c\u1ea5p"}; // none, normal, high
	static final int[] PROTECTION_COST = {0, 500, 1500};
	static final String[] SKILLS = {"T\u0103ng HP 5%", "T\u0103ng c\u00f4ng 3%", "T\u0103ng t\u1ed1c ch\u1ea1y"}; // HP +5%, attack +3%, run speed
	static final int[] SKILL_COST = {800, 1500, 3000}, SKILL_LEVEL = {1, 1, 2};
	static final String[] BOARDS = {"B\u1ea3ng x\u1ebfp h\u1ea1ng c\u1ea5p", "B\u1ea3ng x\u1ebfp h\u1ea1ng t\u00e0i s\u1ea3n", "B\u1ea3ng x\u1ebfp h\u1ea1ng s\u1ee9c h\u00fat"}; // level, wealth, charm
	static final int FOUND_COST = 1000, PAGE = 3, MEMBER_PAGE = 4;

	static final class Guild {
		final long id = nextGuildId++;
		String name, motto, notice = "";
		int funds, level = 1, protection;
		final Map<Long, Integer> members = new LinkedHashMap<>(); // role id -> position (index of POSITIONS)
		final Map<Long, Integer> donated = new HashMap<>();
		final Set<Long> applicants = new LinkedHashSet<>();
		final Set<Integer> skills = new TreeSet<>();
		final List<String> events = new ArrayList<>(); // newest first
		Guild(String name, String motto, GameServer.Role leader) {
			this.name = name; this.motto = motto;
			members.put(leader.id, 0);
			log(leader.name + " th\u00e0nh l\u1eadp bang h\u1ed9i"); // founded the guild
		}
		void log(String line) {
			events.add(0, line);
			if (events.size() > 8) events.remove(8);
		}
		int score() { return funds + 100 * members.size() + 500 * level; }
	}

	static long nextGuildId = 1;
	static final List<Guild> GUILDS = new ArrayList<>();

	/** Called under LOCK before any guild is looked at: the offline players' guilds, once. */
	static void seed() {
		if (!GUILDS.isEmpty()) return;
		SocialJobs.populate();
		Guild a = new Guild("Thi\u00ean Long", "\u0110o\u00e0n k\u1ebft l\u00e0 s\u1ee9c m\u1ea1nh", GameServer.findRoleByName("H\u00f9ng")); // Heavenly Dragon: unity is strength
		a.members.put(GameServer.findRoleByName("Tu\u1ea5n").id, 1);
		a.funds = 2400;
		Guild b = new Guild("H\u1eafc Phong", "Gi\u00f3 \u0111en qua r\u1eebng", GameServer.findRoleByName("Minh")); // Black Wind
		b.funds = 900;
		GUILDS.add(a);
		GUILDS.add(b);
	}

	public void afterSeed() {
		seed();
	}

	static Guild guild(GameServer.Role r) {
		seed();
		for (Guild g : GUILDS) if (g.members.containsKey(r.id)) return g;
		return null;
	}

	static Guild guild(long id) {
		seed();
		for (Guild g : GUILDS) if (g.id == id) return g;
		return null;
	}

	/** The guild id of a character, or null: used by SocialJobs for the guild channel and the second player. */
	static Long guildOf(GameServer.Role r) {
		Guild g = guild(r);
		return g == null ? null : g.id;
	}

	static String guildName(GameServer.Role r) {
		Guild g = guild(r);
		return g == null ? "kh\u00f4ng" : g.name; // none
	}

	static int rank(GameServer.Role r, Guild g) {
		Integer p = g.members.get(r.id);
		return p == null ? 99 : p;
	}

	// ---------------------------------------------------------------- requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		GameServer.Role me = s.role;
		if (me == null) return false;
		switch (type) {
			case 10468: board(s, in.b(), in.b()); return true;
			case 10735: guildRanking(s, in.b()); return true;
			case 10701: found(s, in.str().trim(), in.str().trim()); return true;
			case 10702: guildList(s, in.b()); return true;
			case 10703: apply(s, in.l()); return true;
			case 10704: { // [long guildId]: another guild's info
				Guild g = guild(in.l());
				if (g == null) s.warn("Bang h\u1ed9i kh\u00f4ng t\u1ed3n t\u1ea1i"); // no such guild
				else info(s, g);
				return true;
			}
			case 10706: case 10707: answer(s, in.l(), type == 10706); return true;
			case 10708: members(s, in.b()); return true;
			case 10709: appointChoices(s, in.l()); return true;
			case 10710: in.b(); appoint(s, in.l(), in.b()); return true;
			case 10711: in.b(); expel(s, in.l()); return true;
			case 10712: leave(s); return true;
			case 10713: { // [long member] -> window 86 [Str title, Str text]
				GameServer.Role r = SocialJobs.player(in.l());
				Guild g = guild(me);
				if (r == null || g == null || !g.members.containsKey(r.id)) { s.warn("Kh\u00f4ng ph\u1ea3i th\u00e0nh vi\u00ean bang"); return true; } // not a member
				Integer d = g.donated.get(r.id);
				s.send(new GameServer.Msg(10713).str(r.name).str("Ch\u1ee9c v\u1ee5: " + POSITIONS[rank(r, g)] + "\u03beC\u1ea5p: " + r.level
						+ "\u03beC\u1ed1ng hi\u1ebfn: " + (d == null ? 0 : d) + "\u03be" + (r.online != null ? "\u0110ang tr\u1ef1c tuy\u1ebfn" : "Ngo\u1ea1i tuy\u1ebfn")));
				return true;
			}
			case 10714: in.b(); handOver(s, in.l()); return true;
			case 10717: donate(s, in.in.readInt()); return true;
			case 10721: protect(s, in.in.readInt()); return true;
			case 10724: learn(s, in.in.readInt()); return true;
			case 10725: { // [int skill] -> window 86
				int k = in.in.readInt();
				if (k < 0 || k >= SKILLS.length) return true;
				Guild g = guild(me);
				s.send(new GameServer.Msg(10725).str(SKILLS[k]).str("C\u1ea7n qu\u1ef9 bang " + SKILL_COST[k] + ", bang c\u1ea5p " + SKILL_LEVEL[k] // needs funds, guild level
						+ "\u03be" + (g != null && g.skills.contains(k) ? "\u0110\u00e3 h\u1ecdc" : "Ch\u01b0a h\u1ecdc"))); // learnt / not yet
				return true;
			}
			case 10728: case 10730: text(s, type, in.str().trim()); return true;
			default: return false;
		}
	}

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		GameServer.Role me = s.role;
		if (me == null) return false;
		Guild g = guild(me);
		switch (type) {
			case 10467: { // the boards; the client asks for the first one's page 0 itself
				GameServer.Msg m = new GameServer.Msg(10467).b(BOARDS.length);
				for (String b : BOARDS) m.str(b);
				s.send(m);
				return true;
			}
			case 10735: guildRanking(s, 0); return true;
			case 10700: services(s, g); return true;
			case 10701: // found a guild: the form
				if (g != null) s.warn("B\u1ea1n \u0111\u00e3 c\u00f3 bang h\u1ed9i"); // in a guild already
				else s.send(new GameServer.Msg(10701));
				return true;
			case 10702: guildList(s, 0); return true;
			case 10704:
				if (g != null) info(s, g);
				else services(s, null);
				return true;
			case 10705: case 10708: case 10726: case 10717: case 10720: case 10723: case 10728: case 10730:
				if (g == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return true; } // not in a guild
				if (type == 10705) applicants(s, g);
				else if (type == 10708) members(s, 0);
				else if (type == 10726) {
					GameServer.Msg m = new GameServer.Msg(10726).b(g.events.size());
					for (String e : g.events) m.str(e);
					s.send(m);
				} else if (type == 10717) s.send(new GameServer.Msg(10717).i(SocialJobs.purse(me).copper));
				else if (type == 10720) protections(s, g);
				else if (type == 10723) skills(s, g);
				else if (rank(me, g) > 1) s.warn("Ch\u1ec9 bang ch\u1ee7 v\u00e0 ph\u00f3 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 s\u1eeda"); // only leader and vice may change it
				else s.send(new GameServer.Msg(type)); // opens form 18 (notice) or 19 (motto)
				return true;
			default: return false;
		}
	}

	// ---------------------------------------------------------------- J24 rankings

	static List<GameServer.Role> everyone() {
		List<GameServer.Role> all = new ArrayList<>();
		for (GameServer.Account a : GameServer.ACCOUNTS.values()) all.addAll(a.roles);
		return all;
	}

	static int score(int board, GameServer.Role r) {
		if (board == 0) return r.level;
		if (board == 1) return SocialJobs.purse(r).copper;
		int fans = 0;
		for (Map.Entry<Long, Set<Long>> f : SocialJobs.FRIENDS.entrySet()) if (f.getValue().contains(r.id)) fans++;
		return fans;
	}

	/** 10468 [byte board, Str, byte myRank (0 none), PG, byte n {long id, byte rank-1, Str name, int score}]. */
	static void board(GameServer.Session s, final int board, int page) {
		SocialJobs.populate();
		if (board < 0 || board >= BOARDS.length) { s.warn("Kh\u00f4ng c\u00f3 b\u1ea3ng x\u1ebfp h\u1ea1ng n\u00e0y"); return; } // no such board
		List<GameServer.Role> all = everyone();
		Collections.sort(all, (a, b) -> score(board, b) - score(board, a));
		int pages = (all.size() + PAGE - 1) / PAGE;
		page = Math.max(0, Math.min(page, pages - 1));
		GameServer.Msg m = new GameServer.Msg(10468).b(board).str(BOARDS[board]).b(all.indexOf(s.role) + 1).b(page).b(pages)
				.str("H\u1ea1ng").str("T\u00ean").str(board == 0 ? "C\u1ea5p" : board == 1 ? "Ti\u1ec1n \u0111\u1ed3ng" : "S\u1ee9c h\u00fat"); // rank, name, level/copper/charm
		int from = page * PAGE, to = Math.min(all.size(), from + PAGE);
		m.b(to - from);
		for (int i = from; i < to; i++) m.l(all.get(i).id).b(i).str(all.get(i).name).i(score(board, all.get(i)));
		s.send(m);
	}

	/** 10735 [Str title, bool isTime, int myRank, PG, byte n {long guildId, byte rank-1, Str name, int score}]. */
	static void guildRanking(GameServer.Session s, int page) {
		seed();
		List<Guild> all = new ArrayList<>(GUILDS);
		Collections.sort(all, (a, b) -> b.score() - a.score());
		int pages = Math.max(1, (all.size() + PAGE - 1) / PAGE);
		page = Math.max(0, Math.min(page, pages - 1));
		Guild mine = guild(s.role);
		GameServer.Msg m = new GameServer.Msg(10735).str("B\u1ea3ng bang h\u1ed9i").z(false).i(mine == null ? 0 : all.indexOf(mine) + 1).b(page).b(pages)
				.str("H\u1ea1ng").str("Bang h\u1ed9i").str("\u0110i\u1ec3m"); // rank, guild, score
		int from = page * PAGE, to = Math.min(all.size(), from + PAGE);
		m.b(to - from);
		for (int i = from; i < to; i++) m.l(all.get(i).id).b(i).str(all.get(i).name).i(all.get(i).score());
		s.send(m);
	}

	// ---------------------------------------------------------------- J25 the guild

	static void info(GameServer.Session s, Guild g) {
		GameServer.Role leader = null;
		for (Map.Entry<Long, Integer> e : g.members.entrySet()) if (e.getValue() == 0) leader = SocialJobs.player(e.getKey());
		String text = "Bang h\u1ed9i: " + g.name + "\u03beBang ch\u1ee7: " + leader.name + "\u03beC\u1ea5p: " + g.level // guild, leader, level
				+ "\u03beTh\u00e0nh vi\u00ean: " + g.members.size() + "\u03beQu\u1ef9 bang: " + g.funds + "\u03beB\u1ea3o v\u1ec7: " + PROTECTIONS[g.protection] // members, funds, protection
				+ "\u03beT\u00f4ng ch\u1ec9: " + g.motto + "\u03beTh\u00f4ng b\u00e1o: " + (g.notice.isEmpty() ? "-" : g.notice); // motto, notice
		s.send(new GameServer.Msg(10704).str(g.name).str(text));
	}

	/** The guild services as a list on screen 10 (10003 opens it first); one command per row. */
	static void services(GameServer.Session s, Guild g) {
		String[][] rows = g == null
				? new String[][] {{"L\u1eadp bang h\u1ed9i (" + FOUND_COST + " ti\u1ec1n \u0111\u1ed3ng)", "S:510701"}, {"Danh s\u00e1ch bang h\u1ed9i", "S:510702"}} // found, list
				: new String[][] {{"Th\u00f4ng b\u00e1o bang h\u1ed9i", "S:510728"}, {"\u0110\u1ed5i t\u00f4ng ch\u1ec9", "S:510730"}, {"C\u1ed1ng hi\u1ebfn", "S:510717"}, // notice, motto, donate
					{"B\u1ea3o v\u1ec7 bang", "S:510720"}, {"K\u1ef9 n\u0103ng bang", "S:510723"}, {"Danh s\u00e1ch bang h\u1ed9i", "S:510702"}}; // protection, skills, list
		SocialJobs.Entry e = new SocialJobs.Entry(8, g == null ? "Bang h\u1ed9i" : g.name, "");
		for (int i = 0; i < rows.length; i++) e.action(rows[i][0], rows[i][1]).row(rows[i][0], "6" + (g == null ? 0 : g.id), 1 << i);
		s.send(new GameServer.Msg(10003).s(10));
		SocialJobs.sendList(s, e);
	}

	static void found(GameServer.Session s, String name, String motto) {
		GameServer.Role me = s.role;
		seed();
		String problem = guild(me) != null ? "B\u1ea1n \u0111\u00e3 c\u00f3 bang h\u1ed9i"
				: name.isEmpty() || name.length() > 6 ? "T\u00ean bang h\u1ed9i d\u00e0i 1-6 k\u00ed t\u1ef1" // 1-6 characters
				: SocialJobs.purse(me).copper < FOUND_COST ? "C\u1ea7n " + FOUND_COST + " ti\u1ec1n \u0111\u1ed3ng \u0111\u1ec3 l\u1eadp bang" : null; // needs copper
		for (Guild g : GUILDS) if (problem == null && g.name.equalsIgnoreCase(name)) problem = "T\u00ean bang h\u1ed9i " + name + " \u0111\u00e3 c\u00f3"; // taken
		if (problem != null) { s.warn(problem); return; }
		Guild g = new Guild(name, motto, me);
		GUILDS.add(g);
		for (Guild other : GUILDS) other.applicants.remove(me.id);
		SocialJobs.purse(me).copper -= FOUND_COST;
		SocialJobs.sendPurse(me);
		info(s, g);
		GameServer.Msg line = new GameServer.Msg(10060).b(1).l(0).b(8).str(FOUNDED + name + " #" + g.id);
		for (GameServer.Session o : GameServer.SESSIONS) if (o.role != null) o.send(line);
	}

	/** 10702 [PG, byte n {long guildId, Str "name&leader&members"}] -> screen 96, apply or view. */
	static void guildList(GameServer.Session s, int page) {
		seed();
		int pages = (GUILDS.size() + PAGE - 1) / PAGE;
		page = Math.max(0, Math.min(page, pages - 1));
		GameServer.Msg m = new GameServer.Msg(10702).b(page).b(pages).str("Bang h\u1ed9i").str("Bang ch\u1ee7").str("Th\u00e0nh vi\u00ean"); // guild, leader, members
		int from = page * PAGE, to = Math.min(GUILDS.size(), from + PAGE);
		m.b(to - from);
		for (Guild g : GUILDS.subList(from, to)) {
			String leader = "";
			for (Map.Entry<Long, Integer> e : g.members.entrySet()) if (e.getValue() == 0) leader = SocialJobs.player(e.getKey()).name;
			m.l(g.id).str(g.name + "&" + leader + "&" + g.members.size());
		}
		s.send(m);
	}

	static void apply(GameServer.Session s, long id) {
		GameServer.Role me = s.role;
		Guild g = guild(id);
		String problem = g == null ? "Bang h\u1ed9i kh\u00f4ng t\u1ed3n t\u1ea1i" : guild(me) != null ? "B\u1ea1n \u0111\u00e3 c\u00f3 bang h\u1ed9i"
				: g.applicants.contains(me.id) ? "B\u1ea1n \u0111\u00e3 xin v\u00e0o " + g.name + " r\u1ed3i" : null; // applied already
		if (problem != null) { s.warn(problem); return; }
		g.applicants.add(me.id);
		SocialJobs.info(me, "\u0110\u00e3 g\u1eedi \u0111\u01a1n xin v\u00e0o " + g.name); // application sent
		for (long m : g.members.keySet()) {
			GameServer.Role r = SocialJobs.player(m);
			if (rank(r, g) <= 1) SocialJobs.info(r, me.name + " xin v\u00e0o bang"); // asks to join
		}
	}

	/** 10705 [3 x Str, byte n {long id, Str "name&level&guild"}]. */
	static void applicants(GameServer.Session s, Guild g) {
		GameServer.Msg m = new GameServer.Msg(10705).str("T\u00ean").str("C\u1ea5p").str("Tr\u1ea1ng th\u00e1i").b(g.applicants.size()); // name, level, state
		for (long a : g.applicants) {
			GameServer.Role r = SocialJobs.player(a);
			m.l(r.id).str(r.name + "&" + r.level + "&" + (r.online != null ? "tr\u1ef1c tuy\u1ebfn" : "ngo\u1ea1i tuy\u1ebfn"));
		}
		s.send(m);
	}

	static void answer(GameServer.Session s, long id, boolean accept) {
		Guild g = guild(s.role);
		GameServer.Role r = SocialJobs.player(id);
		if (g == null || rank(s.role, g) > 1) { s.warn("Ch\u1ec9 bang ch\u1ee7 v\u00e0 ph\u00f3 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 duy\u1ec7t"); return; } // only officers decide
		if (r == null || !g.applicants.remove(id)) { s.warn("\u0110\u01a1n xin kh\u00f4ng c\u00f2n"); return; } // no such application
		if (accept && guild(r) != null) {
			s.warn(r.name + " \u0111\u00e3 v\u00e0o bang kh\u00e1c"); // joined another guild
		} else if (accept) {
			g.members.put(r.id, 3);
			for (Guild other : GUILDS) other.applicants.remove(r.id);
			g.log(r.name + " gia nh\u1eadp bang"); // joined
			SocialJobs.info(r, "B\u1ea1n \u0111\u00e3 v\u00e0o bang " + g.name);
		} else {
			SocialJobs.info(r, g.name + " t\u1eeb ch\u1ed1i \u0111\u01a1n xin c\u1ee7a b\u1ea1n"); // rejected your application
		}
		applicants(s, g);
	}

	/** 10708 [PG, byte n {long id, Str "name&position&donated"}]. */
	static void members(GameServer.Session s, int page) {
		Guild g = guild(s.role);
		if (g == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return; }
		List<Long> ids = new ArrayList<>(g.members.keySet());
		final Guild fg = g;
		Collections.sort(ids, (a, b) -> fg.members.get(a) - fg.members.get(b));
		int pages = (ids.size() + MEMBER_PAGE - 1) / MEMBER_PAGE;
		page = Math.max(0, Math.min(page, pages - 1));
		GameServer.Msg m = new GameServer.Msg(10708).b(page).b(pages).str("T\u00ean").str("Ch\u1ee9c v\u1ee5").str("C\u1ed1ng hi\u1ebfn"); // name, position, donated
		int from = page * MEMBER_PAGE, to = Math.min(ids.size(), from + MEMBER_PAGE);
		m.b(to - from);
		for (long id : ids.subList(from, to)) {
			Integer d = g.donated.get(id);
			m.l(id).str(SocialJobs.player(id).name + "&" + POSITIONS[g.members.get(id)] + "&" + (d == null ? 0 : d));
		}
		s.send(m);
	}

	/** 10709 [long member, Str name, byte n {byte position, Str}]: the positions the leader may give. */
	static void appointChoices(GameServer.Session s, long id) {
		Guild g = guild(s.role);
		GameServer.Role r = SocialJobs.player(id);
		if (g == null || rank(s.role, g) != 0) { s.warn("Ch\u1ec9 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 b\u1ed5 nhi\u1ec7m"); return; } // only the leader appoints
		if (r == null || r == s.role || !g.members.containsKey(id)) { s.warn("Kh\u00f4ng th\u1ec3 b\u1ed5 nhi\u1ec7m th\u00e0nh vi\u00ean n\u00e0y"); return; } // cannot appoint this member
		GameServer.Msg m = new GameServer.Msg(10709).l(id).str(r.name).b(POSITIONS.length - 1);
		for (int p = 1; p < POSITIONS.length; p++) m.b(p).str(POSITIONS[p]);
		s.send(m);
	}

	static void appoint(GameServer.Session s, long id, int position) {
		Guild g = guild(s.role);
		GameServer.Role r = SocialJobs.player(id);
		if (g == null || rank(s.role, g) != 0 || r == null || r == s.role || !g.members.containsKey(id) || position < 1 || position >= POSITIONS.length) {
			s.warn("Kh\u00f4ng th\u1ec3 b\u1ed5 nhi\u1ec7m"); // cannot appoint
			return;
		}
		if (position == 1 && g.members.containsValue(1) && g.members.get(id) != 1) { s.warn("Bang \u0111\u00e3 c\u00f3 ph\u00f3 bang ch\u1ee7"); return; } // there is a vice already
		g.members.put(id, position);
		g.log(r.name + " nh\u1eadn ch\u1ee9c " + POSITIONS[position]); // takes the position
		SocialJobs.info(s.role, r.name + " nh\u1eadn ch\u1ee9c " + POSITIONS[position]);
		SocialJobs.info(r, "B\u1ea1n nh\u1eadn ch\u1ee9c " + POSITIONS[position]);
	}

	static void expel(GameServer.Session s, long id) {
		Guild g = guild(s.role);
		GameServer.Role r = SocialJobs.player(id);
		if (g == null || r == null || !g.members.containsKey(id)) { s.warn("Kh\u00f4ng ph\u1ea3i th\u00e0nh vi\u00ean bang"); return; }
		if (r == s.role || rank(s.role, g) > 1 || rank(s.role, g) >= rank(r, g)) { s.warn("B\u1ea1n kh\u00f4ng th\u1ec3 \u0111u\u1ed5i " + r.name); return; } // you cannot expel X
		g.members.remove(id);
		g.log(r.name + " b\u1ecb \u0111u\u1ed5i kh\u1ecfi bang"); // was expelled
		SocialJobs.info(r, "B\u1ea1n b\u1ecb \u0111u\u1ed5i kh\u1ecfi bang " + g.name);
		members(s, 0);
	}

	static void leave(GameServer.Session s) {
		Guild g = guild(s.role);
		if (g == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return; }
		if (rank(s.role, g) == 0 && g.members.size() > 1) { s.warn("H\u00e3y chuy\u1ec3n nh\u01b0\u1ee3ng bang ch\u1ee7 tr\u01b0\u1edbc khi r\u1eddi bang"); return; } // hand over first
		g.members.remove(s.role.id);
		g.donated.remove(s.role.id);
		if (g.members.isEmpty()) GUILDS.remove(g); // the last one out disbands it
		else g.log(s.role.name + " r\u1eddi bang"); // left
		SocialJobs.info(s.role, "B\u1ea1n \u0111\u00e3 r\u1eddi bang " + g.name);
		s.send(new GameServer.Msg(10003).s(20)); // back to the world
	}

	static void handOver(GameServer.Session s, long id) {
		Guild g = guild(s.role);
		GameServer.Role r = SocialJobs.player(id);
		if (g == null || rank(s.role, g) != 0) { s.warn("Ch\u1ec9 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 chuy\u1ec3n nh\u01b0\u1ee3ng"); return; } // only the leader
		if (r == null || r == s.role || !g.members.containsKey(id)) { s.warn("Kh\u00f4ng th\u1ec3 chuy\u1ec3n nh\u01b0\u1ee3ng cho ng\u01b0\u1eddi n\u00e0y"); return; }
		g.members.put(id, 0);
		g.members.put(s.role.id, 3);
		g.log(r.name + " l\u00e0 bang ch\u1ee7 m\u1edbi"); // is the new leader
		SocialJobs.info(r, "B\u1ea1n l\u00e0 bang ch\u1ee7 m\u1edbi c\u1ee7a " + g.name);
		members(s, 0);
	}

	static void donate(GameServer.Session s, int amount) {
		Guild g = guild(s.role);
		if (g == null) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return; }
		if (amount <= 0 || SocialJobs.purse(s.role).copper < amount) { s.warn("Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ed3ng"); return; } // not enough copper
		SocialJobs.purse(s.role).copper -= amount;
		g.funds += amount;
		Integer d = g.donated.get(s.role.id);
		g.donated.put(s.role.id, (d == null ? 0 : d) + amount);
		if (g.funds >= 2000 * g.level) g.level++;
		g.log(s.role.name + " c\u1ed1ng hi\u1ebfn " + amount); // donated N
		SocialJobs.sendPurse(s.role);
		SocialJobs.info(s.role, "C\u1ed1ng hi\u1ebfn " + amount + ", qu\u1ef9 bang: " + g.funds); // donated, funds now
	}

	static void protect(GameServer.Session s, int choice) {
		Guild g = guild(s.role);
		if (g == null || rank(s.role, g) > 1) { s.warn("Ch\u1ec9 bang ch\u1ee7 v\u00e0 ph\u00f3 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 ch\u1ecdn b\u1ea3o v\u1ec7"); return; }
		if (choice < 0 || choice >= PROTECTIONS.length) return;
		if (g.funds < PROTECTION_COST[choice]) { s.warn("Qu\u1ef9 bang kh\u00f4ng \u0111\u1ee7 " + PROTECTION_COST[choice]); return; } // funds short
		g.funds -= PROTECTION_COST[choice];
		g.protection = choice;
		g.log(s.role.name + " ch\u1ecdn " + PROTECTIONS[choice]);
		SocialJobs.info(s.role, "B\u1ea3o v\u1ec7 hi\u1ec7n t\u1ea1i: " + PROTECTIONS[choice]); // current protection
		protections(s, g);
	}

	/** 10720 [Str current, byte n {int choice, Str name}]: the protection tab. */
	static void protections(GameServer.Session s, Guild g) {
		GameServer.Msg m = new GameServer.Msg(10720).str(PROTECTIONS[g.protection]).b(PROTECTIONS.length);
		for (int i = 0; i < PROTECTIONS.length; i++) m.i(i).str(PROTECTIONS[i] + " (" + PROTECTION_COST[i] + ")");
		s.send(m);
	}

	static void learn(GameServer.Session s, int k) {
		Guild g = guild(s.role);
		if (g == null || k < 0 || k >= SKILLS.length) { s.warn("B\u1ea1n ch\u01b0a c\u00f3 bang h\u1ed9i"); return; }
		String problem = rank(s.role, g) > 1 ? "Ch\u1ec9 bang ch\u1ee7 v\u00e0 ph\u00f3 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 h\u1ecdc" // only officers learn
				: g.skills.contains(k) ? "Bang \u0111\u00e3 h\u1ecdc " + SKILLS[k] // learnt already
				: g.level < SKILL_LEVEL[k] ? "Bang c\u1ea7n \u0111\u1ea1t c\u1ea5p " + SKILL_LEVEL[k] // guild level needed
				: g.funds < SKILL_COST[k] ? "Qu\u1ef9 bang kh\u00f4ng \u0111\u1ee7 " + SKILL_COST[k] : null;
		if (problem != null) { s.warn(problem); return; }
		g.funds -= SKILL_COST[k];
		g.skills.add(k);
		g.log("Bang h\u1ecdc " + SKILLS[k]); // the guild learnt X
		SocialJobs.info(s.role, "Bang \u0111\u00e3 h\u1ecdc " + SKILLS[k]);
		skills(s, g);
	}

	/** 10723 [byte n {int skill, Str "name\u03betext"}]: the skills tab. */
	static void skills(GameServer.Session s, Guild g) {
		GameServer.Msg m = new GameServer.Msg(10723).b(SKILLS.length);
		for (int i = 0; i < SKILLS.length; i++) m.i(i).str(SKILLS[i] + (g.skills.contains(i) ? " (\u0111\u00e3 h\u1ecdc)" : "") + "\u03beQu\u1ef9: " + SKILL_COST[i]);
		s.send(m);
	}

	/** 10728 [Str notice] / 10730 [Str motto] from forms 18 and 19. */
	static void text(GameServer.Session s, int type, String text) {
		Guild g = guild(s.role);
		if (g == null || rank(s.role, g) > 1) { s.warn("Ch\u1ec9 bang ch\u1ee7 v\u00e0 ph\u00f3 bang ch\u1ee7 m\u1edbi c\u00f3 th\u1ec3 s\u1eeda"); return; }
		if (type == 10728 && text.isEmpty()) { s.warn("Th\u00f4ng b\u00e1o bang h\u1ed9i kh\u00f4ng \u0111\u01b0\u1ee3c tr\u1ed1ng"); return; }
		if (type == 10728) g.notice = text;
		else g.motto = text;
		g.log(s.role.name + (type == 10728 ? " ph\u00e1t th\u00f4ng b\u00e1o" : " \u0111\u1ed5i t\u00f4ng ch\u1ec9")); // posted the notice / changed the motto
		info(s, g);
	}
}
