/*
 * Button widget that paints an optional background icon, a focus overlay, a centred badge, a
 * centred text label and an optional count number, then a flash effect. When no size is set, it is
 * taken from the first available image frame in the constructor, setIcons, setOverlay and
 * onResize, which setText calls. Flag bits choose how the icon is drawn: tiled as a row, drawn as
 * a strip, as a side-by-side pair, or as one frame. Text uses a glyph renderer while the dirty
 * flag is set and falls back to the component font once that renderer fails. A point inside the
 * bounds, or event type 17, sends action 0 to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文本按钮控件
 */
public final class TextButton extends UiComponent {
    public SpriteImage icon;       // 背景图标/边框
    private SpriteImage badge;     // 前景徽章
    private SpriteImage overlay;   // 焦点覆盖图
    public String text;
    public int alignment; // 0=居中 1=左移 2=右移
    /**
     * Number drawn beside the text; -1 hides it.
     */
    public int count;
    private NumberLabel countLabel;
    public int frame;
    public int iconAnchor;
    public int badgeAnchor;
    /**
     * Set to 26 by reserveSpace; alignment 1 or 2 moves the text by half of it, 13 px.
     */
    private int textShift;
    public TextButton(SpriteImage bg, SpriteImage fg) {
        super(0, 0, 0, 0xffffffff);
        this.alignment = 0;
        this.text = "";
        this.count = -1;
        // Size comes from the background frame, else the badge frame, minus twice the content
        // inset on each axis; an 80 px frame with an inset of 4 gives 72.
        if (bg != null && (this.width < 1 || this.height < 1)) {
            this.width = bg.getFrameWidth() - (this.contentWidth << 1);
            this.height = bg.getFrameHeight() - (this.contentHeight << 1);
        } else if (fg != null && (this.width < 1 || this.height < 1)) {
            this.width = fg.getFrameWidth() - (this.contentWidth << 1);
            this.height = fg.getFrameHeight() - (this.contentHeight << 1);
        }
        this.icon = bg;
        this.badge = fg;
        this.type = 2;
    }

    public TextButton(String text, int x, int y, int w, int h) {
        super(0, 0, 0, 0xffffffff);
        this.alignment = 0;
        this.text = "";
        this.count = -1;
        this.text = text;
        this.type = 2;
        this.posX = x;
        this.posY = y;
        this.width = w;
        this.height = h;
        setFlag(1, true);
    }

    private boolean isIconFit() {
        if ((this.flags & 0x00010000) != 0) {
            return true;
        }
        return false;
    }

    private boolean isIconScaled() {
        if ((this.flags & 0x00040000) != 0) {
            return true;
        }
        return false;
    }

    public final void dispose() {
        super.dispose();
        SpriteImage bg = this.icon;
        GraphicsUtil.releaseCache(bg);
        SpriteImage fg = this.badge;
        GraphicsUtil.releaseCache(fg);
        SpriteImage ol = this.overlay;
        GraphicsUtil.releaseCache(ol);
        this.icon = null;
        this.badge = null;
        this.overlay = null;
        this.text = null;
    }

    public final void setIcons(SpriteImage bg, SpriteImage fg) {
        this.icon = bg;
        this.badge = fg;
        if (this.icon != null) {
            // Fit and scaled icons are drawn across the button's width, so only a plain icon sets
            // the size, and here the full frame size is used without removing the inset.
            if (!isIconFit() && !isIconScaled() && (this.width < 1 || this.height < 1)) {
                this.width = this.icon.getFrameWidth();
                this.height = this.icon.getFrameHeight();
            }
        } else if (fg != null && (this.width < 1 || this.height < 1)) {
            this.width = this.badge.getFrameWidth();
            this.height = this.badge.getFrameHeight();
        }
    }

    public final void setOverlay(SpriteImage overlay) {
        this.overlay = overlay;
        // With no icon and no size yet, the overlay sets the size, so a null overlay is only
        // accepted when an icon exists or a size is already set.
        if (this.icon == null && (this.width < 1 || this.height < 1)) {
            this.width = this.overlay.getFrameWidth() - (this.contentWidth << 1);
            this.height = this.overlay.getFrameHeight() - (this.contentHeight << 1);
        }
    }

    protected final void paintContent(Graphics g, int canvasIdx, int selectedItem) {
        this.paintFocus(g, this.width, this.height);
        int startX = this.posX + this.contentWidth;
        int startY = this.posY + this.contentHeight;
        int innerWidth = this.width - (this.contentWidth << 1);
        int innerHeight = this.height - (this.contentHeight << 1);
        SpriteImage bg;
        if (this.icon == null) {
            if (this.focused && this.overlay != null) {
                // Without an icon the overlay is drawn only while focused, centred across the
                // inner width from posX and over the full height.
                int ox = this.posX + (innerWidth - this.overlay.getFrameWidth()) / 2;
                int oy = this.posY + (this.height - this.overlay.getFrameHeight()) / 2;
                this.overlay.drawFrame(g, this.frame, ox, oy, this.iconAnchor);
            }
        } else if (this.isIconFit()) {
            bg = this.icon;
            if (this.focused && this.overlay != null) {
                bg = this.overlay;
            }
            WidgetPainter.drawRepeatedRow(g, bg, this.posX, this.posY, innerWidth);
        } else {
            // Bit 0x20000 draws the frame twice side by side, the second copy one frame width to
            // the right and drawn with argument 2.
            if ((this.flags & 0x00020000) != 0) {
                this.icon.drawFrame(g, this.frame, this.posX, this.posY, 0);
                this.icon.drawFrame(g, this.frame, this.posX + this.icon.getFrameWidth(), this.posY, 2);
            } else if (this.isIconScaled()) {
                WidgetPainter.drawHorizontalStrip(g, this.icon, this.posX, this.posY, innerWidth, 0);
            } else {
                if (this.icon != null) {
                    this.icon.drawFrame(g, this.frame, this.posX, this.posY, this.iconAnchor);
                }
                if (this.focused && this.overlay != null) {
                    // The overlay is centred on the icon frame so it lines up with the icon
                    // whatever the button size.
                    int ox = this.posX + ((this.icon == null ? innerWidth : this.icon.getFrameWidth()) - this.overlay.getFrameWidth()) / 2;
                    int oy = this.posY + ((this.icon == null ? this.height : this.icon.getFrameHeight()) - this.overlay.getFrameHeight()) / 2;
                    this.overlay.drawFrame(g, this.frame, ox, oy, this.iconAnchor);
                }
            }
        }
        if (this.badge != null) {
            int bx = startX + (innerWidth - this.badge.getFrameWidth()) / 2;
            // Badge is centred horizontally in the inner area and vertically on the icon height,
            // or the button height when there is no icon; it always uses frame 0.
            int by = startY + ((this.icon == null ? this.height : this.icon.getFrameHeight()) - this.badge.getFrameHeight()) / 2;
            this.badge.drawFrame(g, 0, bx, by, this.badgeAnchor);
        }
        if (this.text != null) {
            // While dirty, text width is estimated as font height times character count and height
            // as 14; with an inner width of 100 and 40 px of text, startX moves right by 30.
            startX += (innerWidth - (this.dirty ? GraphicsUtil.getFontHeight() * this.text.length() : this.font.stringWidth(this.text))) / 2;
            startY += (innerHeight - (this.dirty ? 14 : this.font.getHeight())) / 2;
            if (this.alignment == 1) {
                startX -= this.textShift >> 1;
            } else if (this.alignment == 2) {
                startX += this.textShift >> 1;
            }
        }
        if (this.text != null) {
            if (this.tag != -1) {
                // If the glyph renderer fails, dirty is cleared and the same call falls through to
                // the font drawing below, so later paints skip the renderer.
                if (this.dirty && !GraphicsUtil.drawText(g, this.text, startX, startY, 0)) {
                    this.dirty = false;
                }
                if (!this.dirty) {
                    GraphicsUtil.drawOutlinedString(g, this.text, startX, startY, this.align, this.tag, 0);
                }
            } else {
                if (this.dirty && !GraphicsUtil.drawText(g, this.text, startX, startY, 0)) {
                    this.dirty = false;
                }
                if (!this.dirty) {
                    GraphicsUtil.drawColoredString(g, this.text, startX, startY, this.align, 0);
                }
            }
        }
        if (this.count != -1) {
            this.countLabel.setText(new StringBuffer().append("").append(this.count).toString());
            NumberLabel cl = this.countLabel;
            // Places the count label so its bottom-right corner meets the text's top-left point.
            cl.setLocation(startX - cl.width, startY - this.countLabel.height, 0, 0);
            this.countLabel.paint(g);
        }
        this.drawFlash(g, this.posX, this.posY, this.width, this.height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        this.paintContent(g, 0, -1);
    }

    public final void setBadge(SpriteImage fg) {
        // The old badge's cached image is released before the new one is stored.
        if (this.badge != null) {
            SpriteImage old = this.badge;
            GraphicsUtil.releaseCache(old);
            this.badge = null;
        }
        this.badge = fg;
    }

    public final void handleInput(int keyCode, int eventType, int deltaX, int deltaY) {
        // deltaX and deltaY are tested as a point against the bounds; the listener gets action 0
        // with this button as the source.
        if (eventType == 17 || this.contains(deltaX, deltaY)) {
            if (this.listener != null) {
                this.listener.onCommand(0, this);
            }
        }
    }

    public final void onResize() {
        // The renderer check is repeated only while dirty, so once cleared the font path stays in
        // use.
        if (this.dirty) {
            this.dirty = GraphicsUtil.isRenderable(this.text);
        }
        if (this.icon != null) {
            if (!this.isIconFit() && !this.isIconScaled() && (this.width < 1 || this.height < 1)) {
                this.width = this.icon.getFrameWidth() - (this.contentWidth << 1);
                this.height = this.icon.getFrameHeight() - (this.contentHeight << 1);
            }
        } else if (this.badge != null && (this.width < 1 || this.height < 1)) {
            this.width = this.badge.getFrameWidth() - (this.contentWidth << 1);
            this.height = this.badge.getFrameHeight() - (this.contentHeight << 1);
        }
        // Created lazily here, so a count can be painted only after onResize or setText has run
        // once.
        if (this.countLabel == null) {
            this.countLabel = new NumberLabel(0, 0, 1, 524288, 0xffffffff);
        }
    }

    public final void setText(String text) {
        this.text = text;
        this.onResize();
    }

    public final void setTextWithFlag(String text, int flag) {
        this.setText(text);
        this.align = 0;
    }

    public final void reserveSpace(int amount) {
        this.textShift = 26;
        this.width += this.textShift;
    }

    /**
     * Assigns the size directly, without the image-based sizing done in onResize.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
