/*
 * Drives a mail window with two modes: composing a letter (state 1) and reading a received one
 * (state 2). onEnter looks up the child components by id, registers this screen as listener on the
 * string table and item store, and starts in compose mode; setState then rewires key navigation
 * and swaps the title and option label. User actions arrive through onCommand and become outgoing
 * packets, while handlePacket fills the form from incoming packets. The parallel arrays items and
 * itemCounts hold up to four attachments and are mirrored into itemList by refreshItems. One
 * shared instance lives in a static field until dispose clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 邮件界面：状态 1 为写信，状态 2 为查看收到的邮件。
 */
public final class MailScreen extends BaseScreen implements CommandHandler {
	/**
	 * 界面状态：1 写信，2 查看邮件
	 */
	private int state;
    /**
     * In compose mode its text becomes the second string of the send packet; when reading, it
     * shows the sender name taken from packet 10093.
     */
    private TextButton recipientField;
    /**
     * Mirrors targetName: set from a friend-list pick, from packet 10097, or from the second name
     * in packet 10093.
     */
    private TextButton emailField;
    private TextLabel titleLabel;
    /**
     * 信件内容
     */
    private ScrollableTextList infoLabel;
    /**
     * Shows the four attachment slots; its selectedIndex picks the slot in items and itemCounts
     * that add and remove actions work on.
     */
    private ItemList itemList;
    /**
     * 铜钱文本
     */
    private TextButton amountField;
    
    /**
     * Component that had focus when the option dialog was opened, so the claim option knows
     * whether to claim an item or coins.
     */
    private UiComponent activeComponent;
    /**
     * 命令框
     */
    private TextFrame commandMenu;
    
    /**
     * 好友选择列表
     */
    private SelectionList friendList;
    
    /**
     * 好友列表对应的 id
     */
    private long[] friendIds = null;
    /**
     * Filled by packets 10093 and 10097; sent as the first value of claim and delete requests and
     * in the add-friend packet, and compared with the player id before sending.
     */
    public long targetId;
    /**
     * Written as the first string of the send packet; when it is empty and targetId is 0, sending
     * is refused.
     */
    public String targetName = "";
    /**
     * 为 1 时是系统邮件，不能回复
     */
    private byte accountType;
   
    /**
     * 信件内容
     */
    private String messageText = "";
    /**
     * 附件物品
     */
    private Item[] items = new Item[4];
    /**
     * 附件物品的附带数量，0 表示整件
     */
    private byte[] itemCounts = new byte[4];
    private StringTable session;
    /**
     * Kept between picking a stackable item (command 27) and the quantity reply (command 100),
     * which looks the item up again by this id.
     */
    private long selectedItemId;
    private ItemStore dialogManager;
    private static MailScreen instance;

    /**
     * Creates the screen lazily; because dispose sets instance back to null, the next call after
     * disposal builds a fresh screen.
     */
    public static MailScreen getInstance() {
        if (instance == null) {
        	instance = new MailScreen();
        }
        return instance;
    }

    /**
     * 设置所属状态
     * @param state  状态
     */
    public final void setState(int state) {
    	this.state = state;
    	// Reading mode: the three text components lose every key link and flag 1024, so up and
    	// down only alternate between itemList and amountField.
    	if (state == 2) {
	        resetCoords(recipientField);
	        recipientField.setFlag(1024, false);
	        resetCoords(emailField);
	        emailField.setFlag(1024, false);
	        resetCoords(infoLabel);
	        infoLabel.setFlag(1024, false);
	        setOptions(new String[] {
	        	"Kiểm traEmail"
	        });
	        titleLabel.setText("Người gửi");
	        focusComponent(itemList.index);
		    // 物品栏与铜钱框上下互相切换
		    amountField.upKey = amountField.downKey = itemList.index;
		    itemList.upKey = itemList.downKey = amountField.index;
    	}
    	else {
	        focusComponent(recipientField.index);
	        setOptions(new String[] {
	        	"Gửi email"
	        });
	        titleLabel.setText("Người nhận");
	        recipientField.setFlag(1024, true);
	        emailField.setFlag(1024, true);
	        infoLabel.setFlag(1024, true);
	        
	        // Compose mode: pressing down goes from recipientField to infoLabel to itemList and
	        // back to recipientField, while left and right move between itemList and amountField.
	        setCoords(emailField, -1, -1, itemList.index, emailField.index);
	        setCoords(recipientField, -1, -1, recipientField.index, infoLabel.index);
	        setCoords(infoLabel, -1, -1, emailField.index, itemList.index);
	        setCoords(itemList, amountField.index, amountField.index, infoLabel.index, recipientField.index);
	        setCoords(amountField, itemList.index, itemList.index, infoLabel.index, recipientField.index);
	        recipientField.setFlag(1024, true);
	        emailField.setFlag(1024, true);
	        infoLabel.setFlag(1024, true);
    	}
    }

    /**
     * The values are component indexes; -1 is what resetCoords writes for every direction.
     */
    private static void setCoords(UiComponent component, int left, int right, int up, int down) {
        component.leftKey = left;
        component.rightKey = right;
        component.upKey = up;
        component.downKey = down;
    }

    private static void resetCoords(UiComponent component) {
        component.leftKey = component.rightKey = component.upKey = component.downKey = -1;
    }

    public final void onEnter() {
        // Children must be looked up before setState(1), because setState dereferences every one
        // of them.
        session = StringTable.getInstance();
        session.listener = this;
        dialogManager = ItemStore.getInstance();
        dialogManager.setListener(this);
        recipientField = (TextButton)getChild(90009);
        recipientField.align = 0xfff2e0;
        emailField = (TextButton)getChild(90008);
        emailField.align = 0xfff2e0;
        infoLabel = (ScrollableTextList)getChild(90010);
        infoLabel.tag = 0xfff2e0;
        itemList = (ItemList)getChild(90014);
        amountField = (TextButton)getChild(90015);
        amountField.align = 0xfff2e0;
        commandMenu = (TextFrame)getChild(90011);
        friendList = (SelectionList)getChild(90016);
        titleLabel = (TextLabel)getChild(90007);
        setState(1);
        super.onEnter();
    }

    public final void onCommand(int commandType, UiComponent sourceComponent) {
        TextButton textButton;
        // Branches test the source component first and the command type after, so a press on
        // rightButton or leftButton is handled here whatever its type.
        if (sourceComponent == rightButton) {
            // The option list depends on the mode and is not shown while isTopScreenType37 reports
            // true.
            if (!UiManager.getInstance().isTopScreenType37()) {
            	if (state == 1){
            		showCommands(GameStrings.mailOptions);
            	}else if (state == 2) {
            		showCommands(GameStrings.replyOptions);
            	}
            }
        } else if (sourceComponent == leftButton) {
        	// While the friend picker is open, back only closes it (and the command menu) instead
        	// of leaving the screen.
        	if (((UiComponent) friendList).enabled) {
                showMenus();
                return;
            }

            if (previousScreen != null) {
                // When the previous screen has index 109000, the string-table command is replayed
                // and screen 109 is reopened with its labels instead of popping; with no previous
                // screen, screen 20 is opened.
                if (previousScreen.index == 109000) {
                    StringTable.getInstance();
                    StringTable.handleCommand(StringTable.getInstance().keys[0][3][0], 3);
                    UiManager.getInstance().openScreen(109);
                    GameScreen.getInstance().setOptions(StringTable.getInstance().labels[0][3]);
                    return;
                }
                UiManager.getInstance().popScreen();
                return;
            }
            UiManager.getInstance().openScreen(20);
        } else if (commandType == 8) {
            // The TextButton carried by command 8 has its text copied into the coin field as is.
            textButton = (TextButton)sourceComponent;
            String text = textButton.text;
            amountField.setText(text);
        } else if (commandType == 2) {
            // Compose mode removes the attachment in the selected slot; on an empty slot it only
            // calls sendFlag(true). Reading mode claims the selected item when its id is positive.
            if (state == 1) {
                if (items[itemList.selectedIndex] == null) {
                    PacketSender.sendFlag(true);
                    return;
                }
                items[itemList.selectedIndex] = null;
                refreshItems();
            } else if (state == 2) {
                long l = itemList.getSelectedId();
                if (l > 0L) {
                    PacketSender.sendLongByteLong(targetId, (byte) 1, l);
                }
            }
        } else if (commandType == 9) {
            PacketSender.sendLong(targetId);
        } else if (sourceComponent == amountField) {
            // Compose mode asks for a coin amount bounded by Globals.player.lastTileX; reading
            // mode claims the coins when the shown amount is above 0.
            if (state == 1) {
                UiManager.getInstance();
                UiManager.showNumberedScreen(this, "Mời nhập vào số lượng tiền đồng", 0, Globals.player.lastTileX, -1);
            } else if (state == 2 && Integer.parseInt(amountField.text) > 0) {
                PacketSender.sendLongByteLong(targetId, (byte) 0, Integer.parseInt(amountField.text));
            }
        } else if (commandType == 5 || sourceComponent == recipientField || emailField == sourceComponent) {
            if (((UiComponent) friendList).enabled) {
                showMenus();
                return;
            }
            // Opens form 11 filled with the recipient text, targetName and messageText; the String
            // overload of onCommand reads these three values back in the same order.
            GameScreen2.getInstance().netSender.setupForm((byte) 11);
            GameScreen2.getInstance().netSender.initMailFields(recipientField.text, targetName, messageText);
            GameScreen2.getInstance().netSender.setListener(this);
        } else if (commandType == 4) {
            // Options are dispatched on their exact label text, so renaming a label in the option
            // arrays breaks the matching branch.
            ListMenu listMenu = (ListMenu)sourceComponent;
            String option = listMenu.getSelectedItem();
            if (option.equals("Người nhận")) {
                // Requests the friend list; the reply (10199) reaches readFriendList through
                // handlePacket.
                Packet packet = new Packet(10199);
                PacketSender.send(packet);
                UiManager.getInstance().setValue(null, 10199);
            } else if (option.equals("Gửi email")) {
                // A mail needs either a non-zero targetId or a non-empty targetName.
                if (targetId == 0L && (targetName == null || targetName.equals(""))) {
                    UiManager.getInstance().showTextInfo("người nhậnkhông được trống ");
                } else {
                    // Both the name and the id must differ from the player's own.
                    if (!targetName.equals(Globals.player.name) && targetId != Globals.player.id) {
                        // An empty coin field is sent as 0.
                        int amount = amountField.text.equals("") ? 0 : Integer.parseInt(amountField.text);
                        Packet packet = new Packet(10090);
                        packet.writeByte((byte) 1);
                        packet.writeString(targetName);
                        packet.writeString(recipientField.text);
                        packet.writeString(messageText);
                        packet.writeInt(amount);
                        // Non-empty slots are counted first because the count byte comes before
                        // the entries; slots [A, null, B, null] give count 2 followed by the
                        // entries for A and then B.
                        byte count = 0;
                        for (int n = 0; n < items.length; ++n) {
                            if (items[n] != null) {
                                count++;
                            }
                        }
                        packet.writeByte(count);
                        for (int n = 0; n < items.length; ++n) {
                            if (items[n] != null) {
                                packet.writeByte(items[n].type);
                                packet.writeLong(items[n].itemId);
                                // A slot holding 3 of a 5-stack sends 3; a slot with count 0 sends
                                // the full 5.
                                packet.writeByte(getCount(n));
                            }
                        }
                        PacketSender.send(packet);
                        UiManager.getInstance().setValue(null, 10090);
                        UiManager.getInstance().openScreen(23);
                    } else {
                        UiManager.getInstance().showTextInfo("Không thể gửi Email cho bản thân");
                    }
                }
            } else if (option.equals("Hủy vật phẩm")) {
                for (int n = 0; n < items.length; ++n) {
                    if (items[n] == null) continue;
                    items[n] = null;
                }
                refreshItems();
            } else if (option.equals("Hủy tiền đồng")) {
                amountField.setText("");
            } else if (option.equals("Trả lời")) {
                // accountType 1 blocks replies. clearForm keeps targetId, targetName and
                // emailField, so the reply goes to the name shown in emailField.
                if (accountType == 1) {
                    UiManager.getInstance().showTextInfo("Hệ Thống Email không thể tiến hành thao tác này. ");
                } else {
                    clearForm();
                    setState(1);
                }
            } else if (option.equals("Lĩnh")) {
                // Decides by the component saved in showCommands, not by the current focus.
                if (activeComponent == itemList) {
                    long l = itemList.getSelectedId();
                    if (l > 0L) {
                        PacketSender.sendLongByteLong(targetId, (byte) 1, l);
                    }
                    return;
                }
                if (activeComponent == amountField) {
                    if (Integer.parseInt(amountField.text) > 0) {
                        PacketSender.sendLongByteLong(targetId, (byte) 0, Integer.parseInt(amountField.text));
                    }
                    return;
                }
            } else if (option.equals("Xóa")) {
                UiManager.getInstance().openScreen(109);
                PacketSender.sendLong(targetId);
                return;
            } else if (option.equals("Chat")) {
                if (targetName != null && targetName.equals("")) return;
            } else if (option.equals("Thêm hảo hữu")) {
                // Sends targetId alone in packet 10096.
                long l = targetId;
                Packet packet = new Packet(10096);
                packet.writeLong(l);
                PacketSender.send(packet);
            }
        } else if (commandType == 1) {
            // A picked friend fills emailField and targetName, and the picker is then closed.
            emailField.setText(friendList.getTextAt(friendList.getSelectedIndex()));
            targetName = emailField.text;
            showMenus();
        } else if (commandType == 27) {
            UiManager.getInstance();
            InventoryState inventoryScreen = (InventoryState)UiManager.findType36Screen();
            if (inventoryScreen != null) {
                Item item = inventoryScreen.findItemById(((ItemList)sourceComponent).getSelectedId());
                if (item == null) {
                    return;
                }
                // grade works as the stack size: above 1 asks for a quantity from 1 to grade,
                // otherwise the whole item is placed.
                if (item.grade > 1) {
                    selectedItemId = item.itemId;
                    UiManager.getInstance();
                    UiManager.showNumberedScreen(this, "Số lượng vật phẩm：", 1, item.grade, 100);
                } else {
                    placeItem(item, (byte)0);
                }
            }
        } else if (commandType == 26) {
            UiManager.getInstance();
            InventoryState inventoryScreen = (InventoryState)UiManager.findType36Screen();
            if (inventoryScreen == null) {
                return;
            }
            // Deducts attached amounts from the inventory view: a 5-stack with 3 attached keeps 2,
            // while 5 of 5 removes the item.
            for (int n = 0; n < itemList.getCapacity(); ++n) {
                if (itemList.getItemIdAt(n) <= 0L) continue;
                Item item = inventoryScreen.findItemById(itemList.getItemIdAt(n));
                if (item == null) continue;
                if (item.grade > itemList.getCountAt(n)) {
                    item.grade -= itemList.getCountAt(n);
                    continue;
                }
                inventoryScreen.items.remove(item);
            }
            inventoryScreen.refreshItems();
        } else if (commandType == 100) {
            textButton = (TextButton)sourceComponent;
            String text = textButton.text;
            UiManager.getInstance();
            InventoryState inventoryScreen = (InventoryState)UiManager.findType36Screen();
            // The entered text must parse as a byte; zero and negative amounts are refused with a
            // message.
            byte count = Byte.parseByte(text);
            if (count <= 0) {
                UiManager.getInstance().showTextInfo("Số lượng vật phẩm thêm vào không thể là 0!");
                return;
            }
            if (inventoryScreen != null) {
                Item item = inventoryScreen.findItemById(selectedItemId);
                if (item == null) {
                    return;
                }
                placeItem(item, count);
                UiManager.getInstance();
                // After placing the item, the inventory screen is closed.
                UiManager.removeScreen(inventoryScreen);
            }
        }
    }

    /**
     * Despite its name, this hides both the friend picker and the command menu.
     */
    private void showMenus() {
        hideComponent(friendList);
        hideComponent(commandMenu);
    }

    private void showCommands(String[] commands) {
        // Focus is saved before the dialog opens so the claim option can check it later.
        activeComponent = focusedComponent;
        UiManager.showDialog(this, commands);
    }

    public final void onCommand(String playerName, int frameIndex) {
        // Expects at least three comma-separated parts (recipient, name, message), where "~"
        // stands for an empty field; "Tom,~,hi" gives recipient "Tom", an empty targetName and the
        // message "hi".
        String[] parts = GraphicsUtil.split(playerName, ",");
        if (parts[0].equals("~")) {
            recipientField.setText("");
        } else {
            recipientField.setText(parts[0]);
        }
        if (parts[1].equals("~")) {
            targetName = "";
            emailField.setText(targetName);
        } else {
            targetName = parts[1];
            emailField.setText(parts[1]);
        }
        infoLabel.reset();
		messageText = parts[2];
		infoLabel.addText(MarkupText.colorTag(2) + messageText);
        if (parts[2].equals("~")) {
            messageText = "";
            infoLabel.reset();
			infoLabel.addText(MarkupText.colorTag(2) + messageText);
        } else {
            messageText = parts[2];
            infoLabel.reset();
			infoLabel.addText(MarkupText.colorTag(2) + messageText);
        }
    }

    public final void handleInput(int outerX, int command, int outerY, int keyClick) {
        // The key is recorded before the base class handles it.
        super.setLastKey(command);
        super.handleInput(outerX, command, outerY, keyClick);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void dispose() {
        super.dispose();
        // Clearing the singleton makes getInstance build a new screen, which then needs onEnter
        // again.
        instance = null;
    }

    /**
     * 处理各种网络请求
     */
    public final boolean handlePacket(Packet packet) {
		// Returns true when a packet was consumed; 10097 updates the form but still returns false.
		switch (packet.type) {
			case 10093: {
				// Clears old attachments so none from an earlier mail linger.
				for (int i = 0; i < items.length; ++i) {
					items[i] = null;
					itemCounts[i] = 0;
				}
				accountType = packet.readByte();
				targetId = packet.readLong();
				String senderName = packet.readString();
				targetName = packet.readString();
				messageText = packet.readString();
				byte count = packet.readByte();
				Item[] senderItems = new Item[count > 0 ? count : 0];
				// Every item entry is read so the stream stays aligned for the final coin int, but
				// only the first four go into slots.
				for (int i = 0; i < count; ++i) {
					long itemId = packet.readLong();
					byte tier = packet.readByte();
					short iconIndex = packet.readShort();
					String enhanceInfo = packet.readString();
					byte grade = packet.readByte();
					senderItems[i] = new Item(itemId, (byte) 0, iconIndex, tier, enhanceInfo, grade, (byte) 0,
							(byte) 0, false, false);
					// itemCounts stays 0 for these slots, so each one shows its full grade.
					if (i < items.length) {
						items[i] = senderItems[i];
					}
				}
				int gold = packet.readInt();
				recipientField.setText(senderName);
				emailField.setText(targetName);
				infoLabel.reset();
				infoLabel.addText(MarkupText.colorTag(2) + messageText);
				refreshItems();
				amountField.setText("" + gold);
				// Switching to reading mode comes last, after every field is filled.
				setState(2);
				return true;
			}
			case 10094: {
				// Kind 1 removes the slot with the claimed item id; kind 0 sets the coin field to
				// 0.
				byte kind = packet.readByte();
				long itemId = 0L;
				if (kind == 1) {
					itemId = packet.readLong();
				} else if (kind == 0) {
					amountField.setText("0");
				}
				for (int i = 0; i < items.length; ++i) {
					if (items[i] == null || items[i].itemId != itemId)
						continue;
					items[i] = null;
				}
				refreshItems();
				return true;
			}
			case 10097:
				targetId = packet.readLong();
				targetName = packet.readString();
				emailField.setText(targetName);
				clearForm();
				// When the current screen's menu sits on entry 0, key 16 is sent to it and the tab
				// it then selects is shown.
				if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 0) {
					UiManager.getInstance().getCurrentScreen().menu.handleInput(0, 16, -1, -1);
					showTab(UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex());
				}
				setState(1);
				break;
			case 10199:
				this.readFriendList(packet);
				return true;
			default:
				break;
		}
		return false;
	}

    /**
     * 读取好友列表
     */
    private void readFriendList(Packet packet) {
        // Layout: a count byte, then an id and a name per friend; ids are kept in friendIds by
        // row. A count of 0 or less shows a message and leaves the old list untouched.
        byte count = packet.readByte();
        if (count <= 0) {
            UiManager.getInstance().showTextInfo("Bạn vẫn chưa kết bạn！");
            return;
        }
        ObjectList nameList = new ObjectList();
        friendIds = new long[count];
        for (int i = 0; i < count; ++i) {
            friendIds[i] = packet.readLong();
            nameList.add(packet.readString());
        }
        // The picker is shown and the command menu hidden before the rows are refilled.
        setComponentVisible(this.friendList, true);
        hideComponent(this.commandMenu);
        friendList.clearItems();
        int size = nameList.size;
        for (int j = 0; j < size; j++) {
            String name = (String)nameList.get(j);
            friendList.appendText(name);
        }
    }

    public final void placeItem(Item item, byte count) {
        // A count is stored only for a partial stack: grade 5 with count 3 stores 3, while count 5
        // or grade 1 stores 0, meaning whole.
        itemCounts[itemList.selectedIndex] = item.grade > 1 && item.grade > count ? count : 0;
        items[itemList.selectedIndex] = item;
        refreshItems();
    }

    private byte getCount(int i) {
        return itemCounts[i] > 0 ? itemCounts[i] : (byte) items[i].grade;
    }

    /**
     * 刷新道具
     */
    private void refreshItems() {
        // Empty slots are cleared in itemList so removed attachments disappear from view.
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                if (items[i] == null) {
                    itemList.clearSlot(i);
                    continue;
                }
                itemList.setItem(i, items[i].itemId, items[i].value, getCount(i), items[i].getColor(), MarkupText.create(items[i].name, 180, true));
            }
        }
    }

    private void clearForm() {
        // The target id, name and emailField are kept; only the attachments, coins, recipient text
        // and message are reset.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
        }
        refreshItems();
        amountField.setText("");
        recipientField.setText("");
        messageText = "";
        infoLabel.reset();
        // Rewires up and down into a ring: down goes recipientField, infoLabel, itemList,
        // amountField, emailField and back to recipientField.
        recipientField.upKey = emailField.index;
        recipientField.downKey = infoLabel.index;
        emailField.upKey = amountField.index;
        emailField.downKey = recipientField.index;
        infoLabel.upKey = recipientField.index;
        infoLabel.downKey = itemList.index;
        itemList.upKey = infoLabel.index;
        itemList.downKey = amountField.index;
        amountField.upKey = itemList.index;
        amountField.downKey = emailField.index;
    }
}
