/*
 * Base for things painted on the game screen: a position, a flags byte, a size, list links and an
 * overridable empty paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 游戏中所屏幕中绘制的元素 */
public abstract class DisplayNode {

    public int posX, posY;

    public byte flags;

    int width, height;

    public DisplayNode prev,next ;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void paint(Graphics g) {
    }

}
