/*
 * Pop-up text menu built on ListComponent. setItems turns a string array into labels, optionally
 * numbered, and sizes the menu to the widest label and a window of visible rows, scrolling when
 * there are more rows than fit. Keys and taps move the selection or fire command 4 on the
 * listener. A row can open a nested ListMenu from the submenus table, which is placed beside that
 * row and can take over input and painting. scrollOffset is kept in pixels and is turned back into
 * a row by dividing it by lineHeight.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends ListComponent {
	/**
	 * Nested menus keyed by the decimal string of a row index, e.g. "3" for the fourth row;
	 * updateSubmenu looks them up here.
	 */
	private Hashtable submenus;
	/**
	 * 0 means no submenu is shown, 1 means one is shown beside the selected row, and 2 means it
	 * also has focus and receives all input.
	 */
	private byte submenuState = 0;
    public SpriteImage itemIcon;
	private SpriteImage separatorIcon;
	private String[] items;
	/**
	 * The submenu currently shown, or null; closing it also closes any submenu it has open in
	 * turn.
	 */
	private ListMenu openSubmenu = null;
	private ListMenu parentMenu = null;
    public int titleColor = 0xB37858;
    public String title = "đơn";

	public ListMenu(int x, int y, int width) {
		super(0, 0, 4, -1);
		submenus = new Hashtable();
		type = 10;
		// Any outline colour above -1 makes paint draw labels with drawOutlinedString.
		outlineColor = 0xffffff;
		separatorIcon = SpriteImage.getIcon(495);
	}

	public final void init() {
	}

	public final void dispose() {
		super.dispose();
        GraphicsUtil.releaseCache(itemIcon);
		GraphicsUtil.releaseCache(separatorIcon);
        itemIcon = null;
		separatorIcon = null;
	}

	/**
	 * Rebuilds the labels and the size from newItems; a maxVisible of zero or less falls back to
	 * seven rows. items keeps the raw strings, so getSelectedItem returns text without the number
	 * prefix.
	 */
	public final void setItems(String[] newItems, boolean numbered, int maxVisible) {
		if (maxVisible <= 0) {
			maxVisible = 7;
		}
        headerHeight = 20;
		entries.clear();
		itemHeight = 0;
		visibleHeight = 0;
		this.numbered = numbered;
		items = newItems;
		// itemHeight is used as the menu width here: it starts at three separator frame widths,
		// grows to the widest label plus 6 pixels, and becomes width below.
		itemHeight = separatorIcon.getFrameWidth() * 3;
		Object firstSubmenu = null;
		for (int i = 0; i < newItems.length; i++) {
			String entry = newItems[i];
			// Numbered labels follow keypad order: rows 1 to 9 get their digit, the tenth gets 0,
			// the eleventh * and the twelfth #; later rows get no prefix.
			if (numbered) {
				if (i + 1 < 10) {
					entry = (i + 1) + "." + newItems[i];
				} else if (i + 1 == 10) {
					entry = "0." + newItems[i];
				} else if (i + 1 == 11) {
					entry = "*." + newItems[i];
				} else if (i + 1 == 12) {
					entry = "#." + newItems[i];
				}
			}
			if (itemHeight < font.stringWidth(entry) + 6) {
				itemHeight = font.stringWidth(entry) + 6;
			}
			entries.add(entry);
		}
		// Rows are one and a half font heights tall, e.g. a 12 px font gives 18 px rows.
		lineHeight = font.getHeight() * 3 / 2;
		totalHeight = newItems.length * lineHeight;
		boolean scrollable = false;
		// Example: with 10 items, maxVisible 7 and 18 px rows, only 7 rows (126 px) are shown and
		// the list scrolls; with 7 items or fewer every row is shown.
		if (maxVisible > 0 && newItems.length > maxVisible) {
			visibleHeight = 0;
			visibleCount = maxVisible;
			for (int k = 0; k < maxVisible; k++) {
				visibleHeight += lineHeight;
			}
			scrollable = true;
		} else {
			visibleCount = (newItems.length);
			visibleHeight = totalHeight;
		}
		width = itemHeight;
		// The height adds the 20 px header and a further 50 px to the visible rows.
		height = visibleHeight + headerHeight + 50;
		if (scrollable) {
			setFlag(2, true);
			// The scroll bar is created only once; later calls reuse it with the size it was first
			// given.
			if ((flags & 2) != 0 && scrollBar == null) {
				scrollBar = new ScrollBar(width - 6, visibleHeight + 50, 131072);
				((ScrollBar)scrollBar).width = (width - 6);
				((ScrollBar)scrollBar).height = (visibleHeight);
			}
			refreshScroll();
		} else {
			setFlag(2, false);
		}
		resetScroll();
	}

	public final String getSelectedItem() {
		return items[selectedIndex];
	}

	public final void onFocusChange(boolean focus) {
		super.onFocusChange(focus);
		// Any change of focus closes the open chain of submenus.
		closeSubmenu();
	}

	private void closeSubmenu() {
		if (openSubmenu != null) {
			openSubmenu.setFocused(false);
			openSubmenu.closeSubmenu();
			openSubmenu = null;
			submenuState = 0;
		}
	}

	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}

	/**
	 * Past the last entry, resetScroll is called. If the selection then sits one row below the
	 * window, the offset moves down one line: with 7 visible rows and 18 px rows, going from index
	 * 6 to 7 at offset 0 gives 7 - 0 = 7 and scrolls to 18.
	 */
	public final void selectNext() {
		int count = entries.size;
		selectedIndex++;
		if (selectedIndex == count) {
			resetScroll();
		}
		if (selectedIndex - scrollOffset / lineHeight == visibleCount) {
			scrollOffset += lineHeight;
		}
		refreshScroll();
	}

	/**
	 * Before the first entry the selection wraps to the last row, and the window is set to show
	 * the last page, e.g. 10 rows, 7 visible and 18 px rows give offset 54. If the selection sits
	 * one row above the window, the offset moves up one line and is kept at 0 or more.
	 */
	public final void selectPrevious() {
		int count = entries.size;
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = count - 1;
			scrollOffset = ((count - visibleCount) * lineHeight);
			if (scrollOffset < 0) {
				scrollOffset = (0);
			}
			if (selectedIndex < 0) {
				selectedIndex = (0);
			}
		}
		if (scrollOffset / lineHeight == selectedIndex + 1) {
			scrollOffset -= lineHeight;
		}
		if (scrollOffset < 0) {
			scrollOffset = (0);
		}
		refreshScroll();
	}

	/**
	 * Shows the submenu registered for the selected row, or closes any open one when the row has
	 * none. The submenu goes at this menu's right edge, level with the selected row, and is pulled
	 * back inside a 640 by 360 area, e.g. sx 600 with a 100 px wide submenu becomes 540.
	 */
	private void updateSubmenu() {
		Object sub = null;
		if ((sub = (ListMenu) submenus.get("" + selectedIndex)) != null) {
			openSubmenu = ((ListMenu)sub);
			submenuState = 1;

			int sx = posX + width;
			int sy = posY + contentWidth + (selectedIndex * lineHeight);

			if( sx < 0 )
				sx = 0;
			if( sy < 0 )
				sy = 0;

				if (sx + ((ListMenu)openSubmenu).width > 640) {
				sx = 640 - ((ListMenu)openSubmenu).width;
			}

			if (sy + ((ListMenu)openSubmenu).height > 360) {
				sy = 360 - ((ListMenu)openSubmenu).height;
			}

			openSubmenu.setLocation(sx, sy, -1, -1);
			return;
		}
		closeSubmenu();
	}

	public final void handleInput(int type, int keyCode, int x, int y) {
		// The hit area covers the list columns from below the header; the 25 px taken off in the
		// row calculation matches the list top that paint uses.
		if( GraphicsUtil.isInside(x, y, posX + 3, posY + headerHeight, itemHeight - 6, height) )
		{
			if( hitScrollButton(x, y) )
			{}
			else
			{
				// Example: posY 100, header 20, no scroll and 18 px rows, so a tap at y 170 gives
				// 25, which is row 1. Tapping an unselected row selects it; tapping the selected
				// row again fires command 4.
				int _sel = scrollOffset + y - (posY + headerHeight) - 25;
				if( _sel >= 0 && (_sel/lineHeight) < (entries).size )
				{
					if( (_sel/lineHeight) != selectedIndex )
					{
						selectedIndex = _sel/lineHeight;
					}
					else
					{
						if( listener != null )
						{
							listener.onCommand(4, this);
						}
					}

					refreshScroll();
				}
			}
		}

		// While the submenu has focus, it gets the event and this menu does nothing else.
		if (submenuState == 2) {
			openSubmenu.handleInput(type, keyCode, x, y);
			return;
		} else if (submenuState == 1) {
			updateSubmenu();
			// In state 1, key 16 moves focus into the shown submenu and switches to state 2.
			if (keyCode == 16) {
				openSubmenu.submenuState = 0;
				openSubmenu.setFocused(true);
				resetScroll();
				submenuState = 2;
				setFocused(false);
			}
		} else if (submenuState == 0) {
			updateSubmenu();
		}

		// Key 13 moves up, 14 moves down and 17 fires command 4; key 15 ends handling here.
		if (keyCode == 15) {
			return;
		} else if (keyCode == 13) {
			selectPrevious();
		} else if (keyCode == 14) {
			selectNext();
		} else if (keyCode == 17) {
			if (listener != null) {
				listener.onCommand(4, this);
			}
		}
		// In numbered mode, keys 1 to 10 pick the first ten rows directly and fire command 4 at
		// once.
		if (keyCode >= 1 && keyCode <= 10) {
			if (numbered) {
				setSelectedIndex(keyCode - 1);
				if (listener != null) {
					listener.onCommand(4, this);
				}
			}
		}
	}

	/**
	 * Rows are drawn from scrollOffset / lineHeight downward, one lineHeight per step, inside a
	 * clip of visibleHeight. The highlight appears only on the selected row, and only while the
	 * menu is focused.
	 */
	public final void paint(Graphics g) {
		GraphicsUtil.drawFrame(g, posX, posY, separatorIcon, width, height);
		int listLeft = posX + 3;
		int listTop = posY + headerHeight + 25;

		int count = entries.size;
		int start = scrollOffset / lineHeight;
		int index = 0;
		int cursor = listTop;

		g.setColor(align);
		g.setFont(font);

		Object unused = null;
		int width = this.width - 6;
		GraphicsUtil.setClipRect(g, listLeft - 1, listTop, this.width, visibleHeight);

		for (index = 0; index < visibleHeight; index += lineHeight) {
			if (start < count) {
				if (count != 0 && focused && start == selectedIndex) {
					g.setColor(0x000000);
					g.drawRect(listLeft - 1, cursor, this.width - 6 + 1, lineHeight - 1);
					g.setColor(0xA7A69C);
					g.fillRect(listLeft, cursor + 1, this.width - 6, lineHeight - 2);
				}

				String label;
				if ((label = (String)entries.get(start)) != null) {
					int color = align;

					if (outlineColor > -1) {
						// Labels are centred in the row both ways, within the width minus the 6 px
						// side insets.
						GraphicsUtil.drawOutlinedString(g, label, listLeft + (width - font.stringWidth(label)) / 2, cursor + (lineHeight - font.getHeight()) / 2, color, outlineColor, 0);
					} else {
						g.setColor(color);
						g.drawString(label, listLeft + (width - font.stringWidth(label)) / 2, cursor + (lineHeight - font.getHeight()) / 2, 0);
					}
				}

				cursor += lineHeight;
				start++;
			}
		}
		GraphicsUtil.resetClipAlt(g);

		GraphicsUtil.drawColoredString(g, title, posX + (this.width - font.stringWidth(title)) / 2, posY, 0, 0);

		if (scrollBar != null && isScrollable() && count > 0) {
			scrollBar.setLocation(listLeft, listTop, 0, 0);
			scrollBar.paint(g);
		}
		// The submenu is painted last so it lies over this menu.
		if (openSubmenu != null && (submenuState == 1 || submenuState == 2)) {
			openSubmenu.paint(g);
		}
	}

	public final int getItemHeight() {
		return lineHeight;
	}
}
