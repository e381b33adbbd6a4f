/*
 * Draws a companion sprite that trails its owning BattleActor. Each updateAndDraw call steps it
 * toward the owner while the two are far enough apart, picks a walking or idle frame and draws it
 * over the owner's shadow sprite. syncWithOwner snaps it onto the owner and reloads its animation
 * from the owner's spriteId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MovingActor {  
    private int posX;                 
    int posY;                 
    private byte direction;            
    private byte moveResult;             
    short offsetX;                
    short offsetY;                
    private Animator animation;             
    Animator nameTag;             
    int frame;                
    final BattleActor owner;  // Reference to the actor being followed           

    public MovingActor(BattleActor caller) {
        owner     = caller;
        direction = 0;
        offsetX   = -10;
        offsetY   = 20;
        frame     = 0;
        syncWithOwner();
    }
    public final void syncWithOwner() {
        posX = owner.posX;
        posY = owner.posY;
        animation = Animator.load("" + owner.spriteId);   
    }
		
    public final void updateAndDraw(Graphics g) {
        // The screen position is taken before the step, so a step only shows on the next frame.
        int screenX = WorldMap.getInstance().toScreenX(posX);
        int screenY = WorldMap.getInstance().toScreenY(posY);
        // Moves only while squaredDistance exceeds 900 and computeDirection does not return 4. The
        // result indexes the direction delta tables and is scaled by move speed, so at speed 3
        // each frame moves three times the delta.
        if ((GraphicsUtil.squaredDistance(posX, posY, owner.posX, owner.posY) > 900) && (owner.computeDirection(posX, posY, owner.posX, owner.posY, owner.getMoveSpeed(), false) != 4)) {
            moveResult = owner.computeDirection(posX, posY, owner.posX, owner.posY, owner.getMoveSpeed(), false);
            animation.setFrame(1);
            if (moveResult == 2) direction = 0;
            else if (moveResult == 3) direction = 2;
            posX += BattleActor.dirDeltaX[moveResult] * owner.getMoveSpeed();
            posY += BattleActor.dirDeltaY[moveResult] * owner.getMoveSpeed();
        } else animation.setFrame(0);
        owner.shadowSprite.drawImage(g, screenX, screenY, 3);
        animation.setPosition(screenX, screenY);
        Animator animCopy = animation;
        // Only results 2 and 3 change the facing, and direction 2 draws the sprite mirrored.
        boolean flipped = direction == 2;
        animCopy.flipped = flipped;
        animation.draw(g);
        animation.advance();
    }
}
