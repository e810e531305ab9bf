package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: Quit keeps the drawing, and the next start shows it. */
public class QuitTest {
	@Test
	public void quitKeepsTheDrawingForTheNextStart() {
		Phone.startPastSplash(true);
		// Adds a point moved to (1,2) and shows the line through both points.
		Phone.key(Phone.KEY_0, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.UP, Phone.RIGHT, Phone.FIRE,
				Phone.KEY_0, Phone.RIGHT, Phone.FIRE);
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
				Phone.FIRE);
		Phone.launch();
		Phone.key(Phone.FIRE);
		Object canvas = Phone.current();
		assertEquals("GraphCanvas", canvas.getClass().getSimpleName());
		assertEquals("(0,0)(1,2)", Phone.points(canvas));
		assertEquals(1, Phone.field(canvas, "modeIndex"));
	}
}
