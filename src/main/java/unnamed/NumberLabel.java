/*
 * Draws a number string from a sprite sheet of glyph cells instead of a font, and sizes itself
 * from the text. A flag bit picks which glyph sheet is used, and other flag bits pick how the text
 * is aligned to its position. read builds a label from layout data: it maps style bits onto glyph
 * flags, then loads the glyphs before setting the text, because the text width is measured in
 * glyph cells.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class NumberLabel extends UiComponent {
    private String text;
    private SpriteImage glyphs;
    private int textWidth;
    /**
     * Flag 1 turns on auto-sizing: setText then sets width and height from the text.
     */
    private byte mode = 0;

    public NumberLabel(int n, int n2, int n3, int n4, int n5) {
        super(0, 0, n4, n5);
        this.flags |= 1;
        this.rebuildGlyphs();
        this.setText("0");
        this.type = 6;
    }

    private void rebuildGlyphs() {
        // The old sheet is passed to preload by name before the reference is dropped, and only
        // then is a new sheet chosen.
        if (this.glyphs != null) {
            SpriteImage.preload(this.glyphs.getName());
            this.glyphs = null;
        }
        // The first set flag bit in this order picks the sheet. Flag 0x10000, or no matching bit,
        // gives the default sheet.
        if ((this.flags & 0x10000) == 0) {
            if ((this.flags & 0x20000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(315, 12);
                return;
            }
            if ((this.flags & 0x40000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(325, 10);
                return;
            }
            if ((this.flags & 0x80000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(335, 12);
                return;
            }
            if ((this.flags & 0x100000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(365, 12);
                return;
            }
            if ((this.flags & 0x200000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(375, 12);
                return;
            }
            if ((this.flags & 0x400000) != 0) {
                this.glyphs = SpriteImage.getIconAlt2(385, 10);
                return;
            }
        }
        this.glyphs = SpriteImage.getIconAlt2(305, 12);
    }

    public final void setText(String string) {
        char ch;
        this.text = string;
        // An empty string is shown as "0".
        if (this.text.compareTo("") == 0) {
            this.text = "0";
        }
        string = this.text;
        int n = 0;
        int n2 = 0;
        int n3 = string.length();
        // Commas count 3 px and every other character counts one glyph cell. For example, "1,234"
        // with 8 px cells measures 4×8 + 3 = 35.
        while (n < n3) {
            ch = string.charAt(n);
            if (ch == ',') {
                n2 += 3;
            } else {
                n2 += this.glyphWidth();
            }
            ++n;
        }
        this.textWidth = n2;
        if ((this.flags & 1) != 0) {
            // Padding is added on both sides, and contentWidth is used for the vertical padding
            // too.
            this.width = this.textWidth + (this.contentWidth << 1);
            this.height = this.glyphs.getFrameHeight() + (this.contentWidth << 1);
        }
    }

    private int glyphWidth() {
        return this.glyphs.getFrameWidth();
    }

    @Override
    public final void paint(Graphics graphics) {
        super.paint(graphics);
        int n = 0;
        int n2 = 0;
        int n3 = this.textWidth;
        int n4 = this.posX + this.contentWidth;
        n2 = this.posY + this.contentHeight;
        // Flag 8 centres the text on posX, and 0x20 ends it at posX. 0x200 centres it on posX and
        // on posY. Otherwise the text starts at posX plus padding.
        if ((this.flags & 8) != 0) {
            n4 = this.posX - (this.textWidth >> 1);
        } else if ((this.flags & 0x20) != 0) {
            n4 = this.posX - n3;
        } else if ((this.flags & 0x200) != 0) {
            n4 = this.posX - (this.textWidth >> 1);
            n2 = this.posY - (this.height >> 1);
        }
        int n5 = this.text.length();
        int n6 = 0;
        while (n6 < n5) {
            char ch = this.text.charAt(n6);
            n = n2;
            n3 = n4;
            // Digits use cells 0 to 9, '+' uses 10 and '-' uses 11. '/' and '%' use 12 and 13, or
            // 10 and 11 when 0x80000 is set. A comma is drawn as text 3 px higher, and any other
            // character is skipped without moving x.
            if (ch == '+') {
                n3 = this.drawGlyph(graphics, n3, n, 10);
            } else if (ch == '-') {
                n3 = this.drawGlyph(graphics, n3, n, 11);
            } else if (ch == '/') {
                n3 = this.drawGlyph(graphics, n3, n, (this.flags & 0x80000) != 0 ? 10 : 12);
            } else if (ch == '%') {
                n3 = this.drawGlyph(graphics, n3, n, (this.flags & 0x80000) != 0 ? 11 : 13);
            } else if (ch == ',') {
                graphics.drawString(",", n3, n - 3, 0);
                n3 += 3;
            } else if (ch >= '0' && ch <= '9') {
                n3 = this.drawGlyph(graphics, n3, n, ch - 48);
            }
            n4 = n3;
            ++n6;
        }
        // Removes the per-glyph clip left by drawGlyph.
        GraphicsUtil.resetClipAlt(graphics);
    }

    private int drawGlyph(Graphics graphics, int n, int n2, int n3) {
        int n4 = this.glyphWidth();
        // The sheet is one horizontal strip of equal cells. The clip shows one cell, and the strip
        // is shifted left by index times width. For example, index 3, width 8 and x 50 draw the
        // strip at 26, so cell 3 (24 to 32) appears at 50 to 58. The return value is the next
        // glyph's x.
        graphics.setClip(n, n2, n4, this.height);
        this.glyphs.drawImage(graphics, n - n4 * n3, n2, 0);
        return n + n4;
    }

    @Override
    public final void setBounds(int n, int n2, int n3, int n4) {
    }

    @Override
    public final void dispose() {
        super.dispose();
        // The text is cleared only when a sheet was still held.
        if (this.glyphs != null) {
            SpriteImage.preload(this.glyphs.getName());
            this.glyphs = null;
            this.text = null;
        }
    }

    public static UiComponent read(int n, byte by, DataInputStream dataInputStream) throws IOException {
        NumberLabel numberLabel = new NumberLabel(0, 0, 0, 0, -1);
        UiComponent.load(numberLabel, n, by, dataInputStream);
        String string = dataInputStream.readUTF();
        // The text is read before the style int, so the data must be in that order.
        n = dataInputStream.readInt();
        numberLabel.applyStyleFlags(n);
        // Only the lowest set style bit counts. Bits 0x80 and 0x100 map to the same sheets as 0x8
        // and 0x10.
        if ((n & 1) != 0) {
            numberLabel.setFlag(65536, true);
        } else if ((n & 2) != 0) {
            numberLabel.setFlag(131072, true);
        } else if ((n & 4) != 0) {
            numberLabel.setFlag(262144, true);
        } else if ((n & 8) != 0) {
            numberLabel.setFlag(524288, true);
        } else if ((n & 0x10) != 0) {
            numberLabel.setFlag(0x100000, true);
        } else if ((n & 0x20) != 0) {
            numberLabel.setFlag(0x200000, true);
        } else if ((n & 0x40) != 0) {
            numberLabel.setFlag(0x400000, true);
        } else if ((n & 0x80) != 0) {
            numberLabel.setFlag(524288, true);
        } else if ((n & 0x100) != 0) {
            numberLabel.setFlag(0x100000, true);
        }
        // The glyphs must be rebuilt before setText, because the width comes from the chosen
        // sheet's cell size.
        numberLabel.rebuildGlyphs();
        numberLabel.setText(string);
        numberLabel.onResize();
        return numberLabel;
    }
}
