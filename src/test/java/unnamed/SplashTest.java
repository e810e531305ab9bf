package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import MG.MathGraph;

/** Job 1: the splash scrolls its title in on its timer tasks; any key ends it, quietly. */
public class SplashTest {
	@Test
	public void titleScrollsInAndAnyKeyEndsTheSplash() throws InterruptedException {
		final Throwable[] thrown = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				thrown[0] = e;
			}
		});
		Phone.start();
		int target = Phone.current().getHeight() / 3;
		for (int i = 0; i < 100 && CreditCanvas.getScrollPosition() < target; i++)
			Thread.sleep(20);
		assertTrue(CreditCanvas.getScrollPosition() >= target);

		Phone.key(Phone.KEY_7);
		assertSame(MathGraph.instance.get_formSetup(), Phone.current());
		Thread.sleep(700); // the 500 ms repaint task runs again
		assertNull(thrown[0]);

		// A key before the repaint task's first run, with no buffer yet, ends the splash too.
		final int[] code = new int[1];
		new CreditCanvas(new EventHandler() {
			public void HandleEvent(int c, Object source, Object p1, Object p2) {
				code[0] = c;
			}
		}).keyPressed(Phone.FIRE);
		assertEquals(10001, code[0]);
	}
}
