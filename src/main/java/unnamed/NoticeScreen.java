package unnamed;

/**
 * Screen 112, a stacked window: the notice box of UiManager.showMessage (2009 [Str text, bool autoClose]).
 * It closes on any key or touch, or by itself after a few seconds when autoClose is set.
 */
public final class NoticeScreen extends BaseScreen {
	public boolean autoClose;
	public TextLabel messageLabel;
	private Stopwatch timer = new Stopwatch();

	public final void onEnter() {
		this.messageLabel = (TextLabel) this.getChild(112003);
		this.timer.startTime = System.currentTimeMillis();
		super.onEnter();
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
		if (key != 0 || x > -1 && y > -1 || this.autoClose && this.timer.elapsedMillis() > 3000) {
			UiManager.removeScreen(this);
		}
	}

	public final void onCommand(int command, UiComponent source) {
	}

	public final void dispose() {
		super.dispose();
		this.messageLabel = null;
	}
}
