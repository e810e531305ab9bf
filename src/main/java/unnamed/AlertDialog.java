package unnamed;

import MG.MathGraph;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Message alerts, the new-drawing notice (kind 2) and the delete confirmation (kind 3).
 */
public final class AlertDialog implements CommandListener {

	/** New-drawing notices shown since the user last answered one. */
	public static int unreadCount = 0;

	private final short kind;
	private final EventHandler handler;
	private final Command yes;
	private final Command no;

	public AlertDialog(short kind, EventHandler handler) {
		this.kind = kind;
		this.handler = handler;
		if (kind == 2) {
			yes = new Command("Open Inbox", Command.OK, 1);
			no = new Command("Later", Command.CANCEL, 2);
		} else {
			yes = new Command("Yes", Command.OK, 1);
			no = new Command("No", Command.CANCEL, 2);
		}
	}

	/** Shows a message for timeoutMs (-2, Alert.FOREVER, until dismissed), then next. */
	public static void showAlert(String title, String text, int timeoutMs, AlertType type, final Displayable next) {
		final Alert alert = new Alert(title, text, null, type);
		alert.setTimeout(timeoutMs);
		// Queued after the screen changes already asked for: MicroEmulator shows an alert at once,
		// and a setCurrent still pending (the canvas after Send) would then replace it.
		MathGraph.display.callSerially(new Runnable() {
			public void run() {
				MathGraph.display.setCurrent(alert, next);
			}
		});
	}

	/** Shows the question; the answer goes to the handler (kind 2: 10006/10007, kind 3: 10004/10005). */
	public void show(String title, String text) {
		Alert alert = new Alert(title, text, null, kind == 2 ? AlertType.INFO : AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(yes);
		alert.addCommand(no);
		alert.setCommandListener(this);
		if (kind == 2)
			unreadCount++;
		MathGraph.display.setCurrent(alert);
	}

	public void commandAction(Command c, Displayable d) {
		int code = kind == 2 ? 10006 : 10004;
		handler.HandleEvent(c == yes ? code : code + 1, this, null, null);
	}
}
