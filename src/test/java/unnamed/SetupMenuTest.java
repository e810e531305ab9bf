package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import MG.MathGraph;

/** Job 2: Setup from the main menu shows the stored values, saves changes, and goes back. */
public class SetupMenuTest {
	@Test
	public void setupFromMenuSavesChangesAtOnce() throws Exception {
		Phone.startPastSplash(false);
		MathGraph m = MathGraph.instance;
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertSame(m.get_formSetup(), Phone.current());
		assertEquals("Ann Lee", m.get_txtFullName().getString());
		int flag = 1 - m.get_choiceUseEnhancedGraphics().getSelectedIndex();
		m.get_txtFullName().setString("Bo Li");
		m.get_choiceTimeFrmt().setSelectedIndex(1, true);
		m.get_choiceUseEnhancedGraphics().setSelectedIndex(flag, true);
		Phone.command("Save");
		assertSame(MathGraph.graphCanvas, Phone.current());
		assertEquals(flag == 1, MathGraph.m_bUseEnhancedGraphics);
		assertEquals("0,0,1," + flag + ",Bo Li", new String(MathGraph.setupDatabase.store.getRecord(1)));

		// The main menu keeps its cursor on Setup.
		Phone.key(Phone.STAR, Phone.FIRE);
		Phone.command("Go Back");
		assertSame(MathGraph.graphCanvas, Phone.current());
	}
}
