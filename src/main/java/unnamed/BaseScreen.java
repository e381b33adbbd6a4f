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
	private ObjectList[] groups = new ObjectList[0];
	private ObjectList hidden = new ObjectList();
	private BaseScreen overlay;          // sub-screen whose children were attached to this screen

	public BaseScreen() {
		super(640, 360, 0, -1);
	}

	/** Called once the layout is loaded: focuses the first enabled child of the shown group. */
	public void onEnter() {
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
		for (int g = 0; g < this.groups.length; ++g) {
			for (int i = 0; i < this.groups[g].size; ++i) {
				((UiComponent) this.groups[g].get(i)).onResize();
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
		this.groups = new ObjectList[groupCount];
		for (int i = 0; i < groupCount; ++i) {
			this.groups[i] = new ObjectList();
		}
		this.hidden.clear();
		this.focusedComponent = null;
		if (this.currentTab >= groupCount) {
			this.currentTab = 0;
		}
	}

	public void addChild(UiComponent child, int group) {
		if (group >= 0 && group < this.groups.length && child != null) {
			child.setListener(this);
			this.groups[group].add(child);
		}
	}

	public ObjectList getItems(int group) {
		return group >= 0 && group < this.groups.length ? this.groups[group] : null;
	}

	/** Keeps the sub-screen whose children were moved into this screen; the soft keys are passed on to it. */
	public void attachItems(BaseScreen sub) {
		if (this.overlay != null && this.overlay != sub) {
			this.overlay.dispose();
		}
		this.overlay = sub;
		this.onEnter();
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
			this.onEnter();
		}
	}

	/** The child with the given id in any group, else the soft button or the header with that id. */
	public UiComponent getChild(int id) {
		for (int g = 0; g < this.groups.length; ++g) {
			for (int i = 0; i < this.groups[g].size; ++i) {
				UiComponent child = (UiComponent) this.groups[g].get(i);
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
			this.onEnter();
		}
		if (this.menu != null && this.menu.items != null && tab >= 0 && tab < this.menu.items.length) {
			this.menu.setSelectedIndex(tab);
		}
	}

	private boolean isShown(UiComponent child) {
		if (child == null || this.hidden.contains(child)) {
			return false;
		}
		if (child == this.leftButton || child == this.rightButton || child == this.menu) {
			return true;
		}
		ObjectList group = this.getItems(this.currentTab);
		return group != null && group.contains(child);
	}

	public void showComponent(int id) {
		this.hidden.remove(this.getChild(id));
	}

	public void hideComponent(int id) {
		UiComponent child = this.getChild(id);
		if (child != null && !this.hidden.contains(child)) {
			this.hidden.add(child);
			if (child == this.focusedComponent) {
				this.setFocus(null);
			}
		}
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
		if (key == 18 && this.leftButton != null) {
			this.leftButton.handleInput(held, 17, -1, -1);
		} else if (key == 19 && this.rightButton != null) {
			this.rightButton.handleInput(held, 17, -1, -1);
		} else if (key != 0) {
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
			if (this.leftButton != null && this.leftButton.contains(x, y)) {
				this.leftButton.handleInput(held, 0, x, y);
				return;
			}
			if (this.rightButton != null && this.rightButton.contains(x, y)) {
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
				if (!this.hidden.contains(child) && child.contains(x, y)) {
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
			UiComponent child = (UiComponent) group.get(i);
			if (!this.hidden.contains(child)) {
				child.paint(g);
			}
		}
		if (this.leftButton != null) {
			this.leftButton.paint(g);
		}
		if (this.rightButton != null) {
			this.rightButton.paint(g);
		}
	}

	public void dispose() {
		if (this.overlay != null) {
			this.overlay.dispose();
			this.overlay = null;
		}
		for (int g = 0; g < this.groups.length; ++g) {
			for (int i = 0; i < this.groups[g].size; ++i) {
				((UiComponent) this.groups[g].get(i)).dispose();
			}
			this.groups[g].clear();
		}
		this.groups = new ObjectList[0];
		this.hidden.clear();
		if (this.leftButton != null) {
			this.leftButton.dispose();
			this.leftButton = null;
		}
		if (this.rightButton != null) {
			this.rightButton.dispose();
			this.rightButton = null;
		}
		if (this.menu != null) {
			this.menu.dispose();
			this.menu = null;
		}
		this.focusedComponent = null;
		this.currentTab = 0;
		super.dispose();
	}
}
