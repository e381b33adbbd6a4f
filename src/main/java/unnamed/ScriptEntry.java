/*
 * Builds lists of entries from a data stream or from parallel arrays, shows them on an
 * inventory-style screen, and runs the short text commands tied to them. readEntries and
 * createEntries both fill ScriptEntry objects and pass them to showEntries, which picks a layout
 * from the first entry's type and copies the resulting components into the current screen.
 * Commands have a one-letter kind, a colon and a body. runCommand dispatches them by kind, and G
 * commands fall through to runByCode, which reads its arguments from the selected entry's params.
 * selectNames and selectValues filter the attribute arrays by the per-key bitmask in flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ScriptEntry {
    public static final int[] sizes = { 20, 24, 17 };
    public byte  type;        // Entry type; 4, 5, 7 and 8 select how the entries are shown
    public String detail;
    public String pri;        // Title, used as screen option and tab label
    public String sec;
    private String[] values;  // Attribute values, paired with names
    public byte[]  levels;  // Per-tag level, only read for type 5 entries
    public String[] keys;    // Entry labels
    /**
     * Per-key argument strings, parallel to keys and flags; runByCode parses params[index]
     * according to the action code.
     */
    public String[] params;
    /**
     * Per-key bitmask, parallel to keys; bit i of flags[n] decides whether attribute i is listed
     * for key n.
     */
    private int[]   flags;
    /**
     * Attribute names, parallel to values and of the same length.
     */
    public String[] names;
    /**
     * Tag names parallel to levels; only readEntries fills them for type 5 entries, so otherwise
     * they stay null unless createEntries supplies them.
     */
    public String[] tags;

    /**
     * Prefixes the id with "G:1", and runCommand skips three characters before parsing, so the
     * extra digit is dropped: encodeGoto(23) gives "G:123", and runCommand reads back 23.
     */
    public static String encodeGoto(int targetScreenId) {
        return new StringBuffer().append("G:1").append(targetScreenId).toString();
    }

    /**
     * Builds the "S:5" prefix that runCommand's special case measures. For event 10075 it gives
     * "S:510075", 8 characters long, so the fields after it start at fixed offsets.
     */
    public static String encodeSet(int eventId) {
        return new StringBuffer().append("S:5").append(eventId).toString();
    }

    /**
     * As with encodeGoto, the digit after the colon is skipped on parsing: encodeLink(7) gives
     * "L:57", which opens screen 7.
     */
    public static String encodeLink(int linkTargetId) {
        return new StringBuffer().append("L:5").append(linkTargetId).toString();
    }

    /**
     * The command must have at least two characters, or charAt throws. Any command whose second
     * character is not a colon, or whose kind letter is unknown, does nothing.
     */
    public static void runCommand(String command, ScriptEntry entry, int index) {
        // This fixed label acts as a back command, opening screen 20 just as action code 3 does.
        if (command.equals("Quay l\u1ea1i")) {
            UiManager.getInstance().openScreen(20);
            return;
        }

        char cmdType = command.charAt(0);
        char sub     = command.charAt(1);
        if (sub != ':') return;

        switch (cmdType) {
            case 'S': { // Server command; event 10075 goes to GameScreen2
                boolean isSpecial = false;
                // Only a command containing '&' whose id is 10075 is handled locally. Every other
                // S command, including 10075 without '&', is sent to the server unchanged.
                if (command.indexOf('&') != -1) {
                    String eventIdStr = command.substring(3, command.indexOf('&'));
                    if (eventIdStr.equals("10075")) {
                        isSpecial = true;
                        int eventId = Integer.parseInt(eventIdStr);
                        int hdrLen = encodeSet(eventId).length();
                        // The layout is the header, then '&', a prefix character and a single
                        // digit, then '&', a prefix character and the count. For example,
                        // "S:510075&b3&m42" puts the digit at index 10 (expected = 3) and the
                        // count from index 13 on (mailCount = 42).
                        byte expected = Byte.parseByte(command.substring(
                            hdrLen + "&".length() + 1, hdrLen + "&".length() + 2));
                        long mailCount = Long.parseLong(command.substring(
                            hdrLen + "&".length() + 2 + "&".length() + 1, command.length()));
                        GameScreen2.getInstance().requestBet(expected, mailCount);
                    }
                }
                if (!isSpecial) {
                    PacketSender.sendCommand(command);
                }
                break;
            }
            case 'G': { // Run action by code
                int ampIdx = command.indexOf('&');
                String codeStr = ampIdx != -1
                        ? command.substring(3, ampIdx)
                        : command.substring(3);
                // The parsed int is cast to byte, so values above 127 wrap to negative codes that
                // runByCode ignores.
                byte code = (byte) Integer.parseInt(codeStr);
                runByCode(code, entry, index);
                break;
            }
            case 'L': { // Link (open screen by code)
                byte code = (byte) Integer.parseInt(command.substring(3));
                UiManager.getInstance().openScreen(code);
                break;
            }
            case 'T': { // Send id and value separated by '&'
                // The body starts right after the colon, with no skipped digit: "T:300&4" sends id
                // 300 with value 4.
                String body = command.substring(2, command.length());
                String[] comps = WidgetPainter.splitString(body, "&");
                PacketSender.sendShortString(
                    (short) Integer.parseInt(comps[0]),
                    (byte) Integer.parseInt(comps[1]),
                    null, true);
                break;
            }
        }
    }

    /**
     * The action codes read params[index] in different layouts. Only cases 0 and 8 check that
     * index is in range. Codes outside 0–9 do nothing.
     */
    public static void runByCode(byte code, ScriptEntry entry, int index) {
        switch (code) {
            case 0: { // Chat action 6 with the entry's label
                if (index >= entry.params.length) break;
                long mailId;
                // Three layouts are accepted. "a99" takes the id from index 1; "a12&b7" takes it
                // between index 1 and the '&' (12); "a12&b7&c99" skips the prefix character after
                // the second '&' and takes 99.
                int ampIdx = entry.params[index].indexOf('&');
                if (ampIdx == -1) {
                    mailId = Long.parseLong(entry.params[index].substring(1, entry.params[index].length()));
                } else {
                    int nextAmp = entry.params[index].indexOf('&', ampIdx + 1);
                    if (nextAmp > ampIdx) {
                        mailId = Long.parseLong(entry.params[index].substring(nextAmp + 2, entry.params[index].length()));
                    } else {
                        mailId = Long.parseLong(entry.params[index].substring(1, ampIdx));
                    }
                }
                String targetPlayer = ChatManager.extractSender(entry.keys[index]);
                ChatManager.getInstance().sendAction((byte) 6, targetPlayer, mailId);
                break;
            }
            case 1:
                GameScreen2.getInstance().sendNearbyChat();
                break;
            case 2:
                GameScreen2.getInstance().sendRecentChat();
                break;
            case 3: // Back
                UiManager.getInstance().openScreen(20);
                break;
            case 4:
                ChatManager.getInstance().requestRefresh();
                break;
            case 5: {
                // The first character of the param is a prefix and is skipped: "t3600" yields
                // 3600.
                long interval = Long.parseLong(entry.params[index].substring(1));
                GameScreen2.getInstance().setTimestamp(interval);
                break;
            }
            case 6:
                GameScreen2.getInstance().sendMapPoints();
                break;
            case 7: { // Move player to "x,y"
                String moveArgs = entry.params[index];
                // Anything up to the first '&' is dropped, so "3&12,40" and "12,40" both move to x
                // 12, y 40.
                if (moveArgs.indexOf("&") != -1)
                    moveArgs = moveArgs.substring(
                        moveArgs.indexOf("&") + 1, moveArgs.length());
                int commaIdx = moveArgs.indexOf(",");
                // Without a comma, or with the comma first so that x is empty, the move is skipped
                // before any pathing state is reset.
                if (commaIdx <= 0) break;
                // Coordinates are cast to byte, so values above 127 wrap negative.
                byte x = (byte) Integer.parseInt(moveArgs.substring(0, commaIdx));
                byte y = (byte) Integer.parseInt(moveArgs.substring(commaIdx + 1));
                Globals.player.resetPathing();
                Globals.player.findPath(x, y);
                GameScreen2.getInstance().startGame();
                break;
            }
            case 8: { // Open mail screen
                if (index >= entry.params.length) break;
                // The expected layout is a prefix, the id, '&', a prefix and the name. For
                // example, "r55&sBob" gives recipient 55 and name "Bob".
                int ampIdx2 = entry.params[index].indexOf('&');
                long recipientId = Long.parseLong(entry.params[index].substring(1, ampIdx2));
                String senderName = entry.params[index].substring(ampIdx2 + 2,
                                                                  entry.params[index].length());
                MailScreen mailScreen = MailScreen.getInstance();
                BaseScreen backScreen = UiManager.getInstance().getCurrentScreen();
                // The back target is stored before screen 90 is shown, while the current screen is
                // still the one the user came from.
                mailScreen.previousScreen = backScreen;
                UiManager.showScreen90(90, UiManager.getInstance().getCurrentScreen());
                MailScreen.getInstance().setState(1);
                MailScreen mailTarget = MailScreen.getInstance();
                mailTarget.targetId = recipientId;
                mailTarget.targetName = senderName;
                // The mail screen is primed with a command string that wraps the sender name as
                // ",name,~".
                MailScreen.getInstance().onCommand(
                    new StringBuffer().append(",").append(senderName).append(",~").toString(), 0);
                break;
            }
            case 9: { // Send packet 10206 with "id&x,y"
                String moveArgs = entry.params[index];
                short costume = -1;
                int ampIdx = moveArgs.indexOf("&");
                // Without an '&', or with -1 written before it, the costume stays -1 and the break
                // below sends nothing.
                if (ampIdx == -1) {
                    costume = -1;
                } else {
                    costume = Short.parseShort(moveArgs.substring(0, moveArgs.indexOf("&")));
                    moveArgs = moveArgs.substring(moveArgs.indexOf("&") + 1, moveArgs.length());
                }
                int commaIdx = moveArgs.indexOf(",");
                if (commaIdx <= 0 || costume == -1) break;
                byte x = (byte) Integer.parseInt(moveArgs.substring(0, commaIdx));
                byte y = (byte) Integer.parseInt(moveArgs.substring(commaIdx + 1));
                byte dir = x;
                short cost = costume;
                // The payload is a zero byte, the costume short, then x and y as bytes. For
                // "15&3,4" that is 0, 15, 3, 4.
                Packet pkt = new Packet(10206);
                pkt.writeByte((byte) 0);
                pkt.writeShort(cost);
                pkt.writeByte(dir);
                pkt.writeByte(y);
                PacketSender.send(pkt);
                break;
            }
        }
    }

    /**
     * Returns null when n is not a valid key index. Otherwise it returns, in attribute order, each
     * name whose index GraphicsUtil.isBitSet reports as set in flags[n].
     */
    public static String[] selectNames(int n, ScriptEntry entry) {
        if (n >= entry.keys.length) return null;
        ObjectList list = new ObjectList();
        for (int i = 0; i < entry.names.length; i++) {
            if (GraphicsUtil.isBitSet(entry.flags[n], i))
                list.add(entry.names[i]);
        }
        return GraphicsUtil.toStringArray(list);
    }

    /**
     * stride serves only as the bounds check against the attribute count. The bitmask always comes
     * from flags[n], so n must be a valid key index.
     */
    public static String[] selectValues(int n, int stride, ScriptEntry entry) {
        if (stride >= entry.values.length) return null;
        ObjectList list = new ObjectList();
        for (int i = 0; i < entry.values.length; i++) {
            if (GraphicsUtil.isBitSet(entry.flags[n], i))
                list.add(entry.values[i]);
        }
        return GraphicsUtil.toStringArray(list);
    }

    /**
     * The wire layout per entry is a type byte, three UTF strings (pri, detail, sec), an optional
     * tag/level block only for type 5, name/value pairs, then key/param/flag-int triples. Each
     * count is a signed byte read just before its block.
     */
    public static void readEntries(DataInputStream dis) throws IOException {
        int count = dis.readByte();
        ScriptEntry[] entries = new ScriptEntry[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new ScriptEntry();
            entries[i].type = dis.readByte();
            entries[i].pri = dis.readUTF();
            entries[i].detail = dis.readUTF();
            entries[i].sec = dis.readUTF();
            if (entries[i].type == 5) {
                int powerCount = dis.readByte();
                entries[i].tags = new String[powerCount];
                entries[i].levels = new byte[powerCount];
                for (int j = 0; j < powerCount; j++) {
                    entries[i].tags[j] = dis.readUTF();
                    entries[i].levels[j] = dis.readByte();
                }
            }
            int attrCount = dis.readByte();
            entries[i].names = new String[attrCount];
            entries[i].values = new String[attrCount];
            for (int j = 0; j < attrCount; j++) {
                entries[i].names[j] = dis.readUTF();
                entries[i].values[j] = dis.readUTF();
            }
            int keyCount = dis.readByte();
            entries[i].keys = new String[keyCount];
            entries[i].params = new String[keyCount];
            entries[i].flags = new int[keyCount];
            for (int j = 0; j < keyCount; j++) {
                entries[i].keys[j] = dis.readUTF();
                entries[i].params[j] = dis.readUTF();
                entries[i].flags[j] = dis.readInt();
            }
        }
        // At least one entry must be read, since showEntries indexes entries[0].
        showEntries(entries);
        GameCanvas.getInstance().showSelf();
    }

    private static void showEntries(ScriptEntry[] entries) {
        boolean needInventory = false;
        InventoryScreen2 screen = null;
        // A populated tab 0 means the inventory screen is already in use and is reused. Otherwise
        // it is disposed and a fresh copy is opened as overlay 22, which also affects the type 4
        // resize below.
        ObjectList rootItems = InventoryScreen2.getInstance().getItems(0);
        if (rootItems.size > 0) {
            needInventory = true;
            screen = InventoryScreen2.getInstance();
        } else {
            InventoryScreen2.getInstance().dispose();
            screen = (InventoryScreen2) UiManager.getInstance().openOverlayScreen(22);
        }
        BaseScreen parentScreen = UiManager.getInstance().getCurrentScreen();
        // When no screen is current, screen 10 is opened as a host and titled with the first
        // entry, so the current screen can be read again right after.
        if (parentScreen == null) {
            UiManager.getInstance().openScreen(10).setOptions(new String[] { entries[0].pri });
        }
        parentScreen = UiManager.getInstance().getCurrentScreen();
        int parentTab = parentScreen.currentTab;
        // These are the host's items for its active tab. They are replaced later with the
        // inventory screen's tab 0 components.
        ObjectList menuItems = UiManager.getInstance().getCurrentScreen().getItems(parentTab);
        screen.items = entries;
        screen.refresh();
        // The first entry's type chooses the layout for the whole list. Types 4, 5 and 7 share the
        // title, the info label and, for several entries, a tab bar of entry titles. Type 8 titles
        // the host's menu instead.
        if (entries[0].type == 4 || entries[0].type == 5 || entries[0].type == 7) {
            screen.setOptions(new String[] { entries[0].pri });
            TextLabel infoLabel = (TextLabel) screen.getChild(22011);
            screen.showComponent(infoLabel);
            if (entries.length > 1) {
                TextTabBar list = (TextTabBar) screen.getChild(22010);
                screen.itemList = list;
                screen.showComponent(list);
                String[] labels = new String[entries.length];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = entries[i].pri;
                    screen.font.stringWidth(labels[i]);
                }
                screen.itemList.align = 11636103;
                ((TextTabBar) screen.itemList).width = 500;
                ((TextTabBar) screen.itemList).height = 70;
                screen.itemList.setItems(labels);
            }
            // Any previous grid is cleared before component 22009 is taken as the new one.
            if (entries[0].type == 4) {
                if (screen.gridView != null)
                    screen.gridView.clearItems();
                screen.gridView = (SelectionList) screen.getChild(22009);
                // On a freshly opened screen with no info list, the grid grows by the height of
                // segment bar 22007 and moves up by the same amount, so its bottom edge stays put
                // while it covers the bar's space.
                if (!needInventory && screen.infoList == null) {
                    ((ListComponent) screen.gridView).height += ((SegmentBar) screen.getChild(22007)).height;
                    ((ListComponent) screen.gridView).posY -= ((SegmentBar) screen.getChild(22007)).height;
                    screen.gridView.onResize();
                }
                screen.showItemGrid();
                screen.focusComponent(screen.gridView.index);
            } else if (entries[0].type == 5) {
                screen.showComponent((TextLabel) screen.getChild(22011));
                ((TextLabel) screen.getChild(22011)).setText(entries[0].pri);
                screen.showItemDetail(entries[0]);
                // Focus goes to the grid first, then to the tab bar if one exists. A reused screen
                // finally hands focus back to the grid.
                screen.focusComponent(screen.gridView.index);
                if (screen.itemList != null)
                    screen.focusComponent(screen.itemList.index);
                if (needInventory)
                    screen.setFocus(screen.gridView);
            } else if (entries[0].type == 7) {
                screen.showItemInfo(entries[0]);
            }
        } else if (entries[0].type == 8) {
            ((BaseScreen) UiManager.getInstance().getCurrentScreen()).menu.setOptions(
                new String[] { entries[0].pri });
            screen.gridView = (SelectionList) screen.getChild(22009);
            screen.showItemGrid();
            screen.focusComponent(screen.gridView.index);
        }
        // Host items are cleared before copying, so the host ends up holding exactly the inventory
        // screen's tab 0 components, in the same order.
        menuItems.clear();
        int size = screen.getItems(0).size;
        for (int i = 0; i < size; i++) {
            menuItems.add((UiComponent) screen.getItems(0).get(i));
        }
        UiManager.getInstance().getCurrentScreen().attachItems(screen);
    }

    /**
     * The arrays are parallel, with entry i taking element i of each. tags and levels may be null
     * as a whole, and entries then keep null for them. Other arrays are assigned, not copied, so
     * entries share them with the caller.
     */
    public static void createEntries(byte[] types, String[] pri, String[] detail, String[] sec,
                                     String[][] keys, String[][] params, int[][] flags,
                                     String[][] names, String[][] values, String[][] tags,
                                     byte[][] levels) {
        byte count = (byte) types.length;
        ScriptEntry[] entries = new ScriptEntry[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new ScriptEntry();
            entries[i].type = types[i];
            entries[i].pri = pri[i];
            entries[i].detail = detail[i];
            entries[i].sec = sec[i];
            entries[i].names = names[i];
            entries[i].values = values[i];
            entries[i].keys = keys[i];
            entries[i].params = params[i];
            entries[i].flags = flags[i];
            if (tags != null)
                entries[i].tags = tags[i];
            if (levels != null)
                entries[i].levels = levels[i];
        }
        // As in readEntries, types must not be empty, because showEntries reads entries[0].
        showEntries(entries);
        GameCanvas.getInstance().showSelf();
    }
}
