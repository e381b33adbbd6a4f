package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the scrolling lists: ListMenu (type 10), SelectionList (4), ScrollableTextList (8),
 * TextTabBar (15) and ListBox (12). It keeps the selection, the scroll state and the scroll bar.
 * Each kind of list keeps its metrics in the fields named in its group below.
 */
public abstract class ListComponent extends UiComponent {
	public ObjectList entries = new ObjectList();
	public int selectedIndex;
	public ScrollBar scrollBar;
	public boolean numericSelect;      // digit keys 1..10 pick a row
	public boolean notifyOnWrap;
	public int headerHeight;           // height above the rows

	// SelectionList, ListBox
	public int rowHeight = 40;
	public int visibleRows;
	public int listWidth;
	public int listHeight;
	public int scrollY;
	public int totalLength;
	public int indent;
	public int focusColor = -1;

	// ListMenu
	public int lineHeight;
	public int visibleCount;
	public int visibleHeight;
	public int itemHeight;
	public int outlineColor = -1;
	public boolean numbered;

	// ScrollableTextList
	public ObjectList items;
	public int innerWidth;
	public int viewHeight;
	public int highlightColor = -1;

	// ScrollableTextList, ListMenu
	public int scrollOffset;
	public int totalHeight;

	// TextTabBar
	public int scrollPos;
	public int viewWidth;
	public int totalWidth;
	public int offsetX;
	public int scanIndex;

	public ListComponent(int width, int height, int flags, int layoutType) {
		super(width, height, flags, layoutType);
	}

	/** Inner size of the list; vertical lists that may scroll get their scroll bar here (menus and tab bars make their own). */
	public void onResize() {
		this.innerWidth = this.width - (this.contentWidth << 1);
		this.viewHeight = this.height - (this.contentHeight << 1) - this.headerHeight;
		if (this.isScrollFlagSet() && this.scrollBar == null && this.type != 15 && this.type != 10) {
			this.scrollBar = new ScrollBar(this.innerWidth, this.viewHeight, 131072);
		}
		if (this.scrollBar != null && this.type != 15 && this.type != 10) {
			this.scrollBar.setSize(this.innerWidth, this.viewHeight);
		}
	}

	private boolean isScrollFlagSet() {
		return (this.flags & 2) != 0;
	}

	/** Row area of a SelectionList or ListBox: everything inside the frame below the header. */
	public void layout() {
		this.onResize();
		this.listWidth = this.width - (this.contentWidth << 1);
		this.listHeight = this.height - (this.contentHeight << 1) - this.headerHeight;
		this.updateMetrics(this.rowHeight);
		this.updateScrollBounds();
	}

	public void updateMetrics(int rowHeight) {
		this.rowHeight = rowHeight;
		this.visibleRows = this.rowHeight > 0 ? this.listHeight / this.rowHeight : 0;
	}

	public int getHeaderHeight() {
		return this.headerHeight;
	}

	public boolean isScrollable() {
		return this.isScrollFlagSet() && this.scrollBar != null;
	}

	/** Scroll bar of a SelectionList or ListBox. */
	public void updateScrollBounds() {
		if (this.isScrollable()) {
			this.scrollBar.setRange(this.totalLength, this.listHeight);
			this.scrollBar.setValue(1, this.scrollY);
		}
	}

	/** Scroll bar of a ListMenu. */
	public void refreshScroll() {
		if (this.isScrollable()) {
			this.scrollBar.setRange(this.totalHeight, this.visibleHeight);
			this.scrollBar.setValue(1, this.scrollOffset);
		}
	}

	/** A touch on an arrow of the scroll bar moves the selection like the up/down keys. */
	public boolean hitScrollButton(int px, int py) {
		if (!this.isScrollable() || px < 0 || py < 0) {
			return false;
		}
		if (this.scrollBar.hitPrevArrow(px, py)) {
			this.scrollBar.startHighlight(10);
			this.handleInput(0, 13, -1, -1);
			return true;
		}
		if (this.scrollBar.hitNextArrow(px, py)) {
			this.scrollBar.startHighlight(10);
			this.handleInput(0, 14, -1, -1);
			return true;
		}
		return false;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public int getItemCount() {
		return this.entries.size;
	}

	public void resetScroll() {
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		this.scrollY = 0;
		this.scrollPos = 0;
	}

	public void resetSelection() {
		this.resetScroll();
		if (this.scrollBar != null) {
			this.scrollBar.offset = 0;
		}
	}

	public void reset() {
		this.resetSelection();
	}

	public void clearItems() {
		this.entries.clear();
		this.totalLength = 0;
		this.reset();
	}

	/** Drawn after each row of a SelectionList; lists with extra row content override it. */
	public void paintItem(Graphics g, int x, int y, int row, int w, int h) {
	}

	public void dispose() {
		super.dispose();
		if (this.scrollBar != null) {
			this.scrollBar.dispose();
			this.scrollBar = null;
		}
	}
}
