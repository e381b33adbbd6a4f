/*
 * MapJobs: the stand-in's walking company, exits, world map and path-finding, NPC talk and quests (jobs.md J8-J10).
 * The core walks (10020), changes maps (10202), transfers (10206) and opens a first NPC dialog (10143); this file adds:
 *   - a third map, "Rung truc" (bamboo forest), east of the outskirts: the outskirts have two exits;
 *   - a traveller, a stand-in player walking a round in the village: he comes into a player's view and leaves it
 *     (10022 details + 10021 in / 10021 out) and walks (10020 [short n {short id, short mapId, byte x, byte y}]);
 *   - the world map (menu group 7, tab 1 "S:510204" -> 10204), its path-finding (10200 [byte 0, short map, byte x, byte y]
 *     -> 10200 [byte n {short map, byte x, byte y}]: per map of the route the exit to take, then the place) and its
 *     transfer "S:510205&10&7<map>" (-> 10202), allowed only to places the character has been to;
 *   - two NPCs, the woodcutter (village) and the hunter (outskirts): dialog and options (10143 kind 1), a two-button
 *     ferry (kind 4 sub 3), a story box (kind 4 sub 2), "ask the way" as a paged menu (11224) that walks to the choice;
 *   - two quests between them (10164 stages 1 offer/steps, 2 reward choice, 4 warnings and the abandon question;
 *     10160 detail, 10161 accepted/finished, 10142 NPC markers), listed in the quest menu (group 11: "S:510162" list,
 *     "S:510200" walk to the quest's target).
 * Per character it keeps the quests' progress and the maps it has been to; the traveller's place is shared.
 */
import java.io.*;
import java.util.*;

public class MapJobs implements GameServer.Area {
	static final short FOREST = 3;
	static final short WOODCUTTER = 21, HUNTER = 22;
	static final byte GROVE_X = 12, GROVE_Y = 16; // where the bamboo shoots grow, in the forest
	static final int VIEW_X = 20, VIEW_Y = 12;    // half the client's view in tiles (640x360 at 16 px)
	static final byte OPT_QUEST = 10, OPT_WAY = 20, OPT_FERRY = 30, OPT_FERRY_YES = 31, OPT_FERRY_NO = 32, OPT_STORY = 40, OPT_STORY_OK = 41, OPT_BYE = 99;
	// 10164 actions: accept, decline, abandon (asks), finish, reward exp, reward health, walk there, abandon yes, abandon no
	static final byte ACCEPT = 1, DECLINE = 2, ABANDON = 3, FINISH = 4, REWARD_EXP = 5, REWARD_HP = 6, GO = 7, ABANDON_YES = 8, ABANDON_NO = 9;

	/** A place of the world map: its map, arrival tile and position on the client's world-map picture (560x300). */
	static final class Place {
		final int idx, px, py, up, down, left, right;
		final short mapId;
		final byte x, y;
		Place(int idx, int mapId, int x, int y, int px, int py, int up, int down, int left, int right) {
			this.idx = idx; this.mapId = (short) mapId; this.x = (byte) x; this.y = (byte) y; this.px = px; this.py = py;
			this.up = up; this.down = down; this.left = left; this.right = right;
		}
	}
	static final Place[] PLACES = {
		new Place(1, 1, 10, 15, 120, 210, 2, 0, 0, 2),
		new Place(2, 2, 24, 15, 280, 150, 3, 1, 1, 3),
		new Place(3, FOREST, 6, 15, 440, 90, 0, 2, 2, 0),
	};

	/** A quest: taken at `giver`, its step done at (map, x, y) (or by talking to `finisher`), handed in at `finisher`. */
	static final class Quest {
		final short id;
		final int idx, exp;
		final short giver, finisher, stepMap;
		final byte stepX, stepY;
		final String name, text, step;
		Quest(int id, int idx, String name, String text, String step, int giver, int finisher, int stepMap, int stepX, int stepY, int exp) {
			this.id = (short) id; this.idx = idx; this.name = name; this.text = text; this.step = step;
			this.giver = (short) giver; this.finisher = (short) finisher; this.stepMap = (short) stepMap;
			this.stepX = (byte) stepX; this.stepY = (byte) stepY; this.exp = exp;
		}
		boolean needsVisit() { return stepMap != 0; }
	}
	static final Quest[] QUESTS = {
		new Quest(101, 0, "Th\u01b0 g\u1eedi th\u1ee3 s\u0103n", // "A letter to the hunter"
			"Mang b\u1ee9c th\u01b0 n\u00e0y \u0111\u1ebfn Th\u1ee3 s\u0103n \u1edf Ngo\u1ea1i \u00f4.", // take this letter to the hunter in the outskirts
			"G\u1eb7p Th\u1ee3 s\u0103n \u1edf Ngo\u1ea1i \u00f4", WOODCUTTER, HUNTER, 0, 0, 0, 100), // meet the hunter
		new Quest(102, 1, "M\u0103ng tr\u00fac", // "Bamboo shoots"
			"T\u00ecm m\u0103ng tr\u00fac trong R\u1eebng tr\u00fac r\u1ed3i mang v\u1ec1 \u0111\u00e2y cho ta.", // find shoots in the forest and bring them back to me
			"\u0110\u1ebfn b\u1ee5i m\u0103ng (" + GROVE_X + "," + GROVE_Y + ") \u1edf R\u1eebng tr\u00fac", HUNTER, HUNTER, FOREST, GROVE_X, GROVE_Y, 200),
	};
	static final int NONE = 0, TAKEN = 1, STEP_DONE = 2, DONE = 3;
	static final String[] STATE_NAMES = {"C\u00f3 th\u1ec3 nh\u1eadn", "\u0110ang l\u00e0m", "Ch\u1edd ho\u00e0n th\u00e0nh", "\u0110\u00e3 xong"}; // available, doing, to hand in, done

	static final Map<GameServer.Role, int[]> PROGRESS = new HashMap<>();        // per character: state of each quest
	static final Map<GameServer.Role, Set<Short>> VISITED = new HashMap<>();    // per character: maps it has been to
	static final Map<GameServer.Session, GameServer.Npc> TALKING = new HashMap<>(); // the NPC whose dialog is open (11224 has no NPC id)
	static final Map<GameServer.Session, String> SEEN = new HashMap<>();        // per connection: "map:traveller in view" last told

	// the traveller: a stand-in player walking a round in the village
	static final short TRAVELLER = 980;
	static GameServer.Role traveller;
	static final byte[][] ROUND = {{5, 24}, {42, 24}, {42, 27}, {5, 27}};
	static int leg;

	static int[] progress(GameServer.Role r) {
		int[] p = PROGRESS.get(r);
		if (p == null) PROGRESS.put(r, p = new int[QUESTS.length]);
		return p;
	}

	static Set<Short> visited(GameServer.Role r) {
		Set<Short> v = VISITED.get(r);
		if (v == null) VISITED.put(r, v = new HashSet<>());
		v.add(r.mapId);
		return v;
	}

	// ------------------------------------------------------------------ seeding and the traveller's walk

	public void afterSeed() {
		GameServer.MapData village = GameServer.MAPS.get((short) 1), field = GameServer.MAPS.get((short) 2);
		GameServer.MapData forest = new GameServer.MapData(FOREST, "R\u1eebng tr\u00fac", 48, 30); // bamboo forest
		forest.fill(12, 4, 18, 9, 1, true);   // rocks
		forest.fill(20, 20, 34, 24, 2, true); // a stream
		field.exits.add(new GameServer.Exit(3, 46, 15, "R\u1eebng tr\u00fac", FOREST, 3, 15));
		forest.exits.add(new GameServer.Exit(4, 1, 15, "Ngo\u1ea1i \u00f4", 2, 44, 15));
		village.npcs.add(new GameServer.Npc(WOODCUTTER, 4002, 27, 13, "Ti\u1ec1u phu", "Ti\u1ec1u phu", "R\u1eebng tr\u00fac ph\u00eda \u0111\u00f4ng c\u00f3 nhi\u1ec1u g\u1ed7 t\u1ed1t.")); // woodcutter
		field.npcs.add(new GameServer.Npc(HUNTER, 4002, 24, 17, "Th\u1ee3 s\u0103n", "Th\u1ee3 s\u0103n", "Ta s\u0103n heo r\u1eebng \u1edf \u0111\u00e2y \u0111\u00e3 m\u01b0\u1eddi n\u0103m.")); // hunter

		long roleId = GameServer.nextRoleId;
		short actorId = GameServer.nextActorId;
		traveller = new GameServer.Role(null, "L\u1eef kh\u00e1ch", 1, 2, 2, 1, 3); // traveller
		GameServer.nextRoleId = roleId; // the seeded characters keep their ids
		GameServer.nextActorId = actorId;
		traveller.id = 98001;
		traveller.actorId = TRAVELLER;
		traveller.x = ROUND[0][0];
		traveller.y = ROUND[0][1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(450);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (GameServer.LOCK) {
						tick();
					}
				}
			}
		}, "traveller");
		t.setDaemon(true);
		t.start();
	}

	/** One step of the traveller, then what each loaded player sees of him; a player that just loaded a map gets its NPC markers. */
	static void tick() {
		byte[] to = ROUND[(leg + 1) % ROUND.length];
		traveller.x += Integer.signum(to[0] - traveller.x);
		traveller.y += Integer.signum(to[1] - traveller.y);
		if (traveller.x == to[0] && traveller.y == to[1]) leg = (leg + 1) % ROUND.length;
		SEEN.keySet().retainAll(GameServer.SESSIONS);
		for (GameServer.Session s : GameServer.SESSIONS) {
			if (s.role == null || !s.mapReady || s.socket == null) continue;
			visited(s.role);
			boolean inView = s.role.mapId == traveller.mapId && Math.abs(s.role.x - traveller.x) <= VIEW_X && Math.abs(s.role.y - traveller.y) <= VIEW_Y;
			String was = SEEN.get(s), now = s.role.mapId + ":" + inView;
			if (was == null || !was.startsWith(s.role.mapId + ":")) markers(s); // a map was loaded since the last tick
			if (inView && !now.equals(was)) { // comes into view: who he is, then where
				s.send(s.details(new GameServer.Msg(10022).b(1), traveller));
				s.send(new GameServer.Msg(10021).b(1).s(TRAVELLER).b(traveller.x).b(traveller.y).z(true).b(0));
			} else if (inView) {
				s.send(new GameServer.Msg(10020).s(1).s(TRAVELLER).s(traveller.mapId).b(traveller.x).b(traveller.y));
			} else if (("" + s.role.mapId + ":true").equals(was)) { // leaves the view
				s.send(new GameServer.Msg(10021).b(0).b(1).s(TRAVELLER));
			}
			SEEN.put(s, now);
		}
	}

	public void stepped(GameServer.Session s) {
		visited(s.role);
		int[] p = progress(s.role);
		for (Quest q : QUESTS) {
			if (p[q.idx] == TAKEN && q.needsVisit() && s.role.mapId == q.stepMap && Math.abs(s.role.x - q.stepX) <= 2 && Math.abs(s.role.y - q.stepY) <= 2) {
				p[q.idx] = STEP_DONE;
				info(s, "\u0110\u00e3 t\u00ecm th\u1ea5y m\u0103ng tr\u00fac! H\u00e3y v\u1ec1 g\u1eb7p " + npc(q.finisher).name); // found the shoots, go back to X
				detail(s, q);
				markers(s);
			}
		}
	}

	// ------------------------------------------------------------------ NPC talk (10143, 11224)

	public boolean talk(GameServer.Session s, GameServer.Npc n, byte option) throws IOException {
		if (n.objId != WOODCUTTER && n.objId != HUNTER) return false;
		TALKING.put(s, n);
		int[] p = progress(s.role);
		if (option == 0) {
			List<Object[]> opts = new ArrayList<>();
			for (Quest q : QUESTS) {
				if (offered(p, q) && q.giver == n.objId || p[q.idx] >= TAKEN && p[q.idx] < DONE && q.finisher == n.objId) {
					opts.add(new Object[] {"[Nhi\u1ec7m v\u1ee5] " + q.name, OPT_QUEST + q.idx}); // [quest]
				}
			}
			opts.add(new Object[] {"H\u1ecfi \u0111\u01b0\u1eddng", OPT_WAY}); // ask the way
			if (n.objId == WOODCUTTER) opts.add(new Object[] {"\u0110i R\u1eebng tr\u00fac", OPT_FERRY}); // go to the forest
			if (n.objId == HUNTER) opts.add(new Object[] {"Chuy\u1ec7n r\u1eebng", OPT_STORY}); // forest tales
			opts.add(new Object[] {"T\u1ea1m bi\u1ec7t", OPT_BYE}); // goodbye
			GameServer.Msg m = new GameServer.Msg(10143).b(1).z(false).b(0).str(n.name).str(n.greeting).b(opts.size());
			for (Object[] o : opts) m.str((String) o[0]).b(((Number) o[1]).intValue());
			s.send(m);
		} else if (option >= OPT_QUEST && option < OPT_QUEST + QUESTS.length) {
			offer(s, QUESTS[option - OPT_QUEST], n);
		} else if (option == OPT_WAY) {
			askTheWay(s);
		} else if (option == OPT_FERRY) { // two buttons: [short npc, byte optA, Str, byte optB, Str, Str text]
			s.send(new GameServer.Msg(10143).b(4).b(3).s(n.objId).b(OPT_FERRY_YES).str("\u0110i").b(OPT_FERRY_NO).str("Th\u00f4i") // go / no
					.str("Ta ch\u00e8o thuy\u1ec1n \u0111\u01b0a ng\u01b0\u01a1i \u0111\u1ebfn R\u1eebng tr\u00fac nh\u00e9?")); // shall I row you to the forest?
		} else if (option == OPT_FERRY_YES) {
			s.send(new GameServer.Msg(10143).b(2).z(true).str("Thuy\u1ec1n \u0111\u00e3 \u0111\u1ebfn R\u1eebng tr\u00fac")); // the boat reached the forest
			s.moveTo(FOREST, PLACES[2].x, PLACES[2].y);
		} else if (option == OPT_STORY) { // OK box: [short npc, byte opt, Str text, Str title]
			GameServer.MapData forest = GameServer.MAPS.get(FOREST);
			String text = "C\u1ed5ng \u0111\u00f4ng c\u1ee7a Ngo\u1ea1i \u00f4 (" + GameServer.MAPS.get((short) 2).exit(3).x + "," + GameServer.MAPS.get((short) 2).exit(3).y
					+ ") d\u1eabn v\u00e0o " + forest.title + ". M\u0103ng tr\u00fac m\u1ecdc \u1edf (" + GROVE_X + "," + GROVE_Y + ")."; // the east gate leads to the forest; shoots grow at
			s.send(new GameServer.Msg(10143).b(4).b(2).s(n.objId).b(OPT_STORY_OK).str(text).str("Chuy\u1ec7n r\u1eebng"));
		} else if (option == OPT_STORY_OK) {
			int[] steps = progress(s.role);
			s.send(new GameServer.Msg(10143).b(2).z(true).str(steps[1] == NONE && steps[0] == DONE ? "Ta c\u00f3 vi\u1ec7c nh\u1edd ng\u01b0\u01a1i \u0111\u1ea5y." // I have a task for you
					: "\u0110i c\u1ea9n th\u1eadn!")); // take care
		} else {
			s.send(new GameServer.Msg(10143).b(2).z(false)); // goodbye / ferry declined: the dialog closes
		}
		return true;
	}

	static boolean offered(int[] p, Quest q) {
		return p[q.idx] == NONE && (q.idx == 0 || p[q.idx - 1] == DONE);
	}

	/**
	 * 11224 [Str title, Str text, byte n {Str label, byte k {Str opt, byte id}}]: one row per map, its NPCs and exits as
	 * options (id = map index * 20 + k), and a row without options to leave. Picks: [byte 1, byte id] or [byte 0, byte row].
	 */
	static void askTheWay(GameServer.Session s) {
		GameServer.Msg m = new GameServer.Msg(11224).str("H\u1ecfi \u0111\u01b0\u1eddng").str("Ng\u01b0\u01a1i mu\u1ed1n \u0111i \u0111\u00e2u?").b(PLACES.length + 1); // where to?
		for (int i = 0; i < PLACES.length; i++) {
			List<String> labels = targets(PLACES[i].mapId, null);
			m.str(GameServer.MAPS.get(PLACES[i].mapId).title).b(labels.size());
			for (int k = 0; k < labels.size(); k++) m.str(labels.get(k)).b(i * 20 + k);
		}
		s.send(m.str("Kh\u00f4ng c\u1ea7n").b(0)); // no need
	}

	/** The names (or, with `at` non-null, the tiles into at) of a map's NPCs, the grove (forest) and exits, in that order. */
	static List<String> targets(short mapId, List<byte[]> at) {
		GameServer.MapData map = GameServer.MAPS.get(mapId);
		List<String> names = new ArrayList<>();
		for (GameServer.Npc n : map.npcs) {
			names.add(n.name);
			if (at != null) at.add(new byte[] {n.x, (byte) (n.y + 1)}); // the tile in front of the NPC
		}
		if (mapId == FOREST) {
			names.add("B\u1ee5i m\u0103ng"); // the bamboo-shoot grove
			if (at != null) at.add(new byte[] {GROVE_X, GROVE_Y});
		}
		for (GameServer.Exit e : map.exits) {
			names.add("C\u1ed5ng " + e.name); // gate to
			if (at != null) at.add(new byte[] {e.x, e.y});
		}
		return names;
	}

	// ------------------------------------------------------------------ requests

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null) return false;
		switch (type) {
			case 11224: { // [byte 0, byte row] or [byte 1, byte option id]
				byte kind = in.b(), id = in.b();
				GameServer.Npc n = TALKING.get(s);
				if (kind == 1 && id / 20 < PLACES.length) {
					List<byte[]> at = new ArrayList<>();
					String name = targets(PLACES[id / 20].mapId, at).get(id % 20);
					s.send(new GameServer.Msg(10143).b(2).z(true).str((n == null ? "" : n.name + ": ") + "\u0110i theo ta ch\u1ec9 \u0111\u1ebfn " + name)); // follow my directions to X
					path(s, PLACES[id / 20].mapId, at.get(id % 20)[0], at.get(id % 20)[1]);
				} else {
					s.send(new GameServer.Msg(10143).b(2).z(false));
				}
				return true;
			}
			case 10200: { // [byte 0, short mapId, byte x, byte y] from the world map's "Tim duong"
				in.b();
				short mapId = in.s();
				byte x = in.b(), y = in.b();
				path(s, mapId, x, y);
				return true;
			}
			case 10164: { // [short questId, byte type, byte action, byte 0]
				short id = in.s();
				in.b();
				byte action = in.b();
				Quest q = quest(id);
				if (q == null) s.warn("Nhi\u1ec7m v\u1ee5 kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such quest
				else questAction(s, q, action);
				return true;
			}
			default: return false;
		}
	}

	public boolean command(GameServer.Session s, int type, String cmd) throws IOException {
		if (s.role == null) return false;
		switch (type) {
			case 10204: worldMap(s); return true;
			case 10205: { // "S:510205&10&7<mapId>": the world map's transfer
				short mapId = Short.parseShort(tag(cmd, '7'));
				Place p = place(mapId);
				if (p == null) {
					s.warn("Kh\u00f4ng th\u1ec3 \u0111\u1ebfn \u0111\u00f3"); // cannot go there
				} else if (!visited(s.role).contains(mapId)) { // only to places already walked to
					s.warn("B\u1ea1n ch\u01b0a t\u1eebng \u0111\u1ebfn " + GameServer.MAPS.get(mapId).title + ", h\u00e3y t\u00ecm \u0111\u01b0\u1eddng \u0111\u1ebfn \u0111\u00f3 tr\u01b0\u1edbc."); // never been there, find the way first
				} else {
					s.moveTo(mapId, p.x, p.y);
				}
				return true;
			}
			case 10162: questList(s); return true;
			case 10164: { // a quest list row: "S:510164&7<questId>"
				Quest q = quest(Short.parseShort(tag(cmd, '7')));
				if (q != null) panel(s, q);
				return true;
			}
			case 10200: { // the quest menu's "Tim duong", "S:510200[&7<questId>]": walk to the quest's next target
				String id = tag(cmd, '7');
				Quest q = id == null ? null : quest(Short.parseShort(id));
				int[] p = progress(s.role);
				for (int i = 0; q == null && i < QUESTS.length; i++) if (p[i] == TAKEN || p[i] == STEP_DONE) q = QUESTS[i];
				if (q == null || p[q.idx] == NONE || p[q.idx] == DONE) {
					s.warn("Kh\u00f4ng c\u00f3 nhi\u1ec7m v\u1ee5 \u0111ang l\u00e0m"); // no quest in progress
					s.send(new GameServer.Msg(10200).b(0));
				} else {
					goTo(s, q);
				}
				return true;
			}
			default: return false;
		}
	}

	static String tag(String cmd, char t) {
		for (String part : cmd.split("&")) if (part.length() > 1 && part.charAt(0) == t && part.indexOf(':') < 0) return part.substring(1);
		return null;
	}

	static Quest quest(short id) {
		for (Quest q : QUESTS) if (q.id == id) return q;
		return null;
	}

	static Place place(short mapId) {
		for (Place p : PLACES) if (p.mapId == mapId) return p;
		return null;
	}

	static GameServer.Npc npc(short objId) {
		for (GameServer.MapData m : GameServer.MAPS.values()) if (m.npc(objId) != null) return m.npc(objId);
		return null;
	}

	static short mapOf(short objId) {
		for (GameServer.MapData m : GameServer.MAPS.values()) if (m.npc(objId) != null) return m.id;
		return 0;
	}

	static void info(GameServer.Session s, String text) {
		s.send(new GameServer.Msg(10001).b(1).str(text));
	}

	// ------------------------------------------------------------------ world map and path-finding

	/** 10204 [short current map, byte n {byte idx, short map, byte x, byte y, Str name, short px, short py, Str markup, byte up, down, left, right}]. */
	static void worldMap(GameServer.Session s) {
		Set<Short> been = visited(s.role);
		GameServer.Msg m = new GameServer.Msg(10204).s(s.role.mapId).b(PLACES.length);
		for (Place p : PLACES) {
			GameServer.MapData map = GameServer.MAPS.get(p.mapId);
			String text = "NPC: " + map.npcs.size() + "\u03beC\u1ed5ng: " + map.exits.size() + "\u03be" + (been.contains(p.mapId) ? "\u0110\u00e3 \u0111\u1ebfn" : "Ch\u01b0a \u0111\u1ebfn"); // NPCs, gates, been / not been
			m.b(p.idx).s(p.mapId).b(p.x).b(p.y).str(map.title).s(p.px).s(p.py).str(text).b(p.up).b(p.down).b(p.left).b(p.right);
		}
		s.send(m);
	}

	/** 10200 [byte n {short map, byte x, byte y}]: the exit to take on each map of the shortest route, then (x, y) on the target map. */
	static void path(GameServer.Session s, short mapId, byte x, byte y) {
		GameServer.MapData target = GameServer.MAPS.get(mapId);
		List<short[]> route = route(s.role.mapId, mapId);
		s.log("   path from map " + s.role.mapId + " to map " + mapId + " (" + x + "," + y + "): " + (route == null ? "none" : route.size() + " exits"));
		if (target == null || route == null || !target.walkable(x, y)) {
			s.warn("Kh\u00f4ng t\u00ecm \u0111\u01b0\u1ee3c \u0111\u01b0\u1eddng \u0111\u1ebfn \u0111\u00f3"); // no way there
			s.send(new GameServer.Msg(10200).b(0));
			return;
		}
		GameServer.Msg m = new GameServer.Msg(10200).b(route.size() + 1);
		for (short[] step : route) m.s(step[0]).b(step[1]).b(step[2]);
		s.send(m.s(mapId).b(x).b(y));
	}

	/** Breadth-first over the exits: {map, exit x, exit y} for every map left on the way from `from` to `to`; null = no way. */
	static List<short[]> route(short from, short to) {
		Map<Short, short[]> cameBy = new HashMap<>(); // map -> {previous map, exit x, exit y}
		Deque<Short> queue = new ArrayDeque<>();
		queue.add(from);
		cameBy.put(from, null);
		while (!queue.isEmpty() && !cameBy.containsKey(to)) {
			short m = queue.poll();
			for (GameServer.Exit e : GameServer.MAPS.get(m).exits) {
				if (!cameBy.containsKey(e.toMap) && GameServer.MAPS.containsKey(e.toMap)) {
					cameBy.put(e.toMap, new short[] {m, e.x, e.y});
					queue.add(e.toMap);
				}
			}
		}
		if (!cameBy.containsKey(to)) return null;
		LinkedList<short[]> steps = new LinkedList<>();
		for (short m = to; cameBy.get(m) != null; m = cameBy.get(m)[0]) steps.addFirst(cameBy.get(m));
		return steps;
	}

	// ------------------------------------------------------------------ quests (10164, 10160, 10161, 10142)

	/** Talking about quest q with NPC n: the offer (giver), or the hand-in (finisher), as the quest panel (stage 1). */
	static void offer(GameServer.Session s, Quest q, GameServer.Npc n) {
		int state = progress(s.role)[q.idx];
		if (state == NONE && q.giver == n.objId) {
			stage1(s, q, n.name, q.text, new String[] {"Nh\u1eadn nhi\u1ec7m v\u1ee5", "T\u1eeb ch\u1ed1i"}, new byte[] {ACCEPT, DECLINE}); // accept, decline
		} else if (state >= TAKEN && state < DONE && q.finisher == n.objId) {
			stage1(s, q, n.name, state == STEP_DONE || !q.needsVisit() ? "Ng\u01b0\u01a1i \u0111\u00e3 l\u00e0m xong r\u1ed3i \u00e0?" : q.step + " ch\u01b0a xong.", // done already? / not done yet
					new String[] {"Ho\u00e0n th\u00e0nh"}, new byte[] {FINISH}); // finish
		} else {
			s.send(new GameServer.Msg(10143).b(4).b(1).str("Kh\u00f4ng c\u00f3 vi\u1ec7c g\u00ec v\u1ec1 " + q.name)); // nothing about q
		}
	}

	/** The quest menu's "view" of quest q: its panel with accept and decline (not yet taken), close (done), or walk-there and abandon. */
	static void panel(GameServer.Session s, Quest q) {
		int state = progress(s.role)[q.idx];
		if (state == NONE || state == DONE) {
			stage1(s, q, npc(q.giver).name, q.text + "\u03be" + STATE_NAMES[state], state == NONE ? new String[] {"Nh\u1eadn nhi\u1ec7m v\u1ee5", "T\u1eeb ch\u1ed1i"} : new String[] {"\u0110\u00f3ng"}, // accept, decline / close
					state == NONE ? new byte[] {ACCEPT, DECLINE} : new byte[] {DECLINE});
		} else {
			stage1(s, q, npc(state == STEP_DONE || !q.needsVisit() ? q.finisher : q.giver).name, q.text + "\u03beB\u01b0\u1edbc: " + q.step + " - " + STATE_NAMES[state], // step
					new String[] {"T\u00ecm \u0111\u01b0\u1eddng", "H\u1ee7y nhi\u1ec7m v\u1ee5"}, new byte[] {GO, ABANDON}); // walk there, abandon
		}
	}

	/** 10164 [short id, byte type, byte extra, byte stage 1, bool toast, Str title, Str npc, Str text, byte n {Str step, byte action}]. */
	static void stage1(GameServer.Session s, Quest q, String npcName, String text, String[] steps, byte[] actions) {
		GameServer.Msg m = head(q, 1).str(q.name).str(npcName).str(text).b(steps.length);
		for (int i = 0; i < steps.length; i++) m.str(steps[i]).b(actions[i]);
		s.send(m);
	}

	static GameServer.Msg head(Quest q, int stage) {
		return new GameServer.Msg(10164).s(q.id).b(1).b(0).b(stage).z(false);
	}

	static void questAction(GameServer.Session s, Quest q, byte action) {
		int[] p = progress(s.role);
		switch (action) {
			case ACCEPT:
				if (!offered(p, q)) {
					s.send(head(q, 4).b(1).str("Kh\u00f4ng th\u1ec3 nh\u1eadn nhi\u1ec7m v\u1ee5 n\u00e0y")); // cannot take it
					return;
				}
				p[q.idx] = TAKEN;
				detail(s, q);
				s.send(new GameServer.Msg(10161).str("Nh\u1eadn nhi\u1ec7m v\u1ee5: " + q.name)); // quest taken
				markers(s);
				return;
			case DECLINE:
				s.send(head(q, 3)); // the panel closes
				return;
			case FINISH:
				if (p[q.idx] != STEP_DONE && !(p[q.idx] == TAKEN && !q.needsVisit())) { // the harmless mistake: handing in too early
					s.send(head(q, 4).b(1).str("Ch\u01b0a xong: " + q.step)); // not done yet: the step
					return;
				}
				if (q.idx == 0) {
					reward(s, q, q.exp, 0);
				} else { // stage 2: the reward to choose
					s.send(head(q, 2).b(2).str("Nh\u1eadn " + q.exp + " kinh nghi\u1ec7m").b(REWARD_EXP).str("Nh\u1eadn " + q.exp / 2 + " kinh nghi\u1ec7m, HP t\u1ed1i \u0111a +20").b(REWARD_HP)); // N exp / N/2 exp and max HP +20
				}
				return;
			case REWARD_EXP: case REWARD_HP:
				if (p[q.idx] == STEP_DONE) reward(s, q, action == REWARD_EXP ? q.exp : q.exp / 2, action == REWARD_HP ? 20 : 0);
				return;
			case GO:
				goTo(s, q);
				return;
			case ABANDON: // the two-button question; its buttons send ABANDON_YES / ABANDON_NO
				s.send(head(q, 4).b(3).b(ABANDON_YES).str("H\u1ee7y").b(ABANDON_NO).str("Kh\u00f4ng").str("H\u1ee7y nhi\u1ec7m v\u1ee5 " + q.name + "?")); // abandon / no
				return;
			case ABANDON_YES:
				if (p[q.idx] == TAKEN || p[q.idx] == STEP_DONE) {
					p[q.idx] = NONE;
					s.send(new GameServer.Msg(10161).str("\u0110\u00e3 h\u1ee7y nhi\u1ec7m v\u1ee5: " + q.name)); // abandoned
					markers(s);
				}
				return;
			default: // ABANDON_NO: the question closes by itself
		}
	}

	static void reward(GameServer.Session s, Quest q, int exp, int hp) {
		GameServer.Role r = s.role;
		progress(r)[q.idx] = DONE;
		r.maxHp += hp;
		r.exp += exp;
		while (r.exp >= r.tier) { // level up
			r.exp -= r.tier;
			r.level++;
			r.tier = GameServer.expToNext(r.level);
		}
		s.send(new GameServer.Msg(10030).s(r.hp).s(r.maxHp).s(r.mp).s(r.maxMp).l(r.exp).l(r.tier).b(r.level));
		detail(s, q);
		s.send(new GameServer.Msg(10161).str("Ho\u00e0n th\u00e0nh " + q.name + ": +" + exp + " kinh nghi\u1ec7m" + (hp > 0 ? ", HP t\u1ed1i \u0111a +" + hp : ""))); // finished: +N exp
		markers(s);
	}

	/** 10200 towards the quest's next target: the step's place, or the NPC to hand it in to. */
	static void goTo(GameServer.Session s, Quest q) {
		int state = progress(s.role)[q.idx];
		if (state == TAKEN && q.needsVisit()) {
			path(s, q.stepMap, q.stepX, q.stepY);
		} else {
			GameServer.Npc n = npc(q.finisher);
			path(s, mapOf(q.finisher), n.x, (byte) (n.y + 1));
		}
	}

	/** 10160 [short, Str, Str, byte state, bool rewards, int exp, int money, byte n {Str item, short, short}, (rewards, state 2/4: byte n {Str, Str}; else byte type, Str task, byte n {byte, Str})]. */
	static void detail(GameServer.Session s, Quest q) {
		int state = progress(s.role)[q.idx];
		GameServer.Msg m = new GameServer.Msg(10160).s(q.id).str(q.name).str(q.text).b(state == DONE ? 2 : 1).z(true).i(q.exp).i(0).b(0);
		if (state == DONE) m.b(1).str(q.name).str(STATE_NAMES[DONE]);
		else m.b(1).str(q.step).b(1).b(state == STEP_DONE ? 1 : 0).str(q.step);
		s.send(m);
	}

	/** 10142 [byte n {short objId, byte state}] for all NPCs of the player's map: 1 a quest to take, 2 one in progress, 3 one to hand in, 5 none. */
	static void markers(GameServer.Session s) {
		GameServer.MapData map = GameServer.MAPS.get(s.role.mapId);
		int[] p = progress(s.role);
		GameServer.Msg m = new GameServer.Msg(10142).b(map.npcs.size());
		for (GameServer.Npc n : map.npcs) {
			int state = n.state;
			for (Quest q : QUESTS) {
				if (q.finisher == n.objId && (p[q.idx] == STEP_DONE || p[q.idx] == TAKEN && !q.needsVisit())) state = 3;
				else if (q.giver == n.objId && offered(p, q) && state != 3) state = 1;
				else if (q.giver == n.objId && p[q.idx] == TAKEN && state == 5) state = 2;
			}
			m.s(n.objId).b(state);
		}
		s.send(m);
	}

	/** The quest menu's list (10000 script list, kind 4): every quest the character may see, with view / walk there. */
	static void questList(GameServer.Session s) {
		int[] p = progress(s.role);
		List<String[]> rows = new ArrayList<>();
		for (Quest q : QUESTS) {
			if (p[q.idx] != NONE || offered(p, q)) rows.add(new String[] {q.name + " - " + STATE_NAMES[p[q.idx]], "7" + q.id, p[q.idx] == TAKEN || p[q.idx] == STEP_DONE ? "3" : "1"});
		}
		GameServer.Msg blob = new GameServer.Msg(0).b(0).b(1).b(4).str("Nhi\u1ec7m v\u1ee5").str("").str("Quay l\u1ea1i").b(2) // quests, back
				.str("Xem").str("S:510164").str("T\u00ecm \u0111\u01b0\u1eddng").str("S:510200").b(rows.size()); // view, walk there
		for (String[] r : rows) blob.str(r[0]).str(r[1]).i(Integer.parseInt(r[2]));
		s.send(new GameServer.Msg(10000).blob(blob.buf.toByteArray()));
	}
}
