/*
 * Runs a character detail screen with a stat tab (0), an equipment tab (1), a rated detail tab (2)
 * and a tab 3 that only leaves on back. handlePacket decodes server packets 10100, 10101, 10111
 * and 10233 into fields, then builds the matching tab or opens the item picker list. onCommand
 * reads the selected menu tab on each call and either edits local point state or sends a request.
 * onEnter must run first because it binds every widget field by child id. Tabs 1 and 2 share
 * textPages and pageCount, so the tab built last owns them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen extends BaseScreen  {

    // static fields
    private static CharacterScreen instance;
    /**
     * Record text split on the separator character into lines for tabs 1 and 2; tab 0 shows it
     * whole under a color tag.
     */
    private static String recordData;
    /**
     * Base value of each stat from packet 10100, in the same order as UiConstants.statLabels; a
     * row shows this plus the matching bonus.
     */
    private static int[] baseValues = new int[5];
    /**
     * Points the user has added per stat; zeroed on each packet 10100 and sent whole by the save
     * command (9).
     */
    private static int[] bonusValues = new int[5];
    /**
     * Point budget from packet 10100; freePoints restarts at this value, and the minus step never
     * lifts freePoints above it.
     */
    private static int maxPoints;
    /**
     * Labels drawn in empty equipment slots, indexed by slot number 0 to 2.
     */
    private static final String[] tabNames = GameStrings.weaponArmorRingSlots;

    // fields
    private StringTable gameContext;
    /**
     * Tab last built from a packet; command 13 re-shows and reselects it.
     */
    private int tabIndex;
    private long playerId;
    private String playerName;
    private byte growthStage; // 成长阶段
    private byte loyalty; // 忠诚度
    private byte rank; // 级别
    private int rating; // 详细评价
    private byte level; // 等级
    private short starCount; // 星数
    /**
     * Shows or hides the frame passed to updateGrowthInfo.
     */
    private boolean isLocked;
    private byte gender; // 性别
    private int life;
    private int magic; // 法力
    private int maxLife;
    private int maxMagic; // max magic
    private int exp;
    private int maxExp;
    private MarkupText starIcon;
    private MarkupText strengthIcon;
    private MarkupText portrait;
    private Animator levelBadge;
    private boolean hasPortrait; // 是否有立绘
    private ScrollableTextList infoLabel; //[81010]
    private ScrollableTextList statsLabel; //[81011]
    private ScrollableTextList headingLabel; //[81016]
    private ScrollableTextList statusLabel; //[81008]
    private ScrollableTextList attributeLabel; //[81014]
    private ListBox itemList; //[81012]
    private NumberLabel pointText; // text display
    private ProgressBar gauge; // progress bar
    private BattleBoard frame; //[81018]
    private BattleBoard mainFrame; //[81006]
    /**
     * Lowered by commands 7 and 8 and raised by command 6; pointText shows it after each change.
     */
    private int freePoints; // 剩余可分配
    private BattleBoard bottomFrame;
    private ScrollableTextList tabTitle; //[81021]
    private ScrollableTextList tabDetail; //[81019]
    /**
     * Tab 1 text areas, bound from the consecutive child ids 81025 to 81027 and filled by
     * distributeText.
     */
    private ScrollableTextList[] infoLabels = new ScrollableTextList[3];
    private ProgressBar tabGauge; //[81029]
    private ItemList skillList; //[81023]
    private ItemList partnerList; //[81030]
    private BattleBoard prevButton; //[81037]
    private BattleBoard nextButton; //[81043]
    private BattleBoard detailFrame; //[81033]
    private ScrollableTextList scoreLabel; //[81035]
    private ScrollableTextList scoreDetail; //[81036]
    private ScrollableTextList mainLabel; //[81032]
    /**
     * Tab 2 text areas, bound from child ids 81038 to 81040.
     */
    private ScrollableTextList[] tabLabels = new ScrollableTextList[3];
    private ProgressBar detailGauge; //[81042]
    private BattleBoard upButton; //[81045]
    private BattleBoard downButton; //[81046]
    /**
     * Items from packet 10233; row i of partnerList comes from entry i.
     */
    private ObjectList itemBag = new ObjectList();
    /**
     * Filled from packet 10101, null where the slot is empty; onSkillClicked checks for null to
     * decide whether a menu opens.
     */
    private Item[] skillSlots = new Item[3]; // equipped items
    /**
     * Number of 15-line pages when the record has more than 15 lines, otherwise 0; the next and
     * down buttons clamp to pageCount - 1.
     */
    private int pageCount;
    /**
     * Current page on tab 1; scrollIndex plays the same role on tab 2.
     */
    private int pageIndex;
    private int textLength; // text length
    /**
     * Lines padded with empty strings to a multiple of 15, so page p is entries p*15 to p*15+14.
     */
    private String[] textPages; // text pages
    /**
     * From packet 10101; used as the first id in the check request when the picker is hidden.
     */
    private long targetId;
    private final String[] skillMenu = GameStrings.swapRemoveCheckActions;
    private final String[] partnerMenu = GameStrings.equipCheckActions;
    /**
     * Focus saved before the picker or a menu opens and restored by finishSelection.
     */
    private UiComponent lastSelected; // previous focused component
    /**
     * From packet 10101; when false, option menus show only their third action and an empty slot
     * gets no direct request.
     */
    private boolean isTraining;
    private int scrollIndex;

    /**
     * Lazily creates the single shared screen.
     */
    public static CharacterScreen getInstance() {
        if (instance == null) {
            instance = new CharacterScreen();
        }
        return instance;
    }

    /**
     * Registers this screen as the StringTable singleton's listener, then binds each widget field
     * to its child id; every later method dereferences these fields.
     */
    public final void onEnter() {
        gameContext = StringTable.getInstance();
        gameContext.listener = this;
        frame = (BattleBoard) getChild(81018);
        mainFrame = (BattleBoard) getChild(81006);
        infoLabel = (ScrollableTextList) getChild(81010);
        statsLabel = (ScrollableTextList) getChild(81011);
        headingLabel = (ScrollableTextList) getChild(81016);
        statusLabel = (ScrollableTextList) getChild(81008);
        itemList = (ListBox) getChild(81012);
        pointText = (NumberLabel) getChild(81015);
        gauge = (ProgressBar) getChild(81017);
        attributeLabel = (ScrollableTextList) getChild(81014);
        prevButton = (BattleBoard) getChild(81037);
        nextButton = (BattleBoard) getChild(81043);
        tabTitle = (ScrollableTextList) getChild(81021);
        tabDetail = (ScrollableTextList) getChild(81019);
        tabGauge = (ProgressBar) getChild(81029);

        for (int i = 0; i < infoLabels.length; i++) {
            infoLabels[i] = (ScrollableTextList) getChild(81025 + i);
        }

        bottomFrame = (BattleBoard) getChild(81020);
        skillList = (ItemList) getChild(81023);
        partnerList = (ItemList) getChild(81030);
        detailFrame = (BattleBoard) getChild(81033);
        scoreLabel = (ScrollableTextList) getChild(81035);
        scoreDetail = (ScrollableTextList) getChild(81036);
        mainLabel = (ScrollableTextList) getChild(81032);
        detailGauge = (ProgressBar) getChild(81042);

        for (int i = 0; i < tabLabels.length; i++) {
            tabLabels[i] = (ScrollableTextList) getChild(81038 + i);
        }

        upButton = (BattleBoard) getChild(81045);
        downButton = (BattleBoard) getChild(81046);

        // The base enter step runs only after all fields are bound.
        super.onEnter();
    }

    /**
     * Any input while the picker is open but unfocused closes the picker and restores the saved
     * focus before normal handling. The second argument is recorded as the last key.
     */
    public final void handleInput(int x, int y, int width, int height) {
        if (partnerList.enabled && focusedComponent != partnerList) {
            finishSelection();
        }
        super.setLastKey(y);
        super.handleInput(x, y, width, height);
    }

    /**
     * Draws overlays after the base paint: the badge centered at the bottom of mainFrame, 10
     * pixels up, stepping one frame per paint.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (levelBadge != null) {
            levelBadge.setPosition(mainFrame.posX + (mainFrame.width >> 1), mainFrame.posY + mainFrame.height - 10);
            levelBadge.flipped = false;
            levelBadge.draw(g);
            levelBadge.advance();
        }

        // Star and strength icons share one spot, right of the same literal that starts the second
        // stats line, measured in the small font so they sit after that label.
        if (starIcon != null) {
            starIcon.draw(g, statsLabel.posX + UiConstants.smallFont.stringWidth("S\u1ed1 sao\uff1a"), statsLabel.posY + 3, -1, -1);
        }

        if (strengthIcon != null) {
            strengthIcon.draw(g, statsLabel.posX + UiConstants.smallFont.stringWidth("S\u1ed1 sao\uff1a"), statsLabel.posY + 3, -1, -1);
        }

        // Portrait goes 8 pixels in from the left of frame and 8 pixels below its bottom edge.
        if (portrait != null) {
            portrait.draw(g, frame.posX + 8, frame.posY + frame.height + 8, -1, -1);
        }
    }

    /**
     * Dispatches buttons and command ids by the tab selected in the current screen's menu; a
     * cleared static instance makes every call return at once.
     */
    public final void onCommand(int commandId, UiComponent sender) {
        if (instance == null) {
            return;
        }

        int currentTab = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();

        // Left button on tab 0 asks for confirmation only when points were spent; on tab 1 it acts
        // like a slot click.
        if (sender == leftButton) {
            if (currentTab == 0) {
                if (freePoints < maxPoints) {
                    UiManager.getInstance();
                    // The dialog's confirm comes back as command 9, which sends the save.
                    UiManager.showChoiceDialog(this, "B\u1ea1n x\u00e1c nh\u1eadn gi\u1eef l\u1ea1i\uff1f", 9, (String[]) null);
                }
            } else if (currentTab == 1) {
                onSkillClicked();
            }
            return;
        }

        // 返回
        if (sender == rightButton) {

            if (getOverlay() != null) {
                getOverlay().handleInput(0, 19, -1, -1);
            } else if (currentTab == 0) {
                if (previousScreen != null && previousScreen.index != index) {
                    UiManager.getInstance().popScreen();
                } else {
                    UiManager.getInstance().openScreen(20);
                }
            } else if (currentTab == 1) {
                // With the picker open, back closes the picker instead of leaving.
                if (partnerList.enabled) {
                    finishSelection();
                } else {
                    if (previousScreen != null && previousScreen.index != index) {
                        UiManager.getInstance().popScreen();
                    } else {
                        UiManager.getInstance().openScreen(20);
                    }
                }
            } else if (currentTab == 2) {
                if (previousScreen != null && previousScreen.index != index) {
                    UiManager.getInstance().popScreen();
                } else {
                    UiManager.getInstance().openScreen(20);
                }
            } else if (currentTab == 3) {
                UiManager.getInstance().popScreen();
            }
            return;

        } else {
            // Adds one point to the selected stat, e.g. base 10, bonus 0, free 3 gives a shown
            // value of 11 and free 2.
            if (commandId == 7) {
                if (currentTab == 0) { // 加1
                    int selected = this.itemList.getSelectedIndex();
                    IconTextItem item = (IconTextItem) this.itemList.getItemAt(selected);
                    if (maxPoints > 0 && this.freePoints > 0) {
                        bonusValues[selected]++;
                        this.freePoints--;
                        item.setValue(bonusValues[selected] + baseValues[selected]);
                        this.pointText.setText("" + this.freePoints);
                    }
                    return;
                }
            } else if (commandId == 6) {
                // Removes only points the user added, so a shown value never drops below its base.
                if (currentTab == 0) { // 减1
                    int selectedIndex = this.itemList.getSelectedIndex();
                    IconTextItem iconTextItem = (IconTextItem) this.itemList.getItemAt(selectedIndex);
                    if (maxPoints > 0 && this.freePoints < maxPoints && bonusValues[selectedIndex] > 0) {
                        bonusValues[selectedIndex]--;
                        this.freePoints++;
                        iconTextItem.setValue(bonusValues[selectedIndex] + baseValues[selectedIndex]);
                        this.pointText.setText("" + this.freePoints);
                    }
                    return;
                }
            } else if (commandId == 9) { // 保存
                // Sends the player id and all bonus values; local values stay until the server
                // answers.
                if (currentTab == 0) {
                    PacketSender.sendLongAndIds(playerId, bonusValues);
                    return;
                }
            } else if (commandId == 1) { // 分配
                // Opens a count entry capped at freePoints; the entered number returns as command
                // 8.
                if (currentTab == 0) {
                    if (freePoints <= 0) {
                        UiManager.getInstance().showTextInfo("B\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 ph\u00e2n ph\u1ed1i \u0111i\u1ec3m ti\u1ec1m n\u0103ng!");
                        return;
                    }
                    UiManager.getInstance();
                    UiManager.showCountScreen(instance, "M\u1eddi nh\u1eadp v\u00e0o \u0111i\u1ec3m mu\u1ed1n ph\u00e2n ph\u1ed1i",
                            freePoints, 8);
                    return;
                }
            } else if (commandId == 21) {
                updateItemInfo();
                return;
            } else if (commandId == 8) {
                if (currentTab == 0) {
                    TextButton button = (TextButton) sender;
                    int selectedIndex;
                    IconTextItem itemToAdd;

                    int addedPoints = Integer.parseInt(button.text);
                    this.freePoints -= addedPoints; // 减少
                    this.pointText.setText("" + this.freePoints);
                    selectedIndex = this.itemList.getSelectedIndex();
                    bonusValues[selectedIndex] += addedPoints;
                    itemToAdd = (IconTextItem) this.itemList.getItemAt(selectedIndex);
                    itemToAdd.setValue(bonusValues[selectedIndex] + baseValues[selectedIndex]);
                }
                return;
            } else if (commandId == 2) {
                if (currentTab == 1) {
                    onSkillClicked();
                    return;
                }
            } else if (commandId == 4) { // 装备、查看等菜单项确认
                if (currentTab == 1) {
                    String selectedItem = ((ListMenu) sender).getSelectedItem();
                    if (selectedItem.equals(GameStrings.swapRemoveCheckActions[0])) {
                        PacketSender.sendLongByteRequest(playerId, (byte) skillList.selectedIndex);
                        return;
                    }

                    if (selectedItem.equals(GameStrings.equipCheckActions[0])) {
                        long playerIdCopy = playerId;
                        long targetId = partnerList.getSelectedId();
                        Packet packet = new Packet(10234);
                        packet.writeLong(playerIdCopy);
                        packet.writeLong(targetId);
                        PacketSender.send(packet);
                        UiManager.getInstance().setValue(null, 10101);
                        finishSelection();
                        return;
                    }

                    if (selectedItem.equals(GameStrings.swapRemoveCheckActions[1])) {
                        if (skillList.getSelectedId() > 0L) {
                            long playerIdCopy = playerId;
                            byte index = (byte) skillList.selectedIndex;
                            Packet packet = new Packet(10235);
                            packet.writeLong(playerIdCopy);
                            packet.writeByte(index);
                            PacketSender.send(packet);
                            UiManager.getInstance().setValue(null, 10101);
                            return;
                        }
                    } else if (selectedItem.equals(GameStrings.swapRemoveCheckActions[2])) {
                        if (partnerList.enabled) { // 装备列表可见
                            if (partnerList.getSelectedId() > 0L) {
                                // With the picker open, the check request uses the logged-in
                                // player's id and 0 in place of an owner.
                                PacketSender.sendLongTriple(Globals.player.id, 0L, partnerList.getSelectedId());
                                return;
                            }
                        } else if (skillList.getSelectedId() > 0L) {
                            PacketSender.sendLongTriple(targetId, playerId, skillList.getSelectedId());
                            return;
                        }
                    }
                }
                return;
            } else if (sender == prevButton) {
                showComponent(nextButton);
                pageIndex--;
                if (pageIndex <= 0) {
                    pageIndex = 0;
                    hideComponent(prevButton);
                }

                String[] texts1 = new String[15];
                // Padding textPages to a multiple of 15 keeps this 15-line copy in range for each
                // page below pageCount.
                System.arraycopy(textPages, pageIndex * texts1.length, texts1, 0, texts1.length);
                distributeText(texts1, infoLabels);
                return;

            } else if (sender == nextButton) {
                showComponent(prevButton);
                pageIndex++;
                if (pageIndex >= pageCount - 1) {
                    pageIndex = pageCount - 1;
                    hideComponent(nextButton);
                }

                String[] texts1 = new String[15];
                System.arraycopy(textPages, pageIndex * texts1.length, texts1, 0, texts1.length);
                distributeText(texts1, infoLabels);
                return;

            } else if (sender == upButton) {
                showComponent(downButton);
                scrollIndex--;
                if (scrollIndex <= 0) {
                    scrollIndex = 0;
                    hideComponent(upButton);
                }

                String[] texts1 = new String[15];
                System.arraycopy(textPages, scrollIndex * texts1.length, texts1, 0, texts1.length);
                distributeText(texts1, tabLabels);
                return;

            } else if (sender == downButton) {
                showComponent(upButton);
                scrollIndex++;
                if (scrollIndex >= pageCount - 1) {
                    scrollIndex = pageCount - 1;
                    hideComponent(downButton);
                }

                String[] texts1 = new String[15];
                System.arraycopy(textPages, scrollIndex * texts1.length, texts1, 0, texts1.length);
                distributeText(texts1, tabLabels);
                return;

            } else if (commandId == 13) {
                String[] commands = new String[]{"S:510100", "S:510101", "S:510111", "S:510105"};
                String cmd = commands[currentTab] + "&" + 6 + playerId;
                PacketSender.sendCommand(cmd);
                showTab(tabIndex);
                UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(tabIndex);
                return;
            }
            return;
        }
    }

    /**
     * attributeBonusTexts is indexed by the selected stat row.
     */
    private void updateItemInfo() {
        attributeLabel.reset();
        attributeLabel.addText(GameStrings.attributeBonusTexts[itemList.getSelectedIndex()]);
    }

    /**
     * Resets UiManager values for every packet, handled or not. Returns true for the four handled
     * types and false otherwise. The read order of each case must match the packet's layout
     * exactly.
     */
    public final boolean handlePacket(Packet packet) {
        UiManager.getInstance().resetValues();
        switch (packet.type) {
            // Tab 0 layout: no rating, then five base stats, the point budget, the record text and
            // the portrait flag.
            case 10100:
                playerId = packet.readLong();
                playerName = packet.readString();
                growthStage = packet.readByte();
                starCount = packet.readShort();
                level = packet.readByte();
                isLocked = packet.readBoolean();
                loyalty = packet.readByte();
                rank = packet.readByte();
                life = packet.readInt();
                maxLife = packet.readInt();
                magic = packet.readInt();
                maxMagic = packet.readInt();
                exp = packet.readInt();
                maxExp = packet.readInt();
                gender = packet.readByte();
                baseValues[0] = packet.readInt();
                baseValues[1] = packet.readInt();
                baseValues[2] = packet.readInt();
                baseValues[3] = packet.readInt();
                baseValues[4] = packet.readInt();
                maxPoints = packet.readInt();
                recordData = packet.readString();
                hasPortrait = packet.readBoolean();

                // Without the flag the previous portrait object stays as it was.
                if (hasPortrait) {
                    portrait = MarkupText.create(GraphicsUtil.repeatPattern(1, 1165));
                }

                // The badge animation is looked up by the star count written as a decimal string.
                levelBadge = Animator.load("" + starCount);
                levelBadge.setFrame(0);

                // Clears pending points so each fresh stats packet starts with nothing
                // distributed.
                for (int i = 0; i < bonusValues.length; i++) {
                    bonusValues[i] = 0;
                }
                setupNewGame();
                return true;

            case 10101:
                readCharacterData(packet);
                return true;

            // Like 10100 but with a rating after rank and no stats or point budget; builds tab 2.
            case 10111:
                playerId = packet.readLong();
                playerName = packet.readString();
                growthStage = packet.readByte();
                starCount = packet.readShort();
                level = packet.readByte();
                isLocked = packet.readBoolean();
                loyalty = packet.readByte();
                rank = packet.readByte();
                rating = packet.readInt();
                life = packet.readInt();
                maxLife = packet.readInt();
                magic = packet.readInt();
                maxMagic = packet.readInt();
                exp = packet.readInt();
                maxExp = packet.readInt();
                gender = packet.readByte();
                recordData = packet.readString();
                hasPortrait = packet.readBoolean();

                if (hasPortrait) {
                    portrait = MarkupText.create(GraphicsUtil.repeatPattern(1, 1165));
                }

                setupDetailTab();
                return true;

            case 10233:
                readSkillList(packet);
                return true;
        }
        return false;
    }

    /**
     * Builds tab 0 and selects it in the menu. Rows are as wide as the list and 20 pixels high and
     * show base values only, since bonuses were just zeroed. freePoints is reset to the budget and
     * focus moves to the stat list.
     */
    private void setupNewGame() {
        showTab(0);
        UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(0);
        tabIndex = 0;
        updateStatsText(infoLabel, statsLabel, null);
        updateGrowthInfo(statusLabel, gauge, frame);
        headingLabel.reset();
        String recordDataCid = MarkupText.colorTag(1) + recordData;

        headingLabel.addText(recordDataCid);

        int itemWidth = itemList.width;

        itemList.clearItems();
        IconTextItem[] itemInfoArray = new IconTextItem[UiConstants.statLabels.length];

        // baseValues has five entries, so statLabels must not have more.
        for (int i = 0; i < UiConstants.statLabels.length; i++) {
            itemInfoArray[i] = new IconTextItem(itemWidth, 0, 0, -1);
            itemInfoArray[i].onResize();
            itemInfoArray[i].setLabel(UiConstants.statLabels[i]);
            itemInfoArray[i].setValue(baseValues[i]);
            itemInfoArray[i].setSize(itemWidth, 20);
            itemList.addItem(itemInfoArray[i]);
        }

        freePoints = maxPoints;
        pointText.setText("" + maxPoints);
        updateItemInfo();
        setFocus(itemList);
    }

    /**
     * Puts one of three growth labels for stages 0 to 2 in the label (an empty string for other
     * stages), toggles the frame by isLocked and reloads the badge. The gauge shows exp as a whole
     * percent of maxExp with negative exp counted as 0, e.g. exp 250 of 1000 gives 25.
     */
    private void updateGrowthInfo(ScrollableTextList label, ProgressBar progressBar, BattleBoard board) {
        String growth = "";
        switch (growthStage) {
            case 0x0:
                growth = "\u91ce\u751f";
                break;
            case 0x1:
                growth = "\u5b9d\u5b9d";
                break;
            case 0x2:
                growth = "\u4e8c\u4ee3";
                break;
            default:
                break;
        }
        label.reset();
        label.addText(growth);

        if (isLocked) {
            showComponent(board);
        } else {
            hideComponent(board);
        }

        levelBadge = Animator.load("" + starCount);
        levelBadge.setFrame(0);
        progressBar.setFlag(65536, false);
        progressBar.setFlag(524288, true);

        int expPercentage;
        if (exp < 0) {
            expPercentage = 0;
        } else {
            expPercentage = exp;
        }

        progressBar.setProgress(expPercentage * 100 / maxExp);
        // Star and strength icons are rebuilt each time; the strength icon's repeat count is the
        // rank.
        starIcon = MarkupText.create(GraphicsUtil.repeatPattern(10, 645));
        strengthIcon = MarkupText.create(GraphicsUtil.repeatPattern(rank, 655));
    }

    private void updateStatsText(ScrollableTextList label1,
                                 ScrollableTextList label2, String ratingStr) {
        String line1 = "T\u00ean:" + playerName + "\u03be" + "lv:" + level + "\u03be"
                + GameStrings.characterCreationOptions[1][0] + (gender == 1 ? "C\u00e1i" : "\u0110\u1ef1c") + "\u03be" + "\u0110\u1ed9 trung th\u00e0nh:" + loyalty;
        label1.reset();
        label1.addText(line1);

        String line2;

        if (ratingStr != null) {
            line2 = "S\u1ed1 sao\uff1a\u03beSinh m\u1ea1ng:  " + life + " / " + maxLife
                    + "\u03be" + "Ph\u00e1p l\u1ef1c:  " + magic + " / " + maxMagic + "\u03be" + "\u0110\u00e1nh gi\u00e1:" + rating;
        } else {
            line2 = "S\u1ed1 sao\uff1a\u03beSinh m\u1ea1ng:  " + life + " / " + maxLife
                    + "\u03be" + "Ph\u00e1p l\u1ef1c:  " + magic + " / " + maxMagic;
        }

        if (label2 != null) {
            label2.reset();
            label2.addText(line2);
        }
    }

    /**
     * Does nothing at growth stage 0 or when the top screen is type 37. With the slot list focused
     * in training mode, an empty slot sends its index at once and a filled one opens the slot
     * menu. Outside training, only a filled slot opens that menu. Otherwise, an open picker with a
     * picked item opens the equip menu.
     */
    private void onSkillClicked() {
        if (!isHatched()) {
            return;
        }

        if (UiManager.getInstance().isTopScreenType37()) {
            return;
        }

        if (focusedComponent == getChild(81023)) {
            if (isTraining) {
                if (skillList.getSelectedId() <= 0L) {
                    PacketSender.sendLongByteRequest(playerId, (byte) skillList.selectedIndex);
                } else {
                    showOptionMenu(skillMenu);
                }
                return;
            } else {
                if (skillSlots[skillList.selectedIndex] != null) {
                    showOptionMenu(skillMenu);
                    return;
                } else {
                    return;
                }
            }
        }

        if (partnerList.enabled) {
            if (partnerList.getSelectedId() > 0L &&
                    partnerList.getSelectedId() > 0L) {
                showOptionMenu(partnerMenu);
                return;
            }
        }

        return;
    }

    /**
     * Saves focus for finishSelection. Outside training only options[2] is shown, so each menu
     * passed needs at least three entries.
     */
    private void showOptionMenu(String[] options) {
        lastSelected = focusedComponent;
        if (isTraining) {
            UiManager.showDialog(this, options);
        } else {
            UiManager.showDialog(this, new String[]{options[2]});
        }
    }

    /**
     * Hides the picker and child 81044, restores the saved focus and re-enables the slot list.
     */
    private void finishSelection() {
        hideComponent(partnerList);
        hideComponent(81044);
        setFocus(lastSelected);
        getChild(81023).setEnabled(true);
    }

    /**
     * Fills the picker from packet 10233. A leading long is skipped, and the item count is read as
     * an unsigned byte (0 to 255, so a raw -1 means 255). With zero items a message shows and the
     * picker stays closed.
     */
    private void readSkillList(Packet packet) {
        itemBag.clear();
        packet.readLong();

        short itemCount = (short) packet.readByte();
        itemCount = (short) (itemCount & 0xFF);
        if (itemCount <= 0) {
            UiManager.getInstance().showTextInfo("Kh\u00f4ng c\u00f3 thi\u1ebft b\u1ecb c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng");
            return;
        }

        // Per item: id, icon, count, name, color, quality, level, and bound and locked bytes where
        // 1 means true.
        for (int i = 0; i < itemCount; i++) {
            long id = packet.readLong();
            byte iconId = packet.readByte();
            short count = packet.readShort();
            String name = packet.readString();
            byte color = packet.readByte();
            byte quality = packet.readByte();
            byte level = packet.readByte();
            byte isBound = packet.readByte();
            byte isLocked = packet.readByte();
            Item item = new Item(id, quality, count, iconId, name,
                    color, (byte) 1, level, (isBound == 1), (isLocked == 1));
            itemBag.add(item);
        }

        // Focus is saved before it moves to the picker so finishSelection can return it.
        lastSelected = focusedComponent;
        showComponent(partnerList); setFocus(partnerList);
        showComponent(81044);
        int size = itemBag.size;
        partnerList.clearItems();

        // The list only ever grows to fit; it is never shrunk here.
        if (size > partnerList.getCapacity()) {
            partnerList.setCapacity(size);
        }

        for (int i = 0; i < size; i++) {
            Item item = (Item) itemBag.get(i);
            if (item != null) {
                MarkupText icon = item.getIcon();
                partnerList.setItem(i, item.itemId, item.value, item.grade, item.getColor(), icon);
            }
        }
    }

    /**
     * Decodes packet 10101 and builds tab 1. Slots are cleared first so an absent slot stays null,
     * and each slot is prefixed by a presence flag. At growth stage 0 every slot shows its empty
     * label with a semi-transparent overlay; otherwise filled slots show their item icon.
     */
    private void readCharacterData(Packet packet) {
        playerId = packet.readLong();
        playerName = packet.readString();
        growthStage = packet.readByte();
        starCount = packet.readShort();
        level = packet.readByte();
        isLocked = packet.readBoolean();
        loyalty = packet.readByte();
        rank = packet.readByte();
        life = packet.readInt();
        maxLife = packet.readInt();
        magic = packet.readInt();
        maxMagic = packet.readInt();
        exp = packet.readInt();
        maxExp = packet.readInt();
        gender = packet.readByte();
        recordData = packet.readString();

        for (int i = 0; i < skillSlots.length; i++) {
            skillSlots[i] = null;
        }

        boolean hasItem;
        for (int i = 0; i < skillSlots.length; i++) {
            hasItem = packet.readBoolean();
            if (hasItem) {
                long id = packet.readLong();
                byte iconId = packet.readByte();
                short count = packet.readShort();
                String name = packet.readString();
                byte color = packet.readByte();
                byte quality = packet.readByte();
                byte level = packet.readByte();
                byte isBound = packet.readByte();
                byte isLocked = packet.readByte();
                Item item = new Item(id, quality, count, iconId, name,
                        color, (byte) 1, level, (isBound == 1), (isLocked == 1));
                skillSlots[i] = item;
            }
        }

        // These three fields follow the three slot records in the packet.
        isTraining = packet.readBoolean();
        targetId = packet.readLong();
        hasPortrait = packet.readBoolean();

        if (hasPortrait) {
            portrait = MarkupText.create(GraphicsUtil.repeatPattern(1, 1165));
        }

        skillList.clearItems();

        for (int i = 0; i < skillSlots.length; i++) {
            if (!isHatched()) {
                MarkupText icon = MarkupText.create(tabNames[i], 180, true);
                skillList.setItem(i, 0L, -1, 0, 0, icon);
                skillList.setItem(i, SpriteImage.getSemiTransparent(6, 0));
            } else if (skillSlots[i] != null) {
                Item item = skillSlots[i];
                MarkupText icon = item.getIcon();
                skillList.setItem(i, item.itemId, item.value, item.grade, item.getColor(), icon);
            } else {
                MarkupText icon = MarkupText.create(tabNames[i], 180, true);
                skillList.setItem(i, 0L, -1, 0, 0, icon);
            }
        }

        showTab(1);
        UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(1);
        tabIndex = 1;
        updateStatsText(tabTitle, null, null);
        updateGrowthInfo(tabDetail, tabGauge, bottomFrame);
        textPages = GraphicsUtil.split(recordData, "\u03be");
        String[] emptyStrings = null;

        hideComponent(prevButton);
        hideComponent(nextButton);
        pageIndex = 0;

        // pad the lines to a whole number of 15-line pages
        if (textPages.length % 15 > 0) {
            // With 20 lines the remainder is 10, so textPages grows to 30 entries, the last 10
            // empty.
            int remainder = 15 - textPages.length % 15;
            emptyStrings = new String[textPages.length + remainder];
        }

        if (emptyStrings != null) {
            System.arraycopy(textPages, 0, emptyStrings, 0, textPages.length);

            for (int i = 0; i < emptyStrings.length - textPages.length; i++) {
                emptyStrings[textPages.length + i] = "";
            }

            textPages = new String[emptyStrings.length];
            System.arraycopy(emptyStrings, 0, textPages, 0, emptyStrings.length);
        }

        // textLength counts lines before padding. With 20 lines pageCount is 1 + 1 = 2; with 15 or
        // fewer it is 0, and the first page is copied straight from textPages.
        String[] splitText = GraphicsUtil.split(recordData, "\u03be");
        textLength = splitText.length;
        String[] pageContent = new String[15];

        if (textLength > 15) {
            pageCount = textLength / 15 + ((textLength % 15 > 0) ? 1 : 0);
            System.arraycopy(textPages, 0, pageContent, 0, 15);
        } else {
            pageCount = 0;
            System.arraycopy(textPages, 0, pageContent, 0, textPages.length);
        }

        if (pageCount > 0) {
            nextButton.setEnabled(true);
        }

        distributeText(pageContent, infoLabels);

        // At growth stage 0 focus goes to the slot list.
        if (!isHatched()) {
            setFocus(skillList);
        }
    }

    /**
     * Any nonzero growth stage counts; stage 0 blocks slot actions in onSkillClicked.
     */
    private boolean isHatched() {
        if (growthStage != 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds tab 2 the same way as tab 1's paging, with scrollIndex, tabLabels and the up and down
     * buttons. Passing a rating string adds the rating to the second stats line.
     */
    private void setupDetailTab() {
        showTab(2);
        UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(2);
        tabIndex = 2;
        updateStatsText(scoreLabel, scoreDetail, rating + "");
        updateGrowthInfo(mainLabel, detailGauge, detailFrame);
        hideComponent(upButton);
        hideComponent(downButton);
        scrollIndex = 0;
        textPages = GraphicsUtil.split(recordData, "\u03be");
        String[] pages2 = null;

        // pad the lines to a whole number of 15-line pages
        if (textPages.length % 15 > 0) {
            int remainder = 15 - textPages.length % 15;
            pages2 = new String[textPages.length + remainder];
        }

        if (pages2 != null) {
            System.arraycopy(textPages, 0, pages2, 0, textPages.length);

            for (int i = 0; i < pages2.length - textPages.length; i++) {
                pages2[textPages.length + i] = "";
            }

            textPages = new String[pages2.length];
            System.arraycopy(pages2, 0, textPages, 0, pages2.length);
        }

        String[] splitResult = GraphicsUtil.split(recordData, "\u03be");
        textLength = splitResult.length;
        String[] pageText = new String[15];

        if (textLength > 15) {
            pageCount = textLength / 15 + ((textLength % 15 > 0) ? 1 : 0);
            System.arraycopy(textPages, 0, pageText, 0, 15);
        } else {
            pageCount = 0;
            System.arraycopy(textPages, 0, pageText, 0, textPages.length);
        }

        if (pageCount > 0) {
            downButton.setEnabled(true);
        }

        distributeText(pageText, tabLabels);
    }

    /**
     * Splits lines evenly over the targets, each line followed by a separator, and leftovers go to
     * the last target. With 15 lines over 3 targets each gets 5; with 16 they get 5, 5 and 6.
     */
    private void distributeText(String[] textLines, ScrollableTextList[] targetArray) {
        int totalNeeded = targetArray.length;
        int linesPerArray = textLines.length / totalNeeded;
        int lineIndex = 0;

        for (int i = 0; i < totalNeeded; i++) {
            targetArray[i].reset();

            // With fewer lines than targets, all lines are joined into the first target and the
            // loop stops, so later targets are not reset.
            if (linesPerArray <= 0) {
                String mergedText = joinText(textLines);
                targetArray[i].addText(mergedText);
                break;
            }

            String combinedText = "";
            int remainingForThisArray = linesPerArray;

            while (remainingForThisArray > 0 && lineIndex < textLines.length) {
                combinedText = combinedText + textLines[lineIndex++];
                if (remainingForThisArray != 0) {
                    combinedText = combinedText + "\u03be";
                }
                remainingForThisArray--;
            }

            if (i == totalNeeded - 1 && lineIndex < textLines.length) {
                while (lineIndex < textLines.length) {
                    combinedText = combinedText + textLines[lineIndex++];
                    if (lineIndex != textLines.length - 1) {
                        combinedText = combinedText + "\u03be";
                    }
                }
            }

            targetArray[i].addText(combinedText);
        }
    }

    /**
     * Joins lines with the separator and no trailing one; an empty array gives an empty string.
     */
    private static String joinText(String[] textLines) {
        String result = "";

        for (int i = 0; i < textLines.length; i++) {
            if (i == textLines.length - 1) {
                result = result + textLines[i];
            } else {
                result = result + textLines[i] + "\u03be";
            }
        }

        return result;
    }


    /**
     * Clearing the static instance makes later onCommand calls return at once and makes
     * getInstance build a new screen.
     */
    public final void dispose() {
        super.dispose();
        instance = null;
    }
}
