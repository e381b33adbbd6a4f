/*
 * Runs one screen in two modes chosen by the shared menu's selected index: index 1 is an item list
 * with a buy button, index 3 a two-tab list with a friend picker, and indexes 0 and 2 forward soft
 * keys to any open overlay. handlePacket fills the lists from packets 11104, 11112 and 11115 and
 * keeps the ids behind each row, and onCommand turns soft keys, list activation, dialog choices
 * and an entered hour count into outgoing packets built from those ids. One instance lives in a
 * static field, made by getInstance and cleared by dispose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen2 extends BaseScreen {
    private StringTable stringTable;
    private ListBox itemList;
    private TextButton buyButton;
    private NumberLabel countLabel;
    private NumberLabel priceLabel;
    private TextLabel refreshLabel;
    /**
     * Id per itemList row, index-aligned because both are built from the same 11104 packet.
     */
    private long[] ids;
    /**
     * Same array as GameStrings.loginOptions, whose first two entries event 4 matches against.
     */
    private static final String[] menuOptions = GameStrings.loginOptions;
    private ListBox pageList;
    private SelectionList selectionList;
    private TextTabBar tabBar;
    /**
     * Id per friend picker row, filled alongside the names from packet 11115.
     */
    private long[] friendIds;
    /**
     * Leading long of packet 11115, sent back beside the chosen friend in packet 11116.
     */
    private long selectedFriend;
    private final String[] cultivationOptions = GameStrings.cultivationOptions;
    private final String[] sendBackOption = GameStrings.sendBackOption;
    private final String[] servantOptions = GameStrings.servantOptions;
    /**
     * Per-tab data from packet 11112, indexed by tab bar position 0 or 1: row count, ξ-split label
     * lines and row ids.
     */
    private byte[] tabCounts = new byte[2];
    private String[][][] tabLabels = new String[2][][];
    private long[][] tabIds = new long[2][];
    private static ShopScreen2 instance;

    public static ShopScreen2 getInstance() {
        if (instance == null) {
            instance = new ShopScreen2();
        }

        return instance;
    }

    public final void onEnter() {
        this.stringTable = StringTable.getInstance();
        this.stringTable.listener = this;
        this.itemList = (ListBox)this.getChild(93006);
        this.buyButton = (TextButton)this.getChild(93008);
        this.countLabel = (NumberLabel)this.getChild(93010);
        this.priceLabel = (NumberLabel)this.getChild(93009);
        this.refreshLabel = (TextLabel)this.getChild(93007);
        this.pageList = (ListBox)this.getChild(93014);
        this.selectionList = (SelectionList)this.getChild(93016);
        this.tabBar = (TextTabBar)this.getChild(93013);
        // Tab labels come from servantOptions; the selected position indexes tabIds and tabLabels.
        this.tabBar.setItems(this.servantOptions);
        this.tabBar.reset();
        this.tabBar.setFocusIndex(10987420);
        super.onEnter();
    }

    public final void handleInput(int type, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(type, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // InventoryScreen2's selection is painted over this screen after its own content.
        InventoryScreen2.getInstance().paintSelection(g);
    }

    public final void onCommand(int event, UiComponent source) {
        // Every branch below keys off this index; event 13 may remap it before choosing a tab.
        int selected = this.menu.getModel().getSelectedIndex();
        if (source == this.leftButton) {
            // Indexes 0 and 2 skip to the overlay if one is open, which gets key 18 from the left
            // button and 19 from the right.
            if (selected != 0 && selected != 2) {
                switch (selected) {
                    case 1:
                        this.onLeftSoftKey();
                        return;
                    case 3:
                        this.onRightSoftKey();
                        break;
                    default:
                        break;
                }
                return;
            }

            if (this.getOverlay() != null) {
                this.getOverlay().handleInput(0, 18, -1, -1);
                return;
            }
        } else if (source == this.rightButton) {
            if (selected != 0 && selected != 2) {
                switch (selected) {
                    case 1:
                        UiManager.getInstance().popScreen();
                        return;
                    case 3:
                        // In mode 3, while the friend picker is shown, the right button closes it
                        // instead of leaving the screen.
                        if (((UiComponent)this.selectionList).enabled) {
                            this.removeFriend();
                            return;
                        }

                        UiManager.getInstance().popScreen();
                        break;
                    default:
                        break;
                }
                return;
            }

            if (this.getOverlay() != null) {
                this.getOverlay().handleInput(0, 19, -1, -1);
                return;
            }
        } else {
            if (source == this.buyButton) {
                this.onLeftSoftKey();
                return;
            }

            // Event 1 repeats the left soft key action for the active mode.
            if (event == 1) {
                switch (selected) {
                    case 1:
                        this.onLeftSoftKey();
                        return;
                    case 3:
                        this.onRightSoftKey();
                        break;
                    default:
                        break;
                }
                return;
            }

            // Event 4 is a dialog choice; the chosen text is compared with fixed option strings to
            // pick the request, so the first matching entry wins.
            if (event == 4) {
                switch (selected) {
                    case 1: {
                        ListMenu menuList = (ListMenu)source;
                        String option = menuList.getSelectedItem();
                        if (option.equals(GameStrings.loginOptions[0])) {
                            // The request carries the id behind the highlighted item row.
                            long id = this.ids[this.itemList.getSelectedIndex()];
                            Packet packet;
                            (packet = new Packet(11105)).write((byte)0);
                            packet.write(id);
                            PacketSender.send(packet);
                            break;
                        }

                        if (option.equals(GameStrings.loginOptions[1])) {
                            long id = this.ids[this.itemList.getSelectedIndex()];
                            Packet packet;
                            (packet = new Packet(11107)).write(id);
                            PacketSender.send(packet);
                        }
                        return;
                    }
                    case 3: {
                        ListMenu menuList = (ListMenu)source;
                        String option = menuList.getSelectedItem();
                        // The id comes from the current tab and row, both built by readPetList.
                        long id = this.tabIds[this.tabBar.getSelectedIndex()][this.pageList.getSelectedIndex()];
                        Packet packet;
                        if (option.equals(GameStrings.cultivationOptions[0])) {
                            (packet = new Packet(11115)).write(id);
                            PacketSender.send(packet);
                            UiManager.getInstance().setValue((String)null, 11115);
                            return;
                        }

                        if (option.equals(GameStrings.cultivationOptions[1])) {
                            (packet = new Packet(11113)).write(id);
                            PacketSender.send(packet);
                            return;
                        }

                        if (option.equals(GameStrings.cultivationOptions[2])) {
                            (packet = new Packet(11114)).write((byte)0);
                            packet.write(id);
                            PacketSender.send(packet);
                            return;
                        }

                        if (option.equals(GameStrings.cultivationOptions[3])) {
                            (packet = new Packet(11118)).write(id);
                            PacketSender.send(packet);
                            UiManager.getInstance().setValue((String)null, 11112);
                            return;
                        }

                        if (option.equals(GameStrings.cultivationOptions[4])) {
                            UiManager.getInstance();
                            // Event 8 below reads the hours typed here from the source button's
                            // text, with 999 passed as the limit.
                            UiManager.showCountScreen(instance, "Mời nhập vào thời gian nạp(1～999)giờ,mỗi giờ mất 75Nguyên Bảo", 999, 8);
                            return;
                        }

                        if (option.equals(GameStrings.sendBackOption[0])) {
                            (packet = new Packet(11117)).write((byte)0);
                            packet.write(id);
                            PacketSender.send(packet);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }

            if (event == 8) {
                switch (selected) {
                    case 3: {
                        int tab = this.tabBar.getSelectedIndex();
                        TextButton countButton = (TextButton)source;
                        String countText = countButton.text;
                        long id = this.tabIds[tab][this.pageList.getSelectedIndex()];
                        // 999 fits in a short; text that is not a number makes parseShort throw
                        // NumberFormatException.
                        short hours = Short.parseShort(countText);
                        Packet packet;
                        (packet = new Packet(11119)).write((byte)0);
                        packet.write(id);
                        packet.write(hours);
                        PacketSender.send(packet);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }

            // Event 13 first hands the string-table key at this index to
            // StringTable.handleCommand, then remaps index 2 to tab 0 and 3 to tab 2; other values
            // pass to showTab unchanged.
            if (event == 13) {
                StringTable.handleCommand(this.stringTable.keys[0][1][selected], selected);
                if (selected == 2) {
                    selected = 0;
                } else if (selected == 3) {
                    selected = 2;
                }

                this.showTab(selected);
                return;
            }

            // Events 19 and 18 are forwarded to an open overlay.
            if (event == 19) {
                if (this.getOverlay() != null) {
                    this.getOverlay().onCommand(event, source);
                    return;
                }
            } else if (event == 18 && this.getOverlay() != null) {
                this.getOverlay().onCommand(event, source);
            }
        }
    }

    public final boolean handlePacket(Packet packet) {
        switch(packet.type) {
            case 11104: {
                int refreshTime = packet.readInt();
                byte count;
                // The row count is a signed byte, so at most 127 rows; each row's text is split on
                // ξ into lines.
                String[][] lines = new String[count = packet.readByte()][];
                TextLineList[] entries = new TextLineList[count];
                this.ids = new long[count];

                for(int i = 0; i < count; ++i) {
                    this.ids[i] = packet.readLong();
                    lines[i] = WidgetPainter.splitString(packet.readString(), "ξ");
                }

                // Two trailing ints are kept on the global player and shown in the count and price
                // labels.
                Globals.player.lastTileX = packet.readInt();
                Globals.player.speed = packet.readInt();
                // Screen 93 is opened only when this screen isn't current, so a later 11104 just
                // rebuilds the rows in place.
                if (UiManager.getInstance().getCurrentScreen() != this) {
                    UiManager.getInstance().openScreen(93);
                }

                this.itemList.clearItems();

                for(int i = 0; i < count; ++i) {
                    // Rows are 30 pixels narrower than the list and one font line tall per text
                    // line, e.g. three lines at font height 12 give 36.
                    entries[i] = new TextLineList(this.itemList.width - 30, UiConstants.fontHeight * lines[i].length, 0, -1);
                    entries[i].setLines(lines[i]);
                    this.itemList.addItem(entries[i]);
                }

                String timeText = GraphicsUtil.formatTime(refreshTime);
                this.refreshLabel.setText("Refresh thời gian:" + timeText);
                this.countLabel.setText("" + Globals.player.lastTileX);
                this.priceLabel.setText("" + Globals.player.speed);
                // Links are cleared before rebuilding, so the button's up link points at the list
                // only when it has a first row; otherwise focus moves to the button.
                resetLayout(this.itemList);
                resetLayout(this.buyButton);
                this.itemList.downKey = this.itemList.index;
                if (this.itemList.getItemAt(0) == null) {
                    this.setFocus(this.buyButton);
                    this.buyButton.upKey = -1;
                } else {
                    this.setFocus(this.itemList);
                    this.buyButton.upKey = this.itemList.index;
                }
                break;
            }
            case 11112:
                this.readPetList(packet);
                break;
            case 11115:
                this.readFriendList(packet);
                break;
            default:
                break;
        }

        // Runs for every packet type, handled or not, and false is returned for all of them.
        UiManager.getInstance().resetValues();
        return false;
    }

    private void onLeftSoftKey() {
        // With the buy button focused, packet 11106 goes out with mode 0; otherwise the item
        // dialog opens only for a non-empty focused list while the top screen is not type 37.
        if (this.focusedComponent == this.buyButton) {
            byte mode = 0;
            Packet packet;
            (packet = new Packet(11106)).write(mode);
            PacketSender.send(packet);
        } else {
            if (this.itemList.getItemAt(0) != null && !UiManager.getInstance().isTopScreenType37() && this.focusedComponent == this.itemList) {
                UiManager.showDialog(this, menuOptions);
            }

        }
    }

    private static void resetLayout(UiComponent component) {
        // -1 is also the value used to drop the buy button's up link when the list is empty.
        component.leftKey = -1;
        component.rightKey = -1;
        component.upKey = -1;
        component.downKey = -1;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

    private void onRightSoftKey() {
        if (this.pageList.getItemAt(0) != null) {
            // With the picker open this confirms it: the picker is hidden, then packet 11116 sends
            // the chosen friend's id and the id kept from packet 11115.
            if (((UiComponent)this.selectionList).enabled) {
                this.removeFriend();
                long friendId = this.friendIds[this.selectionList.getSelectedIndex()];
                long petId = this.selectedFriend;
                Packet packet;
                (packet = new Packet(11116)).write(friendId);
                packet.write(petId);
                PacketSender.send(packet);
            } else {
                if (!UiManager.getInstance().isTopScreenType37()) {
                    // Tab 0 offers the cultivation options, tab 1 only the send-back option.
                    if (this.tabBar.getSelectedIndex() == 0) {
                        UiManager.showDialog(this, this.cultivationOptions);
                    } else if (this.tabBar.getSelectedIndex() == 1) {
                        UiManager.showDialog(this, this.sendBackOption);
                    }

                }
            }
        }
    }

    private void removeFriend() {
        // Hides the picker list and its frame and puts focus back on the page list.
        this.hideComponent(93016);
        this.hideComponent(93015);
        this.setFocusIndex(this.pageList.index);
    }

    private void readPetList(Packet packet) {
        // Both tabs arrive back to back, each a count then an id and ξ-joined label per row; both
        // are stored, but only the selected tab's rows are shown.
        this.tabCounts[0] = packet.readByte();
        this.tabLabels[0] = new String[this.tabCounts[0]][];
        this.tabIds[0] = new long[this.tabCounts[0]];

        int i;
        for(i = 0; i < this.tabCounts[0]; ++i) {
            this.tabIds[0][i] = packet.readLong();
            this.tabLabels[0][i] = WidgetPainter.splitString(packet.readString(), "ξ");
        }

        this.tabCounts[1] = packet.readByte();
        this.tabLabels[1] = new String[this.tabCounts[1]][];
        this.tabIds[1] = new long[this.tabCounts[1]];

        for(i = 0; i < this.tabCounts[1]; ++i) {
            this.tabIds[1][i] = packet.readLong();
            this.tabLabels[1][i] = WidgetPainter.splitString(packet.readString(), "ξ");
        }

        int tab;
        // Tab 0 is used while the tab bar field is still unset.
        if (this.tabBar != null) {
            tab = this.tabBar.getSelectedIndex();
        } else {
            tab = 0;
        }

        this.pageList.clearItems();

        TextLineList[] entries = new TextLineList[this.tabCounts[tab]];

        for(int j = 0; j < this.tabCounts[tab]; ++j) {
            // Rows are 20 pixels narrower than the list, one font line tall per label line.
            entries[j] = new TextLineList(this.pageList.width - 20, UiConstants.fontHeight * this.tabLabels[tab][j].length, 0, -1);
            entries[j].setLines(this.tabLabels[tab][j]);
            this.pageList.addItem(entries[j]);
        }

        // Focus goes to the page list only if something other than the tab bar held it; with no
        // focus or the tab bar focused, the tab bar gets it.
        if (this.focusedComponent != null && this.focusedComponent != this.tabBar) {
            this.setFocus(this.pageList);
        } else {
            this.setFocus(this.tabBar);
        }

        resetLayout(this.pageList);
        resetLayout(this.tabBar);
        // The two are linked vertically only when the page list has rows.
        if (this.pageList.getItemAt(0) != null) {
            this.pageList.upKey = this.tabBar.index;
            this.tabBar.downKey = this.pageList.index;
        }

    }

    private void readFriendList(Packet packet) {
        this.selectedFriend = packet.readLong();
        int count;
        // A count of zero or below shows a notice instead of the picker; selectedFriend is still
        // read first.
        if ((count = packet.readByte()) <= 0) {
            UiManager.getInstance().showTextInfo("Bạn vẫn chưa có người bạn nào");
        } else {
            String[] names = new String[count];
            this.friendIds = new long[count];

            String title;
            for(int i = 0; i < count; ++i) {
                this.friendIds[i] = packet.readLong();
                names[i] = packet.readString();
            }

            title = "List bạn";
            this.setComponentVisible(93016, true);
            TextFrame frame = (TextFrame)this.getChild(93015);
            this.showComponent(frame);
            frame.text = title;
            // Frame height is twice the frame-to-list gap plus the list height: frame at 40, list
            // at 60 with height 100 gives 40 + 100 = 140.
            frame.height = this.selectionList.posY - frame.posY << 1;
            frame.height += this.selectionList.height;
            // Rows are rebuilt from names in the same order as friendIds, so a picker index maps
            // straight to an id.
            this.selectionList.clearItems();

            for(int i = 0; i < count; ++i) {
                this.selectionList.appendStyledItem(names[i]);
            }
        }

    }
}
