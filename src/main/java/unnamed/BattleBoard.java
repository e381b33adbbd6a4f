package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Image box (layout type 5): a picture, a portrait frame, a hit area, or an arrow of the world view's
 * pull-out panels. Layout fields after the common header:
 * UTF image ("" none, all digits = icon id, else a ui/ image name), short frame, int transform
 * (0..7, the javax Sprite TRANS_ values). The image is drawn centred in the box; with no size
 * the box takes the image's size. Firing or tapping it sends onCommand(0, this).
 */
public final class BattleBoard extends UiComponent {
	private SpriteImage image;
	private int frame;
	public int layoutMode;       // transform the image is drawn with

	public BattleBoard(int layoutType) {
		super(0, 0, 0, layoutType);
		this.type = 5;
	}

	public final void setImage(SpriteImage image) {
		if (this.image != null && this.image != image) {
			GraphicsUtil.releaseCache(this.image);
		}
		this.image = image;
		if (image != null && (this.width < 1 || this.height < 1)) {
			this.width = image.getFrameWidth();
			this.height = image.getFrameHeight();
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (this.image != null) {
			int x = this.posX + (this.width - this.image.getFrameWidth()) / 2;
			int y = this.posY + (this.height - this.image.getFrameHeight()) / 2;
			this.image.drawFrame(g, this.frame, x, y, this.layoutMode);
		}
		this.paintFocus(g, this.width, this.height);
		this.drawFlash(g, this.posX, this.posY, this.width, this.height);
	}

	public final void handleInput(int held, int key, int x, int y) {
		if ((key == 17 || this.contains(x, y)) && this.listener != null) {
			this.listener.onCommand(0, this);
		}
	}

	public final void dispose() {
		GraphicsUtil.releaseCache(this.image);
		this.image = null;
		super.dispose();
	}

	public static UiComponent read(int id, byte type, DataInputStream in) throws IOException {
		BattleBoard board = new BattleBoard(-1);
		UiComponent.load(board, id, type, in);
		String name = in.readUTF();
		board.frame = in.readShort();
		board.layoutMode = in.readInt() & 7;
		if (name.length() > 0) {
			boolean numeric = true;
			for (int i = 0; i < name.length(); ++i) {
				if (!Character.isDigit(name.charAt(i))) {
					numeric = false;
					break;
				}
			}
			board.setImage(numeric ? SpriteImage.getIcon(Integer.parseInt(name)) : SpriteImage.acquire("ui/" + name));
		}
		board.onResize();
		return board;
	}
}
