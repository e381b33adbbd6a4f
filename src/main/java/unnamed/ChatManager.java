/*
 * Keeps the client's chat state and moves chat text between the network and the screen.
 * handlePacket unpacks incoming 10060 packets and passes each record to addMessage. addMessage
 * files it into capped per-channel lists and pushes formatted lines to GameScreen2. Outgoing text
 * reaches onCommand through the form that sendAction opens; it is rate-limited for type 2, sent as
 * a 10060 packet and, for type 6, echoed locally. rewriteTag, buildTag and extractSender work on
 * the |, #, @, & and [ ] markup inside these strings, and getInstance hands out one shared
 * instance.
 */
package unnamed;

public final class ChatManager
        implements UiConstants, CommandHandler {
    /**
     * Wall-clock millis of the last type 2 send that passed the 30-second check; 0 means none yet,
     * which lets the first send through.
     */
    public long lastSpeakTime;
    public DialogListener listener;
    /**
     * Ten capped message lists indexed by channelIndex(kind); slot 0 also collects every kind
     * except 8 and 9, and kind 9 shares slot 8.
     */
    public ObjectList[] channels;
    private static ChatManager instance;
    /**
     * worldHistory and whisperHistory both receive the same kind 6 messages from other, nonzero
     * senders, each capped at 20.
     */
    public ObjectList worldHistory;
    public ObjectList whisperHistory;

    /**
     * Creates the shared instance on first call; the constructor is public, so other instances can
     * still be made.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    private static int channelIndex(int channel) {
        // Kind 9 shares list 8 and every other kind maps to itself, so kind 10 gives 10, which
        // addMessage treats as out of range.
        return channel == 9 ? 8 : channel;
    }

    public ChatManager() {
        this.channels = new ObjectList[10];
        this.worldHistory = new ObjectList();
        this.whisperHistory = new ObjectList();

        for (int i = 0; i < this.channels.length; i++)
            this.channels[i] = new ObjectList();
    }

    public final boolean handlePacket(Packet packet) {
        switch (packet.type) {
            case 10060:
                // Record count, then per record a long sender id, a byte kind and a string, in
                // that order.
                byte b = packet.readByte();
                long l1 = 0L;
                byte b2 = 0;
                String str = null;

                for (int i = 0; i < b; i++) {
                    l1 = packet.readLong();
                    b2 = packet.readByte();
                    str = packet.readString();

                    addMessage(b2, l1, str);
                }
                // The listener is told once per packet, with the last record's kind plus 100 (last
                // kind 6 gives 106); a count of zero or below reads nothing and notifies nobody.
                if ((this.listener != null) && (b > 0)) {
                    this.listener.onCommand(b2 + 100, null);
                }
                return true;
        }

        return false;
    }

    public final void addMessage(byte kind, long senderId, String text) {
        TaggedValue msg = new TaggedValue(kind, senderId, text);

        // Only kind 6 from a nonzero sender other than the local player enters the histories; once
        // 20 are held, the oldest entry is dropped first.
        if ((kind == 6) && (senderId != Globals.player.id) && (senderId != 0L))
        {
            if (this.worldHistory.size >= 20) {
                this.worldHistory.removeAt(0);
            }
            this.worldHistory.add(msg);

            if (this.whisperHistory.size >= 20) {
                this.whisperHistory.removeAt(0);
            }
            this.whisperHistory.add(msg);
        }

        // Kinds whose slot is 10 or more stop here and reach no channel list or screen.
        if (channelIndex(kind) >= this.channels.length)
        {
            return;
        }
        ObjectList channelList = this.channels[channelIndex(kind)];

        // Dropping index 0 before the add keeps each list at no more than 30 entries.
        if (channelList.size >= 30) {
            this.channels[channelIndex(kind)].removeAt(0);
        }

        channelList = this.channels[0];

        if (channelList.size >= 30) {
            this.channels[0].removeAt(0);
        }

        this.channels[channelIndex(kind)].add(msg);

        // Kinds 8 and 9 stay out of the combined channel 0.
        if ((kind != 8) && (kind != 9)) {
            this.channels[0].add(msg);
        }

        // Kind 8 becomes a bubble, and kinds 7 and 9 are queued on GameScreen2.pendingRemovals 0
        // and 1; only the kind 7 text goes through rewriteTag, with color 3.
        if (kind == 8)
            GameScreen2.showBubble(new StringBuffer().append(buildTag(msg, 1)).append(text).toString());
        else if (kind == 7)
            GameScreen2.pendingRemovals[0].add(new StringBuffer().append(buildTag(msg, 1)).append(rewriteTag(text, 3)).toString());
        else if (kind == 9) {
            GameScreen2.pendingRemovals[1].add(new StringBuffer().append(buildTag(msg, 1)).append(text).toString());
        }

        // Other kinds show a bubble unless soundFlags[3] is nonzero, using color 2 for both the
        // tag and the rewritten text.
        if ((kind != 7) && (kind != 8) && (kind != 9) && (GameScreen2.getInstance().gameData.soundFlags[3] == 0))
        {
            GameScreen2.showBubble(new StringBuffer().append(buildTag(msg, 2)).append(rewriteTag(text, 2)).toString());
        }
    }

    /**
     * Matches a header of #, two or three chars, then @ directly followed by |, and swaps the |
     * and the two chars after it for colorTag(color); "#ab@|05hi" with color 2 becomes "#ab@" +
     * colorTag(2) + "hi". Both blocks read the untouched input t, so when the second block
     * applies, its result replaces the first. Text without the header comes back as given.
     */
    public static String rewriteTag(String text, int color) {
        String t = text;

        if ((text.indexOf("#") != -1) && ((t.indexOf("@") == t.indexOf("#") + 3) || (t.indexOf("@") == t.indexOf("#") + 4)) && (t.indexOf("@") + 1 == t.indexOf("|")))
        {
            String head = t.substring(0, t.indexOf("|"));

            text = new StringBuffer().append(head).append(MarkupText.colorTag(color)).toString();

            if (t.indexOf("|") + 3 < t.length())
                text = new StringBuffer().append(text).append(t.substring(t.indexOf("|") + 3, t.length())).toString();
        }

        int open;

        // Second form: after the header, a [..] group directly followed by |; that | and the two
        // chars after it become the color tag, so "#ab@|05[x]|03hi" gives "#ab@|05[x]" + colorTag
        // + "hi".
        if ((t.indexOf("#") != -1) && ((t.indexOf("@") == t.indexOf("#") + 4) || (t.indexOf("@") == t.indexOf("#") + 3)) && (t.indexOf("@") + 1 == t.indexOf("|")) && ((open = t.indexOf("[", t.indexOf("|") + 3)) != -1) && (t.indexOf("]", open + 1) != -1))
        {
            int index = t.indexOf("]", open + 1);

            // When ] is not followed by |, text keeps whatever the first block produced.
            if ((index + 1 < t.length()) && (t.charAt(index + 1) == '|')) {
                String head = t.substring(0, index + 1);

                text = new StringBuffer().append(head).append(MarkupText.colorTag(color)).toString();

                if (index + 1 + 3 < t.length()) {
                    text = new StringBuffer().append(text).append(t.substring(index + 1 + 3, t.length())).toString();
                }
            }
        }
        return text;
    }

    /**
     * Pulls the name out of a formatted chat line by trying patterns in a fixed order; the first
     * match wins, and text matching none comes back unchanged.
     */
    public static String extractSender(String text) {
        String t = text;

        if ((t.indexOf("你对") != -1) && (t.indexOf("说:") != -1) && (t.indexOf("你对") < t.indexOf("说:")))
        {
            // Cuts from index 2, so the 你对 marker is taken to open the string; "你对Bob说:hi" gives
            // "Bob".
            t = t.substring(2, t.indexOf("说:"));
        }
        else if ((t.indexOf("说:") != -1) && (t.indexOf("#", t.indexOf("说:") + 1) != -1) && ((t.indexOf("@") == t.indexOf("#") + 3) || (t.indexOf("@") == t.indexOf("#") + 4)))
        {
            t = t.substring(0, t.indexOf("说:"));
        }
        else if (t.indexOf("对你说:") != -1)
        {
            t = t.substring(0, t.indexOf("对你说:"));
        }
        else if (t.indexOf("|") != -1)
        {
            // The name runs from index 3 to the next |, so "|06Tom|..." gives "Tom"; this test
            // comes before the plain 说: case, so lines holding a | are read this way.
            t = t.substring(3, t.indexOf("|", 3));
        }
        else if (t.indexOf("说:") != -1)
        {
            t = t.substring(0, t.indexOf("说:"));
        }
        else if ((t.indexOf("#") != -1) && (t.indexOf("#") + 3 == t.indexOf("@")))
        {
            // The name follows @ and runs to & or to the end of the text.
            if (t.indexOf("&") != -1)
                t = t.substring(t.indexOf("@") + 1, t.indexOf("&"));
            else
                t = t.substring(t.indexOf("@") + 1, t.length());
        }
        else
        {
            if ((t.indexOf("#") != -1) && (t.indexOf("@") != -1) && (t.indexOf("&") != -1))
            {
                return t.substring(t.indexOf("@") + 1, t.indexOf("&"));
            }
            // A second & exactly four chars after the first, as in "Tom&abc&", yields the text
            // before the first &, here "Tom".
            if ((t.indexOf("&") != -1) && (t.indexOf("&") + 3 == t.indexOf("&", t.indexOf("&") + 1) - 1))
            {
                t = t.substring(0, t.indexOf("&"));
            }
        }
        return t;
    }

    public final void onCommand(String text, int type) {
        String[] tokens;

        // Input is "targetId,content"; pieces after the second are rejoined into tokens[1] so
        // commas inside the content survive, e.g. "5,a,b" gives content "a,b".
        if ((tokens = GraphicsUtil.split(text, ",")).length > 2) {
            for (int i = 2; i < tokens.length; i++)
                tokens[1] = new StringBuffer().append(tokens[1]).append(",").append(tokens[i]).toString();
        }
        boolean canTalk = true;

        // Type 2 sends must be more than 30000 ms apart; the timestamp moves only on an accepted
        // send, so rejected attempts do not extend the wait.
        if ((byte)type == 2) {
            ChatManager sender = this;
            long prev = this.lastSpeakTime;
            if (prev <= 0L) {
                sender.lastSpeakTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                if (now - prev > 30000L)
                    sender.lastSpeakTime = System.currentTimeMillis();
                else {
                    UiManager.getInstance().showTextInfo("发言频率过快！");
                    canTalk = false;
                }
            }
        }

        if (canTalk) {
            // Long.parseLong throws NumberFormatException when the first token is not a number.
            long targetId = Long.parseLong(tokens[0]);
            String content = tokens[1];
            byte channel = (byte)type;

            Packet p = new Packet(10060);

            p.writeByte(channel);
            p.writeString(content);

            // The packet is the channel byte and the content string, plus the target id as a long
            // only for channel 6 with a nonzero id.
            if ((channel == 6) && (targetId != 0L)) {
                p.writeLong(targetId);
            }
            PacketSender.send(p);

            // Type 6 sends are echoed into lists 6 and 0, prefixed with the player's name and 说:,
            // since the local player's own kind 6 lines are not filed by addMessage's history
            // rule.
            if (type == 6) {
                ObjectList channelList = this.channels[type];

                if (channelList.size >= 30) {
                    this.channels[type].removeAt(0);
                }

                TaggedValue msgObj = new TaggedValue((byte)type, Globals.player.id, Globals.player != null ? new StringBuffer().append(Globals.player.name).append("说:").append(tokens[1]).toString() : tokens[1]);

                getInstance().channels[6].add(msgObj);
                getInstance().channels[0].add(msgObj);

                if (GameScreen2.getInstance().gameData.soundFlags[3] == 0) {
                    GameScreen2.showBubble(new StringBuffer().append(buildTag(msgObj, 2)).append(rewriteTag(msgObj.label, 2)).toString());
                }
                // 106 matches the kind+100 code handlePacket uses for kind 6.
                if (this.listener != null)
                    this.listener.onCommand(106, null);
            }
        }
    }

    /**
     * Self-targeting is refused with a notice; otherwise the target goes into GameFormScreen
     * statics and form 5 is opened with this manager as its CommandHandler.
     */
    public final void sendAction(byte chatType, String targetName, long targetId) {
        if (targetId == Globals.player.id) {
            UiManager.getInstance().showTextInfo("你不能对自己进行此项操作.");

            return;
        }
        GameFormScreen.chatType = chatType;
        GameFormScreen.chatTargetId = targetId;
        GameFormScreen.chatTargetName = targetName;

        GameScreen2.getInstance().netSender.setupForm((byte)5);
        GameScreen2.getInstance().netSender.setListener(this);
    }

    public static void requestRefresh() {
        GameScreen2.getInstance().netSender.setupForm((byte)7);
    }

    /**
     * Kinds 8 and 9 force color 5 and kind 7 forces 3, overriding forPrefix, and kind 9 gets no
     * [category] label; kind 7 yields "|06[" + categoryNames[7] + "]" + colorTag(3).
     */
    public static String buildTag(TaggedValue msg, int forPrefix) {
        if (msg.kind == 8)
            forPrefix = 5;
        else if (msg.kind == 7)
            forPrefix = 3;
        else if (msg.kind == 9) {
            forPrefix = 5;
        }

        String label = "";

        if (msg.kind != 9) {
            label = new StringBuffer().append("[").append(UiConstants.categoryNames[msg.kind]).append("]").toString();
        }
        return "|06" + label + MarkupText.colorTag(forPrefix);
    }
}
