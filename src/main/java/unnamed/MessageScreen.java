package unnamed;

/**
 * Screen 86, a stacked window: the info window that the "check" replies open (item, skill, pet, guild,
 * achievement, plot and privilege info: 10112 10224 10236 10263 10275 10277 10302 10343 10466 10504 10713
 * 10725 10738), each [Str title, Str text]. Either soft key closes it.
 */
public final class MessageScreen extends BaseScreen {
	public static MessageScreen instance;
	private ScrollableTextList textList;

	public final void onEnter() {
		this.textList = (ScrollableTextList) this.getChild(86003);
		super.onEnter();
		this.setFocus(this.textList);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.leftButton || source == this.rightButton) {
			UiManager.removeScreen(this);
		}
	}

	public final boolean handlePacket(Packet packet) {
		this.setOptions(new String[]{packet.readString()});
		this.textList.reset();
		this.textList.addText(packet.readString());
		return true;
	}

	public final void dispose() {
		super.dispose();
		this.textList = null;
		instance = null;
	}
}
