/*
 * Lazily shared screen that shows the script entries in items and lets the player run their
 * commands. Command 13 picks a view from the selected entry's type: a selectable key list, a
 * colored detail table, or scrolling text. Each view records selectedIndex and swaps its own child
 * component in as gridView. useItem and the right button run the selected row's command, either
 * directly when there is one option or through a dialog that calls back with command 4. Commands
 * 18 and 19 send server requests built from the selected row's id parameter.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen2
  extends BaseScreen
{
  /**
   * Created on the first getInstance call and reset to null by dispose or clearInstance, so the
   * next call builds a new screen.
   */
  private static InventoryScreen2 instance;
  public TextTabBar itemList;
  public ListComponent gridView;
  public SegmentBar infoList;
  private ScrollableTextList detailView;
  public ScriptEntry[] items;
  /**
   * Set from the tab bar whenever a view is opened, or 0 when there is no tab bar; later commands
   * act on items[selectedIndex] without re-reading the tab bar.
   */
  private int selectedIndex;
  private ItemStore dataManager;
  /**
   * Passed through advanceState by useItem and command 4; paintSelection frames the grid when it
   * is 0 and the right button when it is 2.
   */
  private int mode;
  private String[] itemNames;
  
  public static InventoryScreen2 getInstance()
  {
    if (instance == null) {
      instance = new InventoryScreen2();
    }
    return instance;
  }
  
  public final void onEnter()
  {
    this.dataManager = ItemStore.getInstance();
    this.dataManager.setListener(this);
    
    super.onEnter();
  }
  
  public final void onCommand(int cmd, UiComponent component)
  {
    if (this.leftButton == component)
    {
      // Button presses are ignored while isTopScreenType37 reports true; handleInput applies the
      // same guard to keys 18 and 19.
      if (!UiManager.getInstance().isTopScreenType37()) {
        useItem();
      }
    }
    else if (this.rightButton == component)
    {
      if (!UiManager.getInstance().isTopScreenType37())
      {
        GameScreen2.getInstance().clearSelection(false);
        ScriptEntry.runCommand(this.items[this.selectedIndex].sec, this.items[this.selectedIndex], this.gridView.getSelectedIndex());
      }
    }
    else if (cmd == 13)
    {
      // Command 13 chooses a view by entry type: 4 and 8 get the key list, 5 the detail table and
      // 7 the text view; other types do nothing.
      if ((this.items[this.itemList.getSelectedIndex()].type == 4) || 
        (this.items[this.itemList.getSelectedIndex()].type == 8))
      {
        showItemGrid();
      }
      else if (this.items[this.itemList.getSelectedIndex()].type == 5)
      {
        showItemDetail(this.items[this.itemList.getSelectedIndex()]);
      }
      else if (this.items[this.itemList.getSelectedIndex()].type == 7)
      {
        showItemInfo(this.items[this.itemList.getSelectedIndex()]);
      }
    }
    else if (cmd == 1)
    {
      useItem();
    }
    else if (cmd == 4)
    {
      ListMenu menu = (ListMenu)component;
      int currentPageIndex = this.gridView.getSelectedIndex();
      
      // The row's parameter is appended after '&'; when the entry has no parameter at the row
      // index, only '&' is sent, e.g. row 3 with two params gives '&'.
      String params = "&";
      if (this.items[this.selectedIndex].params.length > currentPageIndex) {
        params = params + this.items[this.selectedIndex].params[currentPageIndex];
      }
      if (GameScreen2.getInstance().selectedAction == 6) {
        this.mode = advanceState(this.mode, 2);
      }
      if (menu.getSelectedItem().equals("PK"))
      {
        // The parameter without its first character must parse as a long actor id; a non-numeric
        // remainder throws NumberFormatException.
        String id = this.items[this.selectedIndex].params[currentPageIndex];
        id = id.substring(1, id.length());
        boolean show = false;
        // Looks for a cached actor with flags 1 and that id; with no match, a message is shown and
        // no command is sent.
        Enumeration items = Globals.imageCache.elements();
        while (items.hasMoreElements())
        {
          ActorBase actorView = (ActorBase)items.nextElement();
          if ((actorView != null) && (actorView.flags == 1) && 
            (actorView.id == Long.parseLong(id)))
          {
            show = true;
            break;
          }
        }
        if (!show)
        {
          UiManager.getInstance().showTextInfo("Ở rừng hoang,mới có thể PK.");
          return;
        }
      }
      // The value is picked with the dialog's own index and then the row parameter is appended,
      // e.g. value 'v' and param 'p' give 'v&p'.
      this.itemNames = ScriptEntry.selectValues(currentPageIndex, menu.getSelectedIndex(), this.items[this.selectedIndex]);
      ScriptEntry.runCommand(this.itemNames[menu.getSelectedIndex()] + params, this.items[this.selectedIndex], this.gridView.getSelectedIndex());
      if (this.items[this.selectedIndex].type == 8) {
        UiManager.getInstance().openScreen(20);
      }
    }
    else if (cmd == 18)
    {
      // Commands 18 and 19 take the id from the selected row's parameter without its first
      // character, e.g. 'x42' becomes 42, and pair it with the item picked in the sending
      // ItemList.
      String id = this.items[this.selectedIndex].params[this.gridView.getSelectedIndex()];
      long id_ = Long.parseLong(id.substring(1, id.length()));
      ItemList listPanel = (ItemList)component;
      long itemId = listPanel.getSelectedId();
      Packet packet = new Packet(10544);
      packet.writeLong(id_);
      packet.writeLong(itemId);
      PacketSender.send(packet);
    }
    else if (cmd == 19)
    {
      String id = this.items[this.selectedIndex].params[this.gridView.getSelectedIndex()];
      id = id.substring(1, id.length());
      ItemList listPanel = (ItemList)component;
      // Command 19 sends the selected slot's level, the item id and the row id, with the flag
      // false.
      Slot targetSlot = listPanel.slots[listPanel.selectedIndex];
      PacketSender.sendByteLongsFlag((byte)targetSlot.level, 
        ((ItemList)component).getSelectedId(), 
        Long.parseLong(id), false);
    }
  }
  
  public final void handleInput(int type, int key, int x, int y)
  {
    switch (key)
    {
    case 18: 
      if (!UiManager.getInstance().isTopScreenType37()) {
        useItem();
      }
      break;
    case 19: 
      if (!UiManager.getInstance().isTopScreenType37())
      {
        GameScreen2.getInstance().clearSelection(false);
        ScriptEntry.runCommand(this.items[this.selectedIndex].sec, this.items[this.selectedIndex], this.gridView.getSelectedIndex());
      }
      break;
    default: 
      super.setLastKey(key);
      super.handleInput(type, key, x, y);
    }
  }
  
  public final void paint(Graphics g)
  {
    super.paint(g);
    paintSelection(g);
  }
  
  public final void paintSelection(Graphics g)
  {
    // Highlights are drawn only while the target-selected flag is set; mode 0 frames the grid's
    // first row below its header, and mode 2 frames the right button.
    if (GameScreen2.getInstance().isTargetSelectedFlag()) {
      if (this.mode == 0)
      {
        if (this.gridView != null) {
          drawFocusRing(g, this.gridView.posX, this.gridView.posY + this.gridView.getHeaderHeight(), this.gridView.width, this.gridView.rowHeight);
        }
      }
      else if ((this.mode == 2) && 
        (this.rightButton != null)) {
        drawFocusRing(g, this.rightButton.posX, this.rightButton.posY, this.rightButton.width, this.rightButton.height);
      }
    }
  }
  
  public final void dispose()
  {
    clearItems();
    super.dispose();
    instance = null;
  }
  
  public final void clearItems()
  {
    if (this.itemList != null) {
      hideComponent(this.itemList);
    }
    this.itemList = null;
  }
  
  public final void clearInstance()
  {
    // Drops the shared instance without disposing anything.
    instance = null;
  }
  
  public final boolean handlePacket(Packet packet)
  {
    // Returns false, so this screen handles no packet.
    return false;
  }
  
  public final UiComponent showItemGrid()
  {
    SelectionList gridView = null;
    if (this.itemList != null) {
      this.selectedIndex = this.itemList.getSelectedIndex();
    } else {
      this.selectedIndex = 0;
    }
    // Hides the header bar, child 22007, that showItemDetail may have shown.
    hideComponent(22007);
    ScriptEntry item = this.items[this.selectedIndex];
    // The previous grid view is emptied and hidden before the selection list replaces it,
    // whichever component it was.
    if (this.gridView != null)
    {
      this.gridView.clearItems();
      hideComponent(this.gridView.index);
    }
    this.gridView = ((SelectionList)getChild(22009));
    showComponent(this.gridView.index);
    ((SelectionList)this.gridView).clearItems();
    // One row per key; the row index later selects the params entry in useItem.
    for (int i = 0; i < item.keys.length; i++) {
      ((SelectionList)this.gridView).appendText(item.keys[i]);
    }
    return this.gridView;
  }
  
  private void useItem()
  {
    // Each guard returns silently: an empty grid, no names, or a row past the end of params.
    if (this.gridView.getItemCount() <= 0) {
      return;
    }
    int currentPageIndex = this.gridView.getSelectedIndex();
    if (this.items[this.selectedIndex].names.length <= 0) {
      return;
    }
    if (currentPageIndex >= this.items[this.selectedIndex].params.length) {
      return;
    }
    // A 'Quay lại' parameter opens screen 20 instead of running a command, and a '0' parameter
    // does nothing.
    if (this.items[this.selectedIndex].params[currentPageIndex].equals("Quay lại"))
    {
      UiManager.getInstance().openScreen(20);
      return;
    }
    if (this.items[this.selectedIndex].params[currentPageIndex].equals("0")) {
      return;
    }
    String[] displayNames = null;String[] labels = null;
    
    // One option runs at once; several options open a dialog whose choice comes back as command 4.
    displayNames = ScriptEntry.selectNames(currentPageIndex, this.items[this.selectedIndex]);
    labels = displayNames;
    
    if ((displayNames != null) && (displayNames.length == 1))
    {
      String idStr = "&" + this.items[this.selectedIndex].params[currentPageIndex];
      this.itemNames = ScriptEntry.selectValues(currentPageIndex, 0, this.items[this.selectedIndex]);
      ScriptEntry.runCommand(this.itemNames[0] + idStr, this.items[this.selectedIndex], currentPageIndex);
      
      return;
    }
    if ((displayNames != null) && (displayNames.length > 0))
    {
      // Dialog type 0 is used only when the mode becomes 1 while the target-selected flag is set.
      this.mode = advanceState(this.mode, 1);
      if ((this.mode != 1) || (!GameScreen2.getInstance().isTargetSelectedFlag())) {
        UiManager.showDialog(this, labels);
      } else {
        UiManager.showDialogWithType(this, labels, 0);
      }
    }
  }
  
  public final void showItemDetail(ScriptEntry item)
  {
    if (this.itemList != null)
    {
      this.selectedIndex = this.itemList.getSelectedIndex();
      this.itemList.reset();
      this.itemList.setFocusIndex(10987420);
    }
    else
    {
      this.selectedIndex = 0;
    }
    this.infoList = null;
    // Each header cell takes the marker at the same index in levels, so levels must be at least as
    // long as tags.
    String[] detail = new String[item.tags.length];
    for (int i = 0; i < detail.length; i++) {
      detail[i] = (MarkupText.exclamationTag(item.levels[i]) + item.tags[i]);
    }
    this.infoList = ((SegmentBar)getChild(22007));
    this.infoList.setSegments(detail, null);
    showComponent(this.infoList);
    if (this.gridView != null)
    {
      this.gridView.clearItems();
      hideComponent(this.gridView.index);
    }
    this.gridView = ((ListBox)getChild(22006));
    focusComponent(this.gridView.index);
    String[] contents = item.keys;
    // Each key becomes one row, and its '&'-separated parts become that row's segments.
    SegmentBar[] dataInfoComparts = new SegmentBar[contents.length];
    for (int i = 0; i < dataInfoComparts.length; i++)
    {
      dataInfoComparts[i] = new SegmentBar(this.gridView.width - 10, 0, 0, -1);
      String[] colorFlags = GraphicsUtil.split(contents[i], "&");
      // When split returns null, the row stays an empty bar but is still added.
      if (colorFlags != null)
      {
        for (int j = 0; j < colorFlags.length; j++) {
          if (colorFlags[j] != null)
          {
            // A part's marker comes from ScriptEntry.sizes at levels[j]: 20 leaves the text
            // unmarked, 24 adds marker 1 and anything else adds marker 2, e.g. a size of 30 gives
            // marker 2.
            int v = ScriptEntry.sizes[item.levels[j]];
            if (v != 20) {
              if (v == 24) {
                colorFlags[j] = (MarkupText.exclamationTag(1) + colorFlags[j]);
              } else {
                colorFlags[j] = (MarkupText.exclamationTag(2) + colorFlags[j]);
              }
            }
          }
        }
        dataInfoComparts[i].setSegments(colorFlags, null);
        dataInfoComparts[i].tag = 16777215;
      }
    }
    ((ListBox)this.gridView).clearItems();
    for (int i = 0; i < dataInfoComparts.length; i++) {
      ((ListBox)this.gridView).addItem(dataInfoComparts[i]);
    }
    // Moves the table to one font height below the header bar.
    this.gridView.setLocation(this.gridView.posX, this.infoList.posY + UiConstants.fontHeight, -1, -1);
    
    // With a tab bar, the links are rebuilt so that down from the tabs reaches the table only when
    // it has a first row, and up from the table returns to the tabs.
    if (this.itemList != null)
    {
      resetNavigation(this.itemList);
      resetNavigation(this.gridView);
      focusComponent(this.itemList.index);
      if (((ListBox)this.gridView).getItemAt(0) != null)
      {
        this.itemList.downKey = this.gridView.index;
        this.gridView.upKey = this.itemList.index;
      }
    }
    else
    {
      focusComponent(this.gridView.index);
    }
  }
  
  private static void resetNavigation(UiComponent component)
  {
    // A value of -1 clears each directional link.
    component.leftKey = -1;
    component.rightKey = -1;
    component.upKey = -1;
    component.downKey = -1;
  }
  
  public final void showItemInfo(ScriptEntry item)
  {
    if (this.itemList != null) {
      this.selectedIndex = this.itemList.getSelectedIndex();
    } else {
      this.selectedIndex = 0;
    }
    // Adds the entry's detail text to scroll view child 22008, then makes the view visible.
    this.detailView = ((ScrollableTextList)getChild(22008));
    this.detailView.addText(item.detail);
    setComponentVisible(this.detailView, true);
  }
}
