/*
 * Bordered panel component with an optional caption tab drawn just above its top edge. The
 * constructor loads five border images and a tab image, which paint tiles around the bounds.
 * filled selects between a tiled-edge style using images 0 to 2 and a corner-and-edge style using
 * images 3 and 4, and both styles fill the interior with colors[0]. setLayoutValues overrides the
 * colours, and dispose releases every loaded image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextFrame extends UiComponent {
	/**
	 * Images 0 to 2 serve the filled style and 3 to 4 the other; they are loaded from icon ids 945
	 * to 985 in steps of 10.
	 */
	private SpriteImage[] borderImages = new SpriteImage[5];
	
	public String text;
	
	/**
	 * Default background colour plus two palette entries; setLayoutValues can replace any of the
	 * three.
	 */
	private int[] colors;
	
	private SpriteImage icon;
	
	/**
	 * Caption placement: 17 or 3 centres the tab, 24 right-aligns it, and any other value
	 * left-aligns it.
	 */
	public int alignment;
	public boolean filled;

	public TextFrame() {
		super(0, 0, 0, -1);
		
		this.colors = new int[] {
			0xded9b9,
			WidgetPainter.palette[4],
			WidgetPainter.palette[5]		
		};

		this.filled = true;

		this.text = "";

		for (int i = 0; i < this.borderImages.length; i++) {
			this.borderImages[i] = SpriteImage.getIcon(945 + i * 0xa);
		}
		
		this.icon = SpriteImage.getIcon(995);

		this.type = 0x1e;
	}

	public final void setLayoutValues(int[] values) {
		for (int i = 0; i < values.length; i++) {
			// A -1 entry keeps the current colour, and entries past the third are ignored; for
			// example {-1, 0xff0000} changes only colors[1].
			if (i < this.colors.length && values[i] != -1) {
				this.colors[i] = values[i];
			}
		}
	}

	/**
	 * Chooses which border style paint draws.
	 */
	public final void setSelected(boolean filled) {
		this.filled = filled;
	}

	public final void dispose() {
		super.dispose();

		for (int i = 0; i < this.borderImages.length; i++) {
			GraphicsUtil.releaseCache(this.borderImages[i]);

			this.borderImages[i] = null;
		}

		// The tab icon is released too, after the border images.
		GraphicsUtil.releaseCache(this.icon);
		
		this.borderImages = null;
		this.icon = null;
	}

	public final void paint(Graphics gfx) {
		// A null or empty caption draws no tab.
		if (this.text != null && !this.text.equals("")) {
			// The tab is as wide as the text plus one icon frame, which leaves half a frame of
			// padding on each side of the text.
			int textWidth = this.font.stringWidth(this.text) + this.icon.getFrameWidth();

			// se calcula el tamaño total del texto en el popup.

			if (alignment != 17 && alignment != 3) {
				if (alignment == 24) {
					WidgetPainter.drawRepeatedRow(gfx, icon, this.posX + width - textWidth, this.posY - icon.getFrameHeight(), textWidth);

					// A non-negative tag draws outlined text using that value; otherwise plain
					// coloured text is drawn.
					if (tag > -1) {
						// Text y is shifted by half the difference between font height and icon
						// height, centring the text vertically on the tab.
						GraphicsUtil.drawOutlinedString(gfx, text, this.posX + width - textWidth + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, this.tag, 0);
					} else {
						GraphicsUtil.drawColoredString(gfx, text, this.posX + width - textWidth + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, 0);
					}
				} else {
					WidgetPainter.drawRepeatedRow(gfx, icon, this.posX, this.posY - icon.getFrameHeight(), textWidth);

					if (tag > -1) {
						GraphicsUtil.drawOutlinedString(gfx, text, this.posX + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, this.tag, 0);
					} else {
						GraphicsUtil.drawColoredString(gfx, text, this.posX + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, 0);
					}
				}
			} else {
				// Centred example: a width of 200 and a textWidth of 80 start the tab at posX +
				// 60.
				WidgetPainter.drawRepeatedRow(gfx, icon, this.posX + (width - textWidth) / 2, this.posY - icon.getFrameHeight(), textWidth);

				if (tag > -1) {
					GraphicsUtil.drawOutlinedString(gfx, text, this.posX + (width - textWidth) / 2 + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, this.tag, 0);
				} else {
					GraphicsUtil.drawColoredString(gfx, text, this.posX + (width - textWidth) / 2 + icon.getFrameWidth() / 2, this.posY - icon.getFrameHeight() - (font.getHeight() - icon.getFrameHeight()) / 2, this.align, 0);
				}
			}
		} 

		if (this.filled) {
			WidgetPainter.drawRepeatedRow(gfx, this.borderImages[0], this.posX, this.posY, this.width);
			WidgetPainter.drawRepeatedRow(gfx, this.borderImages[2], this.posX, this.posY + this.height - this.borderImages[1].getFrameHeight(), this.width);
			WidgetPainter.drawRow(gfx, this.borderImages[1], this.posX, this.posY + this.borderImages[0].getFrameHeight(), this.height - this.borderImages[0].getFrameHeight() - this.borderImages[1].getFrameHeight(), 0);
			// The right edge repeats image 1 with transform flag 2.
			WidgetPainter.drawRow(gfx, this.borderImages[1], this.posX + this.width - this.borderImages[1].getFrameWidth(), this.posY + this.borderImages[0].getFrameHeight(), this.height - this.borderImages[0].getFrameHeight() - this.borderImages[1].getFrameHeight(), 0 + 2);

			int fillWidth = this.width - this.borderImages[0].getFrameWidth() - this.borderImages[1].getFrameHeight();
			int fillHeight = this.height - this.borderImages[0].getFrameHeight() - this.borderImages[1].getFrameHeight();

			// the background is only filled when the frame is larger than its borders
			if (fillWidth >= 0 && fillHeight >= 0) {
				gfx.setColor(this.colors[0]);

				gfx.fillRect(this.borderImages[0].getFrameWidth() + this.posX, this.borderImages[0].getFrameHeight() + this.posY, fillWidth, fillHeight);
			}
		} else {
			// The corners reuse one image with transforms 1, 0, 3 and 2 for top-left, bottom-left,
			// top-right and bottom-right.
			this.borderImages[3].drawFrame(gfx, 0, this.posX, this.posY, 1);
			this.borderImages[3].drawFrame(gfx, 0, this.posX, this.posY + this.height - this.borderImages[3].getFrameHeight(), 0);
			this.borderImages[3].drawFrame(gfx, 0, this.posX + this.width - this.borderImages[3].getFrameWidth(), this.posY, 3);
			this.borderImages[3].drawFrame(gfx, 0, this.posX + this.width - this.borderImages[3].getFrameWidth(), this.posY + this.height - this.borderImages[3].getFrameHeight(), 2);

			// Side edges span the height left between the top and bottom corners.
			WidgetPainter.drawRow(gfx, this.borderImages[4], this.posX, this.posY + this.borderImages[3].getFrameHeight(), this.height - this.borderImages[3].getFrameHeight() * 2, 0);
			WidgetPainter.drawRow(gfx, this.borderImages[4], this.posX + this.width - this.borderImages[4].getFrameWidth(), this.posY + this.borderImages[3].getFrameHeight(), this.height - this.borderImages[3].getFrameHeight() * 2, 2);

			WidgetPainter.drawColumn(gfx, this.borderImages[4], this.posX + this.borderImages[3].getFrameWidth(), this.posY, (this.width - this.borderImages[3].getFrameWidth() * 2), 5);
			WidgetPainter.drawColumn(gfx, this.borderImages[4], this.posX + this.borderImages[3].getFrameWidth(), this.posY + this.height - this.borderImages[3].getFrameHeight(), (this.width - this.borderImages[3].getFrameWidth() * 2), 6);

			int fillWidth = this.width - this.borderImages[3].getFrameWidth() * 2;
			int fillHeight = this.height - this.borderImages[3].getFrameHeight() * 2;

			// A frame smaller than two corners gets borders but no background.
			if (fillWidth < 0 || fillHeight < 0) {
				return;
			}

			gfx.setColor(this.colors[0]);

			gfx.fillRect(this.borderImages[3].getFrameWidth() + this.posX, this.borderImages[3].getFrameHeight() + this.posY, fillWidth, fillHeight);
		}
	}
}
