/*
 * Holds a single shared dialog screen that turns its two soft buttons into key events for whatever
 * overlay is on top. The left button is sent as key 18 and the right as key 19, with -1
 * coordinates so that touch-position checks in the overlay are skipped. If there is no overlay,
 * the press is dropped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmDialogScreen extends BaseScreen {
   private static ConfirmDialogScreen instance;

   public static ConfirmDialogScreen getInstance() {
      return instance == null ? (instance = new ConfirmDialogScreen()) : instance;
   }

   public final void onEnter() {
      super.onEnter();
   }

   public final void handleInput(int source, int action, int x, int y) {
      super.setLastKey(action);
      super.handleInput(source, action, x, y);
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void onCommand(int id, UiComponent source) {
      if (source == this.leftButton) {
         if (this.getOverlay() != null) {
            this.getOverlay().handleInput(0, 18, -1, -1);
         }
      } else if (source == this.rightButton) {
         if (this.getOverlay() != null) {
            this.getOverlay().handleInput(0, 19, -1, -1);
         }
      }
   }

   public final void dispose() {
      super.dispose();
      instance = null;
   }
}
