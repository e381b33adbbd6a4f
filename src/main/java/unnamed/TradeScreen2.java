/*
 * Keeps one page of goods at a time. handlePacket rebuilds the goods list and the prices and
 * details arrays from each page packet, and showDetail reads all three by the grid's selected
 * index. onEnter must run before any packet or command arrives, because it looks up the child
 * components by id and sends menu commands to this screen. A menu choice (command 4) acts on the
 * selected good, and the count screen's answer (command 41) sends the purchase. The paging buttons
 * ask for the neighbouring page of the current section.
 */
package unnamed;

/**
 * Screen 35: the mall (main menu page 2, item 0). Its tabs are the server menu entries keys[1][0]; a tab's
 * command brings one page of its goods, as does paging (-> 10269 [byte section, byte page]):
 * 10267 / 10269 [byte section, byte page, byte pages, byte n {short itemId, short icon, Str name, byte quality,
 * int price, Str desc}]. A good is bought with "S:510268&7<itemId>&1<qty>", checked with 10263 [short itemId]
 * (window 86); "Nạp" asks for the recharge screen (S:511145).
 */
public final class TradeScreen2 extends BaseScreen {
	private static TradeScreen2 instance;
	private StringTable table;
	private ItemList goodsGrid;
	private ScrollableTextList detailText;
	private TextLabel pageLabel;
	private TextLabel priceLabel;
	private TextButton prevButton;
	private TextButton nextButton;
	/**
	 * Goods, prices and details are parallel: entry i of each describes the good in grid cell i.
	 */
	private ObjectList goods = new ObjectList();
	private int[] prices = new int[0];
	private String[] details = new String[0];
	/**
	 * Section, page and page count come from the last page packet; paging requests are built from
	 * them.
	 */
	private byte section;
	private byte page;
	private byte pages;

	public static TradeScreen2 getInstance() {
		if (instance == null) {
			instance = new TradeScreen2();
		}

		return instance;
	}

	public final void onEnter() {
		this.table = StringTable.getInstance();
		this.menu.setListener(this);
		this.goodsGrid = (ItemList) this.getChild(35006);
		this.detailText = (ScrollableTextList) this.getChild(35007);
		this.pageLabel = (TextLabel) this.getChild(35008);
		this.prevButton = (TextButton) this.getChild(35009);
		this.nextButton = (TextButton) this.getChild(35010);
		this.priceLabel = (TextLabel) this.getChild(35011);
		super.onEnter();
		this.setFocus(this.goodsGrid);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	/**
	 * Returns null when nothing valid is selected, such as index -1 or any index on an empty page.
	 */
	private Item getSelectedGood() {
		int index = this.goodsGrid.selectedIndex;
		return index >= 0 && index < this.goods.size ? (Item) this.goods.get(index) : null;
	}

	private void showDetail() {
		this.detailText.reset();
		int index = this.goodsGrid.selectedIndex;
		Item good = this.getSelectedGood();
		if (good != null) {
			this.detailText.addText(this.details[index]);
			this.priceLabel.setText("Giá: " + this.prices[index]);
		} else {
			this.priceLabel.setText("");
		}
	}

	public final void onCommand(int command, UiComponent source) {
		// A tab command sends the selected tab's server key; an index past the key list, or a
		// blank key, sends nothing.
		if (command == 13) {
			int tab = this.menu.getSelectedIndex();
			if (tab < this.table.keys[1][0].length && !this.table.keys[1][0][tab].equals("")) {
				StringTable.handleCommand(this.table.keys[1][0][tab], tab);
			}
		} else if (command == 4) {
			Item good = this.getSelectedGood();
			String option = ((ListMenu) source).getSelectedItem();
			// Recharge is tested before the null-good check, so it works even on an empty page.
			if (option.equals(GameStrings.buyCheckRechargeActions[2])) {
				PacketSender.sendCommand(ScriptEntry.encodeSet(11145));
			} else if (good == null) {
				return;
			} else if (option.equals(GameStrings.buyCheckRechargeActions[0])) {
				// The count screen allows up to 99 and answers with command 41, carrying the
				// chosen number as its button text.
				UiManager.showCountScreen(this, "Mua:" + good.name, 99, 41);
			} else if (option.equals(GameStrings.buyCheckRechargeActions[1])) {
				Packet packet = new Packet(10263);
				packet.writeShort((short) good.itemId);
				PacketSender.send(packet);
				UiManager.getInstance().setValue((String) null, 10263);
			}
		} else if (command == 41) {
			Item good = this.getSelectedGood();
			// The quantity comes from the button text, and parseInt throws if that text is not a
			// number.
			int quantity = Integer.parseInt(((TextButton) source).text);
			if (good != null && quantity > 0) {
				// For example, itemId 305 and quantity 3 give encodeSet(10268) + "&7305&13",
				// because each digit prefix is joined directly to its value.
				PacketSender.sendCommand(ScriptEntry.encodeSet(10268) + "&" + 7 + good.itemId + "&" + 1 + quantity);
			}
		} else if (source == null) {
			// Returns when there is no source, before any comparison with the components.
			return;
		} else if (source == this.leftButton || source == this.goodsGrid && command == 2) {
			UiManager.showDialog(this, GameStrings.buyCheckRechargeActions);
		} else if (source == this.rightButton) {
			UiManager.getInstance().openScreen(20);
		} else if (source == this.goodsGrid && command == 21) {
			this.showDetail();
		} else if (source == this.prevButton) {
			// On page 0 nothing is sent.
			if (this.page > 0) {
				PacketSender.sendByteState(this.section, (byte) (this.page - 1));
			}
		} else if (source == this.nextButton) {
			// With pages 3 and page 2, 2 + 1 is not below 3, so the last page sends nothing.
			if (this.page + 1 < this.pages) {
				PacketSender.sendByteState(this.section, (byte) (this.page + 1));
			}
		}
	}

	public final boolean handlePacket(Packet packet) {
		this.section = packet.readByte();
		this.page = packet.readByte();
		this.pages = packet.readByte();
		// Raising the count to at least 1 keeps the label at "1/1" rather than "1/0" when the
		// server sends no pages.
		if (this.pages < 1) {
			this.pages = 1;
		}

		this.pageLabel.setText((this.page + 1) + "/" + this.pages);
		byte count = packet.readByte();
		// The previous page is dropped wholesale, so selection indexes always refer to this
		// packet's entries.
		this.goods.clear();
		this.prices = new int[count];
		this.details = new String[count];
		this.goodsGrid.clearItems();
		this.goodsGrid.setCapacity(count);
		for (int i = 0; i < count; i++) {
			short itemId = packet.readShort();
			short icon = packet.readShort();
			String name = packet.readString();
			byte quality = packet.readByte();
			this.prices[i] = packet.readInt();
			this.details[i] = packet.readString();
			Item good = new Item((long) itemId, (byte) 0, icon, (byte) 1, name, quality, (byte) 0, (byte) 0, false, false);
			this.goods.add(good);
			// Each name is laid out to a width of 180 for its grid cell.
			this.goodsGrid.setItem(i, good.itemId, good.value, 0, good.getColor(), MarkupText.create(name, 180, true));
		}

		// Selection returns to the first good. On an empty page getSelectedGood then finds
		// nothing, and showDetail clears the price.
		this.goodsGrid.setSelectedIndex(0);
		this.showDetail();
		return true;
	}

	public final void dispose() {
		super.dispose();
		this.table = null;

		this.goods.clear();
		instance = null;
	}
}
