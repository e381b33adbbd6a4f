/*
 * Shows a row of seven option buttons on a drawn panel and turns each press into a game action.
 * onEnter must run before input or paint, because it looks up the buttons and sizes the panel from
 * their positions. A touch outside the panel opens screen 20, and onCommand maps each button to a
 * packet send or a local setting change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends BaseScreen {
	private TextButton[] items = new TextButton[7];
	private int panelWidth;
	private int panelHeight;
	public static OptionsMenu instance;

	@Override
	public final void onEnter() {
		for (int i = 0; i < this.items.length; ++i) {
			// Buttons are found by the consecutive child indices 110006 to 110012, the same range
			// onCommand checks.
			this.items[i] = (TextButton) this.getChild(110006 + i);
		}

		// Assumes evenly spaced buttons: one button width plus the gap between the first two,
		// times seven; e.g. width 30 and a 4 px gap give 34*7=238.
		this.panelWidth = (this.items[0].width + (this.items[1].posX - (this.items[0].posX + this.items[0].width))) * this.items.length;
		this.panelHeight = this.items[0].height + 10;
		super.onEnter();
	}

	@Override
	public final void handleInput(int tag, int index, int x, int y) {
		// Coordinates of -1 stand for key input, so the left and top tests skip them; a touch more
		// than 5 px outside the row opens screen 20 and is then passed on as a blank event.
		if (x > this.items[6].posX + this.items[6].width + 5 || y > this.items[0].posY + this.items[0].height + 5 || x < this.items[0].posX - 5 && x > -1 || y < this.items[0].posY - 5 && y > -1) {
			UiManager.getInstance().openScreen(20);
			x = -1;
			y = -1;
			tag = 0;
			index = 0;
		}

		super.setLastKey(index);
		super.handleInput(tag, index, x, y);
	}

	@Override
	public final void paint(Graphics g) {
		WidgetPainter.drawPanel(g, this.items[0].posX - 5, this.items[0].posY - 5, this.panelWidth, this.panelHeight);
		super.paint(g);
	}

	@Override
	public final void onCommand(int code, UiComponent source) {
		if (source.index >= 110006 && source.index <= 110012) {
			switch (source.index - 110006) {
			case 0:
				PacketSender.sendFlagByte(false, (byte) 1);
				break;
			case 1:
				PacketSender.sendFlagByte(false, (byte) 2);
				break;
			case 2:
				PacketSender.sendFlagByte(true, (byte) 1);
				break;
			case 3:
				PacketSender.sendFlagByte(true, (byte) 2);
				break;
			case 4:
				// Toggles between 0 and 1; any other stored value is written back unchanged.
				byte curSetting = GameScreen2.getInstance().gameData.otherFlags[0];
				if (curSetting == 0) {
					curSetting = 1;
				} else if (curSetting == 1) {
					curSetting = 0;
				}

				GameScreen2.getInstance().gameData.otherFlags[0] = curSetting;
				GameScreen2.getInstance().gameData.saveSettings();
				GameScreen2.getInstance().loadShowPlayersSetting();
				UiManager.getInstance().openScreen(20);
				break;
			case 5:
				PacketSender.sendEmptyRequestC();
				UiManager.getInstance().openScreen(20);
				break;
			case 6:
				PacketSender.send(new Packet(10474));
				UiManager.getInstance().openScreen(20);
			}

		}
	}

	@Override
	public final void dispose() {
		super.dispose();
		instance = null;
	}
}
