package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 104, a stacked window: another player's info, the reply to "inspect" (S:510017&6id):
 * 10017 [long playerId, Str name, byte class, byte face, byte hair, byte body, byte clothes, Str text].
 * The left soft key whispers to the player, the right one closes the window.
 */
public final class DebugScreen extends BaseScreen {
	public static DebugScreen instance;
	private ScrollableTextList textList;
	private Animator avatar;
	private long playerId;
	private String playerName = "";

	public final void onEnter() {
		this.textList = (ScrollableTextList) this.getChild(104003);
		super.onEnter();
		this.setFocus(this.textList);
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(held, key, x, y);
	}

	protected final void paintOverlay(Graphics g) {
		if (this.avatar != null) {
			this.avatar.setPosition(this.textList.posX - 40, this.textList.posY + 70);
			this.avatar.drawRaw(g);
			this.avatar.advance();
		}
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.leftButton) {
			UiManager.removeScreen(this);
			ChatManager.getInstance().sendAction((byte) 6, this.playerName, this.playerId);
		} else if (source == this.rightButton) {
			UiManager.removeScreen(this);
		}
	}

	public final boolean handlePacket(Packet packet) {
		this.playerId = packet.readLong();
		this.playerName = packet.readString();
		byte classId = packet.readByte();
		byte face = packet.readByte();
		byte hair = packet.readByte();
		byte body = packet.readByte();
		byte clothes = packet.readByte();
		this.avatar = GameScreen2.createItem(classId, face, hair, body, clothes, (short) 7);
		this.setOptions(new String[]{this.playerName});
		this.textList.reset();
		this.textList.addText(packet.readString());
		return true;
	}

	public final void dispose() {
		super.dispose();
		this.textList = null;
		this.avatar = null;
		instance = null;
	}
}
