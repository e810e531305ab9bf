package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Date;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import MG.MathGraph;

/**
 * Job 5: the new-drawing notice, "Are You Sure?" before inbox and archive deletes, and the timed
 * alerts.
 */
public class DialogsTest {
	@Test
	public void noticesConfirmationsAndTimedAlerts() throws InterruptedException {
		start();
		GraphCanvas g = MathGraph.graphCanvas;
		String drawing = g.buildDrawing().serialize();
		// Received during the first start's splash: stored without a notice; setup still comes.
		g.HandleEvent(10008, drawing, "5550100", new Date());
		assertSame(MathGraph.instance.get_formSetup(), current());
		MathGraph.instance.get_txtFullName().setString("Ann Lee");
		command("Save");

		g.HandleEvent(10009, null, null, null); // "Message Sent", 2 s
		assertTrue(current() instanceof Alert);
		for (int i = 0; i < 60 && current() instanceof Alert; i++)
			Thread.sleep(50);
		assertSame(g, current());

		g.HandleEvent(10008, drawing, "5550100", new Date());
		command("Later");
		assertSame(g, current());
		g.HandleEvent(10008, drawing, "5550100", new Date());
		command("Open Inbox");
		ListCanvas menus = (ListCanvas) field(g, "screen");
		assertSame(menus, current());
		assertEquals(4, menus.getSelected());
		assertEquals(4, menus.getItem(4).lines.length); // return and three drawings

		key(DOWN, POUND, DOWN, DOWN, FIRE); // the first drawing's options: Delete
		command("No");
		assertSame(menus, current());
		assertEquals(4, menus.getItem(4).lines.length);
		key(FIRE);
		command("Yes");
		assertEquals(3, menus.getItem(4).lines.length);

		key(STAR, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, FIRE); // Archive, Save
		key(STAR, DOWN, DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE); // Delete row 1
		command("No");
		assertSame(menus, current());
		assertEquals(2, menus.getItem(8).lines.length);
		key(FIRE);
		command("Yes");
		assertEquals(1, menus.getItem(8).lines.length);
	}
}
