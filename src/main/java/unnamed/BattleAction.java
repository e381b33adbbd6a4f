/*
 * Plain data for one battle event, in one of two shapes. The long constructor fills an action:
 * acting unit, skill, targets and the hit and effect arrays. The short constructor fills a status
 * change on one unit. Side and slot numbers arrive 1-based and are stored 0-based, and arrays are
 * kept by reference.
 */
package unnamed;

/**
 * 战斗回合中的一个动作 (技能/道具/逃跑...) 或一次状态变化.
 * side/slot/targetSide 收到时从1开始, 存为 units 的下标 (减1); targetSlots 保持原样.
 */
public final class BattleAction {
	public byte side;
	public byte slot;
	public byte skillId;
	public byte skillLevel;
	public byte targetSide;
	public byte[] targetSlots;
	public short actionCost;
	public short statusId;
	public boolean[] hitCount;
	public short[][] hitRange;
	public int[][] hitWidth;
	public String critChance;
	public int resultFlags;
	public boolean[] effectTier;
	public boolean[] extraInfo;
	public int[] duration;
	public int effectValue;
	public byte skillExtra;
	public short extraType;
	public short targetFlags;
	public int[] statusList;
	public boolean effectMask;
	public boolean extraValue;
	public int[] targetMask;
	public boolean[][] extraFlags;

	/* 状态变化 */
	public byte targetSlot;
	public short hpDelta;
	public boolean removeStatus;
	public byte changeKind;

	public BattleAction(byte side, byte slot, byte actionType, byte result, byte targetSide, byte[] targets,
			short effectId, short effectParam, short[][] statusIds, boolean[] specials, int[][] values, String text,
			int comboCount, boolean[] kinds, boolean[] hits, int[] comboValues, int bonusValue, byte extraMask,
			short extraFirst, short extraSecond, int[] pair, boolean success, boolean extraFlag, int[] extraValues,
			boolean[][] targetKinds) {
		// For example, side 1 and slot 3 become side 0 and slot 2. A 0 received would become -1.
		this.side = (byte) (side - 1);
		this.slot = (byte) (slot - 1);
		this.skillId = actionType;
		this.skillLevel = result;
		this.targetSide = (byte) (targetSide - 1);
		// Unlike side and slot, the target slots are stored exactly as received, without being
		// shifted.
		this.targetSlots = targets;
		this.actionCost = effectId;
		this.statusId = effectParam;
		this.hitRange = statusIds;
		this.hitCount = specials;
		this.hitWidth = values;
		this.critChance = text;
		this.resultFlags = comboCount;
		this.effectTier = kinds;
		this.extraInfo = hits;
		this.duration = comboValues;
		this.effectValue = bonusValue;
		this.skillExtra = extraMask;
		this.extraType = extraFirst;
		this.targetFlags = extraSecond;
		this.statusList = pair;
		this.effectMask = success;
		this.extraValue = extraFlag;
		this.targetMask = extraValues;
		this.extraFlags = targetKinds;
	}

	/**
	 * Status-change form: only targetSide, targetSlot, statusId, hpDelta, removeStatus and
	 * changeKind are set. Every other field keeps its default of 0, null or false.
	 */
	public BattleAction(byte side, byte slot, short statusId, short delta, boolean removeStatus, byte changeKind) {
		// The unit goes into targetSide/targetSlot, not side/slot, and is shifted to 0-based the
		// same way.
		this.targetSide = (byte) (side - 1);
		this.targetSlot = (byte) (slot - 1);
		this.statusId = statusId;
		this.hpDelta = delta;
		this.removeStatus = removeStatus;
		this.changeKind = changeKind;
	}
}
