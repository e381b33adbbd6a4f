/*
 * Market screen with two views that share one set of children. Packet 10264 fills a list of items,
 * and packet 10265 fills a detail view with a title, three numeric labels and a menu of slot
 * actions. Picking an item sends 10265 with its id, and picking a menu row sends 10266 with the
 * detail id and that row's entry id. The right button leaves the detail view by requesting 10264
 * again, but only when the selector is disabled and entries exist; with no entries it pops the
 * screen. onEnter must run first because it binds the child fields that the other methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MarketScreen extends BaseScreen {

    private ItemList selector;

    private ScrollableTextList titleBar;

    private SegmentBar infoLabel;

    private ListBox itemList;

    /**
     * Bound in onEnter to children 64013, 64014 and 64015, in that order.
     */
    private NumberLabel[] labels;

    /**
     * Id of the detail view, read at the end of packet 10265 and written back into each 10266
     * request.
     */
    private long selectedId;

    /**
     * Items from the last 10264 packet; when this list is not empty, the right button goes back to
     * the list instead of popping the screen.
     */
    private ObjectList entries;

    /**
     * Entry ids parallel to the rows of the detail menu, indexed by the list box's selected index.
     */
    private short[] entryIds;

    public static MarketScreen instance;

    public MarketScreen() {
        labels = new NumberLabel[3];
        entries = new ObjectList();
    }

    public final void onEnter() {
        selector = (ItemList) getChild(64006);
        titleBar = (ScrollableTextList) getChild(64007);
        infoLabel = (SegmentBar) getChild(64008);
        itemList = (ListBox) getChild(64009);
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (NumberLabel) getChild(i + 64013);
        }
        super.onEnter();
    }

    private void hideSlots() {
        // Hides ids 64007 to 64015, which make up the detail view; 64006, the selector, is left as
        // it is.
        for (int i = 64007; i <= 64015; i++) {
            hideComponent(i);
        }

    }

    public final void handleInput(int ctrl, int alt, int x, int y) {
        super.setLastKey(alt);
        super.handleInput(ctrl,alt,x,y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int type, UiComponent widget) {
        if (widget == leftButton) {
            // The left button acts on whichever view is enabled, checking the selector before the
            // detail list.
            if (selector.enabled) {
                sendSelected();
                return;
            }
            if (itemList.enabled) {
                sendSlotAction();
                return;
            }
        } else if (widget == rightButton) {
            if (selector.enabled) {
                UiManager.getInstance().openScreen(0x14);
                return;
            } else if (entries.size > 0) {
                setComponentVisible(64006, true);
                hideSlots();
                Packet packet = new Packet(10264);
                PacketSender.send(packet);
                UiManager.getInstance().setValue(null, 10264);
            } else {
                UiManager.getInstance().popScreen();
            }
        } else if (type == 0x01) {
            sendSlotAction();
        } else if (type == 0x02) {
            sendSelected();
        }
    }

    public final boolean handlePacket(Packet packet) {
        switch(packet.type) {
        case 10264:
            entries.clear();
            // The count is read as an unsigned byte, so it ranges from 0 to 255; a raw byte of -1
            // becomes 255.
            short count = (short)(packet.readByte() & 0xff);
            for (int i = 0; i < count; i++) {
                long life = packet.readLong();
                byte job = packet.readByte();
                short mod = packet.readShort();
                String name = packet.readString();
                byte highLevel = packet.readByte();
                byte lowLevel = packet.readByte();
                byte harvest = packet.readByte();
                // The constructor takes the fields in a different order than they arrive: lowLevel
                // comes before mod, and a fixed 2 sits in the seventh place.
                Item item = new Item(life, lowLevel, mod, job, name, highLevel, (byte) 2, harvest, false, false);
                entries.add(item);
            }

            hideSlots();
            setComponentVisible(64006, true);
            // The selector only grows. With capacity 10 and 12 entries it becomes 12; with 8
            // entries it stays at 10.
            int maxCount = 0;
            if (entries.size > selector.getCapacity()) {
                maxCount = entries.size;
                selector.setCapacity(maxCount);
            }
            selector.refresh();
            for (int i = 0; i < entries.size; i++) {
                Item currentItem = (Item) entries.get(i);
                // A null entry leaves its slot unset.
                if (currentItem != null) {
                    MarkupText text = MarkupText.create(currentItem.name, 180, true);
                    selector.setItem(i, currentItem.itemId, currentItem.value, currentItem.grade, currentItem.getColor(), text);
                }
            }
            return true;

        case 10265:
            String title = packet.readString();
            int level = packet.readInt();
            int levelNeeded = packet.readInt();
            int xp = packet.readInt();
            // menuSize is a signed byte, and each row arrives as a text followed by a short id,
            // which fill the two parallel arrays.
            byte menuSize = packet.readByte();
            String[] menuItems = new String[menuSize];
            entryIds = new short[menuSize];
            for (int i = 0; i < menuSize; i++) {
                String itemText = packet.readString();
                short entryId = packet.readShort();
                entryIds[i] = entryId;
                menuItems[i] = itemText;
            }
            selectedId = packet.readLong();
            titleBar.reset();
            titleBar.addText(title);
            infoLabel.setSegments(GameStrings.timeCountCostLabels, null);
            labels[0].setText("" + levelNeeded);
            labels[1].setText("" + level);
            labels[2].setText("" + xp);
            populate(menuItems);
            return true;
        }
        return false;
    }

    /**
     * Switches to the detail view: it hides the selector, rebuilds the list with one SegmentBar
     * per item split on the separator, shows 64007 to 64015 and focuses the list.
     */
    private void populate(String[] items) {
        hideComponent(64006);
        itemList.clearItems();
        for (int i = 0; i < items.length; i++) {
            String split[] = GraphicsUtil.split(items[i], "ξ");
            // Each bar is 10 narrower than the list box.
            SegmentBar bar = new SegmentBar(itemList.width - 10, 0, 0, 0);
            bar.setSegments(split, null);
            itemList.addItem(bar);
        }
        for( int i = 64007; i <= 64015; i++ )
        {
            showComponent(i);
        }
        focusComponent(64009);
    }

    private boolean sendSelected() {
        // Only a positive id counts as a selection, and it must also match a loaded entry;
        // otherwise nothing is sent and false is returned.
        long id = selector.getSelectedId();
        if (id > 0) {
            for (int i = 0; i < entries.size; i++) {
                Item currentItem = (Item) entries.get(i);
                if (currentItem != null && currentItem.itemId == id) {
                    long longVal = currentItem.itemId;
                    Packet packet = new Packet(10265);
                    packet.writeByte((byte) 1);
                    packet.writeLong(longVal);
                    PacketSender.send(packet);
                    UiManager.getInstance().setValue(null, 10265);
                    return true;
                }
            }
        }
        return false;
    }

    private void sendSlotAction() {
        // An empty list sends nothing. Otherwise the selected row's index picks its id from
        // entryIds, which was filled in the same row order as the menu texts.
        if (itemList.getItemAt(0) != null) {
            int selected = itemList.getSelectedIndex();
            long longVal = selectedId;
            short id = entryIds[selected];
            Packet packet = new Packet(10266);
            // The leading byte is 0 here and 1 in the 10265 request sent by sendSelected.
            packet.writeByte((byte) 0);
            packet.writeLong(longVal);
            packet.writeShort(id);
            PacketSender.send(packet);
        }
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

}
