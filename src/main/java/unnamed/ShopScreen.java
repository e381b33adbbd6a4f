/*
 * Lists an NPC shop's goods from a server packet and the player's bag from the shared ItemStore,
 * in two item lists. handlePacket rebuilds the goods list from scratch on each packet. onCommand
 * with action 12 refills the bag list from ItemStore, using its capacity and its current items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends BaseScreen {
    public static ShopScreen instance;
    private ItemList itemList;
    private ItemList actionList;
    private ItemStore shopModel;
    /**
     * Goods from the last packet, cleared before each refill.
     */
    private ObjectList items = new ObjectList();

    public final void onEnter() {
        shopModel = ItemStore.getInstance();
        shopModel.setListener(this);
        itemList = (ItemList) getChild(97005);
        actionList = (ItemList) getChild(97007);
        getChild(97008);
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
        if (action == 12) {
            ShopScreen screen2 = this;
            // Bag slots are filled by index up to the store's item count; the list capacity comes
            // from the store, not from the count.
            int count = screen2.shopModel.getBagCount();
            int capacity = screen2.shopModel.getCapacity();
            ShopScreen self = screen2;
            screen2.setOptions(new String[] { "NPC cửa hàng" });
            self.actionList.setCapacity(capacity);
            for (int i = 0; i < count; i++) {
                Item item = screen2.shopModel.getBagItem(i);

                // Moves the selection to each slot only once the list has content.
                if (!screen2.actionList.isEmpty()) {
                    screen2.actionList.setSelectedIndex(i);
                }

                // Empty bag slots are skipped, leaving whatever that list slot already held.
                if (item != null) {
                    MarkupText text = MarkupText.create(item.name, 180, true);
                    screen2.actionList.setItem(
                            i, item.itemId, item.value, item.grade, item.getColor(), text);
                }
            }
        }
    }

    public final boolean handlePacket(Packet packet) {
        ShopScreen screen2 = this;
        items.clear();
        byte count = packet.readByte();
        // Per item the packet holds a short id, a short price, a name and one byte that becomes
        // the sixth Item argument; the other arguments are fixed.
        for (int i = 0; i < count; i++) {
            short id = packet.readShort();
            short price = packet.readShort();
            String name = packet.readString();
            Item item = new Item(id, (byte) 93, price, (byte) 0, name, packet.readByte(), (byte) 0, (byte) 0, false, false);
            screen2.items.add(item);
        }
        int slots;
        ShopScreen self = screen2;
        // At least 24 slots: 10 goods give 24 slots with 14 left empty, while 30 goods give 30.
        if (screen2.items.size > 24) {
            slots = screen2.items.size;
        } else {
            slots = 24;
        }
        self.itemList.setCapacity(slots);
        for (int i = 0; i < screen2.items.size; i++) {
            Item item = (Item) screen2.items.get(i);
            MarkupText text = MarkupText.create(item.name, 180, true);
            self.itemList.setItem(
                    i, item.itemId, item.value, item.grade, item.getColor(), text);
        }
        // Returns false even though the whole packet was read.
        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
