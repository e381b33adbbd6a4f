/*
 * Shows the items of one drop in a grid and lets the player take one or all, returning to screen
 * 20 when done. handlePacket fills loot and dropId, fillGrid mirrors loot into the grid, and take
 * sends a request and removes the item locally. The grid's selected index is used directly as an
 * index into loot, so both must keep the same order.
 */
package unnamed;

/**
 * Screen 76: the loot window, the reply to picking up a drop (-> 10245 [short dropId]):
 * 10245 [short dropId, byte n {long itemId, short icon, Str name, byte count, byte quality}].
 * Each good taken is asked for with -> 10246 [short dropId, long itemId] (the bag changes come as 10226);
 * the window closes when the drop is empty.
 */
public final class HelpScreen extends BaseScreen {
	public static HelpScreen instance;
	private ItemList lootGrid;
	private ScrollableTextList nameText;
	private TextButton takeAllButton;
	private ObjectList loot = new ObjectList();
	private short dropId;

	public final void onEnter() {
		this.lootGrid = (ItemList) this.getChild(76003);
		this.nameText = (ScrollableTextList) this.getChild(76004);
		this.takeAllButton = (TextButton) this.getChild(76005);
		this.takeAllButton.setText("Nhặt hết");
		super.onEnter();
		this.setFocus(this.lootGrid);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	private void showName() {
		this.nameText.reset();
		int index = this.lootGrid.selectedIndex;
		// The selection may be -1 or past the end after items are removed, so it is
		// bounds-checked.
		if (index >= 0 && index < this.loot.size) {
			this.nameText.addText(((Item) this.loot.get(index)).name);
		}
	}

	private void take(Item item) {
		Packet packet = new Packet(10246);
		packet.writeShort(this.dropId);
		packet.writeLong(item.itemId);
		PacketSender.send(packet);
		// The item leaves the local list right after sending, without waiting for a reply.
		this.loot.remove(item);
	}

	private void fillGrid() {
		this.lootGrid.clearItems();
		this.lootGrid.setCapacity(this.loot.size);
		for (int i = 0; i < this.loot.size; i++) {
			Item item = (Item) this.loot.get(i);
			this.lootGrid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), MarkupText.create(item.name, 180, true));
		}

		this.showName();
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.rightButton) {
			UiManager.getInstance().openScreen(20);
		} else if (source == this.takeAllButton) {
			// take always removes index 0, so one 10246 is sent per item; an empty list sends
			// nothing.
			while (this.loot.size > 0) {
				this.take((Item) this.loot.get(0));
			}

			UiManager.getInstance().openScreen(20);
		} else if (source == this.leftButton || source == this.lootGrid && command == 2) {
			int index = this.lootGrid.selectedIndex;
			if (index >= 0 && index < this.loot.size) {
				this.take((Item) this.loot.get(index));
				if (this.loot.size == 0) {
					UiManager.getInstance().openScreen(20);
				} else {
					// The grid is rebuilt so its indexes line up with the shrunken loot list
					// again.
					this.fillGrid();
				}
			}
		} else if (source == this.lootGrid && command == 21) {
			this.showName();
		}
	}

	public final boolean handlePacket(Packet packet) {
		this.dropId = packet.readShort();
		byte count = packet.readByte();
		this.loot.clear();
		// count is a signed byte, so a value above 127 reads as negative and adds no items.
		for (int i = 0; i < count; i++) {
			long itemId = packet.readLong();
			short icon = packet.readShort();
			String name = packet.readString();
			byte amount = packet.readByte();
			// The quality byte is read inside the call after amount, matching the wire order.
			this.loot.add(new Item(itemId, (byte) 0, icon, amount, name, packet.readByte(), (byte) 0, (byte) 0, false, false));
		}

		this.fillGrid();
		return true;
	}

	public final void dispose() {
		super.dispose();
		this.loot.clear();
		instance = null;
	}
}
