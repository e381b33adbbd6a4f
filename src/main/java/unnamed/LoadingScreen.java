/*
 * Shows the account's roles in one view that switches between a role list and a character-creation
 * panel, chosen by the static state. state and users are static so showUsers and setState can
 * store them while the screen is closed; onEnter then fills the list and applies the state, and
 * setState refreshes the view only when the screen is open. The five look choices are kept in
 * looks, edited with left/right on the look rows, and sent together with the nickname when form 4
 * calls back through onCommand(String, int). The avatar preview is rebuilt lazily in paintOverlay
 * whenever the shown role or the looks change.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 5: the account's characters (10013, over the backdrop maps 10001/10002). State 0 lists them:
 * enter the game with one (-> 10011) or delete one (-> 10012 [long roleId]); state 1 makes a new one: its
 * looks are picked here and its nickname in form 4 (-> 10010 [Str name, byte class, face, hair, body, clothes]).
 */
public final class LoadingScreen extends BaseScreen implements CommandHandler {
	public static LoadingScreen instance;
	/**
	 * 0 shows the role list, 1 the creation panel.
	 */
	private static int state;
	private static UserRecord[] users;
	private final String[] lookNames = {"Môn phái", "Giới tính", "Kiểu tóc", "Màu sắc", "Y phục"};
	/**
	 * One value per row of lookList, in lookNames order; index 1 is the gender, 0 shown as male
	 * and any other value as female.
	 */
	private byte[] looks = new byte[5];
	private SelectionList roleList;
	private TextButton createButton;
	private SelectionList lookList;
	private TextLabel titleLabel;
	private Animator avatar;
	/**
	 * Role index whose avatar is built: -1 stands for the creation preview, and -2 matches no
	 * index, so the next paint rebuilds the avatar.
	 */
	private int avatarRole = -2;

	public static void setState(int newState) {
		state = newState;
		if (instance != null && instance.roleList != null) {
			instance.showState();
		}
	}

	public static void showUsers(int newState, UserRecord[] list) {
		users = list;
		setState(newState);
	}

	public final void onEnter() {
		// The children must be looked up before setUsers and showState, which both use them.
		this.roleList = (SelectionList) this.getChild(5003);
		this.createButton = (TextButton) this.getChild(5004);
		this.createButton.setText("Lập Nhân vật");
		this.lookList = (SelectionList) this.getChild(5005);
		this.titleLabel = (TextLabel) this.getChild(5006);
		this.setUsers(users);
		this.showState();
		super.onEnter();
	}

	/** Asks for the role list when the screen has none yet (after the quick log-in's reconnect). */
	public final void refresh() {
		super.refresh();
		// users is null when nothing has arrived yet or after the right button logged out.
		if (users == null) {
			PacketSender.sendLongAction(Globals.startTime);
		}
	}

	public final void setUsers(UserRecord[] list) {
		users = list;
		this.roleList.clearItems();
		for (int i = 0; users != null && i < users.length; i++) {
			this.roleList.appendText(users[i].nickname + "  Lv." + users[i].level);
		}

		this.avatarRole = -2;
	}

	private void showState() {
		if (state == 1) {
			this.titleLabel.setText("Lập Nhân vật");
			this.hideComponent(5003);
			this.hideComponent(5004);
			this.showComponent(5005);
			this.showLooks();
			this.focusComponent(5005);
		} else {
			this.titleLabel.setText("Chọn Nhân vật");
			this.hideComponent(5005);
			this.showComponent(5003);
			this.showComponent(5004);
			// With no roles the create button takes focus instead of the empty list.
			this.focusComponent(users != null && users.length > 0 ? 5003 : 5004);
		}

		this.avatarRole = -2;
	}

	private void showLooks() {
		// Saved because clearItems resets the selection when the rows are rebuilt.
		int selected = this.lookList.getSelectedIndex();
		this.lookList.clearItems();
		for (int i = 0; i < this.lookNames.length; i++) {
			// Other looks are shown 1-based over their count from UiConstants.statIndexes.
			String value = i == 1 ? (this.looks[1] == 0 ? "Nam" : "Nữ") : (this.looks[i] + 1) + "/" + UiConstants.statIndexes[i];
			this.lookList.appendText(this.lookNames[i] + ":  " + value);
		}

		this.lookList.setSelectedIndex(selected);
		this.avatarRole = -2;
	}

	private UserRecord selectedUser() {
		int index = this.roleList.getSelectedIndex();
		return users != null && index >= 0 && index < users.length ? users[index] : null;
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		if (state == 1 && (key == 15 || key == 16)) {
			int row = this.lookList.getSelectedIndex();
			int count = UiConstants.statIndexes[row];
			// Wraps both ways: right adds 1, left adds count-1; with a count of 4, left from 0
			// gives (0+3)%4 = 3.
			this.looks[row] = (byte) ((this.looks[row] + (key == 16 ? 1 : count - 1)) % count);
			this.showLooks();
			return;
		}

		super.handleInput(held, key, x, y);
	}

	protected final void paintOverlay(Graphics g) {
		// Creation uses -1, so switching state always differs from the cached index and forces a
		// rebuild.
		int role = state == 1 ? -1 : this.roleList.getSelectedIndex();
		if (role != this.avatarRole) {
			this.avatarRole = role;
			this.avatar = null;
			UserRecord user = this.selectedUser();
			if (state == 1) {
				this.avatar = GameScreen2.createItem(this.looks[0], this.looks[1], this.looks[2], this.looks[3], this.looks[4], (short) 7);
			} else if (user != null) {
				// The role's fields are passed in the same order as the look bytes used for
				// creation.
				this.avatar = GameScreen2.createItem((byte) user.score, (byte) user.kind, (byte) user.count, (byte) user.flags, (byte) user.status, (short) 7);
			}
		}

		if (this.avatar != null) {
			this.avatar.setPosition(this.posX + this.width * 3 / 4, this.posY + this.height * 2 / 3);
			this.avatar.drawRaw(g);
			this.avatar.advance();
		}
	}

	public final void onCommand(int command, UiComponent source) {
		if (source == this.leftButton || source == this.lookList && command == 1) {
			if (state == 1) {
				// The screen is set as the form's listener so the entered nickname comes back to
				// onCommand(String, int).
				GameScreen2.getInstance().netSender.setupForm((byte) 4);
				GameScreen2.getInstance().netSender.setListener(this);
			} else if (this.selectedUser() != null) {
				UiManager.showDialog(this, GameStrings.characterLoginActions);
			} else {
				setState(1);
			}
		} else if (source == this.rightButton) {
			if (state == 1) {
				setState(0);
			} else {
				// Clearing users makes refresh ask for the list again after the next log-in.
				users = null;
				PGUPMidlet.getMidlet().getSocket().disconnect(false);
				UiManager.getInstance().openScreen(2);
			}
		} else if (source == this.createButton) {
			setState(1);
		} else if (source == this.roleList && command == 1 && this.selectedUser() != null) {
			UiManager.showDialog(this, GameStrings.characterLoginActions);
		} else if (command == 4) {
			UserRecord user = this.selectedUser();
			String item = ((ListMenu) source).getSelectedItem();
			if (user == null) {
				return;
			}

			if (item.equals(GameStrings.characterLoginActions[0])) {
				GameScreen2.getInstance().sendTrade(user.playerId);
			} else if (item.equals(GameStrings.characterLoginActions[1])) {
				// The confirmation answers with command 40, handled below.
				UiManager.showChoiceDialog(this, "Bạn xác nhận xóa nhân vật " + user.nickname + "?", 40, (String[]) null);
			}
		} else if (command == 40) {
			UserRecord user = this.selectedUser();
			if (user != null) {
				Packet packet = new Packet(10012);
				packet.writeLong(user.playerId);
				PacketSender.send(packet);
				UiManager.getInstance().setValue((String) null, 10012);
			}
		}
	}

	/** The nickname from form 4: creates the character with the looks picked here. */
	public final void onCommand(String nickname, int arg) {
		Packet packet = new Packet(10010);
		packet.writeString(nickname);
		// Written in looks order after the name, as the creation packet expects.
		for (int i = 0; i < this.looks.length; i++) {
			packet.writeByte(this.looks[i]);
		}

		PacketSender.send(packet);
		UiManager.getInstance().setValue((String) null, 10010);
		// The list is requested again only while needsRefresh is false.
		if (!GameScreen2.getInstance().needsRefresh) {
			// 10010 only says "created": ask for the list again to show the new character
			PacketSender.sendLongAction(Globals.startTime);
		}
	}

	public final void dispose() {
		super.dispose();
		this.avatar = null;
		this.roleList = null;
		instance = null;
	}
}
