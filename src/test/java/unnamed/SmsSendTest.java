/*
 * Tests that drive the SMS Center's send forms on the emulated phone and check two things: the
 * line the SMS connection writes to standard output for a message leaving the phone, and the
 * success alert the user sees. The phone is started past the splash once for the class. Standard
 * output is redirected into a buffer before each test and restored after, so the buffer holds only
 * that test's output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import MG.MathGraph;

/** The SMS Center's send forms: what leaves the phone, and the alert the user sees. */
public class SmsSendTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@BeforeClass
	public static void start() {
		Phone.startPastSplash(false);
	}

	@Before
	public void capture() {
		Phone.await(MathGraph.graphCanvas);
		// Swapped in only after the canvas is showing, so output from earlier screens stays out of
		// the buffer.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void release() {
		System.setOut(stdout);
	}

	/** Sets the form's text fields from the first, then presses Send. */
	static void send(Form form, int first, String... texts) {
		// Texts fill consecutive items starting at index first, so first 1 with two texts fills
		// items 1 and 2. Each item there is cast to TextField.
		for (int i = 0; i < texts.length; i++)
			((TextField) form.get(first + i)).setString(texts[i]);
		Phone.command("Send");
	}

	@Test
	public void sendDrawingSendsTheCurrentDrawingToPort5328() {
		Phone.key(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.FIRE); // (0,0) to (2,1)
		send((Form) Phone.smsCenter(2), 1, "5550123");
		Phone.await("Drawing Successfully Sent");
		// For a number other than the phone's own, the connection prints "SMS to ADDRESS: TEXT".
		// The text after this prefix is therefore the serialized drawing, which Snapshot parses
		// back.
		String head = "SMS to sms://5550123:5328: ", text = out.toString().trim();
		assertTrue(text, text.startsWith(head));
		Snapshot sent = new Snapshot(text.substring(head.length()));
		assertEquals("Ann Lee", sent.title);
		assertEquals(1, sent.points.length);
		assertEquals(2, sent.points[0].xCoord);
		assertEquals(1, sent.points[0].yCoord);
	}

	@Test
	public void sendFit2GoSendsTheLinkWithTheNameWithoutPort() {
		send((Form) Phone.smsCenter(3), 1, "Bob Roe", "5550123");
		Phone.await("Link Successfully Sent");
		// The address has no port, so the whole message is printed as one line.
		assertEquals("SMS to sms://5550123: Bob Roe invites you to download Fit2Go at "
				+ "http://downloads.example/fit2go.jad", out.toString().trim());
	}
}
