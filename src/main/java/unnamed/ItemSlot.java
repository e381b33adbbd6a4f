/*
 * Pairs an integer slot number with the object list of entries it holds.
 */
package unnamed;

public final class ItemSlot
{
  public ItemSlot(PathFinder ground, int slot, ObjectList items) {
    this.slot = slot;
    this.entries = items;
  }
 public int slot;
 public ObjectList entries;
}
