package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 8: the jobs from log-in to the world, from the program's start against the stand-in server. */
public class LoginJobsTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameHarness.start();
	}

	@Test
	public void logInPickServerAndEnterWorldWithFirstCharacter() throws Exception {
		GameHarness.enterWorld("demo1", "12345");
		assertNotNull(Globals.player);
		assertEquals("Long", Globals.player.name);
	}
}
