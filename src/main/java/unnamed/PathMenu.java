/*
 * Pop-up list menu that forwards the chosen entry to a listener as command 4 and then removes
 * itself. setup must run after onEnter, because onEnter fetches the menu that setup fills and
 * centers. Confirming, cancelling or tapping outside the menu sets needsRefresh, and handleInput
 * then removes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PathMenu extends BaseScreen {
	
	private ListMenu menu;
	
	private boolean needsRefresh = false;
	
	public int selectedIndex = -1;
	
	private boolean active = false;

	public final void onEnter()
	{
		this.menu = (ListMenu) getChild(37003);
		super.onEnter();
	}
	
	public final void handleInput(int type, int key, int x, int y) {
		super.setLastKey(key);
		super.handleInput(type, key, x, y);
		switch(key)
		{
		case 18: {
			// Key 18 confirms, and key 19 only marks the screen for removal.
			confirmAction();
		}break;
		case 19:{
			needsRefresh = true;
		}break;
		default:
			break;
		}
		// a tap outside the menu closes it; a tap on the current screen's confirm button also confirms
		if (this.menu != null && !this.menu.contains(x, y)
				&& x > -1 && y > -1) {
			needsRefresh = true;	
			if (!this.menu.contains(x, y))
			{
				if(UiManager.getInstance().getCurrentScreen()!=null&&
						UiManager.getInstance().getCurrentScreen().leftButton!=null
						&&UiManager.getInstance().getCurrentScreen().leftButton.contains(x, y)&&this.listener!=null)
					this.listener.onCommand(4, this.menu);
			}
		}
		if (needsRefresh) {
			if (this.menu != null) {
				UiManager.getInstance().removeScreen(this);		
			}
		}
	}

	public final void paint(Graphics g) {
		super.paint(g);
		// The ring sits 45 pixels below the menu top plus one item height per row, inset by 5
		// pixels; e.g. row 2 with 30-pixel items lands at posY + 105.
		if(this.selectedIndex > -1)
			drawFocusRing(g, menu.posX + 5, menu.posY + 45 + menu.getItemHeight()
					* selectedIndex, menu.width - 10, menu.getItemHeight());
	}
	public final void onCommand(int cmd, UiComponent component) {
		if (cmd == 4) {
			confirmAction();
		}
	}
	private void confirmAction() {
		if (this.listener != null) {
			String item = menu.getSelectedItem();
			// While the inventory reports complete, the entries '寻路' and '传送' show a refusal text
			// instead of reaching the listener; the menu closes in either case.
			if(GameScreen2.getInstance().inventory!=null&&GameScreen2.getInstance().inventory.isComplete()&&(item.equals("寻路")||item.equals("传送")))
			{
				if(item.equals("寻路"))
					UiManager.getInstance().showTextInfo("跟随状态不能寻路!");
				else if(item.equals("传送"))
					UiManager.getInstance().showTextInfo("跟随状态不能传送!");
			}
			else
				this.listener.onCommand(4, this.menu);
			needsRefresh = true;
		}
	}
	public final void setup(DialogListener listener, String[] items) {
		this.listener = listener;
		this.menu.setItems(items, true, 0);
		// Centers the menu in a 640 by 360 area.
		this.menu.setLocation((640 - this.menu.width) / 2,(360 - this.menu.height) / 2, 0, 0);
	}
	public final void dispose() {
		super.dispose();
		this.menu=null;
	}
}
