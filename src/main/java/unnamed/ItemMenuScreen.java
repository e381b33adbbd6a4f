/*
 * Single-instance screen that routes commands. The soft keys go to an open overlay, or the right
 * key pops the screen. Picking from an item list applies the matching inventory item and asks the
 * inventory screen to close. Dialog choices act on the chat entry screen, and a tab command
 * re-runs the string table handler. onEnter must run before command type 0x0d, because that branch
 * reads the cache which onEnter fills. dispose clears the instance so the next getInstance builds
 * a fresh screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen extends BaseScreen {

    private StringTable cache;

    private static ItemMenuScreen instance = null;

    /**
     * Creates the instance on first use; after dispose a new one is built.
     */
    public static ItemMenuScreen getInstance() {
        if (instance == null) {
            instance = new ItemMenuScreen();
        }
        return instance;
    }

    public final void onEnter() {
        // The cache has to be set here because the 0x0d branch of onCommand reads cache.keys.
        cache = StringTable.getInstance();
        cache.listener = this;
        super.onEnter();
    }

    public final void handleInput(int ctrl, int alt, int x, int y) {
        super.setLastKey(alt);
        super.handleInput(ctrl,alt,x,y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Checks the widget first and the command type second; after dispose the null instance makes
     * every call a no-op.
     */
    public final void onCommand(int type, UiComponent widget) {
        if (instance == null) {
            return;
        }
        // The current screen's selected tab index is read up front, but only the 0x0d branch uses
        // it.
        TextTabBar player = UiManager.getInstance().getCurrentScreen().menu;
        int whatBlow = player.getSelectedIndex();
        if (widget == leftButton) {
            if (getOverlay() != null) {
                // The left button forwards key code 18 to an open overlay and the right button
                // forwards 19; the left button does nothing when no overlay is open.
                getOverlay().handleInput(0, 18, -1, -1);
            }
        } else if (widget == rightButton) {
            if (getOverlay() != null) {
                getOverlay().handleInput(0, 19, -1, -1);
            } else {
                UiManager.getInstance().popScreen();
            }
        } else {
            // For 0x1b the widget must be an ItemList. Nothing happens if no inventory screen
            // exists or no item has the selected id.
            if (type == 0x1b) {
                InventoryState inventory = (InventoryState) UiManager.getInstance().findType36Screen();
                if (inventory != null) {
                    ItemList itemList = (ItemList) widget;
                    Item item = inventory.findItemById(itemList.getSelectedId());
                    if (item == null) {
                        return;
                    }
                    applyItem(item);
                    inventory.closeRequested = true;
                }
            } else {
                if (type == 0x19) {
                    UiManager.showDialog(this, GameStrings.addCheckActions);
                } else if (type == 0x04) {
                    ListMenu menu = (ListMenu) widget;
                    String selected = menu.getSelectedItem();
                    if (selected.equals(GameStrings.addCheckActions[1])) {
                        if (UiManager.getInstance().findType107Screen() != null) {
                            ChatEntry screen = (ChatEntry) UiManager.getInstance().findType107Screen();
                            PacketSender.sendIdRequest(screen.getEntryId());
                            UiManager.removeScreen(screen);
                        }
                    } else if (selected.equals(GameStrings.addCheckActions[0])) {
                        if (UiManager.getInstance().findType107Screen() != null) {
                            ChatEntry screen = (ChatEntry) UiManager.getInstance().findType107Screen();
                            screen.close();
                            UiManager.removeScreen(screen);
                        }
                    }
                } else if (type == 0x0d) {
                    // Example: selected index 2 passes keys[0][10][2] and 2 to the handler, and
                    // tab 0 is shown afterwards; index 0 also shows tab 0, so only a negative
                    // index would reach showTab unchanged.
                    closeSubScreen();
                    StringTable.handleCommand(cache.keys[0][10][whatBlow], whatBlow);
                    if (whatBlow > 0) {
                        whatBlow = 0;
                    }
                    showTab(whatBlow);
                }
            }
        }
    }

    /**
     * Reports every packet as unhandled.
     */
    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

}
