package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import MG.MathGraph;

/** Job 3: Show Linear and Show Quadratic, stroked by the renderer or drawn by Graphics. */
public class CurveTest {
	private static final int CURVE = 0xDD88DD;

	@Test
	public void drawsCurvesThroughEnabledPointsWithAndWithoutEnhancedGraphics() {
		startPastSplash(false);
		int x = GraphCanvas.originX, y = GraphCanvas.originY, w = BaseCanvas.pageWidth;
		key(KEY_0, RIGHT, RIGHT, FIRE, RIGHT, RIGHT, UP, FIRE); // Add Point (2,1)
		key(KEY_0, RIGHT, FIRE); // Show Linear: f(x) = x/2
		for (int on = 0; on < 2; on++) {
			MathGraph.m_bUseEnhancedGraphics = on == 1;
			int[] s = screen();
			assertEquals(CURVE, pixel(s, x + 48, y - 24));
			assertEquals(CURVE, pixel(s, x - 48, y + 24));
			// the stroke is 2 pixels wide, Graphics' line 1: the grid line shows above it
			assertEquals(on == 1 ? CURVE : 0xEBEBEB, pixel(s, x + 48, y - 25));
			assertTrue(count(s, 0xFFAAFF, 0, 18, w, 31) > 20); // f(x) in the header
			assertEquals(0, count(s, 0xFFFFFF, 0, 18, w, 31));
		}
		key(KEY_0, LEFT, FIRE, LEFT, LEFT, UP, FIRE); // Add Point (-2,1)
		key(KEY_0, RIGHT, RIGHT, FIRE); // Show Quadratic: f(x) = x^2/4
		int[] s = screen();
		assertEquals(CURVE, pixel(s, x + 32, y - 32));
		assertEquals(CURVE, pixel(s, x - 32, y - 32));
		assertEquals(0xEBEBEB, pixel(s, x + 32, y - 40));
		// a constant after the x² term keeps its plus sign when there is no x term
		assertEquals("f(x)=1.0x\u00B2+1.0", new CurveFunction(2, new Point(0, 1), new Point(1, 2), new Point(-1, 2)).toString());
		// a constant that is 0 but for rounding shows no term
		assertEquals("f(x)=0.242x\u00B2+1.014x", new CurveFunction(2, new Point(0, 0), new Point(2, 3), new Point(-5, 1)).toString());
		// a line with no point to pass through draws and prints nothing
		CurveFunction none = new CurveFunction(1, null);
		MathGraph.m_bUseEnhancedGraphics = false;
		none.draw(Image.createImage(8, 8).getGraphics(), 0, CURVE);
		assertEquals("f(x)=undefined", none.toString());
	}
}
