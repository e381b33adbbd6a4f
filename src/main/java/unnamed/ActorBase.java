package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 地图与战斗中的角色 (玩家, 其他玩家, 怪物/掉落物, 宠物, NPC) 的公共数据.
 * 种类存放在 DisplayNode.flags: 0 自己, 1 其他玩家, 2 怪物, 3 宠物, 4 NPC.
 */
public abstract class ActorBase extends DisplayNode {
	/** 玩家 uid; 怪物与战斗单位为形象 id */
	public long id;
	/** 地图/战斗中的短 id */
	public short actorId;
	/** 纯文字的名字 */
	public String name;
	/** 带标记的名字 */
	public MarkupText nameMarkup;
	/** 头顶显示的称号, 没有时为 null */
	public String title;
	public short titleId;
	public String titleText;
	public String guildName;
	public byte level;
	/** 0 朝左, 2 朝右 (翻转) */
	public byte facing;
	/** 职业; 怪物为类别 (4 = 地上的物品) */
	public byte classId;
	public byte faceType;
	public byte hairType;
	public byte bodyType;
	public byte clothesType;
	/** 坐骑动画 id */
	public int animationId;
	/** 大于0时有跟随的宠物 */
	public int auraLevel;
	/** 跟随宠物的形象 */
	public short spriteId;
	public int scale;
	public int speedValue;
	/** 地上物品的拾取范围 (像素) */
	public int pickupRange;

	/** 去掉名字中的颜色标记与图标前缀 (#id@) */
	public static String normalizeName(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer plain = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char c = text.charAt(i);
			if (c == '#') {
				int end = text.indexOf('@', i + 1);
				if (end != -1) {
					i = end;
					if (i + 2 < length && text.charAt(i + 1) == '_' && Character.isDigit(text.charAt(i + 2))) {
						i += 2;
					}
					continue;
				}
			} else if (c == '|') {
				int digits = 0;
				while (digits < 2 && i + 1 < length && Character.isDigit(text.charAt(i + 1))) {
					++i;
					++digits;
				}
				continue;
			}
			plain.append(c);
		}
		return plain.toString();
	}

	/** 称号改变后更新头顶显示的称号 */
	public final void refreshTitle() {
		if (this.titleText == null || this.titleText.length() == 0) {
			this.title = null;
		} else {
			this.title = this.titleText;
		}
	}

	public abstract void paintActor(Graphics g);

	public void paint(Graphics g) {
		this.paintActor(g);
	}
}
