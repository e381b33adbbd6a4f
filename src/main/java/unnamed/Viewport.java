/*
 * Holds the off-screen tile buffer for a world map. Tiles and ground objects are drawn into it at
 * world coordinates taken modulo the buffer size, and blit copies regions of the buffer to the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * WorldMap 的地图缓冲. 缓冲比屏幕多两列两行格子, 世界坐标按缓冲大小取模存放 (环绕),
 * 卷动时只重画新露出的格子, 再分块 (blit) 复制到屏幕.
 */
final class Viewport {
	static int tileWidth;
	static int tileHeight;
	WorldMap owner;
	int width;
	int height;
	int bufferWidth;
	int bufferHeight;
	Image buffer;
	Graphics bufferGraphics;
	boolean dirty;
	int firstCol;
	int firstRow;
	int lastCol;
	int lastRow;

	/** 把第 c0..c1 列, r0..r1 行的格子画进缓冲 */
	final void drawTiles(Graphics g, int c0, int r0, int c1, int r1) {
		for (int row = r0; row <= r1; ++row) {
			for (int col = c0; col <= c1; ++col) {
				// The position wraps within the buffer: with tileWidth 16 and bufferWidth 256,
				// column 18 lands at 288 % 256 = 32.
				int x = col * tileWidth % this.bufferWidth;
				int y = row * tileHeight % this.bufferHeight;
				g.setClip(x, y, tileWidth, tileHeight);
				g.setColor(0);
				g.fillRect(x, y, tileWidth, tileHeight);
				this.owner.paintTileSprites(g, x, y, row, col);
			}
		}
		g.setClip(0, 0, this.bufferWidth, this.bufferHeight);
	}

	/**
	 * 把 populateGrid 选出的地面物件中落在世界区域 (x0, y0)-(x1, y1) 所在格子里的部分画进缓冲.
	 * 区域跨过缓冲边界时分块裁剪.
	 */
	final void drawObjects(Graphics g, int x0, int y0, int x1, int y1, int bufW, int bufH) {
		// The end is pushed one tile past x1 and y1, so objects in the last tile are included.
		int endX = x1 + tileWidth;
		int endY = y1 + tileHeight;
		for (int top = y0; top < endY;) {
			// originY is the buffer-size multiple at or below top. With bufH 240 and top 500 it is
			// 480, and the strip runs to the smaller of endY and 720.
			int originY = top - top % bufH;
			int bottom = Math.min(endY, originY + bufH);
			for (int left = x0; left < endX;) {
				int originX = left - left % bufW;
				int right = Math.min(endX, originX + bufW);
				// The clip is in buffer coordinates, so each strip is drawn only inside its
				// wrapped part of the buffer.
				g.setClip(left - originX, top - originY, right - left, bottom - top);
				for (MapObject obj = this.owner.getSelectedObject(); obj != null; obj = obj.nextInGrid) {
					if (obj.posX < right && obj.posX + obj.getWidth() > left && obj.posY < bottom
							&& obj.posY + obj.getHeight() > top) {
						obj.draw(g, obj.posX - originX, obj.posY - originY);
					}
				}
				left = right;
			}
			top = bottom;
		}
		g.setClip(0, 0, this.bufferWidth, this.bufferHeight);
	}

	/** 把缓冲中 (srcX, srcY) 起 w x h 的区域画到屏幕 (dstX, dstY) */
	final void blit(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		if (w > 0 && h > 0) {
			// Transform 0 copies without rotation, and anchor 20 places the top-left corner at the
			// destination.
			g.drawRegion(this.buffer, srcX, srcY, w, h, 0, dstX, dstY, 20);
		}
	}
}
