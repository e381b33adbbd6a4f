package unnamed;

/**
 * Screen 10: the plain screen that holds a server list (10000 script list, overlay 22) when no other screen
 * is open (ScriptEntry.showEntries); its header shows the list's title. The soft keys go to the list.
 */
public final class StatusScreen extends BaseScreen {
	public static StatusScreen instance;

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.leftButton) {
			if (this.getOverlay() != null) {
				this.getOverlay().handleInput(0, 18, -1, -1);
			}
		} else if (source == this.rightButton) {
			if (this.getOverlay() != null) {
				this.getOverlay().handleInput(0, 19, -1, -1);
			} else {
				UiManager.getInstance().openScreen(20);
			}
		}
	}

	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
