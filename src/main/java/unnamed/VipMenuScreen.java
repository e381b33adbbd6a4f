/*
 * Menu of six buttons, children 111006 to 111011, each sending a request packet or opening a
 * dialog. A packet of type 10276 fills unlocked, appends its info text and labels the buttons;
 * until it arrives, activating a button does nothing. A locked entry shows a notice naming a VIP
 * level instead of acting. The dialog opened by entry 1 comes back through the action 4 branch,
 * which sends 11108 or 11110 depending on the chosen item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VipMenuScreen extends BaseScreen
{

  private TextButton[] menuItems = new TextButton[6];
  private ScrollableTextList infoBox;
  private boolean[] unlocked;
  private final String[] labels = GameStrings.shortcutOptions;
  private static VipMenuScreen instance;

  /**
   * Creates the screen lazily; dispose clears it, so the next call builds a fresh one.
   */
  public static VipMenuScreen getInstance()
  {
    if (instance == null)
      instance = new VipMenuScreen();
    return instance;
  }

  public final void onEnter()
  {
    for (int i = 0; i < menuItems.length; i++)
      menuItems[i] = (TextButton) getChild(111006 + i);
    setFocus(menuItems[0]);
    infoBox = (ScrollableTextList) getChild(111003);
    infoBox.reset();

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
    // The else branch runs for the left softkey and for any of the six buttons, and it acts on the
    // focused button rather than on source.
    if (source != leftButton && (source.index < 111006 || source.index > 111011))
    {
      if (source == rightButton)
      {
        UiManager.getInstance().openScreen(20);
        return;
      }
      else if (action == 4)
      {
        ListMenu menu = (ListMenu) source;
        String selected = menu.getSelectedItem();
        if (selected.equals(GameStrings.sendPetCheckActions[0]))
        {
          Packet packet = new Packet(11108);
          PacketSender.send(packet);
          UiManager.getInstance().setValue((String) null, 11108);
        }
        else if (selected.equals(GameStrings.retrievePetCheckActions[0]))
        {
          Packet packet = new Packet(11110);
          PacketSender.send(packet);
          UiManager.getInstance().setValue((String) null, 11110);
          return;
        }
      }
    }
    else
    {
      // entries are numbered from the first menu item's id
      int index = focusedComponent.index - 111006;
      // unlocked stays null until a 10276 packet arrives, so presses before then are ignored.
      if (unlocked == null)
        return;
      // Entry 5 has no case here, so a locked entry 5 does nothing.
      if (!unlocked[index])
      {
        switch (index)
        {
          case 0:
            UiManager.getInstance().showTextInfo(
                    "C\u00f4ng n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi VIP" + 3 + " ");
            return;
          case 1:
            UiManager.getInstance().showTextInfo(
                    "C\u00f4ng n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi VIP" + 2 + " ");
            return;
          case 2:
            UiManager.getInstance().showTextInfo(
                    "C\u00f4ng n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi VIP" + 3 + " ");
            return;
          case 3:
            UiManager.getInstance().showTextInfo(
                    "C\u00f4ng n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi VIP" + 1 + " ");
            return;
          case 4:
            UiManager.getInstance().showTextInfo(
                    "C\u00f4ng n\u0103ng n\u00e0y \u0111\u00f2i h\u1ecfi VIP" + 1 + " ");
            return;
        }
      }
      else
      {
        Packet packet;
        switch (index)
        {
          case 0:
            packet = new Packet(10362);
            PacketSender.send(packet);
            // After most sends, setValue receives null and the packet type; entry 4 sends without
            // this call.
            UiManager.getInstance().setValue((String) null, 10362);
            return;
          case 1:
            UiManager.showDialog(this, GameStrings.petSendRetrieveActions);
            return;
          case 2:
            packet = new Packet(10360);
            PacketSender.send(packet);
            UiManager.getInstance().setValue((String) null, 10360);
            return;
          case 3:
            packet = new Packet(10260);
            // The request for entry 3 carries the int 1030.
            packet.writeInt(1030);
            PacketSender.send(packet);
            UiManager.getInstance().setValue((String) null, 10260);
            return;
          case 4:
            packet = new Packet(10278);
            PacketSender.send(packet);
            return;
          case 5:
            packet = new Packet(10277);
            PacketSender.send(packet);
            UiManager.getInstance().setValue((String) null, 10277);
            return;
        }
      }
    }
  }

  public final boolean handlePacket(Packet packet)
  {
    switch (packet.type)
    {
      case 10276:
        // The packet holds a count, then one boolean per entry, then the info text.
        int count = packet.readByte();
        unlocked = new boolean[count];
        for (int i = 0; i < count; i++)
          unlocked[i] = packet.readBoolean();
        String info = packet.readString();
        infoBox.addText(info);
        // Only the first count buttons are relabelled, using GameStrings.shortcutOptions in order.
        for (int i = 0; i < unlocked.length; i++)
          menuItems[i].setText(labels[i]);
        break;
    }
    // Returns false even after handling 10276.
    return false;
  }

  public final void dispose()
  {
    super.dispose();
    instance = null;
  }

}
