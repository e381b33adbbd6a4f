/*
 * Runs a turn-based battle between two sides of eight slots each. Units come from server packets;
 * the player's character and then its pet each pick one action from an eight-button menu; both
 * picks go out in one packet; and the server's resolved turn is played back. onBattleStart fills
 * units, and layoutBattlefield starts a 30-second countdown. selectCell, cancelAction and setPhase
 * move phase and currentSide until setPhase passes side 1 and sendBattleAction fires. onBattleInit
 * queues the results, which advanceTurn and processActionQueue feed to the actors one by one.
 * handleInput also drives timers, animations, auto battle and checkBattleEnd, and the static
 * queued* arrays let auto battle repeat the last picks.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Kept as one shared instance: getInstance builds it lazily and dispose drops it. The next
 * getInstance call therefore starts with fresh units and queues, while the static auto-battle
 * fields keep their values.
 */
public final class BattleScreen extends BaseScreen {
    private static final int ID_BOARD = 21006;
    /**
     * The eight action buttons use the consecutive ids ID_FIRST..ID_FIRST+7 (21007..21014), so an
     * id minus ID_FIRST is the button's index; onCommand and getSelectedSlotIndex rely on the same
     * literal range.
     */
    private static final int ID_FIRST = 21007;
    private static final int ID_MSG = 21015;
    private static final int ID_EXIT = 21016;

    /**
     * Units per side. Slots 0-3 form the front column and slot n+4 stands behind slot n; the
     * player's pet is looked up at playerSlot + 4.
     */
    private static final int SLOT_COUNT = 8;
    /**
     * Row indexes into units and markedSlots: row 0 holds the player's side and row 1 the opposing
     * side.
     */
    private static final byte SIDE_ALLY = 0;
    private static final byte SIDE_ENEMY = 1;

    /**
     * actionState is changed only through advanceState calls. paint combines it with battleMode
     * and targetIndex to decide where to draw a focus ring while GameScreen2's target-selected
     * flag is set.
     */
    private int actionState = 0;
    private int targetIndex = 0;
    private int battleMode = 0;
    private BattleBoard board;
    private ScrollableTextList messageBox;
    private TextButton[] slots = new TextButton[8];
    private TextButton exitButton;
    private static BattleScreen instance;
    /**
     * Badge image names for the menu buttons. Row 0 is used when currentSide is 0 and fills all
     * eight buttons. Row 1 is used when currentSide is 1 and fills five, so on that menu buttons
     * 21010 and 21011 carry warMenu_4 and warMenu_6 while 21012-21014 are hidden.
     */
    private String[][] menuLabels = {
            {
                    "warMenu_0",
                    "warMenu_1",
                    "warMenu_2",
                    "warMenu_3",
                    "warMenu_4",
                    "warMenu_5",
                    "warMenu_6",
                    "warMenu_7"
            },
            {
                    "warMenu_0",
                    "warMenu_1",
                    "warMenu_2",
                    "warMenu_4",
                    "warMenu_6"
            }
    };
    /**
     * Whose action is being picked: 0 for the player's character, 1 for its pet. The action arrays
     * are indexed by it, and setPhase treats a value above 1 as both picks being made.
     */
    private byte currentSide = 0;
    /**
     * Two visiting orders of the eight slots, used by findTarget for key navigation; row 0 serves
     * keys 13 and 14, and row 1 serves every other key.
     */
    private byte[][] ringOrder = {
            {3, 1, 0, 2, 7, 5, 4, 6},
            {3, 7, 1, 5, 0, 4, 2, 6}
    };
    /**
     * units[side][slot], null for an empty slot; rows follow SIDE_ALLY/SIDE_ENEMY and slots follow
     * the SLOT_COUNT layout.
     */
    public BattleActor[][] units;
    /**
     * A value of 1 draws an OK marker above that unit. onUnitUnlocked sets it for a front slot and
     * the slot behind it, and advanceTurn clears every entry.
     */
    private byte[][] markedSlots = new byte[2][8];
    private GameCanvas displayable;
    /**
     * Slot under the target cursor in the targeting phases; paint draws the bobbing turn icon
     * above it whenever it is not negative.
     */
    private byte selectedSlot;
    /**
     * Set by advanceTurn and cleared once processActionQueue has drained both queues. While it is
     * set, handleInput skips checkBattleEnd and ignores menu input, and paint hides HP bars,
     * titles and the countdown.
     */
    private boolean paused;
    /**
     * Input mode. 0 is the action menu, 2 picks an enemy for a plain attack, 3/4 pick an
     * enemy/ally for a skill and 5/6 the same for an item. 12 is the skill list, 13 the item list,
     * 21 picks an enemy for action type 6, 22 is the pet list, 23 the join-mode dialog, and -1
     * follows a send or a reset.
     */
    private byte phase;
    /**
     * Static, so auto battle stays on across BattleScreen instances; while it is set, handleInput
     * replays picks through autoPlayTurn instead of reading the menu.
     */
    public static boolean autoBattle;
    /**
     * Auto turns left before auto battle switches itself off; startAutoBattle sets it to 25 and
     * autoPlayTurn counts it down unless GameScreen2.machineInUse is set.
     */
    private static int autoTurnsLeft = 25;
    /**
     * Seconds left to pick. layoutBattlefield and processActionQueue set it to 30, and
     * sendBattleAction sets it to 0. Menu input is accepted only while it is above 0, and the tick
     * that takes it from 1 to 0 starts auto battle.
     */
    private int countdown;
    /**
     * Round number read in onBattleStart and raised by one each time processActionQueue finishes a
     * turn; paint shows it, and round 2 triggers the guidance focus.
     */
    private short round;
    /**
     * turnTimer paces the countdown. battleTimer runs from sendBattleAction until the next turn
     * starts, and handleInput leaves the battle once it passes 120000 ms. A reset timer (isReset)
     * is ignored by both checks.
     */
    private Stopwatch turnTimer = new Stopwatch();
    private Stopwatch battleTimer = new Stopwatch();
    /**
     * Read in onBattleInit. When true, the packet also carries the player's HP/MP, and
     * checkBattleEnd acts on battleResult once the turn has played out.
     */
    private boolean inBattle;
    /**
     * Outcome read in onBattleInit and checked in checkBattleEnd: 1 and 0 take the two closing
     * paths with messages, and 2 moves the player to its target position. loadBattleState and
     * resetBattleState set it to -1.
     */
    private byte battleResult;
    /**
     * Percentage of maxMp the character needs before button 21010 opens enemy picking; the start
     * packet overrides the default of 5.
     */
    private byte mpThreshold = 5;
    /**
     * Long id of the pet chosen in phase 22, written into the send packet for action type 7.
     */
    private long pendingSkillId;
    /**
     * readyFlag comes from the start packet and setupDone from loadBattleState. When both are
     * true, handleInput clears them and starts the queued setup action through advanceTurn.
     * readyFlag also makes layoutBattlefield skip the countdown and the menu.
     */
    private boolean readyFlag = false;
    private byte unitLevel;
    private short unitValue;
    private byte playerSide;
    private byte sourceSide;
    private boolean setupDone = false;
    /**
     * Copies of the action currently handed to an actor: acting side and slot, target side and
     * target slots. They are public for other classes to read.
     */
    public byte pendingSide;
    public byte pendingSlot;
    public byte pendingAction;
    public byte[] pendingArgs;
    /**
     * Destination used by applyReward: a rewardId above 0 changes map with these three values,
     * otherwise startGame runs.
     */
    private short rewardId;
    private byte rewardCount;
    private byte rewardType;
    /**
     * Id of the component that selectCell last saw. A call for a different id only records it (and
     * steps from a targeting phase back to its list), so a pointer tap first focuses a button and
     * a second tap on it acts.
     */
    private int lastFocusId;
    /**
     * Public values set elsewhere for the victory path: resultText is appended to the victory
     * message, and a positive bonusAmount is written to the player's power.
     */
    public String resultText;
    public int bonusAmount;
    /**
     * Stops sendBattleAction and autoPlayTurn from sending twice in one turn; processActionQueue
     * and layoutBattlefield clear it.
     */
    private boolean sending;
    /**
     * Set by endAutoBattle so the next accepted input rebuilds the menu through setPhase, since
     * auto battle had hidden it.
     */
    private boolean needsReselect = false;
    /**
     * True between sending the picks and the next turn starting; paint shows a waiting text, and
     * handleInput drops menu input.
     */
    private boolean waiting;
    /**
     * Per-side picks indexed by currentSide (0 character, 1 pet): action type, skill id for type
     * 2, item id for type 3, the side byte from getSideOfUnit, and a 0-based target slot.
     */
    private byte[] actionTypes = new byte[2];
    private short[] actionIds = new short[2];
    private long[] actionItemIds = new long[2];
    private byte[] actionArgs = new byte[2];
    private byte[] actionTargets = new byte[2];
    /**
     * Screen positions. Layout uses entries 0-3 and adds a 50 px column offset for slots 4-7,
     * moving the player's side left and the other side right; summons index all eight entries
     * directly.
     */
    private static int[][] playerSlotPos = null;
    private static int[][] enemySlotPos = null;
    /**
     * actionQueue holds per-action playback in arrival order, and pendingActions holds
     * HP/MP/status changes applied after the queue drains. effectList holds units summoned by
     * action type 7, and itemList holds the current item menu.
     */
    private ObjectList actionQueue = new ObjectList();
    private ObjectList pendingActions = new ObjectList();
    public ObjectList effectList = new ObjectList();
    private ObjectList itemList = new ObjectList();

    /**
     * Group tags for the two item groups in a 10080 packet; the array's length fixes how many
     * groups are read.
     */
    private static byte[] teamTypes = {2, 3};
    /**
     * Last sent picks per side, kept static so they survive instance changes. autoPlayTurn replays
     * them, and -1 in queuedType[0] means nothing has been sent yet.
     */
    private static byte[] queuedType = {-1, -1};
    private static short[] queuedParam = {-1, -1};
    private static byte[] queuedSubtype = {-1, -1};
    /**
     * Target kind (skill flags) of the skill picked for each side, remembered for auto battle as
     * queuedSubtype.
     */
    private byte[] skillKinds = new byte[2];
    /**
     * Player's slot in units[SIDE_ALLY], set in onBattleStart by matching the player's actor id;
     * the pet sits at playerSlot + 4.
     */
    private byte playerSlot;
    /**
     * Skill lists per side, built by readSkillList; each entry holds the skill id in timestamp and
     * an encoded name.
     */
    private SaveSlot[][] skillLists = new SaveSlot[2][];
    private SaveSlot[] petList = null;
    /**
     * Lets paintFullBuffer know about the first paint only.
     */
    private boolean firstDraw = true;
    /**
     * Milliseconds left over after a countdown tick, carried into the next tick so ticks average
     * one second.
     */
    private int turnElapsed = 0;

    /**
     * Set only in onBattleStart; handleInput and paint dereference it, so both need a started
     * battle. panelX/panelY place it and its tap box.
     */
    private SpriteImage panelSprite;
    private int panelX = 20;
    private int panelY = 320;
    /**
     * pageOffset counts pages of eight entries. listOffset is the first entry shown while paging,
     * and after a pick it holds the chosen entry's absolute index.
     */
    private int pageOffset;
    private int listOffset;
    private SpriteImage countdownIcon = SpriteImage.acquireIcon(305, 12);
    /**
     * Camera position taken in onBattleStart; drawing and unit hit tests subtract it from world
     * positions.
     */
    private int[] cameraOffset = new int[2];
    private SpriteImage turnIcon = SpriteImage.getIcon(415);

    /**
     * Fills the static position tables again on every construction.
     */
    public BattleScreen() {
        displayable = GameCanvas.getInstance();
        this.units = new BattleActor[2][8];
        playerSlotPos = new int[][]{{600, 240}, {600, 170}, {600, 310}, {600, 100}, {550, 240}, {550, 170}, {550, 310}, {550, 100}};
        enemySlotPos = new int[][]{{40, 240}, {40, 170}, {40, 310}, {40, 100}, {90, 240}, {90, 170}, {90, 310}, {90, 100}};
    }

    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * Binds the eight buttons, the message box, the exit button and the board to their ids before
     * super.onEnter runs, and hides both soft buttons.
     */
    public final void onEnter() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = (TextButton) getChild(i + ID_FIRST);
            slots[i].setOverlay(SpriteImage.acquire("ui/warMenu_9"));
        }
        this.messageBox = (ScrollableTextList) getChild(ID_MSG);
        this.exitButton = (TextButton) getChild(ID_EXIT);
        this.board = (BattleBoard) getChild(ID_BOARD);
        hideComponent(leftButton);
        hideComponent(rightButton);
        super.onEnter();
    }

    /**
     * Shows all eight buttons and the board and focuses the first button; callers hide unused
     * buttons afterwards.
     */
    private void resetButtons() {
        for (int i = 0; i < slots.length; i++) {
            showComponent(i + ID_FIRST);
        }
        focusComponent(ID_FIRST);
        showComponent(ID_BOARD);
    }

    /**
     * Hides the buttons and the board but leaves the message box.
     */
    private void hideSlots() {
        for (int i = 0; i < slots.length; i++) {
            hideComponent(i + ID_FIRST);
        }
        hideComponent(ID_BOARD);
    }

    private void hideAll() {
        hideSlots();
        hideComponent(ID_MSG);
    }

    /**
     * Shows one page of items starting at offset: button i gets item i+offset's icon from
     * item.value and its grade as count, and buttons past the end are hidden. Only the first
     * item's name goes to the message box. Example: with 10 items and offset 8, buttons 0-1 are
     * filled and 2-7 hidden. A null item leaves its button visible with no badge.
     */
    private void fillSlots(ObjectList list, int offset) {
        int count = list.size;
        resetButtons();
        this.messageBox.reset();
        SpriteImage[] icons = new SpriteImage[this.slots.length];
        for (int i = 0; i < slots.length; i++) {
            this.slots[i].setBadge((SpriteImage) null);
            Item item;
            if (i + offset < count) {
                if ((item = (Item) list.get(i + offset)) == null) {
                    continue;
                }
                if (i == 0) {
                    this.messageBox.addText(item.name);
                }
                icons[i] = SpriteImage.getIcon(item.value);
                this.slots[i].count = item.grade;
            } else {
                this.hideComponent(this.slots[i]);
                icons[i] = null;
            }
            this.slots[i].setBadge(icons[i]);
        }
    }

    /**
     * Takes key codes or pointer coordinates, with -1 meaning no pointer. Before menu input it
     * runs, in order: the panel tap, the battle timeout, the end check, the pending setup, unit
     * animations and the countdown tick. Any exception ends the battle through exitBattle.
     */
    public final void handleInput(int eventType, int keyCode, int x, int y) {
        try {
            // Key 11 or a tap on the panel sprite opens screen 71, and the rest of the call still
            // runs.
            if (keyCode == 11 || GraphicsUtil.isInside(x, y, panelX, panelY, this.panelSprite.getFrameWidth(), this.panelSprite.getFrameHeight())) {
                UiManager.getInstance().openScreen(71);
            }
            // A battleTimer still running 120000 ms after the picks were sent abandons the battle.
            if (!this.battleTimer.isReset() && this.battleTimer.elapsedMillis() >= 120000) {
                UiManager.getInstance().showTextInfo("战斗超时...");
                this.exitBattle();
                GameScreen2.getInstance().clearSelection(false);
                WorldMap.getInstance().requestRedraw(true);
                return;
            }

            // End handling waits until paused is cleared, so the last turn's actions finish
            // playing first.
            if (!paused) {
                if (checkBattleEnd(true)) {
                    return;
                }
            }

            // Clearing both flags before advanceTurn makes the setup action from loadBattleState
            // start only once.
            if (readyFlag && setupDone) {
                setupDone = false;
                readyFlag = false;
                advanceTurn();
            }

            // Each call steps every unit's skill and animation, enemies before allies.
            for (int i = 0; i < 8; i++) {
                if (this.units[SIDE_ENEMY][i] != null) {
                    this.units[SIDE_ENEMY][i].updateSkill();
                    triggerUnitAction(this.units[SIDE_ENEMY][i]);
                }
            }

            for (int i = 0; i < 8; i++) {
                if (this.units[SIDE_ALLY][i] != null) {
                    this.units[SIDE_ALLY][i].updateSkill();
                    triggerUnitAction(this.units[SIDE_ALLY][i]);
                }
            }

            // one-second tick of the turn countdown; auto battle takes over when it runs out
            if (!this.turnTimer.isReset() && this.turnTimer.elapsedMillis() + turnElapsed >= 1000) {
                // Example: with turnElapsed 0 and 1250 ms measured, 250 is kept, so the next tick
                // comes after 750 ms.
                turnElapsed = this.turnTimer.elapsedMillis() + turnElapsed - 1000;
                if (turnElapsed < 0) {
                    turnElapsed = 0;
                }
                this.turnTimer.startTime = System.currentTimeMillis();
                // A countdown already at 0 stays there; only the step from 1 to 0 starts auto
                // battle and plays its first auto turn.
                if (this.countdown > 0) {
                    this.countdown--;
                    if (this.countdown == 0) {
                        this.startAutoBattle();
                        autoPlayTurn(x, y);
                        return;
                    }
                }
            }

            // passToBase decides whether the event also reaches the base class. The labelled
            // blocks set it: leaving 'decided' keeps the chosen value, and leaving 'unhandled'
            // makes it true.
            if (!autoBattle) {
                boolean passToBase;
                decided:
                {
                    // Menu input is taken only while not waiting, with the countdown running and
                    // no turn playing; otherwise the event is dropped.
                    if (!waiting && this.countdown > 0 && !paused) {
                        if (needsReselect) {
                            this.setPhase(this.currentSide);
                            needsReselect = false;
                        }
                        unhandled:
                        {
                            // Keys 13-16 and every pointer event go to the phase switch. Other
                            // keys without a pointer are checked for 18 (same as the left soft
                            // button) and 19 (same as the right one).
                            if (keyCode != 15 && keyCode != 16 && keyCode != 14 && keyCode != 13 && x <= -1 && y <= -1) {
                                if (keyCode == 18) {
                                    this.selectCell(focusedComponent != null ? this.focusedComponent.index : 0, -1, -1);
                                    passToBase = false;
                                    break decided;
                                }
                                if (keyCode == 19) {
                                    this.cancelAction();
                                    passToBase = false;
                                    break decided;
                                }
                            } else {
                                // In the targeting phases, a changed selectedSlot consumes the
                                // event; an unchanged one falls through to the confirm check after
                                // the switch.
                                byte previousSlot = this.selectedSlot;
                                switch (this.phase) {
                                    case 1:
                                        if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) != -1) {
                                            this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ALLY, x, y);
                                            if (previousSlot != this.selectedSlot) {
                                                passToBase = false;
                                                break decided;
                                            }
                                            break;
                                        }
                                        break unhandled;
                                    case 2:
                                        if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                                            this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ENEMY, x, y);
                                            if (previousSlot != this.selectedSlot) {
                                                passToBase = false;
                                                break decided;
                                            }
                                            break;
                                        }
                                        break unhandled;
                                    case 3:
                                        // In phases 3-6 the list buttons stay on screen, so a tap
                                        // on one of them picks another entry first.
                                        if (this.tryUseSkill(x, y)) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        // A tap that hits no unit and no button reopens the
                                        // current side's menu when it is also off the board;
                                        // either way the event goes to the base class.
                                        if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) == -1 && !this.hitTestSlots(0, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.setPhase(this.currentSide);
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ENEMY, x, y);
                                        if (previousSlot != this.selectedSlot) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        break;
                                    case 4:
                                        if (this.tryUseSkill(x, y)) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) == -1 && !this.hitTestSlots(0, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.setPhase(this.currentSide);
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ALLY, x, y);
                                        if (previousSlot != this.selectedSlot) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        break;
                                    case 5:
                                        if (this.tryUseSkill(x, y)) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) == -1 && !this.hitTestSlots(0, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.setPhase(this.currentSide);
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ENEMY, x, y);
                                        if (previousSlot != this.selectedSlot) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        break;
                                    case 6:
                                        if (this.tryUseSkill(x, y)) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) == -1 && !this.hitTestSlots(0, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.setPhase(this.currentSide);
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ALLY, x, y);
                                        if (previousSlot != this.selectedSlot) {
                                            passToBase = false;
                                            break decided;
                                        }
                                        break;
                                    // In the skill list, only keys 14/15 and pointer events reach
                                    // the buttons, and other keys go to the base class. A miss of
                                    // every button cancels when it is off the board, and in every
                                    // miss case the event still reaches the base class.
                                    case 12: {
                                        if (keyCode != 15 && keyCode != 14 && x <= -1 && y <= -1) {
                                            passToBase = true;
                                            break decided;
                                        }
                                        if (!this.hitTestSlots(keyCode, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.cancelAction();
                                            } else if (this.handleScrollTap(x, y)) {
                                                break unhandled;
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        int index;
                                        if ((index = this.getSelectedSlotIndex()) >= 0) {
                                            // Turns the focused button into an absolute entry:
                                            // button 3 on page 2 (pageOffset 2) is entry 19.
                                            int entry = index + this.pageOffset * this.slots.length;
                                            this.messageBox.reset();
                                            String skillName = this.skillLists[this.currentSide][entry].name;
                                            // The message shows the part of the name after '@'
                                            // with the description, as showSkillPage does.
                                            String title = new StringBuffer().append("|02").append(skillName.substring(skillName.indexOf("@") + 1, skillName.length())).toString();
                                            this.messageBox.addText(new StringBuffer().append(title).append("ξ").append("|01").append(this.skillLists[this.currentSide][entry].description).toString());
                                            // A pointer event outside the scroll zones and the
                                            // board cancels; selectCell then either focuses the
                                            // entry or confirms it.
                                            if (!this.handleScrollTap(x, y) && (x > -1 || y > -1)) {
                                                this.cancelAction();
                                            }
                                            this.selectCell(focusedComponent != null ? this.focusedComponent.index : -1, x, y);
                                            passToBase = false;
                                            break decided;
                                        }
                                        break unhandled;
                                    }
                                    case 13: {
                                        if (keyCode != 15 && keyCode != 14 && x <= -1 && y <= -1) {
                                            passToBase = true;
                                            break decided;
                                        }
                                        // Remembering focus lets a key press that only moved focus
                                        // skip the pick; selectCell runs only when focus did not
                                        // change.
                                        UiComponent previousFocus = this.focusedComponent;
                                        if (!this.hitTestSlots(keyCode, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.cancelAction();
                                            } else if (this.handleScrollTapDeck(x, y)) {
                                                break unhandled;
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        int index;
                                        if ((index = this.getSelectedSlotIndex()) >= 0) {
                                            int entry = index + this.pageOffset * this.slots.length;
                                            this.messageBox.reset();
                                            Item item = (Item) this.itemList.get(entry);
                                            this.messageBox.addText(item.name);
                                            if (!this.handleScrollTapDeck(x, y) && (x > -1 || y > -1)) {
                                                this.cancelAction();
                                            }
                                            if (previousFocus == this.focusedComponent) {
                                                this.selectCell(focusedComponent != null ? this.focusedComponent.index : -1, x, y);
                                            }
                                            passToBase = false;
                                            break decided;
                                        }
                                        break unhandled;
                                    }
                                    case 21:
                                        if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                                            this.selectedSlot = (byte) this.findTarget(keyCode, this.selectedSlot, SIDE_ENEMY, x, y);
                                            if (previousSlot != this.selectedSlot) {
                                                passToBase = false;
                                                break decided;
                                            }
                                            break;
                                        }
                                        break unhandled;
                                    // The pet list pages by listOffset alone, using the same two
                                    // scroll zones as handleScrollTap.
                                    case 22: {
                                        if (keyCode != 15 && keyCode != 14 && x <= -1 && y <= -1) {
                                            passToBase = true;
                                            break decided;
                                        }
                                        UiComponent previousFocus = this.focusedComponent;
                                        if (!this.hitTestSlots(keyCode, x, y)) {
                                            if (!this.board.contains(x, y)) {
                                                this.cancelAction();
                                            }
                                            passToBase = true;
                                            break decided;
                                        }
                                        int index;
                                        if ((index = this.getSelectedSlotIndex()) >= 0) {
                                            // entry is the button index plus listOffset;
                                            // pageOffset plays no part for pets.
                                            int entry = index + this.listOffset;
                                            this.messageBox.reset();
                                            this.messageBox.addText(this.petList[entry].description);
                                            boolean scrolled;
                                            if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 10, this.board.posY + 50, 35, 30)) {
                                                if (this.listOffset - this.slots.length >= 0) {
                                                    this.listOffset -= this.slots.length;
                                                    this.showSkillPage(this.petList, this.listOffset);
                                                }
                                                scrolled = true;
                                            } else if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 25, this.board.posY + this.board.height / 2 + 10, 35, 30)) {
                                                if (this.listOffset + this.slots.length < this.petList.length) {
                                                    this.listOffset += this.slots.length;
                                                    this.showSkillPage(this.petList, this.listOffset);
                                                }
                                                scrolled = true;
                                            } else {
                                                scrolled = this.board.contains(x, y);
                                            }
                                            if (!scrolled && (x > -1 || y > -1)) {
                                                this.cancelAction();
                                            }
                                            if (previousFocus == this.focusedComponent) {
                                                this.selectCell(focusedComponent != null ? this.focusedComponent.index : -1, x, y);
                                            }
                                            passToBase = false;
                                            break decided;
                                        }
                                        break unhandled;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // Key 17 always confirms the focused button or target. In phases 2-6
                            // and 21 a pointer event also confirms, and anything else goes to the
                            // base class.
                            if (keyCode != 17) {
                                boolean targeting = this.phase == 21 || phase == 2 || phase == 3 || phase == 5 || phase == 4 || phase == 6;
                                if (!targeting || x <= -1 && y <= -1) {
                                    break unhandled;
                                }
                            }
                            this.selectCell(this.focusedComponent != null ? this.focusedComponent.index : -1, x, y);
                            passToBase = false;
                            break decided;
                        }
                        passToBase = true;
                    } else {
                        // Input while waiting, paused or with no countdown is dropped without
                        // reaching the base class.
                        passToBase = false;
                    }
                }
                // Keys 18/19 arriving here also run the soft-button commands before the base class
                // sees the event.
                if (passToBase) {
                    if (keyCode == 18) {
                        this.onCommand(0, this.leftButton);
                    } else if (keyCode == 19) {
                        this.onCommand(0, this.rightButton);
                    }
                    super.handleInput(eventType, keyCode, x, y);
                }
                return;
            }

            // During auto battle, key 19 or a tap on the exit button hands control back.
            if (keyCode == 19 || exitButton.contains(x, y)) {
                this.endAutoBattle();
                return;
            }

            // The auto turn waits until the countdown, reset to 30 at turn start, has ticked down
            // at least three times.
            if (this.countdown > 27) {
                return;
            }

            autoPlayTurn(x, y);
        } catch (Exception e) {
            e.printStackTrace();
            this.exitBattle();
        }
    }

    /**
     * Turns auto battle off, hides the exit button and sets needsReselect so the next manual input
     * rebuilds the menu. With machineInUse it also sends PacketSender.sendEmptyRequestC.
     */
    private void endAutoBattle() {
        autoBattle = false;
        this.hideComponent(ID_EXIT);
        needsReselect = true;
        if (GameScreen2.machineInUse) {
            PacketSender.sendEmptyRequestC();
        }
    }

    /**
     * Draw order: map, name tags, player panel, texts, unit sprites with damage and bubbles, then
     * the countdown and target icon, the base-class components, the guidance ring and the panel
     * sprite last.
     */
    public final void paint(Graphics graphics) {
        WorldMap.getInstance().paintFullBuffer(graphics, cameraOffset[0], cameraOffset[1], firstDraw);
        firstDraw = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Name tags of units not in a skill animation go first. The guidance ring on enemy
            // slot 0 appears only in rounds below 3, when GameScreen2's flag and the
            // actionState/battleMode combination match.
            if (units[SIDE_ENEMY][i] != null && !this.units[SIDE_ENEMY][i].skillActive) {
                this.units[SIDE_ENEMY][i].drawNameTag(graphics, cameraOffset[0], cameraOffset[1]);
                if (GameScreen2.getInstance().isTargetSelectedFlag() && i == 0 && round < 3
                        && (actionState == 1 || battleMode == 4 && actionState == 4 || battleMode == 5 && actionState == 3)) {
                    drawFocusRing(graphics, units[SIDE_ENEMY][i].posX - cameraOffset[0] - 25, units[SIDE_ENEMY][i].posY - cameraOffset[1] - 50, 50, 50);
                }
            }
            if (units[SIDE_ALLY][i] != null && !this.units[SIDE_ALLY][i].skillActive) {
                this.units[SIDE_ALLY][i].drawNameTag(graphics, cameraOffset[0], cameraOffset[1]);
            }
        }
        // At most one unit with skillActive gets its tag drawn here: the scan goes slot by slot,
        // enemy before ally, and stops at the first.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (units[SIDE_ENEMY][i] != null && units[SIDE_ENEMY][i].skillActive) {
                units[SIDE_ENEMY][i].drawNameTag(graphics, cameraOffset[0], cameraOffset[1]);
                break;
            }
            if (units[SIDE_ALLY][i] != null && units[SIDE_ALLY][i].skillActive) {
                units[SIDE_ALLY][i].drawNameTag(graphics, cameraOffset[0], cameraOffset[1]);
                break;
            }
        }

        GameScreen2.getInstance().paintPlayerInfo(graphics, this.units[SIDE_ALLY][this.playerSlot]);
        if (waiting) {
            GraphicsUtil.drawOutlinedString(graphics, "Đang đợi...", 320, 40, WidgetPainter.getPaletteColor(6), WidgetPainter.getPaletteColor(1), 17);
        }
        GraphicsUtil.drawOutlinedString(graphics, "Hiệp " + round, 320, 5, WidgetPainter.getPaletteColor(6), WidgetPainter.getPaletteColor(1),
                17);

        // Both sides are drawn per slot in the same sequence; HP bars and titles are hidden while
        // paused, since isTurnActive is false only then.
        for (int i = 0; i < 8; ++i) {
            if (units[SIDE_ENEMY][i] != null) {
                int offsetX = units[SIDE_ENEMY][i].posX - cameraOffset[0];
                int offsetY = units[SIDE_ENEMY][i].posY - cameraOffset[1];
                units[SIDE_ENEMY][i].paintActor(graphics, offsetX, offsetY);
                units[SIDE_ENEMY][i].drawDamageNumbers(graphics, offsetX, offsetY);
                units[SIDE_ENEMY][i].drawSpeechBubble(graphics, offsetX, offsetY);
                if (this.isTurnActive()) {
                    units[SIDE_ENEMY][i].drawHpBar(graphics, offsetX, offsetY);
                    units[SIDE_ENEMY][i].drawTitle(graphics, offsetX, offsetY);
                }

                if (this.markedSlots[1][i] == 1) {
                    GraphicsUtil.drawOutlinedString(graphics, "OK", offsetX, offsetY - 60, WidgetPainter.getPaletteColor(5), WidgetPainter.getPaletteColor(1), 33);
                }
            }
            if (units[SIDE_ALLY][i] != null) {
                int offsetX = units[SIDE_ALLY][i].posX - cameraOffset[0];
                int offsetY = units[SIDE_ALLY][i].posY - cameraOffset[1];
                units[SIDE_ALLY][i].paintActor(graphics, offsetX, offsetY);
                units[SIDE_ALLY][i].drawDamageNumbers(graphics, offsetX, offsetY);
                units[SIDE_ALLY][i].drawSpeechBubble(graphics, offsetX, offsetY);
                if (this.isTurnActive()) {
                    units[SIDE_ALLY][i].drawHpBar(graphics, offsetX, offsetY);
                    units[SIDE_ALLY][i].drawTitle(graphics, offsetX, offsetY);
                }

                if (this.markedSlots[0][i] == 1) {
                    GraphicsUtil.drawOutlinedString(graphics, "OK", offsetX, offsetY - 60, WidgetPainter.getPaletteColor(5), WidgetPainter.getPaletteColor(1), 33);
                }
            }
        }

        // Auto battle shows the turns left, except with machineInUse. Otherwise, outside playback,
        // the countdown number and the target icon are drawn.
        if (autoBattle && !GameScreen2.machineInUse) {
            GraphicsUtil.drawOutlinedString(graphics, "Tự động chiến đấu: " + autoTurnsLeft + "Hiệp ", 320, 120, WidgetPainter.getPaletteColor(6), WidgetPainter.getPaletteColor(
                    1), 17);
        } else if (!paused) {
            if (this.countdown > 0) {
                SpriteImage icon = this.countdownIcon;
                GraphicsUtil.drawNumber(graphics, icon.getImage(), this.countdown, 620, 40, icon.getFrameWidth(), 24);
            }

            if (this.selectedSlot >= 0) {
                switch (this.phase) {
                    case 1:
                    case 4:
                    case 6: {
                        int iconWidth = this.turnIcon.getFrameWidth();
                        int iconHeight = this.turnIcon.getFrameHeight();
                        // The icon sits over the slot's position with the column offset. Example:
                        // player slot 5 uses playerSlotPos[1] = (600,170), shifted to x 550, and
                        // is drawn at y 120.
                        int iconX = playerSlotPos[this.selectedSlot % 4][0] - this.selectedSlot / 4 * 50;
                        int iconY = playerSlotPos[this.selectedSlot % 4][1] - 50;
                        GameScreen2.getInstance();
                        // frameTick / 2 % 2 << 1 is 0 or 2, so the icon bobs by two pixels,
                        // switching every two frameTick steps.
                        this.turnIcon.drawRegion(graphics, 0, 0, iconWidth, iconHeight, iconX, iconY + (GameScreen2.frameTick / 2 % 2 << 1), 33, 6);
                        break;
                    }
                    case 2:
                    case 3:
                    case 5:
                    case 21: {
                        int iconWidth = this.turnIcon.getFrameWidth();
                        int iconHeight = this.turnIcon.getFrameHeight();
                        int iconX = enemySlotPos[this.selectedSlot % 4][0] + this.selectedSlot / 4 * 50;
                        int iconY = enemySlotPos[this.selectedSlot % 4][1] - 50;
                        GameScreen2.getInstance();
                        this.turnIcon.drawRegion(graphics, 0, 0, iconWidth, iconHeight, iconX, iconY + (GameScreen2.frameTick / 2 % 2 << 1), 33, 6);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        super.paint(graphics);
        // Guidance ring: for actionState 0 or 2 it frames the button at targetIndex; in battleMode
        // 4 with actionState 3 it frames the first button.
        if (GameScreen2.getInstance().isTargetSelectedFlag()) {
            if (this.actionState != 0 && this.actionState != 2) {
                if (this.battleMode == 4 && this.actionState == 3) {
                    drawFocusRing(graphics, ((TextButton) this.slots[0]).posX, ((TextButton) this.slots[0]).posY, ((TextButton) this.slots[0]).width,
                            ((TextButton) this.slots[0]).height);
                }
            } else {
                drawFocusRing(graphics, ((TextButton) this.slots[this.targetIndex]).posX, ((TextButton) this.slots[this.targetIndex]).posY, ((TextButton) this.slots[this.targetIndex]).width,
                        ((TextButton) this.slots[this.targetIndex]).height);
            }
        }
        this.panelSprite.drawImage(graphics, panelX, panelY);
    }

    /**
     * Command entry for the soft buttons, dialogs and button clicks; the component checks come
     * before the id checks.
     */
    public final void onCommand(int id, UiComponent comp) {
        if (comp == leftButton) {
            this.selectCell(focusedComponent != null ? this.focusedComponent.index : 0, -1, -1);
            return;
        }
        if (comp == rightButton) {
            cancelAction();
            return;
        }
        // Id 100 is the id given to showChoiceDialog below, so confirming that dialog records a
        // skip with arg 0.
        if (id == 100) {
            sendSkip(true);
            return;
        }
        // Clicks on the eight buttons go through selectCell with the button's own id.
        if (comp.index >= 21007 && comp.index <= 21014) {
            this.selectCell(comp.index, -1, -1);
            return;
        }
        if (comp.index == 21016) {
            this.endAutoBattle();
            return;
        }
        // For id 4 the component is a ListMenu whose selected text is compared with
        // GameStrings.joinModes. The first entry skips with the own side as arg, and the second
        // asks for confirmation first.
        if (id == 4) {
            String sel = ((ListMenu) comp).getSelectedItem();
            if (sel.equals(GameStrings.joinModes[0])) {
                sendSkip(false);
                return;
            }
            if (sel.equals(GameStrings.joinModes[1])) {
                UiManager.showChoiceDialog((DialogListener) this, "Có dẫn toàn đội chạy không?", 100, (String[]) null);
            }
        }
    }

    /**
     * Pages the skill list of currentSide by eight. It returns true for a tap on the upper zone,
     * the lower zone or anywhere on the board, even when no page move is possible, and false
     * elsewhere. Example with 20 skills: offsets go 0, 8, 16, and a lower tap at 16 does nothing
     * because 24 is not below 20.
     */
    private boolean handleScrollTap(int x, int y) {
        if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 10, this.board.posY + 50, 35, 30)) {
            if (this.listOffset - this.slots.length >= 0) {
                this.listOffset -= this.slots.length;
                --this.pageOffset;
                this.showSkillPage(this.skillLists[this.currentSide], this.listOffset);
            }
            return true;
        } else if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 25, this.board.posY + this.board.height / 2 + 10, 35, 30)) {
            if (this.listOffset + this.slots.length < this.skillLists[this.currentSide].length) {
                this.listOffset += this.slots.length;
                ++this.pageOffset;
                this.showSkillPage(this.skillLists[this.currentSide], this.listOffset);
            }
            return true;
        } else {
            if (this.board.contains(x, y)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same paging for the item list, redrawn through fillSlots and bounded by itemList.size.
     */
    private boolean handleScrollTapDeck(int x, int y) {
        if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 10, this.board.posY + 50, 35, 30)) {
            if (this.listOffset - this.slots.length >= 0) {
                this.listOffset -= this.slots.length;
                --this.pageOffset;
                this.fillSlots(this.itemList, this.listOffset);
            }
            return true;
        } else if (GraphicsUtil.isInside(x, y, this.board.posX + this.board.width / 2 - 25, this.board.posY + this.board.height / 2 + 10, 35, 30)) {
            if (this.listOffset + this.slots.length < this.itemList.size) {
                this.listOffset += this.slots.length;
                ++this.pageOffset;
                this.fillSlots(this.itemList, this.listOffset);
            }
            return true;
        } else {
            if (this.board.contains(x, y)) {
                return true;
            }
            return false;
        }
    }

    /**
     * True when GameScreen2's inventory exists, has at least one page and is at index 0; it gates
     * the join-mode dialog.
     */
    private boolean isTeamRunAvailable() {
        return GameScreen2.getInstance().inventory != null && GameScreen2.getInstance().inventory.pageCount > 0
                && GameScreen2.getInstance().inventory.currentIndex == 0;
    }

    /**
     * Acts on component id elementID, with optional pointer coordinates. A first call for a new id
     * only records it. A repeat call works in two stages: in phases 0-2 the id picks a menu
     * action, then the phase switch confirms a target or entry for whatever phase is now current.
     * Each confirmed pick calls setPhase(++currentSide), which moves on to the pet or sends.
     */
    private void selectCell(int elementID, int x, int y) {
        if (this.lastFocusId != elementID) {
            switch (this.phase) {
                case 3:
                case 4:
                    // Focusing another button while targeting for a skill or item goes back to the
                    // list phase, so the new entry can be picked.
                    this.phase = 12;
                    break;
                case 5:
                case 6:
                    this.phase = 13;
                    break;
                default:
                    break;
            }
            this.lastFocusId = elementID;
            return;
        }
        // Phases 1 and 2 are included so menu ids still act while a target is being picked.
        if (this.phase == 0 || this.phase == 1 || this.phase == 2) {
            boolean handled;
            switch (elementID) {
                case 21007:
                    // Attack: targets the first living enemy, or slot 0 when none is found.
                    actionState = advanceState(actionState, 1);
                    phase = 2;
                    selectedSlot = (byte) findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
                    if (selectedSlot == -1) {
                        selectedSlot = 0;
                    }
                    handled = true;
                    break;
                case 21008:
                    // Sends currentSide with a false flag; handlePacket opens the skill list when
                    // it handles a 10028 packet.
                    PacketSender.sendByteFlag(currentSide, false);
                    handled = true;
                    break;
                case 21009: {
                    Packet msg;
                    // Sends an empty 10080 packet; handlePacket fills itemList and opens phase 13
                    // when it handles type 10080.
                    PacketSender.send(msg = new Packet(10080));
                    UiManager.getInstance().setValue((String) null, 10080);
                    handled = true;
                    break;
                }
                case 21010:
                    // On the pet's menu this button records action type 4 on the pet's own slot
                    // (playerSlot + 4) and moves on.
                    if (currentSide == 1) {
                        actionTypes[currentSide] = 4;
                        actionArgs[currentSide] = getSideOfUnit(false);
                        actionTargets[currentSide] = (byte) (playerSlot + (currentSide << 2));
                        setPhase(++currentSide);
                        handled = true;
                        break;
                    }
                    // The character needs mp of at least mpThreshold percent of maxMp, using
                    // integer division: maxMp 250 at 5 percent gives 12, so 11 mp is refused.
                    if (Globals.player.mp < Globals.player.maxMp * mpThreshold / 100) {
                        UiManager.getInstance().showTextInfo("Điểm pháp lực quá ít!");
                        handled = false;
                        break;
                    }
                    if (battleMode == 5) {
                        actionState = advanceState(actionState, 3);
                    }
                    // Opens enemy picking for action type 6, confirmed in the phase 21 branch
                    // below.
                    phase = 21;
                    selectedSlot = (byte) findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
                    if (selectedSlot == -1) {
                        selectedSlot = 0;
                    }
                    handled = true;
                    break;
                case 21011:
                    if (currentSide == 1) {
                        if (isTeamRunAvailable() && currentSide == 0) {
                            phase = 23;
                            UiManager.getInstance().showDialog(this, GameStrings.joinModes);
                        } else {
                            this.sendSkip(false);
                        }
                    } else {
                        // For the character, this button records action type 4 on its own slot;
                        // currentSide << 2 is 0 here, so the target is playerSlot.
                        actionTypes[currentSide] = 4;
                        actionArgs[currentSide] = getSideOfUnit(false);
                        actionTargets[currentSide] = (byte) (playerSlot + (currentSide << 2));
                        setPhase(++currentSide);
                    }
                    handled = true;
                    break;
                case 21012:
                    if (currentSide == 0) {
                        Packet petMsg;
                        // Sends an empty 10110 packet; handlePacket fills petList for type 10110
                        // and opens phase 22.
                        PacketSender.send(petMsg = new Packet(10110));
                        UiManager.getInstance().setValue((String) null, 10110);
                        handled = true;
                        break;
                    }
                    handled = false;
                    break;
                case 21013:
                    // Only the character's menu acts on this button. The join-mode dialog needs
                    // isTeamRunAvailable; otherwise a skip is recorded straight away.
                    if (currentSide == 0) {
                        if (isTeamRunAvailable() && currentSide == 0) {
                            phase = 23;
                            UiManager.getInstance().showDialog(this, GameStrings.joinModes);
                        } else {
                            this.sendSkip(false);
                        }
                        handled = true;
                        break;
                    }
                    handled = false;
                    break;
                case 21014:
                    if (currentSide == 0) {
                        // Starts auto battle from the character's menu.
                        this.startAutoBattle();
                        handled = true;
                        break;
                    }
                    handled = false;
                    break;
                default:
                    handled = false;
                    break;
            }
            // A refused or unknown pick redraws the current side's menu.
            if (!handled) {
                this.setPhase(this.currentSide);
            }
        }

        // Second stage: confirms the target or entry for the phase now current. Each confirmed
        // target writes the type, the side byte from getSideOfUnit and the slot for currentSide.
        switch (this.phase) {
            case 1:
                if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) != -1) {
                    actionTypes[currentSide] = 1;
                    actionArgs[currentSide] = getSideOfUnit(false);
                    this.actionTargets[currentSide] = this.selectedSlot;
                    this.setPhase(++this.currentSide);
                    return;
                }
                break;
            case 2:
                if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[this.currentSide] = 1;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(true);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    this.setPhase(++this.currentSide);
                    return;
                }
                break;
            case 3:
                if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[currentSide] = 2;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(true);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    // The skill id comes from the entry at listOffset, which the list phase set to
                    // the chosen entry's absolute index.
                    this.actionIds[this.currentSide] = (short) (int) this.skillLists[this.currentSide][this.listOffset].timestamp;
                    this.setPhase(++this.currentSide);
                    return;
                }
                break;
            case 4:
                if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[this.currentSide] = 2;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(false);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    this.actionIds[this.currentSide] = (short) (int) this.skillLists[this.currentSide][this.listOffset].timestamp;
                    this.setPhase(++this.currentSide);
                    return;
                }
                break;
            case 5:
                if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[this.currentSide] = 3;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(true);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    Item item = (Item) this.itemList.get(this.listOffset);
                    this.actionItemIds[this.currentSide] = item.itemId;
                    this.setPhase(++this.currentSide);
                    return;
                }
                // In the enemy item phase an unconfirmed target reopens the menu, while the other
                // targeting phases keep waiting.
                this.setPhase(this.currentSide);
                return;
            case 6:
                if (this.findUnitAt(SIDE_ALLY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[this.currentSide] = 3;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(false);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    Item item = (Item) this.itemList.get(this.listOffset);
                    this.actionItemIds[this.currentSide] = item.itemId;
                    this.setPhase(++this.currentSide);
                }
                break;
            case 12: {
                int index = this.getSelectedSlotIndex();
                // In battleMode 4, picking the first skill advances the guidance state.
                if (this.battleMode == 4 && index == 0) {
                    this.actionState = advanceState(this.actionState, 4);
                }
                boolean handled;
                // The guard tests index + listOffset before listOffset is replaced by index +
                // pageOffset * 8. Example: on page 1 (listOffset 8), button 2 passes with 20
                // skills and picks entry 10.
                if (index >= 0 && index + this.listOffset < this.skillLists[this.currentSide].length) {
                    this.listOffset = index + this.pageOffset * this.slots.length;
                    // Locked skills are refused with a message and the menu returns. readSkillList
                    // refreshes unlocked, and sendBattleAction clears it after each send.
                    if (!this.skillLists[this.currentSide][this.listOffset].unlocked) {
                        UiManager.getInstance().showTextInfo("Không thể Sử dụng Kĩ năng này!");
                        handled = false;
                    } else {
                        this.skillKinds[this.currentSide] = this.skillLists[this.currentSide][this.listOffset].flags;
                        // flags chooses the target. 0 means an enemy (phase 3), 1 an ally (phase
                        // 4), 2 the character's slot and 3 its pet (refused when playerSlot + 4 is
                        // empty). 4 and 5 mean slot 0 on the enemy or own side. Kinds 2-5 need no
                        // target step and move on at once.
                        switch (this.skillLists[this.currentSide][this.listOffset].flags) {
                            case 0:
                                this.selectedSlot = (byte) this.findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
                                this.phase = 3;
                                handled = true;
                                break;
                            case 1:
                                this.selectedSlot = (byte) this.findTarget(14, (byte) -1, SIDE_ALLY, x, y);
                                this.phase = 4;
                                handled = true;
                                break;
                            case 2:
                                this.actionTypes[0] = 2;
                                this.actionArgs[0] = this.getSideOfUnit(false);
                                this.actionTargets[0] = this.playerSlot;
                                this.setPhase(++this.currentSide);
                                handled = true;
                                break;
                            case 3:
                                if (this.units[SIDE_ALLY][this.playerSlot + 4] == null) {
                                    UiManager.getInstance().showTextInfo("Kĩ năng này chỉ dùng cho PET của mình!");
                                    handled = false;
                                    break;
                                }
                                this.actionTypes[0] = 2;
                                this.actionArgs[0] = this.getSideOfUnit(false);
                                this.actionTargets[0] = (byte) (this.playerSlot + 4);
                                this.setPhase(++this.currentSide);
                                handled = true;
                                break;
                            case 4:
                                this.actionTypes[0] = 2;
                                this.actionArgs[0] = this.getSideOfUnit(true);
                                this.actionTargets[0] = 0;
                                this.setPhase(++this.currentSide);
                                handled = true;
                                break;
                            case 5:
                                this.actionTypes[0] = 2;
                                this.actionArgs[0] = this.getSideOfUnit(false);
                                this.actionTargets[0] = 0;
                                this.setPhase(++this.currentSide);
                                handled = true;
                                break;
                            default:
                                handled = true;
                                break;
                        }
                    }
                } else {
                    handled = false;
                }

                if (!handled) {
                    this.setPhase(this.currentSide);
                    return;
                }
                break;
            }
            // The item list maps item.extra to the same target choices as skill flags. A pet item
            // with no pet shows the message and stays in phase 13, and an out-of-range button does
            // nothing.
            case 13: {
                int index;
                if ((index = this.getSelectedSlotIndex()) >= 0 && index + this.listOffset < this.itemList.size) {
                    this.listOffset = index + this.pageOffset * this.slots.length;
                    Item item = (Item) this.itemList.get(this.listOffset);
                    switch (item.extra) {
                        case 0:
                            this.selectedSlot = (byte) this.findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
                            this.phase = 5;
                            break;
                        case 1:
                            this.selectedSlot = (byte) this.findTarget(14, (byte) -1, SIDE_ALLY, x, y);
                            this.phase = 6;
                            break;
                        case 2:
                            this.actionTypes[0] = 2;
                            this.actionArgs[0] = this.getSideOfUnit(false);
                            this.actionTargets[0] = this.playerSlot;
                            this.setPhase(++this.currentSide);
                            break;
                        case 3:
                            if (this.units[SIDE_ALLY][this.playerSlot + 4] == null) {
                                UiManager.getInstance().showTextInfo("Kĩ năng này chỉ dùng cho PET của mình!");
                                break;
                            }
                            this.actionTypes[0] = 2;
                            this.actionArgs[0] = this.getSideOfUnit(false);
                            this.actionTargets[0] = (byte) (this.playerSlot + 4);
                            this.setPhase(++this.currentSide);
                            break;
                        case 4:
                            this.actionTypes[0] = 2;
                            this.actionArgs[0] = this.getSideOfUnit(true);
                            this.actionTargets[0] = 0;
                            this.setPhase(++this.currentSide);
                            break;
                        case 5:
                            this.actionTypes[0] = 2;
                            this.actionArgs[0] = this.getSideOfUnit(false);
                            this.actionTargets[0] = 0;
                            this.setPhase(++this.currentSide);
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            // Action type 6 is refused for targets whose flags are 0, 1 or 3, and the menu
            // reopens.
            case 21:
                if (this.findUnitAt(SIDE_ENEMY, this.selectedSlot, x, y) != -1) {
                    this.actionTypes[this.currentSide] = 6;
                    this.actionArgs[this.currentSide] = this.getSideOfUnit(true);
                    this.actionTargets[this.currentSide] = this.selectedSlot;
                    if (this.units[1][this.actionTargets[this.currentSide]] != null && (this.units[1][this.actionTargets[this.currentSide]].flags == 0
                            || this.units[1][this.actionTargets[this.currentSide]].flags == 1 || this.units[1][this.actionTargets[this.currentSide]].flags == 3)) {
                        UiManager.getInstance().showTextInfo(UiConstants.battleMessages[1]);
                        this.setPhase(this.currentSide);
                        return;
                    }
                    this.setPhase(++this.currentSide);
                    return;
                }
                break;
            case 22: {
                int index = this.getSelectedSlotIndex();
                this.resetToSkillPage();
                if (index >= 0 && index + this.listOffset < this.petList.length) {
                    // Records action type 7 with the chosen pet's long id in pendingSkillId; the
                    // target is the pet slot playerSlot + 4.
                    this.actionTypes[this.currentSide] = 7;
                    this.pendingSkillId = this.petList[index + this.listOffset].timestamp;
                    this.actionArgs[0] = this.getSideOfUnit(false);
                    this.actionTargets[0] = (byte) (this.playerSlot + 4);
                    this.setPhase(++this.currentSide);
                    return;
                }
                return;
            }
            // While the join-mode dialog is open, confirms are ignored here; onCommand handles its
            // result.
            case 23:
                return;
            default:
                break;
        }
    }

    /**
     * Maps the focused component to a button index 0-7; no focus gives -1, and so does the board
     * id 21006.
     */
    private int getSelectedSlotIndex() {
        return this.focusedComponent != null ? this.focusedComponent.index - 21007 : -1;
    }

    /**
     * Hides the buttons, the board and the message box; used when leaving a list.
     */
    private void resetToSkillPage() {
        this.hideSlots();
        this.hideComponent(ID_MSG);
    }

    /**
     * Opens page 0 of itemList; lastFocusId is set to the focused button so the next confirm acts
     * at once.
     */
    private void openItemList() {
        this.resetButtons();
        this.showComponent(ID_MSG);
        this.listOffset = 0;
        this.pageOffset = 0;
        this.fillSlots(this.itemList, 0);
        this.lastFocusId = this.focusedComponent.index;
    }

    /**
     * Back action per phase. Auto battle is switched off first. In phase 0, currentSide returns to
     * 0, so cancelling on the pet's menu goes back to the character's. Targeting phases, lists and
     * the dialog return to the current side's menu, and phase 21 returns to phase 0 without
     * redrawing it.
     */
    private void cancelAction() {
        if (autoBattle) {
            this.endAutoBattle();
            return;
        }

        switch (this.phase) {
            case 0:
                this.currentSide = 0;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.setPhase(this.currentSide);
                return;
            case 6:
                break;
            case 12:
                this.resetToSkillPage();
                this.listOffset = 0;
                break;
            case 13:
                this.hideAll();
                this.listOffset = 0;
                break;
            case 21:
                this.phase = 0;
                return;
            case 22:
                this.resetToSkillPage();
                this.listOffset = 0;
                break;
            case 23:
                this.setPhase(this.currentSide);
                return;
            default:
                return;
        }
        this.setPhase(this.currentSide);
    }

    /**
     * Shows the exit button with one of two labels, chosen by GameScreen2.machineInUse.
     */
    private void showQuitDialog() {
        setComponentVisible(ID_EXIT, true);
        if (GameScreen2.machineInUse) {
            this.exitButton.setText("kết thúc cắm máy");
            return;
        }
        this.exitButton.setText("Hủy tự động");
    }

    /**
     * Reads a count, then per entry a short id and an unlocked flag. withDetails builds new
     * entries and also reads name, description and flags, plus one skipped short for type 0.
     */
    private void readSkillList(Packet packet, boolean withDetails, int type) {
        byte count = packet.readByte();

        if (withDetails) {
            // Without details, entries already in skillLists[type] are updated in place, so an
            // earlier detailed read for that type must exist and the count must not exceed its
            // length.
            skillLists[type] = new SaveSlot[count];
        }

        for (int i = 0; i < count; i++) {
            if (withDetails) {
                skillLists[type][i] = new SaveSlot();
            }

            skillLists[type][i].timestamp = packet.readShort();
            skillLists[type][i].unlocked = packet.readBoolean();

            if (withDetails) {
                skillLists[type][i].name = packet.readString();
                skillLists[type][i].description = packet.readString();
                skillLists[type][i].flags = packet.readByte();
                if (type == 0) {
                    packet.readShort();
                }
            }
        }
    }

    /**
     * Handles the skill (10028), item (10080) and pet (10110) list replies. It returns false for
     * every packet and does nothing while Globals.player is null.
     */
    public final boolean handlePacket(Packet packet) {
        short type = packet.type;
        if (Globals.player == null) {
            return false;
        }

        switch (type) {
            // List type 0 or 1 reads one side, and 2 reads both in order. A read without details
            // opens currentSide's list in phase 12, or shows a message when that list is empty.
            case 10028: {
                byte listType = packet.readByte();
                boolean withDetails = packet.readBoolean();

                if (listType == 0) {
                    this.readSkillList(packet, withDetails, 0);
                } else if (listType == 1) {
                    this.readSkillList(packet, withDetails, 1);
                } else if (listType == 2) {
                    this.readSkillList(packet, withDetails, 0);
                    this.readSkillList(packet, withDetails, 1);
                }

                if (!withDetails) {
                    if (this.skillLists[this.currentSide].length > 0) {
                        if (this.battleMode == 4) {
                            this.actionState = advanceState(this.actionState, 3);
                        }
                        phase = 12;
                        this.openSkillList(this.skillLists[this.currentSide], true);
                        break;
                    }
                    UiManager.getInstance().showTextInfo("Không có Kĩ năng có thể  Sử dụng!");
                }
                break;
            }
            case 10080: {
                this.itemList.clear();

                // Reads two groups, each a count followed by entries of long id, byte, short,
                // string name and three bytes; every item also records its group's teamTypes
                // value.
                for (int i = 0; i < teamTypes.length; i++) {
                    byte count = packet.readByte();

                    for (int j = 0; j < count; j++) {
                        long id = packet.readLong();
                        byte firstByte = packet.readByte();
                        short value = packet.readShort();
                        String name = packet.readString();
                        byte secondByte = packet.readByte();
                        byte thirdByte = packet.readByte();
                        byte fourthByte = packet.readByte();
                        this.itemList.add(new Item(id, thirdByte, value, firstByte, name, secondByte, teamTypes[i], fourthByte, (byte) 0));
                    }
                }

                // An empty item list shows a message and reopens the menu instead of entering
                // phase 13.
                if (this.itemList.size <= 0) {
                    UiManager.getInstance().showTextInfo("Không có đạo cụ có thể Sử dụng");
                    this.setPhase(this.currentSide);
                    break;
                }
                this.phase = 13;
                this.openItemList();
                break;
            }
            // Pet entries are name, long id and description, all marked usable. They are shown
            // through openSkillList in phase 22, so a name needs both '#' and '@' to keep its
            // button.
            case 10110: {
                byte count;
                boolean handled;
                if ((count = packet.readByte()) <= 0) {
                    UiManager.getInstance().showTextInfo("Bạn không có PET có thể xuất trận!");
                    handled = false;
                } else {
                    this.petList = new SaveSlot[count];

                    for (int i = 0; i < count; ++i) {
                        this.petList[i] = new SaveSlot();
                        this.petList[i].name = packet.readString();
                        this.petList[i].timestamp = packet.readLong();
                        this.petList[i].unlocked = true;
                        this.petList[i].description = packet.readString();
                    }

                    this.phase = 22;
                    handled = true;
                }

                if (handled) {
                    this.openSkillList(this.petList, false);
                    break;
                }
                this.setPhase(this.currentSide);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Clearing instance makes getInstance build a new screen next time.
     */
    public final void dispose() {
        super.dispose();
        instance = null;
    }

    /**
     * Shows the board and one button per label with its badge image, hides the rest and focuses
     * button 0. Every button's count is set to -1.
     */
    private void setMenu(String[] labels) {
        this.showComponent(ID_BOARD);
        for (int i = 0; i < this.slots.length; i++) {
            if (i < labels.length) {
                this.showComponent(this.slots[i]);
                if (i == 0) {
                    this.setFocus(this.slots[i]);
                }

                this.slots[i].setBadge(SpriteImage.acquire("ui/" + labels[i]));
                this.slots[i].count = -1;
            } else {
                this.hideComponent(this.slots[i]);
                this.slots[i].setBadge(null);
                this.slots[i].count = -1;
            }
        }

        // Recording the focused id lets a key confirm act on the first press.
        this.lastFocusId = this.focusedComponent.index;
    }

    /**
     * Opens page 0 of a skill or pet list with the message box visible and both offsets reset.
     */
    private void openSkillList(SaveSlot[] skillEntries, boolean singleColumn) {
        this.resetButtons();
        this.showComponent(ID_MSG);
        this.listOffset = 0;
        this.pageOffset = 0;
        this.showSkillPage(skillEntries, 0);
    }

    /**
     * The message box shows only the entry at startIndex. Button i gets entry startIndex + i's
     * icon, and entries past the end or without '#' or '@' hide their button. Example: the name
     * '#12@Fire' gives icon 12 and the title 'Fire'.
     */
    private void showSkillPage(SaveSlot[] entries, int startIndex) {
        this.messageBox.reset();
        String skillName = entries[startIndex].name;
        // An indexOf('@') of -1 makes the substring start at 0, keeping the whole name.
        skillName = new StringBuffer().append("|02").append(skillName.substring(skillName.indexOf("@") + 1, skillName.length())).toString();
        skillName = new StringBuffer().append(skillName).append("ξ").append("|01").append(entries[startIndex].description).toString();

        this.messageBox.addText(skillName);
        SpriteImage[] icons = new SpriteImage[this.slots.length];
        this.resetButtons();
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].setBadge(null);
            if (i + startIndex < entries.length) {
                // entry names carry the icon id between '#' and '@'
                int hashIndex = entries[i + startIndex].name.indexOf("#");
                int atIndex = entries[i + startIndex].name.indexOf("@");
                if (hashIndex == -1 || atIndex == -1) {
                    this.hideComponent(this.slots[i]);
                    icons[i] = null;
                    continue;
                }
                // Integer.parseInt throws NumberFormatException when the text between '#' and '@'
                // is not a number.
                icons[i] = SpriteImage.getIcon(Integer.parseInt(entries[i + startIndex].name.substring(hashIndex + 1, atIndex)));
            } else {
                this.hideComponent(this.slots[i]);
                icons[i] = null;
            }
            this.slots[i].setBadge(icons[i]);
        }
        this.lastFocusId = this.focusedComponent.index;
    }

    /**
     * Switches to auto battle for 25 turns, shows the exit button and hides every menu component;
     * listOffset goes back to 0.
     */
    private void startAutoBattle() {
        autoBattle = true;
        autoTurnsLeft = 25;
        this.showQuitDialog();
        this.hideSlots();
        this.resetToSkillPage();
        this.listOffset = 0;
    }

    private void queueAction(BattleAction op) {
        this.actionQueue.add(op);
    }

    /**
     * Enters the menu for side. A value above 1 means both picks exist, and they are sent. Side 1
     * with no living pet also sends. Otherwise it sets phase 0 and shows that side's menu, unless
     * auto battle keeps it hidden.
     */
    private void setPhase(byte side) {
        if (side > 1) {
            this.sendBattleAction();
            return;
        }
        this.currentSide = side;
        this.phase = 0;
        // Without a pet the character's pick alone is sent, and the packet count becomes 1 through
        // hasPetReady.
        if (this.currentSide == 1 && !this.hasPetReady()) {
            this.sendBattleAction();
            return;
        }
        if (!autoBattle) {
            if (this.currentSide == 0) {
                this.setMenu(menuLabels[0]);
                return;
            }
            this.setMenu(menuLabels[1]);
        }
    }

    /**
     * True only when the slot behind the player holds a unit with hp above 0; the bound check
     * keeps a playerSlot of 4-7 from indexing past the row.
     */
    private boolean hasPetReady() {
        if (this.playerSlot + 4 < SLOT_COUNT && units[SIDE_ALLY][this.playerSlot + 4] != null) {
            if (units[SIDE_ALLY][this.playerSlot + 4].hp <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Places both sides at screen positions converted to world coordinates and faces them toward
     * each other. Example: ally slot 6 gets playerSlotPos[2] = (600,310) shifted 50 left, and
     * enemy slot 6 gets (40,310) shifted 50 right.
     */
    private void layoutBattlefield() {
        GameScreen2.setBubbleVisible(false);
        for (byte i = 0; i < SLOT_COUNT; i++) {
            if (this.units[SIDE_ALLY][i] != null) {
                this.units[SIDE_ALLY][i].defaultDirection = 0;
                this.units[SIDE_ALLY][i].facing = 0;
                int offsetX = WorldMap.getInstance().toWorldX(playerSlotPos[i % 4][0]);
                int offsetY = WorldMap.getInstance().toWorldY(playerSlotPos[i % 4][1]);
                this.units[SIDE_ALLY][i].warpTo(offsetX - 50 * (i / 4), offsetY);
            }
        }

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (this.units[SIDE_ENEMY][i] != null) {
                this.units[SIDE_ENEMY][i].defaultDirection = 2;
                this.units[SIDE_ENEMY][i].facing = 2;
                int offsetX = WorldMap.getInstance().toWorldX(enemySlotPos[i % 4][0]);
                int offsetY = WorldMap.getInstance().toWorldY(enemySlotPos[i % 4][1]);
                this.units[SIDE_ENEMY][i].warpTo(offsetX + 50 * (i / 4), offsetY);
            }
        }

        // With readyFlag set, the setup action will start the turn, so only the timers restart and
        // the countdown and menu are left alone.
        if (this.readyFlag) {
            turnElapsed = 0;
            turnTimer.startTime = System.currentTimeMillis();
            waiting = false;
            this.battleTimer.reset();
            sending = false;
            return;
        }
        // Regular start: 30-second countdown and reset timers, then the menu or the auto-battle
        // layout.
        this.countdown = 30;
        turnElapsed = 0;
        turnTimer.startTime = System.currentTimeMillis();
        waiting = false;
        this.battleTimer.reset();
        this.sending = false;
        if (autoBattle) {
            this.showQuitDialog();
            this.hideSlots();
            this.resetToSkillPage();
            this.listOffset = 0;
        } else {
            this.setPhase((byte) 0);
        }
    }

    /**
     * Clears active effects on every unit of both sides before the closing paths run.
     */
    private void tickUnits() {
        for (int i = 0; i < SLOT_COUNT; ++i) {
            if (units[SIDE_ENEMY][i] != null) {
                units[SIDE_ENEMY][i].clearActiveEffects();
            }
        }

        for (int i = 0; i < SLOT_COUNT; ++i) {
            if (units[SIDE_ALLY][i] != null) {
                units[SIDE_ALLY][i].clearActiveEffects();
            }
        }
    }

    /**
     * Acts only when inBattle is set. With showResult, results 1 and 0 show their message, leave
     * the battle and return true. Every other path, including result 2 with its moves, unlocks
     * GameScreen2, shows the bubble and returns false.
     */
    private boolean checkBattleEnd(boolean showResult) {
        if (inBattle) {
            if (battleResult == 1) {
                if (showResult) {
                    this.tickUnits();
                    this.applyReward();

                    if (this.resultText != null) {
                        UiManager.getInstance().showTextInfo(MarkupText.exclamationTag(2) + "Chiến đấu thắng lợi!" + MarkupText.exclamationTag(0) + "ξ" + this.resultText);
                    } else {
                        UiManager.getInstance().showTextInfo(MarkupText.exclamationTag(2) + "Chiến đấu thắng lợi!" + MarkupText.exclamationTag(0) + "ξ");
                    }

                    // The bonus applies only when the player's unit is still present and the
                    // amount is positive.
                    if (units[SIDE_ALLY][this.playerSlot] != null && this.bonusAmount > 0) {
                        Globals.player.power = this.bonusAmount;
                    }

                    this.exitBattle();
                    GameScreen2.getInstance().clearSelection(false);
                    WorldMap.getInstance().requestRedraw(true);
                    BattleActor.focusedActor = null;
                    return true;
                }
            } else if (battleResult == 0) {
                if (showResult) {
                    this.tickUnits();
                    GameScreen2.getInstance().effectLayer = null;
                    this.resetBattleState();
                    UiManager.removeOverlay(this);
                    this.applyReward();
                    Globals.player.clearState();
                    UiManager.getInstance().showTextInfo(MarkupText.exclamationTag(2) + "战斗失败!");
                    this.inBattle = false;
                    GameScreen2.getInstance().clearSelection(false);
                    WorldMap.getInstance().recenterOnPlayer();
                    return true;
                }
            } else if (battleResult == 2) {
                // Result 2 moves the player to its target point, recomputes its tile, closes
                // screen type 21 and runs applyReward.
                BattleActor player;
                (player = Globals.player).posX = player.targetX;
                player.posY = player.targetY;
                player.tileX = WorldMap.worldToTileX(player.targetX);
                player.tileY = WorldMap.worldToTileY(player.targetY);
                UiManager.closeTypeScreen(21);
                this.applyReward();
                GameScreen2.getInstance().effectLayer = null;
                GameScreen2.getInstance().clearSelection(false);
                WorldMap.getInstance().requestRedraw(true);
            }
            GameScreen2.getInstance().setLocked(false);
            GameScreen2.setBubbleVisible(true);
        }
        return false;
    }

    /**
     * Public; advanceTurn calls it when nothing is queued. It plays the next queued action on its
     * actor, skipping missing or dead actors by recursion. Once the queue is empty, it applies
     * every pendingActions entry and finishes the turn: unpause, allow sending and bump round.
     * Unless inBattle or auto battle is set, it also restarts the countdown and the menu.
     */
    public final void processActionQueue() {
        if (this.actionQueue.size > 0) {
            BattleAction op = (BattleAction) this.actionQueue.get(0);
            // Only a present actor with hp above 0 plays its action; otherwise the action is
            // removed and the next one is tried.
            if (units[op.side][op.slot] != null && units[op.side][op.slot].hp > 0) {
                this.pendingSide = op.side;
                this.pendingSlot = op.slot;
                this.pendingAction = op.targetSide;
                this.pendingArgs = new byte[op.targetSlots.length];
                for (int i = 0; i < op.targetSlots.length; i++) {
                    this.pendingArgs[i] = op.targetSlots[i];
                }
                try {
                    // Exceptions from setSkillData are swallowed here, and the action is still
                    // removed.
                    units[op.side][op.slot].setSkillData(op.skillId, op.skillLevel, op
                            .targetSide, op.targetSlots, op.actionCost, op
                            .statusId, op.hitCount, op.hitRange, op.hitWidth, op
                            .critChance, op.resultFlags, op.duration, op
                            .effectTier, op.effectValue, op.extraInfo, op.skillExtra, op
                            .extraType, op.targetFlags, op.statusList, op.effectMask, op
                            .extraValue, op.targetMask, op.extraFlags);
                } catch (Exception e) {
                }
                this.actionQueue.removeAt(0);
                return;
            }
            this.actionQueue.removeAt(0);
            this.processActionQueue();
            return;
        }

        if (this.pendingActions.size > 0) {
            for (int i = 0; i < this.pendingActions.size; ++i) {
                BattleAction change = (BattleAction) this.pendingActions.get(i);
                short[] statusIds = new short[]{change.statusId};
                if (change.removeStatus) {
                    units[change.targetSide][change.targetSlot].removeStatusEffects(statusIds);
                }
                // changeKind 0 applies hpDelta to HP and 1 applies it to MP; a removeStatus entry
                // first removes its single statusId.
                if (change.changeKind == 0) {
                    units[change.targetSide][change.targetSlot].changeHp(change.hpDelta);
                } else if (change.changeKind == 1) {
                    units[change.targetSide][change.targetSlot].changeMp(change.hpDelta);
                }
            }
            // After clearing, the recursive call reaches the end-of-turn branch because both
            // queues are now empty.
            this.pendingActions.clear();
            this.processActionQueue();
            return;
        }

        paused = false;
        sending = false;
        // With inBattle set, the closing path in handleInput runs instead of the menu being
        // reopened.
        if (!inBattle && !autoBattle) {
            this.countdown = 30;
            turnTimer.startTime = System.currentTimeMillis();
            this.setPhase((byte) 0);
        }
        ++this.round;
        turnElapsed = 0;
        // Round 2 with GameScreen2.needsRefresh moves the guidance focus to button 1 with a
        // warning in battleMode 4, or to button 3 otherwise.
        if (this.round == 2 && GameScreen2.getInstance().needsRefresh) {
            if (this.battleMode == 4) {
                UiManager.getInstance().showTextWarning("Kĩ năng Sử dụng tạo ra sát thương lớn.");
                this.actionState = advanceState(this.actionState, 0);
                this.targetIndex = 1;
                this.setFocus(this.slots[1]);
                return;
            }
            this.actionState = advanceState(this.actionState, 0);
            this.targetIndex = 3;
            this.setFocus(this.slots[3]);
        }
    }

    /**
     * Handles a tap on a list button while targeting in phases 3-6: it shows that entry's text and
     * passes the focus to selectCell, which returns to the list phase when focus changed.
     */
    private boolean tryUseSkill(int x, int y) {
        if (x != -1 && y != -1 && hitTestSlots(0, x, y)) {
            switch (this.phase) {
                case 3:
                case 4:
                case 5:
                case 6: {
                    int index = this.getSelectedSlotIndex();
                    int entry = index + this.pageOffset * this.slots.length;
                    this.messageBox.reset();
                    String skillName = "";
                    // Phases 5 and 6 show the item's name, while 3 and 4 show the skill title and
                    // description.
                    if (this.phase != 6 && this.phase != 5) {
                        if (this.phase == 4 || this.phase == 3) {
                            String name = this.skillLists[this.currentSide][entry].name;
                            String title = new StringBuffer().append("|02").append(name.substring(name.indexOf("@") + 1, name.length())).toString();
                            skillName = new StringBuffer().append(title).append("ξ").append("|01").append(this.skillLists[this.currentSide][entry].description).toString();
                        }
                    } else {
                        Item item = (Item) this.itemList.get(entry);
                        skillName = item.name;
                    }
                    this.messageBox.addText(skillName);
                    this.selectCell(focusedComponent != null ? this.focusedComponent.index : -1, x, y);
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * A pointer inside a button focuses it and returns true. With keyDir non-zero and a focus, the
     * key goes to the base-class navigation on the first loop pass. With keyDir 0, a pointer
     * missing every button returns false.
     */
    private boolean hitTestSlots(int keyDir, int x, int y) {
        for (int i = 0; i < this.slots.length; i++) {
            if ((y > -1 || x > -1) && this.slots[i].contains(x, y)) {
                this.focusComponent(this.slots[i].index);
                return true;
            }
            if (keyDir != 0 && this.focusedComponent != null) {
                super.handleInput(0, keyDir, x, y);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first slot whose 50x50 box, centred on the unit's x and reaching 50 px above its
     * y, contains the point; enemies with hp 0 or less are passed over.
     */
    private int findUnitAt(byte side, byte currentSlot, int x, int y) {
        for (int i = 0; i < this.units[side].length; i++) {
            if (this.units[side][i] != null && GraphicsUtil.isInside(x, y, this.units[side][i].posX - this.cameraOffset[0] - 25, this.units[side][i].posY - this.cameraOffset[1] - 50, 50, 50)) {
                if (side != SIDE_ENEMY || this.units[side][i].hp > 0) {
                    return i;
                }
            } else {
                // Any empty or missed slot resets the fallback to -1, so currentSlot comes back
                // only if every slot holds a unit whose box contains the point.
                currentSlot = -1;
            }
        }
        return currentSlot;
    }

    /**
     * Without a pointer (x and y -1), currentSlot is kept and navigation starts from it. With a
     * pointer, the unit under it wins and a miss becomes -1. From -1 it returns the first live
     * slot of side; otherwise it walks ringOrder. Enemy candidates need hp above 0, allies do not.
     */
    private int findTarget(int keyCode, byte currentSlot, byte side, int x, int y) {
        if (x <= -1 && y <= -1 || (currentSlot = (byte) this.findUnitAt(side, currentSlot, x, y)) == -1) {
            if (currentSlot == -1) {
                for (int i = 0; i < SLOT_COUNT; i++) {
                    if (this.units[side][i] != null && (side != SIDE_ENEMY || units[side][i].hp > 0)) {
                        return i;
                    }
                }
            } else {
                // key navigation walks the slot ring in the pressed direction
                int ring = keyCode != 13 && keyCode != 14 ? 1 : 0;
                // Keys 13 and 14 step forward through row 0, keys 15 and 16 step backward through
                // row 1, and other keys step forward through row 1. Example: slot 0 sits at index
                // 2 of row 0, so key 14 tries slot 2, then 7.
                int direction = keyCode != 16 && keyCode != 15 ? 1 : -1;
                for (int ringIdx = 0; ringIdx < this.ringOrder[ring].length; ringIdx++) {
                    if (this.ringOrder[ring][ringIdx] == currentSlot) {
                        for (int step = 0; step < SLOT_COUNT; step++) {
                            ringIdx += direction;
                            // Adding SLOT_COUNT keeps the index non-negative when stepping
                            // backward: from index 0, one step back gives (-1 + 8) % 8 = 7.
                            byte candidateSlot = this.ringOrder[ring][(ringIdx + SLOT_COUNT) % SLOT_COUNT];
                            if (this.units[side][candidateSlot] != null && (side != SIDE_ENEMY || units[side][candidateSlot].hp > 0)) {
                                return candidateSlot;
                            }
                        }
                    }
                }
            }
            // If the walk finds no live unit, currentSlot is returned unchanged.
            return currentSlot;
        }
        return currentSlot;
    }

    /**
     * For a finished animation, frames 2, 3, 5 and 6 switch the unit to action state 11 and frame
     * 4 holds; every other case advances the animation.
     */
    private static void triggerUnitAction(BattleActor unit) {
        if (unit == null) {
            return;
        }

        if (unit.animation.isFinished()) {
            switch (unit.animation.frame) {
                case 2:
                    unit.setActionState((byte) 11);
                    return;
                case 3:
                    unit.setActionState((byte) 11);
                    return;
                case 5:
                case 6:
                    unit.setActionState((byte) 11);
                    return;
                default:
                    if (unit.animation.frame != 4) {
                        break;
                    }
                    return;
            }
        }

        unit.animation.advance();
    }

    /**
     * False only while paused; every phase gives true.
     */
    private boolean isTurnActive() {
        if (this.paused) {
            return false;
        }
        switch (this.phase) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 21:
                return true;
            default:
                return true;
        }
    }

    /**
     * Builds the battle from a start packet: screen and music setup, then the player's side list,
     * one skipped byte, the other side's list, and a trailer of mpThreshold, readyFlag and round.
     * Each unit entry holds a 1-based slot, a kind, a unit id, a look short for kinds 2 and 3
     * (plus one skipped short for kind 3), a name and four ints for HP and MP.
     */
    public final void onBattleStart(Packet packet) {
        UiManager.getInstance().openScreen(20);
        if (!GameScreen2.getInstance().isLockedState()) {
            UiManager.getInstance().clearScreens();
        }

        if (Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent().equals(this.displayable)) {
            GameCanvas.setCurrent2((Displayable) displayable);
        }

        // The top screen is removed unless isTopScreenType11Or13 reports it as one of those two
        // types.
        if (UiManager.getInstance().peekScreen() != null && !UiManager.getInstance().isTopScreenType11Or13()) {
            UiManager.getInstance().removeScreen(UiManager.getInstance().peekScreen());
        }

        this.panelSprite = SpriteImage.getIcon(205);
        GameScreen2.getInstance().playMusic((byte) 8);
        GameScreen2.getInstance().effectLayer = null;
        // Clearing and then setting makes this screen the effect layer; checkBattleEnd and
        // exitBattle clear it again.
        GameScreen2.getInstance().effectLayer = this;
        paused = false;
        // Same call shape as the skill button's, here with 2 and true; it is sent before the
        // packet is read.
        PacketSender.sendByteFlag((byte) 2, true);
        cameraOffset[0] = WorldMap.getInstance().getCameraX();
        cameraOffset[1] = WorldMap.getInstance().getCameraY();
        // playerSide is the side byte used by getSideOfUnit and compared with side bytes in later
        // packets.
        this.playerSide = packet.readByte();
        byte count = packet.readByte();

        for (byte n = 0; n < count; n++) {
            // Slot bytes are 1-based; 0 or a value above 8 throws ArrayIndexOutOfBoundsException.
            int slot = packet.readByte() - 1;
            byte kind = packet.readByte();
            short unitId = packet.readShort();
            short look = 0;

            if (kind == 3 || kind == 2) {
                look = packet.readShort();
                if (kind == 3) {
                    packet.readShort();
                }
            }

            String name = packet.readString();
            int hp = packet.readInt();
            int maxHp = packet.readInt();
            int mp = packet.readInt();
            int maxMp = packet.readInt();
            BattleActor actor;
            (actor = new BattleActor(kind)).initFromData(look, unitId, name);
            actor.loadAnimation();
            actor.setHpMp(hp, maxHp, mp, maxMp);
            this.units[SIDE_ALLY][slot] = actor;
            if (kind == 1 || kind == 0) {
                // The player's own entry fixes playerSlot and copies the player's appearance;
                // other characters copy appearance from Globals.imageCache under their decimal id
                // when cached.
                if (unitId == Globals.player.actorId) {
                    Globals.player.setHpMp(hp, maxHp, mp, maxMp);
                    this.playerSlot = (byte) slot;
                    actor.flags = 0;
                    actor.classId = Globals.player.classId;
                    actor.faceType = Globals.player.faceType;
                    actor.hairType = Globals.player.hairType;
                    actor.bodyType = ((PlayerCharacter) Globals.player).bodyType;
                    actor.clothesType = Globals.player.clothesType;
                    actor.loadAnimation();
                } else {
                    BattleActor known;
                    if ((known = (BattleActor) Globals.imageCache.get("" + unitId)) != null) {
                        known.setHpMp(hp, maxHp, mp, maxMp);
                        actor.classId = known.classId;
                        actor.faceType = known.faceType;
                        actor.hairType = known.hairType;
                        actor.bodyType = known.bodyType;
                        actor.clothesType = known.clothesType;
                        actor.loadAnimation();
                    }
                }
            }
        }

        // One byte between the two lists is skipped.
        packet.readByte();
        try {
            count = packet.readByte();
        } catch (Exception e) {
        }
        for (byte n = 0; n < count; n++) {
            int slot = packet.readByte() - 1;
            byte kind = packet.readByte();
            short unitId = packet.readShort();
            short look = 0;

            if (kind == 3 || kind == 2) {
                look = packet.readShort();
                if (kind == 3) {
                    packet.readShort();
                }
            }

            String name = packet.readString();
            int hp = packet.readInt();
            int maxHp = packet.readInt();
            int mp = packet.readInt();
            int maxMp = packet.readInt();
            BattleActor actor;
            (actor = new BattleActor(kind)).initFromData(look, unitId, name);
            actor.loadAnimation();
            actor.setHpMp(hp, maxHp, mp, maxMp);
            this.units[SIDE_ENEMY][slot] = actor;
            BattleActor known;
            if (kind == 1 && (known = (BattleActor) Globals.imageCache.get("" + unitId)) != null) {
                known.setHpMp(hp, maxHp, mp, maxMp);
                actor.classId = known.classId;
                actor.faceType = known.faceType;
                actor.hairType = known.hairType;
                actor.bodyType = known.bodyType;
                actor.clothesType = known.clothesType;
                actor.loadAnimation();
            }
            // Names on the other side are hidden.
            this.units[SIDE_ENEMY][slot].showName = false;
        }
        // readyFlag has to be read before layoutBattlefield, which branches on it.
        this.mpThreshold = packet.readByte();
        this.readyFlag = packet.readBoolean();
        round = packet.readShort();
        this.layoutBattlefield();
        WorldMap.getInstance().requestFullRedraw(true);
    }

    /**
     * Mode 5 also shows a warning; modes 4 and 5 change the guidance steps in selectCell,
     * handlePacket and paint.
     */
    public final void setBattleMode(int mode) {
        battleMode = mode;
        if (battleMode == 5) {
            UiManager.getInstance().showTextWarning("Tấn công quái làm giảm sinh mệnh,có thể nâng cao tỷ lệ bắt.");
        }
    }

    /**
     * Reads a side byte, a byte and a short every time, but queues the synthetic action only once
     * per setup. It clears the queues and the result, then queues one action of type 29 using the
     * byte as acting slot, target slot and status id and the short as its value. handleInput
     * starts it once readyFlag is also set.
     */
    public final void loadBattleState(Packet packet) {
        this.sourceSide = packet.readByte();
        this.unitLevel = packet.readByte();
        this.unitValue = packet.readShort();
        if (!this.setupDone) {
            this.effectList.clear();
            this.actionQueue.clear();
            this.pendingActions.clear();
            this.battleResult = -1;
            for (int i = 0; i < 1; i++) {
                // 1 when the acting side is the player's side and 2 otherwise; the target side
                // follows the same rule.
                byte side = (byte) (this.sourceSide == this.playerSide ? 1 : 2);
                byte slot = this.unitLevel;
                byte targetSide = (byte) (this.sourceSide == this.playerSide ? 1 : 2);
                byte[] targets = new byte[1];
                byte[] extraMasks = new byte[1];
                int[][] values = new int[2][1];
                boolean[] hits = new boolean[1];
                boolean[] specials = new boolean[1];
                int[] extraValues = new int[1];

                for (byte k = 0; k < 1; ++k) {
                    targets[k] = this.unitLevel;
                }

                boolean[] kinds = new boolean[10];
                boolean[][] targetKinds = new boolean[1][10];

                for (byte k = 0; k < 1; ++k) {
                    extraMasks[k] = 0;
                    hits[k] = false;
                    specials[k] = false;
                    extraValues[k] = 0;
                    kinds[0] = true;
                }

                for (byte k = 0; k < 1; ++k) {
                    values[0][k] = this.unitValue;
                }

                short[][] statusIds = new short[1][];
                for (byte k = 0; k < 1; ++k) {
                    statusIds[k] = new short[1];
                    for (byte s = 0; s < 1; ++s) {
                        statusIds[k][s] = (short) this.unitLevel;
                    }
                }

                // The action is built with effect id 4006, an empty text and kinds[0] set; the
                // other arrays hold zeros and false.
                this.queueAction(new BattleAction(side, slot, (byte) 29, (byte) 1, targetSide, targets, (short) 4006, (short) 0, statusIds, specials, values, "", 0, kinds, hits, null, 0, (byte) 0, (short) 0, (short) 0, null, false, false,
                        extraValues, targetKinds));
            }
            // Once set, further calls read the packet but queue nothing until handleInput clears
            // the flag.
            this.setupDone = true;
        }
    }

    /**
     * Reads a resolved turn. It clears the queues and hides the menus, then reads the end flag
     * (with the player's HP/MP), battleResult, the action list and the change list, and starts
     * playback through advanceTurn.
     */
    public final void onBattleInit(Packet packet) {
        this.effectList.clear();
        this.actionQueue.clear();
        this.pendingActions.clear();
        this.hideAll();
        this.hideSlots();
        this.resetToSkillPage();
        this.inBattle = packet.readBoolean();
        if (this.inBattle) {
            short hp = packet.readShort();
            short maxHp = packet.readShort();
            short mp = packet.readShort();
            short maxMp = packet.readShort();
            Globals.player.setHpMp(hp, maxHp, mp, maxMp);
        }

        // -1 is used elsewhere for no result.
        this.battleResult = packet.readByte();
        byte actionCount = packet.readByte();

        for (int i = 0; i < actionCount; i++) {
            byte actorSide;
            // Sides are mapped to 1 for the player's side and 2 for the other.
            byte side = (byte) ((actorSide = packet.readByte()) == this.playerSide ? 1 : 2);
            byte slot = packet.readByte();
            byte actionType = packet.readByte();
            byte extraMask = 0;
            boolean extraFlag = false;
            short extraSecond = 0;
            short extraFirst = 0;
            switch (actionType) {
                case 2:
                case 3:
                    // Types 2 and 3 carry a mask: bit 0 adds one short and bit 1 another; type 3
                    // also sets extraFlag.
                    if (((extraMask = packet.readByte()) & 1) != 0) {
                        extraFirst = packet.readShort();
                    }
                    if ((extraMask & 2) != 0) {
                        extraSecond = packet.readShort();
                    }
                    if (actionType == 3) {
                        extraFlag = true;
                    }
                    break;
                default:
                    break;
            }

            byte result = packet.readByte();
            byte targetSide = (byte) (packet.readByte() == this.playerSide ? 1 : 2);
            byte targetCount;
            // Per target: a slot byte, then a flag short, then, after all flags, a base int.
            byte[] targets = new byte[targetCount = packet.readByte()];
            short[] hitFlags = new short[targetCount];
            int[][] values = new int[2][targetCount];
            boolean[] hits = new boolean[targetCount];
            boolean[] specials = new boolean[targetCount];
            int[] extraValues = new int[targetCount];

            for (byte k = 0; k < targetCount; ++k) {
                targets[k] = packet.readByte();
            }

            boolean[] kinds = new boolean[10];
            boolean[][] targetKinds = new boolean[targetCount][10];
            int[] pair = null;

            // each flag word packs a 4-bit kind in bits 3..6 plus marker bits
            for (byte k = 0; k < targetCount; ++k) {
                hitFlags[k] = packet.readShort();
                // Bits 0 and 1 both clear mean a hit, and bit 2 marks special. Example 0x3C: bits
                // 0-1 are clear, so it is a hit; bit 2 is set, so it is special; the kind is (0x3C
                // >> 3) & 0xF = 7, which reads one extra int into values[1].
                hits[k] = (hitFlags[k] & 1) == 0 && (hitFlags[k] & 2) == 0;
                specials[k] = (hitFlags[k] & 4) != 0;
                short kind;
                if ((kind = (short) (hitFlags[k] >> 3 & 0xf)) == 7 || (hitFlags[k] & 0x100) != 0) {
                    values[1][k] = packet.readInt();
                }
                // Bit 0x80 reads a pair of ints shared by the whole action, so the last target
                // with this bit wins, and it sets kinds[9].
                if ((hitFlags[k] & 0x80) != 0) {
                    (pair = new int[2])[0] = packet.readInt();
                    pair[1] = packet.readInt();
                    kinds[9] = true;
                }
                // Kind 6 reads one more int per target. Kinds 1, 3 and 4 are also recorded per
                // target, and kinds[] collects every kind seen.
                if (kind == 6) {
                    extraValues[k] = packet.readInt();
                }
                if (kind == 1 || kind == 3 || kind == 4) {
                    targetKinds[k][kind] = true;
                }
                kinds[kind] = true;
            }

            // Base values come after all flag words, one int per target in target order.
            for (byte k = 0; k < targetCount; ++k) {
                values[0][k] = packet.readInt();
            }

            int comboCount = 0;
            int bonusValue = 0;
            int[] comboValues = null;
            // Kind 2 anywhere reads a combo count and derives hit values by halving the first
            // target's base value: 100 with count 3 gives 100, 50, 25. Zeros become -1, so base 1
            // with count 3 gives 1, -1, -1. Otherwise kind 5 reads a bonus int, and if neither is
            // present one int is skipped.
            if (kinds[2]) {
                comboValues = new int[comboCount = packet.readInt()];
                for (short n = 0; n < comboCount; n++) {
                    if (n == 0) {
                        comboValues[n] = (short) values[0][0];
                    } else {
                        comboValues[n] = (short) (values[0][0] >> n);
                    }
                    if (comboValues[n] == 0) {
                        comboValues[n] = -1;
                    }
                }
            } else if (kinds[5]) {
                bonusValue = packet.readInt();
            } else {
                packet.readInt();
            }

            // Then come two shorts and, per target, a status count with that many status ids.
            short effectId = packet.readShort();
            short effectParam = packet.readShort();
            short[][] statusIds = new short[targetCount][];
            for (byte k = 0; k < targetCount; ++k) {
                byte statusCount = packet.readByte();
                statusIds[k] = new short[statusCount];
                for (byte s = 0; s < statusCount; ++s) {
                    statusIds[k][s] = packet.readShort();
                }
            }

            String text = "";
            boolean success = false;
            // Text depends on the type. Types 2, 3 and 29 read a string. Type 5 picks one of two
            // texts by result == 0 and sets success. Type 4 only sets skill text on its actor,
            // indexed with side - 1 and slot - 1, and is not queued. Type 7 may add summoned
            // units.
            if (actionType != 2 && actionType != 3 && actionType != 29) {
                if (actionType == 5) {
                    text = result == 0 ? "Chạy thành công" : "Chạy thất bại";
                    success = result == 0;
                } else {
                    if (actionType == 4) {
                        if (this.units[side - 1][slot - 1] != null) {
                            this.units[side - 1][slot - 1].setSkillText(actionType, "");
                        }
                        continue;
                    }
                    byte summonCount;
                    // Each summon entry holds a 1-based position, a name, a skipped short, a look,
                    // and four ints for HP and MP.
                    if (actionType == 7 && (summonCount = packet.readByte()) > 0) {
                        for (int n = 0; n < summonCount; n++) {
                            byte position = packet.readByte();
                            String name = packet.readString();
                            packet.readShort();
                            short look = packet.readShort();
                            int hp = packet.readInt();
                            int maxHp = packet.readInt();
                            int mp = packet.readInt();
                            int maxMp = packet.readInt();
                            // Summons take kind 3 on the player's side and 2 on the other, face
                            // like their side and use the full 8-entry position table.
                            BattleActor summoned;
                            (summoned = new BattleActor(actorSide == this.playerSide ? (byte) 3 : (byte) 2)).initFromData(look, (short) 0, name);
                            summoned.setHpMp(hp, maxHp, mp, maxMp);
                            summoned.loadAnimation();
                            if (actorSide == this.playerSide) {
                                summoned.defaultDirection = 0;
                                summoned.facing = 0;
                                summoned.warpTo(WorldMap.getInstance().toWorldX(playerSlotPos[position - 1][0]), WorldMap.getInstance().toWorldY(playerSlotPos[position - 1][1]));
                            } else {
                                summoned.defaultDirection = 2;
                                summoned.facing = 2;
                                summoned.warpTo(WorldMap.getInstance().toWorldX(enemySlotPos[position - 1][0]), WorldMap.getInstance().toWorldY(enemySlotPos[position - 1][1]));
                            }
                            // Stored in effectList, which the next onBattleInit or reset clears.
                            CellPos entry = new CellPos(summoned, side, position);
                            this.effectList.add(entry);
                        }
                    }
                }
            } else {
                text = packet.readString();
            }

            // Actions are queued in packet order; advanceTurn starts the first.
            this.queueAction(new BattleAction(side, slot, actionType, result, targetSide, targets, effectId, effectParam, statusIds, specials, values, text, comboCount, kinds, hits, comboValues, bonusValue, extraMask, extraFirst, extraSecond, pair, success,
                    extraFlag, extraValues, targetKinds));
        }

        // Each change entry holds a side, slot, status id, remove flag, kind and short delta;
        // processActionQueue applies them after every action has played.
        byte changeCount = packet.readByte();
        for (int i = 0; i < changeCount; i++) {
            byte side = (byte) (packet.readByte() == this.playerSide ? 1 : 2);
            byte slot = packet.readByte();
            short statusId = packet.readShort();
            boolean removeStatus = packet.readBoolean();
            byte changeKind = packet.readByte();
            short delta = packet.readShort();
            BattleAction change = new BattleAction(side, slot, statusId, delta, removeStatus, changeKind);
            this.pendingActions.add(change);
        }
        // Playback starts at once, and paused blocks menu input until it ends.
        this.advanceTurn();
    }

    /**
     * Marks the front-slot unit with the given actor id, and the unit behind it when present, with
     * the OK marker.
     */
    public final void onUnitUnlocked(Packet packet) {
        short unitId = packet.readShort();

        // The player's side is searched first and only slots 0-3, and the first match returns.
        for (int i = 0; i < 4; ++i) {
            if (this.units[0][i] != null && unitId == this.units[0][i].actorId) {
                this.markedSlots[0][i] = 1;
                if (this.units[0][i + 4] != null) {
                    this.markedSlots[0][i + 4] = 1;
                }
                return;
            }
        }

        for (int i = 0; i < 4; ++i) {
            if (this.units[1][i] != null && unitId == this.units[1][i].actorId) {
                this.markedSlots[1][i] = 1;
                if (this.units[1][i + 4] != null) {
                    this.markedSlots[1][i + 4] = 1;
                }
                return;
            }
        }
    }

    /**
     * Empties both rows and all queues, and sets playerSlot 0, phase -1, inBattle false and
     * battleResult -1.
     */
    private void resetBattleState() {
        this.playerSlot = 0;
        this.phase = -1;

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (this.units[0][i] != null) {
                this.units[0][i] = null;
            }
        }

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (this.units[1][i] != null) {
                this.units[1][i] = null;
            }
        }

        this.effectList.clear();
        this.actionQueue.clear();
        this.pendingActions.clear();
        this.inBattle = false;
        this.battleResult = -1;
    }

    /**
     * A positive rewardId calls sendReset and changes map with the stored values; otherwise
     * startGame runs.
     */
    private void applyReward() {
        if (this.rewardId > 0) {
            GameScreen2.getInstance();
            GameScreen2.sendReset();
            GameScreen2.getInstance().changeMap(this.rewardId, this.rewardCount, this.rewardType);
            return;
        }
        GameScreen2.getInstance().startGame();
    }

    /**
     * Stored for applyReward; a rewardId of 0 or less means no map change.
     */
    public final void setRewardInfo(short rewardId, byte rewardCount, byte rewardType) {
        this.rewardId = rewardId;
        this.rewardCount = rewardCount;
        this.rewardType = rewardType;
    }

    /**
     * Builds packet 10071 from both sides' picks and records them for auto battle; the sending
     * flag makes repeat calls return until the next turn.
     */
    private void sendBattleAction() {
        if (sending) {
            return;
        }

        // Stops the countdown, starts battleTimer for the timeout check, shows the waiting text
        // and resets currentSide for the next turn.
        this.phase = -1;
        waiting = true;
        sending = true;
        this.battleTimer.startTime = System.currentTimeMillis();
        this.turnTimer.reset();
        turnElapsed = 0;
        this.countdown = 0;
        this.currentSide = 0;
        Packet actionMsg;
        (actionMsg = new Packet(10071)).writeByte((byte) (hasPetReady() ? 2 : 1));
        actionMsg.writeByte(this.actionTypes[0]);
        actionMsg.writeByte(this.actionArgs[0]);
        actionMsg.writeByte((byte) (this.actionTargets[0] + 1));
        switch (this.actionTypes[0]) {
            case 2:
                actionMsg.writeShort(this.actionIds[0]);
                break;
            case 3:
                actionMsg.writeLong(this.actionItemIds[0]);
                break;
            case 7:
                actionMsg.writeLong(this.pendingSkillId);
                break;
            default:
                break;
        }

        // remember the choice so auto battle can repeat it
        switch (this.actionTypes[0]) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
                // Types other than 2 and 4 are remembered as type 1, with actionArgs[0] set to 2
                // afterwards.
                queuedType[0] = 1;
                this.actionArgs[0] = 2;
                break;
            case 2:
                queuedType[0] = this.actionTypes[0];
                queuedSubtype[0] = this.skillKinds[0];
                queuedParam[0] = this.actionIds[0];
                break;
            case 4:
                queuedType[0] = 4;
                this.actionArgs[0] = getSideOfUnit(false);
                break;
            default:
                break;
        }

        // Every character skill is marked unusable after the send; the next skill-list read sets
        // the flags again.
        if (this.skillLists != null && this.skillLists[0] != null && this.skillLists[0].length > 0) {
            for (int i = 0; i < this.skillLists[0].length; i++) {
                this.skillLists[0][i].unlocked = false;
            }
        }

        actionMsg.writeByte(this.actionTypes[1]);
        actionMsg.writeByte(this.actionArgs[1]);
        actionMsg.writeByte((byte) (this.actionTargets[1] + 1));
        switch (this.actionTypes[1]) {
            case 2:
                actionMsg.writeShort(this.actionIds[1]);
                break;
            case 3:
                actionMsg.writeLong(this.actionItemIds[1]);
                break;
            default:
                break;
        }

        // For the pet, types 1, 3 and 5 are remembered as type 1 against the other side, 2 keeps
        // its skill and kind, and 4 keeps type 4 on its own side.
        if (this.actionTypes[1] != 3 && this.actionTypes[1] != 5 && this.actionTypes[1] != 1) {
            if (this.actionTypes[1] == 2) {
                queuedType[1] = 2;
                queuedSubtype[1] = this.skillKinds[1];
                queuedParam[1] = this.actionIds[1];
            } else if (this.actionTypes[1] == 4) {
                queuedType[1] = 4;
                this.actionArgs[1] = this.getSideOfUnit(false);
            }
        } else {
            queuedType[1] = 1;
            this.actionArgs[1] = getSideOfUnit(true);
        }

        // The menu is hidden after sending; pet skills are then marked unusable like the
        // character's.
        PacketSender.send(actionMsg);
        this.hideSlots();
        if (this.skillLists != null && this.skillLists[1] != null && this.skillLists[1].length > 0) {
            for (int i = 0; i < this.skillLists[1].length; i++) {
                this.skillLists[1][i].unlocked = false;
            }
        }
    }

    /**
     * False only for type 4; every other type, including 0, counts as an attack.
     */
    private boolean hasAttack(int slotIndex) {
        if (this.actionTypes[slotIndex] == 4) {
            return false;
        }
        if (this.actionTypes[slotIndex] == 1) {
            return true;
        }
        if (this.actionTypes[slotIndex] == 2) {
            return true;
        }
        return true;
    }

    /**
     * For remembered kinds 1, 2, 3 and 5 (the own-side kinds in selectCell), it restores
     * skillKinds and returns true, so the replayed skill targets the player's side.
     */
    private boolean consumeBonus(int slotIndex) {
        switch (queuedSubtype[slotIndex]) {
            case 1:
            case 2:
            case 3:
            case 5:
                this.skillKinds[slotIndex] = queuedSubtype[slotIndex];
                return true;
            default:
                return false;
        }
    }

    /**
     * Plays one auto turn: it replays the remembered picks, or attacks the first live enemy with
     * both sides when nothing has been sent yet, and then sends.
     */
    private void autoPlayTurn(int x, int y) {
        // checkBattleEnd(false) never returns true, so this gate only waits while sending.
        if (!this.checkBattleEnd(false) && !this.sending) {
            // autoTurnsLeft goes down only when checkBattleEnd(true) did not close the battle and
            // machineInUse is off.
            if (!this.checkBattleEnd(true) && !GameScreen2.machineInUse) {
                --autoTurnsLeft;
            }

            // At 0 turns left, auto battle ends and a fresh 30-second countdown starts for manual
            // play.
            if (autoTurnsLeft <= 0 && !GameScreen2.machineInUse) {
                this.endAutoBattle();
                this.countdown = 30;
                turnTimer.startTime = System.currentTimeMillis();
                return;
            }

            // Replay keeps the previous target slots and recomputes only types, skill ids and side
            // bytes.
            if (queuedType[0] != -1) {
                this.actionTypes[0] = queuedType[0];
                boolean ownSide = false;
                if (this.actionTypes[0] == 2) {
                    ownSide = this.consumeBonus(0);
                    this.actionIds[0] = queuedParam[0];
                }

                // Type 4 and own-side skill kinds target the player's side; everything else
                // targets the other side.
                this.actionArgs[0] = this.actionTypes[0] != 4 && !ownSide ? this.getSideOfUnit(true) : this.getSideOfUnit(false);
                this.actionTypes[1] = queuedType[1];
                ownSide = false;
                if (this.actionTypes[1] == 2) {
                    ownSide = this.consumeBonus(1);
                    this.actionIds[1] = queuedParam[1];
                }

                this.actionArgs[1] = this.actionTypes[1] != 4 && !ownSide ? this.getSideOfUnit(true) : this.getSideOfUnit(false);
            } else {
                if (this.hasAttack(0)) {
                    this.actionTypes[0] = 1;
                    this.actionArgs[0] = this.getSideOfUnit(true);
                }

                // Pointer coordinates decide the target when they hit a unit; otherwise the first
                // live enemy is used.
                this.actionTargets[0] = (byte) this.findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
                if (this.hasAttack(1)) {
                    this.actionTypes[1] = 1;
                    this.actionArgs[1] = this.getSideOfUnit(true);
                }

                this.actionTargets[1] = (byte) this.findTarget(14, (byte) -1, SIDE_ENEMY, x, y);
            }

            this.sendBattleAction();
        }
    }

    /**
     * Side byte for the packet. The own side is playerSide; the other side is 2 when playerSide is
     * 1 and 1 otherwise, so playerSide 2 gives 1.
     */
    private byte getSideOfUnit(boolean enemySide) {
        if (enemySide) {
            return (byte) (playerSide == 1 ? 2 : 1);
        }
        return playerSide;
    }

    /**
     * Starts playback of a turn: it stops the timeout, pauses input, clears the OK markers and
     * hands the first queued action to its actor.
     */
    private void advanceTurn() {
        this.waiting = false;
        this.battleTimer.reset();
        paused = true;

        for (int i = 0; i < this.markedSlots.length; ++i) {
            for (int j = 0; j < 8; ++j) {
                this.markedSlots[i][j] = 0;
            }
        }

        // With an empty queue, processActionQueue applies the changes and finishes the turn at
        // once.
        if (this.actionQueue.size <= 0) {
            this.processActionQueue();
            return;
        }
        BattleAction op = (BattleAction) this.actionQueue.get(0);
        this.pendingSide = op.side;
        this.pendingSlot = op.slot;
        this.pendingAction = op.targetSide;
        this.pendingArgs = new byte[op.targetSlots.length];

        for (int i = 0; i < op.targetSlots.length; i++) {
            this.pendingArgs[i] = op.targetSlots[i];
        }

        try {
            units[op.side][op.slot].setSkillData(op.skillId, op.skillLevel, op.targetSide, op.targetSlots, op.actionCost, op.statusId, op.hitCount, op.hitRange, op.hitWidth, op.critChance, op.resultFlags, op.duration, op.effectTier, op.effectValue, op.extraInfo, op.skillExtra, op.extraType, op.targetFlags, op.statusList, op.effectMask, op.extraValue, op.targetMask, op.extraFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The action is removed after being handed over, so processActionQueue continues with the
        // next one.
        this.actionQueue.removeAt(0);
    }

    /**
     * Records action type 5 for currentSide on its own slot and moves on.
     */
    private void sendSkip(boolean enemySide) {
        this.actionTypes[this.currentSide] = 5;
        // enemySide true writes 0 as the arg instead of the own side byte.
        this.actionArgs[this.currentSide] = !enemySide ? getSideOfUnit(false) : (byte) 0;
        this.actionTargets[this.currentSide] = (byte) (this.playerSlot + (this.currentSide << 2));
        this.setPhase(++this.currentSide);
    }

    /**
     * Leaves the battle: drops the effect layer, resets state, removes the overlay and centres the
     * camera on the player's target point.
     */
    private void exitBattle() {
        GameScreen2.getInstance().effectLayer = null;
        this.resetBattleState();
        UiManager.removeOverlay(this);
        WorldMap.getInstance().centerCamera(Globals.player.targetX, Globals.player.targetY);
    }
}
