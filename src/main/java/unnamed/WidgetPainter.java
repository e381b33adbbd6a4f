/*
 * Draws reusable interface pieces with LCDUI Graphics: translucent tiled panels, short progress
 * bars, strips, columns and rows stitched from SpriteImage frames, and bordered boxes. It also
 * provides the delimiter splitter used for multi-line text. Every method is static and draws at
 * once; the only shared state is the cached tile and the palette used for panel borders.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetPainter implements UiConstants {
    private static Image tileImage;
    /**
     * Panel opacity on a 0 to 10 scale, clamped when the tile is built.
     */
    private static int tileAlpha = 6;
    public static int[] palette = {10506807, 9780774, 14845786, 14987903, 8208685, 12418642, 13464133, 16769457, 14258795, 12938567, 15846297, 8865305, 15597805, 16705226, 8405278};

    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        drawTiledPanel(g, x, y, width, height, true, 3355443);
    }

    /**
     * Tiles the area row by row with a translucent image, then optionally outlines it with a
     * rounded rect in palette[13]. Any exception falls back to a solid black fill of the same
     * area.
     */
    public static void drawTiledPanel(Graphics g, int x, int y, int width, int height, boolean border, int color) {
        try {
            int tileY;
            int sliceHeight;
            int tileWidth;
            // The tile is built only when missing, so the color from the first call tints every
            // later panel.
            if(tileImage == null) {
                byte rows = UiConstants.fontHeight;
                int alpha = tileAlpha;
                int tint = color;
                int tileCols = 10;
                if(alpha < 0) {
                    alpha = 0;
                } else if(alpha > 10) {
                    alpha = 10;
                }

                // The tile is built once and cached: white with alpha scaled from 0..10, optionally tinted
                int[] tilePixels = new int[rows * tileCols];
                // Alpha is scaled to a byte over white RGB, and a tint then replaces the RGB bits
                // while keeping the alpha. Example: tileAlpha 6 gives 6 * 255 / 10 = 153, so tint
                // 0x333333 makes each pixel 0x99333333.
                int mask = alpha * 255 / 10 << 24 | 16777215;
                if(tint != -1) {
                    mask &= -16777216 | tint;
                }

                for(int p = 0; p < tilePixels.length; ++p) {
                    tilePixels[p] = -1;
                    tilePixels[p] &= mask;
                }

                tileImage = Image.createRGBImage(tilePixels, tileCols, rows, true);
            }

            tileY = 0;

            // The last row is cut to what remains. Example: a height of 25 with a 10-pixel tile
            // draws slices of 10, 10 and 5.
            while(tileY < height) {
                int tileBottom;
                if((tileBottom = tileY + tileImage.getHeight()) > height) {
                    sliceHeight = tileImage.getHeight() - (tileBottom - height);
                } else {
                    sliceHeight = tileImage.getHeight();
                }

                tileWidth = tileImage.getWidth();
                // Whole tiles cover the width, and a narrower piece fills width % tileWidth;
                // anchor 20 is TOP | LEFT.
                if(width <= tileWidth) {
                    GraphicsUtil.drawImageRegion(g, tileImage, 0, 0, width, sliceHeight, 0, x, y + tileY, 20);
                } else {
                    for(int col = 0; col < width / tileWidth; ++col) {
                        GraphicsUtil.drawImageRegion(g, tileImage, 0, 0, tileWidth, sliceHeight, 0, x + col * tileWidth, y + tileY, 20);
                    }

                    if(width % tileWidth > 0) {
                        GraphicsUtil.drawImageRegion(g, tileImage, 0, 0, width % tileWidth, sliceHeight, 0, x + width / tileWidth * tileWidth, y + tileY, 20);
                    }
                }

                tileY += tileImage.getHeight();
            }

            if(border) {
                g.setColor(palette[13]);
                g.drawRoundRect(x, y, width - 1, height - 1, 5, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            g.setColor(0);
            g.fillRect(x, y, width, height);
        }

    }

    /**
     * The value is clamped to 0..maxValue, and the length is value * 3000 / max / 100, so it is at
     * most 30 pixels; a max of 0 or less divides by 1. Example: 50 of 100 gives 15 pixels, and a
     * length of 0 draws nothing.
     */
    public static void drawProgressBar(Graphics g, int startX, int startY, int totalWidth, int minWidth, int currentValue, int maxValue, int outlineColor, int fillColor, int bgColor) {
        if(currentValue <= 0) {
            currentValue = 0;
        }

        if(currentValue >= maxValue) {
            currentValue = maxValue;
        }

        int barWidth;
        if((barWidth = (currentValue * 3000 / (maxValue > 0?maxValue:1)) / 100) > 0) {
            // The bar is a 5-pixel frame with a highlight line on top, a 2-pixel fill band, and a
            // closing line at the bottom.
            g.setColor(bgColor);
            g.drawRect(startX, startY, barWidth, 5);
            g.setColor(outlineColor);
            g.drawLine(startX + 1, startY + 1, startX + barWidth - 1, startY + 1);
            g.setColor(fillColor);
            g.fillRect(startX + 1, startY + 2, barWidth - 1, 2);
            g.setColor(bgColor);
            g.drawLine(startX + 1, startY + 4, startX + barWidth - 1, startY + 4);
        }

    }

    /**
     * Draws the whole frame as the left cap, repeats its right half across the middle, and draws
     * the frame again anchored at the right end (anchor 24 is TOP | RIGHT). Example: a 20-pixel
     * frame over 100 pixels draws middle pieces at offsets 20 to 80, with the last clamped from 90
     * to 80.
     */
    public static void drawRepeatedRow(Graphics g, SpriteImage sprite, int startX, int startY, int totalWidth) {
        int pixelsPerRow = sprite.getFrameWidth();
        int rowWidth = pixelsPerRow / 2;
        int spriteHeight = sprite.getFrameHeight();

        for(int capWidth = 0; capWidth < (totalWidth - pixelsPerRow) / rowWidth; ++capWidth) {
            sprite.drawRegion(g, pixelsPerRow - rowWidth, 0, rowWidth, spriteHeight, Math.min(startX + pixelsPerRow + rowWidth * capWidth, startX + totalWidth - pixelsPerRow), startY, 20, 0);
        }

        sprite.drawRegion(g, 0, 0, pixelsPerRow, spriteHeight, startX + totalWidth, startY, 24, 2);
        sprite.drawRegion(g, 0, 0, pixelsPerRow, spriteHeight, startX, startY, 20, 0);
    }

    /**
     * Splits the frame into three equal bands: the top band at y, the bottom band ending at y +
     * height, and the middle band tiled between them with a clipped last piece. Example: a
     * 30-pixel frame gives 10-pixel bands, and a height of 45 leaves a gap of 25 filled by two
     * tiles and a 5-pixel piece.
     */
    public static void drawVerticalStrip(Graphics g, SpriteImage sprite, int x, int y, int height, int segmentHeight) {
        int spriteWidth = sprite.getFrameWidth();
        int spriteHeight = sprite.getFrameHeight();
        int segmentSize = spriteHeight / 3;
        sprite.drawRegion(g, 0, 0, spriteWidth, segmentSize, x, y, 20, segmentHeight);
        sprite.drawRegion(g, 0, spriteHeight - segmentSize, spriteWidth, segmentSize, x, y + height - segmentSize, 20, segmentHeight);
        int tileSize = spriteHeight - (segmentSize << 1);

        int tileCount = 0;
        while(tileCount < (height - (segmentSize << 1)) / tileSize) {
            sprite.drawRegion(g, 0, segmentSize, spriteWidth, tileSize, x, y + segmentSize + tileCount * tileSize, 20, segmentHeight);
            ++tileCount;
            if(tileCount < (height - (segmentSize << 1)) / tileSize) {
                continue;
            }

            // partial tile for what is left after the last full one
            int remainder;
            if((remainder = height - (segmentSize << 1) - tileCount * tileSize) <= 0) {
                break;
            }

            sprite.drawRegion(g, 0, segmentSize, spriteWidth, remainder, x, y + segmentSize + tileCount * tileSize, 20, segmentHeight);
        }

        // A gap narrower than one band makes the loop draw nothing, so one clipped middle piece
        // fills it here.
        if(height > 0 && height - (segmentSize << 1) < tileSize) {
            sprite.drawRegion(g, 0, segmentSize, spriteWidth, height - (segmentSize << 1), x, y + segmentSize, 20, segmentHeight);
        }

    }

    /**
     * Same three-band stitching as drawVerticalStrip, laid out along x using thirds of the frame
     * width.
     */
    public static void drawHorizontalStrip(Graphics g, SpriteImage sprite, int startX, int startY, int length, int colorIndex) {
        int spriteWidth = sprite.getFrameWidth();
        int spriteHeight = sprite.getFrameHeight();
        int segmentSize = spriteWidth / 3;
        sprite.drawRegion(g, 0, 0, segmentSize, spriteHeight, startX, startY, 20, 0);
        sprite.drawRegion(g, spriteWidth - segmentSize, 0, segmentSize, spriteHeight, startX + length - segmentSize, startY, 20, 0);
        int tileSize = spriteWidth - (segmentSize << 1);

        int x = 0;
        while(x < (length - (segmentSize << 1)) / tileSize) {
            sprite.drawRegion(g, segmentSize, 0, tileSize, spriteHeight, startX + segmentSize + x * tileSize, startY, 20, 0);
            ++x;
            if(x < (length - (segmentSize << 1)) / tileSize) {
                continue;
            }

            // partial tile for what is left after the last full one
            int remainder;
            if((remainder = length - (segmentSize << 1) - x * tileSize) <= 0) {
                break;
            }

            sprite.drawRegion(g, segmentSize, 0, remainder, spriteHeight, startX + segmentSize + x * tileSize, startY, 20, 0);
        }

        if(length > 0 && length - (segmentSize << 1) < tileSize) {
            sprite.drawRegion(g, segmentSize, 0, length - (segmentSize << 1), spriteHeight, startX + segmentSize, startY, 20, 0);
        }

    }

    public static void drawOutlineRect(Graphics g, int startX, int startY, int width, int height, int color) {
        g.setColor(color);
        g.drawRect(startX, startY, width, height);
    }

    public static void drawOutlineRoundRect(Graphics g, int x, int y, int width, int height, int segmentSize, int color) {
        g.setColor(color);
        g.drawRoundRect(x, y, width, height, 6, 6);
    }

    /**
     * Fills the whole ellipse inside the box with the color that score selects.
     */
    public static void fillCircle(Graphics g, int x, int y, int width, int height, int step, int colorIndex, int score) {
        g.setColor(getPaletteColor(score));
        g.fillArc(x, y, width, height, 0, 360);
    }

    /**
     * Any index at or past the end of UiConstants.colors falls back to entry 15.
     */
    public static int getPaletteColor(int index) {
        return index >= UiConstants.colors.length ? UiConstants.colors[15] : UiConstants.colors[index];
    }

    /**
     * Repeats whole frames left to right over a length given by height, and clips the remainder.
     * Example: an 8-pixel frame over 20 pixels draws frames at 0 and 8 and a 4-pixel piece at 16.
     */
    public static void drawColumn(Graphics g, SpriteImage sprite, int x, int y, int height, int colIndex) {
        int pixelsPerCol = sprite.getFrameWidth();
        int spriteHeight = sprite.getFrameHeight();

        int i = 0;
        while(i < height / pixelsPerCol) {
            sprite.drawFrame(g, 0, x + i * pixelsPerCol, y, colIndex);
            ++i;
            if(i < height / pixelsPerCol) {
                continue;
            }

            int remainder;
            if((remainder = height - i * pixelsPerCol) <= 0) {
                break;
            }

            sprite.drawRegion(g, 0, 0, remainder, spriteHeight, x + i * pixelsPerCol, y, 20, colIndex);
        }

        if(height > 0 && height < pixelsPerCol) {
            sprite.drawRegion(g, 0, 0, height, spriteHeight, x, y, 20, colIndex);
        }

    }

    /**
     * Repeats frames downward over a length given by width. Example: an 8-pixel frame over 20
     * pixels draws frames at y and y + 8, then a whole frame at y + 12 that overlaps the one
     * before it. A length under one frame is clipped to that many rows instead.
     */
    public static void drawRow(Graphics g, SpriteImage sprite, int x, int y, int width, int rowIndex) {
        int spriteWidth = sprite.getFrameWidth();
        int spriteHeight = sprite.getFrameHeight();

        int i = 0;
        while(i < width / spriteHeight) {
            sprite.drawFrame(g, 0, x, y + i * spriteHeight, rowIndex);
            ++i;
            if(i < width / spriteHeight) {
                continue;
            }

            // the last frame is shifted up so that it ends flush with the requested length
            int remainder;
            if((remainder = width - i * spriteHeight) <= 0) {
                break;
            }

            sprite.drawRegion(g, 0, 0, spriteWidth, spriteHeight, x, y + i * spriteHeight - (spriteHeight - remainder), 20, rowIndex);
        }

        if(width > 0 && width < spriteHeight) {
            sprite.drawRegion(g, 0, 0, spriteWidth, width, x, y, 20, rowIndex);
        }

    }

    /**
     * Fills the box with palette[0]. Filled mode paints the rounded rect twice, so palette[1]
     * covers it when present; outline mode draws the rounded edges pixel by pixel. A height under
     * 7 is rejected so that height - 7 stays non-negative, and any missing entry keeps the current
     * color.
     */
    public static void drawBox(Graphics g, int x, int y, int[] palette, int width, int height, boolean filled) {
        if(palette == null || height < 7) {
            return;
        }

        if(palette.length > 0) {
            g.setColor(palette[0]);
        }

        if(filled) {
            g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
        } else {
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        }

        if(palette.length > 1) {
            g.setColor(palette[1]);
        }

        if(filled) {
            g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 5, 5);
            return;
        }

        g.fillRect(x + 3, y, width - 6, 1);
        g.fillRect(x + 1, y + 1, 2, 1);
        g.fillRect(x + width - 3, y + 1, 2, 1);
        g.fillRect(x, y + 3, 1, 1);
        g.fillRect(x + width - 1, y + 3, 1, 1);
        if(palette.length > 2) {
            g.setColor(palette[2]);
        }

        g.fillRect(x + 3, y + 1, width - 6, 1);
        g.fillRect(x + 1, y + 2, 2, 1);
        g.fillRect(x + width - 3, y + 2, 2, 1);
        g.fillRect(x, y + 4, 1, height - 7);
        g.fillRect(x + width - 1, y + 4, 1, height - 7);
        // A fourth entry only turns on the bottom corners and edge, which are drawn in the color
        // already set.
        if(palette.length > 3) {
            g.fillRect(x + 1, y + height - 2, 2, 1);
            g.fillRect(x + width - 3, y + height - 2, 2, 1);
            g.fillRect(x + 3, y + height - 1, width - 6, 1);
        }

    }

    /**
     * Keeps the empty pieces between neighbouring delimiters but drops an empty final piece, and
     * null gives null. Example: "aξξb" gives "a", "" and "b", while "aξ" gives just "a".
     */
    public static final String[] splitString(String markup, String delimiter) {
        if(markup == null) {
            return null;
        } else {
            ObjectList list = new ObjectList();

            int index;
            while((index = markup.indexOf(delimiter)) != -1) {
                int delimiterLength = delimiter.length();
                list.add(markup.substring(0, index));
                markup = markup.substring(index + delimiterLength, markup.length());
            }

            if(markup != null && !markup.equals("")) {
                list.add(markup);
            }

            String[] parts = new String[list.size];
            // Only the first size entries of the list's element array are copied, so the result
            // has exactly one slot per piece.
            System.arraycopy(list.elements, 0, parts, 0, list.size);
            return parts;
        }
    }
}
