/*
 * Serves both as the game settings editor and as the about or help page, chosen by setState after
 * the screen is opened. onEnter fills the menu with option titles and builds one row per option in
 * the option list. Each row's hint is taken from that option's value table at its selected index,
 * with two of the starting indexes read from gameData.otherFlags. In the settings state, command
 * ids 6 and 7 step the focused row's value backward or forward with wrap-around, and id 21 shows
 * that row's name in the side list. The left button writes the choices back and reapplies audio
 * and display settings, and the right button just pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameSetupScreen extends BaseScreen {
   private ScrollableTextList listMenu;
   private ScrollableTextList helpText;
   private ListBox optionList;
   private SelectionList menuPanel;
   private byte state;
   /**
    * Row j reads its values from optionValues[j], and selectedIndexes also has three entries. So
    * optionTitles must not have more than three entries, or the loops in onEnter index past these
    * arrays.
    */
   private String[][] optionValues = new String[][]{GameStrings.serverTypes, GameStrings.startStopOptions, GameStrings.startStopOptions};
   private String[] optionNames = GameStrings.graphicsOptions;
   private String[] optionTitles = GameStrings.graphicsOptions;
   private byte[] selectedIndexes;
   private IconTextItem[] optionRows;
   private static GameSetupScreen instance;

   public static GameSetupScreen getInstance() {
      return instance == null ? (instance = new GameSetupScreen()) : instance;
   }

   public final void onEnter() {
      this.listMenu = (ScrollableTextList)this.getChild(106008);
      this.listMenu.reset();
      this.menuPanel = (SelectionList)this.getChild(106010);
      this.menuPanel.clearItems();

      for (int i = 0; i < this.optionTitles.length; i++) {
         this.menuPanel.appendText(this.optionTitles[i]);
      }

      // These flags must be valid indexes into startStopOptions, since setHint looks them up
      // directly.
      byte firstOption = GameScreen2.getInstance().gameData.otherFlags[5];
      byte secondOption = GameScreen2.getInstance().gameData.otherFlags[4];
      this.optionList = (ListBox)this.getChild(106006);
      this.helpText = (ScrollableTextList)this.getChild(106009);
      // Row 0 always starts at index 0 and is never written back. Rows 1 and 2 map to
      // otherFlags[5] and otherFlags[4], the same slots onCommand saves to.
      this.selectedIndexes = new byte[]{0, firstOption, secondOption};
      ListBox list = this.optionList;
      // Rows are 10 pixels narrower than the list and one small-font line tall.
      int width = list.width - 10;
      this.optionRows = new IconTextItem[this.optionTitles.length];

      for (int j = 0; j < this.optionTitles.length; j++) {
         this.optionRows[j] = new IconTextItem(width, 0, 0, -1);
         this.optionRows[j].onResize();
         this.optionRows[j].setLabel("");
         this.optionRows[j].setHint(this.optionValues[j][this.selectedIndexes[j]]);
         this.optionRows[j].setSize(width, UiConstants.fontHeight);
         this.optionList.addItem(this.optionRows[j]);
      }

      this.optionList.setSpacing(20);
      this.setFocus(this.optionList);
      super.onEnter();
   }

   /**
    * State 0 shows the settings list, the menu and the side text. State 1 hides those three and
    * the left button, so saving is impossible, and shows the help list instead. Any other value
    * only stores the byte.
    */
   public final void setState(byte model) {
      this.state = model;
      switch (this.state) {
         case 0:
            BaseScreen.setTitle(new String[]{"Thiết lập game"});
            this.showComponent(106006);
            this.showComponent(106010);
            this.showComponent(106008);
            break;
         case 1:
            BaseScreen.setTitle(new String[]{"Về game"});
            this.hideComponent(106006);
            this.hideComponent(106010);
            this.hideComponent(106008);
            this.hideComponent(this.leftButton);
            this.showComponent(106009);
            // The help list is reset before the fixed markup text is added, so repeated calls do
            // not stack copies.
            this.helpText.reset();
            this.helpText
               .addText(
                  "|01Thao t\u00e1c game\uff1a\u03bekh\u00f4ng ph\u1ea3i \u0110i\u1ec7n tho\u1ea1i c\u1ea3m \u1ee9ng\uff1a\u03be|03N\u00fat ph\u01b0\u01a1ng h\u01b0\u1edbng l\u00ean xu\u1ed1ng tr\u00e1i ph\u1ea3i\uff1a|01Di chuy\u1ec3n Nh\u00e2n v\u1eadt\uff0cDi chuy\u1ec3n con tr\u1ecf trong menu \u03be|03n\u00fat m\u1ec1m tr\u00e1i\uff1a|01M\u1edf menu, x\u00e1c nh\u1eadn\u03be|03N\u00fat gi\u1eefa\uff1a|01X\u00e1c nh\u1eadn\u03be|03n\u00fat m\u1ec1m ph\u1ea3i\uff1a|01M\u1edf menu ph\u1ea3i. h\u1ee7y, m\u1edf Th\u01b0\u01a1ng Th\u00e0nh\u03be|03n\u00fat s\u1ed11\uff1a|01h\u1ed3i m\u00e1u nhanh Nh\u00e2n v\u1eadt \u03be|03n\u00fat s\u1ed1 2\uff1a|01Nh\u00e2n v\u1eadt h\u1ed3i lam nhanh\u03be|03n\u00fat s\u1ed1 3\uff1a|01PET h\u1ed3i m\u00e1u nhanh\u03be|03n\u00fat s\u1ed1 4\uff1a|01PET h\u1ed3i lam nhanh\u03be|03n\u00fat s\u1ed1 5\uff1a|01n\u00fat t\u1eaft Nh\u00e2n v\u1eadt\u03be|03n\u00fat s\u1ed1 6\uff1a|01n\u00fat t\u1eaft T\u00fai \u0111\u1ed3\u03be|03n\u00fat s\u1ed1 7\uff1a|01n\u00fat t\u1eaft PET\u03be|03n\u00fat s\u1ed1 8\uff1a|01n\u00fat t\u1eaft Nhi\u1ec7m v\u1ee5\u03be|03n\u00fat s\u1ed1 9\uff1a|01n\u00fat t\u1eaft B\u1ea3n \u0110\u1ed3\u03be|03n\u00fat s\u1ed1 0\uff1a|01M\u1edf C\u1eeda s\u1ed5 \u0110\u1ed3ng \u0111\u1ed9i ho\u1eb7c M\u1eddi t\u1ed5 \u0111\u1ed9i\u03be|03#n\u00fat\uff1a|01Che/hi\u1ec3n th\u1ecb nhanh ng\u01b0\u1eddi ch\u01a1i kh\u00e1c\u03be|03*n\u00fat\uff1a|01M\u1edf  C\u1eeda s\u1ed5 Chat ho\u1eb7c l\u01b0u tin t\u1ee9c\u03be\u0110i\u1ec7n tho\u1ea1i c\u1ea3m \u1ee9ng\uff1a\u03be\u1ea5n b\u1ea3n \u0111\u1ed3 \u0111i\u1ec1u khi\u1ec3n nh\u00e2n v\u1eadt \u0111i\u03be\u1ea4n c\u00e1c menu v\u1ecb tr\u00ed t\u01b0\u01a1ng \u1ee9ng trong menu h\u1ec7 th\u1ed1ng l\u1ef1a ch\u1ecdn th\u1ef1c hi\u1ec7n ch\u1ee9c n\u0103ng t\u01b0\u01a1ng \u1ee9ng\u03beB\u1ea3n quy\u1ec1n\uff1a\u03beExample Games Co."
               );
            this.setFocus(this.helpText);
            break;
         default:
      }
   }

   public final void handleInput(int source, int action, int x, int y) {
      super.setLastKey(action);
      super.handleInput(source, action, x, y);
   }

   public final void paint(Graphics g) {
      super.paint(g);
   }

   public final void onCommand(int id, UiComponent source) {
      // The button checks come first, so the numeric ids below are only acted on when the source
      // is neither soft button.
      if (source == this.rightButton) {
         UiManager.getInstance().popScreen();
      } else if (source == this.leftButton) {
         // Saving is tied to state 0. In state 1 the left button is hidden, and a press there
         // changes nothing.
         if (this.state == 0) {
            GameScreen2 g = GameScreen2.getInstance();
            g.gameData.otherFlags[5] = this.selectedIndexes[1];
            g.gameData.otherFlags[4] = this.selectedIndexes[2];
            // Flags are saved first and then the background music, sound and show-players settings
            // are reloaded, so each reads the newly stored values.
            g.gameData.saveSettings();
            g.updateBgm();
            g.loadSoundSetting();
            g.loadShowPlayersSetting();
            UiManager.getInstance().showTextInfo("Thiết lập game thành công");
            UiManager.getInstance().popScreen();
         }
      } else if (id == 21) {
         if (this.listMenu != null) {
            this.listMenu.reset();
            this.listMenu.addText(this.optionNames[this.optionList.getSelectedIndex()]);
         }
      } else if (id == 6) {
         int select = this.optionList.getSelectedIndex();
         // Stepping back wraps around. With two values, index 0 becomes 1, and 1 becomes 0.
         if (this.selectedIndexes[select] <= 0) {
            this.selectedIndexes[select] = (byte)(this.optionValues[select].length - 1);
         } else {
            this.selectedIndexes[select]--;
         }

         this.optionRows[this.optionList.getSelectedIndex()].setHint(this.optionValues[select][this.selectedIndexes[select]]);
      } else if (id == 7) {
         int select = this.optionList.getSelectedIndex();
         // Stepping forward wraps the same way. The last index returns to 0, otherwise the index
         // rises by one.
         if (this.selectedIndexes[select] >= this.optionValues[select].length - 1) {
            this.selectedIndexes[select] = 0;
         } else {
            this.selectedIndexes[select]++;
         }

         this.optionRows[this.optionList.getSelectedIndex()].setHint(this.optionValues[select][this.selectedIndexes[select]]);
      }
   }

   public final void dispose() {
      super.dispose();
      instance = null;
   }
}
