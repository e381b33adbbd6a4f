/*
 * Lets the player enter a prepaid card's PIN and serial, pick a card type, and send them to the
 * server. onEnter binds the screen's child components into inputFields and the card-type list, so
 * it must run before any command arrives. The UiComponent form of onCommand routes input: the left
 * button checks the fields, sends the charge packet and opens screen 20, and the right button
 * opens screen 20 without sending. The input fields open a network form, and its result comes back
 * through onCommand(String, int). handlePacket only sets the screen title when the card-type list
 * packet arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CardChargeScreen extends BaseScreen implements CommandHandler {

    /**
     * The three text-input ids are consecutive, so onEnter can fetch them as ID_NHAP_SC + i.
     */
    private static final int ID_NHAP_SC = 33009;
    private static final int ID_NHAP_SC_2 = 33010;
    private static final int ID_NHAP_SC_3 = 33011;
    private static final int ID_LOAIx = 33015;
    private static final int ID_LIST_LOAI = 33016;
    public static CardChargeScreen instance;
    /**
     * Slot 0 holds the PIN, slot 1 the serial and slot 2 a third text field; slot 3 is the button
     * that shows the chosen card type.
     */
    private TextButton inputFields[] = new TextButton[4];
    private ListMenu cardTypeField = null;
    private String[] cardTypes = new String[]{"VINA", "MOBI", "VT", "GATE", "VTC", "ZING"};

    public final void onEnter() {
        this.cardTypeField = (ListMenu) getChild(ID_LIST_LOAI);
        this.cardTypeField.title = "CardType";
        this.cardTypeField.setItems(cardTypes, false, 3);
        // Runs length - 1 = 3 times and binds ids 33009, 33010 and 33011 to slots 0..2; slot 3 is
        // bound separately below.
        for (int i = 0; i < inputFields.length - 1; i++) {
            this.inputFields[i] = (TextButton) getChild(ID_NHAP_SC + i);
            this.inputFields[i].setFocusIndex(0);
        }
        // Slot 2 gets fixed text here and again after every form result, and it is never sent.
        this.inputFields[2].setText("Ko cần nhập");
        this.inputFields[(this.inputFields.length - 1)] = (TextButton) getChild(ID_LOAIx);
        this.inputFields[(this.inputFields.length - 1)].setFocusIndex(0);
        // The type button starts on the first card type, so the type check in onCommand passes
        // unless the text is changed.
        this.inputFields[(this.inputFields.length - 1)].setText(this.cardTypes[0]);
        super.onEnter();
    }

    public final void handleInput(int x, int y, int w, int h) {
        super.setLastKey(y);
        super.handleInput(x, y, w, h);
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    public final void onCommand(int i, UiComponent ui) {

        if (ui == leftButton) {
            String serial = inputFields[1].text;
            String pass = inputFields[0].text;
            String type = inputFields[3].text;
            // Any empty field stops the send. A message is shown only for an empty PIN or serial,
            // and both messages appear if both are empty.
            if (serial.equals("") || pass.equals("") || type.equals("")) {
                if (inputFields[0].text.equals("")) {
                    UiManager.getInstance().showTextInfo("Hãy nhập số thẻ nạp");
                }
                if (inputFields[1].text.equals("")) {
                    UiManager.getInstance().showTextInfo("Hãy nhập  thẻ nạp mật khẩu");
                }
                return;
            }
            String pinnumber = inputFields[0].text.trim();
            String serialnumber = inputFields[1].text.trim();
            String cardnumber = inputFields[3].text.trim();

            // The write order sets the packet layout: the message as a string, the constant 10,
            // notice, lastError, then the PIN, serial and card type.
            Packet pk = new Packet(11146);
            pk.write(new StringBuffer().append("").append(GameScreen2.message).toString());
            pk.write(10);
            pk.write(GameScreen2.notice);
            pk.write(GameScreen2.lastError);
            pk.write(pinnumber);
            pk.write(serialnumber);
            pk.write(cardnumber);
            PacketSender.send(pk);
            // The screen is left right after sending, without waiting for a reply.
            UiManager.getInstance().openScreen(20);
        } else if (ui == rightButton) {
            UiManager.getInstance().openScreen(20);
        } else if (i != 1) {
            if ((ui != null) && (ui.index == ID_NHAP_SC)) {
                // Each of the three inputs opens the same form type and registers this screen as
                // the listener, so the entered text returns through onCommand(String, int).
                GameScreen2.getInstance().netSender.setupForm((byte) 16);
                GameScreen2.getInstance().netSender.setListener(this);
            } else if ((ui != null) && (ui.index == ID_NHAP_SC_2)) {
                GameScreen2.getInstance().netSender.setupForm((byte) 16);
                GameScreen2.getInstance().netSender.setListener(this);
            } else if ((ui != null) && (ui.index == ID_NHAP_SC_3)) {
                GameScreen2.getInstance().netSender.setupForm((byte) 16);
                GameScreen2.getInstance().netSender.setListener(this);
            } else if (i == 4) {
                int index = ((ListMenu) ui).getSelectedIndex();
                this.inputFields[3].setText(this.cardTypes[index]);
                hideComponent(ID_LIST_LOAI);
                setComponentVisible(ID_LOAIx, true);
            } else if ((ui != null) && (ui.index == ID_LOAIx)) {
                setComponentVisible(ID_LIST_LOAI, true);
            }
        }
    }

    public final boolean handlePacket(Packet packet) {
        switch (packet.type) {
            case 10273:
                // Reads a count byte, then an int and a string for each entry, then a byte and a
                // short. This consumes the packet; only the title changes, and true marks the
                // packet as handled.
                int c = packet.readByte();
                String[] selections = new String[c];
                for (int i = 0; i < c; i++) {
                    packet.readInt();
                    selections[i] = packet.readString();
                }
                packet.readByte();
                packet.readShort();
                BaseScreen.setTitle(new String[]{"Nạp thẻ"});
                return true;
        }
        return false;
    }

    public final void dispose() {
        super.dispose();
        // Clears the static instance so that no stale screen stays reachable after disposal.
        instance = null;
    }

    public final void onCommand(String s, int i) {
        // The form result is comma-separated and piece j goes to field j, so "123,456" sets the
        // PIN to 123 and the serial to 456.
        String[] str = GraphicsUtil.split(s, ",");
        for (int j = 0; j < str.length; j++) {
            this.inputFields[j].setText(str[j]);
        }
        this.inputFields[2].setText("Ko cần nhập");
    }
}
