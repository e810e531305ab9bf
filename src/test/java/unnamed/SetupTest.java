/*
 * Runs the setup form from an empty file store. Exiting from the first form ends the MIDlet; after
 * a relaunch, names that break the rule raise an error alert and leave the form showing, and valid
 * choices are saved. After Quit and another launch the splash leads straight to the canvas, the
 * setup form shows the stored values, and a long name saved there is copied whole into the Send
 * Drawing form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the first start asks for the setup, keeps it in record 0, and the next start uses it. */
public class SetupTest {
	/**
	 * Seven presses of DOWN from the main menu reach the Quit row; launch then starts a fresh
	 * copy, and FIRE passes its splash.
	 */
	private static void quitAndStart() {
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN,
				Phone.FIRE);
		Phone.launch();
		Phone.key(Phone.FIRE);
	}

	@Test
	public void firstStartStoresSetupAndNextStartSkipsTheForm() {
		Phone.startEmpty();
		Phone.key(Phone.FIRE);
		Phone.command("Exit");
		// Exit on the first form ends the MIDlet, leaving the emulator's launcher current.
		assertEquals("Launcher", MIDletBridge.getCurrentMIDlet().getClass().getSimpleName());
		Phone.launch();
		Phone.key(Phone.FIRE);
		Form form = (Form) Phone.current();
		TextField name = (TextField) form.get(3);
		// Both an empty name and a name with a digit are refused.
		for (String bad : new String[] { "", "Ann 3" }) {
			name.setString(bad);
			Phone.command("Save");
			assertEquals("Error Saving", ((Alert) Phone.current()).getTitle());
			Phone.command("OK");
			assertSame(form, Phone.current());
		}
		name.setString("Ann Lee");
		for (int i = 4; i < 7; i++)
			((ChoiceGroup) form.get(i)).setSelectedIndex(i == 4 ? 2 : 1, true);
		Phone.command("Save");
		assertEquals("GraphCanvas", Phone.current().getClass().getSimpleName());

		quitAndStart();
		assertEquals("GraphCanvas", Phone.current().getClass().getSimpleName());
		Phone.key(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		form = (Form) Phone.current();
		assertEquals("Ann Lee", ((TextField) form.get(3)).getString());
		for (int i = 4; i < 7; i++)
			assertEquals(i == 4 ? 2 : 1, ((ChoiceGroup) form.get(i)).getSelectedIndex());
		// the send forms take the whole setup name
		((TextField) form.get(3)).setString("Annabelle Lee Worthington");
		Phone.command("Save");
		Phone.key(Phone.STAR, Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // Send Drawing
		form = (Form) Phone.current();
		assertEquals("Annabelle Lee Worthington", ((TextField) form.get(0)).getString());
	}
}
