package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

import MG.MathGraph;

/**
 * Job 3: each main menu row opens its screen; rows 5 to 7 skip the hidden entries to reach Help,
 * About and Quit.
 */
public class MainMenuTest {
	@Test
	public void eachRowOpensItsScreenAndQuitEndsTheApp() {
		Phone.startPastSplash(false);
		GraphCanvas g = MathGraph.graphCanvas;
		ListCanvas menus = (ListCanvas) Phone.field(g, "screen");
		int[] lists = { 1, 3, 6 }; // point list, messages, archive
		for (int row = 1; row <= 3; row++) {
			open(menus, row);
			assertSame(menus, Phone.current());
			assertEquals(lists[row - 1], menus.getSelected());
		}
		MathGraph app = MathGraph.instance;
		Displayable[] forms = { app.get_formSetup(), app.get_Help_Form(), app.get_About_Form() };
		for (int row = 4; row <= 6; row++) {
			open(menus, row);
			assertSame(forms[row - 4], Phone.current());
			Phone.command("Go Back");
			assertSame(g, Phone.current());
		}
		open(menus, 7);
		assertTrue(Phone.current() instanceof List); // MicroEmulator's launcher: the MIDlet ended
	}

	private static void open(ListCanvas menus, int row) {
		Phone.key(Phone.STAR);
		for (int i = 0; i < 8 && menus.getCursor() != row; i++)
			Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
	}
}
