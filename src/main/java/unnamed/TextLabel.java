package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Text label (layout type 3). Layout fields after the common header:
 * UTF text (markup allowed: |NN colours, #icon@ images, ξ line breaks), int flags (the alignment
 * style bits 0x200000.. read by applyStyleFlags, 0x40 draws the focus frame).
 * Colours: align = text colour when the text has no colour tags, tag = outline colour (-1 none).
 */
public final class TextLabel extends UiComponent {
	public String text = "";
	private MarkupText markup;

	public TextLabel() {
		super(0, 0, 0, -1);
		this.type = 3;
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
		this.onResize();
	}

	public final void onResize() {
		if (this.markup != null) {
			this.markup.clear();
		}
		int inner = this.width - (this.contentWidth << 1);
		this.markup = MarkupText.create(this.text, inner > 0 ? inner : -1, true);
	}

	public final void paint(Graphics g) {
		super.paint(g);
		if (this.markup == null || this.text.length() == 0) {
			return;
		}
		int anchor = toAnchor(this.flags);
		int innerW = this.width - (this.contentWidth << 1);
		int innerH = this.height - (this.contentHeight << 1);
		int x = this.posX + this.contentWidth;
		int y = this.posY + this.contentHeight;
		if ((anchor & 1) != 0) {
			x += (innerW - this.markup.getMaxWidth()) / 2;
		} else if ((anchor & 8) != 0) {
			x += innerW - this.markup.getMaxWidth();
		}
		if ((anchor & 2) != 0) {
			y += (innerH - this.markup.getTotalHeight()) / 2;
		} else if ((anchor & 32) != 0) {
			y += innerH - this.markup.getTotalHeight();
		}
		int color = this.text.indexOf('|') < 0 ? this.align : -1;
		this.markup.draw(g, x, y, this.tag, color);
		this.paintFocus(g, this.width, this.height);
	}

	public final void dispose() {
		if (this.markup != null) {
			this.markup.clear();
			this.markup = null;
		}
		super.dispose();
	}

	public static UiComponent readFrom(int id, byte type, DataInputStream in) throws IOException {
		TextLabel label = new TextLabel();
		UiComponent.load(label, id, type, in);
		String text = in.readUTF();
		label.applyStyleFlags(in.readInt());
		label.setText(text);
		return label;
	}
}
