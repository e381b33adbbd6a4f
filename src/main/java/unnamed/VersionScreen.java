package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Screen 1: the first screen after loading. State 0 shows the version (GameCanvas.enter); a key, a touch
 * or a few seconds lead on to state 3, the title menu (LoginScreen's back button and the loading time-out
 * open it there directly): quick log-in, log in, register, game settings, about, exit.
 */
public final class VersionScreen extends BaseScreen {
	public static VersionScreen instance;
	private final String[] menuLabels = {"Đăng nhập nhanh", "đăng nhập game", "Đăng kí tài khoản", "Thiết lập game", "Về game", "Thoát game"};
	private TextButton[] menuButtons = new TextButton[6];
	private TextLabel versionLabel;
	private int state;
	private Stopwatch timer = new Stopwatch();

	public final void onEnter() {
		for (int i = 0; i < this.menuButtons.length; i++) {
			this.menuButtons[i] = (TextButton) this.getChild(1003 + i);
			this.menuButtons[i].setText(this.menuLabels[i]);
		}

		this.versionLabel = (TextLabel) this.getChild(1009);
		this.versionLabel.setText("Phiên bản " + GameScreen2.version);
		PGUPMidlet.getMidlet().getSocket().loadHostConfig();
		super.onEnter();
	}

	public final void setState(int state) {
		this.state = state;
		for (int i = 0; i < this.menuButtons.length; i++) {
			if (state == 0) {
				this.hideComponent(1003 + i);
			} else {
				this.showComponent(1003 + i);
			}
		}

		if (state == 0) {
			this.timer.startTime = System.currentTimeMillis();
		} else {
			this.focusComponent(1003);
		}
	}

	public final void handleInput(int held, int key, int x, int y) {
		super.setLastKey(key);
		if (this.state == 0) {
			if (key != 0 || x > -1 && y > -1 || this.timer.elapsedMillis() > 3000) {
				this.setState(3);
			}
			return;
		}

		super.handleInput(held, key, x, y);
	}

	protected final void paintOverlay(Graphics g) {
		if (this.state == 0) {
			String hint = "Phím bất kỳ để tiếp tục";
			GraphicsUtil.drawColoredString(g, hint, this.posX + (this.width - this.font.stringWidth(hint)) / 2, this.posY + this.height / 2, 16773856, 0);
		}
	}

	public final void onCommand(int command, UiComponent source) {
		if (this.state == 0 || source == null || source.index < 1003 || source.index > 1008) {
			return;
		}

		switch (source.index - 1003) {
		case 0:
			// quick log-in: the server makes a guest account and answers 2005 (PacketHandler), which stops the loading screen
			LoadingScreen.showUsers(0, null);
			PacketSender.send(new Packet(2005));
			GameCanvas.getInstance().startLoading();
			break;
		case 1:
			UiManager.getInstance().openScreen(2);
			break;
		case 2:
			GameScreen2.getInstance().netSender.setupForm((byte) 2);
			break;
		case 3:
			GameSetupScreen.getInstance().parent = this;
			UiManager.getInstance().openScreen(106);
			GameSetupScreen.getInstance().setState((byte) 0);
			break;
		case 4:
			GameSetupScreen.getInstance().parent = this;
			UiManager.getInstance().openScreen(106);
			GameSetupScreen.getInstance().setState((byte) 1);
			break;
		case 5:
			GameCanvas.requestExit();
			break;
		default:
			break;
		}
	}

	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
