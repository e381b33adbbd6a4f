/*
 * Parses a packet that describes an ordered list of pages, one per actor id, and rebuilds the
 * links between those actors. load first clears linkedActorC on the actors from the previous list,
 * then reads the count and each page's record. It renders a 30 by 30 portrait for each page that
 * is not the player's. Visited actors are then chained so that each points to the one chained
 * before it, starting from page 0's actor. Actors are found by id in Globals.soundCache, and the
 * player through Globals.player.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

public final class PageState {
   public long[] pageIds;
   public byte pageCount;
   public Image[] pageImages;
   public int currentIndex;
   private boolean[] pageVisited;
   public byte[] pageFlags;
   public byte[] pageLinks;
   private boolean currentVisited;
   SpriteImage background;
   public PageState() {
	  pageIds = new long[0];
	  background = SpriteImage.getIconOfType(225);
   }
   /**
    * True only when the list has pages, the player's page is not the first, and that page is
    * marked visited.
    */
   public final boolean isComplete() {
	  return pageCount > 0 && currentIndex > 0 && currentVisited;
   }
   public final void load( Packet d ) { // 读取页数、每一页的Id和玩家当前所在的index
	  Globals.currentScreen = null;
	  currentIndex = 0;
	  currentVisited = false;
	  PlayerCharacter.focusedActor = null;
	  for(int i = 0; pageIds.length > 0 && i < pageIds.length; ++i) {
		  if(pageIds[i] != Globals.player.id) {
			   Enumeration e = Globals.soundCache.elements();
			for(BattleActor actor; e.hasMoreElements();) {
				actor = (BattleActor)e.nextElement();
				if(pageIds[i] == actor.id) {
					actor.linkedActorC = null;
					break;
				}
			}
		  } else {
			  Globals.player.linkedActorC = null; // 如果当前页是当前玩家的页，则使当前玩家的linkedActorC = null
		  }
	  }
	  // Field order must match the sender: a byte count, then for each page a long id, five bytes,
	  // a boolean and two bytes.
	  pageCount = d.readByte();
	  pageIds = new long[pageCount];
	  pageImages = new Image[pageCount];
	  pageVisited = new boolean[pageCount];
	  pageFlags = new byte[pageCount];
	  pageLinks = new byte[pageCount];
	  System.out.println("NUM---------- ++" + pageCount);
	  BattleActor currentActor = null;
	  Animator animator;
	  for(int i = 0; i < pageCount; ++i) {
		  pageIds[i] = d.readLong();
		  byte type = d.readByte();
		  byte flag = d.readByte();
		  byte expression = d.readByte();
		  byte color = d.readByte();
		  byte colorR = d.readByte();
		  pageVisited[i] = d.readBoolean();
		  pageFlags[i] = d.readByte();
		  pageLinks[i] = d.readByte();
		  if(pageIds[i] == Globals.player.id) {
			  currentIndex = i; // 当前页
			  currentVisited = pageVisited[i];
		  } else {
			  // For types 1 and 3, expression 2 is drawn as expression 3.
			  if(type == 3 || type == 1) {
				  if(expression == 2)
					  expression = 3;
			  }
			  
			  byte[] flag2 = new byte[4];
			  flag2[0] = type;
			  flag2[1] = flag;
			  flag2[2] = color;
			  flag2[3] = colorR;
			  // The animation key is flag * 4 + expression, so flag 2 with expression 1 loads "9".
			  // The player's own page keeps a null image.
			  animator = Animator.load(""+((flag << 2) + expression));
			  animator.flags = flag2;
			  Image img = Image.createImage( 30, 30);
			  animator.setPosition(13, 50);
		   // 将创建好的Animator渲染到图像，并存储
			  animator.drawRaw(img.getGraphics());
			  pageImages[i] = GraphicsUtil.makeTransparent(img);
		  }
		  // Page 0's actor becomes Globals.currentScreen and heads the chain. Example: pages A, B
		  // visited, C unvisited and D visited link B to A, clear C's link, and link D to B.
		  if(i == 0) {
			  if(pageIds[i] != Globals.player.id) {
				   Enumeration e = Globals.soundCache.elements();
				for(BattleActor actor; e.hasMoreElements();) {
					actor = (BattleActor)e.nextElement();
					if(pageIds[i] == actor.id) {
						Globals.currentScreen = actor;
						currentActor = actor;
						break;
					}
				}
			  } else {
				  Globals.currentScreen = Globals.player;
				  currentActor = Globals.currentScreen;
			  }
		  } else {
			  if(pageIds[i] != Globals.player.id) {
				   Enumeration e = Globals.soundCache.elements();
				BattleActor found = null;
				for(BattleActor actor; e.hasMoreElements();) {
					actor = (BattleActor)e.nextElement();
					if(pageIds[i] == actor.id) {
						found = actor;
						break;
					}
				}
				// An id with no matching actor is skipped and leaves the chain unchanged.
				if(found == null)
					continue;
				
				if(pageVisited[i]) {
					found.linkedActorC = currentActor;
					currentActor = found;
				} else {
					found.linkedActorC = null;
				}
			  } else if(pageVisited[i]) {
				  Globals.player.linkedActorC = currentActor;
				  currentActor = Globals.player;
			  } else {
				  Globals.player.linkedActorC = null;
			  }
		  }
	  }
   }
}
