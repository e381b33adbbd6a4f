/*
 * Shows a capped list of MarkupText items in a clipped view and adjusts totalHeight as items are
 * added or evicted. In paged mode a selected index and a pixel offset, pageStart, move over the
 * stacked item heights, and refreshScrollbar turns pageStart into the drawing offset that paint
 * uses; otherwise scrollOffset alone shifts the content, kept between viewHeight - totalHeight and
 * 0. With the auto-scroll flag or flag 131072, new items are appended and an idle timer drives
 * timed scrolling inside paint; without them new items go to the front. Keys 13 and 14 scroll, and
 * key 17 and taps raise command 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable vertical list that renders MarkupText entries with optional highlighting.
 */
public final class ScrollableTextList extends ListComponent
{
	/**
	 * Pixel offset, within the stacked item heights, of the top of the visible page in paged mode;
	 * 0 shows the first item from its top.
	 */
	private int pageStart;
	/**
	 * Upper bound on items held; addItem evicts the oldest entry once the count goes over it.
	 */
	public int maxItems;
	/**
	 * Pixels moved per scroll step: the font height at first, then 5 once an appended item starts
	 * the idle timer.
	 */
	private int scrollStep;
	/**
	 * Started by appended items and polled by paint and isFastScroll for timed scrolling and
	 * clearing.
	 */
	private Stopwatch idleTimer;
	/**
	 * 0 while auto-scroll is stepping, 1 while it pauses at the end of a tall first item.
	 */
	private int bounceState;

	public ScrollableTextList(int x, int y, int maxItems, int width, int height)
	{
		super(x, y, width, -1);
		this.pageStart = 0;
		this.scrollStep = super.font.getHeight();
		this.idleTimer = new Stopwatch();
		this.bounceState = 0;
		this.items = new ObjectList(maxItems);
		this.maxItems = maxItems;
		super.onResize();
		super.type = 8;
	}

	public final void onResize()
	{
		super.onResize();
	}

	/**
	 * @return {@code true} when the widget is configured to page through items instead of free scrolling.
	 */
	public final boolean isPaged()
	{
		return (this.flags & 262144) != 0;
	}

	/**
	 * @return {@code true} when the scroll bar is shown.
	 */
	public final boolean isSelectable()
	{
		return (this.flags & 2) != 0;
	}

	/**
	 * @return {@code true} when the list scrolls its entries automatically.
	 */
	private boolean isAutoScroll()
	{
		return (this.flags & 65536) != 0;
	}

	/**
	 * Returns the selected item index, clamped to the valid range of the backing list.
	 */
	public final int getSelectedIndex()
	{
		// Pulls a stale index back to the last item and stores the clamped value; on an empty list
		// the index is returned unchanged.
		if (this.items.size > 0 && selectedIndex >= this.items.size)
		{
			selectedIndex = this.items.size - 1;
		}

		return selectedIndex;
	}

	/**
	 * Returns the currently selected MarkupText entry or {@code null} when no selection exists.
	 */
	public final MarkupText getSelectedItem()
	{
		return selectedIndex >= 0 && selectedIndex < this.items.size && this.items.size > 0 ? (MarkupText)this.items.get(selectedIndex) : null;
	}

	public final boolean isFastScroll()
	{
		if (this.items.size > 0)
		{
			int total = 0;

			for (int idx = 0; idx < this.items.size; ++idx)
			{
				// Each time the running height passes the widget height, the offset is set to
				// height minus that total, so after the loop the content's bottom sits at the
				// widget's bottom. For height 40 and items 20 and 30 tall, the offset ends at -10.
				total += ((MarkupText)this.items.get(idx)).getTotalHeight();
				if (total > super.height)
				{
					this.scrollOffset = super.height - total;
				}
			}
			
			MarkupText first;
			// Once the first item has scrolled fully above the top, it is dropped and the offset
			// is raised by its height so the remaining items stay in place.
			if (-this.scrollOffset >= (first = (MarkupText)this.items.get(0)).getTotalHeight())
			{
				this.scrollOffset += first.getTotalHeight();
				this.items.removeAt(0);
			}

			// After 5 seconds on a running timer, the list is emptied and reported as idle.
			if (!this.idleTimer.isReset() && this.idleTimer.elapsedMillis() >= 5000)
			{
				this.idleTimer.reset();
				this.scrollOffset = 0;
				this.items.clear();
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	public final void reset()
	{
		this.resetSelection();

		// Each item's content is cleared before the list is emptied and every scroll position is
		// zeroed.
		for (int idx = 0; idx < this.items.size; ++idx)
		{
			MarkupText item;
			(item = (MarkupText)this.items.get(idx)).clear();
		}

		this.totalHeight = 0;
		super.scrollOffset = 0;
		this.pageStart = 0;
		this.items.clear();
	}

	/**
	 * Parses {@code text} into {@link MarkupText} and adds it to this list.
	 */
	public final MarkupText addText(String text)
	{
		if (super.innerWidth > 0 && text != null)
		{
			// The wrap width is the inner width less both side margins, and 10 less again with
			// highlight colour 14926151: for innerWidth 200 and contentWidth 4 that gives 192, or
			// 182.
			MarkupText item = MarkupText.create(text, super.innerWidth - (super.contentWidth << 1) - (super.highlightColor == 14926151 ? 10 : 0), false);
			this.addItem(item);
			return item;
		}
		else
		{
			// Nothing is added when the widget has no width yet or the text is null.
			return null;
		}
	}

	private boolean isScrollBarHidden()
	{
		return (super.flags & 131072) != 0;
	}

	public final void addItem(MarkupText item)
	{
		if (this.isScrollBarHidden() || this.isAutoScroll())
		{
			// The first appended item starts the idle timer and switches to 5-pixel steps; with
			// flag 131072, every new item restarts the timer.
			if (this.idleTimer.isReset())
			{
				this.idleTimer.startTime = System.currentTimeMillis();
				this.scrollStep = 5;
			}

			if (this.isScrollBarHidden())
			{
				this.idleTimer.startTime = System.currentTimeMillis();
			}

			this.items.add(item);
		}
		else
		{
			this.items.insert(item, 0);
		}

		// The item dropped is the oldest in both orders: the front when appending, the end when
		// inserting. With maxItems 3 and front insertion, [c, b, a] plus d becomes [d, c, b], and
		// a's height leaves totalHeight.
		if (this.items.size > this.maxItems)
		{
			MarkupText last;
			this.items.remove(last = (this.isScrollBarHidden() || this.isAutoScroll()) ? (MarkupText)this.items.get(0) : (MarkupText)this.items.last());
			this.totalHeight -= last.getTotalHeight();
		}

		this.totalHeight += item.getTotalHeight();
		// In paged mode each added item also advances the selection one step.
		if (this.isPaged())
		{
			this.scrollDown();
		}

		this.refreshScrollbar();
	}

	public final void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
	}

	public final void resetSelection()
	{
		super.selectedIndex = 0;
		this.pageStart = 0;
		super.scrollOffset = 0;
		if (super.scrollBar != null)
		{
			super.scrollBar.offset = 0;
		}
	}

	/**
	 * Sums the heights of items from index from up to but not including to, stopping early at the
	 * end of the list; with heights 10, 20 and 30, sumItemHeights(0, 2) is 30.
	 */
	private int sumItemHeights(int from, int to)
	{
		int sum = 0;

		for (int idx = from; idx < to; ++idx)
		{
			if (idx >= this.items.size)
			{
				return sum;
			}

			sum += ((MarkupText)this.items.get(idx)).getTotalHeight();
		}

		return sum;
	}

	public final void scrollDown()
	{
		int size;
		if ((size = this.items.size) <= 0)
		{
			return;
		}

		if (this.isPaged())
		{
			++super.selectedIndex;
			// Stepping past the last item wraps to the first and scrolls back to the top.
			if (super.selectedIndex == size)
			{
				this.resetSelection();
				this.refreshScrollbar();
				return;
			}

			// bottom is where the selected item ends; if it lies at or below the view's bottom,
			// pageStart moves just far enough to line the two up. With 20-pixel items, a 50-pixel
			// view and pageStart 0, selecting index 2 gives bottom 60 and pageStart 10.
			int bottom = this.sumItemHeights(0, super.selectedIndex + 1);
			int start = this.pageStart;
			if (bottom - start >= super.viewHeight)
			{
				this.pageStart += bottom - start - super.viewHeight;
				this.refreshScrollbar();
				return;
			}
		}
		else
		{
			this.scrollBy(-this.scrollStep);
		}
	}

	/**
	 * Returns 0 for an index outside the list.
	 */
	private int itemHeight(int index)
	{
		int height = 0;
		if (index > -1 && index < this.items.size)
		{
			height = ((MarkupText)this.items.get(index)).getTotalHeight();
		}

		return height;
	}

	/**
	 * Returns how many items, counting from item 0, start above pixel offset limit. With 20-pixel
	 * items, limit 20 gives 1 and limit 25 gives 2, and a limit of 0 or less gives 0. Comparing
	 * the result with index + 1 therefore tests whether that item begins above limit.
	 */
	private int countItemsFitting(int from, int limit)
	{
		int idx = 0;
		int count = 0;
		if (limit <= 0)
		{
			return 0;
		}
		else
		{
			int total = 0;

			while (total <= limit && idx < this.items.size)
			{
				total += ((MarkupText)this.items.get(idx)).getTotalHeight();
				++idx;
				++count;
				if (total == limit)
				{
					break;
				}
			}

			return count;
		}
	}

	public final void scrollUp()
	{
		int size;
		if ((size = this.items.size) <= 0)
		{
			return;
		}
		// Handles scrolling mechanics for the list component
		if (this.isPaged())
		{
			--super.selectedIndex;
			// Stepping above the first item wraps to the last and scrolls so the end of the
			// content meets the view's bottom, or to 0 when the content is shorter than the view.
			if (super.selectedIndex < 0)
			{
				super.selectedIndex = size - 1;
				this.pageStart = this.totalHeight - super.viewHeight;
				if (this.pageStart < 0)
				{
					this.pageStart = 0;
				}

				if (super.selectedIndex < 0)
				{
					super.selectedIndex = 0;
				}

				this.refreshScrollbar();
				return;
			}

			// If the new selection starts above the page top, the page moves back by that item's
			// height. With 20-pixel items and pageStart 30, moving to index 1 finds 2 items
			// starting above 30 and sets pageStart to 10.
			if (this.countItemsFitting(0, this.pageStart) == super.selectedIndex + 1)
			{
				this.pageStart -= this.itemHeight(super.selectedIndex);
				this.refreshScrollbar();
				super.scrollOffset = 0;
			}

			if (this.pageStart < 0)
			{
				this.pageStart = 0;
			}
		}
		else
		{
			this.scrollBy(this.scrollStep);
		}
	}

	public final int getKeyAction(int key)
	{
		// Up and down keys are handed back as upKey or downKey only when the content already sits
		// at its top or bottom, so the list keeps them while it can still scroll; in every other
		// case the result is -1.
		int action = -1;
		if (!this.isAutoScroll())
		{
			if (key == 13 && super.upKey != -1)
			{
				if (super.scrollOffset == 0)
				{
					action = super.upKey;
				}
			}
			else if (key == 14 && super.downKey != -1 && super.scrollOffset == super.viewHeight - this.totalHeight)
			{
				action = super.downKey;
			}
		}
		else
		{
			action = super.getKeyAction(key);
		}

		return action;
	}

	public final void onKeyPressed(int action, int key)
	{
		if (key == 14 || key == 13)
		{
			// At the bottom limit the content jumps back to the top, and a positive offset is cut
			// to 0.
			if (super.scrollOffset == super.viewHeight - this.totalHeight)
			{
				super.scrollOffset = 0;
			}

			if (super.scrollOffset > 0)
			{
				super.scrollOffset = 0;
			}

			this.refreshScrollbar();
		}
	}

	public final void refreshScrollbar()
	{
		if (this.isSelectable())
		{
			if (this.items.size <= 0)
			{
				return;
			}
			else
			{
				// The bar spans totalHeight with a window of viewHeight.
				super.scrollBar.setRange(this.totalHeight, super.viewHeight);
				if (this.isPaged())
				{
					// skipped is the top of the item that contains pageStart, so scrollOffset
					// becomes the negative distance into that item. With 20-pixel items and
					// pageStart 30, two items start above 30, skipped is 20 and scrollOffset is
					// -10, which paint applies starting from item 1.
					int skipped = this.sumItemHeights(0, this.countItemsFitting(0, this.pageStart) - 1);
					super.scrollOffset = -(this.pageStart - skipped);
					super.scrollBar.setValue(1, this.pageStart);
				}
				else
				{
					super.scrollBar.setValue(1, -super.scrollOffset);
				}
			}
		}
	}

	public final void handleInput(int action, int key, int pointerX, int pointerY)
	{
		int py = pointerY;
		int px = pointerX;
		// Only a pointer inside the item area, below the header, selects or scrolls; a pointer
		// elsewhere can still hit a scroll button.
		if (GraphicsUtil.isInside(px, py, super.posX + super.contentWidth, super.posY + super.contentHeight + this.getHeaderHeight(), super.innerWidth, super.viewHeight))
		{
			if (this.isPaged())
			{
				if (!this.hitScrollButton(px, py))
				{
					int relY = py - (super.posY + super.contentHeight + this.getHeaderHeight());
					int hitIndex = -1;
					if (relY < super.viewHeight)
					{
						// The item under the pointer is the last one that starts above the
						// pointer's content offset, clamped into the list.
						if ((hitIndex = this.countItemsFitting(0, relY + this.pageStart) - 1) < 0)
						{
							hitIndex = 0;
						}
						else if (hitIndex >= this.items.size)
						{
							hitIndex = this.items.size - 1;
						}

						// A hit item cut off at the top scrolls fully into view; one cut off at
						// the bottom scrolls up until its end meets the view's bottom.
						if (this.countItemsFitting(0, this.pageStart) == hitIndex + 1)
						{
							this.pageStart -= this.itemHeight(hitIndex);
							if (this.pageStart < 0)
							{
								this.pageStart = 0;
							}

							this.refreshScrollbar();
							super.scrollOffset = 0;
						}
						else if (this.sumItemHeights(0, hitIndex + 1) - this.pageStart >= super.viewHeight)
						{
							this.pageStart += this.sumItemHeights(0, hitIndex + 1) - this.pageStart - super.viewHeight;
							int skipped = this.sumItemHeights(0, this.countItemsFitting(0, this.pageStart) - 1);
							super.scrollOffset = -(this.pageStart - skipped);
							this.refreshScrollbar();
						}
					}

					// Tapping the already-selected item while focused fires command 5; any other
					// hit only selects the item.
					if (super.focused && hitIndex == super.selectedIndex && hitIndex != -1)
					{
						super.listener.onCommand(5, this);
					}
					else if (hitIndex != -1)
					{
						super.selectedIndex = hitIndex;
					}
				}
			}
			else
			{
				// In free mode any tap inside the area fires command 5.
				super.listener.onCommand(5, this);
			}
		}
		else
		{
			this.hitScrollButton(px, py);
		}

		// Keys are handled after the pointer, so one event can both select and scroll.
		if (key == 14)
		{
			this.scrollDown();
		}
		else if (key == 13)
		{
			this.scrollUp();
		}

		if (key == 17)
		{
			super.listener.onCommand(5, this);
		}
	}

	public final void dispose()
	{
		super.dispose();

		// Each item's content is cleared and the list reference dropped, so the widget cannot be
		// used after dispose.
		for (int idx = 0; idx < this.items.size; ++idx)
		{
			MarkupText item;
			(item = (MarkupText)this.items.get(idx)).clear();
		}

		this.idleTimer = null;
		this.items.clear();
		this.items = null;
	}

	public final void paint(Graphics graphics)
	{
		// Visibility is recomputed every frame from the top overlay before painting.
		if (UiManager.isTopOverlayType21(21))
		{
			super.setVisible(false);
		}
		else
		{
			super.setVisible(true);
		}

		super.paint(graphics);
		int left = super.posX + super.contentWidth;
		int top = super.posY + super.contentHeight + this.getHeaderHeight();
		if (!this.isPaged())
		{
			super.paintFocus(graphics, super.width, super.height);
		}

		int index;
		// Drawing starts at the item that holds pageStart; when scrollOffset is negative, the
		// index steps back one so the partly hidden item is drawn first.
		if ((index = this.countItemsFitting(0, this.pageStart) + (super.scrollOffset < 0 ? -1 : 0)) < 0)
		{
			index = 0;
		}
		// Paints the visible MarkupText entries inside the component bounds
		int drawX = left;
		int drawY = top;
		int viewH = super.viewHeight;
		int viewW = super.innerWidth;
		int barX = left;
		int barY = top;

		GraphicsUtil.setClipRect(graphics, drawX, drawY, viewW, viewH);
		// Items are drawn downward from the start index until the running offset passes the bottom
		// of the clipped view.
		for (int offset = 0; offset <= viewH - super.scrollOffset && index < this.items.size; ++index)
		{

			MarkupText item = (MarkupText)this.items.get(index);
			// The filled highlight goes under the selected item only in paged, focused mode and
			// not for colour 14926151, which shifts items 5 pixels right instead.
			if (this.isPaged() && this.items.size > 0 && this.focused && super.selectedIndex < this.items.size && index == super.selectedIndex && super.highlightColor > -1 && super.highlightColor != 14926151)
			{
				graphics.setColor(super.highlightColor);
				graphics.fillRect(drawX, drawY + offset + super.scrollOffset, item.getMaxWidth(), item.getTotalHeight());
			}

			item.draw(graphics, drawX + (super.highlightColor == 14926151 ? 5 : 0), drawY + offset + super.scrollOffset, super.tag, -1);
			if (this.isPaged() && this.items.size > 0 && this.focused && super.selectedIndex < this.items.size && index == super.selectedIndex)
			{
				if (super.highlightColor > -1)
				{
					if (super.focused && index == super.selectedIndex)
					{
						// The flash outline is 2 pixels smaller than the item in each direction.
						this.drawFlash(graphics, drawX, drawY + offset + super.scrollOffset, item.getMaxWidth() - 2, item.getTotalHeight() - 2);
					}
				}
				else if (!this.isPaged())
				{
					super.paintFocus(graphics, super.width, super.height);
				}
			}

			offset += item.getTotalHeight();
		}

		GraphicsUtil.resetClipAlt(graphics);
		if (this.isSelectable() && super.scrollBar != null)
		{
			super.scrollBar.setLocation(barX, barY, 0, 0);
			super.scrollBar.paint(graphics);
		}

		if (this.isAutoScroll())
		{
			// Auto-scroll moves up by scrollStep every 500 ms. When the first item is taller than
			// the view and its bottom reaches the view's bottom, bounceState 1 holds it there for
			// 2000 ms before jumping back to the top; a first item that fits is reset to the top
			// each step. With step 5, a 60-pixel item and a 40-pixel view, the hold starts at
			// offset -20, after four steps.
			if (this.bounceState == 0)
			{
				if (!this.idleTimer.isReset() && this.idleTimer.elapsedMillis() >= 500)
				{
					super.scrollOffset -= this.scrollStep;
					this.idleTimer.startTime = System.currentTimeMillis();
					if (this.items.size > 0)
					{
						MarkupText first;
						if ((first = (MarkupText)this.items.get(0)).getTotalHeight() > super.viewHeight)
						{
							if (-super.scrollOffset + super.viewHeight >= first.getTotalHeight())
							{
								this.bounceState = 1;
								this.idleTimer.startTime = System.currentTimeMillis();
								if (!this.isAutoScroll())
								{
									this.items.remove(first);
								}
							}
						}
						else
						{
							super.scrollOffset = 0;
							if (!this.isAutoScroll())
							{
								this.items.remove(first);
							}
						}
					}
					else
					{
						// With no items the offset resets and the timer stops, so stepping halts
						// until addItem starts the timer again.
						super.scrollOffset = 0;
						this.idleTimer.reset();
					}
				}
			}
			else if (this.bounceState == 1 && this.idleTimer.elapsedMillis() >= 2000)
			{
				super.scrollOffset = 0;
				this.bounceState = 0;
				this.idleTimer.startTime = System.currentTimeMillis();
			}

			if (this.items.size <= 0 && !this.isAutoScroll())
			{
				super.scrollOffset = 0;
				this.idleTimer.reset();
			}
		}
	}

	private void scrollBy(int delta)
	{
		super.scrollOffset += delta;
		// Clamps the offset into the range viewHeight - totalHeight to 0, testing the lower bound
		// first so that content shorter than the view ends at 0. With viewHeight 100 and
		// totalHeight 250 the range is -150 to 0.
		if (super.scrollOffset < super.viewHeight - this.totalHeight)
		{
			super.scrollOffset = super.viewHeight - this.totalHeight;
		}

		if (super.scrollOffset > 0)
		{
			super.scrollOffset = 0;
		}

		this.refreshScrollbar();
	}

	public final void addTextLines(String text)
	{
		String[] lines;
		// Null or empty text adds nothing.
		if (text != null && text.length() > 0)
		{
			// Each "_"-separated part becomes its own item; in front-insertion mode the later
			// parts end up above the earlier ones.
			lines = GraphicsUtil.split(text, "_");

			for (int idx = 0; idx < lines.length; ++idx)
			{
				this.addText(lines[idx]);
			}
		}
	}
}
