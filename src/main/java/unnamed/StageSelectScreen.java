/*
 * Singleton screen that lists 37 icon slots for picking a stage. onEnter fills the list with icons
 * 10, 20, up to 370. Confirming builds a code from the selected index, passes it to
 * netSender.insertEmoteCode and returns the display to netSender.form. dispose clears the
 * instance, so the next getInstance builds a fresh screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 关卡选择界面 */
public final class StageSelectScreen extends BaseScreen {
    private static StageSelectScreen instance = null;
    private ItemList levelList;

    public static StageSelectScreen getInstance() {
        if (instance == null) {
            instance = new StageSelectScreen();
        }
        return instance;
    }

    private StageSelectScreen() {
    }

    public final void onEnter() {
        levelList = (ItemList) getChild(73007);
        levelList.clearItems();

        // Slot i shows icon 10 + 10 * i, the same number confirmSelection puts in its code; a slot
        // past the end of the list's array is skipped.
        for (int i = 0; i < 37; i++) {
            ItemList listRef = levelList;
            int unused1 = 0;
            int unused2 = 0;
            int iconId = 10 + i * 10;
            int index = i;
            ItemList list = listRef;

            Slot slot;
            (slot = new Slot()).target = SpriteImage.getIcon(iconId);
            slot.level = 0;
            slot.count = 0;

            if (list.slots != null && index < list.slots.length) {
                list.slots[index] = slot;
            }

            list.refresh();
        }

        setFocus(levelList);
    }

    public final void onCommand(int event, UiComponent source) {
        GameScreen2 g;
        // The left button and event 2 both confirm; the right button cancels by closing the screen
        // and showing the form again.
        if (source == leftButton) {
            confirmSelection();
            return;
        }
        if (source == rightButton) {
            UiManager.getInstance().popScreen();
            GameCanvas.setCurrent2((g = GameScreen2.getInstance()).netSender.form);
            return;
        }
        if (event == 2) {
            confirmSelection();
        }
    }

    public final void handleInput(int kind, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(kind, key, x, y);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

    protected final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
    }

    private void confirmSelection() {
        ItemList list;
        // Does nothing when the selected slot is empty or has no icon.
        if (((list = levelList).slots[list.selectedIndex] == null ? null : list.slots[list.selectedIndex].target) == null) {
            return;
        }
        ItemList list2;
        // Index 3 yields "#40@" and "03"; index 12 yields "#130@" and "12", so the index is padded
        // to two digits.
        String s = new StringBuffer()
            .append("#")
            .append((list2 = levelList).selectedIndex * 10 + 10)
            .append("@")
            .toString();
        ItemList list3;
        ItemList list4;
        ItemList list5;
        GameScreen2.getInstance().netSender.insertEmoteCode(
            s,
            (list3 = levelList).selectedIndex < 10
                ? new StringBuffer().append("0").append((list4 = levelList).selectedIndex).toString()
                : new StringBuffer().append("").append((list5 = levelList).selectedIndex).toString());
        UiManager.getInstance().popScreen();
        GameCanvas.setCurrent2(GameScreen2.getInstance().netSender.form);
    }
}
