/*
 * Plain holder for a count, level, expiry time, two sprites and text.
 */
package unnamed;

public final class Slot {
    public int count;
    public int level;
    public long expireTime;
    public SpriteImage owner;
    public SpriteImage target;
    public MarkupText item;
}
