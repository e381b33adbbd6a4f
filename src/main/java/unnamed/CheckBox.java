/*
 * Check box with a label. The label comes from the first entry of setOptions. onResize fills in
 * any width or height the layout left unset, and paint draws the square box, a tick when selected,
 * and the label. Firing or tapping the box toggles it and notifies the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Check box with a label (layout type 31). UiManager.readChild reads, after the common header,
 * UTF label and int flags (8 = checked). Firing or tapping it toggles it and sends onCommand(0, this).
 */
public final class CheckBox extends UiComponent {
	private String label = "";
	private boolean selected;

	public CheckBox() {
		super(0, 0, 0, -1);
		this.type = 31;
	}

	public final void setOptions(String[] options) {
		this.label = options != null && options.length > 0 && options[0] != null ? options[0] : "";
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	private int boxSize() {
		// The box uses the height minus vertical padding and a 2-pixel margin, capped at the font
		// height. For example, height 30, contentHeight 4 and font height 20 give 30-8-2=20. A
		// result of zero or less falls back to the font height.
		int size = this.height - (this.contentHeight << 1) - 2;
		int max = UiConstants.fontHeight;
		return size > max || size <= 0 ? max : size;
	}

	public final void onResize() {
		// Only a size below 1 is computed. Width is box, a 4-pixel gap, the label width, and
		// padding on both sides.
		if (this.width < 1) {
			this.width = this.boxSize() + 4 + this.font.stringWidth(this.label) + (this.contentWidth << 1);
		}
		if (this.height < 1) {
			this.height = UiConstants.fontHeight + 2 + (this.contentHeight << 1);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		int box = this.boxSize();
		int x = this.posX + this.contentWidth;
		int y = this.posY + (this.height - box) / 2;
		g.setColor(WidgetPainter.palette[13]);
		g.fillRect(x, y, box, box);
		g.setColor(WidgetPainter.palette[1]);
		g.drawRect(x, y, box - 1, box - 1);
		if (this.selected) {
			// The tick is two lines: from the left middle down to near the bottom centre, then up
			// to the top-right corner.
			g.drawLine(x + 2, y + box / 2, x + box / 2 - 1, y + box - 3);
			g.drawLine(x + box / 2 - 1, y + box - 3, x + box - 3, y + 2);
		}
		int ty = this.posY + (this.height - this.font.getHeight()) / 2;
		if (this.tag > -1) {
			GraphicsUtil.drawOutlinedString(g, this.label, x + box + 4, ty, this.align, this.tag, 0);
		} else {
			GraphicsUtil.drawColoredString(g, this.label, x + box + 4, ty, this.align, 0);
		}
		this.paintFocus(g, this.width, this.height);
	}

	public final void handleInput(int held, int key, int x, int y) {
		// The state flips before onCommand is called, so the listener sees the new value.
		if (key == 17 || this.contains(x, y)) {
			this.selected = !this.selected;
			if (this.listener != null) {
				this.listener.onCommand(0, this);
			}
		}
	}
}
