/*
 * Runs the client's main loop on its own thread and draws either a loading view or the game
 * screen. Each tick advances the GameScreen2 timer, sends a keep-alive while in game and flushes
 * queued packets. It then passes the buffered key and pointer input to GameScreen2, handles
 * pending exit and reconnect requests, repaints and sleeps to hold a tick of about 70 ms. Key and
 * pointer callbacks only store input in static fields, which the loop reads and clears. While
 * loading is set, paint draws a text, a wrapped tip and an animated item instead of the game.
 * enter must be called once to load data, open the first screen and start the thread.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Created lazily by getInstance without synchronization.
     */
    private static GameCanvas instance;
    /**
     * run keeps looping only while the running thread is this one, so setting it to null ends the
     * loop at the next check; the constructor creates it and enter starts it.
     */
    public static Thread gameThread;
    /**
     * Set outside this class; run clears it and rebuilds game and UI state on its next tick.
     */
    public static boolean reconnectRequested;
    /**
     * Holds the mapped key from keyPressed until keyReleased or resetInput, so a held key reaches
     * handlePointer on every tick.
     */
    private static int keyCode;
    /**
     * Gets the same value as keyCode, but run zeroes it after each tick, so a press is seen only
     * once.
     */
    public static int lastAction;
    /**
     * Press position for one tick: run resets it to -1 after passing it on, while touchX and
     * touchY keep the position until release.
     */
    private static short pointerX;
    private static short pointerY;
    public static short touchX;
    public static short touchY;
    /**
     * When true, paint shows the loading view and run drops all input each tick.
     */
    public static boolean loading;
    private static boolean exitRequested;
    private static boolean loaded;
    private String loadingText;
    private boolean drawing;
    private boolean paintDone;
    public boolean visible;
    private int fpsCounter;
    /**
     * Animated item on the loading view, rebuilt with random parts by buildDialog.
     */
    private Animator dialog;
    /**
     * Five random part indexes for createItem; buildDialog fills one per entry of
     * UiConstants.statIndexes, so that array can hold at most five entries.
     */
    private byte[] codeBytes;
    public static byte menuIndex;
    /**
     * X position of the loading animation.
     */
    int layoutWidth;
    /**
     * Loading tip wrapped to 540 pixels, one string per drawn line.
     */
    private String[] loadingLines;

    /**
     * Gives package code a way to rebuild the loading animation through the private buildDialog.
     */
    static void initDialog(GameCanvas canvas) {
        canvas.buildDialog();
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    public GameCanvas() {
        this.loadingText = "đang tải,xin hãy đợi......";
        this.drawing = false;
        this.paintDone = false;
        this.fpsCounter = 0;
        this.codeBytes = new byte[5];
        this.layoutWidth = 320;
        this.setFullScreenMode(true);
        // The thread is created here but not started; enter starts it.
        gameThread = new Thread(this);
    }

    public final void showSelf() {
        setCurrent2((Displayable) this);
    }

    protected final void keyPressed(int i) {
        // The chained assignment stores the mapped code in both keyCode and lastAction.
        GameCanvas.lastAction = GameCanvas.keyCode = GraphicsUtil.mapKeyCode(i, this.getGameAction(i));
    }

    /**
     * Any key release clears all input, including a pointer position that is still held.
     */
    protected final void keyReleased(int i) {
        GameCanvas.resetInput();
    }

    public final void paint(Graphics paramGraphics) {
        // The screen is cleared to black before either view is drawn.
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (loading) {
            this.paintDone = false;
            // Centers the text in a 640-pixel width, so a 200-pixel string starts at (640 - 200) /
            // 2 = 220, at y 160.
            GraphicsUtil.drawOutlinedString(paramGraphics, this.loadingText, (640 - UiConstants.smallFont.stringWidth(this.loadingText)) / 2, 160, UiConstants.colors[1], UiConstants.colors[2], 20);
            if (this.loadingLines != null) {
                int i = 0;
                while (true) {
                    if (i >= this.loadingLines.length) {
                        break;
                    }
                    // Lines stack one font height apart from y 193 (230 + 3 - 40); with a font
                    // height of 20, the second line sits at 213.
                    GraphicsUtil.drawOutlinedString(paramGraphics, this.loadingLines[i], (640 - UiConstants.smallFont.stringWidth(this.loadingLines[i])) / 2,
                            230 + i * UiConstants.fontHeight + 3 - 40, -1,
                            UiConstants.colors[2], 20);
                    i++;
                }
            }
            if (this.dialog != null) {
                // The item is repositioned, flipped and advanced one frame on each paint, so the
                // animation runs at the repaint rate.
                this.dialog.setPosition(this.layoutWidth, 140);
                this.dialog.flipped = true;
                this.dialog.drawRaw(paramGraphics);
                this.dialog.advance();
            }
            this.paintDone = true;
            return;
        }
        this.drawing = false;
        // Outside loading, all drawing is delegated to GameScreen2.
        GameScreen2.getInstance().paint(paramGraphics);
        this.drawing = true;
    }

    protected final void pointerPressed(int paramInt1, int paramInt2) {
        // Pointer offset, parsed from a string constant
        String str1 = "0";
        // The offset parsed from "0" is zero, so the press point is stored unchanged and cast to
        // short.
        GameCanvas.touchX = GameCanvas.pointerX = (short) (paramInt1 - Integer.parseInt("0"));
        GameCanvas.touchY = GameCanvas.pointerY = (short) (paramInt2 - Integer.parseInt(str1));
    }

    protected final void pointerReleased(int x, int y) {
        // Clears both the one-tick and the held positions to -1.
        GameCanvas.pointerX = -1;
        GameCanvas.pointerY = -1;
        GameCanvas.touchX = -1;
        GameCanvas.touchY = -1;
    }

    public final void run() {
        try {
            // l2 starts the current one-second counting window, and l1 holds the time of the last
            // keep-alive.
            long l2 = System.currentTimeMillis();
            long l1 = System.currentTimeMillis();
            while (Thread.currentThread() == gameThread) {
                GameScreen2.getInstance();
                GameScreen2.updateMachineTimer();
                long l4;
                // l4 also marks the start of this tick for the pacing at the end of the loop.
                if ((l4 = System.currentTimeMillis()) - l2 >= 1000L) {
                    this.fpsCounter = 0;
                    l2 = System.currentTimeMillis();
                } else {
                    this.fpsCounter++;
                }
                // Keep-alive packet once a minute while in game
                if (GameScreen2.getInstance().inGame) {
                    if (System.currentTimeMillis() - l1 >= 60000L) {
                        PacketSender.send(new Packet(65533));
                        l1 = System.currentTimeMillis();
                    }
                }
                GameScreen2.getInstance();
                GameScreen2.flushPackets();
                // While UiManager reports a value (PacketSender sets one after most requests) or
                // loading is shown, input is wiped before it is passed on.
                if (UiManager.getInstance().hasValue() || loading) {
                    resetInput();
                }

                // The held keyCode, the one-tick lastAction and the press position are all passed
                // on.
                GameScreen2.getInstance().handlePointer(GameCanvas.keyCode, GameCanvas.lastAction, GameCanvas.pointerX, GameCanvas.pointerY);
                // Clearing these after the hand-off delivers each tap and press once; keyCode
                // stays set until release.
                GameCanvas.pointerX = -1;
                GameCanvas.pointerY = -1;
                GameCanvas.lastAction = 0;
                // Clearing gameThread ends the loop. Listener, UI values and the in-game flag are
                // reset, GameScreen2.account is opened through platformRequest if set, and the
                // midlet is destroyed. A ConnectionNotFoundException is printed and the exit still
                // goes on.
                if (exitRequested) {
                    gameThread = null;
                    StringTable stringTable = StringTable.getInstance();
                    stringTable.listener = null;
                    UiManager.getInstance().resetValues();
                    GameScreen2.getInstance().inGame = false;
                    try {
                        if (GameScreen2.account != null) {
                            PGUPMidlet.getMidlet().platformRequest(GameScreen2.account);
                        }
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    PGUPMidlet.getMidlet().notifyDestroyed();
                    return;
                }
                if (reconnectRequested) {
                    // The flag is cleared first so the reset runs once per request. The canvas is
                    // shown again only if the main display is not current, then screen 2 opens,
                    // the game is unpaused and a message is shown.
                    reconnectRequested = false;
                    StringTable stringTable = StringTable.getInstance();
                    stringTable.listener = null;
                    GameScreen2.getInstance().resetGame();
                    UiManager.getInstance();
                    if (!UiManager.isMainDisplayed()) {
                        GameCanvas canvas = GameCanvas.getInstance();
                        setCurrent2(canvas);
                    }
                    UiManager.getInstance().openScreen(2);
                    UiManager.getInstance().resetValues();
                    GameScreen2.getInstance().isPaused = false;
                    UiManager.getInstance().showTextInfo("mạng quá tải,hãy đăng nhập lại!");
                }
                ((Canvas) this).repaint();
                ((Canvas) this).serviceRepaints();
                long l5;
                // If the tick took under 70 ms, the thread sleeps for the rest: a tick from 1000
                // to 1030 sleeps 40 ms. Otherwise it sleeps 5 ms before the next tick.
                if ((l5 = System.currentTimeMillis()) - l4 < 70L) {
                    Thread.sleep(70L - (l5 - l4));
                    continue;
                }
                Thread.sleep(5L);
            }
        } catch (Exception ex) {
            // Any exception ends the thread after the error is reported with a "RUN::" prefix.
            GameScreen2.showError("RUN::" + ex.getMessage());
            ex.printStackTrace();
            return;
        }
    }

    private void buildDialog() {
        for (int i = 0; i < UiConstants.statIndexes.length; ++i) {
            // Each index is drawn from 0 to one less than its statIndexes entry.
            codeBytes[i] = (byte) GraphicsUtil.randomInt(0, UiConstants.statIndexes[i] - 1);
        }
        dialog = GameScreen2.createItem(codeBytes[0], codeBytes[1], codeBytes[2], codeBytes[3], codeBytes[4], (short) 8);
    }

    public final void startLoading() {
        // Calling this while loading is already shown does nothing, so the tip and animation stay
        // as they are.
        if (loading) {
            return;
        }
        int i = GraphicsUtil.randomInt(0, 55);
        loadingLines = GraphicsUtil.wrapText(GameStrings.loadingTips[i], 540);
        buildDialog();
        // loading is set before RepaintTask starts, so the task sees the loading state from its
        // first run.
        loading = true;
        new Thread(new RepaintTask(this)).start();
    }

    public final void stopLoading() {
        // Only clears the flag; the next paint goes back to the game screen.
        GameCanvas.loading = false;
    }

    public final void enter() {
        PGUPMidlet.getPlatform();
        GameScreen2.getInstance().loadGameData();
        VersionScreen screen;
        (screen = (VersionScreen) UiManager.getInstance().openScreen(1)).setState(0);
        setCurrent2((Displayable) this);
        // The data is loaded and screen 1 is shown first. Thread.start may be called only once, so
        // a second enter throws IllegalThreadStateException.
        gameThread.start();
    }

    public static void setCurrent2(Displayable displayable) {
        Display.getDisplay(PGUPMidlet.getMidlet()).setCurrent(displayable);
    }

    public static void resetInput() {
        keyCode = 0;
        lastAction = 0;
        pointerX = -1;
        pointerY = -1;
        touchX = -1; // a touch held from a closed screen is no d-pad hold
        touchY = -1;
    }

    public static void requestExit() {
        // Only raises the flag; run carries out the exit on its next tick.
        exitRequested = true;
    }

    static {
        // Both pointer pairs start at -1, the value that means no press.
        GameCanvas.menuIndex = 10;
        GameCanvas.pointerX = -1;
        GameCanvas.pointerY = -1;
        GameCanvas.touchX = -1;
        GameCanvas.touchY = -1;
        GameCanvas.loading = false;
        GameCanvas.loaded = false;
    }
}
