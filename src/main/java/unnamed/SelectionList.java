/*
 * Draws and drives a scrollable list of 40-pixel rows that hold plain strings or, when flag 65536
 * is set, MarkupText items, with optional framed icons on the left and sub-labels anchored at the
 * right. Scrolling is kept as scrollY, a whole-row pixel offset, plus scrollOffset, a negative
 * shift used when the list height is not a multiple of the row height so that the last row sits
 * flush at the bottom. Key and touch input move selectedIndex through selectPrevious, selectNext
 * or direct hits, adjust both scroll values, call updateScrollBounds and report to the listener
 * with command codes. read builds a list from a stream and ends with layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SelectionList extends ListComponent {
	private ObjectList subLabels;
	private ObjectList icons = new ObjectList();
	private boolean hasIcons;
	private int scrollOffset;
	private int alignMode;
	private int textOffsetX;

	private SelectionList(int posX, int posY, int width, int height) {
		super(0, 0, 0, -1);
		this.subLabels = new ObjectList();
		this.type = 4;
		this.indent = 0;
	}

	@Override
	public final void layout() {
		super.layout();
		// Row height is fixed, and visibleRows is the floor of listHeight/40; e.g. 100 px gives 2
		// full rows and 20 px left over.
		this.rowHeight = 40;
		this.visibleRows = this.listHeight / this.rowHeight;
		this.setAlign(toAnchor(this.flags));
	}

	@Override
	public final void updateMetrics(int v) {
		this.rowHeight = 40;
		this.visibleRows = this.listHeight / this.rowHeight;
	}

	public final void addSubLabel(String str) {
		this.subLabels.add(str);
	}

	public final void setSubLabels(String[] labels) {
		this.subLabels.clear();
		if (labels != null && labels.length > 0) {
			for (int i = 0; i < labels.length; i++) {
				this.subLabels.add(labels[i]);
			}
		}
	}

	public final void addIcon(String imgName) {
		SpriteImage img = SpriteImage.acquire(imgName);
		this.icons.add(img);
	}

	private boolean isImageMode() {
		return (this.flags & 65536) != 0;
	}

	private void setSelectedFocus(boolean focus) {
		// Only image-mode items scroll sideways: false starts a marquee over the part of the item
		// wider than the text area (list width minus the icon column and both indents), and true
		// returns it to the start.
		if (this.selectedIndex >= 0 && this.selectedIndex < this.entries.size && this.isImageMode()) {
			MarkupText item = (MarkupText) this.entries.get(this.selectedIndex);
			if (focus) {
				item.resetScroll();
			} else {
				int itemWidth = item.getMaxWidth();
				int visibleWidth = this.listWidth - (this.hasIcons ? this.rowHeight + 2 : 0) - (this.indent << 1);
				item.startScroll(itemWidth - visibleWidth);
			}
		}

	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		int headerX = this.posX + this.contentWidth;
		int headerY = this.posY + this.contentHeight + this.getHeaderHeight();
		ObjectList items;
		int count = (items = this.entries).size;
		int offsetX = headerX;
		int topY = headerY;
		// With a negative scrollOffset, the row above the first full row is partly visible, so
		// drawing starts one row earlier, but never before row 0.
		int row = this.scrollOffset < 0 ? -1 : 0;
		if ((row += this.scrollY / this.rowHeight) < 0) {
			row = 0;
		}

		GraphicsUtil.setClipRect(g, headerX, headerY, this.listWidth, this.listHeight);
		g.setColor(this.align);
		g.setFont(this.font);
		// cell bounds, shrunk by one pixel on each side once a border is drawn
		int x = headerX;
		int y = headerY + this.scrollOffset;
		int w = this.listWidth;
		int h = this.rowHeight;

		// Rows are drawn until the list area is filled or the entries run out, and headerY and y
		// advance by one row on each pass.
		for (int height = 0; height <= this.listHeight && row < count; height += this.rowHeight) {
			int textColor = this.align;
			// A non-negative focusColor draws a one-pixel border around each row and shrinks the
			// cell by one pixel on each side for everything drawn after it.
			if (this.focusColor > -1) {
				g.setColor(this.focusColor);
				g.drawRect(headerX, headerY + this.scrollOffset, this.listWidth - 1, this.rowHeight - 1);
				h = this.rowHeight - 2;
				w = this.listWidth - 2;
				x = headerX + 1;
				y = headerY + 1 + this.scrollOffset;
			}

			if (count != 0 && this.focused && row == this.selectedIndex) {
				// The selected row is filled with focusIndex unless that is -1 or the value
				// 14926151, and its text takes altIndex when altIndex is set.
				if (this.focusIndex > -1 && this.focusIndex != 14926151) {
					g.setColor(this.focusIndex);
					g.fillRect(x + 1, y + 1, w - 2, h - 2);
				}

				if (this.altIndex > -1) {
					textColor = this.altIndex;
				}
			}

			int textX = x + this.indent;
			if (this.hasIcons) {
				int iconY = y + 2 + this.scrollOffset;
				int iconH = h - 4;
				int iconW = h - 4;
				// The icon slot is a square with side h-4, with dark left, top and right edges, a
				// lighter fill and a highlight bottom line; text then starts h+2 px further right.
				g.setColor(6510646);
				g.fillRect(textX, iconY + 1, 1, iconH - 2);
				g.fillRect(textX + 1, iconY, iconW - 2, 1);
				g.fillRect(textX + iconW - 1, iconY + 1, 1, iconH - 2);
				g.setColor(11181679);
				g.fillRect(textX + 1, iconY + 1, iconW - 2, iconH - 2);
				g.setColor(15987934);
				g.fillRect(textX + 1, iconY + iconH - 1, iconW - 2, 1);
				if (this.icons.size > 0 && row < this.icons.size) {
					SpriteImage img;
					if ((img = (SpriteImage) this.icons.get(row)) != null) {
						int mx = x + this.indent + (h - img.getFrameWidth()) / 2;
						int my = y + (h - img.getFrameHeight()) / 2 + this.scrollOffset;
						img.drawImage(g, mx, my);
					}
				}

				textX += h + 2;
			}

			if (this.isImageMode()) {
				MarkupText text = (MarkupText) this.entries.get(row);
				textColor = this.altIndex;
				if (text != null) {
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					// clip the row to the part that lies inside the list area
					int cy = 0;
					int visibleH;
					// The clip height is cut for a row that runs past the bottom of the list, and
					// cut from the top, with cy as the hidden amount, for a row that starts above
					// topY.
					if (height + this.rowHeight > this.listHeight) {
						visibleH = this.listHeight - this.scrollOffset - height;
					} else if (headerY + height + this.scrollOffset < topY) {
						visibleH = this.rowHeight - (topY - (headerY + height + this.scrollOffset));
						cy = topY - (headerY + height + this.scrollOffset);
					} else {
						visibleH = this.rowHeight;
					}

					int visibleW = this.listWidth - (this.hasIcons ? h + (this.indent - 1 << 1) : this.indent - 1 << 1);
					GraphicsUtil.setClipRect(g, textX, headerY + cy + this.scrollOffset, visibleW, visibleH);
					text.draw(g, textX, headerY + (this.rowHeight - this.font.getHeight()) / 2 + this.scrollOffset, this.tag, textColor);
					g.setClip(clipX, clipY, clipW, clipH);
				}
			} else {
				String txt;
				if ((txt = (String) this.entries.get(row)) != null) {
					if (this.tag > -1) {
						GraphicsUtil.drawOutlinedString(g, txt, textX + this.textOffsetX, y + (h - this.font.getHeight()) / 2, textColor, this.tag, this.alignMode);
					} else {
						GraphicsUtil.drawColoredString(g, txt, textX + this.textOffsetX, y + (h - this.font.getHeight()) / 2, textColor, this.alignMode);
					}
				}
			}

			if (this.subLabels.size > 0 && row < this.subLabels.size) {
				String sub;
				if ((sub = (String) this.subLabels.get(row)) != null) {
					if (this.tag > -1) {
						// Sub-labels use anchor 24, the same value setAlign treats as right
						// alignment, placed 5 px inside the cell's right edge.
						GraphicsUtil.drawOutlinedString(g, sub, x + w - 5, y + (h - this.font.getHeight()) / 2, textColor, this.tag, 24);
					} else {
						GraphicsUtil.drawColoredString(g, sub, x + w - 5, y + (h - this.font.getHeight()) / 2, textColor, 24);
					}
				}
			}

			if (count != 0 && this.focused && row == this.selectedIndex) {
				this.drawFlash(g, x + 1, y, w - 2, h - 2);
			}

			this.paintItem(g, x, headerY + this.scrollOffset, row, w, h);
			row++;
			headerY += this.rowHeight;
			y += this.rowHeight;
		}

		GraphicsUtil.resetClipAlt(g);
		// The scroll bar is placed at the list origin that was saved before headerY was advanced.
		if (this.isScrollable() && count > 0) {
			this.scrollBar.setLocation(offsetX, topY, 0, 0);
			this.scrollBar.paint(g);
		}

	}

	@Override
	public final void handleInput(int repeatFlags, int keyCode, int x, int y) {
		int v = 0;
		if (GraphicsUtil.isInside(x, y, this.posX + this.contentWidth, this.posY + this.contentHeight + this.getHeaderHeight(), this.listWidth, this.listHeight)) {
			// offsetY is the touch position in list-content pixels. When a partial row is shown,
			// it is shifted by rowHeight+scrollOffset before it is divided into a row index; e.g.
			// rowHeight 40 and scrollOffset -20 shift it by 20.
			int offsetY = this.scrollY + y - this.posY - this.contentHeight - this.getHeaderHeight();
			if (this.scrollOffset != 0) {
				offsetY -= this.rowHeight + this.scrollOffset;
			}

			int entryIndex = offsetY / this.rowHeight;
			if (offsetY < 0) {
				v = 0;
			} else if (this.hitScrollButton(x, y)) {
				v = 1;
			} else if (entryIndex >= this.entries.size) {
				v = 0;
			} else {
				// A tap on the row already selected in a focused list activates it with command 1;
				// any other tap selects the row and sends command 22.
				if (this.focused && this.listener != null && this.selectedIndex == entryIndex) {
					this.listener.onCommand(1, this);
				} else {
					this.selectedIndex = entryIndex;
					// Touching the row just above the first visible row scrolls up one row;
					// touching the row just past the last full row scrolls down one row and
					// reapplies the partial-row shift.
					if (this.scrollY / this.rowHeight == this.selectedIndex + 1) {
						this.scrollY -= this.rowHeight;
						this.scrollOffset = 0;
						if (this.scrollY <= 0) {
							this.scrollY = 0;
							this.scrollOffset = 0;
						}
					} else if (this.selectedIndex - this.scrollY / this.rowHeight == this.visibleRows) {
						this.scrollY += this.rowHeight;
						if (this.scrollY != 0 && this.entries.size > this.visibleRows && this.visibleRows * this.rowHeight < this.listHeight) {
							this.scrollOffset = -(this.rowHeight - (this.listHeight - this.visibleRows * this.rowHeight));
						}
					}

					this.updateScrollBounds();
					if (this.listener != null) {
						this.listener.onCommand(22, this);
					}
				}

				v = 1;
			}
		} else {
			this.hitScrollButton(x, y);
		}

		// v becomes 1 only when the touch was used, so a real touch (not -1) that missed every row
		// sends command 29.
		if (x != -1 && y != -1 && v == 0) {
			this.listener.onCommand(29, this);
		}

		if (this.entries.size > 0) {
			switch (keyCode) {
			case 13:
				this.selectPrevious();
				break;
			case 14:
				this.selectNext();
			}

			if (keyCode == 17 && this.listener != null) {
				this.listener.onCommand(1, this);
			}

			// Number keys 1 to 10 pick rows 0 to 9 directly when numericSelect is on, then
			// activate the row.
			if (keyCode >= 1 && keyCode <= 10 && this.numericSelect) {
				this.setSelectedIndex(keyCode - 1);
				if (this.listener != null) {
					this.listener.onCommand(1, this);
				}
			}
		}

	}

	@Override
	public final void reset() {
		super.reset();
		this.clearItems();
	}

	public final void selectPrevious() {
		ObjectList entries;
		int count = (entries = this.entries).size;
		this.setSelectedFocus(false);
		--this.selectedIndex;
		// Moving above row 0 wraps to the last row and scrolls so the last page fills the view;
		// e.g. 5 rows with 2 visible give scrollY 120. The later check keeps the index at 0 for an
		// empty list.
		if (this.selectedIndex < 0) {
			this.selectedIndex = count - 1;
			this.scrollY = (count - this.visibleRows) * this.rowHeight;
			if (this.scrollY < 0) {
				this.scrollY = 0;
			}

			if (count > this.visibleRows && this.visibleRows * this.rowHeight < this.listHeight) {
				this.scrollOffset = -(this.rowHeight - (this.listHeight - this.visibleRows * this.rowHeight));
			}

			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
		}

		this.setSelectedFocus(true);
		// If the new selection is the row just above the top visible row, the list scrolls up one
		// row and drops the partial shift.
		if (this.scrollY / this.rowHeight == this.selectedIndex + 1) {
			this.scrollY -= this.rowHeight;
			this.scrollOffset = 0;
		}

		if (this.scrollY <= 0) {
			this.scrollY = 0;
			this.scrollOffset = 0;
		}

		this.updateScrollBounds();
		// Command 21 is sent after every move here, but only when notifyOnWrap is set.
		if (this.notifyOnWrap && this.listener != null) {
			this.listener.onCommand(21, this);
		}

	}

	public final void selectNext() {
		ObjectList entries;
		int count = (entries = this.entries).size;
		boolean wrapped = false;
		this.setSelectedFocus(false);
		++this.selectedIndex;
		// Stepping past the last row wraps to row 0 with scrolling cleared, and wrapped stops the
		// partial-row shift from being reapplied below.
		if (this.selectedIndex == count) {
			this.resetScroll();
			this.scrollOffset = 0;
			wrapped = true;
		}

		this.setSelectedFocus(true);
		// When the selection reaches the row just below the visible ones, the list scrolls down
		// one row.
		if (this.selectedIndex - this.scrollY / this.rowHeight == this.visibleRows) {
			this.scrollY += this.rowHeight;
		}

		this.updateScrollBounds();
		if (this.scrollY != 0 && !wrapped && count > this.visibleRows && this.visibleRows * this.rowHeight < this.listHeight) {
			this.scrollOffset = -(this.rowHeight - (this.listHeight - this.visibleRows * this.rowHeight));
		}

		if (this.listener != null) {
			this.listener.onCommand(21, this);
		}

	}

	public final void appendText(String entry) {
		// Adding a plain string turns image mode off, and paint and disposeItems choose how to
		// cast entries from that flag.
		this.setFlag(65536, false);
		this.entries.add(entry);
		this.totalLength += this.rowHeight;
		this.updateScrollBounds();
	}

	public final MarkupText appendStyledItem(String text) {
		StringBuffer buf = new StringBuffer();
		StringBuffer sb = buf;
		int align = this.alignMode;
		// Maps the list anchor to the alignment tag MarkupText expects: right anchor 24 becomes 1,
		// centred 17 or 3 becomes 2, and anything else becomes 0.
		if (this.alignMode == 24) {
			align = 1;
		} else if (this.alignMode == 17 || this.alignMode == 3) {
			align = 2;
		} else {
			align = 0;
		}

		String raw = sb.append(MarkupText.exclamationTag(align)).append(text).toString();
		MarkupText item = MarkupText.create(raw, -1, true);
		this.entries.add(item);
		this.totalLength += this.rowHeight;
		this.setSelectedFocus(false);
		this.updateScrollBounds();
		return item;
	}

	public final void appendTexts(String[] texts) {
		this.clearItems();
		if (texts != null) {
			for (int i = 0; i < texts.length; ++i) {
				if (this.isImageMode()) {
					this.appendStyledItem(texts[i]);
				} else {
					this.appendText(texts[i]);
				}
			}
		}

	}

	public final void clearItems() {
		this.disposeItems();
		this.resetScroll();
		this.totalLength = 0;
	}

	public final void resetScroll() {
		this.selectedIndex = 0;
		this.scrollY = 0;
		this.scrollOffset = 0;
	}

	public final void disposeItems() {
		// Icons are released back to the shared image cache. MarkupText items are cleared only in
		// image mode, because otherwise the entries hold strings.
		for (int i = 0; i < this.icons.size; ++i) {
			SpriteImage img = (SpriteImage) this.icons.get(i);
			GraphicsUtil.releaseCache(img);
		}

		if (this.isImageMode()) {
			for (int i = 0; i < this.entries.size; ++i) {
				MarkupText item = (MarkupText) this.entries.get(i);
				item.clear();
			}
		}

		this.entries.clear();
		this.subLabels.clear();
		this.icons.clear();
	}

	public final void setAlign(int align) {
		switch (align) {
		case 3:
		case 17:
			this.alignMode = 17;
			// Centred text is offset by half the width left after the icon column (rowHeight+2 px
			// when icons are on), so this must be recomputed whenever hasIcons or listWidth
			// changes.
			this.textOffsetX = (this.listWidth - (this.hasIcons ? this.rowHeight + 2 : 0)) / 2;
			break;
		case 20:
			this.alignMode = align;
			this.textOffsetX = 0;
			// Left alignment also sets a 5 px indent for both text and icons.
			this.indent = 5;
			break;
		case 24:
			this.alignMode = align;
			this.textOffsetX = this.listWidth - 5;
			break;
		default:
			this.alignMode = 0;
			this.textOffsetX = 0;
		}

	}

	public final String getTextAt(int index) {
		if (this.entries.size == 0) {
			return null;
		} else {
			return index >= 0 && index < this.entries.size ? (String) this.entries.get(index) : null;
		}
	}

	public final void enableIcons(boolean enable) {
		// Sets hasIcons and then reapplies alignment, so the centred offset leaves room for the
		// icon column.
		this.hasIcons = true;
		this.setAlign(toAnchor(this.flags));
	}

	public final MarkupText getSelectedItem() {
		if (this.selectedIndex >= this.entries.size) {
			return null;
		} else {
			int index = this.selectedIndex;
			// Casts the entry to MarkupText, so this is meant for image mode; an index below zero
			// or past the entries gives null.
			return index >= 0 && index <= this.entries.size ? (MarkupText) this.entries.get(index) : null;
		}
	}

	public final String getSelectedText() {
		return this.getTextAt(this.selectedIndex);
	}

	public static UiComponent read(int index, byte revision, DataInputStream stream) throws IOException {
		SelectionList list = new SelectionList(0, 0, 0, -1);
		UiComponent.load(list, index, revision, stream);
		// Rows and sub-labels each come as one '_'-separated string, and an empty string or the
		// literal "null" means none.
		String rows = stream.readUTF();
		String subLabels = stream.readUTF();
		if (subLabels.length() > 0 && !subLabels.equals("null")) {
			String[] sub = GraphicsUtil.split(subLabels, "_");

			for (int i = 0; i < sub.length; ++i) {
				list.addSubLabel(sub[i]);
			}
		}

		list.focusIndex = stream.readInt();
		int flags = stream.readInt();
		list.applyStyleFlags(flags);
		// Alignment is set before rows are added, so appendStyledItem prefixes the right alignment
		// tag.
		list.setAlign(toAnchor(list.flags));
		// Style flag 2048 switches the list to MarkupText rows by setting flag 65536.
		if ((flags & 2048) != 0) {
			list.setFlag(65536, true);
			if (rows.length() > 0 && !rows.equals("null")) {
				String[] texts = GraphicsUtil.split(rows, "_");

				for (int i = 0; i < texts.length; ++i) {
					list.appendStyledItem(texts[i]);
				}
			}
		} else if (rows.length() > 0 && !rows.equals("null")) {
			String[] lines = GraphicsUtil.split(rows, "_");

			for (int i = 0; i < lines.length; ++i) {
				list.appendText(lines[i]);
			}
		}

		// layout computes visibleRows and reapplies alignment now that the size has been loaded.
		list.layout();
		return list;
	}
}
