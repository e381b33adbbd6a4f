/*
 * Static drawing and image helpers for a MIDP canvas, sharing one Random and a glyph cache held in
 * Globals.stringTable. Drawing calls draw nothing for a null image, and numbers are drawn from a
 * horizontal strip of digit glyphs placed by alignX and alignY. Bitmap text goes through getGlyph,
 * which loads ImageFont on first use and caches each rendered character, so drawText and
 * isRenderable fill the same cache. Image transforms read pixels with getRGB, edit the ARGB array
 * and return a new RGB image with alpha. The remaining helpers map key codes to compact input
 * codes, wrap and split text, draw tiled frames and format values.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil implements UiConstants {
    private static final Random random = new Random();

    /**
     * Draws nothing when the image is null, such as the null that loadImage returns on failure.
     */
    public static final void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        if (image == null) {
            return;
        }

        g.drawImage(image, x, y, anchor);
    }

    /**
     * Copies a w by h region at (x, y) to (dx, dy) with transform trans. A region that covers the
     * whole image with no transform takes the plain drawImage path.
     */
    public static final void drawImageRegion(Graphics g, Image image, int x, int y, int w, int h, int trans, int dx, int dy, int anchor) {
        if (image == null) {
            return;
        }

        if (x == 0 && y == 0 && w == image.getWidth() && h == image.getHeight() && trans == 0) {
            g.drawImage(image, dx, dy, anchor);
            return;
        }

        // A region running past the right or bottom edge is dropped, because drawRegion throws for
        // a source region outside the image.
        if (x + w > image.getWidth() || y + h > image.getHeight()) {
            return;
        }

        g.drawRegion(image, x, y, w, h, trans, dx, dy, anchor);
    }

    /**
     * Draws the decimal digits of value from a strip where digit d starts at x = d * glyphWidth,
     * and returns the drawn width. Example: value 305, glyphWidth 8 and anchor HCENTER|TOP give
     * count 3, a total width of 24 and startX = x - 12. The loop then emits 5, 0 and 3 at startX +
     * 16, + 8 and + 0.
     */
    public static final int drawNumber(Graphics g, Image digits, int value, int x, int y, int glyphWidth, int anchor) {
        if (digits == null) {
            return 0;
        }
        // An anchor of 0 is treated as 20, which is TOP|LEFT.
        int align = (anchor == 0) ? 20 : anchor;
        int count = 1;
        int glyphHeight = digits.getHeight();
        // Digits are counted on the magnitude and each digit goes through Math.abs, so a negative
        // value draws its digits with no minus sign.
        int divisor = Math.abs(value);

        /* Calculate digit count */
        while (divisor > 9) {
            divisor /= 10;
            count++;
        }

        /* Align starting position based on total width */
        int totalWidth = glyphWidth * count;
        int startX = alignX(x, totalWidth, align);
        int startY = alignY(y, glyphHeight, align);

        for (int i = 0; i < count; i++) {
            int digit = Math.abs(value % 10);
            value /= 10;
            int srcX = digit * glyphWidth;
            // Digits come out least significant first, so each one is placed from the right end of
            // the field.
            int dstX = startX + (count - 1 - i) * glyphWidth;

            drawImageRegion(g, digits, srcX, 0, glyphWidth, glyphHeight, 0, dstX, startY, 20);
        }

        return count * glyphWidth;
    }

    /* Helper to handle horizontal alignment (HCENTER, RIGHT) */
    private static int alignX(int x, int w, int anchor) {
        // Only the three HCENTER combinations, and RIGHT with TOP or BOTTOM, shift x. Every other
        // anchor, including LEFT ones and RIGHT|VCENTER, leaves x as given.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
            case Graphics.HCENTER | Graphics.TOP:
            case Graphics.HCENTER | Graphics.BOTTOM:
                return x - (w / 2);
            case Graphics.RIGHT | Graphics.TOP:
            case Graphics.RIGHT | Graphics.BOTTOM:
                return x - w;
        }
        return x;
    }

    /* Helper to handle vertical alignment (VCENTER, BOTTOM) */
    private static int alignY(int y, int h, int anchor) {
        // Only HCENTER|VCENTER centres vertically, and only the three BOTTOM combinations move up.
        // LEFT|VCENTER and RIGHT|VCENTER are not adjusted.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                return y - (h / 2);
            case Graphics.HCENTER | Graphics.BOTTOM:
            case Graphics.LEFT | Graphics.BOTTOM:
            case Graphics.RIGHT | Graphics.BOTTOM:
                return y - h;
        }
        return y;
    }

    /**
     * Draws msg in smallFont with a one-pixel outline made of four copies shifted right, down,
     * left and up, then draws the main colour on top. Passing -1 as outlineColor skips the
     * outline.
     */
    public static final void drawOutlinedString(Graphics g, String msg, int x, int y, int color, int outlineColor, int anchor) {
        g.setFont(smallFont);
        if (outlineColor != -1) {
            g.setColor(outlineColor);
            g.drawString(msg, x + 1, y, anchor);
            g.drawString(msg, x, y + 1, anchor);
            g.setColor(outlineColor);
            g.drawString(msg, x - 1, y, anchor);
            g.drawString(msg, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(msg, x, y, anchor);
    }

    public static void drawColoredString(Graphics g, String str, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    /**
     * The bitmap font uses glyphSize as both the width and the height of a glyph.
     */
    public static int getFontHeight() {
        return GameScreen2.getInstance().font.glyphSize;
    }

    /**
     * Draws text with the cached bitmap font as a row of square glyphs starting at (x, y). It
     * returns false, drawing nothing, if any character has no glyph.
     */
    public static boolean drawText(Graphics g, String text, int x, int y, int maxWidth) {
        char[] arr_cachedChar = text.toCharArray();
        int len = arr_cachedChar.length;

        /* Verify font exists for all character positions */
        for (int i = 0; i < len; ++i) {
            // Every character is checked before any is drawn, so a partly drawn string never
            // appears. The glyphs rendered here are cached, so the drawing loop reuses them.
            Image glyph = getGlyph(arr_cachedChar[i], (byte) 1, (byte) 2);
            if (glyph == null) {
                return false;
            }
        }

        int charW = GameScreen2.getInstance().font.glyphSize;
        int h = GameScreen2.getInstance().font.glyphSize;
        
        // Anchor 0 matches no case in alignX or alignY, so the text starts exactly at (x, y).
        int startX = alignX(x, charW * len, 0);
        int startY = alignY(y, h, 0);

        for (int i = 0; i < len; ++i) {
            drawImage(g, getGlyph(arr_cachedChar[i], (byte) 1, (byte) 2), startX + i * charW, startY, 20);
        }

        return true;
    }

    /**
     * Looks up the glyph for c in a cache keyed by the one-character string. On a miss it renders
     * the glyph in palette colours 1 and 2.
     */
    private static Image getGlyph(char c, byte color1Idx, byte color2Idx) {
        Image glyph = (Image) Globals.stringTable.get("" + c);
        if (glyph == null) {
            // The font is created on first use from the /font.f resource and kept on GameScreen2's
            // instance.
            if (GameScreen2.getInstance().font == null) {
                GameScreen2.getInstance().font = new ImageFont("/font.f");
            }
            glyph = GameScreen2.getInstance().font.renderGlyph(c, WidgetPainter.getPaletteColor(1), WidgetPainter.getPaletteColor(2));
            // A failed render is not cached, so the next request for that character tries again.
            if (glyph == null) {
                return null;
            }
            Globals.stringTable.put("" + c, glyph);
        }
        return glyph;
    }

    /* Always returns a fixed alpha of 120 in the top byte */
    public static int alphaColor(int a, int r, int gr, int b) {
        return 120 << 24;
    }

    /**
     * Example: isBitSet(0x28L, 3) tests 1L << 3 = 8 against 0x28 and returns true. Shift counts
     * wrap modulo 64 here and modulo 32 in the int form below.
     */
    public static boolean isBitSet(long val, int bit) {
        if ((val & (1L << bit)) != 0L) {
            return true;
        }
        return false;
    }

    public static boolean isBitSet(int val, int bit) {
        if ((val & (1 << bit)) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Copies the first list.size entries into a new array, casting each one to String.
     */
    public static String[] toStringArray(ObjectList list) {
        String[] arr = new String[list.size];
        for (int i = 0; i < list.size; ++i) {
            arr[i] = (String) list.get(i);
        }
        return arr;
    }

    /**
     * Squared Euclidean distance, so callers can compare it with a squared radius and skip the
     * square root. Each coordinate difference must stay under about 46340, or the int product
     * overflows.
     */
    public static final int squaredDistance(int x1, int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }

    /**
     * Maps a raw key code and its game action to one input code. Digit keys 1 to 9 give 1 to 9, 0
     * gives 10, star gives 11 and pound gives 12. The game actions give 13 to 17, the listed
     * device codes give 18 and 19, and anything else gives 0.
     */
    protected static final int mapKeyCode(int key, int action) {
        switch (key) {
            // Raw key codes are tested before the game action, so a digit key that a device also
            // reports as a direction keeps its digit code. Example: key 50 with action 1 returns
            // 2, not 13.
            case 49: {
                return 1;
            }
            case 50: {
                return 2;
            }
            case 51: {
                return 3;
            }
            case 52: {
                return 4;
            }
            case 53: {
                return 5;
            }
            case 54: {
                return 6;
            }
            case 55: {
                return 7;
            }
            case 56: {
                return 8;
            }
            case 57: {
                return 9;
            }
            case 48: {
                return 10;
            }
            case 42: {
                return 11;
            }
            case 35: {
                return 12;
            }
        }
        // These are the Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE, mapped to 13 to 17 in
        // that order.
        switch (action) {
            case 1: {
                return 13;
            }
            case 6: {
                return 14;
            }
            case 2: {
                return 15;
            }
            case 5: {
                return 16;
            }
            case 8: {
                return 17;
            }
        }
        // Several device-specific codes fold into 18 and 19. GameScreen.onCommand sends these same
        // two codes to its overlay for its left and right buttons.
        switch (key) {
            case -202: 
            case -21: 
            case -10: 
            case -6: 
            case 21: {
                return 18;
            }
            case -203: 
            case -22: 
            case -11: 
            case -7: 
            case 22: {
                return 19;
            }
        }
        return 0;
    }

    /**
     * Returns a copy in which opaque white (-1) and opaque black (-16777216) pixels become fully
     * transparent, or null when every source pixel is 0. A mutable image from Image.createImage(w,
     * h) starts filled with white, so only what was drawn on it in other colours stays visible.
     */
    public static Image makeTransparent(Image src) {
        boolean isEmpty = true;
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            // Emptiness is judged on the source pixels before any replacement, so an all-white
            // image still returns a non-null, fully transparent result.
            if (isEmpty && pixels[i] != 0) {
                isEmpty = false;
            }
            if (pixels[i] != -1 && pixels[i] != -16777216) continue;
            pixels[i] = 0;
        }
        if (isEmpty) {
            return null;
        }
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Replaces each pixel's alpha with the low byte of the matching mask pixel and keeps its RGB.
     * The mask must have at least as many pixels as src. Example: mask 0xFF000080 and pixel
     * 0xFF112233 give 0x80112233.
     */
    public static Image applyAlphaMask(Image src, Image mask, int alpha) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        int[] mask_pixels = new int[mask.getWidth() * mask.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        mask.getRGB(mask_pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            mask_pixels[i] = mask_pixels[i] & 255;
            mask_pixels[i] = mask_pixels[i] << 24;
            mask_pixels[i] = mask_pixels[i] | 16777215;
            pixels[i] = pixels[i] & mask_pixels[i];
            // An alpha from 6 to 249 is ORed into the top byte, so it can only add alpha bits,
            // never clear them.
            if (alpha < 250 && alpha > 5) {
                pixels[i] = pixels[i] | alpha << 24;
            }
        }
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Skips pixels whose alpha is zero and makes opaque white fully transparent. It then clears,
     * from every other pixel, the bits set in color. Example: color 0xFF0000 strips red, so
     * 0xFF80C040 becomes 0xFF00C040.
     */
    public static Image removeColor(Image src, int color) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & -16777216) == 0) continue;
            if (pixels[i] == -1) {
                pixels[i] = 0;
            }
            pixels[i] = pixels[i] & ~color;
        }
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Replaces each non-transparent pixel that exactly equals old_colors[j], compared as full
     * ARGB, with new_colors[j], and the first match wins. new_colors must be at least as long as
     * old_colors.
     */
    public static Image remapColors(Image src, int[] old_colors, int[] new_colors) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & -16777216) == 0) continue;
            for (int j = 0; j < old_colors.length; ++j) {
                if (pixels[i] != old_colors[j]) continue;
                pixels[i] = new_colors[j];
                break;
            }
        }
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

    /**
     * Returns a value from min to max inclusive by dividing a non-negative random int into max -
     * min + 1 equal buckets. Example: min 1 and max 6 give a bucket size of 357913942, so the
     * quotient runs 0 to 5 and the result runs 1 to 6.
     */
    public static final int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max - min + 1) + 1);
    }

    /**
     * Edges are inclusive, so the hit area spans w + 1 by h + 1 pixels.
     */
    public static final boolean isInside(int touchX, int touchY, int x, int y, int w, int h) {
        if (touchX >= x && touchX <= x + w && touchY >= y && touchY <= y + h) {
            return true;
        }
        return false;
    }

    /**
     * Loads an image resource, adding a leading slash so the path resolves from the resource root.
     * Any exception yields null, which the draw helpers above skip.
     */
    public static final Image loadImage(String path) {
        try {
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            Image img = Image.createImage(path);
            return img;
        } catch (Exception e) {
            String msg = "加图失败: " + path;
            return null;
        }
    }

    /**
     * Example: setBit(5, 1, true) gives 7, and setBit(7, 0, false) gives 6.
     */
    public static long setBit(long value, int bit, boolean enabled) {
        if (enabled) {
            value = value | 1L << bit;
        } else {
            value = value & ~(1L << bit);
        }
        return value;
    }

    /**
     * Restores the clip to the full 640 by 360 area.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 640, 360);
    }

    public static int[] setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        return null;
    }

    public static void resetClipAlt(Graphics g) {
        g.setClip(0, 0, 640, 360);
    }

    /**
     * Runs the same glyph check as drawText without drawing. It also fills the glyph cache, so a
     * later drawText of the same text renders nothing new.
     */
    public static boolean isRenderable(String text) {
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            Image glyph = getGlyph(ch, (byte) 1, (byte) 2);
            if (glyph == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Breaks text into lines of about 540 pixels of smallFont width, and text that already fits
     * comes back as one line. Otherwise characters are added to the current line until one would
     * overflow, and that character is carried to the start of the next line.
     */
    public static String[] wrapText(String text, int maxWidth) {
        if (smallFont.stringWidth(text) <= 540) {
            return new String[]{text};
        }
        String line = "";
        String word = "";
        String result = "";
        maxWidth = 540;
        for (int i = 0; i < text.length(); ++i) {
            word = word + text.charAt(i);
            if (smallFont.stringWidth(line + word) > maxWidth) {
                result = result + line + "ξ" + word;
                word = "";
                line = "";
                continue;
            }
            line = line + text.charAt(i);
            word = "";
        }
        // Lines are kept joined with "ξ", so split returns one entry per line.
        String finalStr = result + line;
        return split(finalStr, "ξ");
    }

    /**
     * Splits on each occurrence of separator, and the scan resumes one character after a match, so
     * separators are expected to be one character long. A trailing separator adds no empty entry,
     * adjacent separators give an empty entry, and empty text gives an empty array.
     */
    public static String[] split(String text, String separator) {
        ObjectList temp = new ObjectList();
        int next_pos = 0, old_pos = 0;
        int textLen = text.length();
        while (old_pos < textLen) {
            next_pos = text.indexOf(separator, old_pos);
            if (next_pos == -1) {
                temp.add(text.substring(old_pos, textLen));
                break;
            }
            temp.add(text.substring(old_pos, next_pos));
            old_pos = next_pos + 1;
        }
        return toStringArray(temp);
    }

    /**
     * Passes the icon's name to SpriteImage.preload, and a null icon is ignored.
     */
    public static void releaseCache(SpriteImage icon) {
        if (icon != null) {
            SpriteImage.preload(icon.getName());
        }
    }

    /**
     * Formats a millisecond count as HH:MM:SS. Example: 3723000 ms is 3723 s, giving hours 1,
     * minutes 62 % 60 = 2 and seconds 3, so the result is "01:02:03". Hours never wrap, so 100
     * hours or more print three digits.
     */
    public static String formatTime(int ms) {
        ms /= 1000;
        int hours = ms / 3600;
        int minutes = ms / 60;
        int secs = ms % 60;
        minutes %= 60;
        return "" + (hours < 10 ? "0" + hours : "" + hours) + ":" + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + (secs < 10 ? "0" + secs : "" + secs);
    }

    /**
     * Concatenates count tags for value, using MarkupText.refTag at even positions and refTagSized
     * with size 2 at odd ones. Example: count 3 yields plain, sized, plain.
     */
    public static String repeatPattern(int count, int value) {
        int i = 0;
        String str = "";
        for (i = 0; i < count; ++i) {
            if (i % 2 == 0) {
                str = str + MarkupText.refTag("" + value);
                continue;
            }
            str = str + MarkupText.refTagSized("" + value, 2);
        }
        return str;
    }

    public static void printLog(String msg) {
        System.out.println(msg);
    }

    /**
     * Draws a resizable frame from the sprite's frame. Corners and horizontal edges come from
     * 35-row bands at the top and bottom of the source, horizontal edges are tiled from its right
     * half, and vertical edges are tiled from the band between the corners. Right-side pieces
     * reuse the left-side source with the last drawRegion argument set to 2. itemHeight - 70 and
     * itemWidth / 2 are divisors, so the frame must not be exactly 70 pixels high and must be at
     * least 2 pixels wide.
     */
    public static void drawFrame(Graphics g, int x, int y, SpriteImage frame, int width, int height) {
        int itemWidth = frame.getFrameWidth();
        int itemHeight = frame.getFrameHeight();
        int start = 0;
        frame.drawRegion(g, 0, 0, itemWidth, 35, x, y, 0, 0);
        if (width > itemWidth << 1) {
            start = 0;
            // Tiles half-width pieces across the span between the corners, then draws any leftover
            // as a narrower piece. Example: itemWidth 40 and width 130 leave a 50-pixel span,
            // giving pieces at x + 40 and x + 60, a 10-pixel remainder at x + 80, and the right
            // corner at x + 90.
            while (start < (width - (itemWidth << 1)) / (itemWidth / 2)) {
                frame.drawRegion(g, itemWidth / 2, 0, itemWidth / 2, 35, x + itemWidth + start * itemWidth / 2, y, 0, 0);
                if (++start < (width - (itemWidth << 1)) / (itemWidth / 2)) continue;
                int w = width - (itemWidth << 1) - start * (itemWidth / 2);
                if (w <= 0) break;
                frame.drawRegion(g, itemWidth / 2, 0, w, 35, x + itemWidth + start * itemWidth / 2, y, 20, 0);
                break;
            }
            // A span shorter than one full piece is also drawn as a single narrower piece next to
            // the left corner, which covers spans too short for the loop above to draw anything.
            int w = width - (itemWidth << 1);
            if (width - (itemWidth << 1) > 0 && width - (itemWidth << 1) < itemWidth) {
                frame.drawRegion(g, itemWidth / 2, 0, w, 35, x + itemWidth, y, 20, 0);
            }
            frame.drawRegion(g, 0, 0, itemWidth, 35, x + width - itemWidth, y, 0, 2);
        } else {
            frame.drawRegion(g, 0, 0, itemWidth, 35, x + itemWidth, y, 0, 2);
        }
        // The bottom edge repeats the same tiling from the bottom 35 rows of the source, and its
        // loop does nothing when the width leaves no span.
        start = 0;
        while (start < (width - (itemWidth << 1)) / (itemWidth / 2)) {
            frame.drawRegion(g, itemWidth / 2, itemHeight - 35, itemWidth / 2, 35, x + itemWidth + start * itemWidth / 2, y + height - 35, 0, 0);
            if (++start < (width - (itemWidth << 1)) / (itemWidth / 2)) continue;
            int w = width - (itemWidth << 1) - start * (itemWidth / 2);
            if (w <= 0) break;
            frame.drawRegion(g, itemWidth / 2, itemHeight - 35, w, 35, x + itemWidth + start * itemWidth / 2, y + height - 35, 20, 0);
            break;
        }
        int w = width - (itemWidth << 1);
        if (width - (itemWidth << 1) > 0 && width - (itemWidth << 1) < itemWidth) {
            frame.drawRegion(g, itemWidth / 2, itemHeight - 35, w, 35, x + itemWidth, y + height - 35, 20, 0);
        }
        frame.drawRegion(g, 0, itemHeight - 35, itemWidth, 35, x, y + height - 35, 0, 0);
        // The left edge tiles the middle band of itemHeight - 70 rows downward from y + 35,
        // handling the remainder the same way as the horizontal edges.
        start = 0;
        while (start < (height - 70) / (itemHeight - 70)) {
            frame.drawRegion(g, 0, 35, itemWidth, itemHeight - 70, x, y + start * (itemHeight - 70) + 35, 0, 0);
            if (++start < (height - 70) / (itemHeight - 70)) continue;
            int h = height - 70 - start * (itemHeight - 70);
            if (h <= 0) break;
            frame.drawRegion(g, 0, 35, itemWidth, h, x, y + start * (itemHeight - 70) + 35, 20, 0);
            break;
        }
        int h = height - 70;
        if (height - 70 > 0 && height - 70 < itemHeight - 70) {
            frame.drawRegion(g, 0, 35, itemWidth, h, x, y + 35, 20, 0);
        }
        start = 0;
        // The right edge repeats the left-edge tiling at x + width - itemWidth, with the last
        // argument set to 2.
        while (start < (height - 70) / (itemHeight - 70)) {
            frame.drawRegion(g, 0, 35, itemWidth, itemHeight - 70, x + width - itemWidth, y + start * (itemHeight - 70) + 35, 0, 2);
            if (++start < (height - 70) / (itemHeight - 70)) continue;
            h = height - 70 - start * (itemHeight - 70);
            if (h <= 0) break;
            frame.drawRegion(g, 0, 35, itemWidth, h, x + width - itemWidth, y + start * (itemHeight - 70) + 35, 20, 2);
            break;
        }
        h = height - 70;
        if (height - 70 > 0 && height - 70 < itemHeight - 70) {
            frame.drawRegion(g, 0, 35, itemWidth, h, x + width - itemWidth, y + 35, 20, 2);
        }
        frame.drawRegion(g, 0, itemHeight - 35, itemWidth, 35, x + width - itemWidth, y + height - 35, 0, 2);
        // The fill covers only the area inside the corner columns and the 35-row bands, and is
        // skipped when either inner dimension is not positive.
        g.setColor(16119267);
        if (width - (itemWidth << 1) > 0 && height - 70 > 0) {
            g.fillRect(x + itemWidth, y + 35, width - (itemWidth << 1), height - 70);
        }
    }

    /**
     * Reads the whole resource at path, looked up through source's class, into a byte array sized
     * from available(). It returns null when the resource is missing.
     */
    public static byte[] readResource(Object source, String path, byte[] aliasEncyptKey) throws IOException {
        InputStream in = source.getClass().getResourceAsStream(path);
        if (in != null) {
            // An empty resource yields an empty array without calling read.
            byte[] tmpData = new byte[in.available()];
            if (tmpData.length > 0) {
                in.read(tmpData);
            }
            in.close();
            return tmpData;
        }
        return null;
    }
}
