/*
 * Drives a two-list shop screen: shopList shows the shared ItemStore's bag entries, and ownList
 * shows entries a server packet lists, which the Mua option buys from. Selecting an entry records
 * the focused list in selected and opens an option menu that depends on the item's tier and type
 * and on guildMode; the chosen option comes back through onCommand as action 4. Buying and selling
 * pass through count or confirm screens whose results return as action 8 or 100, with
 * pendingQuantity and pendingPrice carrying a sale across the confirm dialog. A 10736 packet
 * switches on guild mode, which hides the currency widgets, changes the title and menus, and
 * paints the guild points.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen3
  extends BaseScreen {
  public static ShopScreen3 instance;
  private ItemStore shop;
  private ItemList shopList;
  private NumberLabel coinLabel;
  private NumberLabel goldLabel;
  /**
   * List that was focused when the last option menu opened; the menu, quantity and sale handlers
   * take their selected index from it, so showMenuFor must have set it first.
   */
  private UiComponent selected;
  private ItemList ownList;
  private int guildPoints;
  /**
   * Zero until a 10736 packet sets it to 1; nothing on this screen sets it back.
   */
  private int guildMode;
  private String guildPrefix = "Bang c\u1ed1ng:";
  private String[] defaultMenu = GameStrings.loginOptions;
  private String[] specialMenu = GameStrings.openOutCheckActions;
  private String[] guildMenu = GameStrings.sellCheckActions;
  /**
   * Entries from the last 10260 or 10736 packet, index-aligned with the ownList rows.
   */
  private ObjectList items = new ObjectList();

  /**
   * Quantity and item id held between the sale confirm dialog and its action 100 result;
   * pendingPrice stores the item's itemId, not a price.
   */
  private int pendingQuantity;
  private long pendingPrice;

  public final void onEnter() {
    this.shop = ItemStore.getInstance();
    this.shop.setListener(this);

    this.ownList = ((ItemList)getChild(30008));

    // The items list outlives a single visit, so a list loaded earlier with more than 24 entries
    // keeps its larger capacity.
    if (this.items.size > 24)
      this.ownList.setCapacity(this.items.size);
    this.shopList = ((ItemList)getChild(30009));

    this.goldLabel = ((NumberLabel)getChild(30014));
    this.coinLabel = ((NumberLabel)getChild(30012));
    this.goldLabel.setText("" + Globals.player.lastTileX);
    this.coinLabel.setText("" + Globals.player.speed);

    reloadItems();
    super.onEnter();
  }

  public final void onCommand(int action, UiComponent component) {
    if (component == this.leftButton) {
      handleSelection();
      return;
    }
    if (component == this.rightButton) {
      UiManager.getInstance().openScreen(20);
      return;
    }if (action == 2) {
      UiManager inst = UiManager.getInstance();
      if (inst.isTopScreenType38())
        showMenuFor(this.shop.findTempItem(((ItemList)component).getSelectedId()));
      else
        handleSelection();
      return;
    }if (action == 8) {
      TextButton btn = (TextButton)component;
      // The entry screen returns digits as text, and parseInt turns them into the chosen quantity.
      int qty = Integer.parseInt(btn.text);
      if (this.selected == this.ownList) {
        String cmd;
        if (this.guildMode == 1)
          cmd = GameStrings.weaponTitle + "&" + 7 + this.ownList.getSelectedId() + "&" + 1 + qty;
        else
          cmd = GameStrings.bagTitle + "&" + 7 + this.ownList.getSelectedId() + "&" + 1 + qty;
        PacketSender.sendCommand(cmd);
      } else {
        Item item = getSelectedItem();
        String name = item.name;
        // Only the text before the first ξ separator is shown; the dialog reports back as action
        // 100.
        UiManager.getInstance().showChoiceDialog(instance, "C\u00f3 b\u00e1n kh\u00f4ng" + qty + "C\u00e1i" + name.substring(0, name.indexOf('ξ')), 100, null);
        this.pendingQuantity = qty;
        this.pendingPrice = item.itemId;
      }
    } else if (action == 4) {
      ListMenu menu = (ListMenu)component;
      String option = menu.getSelectedItem();
      // Menu choices index into whichever list showMenuFor recorded.
      int idx = ((ItemList)this.selected).selectedIndex;
      if (option.equals("Mua")) {
        Item item;
        if ((item = (Item)this.items.get(idx)) == null)
          return;
        if (this.guildMode == 1)
          UiManager.getInstance().showCountScreen(instance, "Mua:" + item.name.substring(0, item.name.indexOf('ξ')), 99, -1);
        else
          UiManager.getInstance().showCountScreen(instance, "Mua:" + item.name.substring(0, item.name.indexOf('ξ')), 99, -1);
      }
      else if (option.equals("B\u00e1n")) {
        Item item;
        if ((item = getSelectedItem()) == null)
          return;
        String str = item.name;
        // Looks for the not-sellable marker starting four characters past the ξ separator, and
        // needs more than eight characters after it.
        if ((str.indexOf('ξ') > 0) && 
          (str.length() > str.indexOf('ξ') + 8) && 
          (str.startsWith("Kh\u00f4ng th\u1ec3 b\u00e1n", str.indexOf('ξ') + 4))) {
          UiManager.getInstance().showTextInfo("Xin l\u1ed7i,v\u1eadt ph\u1ea9m n\u00e0y kh\u00f4ng th\u1ec3 b\u00e1n.");
          return;
        }
        // Items with grade above 1 pass grade to a number entry screen; its result comes back as
        // action 8 and is confirmed through the same dialog.
        if (item.grade > 1) {
          UiManager.getInstance().showNumberedScreen(instance, "B\u00e1n:" + str.substring(0, str.indexOf('ξ')), item.grade, item.grade, -1);
          return;
        }

        UiManager.getInstance().showChoiceDialog(instance, "C\u00f3 b\u00e1n kh\u00f4ng1C\u00e1i" + str.substring(0, str.indexOf('ξ')), 100, null);
        this.pendingQuantity = 1;
        this.pendingPrice = item.itemId;
      }
      else if (option.equals("Ki\u1ec3m tra")) {
        long itemId = 0L;
        // When the bag screen is open, its grid selection is used instead of this screen's lists.
        if (UiManager.getInstance().findType38Screen() != null) {
          BagScreen bag = (BagScreen)UiManager.getInstance().findType38Screen();
          itemId = bag.bagGrid.getSelectedId();
          PacketSender.sendLongPairWithFlag(Globals.player.id, itemId);
        } else {
          // An id of zero or below means there is no valid selection.
          if ((itemId = ((ItemList)this.selected).getSelectedId()) <= 0L)
            return;
          Item it;
          if (this.selected == this.ownList) {
            if (this.guildMode == 1) {
              Packet pk = new Packet(10738);
              // Only the low 16 bits of the id are sent, matching the short ids that loadItems
              // reads.
              pk.writeShort((short)itemId);
              PacketSender.send(pk);
              UiManager.getInstance().setValue(null, 10738);
            } else {
              Packet pk = new Packet(10263);
              pk.writeShort((short)itemId);
              PacketSender.send(pk);
              UiManager.getInstance().setValue(null, 10263);
            }
          } else if (((it = this.shop.findBagItem(itemId)).tier == 1) && (it.slot == 1)) {
            PacketSender.sendLongTriple(Globals.player.id, 0L, itemId);
          } else {
            PacketSender.sendLongPairWithFlag(Globals.player.id, itemId);
          }
        }
      }
      else if (option.equals(GameStrings.openOutCheckActions[0])) {
        PacketSender.sendByteLong((byte)2, this.shopList.getSelectedId());
      }
    } else if (action == 9) {
      Object item = null;
      if (UiManager.getInstance().findType38Screen() != null) {
        BagScreen bag = (BagScreen)UiManager.getInstance().findType38Screen();
        long itemId = bag.bagGrid.getSelectedId();
        item = this.shop.findTempItem(itemId);
      } else {
        int idx = this.shopList.selectedIndex;
        item = this.shop.getBagItem(idx);
      }
      if (item != null) {
        PacketSender.sendLongWithTarget(((Item)item).itemId, -1);
      }
    } else if (action == 100) {
      // Same concatenation as the buy command: item id 42 and quantity 1 give title&642&11.
      String cmd = GameStrings.dungeonTitle + "&" + 6 + this.pendingPrice + "&" + 1 + this.pendingQuantity;
      PacketSender.sendCommand(cmd);
    } else if (action == 12) {
      reloadItems();
    }
  }

  private void handleSelection() {
    // Does nothing while a type-37 screen is on top, or when the focused component is not of type
    // 9.
    if (UiManager.getInstance().isTopScreenType37())
      return;
    if (this.focusedComponent.type != 9)
      return;
    Item item = null;
    // shopList rows map to store items by id, ownList rows to items by index.
    if (this.focusedComponent == this.shopList) {
      if (this.shopList.hasSelection())
        item = this.shop.findBagItem(this.shopList.getSelectedId());
    }
    else if ((this.focusedComponent == this.ownList) && 
      (this.ownList.hasSelection())) {
      item = (Item)this.items.get(this.ownList.selectedIndex);
    }
    if (item != null)
      showMenuFor(item);
  }

  public final void paint(Graphics g)
  {
    super.paint(g);

    if (this.guildMode == 1) {
      // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the text starts at the left button's
      // right edge with its bottom 15 pixels above the button's bottom.
      g.setColor(0);
      g.drawString(this.guildPrefix + this.guildPoints, this.leftButton.posX + this.leftButton.width, this.leftButton.posY + this.leftButton.height - 15, 36);
    }
  }
  public final void paintOverlay(Graphics g)
  {
    super.paintOverlay(g);
  }

  public final void dispose()
  {
    super.dispose();
    instance = null;
    // Resets the shared store only if onEnter has bound it.
    if (this.shop != null)
      this.shop.reset();
  }

  public final void handleInput(int x, int y, int w, int h) {
    super.setLastKey(y);
    super.handleInput(x, y, w, h);
  }
  private void showMenuFor(Item item) {
    // Recorded before the menu opens, because the choice returns later as action 4 and must know
    // which list it came from.
    this.selected = this.focusedComponent;

    switch (item.tier) {
    case 0:
      UiManager.showDialog(this, this.defaultMenu);
      return;
    // Tier 2 items of types other than 7 and 93 fall through into the tier 1 handling.
    case 2:
      switch (item.type) {
      case 7:
        UiManager.showDialog(this, this.specialMenu);
        return;
      case 93:
        UiManager.showDialog(this, this.defaultMenu);
        return;
      }
    // Guild mode narrows the menu to inspection only.
    case 1:
      if (this.guildMode == 1) {
        UiManager.showDialog(this, new String[] { "Ki\u1ec3m tra" });
        return;
      }

      UiManager.showDialog(this, this.guildMenu);
      return;
    }

    // Any tier other than 0, 1 or 2 gets the same menu as tier 1.
    if (this.guildMode == 1) {
      UiManager.showDialog(this, new String[] { "Ki\u1ec3m tra" });
      return;
    }

    UiManager.showDialog(this, this.guildMenu);
  }

  private void reloadItems()
  {
    int count = this.shop.getBagCount();
    Item item = null;
    int capacity = this.shop.getCapacity();

    // The title reflects the mode: the NPC shop normally, the guild shop in guild mode.
    if (this.guildMode != 1)
      this.setOptions(new String[] { "NPC c\u1eeda h\u00e0ng" });
    else {
      this.setOptions(new String[] { "Bang h\u1ed9i th\u01b0\u01a1ng \u0111i\u1ebfm" });
    }
    this.shopList.setCapacity(capacity);

    int i = 0; for (int len = count; i < len; i++) {
      item = this.shop.getBagItem(i);
      // While nothing is selected, selects the index being filled, which is normally row 0.
      if (!this.shopList.hasSelection())
        this.shopList.setSelectedIndex(i);
      // A null store entry leaves its row untouched.
      if (item != null)
      {
        MarkupText desc = MarkupText.create(item.name, 180, true);
        this.shopList.setItem(i, item.itemId, item.value, item.grade, item.getColor(), desc);
      }
    }
    // Labels show Globals.player.lastTileX and speed, refreshed on every reload.
    this.goldLabel.setText("" + Globals.player.lastTileX);
    this.coinLabel.setText("" + Globals.player.speed);
  }
  public final boolean handlePacket(Packet pk) {
    switch (pk.type) {
    case 10260:
      loadItems(pk);
      break;
    case 10736:
      loadItems(pk);
      // In a 10736 packet the guild point count follows the item list, so loadItems must consume
      // the list first.
      this.guildPoints = pk.readInt();

      this.guildMode = 1;
      // Guild mode hides these four components, including both number labels.
      hideComponent(30010);
      hideComponent(30012);
      hideComponent(30013);
      hideComponent(30014);

      break;
    case 10737:
      this.guildPoints = pk.readInt();
      break;
    default:
      return false;
    }
    // Every handled type still returns false.
    return false;
  }
  private void loadItems(Packet data) {
    this.items.clear();
    // The count is read unsigned, giving 0 to 255 entries.
    int len = data.readByte() & 0xFF;
    for (int i = 0; i < len; i++) {
      short itemId = data.readShort();
      short soldPrice = data.readShort();
      String name = data.readString();
      byte quality = data.readByte();
      this.items.add(new Item(itemId, (byte)93, soldPrice, (byte)0, name, quality, (byte)0, (byte)0, false, false));
    }
    // Capacity never drops below 24: 10 items give 24 rows, 30 items give 30.
    this.ownList.setCapacity(this.items.size > 24 ? this.items.size : 24);
    for (int i = 0; i < this.items.size; i++) {
      Item item = (Item)this.items.get(i);
      MarkupText desc = MarkupText.create(item.name, 180, true);
      this.ownList.setItem(i, item.itemId, item.value, item.grade, item.getColor(), desc);
    }
  }

  private Item getSelectedItem() {
    // The index comes from the list recorded by showMenuFor and is applied to the store's bag
    // items, unless the bag screen is open.
    int idx = ((ItemList)this.selected).selectedIndex;
    Item item = null;
    if (UiManager.getInstance().findType38Screen() != null) {
      BagScreen bag = (BagScreen)UiManager.getInstance().findType38Screen();
      item = this.shop.findTempItem(bag.bagGrid.getSelectedId());
    } else {
      item = this.shop.getBagItem(idx);
    }
    return item;
  }
}
