/*
 * A single shared screen that shows several player panels and switches between them by the index
 * selected in the current screen's tab menu. The panels are character stat allocation, two paged
 * text views of the character, the bag with equipment and quick slots, two skill trees, states,
 * titles, production skills with recipe pages, plots with garden items, and achievements. onEnter
 * looks up every child component by numeric id once, handlePacket fills the panels from server
 * packets, and onCommand routes each user command by its source component, its command code and
 * the selected tab, usually ending in a request sent through PacketSender or Packet. The panels
 * share several fields: the overlay area and animator, the pageNo/pageTotal pair, the
 * lines/pageIndex/pageCount set, and petIdList with messageKind for the choice list. The step
 * counters pendingChoice, hintStage and skillStage decide where paint draws a focus ring while
 * GameScreen2 reports isTargetSelectedFlag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TalentScreen extends BaseScreen {

    private StringTable stringTable;
    /**
     * Single-element flag. The tab switch (code 13) sets it for any tab other than 2, and it is
     * cleared when packet 10038 is shown or when the bag is reloaded.
     */
    private boolean[] tabFlags = new boolean[1];
    /**
     * Taken from GameScreen2.getSelectedAction() on every onEnter. paint rings the menu tab when
     * it is 3, refreshSkills shows its hint only when it is 0, and code 16 on tab 4 sets it to -1.
     */
    private byte screenType;
    /**
     * areaX..areaHeight are the rectangle in which paintOverlay draws the background icon and the
     * animator. Each panel that loads copies in the bounds of its own frame component.
     */
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private SpriteImage background;
    /**
     * Player figure built by GameScreen2.createItem from the player's class and looks.
     * paintOverlay draws and advances it on every frame, and panels without a figure set it to
     * null.
     */
    private Animator dialog;
    private BattleBoard statsBounds;
    private ScrollableTextList titleLabel;
    private ScrollableTextList subtitleLabel;
    private ListBox skillList;
    private NumberLabel pointsLabel;
    private ProgressBar statsBar;
    private ScrollableTextList descLabel;
    private ScrollableTextList attributeInfo;
    /**
     * Five base stat values read from packet 10014/10018. The value shown for stat i is
     * spentPoints[i] + skillBonus[i].
     */
    private int[] skillBonus;
    /**
     * Points still free to place. maxPoints keeps the count as received, so freePoints < maxPoints
     * means at least one point is placed but not yet saved.
     */
    private int freePoints;
    private int maxPoints;
    /**
     * Step counter for the stat panel: 0 before any change, then moved through advanceState toward
     * 1, 2 and 3. paint reads it to choose its ring, and -1 turns the ring off.
     */
    private int pendingChoice = 0;
    /**
     * Points added to each of the five stats in this session. The confirm (code 9) sends the whole
     * array, and packet 10014/10018 zeroes it.
     */
    private int[] spentPoints = new int[5];
    private BattleBoard listBounds;
    private ScrollableTextList leftInfo;
    private ScrollableTextList rightInfo;
    private ProgressBar listStatsBar;
    /**
     * Four text columns for the 20-line pages of packet 10032. showPages gives each column five
     * lines.
     */
    private ScrollableTextList[] leftTexts = new ScrollableTextList[4];
    /**
     * pageCount, pageIndex and itemTotal are shared by both paged views (20-line and 10-line).
     * pageCount stays 0 when everything fits on one page.
     */
    private int pageCount;
    private int pageIndex;
    private int itemTotal;
    private BattleBoard prevPageBounds;
    private BattleBoard nextPageBounds;
    /**
     * Singleton reference. dispose clears it, and onCommand ignores commands while it is null.
     */
    static TalentScreen instance;
    private BattleBoard detailBounds;
    private ScrollableTextList detailLeftInfo;
    private ScrollableTextList detailRightInfo;
    /**
     * Two text columns for the 10-line pages of packet 10038, five lines per column.
     */
    private ScrollableTextList[] skillTexts = new ScrollableTextList[2];
    private ProgressBar detailStatsBar;
    /**
     * Lines of the current paged view, split on the separator and padded with empty strings up to
     * a whole page.
     */
    private String[] lines;
    private BattleBoard prevSkillBounds;
    private BattleBoard nextSkillBounds;
    /**
     * Serves both as the command code of the end-cultivation confirm dialog and as the code that
     * onCommand matches to send packet 10238.
     */
    private int sealLimit = 150;
    private ProgressBar hpBar;
    private ProgressBar mpBar;
    private ItemList equipGrid;
    /**
     * hintShownA and hintShownB make each special bag item get picked out at most once per screen
     * instance.
     */
    private boolean hintShownA;
    private boolean hintShownB;
    private BattleBoard inventoryBounds;
    private ItemList bagGrid;
    /**
     * Two labels filled from Globals.player.lastTileX and Globals.player.speed.
     */
    private NumberLabel[] moneyLabels;
    private ItemList quickSlotGrid;
    private TextFrame tooltip;
    private SelectionList scrollList;
    /**
     * Starts at 40 and is replaced by itemStore.getCapacity() on every reload. The bag title and
     * the header row of the choice list both show it.
     */
    private int bagCapacity = 40;
    /**
     * Component that had focus when an item or territory menu was opened. Later menu answers read
     * the item from it, because the focus may have moved by then.
     */
    private UiComponent actionSource;
    private ItemStore itemStore;
    /**
     * Bag highlight step. -1 means none, 0 is set when reloadBag finds the special item, and it is
     * then advanced toward 1 when that item's menu opens and toward 2 when it is equipped.
     */
    private int hintStage = -1;
    private TextLabel bagTitle;
    /**
     * Item type remembered when a pet-type item is used. It is sent with the chosen pet when
     * messageKind is 4.
     */
    private byte petRank;
    /**
     * Selects which request the choice list sends when confirmed with code 1 on the bag tab (1 to
     * 4).
     */
    private int messageKind;
    /**
     * Set from outside. 1 sends the chosen items back to a MailScreen, 2 applies them and returns
     * to the netSender form, 3 disables arrow navigation of the bag grid and offers sending for
     * sale, and 4 offers repair and check.
     */
    public int bagMode;
    /**
     * Bag cell of the highlighted item, or -1. paint turns it into a column and row.
     */
    private int hintIndex = -1;
    private String[] skillTreeNames;
    private ScrollableTextList talentInfo;
    private ItemList leftGrid;
    private ItemList rightGrid;
    private TextLabel leftTitle;
    private TextLabel rightTitle;
    /**
     * Static copies of the talent point counts from packet 10300: the remaining points plus the
     * points of each of the two trees.
     */
    private static short remainingPoints;
    private static short[] skillPoints;
    /**
     * One list per skill tree, holding PetInfo entries. The requests 10301 and 10302 use an
     * entry's exp field as the skill id.
     */
    private ObjectList[] skillLists;
    /**
     * Skill tree step counter: -1 before the first hint, 0 after it, then moved through
     * advanceState toward 1 to 4. paint rings the grids at 1 and rightButton at 4.
     */
    private int skillStage = -1;
    private ListBox skillSlots;
    private TextTabBar menuCanvas;
    private SelectionList learnList;
    private ScrollableTextList skillInfo;
    /**
     * titleIds and titleTexts are parallel arrays indexed by the learnList selection.
     */
    private short[] titleIds;
    private String[] titleTexts;
    private ListBox skillMenu;
    private ListBox learnMenu;
    private TextLabel skillTitle;
    private TextLabel skillLevelLabel;
    private TextLabel pageLabel;
    private TextButton prevPageItem;
    private TextButton nextPageItem;
    /**
     * Zero-based page number shared by recipe pages, plot pages and feat pages. Recipe and plot
     * packets carry one-based numbers and are shifted down, and requests send pageNo + 1, except
     * feat requests, which send pageNo as is.
     */
    private byte pageNo;
    private byte pageTotal;
    /**
     * Each entry is String[]{id, description}. In learnSkills the id is a recipe's short id, and
     * in ownedSkills it is a skill's rank byte.
     */
    private ObjectList learnSkills = new ObjectList();
    private ObjectList ownedSkills = new ObjectList();
    private SelectionList plotList;
    private ScrollableTextList plotInfo;
    private TextLabel tabOneLabel;
    private TextLabel tabTwoLabel;
    private TextLabel plotPageLabel;
    private TextButton prevPlotItem;
    private TextButton nextPlotItem;
    /**
     * Each plot is String[]{list text, detail text, second detail text, id as decimal text}.
     * getSelectedValue parses index 3.
     */
    private ObjectList plots = new ObjectList();
    private SelectionList categoryMenu;
    private ListBox featList;
    private SegmentBar messageBox;
    private TextLabel infoLabel2;
    private TextLabel levelLabel;
    private TextButton prevSlotItem;
    private TextButton nextSlotItem;
    /**
     * Same array object as GameStrings.achievementCategories. It is used as the category
     * sub-labels and in the feat header.
     */
    private String[] tabNames = GameStrings.achievementCategories;
    private short[] featIds;
    /**
     * Item id saved when a pet table is requested. handlePetList stores it in the last slot of
     * petIdList.
     */
    private long lastPetId = 0L;
    /**
     * Ids in choice list order, with an extra last slot holding the target item id. The code 1
     * handler reads the row's id and that target.
     */
    private long[] petIdList = null;

    /**
     * Creates the screen lazily on first call or after dispose has cleared it.
     */
    public static TalentScreen getInstance() {
        if (instance == null) {
            instance = new TalentScreen();
        }
        return instance;
    }

    /**
     * Looks up every child by id and registers as listener of StringTable and ItemStore.
     * setBagCapacity needs bagTitle and bagGrid first, so it comes after their lookup, and
     * super.onEnter runs last, once all fields are set.
     */
    public final void onEnter() {
        screenType = GameScreen2.getInstance().getSelectedAction();
        this.stringTable = StringTable.getInstance();
        stringTable.listener = this;

        statsBounds = (BattleBoard) getChild(83006);
        titleLabel = (ScrollableTextList) getChild(83008);
        subtitleLabel = (ScrollableTextList) getChild(83009);
        skillList = (ListBox) getChild(83011);
        // Widens the list by 10 and relayouts it. refreshSkills sizes each row as width - 10.
        skillList.width += 10;
        skillList.onResize();
        skillList.setSpacing(10);
        skillList.clearItems();
        pointsLabel = (NumberLabel) getChild(83013);
        descLabel = (ScrollableTextList) getChild(83010);
        attributeInfo = (ScrollableTextList) getChild(83061);
        attributeInfo.reset();
        statsBar = (ProgressBar) getChild(83012);
        listBounds = (BattleBoard) getChild(83016);
        leftInfo = (ScrollableTextList) getChild(83017);
        rightInfo = (ScrollableTextList) getChild(83018);
        listStatsBar = (ProgressBar) getChild(83024);
        // Ids 83020 to 83023, in order.
        for (int i = 0; i < leftTexts.length; i++) {
            leftTexts[i] = (ScrollableTextList) getChild(i + 83020);
        }
        prevPageBounds = (BattleBoard) getChild(83015);
        nextPageBounds = (BattleBoard) getChild(83077);

        detailBounds = (BattleBoard) getChild(83025);
        detailLeftInfo = (ScrollableTextList) getChild(83027);
        detailRightInfo = (ScrollableTextList) getChild(83028);
        // Ids 83030 and 83031.
        for (int i = 0; i < skillTexts.length; i++) {
            skillTexts[i] = (ScrollableTextList) getChild(i + 83030);
        }
        detailStatsBar = (ProgressBar) getChild(83032);
        prevSkillBounds = (BattleBoard) getChild(83085);
        nextSkillBounds = (BattleBoard) getChild(83086);

        itemStore = ItemStore.getInstance();
        itemStore.setListener(this);

        inventoryBounds = (BattleBoard) getChild(83033);
        equipGrid = (ItemList) getChild(83034);
        hpBar = (ProgressBar) getChild(83035);
        mpBar = (ProgressBar) getChild(83029);
        bagGrid = (ItemList) getChild(83038);
        bagTitle = (TextLabel) getChild(83036);
        setBagCapacity(0, bagCapacity);
        moneyLabels = new NumberLabel[2];
        // Ids 83041 and 83042.
        for (int i = 0; i < moneyLabels.length; i++) {
            moneyLabels[i] = (NumberLabel) getChild(i + 83041);
        }

        quickSlotGrid = (ItemList) getChild(83043);
        tooltip = (TextFrame) getChild(83045);
        scrollList = (SelectionList) getChild(83050);
        leftGrid = (ItemList) getChild(83044);
        rightGrid = (ItemList) getChild(83048);
        leftTitle = (TextLabel) getChild(83046);
        rightTitle = (TextLabel) getChild(83047);
        talentInfo = (ScrollableTextList) getChild(83088);
        skillSlots = (ListBox) getChild(83049);
        menuCanvas = (TextTabBar) getChild(83062);
        learnList = (SelectionList) getChild(83051);
        skillInfo = (ScrollableTextList) getChild(83065);
        skillMenu = (ListBox) getChild(83057);
        learnMenu = (ListBox) getChild(83058);
        skillTitle = (TextLabel) getChild(83055);
        skillLevelLabel = (TextLabel) getChild(83056);
        pageLabel = (TextLabel) getChild(83068);
        prevPageItem = (TextButton) getChild(83066);
        nextPageItem = (TextButton) getChild(83067);
        plotList = (SelectionList) getChild(83060);
        plotInfo = (ScrollableTextList) getChild(83070);
        tabOneLabel = (TextLabel) getChild(83069);
        tabTwoLabel = (TextLabel) getChild(83071);
        tabOneLabel.setText("Gia vi\u00ean");
        tabTwoLabel.setText("Chi ti\u1ebft");
        plotPageLabel = (TextLabel) getChild(83074);
        prevPlotItem = (TextButton) getChild(83073);
        nextPlotItem = (TextButton) getChild(83075);
        categoryMenu = (SelectionList) getChild(83059);
        messageBox = (SegmentBar) getChild(83081);
        featList = (ListBox) getChild(83063);
        infoLabel2 = (TextLabel) getChild(83072);
        levelLabel = (TextLabel) getChild(83080);
        prevSlotItem = (TextButton) getChild(83078);
        nextSlotItem = (TextButton) getChild(83079);

        background = SpriteImage.getIcon(905);
        super.onEnter();
    }

    /**
     * Runs panel upkeep before the base input handling. On the bag tab it refreshes the labels and
     * bars on every input and closes the choice panels on a tap outside the list. Coordinates of
     * -1 skip that hit test.
     */
    public final void handleInput(int type, int code, int x, int y) {
        switch (UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex()) {
            case 3:
                if (moneyLabels[0] != null) {
                    moneyLabels[0].setText("" + Globals.player.lastTileX);
                    moneyLabels[1].setText("" + Globals.player.speed);
                    hpBar.setTotal(Globals.player.maxHp);
                    hpBar.setProgress(Globals.player.hp);
                    mpBar.setTotal(Globals.player.maxMp);
                    mpBar.setProgress(Globals.player.mp);
                }
                if (scrollList.enabled && x != -1 && y != -1
                        && !GraphicsUtil.isInside(x, y, scrollList.posX, scrollList.posY, scrollList.width, scrollList.height)) {
                    hidePanels();
                }
                break;
            case 8:
                // Keeps the plot detail in step with the list selection after each input.
                refreshPlotInfo(plotList.getSelectedIndex());
                break;
            default:
                break;
        }

        // Records the key before the base class handles it.
        super.setLastKey(code);

        super.handleInput(type, code, x, y);
    }

    /**
     * Draws only when no overlay is open. The background icon appears on tabs 0 to 3, and the
     * figure is centred horizontally 10 pixels above the bottom of the current area.
     */
    protected final void paintOverlay(Graphics g) {
        super.paintOverlay(g);

        if (getOverlay() == null) {
            int index = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
            if ((index == 0 || index == 1 || index == 2 || index == 3) && background != null) {
                background.drawImage(g, areaX, areaY);
            }
            if (dialog != null) {
                dialog.setPosition(areaX + areaWidth / 2, areaY + areaHeight - 10);
                dialog.flipped = false;
                dialog.drawRaw(g);
                // Advancing after drawing moves the animation one frame per paint.
                dialog.advance();
            }
        }
    }

    /**
     * While isTargetSelectedFlag is set, draws one focus ring chosen by the tab and the step
     * counters, and returns after the first ring except on tab 4's rightButton step.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        UiComponent gridCanvas;
        if (GameScreen2.getInstance().isTargetSelectedFlag()) {
            if (screenType == 3) {
                TextTabBar tabBar = UiManager.getInstance().getCurrentScreen().menu;
                // Ring x is 25 plus four times the selected tab width (<< 2). With width 40 that
                // gives x = 185, and the ring is inset 5 pixels from the bar's top and bottom.
                drawFocusRing(g, 25 + (tabBar.getSelectedWidth() << 2), tabBar.posY + 5, tabBar.getSelectedWidth(), tabBar.height - 10);
                return;
            }
            int index = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
            switch (index) {
                case 0:
                    // pendingChoice 0 rings the stat list, 1 rings leftButton, 3 rings
                    // rightButton, and 2 draws nothing.
                    if (pendingChoice == 0) {
                        drawFocusRing(g, skillList.posX, skillList.posY, skillList.width, skillList.height);
                        return;
                    }
                    if (pendingChoice == 1) {
                        gridCanvas = leftButton;
                        drawFocusRing(g, gridCanvas.posX, gridCanvas.posY, gridCanvas.width, gridCanvas.height);
                        return;
                    }
                    if (pendingChoice == 3) {
                        gridCanvas = rightButton;
                        drawFocusRing(g, gridCanvas.posX, gridCanvas.posY, gridCanvas.width, gridCanvas.height);
                        return;
                    }
                    break;
                case 3:
                    if (GameScreen2.getInstance().isTargetSelectedFlag() && hintIndex > -1) {
                        if (hintStage == 0) {
                            int x, y;
                            // Column is hintIndex % columns and row is hintIndex / columns. With 5
                            // columns and hintIndex 7 the ring sits at column 2, row 1, so x = 2 *
                            // cellWidth + posX + 5 and y = cellHeight + posY + margin.
                            x = bagGrid.getCellWidth() * (hintIndex % bagGrid.columns) + bagGrid.posX + 5;
                            y = bagGrid.getCellHeight() * (hintIndex / bagGrid.columns) + bagGrid.posY + bagGrid.getMargin();
                            drawFocusRing(g, x, y, bagGrid.iconWidth, bagGrid.iconHeight);
                            return;
                        }
                        if (hintStage == 2) {
                            gridCanvas = rightButton;
                            drawFocusRing(g, gridCanvas.posX, gridCanvas.posY, gridCanvas.width, gridCanvas.height);
                            return;
                        }
                    }
                    break;
                case 4:
                    // Step 1 rings the first cell of both skill grids. Only the left one adds the
                    // grid margin to y.
                    if (skillStage == 1) {
                        int x, y;
                        x = leftGrid.posX + 17;
                        y = leftGrid.posY + leftGrid.getMargin();
                        drawFocusRing(g, x, y, leftGrid.iconWidth, leftGrid.iconHeight);
                        x = rightGrid.posX + 17;
                        y = rightGrid.posY;
                        drawFocusRing(g, x, y, rightGrid.iconWidth, rightGrid.iconHeight);
                        return;
                    }
                    if (skillStage == 4) {
                        gridCanvas = rightButton;
                        drawFocusRing(g, gridCanvas.posX, gridCanvas.posY, gridCanvas.width, gridCanvas.height);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by source first (left and right soft buttons, the paging buttons), then by
     * command code, and inside each code by the selected tab.
     */
    public final void onCommand(int code, UiComponent source) {
        if (instance == null) {
            return;
        }
        int index = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
        if (source == leftButton) {
            switch (index) {
                case 0:
                    // Saving is offered only when some points are placed. Dialog id 9 comes back
                    // as code 9, where tab 0 sends spentPoints.
                    if (freePoints < maxPoints) {
                        if (GameScreen2.getInstance().isTargetSelectedFlag()) {
                            // Passes the step through advanceState toward 2. The dialog's last
                            // argument is 1 only when the counter reached 2.
                            pendingChoice = advanceState(pendingChoice, 2);
                            UiManager.getInstance();
                            UiManager.showChoiceDialogWithId(this, "B\u1ea1n x\u00e1c nh\u1eadn gi\u1eef l\u1ea1i\uff1f", 9, null,
                                    pendingChoice == 2 ? 1 : 0);
                            break;
                        }
                        UiManager.getInstance();
                        UiManager.showChoiceDialog(this, "B\u1ea1n x\u00e1c nh\u1eadn gi\u1eef l\u1ea1i\uff1f", 9, (String[]) null);
                        break;
                    }
                    UiManager.getInstance().showTextInfo("Ch\u01b0a ph\u00e2n ph\u1ed1i \u0111i\u1ec3m ti\u1ec1m n\u0103ng");
                    return;
                case 3:
                    handleItemAction2();
                    return;
                case 4:
                    showSkillMenu();
                    return;
                case 6:
                    useTitle();
                    return;
                case 8:
                    showTerritoryActions();
                    break;
                case 9:
                    openAchievementRow();
                    return;
                default:
                    break;
            }
            return;
        }
        // The right soft button leaves the panel. Most tabs open screen 23, and tab 0 also sets
        // pendingChoice to -1 so paint stops ringing.
        if (source == rightButton) {
            switch (index) {
                case 0:
                    UiManager.getInstance().openScreen(23);
                    pendingChoice = -1;
                    GameScreen2.getInstance().clearSelection(false);
                    return;
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 9:
                    UiManager.getInstance().openScreen(23);
                    return;
                case 3:
                    // On the bag tab the exit depends on context. mode 1 pops back to the caller,
                    // mode 2 also returns the display to the netSender form, then an open overlay,
                    // then the open choice list, and otherwise the screen is popped.
                    if (bagMode == 1) {
                        UiManager.getInstance().popScreen();
                        return;
                    }
                    if (bagMode == 2) {
                        UiManager.getInstance().popScreen();
                        GameCanvas.setCurrent2(GameScreen2.getInstance().netSender.form);
                        return;
                    }
                    if (getOverlay() != null) {
                        StringTable.handleCommand(stringTable.keys[0][0][index], index);
                        return;
                    }
                    if (scrollList.enabled) {
                        hidePanels();
                        return;
                    }
                    UiManager.getInstance().popScreen();
                    GameScreen2.getInstance().clearSelection(false);
                    return;
                case 4:
                    GameScreen2.getInstance().clearSelection(false);
                    UiManager.getInstance().openScreen(23);
                    return;
                case 8:
                    UiManager.getInstance().openScreen(23);
                    break;
                default:
                    break;
            }
            return;
        }
        // Recipe paging. At the first page it only shows a notice, and it requests a page only
        // when there is more than one.
        if (source == prevPageItem) {
            if (pageNo == 0) {
                UiManager.getInstance().showTextInfo("trang 1 hi\u1ec7n t\u1ea1i");
                setFocus(learnMenu);
                return;
            }
            pageNo--;
            if (pageNo < 0) {
                pageNo = 0;
            }
            if (pageTotal != 1) {
                PacketSender.sendByteSelection(getSelectedRank(), (byte) (pageNo + 1));
                return;
            }
        } else if (source == nextPageItem) {
            // Last page index is pageTotal - 1, or pageTotal itself when pageTotal <= 0. With
            // pageTotal 3 the last index is 2.
            if (pageNo == (pageTotal <= 0 ? (int) pageTotal : pageTotal - 1)) {
                UiManager.getInstance().showTextInfo("trang cu\u1ed1i  hi\u1ec7n t\u1ea1i");
                setFocus(learnMenu);
                return;
            }
            pageNo++;
            if (pageNo == pageTotal) {
                pageNo = (byte) (pageTotal - 1);
            }
            if (pageTotal != 1) {
                PacketSender.sendByteSelection(getSelectedRank(), (byte) (pageNo + 1));
                return;
            }
        } else if (source == prevPlotItem) {
            pageNo--;
            if (pageNo < 0) {
                pageNo = 0;
            }
            if (pageTotal != 1) {
                requestPlotPage();
                return;
            }
        } else if (source == nextPlotItem) {
            pageNo++;
            if (pageNo == pageTotal) {
                pageNo = (byte) (pageTotal - 1);
            }
            if (pageTotal != 1) {
                requestPlotPage();
                return;
            }
        } else {
            // Feat paging. Going past either end restores the bound, shows a notice and does not
            // request anything.
            if (source == prevSlotItem) {
                pageNo--;
                if (pageNo < 0) {
                    pageNo = 0;
                    UiManager.getInstance().showTextInfo("trang 1 hi\u1ec7n t\u1ea1i");
                    setFocus(featList);
                    return;
                }
                PacketSender.sendByteToggle((byte) categoryMenu.getSelectedIndex(), pageNo);
                return;
            }
            if (source == nextSlotItem) {
                pageNo++;
                if (pageNo >= pageTotal) {
                    pageNo = (byte) (pageTotal - 1);
                    UiManager.getInstance().showTextInfo("trang cu\u1ed1i  hi\u1ec7n t\u1ea1i");
                    setFocus(featList);
                    return;
                }
                PacketSender.sendByteToggle((byte) categoryMenu.getSelectedIndex(), pageNo);
                return;
            }
            // Code 7 adds one point to the selected stat while any remain. With spent 2, bonus 10
            // and free 3 the row shows 13 and free becomes 2. The first change moves the step
            // counter.
            if (code == 7) {
                switch (index) {
                    case 0: {
                        int selected = skillList.getSelectedIndex();
                        IconTextItem item = (IconTextItem) skillList.getItemAt(selected);
                        if (freePoints > 0) {
                            spentPoints[selected]++;
                            freePoints--;
                            item.setValue(spentPoints[selected] + skillBonus[selected]);
                            pointsLabel.setText("" + freePoints);
                        }
                        if (pendingChoice == 0) {
                            pendingChoice = advanceState(pendingChoice, 1);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Code 6 takes a point back only from a stat that has spent points, so no stat goes
            // below its base value.
            if (code == 6) {
                switch (index) {
                    case 0: {
                        int selected = skillList.getSelectedIndex();
                        IconTextItem item = (IconTextItem) skillList.getItemAt(selected);
                        if (freePoints >= 0 && spentPoints[selected] > 0) {
                            spentPoints[selected]--;
                            freePoints++;
                            item.setValue(spentPoints[selected] + skillBonus[selected]);
                            pointsLabel.setText("" + freePoints);
                        }
                        if (pendingChoice == 0) {
                            pendingChoice = advanceState(pendingChoice, 1);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Code 9 is the answer of the confirm dialogs opened with id 9. Tab 0 saves the stats,
            // tab 3 sends the chosen item with target -1, and tab 4 learns the selected skill
            // through packet 10301.
            if (code == 9) {
                switch (index) {
                    case 0:
                        PacketSender.sendIds(spentPoints);
                        pendingChoice = advanceState(pendingChoice, 3);
                        return;
                    case 3: {
                        Item item;
                        UiManager.getInstance();
                        // When the sub-bag window (type 38) is open, its selected id is looked up
                        // among the temporary items; otherwise the bag cell of this screen is
                        // used.
                        if (UiManager.findType38Screen() != null) {
                            UiManager.getInstance();
                            long itemId = ((BagScreen) UiManager.findType38Screen()).bagGrid.getSelectedId();
                            item = itemStore.findTempItem(itemId);
                        } else {
                            item = itemStore.getBagItem(bagGrid.selectedIndex);
                        }
                        if (item != null) {
                            PacketSender.sendLongWithTarget(item.itemId, -1);
                            return;
                        }
                        break;
                    }
                    case 4: {
                        // The focused grid decides the tree: leftGrid is tree 0, and anything else
                        // is tree 1.
                        int gridIndex = focusedComponent == leftGrid ? 0 : 1;
                        int selectedId = focusedComponent == leftGrid ? leftGrid.selectedIndex : rightGrid.selectedIndex;
                        int skillId = ((PetInfo) skillLists[gridIndex].get(selectedId)).exp;
                        Packet p = new Packet(10301);
                        p.writeInt(skillId);
                        PacketSender.send(p);
                        skillStage = advanceState(skillStage, 4);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Code 8 carries the number entered on a numbered screen as the text of its source
            // button.
            if (code == 8) {
                switch (index) {
                    case 0: {
                        int selected = skillList.getSelectedIndex();
                        int diff = Integer.parseInt(((TextButton) source).text);
                        // The whole entered amount moves from the pool to the stat, and the pool
                        // is clamped at 0. With free 5 and an entry of 3, free becomes 2 and the
                        // stat gains 3.
                        freePoints -= diff;
                        if (freePoints <= 0) {
                            freePoints = 0;
                        }
                        pointsLabel.setText("" + freePoints);
                        spentPoints[selected] += diff;
                        ((IconTextItem) skillList.getItemAt(selected)).setValue(spentPoints[selected] + skillBonus[selected]);
                        if (pendingChoice == 0) {
                            pendingChoice = advanceState(pendingChoice, 1);
                            return;
                        }
                        break;
                    }
                    case 3: {
                        // In mail mode the entered count goes to requestItemAmount, which places
                        // that many of the item.
                        int countZ = Integer.parseInt(((TextButton) source).text);
                        if (bagMode == 1) {
                            requestItemAmount(countZ);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            if (code == 16) {
                switch (index) {
                    case 4:
                        // With the flag set, screenType becomes -1 and the skill step moves toward
                        // 1, where paint rings both grids.
                        if (GameScreen2.getInstance().isTargetSelectedFlag()) {
                            this.screenType = -1;
                            skillStage = advanceState(skillStage, 1);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            if (code == 12) {
                switch (index) {
                    case 3:
                        reloadBag();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Code 4 is a pick from an action menu. Each branch compares the picked text with a
            // literal, so the literal must match the menu entry exactly, trailing spaces included.
            if (code == 4) {
                switch (index) {
                    case 3: {
                        ListMenu listMenu = (ListMenu) source;
                        // The item comes from the component remembered when the menu opened. An
                        // open sub-bag window overrides it with its own selection.
                        Item item = getItemAt(actionSource);
                        long itemId = item != null ? item.itemId : 0L;
                        UiManager.getInstance();
                        if (UiManager.findType38Screen() != null) {
                            UiManager.getInstance();
                            BagScreen bagScreen = (BagScreen) UiManager.findType38Screen();
                            itemId = bagScreen.bagGrid.getSelectedId();
                            item = itemStore.findTempItem(itemId);
                        }
                        if (item != null) {
                            String option = listMenu.getSelectedItem();
                            // Use. Type 6 lists bags to choose from (messageKind 3). Types 13, 31,
                            // 32, 44, 45 and 48 request the pet table (messageKind 4) and remember
                            // the item. Any other type is sent directly through sendSkillUse.
                            if (option.equals("S\u1eed d\u1ee5ng")) {
                                long tempId = bagGrid.getSelectedId();
                                if (itemId > 0L) {
                                    UiManager.getInstance();
                                    if (UiManager.findType38Screen() != null) {
                                        if (item.type == 6) {
                                            // actionSource is set to bagGrid after the sub-window
                                            // closes, so loadPetChoices can take its bag branch if
                                            // that window is no longer found.
                                            closeSubScreen();
                                            actionSource = bagGrid;
                                            loadPetChoices(itemId);
                                            showMessage("danh s\u00e1ch c\u00e1c g\u00f3i", 3);
                                            return;
                                        }
                                        switch (item.type) {
                                            case 13:
                                            case 31:
                                            case 32:
                                            case 44:
                                            case 45:
                                            case 48:
                                                showMessage("B\u1ea3ng PET", 4);
                                                petRank = item.type;
                                                PacketSender.sendByteLongPair((byte) 0, 0L, 0L);
                                                lastPetId = item.itemId;
                                                return;
                                            default:
                                                PacketSender.sendSkillUse(itemId, item.type, tempId);
                                                return;
                                        }
                                    }
                                    if (item.type == 6) {
                                        loadPetChoices(itemId);
                                        showMessage("B\u1ea3ng T\u00fai \u0111\u1ed3", 3);
                                        return;
                                    }
                                    switch (item.type) {
                                        case 13:
                                        case 31:
                                        case 32:
                                        case 44:
                                        case 45:
                                        case 48:
                                            showMessage("B\u1ea3ng PET", 4);
                                            petRank = item.type;
                                            PacketSender.sendByteLongPair((byte) 0, 0L, 0L);
                                            lastPetId = item.itemId;
                                            return;
                                        default:
                                            PacketSender.sendSkillUse(itemId, item.type, tempId);
                                            break;
                                    }
                                }
                                break;
                            }
                            if (option.equals("Trang b\u1ecb")) {
                                // Parsed as (type 11 and slot 1) or slot 0. Packet 10223 equips
                                // the item, and the highlight step moves toward 2, where paint
                                // rings rightButton.
                                if (itemId > 0L && (item.type == 11L && item.slot == 1 || item.slot == 0)) {
                                    Packet p = new Packet(10223);
                                    p.writeLong(itemId);
                                    PacketSender.send(p);
                                    UiManager.getInstance().setValue((String) null, 10223);
                                    hintStage = advanceState(hintStage, 2);
                                    break;
                                }
                                return;
                            }
                            if (option.equals("Ki\u1ec3m tra")) {
                                if (itemId > 0L) {
                                    // Items of tier 1 in slot 1 that are not type 11 are inspected
                                    // with a three-id request, and any other item with the player
                                    // id and item id.
                                    if (item.type != 11L && item.tier == 1 && item.slot == 1) {
                                        PacketSender.sendLongTriple(Globals.player.id, 0L, itemId);
                                        break;
                                    }
                                    PacketSender.sendLongPairWithFlag(Globals.player.id, itemId);
                                    break;
                                }
                                return;
                            }
                            if (option.equals("V\u1ee9t b\u1ecf")) {
                                UiManager.showConfirm(item, this);
                                break;
                            }
                            if (option.equals("G\u1ee1 b\u1ecf")) {
                                // Unequip sends the equipped item's type byte, read from the slot
                                // selected in equipGrid.
                                int slotIndex = equipGrid.selectedIndex;
                                Item equipped = itemStore.getEquipped(slotIndex);
                                if (equipped != null) {
                                    byte type = equipped.type;
                                    Packet p = new Packet(10225);
                                    p.writeByte(type);
                                    PacketSender.send(p);
                                    UiManager.getInstance().setValue((String) null, 10225);
                                }
                                break;
                            }
                            // Move. From the sub-bag window the list is always shown. Otherwise it
                            // is shown only when loadPetChoices found any bag item, and the notice
                            // appears when none was found.
                            if (option.equals("di \u0111\u00f4\u0323ng ")) {
                                boolean b;
                                UiManager.getInstance();
                                if (UiManager.findType38Screen() != null) {
                                    loadPetChoices(item.itemId);
                                    UiManager.removeScreen(UiManager.findType38Screen()); // the sub-bag window closes; the move list shows on this screen
                                    b = true;
                                } else {
                                    b = loadPetChoices(item.itemId);
                                }
                                if (b) {
                                    showMessage("B\u1ea3ng T\u00fai \u0111\u1ed3", 2);
                                    return;
                                }
                                UiManager.getInstance().showTextInfo("T\u00fai \u0111\u1ed3 kh\u00f4ng c\u00f3 T\u00fai \u0111\u1ed3.");
                                break;
                            }
                            if (option.equals("M\u1edf")) {
                                PacketSender.sendByteLong((byte) 0, bagGrid.getSelectedId());
                                break;
                            }
                            // Add, and the first add-check action, both go to
                            // requestItemAmount(0). Every other option is matched inside this
                            // branch.
                            if (!option.equals("Th\u00eam") && !option.equals(GameStrings.addCheckActions[0])) {
                                if (option.equals("G\u1eedi b\u00e1n")) {
                                    // The item id is handed to the form through
                                    // GameFormScreen.sessionId before form type 13 is set up.
                                    GameFormScreen.sessionId = item.itemId;
                                    GameScreen2.getInstance().netSender.setupForm((byte) 13);
                                    break;
                                }
                                if (option.equals("nh\u1ed1t PET ")) {
                                    showMessage("B\u1ea3ng PET", 1);
                                    PacketSender.sendByteLongPair((byte) 0, 0L, 0L);
                                    lastPetId = item.itemId;
                                    break;
                                }
                                if (option.equals("b\u1eaft PET ")) {
                                    long tempId = item.itemId;
                                    Packet p = new Packet(10232);
                                    p.writeLong(tempId);
                                    PacketSender.send(p);
                                    break;
                                }
                                if (option.equals(GameStrings.cultivationActions[2])) {
                                    Packet p = new Packet(10237);
                                    p.writeLong(itemId);
                                    PacketSender.send(p);
                                    break;
                                }
                                // End cultivation asks first. Its dialog uses sealLimit as its
                                // code, and that code's branch below sends packet 10238.
                                if (option.equals(GameStrings.equipCultivationEndActions[4])) {
                                    UiManager.getInstance();
                                    UiManager.showChoiceDialog(this, "C\u00f3 K\u1ebft th\u00fac tu luy\u1ec7n?", sealLimit,
                                            (String[]) null);
                                    break;
                                }
                                if (option.equals(GameStrings.repairActions[0])) {
                                    Packet p = new Packet(10228);
                                    p.writeLong(itemId);
                                    PacketSender.send(p);
                                }
                                return;
                            }
                            requestItemAmount(0);
                            break;
                        }
                        return;
                    }
                    case 4: {
                        ListMenu listMenu = (ListMenu) source;
                        String option = listMenu.getSelectedItem();
                        // The second learn action sends packet 10302 at once. The first asks for
                        // confirmation with id 9, whose code 9 answer sends packet 10301.
                        if (option.equals(GameStrings.learnActions[1])) {
                            int gridIndex = focusedComponent == leftGrid ? 0 : 1;
                            int selectedId = focusedComponent == leftGrid ? leftGrid.selectedIndex : rightGrid.selectedIndex;
                            int skillId = ((PetInfo) skillLists[gridIndex].get(selectedId)).exp;
                            Packet p = new Packet(10302);
                            p.writeInt(skillId);
                            PacketSender.send(p);
                            UiManager.getInstance().setValue((String) null, 10302);
                            return;
                        }
                        if (option.equals(GameStrings.learnActions[0])) {
                            if (GameScreen2.getInstance().isTargetSelectedFlag()) {
                                skillStage = advanceState(skillStage, 3);
                                UiManager.getInstance();
                                UiManager.showChoiceDialogWithId(instance,
                                        "X\u00e1c nh\u1eadn d\u00f9ng 1\u0111i\u1ec3m Thi\u00ean Ph\u00fa \u0111\u1ec3 h\u1ecdc k\u1ef9 n\u0103ng n\u00e0y\uff1f",
                                        9, null, skillStage == 3 ? 1 : 0);
                                return;
                            }
                            UiManager.getInstance();
                            UiManager.showChoiceDialog(instance,
                                    "X\u00e1c nh\u1eadn d\u00f9ng 1\u0111i\u1ec3m Thi\u00ean Ph\u00fa \u0111\u1ec3 h\u1ecdc k\u1ef9 n\u0103ng n\u00e0y\uff1f",
                                    9, (String[]) null);
                        }
                        break;
                    }
                    case 8: {
                        ListMenu listMenu = (ListMenu) source;
                        String option = listMenu.getSelectedItem();
                        // Every territory action uses the selected plot id, which is 0 when no
                        // plots are loaded. Requests that carry a page send the one-based pageNo +
                        // 1.
                        if (option.equals(GameStrings.territoryActions[0])) {
                            long petId = getSelectedValue();
                            Packet p = new Packet(10501);
                            p.writeLong(petId);
                            PacketSender.send(p);
                            UiManager.getInstance().setValue((String) null, 10501);
                            break;
                        }
                        if (option.equals(GameStrings.territoryActions[1])) {
                            byte page = (byte) (pageNo + 1);
                            long petId = getSelectedValue();
                            Packet p = new Packet(10503);
                            p.writeByte(page);
                            p.writeLong(petId);
                            PacketSender.send(p);
                            UiManager.getInstance().setValue((String) null, 10500);
                            break;
                        }
                        if (option.equals(GameStrings.territoryActions[2])) {
                            long petId = getSelectedValue();
                            if (petId > 0L) {
                                Packet p = new Packet(10504);
                                p.writeLong(petId);
                                PacketSender.send(p);
                                UiManager.getInstance().setValue((String) null, 10504);
                            }
                            break;
                        }
                        if (option.equals(GameStrings.territoryActions[3])) {
                            byte page = (byte) (pageNo + 1);
                            Packet p = new Packet(10505);
                            p.writeByte(page);
                            PacketSender.send(p);
                            UiManager.getInstance().setValue((String) null, 10500);
                            break;
                        }
                        long petId;
                        if (option.equals(GameStrings.territoryActions[4]) && (petId = getSelectedValue()) > 0L) {
                            byte page = (byte) (pageNo + 1);
                            Packet p = new Packet(10507);
                            p.writeLong(petId);
                            p.writeByte(page);
                            PacketSender.send(p);
                            UiManager.getInstance().setValue((String) null, 10500);
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            }
            if (code == 1) {
                switch (index) {
                    case 0: {
                        // Opens number entry with the stat's spent points and the free points as
                        // bounds. The result comes back as code 8.
                        if (freePoints <= 0) {
                            UiManager.getInstance().showTextInfo("B\u1ea1n hi\u1ec7n t\u1ea1i kh\u00f4ng th\u1ec3 ph\u00e2n ph\u1ed1i \u0111i\u1ec3m ti\u1ec1m n\u0103ng!");
                            return;
                        }
                        int selected = skillList.getSelectedIndex();
                        UiManager.getInstance();
                        UiManager.showNumberedScreen(instance, "M\u1eddi nh\u1eadp v\u00e0o \u0111i\u1ec3m mu\u1ed1n ph\u00e2n ph\u1ed1i",
                                spentPoints[selected], freePoints, 8);
                        return;
                    }
                    case 3: {
                        hidePanels();
                        // Confirming the choice list. The row index picks an id from petIdList,
                        // and the last slot holds the target. In the sub-bag list row 0 is the
                        // header, paired with petIdList[0] = 0, so row k maps to item k - 1.
                        if (petIdList != null) {
                            switch (messageKind) {
                                case 1:
                                    PacketSender.sendByteLongPair((byte) 1, petIdList[scrollList.getSelectedIndex()],
                                            petIdList[petIdList.length - 1]);
                                    return;
                                case 2:
                                    if (petIdList.length > 0) {
                                        long target = petIdList[petIdList.length - 1];
                                        long selectedId = petIdList[scrollList.getSelectedIndex()];
                                        Packet p = new Packet(10229);
                                        p.writeLong(target);
                                        p.writeLong(selectedId);
                                        PacketSender.send(p);
                                        UiManager.getInstance().setValue((String) null, 10226);
                                        return;
                                    }
                                    return;
                                case 3:
                                    PacketSender.sendSkillUse(petIdList[petIdList.length - 1], (byte) 6,
                                            petIdList[scrollList.getSelectedIndex()]);
                                    return;
                                case 4:
                                    PacketSender.sendByteLongsFlag(petRank, petIdList[petIdList.length - 1],
                                            petIdList[scrollList.getSelectedIndex()], true);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    }
                    case 6:
                        useTitle();
                        showTitleText();
                        return;
                    case 7:
                        openProductionRow();
                        return;
                    case 8:
                        showTerritoryActions();
                        return;
                    case 9:
                        openAchievementRow();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Code 29 moves keys to the right-hand list while the left list keeps its focused
            // look.
            if (code == 29) {
                switch (index) {
                    case 7:
                        setFocus(learnMenu);
                        skillMenu.setFocused(true);
                        break;
                    case 9:
                        setFocus(featList);
                        categoryMenu.setFocused(true);
                        return;
                    default:
                        break;
                }
                return;
            }
            // Code 21 refreshes the stat description on tab 0 and opens the focused row on tabs 7
            // and 9.
            if (code == 21) {
                if (index == 0) {
                    refreshDesc();
                    return;
                }
                if (index == 9) {
                    if (focusedComponent == categoryMenu) {
                        openAchievementRow();
                        return;
                    }
                } else if (index == 7 && focusedComponent == skillMenu) {
                    openProductionRow();
                    return;
                }
            } else {
                if (code == 2) {
                    switch (index) {
                        case 3:
                            // With a type 38 screen on top, the item is looked up by the id
                            // selected in the source grid among temporary items.
                            if (UiManager.getInstance().isTopScreenType38()) {
                                Item item = itemStore.findTempItem(((ItemList) source).getSelectedId());
                                if (item != null) {
                                    handleItemAction(item);
                                }
                                return;
                            }
                            handleItemAction2();
                            return;
                        case 4:
                            showSkillMenu();
                            return;
                        case 8:
                            showTerritoryActions();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (code == sealLimit) {
                    switch (index) {
                        case 3: {
                            Item item;
                            UiManager.getInstance();
                            if (UiManager.findType38Screen() != null) {
                                UiManager.getInstance();
                                long itemId = ((BagScreen) UiManager.findType38Screen()).bagGrid.getSelectedId();
                                item = itemStore.findBagItem(itemId);
                            } else if (equipGrid.isFocused()) {
                                item = itemStore.getEquipped(equipGrid.selectedIndex);
                            } else {
                                item = itemStore.getBagItem(bagGrid.selectedIndex);
                            }
                            if (item != null) {
                                long itemId = item.itemId;
                                Packet p = new Packet(10238);
                                p.writeByte((byte) 0);
                                p.writeLong(itemId);
                                PacketSender.send(p);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                if (source == prevPageBounds) {
                    showComponent(nextPageBounds);
                    pageIndex--;
                    if (pageIndex <= 0) {
                        pageIndex = 0;
                        hideComponent(prevPageBounds);
                    }
                    final String[] desc1 = new String[20];
                    System.arraycopy(lines, pageIndex * 20, desc1, 0, 20);
                    showPages(desc1, leftTexts);
                    return;
                }
                if (source == nextPageBounds) {
                    showComponent(prevPageBounds);
                    pageIndex++;
                    if (pageIndex >= pageCount - 1) {
                        pageIndex = pageCount - 1;
                        hideComponent(nextPageBounds);
                    }
                    final String[] desc1 = new String[20];
                    System.arraycopy(lines, pageIndex * 20, desc1, 0, 20);
                    showPages(desc1, leftTexts);
                    return;
                }
                // Same paging for the 10-line view, using 10 lines per page and its own pair of
                // buttons.
                if (source == prevSkillBounds) {
                    showComponent(nextSkillBounds);
                    pageIndex--;
                    if (pageIndex <= 0) {
                        pageIndex = 0;
                        hideComponent(prevSkillBounds);
                    }
                    final String[] desc1 = new String[10];
                    System.arraycopy(lines, pageIndex * 10, desc1, 0, 10);
                    showPages(desc1, skillTexts);
                    return;
                }
                if (source == nextSkillBounds) {
                    showComponent(prevSkillBounds);
                    pageIndex++;
                    if (pageIndex >= pageCount - 1) {
                        pageIndex = pageCount - 1;
                        hideComponent(nextSkillBounds);
                    }
                    final String[] desc1 = new String[10];
                    System.arraycopy(lines, pageIndex * 10, desc1, 0, 10);
                    showPages(desc1, skillTexts);
                    return;
                }
                // Code 18 is a pick from the garden item list. It sends the page, the selected
                // plot id and the item id.
                if (code == 18) {
                    if (index == 8) {
                        ItemList msg = (ItemList) source;
                        byte page = (byte) (pageNo + 1);
                        long petId = getSelectedValue();
                        long itemId = msg.getSelectedId();
                        long ar = petId;
                        Packet p = new Packet(10502);
                        p.writeByte(page);
                        p.writeLong(ar);
                        p.writeLong(itemId);
                        PacketSender.send(p);
                        UiManager.getInstance().setValue((String) null, 10500);
                        return;
                    }
                } else {
                    if (code == 22) {
                        switch (index) {
                            case 6:
                                showTitleText();
                                break;
                            case 9:
                                openAchievementRow();
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // Code 13 switches tabs. It drops the figure, marks tabFlags for tabs other
                    // than 2, runs the tab's StringTable command and then shows the tab.
                    if (code == 13) {
                        if (dialog != null) {
                            dialog = null;
                        }
                        if (index != 2 && !tabFlags[0]) {
                            tabFlags[0] = true;
                        }
                        StringTable.handleCommand(stringTable.keys[0][0][index], index);
                        showTab(index);
                    }
                }
            }
        }
    }

    /**
     * Resets the UiManager values and fills the panel matching the packet type. It returns true
     * only for 10032, 10420, 10421, 10500 and 10501; every other case, handled or not, returns
     * false.
     */
    public final boolean handlePacket(Packet packet) {
        UiManager.getInstance().resetValues();
        switch (packet.type) {
            case 10014:
            case 10018: {
                // Field order is fixed: hp, maxHp, mp, maxMp, five stat bases, free points, then
                // the description.
                Globals.player.hp = packet.readInt();
                Globals.player.maxHp = packet.readInt();
                Globals.player.mp = packet.readInt();
                Globals.player.maxMp = packet.readInt();
                skillBonus = new int[5];
                skillBonus[0] = packet.readInt();
                skillBonus[1] = packet.readInt();
                skillBonus[2] = packet.readInt();
                skillBonus[3] = packet.readInt();
                skillBonus[4] = packet.readInt();
                freePoints = packet.readInt();
                maxPoints = freePoints;
                String desc = packet.readString();
                skillList.clearItems();
                descLabel.reset();
                descLabel.addText(MarkupText.colorTag(1) + desc);
                refreshDesc();
                refreshSkills(titleLabel, subtitleLabel);
                // Cleared after refreshSkills, so the rows show base values and the session starts
                // with nothing placed.
                for (int i = 0; i < spentPoints.length; i++) {
                    spentPoints[i] = 0;
                }
                break;
            }
            case 10032: {
                this.lines = GraphicsUtil.split(packet.readString(), "\u03be");
                String[] padded = null;
                // Pads the lines to a multiple of 20 with empty strings. 45 lines get 15 more,
                // making 60, so every page copy below has 20 entries.
                if (this.lines.length % 20 > 0) {
                    int extra = 20 - this.lines.length % 20;
                    padded = new String[this.lines.length + extra];
                }
                if (padded != null) {
                    System.arraycopy(this.lines, 0, padded, 0, this.lines.length);
                    for (int i = 0; i < padded.length - this.lines.length; i++) {
                        padded[this.lines.length + i] = "";
                    }
                    this.lines = new String[padded.length];
                    System.arraycopy(padded, 0, this.lines, 0, padded.length);
                }
                String[] allLines = this.lines;
                areaX = listBounds.posX;
                areaY = listBounds.posY;
                areaWidth = listBounds.width;
                areaHeight = listBounds.height;
                PlayerCharacter player = Globals.player;
                showPlayerInfo(leftInfo, rightInfo, player);
                itemTotal = this.lines.length;
                pageIndex = 0;
                String[] firstPage = new String[20];
                if (itemTotal > 20) {
                    // After padding the remainder term is 0, so 60 lines give pageCount 3. A count
                    // of 20 or less leaves pageCount at 0 and the next button hidden.
                    pageCount = itemTotal / 20 + (itemTotal % 20 > 0 ? 1 : 0);
                    System.arraycopy(allLines, 0, firstPage, 0, 20);
                } else {
                    pageCount = 0;
                    System.arraycopy(allLines, 0, firstPage, 0, allLines.length);
                }
                setComponentVisible(nextPageBounds, pageCount > 0);
                hideComponent(prevPageBounds);
                int energy = player.power;
                // Negative power is shown as an empty bar. The bar's total is the player's tier.
                if (energy < 0) {
                    energy = 0;
                }
                showPages(firstPage, leftTexts);
                listStatsBar.setFlag(0x10000, true);
                listStatsBar.setFlag(0x80000, false);
                listStatsBar.setTotal(player.tier);
                listStatsBar.setProgress(energy);
                dialog = GameScreen2.createItem(Globals.player.classId, Globals.player.faceType, Globals.player.hairType,
                        Globals.player.bodyType, Globals.player.clothesType, (short) 7);
                return true;
            }
            case 10038: {
                // The first string of this packet is read only to skip it.
                packet.readString();
                this.lines = GraphicsUtil.split(packet.readString(), "\u03be");
                String[] padded = null;
                // Pads to a multiple of 10 instead. 23 lines become 30, which is three pages.
                if (this.lines.length % 10 > 0) {
                    int extra = 10 - this.lines.length % 10;
                    padded = new String[this.lines.length + extra];
                }
                if (padded != null) {
                    System.arraycopy(this.lines, 0, padded, 0, this.lines.length);
                    for (int i = 0; i < padded.length - this.lines.length; i++) {
                        padded[this.lines.length + i] = "";
                    }
                    this.lines = new String[padded.length];
                    System.arraycopy(padded, 0, this.lines, 0, padded.length);
                }
                String[] allLines = this.lines;
                tabFlags[0] = false;
                areaX = detailBounds.posX;
                areaY = detailBounds.posY;
                areaWidth = detailBounds.width;
                areaHeight = detailBounds.height;
                PlayerCharacter player = Globals.player;
                showPlayerInfo(detailLeftInfo, detailRightInfo, player);
                itemTotal = this.lines.length;
                pageIndex = 0;
                String[] firstPage = new String[10];
                if (itemTotal > 10) {
                    pageCount = itemTotal / 10 + (itemTotal % 10 > 0 ? 1 : 0);
                    System.arraycopy(allLines, 0, firstPage, 0, 10);
                } else {
                    pageCount = 0;
                    System.arraycopy(allLines, 0, firstPage, 0, allLines.length);
                }
                setComponentVisible(nextSkillBounds, pageCount > 0);
                hideComponent(prevSkillBounds);
                int energy = player.power;
                if (energy < 0) {
                    energy = 0;
                }
                showPages(firstPage, skillTexts);
                detailStatsBar.setFlag(0x10000, true);
                detailStatsBar.setFlag(0x80000, false);
                detailStatsBar.setTotal(player.tier);
                detailStatsBar.setProgress(energy);
                dialog = GameScreen2.createItem(Globals.player.classId, Globals.player.faceType, Globals.player.hairType,
                        Globals.player.bodyType, Globals.player.clothesType, (short) 7);
                break;
            }
            case 10231:
                handlePetList(packet);
                break;
            case 10300:
                handleSkillTree(packet);
                break;
            case 10420:
                showProductionSkills(packet);
                return true;
            case 10421:
                showRecipePage(packet);
                return true;
            case 10460:
                showTitles(packet);
                break;
            case 10463:
                showStates(packet);
                break;
            case 10464:
                showAchievementCategories(packet);
                break;
            case 10465:
                showFeats(packet);
                break;
            case 10500:
                readPlots(packet);
                return true;
            case 10501:
                readGardenItems(packet);
                showGardenItems();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Unhooks this screen from StringTable and ItemStore and clears the singleton, so the next
     * getInstance builds a new screen.
     */
    public final void dispose() {
        super.dispose();
        if (this.stringTable != null) {
            this.stringTable.listener = null;
            this.stringTable = null;
        }
        if (itemStore != null) {
            itemStore.setListener(null);
        }
        instance = null;
    }

    /**
     * The description text is indexed by the selected stat row.
     */
    private void refreshDesc() {
        attributeInfo.reset();
        attributeInfo.addText(GameStrings.attributeBonusTexts[skillList.getSelectedIndex()]);
    }

    /**
     * Fills two text boxes with lines joined by the separator. The class text is level[classId +
     * 1], because index 0 holds the label; faceType 1 selects race[2] and any other value race[1].
     */
    private static void showPlayerInfo(ScrollableTextList leftInfo, ScrollableTextList rightInfo, PlayerCharacter a) {
        final String[] level = GameStrings.characterCreationOptions[0];
        final String[] race = GameStrings.characterCreationOptions[1];
        final String[] hero = GameStrings.characterCreationOptions[2];
        String str = "T\u00ean:" + a.name + "\u03be" + level[0]
                + level[a.classId + 1] + "\u03be" + "lv:" + a.level + "\u03be" +
                "Sinh m\u1ea1ng:  " + a.hp + "  /  " + a.maxHp + "\u03be";

        leftInfo.reset();
        leftInfo.addText(str);

        str = race[0] + (a.faceType == 1 ? race[2] : race[1]) + "\u03be"
                + hero[0] + GameStrings.heroNames[a.faceType][a.hairType] + "\u03be" +
                "I    D:  " + a.id + "\u03be" + "Ph\u00e1p l\u1ef1c:  " + a.mp + "  /  " + a.maxMp;
        rightInfo.reset();
        rightInfo.addText(str);
    }

    /**
     * Lays out the stat panel. It shows the player boxes, uses the statsBounds area, builds one
     * row per stat label from skillBonus, fills the power bar and creates the figure. Focus ends
     * on the stat list.
     */
    private void refreshSkills(ScrollableTextList left, ScrollableTextList right) {
        PlayerCharacter a = Globals.player;
        showPlayerInfo(left, right, a);
        areaX = statsBounds.posX;
        areaY = statsBounds.posY;
        areaWidth = statsBounds.width;
        areaHeight = statsBounds.height;
        skillList.clearItems();

        // Undoes the 10 pixels that onEnter added to the list width.
        int width = skillList.width - 10;

        final IconTextItem[] gridItems = new IconTextItem[UiConstants.statLabels.length];

        for (int i = 0; i < UiConstants.statLabels.length; i++) {
            gridItems[i] = new IconTextItem(width, 0, 0, -1);
            gridItems[i].onResize();
            gridItems[i].setLabel(UiConstants.statLabels[i]);
            gridItems[i].setValue(skillBonus[i]);
            gridItems[i].setSize(width, 20);
            skillList.addItem(gridItems[i]);
        }
        pointsLabel.setText("" + this.freePoints);

        int energy = a.power;
        if (energy < 0) {
            energy = 0;
        }
        statsBar.setFlag(0x10000, true);
        statsBar.setFlag(0x80000, false);
        statsBar.setTotal(a.tier);
        statsBar.setProgress(energy);

        dialog = GameScreen2.createItem(Globals.player.classId, Globals.player.faceType, Globals.player.hairType,
                Globals.player.bodyType, Globals.player.clothesType, (short) 7);

        // With the flag set, only screenType 0 gets the hint, shown while no change has been made.
        // Any other type sets pendingChoice to -1, so nothing is ringed.
        if (GameScreen2.getInstance().isTargetSelectedFlag()) {
            if (screenType == 0) {
                if (pendingChoice == 0) {
                    UiManager.getInstance().showTextWarning("Click '+'\u0111\u1ec3 \u0111i\u1ec1u ch\u1ec9nh thu\u1ed9c t\u00ednh. Click '-'\u0111\u1ec3 h\u1ee7y \u0111i\u1ec1u ch\u1ec9nh thu\u1ed9c t\u00ednh. \u0110i\u1ec1u ch\u1ec9nh xong Click ph\u00edm 'O' c\u1ea1nh ph\u1ea7n ph\u00edm l\u00ean xu\u1ed1ng \u0111\u1ec3 l\u01b0u l\u1ea1i. ");
                }
            } else {
                pendingChoice = -1;
            }
        }
        setFocus(skillList);
    }

    /**
     * Puts the separator between entries but not after the last, so {"a", "b"} gives "a",
     * separator, "b".
     */
    private static String joinLines(String[] desc) {
        String retStr = "";
        for (int i = 0; i < desc.length; i++) {
            if (i == (desc.length - 1)) {
                retStr += desc[i];
            } else {
                retStr += desc[i] + "\u03be";
            }
        }
        return retStr;
    }

    /**
     * Spreads desc over the columns with desc.length / columns lines each, and any remainder is
     * appended to the last column. With fewer lines than columns, everything goes joined into the
     * first column. 20 lines over 4 columns gives 5 per column.
     */
    private void showPages(String[] desc, ScrollableTextList[] texts) {
        int pageCount = texts.length;
        int pageLines = desc.length / pageCount;
        int i = 0;
        for (int j = 0; j < texts.length; j++) {
            texts[j].reset();
        }
        for (int page = 0; page < pageCount; page++) {
            if (pageLines <= 0) {
                texts[page].addText(joinLines(desc));
                return;
            }
            String content = "";
            for (int line = pageLines; line > 0 && i < desc.length; line--) {
                content += desc[i++];
                // line is at least 1 inside the loop, so every line in a column, including its
                // last, is followed by a separator.
                if (line != 0) {
                    content += "\u03be";
                }
            }
            if (page == pageCount - 1 && i < desc.length) {
                while (i < desc.length) {
                    content += desc[i++];
                    if (i != desc.length - 1) {
                        content += "\u03be";
                    }
                }
            }
            texts[page].addText(content);
        }
    }

    /**
     * The title shows used/capacity, and the grid is resized to the capacity.
     */
    private void setBagCapacity(int i, int c) {
        bagCapacity = c;
        bagTitle.setText("T\u00fai \u0111\u1ed3\uff08" + i + "\uff0f" + c + "\uff09");
        bagGrid.setCapacity(c);
    }

    /**
     * Chooses which action menu to open for an item, from bagMode, the item's tier, type and slot,
     * and whether it came from equipGrid. The picked entry returns as code 4.
     */
    private void handleItemAction(Item item) {
        actionSource = focusedComponent;
        // Repair mode. Tier 1 items offer repair unless they are type 11, in which case no menu
        // opens. Tier 2 type 7 offers open and check, and everything else offers check.
        if (bagMode == 4) {
            switch (item.tier) {
                case 1:
                    if (item.type != 11L) {
                        UiManager.showDialog(this, GameStrings.repairActions);
                        return;
                    }
                    break;
                case 2:
                    switch (item.type) {
                        case 7:
                            UiManager.showDialog(this, GameStrings.openCheckActions);
                            return;
                        default:
                            UiManager.showDialog(this, GameStrings.checkAction);
                            return;
                    }
                default:
                    UiManager.showDialog(this, GameStrings.checkAction);
                    break;
            }
            return;
        }
        if (bagMode != 1 && bagMode != 2) {
            // Mode 3 offers sending for sale, except check only for equipped items and open and
            // check for tier 2 type 7.
            if (bagMode == 3) {
                switch (item.tier) {
                    case 2:
                        switch (item.type) {
                            case 7:
                                UiManager.showDialog(this, GameStrings.openCheckActions);
                                return;
                            default:
                                UiManager.showDialog(this, GameStrings.sendSellActions);
                                return;
                        }
                    default:
                        if (focusedComponent == equipGrid) {
                            UiManager.showDialog(this, GameStrings.checkAction);
                            return;
                        }
                        UiManager.showDialog(this, GameStrings.sendSellActions);
                        return;
                }
            }
            switch (item.tier) {
                case 1:
                    if (actionSource == equipGrid) {
                        if (item.type == 11L) {
                            if (item.slot == 1) {
                                UiManager.showDialog(this, GameStrings.cultivationEndActions);
                                return;
                            }
                            UiManager.showDialog(this, GameStrings.cultivationActions);
                            return;
                        }
                        UiManager.showDialog(this, GameStrings.itemMenuActions[0]);
                        return;
                    }
                    // A tier 1 bag item moves the highlight step toward 1. At step 1 with the flag
                    // set, the same menus open with dialog type 0.
                    hintStage = advanceState(hintStage, 1);
                    if (hintStage == 1 && GameScreen2.getInstance().isTargetSelectedFlag()) {
                        if (item.type == 11L) {
                            if (item.slot == 1) {
                                UiManager.showDialogWithType(this, GameStrings.equipCultivationEndActions, 0);
                                return;
                            }
                            UiManager.showDialogWithType(this, GameStrings.equipCultivationActions, 0);
                            return;
                        }
                        if (item.slot == 1) {
                            UiManager.showDialogWithType(this, GameStrings.itemMenuActions[2], 0);
                            return;
                        }
                        UiManager.showDialogWithType(this, GameStrings.itemMenuActions[1], 0);
                        return;
                    }
                    if (item.type == 11L) {
                        if (item.slot == 1) {
                            UiManager.showDialog(this, GameStrings.equipCultivationEndActions);
                            return;
                        }
                        UiManager.showDialog(this, GameStrings.equipCultivationActions);
                        return;
                    }
                    if (item.slot == 1) {
                        UiManager.showDialog(this, GameStrings.itemMenuActions[2]);
                        return;
                    }
                    UiManager.showDialog(this, GameStrings.itemMenuActions[1]);
                    return;
                case 2:
                    // Tier 2 menus by type: type 2 depends on slot 0 or 1 and shows nothing
                    // otherwise, the listed types share entry 5, type 7 uses entry 4, and all
                    // others use entry 3.
                    switch (item.type) {
                        case 2:
                            if (item.slot == 0) {
                                UiManager.showDialog(this, GameStrings.itemMenuActions[6]);
                                return;
                            }
                            if (item.slot == 1) {
                                UiManager.showDialog(this, GameStrings.itemMenuActions[7]);
                                return;
                            }
                            return;
                        case 3:
                        case 5:
                        case 8:
                        case 9:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 30:
                        case 34:
                        case 35:
                        case 37:
                        case 38:
                        case 40:
                        case 41:
                        case 42:
                        case 46:
                        case 47:
                        case 55:
                            UiManager.showDialog(this, GameStrings.itemMenuActions[5]);
                            return;
                        case 7:
                            UiManager.showDialog(this, GameStrings.itemMenuActions[4]);
                            return;
                        default:
                            UiManager.showDialog(this, GameStrings.itemMenuActions[3]);
                            return;
                    }
                case 3:
                    UiManager.showDialog(this, GameStrings.itemMenuActions[5]);
                    break;
                case 4:
                    UiManager.showDialog(this, GameStrings.itemMenuActions[5]);
                    return;
                default:
                    break;
            }
            return;
        }
        // Modes 1 and 2 offer adding. Mode 2 always uses the add-check set, and mode 1 offers
        // check only for equipped items.
        switch (item.tier) {
            case 2:
                switch (item.type) {
                    case 7:
                        if (bagMode == 2) {
                            UiManager.showDialog(this, GameStrings.openAddCheckActions);
                            return;
                        }
                        UiManager.showDialog(this, GameStrings.openCheckActions);
                        return;
                    default:
                        if (bagMode == 2) {
                            UiManager.showDialog(this, GameStrings.addCheckActions);
                            return;
                        }
                        UiManager.showDialog(this, GameStrings.addCheckActionsAlt);
                        return;
                }
            default:
                if (bagMode == 2) {
                    UiManager.showDialog(this, GameStrings.addCheckActions);
                    return;
                }
                if (actionSource == equipGrid) {
                    UiManager.showDialog(this, GameStrings.checkAction);
                    return;
                }
                UiManager.showDialog(this, GameStrings.addCheckActionsAlt);
                return;
        }
    }

    /**
     * Returns the selected item of whichever of the three grids is given, or null when it has no
     * selection. Quick slot lookup also passes the slot's count, 0 for an empty slot.
     */
    private Item getItemAt(UiComponent source) {
        Item item = null;
        if (source == bagGrid && bagGrid.hasSelection()) {
            item = itemStore.findBagItem(bagGrid.getSelectedId());
        } else if (source == equipGrid && equipGrid.hasSelection()) {
            item = itemStore.getEquipped(equipGrid.selectedIndex);
        } else if (source == quickSlotGrid && quickSlotGrid.hasSelection()) {
            item = itemStore.findQuickSlot(quickSlotGrid.getSelectedId(),
                    quickSlotGrid.slots[quickSlotGrid.selectedIndex] == null ? 0
                            : quickSlotGrid.slots[quickSlotGrid.selectedIndex].count);
        }
        return item;
    }

    private void handleItemAction2() {
        UiComponent current;
        Item item;
        // Opens a menu only when the top screen is not type 37 and the focused component is type 9
        // (an item grid other than the quick slots) with an item selected.
        if (!UiManager.getInstance().isTopScreenType37() && (current = focusedComponent).type == 9 && focusedComponent != quickSlotGrid
                && (item = getItemAt(focusedComponent)) != null) {
            handleItemAction(item);
        }
    }

    /**
     * Moves an item into mail (mode 1) or applies it (mode 2). The item's grade serves as its
     * count: grade 1 or less is moved at once, and a larger grade without a count asks for one, up
     * to the grade.
     */
    private void requestItemAmount(int count) {
        int amount = count;
        Item item = null;
        UiManager.getInstance();
        if (UiManager.findType38Screen() != null) {
            UiManager.getInstance();
            long itemId = ((BagScreen) UiManager.findType38Screen()).bagGrid.getSelectedId();
            item = itemStore.findBagItem(itemId);
        } else if (actionSource == this.bagGrid) {
            item = itemStore.getBagItem(bagGrid.selectedIndex);
        }
        if (item != null) {
            if (bagMode == 1) {
                // Mail mode refuses bound, locked, cultivating tier 1 type 11 and tier 2 type 2
                // slot 1 items, each with its own notice.
                if (item.bound) {
                    UiManager.getInstance().showTextInfo("v\u1eadt ph\u1ea9m \u0111\u00e3 g\u1eafn kh\u00f4ng th\u1ec3 th\u00eam.");
                    return;
                }
                if (item.locked) {
                    UiManager.getInstance().showTextInfo("v\u1eadt ph\u1ea9m \u0111\u00e3 kh\u00f3a  kh\u00f4ng th\u1ec3 th\u00eam.");
                    return;
                }
                if (item.tier == 1 && item.type == 11L && item.slot == 1) {
                    UiManager.getInstance().showTextInfo("Ph\u00e1p b\u1ea3o \u0111ang tu luy\u1ec7n kh\u00f4ng th\u1ec3 th\u00eam.");
                    return;
                }
                if (item.tier == 2 && item.type == 2 && item.slot == 1) {
                    UiManager.getInstance().showTextInfo("T\u00fai c\u00e0n kh\u00f4n c\u00f3 PET kh\u00f4ng th\u1ec3 th\u00eam.");
                    return;
                }
            }
            if (item.grade <= 1) {
                amount = item.grade;
            } else if (amount <= 0) {
                if (bagMode == 2) {
                    applyItem(item);
                    return;
                }
                UiManager.getInstance();
                // Number entry is given code -1, so its result does not come back through the code
                // 8 branch.
                UiManager.showNumberedScreen(this, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng v\u1eadt ph\u1ea9m Th\u00eam", item.grade,
                        item.grade, -1);
            }
        }
        if (amount > 0) {
            if (bagMode == 1) {
                ((MailScreen) UiManager.getInstance().popScreen()).placeItem(new Item(item), (byte) amount);
                return;
            }
            if (bagMode == 2) {
                applyItem(item);
            }
        }
    }

    /**
     * Reads the pets carried (id, then name) into a new petIdList with an extra last slot for
     * lastPetId. A count of 0 or less closes the panels and shows a notice instead.
     */
    private void handlePetList(Packet p) {
        ObjectList names = new ObjectList();
        byte count;
        if ((count = p.readByte()) <= 0) {
            hidePanels();
            UiManager.getInstance().showTextInfo("B\u1ea1n kh\u00f4ng mang theo PET!");
            return;
        }
        petIdList = new long[count + 1];
        for (int i = 0; i < count; i++) {
            long petId = p.readLong();
            names.add(p.readString());
            petIdList[i] = petId;
        }
        UiManager.getInstance();
        if (UiManager.findType38Screen() != null) {
            UiManager.getInstance();
            BagScreen bagScreen = (BagScreen) UiManager.findType38Screen();
            GraphicsUtil.printLog("pps::" + bagScreen);
            petIdList[petIdList.length - 1] = lastPetId;
            closeSubScreen();
        } else {
            petIdList[petIdList.length - 1] = lastPetId;
        }
        fillChoiceList(names);
    }

    /**
     * Rebuilds the bag tab. It sets the area, bars and labels, selects tab 3, then fills the bag,
     * equipment and quick slot grids from itemStore. Mode 3 sets every arrow key of the bag grid
     * to -1.
     */
    public final void reloadBag() {
        areaX = inventoryBounds.posX;
        areaY = inventoryBounds.posY;
        areaWidth = inventoryBounds.width;
        areaHeight = inventoryBounds.height;

        hpBar.setFlag(0x100000, true);
        hpBar.setTotal(Globals.player.maxHp);
        hpBar.setProgress(Globals.player.hp);
        mpBar.setFlag(0x100000, true);
        mpBar.setTotal(Globals.player.maxMp);
        mpBar.setProgress(Globals.player.mp);
        moneyLabels[0].setText("" + Globals.player.lastTileX);
        moneyLabels[1].setText("" + Globals.player.speed);

        switch (bagMode) {
            case 3:
                bagGrid.leftKey = -1;
                bagGrid.rightKey = -1;
                bagGrid.upKey = -1;
                bagGrid.downKey = -1;
                break;
            default:
                break;
        }
        dialog = GameScreen2.createItem(Globals.player.classId, Globals.player.faceType, Globals.player.hairType,
                Globals.player.bodyType, Globals.player.clothesType, (short) 7);
        tabFlags[0] = false;
        setFocus(bagGrid);
        showTab(3);
        UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(3);

        // Cleared first, so a highlight exists only if this pass finds the special item.
        hintIndex = -1;

        bagGrid.clearItems();
        int items = itemStore.getBagCount();
        setBagCapacity(items, itemStore.getCapacity());
        for (int i = 0; i < itemStore.getCapacity(); i++) {
            Item item;
            // Only the first getBagCount cells hold items, and the rest up to capacity stay empty.
            if (i < items && (item = itemStore.getBagItem(i)) != null) {
                MarkupText msg = MarkupText.create(item.name, 180, true);
                // Each highlight needs the flag, a matching selected action (2 or 7) and an item
                // name containing the given text. It sets the highlight step to 0 and selects that
                // cell, once per instance.
                if (!hintShownA && GameScreen2.getInstance().isTargetSelectedFlag() && GameScreen2.getInstance().selectedAction == 2
                        && item.name.indexOf("Binh kh\u00ed c\u0169 k\u0129\uff0cc\u00e1n c\u1ee7a binh kh\u00ed c\u00f3 h\u00ecnh n\u1ed9 th\u00fa v\u00e0 hoa v\u0103n k\u1ef3 d\u1ecb")
                        != -1) {
                    hintStage = 0;
                    hintIndex = i;
                    bagGrid.setSelectedIndex(i);
                    hintShownA = true;
                } else if (!hintShownB && GameScreen2.getInstance().isTargetSelectedFlag()
                        && GameScreen2.getInstance().selectedAction == 7
                        && item.name.indexOf("Sau khi s\u1eed d\u1ee5ng c\u00f3 th\u1ec3 t\u0103ng sinh m\u1ea1ng 80 \u0111i\u1ec3m")
                        != -1) {
                    hintStage = 0;
                    hintIndex = i;
                    bagGrid.setSelectedIndex(i);
                    hintShownB = true;
                }
                bagGrid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), msg);
            }
        }

        equipGrid.clearItems();
        int equipped = itemStore.getEquippedCount();
        for (int i = 0; i < equipped; i++) {
            Item item;
            if ((item = itemStore.getEquipped(i)) == null) {
                // An empty equipment slot shows its slot name with id 0 and value -1.
                MarkupText msg = MarkupText.create(GameStrings.equipmentSlots[i], 180, true);
                equipGrid.setItem(i, 0L, -1, 0, 0, msg);
            } else {
                MarkupText msg = MarkupText.create(item.name, 180, true);
                equipGrid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), msg);
            }
        }

        quickSlotGrid.clearItems();
        int slotCount = itemStore.getQuickSlotCount();
        for (int i = 0; i < slotCount; i++) {
            Item item;
            if ((item = itemStore.getQuickSlot(i)) != null) {
                MarkupText msg = MarkupText.create(item.name, 180, true);
                quickSlotGrid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), msg);
            }
        }
    }

    /**
     * Opens the choice list under a titled frame and records which request a confirm sends.
     */
    private void showMessage(final String str, final int subject) {
        messageKind = subject;
        setComponentVisible(scrollList, true);
        showComponent(tooltip);
        setFocus(scrollList); // the keys go to the list
        tooltip.text = str;
        // Frame height is twice the gap between the two tops plus the list height, so the list has
        // equal margins. With the frame at 100 and a list at 120 that is 80 high, the frame
        // becomes 120 high.
        tooltip.height = ((scrollList.posY - tooltip.posY) << 1) + scrollList.height;
        tooltip.alignment = 17;
    }

    /**
     * Hides the choice list and its frame, and returns focus to the bag grid.
     */
    private void hidePanels() {
        hideComponent(scrollList);
        hideComponent(tooltip);
        focusComponent(bagGrid.index);
    }

    /**
     * Builds the choice list and petIdList for a move or use. Every listed item name must contain
     * the separator, since the row shows only the text before it.
     */
    private boolean loadPetChoices(long targetId) {
        boolean exists = false;
        petIdList = null;
        scrollList.clearItems();

        UiManager.getInstance();
        // Sub-bag case: a header row, then the items filtered by the sub-bag's selected id.
        // petIdList has one more slot at the front (0, for the header) and the target at the end.
        // This branch returns false.
        if (UiManager.findType38Screen() != null) {
            scrollList.appendStyledItem(MarkupText.colorTag(3) + "T\u00fai \u0111\u1ed3\uff08"
                    + itemStore.getBagCount() + "/"
                    + bagCapacity + ")");
            ObjectList items = itemStore.filterBagItems(bagGrid.getSelectedId());

            petIdList = new long[items.size + 2];
            petIdList[0] = 0L;
            int i = 0;
            while (i < items.size) {
                final Item item = (Item) items.get(i);
                final String str = MarkupText.refTag("" + item.value)
                        + item.name.substring(0, item.name.indexOf("\u03be"));
                scrollList.appendStyledItem(str);
                petIdList[i + 1] = item.itemId;
                i++;
            }
            petIdList[petIdList.length - 1] = targetId;
            return exists;
        }
        // Bag case: no header, so row i is petIdList[i] and the target takes the last slot. It
        // returns true only when at least one item was listed.
        if (actionSource == bagGrid) {
            final ObjectList items = itemStore.filterBagItems(0L);

            petIdList = new long[items.size + 1];
            int i = 0;
            while (i < items.size) {
                final Item item = (Item) items.get(i);
                final String str = MarkupText.refTag("" + item.value)
                        + item.name.substring(0, item.name.indexOf("\u03be"));
                scrollList.appendStyledItem(str);
                petIdList[i] = item.itemId;
                exists = true;
                i++;
            }
            petIdList[petIdList.length - 1] = targetId;
            return exists;
        }
        return exists;
    }

    private void fillChoiceList(ObjectList names) {
        scrollList.clearItems();
        int count = names.size;
        for (int i = 0; i < count; i++) {
            String name = (String) names.get(i);
            scrollList.appendStyledItem(name);
        }
    }

    /**
     * Reads packet 10300 into the two skill trees. It expects exactly two trees of at most 12
     * skills each, since both the lists and the per-tree arrays are sized that way.
     */
    private void handleSkillTree(Packet p) {
        if (skillLists != null) {
            skillLists = null;
        }
        skillLists = new ObjectList[2];
        skillLists[0] = new ObjectList();
        skillLists[1] = new ObjectList();
        skillPoints = new short[2];
        remainingPoints = p.readShort();
        skillPoints[0] = p.readShort();
        skillPoints[1] = p.readShort();
        byte treeCount = p.readByte();
        short[][] icons = new short[treeCount][12];
        byte[][] levels = new byte[treeCount][12];
        byte[][] maxLevels = new byte[treeCount][12];
        boolean[][] learnable = new boolean[treeCount][12];
        int[][] ids = new int[treeCount][12];
        String[][] texts = new String[treeCount][12];
        String[] names = new String[treeCount];
        for (int i = 0; i < treeCount; i++) {
            names[i] = p.readString();
            byte skillCount = p.readByte();
            skillLists[i].clear();
            for (int j = 0; j < skillCount; j++) {
                icons[i][j] = p.readShort();
                levels[i][j] = p.readByte();
                maxLevels[i][j] = p.readByte();
                learnable[i][j] = p.readBoolean();
                ids[i][j] = p.readInt();
                texts[i][j] = p.readString();
                // Each entry carries the text, its tree's points, the remaining points, level, max
                // level, learnable flag, skill id and icon.
                PetInfo entry = new PetInfo(texts[i][j], skillPoints[i], remainingPoints, levels[i][j], maxLevels[i][j],
                        learnable[i][j], ids[i][j], icons[i][j]);
                skillLists[i].add(entry);
            }
        }
        skillTreeNames = names;
        showTab(4);
        UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex(4);
        dialog = null;
        leftTitle.setText(skillTreeNames[0]);
        rightTitle.setText(skillTreeNames[1]);
        String info = MarkupText.colorTag(15) + skillTreeNames[0] + "\u0110i\u1ec3m s\u1ed1: " + skillPoints[0] + "   "
                + skillTreeNames[1] + "\u0110i\u1ec3m s\u1ed1: " + skillPoints[1] + MarkupText.colorTag(15)
                + "  \u0110i\u1ec3m s\u1ed1 c\u00f2n l\u1ea1i:" + MarkupText.colorTag(3) + " " + remainingPoints
                + "  |01(M\u1ed7i l\u1ea7n t\u0103ng 3 lv s\u1ebd \u0111\u01b0\u1ee3c 1 \u0111i\u1ec3m Thi\u00ean Ph\u00fa)";
        talentInfo.reset();
        talentInfo.addText(info);
        fillSkillGrid(0);
        fillSkillGrid(1);
        // The first time with the flag set, shows the learn hint and moves the skill step from -1
        // to 0.
        if (GameScreen2.getInstance().isTargetSelectedFlag() && skillStage == -1) {
            UiManager.getInstance().showTextWithCallback("Click icon c\u1ee7a k\u1ef9 n\u0103ng c\u00f3 th\u1ec3 h\u1ecdc k\u1ef9 n\u0103ng m\u1edbi.M\u1ed7i l\u1ea7n h\u1ecdc k\u1ef9 n\u0103ng \u0111\u00f2i h\u1ecfi m\u1ea5t m\u1ed9t diderm Thi\u00ean Ph\u00fa",
                    this);
            skillStage = 0;
        }
        // Focus moves into the left tree only when the tab menu still holds it.
        if (focusedComponent == UiManager.getInstance().getCurrentScreen().menu) {
            setFocus(leftGrid);
        }
    }

    private void fillSkillGrid(int tree) {
        for (int i = 0; i < skillLists[tree].size; i++) {
            PetInfo entry = (PetInfo) skillLists[tree].get(i);
            MarkupText msg = MarkupText.create(entry.label, 180, true);
            if (tree == 0) {
                leftGrid.addSkill(i, entry.exp, entry.stars, entry.kind, 0, msg, entry.locked, entry.kind > 0, entry.slot);
            } else {
                rightGrid.addSkill(i, entry.exp, entry.stars, entry.kind, 0, msg, entry.locked, entry.kind > 0, entry.slot);
            }
        }
    }

    /**
     * A skill that is not locked offers check only. A locked skill offers learn actions, and with
     * the flag set the skill step moves toward 2 and the menu opens with type 0.
     */
    private void showSkillMenu() {
        int gridIndex = focusedComponent == leftGrid ? 0 : 1;
        int selectedId = focusedComponent == leftGrid ? leftGrid.selectedIndex : rightGrid.selectedIndex;
        PetInfo entry = (PetInfo) skillLists[gridIndex].get(selectedId);
        String[] options;
        if (!entry.locked) {
            options = GameStrings.checkAction;
        } else {
            options = GameStrings.learnActions;
            if (GameScreen2.getInstance().isTargetSelectedFlag()) {
                skillStage = advanceState(skillStage, 2);
                UiManager.showDialogWithType(this, options, 0);
                return;
            }
        }
        UiManager.showDialog(this, options);
    }

    /**
     * Each state is a separator-split string. Its row is as high as the font height times its line
     * count, 30 pixels narrower than the list. Focus goes to id 83049, which is skillSlots.
     */
    private void showStates(Packet p) {
        byte length = p.readByte();
        String[][] labels = new String[length][];
        for (int i = 0; i < length; i++) {
            labels[i] = WidgetPainter.splitString(p.readString(), "\u03be");
        }
        final String[][] labels2 = labels;
        dialog = null;
        int itemCount = labels2.length;
        menuCanvas.setItems(GameStrings.statusTimeLabels);
        menuCanvas.reset();
        final TextLineList[] items = new TextLineList[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = new TextLineList(skillSlots.width - 30, UiConstants.fontHeight * labels2[i].length, 0, -1);
            items[i].setLines(labels2[i]);
        }
        skillSlots.clearItems();
        for (int i = 0; i < items.length; i++) {
            skillSlots.addItem(items[i]);
        }
        focusComponent(83049);
        skillSlots.setLocation(skillSlots.posX, skillSlots.posY, -1, -1);
    }

    /**
     * Each title carries id, name, an in-use flag that appends a coloured marker, and a
     * description. The list is refilled only when at least one title arrives.
     */
    private void showTitles(Packet p) {
        byte count = p.readByte();
        final String[] que = new String[count];
        titleTexts = new String[count];
        titleIds = new short[count];
        for (int i = 0; i < count; i++) {
            titleIds[i] = p.readShort();
            que[i] = p.readString();
            que[i] = que[i] + (p.readBoolean() ? MarkupText.colorTag(6) + "(\u0110ang s\u1eed d\u1ee5ng)" : "");
            titleTexts[i] = p.readString();
        }
        dialog = null;
        skillInfo.reset();
        if (que.length > 0) {
            learnList.clearItems();
            learnList.appendTexts(que);
            showTitleText();
        }
        setFocus(learnList);
    }

    private void showTitleText() {
        skillInfo.reset();
        if (titleTexts != null && titleTexts.length > 0) {
            // Shows the description of the selected title, wrapped to the box width.
            final String content = titleTexts[learnList.getSelectedIndex()];
            final MarkupText msgs = MarkupText.create(content, skillInfo.width, false);
            skillInfo.addItem(msgs);
        }
    }

    /**
     * Packet 10461 carries the id of the title selected in learnList.
     */
    private void useTitle() {
        if (titleIds != null && titleIds.length > 0) {
            short id = titleIds[learnList.getSelectedIndex()];
            Packet p = new Packet(10461);
            p.writeShort(id);
            PacketSender.send(p);
            UiManager.getInstance().setValue((String) null, 10461);
        }
    }

    private void openProductionRow() {
        if (focusedComponent == skillMenu) {
            if (skillMenu.getItemAt(0) != null) {
                // With the skill list focused, asks for the first recipe page of the selected
                // skill.
                requestSkillPage((byte) 1);
                return;
            }
        } else if (focusedComponent == learnMenu && learnMenu.getItemAt(0) != null) {
            int selectedIndex = learnMenu.getSelectedIndex();
            // Recipe id is the first field of the selected recipe entry.
            short skillId = Short.parseShort(((String[]) learnSkills.get(selectedIndex))[0]);
            Packet p = new Packet(10422);
            p.writeShort(skillId);
            PacketSender.send(p);
            UiManager.getInstance().setValue((String) null, 10422);
            BaseScreen screen = AnnouncementScreen.getInstance();
            screen.parent = this; // kept under the recipe window: its back key (popScreen) returns here
        }
    }

    /**
     * Replaces a list's rows with one fixed 52-pixel row per entry, built from its separator-split
     * description.
     */
    private static void fillList(ListBox list, ObjectList skills) {
        TextLineList[] items = new TextLineList[skills.size];
        for (int i = 0; i < skills.size; i++) {
            items[i] = new TextLineList(list.width - 20, 52, 0, -1);
            String[] desc = GraphicsUtil.split(((String[]) skills.get(i))[1], "\u03be");
            items[i].setLines(desc);
        }
        list.clearItems();
        for (int i = 0; i < items.length; i++) {
            list.addItem(items[i]);
        }
    }

    private void showRecipePage(Packet p) {
        learnSkills.clear();
        // pageNo arrives one-based and is stored zero-based, so a received 1 shows as "1/3Trang"
        // when there are 3 pages.
        pageTotal = p.readByte();
        pageNo = p.readByte();
        pageNo--;
        byte count = p.readByte();
        for (int i = 0; i < count; i++) {
            short skillId = p.readShort();
            String skillDesc = p.readString();
            learnSkills.add(new String[]{"" + skillId, skillDesc});
        }
        // The level text is the part between the first "@" and the first separator of the selected
        // skill's description. For "abc@12", separator, "def" it is "12". Without both marks the
        // whole string is used.
        String[] selectedSkill = (String[]) ownedSkills.get(skillMenu.getSelectedIndex());
        TextLabel label = skillLevelLabel;
        String levelStr = selectedSkill[1];
        int begin = levelStr.indexOf("@");
        int end = levelStr.indexOf("\u03be");
        if (begin != -1 && end != -1) {
            levelStr = levelStr.substring(begin + 1, end);
        }
        label.setText(levelStr);
        fillList(learnMenu, learnSkills);
        setFocus(learnMenu);
        setPageText(pageLabel, pageNo, pageTotal);
        // Keeps the skill list drawn focused while keys go to the recipe list.
        skillMenu.setFocused(true);
    }

    private static void setPageText(TextLabel label, int pageNo, int pageTotal) {
        label.setText(pageNo + 1 + "/" + pageTotal + "Trang");
    }

    /**
     * Fills the non-selectable production skill list from packet 10420 and requests the recipes of
     * the selected skill.
     */
    private void showProductionSkills(Packet p) {
        learnSkills.clear();
        ownedSkills.clear();
        byte count = p.readByte();
        for (int i = 0; i < count; i++) {
            byte rank = p.readByte();
            String skillDesc = p.readString();
            ownedSkills.add(new String[]{"" + rank, skillDesc});
        }
        dialog = null;
        skillTitle.setText("S\u1ea3n sinh k\u1ef9 n\u0103ng");
        skillMenu.setSelectable(false);
        fillList(skillMenu, ownedSkills);
        setFocus(skillMenu);
        requestSkillPage((byte) 1);
    }

    private void requestSkillPage(byte page) {
        // Asks for page 1 of recipes for the selected skill rank, only when any owned skill
        // exists.
        if (ownedSkills.size > 0) {
            PacketSender.sendByteSelection(getSelectedRank(), (byte) 1);
        }
    }

    private byte getSelectedRank() {
        int index = skillMenu.getSelectedIndex();
        String[] s = (String[]) ownedSkills.get(index);
        return Byte.parseByte(s[0]);
    }

    private void showPlots() {
        dialog = null;
        tabOneLabel.setText("Gia vi\u00ean");
        tabTwoLabel.setText("Chi ti\u1ebft");
        plotList.clearItems();
        for (int i = 0; i < plots.size; i++) {
            String[] str = (String[]) plots.get(i);
            plotList.appendText(str[0]);
        }
        refreshPlotInfo(0);
        setPageText(plotPageLabel, pageNo, pageTotal);
        setFocus(plotList);
    }

    /**
     * Stores each plot as {list text, detail, second detail, id} and turns the one-based page into
     * zero-based, never below 0.
     */
    private void readPlots(Packet p) {
        plots.clear();
        pageTotal = p.readByte();
        pageNo = p.readByte();
        pageNo--;
        if (pageNo < 0) {
            pageNo = 0;
        }
        byte count = p.readByte();
        for (int i = 0; i < count; i++) {
            long petId = p.readLong();
            String petEnt = p.readString();
            String pet = p.readString();
            String color = p.readString();
            plots.add(new String[]{petEnt, pet, color, "" + petId});
        }
        showPlots();
    }

    private void readGardenItems(Packet p) {
        itemStore.clearItems();
        p.readLong();
        // The count byte is read unsigned, so a byte of -56 counts as 200 items.
        short count = (short) ((short) p.readByte() & 0xff);
        for (int i = 0; i < count; i++) {
            long itemId = p.readLong();
            short iconId = p.readShort();
            byte amount = p.readByte();
            String name = p.readString();
            // Garden items are built with only id, icon, amount and name. The other fields are
            // zero or false.
            Item it = new Item(itemId, (byte) 0, iconId, amount, name, (byte) 0, (byte) 0, (byte) 0, false, false);
            itemStore.addBagItem(it);
        }
    }

    /**
     * Returns the id of the selected plot, or 0 when no plots are loaded.
     */
    private long getSelectedValue() {
        long ret = 0L;
        if (plots.size > 0) {
            String[] item = (String[]) plots.get(plotList.getSelectedIndex());
            ret = Long.parseLong(item[3]);
        }
        return ret;
    }

    /**
     * Remembers the focused component before opening the territory menu, whose pick returns as
     * code 4.
     */
    private void showTerritoryActions() {
        actionSource = focusedComponent;
        UiManager.showDialog(this, GameStrings.territoryActions);
    }

    /**
     * Shows the two detail texts of the plot at index, with the second labelled by
     * statusTimeLabels[1].
     */
    private void refreshPlotInfo(int index) {
        plotInfo.reset();
        if (plots.size > 0) {
            String[] pet = (String[]) plots.get(index);
            String str = "Sinh s\u1ea3n s\u1ed1 th\u1ee9 t\u1ef1\uff1a\u03be\u03be" +
                    pet[1] + "\u03be" +
                    "\u03be" + GameStrings.statusTimeLabels[1] + ":" + "\u03be" +
                    "\u03be" + pet[2];
            plotInfo.addText(str);
        }
    }

    /**
     * Passes only the non-null bag items to the scroll screen.
     */
    private void showGardenItems() {
        final ObjectList items = new ObjectList();
        for (int i = 0; i < itemStore.getBagCount(); i++) {
            Item item = itemStore.getBagItem(i);
            if (item != null) {
                items.add(item);
            }
        }
        UiManager.getInstance().showScrollScreen(this, -1, items);
    }

    /**
     * Asks for the current plot page, one-based, only when plots are loaded.
     */
    private void requestPlotPage() {
        if (plots.size > 0) {
            byte page = (byte) (pageNo + 1);
            Packet p = new Packet(10500);
            p.writeByte(page);
            PacketSender.send(p);
            UiManager.getInstance().setValue((String) null, 10500);
        }
    }

    /**
     * Category focused: requests page 0 of that category. Feat list focused: sends the selected
     * feat id from featIds, which showFeats fills.
     */
    private void openAchievementRow() {
        if (focusedComponent == categoryMenu) {
            PacketSender.sendByteToggle((byte) categoryMenu.getSelectedIndex(), (byte) 0);
            return;
        }
        if (focusedComponent == featList && featIds.length > 0) {
            PacketSender.sendShort(featIds[featList.getSelectedIndex()]);
        }
    }

    /**
     * Shows the total and completed achievement points in the message box. Each category row reads
     * as done/max, with the category names as sub-labels. It then requests page 0 of the selected
     * category.
     */
    private void showAchievementCategories(Packet p) {
        int total = p.readInt();
        int totalMax = p.readInt();
        short done = p.readShort();
        short doneMax = p.readShort();
        byte len = p.readByte();
        String[] labels = new String[len];
        for (int i = 0; i < len; i++) {
            labels[i] = p.readShort() + "/" + p.readShort();
        }
        final String[] tips = {"(!)1T\u1ed5ng \u0111i\u1ec3m th\u00e0nh t\u1ef1u" + total + "/" + totalMax,
                "(!)1 ho\u00e0n th\u00e0nh \u0111i\u1ec3m " + done + "/" + doneMax};
        messageBox.setSize(messageBox.width, 30);
        messageBox.setSegments(tips, null);
        categoryMenu.clearItems();
        categoryMenu.appendTexts(labels);
        categoryMenu.setSubLabels(tabNames);
        dialog = null;
        setFocus(categoryMenu);
        PacketSender.sendByteToggle((byte) categoryMenu.getSelectedIndex(), (byte) 0);
    }

    /**
     * pageNo is stored as received, and pageTotal is raised to at least 1 so the label never shows
     * "/0". The header pairs the category name with two counts read as a/b.
     */
    private void showFeats(Packet p) {
        pageNo = p.readByte();
        pageTotal = p.readByte();
        if (pageTotal <= 0) {
            pageTotal = 1;
        }
        setPageText(levelLabel, pageNo, pageTotal);
        infoLabel2.setText(tabNames[categoryMenu.getSelectedIndex()] + "    " + p.readShort() + "/" + p.readShort());

        byte count = p.readByte();
        String[][] labels = new String[count][];
        featIds = new short[count];
        for (int i = 0; i < count; i++) {
            featIds[i] = p.readShort();
            labels[i] = WidgetPainter.splitString(p.readString(), "\u03be");
        }
        final TextLineList[] items = new TextLineList[count];
        for (int i = 0; i < count; i++) {
            items[i] = new TextLineList(featList.width - 30, UiConstants.fontHeight * labels[i].length, 0, -1);
            items[i].setLines(labels[i]);
        }
        featList.clearItems();
        for (int i = 0; i < items.length; i++) {
            featList.addItem(items[i]);
        }
        // Each feat row is as high as its line count times the font height. Focus goes to the feat
        // list while the category list stays drawn focused.
        featList.setLocation(featList.posX, featList.posY, -1, -1);
        setFocus(featList);
        categoryMenu.setFocused(true);
    }
}
