/*
 * Singleton screen that shows chat messages kept by ChatManager, one channel per tab, and turns
 * menu picks on a message into server requests. onEnter registers the screen as ChatManager's
 * listener, sets up the tab bar and the list, and fills the list. dispose clears that listener and
 * the singleton, so the next getInstance builds a fresh screen. onCommand dispatches soft keys,
 * menu events and events 100 to 108; those events append the newest message of a channel through
 * fillList. A channel entry is found from the list selection counted back from the end of
 * channels[tab].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FriendScreen extends BaseScreen implements UiConstants {
	private static FriendScreen instance;

	private TextTabBar tabBar;
	private ScrollableTextList chatList;
	private ChatManager friendData;

	public static FriendScreen getInstance() {
		if (instance == null)
			instance = new FriendScreen();

		return instance;
	}

	private FriendScreen() {
	}

	public final void onEnter() {
		this.friendData = ChatManager.getInstance();
		// dispose sets this back to null, so the link lasts only while the screen is alive.
		this.friendData.listener = this;
		this.tabBar = (TextTabBar) getChild(71006);
		this.tabBar.setItems(categoryNames);
		this.tabBar.reset();
		this.tabBar.setFocusIndex(10987420);
		this.chatList = (ScrollableTextList) getChild(71007);
		this.chatList.reset();
		this.chatList.setFocusIndex(10987420);
		ScrollableTextList list = this.chatList;
		list.width = list.width;
		this.chatList.maxItems = 30;
		this.chatList.setFlag(262144, true);
		this.chatList.onResize();
		// Full rebuild for the tab that the reset left selected.
		this.fillList(true, 0);
		super.onEnter();
	}

	/**
	 * Either rebuilds the list from the whole channel of the selected tab or appends only that
	 * channel's last entry. Tab 8 sets the list tag to 3355443; every other tab sets it to -1.
	 */
	private void fillList(boolean rebuild, int changedTab) {
		int tab = this.tabBar.getSelectedIndex();
		if (tab == 8) {
			((ScrollableTextList) this.chatList).tag = 3355443;
		} else {
			((ScrollableTextList) this.chatList).tag = -1;
		}

		if (rebuild) {
			this.chatList.reset();

			int count = this.friendData.channels[tab].size;
			for (int i = 0; i < count; ++i) {
				TaggedValue entry = (TaggedValue) this.friendData.channels[tab].get(i);
				String prefix = ChatManager.buildTag(entry, 1);
				this.chatList.addText("" + prefix + entry.label);
			}

			this.chatList.resetSelection();
			this.chatList.refreshScrollbar();
		} else {
			// Only append when the message belongs to the visible tab
			if (tab != 0 && changedTab != tab || tab == 0 && changedTab == 8) {
				return;
			}

			if (this.friendData.channels[tab].size > 0) {
				TaggedValue entry = (TaggedValue) this.friendData.channels[tab].last();
				String prefix = ChatManager.buildTag(entry, 1);
				// The prefix must end in two digits, which become the code given to rewriteTag. A
				// prefix ending in "07" gives code 7; anything else makes parseInt throw.
				String codeText = prefix.substring(prefix.length() - 2, prefix.length());
				int code = Integer.parseInt(codeText);
				this.chatList.addText("" + prefix + ChatManager.rewriteTag(entry.label, code));
			}
		}

	}

	public final void onCommand(int event, UiComponent source) {
		// With menu index 1, the overlay receives key 18 instead of the action menu opening; the
		// right key below likewise sends key 19 instead of popping the screen.
		if (source == this.leftButton) {
			if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() != 1) {
				this.showActions();
			} else if (this.getOverlay() != null) {
				this.getOverlay().handleInput(0, 18, -1, -1);
			}
		} else {
			int index;
			if (source == this.rightButton) {
				if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() != 1) {
					UiManager.getInstance().popScreen();
				} else if (this.getOverlay() != null) {
					this.getOverlay().handleInput(0, 19, -1, -1);
				}
			} else {
				TaggedValue entry;
				byte tab;
				ObjectList channel;
				if (event == 13) {
					// A tab switch rebuilds the list unless a type-37 screen is on top.
					if (source.index == 71006) {
						if (!UiManager.getInstance().isTopScreenType37()) {
							this.fillList(true, 0);
						}

						return;
					}

					// Menu index 2 requests a refresh and leaves for screen 20. Index 1 shows its
					// tab and sends recent chat. Any other index shows its tab, rebuilds the list
					// and focuses it.
					int mode = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
					if (mode == 2) {
						ChatManager.getInstance();
						ChatManager.requestRefresh();
						UiManager.getInstance().openScreen(20);
					} else {
						this.showTab(mode);
						if (mode != 1) {
							this.fillList(true, 0);
							this.focusComponent(71007);
						} else {
							GameScreen2.getInstance();
							GameScreen2.sendRecentChat();
						}
					}

				} else if (event == 4) {
					ListMenu menu = (ListMenu) source;
					String selectedItem = menu.getSelectedItem();
					if ((tab = (byte) this.tabBar.getSelectedIndex()) != 8) {
						// The selection maps to a position counted from the end. With size 5,
						// selection 0 gives entry 4 and selection 4 gives entry 0; a negative
						// result is clamped to 0.
						index = this.friendData.channels[tab].size - this.chatList.getSelectedIndex() - 1;
						if (index < 0) {
							index = 0;
						}

						channel = this.friendData.channels[tab];
						if (channel.size <= 0) {
							entry = null;
						} else {
							entry = (TaggedValue) this.friendData.channels[tab].get(index);
						}

						// Each branch matches the picked menu label, handles it and returns.
						if (selectedItem.equals("Đưa tin")) {
							this.friendData.sendAction(tab, null, 0L);
							return;
						}

						if (selectedItem.equals("Kiểm tra")) {
							UiManager.getInstance();
							// An open type-107 screen takes priority: its entry id is sent and the
							// screen is removed.
							if (UiManager.findType107Screen() != null) {
								UiManager.getInstance();
								ChatEntry chatEntry = (ChatEntry) UiManager.findType107Screen();
								PacketSender.sendIdRequest(chatEntry.getEntryId());
								UiManager.getInstance();
								UiManager.removeScreen(chatEntry);
								return;
							}

							MarkupText selected;
							if ((selected = this.chatList.getSelectedItem()) == null) {
								return;
							}

							// Without IS data, the first PS value is parsed as a long and sent
							// together with the entry's timestamp. With IS data, its first value
							// is sent through the flagged variant instead.
							if (selected.getIsData() == null) {
								if (selected.getPsData() != null) {
									String linkId = selected.getPsData()[0];
									long objectId = Long.parseLong(linkId);
									PacketSender.sendLongPairNoReply(objectId, entry.timestamp);
								}

								return;
							}

							PacketSender.sendLongPairWithFlag(entry.timestamp, Long.parseLong(selected.getIsData()[0]));
							return;
						}

						if (selectedItem.equals("Chat")) {
							// Refuses with a notice when there is no entry, its timestamp is not
							// positive, its kind is 8, its timestamp equals the player id, or bit
							// 65536 of SaveData.coins is set.
							if (entry == null) {
								UiManager.getInstance().showTextInfo("Không có đối tượng chat!");
								return;
							}

							if (entry.timestamp <= 0L) {
								UiManager.getInstance().showTextInfo("không thể Gửi tin tức cho Hệ Thống!");
								return;
							}

							if (entry.kind == 8) {
								UiManager.getInstance().showTextInfo("không thể Chat với Hệ Thống!");
								return;
							}

							if (entry.timestamp == Globals.player.id) {
								UiManager.getInstance().showTextInfo("không thể Chat với mình!");
								return;
							}

							if ((SaveData.coins & 65536L) != 0L) {
								UiManager.getInstance().showTextInfo("đã che Chat!");
								return;
							}

							// Strip the chat prefixes to get the sender's name
							String senderName = entry.label;
							// The trimmed name goes to sendAction with action 6. The label is cut
							// before the first "nói:" marker, and then the leading "Ngươi đối với"
							// text is dropped when present.
							if (senderName.indexOf("nói:") != -1) {
								senderName = senderName.substring(0, senderName.indexOf("nói:"));
							}

							if (senderName.indexOf("Ngươi đối với") != -1) {
								senderName = senderName.substring("Ngươi đối với".length(), senderName.length());
							}

							this.friendData.sendAction((byte) 6, senderName, entry.timestamp);
							return;
						}

						if (selectedItem.equals("Kiểm tra người chơi") && entry != null) {
							PacketSender.sendCommand(new StringBuffer().append(GameStrings.mailTitle).append("&")
									.append(6).append(entry.timestamp).toString());
							return;
						}

						if (selectedItem.equals("Mời tổ đội")) {
							if (entry == null) {
								UiManager.getInstance().showTextInfo("không có đối tượng!");
								return;
							}

							if (entry.timestamp == Globals.player.id) {
								return;
							}

							// Packets 10120 and 10183 both carry a zero byte followed by the
							// entry's timestamp as a long.
							Packet packet = new Packet(10120);
							packet.writeByte((byte) 0);
							packet.writeLong(entry.timestamp);
							PacketSender.send(packet);
							return;
						}

						if (selectedItem.equals("Thêm hảo hữu")) {
							if (entry == null) {
								UiManager.getInstance().showTextInfo("không có đối tượng!");
								return;
							}

							if (Globals.player.id == entry.timestamp) {
								UiManager.getInstance().showTextInfo("không thể thêm mình thành hảo hữu!");
								return;
							}

							PacketSender.sendCommand(new StringBuffer().append(GameStrings.privateChannelTitle)
									.append("&").append(6).append(entry.timestamp).toString());
							return;
						}

						if (selectedItem.equals("thêm vào blacklist")) {
							if (entry == null) {
								UiManager.getInstance().showTextInfo("không có đối tượng!");
								return;
							}

							if (Globals.player.id == entry.timestamp) {
								UiManager.getInstance().showTextInfo("không thể thêm mình vào Blacklist!!");
								return;
							}

							Packet packet = new Packet(10183);
							packet.writeByte((byte) 0);
							packet.writeLong(entry.timestamp);
							PacketSender.send(packet);
							return;
						}

						if (selectedItem.equals(GameStrings.addCheckActions[0])) {
							UiManager.getInstance();
							if (UiManager.findType107Screen() != null) {
								UiManager.getInstance();
								ChatEntry chatEntry;
								(chatEntry = (ChatEntry) UiManager.findType107Screen()).close();
								UiManager.getInstance();
								UiManager.removeScreen(chatEntry);
							}
						}
					}

				} else if (event >= 100 && event <= 108) {
					// Events 100 to 108 name channels 0 to 8 by offset, so event 103 appends for
					// channel 3.
					this.fillList(false, event - 100);
				} else if (event == 5) {
					index = this.friendData.channels[this.tabBar.getSelectedIndex()].size
							- this.chatList.getSelectedIndex() - 1;
					if (index < 0) {
						index = 0;
					}
					channel = this.friendData.channels[this.tabBar.getSelectedIndex()];
					if (channel.size <= 0) {
						entry = null;
					} else {
						entry = (TaggedValue) this.friendData.channels[this.tabBar.getSelectedIndex()].get(index);
					}
					// The action menu opens only for entries whose timestamp is positive.
					if (entry != null && entry.timestamp > 0L) {
						this.showActions();
					}

				} else if (event == 25) {
					UiManager.showDialog(this, GameStrings.addCheckActions);
				} else if (event == 27) {
					UiManager.getInstance();
					InventoryState inventory;
					// Acts only while a type-36 inventory screen is open. The picked item is
					// applied and that screen is flagged to close.
					if ((inventory = (InventoryState) UiManager.findType36Screen()) != null) {
						ItemList itemList = (ItemList) source;
						long itemId = itemList.getSelectedId();
						Item item;
						if ((item = inventory.findItemById(itemId)) == null) {
							return;
						}

						this.applyItem(item);
						inventory.closeRequested = true;
					}
				}
			}
		}
	}

	private void showActions() {
		// No menu opens when a type-37 screen is on top or tab 8 is selected. Tabs 0 to 7 each use
		// their own entry of playerContextMenus.
		if (UiManager.getInstance().isTopScreenType37()) {
			return;
		} else {
			if ((byte) this.tabBar.getSelectedIndex() == 8) {
				return;
			} else {
				int tab = this.tabBar.getSelectedIndex();
				switch (tab) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					UiManager.showDialog(this, GameStrings.playerContextMenus[tab]);
					return;
				case 8:
					UiManager.showDialog(this, GameStrings.playerContextMenus[7]);
				default:
				}
			}
		}
	}

	public final void handleInput(int x, int y, int width, int height) {
		// On menu index 0, keys 15 and 16 go to the tab bar. The list selection and scrollbar are
		// reset, but this method does not refill the list itself.
		if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 0 && (y == 15 || y == 16)) {
			this.tabBar.handleInput(x, y, -1, -1);
			this.chatList.resetSelection();
			this.chatList.refreshScrollbar();
		} else {
			super.setLastKey(y);
			super.handleInput(x, y, width, height);
		}

	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	public final void dispose() {
		super.dispose();
		instance = null;
		if (this.friendData != null) {
			this.friendData.listener = null;
		}

	}

	static {
		new MarkupText();
	}
}
