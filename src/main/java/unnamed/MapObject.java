/*
 * Holds one map scene object's position, packed type and layer, and draws its image at the screen
 * point that WorldMap gives for its position. The reported width and height are the frame size,
 * swapped when the type's transform bits exceed 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的一个场景物件. type 的低13位为图片 id (map/scene/id),
 * 高3位为图片的变换 (javax Sprite 的 TRANS_*, 大于3时宽高互换).
 * mode 为所在的层: 0 地面层 (画进地图缓冲), 1 中间层, 2 上层.
 */
public final class MapObject extends DisplayNode {
	public short type;
	public int index;
	public int mode;
	/** 地面层物件的绘制顺序 (先上后下, 先左后右), 同一物件在多个格子里时也相同 */
	public int sortKey;
	public SpriteImage image;
	/** 带动画的物件 */
	public Animator cursor;
	public MapObject nextInGrid;
	public MapObject prevInGrid;

	public MapObject(short posX, short posY, short type, byte layer) {
		this.posX = posX;
		this.posY = posY;
		this.type = type;
		this.mode = layer;
		this.flags = 5;
		// Puts the row above the column, so plain integer order sorts top-to-bottom, then
		// left-to-right: posX=5, posY=2 gives 0x20005 (131077), which sorts before any object on
		// row 3.
		this.sortKey = (posY << 16) | (posX & 0xFFFF);
	}

	public final int getWidth() {
		if (this.image == null) {
			return 0;
		}
		// Transforms above 3 turn the image a quarter, so a 16x32 frame reports a width of 32.
		return WorldMap.getTypeBits(this.type) > 3 ? this.image.getFrameHeight() : this.image.getFrameWidth();
	}

	public final int getHeight() {
		if (this.image == null) {
			return 0;
		}
		return WorldMap.getTypeBits(this.type) > 3 ? this.image.getFrameWidth() : this.image.getFrameHeight();
	}

	public final void paint(Graphics g) {
		this.draw(g, WorldMap.getInstance().toScreenX(this.posX), WorldMap.getInstance().toScreenY(this.posY));
	}

	/** 以 (x, y) 为左上角绘制图片 */
	final void draw(Graphics g, int x, int y) {
		// Draws nothing until both the sprite and its image are loaded. The anchor of 20 places
		// (x, y) at the top-left corner.
		if (this.image != null && this.image.getImage() != null) {
			this.image.drawRegion(g, 0, 0, this.image.getFrameWidth(), this.image.getFrameHeight(), x, y, 20,
					WorldMap.getTypeBits(this.type));
		}
	}
}
