package unnamed;

/**
 * Screen 74: nothing in the client opens it, only a server menu command (L:74) can; what it held is not
 * known, so it shows its layout alone. The right soft key goes back to the world view.
 */
public final class ColorSettingsScreen extends BaseScreen {
	public static ColorSettingsScreen instance;

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.rightButton) {
			UiManager.getInstance().openScreen(20);
		}
	}

	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
