package unnamed;

import java.util.TimerTask;

/**
 * Splash repaint every 500 ms; its first run builds the buffer and starts the ScrollTask.
 */
final class PeriodicRepaintTask extends TimerTask {
	private final CreditCanvas canvas;
	private boolean started = false;

	PeriodicRepaintTask(CreditCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (!started) {
			started = true;
			// A key press before the first run has already released the images; one during it
			// cancels, then drops, the canvas timer that initBuffer schedules the scroll on.
			if (CreditCanvas.getTitleImage(canvas) != null) {
				try {
					CreditCanvas.initBuffer(canvas);
				} catch (RuntimeException e) {
					cancel();
					return;
				}
			}
		}
		// keyPressed releases the buffer but does not cancel this task's Timer.
		if (CreditCanvas.getBuffer() == null) {
			cancel();
			return;
		}
		canvas.repaint();
	}
}
