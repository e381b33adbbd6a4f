/*
 * Holds an image and a frame count; the constructor leaves both at their defaults.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class CachedImage {
    Image image;
    int frameCount;

    CachedImage(AnimationSprite sprite) {
    }
}
