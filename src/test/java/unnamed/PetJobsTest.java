package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 15: the pet jobs against the stand-in server (stubs/PetJobs). The main menu's "PET" opens screen 93 (menu group 1):
 * tab 0 lists the pets (Tieu Ho and Bach Ho, tigers; Hoa Phuong, a phoenix), tab 1 the stand-in market, tab 2 the mounts,
 * tab 3 my stand-ins. Each job goes through the screens' own commands, as taps and keys give them.
 */
public class PetJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void refineTwoPetsAfterGoingWithoutTheSubPet() throws Exception {
		petAction(0, "Luy\u1ec7n h\u00f3a");
		PetBreedScreen refine = (PetBreedScreen) screen(77);
		fireChild(refine, 77003); // the main slot opens the pet picker
		fire(refine, refine.getChild(77034), 0);
		pick("Th\u00eam");
		waitFor("the main pet", () -> label(refine, 77022).equals("Ti\u1ec3u H\u1ed5"));
		fireChild(refine, 77007); // go without a sub pet: the client refuses
		assertTrue(top(11) instanceof MessageBoxScreen); // "Moi them pet phu"
		close();
		fireChild(refine, 77004);
		fire(refine, refine.getChild(77034), 0); // Bach Ho, the other tiger
		pick("Th\u00eam");
		waitFor("the sub pet", () -> label(refine, 77027).equals("B\u1ea1ch H\u1ed5"));
		fireChild(refine, 77007);
		waitFor("the world", () -> GameHarness.screenId() == -1);
	}

	// ------------------------------------------------------------------ helpers

	interface Check {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, final Check c) throws Exception {
		GameHarness.waitFor(what, new GameHarness.Condition() {
			public boolean holds() throws Exception {
				return c.holds();
			}
		});
	}

	/** Main menu (left soft key on the map) -> "PET" -> tab `tab` of screen 93. */
	static ShopScreen2 petMenu(int tab) throws Exception {
		UiManager.getInstance().openScreen(20);
		GameHarness.key(GameHarness.SOFT_LEFT);
		GameHarness.waitForScreen(23);
		GameHarness.tapChild(23011);
		ShopScreen2 s = (ShopScreen2) screen(93);
		if (tab > 0) {
			s.menu.setSelectedIndex(tab);
			s.onCommand(13, s.menu);
		}
		return s;
	}

	/** The pet list (tab 0): fires pet `row` and picks the action. */
	static void petAction(final int row, String action) throws Exception {
		ShopScreen2 s = petMenu(0);
		waitFor("the pet list", () -> s.getOverlay() != null && ((SelectionList) s.getOverlay().getChild(22009)).getItemCount() > row);
		fire(s, s.getOverlay().getChild(22009), row);
		pick(action);
	}

	static BaseScreen screen(final int id) throws Exception {
		GameHarness.waitForScreen(id);
		return UiManager.getInstance().getCurrentScreen();
	}

	static BaseScreen top(final int id) throws Exception {
		waitFor("window " + id, () -> UiManager.peekScreen() != null && (id < 0 || UiManager.peekScreen().index / 1000 == id));
		return UiManager.peekScreen();
	}

	static void close() throws Exception {
		BaseScreen w = UiManager.peekScreen();
		if (w != null) UiManager.removeScreen(w);
	}

	static String label(BaseScreen s, int id) {
		return ((TextLabel) s.getChild(id)).text;
	}

	static void fireChild(BaseScreen s, int id) throws Exception {
		s.setFocus(s.getChild(id));
		GameHarness.key(GameHarness.FIRE);
	}

	/** Selects a row of a list and fires it, as the OK key does. */
	static void fire(BaseScreen screen, UiComponent list, int index) throws Exception {
		screen.setFocus(list);
		if (list instanceof SelectionList) ((SelectionList) list).setSelectedIndex(index);
		if (list instanceof ItemList) ((ItemList) list).setSelectedIndex(index);
		if (list instanceof ListBox) ((ListBox) list).setSelectedIndex(index);
		GameHarness.key(GameHarness.FIRE);
	}

	/** Picks an entry of the popup menu (window 37). */
	static void pick(String label) throws Exception {
		PathMenu m = (PathMenu) top(37);
		ListMenu menu = (ListMenu) m.getChild(37003);
		for (int i = 0; !menu.getSelectedItem().equals(label); i++) {
			if (i > 20) throw new AssertionError("no " + label + " in the menu");
			menu.setSelectedIndex(i);
		}
		m.onCommand(4, menu);
		Thread.sleep(300);
	}
}
