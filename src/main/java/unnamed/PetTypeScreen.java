/*
 * Lets the player pick one of eight fixed amounts and send it in packet 11145. onEnter lists the
 * amounts; a 10272 packet stores server entries and replaces the visible rows with their names,
 * yet confirmSelection still maps the chosen row index into rewardAmounts. A sent choice or the
 * right button opens screen 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetTypeScreen extends BaseScreen {
    public static PetTypeScreen instance;
    private SelectionList typeList;
    private ObjectList typeData = new ObjectList();
    private int[] rewardAmounts = new int[]{100, 200, 300, 500, 1000, 2000, 3000, 5000};
    private String rewardSuffix = "nguyên bảo";

    public final void onEnter() {
        this.typeList = (SelectionList)this.getChild(32006);
        this.typeList.disposeItems();

        for(int i = 0; i < this.rewardAmounts.length; ++i) {
            // Rows read like 100nguyên bảo, with no space between amount and suffix.
            this.typeList.appendText(this.rewardAmounts[i] + this.rewardSuffix);
        }

        super.onEnter();
    }

    public final void handleInput(int type, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(type, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int event, UiComponent source) {
        if (source == this.leftButton) {
            this.confirmSelection();
        } else if (source == this.rightButton) {
            closeScreen();
        } else if (event == 1) {
            this.confirmSelection();
        }

    }

    public final boolean handlePacket(Packet packet) {
        switch(packet.type) {
            case 10272:
                this.menu.setOptions(new String[]{"Chọn loại hình tương thích"});
                // Cleared first so a repeated packet replaces the stored entries instead of
                // appending to them.
                this.typeData.clear();
                byte count = packet.readByte();

                for(int i = 0; i < count; ++i) {
                    String name = packet.readString();
                    byte kind = packet.readByte();
                    int value = packet.readInt();
                    String detail = packet.readString();
                    // Kind and value are kept as strings beside name and detail; only the name is
                    // displayed.
                    this.typeData.add(new String[]{name, "" + kind, "" + value, detail});
                }

                this.fillTypeList(this.typeData);
                ScrollableTextList hintText = (ScrollableTextList) this.getChild(32007);
                hintText.reset();
                hintText.addText("Mời chọn loại hình tương thích,1Nguyên =100Nguyên Bảo");
                return true;
            case 10273:
                // Packet 10273 is claimed as handled without reading any fields.
                return true;
            default:
                return false;
        }
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }

    private void fillTypeList(ObjectList types) {
        this.typeList.clearItems();

        for(int i = 0; i < types.size; ++i) {
            String[] entry = (String[])types.get(i);
            this.typeList.appendText(entry[0]);
        }

    }

    private void confirmSelection() {
        // Rows past the eighth amount, such as a ninth server entry, send nothing and leave the
        // screen open.
        if (this.typeList.getSelectedIndex() < this.rewardAmounts.length) {
            int amount = this.rewardAmounts[this.typeList.getSelectedIndex()];
            Packet packet;
            (packet = new Packet(11145)).write("" + GameScreen2.message);
            packet.write(amount);
            packet.write(GameScreen2.notice);
            packet.write(GameScreen2.lastError);
            PacketSender.send(packet);
            closeScreen();
        }

    }

    private static void closeScreen() {
        UiManager.getInstance().openScreen(20);
    }
}
