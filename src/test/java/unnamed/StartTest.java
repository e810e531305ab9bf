package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import MG.MathGraph;

/** The start: the splash, then the setup form on a first start, then the graph canvas. */
public class StartTest {
	@Test
	public void splashLeadsToSetupThenCanvas() {
		Phone.start();
		assertTrue(Phone.current() instanceof CreditCanvas);
		Phone.key(Phone.FIRE);
		assertSame(MathGraph.instance.get_formSetup(), Phone.current());
		MathGraph.instance.get_txtFullName().setString("Ann Lee");
		Phone.command("Save");
		assertSame(MathGraph.graphCanvas, Phone.current());
		int[] screen = Phone.screen();
		assertTrue(screen.length > 0);
	}
}
