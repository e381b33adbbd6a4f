/*
 * Shows a centred modal message whose closing rule comes from the bit mask passed to show. Bit 1
 * closes it on the first input after 3 seconds, bit 2 on any key or pointer input, and bit 4 on
 * key codes 5, 17 or 18 or when its button is activated. Closing reports dialogId to the listener
 * and removes the screen. show depends on the children bound in onEnter, so it must run after
 * onEnter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBoxScreen extends BaseScreen {
    private byte flags;
    private ScrollableTextList dialogPanel;
    private Stopwatch timer = new Stopwatch();
    private BattleBoard footerLabel;
    private TextButton messageLabel;
    /**
     * Id reported to the listener on close; starts at 16 and is replaced by show unless -1 is
     * passed.
     */
    private int dialogId;

    /**
     * When set, copied into the button text just before the listener call, so the listener can
     * read it from the sender.
     */
    public String messageText;

    public MessageBoxScreen() {
        dialogId = 16;
    }

    public final void setCallback(DialogListener listener) {
        this.listener = listener;
    }

    public final void onEnter() {
        dialogPanel = (ScrollableTextList) getChild(11004);
        footerLabel = (BattleBoard) getChild(11005);
        messageLabel = (TextButton) getChild(11003);
        messageLabel.setIcons(null, null);
        messageLabel.setText("Phím bất kỳ để đóng cửa");
        focusComponent(11003);
        super.onEnter();
    }

    public final void onCommand(int key, UiComponent comp) {
        if (comp == messageLabel && (flags & 4) != 0) {
            closeDialog();
        }
    }

    public final void handleInput(int screenType, int p2, int p3, int p4) {
        super.setLastKey(p2);
        super.handleInput(screenType, p2, p3, p4);
        boolean close = false;
        // The timer is checked only when input arrives, so a bit-1 message closes on the first
        // input after 3 seconds, not at 3 seconds on its own.
        if ((flags & 1) != 0 && timer.elapsedMillis() > 3000) {
            close = true;
        }
        // Any nonzero key code, or both p3 and p4 non-negative, counts as input.
        if ((flags & 2) != 0 && (p2 != 0 || p3 > -1 && p4 > -1)) {
            close = true;
        }
        if ((flags & 4) != 0 && (p2 == 5 || p2 == 17 || p2 == 18)) {
            close = true;
        }
        if (close) {
            closeDialog();
        }
    }

    private void closeDialog() {
        if (listener != null) {
            if (messageLabel != null && messageText != null) {
                messageLabel.setText(messageText);
            }
            listener.onCommand(dialogId, messageLabel);
        }
        UiManager.getInstance().removeScreen(this);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void dispose() {
        super.dispose();
    }

    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public void show(String text, byte flags, String buttonText, DialogListener callback, int dialogId) {
        this.flags = flags;
        listener = callback;
        if (dialogId != -1) {
            this.dialogId = dialogId;
        }

        MarkupText message = MarkupText.create(text, 560);
        // The panel grows to fit the text but never shrinks below its current height.
        if (message.getTotalHeight() > dialogPanel.height) {
            dialogPanel.height = message.getTotalHeight();
        }

        dialogPanel.reset();
        dialogPanel.setSize(560, dialogPanel.height);
        dialogPanel.addItem(message);

        // Height is 42 plus the text panel, plus the button when bit 2 or 4 is set; width is fixed
        // at 582, so in a 640x360 area posX is (640-582)/2 = 29.
        int height = 20 + 11 + 11 + dialogPanel.height;
        if ((flags & 2) != 0 || (flags & 4) != 0) {
            focusComponent(11003);
            height += messageLabel.height;
        }
        if ((flags & 4) != 0 && buttonText != null) {
            messageLabel.setText(buttonText);
        }
        if ((flags & 1) != 0) {
            // Starts the 3-second countdown for bit 1 from this call.
            timer.startTime = System.currentTimeMillis();
        }
        setSize(582, height);

        posX = (640 - width) / 2;
        posY = (360 - height) / 2;
        dialogPanel.setLocation(posX + 11, posY + 11 + 19, 0, 0);
        messageLabel.setLocation((640 - messageLabel.width) / 2, posY + 11
                + 19 + dialogPanel.height, 0, 0);
        setLocation(posX, posY, -1, -1);
        footerLabel.setLocation(posX, posY - footerLabel.height + 35, 0, 0);
    }

}
