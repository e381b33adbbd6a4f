/*
 * Screen for moving an amount between two balances. onEnter binds two amount labels, the input
 * field and a notice list by child id, then fills the notice. A packet of type 10360 updates the
 * two labels. Buttons 66011 and 66012, or the left softkey while one of them has focus, send the
 * field's amount through PacketSender.sendFlagInt with true or false respectively. Otherwise the
 * left softkey and the input field open a count screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransferScreen extends BaseScreen
{

  private ScrollableTextList noticeBox;
  public static TransferScreen instance;
  private NumberLabel[] amountFields = new NumberLabel[2];
  private TextButton inputField;

  public final void onEnter()
  {
    noticeBox = (ScrollableTextList) getChild(66014);
    for (int i = 0; i < amountFields.length; ++i)
      amountFields[i] = (NumberLabel) getChild(i + 66008);
    inputField = (TextButton) getChild(66010);
    inputField.setFocusIndex(0);
    getChild(66011).setFocusIndex(0);
    getChild(66012).setFocusIndex(0);
    noticeBox.reset();
    // The 9999999 in the notice is the same maximum passed to showCountScreen.
    noticeBox.addText(
            "Ti\u1ec1n Trang c\u00f3 th\u1ec3 g\u1eedi nhi\u1ec1u nh\u1ea5t "
                    + 9999999
                    + " ti\u1ec1n \u0111\u1ed3ng."
                    + "Ti\u1ec1n Trang kh\u00f4ng th\u1ec3 g\u1eedi Nguy\u00ean B\u1ea3o v\u00e0 Th\u00f4ng B\u1ea3o,khi ch\u1ebft\uff0cti\u1ec1n g\u1eedi kh\u00f4ng m\u1ea5t \u0111i. ");

    super.onEnter();
  }

  public final void handleInput(int type, int keyCode, int x, int y)
  {
    super.setLastKey(keyCode);
    super.handleInput(type, keyCode, x, y);
  }

  public final void paint(Graphics gr)
  {
    super.paint(gr);
  }

  public final void onCommand(int action, UiComponent source)
  {
    if (leftButton == source)
    {
      if (focusedComponent.index == 66011)
      {
        // The field must hold a decimal integer, or parseInt throws NumberFormatException.
        PacketSender.sendFlagInt(true, Integer.parseInt(inputField.text));
        return;
      }
      if (focusedComponent.index == 66012)
      {
        PacketSender.sendFlagInt(false, Integer.parseInt(inputField.text));
        return;
      }
      UiManager.getInstance();
      UiManager.showCountScreen(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
      return;
    }
    if (rightButton == source)
    {
      UiManager.getInstance().openScreen(20);
      return;
    }
    else if (source.index == 66010)
    {
      UiManager.getInstance();
      UiManager.showCountScreen(instance, "H\u00e3y nh\u1eadp s\u1ed1 l\u01b0\u1ee3ng:", 9999999, -1);
      return;
    }
    else if (source.index == 66011)
    {
      // Zero or negative amounts return without sending.
      int amount = Integer.parseInt(inputField.text);
      if (amount <= 0)
        return;
      PacketSender.sendFlagInt(true, Integer.parseInt(inputField.text));
      return;
    }
    else if (source.index == 66012)
    {
      int amount = Integer.parseInt(inputField.text);
      if (amount <= 0)
        return;
      PacketSender.sendFlagInt(false, Integer.parseInt(inputField.text));
      return;
    }
    else if (action == 8)
    {
      // Action 8 copies the source button's text into the input field, which the send branches
      // later parse.
      TextButton btn = (TextButton) source;
      String amountStr = btn.text;
      inputField.setText(amountStr);
    }
  }

  public final boolean handlePacket(Packet message)
  {
    switch (message.type)
    {
      case 10360:
        // The first int goes to label 0 and the second to label 1.
        int vnd = message.readInt();
        int vang = message.readInt();
        amountFields[0].setText("" + vnd);
        amountFields[1].setText("" + vang);
        return true;
    }
    return false;
  }

  public final void dispose()
  {
    super.dispose();
    // Clears the static instance that the count-screen calls pass along.
    instance = null;
  }

}
