package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import MG.MathGraph;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless mode inside the test JVM, presses its
 * keys and commands on the emulator's event thread, and reads what the current screen paints.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, KEY_0 = '0', KEY_7 = '7', POUND = '#', STAR = '*';

	private Phone() {
	}

	/** Starts MathGraph with the system class loader, so tests see its classes directly. */
	public static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "MG.MathGraph" });
		sync();
	}

	/**
	 * Starts the MIDlet anew as the phone does, in its own MIDlet class loader over the file
	 * store under user.home; that copy is reached by reflection only.
	 */
	public static void restart() {
		MathGraph.instance.exitApp();
		launch();
	}

	/** Starts the MIDlet as restart does, without exiting the running one (for after Quit). */
	public static void launch() {
		Headless.main(new String[] { "--rms", "file", "MG.MathGraph" });
		// The splash takes keys once its timer has drawn its picture (the copy loads slowly).
		for (int i = 0; i < 100 && field(current(), "buffer") == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts with an emptied file store under user.home; the splash shows. */
	public static void startEmpty() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "MG.MathGraph" });
		sync();
	}

	/**
	 * Starts, with an emptied file store under user.home if file is set, and goes past the splash;
	 * on a first start it saves the setup as Ann Lee.
	 */
	public static void startPastSplash(boolean file) {
		if (file)
			startEmpty();
		else
			start();
		key(FIRE);
		if (current() != MathGraph.graphCanvas) {
			MathGraph.instance.get_txtFullName().setString("Ann Lee");
			command("Save");
		}
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		file.delete();
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the event thread has handled everything queued so far. */
	public static void sync() {
		for (int i = 0; i < 3; i++) {
			final boolean[] done = new boolean[1];
			access().getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			});
			synchronized (done) {
				long end = System.currentTimeMillis() + 5000;
				while (!done[0] && System.currentTimeMillis() < end) {
					try {
						done.wait(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	}

	public static void key(int... codes) {
		for (int code : codes) {
			access().keyPressed(code);
			access().keyReleased(code);
			sync();
		}
	}

	public static Displayable current() {
		sync();
		return access().getCurrent();
	}

	/**
	 * Waits up to 6 s until shown is the current screen or, given a String, an Alert showing that
	 * text; returns the current screen.
	 */
	public static Displayable await(Object shown) {
		Displayable now = current();
		for (long end = System.currentTimeMillis() + 6000; now != shown
				&& !(now instanceof Alert && ((Alert) now).getString().equals(shown)); now = current()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("Not shown: " + shown + "; shown: " + now
						+ (now instanceof Alert ? " " + ((Alert) now).getString() : ""));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return now;
	}

	/** From the graph canvas, opens the SMS Center's row (1 Inbox, 2 Send Drawing, 3 Send Fit2Go). */
	public static Displayable smsCenter(int row) {
		key(STAR, DOWN, DOWN, FIRE);
		for (int i = 0; i < row; i++)
			key(DOWN);
		key(FIRE);
		return current();
	}

	/** Fires the command with this label on the current screen. */
	public static void command(String label) {
		Displayable shown = current();
		try {
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			Vector list = (Vector) commands.invoke(shown);
			for (int i = 0; i < list.size(); i++) {
				Command c = (Command) list.elementAt(i);
				if (c.getLabel().equals(label)) {
					access().commandAction(c, shown);
					sync();
					return;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No command " + label + " on " + shown);
	}

	/** Paints the current screen and returns its pixels, width first: [y * width + x]. */
	public static int[] screen() {
		Displayable shown = current();
		int w = shown.getWidth(), h = shown.getHeight();
		Image image = Image.createImage(w, h);
		access().paint(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	/** The colour (0xRRGGBB) of the pixel at x, y of a screen of the current width. */
	public static int pixel(int[] screen, int x, int y) {
		return screen[y * current().getWidth() + x] & 0xffffff;
	}

	/** Counts the pixels of colour rgb (0xRRGGBB) in the box [x0, x1) x [y0, y1) of a screen. */
	public static int count(int[] screen, int rgb, int x0, int y0, int x1, int y1) {
		int n = 0, w = current().getWidth();
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((screen[y * w + x] & 0xffffff) == rgb)
					n++;
		return n;
	}

	/** The points of a GraphCanvas (or of a restarted copy) in sorted order, as "(x,y)(x,y)". */
	public static String points(Object canvas) {
		Vector list = (Vector) field(canvas, "sortedPoints");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			text.append('(').append(field(list.elementAt(i), "xCoord")).append(',')
					.append(field(list.elementAt(i), "yCoord")).append(')');
		return text.toString();
	}

	/** Reads a field, declared on the object's class or a superclass, by reflection. */
	public static Object field(Object owner, String name) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("No field " + name);
	}
}
