/*
 * Represents a non-player character on the world map that the server describes. The constructor
 * decodes a spawn packet. handleMessage updates the dialog data from later messages, and
 * showDialog opens the dialog screen from that data. The two paintActor methods draw the body on
 * the map and the overhead name, label and type animation. showDialog reads the name, description,
 * item keys and counts stored by a type 1 message, so a dialog opened before any such message gets
 * no options. npcType selects both the overhead animation and the map icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Npc extends BattleActor {

    /**
     * Drawn over the NPC while highlighted is set.
     */
    private SpriteImage selectionMarker = SpriteImage.getIconAlt(625);
    private SpriteImage[] facingIcons = new SpriteImage[]{SpriteImage.getIconOfType(704), SpriteImage.getIconOfType(714), SpriteImage.getIconOfType(724), SpriteImage.getIconOfType(734)};
    public static String TAG = "NPC";
    private short npcId;
    private MarkupText nameLabel;
    public String greeting;
    private String displayName;
    public byte npcType;
    public byte direction2;
    private String[] itemKeys;
    private byte[] itemCounts;
    private boolean highlighted;
    private SpriteImage fallbackIcon = SpriteImage.getIconOfType(595);
    private Animator animation2;

    /**
     * Fields are read in a fixed order: actor id, name, NPC id, tile x, tile y, label text, type,
     * facing flag, an ignored short, direction2 and greeting. The tile bytes are converted to
     * world coordinates at once.
     */
    public Npc(Packet packet) {
        super((byte) 4);
        byte size = 26;
        this.width = size;
        size = 40;
        this.height = size;
        this.actorId = packet.readShort();
        this.name = packet.readString();
        this.npcId = packet.readShort();
        this.posX = WorldMap.tileToWorldX(packet.readByte());
        this.posY = WorldMap.tileToWorldY(packet.readByte());
        String labelText = packet.readString();
        this.npcType = packet.readByte();
        byte facing = packet.readByte();
        packet.readShort();
        this.direction2 = packet.readByte();
        this.greeting = packet.readString();
        // A facing flag of 1 becomes facing 2, which paintActor draws flipped; any other value
        // becomes 0.
        this.facing = facing == 1 ? (byte) 2 : 0;
        // The body animation is loaded using the NPC id as a string and starts on frame 0.
        this.animation = Animator.load("" + this.npcId);
        this.animation.setFrame(0);
        this.loadStats();
        this.animation2 = Animator.load("" + mapTypeToSprite(this.npcType));
        // nameMarkup is built from the name as received, before normalizeName rewrites name.
        this.nameMarkup = MarkupText.create(this.name);
        this.name = normalizeName(this.name);
        this.visible = true;
        // This label is shown above the NPC only while the player is near and the NPC has focus.
        this.nameLabel = MarkupText.create(labelText, 80);
        String debugInfo = "";
        debugInfo = debugInfo + "NPC: " + this.actorId + ", " + this.name + ", " + this.posX + ", " + this.posY + ", " + this.nameLabel + ", " + this.displayName + ", " + this.npcType + ", " + this.animation;
    }

    /**
     * Reloads the overhead animation after npcType changes, using the same mapping as the
     * constructor.
     */
    public final void updateAnimation() {
        this.animation2 = Animator.load("" + mapTypeToSprite(this.npcType));
    }

    /**
     * Type 1 stores new dialog data and returns false. Types 2 and 3 only show the optional info
     * and return true. Any other type reads nothing and returns false. Types 1 to 3 begin with a
     * flag which, when true, is followed by a text shown as info.
     */
    public final boolean handleMessage(byte type, Packet packet) {
        boolean handled = false;
        String info;
        String title;
        String description;
        int count;
        String[] keys;
        byte[] counts;
        switch (type) {
            case 1:
                if (packet.readBoolean()) {
                    info = packet.readString();
                    UiManager.getInstance().showTextInfo(info);
                }

                // One byte is skipped. Then come the title, the description, a count, and that
                // many pairs of item key and item count.
                packet.readByte();
                title = packet.readString();
                description = packet.readString();
                count = packet.readByte();
                keys = new String[count];
                counts = new byte[count];

                for (int i = 0; i < count; ++i) {
                    keys[i] = packet.readString();
                    counts[i] = packet.readByte();
                }

                // The title replaces the name and is normalized the same way as in the
                // constructor.
                this.name = title;
                this.name = normalizeName(this.name);
                this.displayName = description;
                this.itemKeys = keys;
                this.itemCounts = counts;
                break;
            case 2:
            case 3:
                if (packet.readBoolean()) {
                    info = packet.readString();
                    UiManager.getInstance().showTextInfo(info);
                }

                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * Replaces all open screens with dialog screen 24. If item counts have been received, the
     * dialog gets the name as its header, the description in its panel, and one option per item
     * key mapped to its count as text; an empty item list hides the left button. dialogArg is
     * stored as the dialog's npcId.
     */
    public final void showDialog(int dialogArg) {
        UiManager.getInstance().clearScreens();
        NpcDialogState dialog = (NpcDialogState) UiManager.getInstance().openScreen(24);
        String name = this.name;
        String description = this.displayName;
        String[] keys = this.itemKeys;
        byte[] counts = this.itemCounts;
        if (counts != null) {
            if (counts.length == 0) {
                dialog.hideComponent(dialog.leftButton);
            }

            if (dialog.menu != null) dialog.menu.setItems(new String[]{name}); // the header title: NpcDialogState.setOptions fills the option list
            dialog.npcPanel.reset();
            dialog.npcPanel.addText(description);
            dialog.optionTexts.clear();

            // keys and counts are parallel arrays, filled together in handleMessage, so keys[i]
            // belongs with counts[i].
            for (int i = 0; i < counts.length; ++i) {
                MarkupText item = dialog.optionList.appendStyledItem(keys[i]);
                dialog.optionTexts.put(item, "" + counts[i]);
            }

            dialog.npcId = dialogArg;
        }

        // Whatever the dialog shows, a packet 10166 carrying this actor id is sent when the game
        // screen's inventory has pages and is at index 0.
        if (GameScreen2.getInstance().inventory != null && GameScreen2.getInstance().inventory.pageCount > 0 && GameScreen2.getInstance().inventory.currentIndex == 0) {
            short id = this.actorId;
            Packet packet = new Packet(10166);
            packet.writeShort(id);
            PacketSender.send(packet);
        }

    }

    /**
     * Draws the overhead decorations for screen point x,y. Everything is placed relative to top,
     * which is 50 pixels above y.
     */
    public final void paintActor(Graphics g, int x, int y) {
        int top = y - 50;
        if (this.name != null) {
            // The name is centered on x using half the small-font width of name.
            this.nameMarkup.draw(g, x - UiConstants.smallFont.stringWidth(this.name) / 2, top - UiConstants.fontHeight, WidgetPainter.getPaletteColor(1), -1);
        }

        // The label panel appears only for the focused NPC while it is within 50 of the player, as
        // tested by GameScreen2.isNear.
        if (GameScreen2.isNear(this.posX, this.posY, 50) && focusedActor == this) {
            int labelY = top - (this.nameLabel.getTotalHeight() + UiConstants.fontHeight);
            int labelX = x;
            // Clamped so the panel never starts above the top of the screen.
            if (labelY < 0) {
                labelY = 0;
            }

            // Keeps the panel from running off the right side. Example: x 500 with a label width
            // of 60 gives 500 + 60 + 110 = 670 > 640, so the panel is centered on 530 instead.
            if (labelX + this.nameLabel.getMaxWidth() + 110 > 640) {
                labelX = 530;
            }

            // The panel is centered on labelX and is 10 wider than the label. The text is inset by
            // 5 so it sits inside the panel.
            WidgetPainter.drawTiledPanel(g, labelX - (this.nameLabel.getMaxWidth() >> 1), labelY, this.nameLabel.getMaxWidth() + 10, this.nameLabel.getTotalHeight(), true, 3355443);
            this.nameLabel.draw(g, labelX - (this.nameLabel.getMaxWidth() >> 1) + 5, labelY - 3, 16777215, -1);
        }

        // Types 0 and 5 have no overhead animation. For other types it is drawn unflipped above
        // the name and advanced once per paint.
        if (this.npcType != 5 && this.npcType != 0) {
            this.animation2.setPosition(x, top - UiConstants.fontHeight);
            Animator typeAnimation = this.animation2;
            boolean flipped = false;
            typeAnimation.flipped = flipped;
            this.animation2.draw(g);
            this.animation2.advance();
        }

    }

    /**
     * Types 1 to 4 map to animation ids 6003 to 6006; any other type gives 0.
     */
    private static short mapTypeToSprite(int type) {
        switch (type) {
            case 1:
                return 6003;
            case 2:
                return 6004;
            case 3:
                return 6005;
            case 4:
                return 6006;
            default:
                return 0;
        }
    }

    /**
     * Types 1 to 4 each return one of the four icons, in swapped pairs: type 1 gives
     * facingIcons[1], 2 gives [0], 3 gives [3] and 4 gives [2]. Every other type, including 5 to
     * 10, falls through to null.
     */
    public final SpriteImage getIcon() {
        control:
        {
            int index = -1;
            switch (this.npcType) {
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 1;
                    break;
                case 3:
                    index = 2;
                    break;
                case 4:
                    index = 3;
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
            }

            switch (index) {
                case 0:
                    return this.facingIcons[1];
                case 1:
                    return this.facingIcons[0];
                case 2:
                    return this.facingIcons[3];
                case 3:
                    return this.facingIcons[2];
                default:
                    break control;
            }
        }

        return null;
    }

    public final void paintActor(Graphics g) {
        // Converts the world position to screen space, then draws glow, body and highlight marker
        // in that order, so the marker ends up on top.
        int screenX = WorldMap.getInstance().toScreenX(this.posX);
        int screenY = WorldMap.getInstance().toScreenY(this.posY);
        this.drawGlow(g, screenX, screenY);
        if (this.animation == null) {
            // Without a body animation, a fixed icon is drawn with anchor 33 (Graphics.HCENTER |
            // Graphics.BOTTOM), centered horizontally with its bottom on the point.
            this.fallbackIcon.drawImage(g, screenX, screenY, 33);
        } else {
            // The shadow is centered on the point with anchor 3 (HCENTER | VCENTER).
            this.shadowSprite.drawImage(g, screenX, screenY, 3);
            this.animation.setPosition(screenX, screenY);
            Animator actorAnimation = this.animation;
            boolean flipped = this.facing == 2;
            actorAnimation.flipped = flipped;
            this.animation.draw(g);
            // The animation advances only while the game screen's soundEnabled flag is set;
            // otherwise it stays on its current frame.
            if (GameScreen2.getInstance().soundEnabled) {
                this.animation.advance();
                if (this.animation.isFinished()) {
                    // Occasionally switch to the alternate idle frame
                    int frame = GraphicsUtil.randomInt(0, 12) == 1 ? 1 : 0;
                    // Frame 1 is chosen only when randomInt returns exactly 1; any other result
                    // restarts on frame 0.
                    this.animation.setFrame((short) frame);
                }
            }
        }

        if (this.highlighted) {
            this.selectionMarker.drawImage(g, screenX, screenY, 33);
        }

    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
