/*
 * Plain data holder for one item record. The constructor copies its twelve arguments into the
 * public fields of the same names without checks; extraC and extraD are assigned out of order, but
 * each still receives its own argument.
 */
package unnamed;

public final class ItemRecord {
	public byte type;
	public short value;
	public byte quality;
	public byte slot;
	public String label;
	public short minValue;
	public short maxValue;
	public MarkupText icon;
	public byte extraA;
	public byte extraB;
	public byte extraC;
	public byte extraD;

	public ItemRecord(byte type, short value, byte quality, byte slot, String label, short minValue, short maxValue,
			MarkupText icon, byte extraA, byte extraB, byte extraC, byte extraD) {
		this.type = type;
		this.value = value;
		this.quality = quality;
		this.slot = slot;
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.icon = icon;
		this.extraA = extraA;
		this.extraB = extraB;
		this.extraD = extraD;
		this.extraC = extraC;
	}
}
