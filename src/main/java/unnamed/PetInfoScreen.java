/*
 * Shows one pet's details. onEnter finds two text lists and a board whose bottom centre anchors
 * the pet sprite, a packet then fills the lists and loads the sprite, and paint draws and advances
 * it on each call, so paint relies on a packet having arrived first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetInfoScreen extends BaseScreen {
    public static PetInfoScreen instance;
    private ScrollableTextList infoText;
    private ScrollableTextList actionText;
    private int petX;
    private int petY;
    private Animator petSprite;

    public final void onEnter() {
        this.infoText = (ScrollableTextList)this.getChild(85008);
        this.actionText = (ScrollableTextList)this.getChild(85004);
        BattleBoard board = (BattleBoard)this.getChild(85003);
        // With board posX 10, posY 20, width 100 and height 50, the sprite anchor is (60, 70).
        this.petX = board.posX + (board.width >> 1);
        this.petY = board.posY + board.height;
        super.onEnter();
    }

    public final void handleInput(int type, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(type, key, x, y);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        this.petSprite.setPosition(this.petX, this.petY);
        this.petSprite.flipped = false;
        this.petSprite.draw(g);
        this.petSprite.advance();
    }

    public final void onCommand(int event, UiComponent source) {
        // Only the right button acts, opening screen 23; other sources are ignored.
        if (source == this.rightButton) {
            UiManager.getInstance().openScreen(23);
        }

    }

    public final boolean handlePacket(Packet packet) {
        // The leading long and the int after experience are read only to keep later fields
        // aligned.
        packet.readLong();
        short petId = packet.readShort();
        byte frame = packet.readByte();
        String name = packet.readString();
        int stamina = packet.readInt();
        int maxStamina = packet.readInt();
        byte level = packet.readByte();
        int experience = packet.readInt();
        packet.readInt();
        String description = packet.readString();
        String info = "T\u00ean:" + name + "ξ" + "Th\u1ec3 l\u1ef1c:" + stamina + "/" + maxStamina + "ξ" + "lv:" + level + "ξ" + "Kinh nghi\u1ec7m:" + experience + "ξ";
        this.menu.setOptions(new String[]{"Pet c\u01b0\u1ee1i"});
        // The sprite is loaded by the pet id as decimal text, so id 12 loads "12".
        this.petSprite = Animator.load("" + petId);
        this.petSprite.setFrame(frame);
        this.infoText.reset();
        this.infoText.addText(info);
        String action = MarkupText.colorTag(1) + description;
        this.actionText.reset();
        this.actionText.addText(action);
        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
