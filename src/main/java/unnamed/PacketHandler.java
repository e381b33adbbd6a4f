/*
 * Dispatches each incoming server packet by its numeric type. Each case reads the packet's fields
 * in the order the server wrote them and applies them to shared static state: the game screen, the
 * UI manager, the world map, the global player and two string-keyed actor tables in Globals. Many
 * types are only forwarded, to a screen through UiManager.runAction or runActionOnCurrent, or to
 * the effect layer, item store, quest panel or chat manager. UiManager.resetOnEvent sees every
 * type before dispatch, and resetValues runs after the switch unless a case returns early. Types
 * with no case go to the current screen, and if it does not take them a text notice shows the type
 * number.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

/**
 * Reaches nearly all state through static singletons, so the result of each packet depends on what
 * earlier packets left in Globals and GameScreen2, such as whether a player exists or a map is
 * loaded.
 */
public final class PacketHandler {
    private GameCanvas manager;

    public PacketHandler(GameCanvas manager) {
        this.manager = manager;
    }

    /**
     * Each case must read fields in exactly the server's order, because a skipped or reordered
     * read shifts every later field of that packet. Any Exception thrown inside a case is caught
     * and printed below, so a malformed packet stops only its own handling and the next packet is
     * still handled normally.
     */
    public final void handlePacket(Packet packet) {
        try {
            // Runs for every type, including types with no case, before any field of the packet is
            // read.
            UiManager.getInstance().resetOnEvent(packet.type);
            switch (packet.type) {
                // Server handoff: the packet carries a host and a port for the next server, and
                // the client moves its single socket there before asking for the role list.
                case 2003: {
                    GameScreen2.getInstance();
                    GameScreen2.sendReset();
                    // The host string comes before the port int on the wire, and both are read
                    // before the socket is touched.
                    String string = packet.readString();
                    int n = packet.readInt();
                    GameScreen2.getInstance();
                    // The pay server URL is built from the same host, with a fixed port and path,
                    // so later payment requests follow the handoff.
                    GameScreen2.payServerUrl = new StringBuffer().append("http://").append(string).append(":8888/PayGateway").toString();
                    // The old connection is dropped first because one midlet socket is shared by
                    // all traffic.
                    PGUPMidlet.getMidlet().getSocket().disconnect(false);
                    // The port is passed as its decimal text, so port 9000 becomes "9000"; when
                    // the connect fails nothing below runs and the client stays disconnected.
                    if (PGUPMidlet.getMidlet().getSocket().connect(string, new StringBuffer().append("").append(n).toString())) {
                        long l = Globals.startTime;
                        long l2 = Globals.elapsed;
                        // The 2008 request carries Globals.startTime and then Globals.elapsed as
                        // two longs; both values were stored by an earlier 2022 or 2005 packet.
                        Packet login = new Packet(2008);
                        login.writeLong(l);
                        login.writeLong(l2);
                        PacketSender.send(login);
                        // Arms the one-shot flag that case 10013 checks, so only the role list
                        // that answers this request is handled.
                        GameScreen2.roleListRequested = true;
                        UiManager.getInstance().setValue((String) null, 10013);
                    }
                    break;
                }
                // A flag byte decides whether a second string follows the message that is always
                // shown.
                case 2004: {
                    boolean bl = packet.readBoolean();
                    // The message is read and shown before the optional string, which keeps the
                    // read order right in both branches.
                    UiManager.getInstance().showTextInfo(packet.readString());
                    if (bl) {
                        String string = packet.readString();
                        GameScreen2.getInstance().gameData.playerTitle = string;
                        GameScreen2.getInstance().gameData.savePlayer();
                        // When screen 2 is open, the current screen is cast to LoginScreen, so
                        // that screen must be on top whenever this packet arrives.
                        if (UiManager.isScreenOpen(2)) {
                            ((LoginScreen) UiManager.getInstance().getCurrentScreen()).updateMaskedPassword();
                        }
                    }
                    break;
                }
                // Quick entry: a result byte of 1 carries the account data and the address of the
                // game server to switch to; any other value makes the client reset and ask again.
                case 2005: {
                    byte by;
                    // The success branch reads in order: start time, name, title, host, port and
                    // two longs.
                    if ((by = packet.readByte()) == 1) {
                        Globals.startTime = packet.readLong();
                        GameScreen2.getInstance().gameData.playerName = packet.readString();
                        GameScreen2.getInstance().gameData.playerTitle = packet.readString();
                        String string = packet.readString();
                        int n = packet.readInt();
                        long keyA = packet.readLong();
                        long keyB = packet.readLong();
                        // The first long goes to experience and the second to serverId; swapping
                        // the reads would swap the stored values.
                        GameScreen2.getInstance().gameData.experience = keyA;
                        GameScreen2.getInstance().gameData.serverId = keyB;
                        // Sets bit 0 of SaveData.coins before savePlayer, so the flag is written
                        // in the same save as the new name and title.
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 0, true);
                        GameScreen2.getInstance().gameData.savePlayer();
                        // As in 2003, the shared socket is closed before connecting to the
                        // received host and port.
                        PGUPMidlet.getMidlet().getSocket().disconnect(false);
                        if (PGUPMidlet.getMidlet().getSocket().connect(string, new StringBuffer().append("").append(n).toString())) {
                            GameScreen2.getInstance().needsRefresh = true;
                            // needsRefresh set just above stays true until 10011 clears it, and
                            // 10010 uses it to choose between sendTrade and a notice.
                            GameScreen2.getInstance().reloadMaps();
                            WorldMap.getInstance().loadMapResources(GameScreen2.getInstance().mapScenes[0]);
                            WorldMap.getInstance().loadMapResources(GameScreen2.getInstance().mapScenes[1]);
                            // Both map scenes have their resources loaded before the loading
                            // screen opens; index 0 and 1 of mapScenes must exist, or the access
                            // throws and is caught by the outer handler.
                            LoadingScreen.setState(0);
                            LoadingScreen townScreen = (LoadingScreen) UiManager.getInstance().openScreen(5);
                            townScreen.refresh();
                            GameCanvas.getInstance().stopLoading();
                        }
                        new StringBuffer().append(" 快捷进入:  ").append(GameScreen2.getInstance().gameData.playerName).append(",").append(GameScreen2.getInstance().gameData.playerTitle).append(",").append(string).append(",").append(n).toString();
                        break;
                    }
                    // Any result other than 1 resets the game screen and sends an empty 2005
                    // request, so the server answers this case again.
                    GameScreen2.getInstance();
                    GameScreen2.sendReset();
                    PacketSender.send(new Packet(2005));
                    break;
                }
                // The start time long comes before the prompt text; the prompt opens a choice
                // dialog with id 301 and the game screen as its listener.
                case 2007: {
                    Globals.startTime = packet.readLong();
                    String string = packet.readString();
                    UiManager.getInstance();
                    UiManager.showChoiceDialog((DialogListener) GameScreen2.getInstance(), string, 301, (String[]) null);
                    break;
                }
                // The text is read before the boolean, although showMessage takes them in the
                // opposite order.
                case 2009: {
                    String string = packet.readString();
                    boolean bl = packet.readBoolean();
                    UiManager.getInstance().showMessage(null, -1, bl, string);
                    break;
                }
                case 2010: {
                    int n = packet.readInt();
                    if (n == 10) {
                    }
                    break;
                }
                // Both fields are consumed and nothing is applied.
                case 2011: {
                    packet.readInt();
                    packet.readString();
                    break;
                }
                case 2012: {
                    packet.readInt();
                    break;
                }
                // Server list: reads the start time, a notice, the elapsed counter and then a byte
                // count of servers, each with a nested byte count of groups.
                case 2022: {
                    Globals.startTime = packet.readLong();
                    GameScreen2.getInstance();
                    GameScreen2.message = packet.readString();
                    Globals.elapsed = packet.readLong();
                    // The count is a signed byte, so at most 127 servers can be sent, and the same
                    // holds for groups per server.
                    byte by = packet.readByte();
                    ServerEntry[] serverInfos = new ServerEntry[by];
                    ChatRecord[][] serverGroups = new ChatRecord[by][];
                    // Each server entry is a long id, a name and a status byte, followed by its
                    // group count and groups.
                    for (int i = 0; i < by; ++i) {
                        long l = packet.readLong();
                        String string = packet.readString();
                        byte by2 = packet.readByte();
                        // Status bytes are 1-based: status 1 selects statusLabels[0], status 2
                        // selects statusLabels[1], and so on.
                        serverInfos[i] = new ServerEntry(l, string, GameStrings.statusLabels[by2 - 1]);
                        byte by3 = packet.readByte();
                        serverGroups[i] = new ChatRecord[by3];
                        for (int j = 0; j < by3; ++j) {
                            long l2 = packet.readLong();
                            String string2 = packet.readString();
                            byte by4 = packet.readByte();
                            // Group entries have the same long, name and 1-based status layout as
                            // servers, with an empty string and 0 filling the ChatRecord fields
                            // the packet does not carry.
                            serverGroups[i][j] = new ChatRecord(l2, string2, "", 0, GameStrings.statusLabels[by4 - 1]);
                            GameScreen2.getInstance();
                        }
                    }
                    // Screen 3 is cast to ServerListScreen; setServers gets the array just
                    // assigned to serverInfos, and the groups are attached after mode is set.
                    ServerListScreen serverListScreen = (ServerListScreen) UiManager.getInstance().openScreen(3);
                    serverListScreen.serverInfos = serverInfos;
                    serverListScreen.setServers(serverListScreen.serverInfos);
                    serverListScreen.mode = 1;
                    serverListScreen.serverGroups = serverGroups;
                    // Saves the player after the start time and elapsed counter read above are
                    // stored, then ends the loading state.
                    GameScreen2.getInstance().gameData.savePlayer();
                    GameCanvas.getInstance().stopLoading();
                    break;
                }
                // Registration result: only a byte of 1 is handled; any other value is consumed
                // and ignored.
                case 2023: {
                    if (packet.readByte() == 1) {
                        // The account and password typed before the request, held in
                        // pendingAccount and pendingPassword, become the saved playerName and
                        // playerTitle.
                        GameScreen2.getInstance().gameData.playerName = GameScreen2.getInstance().pendingAccount;
                        GameScreen2.getInstance().gameData.playerTitle = GameScreen2.getInstance().pendingPassword;
                        // Sets the same bit 0 as the quick-entry path before saving, then opens
                        // screen 2 and shows a success notice.
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 0, true);
                        GameScreen2.getInstance().gameData.savePlayer();
                        UiManager.getInstance().openScreen(2);
                        UiManager.getInstance().showTextInfo("đăng ký thành công!");
                    }
                    break;
                }
                // The boolean is consumed and discarded.
                case 3005: {
                    packet.readBoolean();
                    break;
                }
                // Carries a nested byte blob that is parsed on its own stream, so a parse error
                // there is caught locally and does not reach the outer handler.
                case 10000: {
                    byte[] b = packet.readBytes();
                    ByteArrayInputStream ib2 = new ByteArrayInputStream(b);
                    DataInputStream ds = new DataInputStream(ib2);
                    try {
                        byte section;
                        // Section bytes 1 and 2 go to the string table; every other value, 0
                        // included, is read as script entries.
                        if ((section = ds.readByte()) != 1 && section != 2) {
                            ScriptEntry.readEntries(ds);
                        } else {
                            // The section is shifted down by one, so 1 selects string table
                            // section 0 and 2 selects section 1.
                            StringTable.getInstance().readSection(ds, (byte) (section - 1));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Both streams are closed in finally whether parsing succeeded or not, and
                        // errors from close are ignored.
                        try {
                            ds.close();
                            ib2.close();
                        }
                        catch (Exception exception) {}
                    }
                    // resetValues runs here and again after the switch; both calls happen for this
                    // type.
                    UiManager.getInstance().resetValues();
                    break;
                }
                // A level byte and a string: 0 shows a warning, 1 shows info, and any other level
                // consumes the string and shows nothing.
                case 10001: {
                    byte by = packet.readByte();
                    String string = packet.readString();
                    if (by == 0) {
                        UiManager.getInstance().showTextWarning(string);
                        break;
                    }
                    if (by == 1) {
                        UiManager.getInstance().showTextInfo(string);
                    }
                    break;
                }
                // Reads a kind byte, an int, two strings and a byte, and builds a type-3 ShopItem;
                // the second string is the dialog text.
                case 10002: {
                    byte by = packet.readByte();
                    int n = packet.readInt();
                    String string = packet.readString();
                    String string2 = packet.readString();
                    byte by2 = packet.readByte();
                    // The ShopItem constructor takes the fields in a different order than the
                    // wire: kind, second string, int, first string, last byte.
                    ShopItem sItem = new ShopItem((byte) 3, by, string2, n, string, by2);
                    // Kind 4 is queued with pushMail while the game screen is locked and shown as
                    // a dialog otherwise; it never reaches the screen 31 check below.
                    if (by == 4) {
                        GameScreen2.getInstance();
                        if (GameScreen2.isLocked()) {
                            GameScreen2.getInstance().pushMail(sItem);
                            break;
                        }
                        UiManager.getInstance();
                        UiManager.showChoiceDialogWithItem(null, string2, -1, null, sItem);
                        break;
                    }
                    // With screen 31 open, a text containing that phrase only shows a notice; the
                    // return also skips the final resetValues.
                    if (UiManager.isScreenOpen(31) && string2.indexOf("Có tiếp tục trả phí") != -1) {
                        UiManager.getInstance().showTextInfo("Túi đồ này đã hết hạn！");
                        return;
                    }
                    // When the UI is not blocking, the item opens a dialog; while it is blocking,
                    // the item is sent back at once through sendChat with type 3 instead of
                    // waiting.
                    if (!UiManager.getInstance().isBlocking()) {
                        UiManager.getInstance();
                        UiManager.showChoiceDialogWithItem(null, string2, -1, null, sItem);
                        break;
                    }
                    PacketSender.sendChat((byte) 3, sItem);
                    break;
                }
                // Opens the screen whose id follows as a short, but only while the game screen is
                // unlocked; when locked the short is never read.
                case 10003: {
                    GameScreen2.getInstance();
                    // If screen 31 is open, unit action 5 is sent before the new screen replaces
                    // it.
                    if (!GameScreen2.isLocked()) {
                        if (UiManager.isScreenOpen(31)) {
                            PacketSender.sendUnitAction((byte) 5, null, (byte) 0, 0, null, (byte) 0);
                        }
                        UiManager.getInstance().openScreen(packet.readShort());
                    }
                    break;
                }
                // A kind byte and a flag become a ShopItem that is appended to the game screen's
                // mail list.
                case 10004: {
                    byte by = packet.readByte();
                    boolean bl = packet.readBoolean();
                    ShopItem sItem = new ShopItem(by, bl);
                    GameScreen2.getInstance().addMail(sItem);
                    break;
                }
                // The leading boolean picks the layout: false carries one string for a choice
                // dialog with id 15; true carries three strings.
                case 10006: {
                    // In the true branch the three strings go to playerName, playerTitle and the
                    // live player's name, in that order, so Globals.player must already exist.
                    if (!packet.readBoolean()) {
                        String string = packet.readString();
                        UiManager.getInstance();
                        UiManager.showChoiceDialog((DialogListener) GameScreen2.getInstance(), string, 15, (String[]) null);
                        break;
                    }
                    String string = packet.readString();
                    String string2 = packet.readString();
                    String string3 = packet.readString();
                    GameScreen2.getInstance().gameData.playerName = string;
                    GameScreen2.getInstance().gameData.playerTitle = string2;
                    Globals.player.name = string3;
                    break;
                }
                // Locks the game screen before showing the dialog, which changes how movement, map
                // change and screen-open packets are handled until it is unlocked.
                case 10007: {
                    byte by = packet.readByte();
                    String string = packet.readString();
                    GameScreen2.getInstance().setLocked(true);
                    UiManager.getInstance();
                    // The dialog id is the received byte plus 200, so a byte of 3 gives dialog id
                    // 203.
                    UiManager.showChoiceDialog((DialogListener) GameScreen2.getInstance(), string, by + 200, (String[]) null);
                    break;
                }
                // Item detail: an int, two strings and two ints build a type-4 ShopItem; the
                // second string is the dialog text.
                case 10008: {
                    int n = packet.readInt();
                    String string = packet.readString();
                    String string2 = packet.readString();
                    int n2 = packet.readInt();
                    int n3 = packet.readInt();
                    // The first int and the first string take the same argument places as in
                    // 10002, and the last two ints are appended.
                    ShopItem sItem = new ShopItem((byte) 4, (byte) 0, string2, n, string, n2, n3);
                    UiManager.getInstance();
                    UiManager.showItemDetail(null, string2, -1, sItem);
                    break;
                }
                // Only a result byte of 1 carries a long; other values are consumed and ignored.
                case 10010: {
                    byte by = packet.readByte();
                    if (by == 1) {
                        long l = packet.readLong();
                        // needsRefresh is true between the quick-entry reconnect in 2005 and the
                        // world entry in 10011; during that window the long goes to sendTrade,
                        // otherwise a success notice is shown.
                        if (GameScreen2.getInstance().needsRefresh) {
                            GameScreen2.getInstance().sendTrade(l);
                        } else {
                            UiManager.getInstance().showTextInfo("Nhân vật lập thành công！");
                        }
                    }
                    break;
                }
                // World entry: builds a fresh player from the packet, loads the map and avatar,
                // and reports back to the server.
                case 10011: {
                    // isPaused is left true here; clearPendingMessages acts only while it is set.
                    GameScreen2.getInstance().isPaused = true;
                    (Globals.player = new PlayerCharacter()).resetPosition();
                    // Fixed field order: long id, short actorId, class, face, hair, body and
                    // clothes bytes, name, level byte, then hp, maxHp, mp, maxMp, power and tier
                    // as ints.
                    Globals.player.id = packet.readLong();
                    Globals.player.actorId = packet.readShort();
                    Globals.player.classId = packet.readByte();
                    Globals.player.faceType = packet.readByte();
                    Globals.player.hairType = packet.readByte();
                    ((PlayerCharacter) Globals.player).bodyType = packet.readByte();
                    Globals.player.clothesType = packet.readByte();
                    Globals.player.name = packet.readString();
                    Globals.player.level = packet.readByte();
                    Globals.player.hp = packet.readInt();
                    Globals.player.maxHp = packet.readInt();
                    Globals.player.mp = packet.readInt();
                    Globals.player.maxMp = packet.readInt();
                    Globals.player.power = packet.readInt();
                    Globals.player.tier = packet.readInt();
                    // Map id and tile position are kept in locals because the map is entered only
                    // after the avatar is built.
                    short mapId = packet.readShort();
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    Globals.player.titleId = packet.readShort();
                    Globals.player.titleText = packet.readString();
                    Globals.player.guildName = packet.readString();
                    short skillTargetId = packet.readShort();
                    byte skillTargetType = packet.readByte();
                    // The markup is built from the raw name before normalizeName overwrites it, so
                    // any markup in the name survives only in nameMarkup.
                    Globals.player.nameMarkup = MarkupText.create(Globals.player.name, -1);
                    // normalizeName and refreshTitle run after the title text and guild name are
                    // read, so the title is built from this packet's values.
                    Globals.player.name = PlayerCharacter.normalizeName(Globals.player.name);
                    Globals.player.refreshTitle();
                    GameScreen2.getInstance().clearLists();
                    // Tile coordinates are converted to world coordinates once and reused for
                    // placement now and for the camera later.
                    short worldX = (short) WorldMap.tileToWorldX(tileX);
                    short worldY = (short) WorldMap.tileToWorldY(tileY);
                    Globals.player.placeAt(worldX, worldY);
                    PlayerCharacter playerCharacter = Globals.player;
                    playerCharacter.avatarImage = null;
                    // The avatar is a 30 by 30 image drawn by an animator placed at (13, 50) and
                    // then passed through makeTransparent.
                    playerCharacter.avatarImage = Image.createImage(30, 30);
                    // When flags is neither 2 nor 3 the avatar is built from appearance parts; for
                    // flags 2 or 3 it is looked up by the player's id.
                    if (playerCharacter.flags != 2 && playerCharacter.flags != 3) {
                        // For class 3 or class 1, hair type 2 is changed to 3 before the animator
                        // key is computed, and the change stays on the player.
                        if ((playerCharacter.classId == 3 || playerCharacter.classId == 1) && playerCharacter.hairType == 2) {
                            playerCharacter.hairType = 3;
                        }
                        byte[] arrby = new byte[4];
                        arrby[0] = playerCharacter.classId;
                        arrby[1] = playerCharacter.faceType;
                        arrby[2] = playerCharacter.bodyType;
                        arrby[3] = playerCharacter.clothesType;
                        // The animator key is faceType times 4 plus hairType, so face 2 with hair
                        // 3 loads animator "11"; the four-byte flags array then picks class, face,
                        // body and clothes parts.
                        Animator animator = Animator.load(new StringBuffer().append("").append((playerCharacter.faceType << 2) + playerCharacter.hairType).toString());
                        animator.flags = arrby;
                        animator.setPosition(13, 50);
                        animator.drawRaw(playerCharacter.avatarImage.getGraphics());
                        playerCharacter.avatarImage = GraphicsUtil.makeTransparent(playerCharacter.avatarImage);
                    } else {
                        // This branch keys the animator by the player's long id and uses draw
                        // instead of drawRaw, with no part flags.
                        Animator animator = Animator.load(new StringBuffer().append("").append(playerCharacter.id).toString());
                        animator.setPosition(13, 50);
                        animator.draw(playerCharacter.avatarImage.getGraphics());
                        playerCharacter.avatarImage = GraphicsUtil.makeTransparent(playerCharacter.avatarImage);
                    }
                    // gameData is cleared before enterMap, and enterMap runs before the loading
                    // flags are dropped and the player is saved.
                    GameScreen2.getInstance().gameData.clear();
                    GameScreen2.getInstance().enterMap(mapId);
                    GameScreen2.getInstance().isLoading = false;
                    GameScreen2.getInstance().needsRefresh = false;
                    GameScreen2.getInstance().gameData.savePlayer();
                    // Player info goes out before the skill target is set and the camera is
                    // centred on the spawn tile.
                    PacketSender.sendPlayerInfo();
                    // The skill target is applied only after enterMap, using the short id and type
                    // byte read before the avatar was built.
                    Globals.player.setSkillTarget(skillTargetId, skillTargetType);
                    WorldMap.getInstance().centerCamera(worldX, worldY);
                    PacketSender.sendKeyBytes();
                    // statusText is the level as decimal text, for example level 12 gives "12";
                    // 10015 updates it the same way.
                    Globals.player.statusText = new StringBuffer().append("").append(Globals.player.level).toString();
                    String string;
                    // A 10478 packet carrying the saved account name is sent only when that name
                    // is neither null nor empty.
                    if ((string = GameScreen2.getInstance().gameData.playerName) != null && !string.equals("")) {
                        Packet accountPacket = new Packet(10478);
                        accountPacket.writeString(string);
                        PacketSender.send(accountPacket);
                    }
                    break;
                }
                // A result byte of 1 sends the stored start time back through sendLongAction; any
                // other value shows a failure notice.
                case 10012: {
                    if (packet.readByte() == 1) {
                        PacketSender.sendLongAction(Globals.startTime);
                        break;
                    }
                    UiManager.getInstance().showTextInfo("Xóa thất bại");
                    break;
                }
                // The role list is handled only once per 2003 handoff; the flag is cleared before
                // handling, and any unrequested list is ignored.
                case 10013: {
                    if (GameScreen2.roleListRequested) {
                        GameScreen2.roleListRequested = false;
                        GameScreen2.getInstance().handleFriendList(packet);
                    }
                    break;
                }
                // These types are passed whole to UiManager.runAction with key 83, which reads the
                // packet itself.
                case 10014: 
                case 10032: 
                case 10038: 
                case 10231: 
                case 10300: 
                case 10420: 
                case 10421: 
                case 10460: 
                case 10463: 
                case 10464: 
                case 10465: 
                case 10500: 
                case 10501: {
                    UiManager.runAction(packet, 83);
                    break;
                }
                // Level-up: the actor id, level, power, tier, hp and mp are all read before
                // deciding whose stats change.
                case 10015: {
                    short actorId = packet.readShort();
                    byte level = packet.readByte();
                    int power = packet.readInt();
                    int tier = packet.readInt();
                    int hp = packet.readInt();
                    int mp = packet.readInt();
                    // The same hp value fills both the current and maximum hp slots, and mp
                    // likewise, so a level-up leaves both at their maximum.
                    if (actorId == Globals.player.actorId) {
                        // Only the local player's statusText is refreshed with the new level;
                        // other actors get only the stats and the status text line.
                        Globals.player.setSkillParams(level, hp, hp, mp, mp, power, tier);
                        Globals.player.addStatusText((short) 6002, 5, 0, false, new StringBuffer().append("Nhân vật:").append(Globals.player.name).toString());
                        Globals.player.statusText = new StringBuffer().append("").append(level).toString();
                    } else {
                        BattleActor battleActor;
                        // Other actors are looked up in imageCache, which holds only actors that
                        // 10021 put in view, so a level-up for an actor out of view is dropped.
                        if ((battleActor = (BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(actorId).toString())) != null) {
                            battleActor.setSkillParams(level, hp, hp, mp, mp, power, tier);
                            battleActor.addStatusText((short) 6002, 5, 0, false, new StringBuffer().append("Nhân vật:").append(battleActor.name).toString());
                        }
                    }
                    new StringBuffer().append("角色升级----- ").append(actorId).toString();
                    break;
                }
                // Passed to the current screen's action with key 104.
                case 10017: {
                    UiManager.runActionOnCurrent(packet, 104);
                    break;
                }
                // These types are accepted and ignored without reading any field.
                case 10018: 
                case 10090: 
                case 10121: 
                case 10205: 
                case 10206: 
                case 10223: 
                case 10225: 
                case 10241: 
                case 10243: 
                case 10246: {
                    break;
                }
                // The long is consumed and discarded.
                case 10019: {
                    packet.readLong();
                    break;
                }
                // Movement list: a short count, then per entry an actor id, for 10020 only a map
                // id, and two tile bytes.
                case 10020: 
                case 10242: {
                    short s = packet.readShort();
                    for (int l = 0; l < s; ++l) {
                        short s5 = 0;
                        short s4 = packet.readShort();
                        // Only 10020 carries the map id, so the same loop reads both types and the
                        // entry layout changes with the type.
                        if (packet.type == 10020) {
                            s5 = packet.readShort();
                        }
                        byte by = packet.readByte();
                        byte by2 = packet.readByte();
                        short worldX = (short) WorldMap.tileToWorldX(by);
                        short worldY = (short) WorldMap.tileToWorldY(by2);
                        // A 10020 entry is applied only when no map is loaded or the current map
                        // id matches; skipped entries have still been fully read, so the loop
                        // stays aligned.
                        if (packet.type != 10020 || WorldMap.getInstance().getMap() == null || WorldMap.getInstance().getMap().mapId == s5) {
                            if (Globals.player != null && s4 == Globals.player.actorId) {
                                // The local player moves only when inventory.isComplete() is true;
                                // otherwise the entry is ignored.
                                if (GameScreen2.getInstance().inventory.isComplete()) {
                                    GameScreen2.getInstance();
                                    if (!GameScreen2.isLocked()) {
                                        // When unlocked the actor walks to the tile through
                                        // queueMove, which takes tile coordinates; when locked it
                                        // is placed at once at the converted world position.
                                        Globals.player.queueMove(by, (int) by2);
                                    } else {
                                        Globals.player.placeAt(worldX, worldY);
                                    }
                                }
                            } else {
                                BattleActor battleActor;
                                // Other actors must be in imageCache; an unknown id triggers a
                                // 10025 request with that id instead of a move.
                                if ((battleActor = (BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(s4).toString())) != null) {
                                    GraphicsUtil.printLog(new StringBuffer().append("移动玩家:").append(battleActor.name).toString());
                                    GameScreen2.getInstance();
                                    if (!GameScreen2.isLocked()) {
                                        battleActor.queueMove(by, (int) by2);
                                    } else {
                                        battleActor.placeAt(worldX, worldY);
                                    }
                                } else {
                                    // The request carries only the short actor id, so the server
                                    // can send the missing actor's data.
                                    Packet request = new Packet(10025);
                                    request.writeShort(s4);
                                    PacketSender.send(request);
                                }
                            }
                        }
                    }
                    break;
                }
                // View changes: first a byte count of actors entering view, then a byte count of
                // actors leaving it.
                case 10021: {
                    byte by = packet.readByte();
                    for (int i = 0; i < by; ++i) {
                        short s = packet.readShort();
                        byte by19 = packet.readByte();
                        byte by20 = packet.readByte();
                        boolean bl = packet.readBoolean();
                        short s7 = (short) WorldMap.tileToWorldX(by19);
                        short s8 = (short) WorldMap.tileToWorldY(by20);
                        ActorBase actorBase;
                        // soundCache holds every actor described by 10022 or 10240; entering view
                        // copies the actor from it into imageCache, which holds only actors in
                        // view.
                        if ((actorBase = (ActorBase) Globals.soundCache.get(new StringBuffer().append("").append(s).toString())) != null) {
                            BattleActor battleActor = (BattleActor) actorBase;
                            battleActor.placeAt(s7, s8);
                            GraphicsUtil.printLog(new StringBuffer().append("进入视野内玩家:").append(battleActor.name).append(",").append(s).append(", ").append(by19).append(", ").append(by20).append(",  ").append(Globals.soundCache.size()).toString());
                            battleActor.showName = bl;
                            // Both tables use the decimal text of the actor id as key, so actor 42
                            // is stored under "42".
                            Globals.imageCache.put(new StringBuffer().append("").append(s).toString(), battleActor);
                            battleActor.canMove = true;
                        } else {
                            // An unknown id that is the local player is skipped; any other unknown
                            // id gets a 10026 request for its data.
                            if (Globals.player != null && Globals.player.actorId == s) {
                                continue;
                            }
                            Packet request = new Packet(10026);
                            request.writeShort(s);
                            PacketSender.send(request);
                        }
                    }
                    // The leave list is read only after the enter loop has consumed all its
                    // entries.
                    byte leaveCount = packet.readByte();
                    for (int k = 0; k < leaveCount; ++k) {
                        short s9 = packet.readShort();
                        GraphicsUtil.printLog(new StringBuffer().append("离开视野内玩家:").append(s9).toString());
                        BattleActor battleActor;
                        // A leaving actor is hidden, stopped and has its path reset before leaving
                        // imageCache; it stays in soundCache, so it can re-enter later without a
                        // new request.
                        if ((battleActor = (BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(s9).toString())) != null) {
                            battleActor.setVisible(false);
                            battleActor.canMove = false;
                            battleActor.resetPathing();
                        }
                        // The remove runs even when the id was not in view, and then does nothing.
                        Globals.imageCache.remove(new StringBuffer().append("").append(s9).toString());
                    }
                    new StringBuffer().append("入视野数: ").append(by).append(", 离开视野数: ").append(leaveCount).toString();
                    break;
                }
                // Actor descriptions: each entry builds a new type-1 BattleActor from a fixed
                // field order ending in speed and tile position.
                case 10022: {
                    byte by = packet.readByte();
                    for (int i = 0; i < by; ++i) {
                        // The description is read from id through guild name, then skill target,
                        // speed and tile; changing this order shifts every later entry.
                        BattleActor battleActor = new BattleActor((byte) 1);
                        battleActor.id = packet.readLong();
                        battleActor.actorId = packet.readShort();
                        battleActor.name = packet.readString();
                        battleActor.faceType = packet.readByte();
                        battleActor.classId = packet.readByte();
                        battleActor.hairType = packet.readByte();
                        battleActor.bodyType = packet.readByte();
                        battleActor.clothesType = packet.readByte();
                        battleActor.titleId = packet.readShort();
                        battleActor.titleText = packet.readString();
                        battleActor.guildName = packet.readString();
                        battleActor.nameMarkup = MarkupText.create(battleActor.name, -1);
                        // As in 10011, the markup comes from the raw name before it is normalized.
                        battleActor.name = ActorBase.normalizeName(battleActor.name);
                        ((DisplayNode) battleActor).width = 50;
                        // Every described actor gets a 50 by 50 size, set directly rather than
                        // read from the packet.
                        battleActor.height = 50;
                        short skillTargetId = packet.readShort();
                        byte skillTargetType = packet.readByte();
                        int speed = packet.readInt();
                        byte tileX = packet.readByte();
                        byte tileY = packet.readByte();
                        battleActor.speedValue = speed;
                        // Position is set through placeAt from the converted tile before the actor
                        // is stored anywhere.
                        battleActor.setSkillTarget(skillTargetId, skillTargetType);
                        battleActor.placeAt((short) WorldMap.tileToWorldX(tileX), (short) WorldMap.tileToWorldY(tileY));
                        // The match uses the long id, not the actor id; a description of the local
                        // player only copies its title and refreshes it, and is never stored in
                        // the tables.
                        if (Globals.player != null && battleActor.id == Globals.player.id) {
                            Globals.player.titleId = battleActor.titleId;
                            Globals.player.titleText = battleActor.titleText;
                            Globals.player.refreshTitle();
                        } else {
                            // Every other actor is stored in soundCache, replacing any earlier
                            // description with the same actor id.
                            Globals.soundCache.put(new StringBuffer().append("").append(battleActor.actorId).toString(), battleActor);
                            // The imageCache entry is replaced only if the actor is already in
                            // view, so a new description updates a visible actor without making a
                            // hidden one visible.
                            if ((BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(battleActor.actorId).toString()) != null) {
                                Globals.imageCache.put(new StringBuffer().append("").append(battleActor.actorId).toString(), battleActor);
                            }
                        }
                    }
                    break;
                }
                // Removes the actor only from soundCache; an entry in imageCache stays, unlike
                // 10244, which removes both.
                case 10023: {
                    short s = packet.readShort();
                    Globals.soundCache.remove(new StringBuffer().append("").append(s).toString());
                    break;
                }
                // Teleport list: a short count, then per entry an actor id and two tile bytes.
                case 10027: {
                    short s = packet.readShort();
                    for (int n = 0; n < s; ++n) {
                        short s2 = packet.readShort();
                        byte by = packet.readByte();
                        byte by2 = packet.readByte();
                        short s14 = (short) WorldMap.tileToWorldX(by);
                        short s15 = (short) WorldMap.tileToWorldY(by2);
                        // The local player is placed, the camera is centred on the new position, a
                        // redraw is requested and its path is cleared.
                        if (Globals.player != null && s2 == Globals.player.actorId) {
                            Globals.player.placeAt(s14, s15);
                            WorldMap.getInstance().centerCamera(s14, s15);
                            WorldMap.getInstance().requestRedraw(true);
                            Globals.player.clearPath();
                        } else {
                            BattleActor battleActor;
                            // Other actors are looked up in soundCache, so actors out of view are
                            // moved too; unknown ids are skipped without a request.
                            if ((battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(s2).toString())) != null) {
                                battleActor.placeAt(s14, s15);
                                battleActor.clearPath();
                            }
                        }
                    }
                    break;
                }
                // Forwarded to the effect layer only when one exists; otherwise the packet is
                // dropped unread.
                case 10028: 
                case 10080: {
                    if (GameScreen2.getInstance().effectLayer != null) {
                        GameScreen2.getInstance().effectLayer.handlePacket(packet);
                    }
                    break;
                }
                // HP/MP list: a short count, then per entry an actor id and four shorts, hp,
                // maxHp, mp and maxMp.
                case 10029: {
                    short s = packet.readShort();
                    for (int i = 0; i < s; ++i) {
                        short actorId = packet.readShort();
                        short hp = packet.readShort();
                        short maxHp = packet.readShort();
                        short mp = packet.readShort();
                        short maxMp = packet.readShort();
                        if (Globals.player != null && Globals.player.actorId == actorId) {
                            Globals.player.hp = hp;
                            Globals.player.maxHp = maxHp;
                            Globals.player.mp = mp;
                            Globals.player.maxMp = maxMp;
                        } else {
                            BattleActor battleActor;
                            // Other actors are updated only if they are in view in imageCache.
                            if ((battleActor = (BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(actorId).toString())) != null) {
                                battleActor.hp = hp;
                                battleActor.maxHp = maxHp;
                                battleActor.mp = mp;
                                battleActor.maxMp = maxMp;
                                // If the actor's long id is listed in inventory.pageIds, its hp
                                // and mp percentages are stored in pageFlags and pageLinks at the
                                // same index.
                                if (GameScreen2.getInstance().inventory.pageIds != null && GameScreen2.getInstance().inventory.pageIds.length > 0) {
                                    for (int j = 0; j < GameScreen2.getInstance().inventory.pageIds.length; ++j) {
                                        if (battleActor.id == GameScreen2.getInstance().inventory.pageIds[j]) {
                                            // The percentage uses the maxHp just assigned, so hp
                                            // 150 of maxHp 200 stores 75; a maxHp or maxMp of 0
                                            // throws, and the outer catch ends this packet.
                                            GameScreen2.getInstance().inventory.pageFlags[j] = (byte) (hp * 100 / battleActor.maxHp);
                                            GameScreen2.getInstance().inventory.pageLinks[j] = (byte) (mp * 100 / battleActor.maxMp);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // The player's stats are read only when a player exists; otherwise the fields are
                // left unread.
                case 10030: {
                    if (Globals.player != null) {
                        Globals.player.hp = packet.readShort();
                        Globals.player.maxHp = packet.readShort();
                        Globals.player.mp = packet.readShort();
                        Globals.player.maxMp = packet.readShort();
                        // Power and tier arrive as longs and are cast to int, so only their low 32
                        // bits are kept.
                        Globals.player.power = (int) packet.readLong();
                        Globals.player.tier = (int) packet.readLong();
                        Globals.player.level = packet.readByte();
                    }
                    break;
                }
                // The three ints are stored in the order lastTileX, speed, tileSize, and only when
                // a player exists.
                case 10033: {
                    if (Globals.player != null) {
                        Globals.player.lastTileX = packet.readInt();
                        Globals.player.speed = packet.readInt();
                        Globals.player.tileSize = packet.readInt();
                    }
                    break;
                }
                // Power arrives as a long and keeps only its low 32 bits.
                case 10034: {
                    if (Globals.player != null) {
                        Globals.player.power = (int) packet.readLong();
                    }
                    break;
                }
                // Answers by sending the current player info; the packet has no fields.
                case 10037: {
                    PacketSender.sendPlayerInfo();
                    break;
                }
                // Rename: the id short comes before the new name, and each target keeps markup
                // from the raw name and a normalized plain name.
                case 10039: {
                    short s = packet.readShort();
                    String string = packet.readString();
                    if (Globals.player != null && Globals.player.actorId == s) {
                        // The local player is matched by actor id; other actors are renamed only
                        // if they are in view in imageCache.
                        Globals.player.nameMarkup = MarkupText.create(string);
                        Globals.player.name = PlayerCharacter.normalizeName(string);
                        break;
                    }
                    BattleActor battleActor;
                    if ((battleActor = (BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(s).toString())) != null) {
                        battleActor.nameMarkup = MarkupText.create(string);
                        battleActor.name = BattleActor.normalizeName(string);
                    }
                    break;
                }
                // These map update types are all passed to the game screen's handleMapUpdate,
                // which reads the packet itself.
                case 10040: 
                case 10042: 
                case 10044: 
                case 10045: 
                case 10046: 
                case 10048: 
                case 10049: 
                case 10053: 
                case 10140: 
                case 10147: 
                case 10201: 
                case 10207: {
                    GameScreen2.getInstance().handleMapUpdate(packet);
                    break;
                }
                // Passed to a static GameScreen2 handler.
                case 10041: {
                    GameScreen2.getInstance();
                    GameScreen2.handleImageData(packet);
                    break;
                }
                case 10043: {
                    GameScreen2.getInstance();
                    GameScreen2.storeSceneData(packet);
                    break;
                }
                // Only the object id short is read, and nothing else is applied.
                case 10047: {
                    short objId = packet.readShort();
                    new StringBuffer().append("---------------------->>>>>>>>").append(objId).toString();
                    GameScreen2.getInstance();
                    new StringBuffer().append("").append(objId).toString();
                    break;
                }
                case 10050: {
                    GameScreen2.getInstance().handleSceneData(packet);
                    break;
                }
                case 10051: {
                    GameScreen2.getInstance();
                    GameScreen2.storeIcons(packet);
                    break;
                }
                // Chat packets are handled entirely by the chat manager.
                case 10060: {
                    ChatManager.getInstance().handlePacket(packet);
                    break;
                }
                // Battle start: the canvas is shown first if the main display is not up, overlays
                // are cleared and default screen 21 opens before the battle screen reads the
                // packet.
                case 10070: {
                    UiManager.getInstance();
                    // isMainDisplayed is tested before clearOverlays, so the canvas is brought
                    // forward only when it was not already showing.
                    if (!UiManager.isMainDisplayed()) {
                        GameCanvas.getInstance().showSelf();
                    }
                    UiManager.getInstance();
                    UiManager.clearOverlays();
                    UiManager.getInstance().openDefaultScreen(21);
                    // onBattleStart reads the rest of the packet after screen 21 is open.
                    BattleScreen.getInstance().onBattleStart(packet);
                    break;
                }
                // Passed to the effect layer only if it exists; otherwise the packet is dropped
                // unread.
                case 10072: {
                    if (GameScreen2.getInstance().effectLayer != null) {
                        GameScreen2.getInstance().effectLayer.onBattleInit(packet);
                    }
                    break;
                }
                case 10073: {
                    if (GameScreen2.getInstance().effectLayer != null) {
                        GameScreen2.getInstance().effectLayer.onUnitUnlocked(packet);
                    }
                    break;
                }
                // Battle reward: an int bonus and a result text.
                case 10077: {
                    int n = packet.readInt();
                    String string = packet.readString();
                    // With an effect layer present, the bonus and text are stored on it and no
                    // notice is shown here.
                    if (GameScreen2.getInstance().effectLayer != null) {
                        GameScreen2.getInstance().effectLayer.bonusAmount = n;
                        GameScreen2.getInstance().effectLayer.resultText = string;
                        break;
                    }
                    // Without an effect layer, a victory notice joins the tag-wrapped text, the
                    // "ξ" separator and the result text, and the bonus is added to the player's
                    // power.
                    UiManager.getInstance().showTextInfo(new StringBuffer().append(MarkupText.exclamationTag(2)).append("Chiến đấu thắng lợi!").append(MarkupText.exclamationTag(0)).append("ξ").append(string).toString());
                    if (Globals.player != null) {
                        Globals.player.power += n;
                    }
                    break;
                }
                // Name visibility list: a byte count, then per entry an actor id short and a
                // boolean.
                case 10078: {
                    byte by = packet.readByte();
                    for (int i = 0; i < by; ++i) {
                        short s = packet.readShort();
                        BattleActor battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(s).toString());
                        // The boolean is read whether or not the actor is found, so every entry is
                        // consumed.
                        boolean bl = packet.readBoolean();
                        if (battleActor != null) {
                            battleActor.showName = bl;
                        } else if (Globals.player != null && s == Globals.player.actorId) {
                            Globals.player.showName = bl;
                        }
                    }
                    break;
                }
                // The battle screen reads the rest of the packet.
                case 10082: {
                    BattleScreen.getInstance().loadBattleState(packet);
                    break;
                }
                // Highlights or unhighlights the map NPC with the given id; an unknown id is
                // ignored.
                case 10083: {
                    short s = packet.readShort();
                    boolean bl = packet.readBoolean();
                    Npc mapObject;
                    if ((mapObject = WorldMap.getInstance().findNpc(s)) != null) {
                        mapObject.setHighlighted(bl);
                    }
                    break;
                }
                // Passed to runAction with key 102.
                case 10085: {
                    UiManager.runAction(packet, 102);
                    break;
                }
                // All three types run action 90; only 10093 first records the current screen as
                // the mail screen's previous screen.
                case 10093: 
                case 10097: 
                case 10199: {
                    if (packet.type == 10093) {
                        BaseScreen mailScreen = MailScreen.getInstance();
                        BaseScreen curScreen = UiManager.getInstance().getCurrentScreen();
                        mailScreen.previousScreen = curScreen;
                    }
                    UiManager.runAction(packet, 90);
                    break;
                }
                // Handled by the current screen directly; if no screen is open the call throws and
                // the outer catch ends the packet.
                case 10094: {
                    UiManager.getInstance().getCurrentScreen().handlePacket(packet);
                    break;
                }
                // All four types run action 81 and then set the market section options on the
                // character screen.
                case 10100: 
                case 10101: 
                case 10111: 
                case 10233: {
                    // The previous screen is recorded only once, while it is still null and a
                    // screen is open, and never for 10233.
                    if (packet.type != 10233 && CharacterScreen.getInstance().previousScreen == null && UiManager.getInstance().getCurrentScreen() != null) {
                        BaseScreen characterScreen = CharacterScreen.getInstance();
                        BaseScreen curScreen = UiManager.getInstance().getCurrentScreen();
                        characterScreen.previousScreen = curScreen;
                    }
                    UiManager.runAction(packet, 81);
                    // Options are set after runAction, so they apply to the screen that action
                    // left.
                    CharacterScreen.getInstance().setOptions(GameStrings.marketSections);
                    break;
                }
                // Title change: actor id, title id and title text, applied to the local player or
                // to a known actor, each followed by refreshTitle.
                case 10107: {
                    short s = packet.readShort();
                    short titleId = packet.readShort();
                    String string = packet.readString();
                    if (Globals.player != null && s == Globals.player.actorId) {
                        Globals.player.titleId = titleId;
                        Globals.player.titleText = string;
                        Globals.player.refreshTitle();
                        break;
                    }
                    BattleActor battleActor;
                    if ((battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(s).toString())) != null) {
                        battleActor.titleId = titleId;
                        battleActor.titleText = string;
                        battleActor.refreshTitle();
                    }
                    break;
                }
                // Passed to the effect layer only if it exists.
                case 10110: {
                    if (GameScreen2.getInstance().effectLayer != null) {
                        GameScreen2.getInstance().effectLayer.handlePacket(packet);
                    }
                    break;
                }
                // All these types run action 86 on the current screen.
                case 10112: 
                case 10224: 
                case 10236: 
                case 10263: 
                case 10275: 
                case 10277: 
                case 10302: 
                case 10343: 
                case 10466: 
                case 10504: 
                case 10713: 
                case 10725: 
                case 10738: {
                    UiManager.runActionOnCurrent(packet, 86);
                    break;
                }
                // All these types run action 77.
                case 10113: 
                case 10114: 
                case 10115: 
                case 10116: 
                case 11121: 
                case 11122: 
                case 11123: {
                    UiManager.runAction(packet, 77);
                    break;
                }
                // The inventory reads the whole packet.
                case 10122: {
                    GameScreen2.getInstance().inventory.load(packet);
                    break;
                }
                // Chain links: each entry is an actor id and a flag, and actors flagged true are
                // linked one after another in list order.
                case 10131: {
                    short[] arrs = new short[packet.readByte()];
                    BattleActor previous = null;
                    for (int i = 0; i < arrs.length; ++i) {
                        arrs[i] = packet.readShort();
                        boolean bl = packet.readBoolean();
                        BattleActor battleActor;
                        // Only actors known in soundCache are touched; an unknown id still
                        // consumes its flag.
                        if ((battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(arrs[i]).toString())) != null) {
                            if (!bl) {
                                battleActor.linkedActorC = null;
                            } else {
                                // Each flagged actor links to the previous flagged actor, so
                                // entries A true, B false, C true give A no link, B no link and C
                                // linked to A.
                                battleActor.linkedActorC = previous;
                                previous = battleActor;
                            }
                        }
                    }
                    break;
                }
                // Team entry: runs only when inventory.pageIds has entries; a null pageIds throws
                // and the outer catch ends the packet.
                case 10132: {
                    // Each entry is a long id and a flag, and flagged members are chained and
                    // placed behind one another.
                    if (GameScreen2.getInstance().inventory.pageIds.length > 0) {
                        GraphicsUtil.printLog("本队进入游戏-----------------");
                        long[] arrl = new long[packet.readByte()];
                        BattleActor previous = null;
                        for (int i = 0; i < arrl.length; ++i) {
                            arrl[i] = packet.readLong();
                            boolean bl;
                            // The else branch is taken only when the first entry is flagged and is
                            // the local player's id, which makes the player the head of the chain.
                            if (!(bl = packet.readBoolean()) || i != 0 || arrl[i] != Globals.player.id) {
                                // Other entries search the in-view imageCache for an actor with
                                // the same long id; an unflagged entry matches nothing.
                                Enumeration enumeration = Globals.imageCache.elements();
                                boolean found = false;
                                while (enumeration.hasMoreElements()) {
                                    BattleActor battleActor = (BattleActor) enumeration.nextElement();
                                    // An unflagged entry skips every actor, so found stays false
                                    // and it adds nothing to the chain.
                                    if (!bl || arrl[i] != battleActor.id) {
                                        continue;
                                    }
                                    battleActor.linkedActorC = previous;
                                    // The first member found becomes Globals.currentScreen and is
                                    // placed at the player's position, and each later member is
                                    // placed at the previous member's position.
                                    if (i == 0) {
                                        battleActor.placeAt(Globals.player.posX, Globals.player.posY);
                                        Globals.currentScreen = battleActor;
                                    }
                                    // Placing each member at the previous one's position stacks
                                    // the chain on one spot until movement spreads it out.
                                    if (previous != null) {
                                        battleActor.placeAt(previous.posX, previous.posY);
                                    }
                                    previous = battleActor;
                                    found = true;
                                    break;
                                }
                                // A flagged id that is not in view falls back to the local player,
                                // which joins the chain behind the previous member.
                                if (bl && !found) {
                                    Globals.player.linkedActorC = previous;
                                    previous = Globals.player;
                                }
                            } else {
                                // The player links to previous, which is null here because this
                                // branch is taken only for the first entry.
                                Globals.player.linkedActorC = previous;
                                previous = Globals.player;
                            }
                        }
                    }
                    break;
                }
                // NPC states: a byte count, then per entry an NPC id and a state byte; NPCs not
                // listed get state 5.
                case 10142: {
                    byte by = packet.readByte();
                    // The count is read before the map check, and with no map loaded the return
                    // skips the rest and the final resetValues.
                    if (WorldMap.getInstance().getMap() == null) {
                        return;
                    }
                    ObjectList objList = WorldMap.getInstance().getMap().objectList;
                    // A count of 0 or below sets every NPC on the map to type 5 without calling
                    // updateAnimation, unlike the path below.
                    if (by <= 0) {
                        for (int i = 0; i < objList.size; ++i) {
                            ((Npc) objList.get(i)).npcType = 5;
                        }
                        break;
                    }
                    // id/state pairs, read before walking the objects
                    short[] pairs = new short[by << 1];
                    // index fills the pairs array two slots at a time, id then state.
                    int index = 0;
                    // With a count of 2 the array holds four shorts: id1, state1, id2, state2.
                    for (int i = 0; i < by; ++i) {
                        short s = packet.readShort();
                        byte state = packet.readByte();
                        pairs[index++] = s;
                        pairs[index++] = state;
                    }
                    // Each NPC scans the pairs from the start, and the first matching id sets its
                    // type and animation.
                    for (int i = 0; i < objList.size; ++i) {
                        Npc mapObject = (Npc) objList.get(i);
                        boolean matched = false;
                        // read restarts at 0 for each NPC, because it steps through the same pairs
                        // array every time.
                        int read = 0;
                        for (int j = 0; j < by; ++j) {
                            short s = pairs[read++];
                            byte state = (byte) pairs[read++];
                            if (s == mapObject.actorId) {
                                mapObject.npcType = state;
                                mapObject.updateAnimation();
                                matched = true;
                                break;
                            }
                        }
                        // An NPC with no matching pair is set to type 5 and its animation is
                        // updated.
                        if (!matched) {
                            mapObject.npcType = 5;
                            mapObject.updateAnimation();
                        }
                    }
                    break;
                }
                // NPC dialog: the first byte is the message kind, and kind 4 carries its own
                // sub-kind while every other kind goes to the NPC itself.
                case 10143: {
                    byte by = packet.readByte();
                    // Kind 4 has sub-kinds 1, 2 and 3; sub-kinds 2 and 3 need Globals.player,
                    // because they store a short in its cooldown field.
                    if (by == 4) {
                        byte by15 = packet.readByte();
                        if (by15 == 1) {
                            String string = packet.readString();
                            UiManager.getInstance().showTextWarning(string);
                        }
                        if (by15 == 2) {
                            // Sub-kind 2 reads a short, a byte and two strings; the second string
                            // is passed as the title of the shown text.
                            Globals.player.cooldown = packet.readShort();
                            byte by16 = packet.readByte();
                            String string = packet.readString();
                            String string2 = packet.readString();
                            // The extra text joins the byte and the short with a comma, so byte 3
                            // and short 120 give "3,120".
                            String extra = new StringBuffer().append("").append(by16).append(",").append(Globals.player.cooldown).toString();
                            UiManager.getInstance().showTextWithTitle(string2, string, GameScreen2.getInstance(), 17, extra);
                        }
                        if (by15 == 3) {
                            // Sub-kind 3 reads a short, then a byte and a string twice, with both
                            // strings discarded.
                            Globals.player.cooldown = packet.readShort();
                            byte first = packet.readByte();
                            packet.readString();
                            byte second = packet.readByte();
                            packet.readString();
                            // The extra text joins both bytes and the short, for example
                            // "1,2,120", and the dialog text is read only after it is built.
                            String extra = new StringBuffer().append("").append(first).append(",").append(second).append(",").append(Globals.player.cooldown).toString();
                            String string = packet.readString();
                            UiManager.getInstance();
                            UiManager.showChoiceDialogWithText(GameScreen2.getInstance(), string, -1, null, extra);
                        }
                        break;
                    }
                    // Any other kind is handed to the map NPC whose actor id equals
                    // Globals.player.cooldown, which 10166 and kind 4 set; every loaded map scene
                    // is searched.
                    for (int i = 0; i < GameScreen2.getInstance().mapScenes.length; ++i) {
                        if (GameScreen2.getInstance().mapScenes[i] != null) {
                            ObjectList objList = GameScreen2.getInstance().mapScenes[i].objectList;
                            for (int j = 0; j < objList.size; ++j) {
                                Npc mapObject = (Npc) objList.get(j);
                                // The player is null-checked for each object here, unlike the kind
                                // 4 branch.
                                if (Globals.player != null && mapObject.actorId == Globals.player.cooldown) {
                                    // handleMessage reads the rest of the packet; when it returns
                                    // false, the NPC's dialog is shown unless the game screen is
                                    // locked.
                                    if (!mapObject.handleMessage(by, packet)) {
                                        GameScreen2.getInstance();
                                        if (!GameScreen2.isLocked()) {
                                            mapObject.showDialog(Globals.player.cooldown);
                                        }
                                        // This break leaves only the object loop, so the search
                                        // goes on in the next map scene.
                                        break;
                                    }
                                    // When handleMessage returns true, screen 20 replaces screen
                                    // 24 if 24 is open.
                                    if (UiManager.isScreenOpen(24)) {
                                        UiManager.getInstance().openScreen(20);
                                    }
                                    // This return ends the search and skips the final resetValues.
                                    return;
                                }
                            }
                        }
                    }
                    break;
                }
                // A true flag is followed by a duration short in seconds, kept as whole minutes;
                // false clears any countdown.
                case 10144: {
                    if (packet.readBoolean()) {
                        GameScreen2.getInstance().countdown = new Stamp();
                        // The seconds are divided by 60 with truncation, so 185 seconds give level
                        // 3.
                        GameScreen2.getInstance().countdown.level = (short) (packet.readShort() / 60);
                        break;
                    }
                    // A false flag only removes an existing countdown and reads nothing more.
                    if (GameScreen2.getInstance().countdown != null) {
                        GameScreen2.getInstance().countdown = null;
                    }
                    break;
                }
                // Sets up net form 23; the packet carries no fields here.
                case 10146: {
                    GameScreen2.getInstance().netSender.setupForm((byte) 23);
                    break;
                }
                // Quest data is read entirely by the quest panel.
                case 10160: {
                    QuestPanel.getInstance().handlePacket(packet);
                    break;
                }
                case 10161: {
                    QuestPanel.getInstance().handlePacket(packet);
                    break;
                }
                // Quest stage: an id short, two bytes and a stage byte, then a flag that adds an
                // info text before the stage handling.
                case 10164: {
                    short s = packet.readShort();
                    byte by = packet.readByte();
                    byte by9 = packet.readByte();
                    byte by5 = packet.readByte();
                    // The optional info text is read before any stage-specific fields.
                    if (packet.readBoolean()) {
                        UiManager.getInstance().showTextInfo(packet.readString());
                    }
                    // Stages 1 and 2 go to the quest panel below; stage 3 returns to screen 20;
                    // stage 4 carries a sub-kind; other stages do nothing more.
                    if (by5 != 1 && by5 != 2) {
                        if (by5 == 3) {
                            UiManager.getInstance().openScreen(20);
                            GameScreen2.getInstance().clearSelection(false);
                            break;
                        }
                        // Stage 4 sub-kinds match those of 10143 kind 4, except that the quest ids
                        // are added to the extra text instead of a cooldown.
                        if (by5 == 4) {
                            byte sub = packet.readByte();
                            if (sub == 1) {
                                String string = packet.readString();
                                UiManager.getInstance().showTextWarning(string);
                            }
                            if (sub == 2) {
                                byte by10 = packet.readByte();
                                String string = packet.readString();
                                String string2 = packet.readString();
                                String extra = new StringBuffer().append("").append(by10).append(",").append(s).toString();
                                UiManager.getInstance().showTextWithTitle(string2, string, GameScreen2.getInstance(), 17, extra);
                            }
                            // Sub-kind 3 builds the extra text from two bytes, the second header
                            // byte and the id, for example "1,2,5,300", and offers the two strings
                            // as options.
                            if (sub == 3) {
                                byte by11 = packet.readByte();
                                String string = packet.readString();
                                byte by12 = packet.readByte();
                                String string2 = packet.readString();
                                // The order of the values in this extra text differs from the
                                // order they were read.
                                String extra = new StringBuffer().append("").append(by11).append(",").append(by12).append(",").append(by).append(",").append(s).toString();
                                String text = packet.readString();
                                BaseScreen screen;
                                // With no screen open, screen 75 is opened and targeted and then
                                // screen 20 opens; the dialog still reports to the screen 75
                                // instance.
                                if (UiManager.getInstance().getCurrentScreen() == null) {
                                    screen = UiManager.getInstance().openScreen(75);
                                    UiManager.getInstance().openScreen(20);
                                    ((QuestPanel) screen).setTarget(s, by, by9);
                                } else {
                                    screen = UiManager.getInstance().getCurrentScreen();
                                }
                                UiManager.getInstance();
                                // The dialog is attached to whichever screen was chosen above, so
                                // its answer goes back to that screen.
                                UiManager.showChoiceDialogWithText(screen, text, -1, new String[]{string, string2}, extra);
                            }
                        }
                        break;
                    }
                    QuestPanel questPanel;
                    // Stages 1 and 2 reuse the quest panel if screen 75 is already current and
                    // open it otherwise; the cast assumes the current screen is that panel.
                    if (!UiManager.isScreenOpen(75)) {
                        questPanel = (QuestPanel) UiManager.getInstance().openScreen(75);
                    } else {
                        questPanel = (QuestPanel) UiManager.getInstance().getCurrentScreen();
                    }
                    // The target is set before handleStage reads the rest of the packet.
                    questPanel.setTarget(s, by, by9);
                    questPanel.handleStage(by5, packet);
                    break;
                }
                // NPC talk request: if the id matches an NPC on the current map, the talk starts
                // there; otherwise the quest panel handles the packet.
                case 10166: {
                    short s = packet.readShort();
                    // getMap() must not be null here; a null map throws and the outer catch ends
                    // the packet.
                    ObjectList objList = WorldMap.getInstance().getMap().objectList;
                    for (int i = 0; i < objList.size; ++i) {
                        Npc mapObject = (Npc) objList.get(i);
                        // A match stores the NPC id in Globals.player.cooldown, which 10143 later
                        // uses to find this NPC, and the return skips the quest panel and the
                        // final resetValues.
                        if (s == mapObject.actorId) {
                            Globals.player.cooldown = s;
                            PacketSender.sendShortString(mapObject.actorId, (byte) 0, null, true);
                            return;
                        }
                    }
                    // The quest panel reads on from after the id short.
                    QuestPanel.getInstance().handlePacket(packet);
                    break;
                }
                case 10167: {
                    QuestPanel.getInstance().handlePacket(packet);
                    break;
                }
                case 10194: {
                    GameScreen2.getInstance().netSender.setupForm((byte) 12);
                    break;
                }
                // Drops: a byte count, then per entry a short id and two bytes, stored as rows of
                // three shorts.
                case 10200: {
                    byte by = packet.readByte();
                    // A negative count makes new short[by][3] throw, and the outer catch ends the
                    // packet.
                    short[][] drop = new short[by][3];
                    for (int i = 0; i < by; ++i) {
                        drop[i][0] = packet.readShort();
                        drop[i][1] = (short) packet.readByte();
                        drop[i][2] = (short) packet.readByte();
                    }
                    // Screen 20 opens even when the list is empty; drops are collected only when
                    // the count is above 0.
                    UiManager.getInstance().openScreen(20);
                    if (by > 0) {
                        Globals.player.pendingDrops = drop;
                        Globals.player.collectDrops();
                    }
                    break;
                }
                // Map change: a map id short and a tile position; the game screen lists are
                // cleared first.
                case 10202: {
                    short s = packet.readShort();
                    byte tileX = packet.readByte();
                    byte tileY = packet.readByte();
                    GameScreen2.getInstance().clearLists();
                    GameScreen2.getInstance();
                    // While locked, the player is only moved on the current map and the target is
                    // passed to the effect layer's setRewardInfo; otherwise changeMap loads the
                    // new map.
                    if (GameScreen2.isLocked()) {
                        Globals.player.placeAt(WorldMap.tileToWorldX(tileX), WorldMap.tileToWorldY(tileY));
                        GameScreen2.getInstance().effectLayer.setRewardInfo(s, tileX, tileY);
                    } else {
                        GameScreen2.getInstance().changeMap(s, tileX, tileY);
                    }
                    // The camera is centred on the target tile only when inventory.isComplete() is
                    // false.
                    if (!GameScreen2.getInstance().inventory.isComplete()) {
                        WorldMap.getInstance().centerCamera(WorldMap.tileToWorldX(tileX), WorldMap.tileToWorldY(tileY));
                    }
                    break;
                }
                // Passed to runAction with key 78.
                case 10204: {
                    UiManager.runAction(packet, 78);
                    break;
                }
                // The item store reads the packet as a state block.
                case 10220: {
                    ItemStore.getInstance().readState(packet);
                    break;
                }
                // A byte and a long are consumed and discarded.
                case 10221: {
                    packet.readByte();
                    packet.readLong();
                    break;
                }
                // The item store applies the packet as a delta sync.
                case 10222: {
                    ItemStore.getInstance().applyDeltaSync(packet);
                    break;
                }
                case 10226: {
                    ItemStore.getInstance().applyUpdate(packet);
                    break;
                }
                case 10230: {
                    ItemStore.getInstance().readSnapshot(packet);
                    break;
                }
                case 10239: {
                    ItemStore.getInstance().loadState(packet);
                    break;
                }
                // Monster list: each entry builds a type-2 BattleActor from a fixed field order,
                // with an extra byte only for class 4.
                case 10240: {
                    byte by = packet.readByte();
                    for (int i = 0; i < by; ++i) {
                        // Entries are read in order: actor id, name, class, the class 4 extra
                        // byte, id, a discarded short and two tile bytes.
                        BattleActor monster = new BattleActor((byte) 2);
                        monster.actorId = packet.readShort();
                        monster.name = packet.readString();
                        monster.classId = packet.readByte();
                        // Only class 4 carries the extra byte, so the entry length depends on the
                        // class.
                        if (monster.classId == 4) {
                            monster.pickupRange = packet.readByte();
                            // The range byte is shifted left by 4, multiplying it by 16, so 3
                            // becomes 48.
                            monster.pickupRange <<= 4;
                        }
                        monster.id = packet.readShort();
                        // This short is consumed and discarded.
                        packet.readShort();
                        // Position is written straight into posX and posY; placeAt is called only
                        // below, for monsters already in view.
                        monster.posX = (short) WorldMap.tileToWorldX(packet.readByte());
                        monster.posY = (short) WorldMap.tileToWorldY(packet.readByte());
                        // The markup prefixes the raw name with tag 3 before the name is
                        // normalized.
                        monster.nameMarkup = MarkupText.create(new StringBuffer().append(MarkupText.exclamationTag(3)).append(monster.name).toString(), -1);
                        monster.name = ActorBase.normalizeName(monster.name);
                        new StringBuffer().append("地图中的怪短码:       ").append(monster.actorId).append(", 形象:  ").append(monster.id).toString();
                        // Facing is chosen at random between 2 and 0.
                        monster.facing = GraphicsUtil.randomInt(0, 1) == 1 ? (byte) 2 : (byte) 0;
                        ((DisplayNode) monster).width = 50;
                        monster.height = 50;
                        // Every monster is stored in soundCache, replacing any earlier entry with
                        // the same actor id.
                        Globals.soundCache.put(new StringBuffer().append("").append(monster.actorId).toString(), monster);
                        // A monster already in view replaces its imageCache entry and is placed at
                        // its position.
                        if ((BattleActor) Globals.imageCache.get(new StringBuffer().append("").append(monster.actorId).toString()) != null) {
                            Globals.imageCache.put(new StringBuffer().append("").append(monster.actorId).toString(), monster);
                            monster.placeAt(monster.posX, monster.posY);
                        }
                    }
                    break;
                }
                // Removes the actor from both imageCache and soundCache, so it must be described
                // again before it can reappear.
                case 10244: {
                    short s = packet.readShort();
                    Globals.imageCache.remove(new StringBuffer().append("").append(s).toString());
                    Globals.soundCache.remove(new StringBuffer().append("").append(s).toString());
                    break;
                }
                // Passed to runAction with key 76.
                case 10245: {
                    UiManager.runAction(packet, 76);
                    break;
                }
                // These types run action 30.
                case 10260: 
                case 10736: 
                case 10737: {
                    UiManager.runAction(packet, 30);
                    break;
                }
                case 10264: 
                case 10265: {
                    UiManager.runAction(packet, 64);
                    break;
                }
                case 10267: 
                case 10269: {
                    UiManager.runAction(packet, 35);
                    break;
                }
                case 10270: 
                case 10271: 
                case 10272: {
                    UiManager.runAction(packet, 32);
                    break;
                }
                case 10273: {
                    UiManager.runAction(packet, 33);
                    break;
                }
                case 10276: {
                    UiManager.runAction(packet, 111);
                    break;
                }
                case 10280: {
                    TradeScreen3.getInstance().readInitialState(packet);
                    break;
                }
                case 10281: {
                    TradeScreen3.getInstance().handlePacket(packet);
                    break;
                }
                case 10340: 
                case 10342: 
                case 10348: {
                    UiManager.runAction(packet, 87);
                    break;
                }
                // Sends a fixed command string and then sets the talent screen's bagMode to 3; the
                // packet has no fields here.
                case 10349: {
                    PacketSender.sendCommand("S:510220");
                    TalentScreen.getInstance().bagMode = 3;
                    break;
                }
                case 10360: {
                    UiManager.runAction(packet, 66);
                    break;
                }
                case 10362: 
                case 10364: {
                    UiManager.runAction(packet, 65);
                    break;
                }
                // This group of types runs action 61.
                case 10380: 
                case 10381: 
                case 10382: 
                case 10383: 
                case 10384: 
                case 10385: 
                case 10386: 
                case 10387: 
                case 10388: 
                case 10389: 
                case 10390: 
                case 10391: 
                case 10392: 
                case 10393: 
                case 10394: 
                case 10395: 
                case 10396: 
                case 10397: 
                case 10398: 
                case 10399: 
                case 10400: 
                case 10401: 
                case 10402: 
                case 10403: 
                case 10407: 
                case 10408: 
                case 10409: 
                case 10410: 
                case 10411: 
                case 11220: 
                case 11221: 
                case 11222: 
                case 11223: {
                    UiManager.runAction(packet, 61);
                    break;
                }
                case 10404: 
                case 10405: 
                case 10406: {
                    UiManager.runAction(packet, 62);
                    break;
                }
                case 10422: 
                case 10423: {
                    UiManager.runAction(packet, 68);
                    break;
                }
                case 10440: 
                case 10441: 
                case 10445: {
                    UiManager.runAction(packet, 70);
                    break;
                }
                case 10442: 
                case 10444: {
                    UiManager.runAction(packet, 69);
                    break;
                }
                // Guild name: actor id short and name, applied to the local player or to a known
                // actor in soundCache.
                case 10461: {
                    short s = packet.readShort();
                    String string = packet.readString();
                    if (Globals.player != null && Globals.player.actorId == s) {
                        Globals.player.guildName = string;
                        break;
                    }
                    BattleActor battleActor;
                    if ((battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(s).toString())) != null) {
                        battleActor.guildName = string;
                    }
                    break;
                }
                // Status icons: a byte count followed by one icon id short per icon.
                case 10462: {
                    byte by = packet.readByte();
                    // The old icons are released through releaseCache before the array is
                    // replaced.
                    if (GameScreen2.getInstance().statusIcons != null) {
                        for (int i = 0; i < GameScreen2.getInstance().statusIcons.length; ++i) {
                            GraphicsUtil.releaseCache(GameScreen2.getInstance().statusIcons[i]);
                        }
                        GameScreen2.getInstance().statusIcons = null;
                    }
                    // The new array length comes from the signed byte, so a negative count throws
                    // and the outer catch ends the packet.
                    GameScreen2.getInstance().statusIcons = new SpriteImage[by];
                    for (int i = 0; i < by; ++i) {
                        GameScreen2.getInstance().statusIcons[i] = SpriteImage.getIcon(packet.readShort());
                    }
                    break;
                }
                case 10467: 
                case 10468: {
                    UiManager.runAction(packet, 92);
                    break;
                }
                // Time left in minutes: -1 is stored without a start time; any other value is
                // stored with the current time.
                case 10471: {
                    int n = packet.readInt();
                    // Leaving startTime unchanged for -1 keeps any earlier timestamp.
                    if (n == -1) {
                        GameScreen2.minutesLeft = -1;
                        break;
                    }
                    GameScreen2.minutesLeft = n;
                    GameScreen2.startTime = System.currentTimeMillis();
                    break;
                }
                // A true flag stores -2 in minutesLeft; false changes nothing.
                case 10472: {
                    if (packet.readBoolean()) {
                        GameScreen2.minutesLeft = -2;
                    }
                    break;
                }
                case 10474: {
                    UiManager.runAction(packet, 113);
                    break;
                }
                // An int count in seconds: above 0 turns the machine mode and auto battle on, and
                // 0 or below turns both off.
                case 10475: {
                    int n = packet.readInt();
                    if (n > 0) {
                        GameScreen2.machineInUse = true;
                        GameScreen2.pendingPlace = true;
                        // Seconds are divided by 60 with truncation, so 150 gives 2 minutes.
                        GameScreen2.machineMinutesLeft = n / 60;
                        GameScreen2.machineStartTime = System.currentTimeMillis();
                        BattleScreen.autoBattle = true;
                        break;
                    }
                    // Turning the mode off also clears the player's state, so Globals.player must
                    // exist.
                    GameScreen2.machineInUse = false;
                    GameScreen2.pendingPlace = false;
                    BattleScreen.autoBattle = false;
                    Globals.player.clearState();
                    break;
                }
                // Three longs are consumed and discarded.
                case 10476: {
                    packet.readLong();
                    packet.readLong();
                    packet.readLong();
                    break;
                }
                // Three appearance bytes are passed together as one array.
                case 10522: {
                    byte by = packet.readByte();
                    byte by17 = packet.readByte();
                    byte by18 = packet.readByte();
                    AvatarManager.getInstance().applyAppearance(new byte[]{by, by17, by18});
                    break;
                }
                // Avatar image: bytes 1, 2 and 3 select image ids 14, 15 and 16; any other value
                // keeps the previous id.
                case 10531: {
                    byte by = packet.readByte();
                    AvatarManager avatarManager = AvatarManager.getInstance();
                    // Resources are reloaded from imageId even when the byte matched none of the
                    // three values.
                    if (by == 1) {
                        avatarManager.imageId = 14;
                    } else if (by == 2) {
                        avatarManager.imageId = 15;
                    } else if (by == 3) {
                        avatarManager.imageId = 16;
                    }
                    // The image path is "/imgs/" followed by the id, and the animator key is the
                    // bare id, both as decimal text.
                    avatarManager.image = SpriteImage.acquire(new StringBuffer().append("/imgs/").append(avatarManager.imageId).toString());
                    avatarManager.animator = Animator.load(new StringBuffer().append("").append(avatarManager.imageId).toString());
                    avatarManager.animator.setFrame(1);
                    avatarManager.panel.refresh();
                    break;
                }
                // Static item store handler for added items.
                case 10543: {
                    ItemStore.getInstance();
                    ItemStore.applyAddItems(packet);
                    break;
                }
                case 10546: {
                    UiManager.runAction(packet, 85);
                    break;
                }
                // Skill target: actor id short, target id short and type byte; a known actor in
                // soundCache wins over the local player.
                case 10548: {
                    short s = packet.readShort();
                    short skillTargetId = packet.readShort();
                    byte skillTargetType = packet.readByte();
                    BattleActor battleActor;
                    // All three fields are read before the lookup, so the packet is consumed
                    // whether or not a target is found.
                    if ((battleActor = (BattleActor) Globals.soundCache.get(new StringBuffer().append("").append(s).toString())) != null) {
                        battleActor.setSkillTarget(skillTargetId, skillTargetType);
                        break;
                    }
                    if (Globals.player != null && s == Globals.player.actorId) {
                        Globals.player.setSkillTarget(skillTargetId, skillTargetType);
                    }
                    break;
                }
                // Sets up net form 17; the packet carries no fields here.
                case 10701: {
                    GameScreen2.getInstance().netSender.setupForm((byte) 17);
                    break;
                }
                case 10702: 
                case 10703: 
                case 10709: 
                case 10720: 
                case 10723: {
                    UiManager.runAction(packet, 96);
                    break;
                }
                case 10704: 
                case 10705: 
                case 10708: 
                case 10726: {
                    UiManager.runAction(packet, 95);
                    break;
                }
                // Opens a number entry screen with the game screen as listener, passing the
                // received int next to the fixed 0 and 20.
                case 10717: {
                    UiManager.getInstance();
                    UiManager.showNumberedScreen(GameScreen2.getInstance(), "Hãy nhập lượng tiền đồng cống hiến", 0, packet.readInt(), 20);
                    break;
                }
                case 10728: {
                    GameScreen2.getInstance().netSender.setupForm((byte) 18);
                    break;
                }
                case 10730: {
                    GameScreen2.getInstance().netSender.setupForm((byte) 19);
                    break;
                }
                case 10735: {
                    UiManager.runAction(packet, 108);
                    break;
                }
                // Forced logout: shows the text, resets the game, sends the stored start time back
                // and drops the player.
                case 10809: {
                    String string = packet.readString();
                    UiManager.getInstance().showTextInfo(string);
                    // Globals.player is set to null last; every later case that checks it for null
                    // then skips its player updates.
                    GameScreen2.getInstance().resetGame();
                    PacketSender.sendLongAction(Globals.startTime);
                    Globals.player = null;
                    break;
                }
                // The int is stored as the player's speedValue, so Globals.player must exist.
                case 10900: {
                    int n = packet.readInt();
                    Globals.player.speedValue = n;
                    break;
                }
                // The int is passed to addChatLog.
                case 10901: {
                    int n = packet.readInt();
                    GameScreen2.getInstance().addChatLog(n);
                    break;
                }
                // The boolean is consumed and discarded.
                case 11103: {
                    packet.readBoolean();
                    break;
                }
                case 11104: 
                case 11112: 
                case 11115: {
                    UiManager.runAction(packet, 93);
                    break;
                }
                case 11108: 
                case 11110: {
                    UiManager.runAction(packet, 82);
                    break;
                }
                case 11126: {
                    ItemStore.getInstance();
                    ItemStore.applyItemRefresh(packet);
                    break;
                }
                // Pet list: a byte count, then per entry a long id, a name and a byte, shown in a
                // list screen over the current screen.
                case 11129: {
                    byte by = packet.readByte();
                    ObjectList mList = new ObjectList();
                    for (int i = 0; i < by; ++i) {
                        long l = packet.readLong();
                        String string = packet.readString();
                        byte by5 = packet.readByte();
                        mList.add(new PetData(l, string, by5));
                    }
                    // The list screen gets the current screen as its parent, which may be null.
                    UiManager.getInstance().showListScreen(UiManager.getInstance().getCurrentScreen(), -1, mList);
                    break;
                }
                // Stores the notice text statically before opening screen 32.
                case 11145: {
                    GameScreen2.getInstance();
                    GameScreen2.notice = packet.readString();
                    UiManager.getInstance().openScreen(32);
                    break;
                }
                case 11146: {
                    UiManager.getInstance().openScreen(33);
                    break;
                }
                // Option dialog: a title, a body text and a byte count of entries, each with a
                // label and its own option list.
                case 11224: {
                    String title = packet.readString();
                    String content = packet.readString();
                    byte by = packet.readByte();
                    String[] entries = new String[by];
                    for (int i = 0; i < by; ++i) {
                        String label = packet.readString();
                        byte optionCount = packet.readByte();
                        // Options start empty for each entry, so an entry with no options keeps
                        // only its label.
                        String options = "";
                        for (int j = 0; j < optionCount; ++j) {
                            // Each option is its text, "|" and a code byte, with "ξ" between
                            // options, so options ("A",1) and ("B",2) give "A|1ξB|2".
                            options = new StringBuffer().append(options).append(packet.readString()).append("|").append(packet.readByte()).toString();
                            if (j != optionCount - 1) {
                                options = new StringBuffer().append(options).append("ξ").toString();
                            }
                        }
                        // Entries with options are stored as label "&" options, for example
                        // "Go&A|1ξB|2".
                        if (optionCount > 0) {
                            entries[i] = new StringBuffer().append(label).append("&").append(options).toString();
                        } else {
                            entries[i] = label;
                        }
                    }
                    // Screen 24 is cast to NpcDialogState and laid out for a 640 by 360 area.
                    NpcDialogState noticeScreen = (NpcDialogState) UiManager.getInstance().openScreen(24);
                    noticeScreen.awaitingFirst = true;
                    // The size is set before the buttons are placed, because their positions are
                    // computed from the 360 height.
                    noticeScreen.setSize(640, 360);
                    noticeScreen.setLocation(0, 0, 0, -1);
                    // The left button sits 14 from the left edge, with its bottom 10 above the
                    // screen bottom.
                    noticeScreen.leftButton.setLocation(14, 360 - ((UiComponent) noticeScreen.leftButton).height - 10, -1, -1);
                    noticeScreen.rightButton.setLocation(626 - ((UiComponent) noticeScreen.rightButton).width, 360 - ((UiComponent) noticeScreen.leftButton).height - 10, -1, -1);
                    // The panel starts at (14, 40) and is 612 by 140, and the option list sits 10
                    // below it at y 190 with the same size.
                    noticeScreen.npcPanel.setLocation(14, 40, 0, -1);
                    noticeScreen.npcPanel.setSize(612, 140);
                    // The option list's position and size are read from the panel after the panel
                    // is sized, so their order matters.
                    noticeScreen.optionList.setLocation(14, 40 + noticeScreen.npcPanel.height + 10, 0, -1);
                    noticeScreen.optionList.setSize(noticeScreen.npcPanel.width, noticeScreen.npcPanel.height);
                    // The title is set on the character screen through a static call.
                    CharacterScreen.setTitle(new String[]{title});
                    noticeScreen.npcPanel.reset();
                    noticeScreen.npcPanel.addText(content);
                    // pageData keeps the full entries with their options, while the visible list
                    // gets only the labels.
                    noticeScreen.pageData = entries;
                    noticeScreen.paged = true;
                    // list shows only the label part before "&"
                    String[] labels = new String[entries.length];
                    // Each label is the part of the entry before the first "&", so "Go&A|1" shows
                    // as "Go" and an entry without options shows as it is.
                    for (int i = 0; i < entries.length; ++i) {
                        String entry = entries[i];
                        labels[i] = entry == null ? null : GraphicsUtil.split(entry, "&")[0];
                    }
                    noticeScreen.setOptions(labels);
                    break;
                }
                case 11225: {
                    ItemStore.getInstance().applyItemsNotify(packet);
                    break;
                }
                // The state byte is stored statically and also passed to addChatLog.
                case 20006: {
                    GameScreen2.state = packet.readByte();
                    GameScreen2.getInstance().addChatLog(GameScreen2.state);
                    break;
                }
                // Types without a case are offered to the current screen, which returns true when
                // it handled the packet.
                default: {
                    boolean bl = false;
                    // With no screen open the packet counts as unhandled.
                    if (UiManager.getInstance().getCurrentScreen() != null) {
                        bl = UiManager.getInstance().getCurrentScreen().handlePacket(packet);
                    }
                    // Unhandled types show a notice containing the type number.
                    if (!bl) {
                        String text = new StringBuffer().append("收到新类型:  ").append(packet.type).toString();
                        UiManager.getInstance().showTextInfo(text);
                    }
                    break;
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        // Runs after normal completion and after a caught exception, but not after the early
        // returns in 10002, 10142, 10143 and 10166.
        UiManager.getInstance().resetValues();
    }

    /**
     * Clears every ServerLink listener and requests a reconnect, but only while the game screen's
     * isPaused is set; 10011 sets it when the player enters the world.
     */
    public final void clearPendingMessages() {
        if (GameScreen2.getInstance().isPaused) {
            PGUPMidlet.getMidlet().getSocket();
            // All listeners are removed at once, so any messages they were waiting for are dropped
            // before the reconnect flag is raised.
            ServerLink.listeners.removeAllElements();
            GameCanvas.reconnectRequested = true;
        }
    }
}
