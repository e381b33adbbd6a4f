/*
 * Shows one page of a guild ranking from a server packet and turns row actions into requests.
 * handlePacket reads a subtitle, then (for packet 10735 only) a flag and a rank, the paging
 * values, three headers and the rows; ids and names go into arrays indexed like the list rows.
 * Keys 15 and 16 act like the previous and next buttons 108006 and 108010, which clamp the page or
 * send the new page byte. The action menu sends requests built from the selected row's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankListScreen extends BaseScreen {
    private SegmentBar infoLabel;
    private ListBox rankList;
    private TextLabel statusLabel;
    private TextButton pageLabel;
    /**
     * Zero-based current page and total pages; the total is forced to at least 1 when read.
     */
    private byte pageIndex;
    private byte pageCount;
    /**
     * Parallel to the rows of rankList, rebuilt by each packet that carries at least one record.
     */
    private long[] rankIds;
    private String[] rankNames;
    private String[][] menuCommands = GameStrings.friendCheckOptions;
    public static RankListScreen instance;

    public final void onEnter() {
        infoLabel = (SegmentBar) getChild(108007);
        rankList = (ListBox) getChild(108005);
        statusLabel = (TextLabel) getChild(108008);
        pageLabel = (TextButton) getChild(108009);
        super.onEnter();
    }

    public final void handleInput(int screenType, int p2, int p3, int p4) {
        super.setLastKey(p2);
        super.handleInput(screenType, p2, p3, p4);
        // Keys 15 and 16 behave like pressing the previous-page and next-page buttons.
        if (p2 == 15) {
            onCommand(0, getChild(108006));
        } else if (p2 == 16) {
            onCommand(0, getChild(108010));
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int action, UiComponent sender) {
        // Confirm opens action set 2 only when the focused component is of type 12, the list has a
        // first row and the top screen is not type 37.
        if (action == 1 || sender == leftButton) {
            RankListScreen listScreen = this;
            if (!UiManager.getInstance().isTopScreenType37()) {
                UiComponent component = listScreen.focusedComponent;
                if (component.type == 12 && listScreen.rankList.getItemAt(0) != null) {
                    UiManager.showDialog(listScreen, listScreen.menuCommands[2]);
                }
            }
        } else if (sender == rightButton) {
            UiManager.getInstance().popScreen();
        } else if (action == 4) {
            ListMenu menu = (ListMenu) sender;
            String option = menu.getSelectedItem();
            // Valid as an index into rankIds and rankNames because both are rebuilt together with
            // the list rows.
            int selectedIndex = this.rankList.getSelectedIndex();
            if (option.equals(GameStrings.friendCheckOptions[1][0])) {
                PacketSender.sendCommand(
                        GameStrings.versionCaption + "&" + 6 + this.rankIds[selectedIndex]);
                InventoryScreen2.getInstance().previousScreen = this;
            } else if (option.equals(GameStrings.friendCheckOptions[2][0])) {
                PacketSender.sendLongQuery(this.rankIds[selectedIndex]);
            } else if (option.equals(GameStrings.friendCheckOptions[0][0])) {
                PacketSender.sendCommand(
                        GameStrings.mailTitle + "&" + 6 + this.rankIds[selectedIndex]);
            } else if (!option.equals(GameStrings.friendCheckOptions[0][1])) {
                if (option.equals(GameStrings.friendCheckOptions[0][2])) {
                    PacketSender.sendCommand(
                            GameStrings.privateChannelTitle + "&" + 6 + this.rankIds[selectedIndex]);
                }
            } else {
                ChatManager.getInstance().sendAction(
                        (byte) 6, this.rankNames[this.rankList.getSelectedIndex()], this.rankIds[this.rankList.getSelectedIndex()]);
            }
        } else if (sender.index == 108006) {
            // Same clamp as the next button: from page 0 the index is reset and only a message is
            // shown.
            pageIndex = (byte) (pageIndex - 1);
            if (pageIndex < 0) {
                pageIndex = 0;
                UiManager.getInstance().showTextInfo("trang 1 hiện tại");
            } else {
                PacketSender.sendByte(pageIndex);
            }
        } else if (sender.index == 108010) {
            // Example: with 3 pages, moving past page index 2 sets it back to 2 and sends nothing.
            pageIndex = (byte) (pageIndex + 1);
            if (pageIndex >= pageCount) {
                pageIndex = (byte) (pageCount - 1);
                UiManager.getInstance().showTextInfo("trang cuối  hiện tại");
            } else {
                PacketSender.sendByte(pageIndex);
            }
        }
    }

    public final boolean handlePacket(Packet packet) {
        boolean isFull = false;
        int rank = 0;
        String subtitle = packet.readString();
        // Only packet 10735 carries the flag and the rank; for other types both stay false and 0,
        // so the rank shows "-".
        if (packet.type == 10735) {
            isFull = packet.readBoolean();
            rank = packet.readInt();
        }
        String rankStr;
        // Example: flag false and rank 0 give "-"; flag true and rank 0 give "0".
        if (!isFull && rank == 0) {
            rankStr = "-";
        } else {
            rankStr = "" + rank;
        }
        pageIndex = packet.readByte();
        pageCount = packet.readByte();
        if (pageCount <= 0) {
            pageCount = 1;
        }
        String[] headers = new String[3];
        byte[] colors = { 0, 2, 1 };
        for (int i = 0; i < 3; i++) {
            headers[i] = MarkupText.exclamationTag(colors[i]) + packet.readString();
        }
        rankList.clearItems();
        byte recordCount = packet.readByte();
        // With no records the list stays empty, so the action menu, which needs a first row,
        // cannot open; the old id and name arrays are kept.
        if (recordCount > 0) {
            SegmentBar[] bars = new SegmentBar[recordCount];
            String[] row = new String[3];
            rankNames = new String[recordCount];
            rankIds = new long[recordCount];
            for (int i = 0; i < recordCount; i++) {
                rankIds[i] = packet.readLong();
                bars[i] = new SegmentBar(rankList.width - 10, 0, 0, -1);
                // The wire rank is zero-based and shown one higher.
                row[0] = "" + (packet.readByte() + 1);
                rankNames[i] = row[1] = packet.readString();
                row[2] = "" + packet.readInt();
                for (int j = 0; j < row.length; j++) {
                    int size;
                    // Same prefix rule as the headers' color table: size 20 adds nothing, 24 adds
                    // tag 1, any other size adds tag 2.
                    if (row[j] != null && (size = ScriptEntry.sizes[colors[j]]) != 20) {
                        if (size == 24) {
                            row[j] = MarkupText.exclamationTag((byte) 1) + row[j];
                        } else {
                            row[j] = MarkupText.exclamationTag((byte) 2) + row[j];
                        }
                    }
                }
                bars[i].setSegments(row, null);
                bars[i].tag = 0xFFFFFF;
                rankList.addItem(bars[i]);
            }
        }
        setOptions(new String[] { subtitle });
        infoLabel.setSegments(headers, null);
        // A rank of -1 with the flag set shows the not-joined message; otherwise the wording
        // follows the flag.
        if (rankStr.equals("-1") && isFull) {
            statusLabel.setText("Bạn vẫn chưa tham gia bang hội ");
        } else {
            statusLabel.setText((!isFull ? "Bạn trong bang hội xếp thứ：" : "Bạn trong bang hội có số phút：") + rankStr);
        }
        pageLabel.setText((pageIndex + 1) + "/" + pageCount);
        // Returns false even though the packet was fully consumed.
        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
