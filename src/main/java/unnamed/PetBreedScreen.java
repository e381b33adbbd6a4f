/*
 * Runs a two-slot pet screen where a main pet and a sub pet are picked from a server-sent list and
 * a request is sent for the pair. A pet list packet sets the mode: 10113 sets mode 0, and 11121
 * sets mode 1 and also gives a partner id. Keys and dialog choices go through handleInput,
 * onCommand and handleSelect, which open the pet panel, show command dialogs or send requests.
 * Slots fill only when a server reply reaches handlePacket, which then calls showMainPet or
 * showSubPet. onEnter must run before any packet arrives, because setMode and the slot methods use
 * the widgets it looks up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetBreedScreen extends BaseScreen
{

	/**
	 * dispose resets this to null.
	 */
	public static PetBreedScreen instance;
	private TextButton breedButton;
	private TextButton mainAddButton;
	private TextButton subAddButton;
	private TextLabel nameLabel;
	private TextLabel subNameLabel;
	private TextLabel levelLabel;

	private SelectionList petMenu;
	private TextFrame petInfoPanel;
	private BattleBoard mainPetSlot;
	private BattleBoard subPetSlot;
	private ScrollableTextList infoText;	
	private ScrollableTextList mainInfoText;
	private ScrollableTextList subInfoText;
	/**
	 * Read from a 10114/10115 reply and carried into the rebuilt PetData.
	 */
	private short extraValue;
	
	/**
	 * onCommand matches the chosen dialog row against the first entry of each of these arrays.
	 */
	private String[] mainCommands = GameStrings.addCheckActionsAlt2;
	private String[] subCommands = GameStrings.removeCheckActions;
	private String[] pairCommands = GameStrings.checkAction;
	
	/**
	 * Pets that can still be placed. openBreedPanel lists them in order, so menu row i is
	 * pets.get(i). Filling a slot removes the chosen pet by menu index, and clearing a slot adds
	 * it back.
	 */
	private ObjectList pets;
	private PetData mainPet;
	private PetData subPet;
	private Animator mainPetSprite;
	private Animator subPetSprite;
	/**
	 * The slot that opened the pet panel. It decides where refreshFocus returns focus and which
	 * request the first main command sends.
	 */
	private UiComponent lastFocused;
	/**
	 * The target of the last command dialog, so onCommand knows what the chosen row applies to.
	 */
	private UiComponent focusedItem;
	/**
	 * The sub-slot preview built from a 10114 reply. clearSubPet shows it again while a main pet
	 * remains.
	 */
	private String pendingMessage;
	/**
	 * Set to 0 by packet 10113 and to 1 by packet 11121 (through setMode).
	 */
	private byte mode;
	
	/**
	 * The trailing long of a 11121 packet. In mode 1 it is sent with the sub pet id when that slot
	 * is checked.
	 */
	private long partnerId;

	public PetBreedScreen()
	{
		pets = new ObjectList();

	}

	/**
	 * Looks up each widget by its numeric child id and resets the labels and both info lists to
	 * empty templates. It then starts with focus on the main slot.
	 */
	public final void onEnter()
	{
		super.onEnter();
		this.nameLabel = (TextLabel)getChild(77022);
		this.nameLabel.setText("");
		this.subNameLabel = (TextLabel)getChild(77027);
		this.subNameLabel.setText("");
		this.levelLabel = (TextLabel)getChild(77008);
		this.levelLabel.setText("0");
		this.petMenu = (SelectionList)getChild(77034);
		this.mainInfoText = (ScrollableTextList)getChild(77009);
		this.subInfoText = (ScrollableTextList)getChild(77011);
		resetInfoText(this.mainInfoText);
		resetInfoText(this.subInfoText);
		this.infoText = (ScrollableTextList)getChild(77010);
		this.petInfoPanel = (TextFrame)getChild(77033);
		this.mainAddButton = (TextButton)getChild(77031);
		this.subAddButton = (TextButton)getChild(77032);
		this.mainPetSlot = (BattleBoard)getChild(77003);
		this.mainPetSlot.setFocusIndex(0);
		this.subPetSlot = (BattleBoard)getChild(77004);
		this.subPetSlot.setFocusIndex(0);
		this.breedButton = (TextButton)getChild(77007);
		this.breedButton.setFocusIndex(0);
		// wire key navigation between the two pet slots and the breed button
		this.mainPetSlot.downKey = this.breedButton.index;
		this.mainPetSlot.upKey = this.breedButton.index;
		this.mainPetSlot.leftKey = this.subPetSlot.index;
		this.mainPetSlot.rightKey = this.subPetSlot.index;
		this.subPetSlot.leftKey = this.mainPetSlot.index;
		this.subPetSlot.rightKey = this.mainPetSlot.index;
		this.breedButton.upKey = this.mainPetSlot.index;
		this.subPetSlot.downKey = this.breedButton.index;
		this.subPetSlot.upKey = this.breedButton.index;
		this.breedButton.downKey = this.mainPetSlot.index;
		setFocus(this.mainPetSlot);
	}

	/**
	 * Keys 13 and 14 pressed on a slot drop all four breed-button links and point its up and down
	 * back at that slot. For example, key 13 on the sub slot makes up and down from the button
	 * both return to the sub slot.
	 */
	public final void handleInput(int type, int keyCode, int x, int y)
	{
		if ((keyCode == 13 || keyCode == 14)
				&& (this.focusedComponent == this.mainPetSlot || this.focusedComponent == this.subPetSlot))
		{
			this.breedButton.leftKey = -1;
			this.breedButton.rightKey = -1;
			this.breedButton.upKey = -1;
			this.breedButton.downKey = -1;
			// The chained assignment sets upKey first, then downKey to the same index.
			this.breedButton.downKey = this.breedButton.upKey = this.focusedComponent.index;
		}
		super.setLastKey(keyCode);
		super.handleInput(type, keyCode, x, y);
	}

	/**
	 * Fills the main slot and closes the panel. It shows the name after stripPrefix and the
	 * rating, level and age line, then loads the sprite named by the decimal sprite id.
	 */
	private void showMainPet(PetData pet)
	{
		this.mainPet = pet;
		refreshFocus();
		setFocus(this.mainAddButton);
		this.nameLabel.setText(stripPrefix(this.mainPet.name));
		this.mainInfoText.reset();
		String s = new StringBuffer().append("Đánh giá:")
				.append(this.mainPet.rating).append("ξ").append("lv:")
				.append(this.mainPet.level).append("ξ").append("Tuổi thọ:")
				.append(this.mainPet.age).append("Thiên").toString();
		this.mainInfoText.addText(s);
		// Removes by the current menu selection, so the selection must still point at the pet that
		// was chosen.
		this.pets.removeAt(this.petMenu.getSelectedIndex());
		this.mainPetSprite = Animator.load(new StringBuffer().append("")
				.append(this.mainPet.spriteId).toString());
		this.mainPetSprite.setFrame(0);
	}
	
	/**
	 * Returns the text after the first '@', or the whole string if there is none; "a@b@c" gives
	 * "b@c".
	 */
	private static String stripPrefix(String s)
	{
		int i = s.indexOf("@");
		if (i != -1)
		{
			s = s.substring(i + 1, s.length());
		}
		return s;
	}

	/**
	 * Same as showMainPet for the sub slot, except that the pet is removed from the list only in
	 * mode 0.
	 */
	private void showSubPet(PetData pet)
	{
		this.subPet = pet;
		refreshFocus();
		setFocus(this.subAddButton);
		this.subNameLabel.setText(stripPrefix(this.subPet.name));
		this.subInfoText.reset();
		String s = new StringBuffer().append("Đánh giá:")
				.append(this.subPet.rating).append("ξ").append("lv:")
				.append(this.subPet.level).append("ξ").append("Tuổi thọ:")
				.append(this.subPet.age).append("Thiên").toString();
		this.subInfoText.addText(s);
		if (this.mode == 0)
		{
			this.pets.removeAt(this.petMenu.getSelectedIndex());
		}
		this.subPetSprite = Animator.load(new StringBuffer().append("")
				.append(this.subPet.spriteId).toString());
		this.subPetSprite.setFrame(0);
	}

	/**
	 * Returns the main pet to the list and drops its sprite. In mode 0 it also clears the level
	 * label and the sub slot. In mode 1 the level text set by setMode is kept.
	 */
	private void clearMainPet()
	{
		this.nameLabel.setText("");
		resetInfoText(this.mainInfoText);
		if (this.mode == 0)
		{
			this.levelLabel.setText("");
		}
		this.pets.add(this.mainPet);
		this.mainPet = null;
		this.mainPetSprite = null;
		if (this.mode == 0)
		{
			clearSubPet();
			this.pets.remove(this.subPet);
		}
		setFocus(this.mainAddButton);
	}

	/**
	 * In mode 0 it returns the sub pet to the list and, while a main pet remains, shows the
	 * placeholder name plus any pendingMessage. In mode 1 it only empties the slot.
	 */
	private void clearSubPet()
	{
		this.subNameLabel.setText("");
		resetInfoText(this.subInfoText);
		if (this.mode == 0)
		{
			this.pets.add(this.subPet);
			if (this.mainPet != null)
			{
				this.subNameLabel.setText("Cần pet phụ ");
				if (this.pendingMessage != null)
				{
					this.subInfoText.addText(this.pendingMessage);
				}
			}
		}
		this.subPet = null;
		this.subPetSprite = null;
		setFocus(this.subAddButton);
	}

	/**
	 * Writes the same ξ-separated fields that showMainPet fills, with empty values.
	 */
	private static void resetInfoText(ScrollableTextList list)
	{
		list.reset();
		list.addText("Đánh giá:ξlv:ξTuổi thọ:");
	}

	/**
	 * Records which slot asked, shows the list and its frame, then rebuilds the rows from pets in
	 * order.
	 */
	private void openBreedPanel(UiComponent component)
	{
		this.lastFocused = component;
		showComponent(77034); focusComponent(77034);
		showComponent(77033);
		this.petInfoPanel.text = "Bảng PET";
		// The frame extends below the menu by the same gap it has above it. For example, frame
		// posY 40, menu posY 50 and menu height 100 give 2*10+100 = 120, so the frame spans 40 to
		// 160.
		this.petInfoPanel.height = ((this.petMenu.posY - this.petInfoPanel.posY) << 1)
				+ this.petMenu.height;
		this.petInfoPanel.alignment = 17;
		this.petMenu.clearItems();
		int petCount = this.pets.size;
		for (int j = 0; j < petCount; j++)
		{
			PetData pet = (PetData)this.pets.get(j);
			this.petMenu.appendStyledItem(pet.name);
		}
	}

	/**
	 * Closes the panel and returns focus to the main slot when lastFocused is the main slot or
	 * null, otherwise to the sub slot.
	 */
	private void refreshFocus()
	{
		hideComponent(77034);
		hideComponent(77033);
		if (this.lastFocused == this.mainPetSlot || this.lastFocused == null)
		{
			focusComponent(this.mainPetSlot.index);
		}
		else
		{
			focusComponent(this.subPetSlot.index);
		}
	}

	/**
	 * Centres each sprite on its add button (posX 100 with width 40 gives x 120). It advances each
	 * animation once per paint. The open panel is painted last so it covers the slots.
	 */
	public final void paint(Graphics graphics)
	{
		super.paint(graphics);
		if (this.mainPet != null)
		{
			this.mainPetSprite.setPosition(
					this.mainAddButton.posX + (this.mainAddButton.width >> 1),
					this.mainAddButton.posY + (this.mainAddButton.height >> 1));
			this.mainPetSprite.flipped = false;
			this.mainPetSprite.draw(graphics);
			this.mainPetSprite.advance();
		}
		if (this.subPet != null)
		{
			this.subPetSprite.setPosition(
					this.subAddButton.posX + (this.subAddButton.width >> 1),
					this.subAddButton.posY + (this.subAddButton.height >> 1));
			this.subPetSprite.flipped = false;
			this.subPetSprite.draw(graphics);
			this.subPetSprite.advance();
		}
		if (this.focusedComponent == this.mainPetSlot)
		{
			this.mainPetSlot.paintFocus(graphics, this.mainPetSlot.width,
					this.mainPetSlot.height);
		}
		else if (this.focusedComponent == this.subPetSlot)
		{
			this.subPetSlot.paintFocus(graphics, this.subPetSlot.width,
					this.subPetSlot.height);
		}
		if (this.petMenu.enabled)
		{
			this.petInfoPanel.paint(graphics);
			this.petMenu.paint(graphics);
		}
	}

	/**
	 * Command 1 and the left button run handleSelect. Command 4 is a dialog choice, identified by
	 * its row text. Other sources are handled by which component sent them.
	 */
	public final void onCommand(int command, UiComponent source)
	{
		if (command == 1)
		{
			handleSelect();
		}
		else if (command == 4)
		{
			String itemText = ((ListMenu)source).getSelectedItem();
			// Only sends a request. From the main slot, mode 0 sends (pet, 0) and mode 1 sends an
			// update. From the sub slot it sends (main, chosen). The slot fills when the reply
			// reaches handlePacket.
			if (itemText.equals(this.mainCommands[0]))
			{
				int selected = this.petMenu.getSelectedIndex();
				PetData pet = (PetData)this.pets.get(selected);
				if (this.lastFocused == this.mainPetSlot)
				{
					if (this.mode == 0)
					{
						PacketSender.sendLongPair(pet.id, 0L);
					}
					else
					{
						PacketSender.sendLongUpdate(pet.id);
					}
				}
				else if (this.lastFocused == this.subPetSlot)
				{
					PacketSender.sendLongPair(this.mainPet.id, pet.id);
				}
			}
			else if (itemText.equals("Kiểm tra"))
			{
				if (this.focusedItem == this.petMenu)
				{
					int selected = this.petMenu.getSelectedIndex();
					PetData pet = (PetData)this.pets.get(selected);
					PacketSender.sendCommand(new StringBuffer()
							.append(GameStrings.versionCaption).append("&")
							.append(6).append(pet.id).toString());
				}
				else if (this.focusedItem == this.mainPetSlot)
				{
					PacketSender.sendCommand(new StringBuffer()
							.append(GameStrings.versionCaption).append("&")
							.append(6).append(this.mainPet.id).toString());
				}
				else if (this.focusedItem == this.subPetSlot)
				{
					if (this.mode == 1)
					{
						PacketSender.sendLongPairNoReply(this.subPet.id,
								this.partnerId);
					}
					else
					{
						PacketSender.sendCommand(new StringBuffer().append(GameStrings.versionCaption)
								.append("&").append(6).append(this.subPet.id)
								.toString());
					}
				}
			}
			else if (itemText.equals(this.subCommands[0]))
			{
				if (this.focusedItem == this.mainPetSlot)
				{
					if (this.mode == 1)
					{
						PacketSender.sendLongUpdate(0L);
					}
					else
					{
						clearMainPet();
					}
				}
				else
				{
					clearSubPet();
				}
			}
		}
		else if (source == this.leftButton)
		{
			handleSelect();
		}
		else if (source == this.breedButton)
		{
			handleSelect();
		}
		else if (source == this.mainPetSlot)
		{
			if (!this.petMenu.enabled)
			{
				handleSelect();
			}
			else
			{
				refreshFocus();
			}
		}
		else if (source != this.subPetSlot)
		{
			// The right button closes an open panel. Otherwise mode 1 sends a request and mode 0
			// opens screen 0x14.
			if (source == this.rightButton)
			{
				if (this.petMenu.enabled)
				{
					refreshFocus();
				}
				else
				{
					if (this.mode == 1)
					{
						PacketSender.sendEmptyRequestB();
					}
					else
					{
						UiManager.getInstance().openScreen(0x14);
					}
				}
			}
		}
		else if (!this.petMenu.enabled)
		{
			handleSelect();
		}
		else
		{
			refreshFocus();
		}
	}

	/**
	 * Dispatches on packet type and returns false for every type.
	 */
	public final boolean handlePacket(Packet packet)
	{
		PetBreedScreen screen;
		Packet packet2;
		
		screen = this;
		packet2 = packet;
		boolean flag;

		switch (packet.type)
		{
		case 10113:
			packet = packet2;
			PetBreedScreen screen1 = this;
			// count is a signed byte, so at most 127 id/name entries are read. A negative count
			// adds none before mode 0 is set.
			byte count = packet.readByte();
			for (int i = 0; i < count; i++)
			{
				long currentPetId = packet.readLong();
				String petName = packet.readString();
				screen1.pets.add(new PetData(currentPetId, petName, (short)0));
			}
			screen1.setMode((byte)0);
			break;
		case 10114:
		case 10115:
		{
			packet = packet2;
			screen = this;
			byte result;

			// On result 1 the fields are sprite id, extra value, exp (10114 only), level, rating
			// and a discarded string. Result 0 shows the server text. Other results read nothing
			// more.
			if ((result = packet.readByte()) == 1)
			{
				int i = 0;
				short spriteId = packet.readShort();
				screen.extraValue = packet.readShort();
				int exp = i;
				if (packet.type == 10114)
					exp = packet.readInt();
				byte level = packet.readByte();
				int rating = packet.readInt();
				packet.readString();
				// Rebuilds the pet under the current menu row, keeping its identity fields and
				// replacing its level, rating, extra value and sprite.
				PetData selected = (PetData)screen.pets.get(screen.petMenu.getSelectedIndex());
				PetData updated = new PetData(selected.id, selected.name, selected.stage, selected.kind, screen.extraValue, level, selected.stars, selected.rarity, rating, spriteId);
				
				short rating2 = 0;
				byte level2 = 0;
				int age = 0;
				// 10114 also shows exp in the level label and reads a sub preview (short, byte,
				// int), stored as pendingMessage, before filling the main slot. 10115 fills the
				// sub slot.
				if (packet.type == 10114) {
					screen.levelLabel.setText(new StringBuffer().append("").append(exp).toString());
					rating2 = packet.readShort();
					level2 = packet.readByte();
					age = packet.readInt();
					screen.subNameLabel.setText("Cần pet phụ ");
					screen.subInfoText.reset();
					String s1 = new StringBuffer().append("Đánh giá:").append(rating2)
							.append("ξ").append("lv:").append(level2).append("ξ")
							.append("Tuổi thọ:").append(age).append("Trên trời").toString();
					screen.pendingMessage = s1;
					screen.subInfoText.addText(s1);
					screen.showMainPet(updated);
					break;
				} else {
					screen.showSubPet(updated);
					break;
				}
			}
			else if (result == 0)
			{
				UiManager.getInstance().showTextInfo(packet.readString());
			}
			break;
		}
		// Reply to the 10116 request sent by handleSelect: one byte is skipped, a warning is shown
		// and the game is started.
		case 10116:
			packet = packet2;
			packet.readByte();
			UiManager.getInstance().showTextWarning(packet.readString());
			GameScreen2.getInstance().startGame();
			break;
		case 11121:
			readPetList(packet2);
			break;
		// The first boolean selects the main slot (true) or the sub slot. The next boolean says
		// whether a pet follows. If none follows, that slot is cleared.
		case 11122:
		{
			packet = packet2;
			screen = this;
			if ((flag = packet.readBoolean()))
			{
				if ((flag = packet.readBoolean()))
				{
					short spriteId = packet.readShort();
					String petName = packet.readString();
					long petId = packet.readLong();
					short stage = packet.readShort();
					byte level = packet.readByte();
					short rating = packet.readShort();
					screen.mainPet = new PetData(petId, petName, stage, level,
							rating, spriteId);
					screen.mainPetSprite = Animator.load(new StringBuffer()
							.append("").append(spriteId).toString());
					screen.mainPetSprite.setFrame(0);
					screen.showMainPet(screen.mainPet);
					break;
				}
				screen.clearMainPet();
				break;
			}
			if ((flag = packet.readBoolean()))
			{
				short spriteId = packet.readShort();
				String petName = packet.readString();
				long petId = packet.readLong();
				short stage = packet.readShort();
				byte level = packet.readByte();
				short rating = packet.readShort();
				screen.subPet = new PetData(petId, petName, stage, level,
						rating, spriteId);
				screen.showSubPet(screen.subPet);
				break;
			}
			screen.clearSubPet();
			break;
		}
		case 11123:
			UiManager.getInstance().openScreen(0x14);
			break;
		}
		return false;
	}

	public final void dispose()
	{
		super.dispose();
		instance = null;
	}

	/**
	 * Reads count id/name entries, then the partner id that follows the list, and switches to mode
	 * 1.
	 */
	private void readPetList(Packet packet)
	{
		
		byte count = packet.readByte();
		for (byte i = 0; i < count; i++)
		{
			long petId = packet.readLong();
			String petName = packet.readString();
			this.pets.add(new PetData(petId, petName, (byte)0));
		}
		this.partnerId = packet.readLong();
		setMode((byte)1);
	}

	/**
	 * Appends the mode's help text to infoText. Mode 1 also retitles the screen, relabels both add
	 * buttons and the breed button, and sets the level label to 10000. Other values append an
	 * empty string.
	 */
	private void setMode(byte mode)
	{
		this.mode = mode;
		String s = "";
		switch (this.mode)
		{
		case 0:
			s = "Cho hai pet cùng loại để luyện hóa,sau khi luyện hóa pet phụ mất đi,pet chính sẽ theo xác suất tăng thuộc tính nhất định";
			break;
		case 1:
			CharacterScreen.setTitle(new String[] { "PETSinh sản" });
			this.mainAddButton.setTextWithFlag("Thêm", 0);
			this.mainAddButton.setLayoutValues(
					new int[] { 16777215 });
			this.subAddButton.setTextWithFlag("Đối phương", 0);
			this.subAddButton.setLayoutValues(
					new int[] { 12565949 });
			this.breedButton.setText("Sinh sản");
			s = "Tổ đội sinh sản 2 bên nhất định phải cho vào 2 con cùng loại,Bảo Bảo pet phải có giới tính khác nhau vào trong thời khi sinh sản,không trong thời kỳ sinh sản và Pet đời 2 không thể sinh sản";
			this.levelLabel.setText("10000");
			break;
		}
		this.infoText.addText(s);
	}

	/**
	 * Does nothing while isTopScreenType37 is true. An empty main slot opens the panel, or reports
	 * that no pets are available. In mode 1 an empty sub slot does nothing, and in mode 0 it first
	 * requires a main pet. A filled slot or the menu shows its command dialog.
	 */
	private void handleSelect()
	{
		if (!(UiManager.getInstance().isTopScreenType37()))
		{
			if (focusedComponent == mainPetSlot)
			{
				if (this.mainPet == null)
				{
					if (this.pets.size == 0)
					{
						if (this.mode == 0)
						{
							UiManager.getInstance().showTextInfo("Bạn chưa có PET có thể luyện hóa");
						}
						else
						{
							UiManager.getInstance().showTextInfo("Bạn không có PET có thể sinh sản");
						}
					}
					else
					{
						this.openBreedPanel(focusedComponent);
					}
				}
				else
				{
					this.showCommands(focusedComponent);
				}
			}
			else if (focusedComponent == this.subPetSlot)
			{
				if (this.subPet == null)
				{
					if (this.mode != 1)
					{
						if (this.mainPet == null)
						{
							UiManager.getInstance().showTextInfo("Bạn vẫn chưa thêm pet chính");
						}
						else
						{
							if (this.pets.size == 0)
							{
								UiManager.getInstance().showTextInfo("Bạn chưa có PET có thể luyện hóa");
							}
							else
							{
								this.openBreedPanel(this.focusedComponent);
							}
						}
					}
				}
				else
				{
					this.showCommands(this.subPetSlot);
				}
			}
			else if (focusedComponent == this.petMenu)
			{
				this.showCommands(focusedComponent);
			}
			else if (focusedComponent == this.breedButton)
			{
				if (this.mode == 0)
				{
					if (this.mainPet == null)
					{
						UiManager.getInstance().showTextInfo("Mời thêm pet chính");
					}
					else
					{
						if (this.subPet == null)
						{
							UiManager.getInstance().showTextInfo("Mời thêm pet phụ");
						}
						else
						{
							// Mode 0 sends packet 10116 with both ids, which is the type
							// handlePacket answers by starting the game.
							long mainId = this.mainPet.id;
							long subId = this.subPet.id;
							Packet p = new Packet(10116);
				            p.writeLong(mainId);
				            p.writeLong(subId);
				            PacketSender.send(p);
				            UiManager.getInstance().setValue(null, 10116);
						}
					}
				}
				else
				{
					PacketSender.sendResetRequest((byte)0);
				}
			}
		}
	}

	/**
	 * Records the target for onCommand. The menu gets mainCommands, the main slot subCommands, and
	 * the sub slot subCommands in mode 0 or pairCommands in mode 1.
	 */
	private void showCommands(UiComponent target)
	{
		this.focusedItem = target;
		if (target == petMenu)
		{
			UiManager.showDialog(this, this.mainCommands);
		}
		else if (target == this.mainPetSlot)
		{
			UiManager.showDialog(this, this.subCommands);
		}
		else if (target == this.subPetSlot)
		{
			if (this.mode == 0)
			{
				UiManager.showDialog(this, this.subCommands);
			}
			else
			{
				UiManager.showDialog(this, this.pairCommands);
			}
		}
	}
}
