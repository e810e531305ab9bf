package unnamed;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import MG.MathGraph;

/** A send the user gets wrong: a bad name is refused on the form, an empty number fails. */
public class SmsRefusedTest {
	@Test
	public void badNameIsRefusedAndEmptyNumberFails() {
		Phone.startPastSplash(false);
		Form drawing = (Form) Phone.smsCenter(2);
		SmsSendTest.send(drawing, 0, "Ann1", "5550123");
		Phone.await("\"Full Name\" field cannot be empty or contain non-english letters");
		Phone.await(drawing);
		assertNull(Phone.field(MathGraph.instance, "sender")); // nothing was sent
		SmsSendTest.send(drawing, 0, "Ann Lee", "");
		Phone.await("Sending Failed");
		Phone.await(MathGraph.graphCanvas);
		Form link = (Form) Phone.smsCenter(3);
		SmsSendTest.send(link, 1, "", "5550123");
		Phone.await("\"Full Name\" field cannot be empty or contain non-english letters");
		Phone.await(link);
		MathGraph.instance.exitApp(); // Quit after a failed send
	}
}
