/*
 * A short-lived animated label: draw is called once per frame, skips the delay frames without
 * drawing, then draws and advances the animation loaded by item id, and returns true once the
 * label should be removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TimedLabel {
	/* 动画编号 */
	short itemId;
	
	// 等待时间
	// 注意，当大于0的时候，标签不显示
	private byte delayTime;

	// 保持的帧数
	private byte keepTime;

	// 当前的动画
	private Animator label;

	// 构造函数
	TimedLabel(BattleActor battleactor, short itemid, byte delay, byte keep, String s) {
		this.itemId = itemid;
		delayTime = delay;
		keepTime = keep;
		// 读取标签到动画模型中
		label = Animator.load(itemId + "");
	}

	/**
	 * Returns true when keepTime counts down to 0, so keep 3 ends after three drawn frames; a keep
	 * of 0 from the start ends only when the animation reports finished.
	 */
	static boolean draw(TimedLabel timedlabel, Graphics g, int i, int j) {
		
		// 判断当前标签对象的等待时间
		// 等待时间大于0的时候
		if (timedlabel.delayTime > 0) {
			// 等待时间自减
			timedlabel.delayTime --;
		} else {
			// 设置标签要显示的位置
			timedlabel.label.setPosition(i, j);
			// 设置标签为不反转
			timedlabel.label.flipped = false;
			// 绘制当前这个标签的动画
			timedlabel.label.draw(g);
			// 动画执行一帧
			timedlabel.label.advance();
			
			// 判断当前标签的保持时间大于0的时候
			if (timedlabel.keepTime > 0) {
				// 保持时间自减
				timedlabel.keepTime --;
				// 当保持时间减到没有，说明生命周期到了，这个标签要清理掉了
				if (timedlabel.keepTime == 0) {
					// 返回true
					return true;
				}
			}

			// 当前对象的动画数据已经最后一帧 and 没有保持时间，则表示生命周期结束
			if (timedlabel.label.isFinished()
					&& timedlabel.keepTime == 0)
				return true;
		}
		return false;
	}
}
