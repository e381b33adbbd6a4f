/*
 * Runs the main in-game screen as a lazily created singleton. It holds session-wide static state,
 * builds the on-screen controls, routes input and paints the world together with its overlays.
 * handlePointer is the per-frame step: it sends input either to UiManager or to handleMenuTouch,
 * which runs the hit tests, pathing and actor interaction, and then moves followers and rolls the
 * traffic counters. paint draws its layers in a fixed order and advances the two sliding menu
 * panels by five pixels per call. onCommand receives the DialogListener callbacks and turns action
 * codes into packets or screen changes. Packet handlers fill the two GameMap slots in mapScenes
 * and the sprite caches, and resetGame tears the session down and writes three SaveData counters
 * to record store "FLUE", which loadGameData reads back.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Implements DialogListener so that dialogs and number screens opened with this as the listener
 * report back through onCommand. Examples are requestBet feeding action 14 and the add-check
 * dialog answering with action 4.
 */
public final class GameScreen2 implements DialogListener {

    /**
     * Shared session strings start from a fixed default and are public static, so any class can
     * overwrite them. Nothing in this class reads them back.
     */
    public static String playerName = "未知";

    public static String guildName = "未知";

    public static String serverName = "未知";

    public static String imei = "333333333333";

    public static int bufferSize = 2048;

    public static byte modeFlag = 1;

    public static String version = "2.00";

    public static String balance = "0";

    public static String nickname = "";

    public static String account = "";

    public String pendingAccount;

    public String pendingPassword;

    public static String token;

    public static String sessionId = "";

    public static String lastError = "";

    public static String notice = "";

    public static String message = "";

    public String hostName;

    public String hostAddress;

    /**
     * These sprites are acquired as field initializers, so they load the first time getInstance
     * constructs the singleton, before the constructor body runs and uses them for layout.
     */
    private SpriteImage gridImage = SpriteImage.acquire("ui/grid");

    private SpriteImage giftIcon = SpriteImage.acquire("ui/gift");

    private SpriteImage dirImage = SpriteImage.acquire("ui/dir");

    /**
     * This half-alpha variant of the grid image is the background of the four direction buttons,
     * and the full-strength image is laid over it with setOverlay in the constructor.
     */
    private SpriteImage gridTile = SpriteImage.getAlpha("ui/grid", 50);

    /**
     * This is the half-alpha background of the confirm button, paired with sureImage as its
     * overlay.
     */
    private SpriteImage sureTile = SpriteImage.getAlpha("ui/sure", 50);

    private SpriteImage sureImage = SpriteImage.acquire("ui/sure");

    /**
     * The four direction buttons form a cross in the lower-left corner. handleMenuTouch translates
     * a touch on them into action and key codes 15, 16, 13 and 14, which the key switch then
     * treats like keypad directions.
     */
    private TextButton topButton;

    private TextButton middleButton;

    private TextButton lowerButton;

    private TextButton bottomButton;

    /**
     * When touched, the confirm button turns the key into 17, which the state-11 switch handles
     * together with keypad 5 as "interact with focused actor".
     */
    private TextButton sureButton;

    private SpriteImage arrowImage = SpriteImage.acquire("ui/arrow");

    private SpriteImage circleImage = SpriteImage.acquire("ui/circle");

    /**
     * Holds one icon per main button. The constructor indexes this array with the mainButtons
     * index, so both arrays must keep five entries.
     */
    private SpriteImage[] menuIcons = { SpriteImage.acquire("ui/menuIcon_0_0"), SpriteImage.acquire("ui/comUI_8"),
            SpriteImage.acquire("ui/comUI_11"), SpriteImage.acquire("ui/comUI_7"), SpriteImage.acquire("ui/menuIcon_0_4") };

    /**
     * This grid has the same 2x3 shape as subButtons, and each sub button takes its icon from the
     * same [row][col] cell.
     */
    private SpriteImage[][] menuIconGrid = {
            { SpriteImage.acquire("ui/menuIcon_1_0"), SpriteImage.acquire("ui/menuIcon_1_1"), SpriteImage.acquire("ui/menuIcon_1_2") },
            { SpriteImage.acquire("ui/menuIcon_1_3"), SpriteImage.acquire("ui/menuIcon_1_4"), SpriteImage.acquire("ui/menuIcon_1_5") } };

    /**
     * The function icon is drawn at (506, 1) in paint and hit-tested at the same spot in
     * handleMenuTouch, where a tap opens screen 110.
     */
    private SpriteImage functionImage;

    /**
     * Holds two tab panels. Index 0 sits at the bottom centre and slides the row of main buttons
     * up and down. Index 1 sits at the right edge and slides the two columns of sub buttons in and
     * out horizontally.
     */
    private BattleBoard[] panelBounds;

    private TextButton[] mainButtons;

    private TextButton[][] subButtons;

    /**
     * The bottom tab's resting Y is captured after layout. A tap compares the current Y with it to
     * decide whether the panel opens or closes.
     */
    private int panelDefaultY;

    /**
     * The right tab's resting X is used the same way for the side panel.
     */
    private int panelDefaultX;

    /**
     * Counts the pixels still to slide the bottom panel: positive moves up (opening), negative
     * moves down (closing). drawSlotRow uses up at most five per paint, and taps on the tab are
     * ignored until it is back to zero.
     */
    private int panel0Scroll;

    /**
     * Plays the same role for the right panel, where positive slides left (opening) and negative
     * slides right. drawRightRow consumes it.
     */
    private int panel1Scroll;

    private int[] mainButtonY;

    private int[][] subButtonY;

    /**
     * The component currently drawn with focus. releaseSelection clears it before another
     * component takes focus, so at most one of these controls is highlighted at a time.
     */
    private UiComponent activeComponent;

    /**
     * Holds two FIFO queues of ticker text. paint takes one entry from queue i only while ticker
     * selectedObject[i] is not scrolling, so messages play one after another.
     */
    public static ObjectList[] pendingRemovals = new ObjectList[2];

    /**
     * Holds two full-width tickers. Index 0 sits at the top of the screen and index 1 sits just
     * above the bubble overlay.
     */
    private static ScrollingText[] selectedObject = new ScrollingText[2];

    /**
     * This three-line text area along the bottom edge gets text through showBubble and is painted
     * only while isFastScroll reports true.
     */
    private static ScrollableTextList bubbleOverlay;

    /**
     * Caches the last string produced by randomString().
     */
    private static String randomString = "";

    /**
     * Set by loadShowPlayersSetting from otherFlags[0]. It also decides whether tapping a focused
     * actor with flags 1 opens the nearby-player list.
     */
    public static boolean showOtherPlayers;

    public static boolean tutorialDone = false;

    public static boolean firstRun = true;

    public GameMap[] mapScenes;

    public long lastUpdateTime;

    private static short frameCounter;

    public SpriteImage[] statusIcons;

    /**
     * While this is set, pathing is replaced by an error message and each idle frame generates a
     * batch of drops. updateMachineTimer counts machineMinutesLeft down, and onCommand 30 and 31
     * switch the flag.
     */
    public static boolean machineInUse = false;

    /**
     * Decremented once per elapsed minute while machineInUse is set. The value is shown in paint
     * and reset to -1 by resetGame.
     */
    public static int machineMinutesLeft;

    public static long machineStartTime;

    /**
     * Holds the milliseconds by which the last machine tick overshot the full minute. It is
     * carried into the next interval so the ticks do not drift.
     */
    private static long machineStartOffset;

    /**
     * Set when the machine mode is active and the player is not walking. It is consumed and
     * cleared by the drop-generation block in the same handleMenuTouch call.
     */
    public static boolean pendingPlace = false;

    /**
     * Drives the gift indicator: -2 hides it and makes taps ignore it, -1 shows the ready label,
     * and zero or more shows the minutes still to go.
     */
    public static int minutesLeft = -2;

    public static long startTime;

    /**
     * Holds the overshoot carried between minute ticks of minutesLeft, the same way
     * machineStartOffset does for the machine timer.
     */
    private static long timeOffset;

    public boolean needsRefresh;

    public boolean isPaused;

    public boolean isLoading;

    public boolean inGame;

    public boolean isTargetSelected;

    private boolean locked;

    public boolean soundEnabled;

    public byte selectedAction;

    /**
     * Incremented on every handlePointer call. It sets the blink phase of the indicator icons in
     * paint and the interval of the periodic counter update.
     */
    public static int frameTick;

    public static ImageFont font;

    public static byte tierCode;

    public static byte state;

    public static boolean roleListRequested;

    public static String payServerUrl;

    public static boolean debugMode = false;

    /**
     * Null until loadGameData creates it. resetGame writes the record store only when this is
     * non-null, and several settings methods dereference it.
     */
    public SaveData gameData;

    public GameFormScreen netSender;

    public BattleScreen effectLayer;

    /**
     * While non-null, paint lowers its level by one per elapsed minute, stopping at zero, and
     * draws the remaining count. resetGame sets it back to null.
     */
    public Stamp countdown;

    private SnowConfig roomState;

    /**
     * Assigned only by resetGame in this class. handlePointer, handleMenuTouch, handleKey and
     * paintPlayerInfo dereference it, so resetGame has to run before the first frame that reaches
     * them.
     */
    public PageState inventory;

    /**
     * Holds a bounded queue of incoming ShopItem notices. pushMail keeps at most fifteen entries,
     * and a tap on the icon at (620, 120) or key 11 shows and removes the head.
     */
    private ObjectList mailQueue;

    /**
     * Holds ShopItem entries keyed by cost and maintained by addMail.
     */
    private ObjectList inboxList;

    private ObjectList chatLog;

    /**
     * This is the icon drawn at (620, 120) while mailQueue has entries. The same frame size
     * defines its tap box.
     */
    private SpriteImage skillButton;

    /**
     * This is the icon drawn at (500, 40) while world chat history is non-empty. A tap inside its
     * frame opens screen 4.
     */
    private SpriteImage itemButton;

    private SpriteImage frameImage;

    private NumberLabel avatarSprite;

    private byte betType;

    private long betAmount;

    /**
     * Selects the focus ring drawn while isTargetSelected is set: 0 rings the bottom tab, 1 rings
     * the first main button, and -1 draws nothing.
     */
    private int dragState;

    private static GameScreen2 instance;

    /**
     * Records the gift icon's left edge, computed during paint. The hit test in handleMenuTouch
     * uses the value from the last paint, so it starts at 0 until a frame has drawn the indicator.
     */
    private int indicatorX;

    private int indicatorY;

    /**
     * Fixed at 506 and used as a horizontal coordinate: it is the X of the function icon's tap box
     * and the right-hand reference point from which the gift indicator is placed.
     */
    private int screenHeight;

    public SpriteImage hpBarImage;

    private SpriteImage mpBarImage;

    private SpriteImage expBarImage;

    public SpriteImage goldBarImage;

    /**
     * Creates the singleton on first use, which acquires every sprite above and builds the whole
     * layout, and afterwards returns the same object.
     */
    public static GameScreen2 getInstance() {
        if (instance == null) {
            instance = new GameScreen2();
        }
        return instance;
    }

    /**
     * Lays out all controls for a 640x360 canvas. The main and sub buttons start just off screen
     * and are brought into view only by sliding their panels.
     */
    public GameScreen2() {
        SpriteImage[] questIcons = { SpriteImage.acquire("ui/q1"), SpriteImage.acquire("ui/q2"), SpriteImage.acquire("ui/q3"),
                SpriteImage.acquire("ui/q4"), SpriteImage.acquire("ui/q5") };
        functionImage = SpriteImage.acquire("ui/function");
        panelBounds = new BattleBoard[2];
        mainButtons = new TextButton[5];
        subButtons = new TextButton[2][3];
        panelDefaultY = 0;
        panelDefaultX = 0;
        mainButtonY = new int[5];
        subButtonY = new int[2][3];
        mapScenes = new GameMap[2];
        soundEnabled = true;
        selectedAction = 0;
        mailQueue = new ObjectList();
        inboxList = new ObjectList();
        chatLog = new ObjectList();
        SpriteImage.getIconAlt(695);
        skillButton = SpriteImage.getIconAlt(45);
        itemButton = SpriteImage.getIconAlt(205);
        SpriteImage.getIconAlt(35);
        SpriteImage.getIconAlt(15);
        frameImage = SpriteImage.getIconAlt(215);
        avatarSprite = new NumberLabel(0, 0, 1, 262152, -1);
        dragState = -1;
        indicatorX = 0;
        indicatorY = 0;
        screenHeight = 506;
        hpBarImage = SpriteImage.getIconAlt(235);
        mpBarImage = SpriteImage.getIconAlt(245);
        expBarImage = SpriteImage.getIconAlt(255);
        goldBarImage = SpriteImage.getIconAlt(265);
        // Both tabs share the arrow image and are created before any positioning, because the
        // layout below reads their width and height.
        for (int index = 0; index < panelBounds.length; index += 1) {
            panelBounds[index] = new BattleBoard(-1);
            panelBounds[index].setImage(arrowImage);
        }
        // Centres the bottom tab horizontally with its bottom edge on the screen edge. For a 40x20
        // tab the result is x = (640 - 40) / 2 = 300 and y = 360 - 20 = 340.
        panelBounds[0].setLocation((640 - panelBounds[0].width) / 2, 360
                - panelBounds[0].height, -1, -1);
        panelDefaultY = panelBounds[0].posY;
        for (int index = 0; index < mainButtons.length; index += 1) {
            mainButtons[index] = new TextButton(circleImage,
                    menuIcons[index]);
            // Lays the five main buttons out as one horizontally centred row at y = 360, just
            // below the visible area. With 60-pixel circles the row is 300 wide, so buttons sit at
            // x = 170, 230, 290, 350 and 410.
            mainButtons[index].setLocation((640 - circleImage.getFrameWidth() * mainButtons.length)
                            / 2 + index * circleImage.getFrameWidth(), 360, -1,
                    -1);
            // The resting Y of each button is recorded before any slide has moved it.
            mainButtonY[index] = mainButtons[index].posY;
        }
        BattleBoard panel1 = panelBounds[1];
        int layout = 6;
        BattleBoard panel1Alias = panel1;
        panel1.layoutMode = layout;
        // Puts the right tab flush against the right edge, vertically centred and then pushed 30
        // pixels down.
        panelBounds[1].setLocation(640 - panelBounds[1].width,
                (360 - panelBounds[1].height) / 2 + 30, -1, -1);
        panelDefaultX = panelBounds[1].posX;
        for (int row = 0; row < subButtons.length; row += 1) {
            for (int col = 0; col < subButtons[row].length; col += 1) {
                subButtons[row][col] = new TextButton(null,
                        menuIconGrid[row][col]);
                // Each sub-button row becomes a vertical column that starts off screen at x = 640
                // + row * iconWidth. With 50x50 icons, column 0 is at x = 640, column 1 at x =
                // 690, and the three buttons sit at y = (360 - 150) / 2 + 30 = 135, 185 and 235.
                subButtons[row][col]
                        .setLocation(640 + row
                                        * menuIconGrid[row][col].getFrameWidth(),
                                (360 - menuIconGrid[row][col].getFrameHeight()
                                        * subButtons[row].length)
                                        / 2
                                        + col
                                        * menuIconGrid[row][col].getFrameHeight()
                                        + 30, -1, -1);
                subButtonY[row][col] = subButtons[row][col].posX;
            }
        }
        this.topButton = new TextButton(gridTile, dirImage);
        this.topButton.setOverlay(gridImage);
        TextButton topButtonRef = this.topButton;
        int badgeTop = 6;
        TextButton topButtonAlias = topButtonRef;
        topButtonRef.badgeAnchor = badgeTop;
        this.topButton.setFlag(1024, true);
        // The four direction buttons form a cross in the lower-left corner. With 40x40 buttons,
        // top sits at (0, 265), middle at (80, 265), lower at (40, 225) and bottom at (40, 305).
        // That makes top the left arm, middle the right arm, lower the upper arm and bottom the
        // lower arm.
        this.topButton.setLocation(0, 345
                - (this.topButton.height << 1), -1, -1);
        this.middleButton = new TextButton(gridTile, dirImage);
        this.middleButton.setOverlay(gridImage);
        TextButton middleRef = this.middleButton;
        int badgeMiddle = 5;
        TextButton middleAlias = middleRef;
        middleRef.badgeAnchor = badgeMiddle;
        this.middleButton.setFlag(1024, true);
        // The middle button's X adds the top button's width and its own width, leaving a
        // one-button gap for the vertical arm of the cross.
        this.middleButton
                .setLocation(this.topButton.posX + this.topButton.width
                        + this.middleButton.width, 345
                        - (this.middleButton.height << 1), -1, -1);
        lowerButton = new TextButton(gridTile, dirImage);
        lowerButton.setOverlay(gridImage);
        lowerButton.setFlag(1024, true);
        // The lower button is placed in the gap column, stacked above the level of the left and
        // right arms.
        lowerButton.setLocation(this.topButton.posX
                + this.topButton.width, 345
                - this.middleButton.height
                - lowerButton.height
                - this.topButton.height, -1, -1);
        this.bottomButton = new TextButton(gridTile, dirImage);
        this.bottomButton.setOverlay(gridImage);
        TextButton bottomRef = this.bottomButton;
        int badgeBottom = 3;
        TextButton bottomAlias = bottomRef;
        bottomRef.badgeAnchor = badgeBottom;
        this.bottomButton.setFlag(1024, true);
        // The bottom button is placed in the gap column, directly below the level of the left and
        // right arms.
        this.bottomButton.setLocation(this.topButton.posX
                + this.topButton.width, 345
                - this.middleButton.height, -1, -1);
        sureButton = new TextButton(sureTile, null);
        sureButton.setOverlay(sureImage);
        sureButton.setFlag(1024, true);
        // The confirm button sits in the bottom-right corner.
        sureButton.setLocation(640 - sureButton.width, 360
                - sureButton.height, -1, -1);
        // Both ticker queues must exist before paint or any producer reads pendingRemovals.
        // Because the array is static, building a second instance replaces the queues.
        for (int index = pendingRemovals.length - 1; index >= 0; index -= 1) {
            pendingRemovals[index] = new ObjectList();
        }
        for (int index = 0; index < selectedObject.length; index += 1) {
            // Each ticker is the full 640 pixels wide and one font line tall.
            selectedObject[index] = new ScrollingText(640,
                    UiConstants.fontHeight, 0, -1);
            selectedObject[index]
                    .setLayoutValues(new int[] { 3355443, 0, 0 });
            selectedObject[index].setFlag(4, true);
        }
        // The bubble overlay is three font lines tall and is placed so that it ends exactly at the
        // bottom edge, starting at y = 360 - 3 * fontHeight.
        bubbleOverlay = new ScrollableTextList(640, UiConstants.fontHeight * 3, 30,
                131076, -1);
        selectedObject[0].setLocation(0, 0, 0, 0);
        // Ticker 1 sits four lines plus 10 pixels above the bottom. With 16-pixel text that is y =
        // 360 - 64 - 10 = 286, clear of the bubble overlay, which starts at 312.
        selectedObject[1].setLocation(0,
                360 - (UiConstants.fontHeight << 2) - 10, 0, 0);
        bubbleOverlay.setLocation(0, 360 - UiConstants.fontHeight
                * 3, 0, 0);
        bubbleOverlay.setFlag(2, false);
        bubbleOverlay
                .setLayoutValues(new int[] { 3355443, 16705226, 0 });
        bubbleOverlay.reset();
        this.netSender = new GameFormScreen();
    }

    /**
     * Runs only while gameData is null, so repeated calls do nothing. resetGame does not clear
     * gameData, so a later session does not reload through this method.
     */
    public final void loadGameData() {
        if (this.gameData == null) {
            this.gameData = new SaveData();
            this.gameData.loadSettings();
            try {
                // An IOException while loading the shared animation data is printed and ignored,
                // and loading of the settings continues.
                AnimationSprite sprite = new AnimationSprite();
                sprite.loadShared();
            } catch (IOException ioe) {
                IOException ioe2 = ioe;
                ioe.printStackTrace();
            }
            try {
                // Passing true creates the store when it does not exist, so a first run arrives at
                // the zero-records branch and keeps the SaveData defaults.
                RecordStore store = RecordStore.openRecordStore("FLUE",
                        true);
                if (store.getNumRecords() <= 0) {
                    store.closeRecordStore();
                } else {
                    // Record ids in an RMS store start at 1, and resetGame either overwrites
                    // record 1 or adds the first record. So this read always targets the record
                    // that resetGame writes.
                    byte[] record = store.getRecord(1);
                    if (record.length == 0) {
                        store.closeRecordStore();
                    } else {
                        ByteArrayInputStream stream = new ByteArrayInputStream(
                                record);
                        DataInputStream stream1 = new DataInputStream(
                                stream);
                        // The three ints are read in the same order resetGame writes them:
                        // brightness, difficulty, volume. Any exception here is swallowed, which
                        // leaves whatever values were already set.
                        SaveData.brightnessLevel = stream1.readInt();
                        SaveData.difficultyLevel = stream1.readInt();
                        SaveData.volumeLevel = stream1.readInt();
                        stream1.close();
                        store.closeRecordStore();
                    }
                }
            } catch (Exception ex) {
            }
            this.gameData.loadSettings();
            int unusedOne = 1;
            // The SoundPlayer singleton must exist before the settings below run, because
            // updateBgm and playMusic dereference SoundPlayer.instance.
            SoundPlayer.instance = new SoundPlayer();
            this.gameData.loadPlayer();
            this.loadSoundSetting();
            this.loadShowPlayersSetting();
            // The bitmap font is loaded last, after all settings have been applied.
            GameScreen2.font = new ImageFont("/font.f");
        }
    }

    /**
     * Advances two independent minute counters by wall-clock time. Each counter measures from
     * startTime minus its carried overshoot, so the remainder past a full minute is kept rather
     * than lost. Example: with startTime 0 and offset 0, a call at 60250 gives offset 250,
     * startTime 60250 and an effective start of 60000, so the next tick comes at 120000.
     */
    public static void updateMachineTimer() {
        long currentTimeMillis;
        // minutesLeft ticks only while it is above -1. A countdown at 0 therefore drops once more
        // to -1, which paint shows as the ready state, and then stops.
        if (minutesLeft > -1
                && (currentTimeMillis = System.currentTimeMillis())
                - (startTime - timeOffset) >= 60000L) {
            timeOffset = (currentTimeMillis - (startTime - timeOffset))
                    - 60000L;
            startTime = System.currentTimeMillis();
            minutesLeft -= 1;
        }
        long currentTimeMillis1;
        // The machine counter has no lower bound in this method and keeps decreasing for as long
        // as machineInUse stays set.
        if (machineInUse
                && (currentTimeMillis1 = System.currentTimeMillis())
                - (machineStartTime - machineStartOffset) >= 60000L) {
            machineStartOffset = (currentTimeMillis1 - (machineStartTime - machineStartOffset))
                    - 60000L;
            machineStartTime = System.currentTimeMillis();
            machineMinutesLeft -= 1;
        }
    }

    /**
     * Performs the per-frame input and update step. It routes the input, clears focus when the
     * touch is released, re-syncs world objects, moves the player and other actors, checks UI
     * timeouts and periodically folds traffic byte counts into the saved counters.
     */
    public final void handlePointer(int action, int key, int x, int y) {
        UiManager.getInstance();
        panelBlock: {
            // With no screen, current screen or overlay in UiManager, the real input goes to the
            // HUD and world logic, and UiManager never sees it.
            if (UiManager.peekScreen() == null
                    && UiManager.getInstance().getCurrentScreen() == null) {
                UiManager.getInstance();
                if (UiManager.peekOverlay() == null) {
                    this.handleMenuTouch(action, key, x, y);
                    break panelBlock;
                }
            }
            overlayBlock: {
                // With an overlay up in machine mode, the world logic still runs once with neutral
                // input (codes 0, coordinates -1), so pathing and drop generation continue without
                // reacting to the touch.
                if (Globals.player != null && machineInUse) {
                    UiManager.getInstance();
                    if (UiManager.peekOverlay() == null) {
                        this.handleMenuTouch(0, 0, -1, -1);
                        break overlayBlock;
                    }
                }
                // This condition also gives a neutral world step when the inventory is complete,
                // or when no type-21 overlay is on top and the player is walking a path. After it,
                // the real input goes to UiManager.
                if (Globals.player != null
                        && (inventory.isComplete() ? inventory.isComplete()
                        : !UiManager.isTopOverlayType21(21))
                        && (inventory.isComplete() || Globals.player.pathPoints != null)) {
                    this.handleMenuTouch(0, 0, -1, -1);
                }
            }
            UiManager.getInstance().handleInput(action, key, x, y);
        }
        // A released touch (either coordinate -1) drops the highlight from whichever HUD control
        // had focus.
        if (GameCanvas.touchX == -1 || GameCanvas.touchY == -1) {
            releaseSelection();
        }
        WorldMap.getInstance().rebuildWorldObjects();
        GameScreen2 app = this;
        // The player is moved toward its linked actor only once the inventory reports complete,
        // and updateMovement receives true only for the player.
        if (Globals.player != null && app.inventory != null
                && app.inventory.isComplete()) {
            moveTowardTarget(Globals.player);
            Globals.player.updateMovement(true);
        }
        // Every entry in Globals.soundCache with a positive actorId is treated as a BattleActor,
        // pulled toward its linked actor and moved with updateMovement(false).
        Enumeration enumeration = Globals.soundCache.elements();
        while (enumeration.hasMoreElements()) {
            BattleActor actor;
            if ((actor = (BattleActor) enumeration.nextElement()).actorId > 0) {
                moveTowardTarget(actor);
                actor.updateMovement(false);
            }
        }
        UiManager.getInstance().checkTimeout();
        if ((frameTick += 1) > Integer.MAX_VALUE) {
            frameTick = 0;
        }
        // Every N frames, where N is GameCanvas.menuIndex or 10 when that is zero or negative,
        // volumeLevel goes up by one. Each time it reaches a multiple of 300, the sent and
        // received byte counts are added in whole KiB and both counters reset, so any remainder
        // under 1024 is dropped. Example: 5000 bytes sent adds 5000 >> 10 = 4.
        if (frameTick
                % (GameCanvas.menuIndex <= 0 ? (byte) 10
                : GameCanvas.menuIndex) == 0
                && ++SaveData.volumeLevel % 300 == 0) {
            SaveData.brightnessLevel += PacketWriter.length >> 10;
            SaveData.difficultyLevel += PacketReader.bytesRead >> 10;
            PacketReader.bytesRead = 0;
            PacketWriter.length = 0;
        }
        if ((frameCounter = (short) (frameCounter - 1)) > 0) {
            frameCounter = 0;
        }
    }

    private void releaseSelection() {
        if (this.activeComponent != null) {
            this.activeComponent.setFocused(false);
            this.activeComponent = null;
        }
    }

    /**
     * Snaps an actor onto its linked actor's target tile once the targets are at least 48 apart
     * (Manhattan distance) and the actor is centred on a 16-pixel tile, that is, with pos - 8 a
     * multiple of 16. Example: own target (40, 40), leader target (88, 40) and position (24, 40)
     * give distance 48, and both (24 - 8) and (40 - 8) divide by 16, so it jumps. A target
     * coordinate of 0 on either axis disables the jump.
     */
    private static void moveTowardTarget(BattleActor actor) {
        if (actor != null
                && actor.linkedActorC != null
                && actor.linkedActorC.canMove
                && Math.abs(actor.linkedActorC.targetX
                - actor.targetX)
                + Math.abs(actor.linkedActorC.targetY
                - actor.targetY) >= 48
                && (actor.posX - 8) % 16 == 0
                && (actor.posY - 8) % 16 == 0
                && actor.linkedActorC.targetX != 0
                && actor.linkedActorC.targetY != 0) {
            actor.placeAt(
                    WorldMap.worldToTileX(actor.linkedActorC.targetX),
                    (int) WorldMap.worldToTileY(
                            actor.linkedActorC.targetY));
        }
    }

    /**
     * Handles HUD hit tests and world interaction for one frame. The whole method is skipped while
     * a type-21 overlay is on top or no player exists.
     */
    private void handleMenuTouch(int action, int key, int x, int y) {
        if (!UiManager.isTopOverlayType21(21)
                && Globals.player != null) {
            // Controls are tried in a fixed priority: the direction buttons, the confirm button,
            // the bottom panel, the side panel, the chat icon, the function icon, the mail icon
            // and then the gift indicator. The first hit sets handled, and the later tests are not
            // reached.
            int handled = 0;
            // The four grid buttons test the raw touch point, the confirm button the passed one
            if (this.topButton.contains(GameCanvas.touchX,
                    GameCanvas.touchY)) {
                // The direction buttons overwrite both action and key with a code that the
                // state-11 key switch pairs with a keypad code. 15 goes with 4 for direction 2, 16
                // with 6 for direction 3, 13 with 2 for direction 0, and 14 with 8 for direction
                // 1.
                action = 15;
                key = 15;
                releaseSelection();
                this.topButton.setFocused(true);
                this.activeComponent = this.topButton;
                handled = 1;
            } else if (this.middleButton.contains(GameCanvas.touchX,
                    GameCanvas.touchY)) {
                action = 16;
                key = 16;
                releaseSelection();
                this.middleButton.setFocused(true);
                this.activeComponent = this.middleButton;
                handled = 1;
            } else if (this.lowerButton.contains(GameCanvas.touchX,
                    GameCanvas.touchY)) {
                action = 13;
                key = 13;
                releaseSelection();
                this.lowerButton.setFocused(true);
                this.activeComponent = this.lowerButton;
                handled = 1;
            } else if (this.bottomButton.contains(GameCanvas.touchX,
                    GameCanvas.touchY)) {
                action = 14;
                key = 14;
                releaseSelection();
                this.bottomButton.setFocused(true);
                this.activeComponent = this.bottomButton;
                handled = 1;
            } else if (this.sureButton.contains(x, y)) {
                // Only the key is replaced with 17, so action keeps its incoming value and
                // keyToDirection(action) below sees the original code.
                key = 17;
                releaseSelection();
                this.sureButton.setFocused(true);
                this.activeComponent = this.sureButton;
                handled = 1;
            } else {
                int tapY = y;
                int tapX = x;
                GameScreen2 app1 = this;
                int panel0Done;
                mainPanel: {
                    // The bottom tab reacts only once the previous slide has finished. At its
                    // resting Y it opens, sliding up by one button height; otherwise it closes by
                    // the same amount. With 60-pixel buttons that takes twelve paints at five
                    // pixels each.
                    if (panel0Scroll == 0) {
                        if (app1.panelBounds[0].contains(tapX, tapY)) {
                            if (app1.isTargetSelected) {
                                // In target-selection mode, opening the panel moves the focus ring
                                // from the tab to the first main button, and closing it moves the
                                // ring back to the tab.
                                app1.dragState = 1;
                            }
                            app1.releaseSelection();
                            app1.panelBounds[0].setFocused(true);
                            app1.activeComponent = app1.panelBounds[0];
                            if (app1.panelBounds[0].posY == app1.panelDefaultY) {
                                BattleBoard panel0 = app1.panelBounds[0];
                                int layoutOn = 1;
                                BattleBoard panel0Alias = panel0;
                                panel0.layoutMode = layoutOn;
                                app1.panel0Scroll = app1.mainButtons[0].height;
                            } else {
                                if (app1.isTargetSelected) {
                                    app1.dragState = 0;
                                }
                                BattleBoard panel0 = app1.panelBounds[0];
                                int layoutOff = 0;
                                BattleBoard panel0Alias = panel0;
                                panel0.layoutMode = layoutOff;
                                app1.panel0Scroll = -app1.mainButtons[0].height;
                            }
                            panel0Done = 1;
                        } else if (app1.mainButtons[0].posY < 360) {
                            // The main buttons are hit-tested only while the first one is above
                            // the bottom edge, that is, while the panel is at least partly open.
                            for (int btn = 0; btn < app1.mainButtons.length; btn += 1) {
                                if (app1.mainButtons[btn].contains(
                                        tapX, tapY)) {
                                    // Buttons 1 to 3 reload the string table defaults before their
                                    // own action, because those branches read StringTable keys and
                                    // labels.
                                    if (btn == 1 || btn == 2
                                            || btn == 3) {
                                        StringTable.getInstance()
                                                .loadDefaults();
                                    }
                                    app1.releaseSelection();
                                    // Button 0 opens screen 23. In target-selection mode it also
                                    // clears the ring and fills the player menu with the main menu
                                    // items.
                                    if (btn == 0) {
                                        UiManager.getInstance()
                                                .openScreen(23);
                                        if (app1.isTargetSelected) {
                                            app1.dragState = -1;
                                            PlayerMenu.getInstance()
                                                    .setItems(0, GameStrings.mainMenuItems);
                                        }
                                    } else if (btn == 1) {
                                        // Button 1 opens screen 83, sets the talent options from
                                        // labels[0][0], sends key [0][0][3] with argument 0 and
                                        // switches to tab 3.
                                        UiManager.getInstance()
                                                .openScreen(83);
                                        TalentScreen.getInstance()
                                                .setOptions(StringTable
                                                        .getInstance().labels[0][0]);
                                        StringTable.getInstance();
                                        StringTable
                                                .handleCommand(
                                                        StringTable
                                                                .getInstance()
                                                                .keys[0][0][3],
                                                        0);
                                        TalentScreen.getInstance()
                                                .showTab(3);
                                    } else if (btn == 2) {
                                        StringTable.getInstance();
                                        StringTable
                                                .handleCommand(
                                                        StringTable
                                                                .getInstance()
                                                                .keys[0][11][0],
                                                        0);
                                        UiManager.getInstance()
                                                .openScreen(94);
                                        OptionScreen.getInstance()
                                                .setOptions(
                                                        StringTable.getInstance().labels[0][11]);
                                    } else if (btn == 3) {
                                        // With no inventory pages, button 3 shows the
                                        // nearby-player list instead of sending key [0][10][0].
                                        // This mirrors handleKey case 10.
                                        if (getInstance().inventory.pageCount <= 0) {
                                            getInstance();
                                            sendNearbyChat();
                                            panel0Done = 1;
                                            break mainPanel;
                                        }
                                        StringTable.getInstance();
                                        StringTable
                                                .handleCommand(
                                                        StringTable
                                                                .getInstance()
                                                                .keys[0][10][0],
                                                        0);
                                    } else if (btn == 4) {
                                        UiManager.getInstance()
                                                .openScreen(23);
                                        PlayerMenu.getInstance()
                                                .loadMode(1);
                                    }
                                    panel0Done = 1;
                                    break mainPanel;
                                }
                            }
                            // No main button was hit, so the side-panel test runs next.
                            panel0Done = 0;
                        } else {
                            panel0Done = 0;
                        }
                    } else {
                        panel0Done = 0;
                    }
                }
                if (panel0Done != 0) {
                    handled = 1;
                } else {
                    int tapY2 = y;
                    int tapX2 = x;
                    GameScreen2 app2 = this;
                    int panel1Done;
                    sidePanel: {
                        // The side panel slides left by the combined width of the two sub-button
                        // columns. With 50-pixel columns that is 100 pixels, or twenty paints.
                        if (panel1Scroll == 0) {
                            if (app2.panelBounds[1].contains(tapX2, tapY2)) {
                                app2.releaseSelection();
                                app2.panelBounds[1].setFocused(true);
                                app2.activeComponent = app2.panelBounds[1];
                                if (app2.panelBounds[1].posX == app2.panelDefaultX) {
                                    BattleBoard panel1Local = app2.panelBounds[1];
                                    int layoutSeven = 7;
                                    BattleBoard panel1LocalAlias = panel1Local;
                                    panel1Local.layoutMode = layoutSeven;
                                    app2.panel1Scroll = app2.subButtons[0][0].width
                                            + app2.subButtons[1][0].width;
                                } else {
                                    BattleBoard panel1Local = app2.panelBounds[1];
                                    int layoutFour = 4;
                                    BattleBoard panel1LocalAlias = panel1Local;
                                    panel1Local.layoutMode = layoutFour;
                                    app2.panel1Scroll = -(app2.subButtons[0][0].width + app2.subButtons[1][0].width);
                                }
                                panel1Done = 1;
                            } else if (app2.mainButtons[0].posX < 640) {
                                // The first sub button hit performs its row and column action: row
                                // 0 opens rank, shop or screen 71, and row 1 sends key [0][5][0],
                                // lists nearby players or opens settings.
                                for (int row = 0; row < app2.subButtons.length; row += 1) {
                                    for (int col = 0; col < app2.subButtons[row].length; col += 1) {
                                        if (app2.subButtons[row][col]
                                                .contains(tapX2, tapY2)) {
                                            app2.releaseSelection();
                                            if (row == 0) {
                                                if (col == 0) {
                                                    UiManager.getInstance()
                                                            .openScreen(71);
                                                } else if (col == 1) {
                                                    StringTable.getInstance();
                                                    StringTable
                                                            .handleCommand(
                                                                    StringTable
                                                                            .getInstance().keys[0][4][0],
                                                                    4);
                                                    UiManager.getInstance()
                                                            .openScreen(92);
                                                    GuildRankScreen.getInstance()
                                                            .setOptions(
                                                                    StringTable
                                                                            .getInstance().labels[0][4]);
                                                } else if (col == 2) {
                                                    StringTable.getInstance();
                                                    StringTable
                                                            .handleCommand(
                                                                    StringTable
                                                                            .getInstance().keys[0][1][0],
                                                                    1);
                                                    UiManager.getInstance()
                                                            .openScreen(93);
                                                    ShopScreen2.getInstance()
                                                            .setOptions(
                                                                    StringTable
                                                                            .getInstance().labels[0][1]);
                                                }
                                            } else if (col == 0) {
                                                StringTable.getInstance();
                                                StringTable
                                                        .handleCommand(
                                                                StringTable
                                                                        .getInstance().keys[0][5][0],
                                                                0);
                                            } else if (col == 1) {
                                                sendNearbyChat();
                                            } else if (col == 2) {
                                                UiManager.getInstance()
                                                        .openScreen(25);
                                                SettingsScreen.getInstance()
                                                        .setOptions(
                                                                StringTable
                                                                        .getInstance().labels[0][8]);
                                            }
                                            panel1Done = 1;
                                            break sidePanel;
                                        }
                                    }
                                }
                                panel1Done = 0;
                            } else {
                                panel1Done = 0;
                            }
                        } else {
                            panel1Done = 0;
                        }
                    }
                    if (panel1Done != 0) {
                        handled = 1;
                    } else {
                        int chatY = 40;
                        int chatX = 500;
                        int tapY3 = y;
                        int tapX3 = x;
                        GameScreen2 app3 = this;
                        ObjectList chatList;
                        int chatHit;
                        // The world-chat icon is hit-tested at (500, 40) only while world history
                        // is non-empty, matching the condition under which paint draws it there.
                        if (tapX3 == -1 && tapY3 == -1
                                || (chatList = ChatManager.getInstance().worldHistory).size <= 0
                                || !GraphicsUtil.isInside(tapX3, tapY3, 500, 40,
                                        app3.itemButton.getFrameWidth(),
                                        app3.itemButton.getFrameHeight())) {
                            chatHit = 0;
                        } else {
                            UiManager.getInstance().openScreen(4);
                            chatHit = 1;
                        }
                        if (chatHit != 0) {
                            handled = 1;
                        } else {
                            int screenHeightLocal = this.screenHeight;
                            int unusedOne = 1;
                            int maxWidth = screenHeightLocal;
                            int tapY4 = y;
                            int tapX4 = x;
                            GameScreen2 app4 = this;
                            int functionHit;
                            // This tests the function icon's box at (506, 1), the same place paint
                            // draws it.
                            if (tapX4 == -1 && tapY4 == -1
                                    || !GraphicsUtil.isInside(tapX4, tapY4,
                                            maxWidth, 1,
                                            app4.functionImage.getFrameWidth(),
                                            app4.functionImage.getFrameHeight())) {
                                functionHit = 0;
                            } else {
                                UiManager.getInstance().openScreen(110);
                                functionHit = 1;
                            }
                            if (functionHit != 0) {
                                handled = 1;
                            } else {
                                int mailY = 120;
                                int mailX = 620;
                                int tapY5 = y;
                                int tapX5 = x;
                                GameScreen2 app5 = this;
                                ObjectList mailList;
                                int mailHit;
                                // A tap on the mail icon shows the oldest queued notice in a
                                // choice dialog and removes it, so the next tap shows the next
                                // one.
                                if (tapX5 == -1 && tapY5 == -1
                                        || (mailList = app5.mailQueue).size <= 0
                                        || UiManager.isTopOverlayType21(21)
                                        || !GraphicsUtil.isInside(tapX5, tapY5,
                                                620, 120,
                                                app5.skillButton.getFrameWidth(),
                                                app5.skillButton.getFrameHeight())) {
                                    mailHit = 0;
                                } else {
                                    ShopItem shop1 = (ShopItem) app5.mailQueue
                                            .get(0);
                                    UiManager.getInstance();
                                    UiManager.showChoiceDialogWithItem(
                                            null, shop1.name, -1, null,
                                            shop1);
                                    app5.mailQueue.removeAt(0);
                                    mailHit = 1;
                                }
                                if (mailHit != 0) {
                                    handled = 1;
                                } else {
                                    int giftX = this.indicatorX;
                                    int zero = 0;
                                    int giftLeft = giftX;
                                    int tapY6 = y;
                                    int tapX6 = x;
                                    GameScreen2 app6 = this;
                                    int giftHit;
                                    // The gift indicator reacts while minutesLeft is -1 or higher.
                                    // Its box is taken from indicatorX and indicatorY as set by
                                    // the last paint, and a tap sends a fixed command string.
                                    if (tapX6 == -1 && tapY6 == -1
                                            || minutesLeft <= -2
                                            || !GraphicsUtil.isInside(tapX6,
                                                    tapY6, giftLeft, zero,
                                                    app6.giftIcon.getFrameWidth(),
                                                    app6.giftIcon.getFrameHeight())) {
                                        giftHit = 0;
                                    } else {
                                        PacketSender.sendCommand("S:510472");
                                        giftHit = 1;
                                    }
                                    if (giftHit != 0) {
                                        handled = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A HUD hit removes the tap point so the world logic below does not also treat it as a
            // walk or interact tap. The action and key codes still pass through.
            if (handled != 0) {
                x = -1;
                y = -1;
            }
            int tapKey = key;
            int tapAction = action;
            // handleKey runs only in game. When it consumes the key, no world logic runs this
            // frame.
            if (!(this.inGame ? handleKey(tapKey) : false)) {
                PlayerCharacter player = Globals.player;
                int pointY = y;
                int pointX = x;
                int keyCode = key;
                int actionCode = action;
                PlayerCharacter player1 = player;
                getInstance();
                // World interaction is blocked while a type-21 overlay is on top or the inventory
                // reports complete.
                if (!UiManager.isTopOverlayType21(21)
                        && !getInstance().inventory.isComplete()) {
                    int yy = pointY;
                    int xx = pointX;
                    PlayerCharacter player2 = player1;
                    int focusHit;
                    // A tap can interact with the focused actor directly. This needs the player
                    // standing still, the actor within range 100, and the tap inside a 50x50 box
                    // centred above the actor. Example: an actor at screen (200, 150) gives the
                    // box x 175–225, y 100–150.
                    if (xx >= 0 && yy >= 0) {
                        if (PlayerCharacter.focusedActor != null
                                && PlayerCharacter.focusedActor != player2
                                && player2.pathPoints == null) {
                            boolean inRange = player2.isWithinRange(
                                    PlayerCharacter.focusedActor.posX,
                                    PlayerCharacter.focusedActor.posY,
                                    100);
                            int itemX = WorldMap
                                    .getInstance()
                                    .getItemScreenX(
                                            PlayerCharacter.focusedActor) - 25;
                            int itemY = WorldMap
                                    .getInstance()
                                    .getItemScreenY(
                                            PlayerCharacter.focusedActor) - 50;
                            if (inRange
                                    && GraphicsUtil.isInside(xx, yy,
                                    itemX, itemY, 50, 50)) {
                                // The actor kind decides the response. flags 4 sends a request
                                // with the actor id and stores it in cooldown. flags 1 lists
                                // nearby players, but only when showOtherPlayers is set. flags 2
                                // with classId 4 is picked up.
                                if (PlayerCharacter.focusedActor.flags == 4) {
                                    PacketSender.sendShortString(
                                            PlayerCharacter.focusedActor.actorId,
                                            (byte) 0, null, true);
                                    player2.cooldown = PlayerCharacter.focusedActor.actorId;
                                    focusHit = 1;
                                } else if (PlayerCharacter.focusedActor.flags == 1
                                        && showOtherPlayers) {
                                    getInstance();
                                    sendNearbyChat();
                                    focusHit = 1;
                                } else if (PlayerCharacter.focusedActor.flags == 2
                                        && PlayerCharacter.focusedActor.classId == 4) {
                                    player2.pickUpItem(PlayerCharacter.focusedActor);
                                    focusHit = 1;
                                } else {
                                    focusHit = 0;
                                }
                            } else {
                                focusHit = 0;
                            }
                        } else {
                            focusHit = 0;
                        }
                    } else {
                        focusHit = 0;
                    }
                    int focusDone = focusHit;
                    if (focusHit == 0) {
                        // A new direction key or tap while walking cancels the current path, so
                        // the new input replaces the old route.
                        if (player1.pathPoints != null
                                && (PlayerCharacter.keyToDirection(actionCode) != -1
                                || pointX > -1 && pointY > -1)) {
                            player1.clearState();
                        }
                        // In machine mode an idle frame arms pendingPlace, and the drop block
                        // further down consumes it in this same call.
                        if (machineInUse && player1.pathPoints == null) {
                            GameScreen2.pendingPlace = true;
                        }
                        int yy2 = pointY;
                        int xx2 = pointX;
                        PlayerCharacter player3 = player1;
                        // A tap is converted from screen to world to tile coordinates. A walkable
                        // tile starts pathfinding, or shows the disconnect error in machine mode.
                        // isWalkable takes the row (Y) first.
                        if (xx2 >= 0 && yy2 >= 0) {
                            int worldX = WorldMap.getInstance()
                                    .toWorldX(xx2);
                            int worldY = WorldMap.getInstance()
                                    .toWorldY(yy2);
                            byte tileX = WorldMap.worldToTileX(worldX);
                            byte tileY = WorldMap.worldToTileX(worldY);
                            boolean walkable;
                            if (walkable = WorldMap
                                    .getInstance().isWalkable(tileY,
                                            tileX)) {
                                if (machineInUse) {
                                    player3.showDisconnectError();
                                } else {
                                    player3.findPath(tileX, tileY);
                                }
                            }
                        }
                        PlayerCharacter player4 = player1;
                        // Whether the player is on the last path step is read before advancePath,
                        // so it records that this advance completes the route.
                        int atEnd = player1.pathPoints != null
                                && player4.pathStep == player4.pathPoints.length - 1 ? 1
                                : 0;
                        player1.advancePath();
                        // On arrival, a focused actor within 30 gets its interaction: a request
                        // only for an Npc whose npcType is 0, or a pickup for flags 2 with classId
                        // 4.
                        if (atEnd != 0 && !machineInUse) {
                            getInstance();
                            if (!UiManager.isTopOverlayType21(21)) {
                                PlayerCharacter player5 = player1;
                                if (PlayerCharacter.focusedActor != null
                                        && PlayerCharacter.focusedActor != player5
                                        && player5.isWithinRange(
                                        PlayerCharacter.focusedActor.posX,
                                        PlayerCharacter.focusedActor.posY,
                                        30)) {
                                    if (PlayerCharacter.focusedActor.flags == 4) {
                                        Npc npcTarget;
                                        if ((npcTarget = (Npc) PlayerCharacter.focusedActor).npcType == 0) {
                                            PacketSender.sendShortString(
                                                    PlayerCharacter.focusedActor.actorId,
                                                    (byte) 0, null, true);
                                            player5.cooldown = PlayerCharacter.focusedActor.actorId;
                                            player5.clearState();
                                        }
                                    } else if (PlayerCharacter.focusedActor.flags == 2
                                            && PlayerCharacter.focusedActor.classId == 4) {
                                        player5.pickUpItem(PlayerCharacter.focusedActor);
                                        player5.clearState();
                                        player5.snapToTarget();
                                    }
                                }
                            }
                        }
                        boolean pendingSet = GameScreen2.pendingPlace;
                        PlayerCharacter dropOwner = player1;
                        // Generates a batch of drops on one tile. count comes from
                        // GraphicsUtil.randomInt(3, 8) and is also the distance scale, and
                        // dirIndex picks one of the direction deltas. The offset is delta * (1 +
                        // count) tiles from the player. Example: count 5 with delta (1, 0) gives
                        // (6, 0), six tiles away on X. Every entry carries the current map id and
                        // that same tile.
                        if (machineInUse && pendingSet) {
                            PlayerCharacter owner = dropOwner;
                            byte count = (byte) GraphicsUtil.randomInt(
                                    3, 8);
                            byte dirIndex = (byte) GraphicsUtil.randomInt(
                                    0, 3);
                            short[][] drops = new short[count][3];
                            short mapId = WorldMap.getInstance()
                                    .getMap().mapId;
                            byte[] scaledX = new byte[PlayerCharacter.dirDeltaX.length];
                            byte[] scaledY = new byte[PlayerCharacter.dirDeltaY.length];
                            for (int index = 0; index < PlayerCharacter.dirDeltaX.length; index += 1) {
                                scaledX[index] = (byte) (PlayerCharacter.dirDeltaX[index] * count);
                                scaledY[index] = (byte) (PlayerCharacter.dirDeltaY[index] * count);
                            }
                            int deltaX = PlayerCharacter.dirDeltaX[dirIndex]
                                    + scaledX[dirIndex];
                            int deltaY = PlayerCharacter.dirDeltaY[dirIndex]
                                    + scaledY[dirIndex];
                            int dropX = WorldMap.worldToTileX(owner.posX)
                                    + deltaX;
                            int dropY = WorldMap.worldToTileY(owner.posY)
                                    + deltaY;
                            for (int index = 0; index < count; index += 1) {
                                drops[index][0] = mapId;
                                drops[index][1] = (short) dropX;
                                drops[index][2] = (short) dropY;
                            }
                            short[][] dropsRef = drops;
                            PlayerCharacter ownerAlias = owner;
                            // The drops are handed to the player and collected at once, and
                            // pendingPlace is then cleared so the next idle frame arms it again.
                            owner.pendingDrops = dropsRef;
                            owner.collectDrops();
                            GameScreen2.pendingPlace = false;
                        }
                        // The player's actionState picks the handler: 10 steps toward the target
                        // using the raw input, 11 dispatches on the key code, and any other state
                        // ignores the input.
                        switch (player1.actionState) {
                            case 10:
                                player1.stepTowardTarget(actionCode,
                                        keyCode, pointX, pointY, true);
                                break;

                            case 11:
                                int actY = pointY;
                                int actX = pointX;
                                int actKey = keyCode;
                                int actAction = actionCode;
                                PlayerCharacter actor6 = player1;
                                if (!getInstance().inventory.isComplete()) {
                                    // Keypad codes and HUD direction codes share cases, so a
                                    // direction button and the matching keypad key give the same
                                    // direction.
                                    switch (actKey) {
                                        case 2:
                                        case 13:
                                            actor6.setDirection((byte) 0,
                                                    actAction, actKey, actX,
                                                    actY);
                                            break;

                                        case 4:
                                        case 15:
                                            actor6.setDirection((byte) 2,
                                                    actAction, actKey, actX,
                                                    actY);
                                            break;

                                        case 5:
                                        case 17:
                                            PlayerCharacter actor7 = actor6;
                                            int actFail = 0;
                                            // Interacting with no focused actor, or with one that
                                            // is neither a flags-4 actor nor a flags-2 classId-4
                                            // pickup, falls back to the nearby-player list. An
                                            // actor out of range 30 is walked to instead.
                                            if (PlayerCharacter.focusedActor != null
                                                    && PlayerCharacter.focusedActor != actor7) {
                                                if (actor7.isWithinRange(
                                                        PlayerCharacter.focusedActor.posX,
                                                        PlayerCharacter.focusedActor.posY,
                                                        30)) {
                                                    if (PlayerCharacter.focusedActor.flags == 4) {
                                                        PacketSender.sendShortString(
                                                                PlayerCharacter.focusedActor.actorId,
                                                                (byte) 0,
                                                                null, true);
                                                        actor7.cooldown = PlayerCharacter.focusedActor.actorId;
                                                    } else if (PlayerCharacter.focusedActor.flags == 2
                                                            && PlayerCharacter.focusedActor.classId == 4) {
                                                        actor7.pickUpItem(PlayerCharacter.focusedActor);
                                                    } else {
                                                        actFail = 1;
                                                    }
                                                    actor7.clearState();
                                                } else {
                                                    actor7.findPath(
                                                            WorldMap.worldToTileX(PlayerCharacter.focusedActor.posX),
                                                            WorldMap.worldToTileY(PlayerCharacter.focusedActor.posY));
                                                }
                                            } else {
                                                actFail = 1;
                                            }
                                            if (actFail != 0) {
                                                getInstance();
                                                sendNearbyChat();
                                            }
                                            break;

                                        case 6:
                                        case 16:
                                            actor6.setDirection((byte) 3,
                                                    actAction, actKey, actX,
                                                    actY);
                                            break;

                                        case 8:
                                        case 14:
                                            actor6.setDirection((byte) 1,
                                                    actAction, actKey, actX,
                                                    actY);
                                            break;

                                        case 9:
                                            // Move the focus to the next actor in the map's list
                                            BattleActor cursorActor = WorldMap.getInstance()
                                                    .getFirstItem();
                                            // When the focused actor is the last in the chain
                                            // (linkedActorB is null), focus wraps to the first
                                            // item. When the focused actor is not in the chain at
                                            // all, focus stays unchanged.
                                            while (cursorActor != null) {
                                                if (BattleActor.focusedActor == cursorActor) {
                                                    if (cursorActor.linkedActorB != null) {
                                                        BattleActor.focusedActor = cursorActor.linkedActorB;
                                                        break;
                                                    }
                                                    BattleActor.focusedActor = WorldMap.getInstance()
                                                            .getFirstItem();
                                                    break;
                                                }
                                                cursorActor = cursorActor.linkedActorB;
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws in layers: the world and player HUD, the countdown text, the direction buttons and
     * both sliding panels, the function and gift indicators, the machine timer, the UiManager
     * screens, and on top the tickers, blinking indicators and bubble overlay.
     */
    public final void paint(Graphics graphics) {
        if (this.inGame) {
            Graphics graphics1 = graphics;
            GameScreen2 app = this;
            if (this.countdown != null) {
                Stamp stamp = app.countdown;
                long currentTimeMillis;
                // The countdown Stamp uses the same overshoot-carrying minute tick as
                // updateMachineTimer, but it is advanced here, from paint, and never goes below 0.
                if ((currentTimeMillis = System.currentTimeMillis())
                        - (stamp.startMillis - stamp.deadline) >= 60000L) {
                    stamp.deadline = (currentTimeMillis - (stamp.startMillis - stamp.deadline))
                            - 60000L;
                    stamp.startMillis = System.currentTimeMillis();
                    stamp.level -= 1;
                    if (stamp.level < 0) {
                        stamp.level = 0;
                    }
                }
            }
            if (!UiManager.isTopOverlayType21(21)) {
                // The world and player frame are drawn unless all of the following hold together:
                // screen 23 is not open, the top screen is type 86, screen 4 is not open, and a
                // current screen exists.
                if ((!UiManager.isScreenOpen(23)
                        && UiManager.isTopScreenType86(86)
                        && !UiManager.isScreenOpen(4) && UiManager
                        .getInstance().getCurrentScreen() != null ? 0 : 1) != 0) {
                    WorldMap.getInstance().paint(graphics1);
                    app.paintPlayerInfo(graphics1, Globals.player);
                    if (app.roomState != null) {
                        SnowConfig roomRef = app.roomState;
                        Graphics graphics2 = graphics1;
                        SnowConfig roomAlias = roomRef;
                    }
                }
                if (app.countdown != null) {
                    Stamp stamp = app.countdown;
                    Graphics graphics2 = graphics1;
                    Stamp stampAlias = stamp;
                    // The remaining-minutes label is drawn at x 320 only while the level is above
                    // zero.
                    if (stamp.level > 0) {
                        GraphicsUtil.drawColoredString(
                                graphics2,
                                "Thời gian còn lại：　"
                                        + stampAlias.level + "Phút",
                                320, 40, UiConstants.colors[3],
                                33);
                    }
                }
                Graphics graphics2 = graphics1;
                GameScreen2 app2 = app;
                app.topButton.paint(graphics2);
                app2.middleButton.paint(graphics2);
                app2.lowerButton.paint(graphics2);
                app2.bottomButton.paint(graphics2);
                app2.sureButton.paint(graphics2);
                // The panel painters also advance the slide animations, so slide speed is five
                // pixels per paint and panels only move while this HUD block is drawn.
                app.drawRightRow(graphics1);
                app.drawSlotRow(graphics1);
            }
            Graphics graphics2 = graphics;
            GameScreen2 app2 = this;
            // The function icon is drawn even while a type-21 overlay is on top, matching its hit
            // test, which does not check for that overlay.
            functionImage.drawImage(graphics2, 506, 1);
            Graphics graphics3 = graphics;
            GameScreen2 app3 = this;
            if (minutesLeft != -2) {
                if (minutesLeft == -1) {
                    // The indicator is right-aligned to end 20 pixels before x 506: left = 506 -
                    // 20 - iconWidth - textWidth. With a 24-pixel icon and 40-pixel text it is
                    // 422, and the text starts at 446 and ends at 486.
                    app3.indicatorX = app3.screenHeight
                            - 20 - app3.giftIcon.getFrameWidth()
                            - UiConstants.smallFont
                            .stringWidth("có thể lĩnh");
                    app3.indicatorY = 0;
                    GraphicsUtil
                            .drawOutlinedString(
                                    graphics3,
                                    "có thể lĩnh",
                                    app3.indicatorX
                                            + app3.giftIcon.getFrameWidth(),
                                    3, UiConstants.colors[4],
                                    UiConstants.colors[3], 20);
                    app3.giftIcon.drawImage(graphics3, app3.indicatorX,
                            0);
                } else if (minutesLeft > -1) {
                    app3.indicatorX = app3.screenHeight
                            - 20 - app3.giftIcon.getFrameWidth()
                            - UiConstants.smallFont
                            .stringWidth(minutesLeft
                                    + "Phút");
                    app3.indicatorY = 0;
                    app3.giftIcon.drawImage(graphics3, app3.indicatorX,
                            0);
                    GraphicsUtil.drawOutlinedString(
                            graphics3,
                            minutesLeft + "Phút", app3.indicatorX
                                    + app3.giftIcon.getFrameWidth(),
                            3, UiConstants.colors[4],
                            UiConstants.colors[3], 20);
                }
            }
            if (machineInUse) {
                GraphicsUtil.drawOutlinedString(
                        graphics3,
                        "Thời gian cắm máy còn lại:", 320
                                - (UiConstants.sampleWidth << 1), 90,
                        UiConstants.colors[3], -1, 17);
                GraphicsUtil.drawOutlinedString(
                        graphics3,
                        machineMinutesLeft + "Phút", 320
                                + UiConstants.sampleWidth * 5, 90,
                        UiConstants.colors[6], -1, 17);
            }
        }
        // UiManager screens are rendered after the HUD and before the tickers, so the tickers and
        // blinking icons stay on top of any open screen.
        UiManager.getInstance().render(graphics);
        if (this.inGame) {
            Graphics graphics1 = graphics;
            GameScreen2 app = this;
            if (this.inGame
                    && !GameCanvas.loading) {
                if (bubbleOverlay.isFastScroll()) {
                    bubbleOverlay.paint(graphics1);
                }
                Graphics graphics2 = graphics1;
                ScrollingText ticker1;
                // An idle ticker 0 takes the next queued string. Its first nine characters are
                // kept as the prefix and the rest goes through ChatManager.rewriteTag, so every
                // entry in pendingRemovals[0] needs at least nine characters, or substring throws.
                if ((ticker1 = selectedObject[0]).scrolling) {
                    selectedObject[0].paint(graphics2);
                } else {
                    ObjectList queue1;
                    if ((queue1 = pendingRemovals[0]).size > 0) {
                        String text1;
                        String prefix = (text1 = (String) pendingRemovals[0]
                                .first()).substring(0, 9);
                        String rest = text1.substring(9,
                                text1.length());
                        selectedObject[0].start(
                                new StringBuffer().append(prefix)
                                        .append(ChatManager.rewriteTag(rest, 3)).toString(),
                                3);
                        selectedObject[0].start(text1, 3);
                        pendingRemovals[0].removeAt(0);
                    }
                }
                ScrollingText ticker2;
                if ((ticker2 = selectedObject[1]).scrolling) {
                    selectedObject[1].paint(graphics1);
                } else {
                    ObjectList queue2;
                    // Ticker 1 starts its queued strings unchanged, with style 1.
                    if ((queue2 = pendingRemovals[1]).size > 0) {
                        String text1 = (String) pendingRemovals[1]
                                .first();
                        selectedObject[1].start(text1, 1);
                        pendingRemovals[1].removeAt(0);
                    }
                }
            }
            Graphics graphics2 = graphics;
            GameScreen2 app2 = this;
            // The indicators blink on a four-frame half period: frameTick values 0–3 draw and 4–7
            // skip. The chat icon takes priority, and the mail icon is drawn only when no world
            // chat is pending.
            if (frameTick / 4 % 2 == 0) {
                ObjectList chatList;
                if ((chatList = ChatManager.getInstance().worldHistory).size > 0) {
                    app2.itemButton.drawImage(graphics2, 500, 40);
                } else {
                    ObjectList mailList;
                    if ((mailList = app2.mailQueue).size > 0) {
                        app2.skillButton.drawImage(graphics2, 620,
                                120);
                    }
                }
                ObjectList mailCheck;
                if ((mailCheck = app2.mailQueue).size <= 0
                        || UiManager.isTopOverlayType21(21)) {
                    ChatManager.getInstance();
                }
                if (UiManager.getInstance().getCurrentScreen() == null) {
                    app2.refreshInbox();
                }
            }
            // The bubble overlay is painted last, centred on (320, 180), the middle of the 640x360
            // canvas.
            if (BubbleOverlay.current != null) {
                BubbleOverlay.getInstance().paint(graphics, 320,
                        180);
            }
        }
    }

    /**
     * Reports the same type-21 overlay test that blocks world input in handleMenuTouch and
     * handleMenuTouch's callers.
     */
    public static boolean isLocked() {
        return UiManager.isTopOverlayType21(21);
    }

    /**
     * Leaves the game state and reconnects the shared socket to the host and port it already had,
     * returning the result of connect.
     */
    public final boolean reconnectSocket() {
        this.inGame = false;
        ServerLink socket;
        (socket = PGUPMidlet.getMidlet().getSocket()).disconnect(false);
        return socket.connect(socket.getHost(), socket.getPort());
    }

    public static void flushPackets() {
        PGUPMidlet.getMidlet().getSocket();
        // With a backlog only five packets are handled per call
        if (ServerLink.listeners.size() > 5) {
            // Each handled packet is recycled right after handlePacket returns, so the handler has
            // to finish with the Packet before returning.
            int count = 0;
            while (ServerLink.listeners.size() > 0) {
                Packet packet1 = (Packet) ServerLink.listeners
                        .firstElement();
                ServerLink.listeners.removeElementAt(0);
                PGUPMidlet.getMidlet().getGameApp()
                        .handlePacket(packet1);
                packet1.recycle();
                if (++count >= 5) {
                    return;
                }
            }
            return;
        }
        // With five or fewer waiting, the whole queue is drained in this call.
        while (ServerLink.listeners.size() > 0) {
            Packet packet1 = (Packet) ServerLink.listeners
                    .firstElement();
            ServerLink.listeners.removeElementAt(0);
            PGUPMidlet.getMidlet().getGameApp()
                    .handlePacket(packet1);
            packet1.recycle();
        }
    }

    /**
     * Dispatches on the action code reported by dialogs and screens. The component's runtime type
     * depends on the code: TextButton for 20, 14, 17, 10 and 9, ListMenu for 4 and ItemList for
     * 27.
     */
    public final void onCommand(int action, UiComponent component) {
        // Action 11 logs out. It sends a packet, tears the session down, reconnects, clears
        // overlays, returns to screen 2, drops the player and empties both tickers and the bubble
        // overlay.
        if (action == 11) {
            GameScreen2 app = this;
            Packet packet1;
            PacketSender.send(packet1 = new Packet(10469));
            app.resetGame();
            app.reconnectSocket();
            UiManager.getInstance();
            UiManager.clearOverlays();
            app.inGame = false;
            app.isPaused = false;
            UiManager.getInstance().openScreen(2);
            Globals.player = null;
            pendingRemovals[1].clear();
            bubbleOverlay.reset();
            selectedObject[1].stop();
            pendingRemovals[0].clear();
            selectedObject[0].stop();
            return;
        }
        if (action == 20) {
            TextButton button;
            int parsed;
            // The text must parse as an int; otherwise Integer.parseInt throws
            // NumberFormatException. Zero or negative values are ignored without sending.
            if ((parsed = Integer
                    .parseInt((button = (TextButton) component).text)) <= 0) {
                return;
            }
            Packet packet1;
            (packet1 = new Packet(10717)).write(parsed);
            PacketSender.send(packet1);
            UiManager.getInstance().setValue((String) null, 10717);
            return;
        }
        // Completes requestBet by sending the bet type and amount stored there, followed by the
        // number the user typed.
        if (action == 14) {
            TextButton button;
            String text = (button = (TextButton) component).text;
            byte betTypeLocal = this.betType;
            long betAmountLocal = this.betAmount;
            int parsedBet = Integer.parseInt(text);
            long amountLong = betAmountLocal;
            Packet packet1;
            (packet1 = new Packet(10075)).write(betTypeLocal);
            packet1.write(amountLong);
            packet1.write(parsedBet);
            PacketSender.send(packet1);
            return;
        }
        if (action == 15) {
            this.netSender.setupForm((byte) 15);
            return;
        }
        // Codes 200 to 299 choose a selection kind (action - 200) and always end in
        // target-selection mode. Kind 0 also puts the ring on the bottom tab and closes that panel
        // when it is not at rest.
        if (action >= 200 && action < 300) {
            byte kind = (byte) (action - 200);
            GameScreen2 app = this;
            selectedAction = kind;
            switch (kind) {
                case 0:
                    app.dragState = 0;
                    if (app.panelBounds[0].posY != app.panelDefaultY) {
                        app.panel0Scroll = -app.mainButtons[0].height;
                    }
                    break;

                case 1:
                    UiManager.getInstance().openScreen(23);
                    PlayerMenu.getInstance().setItems(0, GameStrings.taskTypes);
                    break;

                case 2:
                    UiManager.getInstance().openScreen(23);
                    PlayerMenu.getInstance().setItems(0, GameStrings.bagLabels);
                    break;

                case 3:
                    UiManager.getInstance().openScreen(23);
                    PlayerMenu.getInstance().setItems(0, GameStrings.skillOrItemTypes);
                    break;

                // Kinds 4 and 5 are forwarded to the top overlay, which is expected to be a
                // BattleScreen.
                case 4:
                case 5:
                    UiManager.getInstance();
                    if (UiManager.peekOverlay() != null) {
                        UiManager.getInstance();
                        ((BattleScreen) UiManager.peekOverlay())
                                .setBattleMode(app.selectedAction);
                    }
                    break;

                case 6:
                    UiManager.getInstance().openScreen(23);
                    PlayerMenu.getInstance().setItems(0, GameStrings.petLabels);
                    break;

                case 7:
                    UiManager.getInstance().openScreen(23);
                    PlayerMenu.getInstance().setItems(0, GameStrings.bagLabels);
                    break;

                default:
                    break;
            }
            app.isTargetSelected = true;
            return;
        }
        // Codes 17, 10 and 9 parse comma-separated button text and differ only in which fields
        // they use. 17 sends parts[1] as the id with parts[0] as the byte, so "3,120" sends id 120
        // with 3.
        if (action == 17) {
            TextButton button = (TextButton) component;
            TextButton button2 = button;
            TextButton button3 = button;
            String[] parts;
            PacketSender.sendShortString(
                    Short.parseShort((parts = GraphicsUtil
                            .split(button.text, ","))[1]), Byte
                            .parseByte(parts[0]), null, false);
            return;
        }
        // Code 10 expects at least three fields and uses parts[2] as the id with parts[1] as the
        // byte.
        if (action == 10) {
            TextButton button = (TextButton) component;
            TextButton button2 = button;
            TextButton button3 = button;
            String[] parts;
            PacketSender.sendShortString(
                    Short.parseShort((parts = GraphicsUtil
                            .split(button.text, ","))[2]), Byte
                            .parseByte(parts[1]), null, false);
            return;
        }
        // Code 9 uses parts[2] as the id with parts[0] as the byte.
        if (action == 9) {
            TextButton button = (TextButton) component;
            TextButton button2 = button;
            TextButton button3 = button;
            String[] parts;
            PacketSender.sendShortString(
                    Short.parseShort((parts = GraphicsUtil
                            .split(button.text, ","))[2]), Byte
                            .parseByte(parts[0]), null, false);
            return;
        }
        if (action == 301) {
            Packet packet1;
            (packet1 = new Packet(2007)).write(Globals.startTime);
            PacketSender.send(packet1);
            return;
        }
        // Opens the add-check choice dialog with this as the listener. The user's pick returns
        // here as action 4.
        if (action == 25) {
            UiManager.showDialog(this, GameStrings.addCheckActions);
            return;
        }
        // The chosen text is matched against the two addCheckActions options. Option 1 sends the
        // entry's id before closing the chat entry screen, and option 0 only closes it.
        if (action == 4) {
            ListMenu cmd;
            String cmdText;
            if ((cmdText = (cmd = (ListMenu) component)
                    .getSelectedItem()).equals(GameStrings.addCheckActions[1])) {
                UiManager.getInstance();
                if (UiManager.findType107Screen() != null) {
                    UiManager.getInstance();
                    ChatEntry entry1;
                    PacketSender
                            .sendIdRequest((entry1 = (ChatEntry) UiManager
                                    .findType107Screen())
                                    .getEntryId());
                    UiManager.getInstance();
                    UiManager.removeScreen(entry1);
                    return;
                }
            } else if (cmdText.equals(GameStrings.addCheckActions[0])) {
                UiManager.getInstance();
                if (UiManager.findType107Screen() != null) {
                    UiManager.getInstance();
                    ChatEntry entry1;
                    (entry1 = (ChatEntry) UiManager.findType107Screen())
                            .close();
                    UiManager.getInstance();
                    UiManager.removeScreen(entry1);
                }
            }
            return;
        }
        // Applies the item selected in the list through the open type-36 inventory screen and
        // marks that screen for closing. An unknown id does nothing.
        if (action == 27) {
            UiManager.getInstance();
            InventoryState invState;
            if ((invState = (InventoryState) UiManager
                    .findType36Screen()) != null) {
                Item item1;
                if ((item1 = invState.findItemById(((ItemList) component)
                        .getSelectedId())) == null) {
                    return;
                }
                invState.applyItem(item1);
                int unusedTwo = 1;
                InventoryState invState2 = invState;
                invState.closeRequested = true;
            }
            return;
        }
        // Codes 30 and 31 switch machine mode off and on. Only switching off notifies the server.
        if (action == 30) {
            PacketSender.sendEmptyRequestC();
            machineInUse = false;
            return;
        }
        if (action == 31) {
            machineInUse = true;
        }
    }

    public final boolean isTargetSelectedFlag() {
        return this.isTargetSelected;
    }

    /**
     * Leaves target-selection mode. -1 in selectedAction marks no selection.
     */
    public final void clearSelection(boolean clear) {
        this.isTargetSelected = false;
        this.selectedAction = -1;
    }

    public final boolean isLockedState() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final byte getSelectedAction() {
        return this.selectedAction;
    }

    public static void showBubble(String text) {
        bubbleOverlay.addText(text);
    }

    public static void setBubbleVisible(boolean visible) {
        bubbleOverlay.setVisible(visible);
    }

    /**
     * Entering the game opens screen 20 and ends the loading display.
     */
    public final void startGame() {
        this.inGame = true;
        UiManager.getInstance().openScreen(20);
        GameCanvas.getInstance().stopLoading();
    }

    public final void setTimestamp(long timestamp) {
        this.lastUpdateTime = timestamp;
        this.netSender.setupForm((byte) 8);
    }

    public final void addChatLog(int entry) {
        this.chatLog.add("" + entry);
    }

    /**
     * Keeps one inbox entry per cost. A matching entry takes the new locked flag and is removed
     * once unlocked; a cost not yet present is appended. Example: an entry with cost 5 that
     * arrives again unlocked is removed.
     */
    public final void addMail(ShopItem mail) {
        if (this.inboxList.size <= 0) {
            this.inboxList.add(mail);
            return;
        }
        for (int index = 0; index < this.inboxList.size; index += 1) {
            ShopItem existing;
            if ((existing = (ShopItem) this.inboxList
                    .get(index)).cost == mail.cost) {
                existing.locked = mail.locked;
                if (!existing.locked) {
                    this.inboxList.remove(existing);
                    return;
                }
                return;
            }
        }
        this.inboxList.add(mail);
    }

    /**
     * Keeps a FIFO of at most fifteen notices by dropping the oldest before adding a new one to a
     * full queue.
     */
    public final void pushMail(ShopItem mail) {
        ObjectList mailList;
        if ((mailList = this.mailQueue).size >= 15) {
            this.mailQueue.removeAt(0);
        }
        this.mailQueue.add(mail);
    }

    private void refreshInbox() {
        for (int index = 0; index < this.inboxList.size; index += 1) {
            this.inboxList.get(index);
        }
    }

    /**
     * Draws the HUD frame, avatar, bars, status text, status icons and page entries. Both the
     * actor and Globals.player must be set, or nothing is drawn.
     */
    public final void paintPlayerInfo(Graphics graphics, BattleActor actor) {
        if (actor == null) {
            return;
        }
        if (Globals.player == null) {
            return;
        }
        this.frameImage.drawImage(graphics, 0, 0);
        PlayerCharacter player = Globals.player;
        int avatarY = 12;
        int avatarX = 20;
        Graphics graphics1 = graphics;
        PlayerCharacter playerLocal = player;
        if (player.avatarImage != null) {
            graphics1.drawImage(playerLocal.avatarImage, 20,
                    12, 0);
        }
        // Each bar is cropped to value * frameWidth / max with integer division. Example: hp 30 of
        // 120 with an 80-pixel bar draws 20 pixels. A max of 0 throws ArithmeticException.
        this.hpBarImage.drawRegion(graphics, 0, 0, actor.hp
                        * this.hpBarImage.getFrameWidth() / actor.maxHp,
                this.hpBarImage.getFrameHeight(), 52, 12, 0, 0);
        this.mpBarImage.drawRegion(graphics, 0, 0, actor.mp
                        * this.mpBarImage.getFrameWidth() / actor.maxMp,
                this.mpBarImage.getFrameHeight(), 52, 24, 0, 0);
        // The third bar uses the player's power against its tier as the fraction.
        this.expBarImage.drawRegion(graphics, 0, 0, Globals.player.power
                        * this.expBarImage.getFrameWidth()
                        / Globals.player.tier,
                this.expBarImage.getFrameHeight(), 52, 40, 0, 0);
        this.avatarSprite.setText(Globals.player.statusText);
        this.avatarSprite.setLocation(15, 45, 0, 0);
        this.avatarSprite.paint(graphics);
        int drawY = 50;
        int drawX = 46;
        Graphics graphics2 = graphics;
        GameScreen2 app = this;
        if (statusIcons != null) {
            // Status icons are drawn left to right from x 46 with a 4-pixel gap between them.
            for (int index = 0; index < app.statusIcons.length; index += 1) {
                app.statusIcons[index].drawImage(
                        graphics2,
                        46 + index
                                * (app.statusIcons[index].getFrameWidth() + 4),
                        50);
            }
        }
        // Pages with an image are drawn in 60-pixel slots from y 60 down. Null pages are skipped
        // without leaving a gap, which is why the slot counter is separate from the index.
        if (this.inventory.pageCount > 0
                && !UiManager.isTopOverlayType21(21)) {
            PageState pages = this.inventory;
            Graphics graphics3 = graphics;
            PageState pageState = pages;
            int shown = 0;
            for (int index = 0; index < pageState.pageCount; index += 1) {
                if (pageState.pageImages[index] != null) {
                    pageState.background.drawImage(graphics3, 0,
                            60 * (shown + 1));
                    graphics3.drawImage(pageState.pageImages[index],
                            12, 8 + 60 * (shown + 1), 0);
                    SpriteImage bar1;
                    (bar1 = getInstance().hpBarImage).drawRegion(
                            graphics3,
                            0,
                            0,
                            pageState.pageFlags[index]
                                    * bar1.getFrameWidth() / 100,
                            bar1.getFrameHeight(), 40, 60 * (shown + 1) + 15, 0, 0);
                    SpriteImage bar2;
                    (bar2 = getInstance().goldBarImage).drawRegion(
                            graphics3,
                            0,
                            0,
                            pageState.pageLinks[index]
                                    * bar2.getFrameWidth() / 100,
                            bar2.getFrameHeight(), 40,
                            60 * (shown + 1) + 30, 0, 0);
                    shown += 1;
                }
            }
        }
    }

    /**
     * Caches scene images from a packet. Each record is raw bytes followed by a scene id, and the
     * data is wrapped as PNG and stored under map/scene/<id>. The count is masked to 0–255.
     */
    public static void storeSceneData(Packet packet) {
        packet.readShort();
        int count = packet.readByte() & 255;
        for (int index = 0; index < count; index += 1) {
            byte[] rawImage = packet.readBytes();
            short sceneId = packet.readShort();
            byte[] pngImage = PngWrapper.wrapPng(rawImage);
            SpriteImage.createFromBytesB(
                    new StringBuffer().append("map/scene/").append(sceneId)
                            .toString(), pngImage);
        }
    }

    /**
     * Builds a pathfinding menu from the current map's exits, objects and NPC entries. It counts
     * them first so the arrays can be sized, then fills them in the same order.
     */
    public static void sendMapPoints() {
        GameMap map1 = WorldMap.getInstance().getMap();
        int count = 0;
        for (int index = 0; index < map1.exitNames.length; index += 1) {
            count += 1;
        }
        ObjectList objects;
        for (int index = 0; index < (objects = map1.objectList).size; index += 1) {
            count += 1;
        }
        for (int index = 0; index < map1.npcNames.length; index += 1) {
            count += 1;
        }
        String[][] titles = new String[1][count];
        String[][] commands = new String[1][count];
        int[][] colors = new int[1][count];
        int slot = 0;
        for (int index = 0; index < map1.exitNames.length; index += 1) {
            // Each title has the form name&(a,b)&tag, and the command has the form mapId&a,b.
            // Example: exit "Gate" with direction 5, flag 7 on map 12 gives "Gate&(5,7)&sendPoint"
            // and "12&5,7". exitDirections and exitFlags must be at least as long as exitNames.
            titles[0][slot] = new StringBuffer()
                    .append(map1.exitNames[index])
                    .append("&")
                    .append("(")
                    .append(map1.exitDirections[index])
                    .append(",")
                    .append(map1.exitFlags[index])
                    .append(")")
                    .append("&")
                    .append("sendPoint").toString();
            commands[0][slot] = new StringBuffer().append(map1.mapId)
                    .append("&")
                    .append(map1.exitDirections[index])
                    .append(",")
                    .append(map1.exitFlags[index]).toString();
            colors[0][slot] = -1;
            slot += 1;
        }
        ObjectList objects2;
        for (int index = 0; index < (objects2 = map1.objectList).size; index += 1) {
            Npc npc1 = (Npc) map1.objectList.get(index);
            // An NPC's greeting, when non-empty, is appended in parentheses after a fixed marker.
            String label = new StringBuffer()
                    .append("|03")
                    .append(npc1
                            .greeting
                            .equals("") ? ""
                            : new StringBuffer()
                            .append("(")
                            .append(npc1.greeting)
                            .append(")")
                            .toString()).toString();
            // NPCs are listed by their current tile, converted from their world position.
            titles[0][slot] = new StringBuffer()
                    .append(npc1.name)
                    .append(label)
                    .append("&")
                    .append("(")
                    .append(WorldMap.worldToTileX(npc1.posX))
                    .append(",")
                    .append(WorldMap.worldToTileY(npc1.posY))
                    .append(")").append("&").append(Npc.TAG).toString();
            commands[0][slot] = new StringBuffer().append(map1.mapId)
                    .append("&")
                    .append(WorldMap.worldToTileX(npc1.posX))
                    .append(",")
                    .append(WorldMap.worldToTileY(npc1.posY)).toString();
            colors[0][slot] = -1;
            slot += 1;
        }
        for (int index = 0; index < map1.npcNames.length; index += 1) {
            titles[0][slot] = new StringBuffer()
                    .append(map1.npcNames[index])
                    .append("&")
                    .append("(")
                    .append(map1.npcTypes[index])
                    .append(",")
                    .append(map1.npcFlags[index])
                    .append(")")
                    .append("&")
                    .append("怪物").toString();
            commands[0][slot] = new StringBuffer().append(map1.mapId)
                    .append("&")
                    .append(map1.npcTypes[index])
                    .append(",")
                    .append(map1.npcFlags[index]).toString();
            colors[0][slot] = -1;
            slot += 1;
        }
        ScriptEntry.createEntries(
                new byte[] { 5 },
                new String[] { "Tìm đường" },
                new String[] { "" },
                new String[] { ScriptEntry.encodeLink(20) },
                titles,
                commands,
                colors,
                new String[][] { { "Tìm đường", "Đưa" } },
                new String[][] { { GameStrings.helpCaption, GameStrings.systemChannelTitle } },
                new String[][] { GameStrings.statColumns },
                new byte[][] { { 0, 2, 1 } });
    }

    /**
     * Resets the session and UI, sends the id with false, and records the id in gameData.gold.
     * gameData must already exist.
     */
    public final void sendTrade(long tradeId) {
        resetGame();
        sendReset();
        Packet packet1;
        (packet1 = new Packet(10011)).write(tradeId);
        packet1.write(false);
        PacketSender.send(packet1);
        this.gameData.gold = tradeId;
    }

    /**
     * Stores the bet parameters and opens a number entry screen with this as the listener. The
     * entered value comes back as action 14.
     */
    public final void requestBet(byte betType, long betAmount) {
        this.betType = betType;
        this.betAmount = betAmount;
        UiManager.getInstance();
        UiManager.showNumberedScreen(
                this,
                "Hãy nhập tiền cược!không nhập là không cược", 0,
                Globals.player.lastTileX, 14);
    }

    /**
     * Lists the actors in Globals.soundCache whose flags are 1, after first opening screen 20.
     * Counting and filling are two separate passes, so the table must not change between them.
     * Each command is "6" followed by the actor id, so id 42 becomes "642".
     */
    public static void sendNearbyChat() {
        UiManager.getInstance().openScreen(20);
        int count = 0;
        Enumeration enumeration = Globals.soundCache.elements();
        while (enumeration.hasMoreElements()) {
            ActorBase actor1;
            if ((actor1 = (ActorBase) enumeration.nextElement()).flags == 1) {
                count += 1;
            }
        }
        if (count <= 0) {
            UiManager.getInstance().showTextInfo(
                    "xung quanh không có bạn chơi");
            return;
        }
        String[][] titles = new String[1][count];
        String[][] commands = new String[1][count];
        int[][] colors = new int[1][count];
        int slot = 0;
        Enumeration enumeration1 = Globals.soundCache.elements();
        while (enumeration1.hasMoreElements()) {
            ActorBase actor1;
            if ((actor1 = (ActorBase) enumeration1.nextElement()).flags == 1) {
                titles[0][slot] = actor1.name;
                commands[0][slot] = new StringBuffer().append("6")
                        .append(actor1.actorId).toString();
                colors[0][slot] = -1;
                slot += 1;
            }
        }
        ScriptEntry
                .createEntries(
                        new byte[] { 8 },
                        new String[] { "bạn chơi xung quanh" },
                        new String[] { "" },
                        new String[] { ScriptEntry.encodeLink(20) },
                        titles,
                        commands,
                        colors,
                        new String[][] { GameStrings.playerMenuActions },
                        new String[][] { GameStrings.mainMenuItems },
                        null, null);
    }

    /**
     * Collects up to twenty distinct senders from chat channel 6, scanning newest first from the
     * end. Messages whose timestamp field equals the player's actorId are skipped, and duplicates
     * are detected by the same field.
     */
    public static void sendRecentChat() {
        ObjectList history;
        int historyCount = (history = ChatManager.getInstance().channels[6]).size;
        ObjectList unique = new ObjectList();
        for (int index = historyCount - 1; index >= 0; index -= 1) {
            TaggedValue tagged = (TaggedValue) ChatManager
                    .getInstance().channels[6].get(index);
            if (Globals.player == null
                    || tagged.timestamp != Globals.player.actorId) {
                int found = 0;
                int scan = 0;
                while (true) {
                    ObjectList uniqueRef = unique;
                    if (scan >= unique.size) {
                        break;
                    }
                    TaggedValue existing;
                    if ((existing = (TaggedValue) unique
                            .get(scan)).timestamp == tagged.timestamp) {
                        found = 1;
                        break;
                    }
                    scan += 1;
                }
                if (found == 0) {
                    unique.add(tagged);
                }
                ObjectList uniqueRef2 = unique;
                if (unique.size >= 20) {
                    break;
                }
            }
        }
        ObjectList uniqueFinal = unique;
        int uniqueCount = unique.size;
        String[][] titles = new String[1][uniqueCount];
        String[][] commands = new String[1][uniqueCount];
        int[][] colors = new int[1][uniqueCount];
        for (int index = 0; index < uniqueCount; index += 1) {
            TaggedValue tagged = (TaggedValue) unique
                    .get(index);
            // The title is the sender extracted from the message label, and the command is "6"
            // plus the value used for deduplication.
            titles[0][index] = ChatManager.extractSender(tagged.label);
            commands[0][index] = new StringBuffer().append("6")
                    .append(tagged.timestamp).toString();
            colors[0][index] = -1;
        }
        ScriptEntry
                .createEntries(
                        new byte[] { 4 },
                        new String[] { "Chat gần đây" },
                        new String[] { "" },
                        new String[] { ScriptEntry.encodeLink(20) },
                        titles,
                        commands,
                        colors,
                        new String[][] { GameStrings.friendMenuActions },
                        new String[][] { GameStrings.shortMenuItems },
                        null, null);
    }

    /**
     * Reads a count byte and then one fixed-layout record per user: a long, five bytes, a string,
     * a byte and a string. Because the count is a signed byte, lists above 127 entries read as a
     * negative size.
     */
    public final void handleFriendList(Packet packet1) {
        byte count;
        UserRecord[] users = new UserRecord[count = packet1
                .readByte()];
        for (int index = 0; index < count; index += 1) {
            long playerId = packet1.readLong();
            byte level = packet1.readByte();
            byte score = packet1.readByte();
            byte kind = packet1.readByte();
            byte guild = packet1.readByte();
            byte status = packet1.readByte();
            String nick = packet1.readString();
            byte flags = packet1.readByte();
            String accountName = packet1.readString();
            // The constructor takes guild before kind, the reverse of the order in which they are
            // read.
            users[index] = new UserRecord(playerId,
                    level, score, guild, kind, flags, nick, accountName,
                    status);
        }
        // Unless screen 5 is already open, the world is reset and both map slots are rebuilt as
        // maps 10001 and 10002 before their resources load.
        if (!UiManager.isScreenOpen(5)) {
            WorldMap.getInstance().reset();
            GameScreen2 app1 = this;
            needsRefresh = false;
            app1.initMaps();
        }
        WorldMap.getInstance().loadMapResources(
                getInstance().mapScenes[0]);
        WorldMap.getInstance().loadMapResources(
                getInstance().mapScenes[1]);
        LoadingScreen.showUsers(0, users);
        LoadingScreen userScreen;
        (userScreen = (LoadingScreen) UiManager.getInstance()
                .openScreen(5)).setUsers(users);
        GameCanvas.getInstance().stopLoading();
    }

    /**
     * Clears every screen and returns to screen 20 with loading stopped.
     */
    public static void sendReset() {
        UiManager.getInstance();
        UiManager.clearScreens();
        UiManager.getInstance().openScreen(20);
        GameCanvas.getInstance().stopLoading();
    }

    public static void sendChat(String text) {
        ChatManager.getInstance().addMessage((byte) 8, 0L, text);
    }

    /**
     * Clears both map slots, so slot 0 is always a new GameMap and slot 1 stays null. The new map
     * is then loaded, activated and installed in the world.
     */
    public final void enterMap(int mapIndex) {
        for (int index = this.mapScenes.length - 1; index >= 0; index -= 1) {
            this.mapScenes[index] = null;
        }
        if (this.mapScenes[0] == null) {
            this.mapScenes[0] = new GameMap();
        }
        WorldMap.getInstance().reset();
        this.mapScenes[0].reset();
        this.mapScenes[0].loadMap(mapIndex);
        WorldMap.getInstance().setActive(true);
        WorldMap.getInstance().setMap(this.mapScenes[0]);
        WorldMap.getInstance().loadCurrentMapResources();
        WorldMap.getInstance().notifyMapLeft();
    }

    /**
     * Compares squared distances to avoid a square root, measured from the player position plus
     * its aura offsets. Example: an offset of (6, 8) against radius 10 gives 100, which is not
     * below 100, so the result is false.
     */
    public static boolean isNear(int x, int y, int radius) {
        if (Globals.player == null) {
            return false;
        }
        if (GraphicsUtil.squaredDistance(
                x,
                y,
                Globals.player.posX + Globals.player.getAuraDeltaX(),
                Globals.player.posY + Globals.player.getAuraOffsetY()) < radius
                * radius) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the key was consumed, which stops world input for the frame. Cases that end
     * with break fall through to the final true.
     */
    private boolean handleKey(int key) {
        boolean handledKey = false;
        switch (key) {
            // Codes 3 and 7 act only while the inventory is incomplete and report false otherwise.
            case 3:
                if (!this.inventory.isComplete()) {
                    sendMapPoints();
                    handledKey = true;
                }
                return handledKey;

            case 5:
                sendNearbyChat();
                return true;

            case 7:
                if (!this.inventory.isComplete()) {
                    PacketSender.sendCommand(GameStrings.petTitle);
                    handledKey = true;
                }
                return handledKey;

            // Code 9 calls startApp on the midlet and always reports false, so the world logic
            // still runs.
            case 9:
                try {
                    PGUPMidlet.getMidlet().startApp();
                    return handledKey;
                } catch (MIDletStateChangeException mex) {
                    MIDletStateChangeException mex2 = mex;
                    mex.printStackTrace();
                    return handledKey;
                }

            case 10:
                if (this.inventory.pageCount <= 0) {
                    sendNearbyChat();
                } else {
                    PacketSender
                            .sendCommand(StringTable.getInstance().keys[0][10][0]);
                    UiManager.getInstance().openScreen(91);
                    ItemMenuScreen.getInstance().setOptions(
                            StringTable.getInstance().labels[0][10]);
                }
                return true;

            // Code 11 does one thing by priority: open world chat, otherwise show the oldest mail
            // notice, otherwise open screen 71.
            case 11:
                GameScreen2 app1 = this;
                ObjectList chatList;
                if ((chatList = ChatManager.getInstance().worldHistory).size > 0) {
                    UiManager.getInstance().openScreen(4);
                    break;
                }
                ObjectList mailList;
                if ((mailList = app1.mailQueue).size > 0
                        && !UiManager.isTopOverlayType21(21)) {
                    ShopItem shop1 = (ShopItem) app1.mailQueue
                            .get(0);
                    UiManager.getInstance();
                    UiManager.showChoiceDialogWithItem(null,
                            shop1.name, -1, null, shop1);
                    app1.mailQueue.removeAt(0);
                    break;
                }
                UiManager.getInstance().openScreen(71);
                break;

            case 12:
                PacketSender.sendCommand(GameStrings.tradeTitle);
                break;

            // Codes 18 and 19 open the player menu in mode 0 or 1. When the string table has no
            // labels yet, they also request them by sending SaveData.coins.
            case 18:
            case 19:
                UiManager.getInstance().openScreen(23);
                if (key == 19) {
                    PlayerMenu.getInstance().loadMode(1);
                } else {
                    PlayerMenu.getInstance().loadMode(0);
                }
                if (StringTable.getInstance().labels == null) {
                    Packet packet1;
                    (packet1 = new Packet(10031)).write(SaveData.coins);
                    PacketSender.send(packet1);
                    UiManager.getInstance().setValue((String) null,
                            10031);
                }
                return true;

            default:
                return handledKey;
        }
        handledKey = true;
        return handledKey;
    }

    /**
     * Tears down the session: chat, queues, actor tables, caches, world, overlays and maps, then
     * timers and player. It finishes by saving the three SaveData counters read back by
     * loadGameData.
     */
    public final void resetGame() {
        ChatManager chat1;
        if ((chat1 = ChatManager.getInstance()).channels != null) {
            for (int index = 0; index < chat1.channels.length; index += 1) {
                ObjectList channel1;
                (channel1 = chat1.channels[index]).clear();
            }
        }
        chat1.lastSpeakTime = 0L;
        chat1.worldHistory.clear();
        chat1.whisperHistory.clear();
        GameScreen2 app1 = this;
        mailQueue.clear();
        Globals.soundCache.clear();
        clearLists();
        GameScreen2 app2 = this;
        roomState = new SnowConfig();
        app2.inventory = new PageState();
        SpriteImage.clearSession();
        SpriteImage.clearLevel();
        WorldMap.getInstance().reset();
        UiManager.getInstance();
        UiManager.clearOverlays();
        WorldMap.getInstance().setActive(false);
        WorldMap.getInstance();
        // The scene slot that is not the active map has its object scripts released before the
        // mapScenes array is replaced with two empty slots.
        WorldMap.releaseObjectScripts(WorldMap.getInstance()
                .getMap() == this.mapScenes[0] ? this.mapScenes[1]
                : this.mapScenes[0]);
        this.mapScenes = null;
        this.mapScenes = new GameMap[2];
        WorldMap.getInstance().encounterTriggered = false;
        BattleScreen.autoBattle = false;
        this.inGame = false;
        machineMinutesLeft = -1;
        machineInUse = false;
        Globals.currentScreen = null;
        Globals.player = null;
        this.countdown = null;
        // The three ints are written in the order loadGameData reads them. Record 1 is overwritten
        // when a record exists, and otherwise added as the store's first record. Any failure is
        // swallowed.
        if (this.gameData != null) {
            try {
                RecordStore store = RecordStore.openRecordStore("FLUE", true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream stream1;
                (stream1 = new DataOutputStream(stream)).writeInt(
                        SaveData.brightnessLevel);
                stream1.writeInt(SaveData.difficultyLevel);
                stream1.writeInt(SaveData.volumeLevel);
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, stream.toByteArray(), 0,
                            stream.toByteArray().length);
                } else {
                    store.addRecord(stream.toByteArray(), 0,
                            stream.toByteArray().length);
                }
                stream1.close();
                store.closeRecordStore();
                return;
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Releases animations for every actor in Globals.imageCache whose flags are neither 0 nor 1,
     * keyed by actor id, and then empties both actor tables and the permanent resources.
     */
    public final void clearLists() {
        Globals.playersOnMap.clear();
        Enumeration enumeration = Globals.imageCache.elements();
        while (enumeration.hasMoreElements()) {
            BattleActor actor1;
            if ((actor1 = (BattleActor) enumeration.nextElement()).flags != 1
                    && actor1.flags != 0) {
                AnimationSprite.release("" + actor1.actorId);
            }
        }
        Globals.imageCache.clear();
        ResourceCache.clearPermanent();
        // Globals.soundCache is also cleared here, but only when an inventory exists and has no
        // page ids.
        if (this.inventory != null && this.inventory.pageIds.length <= 0) {
            Globals.soundCache.clear();
        }
    }

    /**
     * Starts or stops music according to otherFlags[5]: 0 plays and marks looping, 1 stops, and
     * any other value leaves playback as it is.
     */
    public final void updateBgm() {
        if (SoundPlayer.instance == null) {
            return;
        }
        if (this.gameData.otherFlags[5] == 0) {
            SoundPlayer player1 = SoundPlayer.instance;
            try {
                if (player1.player != null) {
                    player1.player.start();
                }
                player1.looping = true;
            } catch (Exception ex1) {
                Exception ex2 = ex1;
                ex1.printStackTrace();
                return;
            }
        } else if (this.gameData.otherFlags[5] == 1) {
            SoundPlayer.instance.stop();
        }
    }

    /**
     * Id 0 stops looping music. Any other id loads /player/<id>.mid and replaces and closes the
     * previous player, and updateBgm then starts it or leaves it stopped according to the setting.
     */
    public final void playMusic(byte musicId) {
        if (musicId == 0) {
            SoundPlayer player1;
            if ((player1 = SoundPlayer.instance).looping) {
                SoundPlayer.instance.stop();
            }
            return;
        }
        SoundPlayer player1 = SoundPlayer.instance;
        byte musicByte = musicId;
        SoundPlayer player2 = player1;
        String path = new StringBuffer().append("/player/")
                .append(musicByte).append(".mid").toString();
        try {
            if (player2.player != null) {
                player2.stop();
                player2.close();
                player2.player = null;
            }
            InputStream resourceAsStream = player2.getClass()
                    .getResourceAsStream(path);
            System.out.println(new StringBuffer()
                    .append("InputStream:::").append(resourceAsStream)
                    .toString());
            if (resourceAsStream != null) {
                // The player is realized before its VolumeControl is fetched, with an endless loop
                // count of -1. The level volumeLevel * 20 maps 0–5 onto the 0–100 scale, so 3
                // gives 60.
                player2.player = Manager.createPlayer(
                        resourceAsStream, "audio/midi");
                player2.player.realize();
                player2.player.setLoopCount(-1);
                player2.volumeControl = (VolumeControl) player2.player
                        .getControl("VolumeControl");
                player2.volumeControl.setLevel(player2.volumeLevel * 20);
                player2.player.prefetch();
                player2.looping = false;
                resourceAsStream.close();
            }
        } catch (Exception ex1) {
            Exception ex2 = ex1;
            ex1.printStackTrace();
        }
        this.updateBgm();
    }

    /**
     * Reads otherFlags[0]: 0 shows other players, 1 hides them, and any other value leaves the
     * flag unchanged.
     */
    public final void loadShowPlayersSetting() {
        if (this.gameData.otherFlags[0] == 0) {
            showOtherPlayers = true;
            return;
        }
        if (this.gameData.otherFlags[0] == 1) {
            showOtherPlayers = false;
        }
    }

    /**
     * Reads otherFlags[4] in the same way to set soundEnabled.
     */
    public final void loadSoundSetting() {
        if (this.gameData.otherFlags[4] == 0) {
            this.soundEnabled = true;
            return;
        }
        if (this.gameData.otherFlags[4] == 1) {
            this.soundEnabled = false;
        }
    }

    /**
     * Each record is an icon id followed by its bytes, the reverse of storeSceneData's order.
     * Icons are cached under the plain decimal id.
     */
    public static void storeIcons(Packet packet1) {
        byte count = packet1.readByte();
        for (int index = 0; index < count; index += 1) {
            short iconId = packet1.readShort();
            byte[] iconData = packet1.readBytes();
            SpriteImage.createFromBytes(new StringBuffer().append("")
                    .append(iconId).toString(), iconData);
            new StringBuffer().append("收到 图标: ").append(iconId).toString();
        }
    }

    /**
     * Handles two packet formats. Type 10147 adds or removes one NPC in a loaded scene. Every
     * other type carries its target map id in its last two bytes and updates that scene's data.
     */
    public final void handleMapUpdate(Packet packet1) {
        Packet packetRef = packet1;
        // A true flag builds an Npc from the rest of the packet, while false removes the first NPC
        // with the given id. A map id that matches no loaded scene drops the packet.
        if (packet1.type == 10147) {
            short mapIdA = packet1.readShort();
            boolean flagA = packet1.readBoolean();
            ObjectList listA = null;
            for (int index = 0; index < this.mapScenes.length; index += 1) {
                if (this.mapScenes[index] != null
                        && this.mapScenes[index].mapId == mapIdA) {
                    listA = this.mapScenes[index].objectList;
                    break;
                }
            }
            if (listA == null) {
                return;
            }
            if (flagA) {
                listA.add(new Npc(packet1));
                return;
            }
            short npcId = packet1.readShort();
            int index = 0;
            while (true) {
                ObjectList listRef = listA;
                if (index >= listA.size) {
                    return;
                }
                Npc npcEntry;
                if ((npcEntry = (Npc) listA.get(index)).actorId == npcId) {
                    listA.remove(npcEntry);
                    return;
                }
                index += 1;
            }
        }
        // The last two payload bytes carry the map id
        byte[] payload;
        // The trailing two bytes are read as a big-endian unsigned short. Example: 0x27 0x11 gives
        // 10001.
        short mapId = (short) ((((payload = packet1
                .getPayload())[payload.length - 2] & 255) << 8) + (payload[payload.length - 1] & 255));
        byte[] body = new byte[payload.length - 2];
        System.arraycopy(payload, 0, body, 0, body.length);
        Packet packet3 = packet1;
        // A fresh Packet is built from the body without the trailer, so the readers below never
        // reach the map id bytes.
        Packet packet4 = new Packet(packet1.type, body);
        for (int index = 0; index < this.mapScenes.length; index += 1) {
            if (this.mapScenes[index] != null
                    && this.mapScenes[index].mapId == mapId) {
                GameMap map3 = this.mapScenes[index];
                Packet packet5 = packet4;
                GameMap map4 = map3;
                Packet packet6 = packet5;
                switch (packet5.type) {
                    case 10040:
                    case 10049:
                        byte[] imageList = packet5.readBytes();
                        map4.loadImageList(imageList,
                                imageList.length / 2);
                        break;

                    // Defines the tile grid: width and height in tiles, pixel size as tiles times
                    // 16 (40 tiles give 640 pixels), one flag byte per tile, and one or two type
                    // bytes.
                    case 10042:
                        Packet packet7 = packet5;
                        GameMap map5 = map4;
                        packet7.readShort();
                        map5.title = packet7.readString();
                        map5.width = packet7.readByte();
                        map5.height = packet7.readByte();
                        map5.pixelWidth = (short) (map5.width << 4);
                        map5.pixelHeight = (short) (map5.height << 4);
                        new StringBuffer().append("行列:  ").append(map5.width)
                                .append(" --  ").append(map5.height)
                                .toString();
                        map5.tileFlags = new byte[map5.height][map5.width];
                        map5.tileTypes = new byte[map5.height][map5.width][];
                        // Tiles arrive column by column but are stored as [row][col]. Bit 3 of a
                        // tile's flag byte means two type bytes follow: flag 0x08 reads two, 0x07
                        // reads one.
                        for (int col = 0; col < map5.width; col += 1) {
                            for (int row = 0; row < map5.height; row += 1) {
                                map5.tileFlags[row][col] = packet7
                                        .readByte();
                                int typeCount = 1;
                                if ((map5.tileFlags[row][col] >> 3 & 1) == 1) {
                                    typeCount = 2;
                                }
                                map5.tileTypes[row][col] = new byte[typeCount];
                                for (int typeIndex = 0; typeIndex < typeCount; typeIndex += 1) {
                                    map5.tileTypes[row][col][typeIndex] = packet7
                                            .readByte();
                                }
                            }
                        }
                        if (map4.progressListener != null) {
                            map4.progressListener.onCommand(105,
                                    null);
                        }
                        break;

                    case 10044:
                        map4.bottomLayer = map4.readLayer(packet5, true,
                                map4.layerObjects, (byte) 0);
                        break;

                    case 10045:
                        map4.middleLayer = map4.readLayer(packet5, true,
                                map4.layerObjects, (byte) 1);
                        break;

                    case 10046:
                        map4.topLayer = map4.readLayer(packet5, true,
                                map4.layerObjects, (byte) 2);
                        break;

                    case 10048:
                        map4.sprites = map4.readLayer(packet5, false,
                                null, (byte) -1);
                        if (map4.progressListener != null) {
                            map4.progressListener.onCommand(104,
                                    null);
                        }
                        break;

                    case 10053:
                        map4.tileData = null;
                        map4.tileData = packet5.readBytes();
                        if (map4.progressListener != null) {
                            map4.progressListener.onCommand(107,
                                    null);
                        }
                        break;

                    // Replaces the map's NPC list. The listener and the follow-up request fire
                    // only when at least one NPC arrived.
                    case 10140:
                        map4.objectList.clear();
                        byte count;
                        if ((count = packet5.readByte()) > 0) {
                            for (int index2 = 0; index2 < count; index2 += 1) {
                                Npc npc1 = new Npc(
                                        packet5);
                                map4.objectList.add(npc1);
                            }
                            if (map4.progressListener != null) {
                                map4.progressListener.onCommand(106,
                                        null);
                            }
                            PacketSender.sendEmptyRequestA();
                        }
                        break;

                    case 10201:
                        map4.readExitsAndNpcs(packet5);
                        break;

                    case 10207:
                        map4.title = packet5.readString();
                        break;

                    default:
                        break;
                }
                // Every packet that reaches a loaded scene advances its loadState, including
                // unknown types, and requests the next state. The listener hears 101 when the
                // state was 5 just before this step.
                if (map4.loadState == 5
                        && map4.progressListener != null) {
                    map4.progressListener.onCommand(101, null);
                }
                map4.loadState += 1;
                map4.sendStateRequest();
                return;
            }
        }
    }

    /**
     * Replaces only scene images already cached under map/scene/<id>, removes world objects of
     * that scene type and recenters. Unknown scene ids are skipped.
     */
    public final void handleSceneData(Packet packet1) {
        byte count = packet1.readByte();
        for (int index = 0; index < count; index += 1) {
            short sceneId = packet1.readShort();
            byte[] sceneData = packet1.readBytes();
            String key;
            if (SpriteImage.find(
                    key = new StringBuffer().append("map/scene/")
                            .append(sceneId).toString()) != null) {
                SpriteImage.createFromBytesB(key, sceneData);
                WorldMap.getInstance().removeObjectsOfType(sceneId);
            }
        }
        WorldMap.getInstance().recenterOnPlayer();
        System.gc();
    }

    /**
     * Replaces only images already cached under map/imgs/<id>, then recenters the world.
     */
    public static void handleImageData(Packet packet1) {
        byte count = packet1.readByte();
        for (int index = 0; index < count; index += 1) {
            short imageId = packet1.readShort();
            byte[] imageData = packet1.readBytes();
            if (SpriteImage.find(new StringBuffer()
                    .append("map/imgs/").append(imageId).toString()) != null) {
                SpriteImage.createFromBytesC(
                        new StringBuffer().append("map/imgs/")
                                .append(imageId).toString(), imageData);
            }
        }
        WorldMap.getInstance().recenterOnPlayer();
    }

    /**
     * Moves the player to tile (tileX, tileY), either within the current map or onto another one.
     * With no player it stops after resetting the UI.
     */
    public final void changeMap(short mapId, byte tileX, byte tileY) {
        sendReset();
        WorldMap.getInstance().encounterTriggered = false;
        int worldX = WorldMap.tileToWorldX(tileX);
        int worldY = WorldMap.tileToWorldY(tileY);
        if (Globals.player == null) {
            return;
        }
        if (WorldMap.getInstance().getMap().mapId != mapId) {
            // Changing maps first removes every flags-2 actor from Globals.soundCache, keyed by
            // its actor id.
            Enumeration enumeration = Globals.soundCache.elements();
            while (enumeration.hasMoreElements()) {
                BattleActor actor1;
                if ((actor1 = (BattleActor) enumeration
                        .nextElement()).flags == 2) {
                    Globals.soundCache
                            .remove(new StringBuffer()
                                    .append("").append(actor1.actorId)
                                    .toString());
                }
            }
            // A target map already held in a scene slot is reused directly and started. This path
            // returns before setAnimFrame runs.
            for (int index = 0; index < this.mapScenes.length; index += 1) {
                if (this.mapScenes[index] != null
                        && this.mapScenes[index].mapId == mapId) {
                    WorldMap.getInstance().reset();
                    WorldMap.getInstance().setActive(true);
                    Globals.player.placeAt(worldX, worldY);
                    WorldMap.getInstance().setMap(
                            this.mapScenes[index]);
                    WorldMap.getInstance().loadCurrentMapResources();
                    WorldMap.getInstance().centerCamera(worldX, worldY);
                    startGame();
                    Globals.player.resetPathing();
                    Globals.player.collectDrops();
                    Globals.player.linkedActorC = null;
                    return;
                }
            }
            // A map not held in either slot is loaded through enterMap, which leaves only slot 0
            // filled.
            Globals.player.placeAt(worldX, worldY);
            this.enterMap(mapId);
            WorldMap.getInstance().centerCamera(worldX, worldY);
            Globals.player.resetPathing();
            Globals.player.collectDrops();
            Globals.player.linkedActorC = null;
        } else {
            Globals.player.placeAt(worldX, worldY);
            WorldMap.getInstance().recenterOnPlayer();
            startGame();
            Globals.player.resetPathing();
            Globals.player.collectDrops();
            Globals.player.linkedActorC = null;
        }
        Globals.player.setAnimFrame(7);
    }

    /**
     * Loads the animation keyed by style * 4 + frame and attaches kind, style, color and layer as
     * flags. For kinds 1 and 3, frame 2 is replaced by 3, so style 2 with frame 2 loads "11", not
     * "10".
     */
    public static Animator createItem(byte kind, byte style, byte frame, byte color, byte layer, short frameId) {
        if ((kind == 3 || kind == 1) && frame == 2) {
            frame = 3;
        }
        byte[] flags;
        (flags = new byte[4])[0] = kind;
        flags[1] = style;
        flags[2] = color;
        flags[3] = layer;
        Animator anim1 = Animator
                .load(new StringBuffer().append("").append((style << 2) + frame)
                        .toString());
        Animator anim2 = anim1;
        byte[] flagsRef = flags;
        Animator anim3 = anim1;
        anim1.flags = flagsRef;
        anim2.setFrame(frameId);
        return anim2;
    }

    public final void reloadMaps() {
        this.initMaps();
    }

    /**
     * Ensures a two-slot array and fills it with new maps, giving slot i the id 10001 + i and
     * loading that map. Any exception is printed and the world is not activated.
     */
    private void initMaps() {
        try {
            if (this.mapScenes == null || this.mapScenes.length != 2) {
                this.mapScenes = new GameMap[2];
            }
            int unusedCount = 0;
            for (int index = 0; index < 2; index += 1) {
                this.mapScenes[index] = null;
                this.mapScenes[index] = new GameMap();
                if (this.mapScenes[index].mapId != index + 10001) {
                    GameMap map1 = this.mapScenes[index];
                    short mapIdValue = (short) (index + 10001);
                    GameMap map2 = map1;
                    map1.mapId = mapIdValue;
                    this.mapScenes[index].loadMap(index + 10001);
                }
            }
            WorldMap.getInstance().setActive(true);
            return;
        } catch (Exception ex1) {
            Exception ex2 = ex1;
            ex1.printStackTrace();
            return;
        }
    }

    /**
     * Builds thirty characters from the current time: character i is 32 + (millis / i) % 94, which
     * stays in the printable range 32–125. Example: millis 1000 at i = 1 gives 1000 % 94 = 60, so
     * character 92.
     */
    public static String randomString() {
        StringBuffer buffer = new StringBuffer();
        long currentTimeMillis = System.currentTimeMillis();
        for (int index = 1; index <= 30; index += 1) {
            buffer.append((char) (int) (32L + currentTimeMillis
                    / index % 94L));
        }
        return randomString = buffer.toString();
    }

    /**
     * Shows a MIDP warning Alert for five seconds on the midlet's Display, after which the Display
     * returns to the previous screen.
     */
    public static void showError(String text) {
        Alert alert;
        (alert = new Alert("错误", text, null,
                AlertType.WARNING)).setTimeout(5000);
        Display.getDisplay(PGUPMidlet.getMidlet()).setCurrent(alert);
    }

    /**
     * Advances the bottom panel's slide by at most five pixels and moves the main buttons by the
     * same shift. Example: a scroll of 12 runs 5, 5, then 2. Buttons are drawn only while above y
     * 360.
     */
    private void drawSlotRow(Graphics graphics) {
        int shift = 0;
        if (panel0Scroll > 0) {
            if (panel0Scroll - 5 > 0) {
                panel0Scroll -= 5;
                panelBounds[0].posY -= 5;
                shift = 5;
            } else {
                panelBounds[0].posY -= panel0Scroll;
                shift = panel0Scroll;
                panel0Scroll = 0;
            }
        } else if (panel0Scroll < 0) {
            if (panel0Scroll + 5 < 0) {
                panel0Scroll += 5;
                panelBounds[0].posY += 5;
                shift = -5;
            } else {
                // The final partial step subtracts whatever remains in either direction, so -2
                // moves down by 2 and ends with the scroll at exactly zero.
                panelBounds[0].posY -= panel0Scroll;
                shift = panel0Scroll;
                panel0Scroll = 0;
            }
        }
        panelBounds[0].paint(graphics);
        for (int index = 0; index < mainButtons.length; index += 1) {
            mainButtons[index].posY -= shift;
            if (mainButtons[index].posY < 360) {
                mainButtons[index].paint(graphics);
            }
        }
        // In target-selection mode the focus ring goes around the tab (dragState 0) or the first
        // main button (dragState 1).
        if (isTargetSelected) {
            if (dragState == 0) {
                BattleBoard.drawFocusRing(graphics,
                        panelBounds[0].posX + 3, panelBounds[0].posY + 3,
                        panelBounds[0].width - 6,
                        panelBounds[0].height - 6);
                return;
            }
            if (dragState == 1) {
                TextButton.drawFocusRing(graphics,
                        mainButtons[0].posX, mainButtons[0].posY,
                        mainButtons[0].width - 6,
                        mainButtons[0].height - 6);
            }
        }
    }

    /**
     * Performs the same five-pixel step horizontally for the right panel, moving every sub button
     * by the shift and drawing those left of x 640.
     */
    private void drawRightRow(Graphics graphics) {
        int shift = 0;
        if (panel1Scroll > 0) {
            if (panel1Scroll - 5 > 0) {
                panel1Scroll -= 5;
                panelBounds[1].posX -= 5;
                shift = 5;
            } else {
                panelBounds[1].posX -= panel1Scroll;
                shift = panel1Scroll;
                panel1Scroll = 0;
            }
        } else if (panel1Scroll < 0) {
            if (panel1Scroll + 5 < 0) {
                panel1Scroll += 5;
                panelBounds[1].posX += 5;
                shift = -5;
            } else {
                panelBounds[1].posX -= panel1Scroll;
                shift = panel1Scroll;
                panel1Scroll = 0;
            }
        }
        panelBounds[1].paint(graphics);
        for (int row = 0; row < subButtons.length; row += 1) {
            for (int col = 0; col < subButtons[row].length; col += 1) {
                subButtons[row][col].posX -= shift;
                if (subButtons[row][col].posX < 640) {
                    subButtons[row][col].paint(graphics);
                }
            }
        }
    }
}
