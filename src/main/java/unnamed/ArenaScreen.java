package unnamed;

/**
 * Screen 82: pet storage ("gửi nuôi" / "Lấy lại" in the VIP menu). 11108 lists the pets that can be left
 * in storage, 11110 the stored ones: [byte n {long petId, Str name, byte level, Str state}]. A pet is left
 * with -> 11109 [long petId] and taken back with -> 11111 [long petId] (the server sends the list again);
 * "check" asks for the pet's details (-> 10101).
 */
public final class ArenaScreen extends BaseScreen {
	public static ArenaScreen instance;
	private SelectionList petList;
	private int listType;
	private long[] petIds = new long[0];

	public final void onEnter() {
		this.petList = (SelectionList) this.getChild(82003);
		super.onEnter();
		this.setFocus(this.petList);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void onCommand(int command, UiComponent source) {
		if (command == 4) {
			int index = this.petList.getSelectedIndex();
			if (index < 0 || index >= this.petIds.length) {
				return;
			}

			String item = ((ListMenu) source).getSelectedItem();
			if (item.equals(GameStrings.sendPetCheckActions[0]) || item.equals(GameStrings.retrievePetCheckActions[0])) {
				Packet packet = new Packet(this.listType + 1);
				packet.writeLong(this.petIds[index]);
				PacketSender.send(packet);
				UiManager.getInstance().setValue((String) null, this.listType);
			} else if (item.equals(GameStrings.sendPetCheckActions[1])) {
				PacketSender.sendIdRequest(this.petIds[index]);
			}
		} else if (source != null && source == this.rightButton) {
			UiManager.getInstance().openScreen(20);
		} else if (source != null && (source == this.leftButton || source == this.petList && command == 1)) {
			if (this.petList.getSelectedIndex() < this.petIds.length) {
				UiManager.showDialog(this, this.listType == 11108 ? GameStrings.sendPetCheckActions : GameStrings.retrievePetCheckActions);
			}
		}
	}

	public final boolean handlePacket(Packet packet) {
		this.listType = packet.type;
		this.setOptions(new String[]{this.listType == 11108 ? GameStrings.sendPetCheckActions[0] : GameStrings.retrievePetCheckActions[0]});
		byte count = packet.readByte();
		this.petIds = new long[count];
		String[] names = new String[count];
		String[] states = new String[count];
		for (int i = 0; i < count; i++) {
			this.petIds[i] = packet.readLong();
			names[i] = packet.readString();
			byte level = packet.readByte();
			states[i] = "Lv." + level + "  " + packet.readString();
		}

		this.petList.appendTexts(names);
		this.petList.setSubLabels(states);
		return true;
	}

	public final void dispose() {
		super.dispose();
		this.petList = null;
		instance = null;
	}
}
