/*
 * Shows a paged ranking table filled from server packets and turns the player's choices into
 * outgoing requests. onEnter binds the child widgets and makes this screen the shared
 * StringTable's listener. handlePacket then either loads a list of board names (packet 10467),
 * after which the selected board is requested at page 0, or loads one page of rows (packet 10468),
 * which refreshRankList redraws as headers, own rank, page counter and rows. onCommand routes the
 * soft keys, the paging buttons and the action menu; paging and board choice send a (board type,
 * page) byte pair, and row actions use the player id kept in each row. One instance is kept until
 * dispose clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GuildRankScreen extends BaseScreen {
    private StringTable session;
    private SelectionList listPanel;
    private SegmentBar titleBox;
    private TextLabel infoLabel;
    private TextLabel pageLabel;
    private ListBox rankList;
    private TextButton prevButton;
    private TextButton nextButton;
    /**
     * Own rank as display text: "-" when the packet reports 0, otherwise the number.
     */
    private String myRank;
    private String[] columnTitles;
    private String[][] menuCommands = GameStrings.friendCheckOptions;
    /**
     * Zero-based page on screen and total pages; pageCount is forced to at least 1 so the "x/y"
     * label and the next-page clamp have a valid last page.
     */
    private byte pageIndex;
    private byte pageCount;
    /**
     * Each entry is a String[4] of {display rank, name, score, player id}, rebuilt whole on every
     * 10468 packet and read back by the rankList selection index.
     */
    private ObjectList rows = new ObjectList();
    /**
     * Board type echoed by the server; 7 and 9 change which own-rank label and which action menu
     * are used.
     */
    private byte rankType;
    private static GuildRankScreen instance;

    /**
     * Lazily creates the shared screen; after dispose clears it, the next call builds a new one.
     */
    public static GuildRankScreen getInstance() {
        if (instance == null) {
            instance = new GuildRankScreen();
        }
        return instance;
    }

    public final void onEnter() {
        this.session = StringTable.getInstance();
        this.session.listener = this;
        this.listPanel = (SelectionList) getChild(92007);
        this.rankList = (ListBox) getChild(92009);
        this.infoLabel = (TextLabel) getChild(92013);
        this.pageLabel = (TextLabel) getChild(92012);
        this.prevButton = (TextButton) getChild(92010);
        this.nextButton = (TextButton) getChild(92011);
        this.titleBox = (SegmentBar) getChild(92008);
        super.onEnter();
    }

    public final void handleInput(int screenType, int p2, int p3, int p4) {
        super.setLastKey(p2);
        super.handleInput(screenType, p2, p3, p4);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int action, UiComponent sender) {
        // Ignores commands arriving after dispose has cleared the singleton.
        if (instance == null) {
            return;
        }
        // Despite its name this is the selected tab of the current screen's menu: tabs 0 to 3 pass
        // the soft keys to the overlay as codes 18 and 19, other tabs confirm or close this
        // screen.
        int rank = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
        if (sender == leftButton) {
            if (rank == 0 || rank == 1 || rank == 2 || rank == 3) {
                if (getOverlay() != null) {
                    getOverlay().handleInput(0, 18, -1, -1);
                }
            } else {
                confirmSelection();
            }
        } else if (sender == rightButton) {
            if (rank == 0 || rank == 1 || rank == 2 || rank == 3) {
                if (getOverlay() != null) {
                    getOverlay().handleInput(0, 19, -1, -1);
                }
            } else {
                UiManager.getInstance().popScreen();
            }
        } else if (sender == prevButton) {
            // Decrement then clamp: from page 0 the index would become -1, so it is reset to 0 and
            // only a message is shown. Otherwise the page is requested, and the reply's 10468
            // packet overwrites pageIndex with the server's value.
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = 0;
                UiManager.getInstance().showTextInfo("trang 1 hiện tại");
            } else {
                PacketSender.sendByteSetting(rankType, pageIndex);
            }
        } else if (sender == nextButton) {
            // Example: with pageCount 3 and pageIndex 2 the increment gives 3, which is clamped
            // back to 2 with a message and no request.
            pageIndex++;
            if (pageIndex >= pageCount) {
                pageIndex = (byte) (pageCount - 1);
                UiManager.getInstance().showTextInfo("trang cuối  hiện tại");
            } else {
                PacketSender.sendByteSetting(rankType, pageIndex);
            }
        } else if (action == 1) {
            confirmSelection();
        } else if (action == 4) {
            // Action 4 is a pick from the row action dialog.
            ListMenu menu = (ListMenu) sender;
            String selected = menu.getSelectedItem();
            long targetId = 0L;
            ChatEntry screen = null;
            Object target = null;
            String bribeName = "";

            // When a type-107 chat screen is open the target id comes from it and bribeName stays
            // empty; otherwise name and id come from slots 1 and 3 of the selected row.
            if (UiManager.getInstance().findType107Screen() != null) {
                ChatEntry screen2 = (ChatEntry) UiManager.getInstance().findType107Screen();
                screen = screen2;
                targetId = screen2.getEntryId();
            } else {
                String[] info = (String[]) rows.get(rankList.getSelectedIndex());
                bribeName = info[1];
                targetId = Long.parseLong(info[3]);
            }

            if (selected.equals(GameStrings.friendCheckOptions[1][0])) {
                // The id is appended straight after the digit 6 with no separator, so id 42 yields
                // "...&642".
                PacketSender.sendCommand(GameStrings.versionCaption + "&" + 6 + targetId);
                InventoryScreen2.getInstance().previousScreen = this;
            } else if (selected.equals(GameStrings.friendCheckOptions[2][0])) {
                PacketSender.sendLongQuery(targetId);
                PagedListScreen.getInstance().previousScreen = this;
            } else if (selected.equals(GameStrings.friendCheckOptions[0][0])) {
                // From the chat screen this option sends an id request and closes that screen;
                // from the table it sends a mail-title command instead.
                if (screen != null) {
                    PacketSender.sendIdRequest(targetId);
                    UiManager.getInstance().removeScreen(screen);
                } else {
                    PacketSender.sendCommand(GameStrings.mailTitle + "&" + 6 + targetId);
                }
            } else if (selected.equals(GameStrings.friendCheckOptions[0][1])) {
                ChatManager.getInstance().sendAction((byte) 6, bribeName, targetId);
            } else if (selected.equals(GameStrings.friendCheckOptions[0][2])) {
                PacketSender.sendCommand(GameStrings.privateChannelTitle + "&" + 6 + targetId);
            } else if (selected.equals(GameStrings.addCheckActions[0])) {
                if (screen != null) {
                    screen.close();
                    UiManager.getInstance().removeScreen(screen);
                }
            }
        } else if (action == 27) {
            // Action 27 comes from an item list: the chosen item is looked up in the open type-36
            // inventory, applied, and that inventory is flagged to close.
            InventoryState model = (InventoryState) UiManager.getInstance().findType36Screen();
            if (model != null) {
                Item item = model.findItemById(((ItemList) sender).getSelectedId());
                if (item != null) {
                    applyItem(item);
                    model.closeRequested = true;
                }
            }
        } else if (action == 25) {
            UiManager.showDialog(this, GameStrings.addCheckActions);
        } else if (action == 13) {
            // Runs the key stored for this tab, then maps tabs to panes before showing one: tabs 1
            // to 3 give pane 0, tab 4 gives pane 1, tab 0 stays 0.
            StringTable.handleCommand(session.keys[0][4][rank], rank);
            if (rank == 1 || rank == 2 || rank == 3) {
                rank = 0;
            } else if (rank == 4) {
                rank = 1;
            }
            showTab(rank);
        }
    }

    public final boolean handlePacket(Packet packet) {
        switch (packet.type) {
            // Layout: board type byte, one ignored string, own rank byte, page index, page count,
            // three column titles, row count, then per row a long id, a zero-based rank byte, the
            // name and an int score.
            case 10468:
                rankType = packet.readByte();
                packet.readString(); // skipped
                byte rankNum = packet.readByte();
                if (rankNum == 0) {
                    myRank = "-";
                } else {
                    myRank = "" + rankNum;
                }
                pageIndex = packet.readByte();
                pageCount = packet.readByte();
                if (pageCount <= 0) {
                    pageCount = 1;
                }
                columnTitles = new String[3];
                for (int i = 0; i < 3; i++) {
                    columnTitles[i] = packet.readString();
                }
                rows.clear();
                byte rowCount = packet.readByte();
                for (int i = 0; i < rowCount; i++) {
                    String playerId = "" + packet.readLong();
                    // The wire rank is zero-based, so 0 is shown as "1".
                    String rankNumStr = "" + (packet.readByte() + 1);
                    String name = packet.readString();
                    String score = "" + packet.readInt();
                    // The id is stored last so the first three slots are exactly the display
                    // columns.
                    rows.add(new String[] { rankNumStr, name, score, playerId });
                }
                refreshRankList();
                return true;
            // Board-name list: replaces the board list, focuses it and immediately requests page 0
            // of its selected board.
            case 10467:
                int count = packet.readByte();
                String[] items = new String[count];
                for (int i = 0; i < count; i++) {
                    items[i] = packet.readString();
                }
                listPanel.clearItems();
                listPanel.appendTexts(items);
                setFocus(listPanel);
                useSelectedItem();
                return true;
        }
        return false;
    }

    private void refreshRankList() {
        // For board 9 the guild tab (menu index 4, pane 1) is selected, and if the board list is
        // still empty it is filled from the built-in names and index 9 selected.
        if (rankType == 9) {
            BaseScreen.setTitle(session.labels[0][4]);
            UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(4);
            showTab(1);
            if (listPanel.getSelectedText() == null) {
                listPanel.appendTexts(GameStrings.rankingBoardNames);
                listPanel.setSelectedIndex(rankType);
                setFocus(listPanel);
            }
        }
        // Color code per column, used both to prefix the headers and to pick each cell's entry in
        // ScriptEntry.sizes; columnTitles is prefixed in place, which holds up because each 10468
        // packet builds a fresh array.
        byte[] colors = { 0, 2, 1 };
        for (int i = 0; i < columnTitles.length; i++) {
            columnTitles[i] = MarkupText.exclamationTag(colors[i]) + columnTitles[i];
        }
        titleBox.setSegments(columnTitles, null);
        // Board 7 hides the own-rank label; board 9 uses the guild wording; all others use the
        // general wording.
        switch (rankType) {
            case 7:
                hideComponent(infoLabel);
                break;
            case 9:
                showComponent(infoLabel);
                myRank.equals("-1");
                infoLabel.setText("Bạn trong bang hội xếp thứ：" + myRank);
                break;
            default:
                showComponent(infoLabel);
                infoLabel.setText("Bạn hiện tại xếp thứ：" + myRank);
                break;
        }
        // Shows the one-based page, e.g. pageIndex 0 of 3 pages gives "1/3".
        pageLabel.setText((pageIndex + 1) + "/" + pageCount);
        rankList.clearItems();
        SegmentBar[] bars = new SegmentBar[rows.size];
        for (int i = 0; i < rows.size; i++) {
            bars[i] = new SegmentBar(rankList.width - 20, 0, 0, -1);
            String[] data = (String[]) rows.get(i);
            String[] params = new String[3];
            // Copies only the first three slots, so the id is not displayed and the stored row
            // keeps its unprefixed values.
            System.arraycopy(data, 0, params, 0, params.length);
            for (int j = 0; j < params.length; j++) {
                int slotSize;
                // Per cell: a size of 20 adds no prefix, 24 adds tag 1, any other size adds tag 2.
                if (params[j] != null && (slotSize = ScriptEntry.sizes[colors[j]]) != 20) {
                    if (slotSize == 24) {
                        params[j] = MarkupText.exclamationTag((byte) 1) + params[j];
                    } else {
                        params[j] = MarkupText.exclamationTag((byte) 2) + params[j];
                    }
                }
            }
            bars[i].setSegments(params, null);
            bars[i].tag = 0xFFFFFF;
            rankList.addItem(bars[i]);
        }
    }

    private void confirmSelection() {
        // On the board list a confirm requests that board; on a non-empty rank list, when the top
        // screen is not type 37, it opens the action menu for the board type: 7 uses set 1, 9 uses
        // set 2, others set 0.
        if (focusedComponent == listPanel) {
            useSelectedItem();
        } else if (focusedComponent == rankList && rankList.getItemAt(0) != null && !UiManager.getInstance().isTopScreenType37()) {
            switch (rankType) {
                case 7:
                    UiManager.showDialog(this, menuCommands[1]);
                    break;
                case 9:
                    UiManager.showDialog(this, menuCommands[2]);
                    break;
                default:
                    UiManager.showDialog(this, menuCommands[0]);
                    break;
            }
        }
    }

    private void useSelectedItem() {
        // Sends only when the board list has at least one entry; the board index goes as the first
        // byte and page 0 as the second.
        if (listPanel.getTextAt(0) != null) {
            PacketSender.sendByteSetting((byte) listPanel.getSelectedIndex(), (byte) 0);
        }
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
