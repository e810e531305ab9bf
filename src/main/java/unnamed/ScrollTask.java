package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slides the splash title down to a third of the screen, slowing, then draws the p2c image.
 */
final class ScrollTask extends TimerTask {
	private final CreditCanvas canvas;

	ScrollTask(CreditCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		// Taken once: a key press may release them while this runs.
		Image buffer = CreditCanvas.getBuffer();
		Image title = CreditCanvas.getTitleImage(canvas);
		Image p2c = CreditCanvas.getP2cImage(canvas);
		if (buffer == null || title == null || p2c == null) {
			cancel();
			return;
		}
		int width = CreditCanvas.getViewWidth(canvas);
		int height = CreditCanvas.getViewHeight(canvas);
		int target = height / 3;
		Graphics g = buffer.getGraphics();

		// The scroll position is the y of the title's centre; its last place is cleared first.
		g.setColor(0xffffff);
		g.fillRect(0, (int) CreditCanvas.getScrollPosition() - title.getHeight() / 2, width, title.getHeight());
		int y = (int) CreditCanvas.addScrollPosition(CreditCanvas.getScrollSpeed());
		CreditCanvas.setScrollSpeed(Math.max(1, CreditCanvas.getScrollSpeed() * 0.9));
		if (y >= target)
			y = target;
		g.drawImage(title, width / 2, y, Graphics.VCENTER | Graphics.HCENTER);
		if (y == target) {
			g.drawImage(p2c, width / 2, height / 2 + 18, Graphics.BOTTOM | Graphics.HCENTER);
			cancel();
		}
		canvas.repaint();
	}
}
