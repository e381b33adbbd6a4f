package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forge, gem removal and item renewal against the stand-in server (stubs/ForgeJobs). The blacksmith (NPC 31)
 * offers the twelve operations (options 1-12), gem removal (13) and renewal (14); the screens are filled as a user does:
 * a slot row fired opens the bag grid, a bag cell fired offers "Them", the go button executes.
 */
public class ForgeJobsTest {
	/**
	 * NPC id of the blacksmith; its options are numbered from 1.
	 */
	static final int SMITH = 31;

	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
		GameHarness.enterWorld("demo1", "12345");
	}

	@Test
	public void forgeEachOfTheTwelveOperations() throws Exception {
		String[][] plan = { // per operation: what goes in each slot, and a text the result shows
			{"??? Nh\u1eabn B\u00ed \u1ea8n", "B\u00f9a gi\u00e1m \u0111\u1ecbnh", null, null}, // identify: the ring leaves the slot
			{"Ki\u1ebfm Thanh Phong", "H\u1ed3ng ng\u1ecdc", "B\u00f9a N\u1ea1m", null}, // socket: one gem more in the sword
			{"Gi\u00e1p Huy\u1ec1n Thi\u1ebft", "Kim c\u01b0\u01a1ng to\u1ea3n", "B\u00f9a may m\u1eafn", "L\u1ed7: 1/3"},
			{"Gi\u00e1p Huy\u1ec1n Thi\u1ebft", "Tinh luy\u1ec7n th\u1ea1ch", "B\u00f9a Tinh luy\u1ec7n", "Gi\u00e1p Huy\u1ec1n Thi\u1ebft +1"},
			{"Gi\u00e1p Huy\u1ec1n Thi\u1ebft", "C\u01b0\u1eddng h\u00f3a th\u1ea1ch", "B\u00f9a h\u1ed9 m\u1ec7nh", "Tinh luy\u1ec7n: 1\u03beC\u01b0\u1eddng h\u00f3a: 1"},
			{"Tinh luy\u1ec7n th\u1ea1ch", null, "B\u00f9a may m\u1eafn", "Tinh luy\u1ec7n th\u1ea1ch c\u1ea5p 2"},
			{"C\u01b0\u1eddng h\u00f3a th\u1ea1ch", null, "B\u00f9a may m\u1eafn", "C\u01b0\u1eddng h\u00f3a th\u1ea1ch c\u1ea5p 2"},
			{"Lam ng\u1ecdc", null, "B\u00f9a may m\u1eafn", "Lam ng\u1ecdc c\u1ea5p 2"},
			{"??? V\u00f2ng C\u1ed5 C\u1ed5", null, null, null}, // dismantle: the amulet leaves the list
			{"Th\u1ea7n binh", "H\u1ed3ng M\u00f4ng", "B\u00f9a b\u1ea3o \u0111\u1ec3", "Th\u1ea7n binh Hi\u00ean Vi\u00ean lv2"},
			{"Ki\u1ebfm Thanh Phong", "Th\u00e9p nham th\u1ea1ch", null, "\u0110\u1ed9 b\u1ec1n: 100/100"},
			{"Ki\u1ebfm Thanh Phong", "Quang mang th\u1ea1ch", null, "\u0110\u1ed9 b\u1ec1n: 120/120"},
		};
		for (int op = 0; op < plan.length; op++) {
			ForgeScreen forge = openForge(op);
			int copper = Globals.player.lastTileX;
			// Only the first operation also checks going with empty slots.
			if (op == 0) { // going before the slots are filled: the client asks for the equipment
				fireChild(forge, 61009);
				closeToast();
			}
			if (op == 8) {
				put(forge, 0, plan[op][0]);
				SelectionList menu = (SelectionList) forge.getChild(61006);
				// Dismantling takes no material slot: row 2 of the menu sets the material kind.
				fire(forge, menu, 2); // the material kind: strengthening and refining stones
				pick("l\u1ef1a ch\u1ecdn");
			} else {
				// Composing (operations 5-7) has null in the second slot: only the first and third
				// are put.
				for (int slot = 0; slot < 3; slot++) if (plan[op][slot] != null) put(forge, slot, plan[op][slot]); // composing: the second stone comes with the first
			}
			// Gems are counted by splitting the name on "Bảo thạch": pieces minus one, before and
			// after socketing.
			int gems = op == 1 ? ((Item[]) field(forge, "slots"))[0].name.split("B\u1ea3o th\u1ea1ch").length - 1 : 0;
			// The lambda below needs an effectively final copy of op.
			final int shown = op;
			// The cost label is awaited for every operation but 10 and 11.
			if (op != 10 && op != 11) waitFor("the cost of " + op, () -> !((TextLabel) forge.getChild(61007)).text.endsWith(":0"));
			fireChild(forge, 61009);
			if (op == 9) tap(top(13).leftButton); // "the divine weapon is used up, go on?"
			// The result shows as an emptied second slot and spent copper; an operation that costs
			// no copper would time out here.
			waitFor("the result of " + op, () -> ((Item[]) field(forge, "slots"))[1] == null && Globals.player.lastTileX < copper);
			if (plan[op][3] != null) waitFor(plan[op][3], () -> shows(forge, plan[shown][3]));
			else if (op == 1) assertEquals(gems + 1, ((Item[]) field(forge, "slots"))[0].name.split("B\u1ea3o th\u1ea1ch").length - 1);
			else if (op == 0) assertNull(((Item[]) field(forge, "slots"))[0]);
			else assertTrue(!shows(forge, plan[op][0]));
		}
	}

	@Test
	public void removeAGemAfterPuttingInEquipmentWithoutGems() throws Exception {
		talk(SMITH, 13);
		EquipmentScreen gems = (EquipmentScreen) screen(62);
		waitFor("the equipment", () -> list(gems, 0).size > 0);
		fireChild(gems, 62006);
		fire(gems, gems.getChild(62010), indexOf(gems.getChild(62010), list(gems, 0), "Gi\u00e1p Huy\u1ec1n Thi\u1ebft")); // no gems in it
		pick("Th\u00eam");
		closeToast(); // "put in equipment with gems"
		fire(gems, gems.getChild(62010), indexOf(gems.getChild(62010), list(gems, 0), "Ki\u1ebfm Thanh Phong"));
		pick("Th\u00eam");
		fire(gems, gems.getChild(62014), 0); // the ruby in the first hole
		fireChild(gems, 62013);
		fire(gems, gems.getChild(62010), 0); // a removal charm
		pick("Th\u00eam");
		waitFor("the cost", () -> !((TextLabel) gems.getChild(62007)).text.endsWith(":0"));
		fireChild(gems, 62008);
		// Either the first hole no longer holds the ruby, or the equipped copy's first hole has a
		// quality other than 2.
		waitFor("the ruby out", () -> !((Item) list(gems, 0).get(0)).slots[0].name.startsWith("H\u1ed3ng") || ((Item[]) field(gems, "equipped"))[0].slots[0].quality != 2);
	}

	@Test
	public void renewTheCloakThenAskTooMuch() throws Exception {
		talk(SMITH, 14);
		MarketScreen renew = (MarketScreen) screen(64);
		ItemList items = (ItemList) renew.getChild(64006);
		waitFor("the two time-limited items", () -> items.getItemIdAt(1) > 0);
		fire(renew, items, 0); // the cloak, 3 days left
		// The cloak has 3 days left before renewal.
		waitFor("its renewal page", () -> ((NumberLabel) renew.getChild(64013)) != null && label(renew, 64013).equals("3"));
		ListBox choices = (ListBox) renew.getChild(64009);
		int copper = Globals.player.lastTileX;
		fire(renew, choices, 0); // 7 days for 2000 copper
		// 3 days left plus 7 bought: 10.
		waitFor("10 days left", () -> label(renew, 64013).equals("10") && label(renew, 64014).equals("1"));
		assertEquals(copper - 2000, Globals.player.lastTileX);
		closeToast(); // the "renewed" toast
		fire(renew, choices, 2); // 90 days for 2000 yuanbao: more than there is
		closeToast();
		// The refused 90-day renewal must leave the days at 10.
		assertEquals("10", label(renew, 64013));
	}

	@Test
	public void clearTheDismantleWindowTwice() throws Exception {
		ForgeScreen forge = openForge(8);
		fireChild(forge, 61014);
		// After two clears the game must keep ticking: frameTick growing by more than 2 shows the
		// loop is still running.
		fireChild(forge, 61014); // the first clear left no slot row selected
		int tick = GameScreen2.frameTick;
		waitFor("the game going on", () -> GameScreen2.frameTick > tick + 2);
	}

	// ------------------------------------------------------------------ helpers

	/** Talks to an NPC (GameHarness.talk) and fires its dialog option (the option id - 1). */
	static void talk(int npc, int option) throws Exception {
		NpcDialogState d = GameHarness.talk(npc);
		// Options are given 1-based, as the blacksmith numbers them; the list row is one less.
		fire(d, d.optionList, option - 1);
	}

	static ForgeScreen openForge(final int op) throws Exception {
		talk(SMITH, op + 1);
		ForgeScreen f = (ForgeScreen) screen(61);
		// The screen is ready once its kind equals op and the first item list has entries.
		waitFor("operation " + op, () -> (Integer) field(f, "kind") == op && list(f, 0).size > 0);
		return f;
	}

	/** Puts the first item whose label starts with `name` into slot `slot`: the slot row, then the bag cell, then "Them". */
	static void put(ForgeScreen f, int slot, String name) throws Exception {
		SelectionList menu = (SelectionList) f.getChild(61006);
		fire(f, menu, slot);
		int k = (Integer) field(f, "kind");
		// The bag list behind a slot: kind 8 always list 0; kinds 5-7 use list 0 for slots 0 and 1
		// and list 1 for slot 2; otherwise the slot number. Example: kind 6, slot 2 gives list 1.
		int list = k == 8 ? 0 : k >= 5 && k <= 7 ? Math.max(0, slot - 1) : slot;
		int cell = indexOf(f.getChild(61011), list(f, list), name);
		fire(f, f.getChild(61011), cell);
		pick("Th\u00eam");
	}

	static ObjectList list(BaseScreen s, int i) throws Exception {
		return ((ObjectList[]) field(s, "itemLists"))[i];
	}

	/** The grid cell holding the first item of `items` whose label starts with `name`. */
	static int indexOf(UiComponent grid, ObjectList items, String name) throws Exception {
		for (int i = 0; i < items.size; i++) {
			Item item = (Item) items.get(i);
			if (item.extraText.startsWith(name)) {
				// Items are matched to grid cells by itemId; the first listed item whose label
				// matches wins.
				for (int cell = 0; cell < ((ItemList) grid).capacity; cell++) if (((ItemList) grid).getItemIdAt(cell) == item.itemId) return cell;
			}
		}
		// Thrown when no label matches or the matching item is not in the grid.
		throw new AssertionError("no " + name);
	}

	/** Whether a slot or a listed item of the forge shows the text. */
	static boolean shows(ForgeScreen f, String text) throws Exception {
		for (Item item : (Item[]) field(f, "slots")) if (item != null && (item.extraText.contains(text) || item.name.contains(text))) return true;
		for (ObjectList l : (ObjectList[]) field(f, "itemLists")) {
			for (int i = 0; i < l.size; i++) if (((Item) l.get(i)).extraText.contains(text) || ((Item) l.get(i)).name.contains(text)) return true;
		}
		return false;
	}

	static String label(BaseScreen s, int id) throws Exception {
		return (String) field(s.getChild(id), "text");
	}
}
