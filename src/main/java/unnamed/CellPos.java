/*
 * Holds an actor's grid cell, converting one-based input coordinates to zero-based bytes.
 */
package unnamed;

public final class CellPos {

	public byte x, y;
	
	public BattleActor owner;
	
	public CellPos(BattleActor owner, byte x, byte y) {
		this.x = (byte) (x - 1);
		this.y = (byte) (y - 1);
		this.owner = owner;
	}
	
}
