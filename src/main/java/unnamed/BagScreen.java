/*
 * Shows the contents of an ItemStore as a grid inside a framed panel and closes itself on request.
 * onEnter binds the grid, info panel, title frame and close button by their layout ids. refreshBag
 * rebuilds the title and every slot from `pack`, which must be assigned before it is called. Key,
 * tap and command events all end in handleClose or the `closeRequested` flag. When the flag is
 * set, the screen is removed from the UiManager at the end of the same input pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BagScreen extends BaseScreen {
   public ItemStore pack;
   public ItemList bagGrid;
   public TextButton closeButton;
   public TextLabel infoPanel;
   public TextFrame titleLabel;
   private boolean closeRequested;
   public static BagScreen instance;

   public final void onEnter() {
      // onEnter does not touch `pack`, so binding these children is enough for paint, while
      // refreshBag still needs `pack` set from outside.
      this.bagGrid = (ItemList)this.getChild(38003);
      this.infoPanel = (TextLabel)this.getChild(38007);
      this.titleLabel = (TextFrame)this.getChild(38004);
      this.closeButton = (TextButton)this.getChild(38006);
      super.onEnter();
   }

   public final void handleInput(int source, int x, int y1, int y) {
      super.setLastKey(x);
      super.handleInput(source, x, y1, y);
      // Key 18 acts as confirm and 19 as cancel; ConfirmDialogScreen forwards its left and right
      // buttons as exactly these codes.
      switch (x) {
         case 18:
            this.handleClose();
            break;
         case 19:
            this.closeRequested = true;
      }

      // a tap outside the bag frame closes the screen
      if (y1 > -1
         && y > -1
         && (
            y1 < this.titleLabel.posX
               || y1 > this.titleLabel.posX + this.titleLabel.width
               || y < this.titleLabel.posY
               || y > this.titleLabel.posY + this.titleLabel.height
         )) {
         this.closeRequested = true;
      }

      // Removal happens only here, so a flag set by handleClose or by the tap test takes effect
      // within this same event.
      if (this.closeRequested) {
         UiManager.getInstance().removeScreen(this);
      }
   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
   }

   public final void onCommand(int id, UiComponent source) {
      if (id == 2) {
         this.handleClose();
      } else if (source == this.closeButton) {
         this.handleClose();
      }
   }

   /**
    * With focus on the close button this closes the screen. Otherwise a selected grid id above
    * zero is reported to the listener as command 2 with the grid as source, and the screen stays
    * open. With no selection or no listener, nothing happens.
    */
   private void handleClose() {
      if (this.focusedComponent == this.closeButton) {
         this.closeRequested = true;
      } else {
         long item;
         if ((item = this.bagGrid.getSelectedId()) > 0L && this.listener != null) {
            this.listener.onCommand(2, this.bagGrid);
            this.closeRequested = false;
         }
      }
   }

   public final void refreshBag() {
      // With 3 items held and a limit of 20 this yields "包裹(3／20)".
      String title = "包裹(" + this.pack.getTempCount() + "／" + this.pack.getLimit() + ")";
      this.titleLabel.text = title;
      this.bagGrid.clearItems();
      int itemCount = this.pack.getLimit();

      // Each index up to the limit gets a slot while the grid has room. Indexes whose getTempItem
      // is null stay as empty slots, and filled ones get a 180-wide markup tooltip from the item
      // name.
      for (int i = 0; i < this.pack.getLimit(); i++) {
         if (!this.bagGrid.isFull()) {
            this.bagGrid.addSlot(i);
         }

         if (i < itemCount) {
            Item item;
            if ((item = this.pack.getTempItem(i)) != null) {
               MarkupText tip = MarkupText.create(item.name, 180, true);
               this.bagGrid.setItem(i, item.itemId, item.value, item.grade, item.getColor(), tip);
            }
         }
      }
   }

   public final int getGridCapacity() {
      return this.bagGrid.capacity;
   }

   public final void dispose() {
      super.dispose();
      instance = null;
   }
}
