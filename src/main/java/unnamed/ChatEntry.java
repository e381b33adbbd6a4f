package unnamed;

/**
 * Screen 107, a stacked window: the pop-up list of the player's pets (11129, UiManager.showListScreen) from
 * which the chat form inserts a pet link. Choosing a row tells the listener (command 25), which asks "add"
 * (close: the link goes into the chat text) or "check" (getEntryId -> 10101).
 */
public final class ChatEntry extends BaseScreen {
	public ObjectList entries;
	public SelectionList list;

	public final void onEnter() {
		this.list = (SelectionList) this.getChild(107003);
		super.onEnter();
		this.setFocus(this.list);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.leftButton || source == this.list && command == 1) {
			if (this.listener != null && this.getEntry() != null) {
				this.listener.onCommand(25, this);
			}
		} else if (source == this.rightButton || source == this.list && command == 29) {
			UiManager.removeScreen(this);
		}
	}

	private PetData getEntry() {
		int index = this.list.getSelectedIndex();
		return this.entries != null && index >= 0 && index < this.entries.size ? (PetData) this.entries.get(index) : null;
	}

	/** The id of the chosen pet, 0 if none. */
	public final long getEntryId() {
		PetData entry = this.getEntry();
		return entry != null ? entry.id : 0L;
	}

	/** Puts a link to the chosen pet into the chat text and brings the chat form back. */
	public final void close() {
		PetData entry = this.getEntry();
		GameFormScreen form = GameScreen2.getInstance().netSender;
		if (entry != null) {
			form.insertPlaceholder(MarkupText.psTag(entry.name, "" + entry.id));
		}

		if (form.form != null) {
			GameCanvas.setCurrent2(form.form);
		}
	}

	public final void dispose() {
		super.dispose();
		this.entries = null;
		this.list = null;
	}
}
