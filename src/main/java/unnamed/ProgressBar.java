/*
 * Fill bar widget. setTotal and setProgress turn a value into fillWidth, a share of the inner
 * span; paint draws a background box, then the same box in the fill colour clipped to fillWidth,
 * then centred labels. Flag 0x20000 takes the span from the inner height, 0x10000 shows value and
 * "/total" labels, 0x80000 shows "value%", and 0x100000 adds 2 px to the background and moves the
 * fill down 2 px. Inner sizes subtract contentWidth on both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends UiComponent {
	private int fillWidth;
	private int progress;
	private int maxValue;
	private int innerWidth;
	private int innerHeight;
	/**
	 * Colours passed to WidgetPainter.drawBox for the background; setLayoutValues can replace
	 * them.
	 */
	private int[] barColors = { 0xA71400, 0xFFDDBE, 0xFF542C, 0xFA1D00 };
	private NumberLabel valueLabel;
	private NumberLabel totalLabel;
	private boolean showing = false;

	public ProgressBar(int x, int y, int w, int h) {
		super(0, 0, 0, -1);
		innerWidth = width - (contentWidth << 1);
		innerHeight = height - (contentWidth << 1);
		init();
		type = 7;
	}

	/** The layout loader sets the flags (0x10000 = "/total" label) and then calls this: the labels follow them. */
	public final void onResize() {
		init();
	}

	public final void init() {
		valueLabel = new NumberLabel(0, 0, 6, 0x080000, 0);
		if ((flags & 0x010000) != 0) {
			totalLabel = new NumberLabel(0, 0, 6, 0x080000, 0);
		}
		// The value label's height is taken off the inner height that serves as the vertical span.
		innerHeight -= valueLabel.height;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		innerWidth = this.width - (contentWidth << 1);
		innerHeight = this.height - (contentWidth << 1);
		setProgress(progress);
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	/**
	 * Replaces colours by position, skipping -1 and anything past the fourth, e.g. {-1, 0x000000}
	 * changes only the second colour.
	 */
	public final void setLayoutValues(int[] values) {
		for (int i = 0; i < values.length; i++) {
			if (i < barColors.length && values[i] != -1) {
				barColors[i] = values[i];
			}
		}
	}

	public final void setTotal(int total) {
		maxValue = total;
		if ((flags & 0x010000) != 0) {
			totalLabel.setText(new StringBuffer().append("/").append(maxValue).toString());
		}
	}

	/**
	 * fillWidth = progress * span / maxValue, e.g. 50 of 200 over a 100 px span gives 25. A value
	 * at or above maxValue fills the whole span, so with maxValue 0 any progress of 0 or more
	 * fills it, and a negative progress there gives 0.
	 */
	public final void setProgress(int progress) {
		this.progress = progress;
		int span = 0;
		if ((flags & 0x020000) != 0) {
			span = innerHeight;
		} else {
			span = innerWidth;
		}
		// When both label flags are set, 0x10000 wins and the value is shown without the percent
		// sign.
		if ((flags & 0x010000) != 0) {
			valueLabel.setText(new StringBuffer().append("").append(this.progress).toString());
		} else if ((flags & 0x080000) != 0) {
			valueLabel.setText(new StringBuffer().append(this.progress).append("%").toString());
		}
		if (maxValue <= this.progress) {
			fillWidth = span;
			return;
		}
		if (maxValue > 0) {
			fillWidth = progress * span / maxValue;
			return;
		}
		fillWidth = 0;
	}

	public final void paint(Graphics g) {
		final int x0 = posX;
		final int y0 = posY;
		int borderH = 0;
		int clipOffset = 0;
		if ((flags & 0x100000) != 0) {
			borderH = 2;
			clipOffset = 2;
		}
		WidgetPainter.drawBox(g, x0, y0, barColors, this.width, height + borderH, false);

		// The fill reuses the full box clipped to fillWidth, so the filled part keeps the box's
		// edges; a zero or negative width skips it.
		if (fillWidth > 0) {
			GraphicsUtil.setClipRect(g, x0, y0, fillWidth, height + clipOffset);
			Object unused = null;
			WidgetPainter.drawBox(g, x0, y0 + clipOffset, new int[] { align }, width, height, false);
			GraphicsUtil.resetClipAlt(g);
		}

		if ((flags & 0x010000) != 0) {
			// The value and total labels are centred together on the inner width, e.g. an inner
			// width of 100 with labels 20 and 30 px wide starts them 25 px in.
			int textX = x0 + (innerWidth - totalLabel.width - valueLabel.width) / 2;
			int textY = y0 + (height - valueLabel.height) / 2;
			valueLabel.setLocation(textX, textY, 0, 0);
			totalLabel.setLocation(textX + valueLabel.width, textY, 0, 0);
			valueLabel.paint(g);
			totalLabel.paint(g);
			return;
		}

		if ((flags & 0x080000) != 0) {
			int labelX = x0 + (innerWidth - valueLabel.width) / 2;
			int labelY = y0 + (height - valueLabel.height) / 2;
			valueLabel.setLocation(labelX, labelY, 0, 0);
			valueLabel.paint(g);
			return;
		}
	}

	public final void handleInput(int type, int keyCode, int x, int y) {
	}

	public final void dispose() {
		super.dispose();
		if (valueLabel != null) {
			valueLabel.dispose();
			valueLabel = null;
		}
		if (totalLabel != null) {
			totalLabel.dispose();
			totalLabel = null;
		}
	}
}
