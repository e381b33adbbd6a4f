/*
 * A singleton menu window with twelve buttons, children 23007 to 23018, whose commands and
 * arguments come from the StringTable rows of the current mode. Entering the screen takes the
 * shared StringTable, makes this screen its listener, loads the defaults and shows mode 0; dispose
 * detaches it and clears the singleton. A button press runs a row's command through
 * StringTable.handleCommand, opens the matching screen and hands it that row's arguments. The
 * right button, key 19 or a tap outside the menu area returns to screen 20. A ring marks the
 * button whose tab label matches a preselected option.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerMenu extends BaseScreen
{
    

    /**
     * Created lazily. dispose sets this back to null, so the next getInstance builds a fresh menu.
     */
    private static PlayerMenu instance = null;

    public static PlayerMenu getInstance()
    {
        if (instance == null)
        {
            instance = new PlayerMenu();
        }
        return instance;
    }
    /**
     * One slot per child id from 23007 to 23018, so button i is child 23007 + i.
     */
    private TextButton[] menuItems = new TextButton[12];
    /**
     * itemTexts holds the rows of session.keys for the mode (commands in column 0), and itemArgs
     * holds the matching rows of session.labels.
     */
    private String[][] itemTexts;
    private String[][] itemArgs;
    private BattleBoard menuArea;
    private StringTable session;
    private int mode;
    private String[] selectedItems;
    /**
     * -1 means no ring is painted.
     */
    private int selectedIndex = -1;

    public void onEnter()
    {
        // The bounds of this area are the ones handleInput uses to detect taps outside the menu.
        this.menuArea = (BattleBoard) this.getChild(23006);
        this.initSession();
        super.onEnter();
    }

    public void loadMode(int newMode)
    {
        this.mode = newMode;
        // session must already be set by initSession. The mode picks which block of rows the
        // buttons use.
        this.itemTexts = this.session.keys[newMode];
        this.itemArgs = this.session.labels[newMode];
        for (int i = 0; i < this.menuItems.length; i++)
        {
            this.menuItems[i] = (TextButton)getChild(23007 + i);
            // In mode 1 every badge is cleared first, then only buttons 0 to 2 get icons, so
            // badges from an earlier load never linger.
            if (newMode == 1)
            {
                this.menuItems[i].setBadge(null);
                if (i == 0)
                {
                    this.menuItems[i].setBadge(SpriteImage.acquire("ui/menuIcon_0_4"));
                }
                else
                {
                    if (i == 1)
                    {
                        this.menuItems[i].setBadge(SpriteImage.acquire("ui/menuIcon_0_5"));
                    }
                    else
                    {
                        if (i == 2)
                        {
                            this.menuItems[i].setBadge(SpriteImage.acquire("ui/menuIcon_0_6"));
                        }
                    }
                }
            }
            // Only searches while no highlight is set. Because i ascends, the lowest button whose
            // tab label equals a trimmed option wins; for example, options {" X "} and
            // tabLabels[3] "X" select button 3.
            if (this.selectedIndex == -1 && this.selectedItems != null)
            {
                for (int k = 0; k < this.selectedItems.length; k++)
                {
                    if ((this.selectedItems[k] != null) && (this.selectedItems[k].trim().equals(GameStrings.tabLabels[i])))
                    {
                        this.selectedIndex = i;
                    }
                }
            }
        }
    }

    public void setItems(int type, String[] options)
    {
        // type is ignored. A null options array keeps the previous highlight, while a non-null one
        // clears it so loadMode can search again.
        this.selectedItems = options;
        if (this.selectedItems != null)
        {
            this.selectedIndex = -1;
        }
        this.loadMode(0);
    }

    public void onCommand(int windowID, UiComponent cmd)
    {
        int index;
        if (cmd != null) // a tap focuses the child before its command arrives here; null = menus reloaded (StringTable.readSection)
        {
            if (cmd == this.rightButton)
            {
                // Returns to screen 20. The target-selection flag is cleared if it is set, and the
                // method ends there.
                UiManager.getInstance().openScreen(20);
                if (GameScreen2.getInstance().isTargetSelected)
                {
                    GameScreen2.getInstance().isTargetSelected = false;
                    return;
                }
            }
            else
            {
                // Only the twelve menu buttons are handled, and index is the button's position
                // from 0 to 11.
                if (((cmd.index >= 23007) && (cmd.index <= 23018)))
                {
                    index = cmd.index - 23007;
                    // Both row arrays must reach at least index + 1 entries, so a mode with fewer
                    // rows leaves the higher buttons inert.
                    if ((index < this.itemTexts.length) && (index < this.itemArgs.length))
                    {
                        // In mode 0 a button's position and the row it uses differ. For example,
                        // button 4 runs row 1 and opens screen 93, and button 2 runs row 6 and
                        // opens screen 89.
                        if (this.mode == 0)
                        {
                            switch (index)
                            {
                                case 8:
                                {
                                    // Button 8 runs the fourth command of row 0, not the first,
                                    // and still reports row 0.
                                    StringTable.handleCommand(this.itemTexts[0][3], 0);
                                    TalentScreen.getInstance().parent = this;
                                    UiManager.getInstance().openScreen(83);
                                    TalentScreen.getInstance().setOptions(this.itemArgs[0]);
                                    break;
                                }
                                case 0:
                                {
                                    GameScreen2.getInstance();
                                    StringTable.handleCommand(this.itemTexts[index][0], index);
                                    UiManager.getInstance().openScreen(83);
                                    TalentScreen.getInstance().setOptions(this.itemArgs[index]);
                                    break;
                                }
                                case 4:
                                {
                                    StringTable.handleCommand(this.itemTexts[1][0], 1);
                                    ShopScreen2.getInstance().parent = this;
                                    UiManager.getInstance().openScreen(93);
                                    ShopScreen2.getInstance().setOptions(this.itemArgs[1]);
                                    break;
                                }
                                case 2:
                                {
                                    StringTable.handleCommand(this.itemTexts[6][0], 6);
                                    InventoryScreen.getInstance().parent = this;
                                    UiManager.getInstance().openScreen(89);
                                    InventoryScreen.getInstance().setOptions(this.itemArgs[6]);
                                    break;
                                }
                                case 1:
                                {
                                    StringTable.handleCommand(this.itemTexts[3][0], 3);
                                    UiManager.getInstance().openScreen(109);
                                    GameScreen.getInstance().setOptions(this.itemArgs[3]);
                                    break;
                                }
                                case 10:
                                {
                                    SettingsScreen.getInstance().parent = this;
                                    UiManager.getInstance().openScreen(25);
                                    // Passes every argument of row 8 except the last: a row of 4
                                    // arguments hands over the first 3.
                                    String[] tmpArgs = new String[this.itemArgs[8].length - 1];
                                    System.arraycopy(this.itemArgs[8], 0, tmpArgs, 0, tmpArgs.length);
                                    SettingsScreen.getInstance().setOptions(tmpArgs);
                                    break;
                                }
                                case 9:
                                {
                                    // Button 9 runs row 5's command, reports row 0 and opens no
                                    // screen.
                                    StringTable.handleCommand(this.itemTexts[5][0], 0);
                                    break;
                                }
                                case 5:
                                {
                                    StringTable.handleCommand(this.itemTexts[4][0], 4);
                                    GuildRankScreen.getInstance().parent = this;
                                    UiManager.getInstance().openScreen(92);
                                    GuildRankScreen.getInstance().setOptions(this.itemArgs[4]);
                                    break;
                                }
                                case 7:
                                {
                                    // Button 7 depends on the inventory. With at least one page it
                                    // opens screen 91 with row 10; otherwise it sends nearby chat
                                    // instead.
                                    if (GameScreen2.getInstance().inventory.pageCount > 0)
                                    {
                                        StringTable.handleCommand(this.itemTexts[10][0], 10);
                                        ItemMenuScreen.getInstance().parent = this;
                                        UiManager.getInstance().openScreen(91);
                                        ItemMenuScreen.getInstance().setOptions(this.itemArgs[10]);
                                        break;
                                    }
                                    GameScreen2.getInstance().sendNearbyChat();
                                    break;
                                }
                                case 6:
                                {
                                    UiManager.getInstance().openScreen(78);
                                    // If the session was released, it is restored just long enough
                                    // to run the command and then released again. itemTexts still
                                    // holds the rows from the last load.
                                    if (this.session == null)
                                    {
                                        this.initSession();
                                        StringTable.handleCommand(this.itemTexts[7][0], 7);
                                        this.releaseSession();
                                    }
                                    else
                                    {
                                        StringTable.handleCommand(this.itemTexts[7][0], 7);
                                    }
                                    WorldMapScreen.getInstance().setOptions(this.itemArgs[7]);
                                    break;
                                }
                                case 3:
                                {
                                    UiManager.getInstance().openScreen(71);
                                    break;
                                }
                                case 11:
                                {
                                    StringTable.handleCommand(this.itemTexts[11][0], 11);
                                    UiManager.getInstance().openScreen(94);
                                    OptionScreen.getInstance().setOptions(this.itemArgs[11]);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // In other modes only buttons 0 to 2 act, and each one does nothing
                            // when its command string is empty.
                            switch (index)
                            {
                                case 2:
                                {
                                    if ((this.itemTexts[2][0] != null) && (this.itemTexts[index][0].equals("")))
                                    {
                                        break;
                                    }
                                    StringTable.handleCommand(this.itemTexts[2][0], index);
                                    UiManager.getInstance().openScreen(114);
                                    ConfirmDialogScreen.getInstance().setOptions(this.itemArgs[index]);
                                    break;
                                }
                                case 1:
                                {
                                    if ((this.itemTexts[index][0] != null) && (this.itemTexts[index][0].equals("")))
                                    {
                                        break;
                                    }
                                    StringTable.handleCommand(this.itemTexts[index][0], index);
                                    UiManager.getInstance().openScreen(111);
                                    // Screen 111 is opened without receiving any arguments.
                                    VipMenuScreen.getInstance();
                                    break;
                                }
                                case 0:
                                {
                                    if ((this.itemTexts[index][0].equals("")))
                                    {
                                        break;
                                    }
                                    StringTable.handleCommand(this.itemTexts[index][0], index);
                                    UiManager.getInstance().openScreen(35);
                                    TradeScreen2.getInstance().setOptions(this.itemArgs[index]);
                                    TradeScreen2.getInstance();
                                    break;
                                }
                                default:
                                {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void paint(Graphics screen)
    {
        super.paint(screen);
        if (this.selectedIndex != -1)
        {
            // Painted after the base screen so the ring sits on top, inset by 3 pixels on each
            // side: a button at (10, 20) sized 60x30 gets a ring at (13, 23) sized 54x24.
            this.drawFocusRing(screen, this.menuItems[this.selectedIndex].posX + 3, this.menuItems[this.selectedIndex].posY + 3, this.menuItems[this.selectedIndex].width - 6,
                             this.menuItems[this.selectedIndex].height - 6);
        }
    }

    public void dispose()
    {
        super.dispose();
        this.releaseSession();
        instance = null;
    }

    private void releaseSession()
    {
        // Detaching the listener stops StringTable from calling back into this screen. A second
        // call does nothing.
        if (this.session != null)
        {
            this.session.listener = null;
            this.session = null;
        }
    }

    private void initSession()
    {
        // The shared StringTable instance. Registering as its listener lets a reload reach
        // onCommand with a null source.
        this.session = StringTable.getInstance();
        this.session.listener = this;
        this.session.loadDefaults();
        this.loadMode(0);
    }

    public boolean handlePacket(Packet param0)
    {
        // This menu consumes no packets.
        return false;
    }

    public void handleInput(int x, int y, int relativeX, int relativeY)
    {
        // Right and bottom edges are always checked, but left and top only for coordinates of 0 or
        // more, since -1 means no touch. With the area at x 20 and width 100, a tap at x 130
        // closes the menu, while a key press never does.
        if ((relativeX > this.menuArea.posX + this.menuArea.width) || (relativeY > this.menuArea.posY + this.menuArea.height)
            || (relativeX < this.menuArea.posX && relativeX > -1) || (relativeY < this.menuArea.posY && relativeY > -1))
        {
            UiManager.getInstance().openScreen(20);
            // After closing, the key becomes 0 and both positions become -1, so the key checks
            // below and the base handler see no input.
            x = 0;
            y = 0;
            relativeX = -1;
            relativeY = -1;
        }
        // Key 18 is forwarded to onCommand as if the left soft button had fired.
        if (y == 18)
        {
            this.onCommand(-1, this.leftButton);
        }
        else if (y == 19)
        {
            // Key 19 behaves like the right button: it returns to screen 20 and clears the
            // target-selection flag.
            UiManager.getInstance().openScreen(20);
            if (GameScreen2.getInstance().isTargetSelected)
            {
                GameScreen2.getInstance().isTargetSelected = false;
            }
        }
        // The key is recorded before the base handler runs, and the (possibly cleared) values are
        // passed through.
        super.setLastKey(y);
        super.handleInput(x, y, relativeX, relativeY);
    }
}
