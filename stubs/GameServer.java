/*
 * GameServer: stand-in for the PGUP game server, for development and tests. The game's own log-in and game
 * servers can't be had, so this one plays both (its 2003 reply points the client back at itself). It keeps a
 * small in-memory state (accounts, characters, maps with an exit, an NPC and a monster) and computes every reply
 * from that state and from what the client sent. Nothing is saved: a restart brings back the seeded state.
 *
 *   javac -d target/stubs stubs/*.java && java -cp target/stubs GameServer [port]   (default port 2005, 0 = any free port)
 *
 * The jobs past log-in and the map answer in their own files, stubs/*Jobs.java, each an Area listed in AREAS.
 *
 * It binds 127.0.0.1, prints "listening <port>" on stdout, then one line per frame received or sent.
 * Framing, both ways: [u16 total length incl. the 4-byte header][u16 type][payload], big-endian; strings are
 * DataOutput.writeUTF; byte[] blobs carry a length prefix whose width is BLOB_PREFIX below.
 * Seeded log-ins: demo1/12345 (characters "Long" and "Mai") and demo2/12345 (characters "Phung" with its diacritics and
 * "TieuPhong", whose old over-long name must be changed on entering play).
 * Non-ASCII text is written as unicode escapes, because the launcher reads the source in the platform charset.
 * Message layouts: see /work/shared/notes/jobs.md sections 0, 1 and J1-J8 (checked against PacketHandler,
 * GameScreen2, GameMap, WorldMap, PacketSender, GameFormScreen, ServerListScreen, LoginScreen).
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.imageio.ImageIO;

public class GameServer {
	/** Width in bytes of the length prefix in front of a byte[] blob: 4 = int, as the client's Packet.readBytes reads it (2 = u16). */
	static final int BLOB_PREFIX = 4;

	static final Object LOCK = new Object(); // every request is handled under this one lock
	static final Random RNG = new Random();
	static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
	static final Map<Long, Login> LOGINS = new HashMap<>();
	static final Map<Short, MapData> MAPS = new HashMap<>();
	static final List<Session> SESSIONS = new ArrayList<>();
	static final Map<String, byte[]> PNG_CACHE = new HashMap<>();
	static long nextRoleId = 1001;
	static short nextActorId = 101;
	static int nextGuest = 1;
	static Login lastQuick; // the newest quick log-in (2005)

	static final short START_MAP = 1;
	static final byte START_X = 10, START_Y = 15;
	static final int MAX_ROLES = 3;
	static final short[] TILE_IMAGES = {1, 2, 3}; // map/imgs ids: tile index 0 grass, 1 stone, 2 water
	static final int[] TILE_COLOURS = {0x4c9a3c, 0x8a8a8a, 0x3c6fc4}; // their colours
	/** Server list of the 2022 reply: {groupId, name, status} groups, each with {serverId, name, status} servers. Status 1..6, 6 = maintenance. */
	static final Object[][] GROUPS = {
		{1L, "C\u1ee5m Vi\u1ec7t Nam", 2, new Object[][] {{1L, "M\u00e1y ch\u1ee7 1", 2}, {2L, "M\u00e1y ch\u1ee7 2", 6}}}, // group "Vietnam", servers 1 and 2
		{2L, "C\u1ee5m Qu\u1ed1c t\u1ebf", 1, new Object[][] {{3L, "M\u00e1y ch\u1ee7 3", 1}}}, // group "International", server 3
	};

	/** A group of jobs in its own file: handle() answers the request types it knows and returns false for the others. */
	interface Area {
		boolean handle(Session s, int type, In in) throws IOException;

		/** A server-driven menu command "S:5<type>[&<tag><value>]*" sent in a 10000 [Str]; type is the number after "S:5". */
		default boolean command(Session s, int type, String cmd) throws IOException { return false; }

		/** The character in play stepped onto tile (role.x, role.y) of its loaded map (after 10020). */
		default void stepped(Session s) { }

		/** After the core's seed(): an area adds its NPCs, players and goods to the seeded world. */
		default void afterSeed() { }

		/** The NPC talk 10143 [short objId, byte option, Str] of a character standing near n; true when the area answered it. */
		default boolean talk(Session s, Npc n, byte option) throws IOException { return false; }

		/** The character in play entered the game (after the 10011 reply). */
		default void entered(Session s) { }
	}

	/** The job areas, asked in turn for a request type that the core does not handle. */
	static final Area[] AREAS = {
		new BattleJobs(),
		new PetJobs(),
		new ForgeJobs(),
		new EconomyJobs(),
		new CharacterJobs(),
		new SocialJobs(),
		new GuildJobs(),
		new SystemJobs(), new PaymentJobs(),
		new MapJobs(),
	};

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int wanted = args.length > 0 ? Integer.parseInt(args[0]) : 2005;
		if (ACCOUNTS.isEmpty()) seed(); // once: the test harness calls main again while another JVM holds the port
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted));
		System.out.println("listening " + server.getLocalPort());
		System.out.flush();
		while (true) {
			Socket socket = server.accept();
			new Thread(new Session(socket, server.getLocalPort()), "session").start();
		}
	}

	// ---------------------------------------------------------------- state

	static final class Account {
		String name;
		String password;
		boolean guest; // made by the quick log-in (2005): its first 10006 gives it an account name and password of its own
		final List<Role> roles = new ArrayList<>();
		Account(String name, String password) { this.name = name; this.password = password; }
	}

	static final class Role {
		long id = nextRoleId++;
		short actorId = nextActorId++;
		String name;
		final Account owner;
		byte cls, face, hair, body, clothes, level = 1;
		int hp = 120, maxHp = 120, mp = 60, maxMp = 60, exp, tier = expToNext(1); // tier: the exp the next level needs (the client divides by it)
		short mapId = START_MAP;
		byte x = START_X, y = START_Y;
		Session online;
		Role(Account owner, String name, int cls, int face, int hair, int body, int clothes) {
			this.owner = owner; this.name = name;
			this.cls = (byte) cls; this.face = (byte) face; this.hair = (byte) hair; this.body = (byte) body; this.clothes = (byte) clothes;
		}
	}

	/** A log-in ticket: 2022 or 2005 hands out (token, token2); 2003/2008/10013 present them again. */
	static final class Login {
		final Account account;
		final long token = RNG.nextLong() & Long.MAX_VALUE, token2 = RNG.nextLong() & Long.MAX_VALUE;
		boolean claimed;
		Login(Account account) { this.account = account; }
	}

	/** Exit `id` (the client's portal id) at (x, y) leads to (toX, toY) on map toMap. */
	static final class Exit {
		final byte id, x, y, toX, toY;
		final String name;
		final short toMap;
		Exit(int id, int x, int y, String name, int toMap, int toX, int toY) {
			this.id = (byte) id; this.x = (byte) x; this.y = (byte) y; this.name = name;
			this.toMap = (short) toMap; this.toX = (byte) toX; this.toY = (byte) toY;
		}
	}

	static final class Npc {
		final short objId, look;
		final byte x, y;
		byte state = 5; // 5 = no marker
		final String name, label, greeting;
		Npc(int objId, int look, int x, int y, String name, String label, String greeting) {
			this.objId = (short) objId; this.look = (short) look; this.x = (byte) x; this.y = (byte) y;
			this.name = name; this.label = label; this.greeting = greeting;
		}
	}

	static final class Monster {
		final short id, look;
		final byte x, y;
		final String name;
		Monster(int id, String name, int look, int x, int y) {
			this.id = (short) id; this.name = name; this.look = (short) look; this.x = (byte) x; this.y = (byte) y;
		}
	}

	static final class MapData {
		final short id;
		final String title;
		final int w, h;
		final byte[][] tile;        // [y][x] index into TILE_IMAGES
		final boolean[][] blocked;  // [y][x], sent as bit 7 of the tile flags
		final List<Exit> exits = new ArrayList<>();
		final List<Npc> npcs = new ArrayList<>();
		final List<Monster> monsters = new ArrayList<>();
		final List<short[]> scenery = new ArrayList<>(); // middle layer: {type (= map/scene id), pixelX, pixelY}

		MapData(int id, String title, int w, int h) {
			this.id = (short) id; this.title = title; this.w = w; this.h = h;
			tile = new byte[h][w];
			blocked = new boolean[h][w];
			fill(0, 0, w - 1, h - 1, 1, true); // a stone wall round a grass field
			fill(1, 1, w - 2, h - 2, 0, false);
			MAPS.put(this.id, this);
		}

		void fill(int x0, int y0, int x1, int y1, int tileIndex, boolean block) {
			for (int y = y0; y <= y1; y++) {
				for (int x = x0; x <= x1; x++) {
					tile[y][x] = (byte) tileIndex;
					blocked[y][x] = block;
				}
			}
		}

		boolean walkable(int x, int y) {
			return x >= 0 && y >= 0 && x < w && y < h && !blocked[y][x];
		}

		Exit exit(int portalId) {
			for (Exit e : exits) if (e.id == portalId) return e;
			return null;
		}

		Npc npc(int objId) {
			for (Npc n : npcs) if (n.objId == objId) return n;
			return null;
		}

		Monster monster(int id) {
			for (Monster m : monsters) if (m.id == id) return m;
			return null;
		}
	}

	static void seed() {
		Account a1 = new Account("demo1", "12345");
		a1.roles.add(new Role(a1, "Long", 1, 1, 0, 1, 1));
		a1.roles.add(new Role(a1, "Mai", 3, 0, 1, 2, 2));
		Role veteran = a1.roles.get(0);
		veteran.level = 3;
		veteran.exp = 450;
		veteran.tier = expToNext(3);
		Account a2 = new Account("demo2", "12345");
		a2.roles.add(new Role(a2, "Ph\u1ee5ng", 2, 0, 1, 2, 2));
		a2.roles.add(new Role(a2, "TieuPhong", 1, 1, 1, 1, 1)); // a name from before the 2-6 rule: entering play asks for a rename (10006)
		ACCOUNTS.put(a1.name, a1);
		ACCOUNTS.put(a2.name, a2);

		// 48x30 tiles: larger than the 640x360 view (the client's camera assumes the map covers the screen)
		MapData village = new MapData(1, "L\u00e0ng T\u00e2n Th\u1ee7", 48, 30); // "Newbie Village"
		village.fill(20, 8, 25, 12, 2, true); // a pond
		village.scenery.add(new short[] {1, 160, 96}); // a house, scene image 1
		village.exits.add(new Exit(1, 46, 15, "Ngo\u1ea1i \u00f4", 2, 3, 15));
		village.npcs.add(new Npc(1, 4002, 14, 12, "Tr\u01b0\u1edfng l\u00e0ng", "", "Ch\u00e0o m\u1eebng \u0111\u1ebfn L\u00e0ng T\u00e2n Th\u1ee7!")); // village elder: "welcome"
		village.monsters.add(new Monster(5001, "S\u00f3i hoang", 4002, 30, 20)); // wild wolf

		MapData field = new MapData(2, "Ngo\u1ea1i \u00f4", 48, 30); // "Outskirts"
		field.fill(10, 20, 16, 24, 1, true); // rocks
		field.exits.add(new Exit(2, 1, 15, "L\u00e0ng T\u00e2n Th\u1ee7", 1, 44, 15));
		field.monsters.add(new Monster(5002, "Heo r\u1eebng", 4002, 25, 10)); // wild boar

		new MapData(10001, "", 48, 30); // backdrops of the character screen (GameScreen2.initMaps)
		new MapData(10002, "", 48, 30);
		for (Area area : AREAS) area.afterSeed();
	}

	/** The exp a character of `level` needs for the next level (10011/10030 `tier`, never 0: the client's exp bar divides by it). */
	static int expToNext(int level) {
		return 100 * level * (level + 1);
	}

	static Role findRoleByName(String name) {
		for (Account a : ACCOUNTS.values()) for (Role r : a.roles) if (r.name.equalsIgnoreCase(name)) return r;
		return null;
	}

	static boolean validRoleName(String s) {
		return s.length() >= 2 && s.length() <= 6;
	}

	static boolean validCredential(String s) {
		return s.length() >= 4 && s.length() <= 12 && s.indexOf('_') < 0;
	}

	// ---------------------------------------------------------------- wire

	/** An outgoing message; the setters append DataOutput fields. */
	static final class Msg {
		interface Field { void put() throws IOException; }
		final int type;
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(buf);

		Msg(int type) { this.type = type; }

		Msg put(Field f) {
			try { f.put(); } catch (IOException e) { throw new UncheckedIOException(e); }
			return this;
		}

		Msg b(int v) { return put(() -> out.writeByte(v)); }
		Msg s(int v) { return put(() -> out.writeShort(v)); }
		Msg i(int v) { return put(() -> out.writeInt(v)); }
		Msg l(long v) { return put(() -> out.writeLong(v)); }
		Msg z(boolean v) { return put(() -> out.writeBoolean(v)); }
		Msg str(String v) { return put(() -> out.writeUTF(v == null ? "" : v)); }

		/** A length-prefixed byte[] blob; the prefix width is BLOB_PREFIX. */
		Msg blob(byte[] v) {
			return put(() -> {
				if (BLOB_PREFIX == 2) out.writeShort(v.length); else out.writeInt(v.length);
				out.write(v);
			});
		}

		byte[] frame() {
			byte[] payload = buf.toByteArray();
			int total = payload.length + 4;
			if (total > 0xFFFF) throw new IllegalStateException("message " + type + " too long: " + total);
			byte[] f = new byte[total];
			f[0] = (byte) (total >>> 8); f[1] = (byte) total;
			f[2] = (byte) (type >>> 8); f[3] = (byte) type;
			System.arraycopy(payload, 0, f, 4, payload.length);
			return f;
		}
	}

	/** An incoming payload. Fields past the end read as EOFException, except the *Or variants, which give a default. */
	static final class In {
		final DataInputStream in;
		In(byte[] payload) { in = new DataInputStream(new ByteArrayInputStream(payload)); }
		boolean more() throws IOException { return in.available() > 0; }
		byte b() throws IOException { return in.readByte(); }
		short s() throws IOException { return in.readShort(); }
		long l() throws IOException { return in.readLong(); }
		String str() throws IOException { return in.readUTF(); }
		byte bOr(int def) throws IOException { return more() ? in.readByte() : (byte) def; }
		short[] shortList() throws IOException {
			short[] ids = new short[b() & 0xFF];
			for (int i = 0; i < ids.length; i++) ids[i] = s();
			return ids;
		}
	}

	/** A tiny PNG made in memory: kind "tile", "scene" or "icon", coloured from the id. */
	static byte[] png(String kind, int id) {
		String key = kind + id;
		byte[] cached = PNG_CACHE.get(key);
		if (cached != null) return cached;
		int size = kind.equals("scene") ? 48 : 16;
		Color base = kind.equals("tile") && id >= 1 && id <= 3 ? new Color(TILE_COLOURS[id - 1])
				: kind.equals("scene") ? new Color(0x8b5a2b) : Color.getHSBColor((id * 37 % 360) / 360f, 0.6f, 0.85f);
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(base);
		g.fillRect(0, 0, size, size);
		g.setColor(base.darker());
		if (kind.equals("scene")) {
			g.fillPolygon(new int[] {0, size / 2, size}, new int[] {size / 2, 0, size / 2}, 3); // a roof
		} else {
			g.drawRect(0, 0, size - 1, size - 1);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
		PNG_CACHE.put(key, out.toByteArray());
		return out.toByteArray();
	}

	/** The minimap of 10053: the map's 16-pixel tiles drawn at a tenth of their size, in the tile colours. */
	static byte[] minimapPng(MapData map) {
		BufferedImage img = new BufferedImage(map.w * 16 / 10, map.h * 16 / 10, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, TILE_COLOURS[map.tile[y * 10 / 16][x * 10 / 16]]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- one client connection

	static final class Session implements Runnable {
		static int counter;
		final Socket socket;
		final int port, no;
		DataOutputStream out;
		Account account;
		Role role;           // the character in play, after 10011
		boolean mapReady;    // the client has the whole current map (its 10053 was answered)
		final Set<Short> downloaded = new HashSet<>(); // maps this client finished (10053), also those it preloads next to an exit: it reuses them
		byte[] keyBytes = {0, 0};

		Session(Socket socket, int port) {
			this.socket = socket; this.port = port;
			synchronized (LOCK) {
				no = ++counter;
			}
		}

		public void run() {
			log("connected from " + socket.getRemoteSocketAddress());
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				synchronized (LOCK) {
					SESSIONS.add(this);
				}
				while (true) {
					int total = in.readUnsignedShort();
					int type = in.readUnsignedShort();
					if (total < 4) throw new IOException("bad frame length " + total);
					byte[] payload = new byte[total - 4];
					in.readFully(payload);
					log("<- " + type + " (" + payload.length + " bytes)");
					synchronized (LOCK) {
						try {
							handle(type, new In(payload));
						} catch (EOFException e) {
							log("   message " + type + " is shorter than expected");
							warn("Y\u00eau c\u1ea7u " + type + " thi\u1ebfu d\u1eef li\u1ec7u"); // request N lacks data
						}
					}
				}
			} catch (IOException e) {
				log("closed (" + e.getClass().getSimpleName() + ")");
			} finally {
				synchronized (LOCK) {
					leaveGame();
					SESSIONS.remove(this);
				}
				close();
			}
		}

		void log(String text) { System.out.println("[" + no + "] " + text); }

		void close() {
			try { socket.close(); } catch (IOException ignored) { }
		}

		void send(Msg m) {
			byte[] frame = m.frame();
			synchronized (this) {
				try {
					out.write(frame);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
			log("-> " + m.type + " (" + (frame.length - 4) + " bytes)");
		}

		void warn(String text) { send(new Msg(10001).b(0).str(text)); }
		void box(String text) { send(new Msg(2009).str(text).z(false)); }

		String host() { return socket.getLocalAddress().getHostAddress(); }

		void handle(int type, In in) throws IOException {
			switch (type) {
				case 2022: login(in); break;
				case 2023: register(in); break;
				case 2005: quickLogin(); break;
				case 2004: changePassword(in); break;
				case 10006: rename(in); break;
				case 2003: pickServer(in); break;
				case 2008: { // [long token, long token2] on the game connection
					Login t = LOGINS.get(in.l());
					if (t == null || t.token2 != in.l()) {
						box("Phi\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i!"); // invalid session, log in again
						break;
					}
					claim(t);
					sendRoleList();
					break;
				}
				case 10013: { // [long token]
					Login t = in.more() ? LOGINS.get(in.l()) : null;
					if (t != null) claim(t);
					if (needAccount()) sendRoleList();
					break;
				}
				case 10010: createRole(in); break;
				case 10012: deleteRole(in); break;
				case 10011: enterGame(in); break;
				case 10016: case 10469: leaveGame(); break; // back to the character list / exit the game
				case 10031: sendMenus(); break; // [long flags]
				case 10049: case 10042: case 10044: case 10045: case 10046: case 10048:
				case 10201: case 10140: case 10053: case 10207: mapPart(type, in.s()); break;
				case 10041: sendImages(10041, "tile", in.shortList()); break;
				case 10051: sendImages(10051, "icon", in.shortList()); break;
				case 10050: sendImages(10050, "scene", in.shortList()); break;
				case 10142: npcStates(); break;
				case 10143: talk(in); break;
				case 10020: walk(in.b(), in.b()); break;
				case 10202: portal(in.b()); break;
				case 10206: in.b(); transfer(in.s(), in.b(), in.b()); break; // [byte 0, short mapId, byte x, byte y]
				case 10025: case 10026: describe(in.s()); break;
				case 10000: { // [Str command] from a server-driven menu
					String cmd = in.str();
					int end = cmd.indexOf('&');
					int cmdType = cmd.startsWith("S:5") ? Integer.parseInt(cmd.substring(3, end < 0 ? cmd.length() : end)) : -1;
					for (Area area : AREAS) {
						if (area.command(this, cmdType, cmd)) return;
					}
					warn("M\u00e1y ch\u1ee7 th\u1eed ch\u01b0a h\u1ed7 tr\u1ee3 l\u1ec7nh " + cmd); // the stand-in does not support command X yet
					break;
				}
				case 10470: keyBytes = new byte[] {in.b(), in.b()}; break; // [byte, byte] settings
				case 65533: // keep-alive []
				case 10037: // client info
				case 10478: // [Str account]
					break;
				default:
					for (Area area : AREAS) {
						in.in.reset(); // from the start for each area: one that declines may have read some of it (10224/10236 are asked of several)
						if (area.handle(this, type, in)) return;
					}
					warn("M\u00e1y ch\u1ee7 th\u1eed ch\u01b0a x\u1eed l\u00fd y\u00eau c\u1ea7u " + type); // the stand-in does not handle request N yet
			}
		}

		// ------------------------------------------------------------ J1-J4: accounts, log-in, server list

		/** 2022 [Str acc, Str pw, Str "0", byte 0, bool false, Str version, bool first] -> 2022 server list, or 2009 box. */
		void login(In in) throws IOException {
			String name = in.str().trim(), pw = in.str().trim();
			Account a = ACCOUNTS.get(name);
			if (a == null) {
				box("T\u00e0i kho\u1ea3n " + name + " kh\u00f4ng t\u1ed3n t\u1ea1i!"); // account does not exist
				return;
			}
			if (!a.password.equals(pw)) {
				box("M\u1eadt kh\u1ea9u kh\u00f4ng \u0111\u00fang!"); // wrong password
				return;
			}
			account = a;
			Login t = issue(a);
			Msg m = new Msg(2022).l(t.token).str("Ch\u00e0o m\u1eebng " + a.name).l(t.token2).b(GROUPS.length); // "welcome"
			for (Object[] g : GROUPS) {
				Object[][] servers = (Object[][]) g[3];
				m.l((Long) g[0]).str((String) g[1]).b((Integer) g[2]).b(servers.length);
				for (Object[] s : servers) m.l((Long) s[0]).str((String) s[1]).b((Integer) s[2]);
			}
			send(m);
		}

		Login issue(Account a) {
			Login t = new Login(a);
			LOGINS.put(t.token, t);
			return t;
		}

		void claim(Login t) {
			t.claimed = true;
			if (account != t.account) leaveGame();
			account = t.account;
		}

		/**
		 * The quick log-in reconnects without a 2008, so a connection that asks for game data before it has an
		 * account takes the newest unclaimed quick log-in.
		 */
		boolean needAccount() {
			if (account == null && lastQuick != null && !lastQuick.claimed) claim(lastQuick);
			if (account == null) box("Ch\u01b0a \u0111\u0103ng nh\u1eadp!"); // not logged in
			return account != null;
		}

		/** 2023 [Str acc, Str pw, Str "0", Str name, Str imei, byte 1, Str version, Str session] -> 2023 [byte ok]. */
		void register(In in) throws IOException {
			String name = in.str().trim(), pw = in.str().trim();
			String problem = !validCredential(name) ? "\u0110\u1ed9 d\u00e0i t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 4-12 k\u00ed t\u1ef1." // account length 4-12
					: !validCredential(pw) ? "M\u1eadt kh\u1ea9u ph\u1ea3i 4-12 k\u00ed t\u1ef1, kh\u00f4ng c\u00f3 d\u1ea5u g\u1ea1ch d\u01b0\u1edbi." // password 4-12, no "_"
					: ACCOUNTS.containsKey(name) ? "T\u00e0i kho\u1ea3n " + name + " \u0111\u00e3 t\u1ed3n t\u1ea1i!" : null; // account exists
			if (problem != null) {
				warn(problem);
				send(new Msg(2023).b(0));
				return;
			}
			ACCOUNTS.put(name, new Account(name, pw));
			send(new Msg(2023).b(1));
		}

		/** 2005 [] -> 2005 [byte 1, long token, Str acc, Str pw, Str host, int port, long keyA, long keyB] for a new guest account. */
		void quickLogin() {
			String name;
			do {
				name = String.format("khach%04d", nextGuest++);
			} while (ACCOUNTS.containsKey(name));
			Account a = new Account(name, String.format("%06d", RNG.nextInt(1000000)));
			a.guest = true;
			ACCOUNTS.put(name, a);
			Login t = lastQuick = issue(a);
			send(new Msg(2005).b(1).l(t.token).str(a.name).str(a.password).str(host()).i(port).l(RNG.nextLong()).l(RNG.nextLong()));
		}

		/** 2004 [Str acc, Str old, Str new] -> 2004 [bool ok, Str msg, (ok: Str new)]. */
		void changePassword(In in) throws IOException {
			String name = in.str().trim(), old = in.str().trim(), pw = in.str().trim();
			Account a = ACCOUNTS.get(name);
			String problem = a == null ? "T\u00e0i kho\u1ea3n " + name + " kh\u00f4ng t\u1ed3n t\u1ea1i!"
					: !a.password.equals(old) ? "M\u1eadt kh\u1ea9u c\u0169 kh\u00f4ng \u0111\u00fang!" // old password wrong
					: !validCredential(pw) ? "M\u1eadt kh\u1ea9u ph\u1ea3i 4-12 k\u00ed t\u1ef1, kh\u00f4ng c\u00f3 d\u1ea5u g\u1ea1ch d\u01b0\u1edbi."
					: pw.equals(old) ? "M\u1eadt kh\u1ea9u m\u1edbi v\u00e0 m\u1eadt kh\u1ea9u c\u0169 tr\u00f9ng h\u1ee3p." : null; // new equals old
			if (problem != null) {
				send(new Msg(2004).z(false).str(problem));
				return;
			}
			a.password = pw;
			send(new Msg(2004).z(true).str("\u0110\u1ed5i m\u1eadt kh\u1ea9u th\u00e0nh c\u00f4ng!").str(pw)); // password changed
		}

		/**
		 * Entering play (10011) with a guest account or a name outside today's 2-6 characters (an old character), the server
		 * asks for a rename: 10006 [false, Str why]; the client's dialog 15 opens form 15, which sends 10006 [acc, pw, newName].
		 */
		void askRename(Role r) {
			if (r.owner.guest) send(new Msg(10006).z(false).str("T\u00e0i kho\u1ea3n kh\u00e1ch: h\u00e3y \u0111\u1eb7t t\u00e0i kho\u1ea3n, m\u1eadt kh\u1ea9u v\u00e0 t\u00ean nh\u00e2n v\u1eadt c\u1ee7a b\u1ea1n!")); // guest account: choose your account, password and character name
			else if (!validRoleName(r.name)) send(new Msg(10006).z(false).str("T\u00ean " + r.name + " kh\u00f4ng c\u00f2n h\u1ee3p l\u1ec7 (2-6 k\u00ed t\u1ef1), h\u00e3y \u0111\u1ed5i t\u00ean!")); // name no longer valid, rename
		}

		/**
		 * 10006 [Str acc, Str pw, Str newName] -> 10006 [bool ok; !ok: Str msg; ok: Str acc, Str pw, Str name]. It renames the
		 * character in play (else the account's first). A guest account takes acc/pw as its new log-in; any other account must give its own.
		 */
		void rename(In in) throws IOException {
			String name = in.str().trim(), pw = in.str().trim(), newName = in.str().trim();
			Account a = role != null ? role.owner : account, other = ACCOUNTS.get(name);
			Role r = role != null ? role : a == null || a.roles.isEmpty() ? null : a.roles.get(0);
			String problem = a == null ? "Ch\u01b0a \u0111\u0103ng nh\u1eadp!" // not logged in
					: !a.guest && (!a.name.equals(name) || !a.password.equals(pw)) ? "Sai t\u00e0i kho\u1ea3n ho\u1eb7c m\u1eadt kh\u1ea9u!" // wrong account or password
					: a.guest && !validCredential(name) ? "\u0110\u1ed9 d\u00e0i t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 th\u1ec3 4-12 k\u00ed t\u1ef1." // account length 4-12
					: a.guest && other != null && other != a ? "T\u00e0i kho\u1ea3n " + name + " \u0111\u00e3 t\u1ed3n t\u1ea1i!" // account exists
					: !validCredential(pw) ? "M\u1eadt kh\u1ea9u ph\u1ea3i 4-12 k\u00ed t\u1ef1, kh\u00f4ng c\u00f3 d\u1ea5u g\u1ea1ch d\u01b0\u1edbi."
					: r == null ? "T\u00e0i kho\u1ea3n ch\u01b0a c\u00f3 nh\u00e2n v\u1eadt!" // the account has no character
					: !validRoleName(newName) ? "\u0110\u1ed9 d\u00e0i nickname ch\u1ec9 c\u00f3 th\u1ec3 2-6 k\u00ed t\u1ef1."
					: findRoleByName(newName) != null && findRoleByName(newName) != r ? "T\u00ean " + newName + " \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi d\u00f9ng!" : null; // name taken
			if (problem != null) {
				send(new Msg(10006).z(false).str(problem));
				return;
			}
			if (a.guest) {
				ACCOUNTS.remove(a.name);
				a.name = name;
				a.password = pw;
				a.guest = false;
				ACCOUNTS.put(name, a);
			}
			r.name = newName;
			send(new Msg(10006).z(true).str(a.name).str(a.password).str(newName));
			if (r.online != null && r.online.mapReady) {
				for (Session s : sameMap(r.online, true)) s.send(new Msg(10039).s(r.actorId).str(newName));
			}
		}

		/** 2003 [long serverId, long token, long token2] -> 2003 [Str host, int port]: this server again. */
		void pickServer(In in) throws IOException {
			long serverId = in.l();
			Login t = LOGINS.get(in.l());
			if (t == null || t.token2 != in.l()) {
				box("Phi\u00ean \u0111\u0103ng nh\u1eadp kh\u00f4ng h\u1ee3p l\u1ec7, h\u00e3y \u0111\u0103ng nh\u1eadp l\u1ea1i!");
				return;
			}
			for (Object[] g : GROUPS) {
				for (Object[] s : (Object[][]) g[3]) {
					if ((Long) s[0] == serverId) {
						if ((Integer) s[2] == 6) {
							warn("Hi\u1ec7n t\u1ea1i \u0111ang b\u1ea3o d\u01b0\u1ee1ng c\u1ee5m server"); // server under maintenance
						} else {
							send(new Msg(2003).str(host()).i(port));
						}
						return;
					}
				}
			}
			warn("M\u00e1y ch\u1ee7 " + serverId + " kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such server
		}

		// ------------------------------------------------------------ J5: characters

		/** 10013 [byte n {long id, byte level, byte class, byte face, byte hair, byte body, Str name, byte clothes, Str account}]. */
		void sendRoleList() {
			Msg m = new Msg(10013).b(account.roles.size());
			for (Role r : account.roles) {
				m.l(r.id).b(r.level).b(r.cls).b(r.face).b(r.hair).b(r.body).str(r.name).b(r.clothes).str(account.name);
			}
			send(m);
		}

		/** 10010 [Str name, (byte class, face, hair, body, clothes)] -> 10010 [byte ok, (long roleId)]. */
		void createRole(In in) throws IOException {
			if (!needAccount()) return;
			String name = in.str().trim();
			int cls = in.bOr(1), face = in.bOr(0), hair = in.bOr(0), body = in.bOr(0), clothes = in.bOr(0);
			String problem = !validRoleName(name) ? "\u0110\u1ed9 d\u00e0i nickname ch\u1ec9 c\u00f3 th\u1ec3 2-6 k\u00ed t\u1ef1."
					: findRoleByName(name) != null ? "T\u00ean " + name + " \u0111\u00e3 c\u00f3 ng\u01b0\u1eddi d\u00f9ng!"
					: account.roles.size() >= MAX_ROLES ? "M\u1ed7i t\u00e0i kho\u1ea3n ch\u1ec9 c\u00f3 " + MAX_ROLES + " nh\u00e2n v\u1eadt!" : null; // at most N characters
			if (problem != null) {
				warn(problem);
				send(new Msg(10010).b(0));
				return;
			}
			Role r = new Role(account, name, cls, face, hair, body, clothes);
			account.roles.add(r);
			send(new Msg(10010).b(1).l(r.id));
		}

		/** 10012 [long roleId] -> 10012 [byte ok]. */
		void deleteRole(In in) throws IOException {
			if (!needAccount()) return;
			Role r = ownRole(in.l());
			boolean ok = r != null && r.online == null;
			if (ok) account.roles.remove(r);
			send(new Msg(10012).b(ok ? 1 : 0));
		}

		Role ownRole(long id) {
			for (Role r : account.roles) if (r.id == id) return r;
			return null;
		}

		/** 10011 [long roleId, bool] -> 10011 player data; the client then loads the map. */
		void enterGame(In in) throws IOException {
			if (!needAccount()) return;
			Role r = ownRole(in.l());
			if (r == null) {
				warn("Nh\u00e2n v\u1eadt kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such character
				return;
			}
			leaveGame();
			if (r.online != null) { // the character is in play elsewhere: that connection loses it
				Session old = r.online;
				old.leaveGame();
				old.warn("Nh\u00e2n v\u1eadt \u0111\u00e3 \u0111\u0103ng nh\u1eadp \u1edf n\u01a1i kh\u00e1c"); // logged in elsewhere
				old.close();
			}
			if (!MAPS.containsKey(r.mapId) || r.mapId >= 10001) {
				r.mapId = START_MAP; r.x = START_X; r.y = START_Y;
			}
			role = r;
			r.online = this;
			mapReady = false;
			send(new Msg(10011).l(r.id).s(r.actorId).b(r.cls).b(r.face).b(r.hair).b(r.body).b(r.clothes).str(r.name)
					.b(r.level).i(r.hp).i(r.maxHp).i(r.mp).i(r.maxMp).i(r.exp).i(r.tier).s(r.mapId).b(r.x).b(r.y)
					.s(0).str("").str("").s(0).b(0)); // titleId, title, guild, skill target id and type
			sendMenus(); // the main menu's groups come with the character: the client's menu reads them when it opens
			askRename(r);
			for (Area area : AREAS) area.entered(this);
		}

		/** The character leaves play (10016, 10469, a lost connection or another log-in): the others see it go. */
		void leaveGame() {
			if (role == null) return;
			hideFromMap();
			role.online = null;
			role = null;
		}

		void hideFromMap() {
			if (role != null && mapReady) {
				for (Session s : sameMap(this, false)) {
					s.send(new Msg(10021).b(0).b(1).s(role.actorId));
					s.send(new Msg(10023).s(role.actorId));
				}
			}
			mapReady = false;
		}

		/** The other connections whose characters stand, loaded, on the same map as `who`'s (plus `who` itself if asked). */
		List<Session> sameMap(Session who, boolean withSelf) {
			List<Session> list = new ArrayList<>();
			for (Session s : SESSIONS) {
				if ((s != who || withSelf) && s.role != null && s.mapReady && s.role.mapId == who.role.mapId) list.add(s);
			}
			return list;
		}

		// ------------------------------------------------------------ menus

		/**
		 * 10031 [long flags] -> 10000 menu section 1 (main menu groups) and section 2 (page 2). Section 1 groups, in the order
		 * the client indexes keys[0][group]: 0 character (the client's own defaults, StringTable.loadDefaults), 1 stand-ins,
		 * 2 pets, 3 mail, 4 social (rankings), 5 guild, 6 master/apprentice, 7 map, 8 system (9 tabs of SettingsScreen and a last "Quay lai" that PlayerMenu leaves out; it runs
		 * entry 7), 9 shop, 10 team, 11 quests. Section 2: mall, VIP, events. Only the layout is known: titles and commands
		 * are placeholders ("" = no server command; S: commands get the stand-in's "not supported" toast for now).
		 */
		void sendMenus() {
			String[][][] page1 = {
				{{"Nh\u00e2n v\u1eadt"}, {"thu x\u1ebfp", "S:510014"}, {"t\u00e0i s\u1ea3n", "S:510032"}, {"th\u00f4ng tin", "S:510038"}, {"ba l\u00f4", "S:510220"},
					{"k\u1ef9 n\u0103ng", "S:510300"}, {"t\u00ecnh tr\u1ea1ng", "S:510463"}, {"ti\u00eau \u0111\u1ec1", "S:510460"}, {"s\u1ea3n xu\u1ea5t", "S:510420"},
					{"cu\u1ed9c s\u1ed1ng", "S:510500&11"}, {"th\u00e0nh t\u00edch", "S:510464"}},
				{{"PET"}, {"PET", "S:510102"}, {"Ch\u1ee3 th\u1ebf th\u00e2n", "S:511104"}, {"Th\u00fa c\u01b0\u1ee1i", "S:510547"}, {"Th\u1ebf th\u00e2n c\u1ee7a t\u00f4i", "S:511112"}}, // screen 93: tabs 0 and 2 show 10000 lists
				{{"Th\u00fa c\u01b0ng"}, {"Th\u00fa c\u01b0ng", ""}},
				{{"Th\u01b0"}, {"H\u1ed9p th\u01b0", "S:510091"}, {"Vi\u1ebft th\u01b0", "L:590"}}, // SocialJobs: inbox list, compose (screen 90)
				{{"X\u00e3 giao"}, {"H\u1ea3o h\u1eefu", "S:510108"}, {"S\u1ed5 \u0111en", "S:510184"}, {"B\u1ea3ng bang", "S:510735"}, {"Quanh \u0111\u00e2y", "G:11"}, {"X\u1ebfp h\u1ea1ng", "S:510467"}}, // screen 92: tabs 0-3 lists, 4 rankings
				{{"Bang h\u1ed9i"}, {"Th\u00f4ng tin", "S:510704"}, {"\u0110\u01a1n xin", "S:510705"}, {"Th\u00e0nh vi\u00ean", "S:510708"}, {"S\u1ef1 ki\u1ec7n", "S:510726"}, {"Qu\u1ea3n l\u00fd", "S:510700"}}, // GuildJobs, screen 95
				{{"S\u01b0 \u0111\u1ed3"}, {"S\u01b0 ph\u1ee5", "S:510600"}, {"\u0110\u1ed3 \u0111\u1ec7", "S:510601"}}, // screen 89: master, apprentices
				{{"B\u1ea3n \u0111\u1ed3"}, {"Khu v\u1ef1c", "G:16"}, {"B\u1ea3n \u0111\u1ed3 th\u1ebf gi\u1edbi", "S:510204"}}, // screen 78: tab 0 the in-map list, tab 1 the world map (MapJobs)
				{{"H\u1ec7 th\u1ed1ng"}, {"\u00c2m thanh", ""}, {"Hi\u1ec3n th\u1ecb", ""}, {"Li\u00ean h\u1ec7 GM", ""}, {"Thi\u1ebft l\u1eadp game", ""}, {"\u0110\u1ed5i nh\u00e2n v\u1eadt", ""},
					{"Tr\u1edf v\u1ec1", ""}, {"L\u01b0u l\u01b0\u1ee3ng", ""}, {"Tr\u1ee3 gi\u00fap", "S:510007"}, {"Tho\u00e1t game", ""},
					{"Quay l\u1ea1i", "Quay l\u1ea1i"}}, // PlayerMenu shows all but this last one as SettingsScreen's 9 tabs
				{{"C\u1eeda h\u00e0ng"}, {"C\u1eeda h\u00e0ng", ""}},
				{{"\u0110\u1ed9i ng\u0169"}, {"\u0110\u1ed9i ng\u0169", "S:510122"}, {"Quanh \u0111\u00e2y", "G:11"}}, // screen 91: the team list, nearby players
				{{"Nhi\u1ec7m v\u1ee5"}, {"Nhi\u1ec7m v\u1ee5", "S:510162"}, {"T\u00ecm \u0111\u01b0\u1eddng", "S:510200"}}, // screen 94: tab 0 the quest list, tab 1 walks to the quest target (MapJobs)
			};
			String[][][] page2 = {
				{{"Th\u01b0\u01a1ng th\u00e0nh"}, {"D\u01b0\u1ee3c ph\u1ea9m", "S:510267&10"}, {"Trang b\u1ecb", "S:510267&11"}, {"\u0110\u1eb7c bi\u1ec7t", "S:510267&12"}}, // mall tabs (SystemJobs)
				{{"VIP"}, {"VIP", "S:510276"}},
				{{"Ho\u1ea1t \u0111\u1ed9ng"}, {"S\u1ef1 ki\u1ec7n", "S:510850"}, {"\u0110\u00e3 tham gia", "S:510853"}}, // screen 114: events, joined today
			};
			send(new Msg(10000).blob(menuSection(1, page1)));
			send(new Msg(10000).blob(menuSection(2, page2)));
		}

		/** Blob [byte section, byte n {byte, UTF title, UTF, UTF, byte m {UTF label, UTF cmd}, byte}] (StringTable.readSection). */
		byte[] menuSection(int section, String[][][] groups) {
			Msg blob = new Msg(0).b(section).b(groups.length);
			for (int g = 0; g < groups.length; g++) {
				blob.b(g).str(groups[g][0][0]).str("").str("").b(groups[g].length - 1);
				for (int t = 1; t < groups[g].length; t++) blob.str(groups[g][t][0]).str(groups[g][t][1]);
				blob.b(0);
			}
			return blob.buf.toByteArray();
		}

		// ------------------------------------------------------------ J7: maps and images

		/** One step of the map download chain; every reply ends with the map id (2 bytes). */
		void mapPart(int type, short mapId) {
			MapData map = MAPS.get(mapId);
			if (map == null) {
				warn("B\u1ea3n \u0111\u1ed3 " + mapId + " kh\u00f4ng t\u1ed3n t\u1ea1i!"); // no such map
				return;
			}
			Msg m = new Msg(type);
			switch (type) {
				case 10049: { // [bytes u16 image ids]
					Msg ids = new Msg(0);
					for (short id : TILE_IMAGES) ids.s(id);
					m.blob(ids.buf.toByteArray());
					break;
				}
				case 10042: // [short, Str title, byte w, byte h, column-major w*h {byte flags, byte tile}]
					m.s(map.id).str(map.title).b(map.w).b(map.h);
					for (int x = 0; x < map.w; x++) for (int y = 0; y < map.h; y++) m.b(map.blocked[y][x] ? 0x80 : 0).b(map.tile[y][x]);
					break;
				case 10044: case 10046: case 10048: // bottom, top and sprite layers: [u8 n {short type, short x, short y}]
					m.b(0);
					break;
				case 10045: // middle layer
					m.b(map.scenery.size());
					for (short[] o : map.scenery) m.s(o[0]).s(o[1]).s(o[2]);
					break;
				case 10201: // [byte n {byte portalId, byte x, byte y, Str name, short targetMap}, byte n {Str monster, byte x, byte y}]
					m.b(map.exits.size());
					for (Exit e : map.exits) m.b(e.id).b(e.x).b(e.y).str(e.name).s(e.toMap);
					m.b(map.monsters.size());
					for (Monster mo : map.monsters) m.str(mo.name).b(mo.x).b(mo.y);
					break;
				case 10140: // [byte n, n x {short objId, Str name, short look, byte x, byte y, Str label, byte type, byte facing, short, byte dir, Str greeting}]
					m.b(map.npcs.size());
					for (Npc n : map.npcs) m.s(n.objId).str(n.name).s(n.look).b(n.x).b(n.y).str(n.label).b(0).b(0).s(0).b(0).str(n.greeting);
					break;
				case 10053: // [bytes]: the minimap, a PNG at 1/10 of the map's pixels (WorldMap.zoomFactor)
					m.blob(minimapPng(map));
					break;
				default: // 10207 [Str title]
					m.str(map.title);
			}
			send(m.s(mapId));
			if (type == 10053) downloaded.add(mapId);
			if (type == 10053 && role != null && role.mapId == mapId && !mapReady) showMap();
		}

		/** The client has the map: show it the monsters and the other players there, and show this player to them. */
		void showMap() {
			mapReady = true;
			MapData map = MAPS.get(role.mapId);
			List<Session> others = sameMap(this, false);
			Msg monsters = new Msg(10240).b(map.monsters.size());
			for (Monster mo : map.monsters) monsters.s(mo.id).str(mo.name).b(1).s(mo.look).s(0).b(mo.x).b(mo.y);
			send(monsters);
			Msg details = new Msg(10022).b(others.size());
			for (Session s : others) details(details, s.role);
			send(details);
			Msg inView = new Msg(10021).b(map.monsters.size() + others.size());
			for (Monster mo : map.monsters) inView.s(mo.id).b(mo.x).b(mo.y).z(true);
			for (Session s : others) inView.s(s.role.actorId).b(s.role.x).b(s.role.y).z(true);
			send(inView.b(0));
			for (Session s : others) {
				s.send(details(new Msg(10022).b(1), role));
				s.send(new Msg(10021).b(1).s(role.actorId).b(role.x).b(role.y).z(true).b(0));
			}
		}

		/** One 10022 record: {long uid, short id, Str name, byte face, byte class, byte hair, byte body, byte clothes, short titleId, Str title, Str guild, short, byte, int speed, byte x, byte y}. */
		Msg details(Msg m, Role r) {
			return m.l(r.id).s(r.actorId).str(r.name).b(r.face).b(r.cls).b(r.hair).b(r.body).b(r.clothes)
					.s(0).str("").str("").s(0).b(0).i(0).b(r.x).b(r.y);
		}

		/** 10025/10026 [short id]: an actor the client does not know yet. */
		void describe(short id) {
			if (role == null) return;
			for (Session s : sameMap(this, false)) {
				if (s.role.actorId == id) {
					send(details(new Msg(10022).b(1), s.role));
					send(new Msg(10021).b(1).s(id).b(s.role.x).b(s.role.y).z(true).b(0));
					return;
				}
			}
			Monster mo = MAPS.get(role.mapId).monster(id);
			if (mo != null) {
				send(new Msg(10240).b(1).s(mo.id).str(mo.name).b(1).s(mo.look).s(0).b(mo.x).b(mo.y));
				send(new Msg(10021).b(1).s(id).b(mo.x).b(mo.y).z(true).b(0));
			} else {
				send(new Msg(10023).s(id)); // not here (any more)
			}
		}

		/** 10041/10051/10050 [byte n, n x short id] -> [byte n {short id, bytes png}] (at most 255 images of ~100-200 bytes). */
		void sendImages(int type, String kind, short[] ids) {
			Msg m = new Msg(type).b(ids.length);
			for (short id : ids) m.s(id).blob(png(kind, id));
			send(m);
		}

		// ------------------------------------------------------------ J8: walking, portals; J9: a first NPC talk

		/** 10020 [byte x, byte y]: the character stepped onto a tile. A blocked or off-map tile snaps it back (10027). */
		void walk(byte x, byte y) {
			if (role == null) return;
			MapData map = MAPS.get(role.mapId);
			if (!map.walkable(x, y)) {
				send(new Msg(10027).s(1).s(role.actorId).b(role.x).b(role.y));
				return;
			}
			role.x = x;
			role.y = y;
			if (!mapReady) return;
			for (Session s : sameMap(this, false)) s.send(new Msg(10242).s(1).s(role.actorId).b(x).b(y));
			for (Area area : AREAS) area.stepped(this);
		}

		/** 10202 [byte portalId] -> 10202 [short mapId, byte x, byte y] when the character stands by that exit. */
		void portal(byte portalId) {
			if (role == null) return;
			Exit e = MAPS.get(role.mapId).exit(portalId);
			if (e == null || Math.abs(e.x - role.x) > 8 || Math.abs(e.y - role.y) > 8) { // 8: a walking client reports its tile only every 1.5 s (PlayerCharacter.followPath)
				warn(e == null ? "Kh\u00f4ng c\u00f3 c\u1ed5ng " + portalId : "B\u1ea1n ch\u01b0a \u0111\u1ebfn g\u1ea7n c\u1ed5ng " + e.name); // no such exit / not near it
				send(new Msg(10202).s(role.mapId).b(role.x).b(role.y)); // stay, so the client leaves its loading state
				return;
			}
			moveTo(e.toMap, e.toX, e.toY);
		}

		/** 10206 transfer to (mapId, x, y). */
		void transfer(short mapId, byte x, byte y) {
			if (role == null) return;
			MapData map = MAPS.get(mapId);
			if (map == null || mapId >= 10001 || !map.walkable(x, y)) {
				warn("Kh\u00f4ng th\u1ec3 \u0111\u1ebfn \u0111\u00f3"); // cannot go there
				return;
			}
			moveTo(mapId, x, y);
		}

		void moveTo(short mapId, byte x, byte y) {
			boolean sameMapId = mapId == role.mapId;
			if (!sameMapId) hideFromMap();
			role.mapId = mapId;
			role.x = x;
			role.y = y;
			send(new Msg(10202).s(mapId).b(x).b(y));
			if (!sameMapId && downloaded.contains(mapId)) showMap(); // a map the client has: it asks for nothing more
			if (sameMapId && mapReady) {
				for (Session s : sameMap(this, false)) s.send(new Msg(10027).s(1).s(role.actorId).b(x).b(y));
			}
		}

		/** 10142 [] (the client has the NPC list) -> 10142 [byte n {short objId, byte state}]. */
		void npcStates() {
			if (role == null) return;
			MapData map = MAPS.get(role.mapId);
			Msg m = new Msg(10142).b(map.npcs.size());
			for (Npc n : map.npcs) m.s(n.objId).b(n.state);
			send(m);
		}

		/**
		 * 10143 [short objId, byte option, Str]: option 0 opens the dialog, kind 1 [bool toast, byte, Str title, Str text,
		 * byte n {Str option, byte id}]; option 1 restores HP/MP (10030) and option 2 says goodbye, both close it (kind 2 [bool, (Str)]).
		 */
		void talk(In in) throws IOException {
			if (role == null) return;
			short objId = in.s();
			byte option = in.b();
			Npc n = MAPS.get(role.mapId).npc(objId);
			if (n == null || Math.abs(n.x - role.x) > 4 || Math.abs(n.y - role.y) > 4) {
				send(new Msg(10143).b(4).b(1).str(n == null ? "Kh\u00f4ng t\u00ecm th\u1ea5y NPC" : "H\u00e3y \u0111\u1ebfn g\u1ea7n " + n.name)); // no NPC / come closer
				return;
			}
			for (Area area : AREAS) if (area.talk(this, n, option)) return;
			if (option == 0) {
				String text = n.greeting + " HP " + role.hp + "/" + role.maxHp + ", MP " + role.mp + "/" + role.maxMp + ".";
				send(new Msg(10143).b(1).z(false).b(0).str(n.name).str(text).b(2).str("H\u1ed3i ph\u1ee5c").b(1).str("T\u1ea1m bi\u1ec7t").b(2)); // restore / goodbye
			} else if (option == 1) {
				role.hp = role.maxHp;
				role.mp = role.maxMp;
				send(new Msg(10030).s(role.hp).s(role.maxHp).s(role.mp).s(role.maxMp).l(role.exp).l(role.tier).b(role.level));
				send(new Msg(10143).b(2).z(true).str("\u0110\u00e3 h\u1ed3i ph\u1ee5c HP v\u00e0 MP")); // HP and MP restored
			} else {
				send(new Msg(10143).b(2).z(false));
			}
		}
	}
}
