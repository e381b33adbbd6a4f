/*
 * Scrolls one line of markup text from right to left across the component's bounds, either a set
 * number of times or without end. start parses the message and arms the scroll. paint both draws
 * the text and advances it, so the text moves only while paint is being called. stop and dispose
 * release the text and end scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText extends UiComponent {

    private MarkupText text;
    private int scrollOffset;
    private long lastScrollTime;
    public boolean scrolling = false;
    private int repeatLimit = 1;
    private int loopCount = 0;
    private int textWidth;

    public ScrollingText(int x, int y, int width, int height) {
        // The width and height arguments are ignored; the base class gets 0 and -1.
        super(x, y, 0, -1);
        this.type = 11;
    }

    public final void start(String message, int repeatLimit) {
        this.scrollOffset = 0;
        // A repeatLimit of -1 scrolls forever; otherwise scrolling ends after that many passes.
        this.repeatLimit = repeatLimit;
        this.loopCount = 0;
        this.scrolling = true;
        this.lastScrollTime = System.currentTimeMillis();
        // The MarkupText is reused across start calls and is created again only after stop or
        // dispose has cleared it.
        if (this.text == null) {
            this.text = new MarkupText();
        }

        this.text.parseMarkup(message, -1, true);
        this.textWidth = this.text.getTextWidth();
    }

    public final void dispose() {
        super.dispose();
        if (this.text != null) {
            this.text.clear();
            this.scrolling = false;
            this.text = null;
        }

    }

    public final void stop() {
        if (this.text != null) {
            this.text.clear();
            this.scrolling = false;
            this.text = null;
        }

    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (this.scrolling) {
            // Centers one font line vertically: (height - font height) >> 1.
            int textY = this.posY + (this.height - this.font.getHeight() >> 1);
            // At offset 0 the text starts at the right edge. With width 200, posX 0 and text width
            // 100, it leaves the left edge once the offset passes 300. That happens at 304, after
            // 38 steps of 8, about 1.1 s.
            int textX = this.posX + this.width - this.scrollOffset;
            GraphicsUtil.setClipRect(g, this.posX, this.posY, this.width, this.height);
            this.text.draw(g, textX, textY, -1, this.tag);
            // Text has scrolled fully past the left edge: restart the loop
            if (textX + this.textWidth < this.posX) {
                this.scrollOffset = 0;
                ++this.loopCount;
                if (this.loopCount >= this.repeatLimit && this.repeatLimit != -1) {
                    this.scrolling = false;
                }
            }

            // Moves 8 pixels every 30 ms. When a paint comes late, the overshoot is carried over:
            // an elapsed time of 45 stores now - 15, so the next step is due 15 ms later.
            long elapsed = System.currentTimeMillis() - this.lastScrollTime;
            if (elapsed >= 30L && this.scrolling) {
                this.scrollOffset += 8;
                this.lastScrollTime = System.currentTimeMillis() + (30L - elapsed);
            }

            GraphicsUtil.resetClipAlt(g);
        }

    }
}
