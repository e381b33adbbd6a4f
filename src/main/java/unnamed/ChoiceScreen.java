/*
 * Shows a list of options received from the server and acts on the one the player confirms.
 * handlePacket reads each option's title, description and comma-separated action entry, fills the
 * list with the entries' labels and shows the selected option's details. Confirming with the left
 * button or action 1 reads the entry's type: 1 paths the player toward an NPC, 2 sends a packet,
 * and both then return to the game screen. handlePacket relies on the list and panel that onEnter
 * looks up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceScreen extends BaseScreen {

    private ScrollableTextList infoPanel;

    private SelectionList optionList;
    private String[] optionTitles;
    private String[] optionDescriptions;
    private String[][] optionActions;
    public static ChoiceScreen current;

    public final void onEnter() {
        this.infoPanel = (ScrollableTextList) this.getChild(113008);
        this.infoPanel.reset();
        this.optionList = (SelectionList) this.getChild(113007);
        this.optionList.clearItems();
        super.onEnter();
    }

    public final void handleInput(int x, int y, int width, int height) {
        super.setLastKey(y);
        super.handleInput(x, y, width, height);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int action, UiComponent source) {
        if (source == this.leftButton || action == 1) {
            ChoiceScreen screen = this;
            // Action entry format: label,type,argument
            if (Integer.parseInt(screen.optionActions[screen.optionList.getSelectedIndex()][1]) == 1) {
                Npc npc = WorldMap.getInstance().findNpc(Integer.parseInt(screen.optionActions[screen.optionList.getSelectedIndex()][2]));
                // NPC world coordinates become tile coordinates for findPath, and resetPathing
                // clears any earlier route first.
                byte tileX = WorldMap.worldToTileX(npc.posX);
                byte tileY = WorldMap.worldToTileY(npc.posY);
                Globals.player.resetPathing();
                Globals.player.findPath(tileX, tileY);
                GameScreen2.getInstance().startGame();
                return;
            }

            if (Integer.parseInt(screen.optionActions[screen.optionList.getSelectedIndex()][1]) == 2) {
                // For type 2 the third field is passed to the Packet constructor before sending.
                Packet packet = new Packet(Integer.parseInt(screen.optionActions[screen.optionList.getSelectedIndex()][2]));
                PacketSender.send(packet);
                UiManager.getInstance().setValue((String) null, 10000);
                GameScreen2.getInstance().startGame();
                return;
            }

            // Any type other than 1 or 2 only refreshes the title and description.
            screen.showSelection();
        } else if (source == this.rightButton) {
            UiManager.getInstance().openScreen(20);
        } else if (action == 22) {
            // Action 22 refreshes the details, e.g. after the selection moves.
            this.showSelection();
        }

    }

    private void showSelection() {
        // With no text at index 0 the list is taken as empty, so the title and panel stay as they
        // were.
        if (this.optionList.getTextAt(0) != null) {
            BaseScreen.setTitle(new String[]{this.optionTitles[this.optionList.getSelectedIndex()]});
            this.infoPanel.reset();
            this.infoPanel.addText(this.optionDescriptions[this.optionList.getSelectedIndex()]);
        }

    }

    public final boolean handlePacket(Packet packet) {
        // A count of zero leaves empty arrays and an empty list.
        byte count = packet.readByte();
        this.optionTitles = new String[count];
        this.optionDescriptions = new String[count];
        this.optionActions = new String[count][];

        for (int i = 0; i < count; ++i) {
            this.optionTitles[i] = packet.readString();
            this.optionDescriptions[i] = packet.readString();
            // For example, "Talk,1,42" gives the label "Talk", type 1 and argument 42, so
            // confirming it paths to NPC 42.
            this.optionActions[i] = GraphicsUtil.split(packet.readString(), ",");
        }

        this.showComponent(this.optionList);
        this.optionList.clearItems();

        for (int i = 0; i < this.optionActions.length; ++i) {
            this.optionList.appendText(this.optionActions[i][0]);
        }

        this.showSelection();
        return false;
    }

    public final void dispose() {
        super.dispose();
        // Clears the shared static reference so it no longer points at a disposed screen.
        current = null;
    }
}
