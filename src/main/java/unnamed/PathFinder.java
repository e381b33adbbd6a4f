/*
 * Searches a byte grid for a four-way path from a start cell to `goal`, always expanding the
 * cheapest partial path first. The caller must seed `openNodes`, set `goal` and provide `visited`
 * before calling findPath. Each open entry is an ItemSlot pairing a priority in `slot` with the
 * full list of points walked so far in `entries`. findPath returns the first path whose last point
 * equals `goal`, or null once no open entries remain. Cells are walkable only if inside the grid
 * with bit 7 clear.
 */
package unnamed;

import java.util.Hashtable;

public final class PathFinder {
   public ObjectList openNodes;
   public ObjectList closedNodes;
   public ItemSlot currentNode;
   public GridPoint start;
   public GridPoint goal;
   public Hashtable visited;
   public byte[][] grid;
   private ObjectList neighbors;
   public GridPoint lastPoint;

   public PathFinder(byte[][] grid) {
      this.grid = grid;
   }

   public ObjectList findPath() {
      while (this.openNodes.size > 0) {
         ItemSlot currentNode = (ItemSlot)this.openNodes.get(0);
         this.openNodes.removeAt(0);
         ObjectList path;
         // The path's last point is the cell being expanded; the path list itself is returned
         // unchanged on success.
         GridPoint tail = (GridPoint)(path = currentNode.entries).get(path.size - 1);
         if (tail.equals(this.goal)) {
            return currentNode.entries;
         }

         ObjectList candidates = this.neighbors(tail);
         int candidateCount = candidates.size;

         for (int c = 0; c < candidateCount; c++) {
            GridPoint p = (GridPoint)candidates.get(c);
            // A point is marked visited before the blocked test, so blocked cells are also never
            // tested again. Lookups rely on GridPoint's equals and hashCode.
            if (!this.visited.containsKey(p)) {
               this.visited.put(p, "");
               if (!this.isBlocked(p.x, p.y)) {
                  ObjectList newPath = new ObjectList();

                  // Each child copies its parent's points into a new list, so sibling paths never
                  // share a list.
                  for (int i = 0; i < currentNode.entries.size; i++) {
                     newPath.add(currentNode.entries.get(i));
                  }

                  newPath.add(p);
                  // The parent's priority plus the Manhattan distance to the goal. Parent 4, point
                  // (2,3) and goal (5,7) give 4+3+4=11.
                  int priority = currentNode.slot + (Math.abs(p.x - this.goal.x) + Math.abs(p.y - this.goal.y));
                  // the open list is kept sorted by ascending priority
                  boolean inserted = false;
                  int openCount = this.openNodes.size;

                  for (int j = 0; j < openCount; j++) {
                     ItemSlot other = (ItemSlot)this.openNodes.get(j);
                     // The new entry goes before the first entry with an equal or higher priority,
                     // so ties are taken newest first.
                     if (other.slot >= priority) {
                        this.openNodes.insert(new ItemSlot(this, priority, newPath), j);
                        inserted = true;
                        break;
                     }
                  }

                  if (!inserted) {
                     this.openNodes.add(new ItemSlot(this, priority, newPath));
                  }
               }
            }
         }
      }

      return null;
   }

   // Fills the reused buffer with the four orthogonal neighbours of the point.
   private ObjectList neighbors(GridPoint point) {
      if (this.neighbors == null) {
         this.neighbors = new ObjectList(8);
      } else {
         this.neighbors.clear();
      }

      int x = point.x;
      int y = point.y;
      this.neighbors.add(new GridPoint(x, y - 1));
      this.neighbors.add(new GridPoint(x + 1, y));
      this.neighbors.add(new GridPoint(x, y + 1));
      this.neighbors.add(new GridPoint(x - 1, y));
      return this.neighbors;
   }

   // Cells outside the grid, or with bit 7 set, are not walkable.
   public final boolean isBlocked(int x, int y) {
      // The grid is indexed [x][y] and is assumed rectangular, using row 0's length for y. A cell
      // value with the top bit set, such as (byte)0x80, counts as blocked.
      return x >= 0 && x < this.grid.length && y >= 0 && y < this.grid[0].length
         ? (this.grid[x][y] >> 7 & 1) == 1
         : true;
   }
}
