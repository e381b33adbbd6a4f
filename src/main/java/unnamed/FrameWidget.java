/*
 * Draws a rectangular frame in one of several styles chosen at construction: style 4 is a box
 * drawn by WidgetPainter, style 6 an outlined panel, style 2 a bordered panel with sprite corners,
 * style 3 one repeated sprite row, and any other style draws only a translucent fill while
 * focused. The constructor picks the colors, margins and sprites a style needs. Callers then place
 * the frame with setPosition and setSize, set focused, and call paint. The focused look of styles
 * 2, 4, 6 and the default comes from one translucent tile sprite that drawSprite creates on first
 * use, and release returns every sprite to GraphicsUtil's cache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameWidget
{

  private int type = -1;
  private int x;
  private int y;

  private int width = 640;
  private int height = 360;
  /**
   * Palette read by paint: slot 0 is the fill, the translucent tint and style 6's second border,
   * slot 1 the outer border, and slot 2 style 6's inner fill or style 2's inner border, which is
   * skipped when it is -1. Style 4 hands the whole array to WidgetPainter.drawBox.
   */
  public int[] colors = { 0x7C7F7A, 0x5C5C5B, 0xB8BBB4, -1 };
  public boolean focused;

  /**
   * Built on the first focused paint from highlightAlpha and colors[0], then reused, so later
   * changes to either only show after release.
   */
  private SpriteImage bgSprite;
  private SpriteImage topSprite;
  private SpriteImage bottomSprite;
  /**
   * Insets reported through getMarginX and getMarginY; the constructor sets them per style and
   * leaves them 0 for styles without a case.
   */
  private int marginY;

  private int marginX;
  private int highlightAlpha = 6;

  /**
   * Constructor for FrameWidget.
   *
   * @param type the frame style; 2, 3, 4 and 6 have their own look,
   *             any other value only draws the background while focused
   */
  public FrameWidget(int type)
  {
    this.type = type;
    // Style 4 swaps in its own four-entry palette for drawBox.
    if (this.type == 4)
    {
      colors = new int[]{ 0x342517, 0x24170E, 0x342517, 0xFFFCF4 };
      marginY = marginX = 5;
      return;
    }
    if (this.type == 6)
    {
      marginY = marginX = 5;
      return;
    }
    if (this.type == 2)
    {
      marginX = marginY = 10;
      if (topSprite == null)
        topSprite = SpriteImage.getIcon(475);
      if (bottomSprite == null)
        bottomSprite = SpriteImage.getIcon(485);
      // Style 2 gets a three-entry palette whose -1 in slot 2 turns off the inner border in paint.
      colors = new int[]{ 0, 0xD8D2C9, -1 };
      return;
    }
    if (this.type == 3)
    {
      marginX = 14;
      marginY = 2;
      if (topSprite == null)
        topSprite = SpriteImage.getIcon(995);
      // Style 3 starts exactly one sprite frame tall, so paint centres the row at offset 0 until
      // setSize changes the height.
      height = topSprite.getFrameHeight();
    }
  }

  public final void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public final void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public final int getMarginX()
  {
    return this.marginX;
  }

  public final int getMarginY()
  {
    return this.marginY;
  }

  private void drawSprite(javax.microedition.lcdui.Graphics gr,
                          int x,
                          int y,
                          int width,
                          int height,
                          int alphaLevel)
  {
    if (bgSprite == null)
      bgSprite = SpriteImage.getSemiTransparent(alphaLevel, colors[0]);
    // Clipping to the target rectangle keeps the tiles inside it; resetClipAlt undoes the clip
    // afterwards.
    GraphicsUtil.setClipRect(gr, x, y, width, height);
    this.bgSprite.drawTiled(gr, 0, 0, width, height, x, y);
    GraphicsUtil.resetClipAlt(gr);
  }

  public final void paint(Graphics gr)
  {
    if (type == 4)
    {
      Graphics gr2 = gr;
      FrameWidget fw = this;
      if (!fw.focused)
      {
        GraphicsUtil.setClipRect(gr, fw.x, fw.y, fw.width, fw.height);
        WidgetPainter.drawBox(gr2, fw.x, fw.y, fw.colors, fw.width, fw.height, false);
        GraphicsUtil.resetClipAlt(gr2);
      }
      else
      {
        GraphicsUtil.setClipRect(gr, fw.x, fw.y, fw.width, fw.height);
        fw.drawSprite(gr2, fw.x, fw.y, fw.width, fw.height, fw.highlightAlpha);
        GraphicsUtil.resetClipAlt(gr2);
      }
    }
    else if (type == 6)
    {
      Graphics gr2 = gr;
      FrameWidget fw = this;
      GraphicsUtil.setClipRect(gr2, fw.x, fw.y, fw.width, fw.height);
      gr2.setColor(fw.colors[1]);
      gr2.drawRect(fw.x, fw.y, fw.width, fw.height);
      if (fw.focused)
      {
        // Focused style 6 keeps the outer line and tints the area inside it, inset by one pixel on
        // each side.
        fw.drawSprite(gr2, fw.x + 1, fw.y + 1, fw.width - 2, fw.height - 2, fw.highlightAlpha);
      }
      else
      {
        gr2.setColor(fw.colors[0]);
        gr2.drawRect(fw.x + 1, fw.y + 1, fw.width - 2, fw.height - 2);
        gr2.setColor(fw.colors[2]);
        gr2.fillRect(fw.x + 2, fw.y + 2, fw.width - 3, fw.height - 3);
      }
      GraphicsUtil.resetClipAlt(gr2);
    }
    else if (type == 2)
    {
      Graphics gr2 = gr;
      FrameWidget fw = this;
      GraphicsUtil.setClipRect(gr2, fw.x, fw.y, fw.width, fw.height);
      if (fw.focused)
      {
        fw.drawSprite(gr2, fw.x + 1, fw.y + 3, fw.width - 2, fw.height - 4, fw.highlightAlpha);
      }
      else
      {
        gr2.setColor(fw.colors[0]);
        // The unfocused top edge is a one-pixel line between the corner sprites: it starts one
        // corner width in and is two corner widths shorter. For example, width 100 with 12-pixel
        // corners gives a 76-pixel line starting at x + 12.
        gr2.fillRect(fw.x + fw.topSprite.getFrameWidth(), fw.y + 1, fw.width - (fw.topSprite.getFrameWidth() << 1), 1);
        gr2.fillRect(fw.x + 1, fw.y + 3, fw.width - 2, fw.height - 3);
      }
      gr2.setColor(fw.colors[1]);
      gr2.drawRect(fw.x + 2, fw.y + 2, fw.width - 5, fw.height - 3);
      // A fixed-colour line one pixel above the bottom edge, drawn whatever the palette.
      gr2.setColor(0xD5CEC6);
      gr2.drawLine(fw.x + 2, fw.y + fw.height - 2, fw.x - 2 + fw.width, fw.y + fw.height - 2);
      if (fw.colors[2] != -1)
      {
        gr2.setColor(fw.colors[2]);
        gr2.drawRect(fw.x + 3, fw.y + 3, fw.width - 7, fw.height - 6);
      }
      // The right-hand corners reuse the left images with transform 2 and a RIGHT anchor, so their
      // right edge lands on x + width.
      SpriteImage strip = fw.topSprite;
      Graphics g2 = gr2;
      // top-left corner
      strip.drawRegion(g2, 0, 0, fw.topSprite.getFrameWidth(), fw.topSprite.getFrameHeight(),
              fw.x, fw.y, Graphics.TOP | Graphics.LEFT, 0);
      // top-right corner
      fw.topSprite.drawRegion(g2, 0, 0, fw.topSprite.getFrameWidth(), fw.topSprite.getFrameHeight(),
              fw.x + fw.width, fw.y, Graphics.TOP | Graphics.RIGHT, 2);
      // bottom-left corner
      fw.bottomSprite.drawRegion(g2, 0, 0, fw.bottomSprite.getFrameWidth(), fw.bottomSprite.getFrameHeight(),
              fw.x, fw.y + fw.height, Graphics.BOTTOM | Graphics.LEFT, 0);
      // bottom-right corner
      fw.bottomSprite.drawRegion(g2, 0, 0, fw.bottomSprite.getFrameWidth(), fw.bottomSprite.getFrameHeight(),
              fw.x + fw.width, fw.y + fw.height, Graphics.BOTTOM | Graphics.RIGHT, 2);
      GraphicsUtil.resetClipAlt(gr2);
    }
    else if (type == 3)
    {
      GraphicsUtil.setClipRect(gr, x, y, width, height);
      // The row is centred vertically: height 30 and a 20-pixel frame give y + 5.
      WidgetPainter.drawRepeatedRow(gr, topSprite, x, y + (height - this.topSprite.getFrameHeight()) / 2, width);
      GraphicsUtil.resetClipAlt(gr);
    }
    else
    {
      if (focused)
        drawSprite(gr, x, y, width, height, highlightAlpha);

      return;
    }
  }

  public final void release()
  {
    // bgSprite is rebuilt on the next focused paint, but the corner and row sprites are loaded
    // only by the constructor.
    GraphicsUtil.releaseCache(bgSprite);
    GraphicsUtil.releaseCache(topSprite);
    GraphicsUtil.releaseCache(bottomSprite);
    bgSprite = null;
    topSprite = null;
    bottomSprite = null;
  }

}
