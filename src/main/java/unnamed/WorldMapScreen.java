/*
 * Singleton world map screen, active only while the current screen's menu has index 1 selected;
 * otherwise input goes to the base screen. handlePacket loads the places, each with a map
 * position, label, tooltip and four neighbour links, and finds the current one. Direction keys
 * follow those links. A tap selects a place, or on the selected place opens a dialog of labels:
 * the first label sends packet 10200 for the place and the second sends a text command. paint,
 * handleKey, onCommand and handlePacket all use selectedPlace as scratch.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WorldMapScreen extends BaseScreen {

    private SpriteImage mapImage;
    private SpriteImage cursorSprite;
    private SpriteImage mapTop;
    private SpriteImage mapLeftEdge;
    private SpriteImage mapRightEdge;
    private SpriteImage mapBottom;
    /**
     * Index into places of the place under the cursor.
     */
    private short selectedIndex;
    private short currentPlaceId;
    /**
     * Index of the place the player is at, where the avatar is drawn.
     */
    private short defaultIndex;
    private short placeCount;
    private ItemRecord[] places;
    private ItemRecord selectedPlace;
    private StringTable mapController;
    /**
     * Option labels for the confirm dialog; onCommand compares the picked item with entries 0 and
     * 1.
     */
    private String[] labels = GameStrings.navigateOptions;
    private static WorldMapScreen instance;

    public static WorldMapScreen getInstance() {
        if (instance == null) {
            instance = new WorldMapScreen();
        }
        return instance;
    }

    public final void onEnter() {
        super.onEnter();
        mapController = StringTable.getInstance();
        // Registers this screen as the listener of the shared StringTable.
        mapController.listener = this;
        this.mapImage = SpriteImage.acquire("ui/worldMap");
        this.mapTop = SpriteImage.acquire("ui/mapTop");
        // The right edge reuses the left edge image; paint draws it with drawFrame and a last
        // argument of 2.
        this.mapRightEdge = this.mapLeftEdge = SpriteImage.acquire("ui/mapLeft");
        this.mapBottom = SpriteImage.acquire("ui/mapBot");
        this.cursorSprite = SpriteImage.getIcon(725);
    }

    public final void handleInput(int kind, int key, int x, int y) {
        // In map mode, keys and taps are handled here and never reach the base screen.
        if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 1) {
            handleKey(key);
            if (x >= 0 && y >= 0) {
                // A tap on the right button acts like key 19 unless the top screen is of type 37.
                if (GraphicsUtil.isInside(x, y, this.rightButton.posX, this.rightButton.posY, this.rightButton.width, this.rightButton.height)) {
                    if (!UiManager.getInstance().isTopScreenType37()) {
                        this.handleKey(19);
                    }
                } else {
                    ItemRecord hit;
                    l1: {
                        if (this.places != null) {
                            int length = this.places.length;
                            for (int idx = 0; idx < length; idx++) {
                                ItemRecord candidate = this.places[idx];
                                // Each place's hit area is a 20 by 20 square centred on minValue,
                                // maxValue, which serve as its x and y on the map image. The tap
                                // is first moved into map coordinates by subtracting the frame
                                // sizes.
                                if (GraphicsUtil.isInside(x - this.mapLeftEdge.getFrameWidth(), 
                                    y - this.mapTop.getFrameHeight(), 
                                    candidate.minValue - 10, 
                                    candidate.maxValue - 10, 20, 20)) {
                                    hit = candidate;
                                    break l1;
                                }
                            }
                        }
                        hit = null;
                    }
                    if (hit != null) {
                        // After a paint, selectedPlace is the place under the cursor, so a tap on
                        // that place opens the dialog and a tap on any other place only moves the
                        // cursor there.
                        if (this.selectedPlace == hit) {
                            this.showConfirmDialog();
                        } else {
                            this.selectedPlace = hit;
                            this.selectedIndex = (short) (hit.type - 1);
                        }
                    }
                }
            }
            return;
        }
        super.setLastKey(key);
        super.handleInput(kind, key, x, y);
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 1) {
            int offsetX = mapLeftEdge.getFrameWidth();
            int offsetY = this.mapTop.getFrameHeight();
            this.mapImage.drawImage(graphics, offsetX, offsetY);
            // Draws labels first, then the avatar and the cursor, then the frame images over the
            // map edges, and the right button last.
            for (short s = 0; s < this.placeCount; s++) {
                this.selectedPlace = this.places[s];
                GraphicsUtil.drawOutlinedString(graphics, this.selectedPlace.label, 
                    this.selectedPlace.minValue + offsetX, 
                    this.selectedPlace.maxValue + offsetY, 
                    UiConstants.colors[1], UiConstants.colors[2], 17);
            }
            if (this.places != null) {
                this.selectedPlace = this.places[this.defaultIndex];
                // The avatar is drawn 16 pixels left of and 20 pixels above the current place's
                // point.
                int x = this.selectedPlace.minValue - 16 + offsetX;
                int y = this.selectedPlace.maxValue - 20 + offsetY;
                if (Globals.player.avatarImage != null) {
                    graphics.drawImage(Globals.player.avatarImage, x, y, 0);
                }
                this.selectedPlace = this.places[this.selectedIndex];
                int cursorX = this.selectedPlace.minValue - 22 + (this.cursorSprite.getFrameWidth() >> 1) + offsetX;
                int cursorY = this.selectedPlace.maxValue + 22 - 30 + offsetY;

                // Four cursor copies surround the selected place, each with a different last
                // argument. frameTick / 2 % 2 adds 0 or 1 pixel and switches every two ticks, so
                // the copies bob in and out.
                this.cursorSprite.drawRegion(graphics, 0, 0, this.cursorSprite.getFrameWidth(), this.cursorSprite.getFrameHeight(), 
                    cursorX - GameScreen2.frameTick / 2 % 2 + 29, cursorY, 0, 0);

                this.cursorSprite.drawRegion(graphics, 0, 0, this.cursorSprite.getFrameWidth(), this.cursorSprite.getFrameHeight(), 
                    cursorX + GameScreen2.frameTick / 2 % 2 - this.cursorSprite.getFrameWidth(), cursorY, 0, 2);

                this.cursorSprite.drawRegion(graphics, 0, 0, this.cursorSprite.getFrameWidth(), this.cursorSprite.getFrameHeight(), 
                    cursorX + 8, cursorY + 35 + GameScreen2.frameTick / 2 % 2 - this.cursorSprite.getFrameHeight(), 0, 5);

                this.cursorSprite.drawRegion(graphics, 0, 0, this.cursorSprite.getFrameWidth(), this.cursorSprite.getFrameHeight(), 
                    cursorX + 8, cursorY - 24 - GameScreen2.frameTick / 2 % 2, 0, 7);

                MarkupText tip = this.selectedPlace.icon;
                int textY = cursorY + 4;
                int textX = cursorX + 9;
                if (tip != null) {
                    // The tooltip box is clamped to the 640 by 360 screen: with textX 600 and a
                    // width of 100, it moves left to 540.
                    int w = tip.getMaxWidth() + 6;
                    int h = tip.getTotalHeight() + 6;
                    int bx = textX + w > 640 ? 640 - w : textX;
                    int by = textY + h > 360 ? 360 - h : textY;
                    WidgetPainter.drawPanel(graphics, bx, by, w, h);
                    tip.draw(graphics, bx + 6, by, 0, -1);
                }
            }

            // The frame is drawn after the map so it covers the map's edges.
            this.mapTop.drawImage(graphics, 0, 0);
            this.mapLeftEdge.drawImage(graphics, 0, this.mapTop.getFrameHeight());
            this.mapRightEdge.drawFrame(graphics, 0, 640 - this.mapRightEdge.getFrameWidth(), this.mapTop.getFrameHeight(), 2);
            this.mapBottom.drawImage(graphics, this.mapLeftEdge.getFrameWidth(), 360 - this.mapBottom.getFrameHeight());
            rightButton.paint(graphics);
        }
    }

    public final void onCommand(int event, UiComponent source) {
        int mode = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
        // Event 4 comes from the confirm dialog's list.
        if (event == 4) {
            if (mode == 1 && places != null) {
                ListMenu menu = (ListMenu) source;
                this.selectedPlace = this.places[this.selectedIndex];
                String s;
                // Any label other than entries 0 and 1 does nothing.
                if (!(s = menu.getSelectedItem()).equals(this.labels[0])) {
                    if (s.equals(this.labels[1])) {
                        Globals.player.clearState();
                        // 7 and the place value are appended with no separator, so a value of 15
                        // gives a command ending in "&10&715".
                        PacketSender.sendCommand(new StringBuffer().append(GameStrings.teamChannelTitle).append("&10").append("&").append(7).append(this.selectedPlace.value).toString());
                    }
                    return;
                }
                // Packet 10200 holds a 0 byte, then the place's value, quality and slot, and
                // setValue is then called with the same id.
                short value = this.selectedPlace.value;
                byte quality = this.selectedPlace.quality;
                byte slot = this.selectedPlace.slot;

                Packet packet;
                (packet = new Packet(10200)).writeByte((byte) 0);
                packet.writeShort(value);
                packet.writeByte(quality);
                packet.writeByte(slot);
                PacketSender.send(packet);

                UiManager.getInstance().setValue((String) null, 10200);
            }
        } else if (source == leftButton) {
            // In map mode the left button opens the dialog unless the top screen is of type 37.
            // Outside map mode it forwards key 18 to an open overlay, and the right button
            // forwards 19 to an overlay or opens screen 20.
            if (mode == 1) {
                if (!UiManager.getInstance().isTopScreenType37()) {
                    showConfirmDialog();
                    return;
                }
            } else if (getOverlay() != null) {
                getOverlay().handleInput(0, 18, -1, -1);
                return;
            }
        } else {
            if (source == rightButton) {
                if (getOverlay() != null) {
                    getOverlay().handleInput(0, 19, -1, -1);
                    return;
                }
                UiManager.getInstance().openScreen(20);
                return;
            }
            if (event == 13) {
                // For event 13, the StringTable key at [0][7][mode] is handled and tab mode is
                // shown.
                StringTable.handleCommand(mapController.keys[0][7][mode], mode);
                showTab(mode);
            }
        }
    }

    private void showConfirmDialog() {
        UiManager.showDialog(this, this.labels);
    }

    private void handleKey(int key) {
        // Direction keys need places and read the cursor's place first; keys 17 and 19 do not.
        if (key == 13 || key == 14 || key == 15 || key == 16) {
            if (places == null) {
                return;
            }
            selectedPlace = places[selectedIndex];
        }
        switch (key) {
        case 13:
            // Links are 1-based, and a value of 0 or less means there is no neighbour that way, so
            // the cursor stays; a link of 4 moves the cursor to index 3.
            if (selectedPlace.extraA - 1 < 0) {
                return;
            }
            selectedIndex = (short) (selectedPlace.extraA - 1);
            break;
        case 14:
            if (selectedPlace.extraB - 1 < 0) {
                return;
            }
            selectedIndex = (short) (selectedPlace.extraB - 1);
            break;
        case 15:
            if (selectedPlace.extraC - 1 < 0) {
                return;
            }
            selectedIndex = (short) (selectedPlace.extraC - 1);
            break;
        case 16:
            if (selectedPlace.extraD - 1 < 0) {
                return;
            }
            selectedIndex = (short) (selectedPlace.extraD - 1);
            break;
        case 19:
            UiManager.getInstance().openScreen(20);
            break;
        case 17:
            showConfirmDialog();
            break;
        }
    }

    /** 处理地图数据 */
    public final boolean handlePacket(Packet packet) {
        // Reads the current place id and a count byte. Then, for each place, it reads type, value,
        // quality, slot, label, x, y, tooltip markup and four links.
        Packet reader = packet;
        this.currentPlaceId = reader.readShort();
        this.placeCount = (short) reader.readByte();
        this.places = new ItemRecord[this.placeCount];

        for (int i = 0; i < this.placeCount; i++) {
            byte type = reader.readByte();
            short value = reader.readShort();
            byte quality = reader.readByte();
            byte slot = reader.readByte();
            String label = reader.readString();
            short minValue = reader.readShort();
            short maxValue = reader.readShort();
            String markup = reader.readString();
            byte extraA = reader.readByte();
            byte extraB = reader.readByte();
            byte extraC = reader.readByte();
            byte extraD = reader.readByte();

            // Tooltips are wrapped at width 125.
            MarkupText icon = MarkupText.create(markup, 125, false);
            this.selectedPlace = new ItemRecord(type, value, quality, slot, label, minValue, maxValue, icon, extraA, extraB, extraC, extraD);
            // Places are stored by type, so every entry is filled only when the types run from 1
            // to placeCount with each used once.
            this.places[type - 1] = this.selectedPlace;
        }

        // If no place matches currentPlaceId, selectedIndex and defaultIndex keep their previous
        // values.
        for (int i = 0; i < this.placeCount; i++) {
            this.selectedPlace = this.places[i];
            if (this.selectedPlace.value == this.currentPlaceId) {
                this.selectedIndex = (short) (this.selectedPlace.type - 1);
                this.defaultIndex = this.selectedIndex;
                break;
            }
        }

        // Always reports false.
        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
        // Passes each image's name to SpriteImage.preload; mapRightEdge is the same image as
        // mapLeftEdge, so it is not passed again.
        if (mapImage != null) {
            SpriteImage.preload(mapImage.getName());
        }
        if (cursorSprite != null) {
            SpriteImage.preload(cursorSprite.getName());
        }
        if (mapTop != null) {
            SpriteImage.preload(mapTop.getName());
        }
        if (mapLeftEdge != null) {
            SpriteImage.preload(mapLeftEdge.getName());
        }
        if (mapBottom != null) {
            SpriteImage.preload(mapBottom.getName());
        }
        places = null;
    }
}
