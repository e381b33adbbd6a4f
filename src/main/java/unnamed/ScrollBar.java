package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scroll bar of a list. Flag 131072 (0x20000): vertical, the bar covers the list area and draws its arrows
 * and track along the right edge. Flag 65536 (0x10000): horizontal (tab bars), the arrows sit just left of
 * its start and at its right end. It is drawn only while the content is longer than the view.
 */
public final class ScrollBar extends UiComponent {
	private static final int ARROW = 10;
	public int offset;      // scrolled distance
	private int total;      // length of the content
	private int visible;    // length of the view

	public ScrollBar(int width, int height, int flags) {
		super(width, height, flags, -1);
	}

	private boolean isVertical() {
		return (this.flags & 65536) == 0;
	}

	public final void setRange(int total, int visible) {
		this.total = total;
		this.visible = visible;
		this.setValue(1, this.offset);
	}

	public final void setValue(int part, int value) {
		int max = this.total - this.visible;
		if (value > max) {
			value = max;
		}
		if (value < 0) {
			value = 0;
		}
		this.offset = value;
	}

	private int arrowX(boolean next) {
		if (this.isVertical()) {
			return this.posX + this.width - ARROW;
		}
		return next ? this.posX + this.width - ARROW : this.posX - ARROW;
	}

	private int arrowY(boolean next) {
		if (this.isVertical()) {
			return next ? this.posY + this.height - ARROW : this.posY;
		}
		return this.posY + (this.height - ARROW) / 2;
	}

	public final boolean hitPrevArrow(int px, int py) {
		return this.total > this.visible && GraphicsUtil.isInside(px, py, this.arrowX(false) - 2, this.arrowY(false) - 2, ARROW + 4, ARROW + 4);
	}

	public final boolean hitNextArrow(int px, int py) {
		return this.total > this.visible && GraphicsUtil.isInside(px, py, this.arrowX(true) - 2, this.arrowY(true) - 2, ARROW + 4, ARROW + 4);
	}

	public final void paint(Graphics g) {
		if (this.total <= this.visible || this.visible <= 0) {
			return;
		}
		int px = this.arrowX(false);
		int py = this.arrowY(false);
		int nx = this.arrowX(true);
		int ny = this.arrowY(true);
		if (this.isVertical()) {
			int trackY = py + ARROW + 1;
			int trackH = ny - 1 - trackY;
			if (trackH > 0) {
				g.setColor(WidgetPainter.palette[1]);
				g.fillRect(px + 3, trackY, ARROW - 6, trackH);
				int thumbH = trackH * this.visible / this.total;
				if (thumbH < 4) {
					thumbH = 4;
				}
				int thumbY = trackY + (trackH - thumbH) * this.offset / (this.total - this.visible);
				g.setColor(WidgetPainter.palette[13]);
				g.fillRect(px + 2, thumbY, ARROW - 4, thumbH);
			}
			g.setColor(WidgetPainter.palette[13]);
			g.fillTriangle(px + ARROW / 2, py, px, py + ARROW - 1, px + ARROW - 1, py + ARROW - 1);
			g.fillTriangle(nx, ny, nx + ARROW - 1, ny, nx + ARROW / 2, ny + ARROW - 1);
		} else {
			g.setColor(WidgetPainter.palette[13]);
			g.fillTriangle(px, py + ARROW / 2, px + ARROW - 1, py, px + ARROW - 1, py + ARROW - 1);
			g.fillTriangle(nx, ny, nx + ARROW - 1, ny + ARROW / 2, nx, ny + ARROW - 1);
		}
		if (this.isVertical()) {
			this.drawFlash(g, px, this.posY, ARROW, this.height);
		}
	}
}
