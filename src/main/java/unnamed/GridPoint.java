/*
 * Holds a mutable grid cell whose equality and hash depend only on x and y, so equal coordinates
 * match as hash keys.
 */
package unnamed;

/** 寻路用的格子坐标, 作为 Hashtable 的键 */
public final class GridPoint {
	public int x;
	public int y;

	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GridPoint)) {
			return false;
		}
		GridPoint other = (GridPoint) obj;
		return other.x == this.x && other.y == this.y;
	}

	public final int hashCode() {
		// x fills the high bits and y's low 16 bits are XORed in; for example, (1,2) hashes to
		// 65536 ^ 2 = 65538.
		return (this.x << 16) ^ (this.y & 0xFFFF);
	}
}
