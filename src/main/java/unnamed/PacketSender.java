/*
 * Builds and frames the messages the client sends over its socket. Each builder method creates a
 * Packet with a fixed message type (a few take the type from the caller), writes its fields in a
 * set order and calls send. send prepends a four-byte header of total length and type and hands
 * the bytes to the midlet's ServerLink. After sending, most builders call UiManager.setValue or
 * setValues with one or more codes; GameCanvas.run drops user input while such a value is present.
 * The order and width of each write make up the bytes sent, so reordering writes or changing a
 * cast changes the message.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

public final class PacketSender {

    /**
     * The length in the header includes its own four bytes: a payload of 10 bytes gives 14,
     * written as 0x00 then 0x0E. A total above 32767 or a type above 32767 throws before anything
     * is sent.
     */
    public static void send(Packet paramPacket) {
        ServerLink localServerLink = PGUPMidlet.getMidlet().getSocket();
        Packet localMessage = paramPacket;
        byte[] packData = new byte[paramPacket.length + 4];
        if (packData.length > 32767 || localMessage.type > 32767) {
            throw new RuntimeException("出错了:简化版消息长度和消息类型用short表示,最大值为 32767,当前消息长度 = " + packData.length + ",消息类型 = " + localMessage.type);
        }
        // Header: total length and message type, each as a big-endian short
        packData[0] = (byte) (packData.length >>> 8);
        packData[1] = (byte) packData.length;
        packData[2] = (byte) (localMessage.type >>> 8);
        packData[3] = (byte) localMessage.type;
        if (localMessage.length > 0) {
            // An empty payload skips the copy, and only the four header bytes go out.
            System.arraycopy(localMessage.data, 0, packData, 4, localMessage.length);
        }
        localServerLink.send(packData);
        // The packet is released after its bytes are passed to the link; callers in this class do
        // not release packets themselves.
        paramPacket.release();
    }

    /**
     * The count goes out as one byte ahead of the shorts, so {5, 7} sends 2, 5, 7. The byte cast
     * turns a count of 128 into -128.
     */
    public static void sendShorts(short[] paramArrayOfInt) {
        Packet localMessage;
        (localMessage = new Packet(10051)).write((byte) paramArrayOfInt.length);
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            localMessage.write(paramArrayOfInt[i]);
        }
        send(localMessage);
    }

    /**
     * The command text goes out under type 10000 and sets UI code 10000.
     */
    public static void sendCommand(String paramString) {
        new StringBuffer().append("发送通用指令请求:   ").append(paramString).toString();
        Packet localObject = new Packet(10000);
        localObject.write(paramString);
        send(localObject);
        UiManager.getInstance().setValue(null, 10000);
    }

    /**
     * Nothing is sent unless at least one id is positive, so {0, -1} sends nothing. Otherwise
     * every id, zeros included, is written with no count in front.
     */
    public static void sendIds(int[] paramArrayOfInt) {
        boolean j = false;
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            if (paramArrayOfInt[i] > 0) {
                j = true;
                break;
            }
        }
        if (!j) {
            return;
        }
        Packet localMessage = new Packet(10018);
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            localMessage.write(paramArrayOfInt[i]);
        }
        send(localMessage);
        UiManager.getInstance().setValue(null, 10018);
    }

    /**
     * Uses the same positive-id check as sendIds; the long comes before the ids, and no UI code is
     * set.
     */
    public static void sendLongAndIds(long paramLong, int[] paramArrayOfInt) {
        boolean j = false;
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            if (paramArrayOfInt[i] > 0) {
                j = true;
                break;
            }
        }
        if (!j) {
            return;
        }
        Packet localMessage;
        (localMessage = new Packet(10109)).write(paramLong);
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            localMessage.write(paramArrayOfInt[i]);
        }
        send(localMessage);
    }

    /**
     * A zero second id selects type 10114 with the first long only; any other value selects 10115
     * with both longs. The UI code follows the chosen type.
     */
    public static void sendLongPair(long paramLong1, long paramLong2) {
        Packet localMessage;
        int i = 10114;
        if (paramLong2 == 0L) {
            localMessage = new Packet(10114);
            localMessage.write(paramLong1);
        } else {
            i = 10115;
            (localMessage = new Packet(10115)).write(paramLong1);
            localMessage.write(paramLong2);
        }
        send(localMessage);
        UiManager.getInstance().setValue(null, i);
    }

    /**
     * The mode byte decides the rest of the payload. Mode 0 adds the item id and a byte, mode 1
     * also adds paramByte4, and mode 2 adds the int. Mode 4 adds the int, a count of non-null
     * spells, then each spell's id and grade. Other modes send only the mode byte, and paramUnit
     * is read only for modes 0 and 1.
     */
    public static void sendUnitAction(byte paramByte1, Item paramUnit, byte paramByte2, int paramInt, Item[] unitSpell, byte paramByte4) {
        Packet localMessage;
        (localMessage = new Packet(10281)).write(paramByte1);
        switch (paramByte1) {
            case 0:
                localMessage.write(paramUnit.itemId);
                localMessage.write(paramByte2);
                break;
            case 1:
                localMessage.write(paramUnit.itemId);
                localMessage.write(paramByte2);
                localMessage.write(paramByte4);
                break;
            case 2:
                localMessage.write(paramInt);
                break;
            case 4: {
                localMessage.write(paramInt);
                // The non-null entries are counted first because the count must come before the
                // list; both loops skip nulls, so the count matches the entries written.
                byte count = 0;
                for (int i = 0; i < unitSpell.length; i++) {
                    if (unitSpell[i] != null) {
                        count++;
                    }
                }
                localMessage.write(count);
                for (int i = 0; i < unitSpell.length; i++) {
                    if (unitSpell[i] != null) {
                        localMessage.write(unitSpell[i].itemId);
                        localMessage.write(unitSpell[i].grade);
                    }
                }
                break;
            }
            default:
                break;
        }
        send(localMessage);
        UiManager.getInstance().setValue(null, 10281);
    }

    public static void sendLongByteLong(long paramLong1, byte paramByte, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(10094)).write(paramLong1);
        localMessage.write(paramByte);
        localMessage.write(paramLong2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10094);
    }

    public static void sendLong(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10092)).write((byte) 0);
        localMessage.write(paramLong);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10092);
    }

    /**
     * The second long is written only for sub-type 6, and four UI codes are set in one call.
     */
    public static void sendSkillUse(long paramLong, byte paramByte, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(10221)).write(paramLong);
        localMessage.write(paramByte);
        switch (paramByte) {
            case 6:
                localMessage.write(paramLong2);
                break;
            default:
                break;
        }
        send(localMessage);
        UiManager.getInstance().setValues(null, new int[]{10226, 10228, 10220, 11224});
    }

    /**
     * A paramInt of zero or less falls back to UI code 10226: 0 gives 10226, while 10300 stays
     * 10300.
     */
    public static void sendLongWithTarget(long paramLong, int paramInt) {
        Packet localMessage;
        (localMessage = new Packet(10227)).write(paramLong);
        send(localMessage);
        if (paramInt <= 0) {
            paramInt = 10226;
        }
        UiManager.getInstance().setValue(null, paramInt);
    }

    /**
     * Sends two longs under type 10224 and sets the same UI code.
     */
    public static void sendLongPairWithFlag(long paramLong1, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(10224)).write(paramLong1);
        localMessage.write(paramLong2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10224);
    }

    public static void sendIdRequest(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10101)).write(paramLong);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10101);
    }

    /**
     * Unlike most builders, sets no UI code after sending.
     */
    public static void sendLongPairNoReply(long paramLong1, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(11128)).write(paramLong1);
        localMessage.write(paramLong2);
        send(localMessage);
    }

    /**
     * Sent as a general command text: "S:5", the item type, "&", a literal 1 followed directly by
     * paramByte, "&", then the message. Type 3, byte 2 and message "x" give "S:53&12&x". No UI
     * code is set.
     */
    public static void sendChat(byte paramByte, ShopItem paramD) {
        Packet localMessage;
        (localMessage = new Packet(10000)).write(new StringBuffer().append("S:5").append(paramD.type).append("&").append(1).append(paramByte).append("&").append(paramD.message).toString());
        send(localMessage);
    }

    public static void sendByteLong(byte paramByte, long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10230)).write(paramByte);
        localMessage.write(paramLong);
        send(localMessage);
    }

    public static void sendByteFlag(byte paramByte, boolean paramBoolean) {
        Packet localMessage;
        (localMessage = new Packet(10028)).write(paramByte);
        localMessage.write(paramBoolean);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10028);
    }

    /**
     * Writes the short, two bytes and a zero byte. The UI code is set only when the flag is true.
     */
    public static void sendShortBytes(short paramShort, byte paramByte1, byte paramByte2, byte paramByte3, boolean paramBoolean) {
        Packet localMessage;
        (localMessage = new Packet(10164)).write(paramShort);
        localMessage.write(paramByte1);
        localMessage.write(paramByte2);
        localMessage.write((byte) 0);
        send(localMessage);
        if (paramBoolean) {
            UiManager.getInstance().setValue(null, 10164);
        }
    }

    /**
     * The UI code is set only when the flag is true.
     */
    public static void sendShortString(short paramShort, byte paramByte, String paramString, boolean paramBoolean) {
        Packet localMessage;
        (localMessage = new Packet(10143)).write(paramShort);
        localMessage.write(paramByte);
        localMessage.write((String) null);
        send(localMessage);
        if (paramBoolean) {
            UiManager.getInstance().setValue(null, 10143);
        }
    }

    /**
     * Header-only packet of four bytes; no UI code is set.
     */
    public static void sendHeartbeat() {
        Packet localMessage;
        send(localMessage = new Packet(10016));
    }

    public static void sendLongRequest(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10009)).write(paramLong);
        send(localMessage);
    }

    public static void sendLongAction(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10013)).write(paramLong);
        // The flag is set before the packet goes out.
        GameScreen2.roleListRequested = true;
        send(localMessage);
        UiManager.getInstance().setValue(null, 10013);
    }

    public static void sendBytePair(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10340)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10340);
    }

    public static void sendBytePairRequest(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10342)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10342);
    }

    /**
     * Sends the name, the int and four bytes in order, with no UI code.
     */
    public static void sendNamedOptions(String paramString, int paramInt, byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4) {
        Packet localMessage;
        (localMessage = new Packet(10348)).write(paramString);
        localMessage.write(paramInt);
        localMessage.write(paramByte1);
        localMessage.write(paramByte2);
        localMessage.write(paramByte3);
        localMessage.write(paramByte4);
        send(localMessage);
    }

    /**
     * Sends type 10361 and sets UI code 10360.
     */
    public static void sendFlagInt(boolean paramBoolean, int paramInt) {
        Packet localMessage;
        (localMessage = new Packet(10361)).write(paramBoolean);
        localMessage.write(paramInt);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10360);
    }

    /**
     * Sends type 10363 and sets UI code 10364. The int is narrowed to one byte, so 300 goes out as
     * 44.
     */
    public static void sendFlagLongInt(boolean paramBoolean, long paramLong, int paramInt) {
        Packet localMessage;
        (localMessage = new Packet(10363)).write(paramBoolean);
        localMessage.write(paramLong);
        localMessage.write((byte) paramInt);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10364);
    }

    /**
     * The caller's type is used for both the message and the UI code.
     */
    public static void sendOpWithIds(int i, long paramLong, long paramLong1, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(i)).write(paramLong);
        localMessage.write(paramLong1);
        // -2 means the third id is omitted
        if (paramLong2 != -2L) {
            localMessage.write(paramLong2);
        }
        send(localMessage);
        UiManager.getInstance().setValue(null, i);
    }

    public static void sendByteOrder(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(11224)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
    }

    /**
     * The two longs are written only for sub-type 1; other sub-types send just the byte.
     */
    public static void sendByteLongPair(byte paramByte, long paramLong1, long paramLong2) {
        Packet localMessage;
        (localMessage = new Packet(10231)).write(paramByte);
        switch (paramByte) {
            case 1:
                localMessage.write(paramLong1);
                localMessage.write(paramLong2);
                break;
            default:
                break;
        }
        send(localMessage);
        UiManager.getInstance().setValue(null, 10231);
    }

    public static void sendByteSelection(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10421)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10421);
    }

    public static void sendLongByte(long paramLong, byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(10408)).write(paramLong);
        localMessage.write(paramByte);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10408);
    }

    /**
     * Fields go out in a different order from the parameters: both bytes first, then the long,
     * then the text.
     */
    public static void sendLongBytesText(long paramLong, byte paramByte1, byte paramByte2, String paramString) {
        Packet localMessage;
        (localMessage = new Packet(10445)).write(paramByte1);
        localMessage.write(paramByte2);
        localMessage.write(paramLong);
        localMessage.write(paramString);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10445);
    }

    /**
     * Each entry must be a decimal string within short range. Otherwise Short.parseShort throws
     * NumberFormatException and nothing is sent. The size is written as one byte.
     */
    public static void sendStringList(ObjectList stringList) {
        Packet localMessage;
        (localMessage = new Packet(10050)).write((byte) stringList.size);
        int i = 0;
        while (true) {
            if (i >= stringList.size) {
                break;
            }
            localMessage.write(Short.parseShort((String) stringList.get(i)));
            i++;
        }
        send(localMessage);
    }

    public static void sendByteState(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10269)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10269);
    }

    /**
     * Writes, in order: player name, the bytes 41 and 23, guild name, server name, buffer size, a
     * fresh GameScreen2.randomString, mode flag, balance, imei and version. No UI code is set.
     */
    public static void sendPlayerInfo() {
        Packet localMessage;
        (localMessage = new Packet(10037)).write(GameScreen2.playerName);
        localMessage.write((byte) 41);
        localMessage.write((byte) 23);
        localMessage.write(GameScreen2.guildName);
        localMessage.write(GameScreen2.serverName);
        localMessage.write(
                GameScreen2.bufferSize);
        GameScreen2.getInstance();
        localMessage.write(GameScreen2.randomString());
        localMessage.write(
                GameScreen2.modeFlag);
        localMessage.write(
                GameScreen2.balance);
        localMessage.write(
                GameScreen2.imei);
        localMessage.write(
                GameScreen2.version);
        send(localMessage);
    }

    public static void sendByteToggle(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10465)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10465);
    }

    public static void sendShort(short paramShort) {
        Packet localMessage;
        (localMessage = new Packet(10466)).write(paramShort);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10466);
    }

    /**
     * Writes the first three strings, a zero byte, false, GameScreen2.version and the first-login
     * flag. It then sets UI codes 2022 and 2009 together.
     */
    public static void sendLoginRequest(String paramString1, String paramString2, String paramString3, byte paramByte, String paramString4, boolean paramBoolean, String paramString6, String paramString5, boolean isFirstLogin) {
        Packet localMessage;
        (localMessage = new Packet(2022)).write(paramString1);
        localMessage.write(paramString2);
        localMessage.write(paramString3);
        localMessage.write((byte) 0);
        localMessage.write(false);
        localMessage.write(GameScreen2.version);
        localMessage.write(isFirstLogin);
        send(localMessage);
        UiManager.getInstance().setValues(null, new int[]{2022, 2009});
    }

    public static void sendByteSetting(byte paramByte1, byte paramByte2) {
        Packet localMessage;
        (localMessage = new Packet(10468)).write(paramByte1);
        localMessage.write(paramByte2);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10468);
    }

    public static void sendByte(byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(10735)).write(paramByte);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10735);
    }

    public static void sendLongByteRequest(long paramLong, byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(10233)).write(paramLong);
        localMessage.write(paramByte);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10233);
    }

    public static void sendLongTriple(long paramLong1, long paramLong2, long paramLong3) {
        Packet localMessage;
        (localMessage = new Packet(10236)).write(paramLong1);
        localMessage.write(paramLong2);
        localMessage.write(paramLong3);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10236);
    }

    /**
     * The type comes from the caller, with a single byte payload and no UI code.
     */
    public static void sendOpWithByte(int i, byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(i)).write(paramByte);
        send(localMessage);
    }

    public static void sendLongQuery(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(10704)).write(paramLong);
        send(localMessage);
        UiManager.getInstance().setValue(null, 10704);
    }

    /**
     * Header-only packet with no UI code.
     */
    public static void sendEmptyRequestA() {
        Packet localMessage;
        send(localMessage = new Packet(10142));
    }

    public static void sendResetRequest(byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(11121)).write((byte) 0);
        send(localMessage);
        UiManager.getInstance().setValue(null, 11121);
    }

    public static void sendLongUpdate(long paramLong) {
        Packet localMessage;
        (localMessage = new Packet(11122)).write(paramLong);
        send(localMessage);
        UiManager.getInstance().setValue(null, 11122);
    }

    public static void sendEmptyRequestB() {
        Packet localMessage;
        // Header-only packet with no UI code.
        send(localMessage = new Packet(11123));
    }

    /**
     * The first long is written before the byte, which is not the parameter order, and no UI code
     * is set.
     */
    public static void sendByteLongsFlag(byte paramByte, long paramLong1, long paramLong2, boolean paramBoolean) {
        Packet localMessage;
        (localMessage = new Packet(11127)).write(paramLong1);
        localMessage.write(paramByte);
        localMessage.write(paramLong2);
        localMessage.write(paramBoolean);
        send(localMessage);
    }

    public static void sendKeyBytes() {
        Packet localMessage = new Packet(10470);
        // Sends the first two entries of gameData.soundFlags; an array shorter than two throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        byte[] keyBytes = GameScreen2.getInstance().gameData.soundFlags;
        localMessage.write(keyBytes[0]);
        localMessage.write(keyBytes[1]);
        send(localMessage);
    }

    public static void sendFlag(boolean paramBoolean) {
        Packet localMessage;
        (localMessage = new Packet(11225)).write(paramBoolean);
        send(localMessage);
        UiManager.getInstance().setValue(null, 11225);
    }

    /**
     * Sends the flag and byte with no UI code.
     */
    public static void sendFlagByte(boolean paramBoolean, byte paramByte) {
        Packet localMessage;
        (localMessage = new Packet(10910)).write(paramBoolean);
        localMessage.write(paramByte);
        send(localMessage);
    }

    public static void sendEmptyRequestC() {
        Packet localMessage;
        // Header-only packet with no UI code.
        send(localMessage = new Packet(10475));
    }

}
