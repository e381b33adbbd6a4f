/*
 * Draws the static text in current as a panel centred on a given point. The text is wrapped at 540
 * pixels, the panel is sized from the lines, and nothing is drawn while current is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 屏幕中央的提示气泡: current 为显示的文字, null 时不显示 */
public final class BubbleOverlay {
	public static String current;
	private static BubbleOverlay instance;

	public static BubbleOverlay getInstance() {
		if (instance == null) {
			instance = new BubbleOverlay();
		}
		return instance;
	}

	/** 以 (cx, cy) 为中心绘制气泡 */
	public final void paint(Graphics g, int cx, int cy) {
		if (current == null) {
			return;
		}
		String[] lines = GraphicsUtil.wrapText(current, 540);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, UiConstants.smallFont.stringWidth(lines[i]));
		}
		// Adds 10 pixels of padding on each side and 6 above and below. For example, two lines at
		// most 100 pixels wide with font height 20 give a 120 by 52 panel.
		width += 20;
		int height = lines.length * UiConstants.fontHeight + 12;
		int x = cx - width / 2;
		int y = cy - height / 2;
		WidgetPainter.drawPanel(g, x, y, width, height);
		for (int i = 0; i < lines.length; i++) {
			// Anchor 17 is HCENTER|TOP, so each line is centred on cx.
			GraphicsUtil.drawOutlinedString(g, lines[i], cx, y + 6 + i * UiConstants.fontHeight,
					UiConstants.colors[2], UiConstants.colors[1], 17);
		}
	}
}
