/*
 * Collects an old, a new and a confirmation password from three input fields and submits them in a
 * 10444 packet. A 10442 packet first tells the screen whether an old password exists; if not, a
 * flag is cleared on the old field and up/down navigation skips it. Tapping a field opens a
 * numeric entry screen whose result comes back as action 8, is stored in passwords by the focused
 * field, and is shown as asterisks. The left button checks length and match before sending, and
 * the server's 10444 reply sends the screen to screen 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PasswordScreen extends BaseScreen {
	public static PasswordScreen instance;
	/**
	 * Index 0 is the old password, 1 the new, 2 the confirmation; these hold the real digits while
	 * the fields show only asterisks.
	 */
	private String[] passwords = { "", "", "" };
	private TextButton[] inputFields = new TextButton[3];
	/**
	 * Set from the 10442 packet; while false, the old password is neither checked nor sent.
	 */
	private boolean hasOldPassword;

	public final void onEnter() {
		// Field order matches passwords: old, new, confirm.
		this.inputFields[0] = ((TextButton) getChild(69008));
		this.inputFields[1] = ((TextButton) getChild(69012));
		this.inputFields[2] = ((TextButton) getChild(69011));
		for (int i = 0; i < this.inputFields.length; i++) {
			this.inputFields[i].setFocusIndex(0);
		}
		((ScrollableTextList) getChild(69006)).reset();
		((ScrollableTextList) getChild(69006))
				.addText("Lần đầu thêm khóa cần Thiết lập mật khẩu,sau này thêm khóa mặc định mật khẩu này,không cần Thiết lập lại mật khẩu.");

		((SegmentBar) getChild(69014)).setSegments(
				new String[] { "Mật khẩu là số từ 0-9,chiều dài 4-12 ký tự" }, null);

		super.onEnter();
	}

	public final void handleInput(int x, int y, int w, int h) {
		super.setLastKey(y);
		super.handleInput(x, y, w, h);
	}

	public final void paintOverlay(Graphics graphics) {
		super.paintOverlay(graphics);
	}

	public final void onCommand(int action, UiComponent component) {
		if (component == this.leftButton) {
			// The old password's length matters only when one exists; new and confirm always need
			// at least 4 characters.
			if (((this.hasOldPassword) && (this.passwords[0].length() < 4))
					|| (this.passwords[1].length() < 4)
					|| (this.passwords[2].length() < 4)) {
				UiManager.getInstance().showTextInfo(
						"Nhập mật khẩu không ít hơn 4 ký tự.");
				return;
			}
			if (!this.passwords[2].equals(this.passwords[1])) {
				UiManager.getInstance().showTextInfo(
						"Mật khẩu không đồng nhất.Mời nhập lại. ");
				return;
			}
			String oldPw = "";
			// Without an old password an empty string is sent in its place.
			if ((this.passwords[0] != null) && (this.hasOldPassword))
				oldPw = this.passwords[0];
			String newPw = this.passwords[1];
			Packet pk = new Packet(10444);
			pk.writeString(oldPw);
			pk.writeString(newPw);
			PacketSender.send(pk);
			UiManager.getInstance().setValue(null, 10444);
			return;
		}
		if (component == this.rightButton) {
			UiManager.getInstance().openScreen(20);
			return;
		}
		// The old field opens entry only when an old password exists.
		if (((component == this.inputFields[0]) && (this.hasOldPassword))
				|| (component == this.inputFields[1])
				|| (component == this.inputFields[2])) {
			// Entry is capped at 999999999999, the largest twelve-digit number, in line with the
			// 12-character limit.
			UiManager.getInstance().showMoneyScreen(this,
					"Mời nhập vào mật khẩu từ 4-12 ký tự.", 999999999999L, -1);
			return;
		}
		if (action == 8) {
			TextButton btn = (TextButton) component;
			String password = btn.text;
			if (password.length() < 4) {
				UiManager.getInstance().showTextInfo(
						"Nhập mật khẩu không ít hơn 4 ký tự.");
				return;
			}
			// The value goes into the slot of whichever field held focus when the entry returned.
			if (this.focusedComponent == this.inputFields[0]) {
				this.passwords[0] = password;
			} else if (this.focusedComponent == this.inputFields[1]) {
				this.passwords[1] = password;
			} else if (this.focusedComponent == this.inputFields[2]) {
				this.passwords[2] = password;
			}
			String pw = "";
			// Masks the field with one asterisk per character, so 1234 is shown as ****.
			for (int i = 0; i < password.length(); i++) {
				pw = pw + "*";
			}
			((TextButton) this.focusedComponent).setText(pw);
		}
	}

	public final boolean handlePacket(Packet pk) {
		switch (pk.type) {
		case 10442:
			this.hasOldPassword = pk.readBoolean();
			if (!this.hasOldPassword) {
				// No old password: clear the old field's 1024 flag, focus the new field and link
				// up/down between new and confirm so navigation never lands on the old field.
				this.inputFields[0].setFlag(1024, false);
				setFocus(this.inputFields[1]);
				this.inputFields[1].upKey = this.inputFields[2].index;
				this.inputFields[1].downKey = this.inputFields[2].index;
				this.inputFields[2].downKey = this.inputFields[1].index;
			}
			return true;
		case 10444:
			// Server acknowledgement of the change; leave exactly as if the right button had been
			// pressed.
			onCommand(0, this.rightButton);
			return true;
		}
		return false;
	}

	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
