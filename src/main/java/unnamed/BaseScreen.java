package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen and window loaded from a /gameui/N.ui layout (see UiManager.loadUiFileWithStack).
 * The screen's index is N*1000; its soft buttons are N001 (left) and N002 (right); its children are kept
 * in groups (one group per page/tab) in the order the layout lists them.
 *
 * Life cycle: UiManager creates the screen, loads the layout (readCommonFields, setChildCount, addChild)
 * and calls onEnter(); every tick it calls handleInput(heldKey, pressedKey, touchX, touchY) and paint(g);
 * packets for the screen arrive through handlePacket(Packet); closing it calls dispose().
 * Subclasses override onEnter (to bind their children), handleInput (calling setLastKey(key) and
 * super.handleInput first), paint/paintOverlay, onCommand and handlePacket.
 */
public abstract class BaseScreen extends UiComponent implements DialogListener {
	public BaseScreen parent;            // screen UiManager goes back to when this one closes
	public int kind;                     // 0 kept in the history, 1 stacked window, 2 overlay
	public int customId;
	public TextButton leftButton;        // soft button N001 (key 18)
	public TextButton rightButton;       // soft button N002 (key 19)
	public TextTabBar menu;              // title / tab header, its titles come from the layout and setOptions
	public UiComponent focusedComponent; // child that receives the keys
	public BaseScreen previousScreen;    // screen that opened this one (set by PacketHandler)
	public int currentTab;               // index of the shown child group
	protected int lastKey;
	private ObjectList[] loaded = new ObjectList[0];   // every child of each group, as the layout listed them
	private ObjectList[] groups = new ObjectList[0];   // the children of each group that are shown
	private BaseScreen overlay;          // sub-screen whose children were attached to this screen
	private boolean leftHidden;
	private boolean rightHidden;

	public BaseScreen() {
		super(640, 360, 0, -1);
	}

	/** Called once the layout is loaded: focuses the first enabled child of the shown group. */
	public void onEnter() {
		this.focusFirst();
	}

	private void focusFirst() {
		if (this.focusedComponent == null || !this.isShown(this.focusedComponent)) {
			this.focusedComponent = null;
			ObjectList group = this.getItems(this.currentTab);
			for (int i = 0; group != null && i < group.size; ++i) {
				UiComponent child = (UiComponent) group.get(i);
				if (child.enabled && this.isShown(child)) {
					this.setFocus(child);
					break;
				}
			}
		}
	}

	/** Lays the screen and its children out again, keeping their content. */
	public void refresh() {
		this.onResize();
		for (int g = 0; g < this.loaded.length; ++g) {
			for (int i = 0; i < this.loaded[g].size; ++i) {
				((UiComponent) this.loaded[g].get(i)).onResize();
			}
		}
	}

	public void onResize() {
		if (this.menu == null) {
			this.menu = new TextTabBar(0, 0, 0, -1);
		}
		this.menu.setSize(this.width, UiConstants.fontHeight + 6);
		this.menu.setLocation(this.posX, this.posY + this.contentHeight, -1, -1);
	}

	public void setLocation(int x, int y, int newAlign, int unchangedAlign) {
		super.setLocation(x, y, newAlign, unchangedAlign);
		if (this.menu != null) {
			this.menu.setLocation(x, y + this.contentHeight, -1, -1);
		}
	}

	public void setOptions(String[] options) {
		if (this.menu != null && options != null) {
			this.menu.setItems(options);
		}
	}

	/** Sets the titles of the current screen's header. */
	public static void setTitle(String[] titles) {
		BaseScreen screen = UiManager.getInstance().getCurrentScreen();
		if (screen != null) {
			screen.setOptions(titles);
		}
	}

	public boolean handlePacket(Packet packet) {
		return false;
	}

	// ---- children -------------------------------------------------------------------------

	public void setChildCount(int groupCount) {
		for (int g = 0; g < this.loaded.length; ++g) {
			for (int i = 0; i < this.loaded[g].size; ++i) {
				((UiComponent) this.loaded[g].get(i)).dispose();
			}
		}
		this.loaded = new ObjectList[groupCount];
		this.groups = new ObjectList[groupCount];
		for (int i = 0; i < groupCount; ++i) {
			this.loaded[i] = new ObjectList();
			this.groups[i] = new ObjectList();
		}
		this.focusedComponent = null;
		if (this.currentTab >= groupCount) {
			this.currentTab = 0;
		}
	}

	public void addChild(UiComponent child, int group) {
		if (group >= 0 && group < this.groups.length && child != null) {
			child.setListener(this);
			this.loaded[group].add(child);
			this.groups[group].add(child);
		}
	}

	public ObjectList getItems(int group) {
		return group >= 0 && group < this.groups.length ? this.groups[group] : new ObjectList(); // a screen not loaded yet has no children
	}

	/** Keeps the sub-screen whose children were moved into this screen; the soft keys are passed on to it. */
	public void attachItems(BaseScreen sub) {
		if (this.overlay != null && this.overlay != sub) {
			this.overlay.dispose();
		}
		this.overlay = sub;
		if (sub != null && this.isShown(sub.focusedComponent)) {
			this.setFocus(sub.focusedComponent); // the list the sub-screen focused takes the keys here
		}
		this.focusFirst();
	}

	public BaseScreen getOverlay() {
		return this.overlay;
	}

	public void closeSubScreen() {
		if (this.overlay != null) {
			ObjectList group = this.getItems(this.currentTab);
			ObjectList moved = this.overlay.getItems(0);
			for (int i = 0; group != null && moved != null && i < moved.size; ++i) {
				group.remove(moved.get(i));
			}
			this.overlay.dispose();
			this.overlay = null;
			if (this.focusedComponent != null && !this.isShown(this.focusedComponent)) {
				this.focusedComponent = null;
			}
			this.focusFirst();
		}
	}

	/** The child with the given id in any group, else the soft button or the header with that id. */
	public UiComponent getChild(int id) {
		for (int g = 0; g < this.loaded.length; ++g) {
			for (int i = 0; i < this.loaded[g].size; ++i) {
				UiComponent child = (UiComponent) this.loaded[g].get(i);
				if (child.index == id) {
					return child;
				}
			}
		}
		if (this.leftButton != null && this.leftButton.index == id) {
			return this.leftButton;
		}
		if (this.rightButton != null && this.rightButton.index == id) {
			return this.rightButton;
		}
		return null;
	}

	// ---- pages, visibility and focus ------------------------------------------------------

	public void showTab(int tab) {
		if (tab >= 0 && tab < this.groups.length) {
			this.currentTab = tab;
			if (this.focusedComponent != null && !this.isShown(this.focusedComponent)) {
				this.setFocus(null);
			}
			this.focusFirst();
		}
		// the header's selection is left alone: a page need not be the header tab of the same number (screen 93 shows
		// tab 3 on page 2, screen 109 every tab on page 0); screens that change the page themselves set the header
	}

	private boolean isShown(UiComponent child) {
		if (child == null) {
			return false;
		}
		if (child == this.leftButton) {
			return !this.leftHidden;
		}
		if (child == this.rightButton) {
			return !this.rightHidden;
		}
		if (child == this.menu) {
			return true;
		}
		ObjectList group = this.getItems(this.currentTab);
		return group != null && group.contains(child);
	}

	/** Shows a child that was hidden, in the group it was loaded in (or in the shown group). */
	public void showComponent(UiComponent child) {
		if (child == null) {
			return;
		}
		if (child == this.leftButton || child == this.rightButton) {
			this.setButtonHidden(child, false);
			return;
		}
		int home = -1;
		for (int g = 0; g < this.loaded.length; ++g) {
			if (this.loaded[g].contains(child)) {
				home = g;
				break;
			}
		}
		ObjectList group = this.getItems(home < 0 ? this.currentTab : home);
		if (group != null && !group.contains(child)) {
			int at = home < 0 ? group.size : 0; // a layout's child goes back in the layout's order, the order of drawing and touch
			for (int k = 0; home >= 0 && k < group.size; ++k) {
				for (int i = 0; this.loaded[home].get(i) != child; ++i) {
					if (group.get(k) == this.loaded[home].get(i)) {
						at = k + 1;
					}
				}
			}
			group.insert(child, at);
		}
		child.setEnabled(true); // the screens read `enabled` as "shown" (ShopScreen2's friend list, MarketScreen, LockScreen)
	}

	/** Hides a child: it is not drawn and gets no input, but getChild still finds it. */
	public void hideComponent(UiComponent child) {
		this.setButtonHidden(child, true);
		for (int g = 0; child != null && g < this.groups.length; ++g) {
			this.groups[g].remove(child);
		}
		if (child != null && child != this.leftButton && child != this.rightButton) {
			child.setEnabled(false);
		}
		if (child != null && child == this.focusedComponent) {
			this.setFocus(null);
		}
	}

	private void setButtonHidden(UiComponent button, boolean hidden) {
		if (button != null && button == this.leftButton) {
			this.leftHidden = hidden;
		} else if (button != null && button == this.rightButton) {
			this.rightHidden = hidden;
		}
	}

	public void showComponent(int id) {
		this.showComponent(this.getChild(id));
	}

	public void hideComponent(int id) {
		this.hideComponent(this.getChild(id));
	}

	public void setComponentVisible(UiComponent child, boolean visible) {
		if (visible) {
			this.showComponent(child);
		} else {
			this.hideComponent(child);
		}
	}

	public void setComponentVisible(int id, boolean visible) {
		this.setComponentVisible(this.getChild(id), visible);
	}

	public void setFocus(UiComponent child) {
		if (this.focusedComponent == child) {
			if (child != null && !child.isFocused()) {
				child.setFocused(true);
				child.onFocusChange(true);
			}
			return;
		}
		if (this.focusedComponent != null) {
			this.focusedComponent.setFocused(false);
			this.focusedComponent.onFocusChange(false);
		}
		this.focusedComponent = child;
		if (child != null) {
			child.setFocused(true);
			child.onFocusChange(true);
		}
	}

	public void focusComponent(int id) {
		UiComponent child = this.getChild(id);
		if (child != null) {
			this.setFocus(child);
		}
	}

	/** Moves a step counter of the screen (guide step, action state...) to the next step; the focused child flashes. */
	protected int advanceState(int current, int next) {
		if (next != current && this.focusedComponent != null) {
			this.focusedComponent.startHighlight(10);
		}
		return next;
	}

	/** Puts a link to the item picked for the chat into the chat text and brings the chat form back. */
	public static void applyItem(Item item) {
		GameFormScreen form = GameScreen2.getInstance().netSender;
		if (item != null) {
			form.insertPlaceholder(MarkupText.isTag(item.name, item.itemId));
		}
		if (form.form != null) {
			GameCanvas.setCurrent2(form.form);
		}
	}

	// ---- input ----------------------------------------------------------------------------

	/** Remembers the key pressed this tick and flashes the soft button it stands for. */
	public void setLastKey(int key) {
		this.lastKey = key;
		if (key == 18 && this.leftButton != null) {
			this.leftButton.startHighlight(10);
		} else if (key == 19 && this.rightButton != null) {
			this.rightButton.startHighlight(10);
		}
	}

	/**
	 * Soft keys 18/19 fire the soft buttons; arrow keys move the focus along the children's
	 * left/right/up/down links, else go to the focused child (left/right to the header when it takes
	 * input and the child has no link); a touch goes to the topmost enabled child under it.
	 */
	public void handleInput(int held, int key, int x, int y) {
		if (key == 18 && this.isShown(this.leftButton)) {
			this.leftButton.handleInput(held, 17, -1, -1);
		} else if (key == 19 && this.isShown(this.rightButton)) {
			this.rightButton.handleInput(held, 17, -1, -1);
		} else if (key != 0 && key != 18 && key != 19) {
			UiComponent focus = this.focusedComponent;
			int target = focus != null ? focus.getKeyAction(key) : -1;
			UiComponent next = target != -1 ? this.getChild(target) : null;
			if (next != null && this.isShown(next)) {
				this.setFocus(next);
			} else if ((key == 15 || key == 16) && this.menu != null && this.menu.listener != null
					&& (focus == null || focus.type != 15)) {
				this.menu.handleInput(held, key, -1, -1);
			} else if (focus != null) {
				focus.handleInput(held, key, -1, -1);
			}
		}

		if (x > -1 && y > -1) {
			if (this.isShown(this.leftButton) && this.leftButton.contains(x, y)) {
				this.leftButton.handleInput(held, 0, x, y);
				return;
			}
			if (this.isShown(this.rightButton) && this.rightButton.contains(x, y)) {
				this.rightButton.handleInput(held, 0, x, y);
				return;
			}
			if (this.menu != null && this.menu.listener != null && this.menu.contains(x, y)) {
				this.menu.handleInput(held, 0, x, y);
				return;
			}
			ObjectList group = this.getItems(this.currentTab);
			for (int i = group != null ? group.size - 1 : -1; i >= 0; --i) {
				UiComponent child = (UiComponent) group.get(i);
				if (child.contains(x, y)) {
					this.setFocus(child);
					child.handleInput(held, 0, x, y);
					return;
				}
			}
		}
	}

	// ---- drawing --------------------------------------------------------------------------

	/** The screen's own drawing between its frame and its children. */
	protected void paintOverlay(Graphics g) {
	}

	public void paint(Graphics g) {
		super.paint(g);
		this.paintOverlay(g);
		if (this.menu != null && this.menu.items != null && this.menu.items.length > 0) {
			this.menu.paint(g);
		}
		ObjectList group = this.getItems(this.currentTab);
		for (int i = 0; group != null && i < group.size; ++i) {
			((UiComponent) group.get(i)).paint(g);
		}
		if (this.isShown(this.leftButton)) {
			this.leftButton.paint(g);
		}
		if (this.isShown(this.rightButton)) {
			this.rightButton.paint(g);
		}
	}

	public void dispose() {
		if (this.overlay != null) {
			this.overlay.dispose();
			this.overlay = null;
		}
		for (int g = 0; g < this.loaded.length; ++g) {
			for (int i = 0; i < this.loaded[g].size; ++i) {
				((UiComponent) this.loaded[g].get(i)).dispose();
			}
		}
		this.loaded = new ObjectList[0];
		this.groups = new ObjectList[0];
		// the soft buttons stay referenced: a closed screen can still be a listener (ItemStore keeps InventoryScreen2's),
		// and its onCommand(12, null) must not read as "leftButton == source" (that re-ran the last script-list row)
		if (this.leftButton != null) {
			this.leftButton.dispose();
		}
		if (this.rightButton != null) {
			this.rightButton.dispose();
		}
		if (this.menu != null) {
			this.menu.dispose();
			this.menu = null;
		}
		this.focusedComponent = null;
		this.currentTab = 0;
		this.leftHidden = false;
		this.rightHidden = false;
		super.dispose();
	}
}
