/*
 * Runs a screen whose commands go through the shared StringTable. onEnter registers the screen as
 * the table's listener, onCommand turns the selection and button texts into table commands or
 * packets, and dispose unhooks it again. The selection index always comes from the menu of the
 * screen UiManager reports as current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionScreen extends BaseScreen {
    private StringTable options;
    private static OptionScreen instance;

    public OptionScreen() {
    }

    public static OptionScreen getInstance() {
        if(instance == null) {
            instance = new OptionScreen();
        }

        return instance;
    }

    public final void onEnter() {
        this.options = StringTable.getInstance();
        this.options.listener = this;
        super.onEnter();
    }

    public final void handleInput(int action, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(action, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // The inventory screen's selection marker is painted over this screen's content.
        InventoryScreen2.getInstance().paintSelection(g);
    }

    public final void onCommand(int commandId, UiComponent source) {
        int index = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
        if(source == this.rightButton) {
            // While an overlay is open, the right and left buttons reach it as keys 18 and 19
            // instead of acting here.
            if(this.getOverlay() != null) {
                this.getOverlay().handleInput(0, 18, -1, -1);
                return;
            }
        } else {
            if(source != this.leftButton) {
                // Runs the table entry for the selected row, and an empty entry does nothing. Row
                // 1 then opens screen 20, and any other row above 0 falls back to tab 0.
                if(commandId == 13) {
                    if(this.options.keys[0][11][index].equals("")) {
                        return;
                    }

                    this.closeSubScreen();
                    StringTable.handleCommand(this.options.keys[0][11][index], index);
                    if(index == 1) {
                        UiManager.getInstance().openScreen(20);
                        return;
                    }

                    if(index > 0) {
                        index = 0;
                    }

                    this.showTab(index);
                    return;
                }

                if(commandId == 9) {
                    if(index == 0) {
                        // The button text must hold at least four comma-separated numbers.
                        // Example: "4,7,2,150" sends 150, 2, 4 and true for command 9, or 150, 2,
                        // 7 and false for command 10.
                        TextButton button = (TextButton)source;
                        String[] parts;
                        PacketSender.sendShortBytes(Short.parseShort((parts = GraphicsUtil.split(button.text, ","))[3]), Byte.parseByte(parts[2]), Byte.parseByte(parts[0]), (byte)0, true);
                        return;
                    }
                } else if(commandId == 10 && index == 0) {
                    TextButton button = (TextButton)source;
                    String[] parts;
                    PacketSender.sendShortBytes(Short.parseShort((parts = GraphicsUtil.split(button.text, ","))[3]), Byte.parseByte(parts[2]), Byte.parseByte(parts[1]), (byte)0, false);
                    return;
                }

                return;
            }

            if(this.getOverlay() != null) {
                this.getOverlay().handleInput(0, 19, -1, -1);
                return;
            }

            UiManager.getInstance().openScreen(23);
        }

    }

    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public final void dispose() {
        super.dispose();
        // Removing the listener stops the shared table from calling back into a disposed screen.
        if(this.options != null) {
            this.options.listener = null;
            this.options = null;
        }

        instance = null;
    }
}
