package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WorldMapScreen extends BaseScreen {

    private SpriteImage mapImage;
    private SpriteImage cursorSprite;
    private SpriteImage mapTop;
    private SpriteImage mapLeftEdge;
    private SpriteImage mapRightEdge;
    private SpriteImage mapBottom;
    private short selectedIndex;
    private short currentPlaceId;
    private short defaultIndex;
    private short placeCount;
    private ItemRecord[] places;
    private ItemRecord selectedPlace;
    private StringTable mapController;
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
        StringTable controller = mapController;
        WorldMapScreen self = this;
        StringTable ctrl = controller;
        controller.listener = self;
        WorldMapScreen self2 = this;
        self2.mapImage = SpriteImage.acquire("ui/worldMap");
        self2.mapTop = SpriteImage.acquire("ui/mapTop");
        self2.mapRightEdge = self2.mapLeftEdge = SpriteImage.acquire("ui/mapLeft");
        self2.mapBottom = SpriteImage.acquire("ui/mapBot");
        self2.cursorSprite = SpriteImage.getIcon(725);
    }

    public final void handleInput(int kind, int key, int x, int y) {
        if (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex() == 1) {
            handleKey(key);
            int py = y;
            int px = x;
            WorldMapScreen self = this;
            if (px >= 0 && py >= 0) {
                if (GraphicsUtil.isInside(px, py, ((UiComponent) self.rightButton).posX, ((UiComponent) self.rightButton).posY, ((UiComponent) self.rightButton).width, ((UiComponent) self.rightButton).height)) {
                    if (!UiManager.getInstance().isTopScreenType37()) {
                        self.handleKey(19);
                    }
                } else {
                    int py2 = py;
                    int px2 = px;
                    WorldMapScreen self2 = self;
                    ItemRecord hit;
                    l1: {
                        if (self.places != null) {
                            int length = self2.places.length;
                            for (int idx = 0; idx < length; idx++) {
                                ItemRecord candidate = self2.places[idx];
                                if (GraphicsUtil.isInside(px2 - self2.mapLeftEdge.getFrameWidth(), 
                                    py2 - self2.mapTop.getFrameHeight(), 
                                    candidate.minValue - 10, 
                                    candidate.maxValue - 10, 20, 20)) {
                                    hit = candidate;
                                    break l1;
                                }
                            }
                        }
                        hit = null;
                    }
                    ItemRecord place = hit;
                    if (hit != null) {
                        if (self.selectedPlace == place) {
                            self.showConfirmDialog();
                        } else {
                            self.selectedPlace = place;
                            self.selectedIndex = (short) (place.type - 1);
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
            Graphics gfx = graphics;
            WorldMapScreen self = this;
            int offsetX = mapLeftEdge.getFrameWidth();
            int offsetY = self.mapTop.getFrameHeight();
            self.mapImage.drawImage(gfx, offsetX, offsetY);
            for (short s = 0; s < self.placeCount; s++) {
                self.selectedPlace = self.places[s];
                GraphicsUtil.drawOutlinedString(gfx, self.selectedPlace.label, 
                    self.selectedPlace.minValue + offsetX, 
                    self.selectedPlace.maxValue + offsetY, 
                    UiConstants.colors[1], UiConstants.colors[2], 17);
            }
            if (self.places != null) {
                self.selectedPlace = self.places[self.defaultIndex];
                int x = self.selectedPlace.minValue - 16 + offsetX;
                int y = self.selectedPlace.maxValue - 20 + offsetY;
                int x2 = x;
                Graphics gfx2 = gfx;
                if (Globals.player.avatarImage != null) {
                    gfx2.drawImage(Globals.player.avatarImage, x2, y, 0);
                }
                self.selectedPlace = self.places[self.selectedIndex];
                int cursorX = self.selectedPlace.minValue - 22 + (self.cursorSprite.getFrameWidth() >> 1) + offsetX;
                int cursorY = self.selectedPlace.maxValue + 22 - 30 + offsetY;

                self.cursorSprite.drawRegion(gfx, 0, 0, self.cursorSprite.getFrameWidth(), self.cursorSprite.getFrameHeight(), 
                    cursorX - GameScreen2.frameTick / 2 % 2 + 29, cursorY, 0, 0);

                self.cursorSprite.drawRegion(gfx, 0, 0, self.cursorSprite.getFrameWidth(), self.cursorSprite.getFrameHeight(), 
                    cursorX + GameScreen2.frameTick / 2 % 2 - self.cursorSprite.getFrameWidth(), cursorY, 0, 2);

                self.cursorSprite.drawRegion(gfx, 0, 0, self.cursorSprite.getFrameWidth(), self.cursorSprite.getFrameHeight(), 
                    cursorX + 8, cursorY + 35 + GameScreen2.frameTick / 2 % 2 - self.cursorSprite.getFrameHeight(), 0, 5);

                self.cursorSprite.drawRegion(gfx, 0, 0, self.cursorSprite.getFrameWidth(), self.cursorSprite.getFrameHeight(), 
                    cursorX + 8, cursorY - 24 - GameScreen2.frameTick / 2 % 2, 0, 7);

                MarkupText icon = self.selectedPlace.icon;
                int textY = cursorY + 4;
                int textX = cursorX + 9;
                MarkupText tip = icon;
                Graphics gfx3 = gfx;
                if (tip != null) {
                    int w = tip.getMaxWidth() + 6;
                    int h = tip.getTotalHeight() + 6;
                    int bx = textX + w > 640 ? 640 - w : textX;
                    int by = textY + h > 360 ? 360 - h : textY;
                    WidgetPainter.drawPanel(gfx3, bx, by, w, h);
                    tip.draw(gfx3, bx + 6, by, 0, -1);
                }
            }

            Graphics gfx2 = graphics;
            WorldMapScreen self2 = this;
            self2.mapTop.drawImage(gfx2, 0, 0);
            self2.mapLeftEdge.drawImage(gfx2, 0, self2.mapTop.getFrameHeight());
            self2.mapRightEdge.drawFrame(gfx2, 0, 640 - self2.mapRightEdge.getFrameWidth(), self2.mapTop.getFrameHeight(), 2);
            self2.mapBottom.drawImage(gfx2, self2.mapLeftEdge.getFrameWidth(), 360 - self2.mapBottom.getFrameHeight());
            rightButton.paint(graphics);
        }
    }

    public final void onCommand(int event, UiComponent source) {
        int mode = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
        if (event == 4) {
            if (mode == 1 && places != null) {
                ListMenu menu = (ListMenu) source;
                WorldMapScreen self = this;
                self.selectedPlace = self.places[self.selectedIndex];
                String s;
                if (!(s = menu.getSelectedItem()).equals(self.labels[0])) {
                    if (s.equals(self.labels[1])) {
                        Globals.player.clearState();
                        PacketSender.sendCommand(new StringBuffer().append(GameStrings.teamChannelTitle).append("&10").append("&").append(7).append(self.selectedPlace.value).toString());
                    }
                    return;
                }
                short value = self.selectedPlace.value;
                byte quality = self.selectedPlace.quality;
                byte slot = self.selectedPlace.slot;
                byte quality2 = quality;
                short value2 = value;
                long unusedLong = 0L;
                int unusedInt = 0;

                Packet packet;
                (packet = new Packet(10200)).writeByte((byte) 0);
                packet.writeShort(value2);
                packet.writeByte(quality2);
                packet.writeByte(slot);
                PacketSender.send(packet);

                UiManager.getInstance().setValue((String) null, 10200);
            }
        } else if (source == leftButton) {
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
                StringTable.handleCommand(mapController.keys[0][7][mode], mode);
                showTab(mode);
            }
        }
    }

    private void showConfirmDialog() {
        UiManager.showDialog(this, this.labels);
    }

    private void handleKey(int key) {
        if (key == 13 || key == 14 || key == 15 || key == 16) {
            if (places == null) {
                return;
            }
            selectedPlace = places[selectedIndex];
        }
        switch (key) {
        case 13:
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
        Packet reader = packet;
        WorldMapScreen self = this;
        self.currentPlaceId = reader.readShort();
        self.placeCount = (short) reader.readByte();
        self.places = new ItemRecord[self.placeCount];

        for (int i = 0; i < self.placeCount; i++) {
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

            MarkupText icon = MarkupText.create(markup, 125, false);
            self.selectedPlace = new ItemRecord(type, value, quality, slot, label, minValue, maxValue, icon, extraA, extraB, extraC, extraD);
            self.places[type - 1] = self.selectedPlace;
        }

        for (int i = 0; i < self.placeCount; i++) {
            self.selectedPlace = self.places[i];
            if (self.selectedPlace.value == self.currentPlaceId) {
                self.selectedIndex = (short) (self.selectedPlace.type - 1);
                self.defaultIndex = self.selectedIndex;
                break;
            }
        }

        return false;
    }

    public final void dispose() {
        super.dispose();
        instance = null;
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
