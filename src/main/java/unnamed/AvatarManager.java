/*
 * Lazily created singleton for the player's current transformed look: applyAppearance stores the
 * appearance array by reference, next to the image id, sprite, animator and the panel showing
 * them.
 */
package unnamed;

/**
 * 玩家当前的变身形象: 10522 推送外观, 10531 推送形象 (14/15/16).
 * 显示形象的界面把自己设为 panel, 收到新形象时刷新.
 */
public final class AvatarManager {
	private static AvatarManager instance;
	public byte[] appearance;
	public int imageId;
	public SpriteImage image;
	public Animator animator;
	public BaseScreen panel;

	public static AvatarManager getInstance() {
		if (instance == null) {
			instance = new AvatarManager();
		}
		return instance;
	}

	/** 保存服务器推送的外观数据, 供显示形象的界面使用 */
	public final void applyAppearance(byte[] look) {
		this.appearance = look;
	}
}
