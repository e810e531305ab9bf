/*
 * Runs a full-screen credits screen whose painting is just a copy of a static off-screen buffer.
 * The constructor loads the images, and the first showNotify starts a PeriodicRepaintTask every
 * 500 ms on its own Timer. initBuffer builds the buffer, resets the static scroll state and
 * schedules a ScrollTask every 10 ms on the field timer; the package-level static accessors expose
 * that state and the images to those tasks. A key press, or hiding while the field timer is still
 * set, stamps the wait image, drops all resources and sends event 10001 to the listener.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditCanvas extends Canvas {
    private static double scrollSpeed = 0;
    private Timer         timer = new Timer();
    private Image         titleImage, creditImage, p2cImage, waitImage;
    /**
     * Static, so every instance shares it; paint draws nothing until initBuffer creates it.
     */
    private static Image  buffer = null;
    private static double scrollPosition;
    private boolean       firstShow = true;
    private int           width, height;
    private EventHandler  listener = null;

    public CreditCanvas(EventHandler l) {
        listener = l;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();

        String suffix = "";
        short sizeClass;

        // pick the small or big title image variant
        if ((sizeClass = BaseCanvas.computeFontSize()) <= 10)
            suffix = "-s";
        else if (sizeClass >= 17)
            suffix = "-b";
        
        // A size class of 10 or less loads "/res/ttl-s.gif", 17 or more loads "/res/ttl-b.gif",
        // and 12, for example, loads "/res/ttl.gif". Loading stops at the first failure, leaving
        // the later images null.
        try {
            titleImage = Image.createImage("/res/ttl" + suffix + ".gif");
            creditImage = Image.createImage("/res/credit.gif");
            p2cImage = Image.createImage("/res/p2c.gif");
            waitImage = Image.createImage("/res/wait.gif");
        } catch (Exception e) {
            System.err.println("Unable to load Image: " + e);
        }
    }

    public final void paint(Graphics g1) {
        if (buffer != null)
            g1.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void keyPressed(int key) {
        // Cancelling first stops the scroll task drawing into the buffer while it is stamped and
        // cleared.
        if (timer != null)
            timer.cancel();

        if (buffer != null)
            buffer.getGraphics().drawImage(waitImage, width / 2, height / 2 + 18,
                                       Graphics.BOTTOM | Graphics.HCENTER);
        repaint();
        // Forces the stamped wait image onto the screen before the buffer is released.
        serviceRepaints();
        
        buffer = null;
        titleImage = creditImage = p2cImage = waitImage = null;
        // Nulling the timer makes later hideNotify calls do nothing, so the listener receives the
        // event once.
        timer = null;
        System.gc();

        listener.HandleEvent(10001, null, null, null);
        return;
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    protected final void hideNotify() {
        if (timer != null)
            keyPressed(0);
    }

    protected final void showNotify() {
        // Hidden and shown again, the canvas schedules no second repaint timer.
        if (firstShow) {
            firstShow = false;

            setFullScreenMode(true);
            width = getWidth();
            height = getHeight();

            new Timer().schedule(new PeriodicRepaintTask(this), 0, 500);
        }
    }

    static double setScrollSpeed(double speed) {
        return CreditCanvas.scrollSpeed = speed;
    }

    static double getScrollSpeed() {
        return scrollSpeed;
    }

    static int getViewWidth(CreditCanvas creditcanvas) {
        return creditcanvas.width;
    }

    static double addScrollPosition(double delta) {
        return CreditCanvas.scrollPosition += delta;
    }

    static Image getBuffer() {
        return CreditCanvas.buffer;
    }

    static int getViewHeight(CreditCanvas creditcanvas) {
        return creditcanvas.height;
    }

    static Image getTitleImage(CreditCanvas creditcanvas) {
        return creditcanvas.titleImage;
    }

    static double getScrollPosition() {
        return scrollPosition;
    }

    static Image getP2cImage(CreditCanvas creditcanvas) {
        return creditcanvas.p2cImage;
    }

    static void initBuffer(CreditCanvas creditCanvas) {
        creditCanvas.setFullScreenMode(true);
        creditCanvas.width = creditCanvas.getWidth();
        creditCanvas.height = creditCanvas.getHeight();

        buffer = Image.createImage(creditCanvas.width, creditCanvas.height);
        Graphics g = buffer.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, creditCanvas.width, creditCanvas.height);
        // Anchoring the bottom edge at y = height pins the credit image to the bottom of the
        // screen.
        g.drawImage(creditCanvas.creditImage, 0, creditCanvas.height,
                    Graphics.BOTTOM | Graphics.LEFT);

        scrollPosition = 11;
        scrollSpeed = 10;

        // This must run before any key press, since keyPressed cancels and then nulls the timer.
        creditCanvas.timer.schedule(new ScrollTask(creditCanvas), 0, 10);
    }    
}
