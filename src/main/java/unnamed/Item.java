package unnamed;

/**
 * 背包/仓库/交易中的一个物品.
 * 线上顺序 {long id, byte grade, short icon, String name, byte quality, byte type, byte slot, ...}
 */
public final class Item {
	/** 品质 -> 颜色标签 (UiConstants.colors 的下标): 白 绿 蓝 紫 金 暗金 神兵 */
	public static final int[] QUALITY_ORDER = { 2, 6, 4, 8, 5, 7, 3 };

	public long itemId;
	/** 子类型 (装备时为装备位; 2 乾坤袋, 7 包裹, 11 法宝) */
	public byte type;
	/** 图标 id */
	public int value;
	/** 数量 */
	public byte grade;
	/** 说明 (带标记的文字) */
	public String name;
	public byte qualityIndex;
	/** 大类 1-4 (ItemStore.slotTypes) */
	public byte tier;
	/** 状态: 1 = 使用中/有内容 */
	public byte slot;
	public boolean locked;
	public boolean bound;
	public byte extra;
	/** 名字 (锻造/宝石界面) */
	public String extraText;
	public int extraValue;
	/** 宝石孔 */
	public GemSlot[] slots;

	public Item(long itemId, byte type, short value, byte grade, String name, byte qualityIndex, byte tier, byte slot,
			boolean locked, boolean bound) {
		this.itemId = itemId;
		this.type = type;
		this.value = value;
		this.grade = grade;
		this.name = name;
		this.qualityIndex = qualityIndex;
		this.tier = tier;
		this.slot = slot;
		this.locked = locked;
		this.bound = bound;
	}

	public Item(long itemId, byte type, short value, byte grade, String name, byte qualityIndex, byte tier, byte slot,
			boolean locked) {
		this(itemId, type, value, grade, name, qualityIndex, tier, slot, locked, false);
	}

	/** 战斗道具 (10080): extra = 目标种类, 同技能的 flags (0 敌方, 1 己方 ...) */
	public Item(long itemId, byte type, short value, byte grade, String name, byte qualityIndex, byte tier, byte extra,
			byte slot) {
		this(itemId, type, value, grade, name, qualityIndex, tier, slot, false, false);
		this.extra = extra;
	}

	public Item(long itemId, byte type, short value, byte grade, String name, byte qualityIndex, byte tier, byte slot,
			String extraText, int extraValue) {
		this(itemId, type, value, grade, name, qualityIndex, tier, slot, false, false);
		this.extraText = extraText;
		this.extraValue = extraValue;
	}

	public Item(Item other) {
		this.itemId = other.itemId;
		this.type = other.type;
		this.value = other.value;
		this.grade = other.grade;
		this.name = other.name;
		this.qualityIndex = other.qualityIndex;
		this.tier = other.tier;
		this.slot = other.slot;
		this.locked = other.locked;
		this.bound = other.bound;
		this.extra = other.extra;
		this.extraText = other.extraText;
		this.extraValue = other.extraValue;
		this.slots = other.slots;
	}

	/** 格子边框的品质颜色, 普通品质为0 */
	public final int getColor() {
		if (this.qualityIndex <= 0 || this.qualityIndex >= QUALITY_ORDER.length) {
			return 0;
		}
		return UiConstants.colors[QUALITY_ORDER[this.qualityIndex]];
	}

	/** 格子的说明文字 */
	public final MarkupText getIcon() {
		return MarkupText.create(this.name, 180, true);
	}

	/** 是否镶有宝石 */
	public final boolean hasSpecialSlot() {
		if (this.slots != null) {
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null && this.slots[i].quality == 2) {
					return true;
				}
			}
		}
		return false;
	}
}
