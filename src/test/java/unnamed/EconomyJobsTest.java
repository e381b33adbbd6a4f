package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

public class EconomyJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	static BattleActor actor(int id) {
		java.util.Enumeration e = Globals.soundCache.elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof BattleActor && ((BattleActor) o).actorId == id) return (BattleActor) o;
		}
		return null;
	}

	@Test
	public void debug() throws Exception {
		Thread.sleep(2000);
		java.util.Enumeration e = Globals.soundCache.elements();
		while (e.hasMoreElements()) { Object o = e.nextElement(); System.out.println("ACTOR " + o + " " + (o instanceof BattleActor ? ((BattleActor) o).actorId + " " + ((BattleActor) o).posX + "," + ((BattleActor) o).posY : "")); }
		for (int i = 0; i < GameScreen2.getInstance().mapScenes.length; i++) if (GameScreen2.getInstance().mapScenes[i] != null) {
			ObjectList l = GameScreen2.getInstance().mapScenes[i].objectList;
			for (int j = 0; j < l.size; j++) { Npc n = (Npc) l.get(j); System.out.println("NPC " + n.actorId + " " + n.posX + "," + n.posY + " flags " + n.flags); }
		}
		PacketSender.sendShortString((short) 11, (byte) 0, null, true);
		Globals.player.cooldown = 11;
		Thread.sleep(2000);
		BaseScreen s = UiManager.getInstance().getCurrentScreen();
		System.out.println("SCREEN " + GameHarness.screenId() + " " + s + " peek " + UiManager.peekScreen());
		NpcDialogState d = NpcDialogState.current;
		System.out.println("DIALOG " + d + " opts " + (d == null ? null : d.optionList.entries.size + " at " + d.optionList.posX + "," + d.optionList.posY + " " + d.optionList.width + "x" + d.optionList.height) + " left " + (d == null ? null : d.leftButton));
		d.optionList.setSelectedIndex(0);
		d.onCommand(1, d.optionList);
		Thread.sleep(2000);
		System.out.println("SCREEN2 " + GameHarness.screenId() + " bag " + ItemStore.getInstance().getBagCount() + " gold " + Globals.player.lastTileX);
	}
}
