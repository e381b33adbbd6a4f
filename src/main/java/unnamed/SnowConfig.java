/*
 * Holds fixed snow settings: a 60 by 60 area, 10 flakes, speed 2, flake size 5, and the image from
 * /snow.png.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SnowConfig {
    private int width;
    private int height;
    private int flakeCount;
    private int speed;
    private int flakeSize;
    private Image snowImage;

    public SnowConfig() {
        this.width = 60;
        this.height = 60;
        this.flakeCount = 10;
        this.speed = 2;
        this.flakeSize = 5;
        this.snowImage = GraphicsUtil.loadImage("/snow.png");
    }
}
