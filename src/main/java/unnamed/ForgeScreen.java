/*
 * Runs a crafting screen of up to three slot rows. The server opens it with a message that sets
 * the operation kind and sends candidate item pools, and the player moves items from the bag list
 * into the menu's slot rows. The screen then asks the server for cost and success rate and finally
 * sends the operation request. Slots hold Item objects whose grade acts as a count, so placing or
 * removing items splits or merges grades between slots and itemLists. handlePacket sets kind and
 * fills the pools, onCommand edits slots and sends requests, and refreshSlots and refreshBag
 * redraw the menu and bag from that shared state. Except for kind 8, each request opcode is the
 * opening message type plus one, and the cost query, where one exists, is plus two.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 物品加工界面，操作模式由打开界面的服务器消息决定
 */
public final class ForgeScreen extends BaseScreen {

    /**
     * Internal command id that handleInput passes to onCommand; its branch only re-lists the bag
     * for the selected row's pool.
     */
    private static final int CMD_CLOSE_BAG = 100;
    /**
     * Component ids of the screen's children, looked up in onEnter; the two cost labels are
     * ID_COST_LABEL_BASE and ID_COST_LABEL_BASE + 1.
     */
    private static final int ID_MATERIAL_LIST = 61011;
    private static final int ID_MAIN_MENU = 61006;
    private static final int ID_COST_LABEL_BASE = 61007;
    private static final int ID_CONFIRM_BUTTON = 61009;
    private static final int ID_AUX_LIST = 61013;
    private static final int ID_CLEAR_BUTTON = 61014;

    public static ForgeScreen instance;

    /** 当前操作模式 (0~11) */
    private int kind;

    /**
     * Bag list showing the pool that feeds the selected slot row; the code treats a selected id of
     * 0 or less as no usable selection.
     */
    private ItemList bag;
    /**
     * One row per slot, so getSelectedIndex() is a slot index; -1 means no row, which kind 8 uses
     * as no choice made yet.
     */
    private SelectionList menu;
    private TextButton confirmButton;
    private TextLabel[] labels;
    /**
     * Component that had focus when openSelector opened the dialog; the id 4 branch reads it to
     * decide whether the item comes from the bag or from a slot.
     */
    private UiComponent lastFocus;

    /** 材料槽位 */
    private Item[] slots;
    /** 各类别的物品列表 */
    private ObjectList[] itemLists;

    /**
     * Indexed by kind: text for the confirm button and the options entry of the current operation.
     */
    private String[] actionNames = GameStrings.enhanceOptions;
    /**
     * hints[kind][row] is the prompt drawn in an empty slot row and shown when confirm is pressed
     * with that row empty.
     */
    private String[][] hints = GameStrings.enhanceSubOptions;

    /**
     * Three slots and three pools are the most any kind uses; handlePacket shrinks slots to two
     * for kinds 10 and 11, and the labels are filled in onEnter.
     */
    public ForgeScreen() {
        labels = new TextLabel[2];
        slots = new Item[3];
        itemLists = new ObjectList[3];
        for (int i = 0; i < itemLists.length; i++)
            itemLists[i] = new ObjectList();
    }

    /**
     * Resolves the child components by id; handlePacket, onCommand and the refresh helpers
     * dereference these fields, so onEnter must run before any of them.
     */
    public final void onEnter() {
        confirmButton = (TextButton) getChild(ID_CONFIRM_BUTTON);
        bag = (ItemList) getChild(ID_MATERIAL_LIST);
        menu = (SelectionList) getChild(ID_MAIN_MENU);
        for (int i = 0; i < labels.length; i++)
            labels[i] = (TextLabel) getChild(ID_COST_LABEL_BASE + i);
        menu.updateMetrics(40);
        menu.enableIcons(true);
        menu.tag = 0;
        menu.align = 0xD1E2D7;
        confirmButton.setFocusIndex(0);
        confirmButton.setFlag(262144, true);
        confirmButton.width = 250;
        getChild(ID_CLEAR_BUTTON).setFocusIndex(0);
        getChild(ID_CLEAR_BUTTON).setFlag(262144, true);
        getChild(ID_CLEAR_BUTTON).width = 250;
        super.onEnter();
        focusComponent(ID_MAIN_MENU);
    }

    /**
     * Key 12 steps focus back before normal processing. After the base class has handled the
     * event, keys 13 and 14 or a touch inside the menu re-list the bag for the newly selected row,
     * but only while the menu has focus.
     */
    public final void handleInput(int type, int keyCode, int x, int y) {
        if (keyCode == 12) handleBack();
        super.setLastKey(keyCode);
        super.handleInput(type, keyCode, x, y);
        if ((keyCode == 14 || keyCode == 13)
                || (menu != null && menu.contains(x, y))) {
            if (menu.isFocused()) onCommand(CMD_CLOSE_BAG, this);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Maps the selected slot row to the pool it draws from. Kinds 5, 6 and 7 feed rows 0 and 1
     * from pool 0 and row 2 from pool 1 (row 2 gives 1). Kind 8 uses pool 0 for every row, and
     * other kinds map row i to pool i.
     */
    private int getSlotIndex() {
        int idx = menu.getSelectedIndex();
        if (kind == 5 || kind == 6 || kind == 7) {
            return idx == 0 ? idx : idx - 1;
        }
        if (kind == 8) return 0;
        return idx;
    }

    /**
     * Dispatches soft keys, dialog callbacks (id 4 for the action list, id 8 for a typed
     * quantity), the confirm button, the internal bag refresh, the clear button, and id 9, which
     * sends the requests that kinds 8 and 9 hold back on confirm.
     */
    public final void onCommand(int id, UiComponent source) {
        // The left soft key acts as confirm when the confirm button is focused; otherwise it opens
        // the add or remove dialog for the focused list.
        if (leftButton == source) {
            if (confirmButton.isFocused()) {
                onCommand(0, confirmButton);
            } else {
                openSelector();
            }
        } else if (rightButton == source) {
            UiManager.getInstance().openScreen(20);
        } else if (id == 2) {
            openSelector();
        } else if (id == 1) {
            openSelector();
        } else if (id == 4) {
            // dialog selection callback
            ListMenu dlg = (ListMenu) source;
            String chosen = dlg.getSelectedItem();
            if (chosen.equals(GameStrings.chooseRemoveCheckActions[2])) {
                long itemId;
                // The item comes from the bag's selection when the dialog was opened from the bag,
                // or else from the selected slot, with 0 when that slot is empty.
                if (lastFocus == bag) {
                    itemId = ((ItemList) lastFocus).getSelectedId();
                } else {
                    itemId = (slots[menu.getSelectedIndex()] != null)
                            ? slots[menu.getSelectedIndex()].itemId : 0;
                }
                // An id of 0 or less stops here without sending anything.
                if (itemId <= 0) return;
                Item item = findItemById(getSlotIndex(), itemId);
                // An item still found in the row's pool with tier 1 and slot 1 goes out through
                // sendLongTriple; any other case, including an id no longer in the pool, uses
                // sendLongPairWithFlag.
                if (item == null || item.tier != 1 || item.slot != 1) {
                    PacketSender.sendLongPairWithFlag(
                            Globals.player.id, itemId);
                } else {
                    PacketSender.sendLongTriple(
                            Globals.player.id, 0L, itemId);
                }
            } else if (chosen.equals(GameStrings.chooseRemoveCheckActions[1])) {
                // Kind 8 keeps one shared item in every slot, so removing it returns that item
                // once and deselects the row.
                if (kind == 8) {
                    clearSelected();
                    menu.setSelectedIndex(-1);
                } else {
                    int sel = menu.getSelectedIndex();
                    if (slots[sel] != null) {
                        // If the slot's id is still in the pool, its grade is folded back into
                        // that entry. findPairedSlot also detaches a partner row holding the same
                        // id, so its grade returns in the same step. Example: pool entry grade 2
                        // and rows 0 and 1 each grade 1 of it; removing row 0 leaves the entry at
                        // 4 and empties both rows.
                        Item item = findItemById(getSlotIndex(), slots[sel].itemId);
                        if (item != null) {
                            Item other = findPairedSlot(sel, item);
                            item.grade += slots[sel].grade
                                    + (other != null ? other.grade : 0);
                        } else {
                            // Otherwise the slot item becomes a new pool entry. Because it is now
                            // in the pool, findPairedSlot can match a partner row with the same
                            // id, and that partner's grade is added to the re-added entry.
                            itemLists[getSlotIndex()].add(slots[sel]);
                            Item pair = findPairedSlot(sel, slots[sel]);
                            if (pair != null) {
                                slots[sel].grade += pair != null ? pair.grade : 0;
                            }
                            // For kinds 2, 3 and 4, returning the row 0 item also returns rows 1
                            // and 2 to pools 1 and 2, merging grades into matching entries.
                            if (kind == 2 || kind == 4 || kind == 3) {
                                if (sel == 0) {
                                    if (slots[sel + 1] != null) {
                                        item = findItemById(getSlotIndex() + 1, slots[sel + 1].itemId);
                                        if (item != null) {
                                            item.grade += slots[sel + 1].grade;
                                        } else {
                                            itemLists[sel + 1].add(slots[sel + 1]);
                                        }
                                        slots[sel + 1] = null;
                                    }
                                    if (slots[sel + 2] != null) {
                                        item = findItemById(getSlotIndex() + 2,
                                                slots[sel + 2].itemId);
                                        if (item != null) {
                                            item.grade += slots[sel + 2].grade;
                                        } else {
                                            itemLists[sel + 2].add(slots[sel + 2]);
                                        }
                                        slots[sel + 2] = null;
                                    }
                                }
                            }
                        }
                        // The slot is cleared only after its grade has been returned, and then
                        // both views are rebuilt from the updated slots and pools.
                        slots[sel] = null;
                        refreshSlots();
                        refreshBag();
                    }
                }
                // With check true, the cost labels drop to zero when row 0 or 1 is now empty;
                // otherwise a fresh cost query is sent.
                sendAction(true);
            } else if (chosen.equals(
                    GameStrings.addCheckActionsAlt2[0])) {
                // Kind 8 puts the same bag item object into every slot and takes it out of pool 0,
                // and any item already in slot 0 goes back to the pool first. The cost then comes
                // from the item's extraValue, not from the server.
                if (kind == 8) {
                    Item item = findItemById(0,
                            bag.getSelectedId());
                    if (item != null) {
                        if (slots[0] != null) {
                            itemLists[0].add(slots[0]);
                        }
                        for (int i = 0; i < slots.length; i++) {
                            slots[i] = item;
                        }
                        itemLists[0].remove(item);
                        refreshSlots();
                        refreshBag();
                        focusComponent(ID_MAIN_MENU);
                    }
                    sendAction(false);
                } else {
                    // A single unit (grade 1 or less) moves into the selected slot whole. A larger
                    // stack is split so the slot gets a copy with grade 1 and the pool entry keeps
                    // the rest. Whatever the slot held before goes back into the pool.
                    int sel = menu.getSelectedIndex();
                    Item item = findItemById(getSlotIndex(),
                            bag.getSelectedId());
                    if (item == null) return;
                    if (item.grade <= 1) {
                        Item previous = slots[sel];
                        slots[sel] = item;
                        itemLists[getSlotIndex()].remove(item);
                        if (previous != null) {
                            // A returned item merges into a pool entry with the same id by adding
                            // grades; only an id missing from the pool is re-added as its own
                            // entry.
                            Item existing = findItemById(getSlotIndex(), previous.itemId);
                            if (existing != null) {
                                existing.grade += previous.grade;
                            } else {
                                itemLists[getSlotIndex()].add(previous);
                            }
                        }
                    } else {
                        item = findItemById(getSlotIndex(),
                                bag.getSelectedId());
                        // Example: a pool entry of grade 5 gives a slot copy of grade 1 and stays
                        // in the pool with grade 4.
                        Item newItem = new Item(item);
                        newItem.grade = 1;
                        item.grade -= newItem.grade;
                        if (slots[menu.getSelectedIndex()] != null) {
                            Item existing = findItemById(getSlotIndex(),
                                    slots[menu.getSelectedIndex()].itemId);
                            if (existing != null) {
                                Item other = findPairedSlot(sel, item);
                                existing.grade += slots[menu.getSelectedIndex()].grade
                                        + (other != null ? other.grade : 0);
                            } else {
                                itemLists[getSlotIndex()].add(
                                        slots[menu.getSelectedIndex()]);
                            }
                        }
                        slots[menu.getSelectedIndex()] = newItem;
                        Item fullItem = item;
                        // Kinds 5, 6 and 7 fill rows 0 and 1 together from one stack: a second
                        // grade 1 copy goes into the partner row, and the pool entry is removed
                        // once it reaches 0. The first split cannot empty it, because this branch
                        // needs grade 2 or more. Example: grade 2 placed from row 0 fills both
                        // rows and empties the entry.
                        if (kind == 5 || kind == 6 || kind == 7) {
                            sel = menu.getSelectedIndex();
                            if (sel <= 1) {
                                newItem = new Item(fullItem);
                                newItem.grade = 1;
                                fullItem.grade -= newItem.grade;
                                if (fullItem.grade == 0) {
                                    itemLists[getSlotIndex()].remove(fullItem);
                                }
                                if (sel == 0 || sel == 1) {
                                    int pair = 0;
                                    if (sel == 0) {
                                        pair = sel + 1;
                                        menu.selectNext();
                                    } else if (sel == 1) {
                                        pair = sel - 1;
                                    }
                                    if (slots[pair] != null) {
                                        Item pairItem = findItemById(getSlotIndex(),
                                                slots[pair].itemId);
                                        if (pairItem != null) {
                                            Item other = findPairedSlot(sel, fullItem);
                                            pairItem.grade += slots[pair].grade
                                                    + (other != null ? other.grade : 0);
                                        } else {
                                            itemLists[getSlotIndex()].add(slots[pair]);
                                        }
                                    }
                                    slots[pair] = newItem;
                                }
                            }
                        }
                    }
                    // sel is read before selectNext so the check below can tell whether the row
                    // just filled was the last one. Filling the last row moves focus to the
                    // confirm button; otherwise focus stays with the menu.
                    sel = menu.getSelectedIndex();
                    refreshSlots();
                    menu.selectNext();
                    refreshBag();
                    sendAction(false);
                    if (sel == menu.getItemCount() - 1) {
                        focusComponent(ID_CONFIRM_BUTTON);
                    } else {
                        focusComponent(menu.index);
                    }
                }
            } else if (chosen.equals(GameStrings.chooseRemoveCheckActions[0])) {
                int sel = menu.getSelectedIndex();
                menu.setSelectedIndex(sel);
            }
        } else if (id == 8) {
            // manual quantity input dialog
            TextButton numField = (TextButton) source;
            // The text "0" is rejected with an info message. Byte.parseByte accepts only decimal
            // text within -128..127 and throws NumberFormatException otherwise. The typed count is
            // taken off the pool entry and placed in the selected slot, and the slot's previous
            // item is returned.
            String numText = numField.text;
            if (numText.equals("0")) {
                UiManager.getInstance().showTextInfo("H\u00e3y nh\u1eadp s\u1ed1 c\u00f3 gi\u00e1 tr\u1ecb.");
            } else {
                Item item = findItemById(getSlotIndex(),
                        bag.getSelectedId());
                Item amount = new Item(item);
                amount.grade = Byte.parseByte(numText);
                item.grade -= amount.grade;
                if (slots[menu.getSelectedIndex()] != null) {
                    Item existing = findItemById(getSlotIndex(),
                            slots[menu.getSelectedIndex()].itemId);
                    if (existing != null) {
                        existing.grade += slots[menu.getSelectedIndex()].grade;
                    } else {
                        itemLists[getSlotIndex()].add(slots[menu.getSelectedIndex()]);
                    }
                }
                slots[menu.getSelectedIndex()] = amount;
                refreshSlots();
                refreshBag();
                sendAction(false);
                // Focus returns to the menu before the selection advances to the next row.
                focusComponent(menu.index);
                menu.selectNext();
            }
        } else if (confirmButton == source) {
            // Rows 0 and 1 are checked in order, and the hint of the first empty one is shown. Row
            // 2 is optional and is sent as -1 when empty.
            if (slots[0] == null) {
                UiManager.getInstance().showTextInfo(hints[kind][0]);
            } else if (slots[1] == null) {
                UiManager.getInstance().showTextInfo(hints[kind][1]);
            } else if (kind == 9 && Globals.player.lastTileX < 50000) {
                UiManager.getInstance().showTextInfo("Ti\u1ec1n \u0111\u1ed3ng kh\u00f4ng \u0111\u1ee7,\u0111\u00fac th\u1ea7n binh ti\u00eau hao 50000 ti\u1ec1n \u0111\u1ed3ng.");
            } else {
                // Maps kind to the request opcode, which is the opening message type plus one:
                // kind 3, opened by 10380, sends 10381. Kinds 8 to 11 leave this chain through
                // their own branches and return.
                int remove = 10381;
                if (kind == 3) remove = 10381;
                else if (kind == 0) remove = 10384;
                else if (kind == 2) remove = 10387;
                else if (kind == 1) remove = 10393;
                else if (kind == 4) remove = 10390;
                else if (kind == 5) remove = 10396;
                else if (kind == 6) remove = 10399;
                else if (kind == 7) remove = 10402;
                else if (kind == 9) {
                    // Kind 9 only asks for confirmation here; the request itself is sent from the
                    // id 9 branch.
                    UiManager.getInstance().showChoiceDialog(this,
                            "Th\u1ea7n binh t\u0103ng lvs\u1ebd bi\u1ebfn m\u1ea5t\uff0cC\u00f3 X\u00e1c nh\u1eadn t\u0103ng lv th\u1ea7n binh?", -1, null);
                    return;
                } else if (kind == 8) {
                    // Kind 8 needs a selected row, and the row index plus one is sent as a byte
                    // with slot 0's id (row 2 sends 3). When slot 0's slot field is 1, a
                    // confirmation dialog comes first and the id 9 branch sends the same data.
                    if (menu.getSelectedIndex() == -1) {
                        UiManager.getInstance().showTextInfo("h\u00e3y l\u1ef1a ch\u1ecdn th\u00e1o lo\u1ea1i h\u00ecnh nguy\u00ean li\u1ec7u.");
                    } else {
                        if (slots[0].slot == 1) {
                            UiManager.getInstance().showChoiceDialog(
                                    this, "Trang b\u1ecb N\u1ea1m b\u1ea3o th\u1ea1ch,C\u00f3 th\u00e1o Kh\u00f4ng?", -1, null);
                        } else {
                            PacketSender.sendLongByte(
                                    slots[0].itemId,
                                    (byte) (menu.getSelectedIndex() + 1));
                        }
                    }
                    return;
                } else if (kind == 10) {
                    // Kinds 10 and 11 send only their two slot ids, with -2 as the third id.
                    PacketSender.sendOpWithIds(11221,
                            slots[0].itemId, slots[1].itemId, -2L);
                    return;
                } else if (kind == 11) {
                    PacketSender.sendOpWithIds(11223,
                            slots[0].itemId, slots[1].itemId, -2L);
                    return;
                }
                PacketSender.sendOpWithIds(remove,
                        slots[0].itemId, slots[1].itemId,
                        slots[2] == null ? -1L : slots[2].itemId);
            }
        } else if (id == CMD_CLOSE_BAG) {
            // Kind 8 keeps the bag on pool 0 whichever row is selected.
            if (kind == 8) return;
            refreshBag();
        } else if (source != null && source.index == ID_AUX_LIST) {
            // A selection in the component with id ID_AUX_LIST steps focus back, the same as key
            // 12.
            handleBack();
        } else if (id == 9) {
            if (kind == 8) {
                PacketSender.sendLongByte(
                        slots[0].itemId,
                        (byte) (menu.getSelectedIndex() + 1));
            } else if (kind == 9) {
                PacketSender.sendOpWithIds(10410,
                        slots[0].itemId, slots[1].itemId,
                        slots[2] == null ? -1L : slots[2].itemId);
            }
        } else if (source.index == ID_CLEAR_BUTTON) {
            // Kind 8 empties all slots through clearSelected. Other kinds return each slot's item
            // to its pool, merging grades into matching entries, and rebuild the menu and bag
            // inline.
            if (kind == 8) {
                clearSelected();
                menu.setSelectedIndex(-1);
            } else {
                menu.disposeItems();
                bag.clearItems();
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) {
                        int idx = i;
                        // Kinds 5 to 7 send rows 1 and 2 to pools 0 and 1; other kinds use the row
                        // index as the pool index.
                        Item existing = (kind == 5 || kind == 6 || kind == 7)
                                ? findItemById(idx > 0 ? idx - 1 : idx, slots[i].itemId)
                                : findItemById(idx, slots[i].itemId);
                        if (existing != null) {
                            // The second lookup uses the same pool and id, so when existing is
                            // found this finds it too. The slot's grade is then added to existing
                            // and the slot is cleared.
                            Item pair = (kind == 5 || kind == 6 || kind == 7)
                                    ? findItemById(idx > 0 ? idx - 1 : idx, slots[i].itemId)
                                    : findItemById(idx, slots[i].itemId);
                            if (pair != null && pair.itemId == existing.itemId) {
                                pair = slots[idx];
                                slots[idx] = null;
                            } else {
                                pair = null;
                            }
                            existing.grade += (pair != null ? pair.grade : 0);
                        } else if (kind == 5 || kind == 6 || kind == 7) {
                            int pair = idx > 0 ? idx - 1 : idx;
                            itemLists[pair].add(slots[i]);
                        } else {
                            itemLists[idx].add(slots[i]);
                        }
                        slots[i] = null;
                    }
                    // slots[i] is null by this point in every case, so each row is rebuilt with
                    // its empty hint.
                    if (slots[i] != null) {
                        setSlotItem(slots[i], i);
                    } else {
                        menu.addIcon("-1");
                        menu.appendStyledItem(
                                new StringBuffer("").append(MarkupText.colorTag(2))
                                        .append(hints[kind][i]).toString());
                    }
                }
                setFocus(menu);
                // The bag is refilled from the pool of the selected row, using the same
                // row-to-pool mapping as getSlotIndex.
                int idx = menu.getSelectedIndex();
                idx = kind == 5 || kind == 6 || kind == 7
                        ? (idx > 0 ? idx - 1 : idx) : idx;
                for (int i = 0; i < itemLists[idx].size; i++) {
                    Item item = (Item) itemLists[idx].get(i);
                    if (item != null) {
                        MarkupText mt = MarkupText.create(
                                item.name, 180, true);
                        bag.setItem(i, item.itemId, item.value,
                                item.grade, item.getColor(), mt);
                    }
                }
            }
            // Zeroes the cost labels when row 0 or 1 is empty; otherwise a new cost query is sent.
            sendAction(true);
        }
    }

    /**
     * Handles three groups of server messages: opening messages that set kind and load the pools,
     * result messages for a finished request, and cost messages. Message 10408 resets kind 8's
     * slots. Every handled type returns true except 10408, which reaches the final return false.
     */
    public final boolean handlePacket(Packet msg) {
        switch (msg.type) {
            case 10380:
            case 10383:
            case 10386:
            case 10389:
            case 10392:
            case 10395:
            case 10398:
            case 10401:
            case 10407:
            case 10409:
            case 11220:
            case 11222: {
                // Each opening type selects a kind, and kind 8 also starts with focus on the
                // material list.
                if (msg.type == 10380) kind = 3;
                else if (msg.type == 10383) kind = 0;
                else if (msg.type == 10386) kind = 2;
                else if (msg.type == 10392) kind = 1;
                else if (msg.type == 10389) kind = 4;
                else if (msg.type == 10395) kind = 5;
                else if (msg.type == 10398) kind = 6;
                else if (msg.type == 10401) kind = 7;
                else if (msg.type == 10407) { kind = 8; focusComponent(ID_MATERIAL_LIST); }
                else if (msg.type == 10409) kind = 9;
                else if (msg.type == 11220) kind = 10;
                else if (msg.type == 11222) kind = 11;

                Packet pkt = msg;
                // Number of pools in the message: 3 normally, 2 for kinds 5 to 7, 1 for kind 8,
                // and 2 for kinds 10 and 11. Kinds 10 and 11 also get a two-slot array and hidden
                // cost labels, since sendAction sends them no cost query.
                int lists = this.kind != 5 && this.kind != 6 && this.kind != 7 ? 3 : 2;
                if (this.kind == 8) lists = 1;
                if (this.kind == 10 || this.kind == 11) {
                    lists = 2;
                    this.slots = new Item[2];
                    for (int i = 0; i < this.labels.length; i++) {
                        if (this.labels[i] != null)
                            this.hideComponent(this.labels[i]);
                    }
                }
                // All three pools are cleared even when fewer are read, so a pool unused by this
                // kind stays empty.
                for (int i = 0; i < this.itemLists.length; i++)
                    this.itemLists[i].clear();
                for (int i = 0; i < lists; i++) {
                    // Each pool starts with an unsigned count byte (0 to 255), followed by that
                    // many item records. The read order must match the message exactly: id, extra
                    // text, grade, value, name, quality, type and slot, plus an int extra value
                    // for kind 8 only.
                    int count = pkt.readByte() & 0xff;
                    for (int j = 0; j < count; j++) {
                        long itemId = pkt.readLong();
                        String extraText = pkt.readString();
                        byte grade = pkt.readByte();
                        short value = pkt.readShort();
                        String name = pkt.readString();
                        byte quality = pkt.readByte();
                        byte type = pkt.readByte();
                        byte slot = pkt.readByte();
                        int extraValue = 0;
                        if (this.kind == 8) {
                            extraValue = pkt.readInt();
                        }
                        Item item = new Item(itemId, type, value, grade, name,
                                quality, (byte) 0, slot, extraText, extraValue);
                        this.itemLists[i].add(item);
                    }
                }
                refreshBag();
                refreshSlots();
                // Titles the confirm button and the options with actionNames[kind]; kinds 10 and
                // 11 get the bare name without the suffix the other kinds get.
                int menu = this.kind;
                this.confirmButton.setText(this.actionNames[menu]);
                if (menu != 10 && menu != 11) {
                    this.setOptions(new String[] { 
                        this.actionNames[menu] + "C\u1eeda s\u1ed5" });
                } else {
                    this.setOptions(new String[] { 
                        this.actionNames[menu] });
                }
                return true;
            }
            case 10381:
            case 10384:
            case 10387:
            case 10390:
            case 10393:
            case 10396:
            case 10399:
            case 10402:
            case 10410:
            case 11221:
            case 11223: {
                Packet pkt = msg;
                // Kinds 10 and 11 have no leading success flag, so they are treated as a success
                // and start straight with the item record.
                boolean success = this.kind == 10 || this.kind == 11
                        ? true : pkt.readBoolean();
                if (success) {
                    long itemId = pkt.readLong();
                    String extraText = pkt.readString();
                    byte grade = pkt.readByte();
                    short value = pkt.readShort();
                    String name = pkt.readString();
                    byte quality = pkt.readByte();
                    byte type = pkt.readByte();
                    byte slot = pkt.readByte();
                    // For kinds 5 to 7 the resulting item is merged into pool 0. A matching entry
                    // takes the new fields, with kind 5 adding the grade and kinds 6 and 7
                    // replacing it, and an unknown id is added as a new entry. Kind 0 reads the
                    // record but changes no pool. All four clear slot 0.
                    if (this.kind == 5 || this.kind == 6 || this.kind == 7 || this.kind == 0) {
                        if (this.kind != 0) {
                            Item found;
                            if ((found = this.findItemById(0, itemId)) != null) {
                                found.extraText = extraText;
                                found.value = value;
                                found.name = name;
                                found.qualityIndex = quality;
                                found.type = type;
                                found.slot = slot;
                                if (this.kind == 5) found.grade += grade;
                                else found.grade = grade;
                            } else {
                                Item item = new Item(itemId, type, value, grade, name,
                                        quality, (byte) 0, slot, extraText, 0);
                                this.itemLists[0].add(item);
                            }
                        }
                        this.slots[0] = null;
                    } else if (this.slots[0] != null && itemId == this.slots[0].itemId) {
                        this.slots[0].extraText = extraText;
                        this.slots[0].value = value;
                        this.slots[0].name = name;
                        this.slots[0].qualityIndex = quality;
                        this.slots[0].type = type;
                        this.slots[0].slot = slot;
                        this.slots[0].grade = grade;
                    }
                } else {
                    // On failure, kind 9 reads one more flag and, when it is set, an item record
                    // that updates or joins its entry in pool 0. Kinds 5, 6, 7 and 9 lose slot 0.
                    if (this.kind == 9) {
                        boolean add = pkt.readBoolean();
                        if (add) {
                            long itemId = pkt.readLong();
                            String extraText = pkt.readString();
                            byte grade = pkt.readByte();
                            short value = pkt.readShort();
                            String name = pkt.readString();
                            byte quality = pkt.readByte();
                            byte type = pkt.readByte();
                            byte slot = pkt.readByte();
                            Item found;
                            if ((found = this.findItemById(0, itemId)) != null) {
                                found.extraText = extraText;
                                found.value = value;
                                found.name = name;
                                found.qualityIndex = quality;
                                found.type = type;
                                found.slot = slot;
                                found.grade = grade;
                            } else {
                                Item item = new Item(itemId, type, value, grade, name,
                                        quality, (byte) 0, slot, extraText, 0);
                                this.itemLists[0].add(item);
                            }
                        }
                        this.slots[0] = null;
                    }
                    if (this.kind == 5 || this.kind == 6 || this.kind == 7) {
                        this.slots[0] = null;
                    }
                }
                // Slots 1 and 2 are emptied after every result; slot 2 is skipped for kinds 10 and
                // 11 because their slots array has only two entries.
                this.slots[1] = null;
                if (this.kind != 10 && this.kind != 11) this.slots[2] = null;
                this.focusComponent(ID_MAIN_MENU);
                this.menu.resetScroll();
                this.showCostInfo(0, 0);
                this.refreshSlots();
                this.refreshBag();
                return true;
            }
            case 10382:
            case 10385:
            case 10388:
            case 10391:
            case 10394:
            case 10397:
            case 10400:
            case 10403:
            case 10411:
                // Cost messages carry an int cost followed by a byte rate.
                showCostInfo(msg.readInt(), msg.readByte());
                return true;
            case 10408:
                resetFromMessage(msg);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads one item id, empties every slot and drops that item from pool 0, then deselects the
     * row and zeroes the cost labels.
     */
    private void resetFromMessage(Packet msg) {
        long itemId = msg.readLong();
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        Item item = findItemById(0, itemId);
        if (item != null) {
            itemLists[0].remove(item);
        }
        refreshSlots();
        refreshBag();
        menu.setSelectedIndex(-1);
        showCostInfo(0, 0);
    }

    public final void dispose() {
        super.dispose();
        instance = null;
        menu = null;
    }

    /**
     * Cost and rate are appended as plain numbers after fixed prefixes in labels 0 and 1.
     */
    private void showCostInfo(int cost, int rate) {
        labels[0].setText(new StringBuffer("chi ph\u00ed:").append(cost).toString());
        labels[1].setText(new StringBuffer("t\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng:").append(rate).toString());
    }

    /**
     * Picks the dialog's option list: add options for the bag, remove options for a filled slot
     * row, and kind 8's own list for a filled row. An empty or unselected menu row moves focus to
     * the bag instead, and a bag with no usable selection does nothing.
     */
    private void openSelector() {
        String[] options = GameStrings.addCheckActionsAlt2;
        if (focusedComponent == menu) {
            int idx = menu.getSelectedIndex();
            if (idx < 0 || slots[idx] == null) {
                setFocus(bag);
                refreshBag();
                return;
            }
            options = GameStrings.removeCheckActions;
            if (kind == 8) {
                options = GameStrings.chooseRemoveCheckActions;
            }
        } else {
            if (focusedComponent == bag) {
                if (bag.getSelectedId() <= 0) return;
            }
        }
        // Read later by the id 4 branch to find where the chosen item came from.
        lastFocus = focusedComponent;
        UiManager.showDialog(this, options);
    }

    /**
     * Rebuilds the bag from the pool of the selected row. Each entry's position in the pool is its
     * bag row, and its label is a MarkupText built from the name at width 180.
     */
    private void refreshBag() {
        int idx = getSlotIndex();
        bag.clearItems();
        for (int i = 0; i < itemLists[idx].size; i++) {
            Item item = (Item) itemLists[idx].get(i);
            if (item != null) {
                MarkupText mt = MarkupText.create(item.name, 180, true);
                bag.setItem(i, item.itemId, item.value, item.grade, item.getColor(), mt);
            }
        }
    }

    /**
     * Adds one menu row per slot in slot order, so the row index equals the slot index; empty
     * slots show icon "-1" and that row's hint.
     */
    private void refreshSlots() {
        menu.disposeItems();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                setSlotItem(slots[i], i);
            } else {
                menu.addIcon("-1");
                menu.appendStyledItem(
                        new StringBuffer("").append(MarkupText.colorTag(2)).append(hints[kind][i]).toString());
            }
        }
    }

    /**
     * The icon key is the item's value as text, and the label is its extra text colored through
     * Item.QUALITY_ORDER[qualityIndex]. In kind 8 all slots share one item, so each row shows its
     * hint instead.
     */
    private void setSlotItem(Item item, int slot) {
        menu.addIcon(new StringBuffer("").append(item.value).toString());
        String name = new StringBuffer("")
                .append(MarkupText.colorTag(Item.QUALITY_ORDER[item.qualityIndex]))
                .append(item.extraText)
                .toString();
        if (kind == 8) {
            name = new StringBuffer("").append(MarkupText.colorTag(Item.QUALITY_ORDER[0]))
                    .append(hints[kind][slot]).toString();
        }
        menu.appendStyledItem(name);
    }

    /**
     * Cycles focus from bag to confirm, from menu to bag, and from confirm to menu, refreshing the
     * bag when it takes focus from the menu. Nothing changes while UiManager reports
     * isTopScreenType37.
     */
    private void handleBack() {
        if (UiManager.getInstance().isTopScreenType37()) return;
        if (bag.isFocused()) {
            setFocus(confirmButton);
            return;
        }
        if (menu.isFocused()) {
            setFocus(bag);
            refreshBag();
            return;
        }
        if (confirmButton.isFocused()) {
            setFocus(menu);
        }
    }

    /**
     * With check true, zeroes the cost labels if row 0 or 1 is empty and otherwise falls into the
     * false case. With check false and rows 0 and 1 filled, sends the cost query with the three
     * slot ids, using -1 for an empty row 2. Kind 8 instead shows slot 0's extraValue and rate 100
     * locally, and kinds 10 and 11 send nothing.
     */
    private void sendAction(boolean check) {
        if (check) {
            if (slots[0] == null || slots[1] == null) {
                showCostInfo(0, 0);
            }
            if (slots[0] != null && slots[1] != null) {
                sendAction(false);
            }
        } else if (slots[0] != null && slots[1] != null) {
            // The query opcode is the opening type plus two: kind 1, opened by 10392, queries with
            // 10394.
            int opcode = 10382;
            if (kind == 3) opcode = 10382;
            else if (kind == 0) opcode = 10385;
            else if (kind == 2) opcode = 10388;
            else if (kind == 1) opcode = 10394;
            else if (kind == 4) opcode = 10391;
            else if (kind == 5) opcode = 10397;
            else if (kind == 6) opcode = 10400;
            else if (kind == 7) opcode = 10403;
            else if (kind == 8) {
                showCostInfo(slots[0].extraValue, 100);
                return;
            } else if (kind == 9) opcode = 10411;
            else if (kind == 10) return;
            else if (kind == 11) return;

            long id1 = slots[0].itemId;
            long id2 = slots[1].itemId;
            long id3 = slots[2] == null ? -1L : slots[2].itemId;
            Packet pkt = new Packet(opcode);
            pkt.writeLong(id1);
            pkt.writeLong(id2);
            pkt.writeLong(id3);
            PacketSender.send(pkt);
            UiManager.getInstance().setValue(null, opcode);
        }
    }

    /**
     * Linear search of one pool for the first entry with the id; a pool index past the end of the
     * array gives null.
     */
    private Item findItemById(int listIdx, long itemId) {
        if (listIdx >= itemLists.length) return null;
        ObjectList list = itemLists[listIdx];
        int size = list.size;
        for (int i = 0; i < size; i++) {
            Item item = (Item) itemLists[listIdx].get(i);
            if (item != null && item.itemId == itemId) return item;
        }
        return null;
    }

    /**
     * Applies only to kinds 5 and 6 and rows 0 or 1. If the partner row (1 for 0, 0 for 1) holds
     * the same id as item and that id is in the row's pool, the partner slot is detached and
     * returned so callers can add its grade back. Otherwise it returns null and leaves every slot
     * unchanged.
     */
    private Item findPairedSlot(int sel, Item item) {
        Item result = null;
        if ((kind == 5 || kind == 6) && (sel == 0 || sel == 1)) {
            int pair = 0;
            if (sel == 0) pair = sel + 1;
            else if (sel == 1) pair = sel - 1;
            if (slots[pair] != null)
                result = findItemById(getSlotIndex(), slots[pair].itemId);
            if (result != null && result.itemId == item.itemId) {
                result = slots[pair];
                slots[pair] = null;
                return result;
            }
        }
        return null;
    }

    /**
     * Kind 8's removal: the shared item goes back into pool 0 once and all slots are emptied,
     * while an empty or unselected row changes nothing.
     */
    private void clearSelected() {
        int sel = menu.getSelectedIndex();
        if (sel < 0 || slots[sel] == null) return;
        itemLists[0].add(slots[sel]);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        refreshSlots();
        refreshBag();
    }
}
