/*
 * Modal confirmation panel with a message, a title image and two buttons, centred on a 640 by 360
 * area. onEnter looks up the content list and title image, and show then lays them out, stores the
 * listener, default action and button labels, and starts a stopwatch. Pressing either button
 * either answers a pending request over the network or reports to the listener, then removes the
 * dialog. handleInput treats event type 17 as the left button and auto-accepts a level 1 pending
 * request after 20 seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog extends BaseScreen {
    private BattleBoard titleImage;
    private ScrollableTextList contentList;
    public int mode;
    public ShopItem pendingRequest;
    public String targetName;
    /**
     * Action code passed to the listener when the left button is pressed with no pending request;
     * show replaces it with any value of 0 or more.
     */
    private int defaultAction = 9;
    /**
     * Started at the end of show and read by handleInput for the auto-accept timeout.
     */
    private Stopwatch timer = new Stopwatch();

    public final void onEnter() {
        this.contentList = (ScrollableTextList) getChild(13006);
        this.titleImage = (BattleBoard) getChild(13003);
        super.onEnter();
    }

    public final void dispose() {
        super.dispose();
    }

    public final void onCommand(int action, UiComponent source) {
        if (source == this.leftButton) {
            // A pending request is answered to the server with code 1 and the listener is not
            // told; with a target name the button text becomes that name and the button itself is
            // the source.
            if (this.pendingRequest != null) {
                PacketSender.sendChat((byte) 1, this.pendingRequest);
            } else if (this.listener != null) {
                if (this.targetName != null) {
                    ((TextButton) this.leftButton).setText(this.targetName);
                    this.listener.onCommand(this.defaultAction, this.leftButton);
                } else {
                    this.listener.onCommand(this.defaultAction, this);
                }
            }
            UiManager ui = UiManager.getInstance();
            // Runs on every left-button press, whichever branch ran above.
            UiManager.removeScreen(this);
        } else if (source == this.rightButton) {
            // A pending request is answered with code 2 and the method returns at once, skipping
            // the listener calls below.
            if (this.pendingRequest != null) {
                PacketSender.sendChat((byte) 2, this.pendingRequest);
                UiManager ui = UiManager.getInstance();
                UiManager.removeScreen(this);
                return;
            }
            if (this.listener != null && this.targetName != null) {
                ((TextButton) this.rightButton).setText(this.targetName);
                this.listener.onCommand(10, this.rightButton);
            }
            // Action 30 is followed by a second notification, action 31 with no source, after any
            // action 10 above.
            if (this.defaultAction == 30) {
                this.listener.onCommand(31, null);
            }
            UiManager ui = UiManager.getInstance();
            UiManager.removeScreen(this);
        }
    }

    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public final void handleInput(int keyCode, int eventType, int deltaX, int deltaY) {
        if (eventType == 17) {
            this.onCommand(0, this.leftButton);
        }
        super.setLastKey(eventType);
        super.handleInput(keyCode, eventType, deltaX, deltaY);
        // Checked only when input arrives, after normal handling, against 20000 ms on the
        // stopwatch started in show.
        if (this.pendingRequest != null && this.pendingRequest.level == 1 && this.timer.elapsedMillis() > 20000) {
            this.onCommand(0, this.leftButton);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Mode 1 rings the left button, mode 2 the right one; any other value draws no ring.
        if (this.mode == 1) {
            drawFocusRing(g, ((UiComponent) this.leftButton).posX, ((UiComponent) this.leftButton).posY, ((UiComponent) this.leftButton).width, ((UiComponent) this.leftButton).height);
        } else if (this.mode == 2) {
            drawFocusRing(g, ((UiComponent) this.rightButton).posX, ((UiComponent) this.rightButton).posY, ((UiComponent) this.rightButton).width, ((UiComponent) this.rightButton).height);
        }
    }

    public final void show(DialogListener listener, String message, int defaultAction, String[] options) {
        MarkupText markupText = MarkupText.create(message, 600);
        // The list only grows to fit the text and never shrinks, so a later shorter message keeps
        // the taller height.
        if (markupText.getTotalHeight() > this.contentList.height) {
            this.contentList.height = markupText.getTotalHeight();
        }
        this.contentList.reset();
        this.contentList.setSize(600, this.contentList.height);
        this.contentList.addItem(markupText);
        // List height plus 42 px for the title area, the button height and a 10 px margin; a 100
        // px list with 30 px buttons gives 182, so posY is (360 - 182) / 2 = 89.
        int panelHeight = this.contentList.height + 42 + ((UiComponent) this.leftButton).height + 10;
        this.setSize(622, panelHeight);
        this.posX = (640 - ((UiComponent) this).width) / 2;
        this.posY = (360 - ((UiComponent) this).height) / 2;
        // The 600 px list sits inside the 622 px panel with 11 px on each side.
        this.contentList.setLocation(this.posX + 11, this.posY + 30, 0, 0);
        this.setLocation(this.posX, this.posY, -1, -1);
        BattleBoard boss = this.titleImage;
        // Places the title image so its bottom edge overlaps the panel top by 35 px.
        boss.setLocation(this.posX, (this.posY - boss.height) + 35, 0, 0);
        this.leftButton.setLocation(this.posX + 15, (this.posY + this.height) - 15 - ((UiComponent) this.leftButton).height, 0, 0);
        this.rightButton.setLocation((this.posX + this.width) - 15 - ((UiComponent) this.rightButton).width, (this.posY + this.height) - 15 - ((UiComponent) this.rightButton).height, 0, 0);
        this.listener = listener;
        if (defaultAction > -1) {
            this.defaultAction = defaultAction;
        }
        if (options != null) {
            // A non-null options array must hold at least two entries; a null entry keeps that
            // button's current label.
            if (options[0] != null) {
                ((TextButton) this.leftButton).setText(options[0]);
            }
            if (options[1] != null) {
                ((TextButton) this.rightButton).setText(options[1]);
            }
        }
        Stopwatch timer2 = this.timer;
        timer2.startTime = System.currentTimeMillis();
    }
}
