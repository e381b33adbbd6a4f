/*
 * Screen that pairs an item holding GemSlot entries (slot 0) with a second item (slot 1), lets the
 * user pick one GemSlot, asks the server for the cost and then confirms the operation. A 10404
 * packet fills two per-slot item lists; moving an item into a slot or back adjusts grade counts in
 * those lists, and refreshItems and refreshLabels redraw the item panel and both slot lists from
 * that state. Once both slots are filled and a quality-2 GemSlot is chosen, requestSwap sends a
 * 10406 request whose reply shows the cost, and the confirm button sends 10405, whose reply
 * rewrites the GemSlots and empties slot 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends BaseScreen {
	private static final int SLOT_COUNT = 2;

	public static EquipmentScreen instance;

	/**
	 * Internal command code, raised from handleInput when key 13 or 14 lands on a focused slot
	 * list; it re-selects the active slot and refreshes the item panel.
	 */
	private int commandCode = 100;
	
	private String[] labels = GameStrings.removeGemAction;
	
	private String[] hints = GameStrings.addItemActions;

	private ItemList equipPanel;
	private SelectionList weaponSlot;
	private SelectionList armorSlot;
	
	private TextLabel costLabel;
	private TextButton confirmButton;
	
	private ItemList attrPanel;

	/**
	 * Component focused when the last action dialog opened or the last command 1 arrived; used to
	 * tell a second press on the same component from a focus change.
	 */
	private UiComponent lastFocus;

	/**
	 * Items available for slot 0 and slot 1, indexed like equipped; an item's grade acts as its
	 * stack count.
	 */
	private ObjectList[] itemLists = new ObjectList[] {
		new ObjectList(),
		new ObjectList()
	};

	private Item[] equipped = new Item[SLOT_COUNT];

	/**
	 * Which slot's list the item panel shows and findItem searches: 0 or 1.
	 */
	private int activeSlot;

	/**
	 * Level of the chosen GemSlot on the slot 0 item, or -1 when none is chosen; both send paths
	 * require it to be non-negative.
	 */
	private byte selectedAttr = -1;

	public final void onEnter() {
		this.confirmButton = (TextButton)getChild(62008);
		this.equipPanel = (ItemList)getChild(62010);
		this.weaponSlot = (SelectionList)getChild(62006);
		this.armorSlot = (SelectionList)getChild(62013);
		this.attrPanel = (ItemList)getChild(62014);
		this.costLabel = (TextLabel)getChild(62007);
		
		this.confirmButton.setFocusIndex(0);
		this.confirmButton.setFlag(262144, true);

		((TextButton)this.confirmButton).width = 250;

		this.armorSlot.enableIcons(true);
		this.weaponSlot.enableIcons(true);

		this.armorSlot.updateMetrics(40);
		this.armorSlot.align = 0xd1e2d7;

		this.weaponSlot.updateMetrics(40);
		this.weaponSlot.align = 0xd1e2d7;

		((SelectionList)this.weaponSlot).tag = 0xffffff;
		((SelectionList)this.armorSlot).tag = 0xffffff;

		super.onEnter();

		focusComponent(62006);

		lastFocus = weaponSlot;
	}

	public final void handleInput(int pointerX, int pointerY, int keyX, int keyY) {
		// Key 12 cycles focus before the base class handles the key.
		if (pointerY == 12) {
			moveFocus();
		}

		super.setLastKey(pointerY);
		super.handleInput(pointerX, pointerY, keyX, keyY);

		if ((pointerY == 14 || pointerY == 13) && ((weaponSlot != null && weaponSlot.isFocused()) || (armorSlot != null && armorSlot.isFocused()))) {
			onCommand(commandCode, this);
		}
	}

	public final void paint(Graphics gfx) {
		super.paint(gfx);
	}

	public final void onCommand(int pointerX, UiComponent pointerY) {
		if (leftButton == pointerY) {
			if (this.attrPanel.isFocused()) {
				selectAttribute();
			} else if (this.confirmButton.isFocused()) {
				onCommand(0, this.confirmButton);
			} else {
				onSelect();
			}
		} else if (this.rightButton == pointerY) {
			UiManager.getInstance().openScreen(20);
		} else if (pointerX == 2) {
			if (equipPanel.isFocused()) {
				onSelect();
			} else {
				selectAttribute();				
			}
		} else if (pointerX == 1) {
			// Command 1 with unchanged focus acts as a second press and opens the action dialog;
			// with new focus it only switches the listed slot.
			if (lastFocus == focusedComponent) {
				onSelect();
			} else {
				activeSlot = getSelectedSlot();
				
				refreshItems();
			} 
			
			lastFocus = focusedComponent;
		} else if (pointerX == 4) {
			ListMenu listMenu = (ListMenu)pointerY;

			String action = listMenu.getSelectedItem();

			// Dialog results are matched by their label strings, and the first matching branch
			// wins.
			if (action.equals(GameStrings.addCheckActionsAlt2[1])) {
				long objectId = 0L;

				if (this.lastFocus == this.equipPanel) {
					objectId = ((ItemList)this.lastFocus).getSelectedId();
				} else if (this.lastFocus == this.weaponSlot || this.lastFocus == this.armorSlot) {
					objectId = this.equipped[getSelectedSlot()] != null ? this.equipped[getSelectedSlot()].itemId : 0L;
				}

				// A zero id means nothing was selected, so no request goes out.
				if (objectId > 0L) {
					PacketSender.sendLongPairWithFlag(Globals.player.id, objectId);
				}
			} else if (action.equals(GameStrings.removeCheckActions[0])) {				
				// activeSlot is set first because unequip returns the item through findItem, which
				// searches the active slot's list.
				this.activeSlot = getSelectedSlot(); 

				unequip(getSelectedSlot());

				requestSwap(true);
			} else if (action.equals(GameStrings.addCheckActionsAlt2[0])) {
				int slot = this.activeSlot;
				Item item = findItem(equipPanel.getSelectedId());
				
				if (item != null) {
					// Slot 0 only accepts items that report hasSpecialSlot.
					if (slot == 0 && !item.hasSpecialSlot()) {
						UiManager.getInstance().showTextInfo("hãy thêm vật phẩm có nạm bảo thạch.");

						return;
					}

					// An item of grade 1 or less moves whole; any previous occupant goes back to
					// the list, merged by id when a stack with that id is still there.
					if (item.grade <= 1) {
						Item previous = equipped[slot];

						equipped[slot] = item;
						itemLists[slot].remove(item);

						if (previous != null) {
							Item listed = findItem(previous.itemId);

							if (listed != null) {
								listed.grade += previous.grade;
							} else {
								itemLists[slot].add(previous);
							}
						}
					} else {
						// For a stack, one unit is split off: a source of grade 3 leaves grade 2
						// in the list and a grade-1 copy in the slot.
						Item source = findItem(equipPanel.getSelectedId());

						Item single = new Item(source);
						single.grade = 1;

						source.grade -= single.grade;

						if (equipped[slot] != null) {
							Item equippedItem;

							if ((equippedItem = findItem(equipped[slot].itemId)) != null) {
								equippedItem.grade += equipped[slot].grade;
							} else {
								itemLists[slot].add(equipped[slot]);
							}
						}

						equipped[slot] = single;
					}

					refreshLabels();
					refreshItems();

					requestSwap(false);

					// After filling slot 0, focus moves to the GemSlot panel; otherwise it moves
					// to the second slot list.
					focusComponent(slot == 0 ? attrPanel.index : armorSlot.index);
				}
			}
		} else if (confirmButton == pointerY) {
			// Confirm checks the first slot, the second slot and a chosen GemSlot, in that order,
			// before sending.
			if (equipped[0] == null) {
				UiManager.getInstance().showTextInfo("Hãy cho vào Trang bị!");
				
				return;
			}

			if (equipped[1] == null) {
				UiManager.getInstance().showTextInfo("Hãy cho vào" + hints[1]);
				
				return;
			}

			if (this.selectedAttr < 0) {
				UiManager.getInstance().showTextInfo("Hãy chọn vị trí gỡ");
				
				return;
			}

			long slot1 = equipped[0].itemId;
			byte selectedSlot = selectedAttr;
			long slot2 = equipped[1].itemId;
			
			// Request layout: slot 0 item id, chosen level, slot 1 item id; requestSwap sends the
			// same layout as 10406.
			Packet packet;
			
			(packet = new Packet(10405)).writeLong(slot1);
			packet.writeByte(selectedSlot);
			packet.writeLong(slot2);

			PacketSender.send(packet);
			
			UiManager.getInstance().setValue((String)null, 10405);
		} else if (pointerX == this.commandCode) {
			this.activeSlot = getSelectedSlot();
			
			refreshItems();
		} else if (pointerY != null && pointerY.index == 62012) {
			moveFocus();
		}
	}

	public final boolean handlePacket(Packet pointerX) {
		long itemId;
		
		switch (pointerX.type) {
		case 10404:
			for (int slot = 0; slot < SLOT_COUNT; slot++) {
				byte itemCount = pointerX.readByte();

				// The count is read unsigned, so a byte of 200 means 200 items rather than -56.
				for (int j = 0; j < (itemCount & 0xff); j++) {
					itemId = pointerX.readLong();
					
					String name = pointerX.readString();
					byte qualityIndex = pointerX.readByte();
					short value = pointerX.readShort();
					String extraText = pointerX.readString();
					byte quality = pointerX.readByte();
					byte grade = pointerX.readByte();
					byte id = pointerX.readByte();
					
					Item item = new Item(itemId, grade, value, qualityIndex, extraText, quality, (byte)0, id, name, 0);
					itemLists[slot].add(item);
					
					// Only slot 0 items carry three GemSlot records each, read after the item
					// fields.
					if (slot == 0) {
						item.slots = new GemSlot[3];

						for (int slotIdx = 0; slotIdx < 3; slotIdx++) {
							byte slotLevel = pointerX.readByte();
							byte slotQuality = pointerX.readByte();
							String gemName = pointerX.readString();
							item.slots[slotIdx] = new GemSlot();
							item.slots[slotIdx].level = slotLevel;
							item.slots[slotIdx].quality = slotQuality;
							item.slots[slotIdx].name = gemName;
							
							// Quality 2, quality 1 and anything else map to three different
							// colours; the 10405 handler uses the same mapping.
							if (slotQuality == 2) {
								item.slots[slotIdx].color = 1075;
							} else if (slotQuality == 1) {
								item.slots[slotIdx].color = 1085;
							} else {
								item.slots[slotIdx].color = 1095;
							}
						}
					}
				}
			}
			
			refreshItems();
			refreshLabels();

			this.confirmButton.setText(this.labels[0]);

			setOptions(new String[] {
				this.labels[0] + "Cửa sổ"
			});
			
			return true;
			
		case 10405:
			itemId = pointerX.readLong();
			
			// The reply only updates the slot 0 item when its id matches.
			Item equipSlot = (equipped[0] != null && equipped[0].itemId == itemId) ? equipped[0] : null;
			
			if (equipSlot != null) {
				for (int i = 0; i < 3; i++) {
					byte slotLevel = pointerX.readByte();
					byte slotQuality = pointerX.readByte();
					String gemName = pointerX.readString();

					if (equipSlot.slots[i] == null) {
						continue;
					}
					
					equipSlot.slots[i].level = slotLevel;
					equipSlot.slots[i].quality = slotQuality;
					equipSlot.slots[i].name = gemName;
					
					if (slotQuality == 2) {
						equipSlot.slots[i].color = 1075;
					} else if (slotQuality == 1) {
						equipSlot.slots[i].color = 1085;
					} else {
						equipSlot.slots[i].color = 1095;
					}
				}

				// If the updated item no longer reports a special slot, it can't stay in slot 0
				// and is returned to the list.
				if (!equipSlot.hasSpecialSlot()) {
					unequip(0);
				}
			}
			
			// Slot 1's item is dropped rather than returned to the list, and the chosen GemSlot is
			// cleared, so the user must pick again.
			equipped[1] = null;
			this.selectedAttr = -1;

			showCost(0); // xoa tieu hao.
			refreshLabels();
			return true;
			
		case 10406:
			int value = pointerX.readInt();
			
			pointerX.readByte();
			
			showCost(value);
			
			return true;
		}
		
		return false;
	}

	public final void dispose() {
		super.dispose();

		instance = null;

		this.equipped = null;
		this.itemLists = null;
	}

	private void showCost(int value) {
		this.costLabel.setText("chi phí:" + value);
	}

	private void moveFocus() {
		// Focus cycles weaponSlot, equipPanel, confirmButton, armorSlot, attrPanel and back;
		// nothing moves while isTopScreenType37 is true or when another component has focus.
		if (!UiManager.getInstance().isTopScreenType37()) {
			if (equipPanel.isFocused()) {
				setFocus(confirmButton);

				return;
			} else if (weaponSlot.isFocused()) {
				setFocus(equipPanel);

				refreshItems();

				return;
			} else if (confirmButton.isFocused()) {
				setFocus(armorSlot);

				return;
			} else if (armorSlot.isFocused()) {
				setFocus(attrPanel);

				return;
			} else if (attrPanel.isFocused()) {
				setFocus(weaponSlot);

				return;
			}
		}
	}

	/**
	 * Any focus other than the first slot list maps to slot 1.
	 */
	private int getSelectedSlot() {
		return focusedComponent == weaponSlot ? 0 : 1;
	}

	private void onSelect() {
		String[] actions = GameStrings.addCheckActionsAlt2;

		// An empty slot skips the dialog and jumps straight to the item panel for that slot; a
		// filled one offers the remove actions instead.
		if (focusedComponent == weaponSlot || focusedComponent == armorSlot) {
			if (equipped[getSelectedSlot()] == null) {
				activeSlot = getSelectedSlot();
					 
				setFocus(equipPanel);
				refreshItems();
				
				return;
			}

			actions = GameStrings.removeCheckActions;
		}

		// An item panel row with id 0 or less has nothing to act on.
		if (equipPanel == focusedComponent && equipPanel.getSelectedId() <= 0L) {
			return;
		}

		lastFocus = focusedComponent;

		UiManager.showDialog(this, actions);
	}

	private void refreshItems() {
		equipPanel.clearItems();

		ObjectList list;
		
		// Rows are placed by list index, so null entries leave gaps rather than shifting later
		// items up.
		for (int i = 0; i < (list = itemLists[activeSlot]).size; i++) {
			Item item = (Item)itemLists[activeSlot].get(i);

			if (item != null) {
				MarkupText markup = MarkupText.create(item.name, 180, true);
				
				equipPanel.setItem(i, item.itemId, item.value, item.grade, item.getColor(), markup);
			}
		}
	}

	private void refreshLabels() {
		weaponSlot.disposeItems();
		armorSlot.disposeItems();

		String text;
		
		// Both slot lists are rebuilt from scratch; an empty slot shows icon -1 and its hint text.
		for (int i = 0; i < equipped.length; i++) {
			Item item = equipped[i];

			if (item != null) {
				if (i == 0) {
					weaponSlot.addIcon("" + item.value);
					
					text = MarkupText.colorTag(Item.QUALITY_ORDER[item.qualityIndex]);

					text += item.extraText;
					
					weaponSlot.appendStyledItem(text);
					
					showItemDetails(item);
				} else {
					armorSlot.addIcon("" + item.value);

					text = MarkupText.colorTag(Item.QUALITY_ORDER[item.qualityIndex]);

					text += item.extraText;
					
					armorSlot.appendStyledItem(text);
				} 
			} else if (i == 0) {
				weaponSlot.addIcon("-1");
				weaponSlot.appendStyledItem(this.hints[i]);
			} else {
				armorSlot.addIcon("-1");
				armorSlot.appendStyledItem(this.hints[i]);
			} 
		} 
	}

	private void showItemDetails(Item item) {
		attrPanel.clearItems();
		
		for (int j = 0, length = item.slots.length; j < length; j++) {
			if (item.slots[j] != null) {
				MarkupText markup = MarkupText.create(item.slots[j].name, 180, true);
				
				attrPanel.setItem(j, item.slots[j].level, item.slots[j].color, 1, 0, markup);
				
				// The row whose level equals the chosen level gets a highlight overlay, so a
				// redraw keeps the selection visible.
				if (item.slots[j].quality == 2 && this.selectedAttr == (item.slots[j]).level) {
					attrPanel.setItem(j, SpriteImage.getSemiTransparent(6, 16777215));
				}
			}
		}
	}

	private void requestSwap(boolean clear) {
		if (clear) {
			// Clearing only resets the cost when a slot is now empty; no request is sent.
			if (equipped[0] == null || equipped[1] == null) {
				showCost(0);
			}
		} else if (equipped[0] != null && equipped[1] != null && this.selectedAttr > -1) {
			long itemId = equipped[0].itemId;
			
			byte slotIndex = selectedAttr;
			
			long gemId = equipped[1].itemId;
			
			Packet packet;
			
			(packet = new Packet(10406)).writeLong(itemId);
			packet.writeByte(slotIndex);
			packet.writeLong(gemId);
			
			PacketSender.send(packet);
			
			UiManager.getInstance().setValue((String)null, 10406);
		}
	}

	private void unequip(int slot) {
		if (equipped[slot] != null) {
			Item listed = findItem(equipped[slot].itemId);
			
			if (listed != null) {
				listed.grade += equipped[slot].grade;
			} else {
				itemLists[slot].add(equipped[slot]);
			}

			// Emptying slot 0 also clears the GemSlot panel and the selection, since both describe
			// that item.
			if (slot == 0) {
				this.attrPanel.clearItems();
				this.selectedAttr = -1;
			}

			equipped[slot] = null;

			refreshLabels();
			refreshItems();
		}
	}

	/**
	 * Looks up by id in the active slot's list only, not in both lists.
	 */
	private Item findItem(long pointerX) {
		ObjectList list;

		for (int i = 0, length = (list = itemLists[activeSlot]).size; i < length; i++) {
			Item item;
			
			if ((item = (Item)itemLists[activeSlot].get(i)) != null && item.itemId == pointerX) {
				return item;
			}
		}

		return null;
	}

	private void selectAttribute() {
		GemSlot slot;
		int selectedIndex = this.attrPanel.selectedIndex;
		// Only GemSlots of quality 2 can be chosen, and the stored value is the slot's level, not
		// the row index.
		if (equipped[0] != null && ((slot = equipped[0].slots[selectedIndex]).quality == 2)) {
			this.selectedAttr = slot.level;

			showItemDetails(equipped[0]);

			this.attrPanel.setItem(this.attrPanel.selectedIndex, SpriteImage.getSemiTransparent(6, 16777215));

			requestSwap(false);
		}
	}
}
