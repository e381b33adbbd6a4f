/*
 * Screen for locking and unlocking either bag items or pets, showing one list at a time depending
 * on which server packet arrived. handlePacket fills ItemStore from packet 10440 or the petRows
 * string rows from 10441, and switches to the matching list. Packet 10445 applies a single
 * lock-state update. The left soft key and list events open a lock or unlock menu chosen from the
 * current entry's lock state. The picked action then sends a request keyed by getSelectedId, with
 * a byte marking item mode (0) or pet mode (1).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LockScreen extends BaseScreen {

	private ItemList itemList;
	private SelectionList petList;
	/**
	 * Each row is {id, lock state, name} as strings, kept in packet order so that indices match
	 * petList.
	 */
	private ObjectList petRows = new ObjectList();
	public static LockScreen instance;
	/**
	 * Records the component that had focus when the lock menu opened; event 4 reads the item id
	 * from it.
	 */
	private UiComponent menuSource;
	private ItemStore itemStore;

	public final void onEnter() {

		this.itemList = (ItemList) getChild(70006);
		this.petList = (SelectionList) getChild(70007);
		this.itemStore = ItemStore.getInstance();
		this.itemStore.setListener(this);
		super.onEnter();
	}

	public final void handleInput(int x, int y, int width, int height) {
		super.setLastKey(y);
		super.handleInput(x, y, width, height);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void onCommand(int event, UiComponent source) {
		if (source == this.leftButton) {
			if (!UiManager.getInstance().isTopScreenType37()) {
				this.showLockMenu();
			}

		} else if (source == this.rightButton) {
			UiManager.getInstance().openScreen(20);
		} else {
			if (event == 2) {
				this.showLockMenu();
			} else if (event == 1) {
				this.showLockMenu();
			} else if (event == 8) {
				TextButton input = (TextButton) source;
				String password = input.text;
				// Passwords shorter than 4 characters are refused locally, without a request.
				if (password.length() < 4) {
					UiManager.getInstance().showTextInfo("Nhập mật khẩu không ít hơn 4 ký tự.");
				} else {
					long selectedId = this.getSelectedId();
					// A third byte of 1 sends the password; event 9 sends 0 with empty text.
					PacketSender.sendLongBytesText(selectedId, (byte) (this.itemList.enabled ? 0 : 1), (byte) 1,
							password);
				}
			} else if (event == 9) {
				long selectedId = this.getSelectedId();
				PacketSender.sendLongBytesText(selectedId, (byte) (this.itemList.enabled ? 0 : 1), (byte) 0, "");
			} else if (event == 4) {
				ListMenu menu = (ListMenu) source;
				String selectedItem = menu.getSelectedItem();
				if (selectedItem.equals(GameStrings.lockCheckActions[1])) {
					long itemId = 0L;
					// In item mode, tier 1 slot 1 items use the three-long request with a zero
					// middle value, and other items use the flagged pair. Pet mode sends the row's
					// parsed id.
					if (!this.petList.enabled) {
						itemId = ((ItemList) this.menuSource).getSelectedId();
						if (itemId > 0L) {
							Item item = this.itemStore.findBagItem(itemId);
							if (item.tier == 1 && item.slot == 1) {
								PacketSender.sendLongTriple(Globals.player.id, 0L, itemId);
							} else {
								PacketSender.sendLongPairWithFlag(Globals.player.id, itemId);
							}
						}
					} else {
						String[] row = (String[]) this.petRows.get(this.petList.getSelectedIndex());
						PacketSender.sendIdRequest(Long.parseLong(row[0]));
					}
				} else {
					if (selectedItem.equals(GameStrings.lockCheckActions[0])) {
						UiManager.getInstance();
						UiManager.showChoiceDialog(this, "Bạn xác nhận thêm khóa?", -1, (String[]) null);
						return;
					}

					if (selectedItem.equals(GameStrings.unlockCheckActions[0])) {
						UiManager.getInstance();
						UiManager.showMoneyScreen(this, "Mời nhập vào giải mã mật khẩu(4-12 ký tự)", 999999999999L, -1);
					}

				}
			}
		}
	}

	public final boolean handlePacket(Packet packet) {
		short opcode = packet.type;
		switch (opcode) {
		case 10440:
			// Bag items that can be locked or unlocked
			BaseScreen.setTitle(new String[]{"v\u1eadt ph\u1ea9mth\u00eam kh\u00f3a/m\u1edf kh\u00f3a"});
			int size = packet.readByte() & 255;
			// The count is read unsigned, from 0 to 255, and capacity is at least 40: 12 items
			// give 40, 55 items give 55.
			this.itemStore.setCapacity(size > 40 ? size : 40);
			this.itemStore.clearItems();

			for (int i = 0; i < size; ++i) {
				long itemId = packet.readLong();
				byte qual = packet.readByte();
				short value = packet.readShort();
				String name = packet.readString();
				byte grade = packet.readByte();
				byte slot = packet.readByte();
				byte tier = packet.readByte();
				byte lockFlag = packet.readByte();
				// A lock flag of 1 marks the item locked; any other value leaves it unlocked.
				Item item = new Item(itemId, slot, value, qual, name, grade, (byte) 0, tier, lockFlag == 1);
				this.itemStore.addBagItem(item);
			}

			this.hideComponent(70007);
			this.showComponent(70006);
			this.refreshList();
			return true;
		case 10441:
			// Pets that can be locked or unlocked
			BaseScreen.setTitle(new String[]{"PETth\u00eam kh\u00f3a/m\u1edf kh\u00f3a"});
			this.petRows.clear();
			byte count = packet.readByte();

			for (int i = 0; i < count; ++i) {
				long petId = packet.readLong();
				byte lockState = packet.readByte();
				String name = packet.readString();
				String idText = "" + petId;
				String lockText = "" + lockState;
				this.petRows.add(new String[]{idText, lockText, name});
			}

			this.hideComponent(70006);
			this.showComponent(70007);
			this.refreshRows();
			return true;
		case 10445:
			// Lock state of a single entry changed
			long id = packet.readLong();
			byte lockState = packet.readByte();
			String name = packet.readString();
			// In pet mode the update is written to the currently selected row rather than matched
			// by id.
			if (this.itemList.enabled) {
				Item item = this.itemStore.findBagItem(id);
				if (item != null) {
					item.locked = lockState > 0;
					item.name = name;
					this.refreshList();
				}
			} else {
				String[] row = (String[]) this.petRows.get(this.petList.getSelectedIndex());
				row[1] = "" + lockState;
				this.refreshRows();
			}

			return true;
		default:
			return false;
		}
	}

	public final void dispose() {
		super.dispose();
		// Resets the shared ItemStore, whose listener this screen set in onEnter.
		instance = null;
		if (this.itemStore != null) {
			this.itemStore.reset();
		}

	}

	private void showLockMenu() {
		// No menu opens without a positive id. An empty pet list gives -1, which blocks it.
		if (this.getSelectedId() <= 0L) {
			return;
		}

		boolean locked = false;
		String[] actions;
		if (this.petList.enabled) {
			if (this.petRows.size > 0) {
				String[] row = (String[]) this.petRows.get(this.petList.getSelectedIndex());
				locked = Byte.parseByte(row[1]) > 0;
			}
		} else {
			Item item = this.itemStore.findBagItem(this.itemList.getSelectedId());
			if (item != null) {
				locked = item.locked;
			}
		}

		actions = GameStrings.lockCheckActions;
		if (locked) {
			actions = GameStrings.unlockCheckActions;
		}

		this.menuSource = this.focusedComponent;
		UiManager.showDialog(this, actions);
	}

	private void refreshList() {
		int count = this.itemStore.getBagCount();
		this.itemList.setCapacity(this.itemStore.getCapacity());
		this.itemList.clearItems();

		for (int i = 0; i < count; ++i) {
			Item item = this.itemStore.getBagItem(i);
			if (item != null) {
				MarkupText text = MarkupText.create(item.name, 180, true);
				// List positions mirror bag indices, and null bag entries stay empty after
				// clearItems.
				this.itemList.setItem(i, item.itemId, item.value, item.grade, item.getColor(), text);
			}
		}

	}

	private void refreshRows() {
		this.petList.reset();
		int count = this.petRows.size;

		for (int i = 0; i < count; ++i) {
			String[] row = (String[]) this.petRows.get(i);
			this.petList.appendText(row[2]);
		}

	}

	private long getSelectedId() {
		// Stays -1 when pet mode has no rows; in item mode the list's own selected id is used.
		long selectedId = -1L;
		if (this.petList.enabled) {
			if (this.petRows.size > 0) {
				String[] row = (String[]) this.petRows.get(this.petList.getSelectedIndex());
				selectedId = Long.parseLong(row[0]);
			}
		} else {
			selectedId = this.itemList.getSelectedId();
		}

		return selectedId;
	}
}
