/*
 * Shows a horizontal row of text tabs, one of them selected, that scrolls sideways when the labels
 * are wider than the view. setItems measures each label into itemWidths and builds the scroll bar.
 * scrollPos is a pixel position along the joined tabs, and updateScroll turns it into
 * scrollOffset, the negative shift of the tab under that position. paintItems draws from that tab
 * onward inside a viewWidth clip and draws the selected tab last, over its highlight. Taps, the
 * scroll bar arrows and keys 15 and 16 move the selection through selectNext and selectPrevious,
 * which scroll just far enough to keep it in view and report to the listener with command 13.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextTabBar extends ListComponent
{

  public String[] items;
  private int[] itemWidths;
  private int scrollOffset;
  /**
   * Horizontal space kept outside the tabs: half of it sits before the first tab, and viewWidth is
   * width minus all of it.
   */
  private int padding = 50;
  private int contentWidth;
  /**
   * Passed as the notify flag when a scroll bar arrow changes the selection.
   */
  public boolean looping = true;
  public boolean showCursor;
  private SpriteImage cursorIcon;
  /**
   * Any negative value leaves the background unfilled in paint.
   */
  private int highlightColor = -1;

  public TextTabBar(int x, int y, int width, int height)
  {
    // Height starts at -1, so setItems replaces it with the font height.
    super(x, y, width, -1);
    type = 15;
    // Flag bit 2 makes setItems build a scroll bar; reset clears it when the tabs fit.
    flags |= 2;
    // dirty chooses GraphicsUtil.drawText for labels; setItems and paintItems clear it when a
    // label cannot be drawn that way, and nothing here sets it again.
    dirty = false;
    cursorIcon = SpriteImage.getIcon(815);
    resetColor();
  }

  public final void resetColor()
  {
    tag = 0xFFFFFF;
  }

  public final void setSize(int width, int height)
  {
    super.setSize(width, height);
  }

  public final void setLocation(int x, int y, int w, int h)
  {
    super.setLocation(x, y, w, h);
  }

  public final void setItems(String[] items)
  {
    // Copying means later changes to the caller's array do not reach the bar.
    this.items = new String[items.length];
    for (int i = 0; i < items.length; ++i)
      this.items[i] = items[i];
    if (dirty)
      for (int i = 0; i < this.items.length; ++i)
        if (!GraphicsUtil.isRenderable(this.items[i]))
        {
          dirty = false;
          break;
        }
    if (height <= 0)
      height = font.getHeight();
    if ((flags & 2) != 0)
    {
      if (scrollBar != null)
        scrollBar.dispose();
      // The bar is rebuilt on every call, the old one disposed, and it is padding/2 narrower than
      // the widget.
      scrollBar = new ScrollBar(width - (padding / 2), height, 65536);
    }
    final TextTabBar t = this;
    totalWidth = 0;
    t.itemWidths = new int[t.items.length];
    for (int i = 0; i < t.items.length; ++i)
    {
      // Each tab is its label width plus 6 pixels, so a 34-pixel label gives a 40-pixel tab.
      t.itemWidths[i] = t.font.stringWidth(t.items[i]) + 6;
      totalWidth += t.itemWidths[i];
    }
    t.contentWidth = totalWidth;
    t.viewWidth = t.width - t.padding;
    if (t.scrollBar != null)
    {
      t.scrollBar.setRange(totalWidth, t.viewWidth);
      t.updateScroll();
    }
    // Counts tabs from index 1 until their widths reach the view width. Widths 40, 40, 40, 40 and
    // view 100 sum 40, 80, 120 and leave scanIndex at 4.
    t.scanIndex = 1;
    int accum = 0;
    while (accum < (t.width - t.padding) && t.scanIndex < t.itemWidths.length)
      accum += t.itemWidths[t.scanIndex++];
    if (t.height <= 0)
      t.height = t.font.getHeight();
  }

  public final void setOptions(String[] options)
  {
    setItems(options);
  }

  public final TextTabBar getModel()
  {
    return this;
  }

  /**
   * Sums the widths of the first count tabs from tab 0 and stops at the end of itemWidths; every
   * caller passes 0 as start, and a count of 0 or less gives 0.
   */
  private int sumWidths(int start, int count)
  {
    int total = 0;
    for (int i = 0; i < count; ++i)
    {
      if (i >= itemWidths.length)
        return total;
      total += itemWidths[i];
    }
    return total;
  }

  /**
   * Returns how many tabs, counted from tab 0, are needed to reach pixel position maxX. That is
   * one more than the index of the tab under maxX, with a shared edge belonging to the left tab.
   * With widths 40, 40, 40, maxX 50 gives 2 and maxX 40 gives 1. maxX 0 or less gives 0, and a
   * position past the end gives the tab count. Every caller passes 0 as index.
   */
  private int countFitting(int index, int maxX)
  {
    index = 0;
    int accumulated = 0;
    int count = 0;
    if (maxX <= 0)
      return 0;
    while (accumulated <= maxX)
    {
      if (index >= itemWidths.length)
        break;
      accumulated += itemWidths[index];
      ++index;
      ++count;
      if (accumulated == maxX)
        break;
    }
    return count;
  }

  public final int getSelectedWidth()
  {
    // With no tabs this returns 0 instead of indexing the empty array.
    if (itemWidths.length == 0)
      return 0;
    return itemWidths[this.selectedIndex];
  }

  /**
   * Sets scrollOffset to minus the distance from the start of the tab under scrollPos. Widths 40,
   * 40, 40 with scrollPos 50 give countFitting 2, sumWidths(0, 1) = 40 and scrollOffset -10;
   * scrollPos 0 gives 0.
   */
  public final void updateScroll()
  {
    if (isScrollable())
    {
      scrollBar.setRange(totalWidth, viewWidth);
      int visibleIdx = countFitting(0, scrollPos);
      int widthBefore = sumWidths(0, visibleIdx - 1);
      scrollOffset = -(scrollPos - widthBefore);
      scrollBar.setValue(1, scrollPos);
    }
  }

  /**
   * Gives every tab an equal share of viewWidth, rounded down: view 100 with 3 tabs gives 33 each
   * and a total of 99. Needs setItems to have run first so items and itemWidths exist.
   */
  public final void reset()
  {
    totalWidth = 0;
    for (int i = 0; i < items.length; ++i)
    {
      itemWidths[i] = viewWidth / items.length;
      totalWidth += itemWidths[i];
    }
    // Once the tabs fit, the bar is dropped and flag bit 2 cleared, so later setItems calls do not
    // rebuild it.
    if (totalWidth <= viewWidth && scrollBar != null)
    {
      scrollBar.dispose();
      scrollBar = null;
      flags &= ~2;
    }
    contentWidth = totalWidth;
    updateScroll();
  }

  /**
   * Returns the x of the selected tab before scrollOffset is applied, or 0 without drawing when
   * there are no items.
   */
  public final int paintItems(Graphics gr)
  {
    if (items == null || items.length <= 0)
      return 0;
    gr.setFont(UiConstants.mediumFont);
    int itemCount = items.length;
    // A lone tab is re-measured with 10 pixels of slack instead of 6.
    if (items.length == 1)
      itemWidths[0] = font.stringWidth(items[0]) + 10;
    int itemH = this.height;
    // countFitting gives one past the tab under scrollPos. When that tab is partly off the left,
    // scrollOffset is negative, and drawing starts one tab earlier so its visible part appears.
    int visibleStart = countFitting(0, scrollPos);
    if (scrollOffset < 0)
      visibleStart -= 1;
    if (visibleStart < 0)
      visibleStart = 0;
    int accumW = 0;
    int selectedW = 0;
    int drawX = posX + padding / 2;
    // The label row is centred in the tab height and then raised 5 pixels.
    int drawY = posY + (itemH - UiConstants.fontHeight) / 2 - 5;
    GraphicsUtil.setClipRect(gr, drawX, posY, viewWidth, itemH);
    // Unselected tabs are drawn until the covered width passes viewWidth; the selected tab is only
    // measured here and drawn after its highlight.
    for (int i = visibleStart; accumW <= viewWidth;)
    {
      if (i >= itemCount)
        break;
      if (selectedIndex != i)
      {
        // This path centres by estimating the label width as font height times character count.
        if (dirty && !GraphicsUtil.drawText(gr, items[i],
                drawX + ((itemWidths[i] - GraphicsUtil.getFontHeight() * items[i].length()) >> 1) + scrollOffset,
                drawY,
                0))
        {
          dirty = false;
        }
        if (!dirty)
        {
          int textW = UiConstants.smallFont.stringWidth(items[i]);
          int textX = drawX + ((itemWidths[i] - textW) >> 1) + scrollOffset;
          GraphicsUtil.drawOutlinedString(gr, items[i], textX, drawY, align, tag, 0);
        }
      }
      else
      {
        // The selected tab's offset from the first drawn tab, used for its highlight and label.
        selectedW = accumW;
      }
      drawX += itemWidths[i];
      accumW += itemWidths[i];
      i += 1;
    }
    int highlightX = posX + selectedW + padding / 2;
    // A fixed-colour fill behind the selected tab marks it while focusIndex is set.
    if (focusIndex > -1)
    {
      gr.setColor(0x845220);
      gr.fillRect(highlightX + scrollOffset, posY, itemWidths[selectedIndex], itemH);
    }

    // The selected label is drawn after the fill so it sits on top.
    if (dirty && !GraphicsUtil.drawText(gr, items[selectedIndex],
            highlightX + ((itemWidths[selectedIndex] - GraphicsUtil.getFontHeight() * items[selectedIndex].length()) >> 1) + scrollOffset,
            drawY,
            0))
    {
      dirty = false;
    }
    if (!dirty)
    {
      int selTextW = UiConstants.smallFont.stringWidth(items[selectedIndex]);
      int selTextX = highlightX + ((itemWidths[selectedIndex] - selTextW) >> 1) + scrollOffset;
      GraphicsUtil.drawOutlinedString(gr, items[selectedIndex], selTextX, drawY, align, tag, 0);
    }
    if (showCursor)
    {
      WidgetPainter.drawHorizontalStrip(gr, cursorIcon, highlightX + scrollOffset, posY, itemWidths[selectedIndex], 0);
    }
    GraphicsUtil.resetClipAlt(gr);
    if (isScrollable() && scrollBar != null)
    {
      scrollBar.setLocation(posX + padding / 2, posY, 0, 0);
      scrollBar.paint(gr);
    }
    return highlightX;
  }

  public final void setHighlightColor(int color)
  {
    highlightColor = color;
  }

  public final void paint(Graphics graphics)
  {
    // A negative highlightColor, including the default -1, skips the background fill.
    if (highlightColor > -1)
    {
      graphics.setColor(highlightColor);
      graphics.fillRect(posX, posY, width, height);
    }
    paintItems(graphics);
  }

  public final int getSelectedIndex()
  {
    return selectedIndex;
  }

  public final void setSelectedIndex(int index)
  {
    selectedIndex = index;
  }

  /**
   * Handles a pointer position and a key code in one call. The position is tested first, then
   * keyCode is switched on whatever eventType is.
   */
  public final void handleInput(int eventType, int keyCode, int x, int y)
  {
    int rightLimit = posX + padding / 2 + offsetX;
    int bottomLimit = posY + contentHeight;
    // Outside the strip rectangle, only the scroll bar arrows are tested.
    if (!GraphicsUtil.isInside(x, y, rightLimit, bottomLimit, width, height))
    {
      pressAt(x, y);
    }
    else
    {
      boolean handled;
      if (!(handled = pressAt(x, y)))
      {
        int tabRight = posX + padding / 2 + offsetX;
        int tabBottom = posY + contentHeight;
        int tabWidth = width - padding;
        if (GraphicsUtil.isInside(x, y, tabRight, tabBottom, tabWidth, height))
        {
          int tappedIndex = -1;
          int relX = x - (posX + padding / 2 + offsetX);
          // Only taps with relX below contentWidth are mapped; others leave tappedIndex at -1 and
          // select nothing.
          if (relX < contentWidth)
          {
            // Adding scrollPos maps the tap onto the full tab row: widths 40, scrollPos 0 and relX
            // 50 give countFitting 2, which is tab 1.
            int tappedVisita = countFitting(0, relX + scrollPos);
            tappedIndex = tappedVisita - 1;
            if (tappedIndex < 0)
              tappedIndex = 0;
            else if (tappedIndex >= items.length)
              tappedIndex = items.length - 1;
            // Tapping the tab partly hidden on the left scrolls back by its width, clamped at 0,
            // and sets the offset to zero so the tab sits flush.
            if (countFitting(0, scrollPos) == tappedIndex + 1)
            {
              scrollPos -= itemWidths[tappedIndex];
              if (scrollPos < 0)
                scrollPos = 0;
              updateScroll();
              scrollOffset = 0;
            }
            else
            {
              int endPos = sumWidths(0, tappedIndex + 1);
              // A tab whose right edge reaches the view's right side scrolls forward by the
              // overflow. Widths 40, view 100 and scrollPos 0 give tab 2 an end of 120, so
              // scrollPos becomes 20.
              if (endPos - scrollPos >= viewWidth)
              {
                int spare = (endPos - scrollPos) - viewWidth;
                scrollPos += spare;
                endPos = sumWidths(0, countFitting(0, scrollPos) - 1);
                scrollOffset = -(scrollPos - endPos);
                updateScroll();
              }
            }
          }
          if (tappedIndex != -1)
          {
            selectedIndex = tappedIndex;
            if (listener != null)
              listener.onCommand(13, this);
          }
        }
      }
    }
    // Keys 15 and 16 step the selection and notify the listener; key 17 only notifies.
    switch (keyCode)
    {
      case 15:
        selectPrevious(true);
        return;
      case 16:
        selectNext(true);
        return;
      case 17:
        if (listener != null)
          listener.onCommand(13, this);
        return;
      default:
        return;
    }
  }

  /**
   * Moves to the next tab, wrapping through resetSelection after the last one. playSound only
   * decides whether the listener receives command 13.
   */
  private void selectNext(boolean playSound)
  {
    int count = items.length;
    selectedIndex++;
    if (selectedIndex == count)
    {
      resetSelection();
      updateScroll();
    }
    int sumNext = sumWidths(0, selectedIndex + 1);
    int remaining = sumNext - scrollPos;
    // Scrolls so the new tab's right edge fits. Widths 40, view 100 and scrollPos 0: selecting tab
    // 2 gives 120 ≥ 100, so scrollPos grows by 20.
    if (remaining >= viewWidth)
    {
      remaining = (sumNext - scrollPos) - viewWidth;
      scrollPos += remaining;
      updateScroll();
    }
    if (listener != null && playSound)
      listener.onCommand(13, this);
  }

  /**
   * Moves to the previous tab, scrolling back when it was partly hidden on the left.
   */
  private void selectPrevious(boolean playSound)
  {
    int count = items.length;
    selectedIndex--;
    if (selectedIndex < 0)
    {
      selectedIndex = count - 1;
      // Wrapping to the last tab also scrolls to the end, totalWidth - viewWidth clamped at 0;
      // with no items, selectedIndex stays 0.
      scrollPos = totalWidth - viewWidth;
      if (scrollPos < 0)
        scrollPos = 0;
      if (selectedIndex < 0)
        selectedIndex = 0;
      updateScroll();
      if (listener != null && playSound)
        listener.onCommand(13, this);
      return;
    }
    if (countFitting(0, scrollPos) == selectedIndex + 1)
    {
      scrollPos -= itemWidths[selectedIndex];
      updateScroll();
      scrollOffset = 0;
    }
    if (scrollPos <= 0)
    {
      scrollPos = 0;
      scrollOffset = 0;
    }
    if (listener != null && playSound)
      listener.onCommand(13, this);
  }

  /**
   * Tests the scroll bar's arrows only while the bar is scrollable and both coordinates are
   * non-negative. A hit flashes the bar for 10, stops the bar's own highlight and steps the
   * selection. Returns true only when an arrow was hit.
   */
  public final boolean pressAt(int px, int py)
  {
    boolean consumed = false;
    if (isScrollable() && scrollBar != null && px > -1 && py > -1)
    {
      consumed = scrollBar.hitPrevArrow(px, py);
      if (!consumed)
      {
        consumed = scrollBar.hitNextArrow(px, py);
        if (consumed)
        {
          stopHighlight();
          scrollBar.startHighlight(10);
          selectNext(looping);
        }
      }
      else
      {
        stopHighlight();
        scrollBar.startHighlight(10);
        selectPrevious(looping);
      }
    }
    return consumed;
  }

  public final boolean contains(int px, int py)
  {
    return GraphicsUtil.isInside(px, py, posX, posY, width, height);
  }

  /**
   * Clears the labels, returns the cursor icon to the cache and disposes the scroll bar.
   */
  public final void dispose()
  {
    super.dispose();
    if (items != null)
      for (int i = 0; i < items.length; ++i)
        items[i] = null;
    GraphicsUtil.releaseCache(cursorIcon);
    cursorIcon = null;
    items = null;
    if (scrollBar != null)
    {
      scrollBar.dispose();
      scrollBar = null;
    }
    itemWidths = null;
    scrollBar = null;
  }

}
