package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of item cells (layout type 9). UiManager.readChild builds it: the common header, then
 * int capacity, UTF "columns_rows" (or one number for both), int flags
 * (1 -> 0x10000 cells without frames, 2 -> 0x20000 the selected cell's label is shown under the grid,
 * 4 -> 0x40000 counts are not drawn).
 * Each cell is a Slot: expireTime holds the item id, target the icon, owner an overlay image,
 * count the number shown, level the quality colour (index into UiConstants.colors), item the label.
 * Events: onCommand(21) when the selection moves, onCommand(2) when the selected cell is fired or tapped again.
 */
public final class ItemList extends UiComponent {
	private static final int MARGIN = 5;
	public int columns = 1;
	public int rows = 1;
	public int capacity;
	public int selectedIndex;
	public int iconWidth;
	public int iconHeight;
	public Slot[] slots = new Slot[0];
	private int filled;
	private int firstRow;
	private int filterType = -1;
	private boolean[] learnable = new boolean[0];
	private boolean[] learned = new boolean[0];
	private byte[] maxLevels = new byte[0];

	public ItemList(int cellWidth, int cellHeight, int flags, int layoutType) {
		super(cellWidth, cellHeight, flags, layoutType);
		this.iconWidth = cellWidth;
		this.iconHeight = cellHeight;
		this.type = 9;
	}

	/** A grid of that many empty cells: the callers set the capacity, then fill it (ShopScreen3.reloadItems, InventoryState.onEnter). */
	public final void setCapacity(int capacity) {
		this.resize(capacity, 0);
	}

	/** Resizes to capacity cells, keeping the first `kept` of the old ones (slotAt grows the grid this way). */
	private void resize(int capacity, int kept) {
		if (capacity < 0) {
			capacity = 0;
		}
		Slot[] old = this.slots;
		this.slots = new Slot[capacity];
		this.learnable = new boolean[capacity];
		this.learned = new boolean[capacity];
		this.maxLevels = new byte[capacity];
		this.filled = 0;
		for (int i = 0; i < capacity && i < old.length && i < kept; ++i) {
			this.slots[i] = old[i];
			if (old[i] != null) {
				++this.filled;
			}
		}
		for (int i = Math.min(capacity, kept); i < old.length; ++i) {
			this.releaseSlot(old[i]);
		}
		this.capacity = capacity;
		if (this.selectedIndex >= capacity) {
			this.selectedIndex = capacity > 0 ? capacity - 1 : 0;
		}
		this.scrollToSelection();
	}

	public final int getCapacity() {
		return this.capacity;
	}

	public final boolean isFull() {
		return this.filled >= this.capacity;
	}

	public final boolean isEmpty() {
		return this.filled == 0;
	}

	/** Puts an empty cell at index. */
	public final void addSlot(int index) {
		if (index >= 0 && index < this.capacity && this.slots[index] == null) {
			this.slots[index] = new Slot();
			++this.filled;
		}
	}

	private Slot slotAt(int index) {
		if (index < 0) {
			return null;
		}
		if (index >= this.capacity) {
			this.resize(index + 1, this.capacity);
		}
		if (this.slots[index] == null) {
			this.addSlot(index);
		}
		return this.slots[index];
	}

	/** Fills a cell: item id, icon id (-1 none), count, quality colour and label. */
	public final void setItem(int index, long itemId, int iconId, int count, int color, MarkupText label) {
		Slot slot = this.slotAt(index);
		if (slot == null) {
			return;
		}
		if (slot.target != null) {
			GraphicsUtil.releaseCache(slot.target);
		}
		if (slot.item != null && slot.item != label) {
			slot.item.clear();
		}
		slot.expireTime = itemId;
		slot.target = iconId > -1 ? SpriteImage.getIcon(iconId) : null;
		slot.count = count;
		slot.level = color;
		slot.item = label;
	}

	/** Draws an image over a cell (a mark or a lock). */
	public final void setItem(int index, SpriteImage overlay) {
		Slot slot = this.slotAt(index);
		if (slot != null) {
			if (slot.owner != null) {
				GraphicsUtil.releaseCache(slot.owner);
			}
			slot.owner = overlay;
		}
	}

	/** A skill cell: shown dimmed while not learned, with its level out of maxLevel. */
	public final void addSkill(int index, long skillId, short iconId, byte level, int color, MarkupText label, boolean canLearn, boolean isLearned, byte maxLevel) {
		this.setItem(index, skillId, iconId, level, color, label);
		if (index >= 0 && index < this.capacity) {
			this.learnable[index] = canLearn;
			this.learned[index] = isLearned;
			this.maxLevels[index] = maxLevel;
		}
	}

	private void releaseSlot(Slot slot) {
		if (slot != null) {
			GraphicsUtil.releaseCache(slot.target);
			GraphicsUtil.releaseCache(slot.owner);
			if (slot.item != null) {
				slot.item.clear();
			}
			slot.target = null;
			slot.owner = null;
			slot.item = null;
		}
	}

	public final void clearSlot(int index) {
		if (index >= 0 && index < this.capacity && this.slots[index] != null) {
			this.releaseSlot(this.slots[index]);
			this.slots[index] = null;
			this.learnable[index] = false;
			this.learned[index] = false;
			this.maxLevels[index] = 0;
			--this.filled;
		}
	}

	public final void clearItems() {
		for (int i = 0; i < this.capacity; ++i) {
			this.clearSlot(i);
		}
		this.filled = 0;
		this.selectedIndex = 0;
		this.firstRow = 0;
	}

	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
		this.scrollToSelection();
	}

	public final long getSelectedId() {
		return this.getItemIdAt(this.selectedIndex);
	}

	public final boolean hasSelection() {
		return this.getSelectedId() > 0L;
	}

	public final long getItemIdAt(int index) {
		return index >= 0 && index < this.capacity && this.slots[index] != null ? this.slots[index].expireTime : 0L;
	}

	public final int getCountAt(int index) {
		return index >= 0 && index < this.capacity && this.slots[index] != null ? this.slots[index].count : 0;
	}

	/** Type of the item picked from the grid, read back by the screen that asked for it. */
	public final void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	public final int getFilterType() {
		return this.filterType;
	}

	/** Counts the cells again after slots were put in directly. */
	public final void refresh() {
		this.filled = 0;
		for (int i = 0; i < this.capacity; ++i) {
			if (this.slots[i] != null) {
				++this.filled;
			}
		}
		this.scrollToSelection();
	}

	public final int getMargin() {
		return MARGIN;
	}

	public final int getCellWidth() {
		int w = this.columns > 0 ? (this.width - (MARGIN << 1)) / this.columns : this.iconWidth;
		return w > 0 ? w : this.iconWidth;
	}

	public final int getCellHeight() {
		return this.getCellWidth();
	}

	private int visibleRows() {
		int h = this.getCellHeight();
		int n = h > 0 ? (this.height - (MARGIN << 1)) / h : this.rows;
		return n > 0 ? n : 1;
	}

	private void scrollToSelection() {
		if (this.columns <= 0) {
			return;
		}
		int row = this.selectedIndex / this.columns;
		int shown = this.visibleRows();
		if (row < this.firstRow) {
			this.firstRow = row;
		} else if (row >= this.firstRow + shown) {
			this.firstRow = row - shown + 1;
		}
		if (this.firstRow < 0) {
			this.firstRow = 0;
		}
	}

	public final void onResize() {
		if (this.columns <= 0) {
			this.columns = 1;
		}
		if (this.rows <= 0) {
			this.rows = 1;
		}
		this.scrollToSelection();
	}

	/** Leaves the grid along a link only from its edge in that direction. */
	public final int getKeyAction(int key) {
		int col = this.columns > 0 ? this.selectedIndex % this.columns : 0;
		if (key == 15 && col != 0 || key == 16 && col != this.columns - 1 && this.selectedIndex + 1 < this.capacity
				|| key == 13 && this.selectedIndex - this.columns >= 0 || key == 14 && this.selectedIndex + this.columns < this.capacity) {
			return -1;
		}
		return super.getKeyAction(key);
	}

	public final void handleInput(int held, int key, int x, int y) {
		int before = this.selectedIndex;
		if (x > -1 && y > -1) {
			int cw = this.getCellWidth();
			int ch = this.getCellHeight();
			int gx = x - this.posX - MARGIN;
			int gy = y - this.posY - MARGIN;
			if (gx >= 0 && gy >= 0 && cw > 0 && ch > 0 && gx / cw < this.columns) {
				int index = (this.firstRow + gy / ch) * this.columns + gx / cw;
				if (index < this.capacity) {
					if (index == this.selectedIndex && this.focused) {
						key = 17;
					} else {
						this.selectedIndex = index;
					}
				}
			}
		}
		switch (key) {
		case 13:
			if (this.selectedIndex - this.columns >= 0) {
				this.selectedIndex -= this.columns;
			}
			break;
		case 14:
			if (this.selectedIndex + this.columns < this.capacity) {
				this.selectedIndex += this.columns;
			}
			break;
		case 15:
			if (this.selectedIndex > 0) {
				--this.selectedIndex;
			}
			break;
		case 16:
			if (this.selectedIndex + 1 < this.capacity) {
				++this.selectedIndex;
			}
			break;
		}
		this.scrollToSelection();
		if (this.listener != null) {
			if (before != this.selectedIndex) {
				this.listener.onCommand(21, this);
			}
			if (key == 17) {
				this.listener.onCommand(2, this);
			}
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		int cw = this.getCellWidth();
		int ch = this.getCellHeight();
		int shown = this.visibleRows();
		int first = this.firstRow * this.columns;
		int last = Math.min(this.capacity, first + shown * this.columns);
		for (int i = first; i < last; ++i) {
			int cx = this.posX + MARGIN + (i % this.columns) * cw;
			int cy = this.posY + MARGIN + (i / this.columns - this.firstRow) * ch;
			Slot slot = this.slots[i];
			if ((this.flags & 0x10000) == 0) {
				g.setColor(WidgetPainter.palette[1]);
				g.fillRect(cx + 1, cy + 1, cw - 2, ch - 2);
				g.setColor(slot != null && slot.level > 0 && slot.level < UiConstants.colors.length ? UiConstants.colors[slot.level] : WidgetPainter.palette[2]);
				g.drawRect(cx + 1, cy + 1, cw - 3, ch - 3);
			}
			if (slot == null) {
				continue;
			}
			if (slot.target != null) {
				slot.target.drawFrame(g, 0, cx + (cw - slot.target.getFrameWidth()) / 2, cy + (ch - slot.target.getFrameHeight()) / 2, 0);
			}
			if (i < this.learned.length && this.maxLevels[i] > 0 && !this.learned[i]) {
				g.setColor(this.learnable[i] ? WidgetPainter.palette[9] : WidgetPainter.palette[1]);
				g.drawLine(cx + 3, cy + ch - 4, cx + cw - 4, cy + ch - 4);
			}
			if (slot.owner != null) {
				slot.owner.drawFrame(g, 0, cx + (cw - slot.owner.getFrameWidth()) / 2, cy + (ch - slot.owner.getFrameHeight()) / 2, 0);
			}
			if ((this.flags & 0x40000) == 0 && slot.count > 1) {
				String n = i < this.maxLevels.length && this.maxLevels[i] > 0 ? slot.count + "/" + this.maxLevels[i] : "" + slot.count;
				GraphicsUtil.drawOutlinedString(g, n, cx + cw - 3 - this.font.stringWidth(n), cy + ch - 2 - this.font.getHeight(), 0xffffff, 0, 0);
			}
		}
		if (this.selectedIndex >= first && this.selectedIndex < last) {
			int sx = this.posX + MARGIN + (this.selectedIndex % this.columns) * cw;
			int sy = this.posY + MARGIN + (this.selectedIndex / this.columns - this.firstRow) * ch;
			if (this.focused) {
				drawPanel(g, sx, sy, cw, ch);
				this.drawFlash(g, sx, sy, cw, ch);
			}
			Slot slot = this.slots[this.selectedIndex];
			if ((this.flags & 0x20000) != 0 && this.focused && slot != null && slot.item != null) {
				slot.item.draw(g, this.posX + MARGIN, this.posY + this.height + 2, this.tag, -1);
			}
		}
	}

	public final void dispose() {
		for (int i = 0; i < this.slots.length; ++i) {
			this.releaseSlot(this.slots[i]);
			this.slots[i] = null;
		}
		super.dispose();
	}
}
