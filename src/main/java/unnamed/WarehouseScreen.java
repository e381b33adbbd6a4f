/*
 * Runs a warehouse screen with two ItemLists: a stored list backed by the local cardList and a bag
 * list backed by the shared ItemStore. Server packets 10362 (full listing) and 10364 (single
 * change) update those models and then rebuild the lists through onCommand codes 12 and
 * REFRESH_CODE. User choices arrive as dialog results (type 4) and become PacketSender requests.
 * Stacks with more than one unit first open a count screen, which reports back through
 * TRANSFER_CODE or SELL_CODE. onEnter must run before input or packets arrive, because it binds
 * the lists, the labels and the store listener. While a type-38 BagScreen is open, deposit,
 * removal and count updates act on that screen's temporary items instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WarehouseScreen
extends BaseScreen {
private ItemStore storage;
private ItemList storedList;
private ItemList bagList;
/**
 * The list that was focused when the action menu opened; dialog and count-screen results act on
 * its selection.
 */
private UiComponent selected;
/**
 * Stored-side items; their positions become the row indices of storedList in the REFRESH_CODE
 * rebuild.
 */
private ObjectList cardList = new ObjectList();
private static WarehouseScreen instance;
/**
 * Private command code that onCommand treats as "rebuild storedList from cardList".
 */
private static int REFRESH_CODE = 100;
private NumberLabel[] infoLabels = new NumberLabel[2];
/**
 * Row capacity for storedList; starts at 45 and is replaced by the first byte of each full
 * listing.
 */
private int visibleRows = 45;
/**
 * Codes handed to the count screen and returned as the command type: TRANSFER_CODE for the
 * deposit-amount prompt, SELL_CODE for the take-out prompt.
 */
private static int TRANSFER_CODE = 101;
private static int SELL_CODE = 102;

/**
 * Lazily creates the singleton; dispose clears it, so the next call builds a fresh screen.
 */
public static WarehouseScreen getInstance() {
    if (instance == null) {
        instance = new WarehouseScreen();
    }
    return instance;
}

/**
 * Registers as the store listener, which is how handlePacket's storage.listener.onCommand(12,
 * null) reaches this screen. Children are looked up by fixed ids: 65008 stored list, 65009 bag
 * list, 65012 and 65013 the two labels.
 */
public final void onEnter() {
    this.storage = ItemStore.getInstance();
    this.storage.setListener(this);
    this.storedList = (ItemList)this.getChild(65008);
    this.bagList = (ItemList)this.getChild(65009);
    for (int i = 0; i < this.infoLabels.length; ++i) {
        this.infoLabels[i] = (NumberLabel)this.getChild(65012 + i);
    }
    this.infoLabels[0].setText("" + Globals.player.lastTileX);
    this.infoLabels[1].setText("" + Globals.player.speed);
    super.onEnter();
}

/**
 * Linear scan of cardList that skips null slots and returns the first item with the id, or null.
 */
private Item findCard(long id) {
    int size = this.cardList.size;
    for (int i = 0; i < size; ++i) {
        Item card = (Item)this.cardList.get(i);
        if (card == null || card.itemId != id) continue;
        return card;
    }
    return null;
}

public final void handleInput(int flags, int key, int keyCode, int action) {
    // The null check covers input that arrives before onEnter has bound the labels.
    if (this.infoLabels[0] != null) {
        this.infoLabels[0].setText("" + Globals.player.lastTileX);
        this.infoLabels[1].setText("" + Globals.player.speed);
    }
    // key 12 switches focus between the two lists
    if (key == 12 && !UiManager.getInstance().isTopScreenType37()) {
        // Focus moves to whichever list is not the bag list's current state, so repeated presses
        // alternate between the two.
        if (this.bagList.isFocused()) {
            this.setFocus(this.storedList);
        } else {
            this.setFocus(this.bagList);
        }
    }
    // Records the key before the base class handles it.
    super.setLastKey(key);
    super.handleInput(flags, key, keyCode, action);
}

public final void paint(Graphics g) {
    super.paint(g);
}

public final void onCommand(int type, UiComponent source) {
    // The left soft button opens the action menu only when the focused row has a positive id (see
    // tryOpenMenu).
    if (this.leftButton == source) {
        this.tryOpenMenu();
        return;
    }
    if (this.rightButton == source) {
        WarehouseScreen.showHelp();
        return;
    }
    // Type 4 is a dialog result; the chosen text is matched against the GameStrings arrays to pick
    // the action.
    if (type == 4) {
        ListMenu menu = (ListMenu)source;
        String action = menu.getSelectedItem();
        if (action.equals(GameStrings.withdrawCheckActions[0])) {
            // grade serves as the stack count here: a stack above 1 asks for an amount capped at
            // grade and returns via SELL_CODE, otherwise exactly 1 is sent with the false flag.
            Item card = this.findCard(((ItemList)this.selected).getSelectedId());
            if (card.grade > 1) {
                UiManager.showCountScreen(this, "Hãy nhập số lượng lấy ra:", card.grade, SELL_CODE);
                return;
            }
            PacketSender.sendFlagLongInt(false, ((ItemList)this.selected).getSelectedId(), 1);
        } else if (action.equals(GameStrings.depositCheckActions[0])) {
            Item card;
            // With a BagScreen open, the item comes from the store's temporary items, selected in
            // that screen's grid, not from this screen's lists.
            if (UiManager.findType38Screen() != null) {
                BagScreen screen = (BagScreen)UiManager.findType38Screen();
                card = this.storage.findTempItem(screen.bagGrid.getSelectedId());
            } else {
                card = this.findCardFor(this.selected);
            }
            if (card.grade > 1) {
                UiManager.showCountScreen(this, "Hãy nhập số lượng gửi vào:", card.grade, TRANSFER_CODE);
                return;
            }
            // Single items go out with the true flag and a count of 1; larger stacks wait for
            // TRANSFER_CODE.
            PacketSender.sendFlagLongInt(true, card.itemId, 1);
        } else if (action.equals(GameStrings.moveDropActions[2])) {
            Item card = this.findCardFor(this.selected);
            UiManager.showConfirm(card, this);
        } else if (action.equals(GameStrings.withdrawCheckActions[1])) {
            if (UiManager.findType38Screen() != null) {
                BagScreen screen = (BagScreen)UiManager.findType38Screen();
                PacketSender.sendLongPairWithFlag(Globals.player.id, screen.bagGrid.getSelectedId());
            } else {
                long selectedId = ((ItemList)this.selected).getSelectedId();
                // A non-positive id means no real row is selected, so nothing is sent.
                if (selectedId <= 0L) {
                    return;
                }
                Item card = this.findCardFor(this.selected);
                // Items with tier 1 and slot 1 use the three-long request with 0 as the middle
                // value instead of the pair request.
                if (card.tier == 1 && card.slot == 1) {
                    PacketSender.sendLongTriple(Globals.player.id, 0L, selectedId);
                    return;
                }
                PacketSender.sendLongPairWithFlag(Globals.player.id, selectedId);
            }
        } else if (action.equals(GameStrings.openCheckActionsAd[0])) {
            PacketSender.sendByteLong((byte)0, this.bagList.getSelectedId());
        }
        return;
    }
    if (type == 2) {
        // When a type-38 screen is on top, the menu opens directly, skipping tryOpenMenu's
        // positive-id check.
        if (UiManager.getInstance().isTopScreenType38()) {
            this.showActionMenu();
            return;
        }
        this.tryOpenMenu();
        return;
    }
    // Sends the chosen item's id with a target of 10364 for stored cards and -1 for bag or
    // BagScreen items; nothing is sent if the item is not found.
    if (type == 9) {
        int targetType = -1;
        Item item;
        if (UiManager.findType38Screen() != null) {
            BagScreen screen = (BagScreen)UiManager.findType38Screen();
            item = this.storage.findTempItem(screen.bagGrid.getSelectedId());
        } else if (this.selected == this.storedList) {
            item = this.findCard(this.storedList.getSelectedId());
            targetType = 10364;
        } else {
            // Bag items are fetched by row index rather than by id.
            int slotIndex = this.bagList.selectedIndex;
            item = this.storage.getBagItem(slotIndex);
        }
        if (item != null) {
            PacketSender.sendLongWithTarget(item.itemId, targetType);
        }
        return;
    }
    // Rebuilds storedList with capacity visibleRows; row i mirrors cardList position i, so a null
    // entry leaves that row empty.
    if (type == REFRESH_CODE) {
        this.storedList.clearItems();
        this.storedList.setCapacity(this.visibleRows);
        int size = this.cardList.size;
        for (int i = 0; i < size; ++i) {
            Item card = (Item)this.cardList.get(i);
            if (card == null) continue;
            MarkupText name = MarkupText.create(card.name, 180, true);
            this.storedList.setItem(i, card.itemId, card.value, card.grade, card.getColor(), name);
        }
        return;
    }
    // Rebuilds bagList up to the store capacity. Example: capacity 20 and bag count 5 fill rows
    // 0-4 and leave rows 5-19 empty. While no row is selected, the loop selects the current index.
    if (type == 12) {
        int bagCapacity = this.storage.getBagCount();
        this.bagList.setCapacity(this.storage.getCapacity());
        this.bagList.clearItems();
        for (int i = 0; i < this.storage.getCapacity(); ++i) {
            if (!this.bagList.hasSelection()) {
                this.bagList.setSelectedIndex(i);
            }
            if (i >= bagCapacity) continue;
            Item card = this.storage.getBagItem(i);
            if (card == null) continue;
            MarkupText name = MarkupText.create(card.name, 180, true);
            this.bagList.setItem(i, card.itemId, card.value, card.grade, card.getColor(), name);
        }
        return;
    }
    // Checked after the typed commands, so the component with index 65018 opens help for any other
    // command type.
    if (source != null && source.index == 65018) {
        WarehouseScreen.showHelp();
        return;
    }
    if (type == TRANSFER_CODE) {
        // The count screen returns the entered amount as the source button's text; "0" is rejected
        // with a message.
        String amount = ((TextButton)source).text;
        if (UiManager.findType38Screen() != null) {
            BagScreen screen = (BagScreen)UiManager.findType38Screen();
            Item item = this.storage.findTempItem(screen.bagGrid.getSelectedId());
            if (!amount.equals("0")) {
                int count = Integer.parseInt(amount);
                // In the BagScreen case the local stack shrinks by the amount before the request
                // is sent, and the bag is redrawn at once. Example: grade 5 and amount 2 leave 3.
                item.grade -= count;
                screen.refreshBag();
                PacketSender.sendFlagLongInt(true, item.itemId, count);
                return;
            }
            UiManager.getInstance().showTextInfo("số lượng Nhập  không thể là 0.");
        } else {
            if (amount.equals("0")) {
                UiManager.getInstance().showTextInfo("số lượng Nhập  không thể là 0.");
                return;
            }
            PacketSender.sendFlagLongInt(true, ((ItemList)this.selected).getSelectedId(), Integer.parseInt(amount));
        }
        return;
    }
    if (type == SELL_CODE) {
        String amount = ((TextButton)source).text;
        if (amount.equals("0")) {
            UiManager.getInstance().showTextInfo("số lượng Nhập  không thể là 0.");
            return;
        }
        // Sends the entered amount with the false flag for the row selected in the remembered
        // list.
        PacketSender.sendFlagLongInt(false, ((ItemList)this.selected).getSelectedId(), Integer.parseInt(amount));
    }
}

/**
 * Returns true for packet types 10362 and 10364 and false for any other type.
 */
public final boolean handlePacket(Packet pkt) {
    switch (pkt.type) {
        // full listing of both lists
        case 10362: {
            // Reads must follow the packet layout exactly. First the row capacity and the card
            // count; then per card a long id, a byte, a short quantity, a name string and three
            // bytes; then the bag part.
            this.cardList.clear();
            this.visibleRows = pkt.readByte();
            byte cardCount = pkt.readByte();
            for (int i = 0; i < cardCount; ++i) {
                long cardId = pkt.readLong();
                byte classId = pkt.readByte();
                short quantity = pkt.readShort();
                String cardName = pkt.readString();
                byte tierId = pkt.readByte();
                byte tier = pkt.readByte();
                byte type = pkt.readByte();
                // Cards get category 0; bag items below get the category from ItemStore.slotTypes
                // for their block.
                Item card = new Item(cardId, tier, quantity, classId, cardName, tierId, (byte)0, type, false, false);
                ObjectList list = this.cardList;
                list.add(card);
            }
            byte slotCount = pkt.readByte();
            // Capacity is set before the store is emptied and refilled, and the bag rebuild later
            // reads both values.
            this.storage.setCapacity(slotCount);
            this.storage.clearItems();
            // Holds one count-prefixed block of items per entry in ItemStore.slotTypes, read in
            // that array's order.
            for (int cat = 0; cat < ItemStore.slotTypes.length; ++cat) {
                byte itemCount = pkt.readByte();
                for (int j = 0; j < itemCount; ++j) {
                    long itemId = pkt.readLong();
                    byte className = pkt.readByte();
                    short qty = pkt.readShort();
                    String itemName = pkt.readString();
                    byte itemClassId = pkt.readByte();
                    byte level = pkt.readByte();
                    byte enhancement = pkt.readByte();
                    Item item = new Item(itemId, level, qty, className, itemName, itemClassId, ItemStore.slotTypes[cat], enhancement, false, false);
                    this.storage.addBagItem(item);
                }
            }
            // Both lists are redrawn only when a listener is registered. Code 12 goes to that
            // listener; the stored-list refresh always runs on this screen.
            if (this.storage.listener != null) {
                this.storage.listener.onCommand(12, null);
                this.onCommand(REFRESH_CODE, null);
            }
            return true;
        }
        // single change: 0 add, 1 count, 2 remove, 3 rename
        case 10364: {
            // listType 0 targets the stored cards; any other value targets the bag store.
            byte subOp = pkt.readByte();
            byte listType = pkt.readByte();
            if (subOp == 0) {
                byte category = pkt.readByte();
                long itemId = pkt.readLong();
                byte className = pkt.readByte();
                short qty = pkt.readShort();
                String itemName = pkt.readString();
                byte classId = pkt.readByte();
                byte level = pkt.readByte();
                byte enhancement = pkt.readByte();
                Item item = new Item(itemId, level, qty, className, itemName, classId, category, enhancement, false, false);
                if (listType == 0) {
                    this.cardList.add(item);
                } else {
                    this.storage.addBagItem(item);
                }
            } else if (subOp == 1) {
                long itemId = pkt.readLong();
                // The new count arrives as a signed byte, so it ranges from -128 to 127.
                byte newCount = pkt.readByte();
                if (listType == 0) {
                    Item card = this.findCard(itemId);
                    if (card != null) {
                        card.grade = newCount;
                    }
                } else {
                    Item item = this.storage.findBagItem(itemId);
                    if (item != null) {
                        item.grade = newCount;
                    }
                }
            } else if (subOp == 2) {
                long itemId = pkt.readLong();
                if (listType == 0) {
                    Item card = this.findCard(itemId);
                    if (card != null) {
                        this.cardList.remove(card);
                    }
                } else {
                    // With a BagScreen open, removal applies to its temporary items and redraws
                    // that screen. Returning early skips the label and list refresh below.
                    if (UiManager.findType38Screen() != null) {
                        Item tempItem = this.storage.findTempItem(itemId);
                        if (tempItem != null) {
                            this.storage.removeTempItem(tempItem);
                        }
                        BagScreen screen = (BagScreen)UiManager.findType38Screen();
                        screen.refreshBag();
                        return true;
                    }
                    Item item = this.storage.findBagItem(itemId);
                    if (item != null) {
                        this.storage.removeBagItem(item);
                    }
                }
            } else if (subOp == 3) {
                long itemId = pkt.readLong();
                String newName = pkt.readString();
                byte newSlot = pkt.readByte();
                if (listType == 0) {
                    Item card = this.findCard(itemId);
                    if (card != null) {
                        card.name = newName;
                        card.slot = newSlot;
                    }
                } else {
                    Item item = this.storage.findBagItem(itemId);
                    if (item != null) {
                        item.name = newName;
                        item.slot = newSlot;
                    }
                }
            }
            // Labels are refreshed after every change that does not take the early return.
            this.infoLabels[0].setText("" + Globals.player.lastTileX);
            this.infoLabels[1].setText("" + Globals.player.speed);
            if (listType == 0) {
                this.onCommand(REFRESH_CODE, null);
                return true;
            }
            // Bag-side changes are redrawn through the store listener with code 12.
            this.storage.listener.onCommand(12, null);
            return true;
        }
    }
    return false;
}

/**
 * Clears the singleton and resets the shared store so the next screen starts empty.
 */
public final void dispose() {
    super.dispose();
    instance = null;
    if (this.storage != null) {
        this.storage.reset();
    }
}

/**
 * Opens UI screen 20.
 */
private static void showHelp() {
    UiManager.getInstance().openScreen(20);
}

private void showActionMenu() {
    // Remembers the focused list so the later dialog result knows which selection to use.
    this.selected = this.focusedComponent;
    // Default set when the stored list is focused; the bag list gets deposit actions, or the
    // openCheckActionsAd set for tier 2, type 7 items. A type-38 screen on top always gets deposit
    // actions.
    String[] actions = GameStrings.withdrawCheckActions;
    if (!UiManager.getInstance().isTopScreenType38()) {
        if (this.focusedComponent == this.bagList) {
            Item card = null;
            if (this.focusedComponent == this.bagList) {
                card = this.findCardFor(this.focusedComponent);
            }
            if (card.tier == 2 && card.type == 7) {
                actions = GameStrings.openCheckActionsAd;
            } else {
                actions = GameStrings.depositCheckActions;
            }
        }
    } else {
        actions = GameStrings.depositCheckActions;
    }
    UiManager.showDialog(this, actions);
}

/**
 * Looks up bag rows in the store and stored rows in cardList by the selected id; returns null when
 * the list has no selection or is some other component.
 */
private Item findCardFor(UiComponent list) {
    Item result = null;
    if (list == this.bagList && this.bagList.hasSelection()) {
        result = this.storage.findBagItem(this.bagList.getSelectedId());
    } else if (list == this.storedList && this.storedList.hasSelection()) {
        long listItem = this.storedList.getSelectedId();
        result = this.findCard(listItem);
    }
    return result;
}

/**
 * Assumes the focused component is an ItemList; rows with ids of 0 or less never open the menu.
 */
private void tryOpenMenu() {
    long listItem = ((ItemList)this.focusedComponent).getSelectedId();
    if (listItem > 0L) {
        this.showActionMenu();
    }
}
}
