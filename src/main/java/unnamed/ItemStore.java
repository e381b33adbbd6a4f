/*
 * Keeps the client's item state in one shared instance: a bag list, a temporary list, equipped and
 * quick-slot arrays, and the bag capacity. Packet handlers either rebuild this state (readState,
 * applyDeltaSync, readSnapshot) or change one piece of it (applyUpdate). Each handler reads fields
 * in a fixed order that must match the sender's layout, then redraws screens or sends a command
 * code to the stored listener. The two static handlers only decode an item list and pass it to a
 * scroll screen, leaving the store untouched. The equipped and quick-slot arrays are null after
 * clearItems until a packet fills them, so getters that index them need that to have happened
 * first.
 */
package unnamed;

public final class ItemStore {

    /**
     * Maps a packet group index to the slot type stored on each item. readState uses indexes 0 to
     * 4, giving 2, 1, 2, 3, 4; readSnapshot uses only 1 to 4.
     */
    public static final byte[] slotTypes = {2, 1, 2, 3, 4};
    /**
     * Main item list; appends go to the end, so items keep packet order.
     */
    private ObjectList bagItems = new ObjectList();
    /**
     * Secondary list filled by readSnapshot; equip and unequip swaps in applyUpdate can also move
     * items between it and the equipped array.
     */
    private ObjectList tempItems = new ObjectList();
    /**
     * Sized by the packet in readState; callers address it 1-based through isEquipSlot, so slot 1
     * is index 0.
     */
    private Item[] equippedSlots;
    private Item[] quickSlots;
    /**
     * Starts at 40 and is replaced from readState and applyDeltaSync; case 3 of applyUpdate
     * refuses new items once the bag holds this many.
     */
    private int capacity = 40;
    /**
     * Starts at 18 and is only replaced by readSnapshot.
     */
    private int limit = 18;
    /**
     * Receives command 12 after bag updates; applyItemsNotify replaces it with the current screen.
     */
    public DialogListener listener;
    private static ItemStore instance;
    /**
     * Built by readSnapshot from a color tag, a fixed label and the packet's text.
     */
    public String expireText = "";

    /**
     * Creates the store on first call and returns the same object afterwards.
     */
    public static ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    /**
     * Drops the listener and all items; capacity, limit and expireText keep their last values.
     */
    public final void reset() {
        listener = null;
        clearItems();
    }

    public final int getCapacity() {
        return capacity;
    }

    public final void setCapacity(int cap) {
        capacity = cap;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setListener(DialogListener l) {
        listener = l;
    }

    /**
     * Nulling the arrays makes both count getters return 0 until a packet rebuilds them.
     */
    public final void clearItems() {
        bagItems.clear();
        tempItems.clear();
        equippedSlots = null;
        quickSlots = null;
    }

    /**
     * An index at or past the list size gives null instead of reaching into the list.
     */
    public final Item getBagItem(int index) {
        return index < bagItems.size ? (Item) bagItems.get(index) : null;
    }

    public final Item getTempItem(int index) {
        return index < tempItems.size ? (Item) tempItems.get(index) : null;
    }

    public final int getTempCount() {
        return tempItems.size;
    }

    public final int getBagCount() {
        return bagItems.size;
    }

    public final void removeTempItem(Item item) {
        tempItems.remove(item);
    }

    public final void removeBagItem(Item item) {
        bagItems.remove(item);
    }

    public final void addBagItem(Item item) {
        bagItems.add(item);
    }

    public final void addTempItem(Item item) {
        tempItems.add(item);
    }

    /**
     * Takes a 0-based index with no bounds or null check, unlike the 1-based slot numbers
     * applyUpdate reads.
     */
    public final Item getEquipped(int slot) {
        return equippedSlots[slot];
    }

    public final int getEquippedCount() {
        return equippedSlots != null ? equippedSlots.length : 0;
    }

    /**
     * Guards only the upper bound; quickSlots must already be built.
     */
    public final Item getQuickSlot(int index) {
        return index < quickSlots.length ? quickSlots[index] : null;
    }

    public final int getQuickSlotCount() {
        return quickSlots != null ? quickSlots.length : 0;
    }

    /**
     * Out-of-range indexes and a null array are ignored, so reading continues even if an item
     * cannot be placed.
     */
    private void setQuickSlot(Item item, int index) {
        if (quickSlots != null && index >= 0 && index < quickSlots.length) {
            quickSlots[index] = item;
        }
    }

    /**
     * Accepts 1 to length; with three slots, 3 passes and maps to index 2, while 0 and 4 fail.
     */
    private boolean isEquipSlot(int slotIdx) {
        return equippedSlots != null && slotIdx >= 1 && slotIdx <= equippedSlots.length;
    }

    /**
     * Linear search returning the first match by id, or null.
     */
    public final Item findTempItem(long itemId) {
        int count = tempItems.size;
        Item item;
        for (int i = 0; i < count; i++) {
            item = (Item) tempItems.get(i);
            if (item != null && item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }

    public final Item findBagItem(long itemId) {
        int count = bagItems.size;
        Item item;
        for (int i = 0; i < count; i++) {
            item = (Item) bagItems.get(i);
            if (item != null && item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Requires equippedSlots to be built; empty slots are skipped.
     */
    public final Item findEquipped(long itemId) {
        int count = equippedSlots.length;
        Item item;
        for (int i = 0; i < count; i++) {
            item = equippedSlots[i];
            if (item != null && item.itemId == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches both id and grade, so an item whose grade was changed by update case 4 needs the new
     * grade.
     */
    public final Item findQuickSlot(long itemId, int quality) {
        int count = quickSlots.length;
        Item item;
        for (int i = 0; i < count; i++) {
            item = quickSlots[i];
            if (item != null && item.itemId == itemId && item.grade == quality) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list of bag items with tier 2 and type 7, leaving out the excluded id; the bag
     * itself is not changed.
     */
    public final ObjectList filterBagItems(long excludeId) {
        ObjectList result = new ObjectList();
        for (int i = 0; i < bagItems.size; i++) {
            Item item = (Item) bagItems.get(i);
            boolean valid;
            if (item.tier == 2 && item.type == 7 && item.itemId != excludeId) {
                valid = true;
            } else {
                valid = false;
            }
            if (valid) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Replaces only the temporary list and opens the table screen with the current listener; bag
     * and equipped state stay as they are.
     */
    public final void readSnapshot(Packet pkt) {
        tempItems.clear();
        // This leading long is read and dropped to keep the position aligned.
        pkt.readLong();
        limit = pkt.readByte();
        // Four groups, taking slot types slotTypes[1] to slotTypes[4], that is 1, 2, 3, 4.
        for (int slotType = 1; slotType < 5; slotType++) {
            // A negative count skips the group, since the loop runs while i is below it.
            int count = pkt.readByte();
            for (int i = 0; i < count; i++) {
                long id = pkt.readLong();
                byte quality = pkt.readByte();
                short icon = pkt.readShort();
                String name = pkt.readString();
                byte level = pkt.readByte();
                byte quantity = pkt.readByte();
                byte stars = pkt.readByte();
                byte newFlag = pkt.readByte();
                byte expFlag = pkt.readByte();
                tempItems.add(new Item(id, quantity, icon, quality, name,
                        level, slotTypes[slotType], stars,
                        newFlag > 0, expFlag > 0));
            }
        }
        // The expiry string is the last field, read after all groups.
        expireText = new StringBuffer().append(MarkupText.colorTag(3))
                .append("\u5230\u671f\u65f6\u95f4:").append(pkt.readString()).toString();
        UiManager.getInstance().showTableScreen(listener, -1, this);
    }

    /**
     * Decodes a one-time item list for display; slot type is always 0 and the store is not
     * modified.
     */
    public static void applyAddItems(Packet pkt) {
        ObjectList items = new ObjectList();
        pkt.readLong();
        // Masking with 0xFF reads the count as unsigned, so a byte of -56 yields 200 items.
        short count = (short) pkt.readByte();
        for (int i = 0; i < (count & 0xFF); i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            byte quantity = pkt.readByte();
            byte stars = pkt.readByte();
            byte newFlag = pkt.readByte();
            byte expFlag = pkt.readByte();
            items.add(new Item(id, quantity, icon, quality, name,
                    level, (byte) 0, stars,
                    newFlag > 0, expFlag > 0));
        }
        UiManager.getInstance().showScrollScreen(
                UiManager.getInstance().getCurrentScreen(), -1, items);
    }

    /**
     * Unlike the other list readers, there is no leading long, and the ninth byte is the slot type
     * instead of an expiry flag.
     */
    public final void applyItemsNotify(Packet pkt) {
        ObjectList items = new ObjectList();
        short count = (short) pkt.readByte();
        for (int i = 0; i < (count & 0xFF); i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            byte quantity = pkt.readByte();
            byte stars = pkt.readByte();
            byte newFlag = pkt.readByte();
            byte slotType = pkt.readByte();
            items.add(new Item(id, quantity, icon, quality, name,
                    level, slotType, stars,
                    newFlag > 0, false));
        }
        UiManager.getInstance().showScrollScreen(
                UiManager.getInstance().getCurrentScreen(), 27, items);
        // The screen just shown becomes the listener, so later bag updates notify it with command
        // 12.
        listener = UiManager.getInstance().getCurrentScreen();
        if (listener != null) {
            listener.onCommand(26, null);
        }
    }

    /**
     * Same layout as applyAddItems but shown with screen code 19.
     */
    public static void applyItemRefresh(Packet pkt) {
        ObjectList items = new ObjectList();
        pkt.readLong();
        short count = (short) pkt.readByte();
        for (int i = 0; i < (count & 0xFF); i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            byte quantity = pkt.readByte();
            byte stars = pkt.readByte();
            byte newFlag = pkt.readByte();
            byte expFlag = pkt.readByte();
            items.add(new Item(id, quantity, icon, quality, name,
                    level, (byte) 0, stars,
                    newFlag > 0, expFlag > 0));
        }
        UiManager.getInstance().showScrollScreen(
                UiManager.getInstance().getCurrentScreen(), 19, items);
    }

    /**
     * Full rebuild followed by switching the talent screen's bag mode to 4.
     */
    public final void loadState(Packet pkt) {
        readState(pkt);
        TalentScreen ts = TalentScreen.getInstance();
        ts.bagMode = 4;
    }

    /**
     * Rebuilds every store part from one packet; the read order below is the packet layout.
     */
    public final void readState(Packet pkt) {
        clearItems();
        // Any open bag screen is removed before its data is replaced.
        BagScreen screen = (BagScreen) UiManager.findType38Screen();
        if (screen != null) {
            UiManager.getInstance().removeScreen(screen);
        }
        byte equippedCount = pkt.readByte();
        // Math.max keeps a negative count from throwing on allocation; the loop then runs zero
        // times.
        equippedSlots = new Item[Math.max(0, equippedCount)];
        for (int i = 0; i < equippedCount; i++) {
            boolean has = pkt.readBoolean();
            if (has) {
                long id = pkt.readLong();
                short icon = pkt.readShort();
                String name = pkt.readString();
                byte level = pkt.readByte();
                byte quality = pkt.readByte();
                // The slot number i + 1 and a fixed 1 go where other readers pass quantity and
                // quality, and the read quality byte goes in the stars position.
                Item item = new Item(id, (byte) (i + 1), icon, (byte) 1,
                        name, level, (byte) 1, quality, false, false);
                if (equippedSlots != null && i >= 0 && i < equippedSlots.length) {
                    equippedSlots[i] = item;
                }
            }
        }
        // Capacity comes between the equipped and bag sections.
        capacity = pkt.readByte();
        // Five groups, so both group 0 and group 2 get slot type 2.
        for (int typeIdx = 0; typeIdx < 5; typeIdx++) {
            int count = pkt.readByte();
            for (int i = 0; i < count; i++) {
                long id = pkt.readLong();
                byte quality = pkt.readByte();
                short icon = pkt.readShort();
                String name = pkt.readString();
                byte level = pkt.readByte();
                byte quantity = pkt.readByte();
                byte stars = pkt.readByte();
                byte newFlag = pkt.readByte();
                byte expFlag = pkt.readByte();
                addBagItem(new Item(id, quantity, icon, quality, name,
                        level, slotTypes[typeIdx], stars,
                        newFlag > 0, expFlag > 0));
            }
        }
        // The quick-slot array is sized from its own count byte, then filled by position.
        byte quickCount = pkt.readByte();
        quickSlots = new Item[Math.max(0, quickCount)];
        for (int i = 0; i < quickCount; i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            setQuickSlot(new Item(id, (byte) 0, icon, quality, name, level,
                    (byte) 0, (byte) 0, false, false), i);
        }
        // When the talent screen has an overlay open, it is closed and screen 20 is opened.
        if (TalentScreen.getInstance().getOverlay() != null) {
            TalentScreen.getInstance().closeSubScreen();
            TalentScreen.getInstance().attachItems((BaseScreen) null);
            UiManager.getInstance().openScreen(20);
        }
        // The packet is passed on after all inventory fields, so this action reads whatever
        // follows the quick slots.
        UiManager.runAction(pkt, 83);
        TalentScreen.getInstance().setTitle(StringTable.getInstance().labels[0][0]);
        TalentScreen.getInstance().reloadBag();
        GameCanvas.getInstance().showSelf();
    }

    /**
     * Rebuilds only the bag and capacity; temporary, equipped and quick-slot data are kept.
     */
    public final void applyDeltaSync(Packet pkt) {
        // Clearing first makes the two groups below the whole new bag content.
        bagItems.clear();
        capacity = pkt.readByte();
        int bagCount = pkt.readByte();
        for (int i = 0; i < bagCount; i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            byte slotType = pkt.readByte();
            // First-group items carry a fixed 7 in the quantity position and no stars or flags.
            addBagItem(new Item(id, (byte) 7, icon, quality, name, level,
                    slotType, (byte) 0, false, false));
        }
        // The second group has full fields, including its own slot type byte.
        bagCount = pkt.readByte();
        for (int i = 0; i < bagCount; i++) {
            long id = pkt.readLong();
            byte quality = pkt.readByte();
            short icon = pkt.readShort();
            String name = pkt.readString();
            byte level = pkt.readByte();
            byte slotType = pkt.readByte();
            byte quantity = pkt.readByte();
            byte stars = pkt.readByte();
            byte newFlag = pkt.readByte();
            byte expFlag = pkt.readByte();
            addBagItem(new Item(id, quantity, icon, quality, name, level,
                    slotType, stars, newFlag > 0,
                    expFlag > 0));
        }
        // Listeners get command 12 after the bag is rebuilt.
        if (listener != null) {
            listener.onCommand(12, null);
        }
    }

    /**
     * Applies one change selected by the first byte; each case reads only its own fields.
     */
    public final void applyUpdate(Packet pkt) {
        switch (pkt.readByte()) {
            // Unknown types read nothing more, but the listener is still notified below.
            default:
                break;
            // Bag is searched first; the displaced item returns to the list the new item came
            // from.
            case 0: { // 装备物品
                int slotIdx = pkt.readByte();
                long itemId = pkt.readLong();
                // An invalid slot stops here, after the id is read, leaving the packet aligned.
                if (!isEquipSlot(slotIdx)) {
                    break;
                }
                // For example, slot 2 with the id in the bag: the old item at index 1 is appended
                // to the bag, and the new one leaves it.
                Item item = findBagItem(itemId);
                boolean found = false;
                if (item != null) {
                    if (equippedSlots[slotIdx - 1] != null) {
                        addBagItem(equippedSlots[slotIdx - 1]);
                    }
                    found = true;
                    equippedSlots[slotIdx - 1] = item;
                    bagItems.remove(item);
                }
                // The temporary list is only searched when the bag had no match.
                if (!found) {
                    item = findTempItem(itemId);
                    if (item != null) {
                        if (equippedSlots[slotIdx - 1] != null) {
                            addTempItem(equippedSlots[slotIdx - 1]);
                        }
                        equippedSlots[slotIdx - 1] = item;
                        tempItems.remove(item);
                        // Temporary-list changes redraw an open bag screen directly.
                        if (UiManager.getInstance().getCurrentScreen()
                                != null && UiManager.findType38Screen() != null) {
                            ((BagScreen) UiManager.findType38Screen()).refreshBag();
                        }
                    }
                }
                break;
            }
            // The item goes to the end of the bag and the slot is emptied; an already empty slot
            // changes nothing.
            case 1: { // 卸下装备
                int slotIdx = pkt.readByte();
                if (!isEquipSlot(slotIdx)) {
                    break;
                }
                Item item = equippedSlots[slotIdx - 1];
                if (item != null) {
                    addBagItem(item);
                    equippedSlots[slotIdx - 1] = null;
                }
                break;
            }
            // Removes the first bag item with this id; other lists are not searched.
            case 2: { // 删除物品
                long itemId = pkt.readLong();
                int count = bagItems.size;
                for (int i = 0; i < count; i++) {
                    Item item = (Item) bagItems.get(i);
                    if (item != null && item.itemId == itemId) {
                        bagItems.remove(item);
                        break;
                    }
                }
                break;
            }
            // All fields are read before the capacity check, so a full bag drops the item without
            // misaligning the packet.
            case 3: { // 新增物品
                int slotIdx = pkt.readByte();
                long itemId = pkt.readLong();
                byte quality = pkt.readByte();
                short icon = pkt.readShort();
                String name = pkt.readString();
                byte level = pkt.readByte();
                byte quantity = pkt.readByte();
                byte stars = pkt.readByte();
                boolean newFlag = pkt.readByte() > 0;
                boolean expFlag = pkt.readByte() > 0;
                // With capacity 40 and 40 items, the new item is ignored.
                if (bagItems.size < capacity) {
                    addBagItem(new Item(itemId, quantity, icon, quality,
                            name, level, (byte) slotIdx, stars,
                            newFlag, expFlag));
                }
                break;
            }
            // Bag first, then the temporary list.
            case 4: { // 更新物品品质
                long itemId = pkt.readLong();
                byte newGrade = pkt.readByte();
                Item item = findBagItem(itemId);
                if (item != null) {
                    item.grade = newGrade;
                } else {
                    item = findTempItem(itemId);
                    if (item != null) {
                        item.grade = newGrade;
                        if (UiManager.getInstance().getCurrentScreen()
                                != null && UiManager.findType38Screen() != null) {
                            ((BagScreen) UiManager.findType38Screen()).refreshBag();
                            // Returning here skips the command-12 notification at the end.
                            return;
                        }
                    }
                }
                break;
            }
            // Searches the bag, then equipped slots, and changes both name and slot.
            case 5: { // 修改物品名称
                long itemId = pkt.readLong();
                String name = pkt.readString();
                byte slotIdx = pkt.readByte();
                Item item = findBagItem(itemId);
                if (item == null) {
                    item = findEquipped(itemId);
                }
                if (item != null) {
                    item.name = name;
                    item.slot = slotIdx;
                }
                break;
            }
            // Removes the first matching temporary item and returns at once, so the listener is
            // not notified.
            case 6: { // 删除临时物品
                long itemId = pkt.readLong();
                int count = tempItems.size;
                for (int i = 0; i < count; i++) {
                    Item item = (Item) tempItems.get(i);
                    if (item.itemId == itemId) {
                        tempItems.remove(item);
                        if (UiManager.getInstance().getCurrentScreen()
                                != null && UiManager.findType38Screen() != null) {
                            ((BagScreen) UiManager.findType38Screen()).refreshBag();
                        }
                        // Returning right after removal also keeps the loop from reading past the
                        // shrunken list.
                        return;
                    }
                }
                break;
            }
            // The whole quick-slot array is replaced, not merged.
            case 7: { // 更新快捷栏
                byte count = pkt.readByte();
                // A negative count gives an empty array and no reads.
                quickSlots = new Item[Math.max(0, count)];
                for (int i = 0; i < count; i++) {
                    long id = pkt.readLong();
                    byte quality = pkt.readByte();
                    short icon = pkt.readShort();
                    String name = pkt.readString();
                    byte level = pkt.readByte();
                    setQuickSlot(new Item(id, (byte) 0,
                            icon, quality, name,
                            level, (byte) 0, (byte) 0,
                            false, false), i);
                }
                break;
            }
        }
        // Reached by every case except the early returns in cases 4 and 6.
        if (listener != null) {
            listener.onCommand(12, null);
        }
    }
}
