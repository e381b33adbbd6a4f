/*
 * Plain mutable holder for one floating number; the constructor fills all three public fields.
 */
package unnamed;

/** 角色头顶飘动的伤害数字: kind 0 = hp, 1 = mp, 2 = miss */
public final class DamageEntry {
	public int ticks;
	public int kind;
	public int amount;

	public DamageEntry(int ticks, int kind, int amount) {
		this.ticks = ticks;
		this.kind = kind;
		this.amount = amount;
	}
}
