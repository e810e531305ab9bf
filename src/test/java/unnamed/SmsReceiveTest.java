/*
 * Sends the canvas's drawing through the SMS Center's send form and waits for the alert that it
 * has arrived. It then moves the point so the canvas differs, loads the new inbox entry, and
 * checks that the canvas holds the received point again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import MG.MathGraph;

/** A drawing sent to the phone's own number arrives in the inbox and loads from it. */
public class SmsReceiveTest {
	@Test
	public void drawingSentToOwnNumberArrivesAndLoadsFromInbox() {
		Phone.startPastSplash(false);
		Phone.key(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.FIRE); // (0,0) to (2,1)
		SmsSendTest.send((Form) Phone.smsCenter(2), 1, "5550100");
		Phone.await("A new drawing was recived from Ann Lee (5550100) and added to the inbox.");
		Phone.command("Later");
		// Moving the point first shows that Load really replaces the canvas's points.
		Phone.key(Phone.FIRE, Phone.RIGHT, Phone.FIRE); // (2,1) to (3,1)
		ListCanvas list = (ListCanvas) Phone.smsCenter(1);
		assertEquals("1) (2,1)", list.getItem(4).lines[1]);
		assertEquals("    Ann Lee (5550100)", list.getItem(4).cells[0][1]);
		Phone.key(Phone.DOWN, Phone.POUND, Phone.DOWN, Phone.FIRE); // # on it, Load
		Vector points = (Vector) Phone.field(MathGraph.graphCanvas, "points");
		assertEquals(1, points.size());
		assertEquals(2, ((Point) points.elementAt(0)).xCoord);
		assertEquals(1, ((Point) points.elementAt(0)).yCoord);
	}
}
