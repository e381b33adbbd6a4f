/*
 * Holds a sprite with tile grid data and grows bounding boxes to cover rectangles.
 */
package unnamed;

final class RectUtil
{
  final AnimationSprite renderer;
  short[][] tiles;
  short tileWidth;
  short tileHeight;

  RectUtil(AnimationSprite sprite)
  {
    this.renderer = sprite;
  }

  /**
   * bounds is minX, minY, maxX, maxY; bounds 0,0,10,10 with x 5, y -2, w 8, h 4 becomes
   * 0,-2,13,10.
   */
  static void expandBounds(int[] bounds, int x, int y, int w, int h)
  {
    if (x < bounds[0])
      bounds[0] = x;
    if (x + w > bounds[2])
      bounds[2] = (x + w);
    if (y < bounds[1])
      bounds[1] = y;
    if (y + h > bounds[3])
      bounds[3] = (y + h);
  }
}
