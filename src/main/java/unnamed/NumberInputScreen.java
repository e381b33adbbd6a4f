/*
 * Dialog for entering a whole number up to maxValue. onEnter binds the child widgets and must run
 * before showDialog, which sizes them around a message and centres them on a 640 by 360 screen.
 * handleInput edits the digit string value and keeps it between 0 and maxValue, and paint draws a
 * cursor after it. Confirming either sends value with pendingItem in a packet or hands numberField
 * to the listener, and both buttons close the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 数字输入 */
public final class NumberInputScreen extends BaseScreen {
    public TextLabel displayBox;
    public TextButton numberField;
    public long maxValue = 99L;
    private ScrollableTextList messageBox;
    private TextLabel dialogFrame;
    private Stopwatch cursorTimer = new Stopwatch();
    public String value = "1";
    public ShopItem pendingItem;
    private int maxDigits = 8;

    public final void onEnter() {
        displayBox = (TextLabel) getChild(12008);
        numberField = (TextButton) getChild(12007);
        messageBox = (ScrollableTextList) getChild(12006);
        dialogFrame = (TextLabel) getChild(12003);
        UiComponent box = displayBox;
        int i = 0;
        TextLabel label = (TextLabel) box;
        box.tag = i;
        ((TextButton) numberField).height = font.getHeight();
        UiComponent numberBox = numberField;
        int color = 16711680;
        TextButton numberBtn = (TextButton) numberBox;
        numberBox.tag = color;
        numberField.setText(value);
        super.onEnter();
    }

    public final void onCommand(int event, UiComponent source) {
        if (source == numberField) {
            // The form kind passed to setupForm depends only on whether maxValue is exactly
            // 999999999999.
            if (maxValue == 999999999999L) {
                GameScreen2.getInstance().netSender.setupForm((byte) 22);
                return;
            }
            GameScreen2.getInstance().netSender.setupForm((byte) 21);
            return;
        }
        if (source == leftButton) {
            if (pendingItem != null) {
                ShopItem pending = pendingItem;
                // pendingItem takes priority: the packet uses its type as the id and carries its
                // message, then the entered number; otherwise the listener receives maxDigits as
                // the event code.
                int parsed = Integer.parseInt(value);
                ShopItem item = pending;
                Packet packet;
                (packet = new Packet(item.type)).writeString(item.message);
                packet.writeInt(parsed);
                PacketSender.send(packet);
            } else if (listener != null) {
                listener.onCommand(maxDigits, numberField);
            }
            // Confirm closes the dialog in both cases; the right button closes it without sending
            // anything.
            UiManager.getInstance();
            UiManager.removeScreen(this);
            return;
        }
        if (source == rightButton) {
            UiManager.getInstance();
            UiManager.removeScreen(this);
        }
    }

    public final void handleInput(int kind, int key, int x, int y) {
        super.setLastKey(key);
        super.handleInput(kind, key, x, y);
        // Keys 1 to 9 append that digit and key 10 appends 0. A leading "0" is dropped first, so
        // typing 5 on "0" gives "5", not "05".
        if (key >= 1 && key <= 10) {
            if (key >= 1 && key <= 9) {
                if (value.substring(0, 1).equals("0")) {
                    value = value.substring(0, value.length() - 1);
                }
                value = new StringBuffer().append(value).append(key - 1 + 1).toString();
            } else {
                value = new StringBuffer().append(value).append(10 - key).toString();
            }
            // Over-range input snaps to the maximum: with maxValue 99, typing 3 on "12" gives
            // "123", which becomes "99". An all-zero string such as "00" shrinks to "0".
            if (Long.parseLong(value) > maxValue) {
                value = new StringBuffer().append("").append(maxValue).toString();
            } else if (Long.parseLong(value) == 0L) {
                value = value.substring(0, 1);
            }
            numberField.setText(value);
        }
        // Keys 15 and 11 delete the last digit; deleting the only digit leaves "0" rather than an
        // empty string.
        if (key == 15 || key == 11) {
            value = value.substring(0, value.length() - 1);
            if (value.equals("") || Long.parseLong(value) < 0L) {
                value = "0";
            }
            numberField.setText(value);
        }
        // Key 13 fills in maxValue and key 14 resets the value to "0".
        if (key == 13) {
            value = new StringBuffer().append("").append(maxValue).toString();
            numberField.setText(value);
            return;
        }
        if (key == 14) {
            value = "0";
            numberField.setText(value);
        }
    }

    public final void paint(Graphics graphics) {
        super.paint(graphics);
        graphics.setColor(16777215);
        // Right end of the centred text: a field width of 100 and a text width of 20 give (100 -
        // 20) / 2 + 20 = 60.
        int x = (((TextButton) numberField).width - font.stringWidth(value)) / 2
            + font.stringWidth(value);
        // Every 500 ms the timer restarts and the bar is drawn one pixel lower for that frame, so
        // it shifts briefly.
        if (cursorTimer.elapsedMillis() >= 500) {
            Stopwatch timer;
            (timer = cursorTimer).startTime = System.currentTimeMillis();
            graphics.fillRect(
                ((TextButton) numberField).posX + x,
                ((TextButton) numberField).posY + ((TextButton) numberField).height - 3,
                5,
                3);
            return;
        }
        graphics.fillRect(
            ((TextButton) numberField).posX + x,
            ((TextButton) numberField).posY + ((TextButton) numberField).height - 4,
            5,
            3);
    }

    public final void dispose() {
        super.dispose();
    }

    public final boolean handlePacket(Packet packet) {
        return false;
    }

    public final void showDialog(DialogListener listener, String text, int digits) {
        // A negative digits argument keeps the previous maxDigits, which starts at 8.
        if (digits > -1) {
            maxDigits = digits;
        }
        int unused = 0;
        MarkupText markup = MarkupText.create(new StringBuffer().append("(!)2").append(text).toString(), 600);
        messageBox.reset();
        // The message list is 600 wide and 18 taller than the wrapped text.
        messageBox.setSize(600, markup.getTotalHeight() + 18);
        messageBox.addItem(markup);
        int listHeight;
        int totalHeight = (listHeight = 0 + messageBox.height)
            + (numberField.height + 10);
        int contentWidth;
        // The box is as wide as the wider of the message and the field with its label, plus 10,
        // and its height adds the field, the buttons and 10-pixel gaps. A 600-wide message gives
        // 610, so boxX = (640 - 610) / 2 = 15.
        int boxWidth = ((contentWidth = numberField.width + displayBox.width) > messageBox.width
            ? contentWidth
            : messageBox.width)
            + 10;
        int boxHeight = totalHeight + 10 + leftButton.height;
        int boxX = (640 - boxWidth) / 2;
        int boxY = (360 - boxHeight) / 2;
        dialogFrame.setSize(boxWidth, boxHeight);
        dialogFrame.setLocation(boxX, boxY, -1, -1);
        messageBox.setLocation(boxX + (boxWidth - messageBox.width) / 2, dialogFrame.posY + 5 + 9, -1, -1);
        width = boxWidth;
        // contentWidth was assigned in the width calculation above, so the field and its label are
        // centred as one row under the message.
        numberField.setLocation(
            boxX + (boxWidth - contentWidth + 2) / 2,
            messageBox.posY + messageBox.height,
            16777215,
            16777215);
        displayBox.setLocation(numberField.posX + numberField.width + 2, numberField.posY, 0, 0);
        // Buttons sit 15 pixels in from the sides and 5 above the bottom of the box.
        leftButton.setLocation(boxX + 15, boxY + boxHeight - leftButton.height - 5, 0, 0);
        rightButton.setLocation(boxX + boxWidth - 15 - rightButton.width, boxY + boxHeight - rightButton.height - 5, 0, 0);
        this.listener = listener;
        // Restarting the timer makes the cursor cycle begin when the dialog opens.
        Stopwatch timer;
        (timer = cursorTimer).startTime = System.currentTimeMillis();
    }
}
