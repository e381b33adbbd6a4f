/*
 * Drives the login screen: account and password labels, a remember-me checkbox, a login button and
 * six option buttons. onEnter binds the children by id, attaches sprite overlays, loads the socket
 * host configuration and builds the labels from gameData. onCommand dispatches on the pressed
 * component's index, and index 2014 and 2017 to 2022 go on to handleAction. Tapping either field
 * opens form 0 with this screen as listener, and its String callback refreshes the labels and
 * reconnects the socket. The remember state lives in bit 0 of SaveData.coins and is read back into
 * `rememberChecked`.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends BaseScreen implements CommandHandler {
   private TextButton accountField;
   private TextButton passwordField;
   private TextButton[] optionButtons = new TextButton[6];
   private TextButton rememberCheckBox;
   private TextButton loginButton;
   private String[] imageNames = new String[]{"layeredMenu_4", "options_1_"};
   public static LoginScreen instance;
   private String accountName = "";
   private String maskedPassword = "";
   private boolean rememberChecked = false;

   public final void onEnter() {
      for (int i = 0; i < this.optionButtons.length; i++) {
         // Buttons 2017 to 2022 take sprites "ui/options_1_0" through "ui/options_1_5", one per
         // index.
         this.optionButtons[i] = (TextButton)this.getChild(i + 2017);
         SpriteImage icon = SpriteImage.acquire("ui/" + this.imageNames[1] + i);
         this.optionButtons[i].setOverlay(icon);
      }

      SpriteImage bgOverlay = SpriteImage.acquire("ui/" + this.imageNames[0]);
      this.rememberCheckBox = (TextButton)this.getChild(2016);
      this.loginButton = (TextButton)this.getChild(2014);
      this.rememberCheckBox.setOverlay(bgOverlay);
      this.loginButton.setOverlay(bgOverlay);
      PGUPMidlet.getMidlet().getSocket().loadHostConfig();
      this.accountField = (TextButton)this.getChild(2010);
      this.accountField.align = 16773856;
      // The checkbox is read from the stored bit before the first paint, so it matches what was
      // saved.
      this.refreshRememberState();
      this.updateAccountName();
      this.passwordField = (TextButton)this.getChild(2011);
      this.passwordField.align = 16773856;
      this.updateMaskedPassword();
      UiManager.getInstance();
      UiManager.getInstance();
      UiManager.getInstance().removeScreen(UiManager.getInstance().findType37Screen());
      this.refresh();
      super.onEnter();
   }

   /**
    * Builds one asterisk per character of playerTitle, so "abc12" shows as "*****". An empty value
    * shows a prompt instead. It calls equals directly, so playerTitle is expected to be non-null
    * here.
    */
   public final void updateMaskedPassword() {
      if (!GameScreen2.getInstance().gameData.playerTitle.equals("")) {
         String result = "";

         for (int i = 0; i < GameScreen2.getInstance().gameData.playerTitle.length(); i++) {
            result = result + "*";
         }

         this.maskedPassword = result;
      } else {
         this.maskedPassword = "Hãy nhập mật khẩu:";
      }
   }

   /**
    * Shows the stored player name, or a prompt when it is empty; like the password label, it
    * expects a non-null value.
    */
   private void updateAccountName() {
      if (!GameScreen2.getInstance().gameData.playerName.equals("")) {
         this.accountName = GameScreen2.getInstance().gameData.playerName;
      } else {
         this.accountName = "Hãy nhập Tài khoản:";
      }
   }

   public final void onCommand(int instruct, UiComponent owner) {
      VersionScreen stateScreen;
      // The left soft button is ignored on this screen.
      if (owner == this.leftButton) {
         return;
      } else if (owner == this.rightButton) {
         stateScreen = (VersionScreen)UiManager.getInstance().openScreen(1);
         stateScreen.setState(3);
      } else if (owner.index == 2010 || owner.index == 2011) {
         // Either field opens the same form 0, and registering this screen means the String
         // callback below refreshes both labels once the form reports back.
         GameScreen2.getInstance().netSender.setupForm((byte)0);
         GameScreen2.getInstance().netSender.setListener(this);
      } else if (owner.index == 2016) {
         if (this.rememberChecked) {
            this.rememberChecked = false;
         } else {
            this.rememberChecked = true;
         }

         // Writes the toggled value into bit 0 of SaveData.coins, then reads it back, so the flag
         // and the stored bit stay in step.
         SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 0, this.rememberChecked);
         this.refreshRememberState();
      } else if (owner.index == 2014) {
         // Login goes ahead only when both name and password are non-null and non-empty. Otherwise
         // form 0 is reopened so they can be entered; handleAction repeats this check.
         if (GameScreen2.getInstance().gameData.playerName != null
            && GameScreen2.getInstance().gameData.playerTitle != null
            && !GameScreen2.getInstance().gameData.playerName.equals("")
            && !GameScreen2.getInstance().gameData.playerTitle.equals("")) {
            this.handleAction(owner.index);
            return;
         }

         GameScreen2.getInstance().netSender.setupForm((byte)0);
         GameScreen2.getInstance().netSender.setListener(this);
      } else if (owner.index >= 2017 && owner.index <= 2022) {
         this.handleAction(owner.index);
      }
   }

   /**
    * Maps 2014 to login, 2017 and 2019 to forms 2 and 3, and 2018 and 2021 to the setup screen in
    * states 0 and 1. 2022 requests exit, and 2020 has no action.
    */
   private void handleAction(int id) {
      if (id == 2014) {
         if (GameScreen2.getInstance().gameData.playerName != null
            && GameScreen2.getInstance().gameData.playerTitle != null
            && !GameScreen2.getInstance().gameData.playerName.equals("")
            && !GameScreen2.getInstance().gameData.playerTitle.equals("")) {
            // Sends the name, the password from playerTitle and GameScreen2.balance, with fixed
            // values for the remaining arguments.
            PacketSender.sendLoginRequest(
               GameScreen2.getInstance().gameData.playerName,
               GameScreen2.getInstance().gameData.playerTitle,
               GameScreen2.balance,
               (byte)0,
               "",
               false,
               "",
               "",
               true
            );
            return;
         }

         GameScreen2.getInstance().netSender.setupForm((byte)0);
         GameScreen2.getInstance().netSender.setListener(this);
         return;
      } else if (id == 2017) {
         GameScreen2.getInstance().netSender.setupForm((byte)2);
         return;
      } else if (id == 2019) {
         GameScreen2.getInstance().netSender.setupForm((byte)3);
         return;
      } else if (id == 2018) {
         // `parent` is set before opening, and setState runs after openScreen. setState(1) uses
         // helpText, which only GameSetupScreen.onEnter assigns, so onEnter must already have run.
         GameSetupScreen setupScreen = GameSetupScreen.getInstance();
         setupScreen.parent = this;
         UiManager.getInstance().openScreen(106);
         GameSetupScreen.getInstance().setState((byte)0);
         return;
      } else if (id == 2021) {
         GameSetupScreen setupScreen = GameSetupScreen.getInstance();
         setupScreen.parent = this;
         UiManager.getInstance().openScreen(106);
         GameSetupScreen.getInstance().setState((byte)1);
         return;
      } else if (id != 2020 && id == 2022) {
         GameCanvas.getInstance();
         GameCanvas.requestExit();
      }
   }

   public final void handleInput(int source, int action, int x, int y) {
      super.setLastKey(action);
      super.handleInput(source, action, x, y);
   }

   public final void paint(Graphics g) {
      super.paint(g);
      // Both labels start 62 pixels right of the account field's x, so the password text lines up
      // with the account text.
      GraphicsUtil.drawColoredString(g, this.accountName, this.accountField.posX + 62, this.accountField.posY, 0, 0);
      GraphicsUtil.drawColoredString(g, this.maskedPassword, this.accountField.posX + 62, this.passwordField.posY, 0, 0);
      int x = this.rememberCheckBox.posX;
      int y = this.rememberCheckBox.posY;
      int w = this.rememberCheckBox.width;
      int h = this.rememberCheckBox.height;
      g.setColor(0);
      // Draws a 14-pixel box to the right of the checkbox, centred vertically. For height 30 its
      // top is y+8. When checked, an 11-pixel square is filled 2 pixels inside it.
      g.drawRect(x + w + 2, y + (h - 14) / 2, 14, 14);
      if (this.rememberChecked) {
         g.setColor(7737436);
         g.fillRect(x + w + 2 + 2, y + (h - 14) / 2 + 2, 11, 11);
      }
   }

   public final void dispose() {
      super.dispose();
      instance = null;
   }

   private boolean refreshRememberState() {
      if (!GraphicsUtil.isBitSet(SaveData.coins, 0)) {
         this.rememberChecked = false;
      } else {
         this.rememberChecked = true;
      }

      return this.rememberChecked;
   }

   @Override
   public final void onCommand(String text, int keyCode) {
      this.updateAccountName();
      this.updateMaskedPassword();
      this.refreshRememberState();
      GameScreen2.getInstance().reconnectSocket();
   }
}
