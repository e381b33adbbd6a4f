/*
 * Keeps its rows as UiComponents in entries, each with its own height, and derives every row's
 * position by adding up the heights and the spacing of the rows above it, offset by scrollY. Rows
 * have no fixed location, so paint and touch handling both place each row again before drawing or
 * hit-testing it. The selection lives in selectedIndex and only moves when rows are selectable;
 * otherwise up/down scroll the view instead. read builds a list from layout data and must finish
 * with layout so the row area and scroll bar match the final size.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of component rows (layout type 12): TextLineList, SegmentBar, IconTextItem... added in code.
 * Layout fields after the common header: int spacing (gap between rows), int flags
 * (1 = rows can be selected; the alignment style bits 0x200000.. as for other widgets).
 * Rows get the list's listener. Up/down move the selection (onCommand(21, this)), other keys and
 * touches go to the selected row; firing the selected row (key 17, or a second tap on it) sends onCommand(1, this).
 */
public final class ListBox extends ListComponent {
	/**
	 * Pixel gap after every row but the last; rowTop and relayout depend on it, so any change to
	 * it must be followed by a relayout.
	 */
	private int spacing;
	private boolean selectable;

	/**
	 * Private: lists are only made by read.
	 */
	private ListBox() {
		super(0, 0, 0, -1);
		this.type = 12;
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
		this.relayout();
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public final void addItem(UiComponent row) {
		if (row == null) {
			return;
		}
		// The row takes the listener current at add time; a later setListener call reaches it
		// through the override below.
		row.setListener(this.listener);
		this.entries.add(row);
		this.relayout();
	}

	public final UiComponent getItemAt(int index) {
		return index >= 0 && index < this.entries.size ? (UiComponent) this.entries.get(index) : null;
	}

	public final void clearItems() {
		// Rows are disposed here, so a caller must not keep using a row after clearing the list.
		for (int i = 0; i < this.entries.size; ++i) {
			((UiComponent) this.entries.get(i)).dispose();
		}
		this.entries.clear();
		this.totalLength = 0;
		this.resetSelection();
	}

	public final void setListener(DialogListener listener) {
		super.setListener(listener);
		for (int i = 0; i < this.entries.size; ++i) {
			((UiComponent) this.entries.get(i)).setListener(listener);
		}
	}

	/**
	 * Offset of a row's top from the first row's top; for heights 30 and 20 with spacing 4,
	 * rowTop(2) is 30+4+20+4 = 58.
	 */
	private int rowTop(int index) {
		int top = 0;
		for (int i = 0; i < index && i < this.entries.size; ++i) {
			top += ((UiComponent) this.entries.get(i)).height + this.spacing;
		}
		return top;
	}

	private void relayout() {
		// Trailing spacing is removed: the two rows above give 58 - 4 = 54; an empty list has
		// length 0.
		this.totalLength = this.entries.size > 0 ? this.rowTop(this.entries.size) - this.spacing : 0;
		this.updateScrollBounds();
	}

	public final void layout() {
		super.layout();
		this.relayout();
	}

	/**
	 * Rows differ in height, so there is no row count per view; rowHeight is left as it is and
	 * still drives scrolling of non-selectable lists.
	 */
	public final void updateMetrics(int rowHeight) {
		this.visibleRows = 0;
	}

	/**
	 * Scrolls just enough to show the whole selected row: with top 58, bottom 88, scrollY 0 and
	 * listHeight 80, scrollY becomes 8.
	 */
	private void showSelection() {
		if (this.selectedIndex < 0 || this.selectedIndex >= this.entries.size) {
			return;
		}
		int top = this.rowTop(this.selectedIndex);
		int bottom = top + ((UiComponent) this.entries.get(this.selectedIndex)).height;
		if (top < this.scrollY) {
			this.scrollY = top;
		} else if (bottom > this.scrollY + this.listHeight) {
			this.scrollY = bottom - this.listHeight;
		}
		if (this.scrollY < 0) {
			this.scrollY = 0;
		}
		this.updateScrollBounds();
	}

	private void select(int index) {
		// Out-of-range indices are ignored, so up on the first row or down on the last does
		// nothing.
		if (index != this.selectedIndex && index >= 0 && index < this.entries.size) {
			UiComponent old = this.getItemAt(this.selectedIndex);
			if (old != null) {
				// Only the old row loses focus here; paint gives focus to the new one.
				old.setFocused(false);
			}
			this.selectedIndex = index;
			this.showSelection();
			if (this.listener != null) {
				this.listener.onCommand(21, this);
			}
		}
	}

	public final int getKeyAction(int key) {
		// Returning -1 keeps up/down inside the list while another row lies that way; at either
		// end the base class decides whether focus leaves.
		if (key == 13 && this.selectedIndex > 0 || key == 14 && this.selectedIndex < this.entries.size - 1) {
			return -1;
		}
		return super.getKeyAction(key);
	}

	public final void handleInput(int held, int key, int x, int y) {
		if (x > -1 && y > -1) {
			if (this.hitScrollButton(x, y)) {
				return;
			}
			// Rows are placed here the same way paint places them so the hit test matches what is
			// drawn.
			int base = this.posY + this.contentHeight + this.headerHeight;
			int top = base - this.scrollY;
			for (int i = 0; i < this.entries.size; ++i) {
				UiComponent row = (UiComponent) this.entries.get(i);
				row.setLocation(this.posX + this.contentWidth + this.indent, top, -1, -1);
				// The y range check skips rows that are scrolled out of the clipped area even if
				// their bounds contain the point.
				if (row.contains(x, y) && y >= base && y < base + this.listHeight) {
					// Read before select changes selectedIndex, so only a tap on the row already
					// selected counts as a second tap.
					boolean again = this.selectable && i == this.selectedIndex && this.focused;
					if (this.selectable) {
						this.select(i);
					}
					row.handleInput(held, key, x, y);
					if (again && row.type != 14 && this.listener != null) { // a second tap fires the row (an IconTextItem's taps are its buttons)
						this.listener.onCommand(1, this);
					}
					return;
				}
				top += row.height + this.spacing;
			}
			// A touch that lands on no row is dropped.
			return;
		}
		if (key == 13 || key == 14) {
			if (this.entries.size > 0) {
				if (this.selectable) {
					this.select(key == 13 ? this.selectedIndex - 1 : this.selectedIndex + 1);
				} else {
					// Clamped to 0..totalLength-listHeight; the lower clamp comes last so a list
					// shorter than its view stays at 0.
					this.scrollY += key == 13 ? -this.rowHeight : this.rowHeight;
					if (this.scrollY > this.totalLength - this.listHeight) {
						this.scrollY = this.totalLength - this.listHeight;
					}
					if (this.scrollY < 0) {
						this.scrollY = 0;
					}
					this.updateScrollBounds();
				}
			}
			return;
		}
		UiComponent row = this.getItemAt(this.selectedIndex);
		// Other keys go to the selected row without coordinates; key 0 is not passed on.
		if (row != null && key != 0) {
			row.handleInput(held, key, -1, -1);
		}
		// Fires even when rows are not selectable, as long as a row exists at selectedIndex.
		if (key == 17 && row != null && this.listener != null) {
			this.listener.onCommand(1, this);
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		int x = this.posX + this.contentWidth + this.indent;
		int top = this.posY + this.contentHeight + this.headerHeight;
		GraphicsUtil.setClipRect(g, this.posX + this.contentWidth, top, this.listWidth, this.listHeight);
		int y = top - this.scrollY;
		for (int i = 0; i < this.entries.size; ++i) {
			UiComponent row = (UiComponent) this.entries.get(i);
			// Only rows overlapping the view are placed and painted.
			if (y + row.height >= top && y <= top + this.listHeight) {
				row.setLocation(x, y, -1, -1);
				boolean selected = this.selectable && i == this.selectedIndex && this.focused;
				// Set on every visible row each frame, so a row shows focus only while the list
				// itself is focused.
				row.setFocused(selected);
				row.paint(g);
				if (selected) {
					g.setColor(this.focusColor > -1 ? this.focusColor : 0xff0000);
					g.drawRect(this.posX + this.contentWidth, y, this.listWidth - 1, row.height - 1);
					this.drawFlash(g, this.posX + this.contentWidth, y, this.listWidth - 1, row.height - 1);
				}
			}
			y += row.height + this.spacing;
		}
		GraphicsUtil.resetClipAlt(g);
		if (this.isScrollable() && this.totalLength > this.listHeight) {
			this.scrollBar.setLocation(this.posX + this.contentWidth, top, 0, 0);
			this.scrollBar.paint(g);
		}
	}

	public final void dispose() {
		for (int i = 0; i < this.entries.size; ++i) {
			((UiComponent) this.entries.get(i)).dispose();
		}
		this.entries.clear();
		super.dispose();
	}

	public static UiComponent read(int id, byte type, DataInputStream in) throws IOException {
		// Order matters: the common header first, then spacing and flags, then layout once size
		// and spacing are known.
		ListBox box = new ListBox();
		UiComponent.load(box, id, type, in);
		box.spacing = in.readInt();
		int flags = in.readInt();
		box.applyStyleFlags(flags);
		box.selectable = (flags & 1) != 0;
		box.layout();
		return box;
	}
}
