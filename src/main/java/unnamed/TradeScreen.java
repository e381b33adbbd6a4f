/*
 * Single-instance paged shop screen, filled by packets 10340, 10342 and 10348, which set shopMode
 * to 0, 1 and 2. Each packet carries the category, page count, current page and a set of rows.
 * Every row holds a long value, a description, and either a type or a flag. The rows become text
 * blocks in a list, and the list's selected index picks from the parallel arrays when building
 * requests 10343 to 10347. The paging buttons and the category tab bar request other pages; which
 * request is sent depends on whether the tab bar is kept and on shopMode. onEnter binds the
 * children before any packet arrives, and dispose clears the instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen extends BaseScreen {

    private static TradeScreen instance = null;

    private ListBox itemList;

    private TextTabBar commandBar;

    /**
     * One type per row, read only from 10340 packets; showOptions picks its dialog from it.
     */
    private byte[] itemTypes = null;

    /**
     * Per-row long, read from each packet row and written into requests 10343 to 10347 for the
     * selected row.
     */
    private long[] itemPrices = null;

    /**
     * Each row's description split on the separator into display lines.
     */
    private String[][] itemDescriptions = null;

    /**
     * Category from the last list packet; it is sent in 10344, 10345 and the plain paging request.
     */
    private byte category;

    private TextButton prevButton;

    private TextButton nextButton;

    /**
     * Page number starting at 1, kept within 1 to pageCount by the paging buttons.
     */
    private byte currentPage;

    private byte pageCount;

    private String[] mainOptions = GameStrings.shelfActions;

    private String[] itemOptions = GameStrings.receiveActions;

    private String[] sellOptions = GameStrings.auctionActions;

    private String modeLabel;

    /**
     * One flag per row, read only from 10342 and 10348 packets; flag 0 or 1 chooses which count
     * prompt auctionActions[0] opens.
     */
    private byte[] itemFlags;

    /**
     * 0 for 10340, 1 for 10342 and 2 for 10348. Mode 0 shows options by row type, and the other
     * modes show sellOptions.
     */
    private byte shopMode;

    /**
     * shopTitle through shopZ are used only when shopMode is 2, to repeat the named-options
     * request for another page.
     */
    public String shopTitle;

    public int shopLevel;

    public byte shopX;

    public byte shopY;

    public byte shopZ;

    public static TradeScreen getInstance() {
        if (instance == null) {
            instance = new TradeScreen();
        }
        return instance;
    }

    public final void onEnter() {
        super.onEnter();
        itemList = (ListBox) getChild(87003);
        prevButton = (TextButton) getChild(87006);
        nextButton = (TextButton) getChild(87008);
        commandBar = (TextTabBar) getChild(87005);
        commandBar.setItems(GameStrings.itemCategories);
        commandBar.reset();
        commandBar.setFocusIndex(10987420);
        int barHeight = commandBar.height;
        // Moves the list down by the tab bar's height so the two don't overlap; for example, a
        // list at y 20 under a bar 16 high ends up at 36.
        itemList.setLocation(itemList.posX, itemList.posY + barHeight, -1, -1);
        TextLabel label = (TextLabel) getChild(87007);
        label.setText("1/1");
    }

    public final void handleInput(int ctrl, int alt, int x, int y) {
        // While the list has focus, keys 15 and 16 go to the tab bar instead. The list selection
        // is then reset and page 1 of the newly selected category is requested.
        if (commandBar != null && focusedComponent == itemList && (
             alt == 15 || alt == 16
        )) {
            if (focusedComponent == itemList) {
                commandBar.handleInput(ctrl, alt, x, y);
                itemList.resetSelection();
                PacketSender.sendBytePairRequest((byte) commandBar.getSelectedIndex(), (byte) 1);
                return;
            }
        }
        super.setLastKey(alt);
        super.handleInput(ctrl,alt,x,y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int type, UiComponent widget) {
        if (type == 0x01) {
            showOptions();
        } else if (type == 0x09) {
            byte param = category;
            long itemPrice = itemPrices[itemList.getSelectedIndex()];
            Packet send = new Packet(10345);
            send.writeByte(param);
            send.writeLong(itemPrice);
            PacketSender.send(send);
        } else if (type == 0x08) {
            TextButton clicked = (TextButton) widget;
            String text = clicked.text;
            byte param1 = category;
            int amount = Integer.parseInt(text);
            long price = itemPrices[itemList.getSelectedIndex()];
            Packet send = new Packet(10344);
            send.writeByte(param1);
            send.writeInt(amount);
            send.writeLong(price);
            PacketSender.send(send);
        } else if (widget == leftButton) {
            showOptions();
        } else if (widget == rightButton) {
            UiManager.getInstance().openScreen(0x14);
        } else if (widget == prevButton || widget == nextButton) {
            if (widget == prevButton) {
                // Example: on page 1, prev drops to 0, is put back to 1 and only an info message
                // appears; on page 2 of 3 it requests page 1.
                currentPage--;
                if (currentPage <= 0) {
                    currentPage = 1;
                    UiManager.getInstance().showTextInfo("trang 1 hiện tại");
                } else if (commandBar != null) {
                    if (shopMode == 2) {
                        PacketSender.sendNamedOptions(shopTitle, shopLevel, shopX, shopY, currentPage, shopZ);
                    } else {
                        PacketSender.sendBytePairRequest((byte) commandBar.getSelectedIndex(), currentPage);
                    }
                } else {
                    PacketSender.sendBytePair(currentPage, category);
                }
            } else if (widget == nextButton) {
                // Next stops at pageCount: on page 3 of 3 it stays at 3 and shows a message.
                currentPage++;
                if (currentPage > pageCount) {
                    currentPage = pageCount;
                    UiManager.getInstance().showTextInfo("trang cuối  hiện tại");
                } else if (commandBar != null) {
                    if (shopMode == 2) {
                        PacketSender.sendNamedOptions(shopTitle, shopLevel, shopX, shopY, currentPage, shopZ);
                    } else {
                        PacketSender.sendBytePairRequest((byte) commandBar.getSelectedIndex(), currentPage);
                    }
                } else {
                    PacketSender.sendBytePair(currentPage, category);
                }
            }
        } else if (type == 0x04) {
            // The selected text is compared in turn with entries of shelfActions, auctionActions
            // and receiveActions, and each branch acts on the selected row.
            ListMenu menu = (ListMenu) widget;
            String selected = menu.getSelectedItem();
            if (selected.equals(GameStrings.shelfActions[0])) {
                long itemPrice = itemPrices[itemList.getSelectedIndex()];
                Packet send = new Packet(10346);
                send.writeLong(itemPrice);
                PacketSender.send(send);
            } else if (selected.equals(GameStrings.auctionActions[0])) {
                // Flag 0 and flag 1 open a count screen with different prompts and player values;
                // any other flag opens nothing.
                if (itemFlags[itemList.getSelectedIndex()] == 0) {
                    UiManager.getInstance().showCountScreen(instance, "Hãy nhập số lượng Tiền đồng:", Globals.player.lastTileX, 8);
                } else if (itemFlags[itemList.getSelectedIndex()] == 1) {
                    UiManager.getInstance().showCountScreen(instance, "Hãy nhập số lượng Nguyên bản:", Globals.player.speed, 8);
                }
            } else if (selected.equals(GameStrings.receiveActions[0])) {
                long price = itemPrices[itemList.getSelectedIndex()];
                Packet send = new Packet(10347);
                send.writeLong(price);
                PacketSender.send(send);
            } else if (selected.equals(GameStrings.receiveActions[1])) {
                long previous = itemPrices[itemList.getSelectedIndex()];
                byte item = itemTypes[itemList.getSelectedIndex()];
                long itemPrice = previous;
                Packet send = new Packet(10343);
                send.writeByte(item);
                send.writeLong(itemPrice);
                PacketSender.send(send);
                UiManager.getInstance().setValue(null, 10343);
            } else if (selected.equals(GameStrings.auctionActions[1])) {
                UiManager.getInstance().showChoiceDialog(instance, "Có Xác nhận không mặc cả Giá Mua Vật phẩm này?", 0x09, (String[]) null);
            } else if (selected.equals(GameStrings.auctionActions[3])) {
                // Stores the category and page in static form fields before form 14 is set up.
                GameFormScreen.chatSlot = category;
                GameFormScreen.chatMode = currentPage;
                GameScreen2.getInstance().netSender.setupForm((byte) 14);
            }
        } else if (type == 0x0d) {
            // commandBar must be non-null here, which holds only in modes 1 and 2.
            PacketSender.sendBytePairRequest((byte) commandBar.getSelectedIndex(), (byte) 1);
        }
    }

    private void showOptions() {
        // Does nothing on an empty list or when the top screen is type 37. In mode 0, row type 0
        // shows mainOptions, types 1 to 4 show itemOptions, and other types show nothing.
        if (itemList.getItemAt(0) == null) {
            return;
        }
        if (UiManager.getInstance().isTopScreenType37()) {
            return;
        }
        if (shopMode == 0) {
            switch (itemTypes[itemList.getSelectedIndex()]) {
            case 0:
                UiManager.showDialog(this, mainOptions);
                break;

            case 3:
            case 4:
            case 1:
            case 2:
                UiManager.showDialog(this, itemOptions);
                break;
            }
            return;
        }
        UiManager.showDialog(this, sellOptions);
        return;
    }

    public final boolean handlePacket(Packet packet) {
        switch(packet.type) {
        case 10340:
        case 10342:
        case 10348:
            byte categoryId;
            byte pageBeyond;
            byte currentPageNum;
            byte rows;
            if (packet.type == 10340) {
                shopMode = 0;
            } else if (packet.type == 10348) {
                shopMode = 2;
            } else {
                shopMode = 1;
            }
            categoryId = packet.readByte();
            category = categoryId;
            pageBeyond = packet.readByte();
            pageCount = pageBeyond;
            currentPageNum = packet.readByte();
            currentPage = currentPageNum;
            rows = packet.readByte();
            // A page count of 0 or less is treated as a single page; for example, 0 becomes page 1
            // of 1.
            if (pageCount <= 0) {
                currentPage = 1;
                pageCount = 1;
            }
            if (rows <= 0) {
                itemTypes = null;
                itemPrices = null;
                itemDescriptions = null;
            } else {
                itemTypes = new byte[rows];
                itemPrices = new long[rows];
                itemDescriptions = new String[rows][];
                itemFlags = new byte[rows];
                // Row layout depends on the packet: 10340 rows start with a type byte, while 10342
                // and 10348 rows end with a flag byte. Reading the wrong layout would shift every
                // later field.
                for (int i = 0; i < rows; i++) {
                    if (packet.type == 10340) {
                        itemTypes[i] = packet.readByte();
                    }
                    itemPrices[i] = packet.readLong();
                    String description = packet.readString();
                    itemDescriptions[i] = WidgetPainter.splitString(description, "ξ");
                    if (packet.type == 10342 || packet.type == 10348) {
                        itemFlags[i] = packet.readByte();
                    }
                }
            }
            if (shopMode == 1) {
                modeLabel = "购买";
            } else if (category == 2) {
                modeLabel = "竞拍物";
            } else {
                modeLabel = "拍卖物";
            }
            setOptions(new String[]{modeLabel});
            // Modes 1 and 2 keep and show the tab bar; mode 0 drops the reference so paging sends
            // the plain category request.
            if (shopMode == 1 || shopMode == 2) {
                if (commandBar != null) {
                    showComponent(87005);
                }
            } else {
                commandBar = null;
            }
            itemList.clearItems();
            TextLineList[] lineLists = new TextLineList[rows];
            for (int i = 0; i < rows; i++) {
                // Each block is 30 narrower than the list and as tall as its line count times the
                // font height; for example, 3 lines at font height 14 give 42.
                lineLists[i] = new TextLineList(itemList.width - 30, itemDescriptions[i].length * UiConstants.fontHeight, 0, -1);
                lineLists[i].setLines(itemDescriptions[i]);
            }
            itemList.clearItems();
            for (int i = 0; i < lineLists.length; i++) {
                itemList.addItem(lineLists[i]);
            }
            focusComponent(87003);
            if (commandBar != null) {
                // The bar and the list are first unlinked, then linked up and down to each other
                // if the list has rows.
                clearBounds(commandBar);
                clearBounds(itemList);
                focusComponent(commandBar.downKey);
                if (itemList.getItemAt(0) != null) {
                    commandBar.downKey = itemList.index;
                    itemList.upKey = commandBar.index;
                }
            }
            TextLabel label = (TextLabel) getChild(87007);
            label.setText(currentPage + "/" + pageCount);
            // With rows, pressing down from the list reaches prev, prev and next link to each
            // other sideways, and both lead back up to the list. With no rows, focus goes to the
            // tab bar.
            if (itemList.getItemAt(0) != null) {
                itemList.downKey = prevButton.index;
                prevButton.upKey = itemList.index;
                prevButton.rightKey = nextButton.index;
                nextButton.upKey = itemList.index;
                nextButton.leftKey = prevButton.index;
                prevButton.setFocusIndex(0);
                nextButton.setFocusIndex(0);
            } else if (commandBar != null) {
                focusComponent(commandBar.index);
            }
            break;
        }

        // Returns false in every case, including the three packet types handled above.
        return false;
    }

    // Unlinks the component from key-based focus navigation.
    private static void clearBounds(UiComponent component) {
        component.leftKey = -1;
        component.rightKey = -1;
        component.upKey = -1;
        component.downKey = -1;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

}
