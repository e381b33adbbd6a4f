package unnamed;

/** 装备上的一个宝石孔: quality 2 = 已镶嵌, 1 = 空孔, 其它 = 未开 */
public final class GemSlot {
	public byte level;
	public byte quality;
	public String name;
	/** 孔的图标 id */
	public int color;
}
