/*
 * Shows a server-supplied list of priced entries and sends the chosen entry's price back. A 10085
 * packet fills prices and the list rows together, so a row's index in the list box is also its
 * index into prices. The confirm command (action 1 or the left button) reads the selected index
 * and sends a 10085 request carrying that price, while the right button opens screen 20.
 * handlePacket draws on the list box bound in onEnter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListScreen extends BaseScreen {
	public static ListScreen instance;
	private ListBox list;
	/**
	 * Price for each row, filled by the same packet as the list rows, so entry i belongs to row i.
	 */
	private long[] prices;

	public final void onEnter() {
		this.list = ((ListBox) getChild(102003));
		super.onEnter();
	}

	public final void handleInput(int x, int y, int w, int h) {
		super.setLastKey(y);
		super.handleInput(x, y, w, h);
	}

	public final void paintOverlay(Graphics g) {
		super.paintOverlay(g);
	}

	public final void onCommand(int action, UiComponent comp) {
		if (action == 1) {
			sendPurchase();
			return;
		}
		if (comp == this.leftButton) {
			sendPurchase();
			return;
		}
		if (comp == this.rightButton)
			UiManager.getInstance().openScreen(20);
	}

	private void sendPurchase() {
		// An empty list sends nothing.
		if (this.list.getItemAt(0) != null) {
			// The selected row index picks its price; the request is a 10085 packet holding a zero
			// byte followed by that price.
			long price = this.prices[this.list.getSelectedIndex()];
			int idx = 0;
			Packet pk = new Packet(10085);
			pk.writeByte((byte) 0);
			pk.writeLong(price);
			PacketSender.send(pk);
		}
	}

	public final boolean handlePacket(Packet data) {
		switch (data.type) {
		case 10085:
			// Packet layout is an entry count byte, then for each entry a long price and a
			// description string.
			int len = data.readByte();
			this.prices = (new long[len]);
			TextLineList[] menu = new TextLineList[len];
			int i = 0;
			for (int iLen = len; i < iLen; i++) {
				this.prices[i] = data.readLong();
				String desc = data.readString();
				// Descriptions are split into lines on ξ; each row is 30 pixels narrower than the
				// list and one font height tall per line, so three lines give a row three font
				// heights tall.
				String[] descLines = WidgetPainter
						.splitString(desc, "ξ");
				menu[i] = new TextLineList(this.list.width - 30,
						UiConstants.fontHeight * descLines.length, 0, -1);
				menu[i].setLines(descLines);
			}
			// Old rows are cleared only after every entry has been read, so the list is replaced
			// in one step.
			this.list.clearItems();
			i = 0;
			for (int iLen = menu.length; i < iLen; i++) {
				this.list.addItem(menu[i]);
			}
			showComponent(102003);
		}

		// Returns false even after handling a 10085 packet.
		return false;
	}

	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
