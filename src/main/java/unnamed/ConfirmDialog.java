package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialog extends BaseScreen {
    private BattleBoard titleImage;
    private ScrollableTextList contentList;
    public int mode;
    public ShopItem pendingRequest;
    public String targetName;
    private int defaultAction = 9;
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
        if (source == this.okButton) {
            if (this.pendingRequest != null) {
                PacketSender.sendChat((byte) 1, this.pendingRequest);
            } else if (this.listener != null) {
                if (this.targetName != null) {
                    ((TextButton) this.okButton).setText(this.targetName);
                    this.listener.onCommand(this.defaultAction, this.okButton);
                } else {
                    this.listener.onCommand(this.defaultAction, this);
                }
            }
            UiManager ui = UiManager.getInstance();
            UiManager.removeScreen(this);
        } else if (source == this.cancelButton) {
            if (this.pendingRequest != null) {
                PacketSender.sendChat((byte) 2, this.pendingRequest);
                UiManager ui = UiManager.getInstance();
                UiManager.removeScreen(this);
                return;
            }
            if (this.listener != null && this.targetName != null) {
                ((TextButton) this.cancelButton).setText(this.targetName);
                this.listener.onCommand(10, this.cancelButton);
            }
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
            this.onCommand(0, this.okButton);
        }
        super.setLastKey(eventType);
        super.handleInput(keyCode, eventType, deltaX, deltaY);
        if (this.pendingRequest != null && this.pendingRequest.level == 1 && this.timer.elapsedMillis() > 20000) {
            this.onCommand(0, this.okButton);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (this.mode == 1) {
            drawFocusRing(g, ((UiComponent) this.okButton).posX, ((UiComponent) this.okButton).posY, ((UiComponent) this.okButton).width, ((UiComponent) this.okButton).height);
        } else if (this.mode == 2) {
            drawFocusRing(g, ((UiComponent) this.cancelButton).posX, ((UiComponent) this.cancelButton).posY, ((UiComponent) this.cancelButton).width, ((UiComponent) this.cancelButton).height);
        }
    }

    public final void show(DialogListener listener, String message, int defaultAction, String[] options) {
        MarkupText markupText = MarkupText.parse(message, 600);
        if (markupText.getTotalHeight() > this.contentList.height) {
            this.contentList.height = markupText.getTotalHeight();
        }
        this.contentList.reset();
        this.contentList.setSize(600, this.contentList.height);
        this.contentList.addItem(markupText);
        int panelHeight = this.contentList.height + 42 + ((UiComponent) this.okButton).height + 10;
        this.setSize(622, panelHeight);
        this.posX = (640 - ((UiComponent) this.panel).width) / 2;
        this.posY = (360 - ((UiComponent) this.panel).height) / 2;
        this.contentList.setLocation(this.posX + 11, this.posY + 30, 0, 0);
        this.panel.setLocation(this.posX, this.posY, -1, -1);
        BattleBoard boss = this.titleImage;
        boss.setLocation(this.posX, (this.posY - boss.height) + 35, 0, 0);
        this.okButton.setLocation(this.posX + 15, (this.posY + this.height) - 15 - ((UiComponent) this.okButton).height, 0, 0);
        this.cancelButton.setLocation((this.posX + this.width) - 15 - ((UiComponent) this.cancelButton).width, (this.posY + this.height) - 15 - ((UiComponent) this.cancelButton).height, 0, 0);
        this.listener = listener;
        if (defaultAction > -1) {
            this.defaultAction = defaultAction;
        }
        if (options != null) {
            if (options[0] != null) {
                ((TextButton) this.okButton).setText(options[0]);
            }
            if (options[1] != null) {
                ((TextButton) this.cancelButton).setText(options[1]);
            }
        }
        Stopwatch timer2 = this.timer;
        timer2.startTime = System.currentTimeMillis();
    }
}
