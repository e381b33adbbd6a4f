/*
 * Holds one pet's label, rank, kind, slot, locked flag, exp and star count as public mutable
 * fields, all set once by the constructor.
 */
package unnamed;

public final class PetInfo
{
	public String label;
	public short rank;
	public byte kind;
	public byte slot;
	public boolean locked;
	public int exp;
	public short stars;

	// the second short argument is accepted but not stored
	public PetInfo(String labelValue, short extra, short rankValue, byte kindValue, byte slotValue,
			boolean lockedValue, int expValue, short starsValue)
	{
		label = labelValue;
		rank = rankValue;
		kind = kindValue;
		slot = slotValue;
		locked = lockedValue;
		exp = expValue;
		stars = starsValue;
	}
}
