package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 89: the master/apprentice ("sư đồ") group of the main menu. Its tabs are the group's server menu
 * entries (StringTable keys[0][6]); each tab runs its command, whose 10000 list is shown in overlay 22.
 * The soft keys go to that list, or back to the main menu when there is none.
 */
public final class InventoryScreen extends BaseScreen {
	private static InventoryScreen instance;
	private StringTable table;

	public static InventoryScreen getInstance() {
		if (instance == null) {
			instance = new InventoryScreen();
		}

		return instance;
	}

	public final void onEnter() {
		this.table = StringTable.getInstance();
		this.menu.setListener(this);
		super.onEnter();
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		InventoryScreen2.getInstance().paintSelection(g);
	}

	public final void onCommand(int command, UiComponent source) {
		if (command == 13) {
			int tab = this.menu.getSelectedIndex();
			if (tab < this.table.keys[0][6].length && !this.table.keys[0][6][tab].equals("")) {
				this.closeSubScreen();
				StringTable.handleCommand(this.table.keys[0][6][tab], tab);
			}
		} else if (source != null && source == this.leftButton) {
			if (this.getOverlay() != null) {
				this.getOverlay().handleInput(0, 18, -1, -1);
			}
		} else if (source != null && source == this.rightButton) {
			if (this.getOverlay() != null) {
				this.getOverlay().handleInput(0, 19, -1, -1);
			} else if (this.parent != null) {
				UiManager.getInstance().popScreen();
			} else {
				UiManager.getInstance().openScreen(20);
			}
		}
	}

	public final void dispose() {
		super.dispose();
		this.table = null;

		instance = null;
	}
}
