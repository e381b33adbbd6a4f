/*
 * Holds two sections of menu data read from a stream: for each group, a title plus parallel label
 * and key arrays. readSection must run before loadDefaults, which overwrites the first group of
 * section 0 with built-in keys and labels. handleCommand interprets such keys, routing by the
 * letter before the colon to scripts, screens or server requests.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable {
	private String[][] titles;
	public String[][][] labels;
	public String[][][] keys;
	public DialogListener listener;

	private static StringTable instance = null;

	public static StringTable getInstance() {
		if (instance == null) {
			instance = new StringTable();
		}

		return instance;
	}

	/**
	 * Needs keys[0] and labels[0] to hold at least one group, as readSection allocates.
	 */
	public final void loadDefaults() {
		this.keys[0][0] = new String[] { "S:510014", "S:510032", "S:510038", "S:510220", "S:510300", "S:510463",
				"S:510460", "S:510420", "S:510500&11", "S:510464" };
		this.labels[0][0] = new String[] { "thu x\u00ea\u0341p", "t\u00e0i s\u1ea3n", "th\u00f4ng tin", "ba l\u00f4",
				"k\u1ef9 n\u0103ng", "t\u00ecnh tr\u1ea1ng", "ti\u00eau \u0111\u1ec1", "s\u1ea3n xu\u1ea5t",
				"cu\u1ed9c s\u1ed1ng", "th\u00e0nh t\u00edch" };
	}

	/**
	 * section must be 0 or 1. For each group the stream holds a skipped byte, the title, two
	 * skipped strings, an entry count, label/key string pairs, and a trailing skipped byte. The
	 * listener receives command 12 afterwards, and the result is always false.
	 */
	public final boolean readSection(DataInputStream in, byte section) throws IOException {
		byte count = in.readByte();
		if (this.titles == null) {
			this.titles = new String[2][];
			this.labels = new String[2][][];
			this.keys = new String[2][][];
		}

		this.titles[section] = new String[count];
		this.labels[section] = new String[count][];
		this.keys[section] = new String[count][];

		for (int i = 0; i < count; ++i) {
			in.readByte();
			this.titles[section][i] = in.readUTF();
			in.readUTF();
			in.readUTF();
			byte entryCount = in.readByte();
			this.labels[section][i] = new String[entryCount];
			this.keys[section][i] = new String[entryCount];

			for (int j = 0; j < entryCount; ++j) {
				this.labels[section][i][j] = in.readUTF();
				this.keys[section][i][j] = in.readUTF();
			}

			in.readByte();
		}

		if (this.listener != null) {
			this.listener.onCommand(12, (UiComponent) null);
		}

		return false;
	}

	// Commands have the form "<type>:<payload>"
	public static void handleCommand(String command, int arg) {
		if (command.equals("Quay l\u1ea1i")) {
			UiManager.getInstance().openScreen(20);
		} else {
			// Empty commands are ignored; other commands need ':' as their second character or
			// nothing happens.
			if (!command.equals("")) {
				char type = command.charAt(0);
				char separator = command.charAt(1);
				if (separator != ':') {
					return;
				}

				switch (type) {
				// 'G' and 'L' read digits from index 3, skipping the character right after the
				// colon; 'G' stops at the first '&'.
				case 'G':
					int ampersand;
					if ((ampersand = command.indexOf('&')) != -1) {
						command = command.substring(3, ampersand);
					} else {
						command = command.substring(3);
					}

					byte scriptCode = (byte) Integer.parseInt(command);
					ScriptEntry.runByCode(scriptCode, (ScriptEntry) null, arg);
					break;
				case 'L':
					// Screen ids 90, 45, 26 and 103 get special handling, and any other value
					// opens that screen id.
					byte screenId = (byte) Integer.parseInt(command.substring(3));
					if (screenId == 90) {
						UiManager.getInstance().openScreen(90);
					} else if (screenId == 45) {
						GameScreen2.getInstance().resetGame();
						PacketSender.sendHeartbeat();
						GameScreen2.getInstance();
						UiManager.getInstance().openScreen(2);
						// Id 45 resets game state, sends a heartbeat and opens screen 2, and only
						// then clears the player.
						Globals.player = null;
					} else if (screenId == 26) {
						UiManager.getInstance().openScreen(20);
						UiManager.getInstance();
						UiManager.showChoiceDialog((DialogListener) GameScreen2.getInstance(), "\u4f60\u786e\u5b9a\u9000\u51fa\u6e38\u620f?", 11,
								(String[]) null);
					} else if (screenId == 103) {
						GameScreen2.getInstance().netSender.setupForm((byte) 20);
					} else {
						UiManager.getInstance().openScreen(screenId);
					}
					break;
				case 'S':
					// 'S' sends the whole command, prefix included.
					PacketSender.sendCommand(command);
					break;
				case 'T':
					// 'T' splits the text after the colon on '&'; the first part becomes a short
					// and the second a byte.
					String[] parts = WidgetPainter.splitString(command.substring(2, command.length()), "&");
					PacketSender.sendShortString((short) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]),
							(String) null, true);
					break;
				default:
					return;
				}
			}

		}
	}
}
