/*
 * Shows an inventory grid in a centred panel and turns the selected item into an action for the
 * screen's listener. Keys, pointer taps and soft buttons either open an option dialog chosen by
 * actionMode or set closeRequested, and handleInput removes the screen once that flag is set.
 * onCommand handles the dialog choice, and refreshItems copies items into grid slots by index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryState extends BaseScreen {
    private ItemList grid;
    public ObjectList items = new ObjectList();
    /**
     * Values 27 and 19 get an option dialog in openItemMenu; any other value, such as the default
     * 18, hands the grid straight to the listener. It is also the command code passed to
     * listener.onCommand.
     */
    public int actionMode = 18;                        // Current action mode
    /**
     * Only ever set to true; the screen is removed in handleInput, so a close flagged from
     * onCommand takes effect on the next input.
     */
    public boolean closeRequested = false;               
    public final void onEnter() {
        grid = (ItemList)getChild(36004);
        TextFrame panel = (TextFrame)getChild(36003);
        int oldX = panel.posX;
        int oldY = panel.posY;
        // Centres the panel on a 640 by 360 area; e.g. a 400-wide panel at x 0 moves to x 120,
        // which gives dx 120.
        panel.setLocation((640 - panel.width) / 2, (360 - panel.height) / 2, 0, 0);
        grid.setSize(grid.width, grid.height + 24);
        int dx = panel.posX - oldX;
        int dy = panel.posY - oldY;
        // The grid follows the panel by dx and dy, then rises 12 so its extra 24 pixels of height
        // are split evenly above and below.
        grid.setLocation(grid.posX + dx, grid.posY + dy - 12, 0, 0);
        grid.setCapacity(grid.getCapacity());
        focusComponent(36004);
        super.onEnter();
    }

    public final void handleInput(int action, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(action, key, x, y);
        switch (key) {
            case 18:
                openItemMenu();
                break;
            case 19:                    
                closeRequested = true;
                break;
        }
        
        // Coordinates of -1 mean no pointer position came with this input. A tap on the current
        // screen's left soft button opens the menu, and a tap on its right one or outside the
        // grid's rectangle closes.
        if (x > -1 && y > -1)
            if (this.grid.contains(x, y)) {
                if (x < grid.posX || x > grid.posX + grid.width || y < grid.posY || y > grid.posY + grid.height)
                    closeRequested = true;
            } else if (UiManager.getInstance().getCurrentScreen() != null && UiManager.getInstance().getCurrentScreen().leftButton != null && UiManager.getInstance().getCurrentScreen().leftButton.contains(x, y)) {
                openItemMenu();
            } else if (UiManager.getInstance().getCurrentScreen() != null && UiManager.getInstance().getCurrentScreen().rightButton != null && UiManager.getInstance().getCurrentScreen().rightButton.contains(x, y)) {                    
              closeRequested = true;
            } else if (x < grid.posX || x > grid.posX + grid.width || y < grid.posY || y > grid.posY + grid.height) {
            closeRequested = true;
        }          
        if (closeRequested && grid != null) {
            UiManager.getInstance().removeScreen(this);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int eventType, UiComponent component) {
        if (eventType == 2) {
            openItemMenu();
        } else if (eventType == 4) {
            ListMenu optionMenu = (ListMenu)component;
            String menuItem = optionMenu.getSelectedItem();
            if (menuItem.equals("查看")) {
                PacketSender.sendLongPairWithFlag(Globals.player.id, grid.getSelectedId());
            } else if (menuItem.equals("使用")) {
                // The selected id must match an item, or reading item.type throws; the listener
                // gets the grid filtered to that type and the screen is removed at once.
                Item item = findItemById(grid.getSelectedId());
                grid.setFilterType(item.type);
                listener.onCommand(actionMode, grid);
                closeRequested = true;
                UiManager.getInstance().removeScreen(this);
            } else if (menuItem.equals("插入") || menuItem.equals("添加")) {
                Item item = findItemById(grid.getSelectedId());
                listener.onCommand(actionMode, grid);
                // Items with grade above 1 keep the screen open for further inserts; a close
                // flagged here waits for the next input.
                if (item.grade <= 1) {
                    closeRequested = true;                    
                }
            }
        }
    }	

    private void openItemMenu() {
        long itemId = grid.getSelectedId();
        if (itemId > 0L && listener != null) {
            String items[];
            if (actionMode == 27) {
                items = new String[]{"添加", "查看"};
                if (UiManager.isScreenOpen(90)) {                    
                    UiManager.showDialog(this, items);
                } else {
                    items = new String[]{"插入", "查看"};                        
                    UiManager.showDialog(this, items);
                }
            } else if (actionMode == 19) {                
                items = new String[]{"使用", "查看"};                    
                UiManager.showDialog(this, items);                
            } else {
                // No dialog in this mode: filter, notify and flag the close at once. This needs a
                // selected id above zero that matches an item.
                Item item = findItemById(itemId);
                grid.setFilterType(item.type);
                listener.onCommand(actionMode, grid);
                closeRequested = true;
            }
        }
    }

    public final void refreshItems() {
        grid.clearItems();
        int size = items.size;
        // Capacity only grows; e.g. 5 items in a 3-slot grid raise it to 5. Null entries leave
        // their slot empty without shifting later items.
        if (size > grid.getCapacity()) grid.setCapacity(size);
        for (int i = 0; i < size; i++) {
            Item item = (Item)items.get(i);
            if (item != null) {
                MarkupText bitmap = item.getIcon();
                grid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), bitmap);
            }
        }
    }

    /**
     * Linear scan that returns the first item with this id, or null when none matches.
     */
    public final Item findItemById(long id) {
        ObjectList inventory = items;
        int n = inventory.size;
        for (int i = 0; i < n; i++) {
            Item item = (Item)items.get(i);
            if (item != null && item.itemId == id) {
                return item;
            }
        }
        return null;
    }
    public final void dispose() {
        super.dispose();
        grid = null;
        items = null;
    }
}
