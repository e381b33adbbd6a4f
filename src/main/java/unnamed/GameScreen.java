/*
 * Singleton screen that binds the shared StringTable as its state on entry, passes the left and
 * right buttons to the active overlay as input codes 18 and 19, and on command 13 dispatches the
 * chosen menu entry through StringTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
   public static GameScreen getInstance() {
	  if( instance == null )
		 instance = new GameScreen();
	  return instance;
   }
   public final void onEnter() {
	  stateManager = StringTable.getInstance();
	  stateManager.listener = this;
	  super.onEnter();
   }
   public final void handleInput( int ins, int dt, int i1, int i2 ) {
	  super.setLastKey( dt );
	  super.handleInput( ins, dt, i1, i2 );
   }
   public final void paint( Graphics g ) {
	  super.paint( g );
   }
   public final void onCommand( int param1, UiComponent element ) {
	  if( element == leftButton ) {
		 if( getOverlay() != null )
			getOverlay().handleInput( 0, 18, -1, -1 );
	  } else if( element == rightButton ) {
		 if( getOverlay() != null )
			getOverlay().handleInput( 0, 19, -1, -1 );
	  } else if( param1 == 13 ) {
		 // The index is read before the menu is reset to 0 a few lines below, so the dispatched
		 // command uses the entry the user picked.
		 int i = UiManager.getInstance().getCurrentScreen().menu.getSelectedIndex();
		 ( (MailScreen) MailScreen.getInstance() ).parent = this;
		 UiManager.getInstance().getCurrentScreen().menu.setSelectedIndex( 0 );
		 showTab( 0 );
		 StringTable.handleCommand( stateManager.keys[0][3][i], i );
	  }
   }
   public final boolean handlePacket( Packet pkt ) {
	  return false;
   }
   public final void dispose() {
	  super.dispose();
	  // Clearing the singleton makes the next getInstance() build a fresh screen.
	  instance = null;
   }
   private StringTable stateManager;
   private static GameScreen instance;
}
