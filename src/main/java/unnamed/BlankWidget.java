package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plain area with an optional caption (layout type 32). UiManager.readChild reads, after the common
 * header, UTF text and int flags (8 = the area is filled, 0x20000000 = flag 0x10000: the caption is
 * left-aligned instead of centred). The caption uses the bitmap font while it can render it.
 */
public final class BlankWidget extends UiComponent {
	public String text = "";
	public boolean renderText = true;
	public boolean visible;
	private int fillColor = 0xded9b9;

	public BlankWidget() {
		super(0, 0, 0, -1);
		this.type = 32;
	}

	public final void setLayoutValues(int[] values) {
		if (values.length > 1 && values[1] != -1) {
			this.fillColor = values[1];
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (this.visible) {
			g.setColor(this.fillColor);
			g.fillRect(this.posX, this.posY, this.width, this.height);
		}
		if (this.text == null || this.text.length() == 0) {
			return;
		}
		int textWidth = this.renderText ? GraphicsUtil.getFontHeight() * this.text.length() : this.font.stringWidth(this.text);
		int x = (this.flags & 0x10000) != 0 ? this.posX + this.contentWidth : this.posX + (this.width - textWidth) / 2;
		int y = this.posY + (this.height - (this.renderText ? GraphicsUtil.getFontHeight() : this.font.getHeight())) / 2;
		if (this.renderText && !GraphicsUtil.drawText(g, this.text, x, y, 0)) {
			this.renderText = false;
			x = (this.flags & 0x10000) != 0 ? x : this.posX + (this.width - this.font.stringWidth(this.text)) / 2;
			y = this.posY + (this.height - this.font.getHeight()) / 2;
		}
		if (!this.renderText) {
			if (this.tag > -1) {
				GraphicsUtil.drawOutlinedString(g, this.text, x, y, this.align, this.tag, 0);
			} else {
				GraphicsUtil.drawColoredString(g, this.text, x, y, this.align, 0);
			}
		}
	}
}
