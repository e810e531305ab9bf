/*
 * Runs a Java ME point-plotting canvas. The user places up to 21 integer points, enables or
 * disables them, and draws straight lines or parabolas built from the enabled points, with random
 * points filling any gap. Keys reach keyPressed while the canvas is shown and onAction while the
 * ListCanvas menu screen is up. Both change the shared point vectors, the selection and the view
 * fields, then repaint. onSizeChanged, reached through showNotify or sizeChanged, must allocate
 * the pixel buffers and the prerendered background before paint can run. Drawings become Snapshot
 * records in the inbox and archive EntryStores and are restored from them, and HandleEvent turns
 * messaging events into alerts and new inbox entries.
 */
package unnamed;

import MG.MathGraph;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Subclass of base canvas
public final class GraphCanvas extends BaseCanvas implements EventHandler {

  /**
   * Set only in the constructor: 1 when fontSize is 10 or less, -3 when it is 16 or more,
   * otherwise left at 0. It picks the logo suffix and the menu item height.
   */
  private static short sizeClass                   = 0;           // Screen size class derived from the font size
  /**
   * Read only by showNotify. The value 4 opens the inbox through showInbox, and any other value
   * selects that screen number. showInbox stores 4 here when the menu screen does not exist yet.
   */
  private static int   pendingScreen               = -1;          // Stores the code of screen waiting to be shown when current screen show
  /**
   * Set on the archive delete page as entryCount minus the cursor. After confirmation, HandleEvent
   * deletes the first stored drawing at or after this slot.
   */
  private static short archiveIndex                = 0;           // Index of the archive entry chosen for deletion
  /**
   * Set on the inbox page as entryCount minus the cursor, because that list is shown newest first.
   * Load and Delete on the inbox entry menu both act on this slot.
   */
  private static short inboxIndex                  = 0;           // Index of the selected inbox entry
  /**
   * Set by every change to the number of points, their coordinates or their enabled flags.
   * updatePointMenu does nothing while it is false and clears it after rebuilding the rows.
   */
  private boolean      needsRefresh                = true;        // marks if point list needs to be refreshed

  static Path          curvePath;
  /**
   * onAction remaps cursor rows 5, 6 and 7 to selections 7, 8 and 9, so Help, About and Quit each
   * reach their own branch.
   */
  private String[]     mainMenu                    = new String[] { //
                                                       "return", // --------- 0
                                                       "Points", // --------- 1
                                                       "SMS Center", // ----- 2
                                                       "Archive", // --------- 3
                                                       "Setup", // ----------- 4
                                                       "Help", // ------------ 5
                                                       "About", // ----------- 6
                                                       "Quit",         // ------- 7
                                                     };

  // Screen 3
  private String[]     messageMenu                 = new String[] { //
                                                       "return",         // ---- 0
                                                       "Inbox",          // ---- 1
                                                       "Send Drawing",   // ---- 2
                                                       "Send Fit2Go",    // ---- 3
                                                     };

  // Screen 5
  private String[]     inboxEntryMenu              = new String[] { //
                                                       "return",         // ---- 0
                                                       "Load",           // ---- 1
                                                       "Delete",         // ---- 2
                                                     };

  // Points menu
  // Screen 0
  private String[]     pointMenu                   = new String[] { //
                                                       "return",         // ---- 0
                                                       "Go To Point",    // ---- 1
                                                       "Enable/Disable Point",  // - 2
                                                       "Delete Point",   // ---- 3
                                                       "Duplicate Point",   // - 4
                                                     };
  // Screen 6
  private String[]     archiveMenu                 = new String[] { //
                                                       "return",         // ---- 0
                                                       "Load",           // ---- 1
                                                       "Save",           // ---- 2
                                                       "Delete",         /* ---- 3 */
                                                     };

  /**
   * Indexed by menuIndex while the bottom menu bar is open. FIRE on index 0 or 1 enters move or
   * zoom mode, and indexes 2 to 5 become modeIndex 0 to 3. Only indexes 0 to 5 are reachable,
   * because LEFT and RIGHT wrap within that range.
   */
  private String[]     canvasMenu                  = new String[] { //
                                                       "Move Axes",      // ---- 0
                                                       "Zoom",           // ---- 1
                                                       "Add Point",      // ---- 2
                                                       "Show Linear",    // ---- 3
                                                       "Show Quadratic", // ---- 4
                                                       "Show List",      // ---- 5
                                                       "Clear Screen",      // - 6
                                                     };
  /**
   * Row 0 is "return", followed by one "(x,y)" row per point in insertion order. That order
   * matches the points vector, which onAction and showPointList index by row minus one.
   */
  private String[]     pointNames                  = null;        // Stores point names to be displayed in points menu

  // Menu bar
  private short        menuOffsets[]               = null;        // Horizontal offsets of the menu bar items
  /**
   * Wrapped within 0..5 by LEFT and RIGHT, so menuOffsets[menuIndex + 1] in paint stays inside the
   * seven offsets.
   */
  private short        menuIndex                   = 0;           // Index of recently selected menu item

  /**
   * 0 adds a point, 1 shows the linear fit, 2 the quadratic fit and 3 the point list. buildDrawing
   * stores the value, and loadDrawing replays 1 and 2 by recomputing the curve.
   */
  private int          modeIndex                   = 0;           // Last chosen canvas action, stored as the drawing's mode
  private boolean      menuOpen                    = false;       // Whether the menu bar is open

  /**
   * While set, the arrow keys on the open menu shift the origin one unit at a time. The axes are
   * drawn in highlightColor, and drawStatus replaces the menu item label.
   */
  private boolean      moveAxesMode                = false;       // Whether the axes are currently being moved
  /**
   * While set, UP doubles and DOWN halves both scales about the centre of the plot area.
   */
  private boolean      zoomMode                    = false;       // Whether the axes are currently being rescaled (zooming)

  // Size-dependent item height used for the menu list layout
  private int          itemHeight;

  /**
   * Set by layoutPlot. plotWidth is the page width, and plotHeight is the plot area height plus
   * twice the header height. paint uses both to bound the axis lines and the grid loops.
   */
  static int           plotWidth;
  static int           plotHeight;

  private int          highlightColor              = 0xFFBA00;    // Axes are this color when moving axes
  private int          pointColor                  = 0xFF0000;
  private int          textColor2                  = 0xFFFFFF;

  private int          gridColor                   = 0xEBEBEB;    // Color of grid lines
  private int          offsetX;                                   // Left side of the screen (leftmost visible x coord)
  private int          rightEdge;                                 // Right side of the screen (rightmost visible x coord)

  static int           originX;                                   // Screen X-coordinate of origin (0,0)
  static int           originY;                                   // Screen Y-coordinate of origin (0,0)
  /**
   * xScale and yScale are always equal. onSizeChanged sets both from the shorter screen side, and
   * zooming multiplies or divides both together, so one unit covers the same number of pixels on
   * each axis.
   */
  static double        xScale;                                    // Pixels per unit on the x axis
  static double        yScale;                                    // Pixels per unit on the y axis

  private Image        backgroundImage;                           // Header background image
  private Image        logoImage;                                 // Logo image drawn on the menu bar

  private Image        menuBarImage;                              // Menu bar image with the logo

  /**
   * Subtracted from half the page width to find where the menu-bar offsets start. It is 52 in
   * every size class.
   */
  private int          centerOffset;

  /**
   * Stroked and filled black with stroke width 512. onSizeChanged gives it a full-screen
   * rectangle, and layoutPlot then narrows it to the band between the header and the menu bar.
   */
  static VisibleNode   curveLayer;

  /**
   * paint rebuilds its path around the highlighted menu item. It is filled translucent yellow
   * normally and translucent red while moving axes or zooming.
   */
  private VisibleNode  barLayer;
  /**
   * paint gives it a 9-pixel square around the selected point, green normally and red while the
   * point is being moved.
   */
  private VisibleNode  selectionLayer;                            // marks the selected point

  /**
   * Render target bound to rootView.rasterizer. paint restores it from pixels at the start of
   * every frame.
   */
  private Bitmap       pixelBuffer;
  private int[]        pixels                      = null;        // Prerendered background with screen width and height

  private Font2        font                        = FontLoader.loadFont();
  Color                curveColor                  = textColor;

  private Color        blackColor                  = new Color(0xFF000000); // black
  private Color        shadowColor                 = new Color(0x88FF0000); // translucent red

  private Color        selectedPointColor          = new Color(0x7700FF00); // translucent green

  private Color        whiteColor                  = new Color(0xFFFFFFFF); // white

  private Color        menuBarColor                = new Color(0x88FFFF00); // translucent yellow

  private Color        disabledColor               = new Color(0xFFAAAAAA);

  private Color        functionTextColor           = new Color(0xFFFFAAFF);
  /**
   * Used to pick random selected points
   */
  static Random        random                      = new Random();

  /**
   * Main curve, drawn in CURVE_COLOR with its formula in the header. secondaryFunction and
   * tertiaryFunction hold alternative curves that share the chosen points but use another random
   * point; they are drawn red and blue. Several branches of createLinear and createQuadratic leave
   * them null.
   */
  private CurveFunction currentFunction            = null;
  private CurveFunction secondaryFunction          = null;        // Second function to be displayed
  private CurveFunction tertiaryFunction           = null;        // Third function to be displayed

  /**
   * Kept equal to the size of both point vectors: addPoint increments it, Delete in onAction
   * decrements it, and loadDrawing resets it.
   */
  private int          pointCount                  = 0;

  /**
   * Both vectors hold the same Point objects, so editing a point's coordinates or enabled flag
   * shows in both. sortedPoints is ordered by x, then by y.
   */
  private Vector       points;                                    // unsorted points
  private Vector       sortedPoints;                              // sorted points

  private boolean      showingFunction             = false;       // Whether to draw current function instead of active points

  private Point        selectedPoint               = null;        // Currently selected point
  /**
   * Index into sortedPoints. LEFT and RIGHT on the closed menu step through it and wrap at either
   * end.
   */
  private int          selectedPointIndex;                        // Index of the selected point in the sorted list

  private boolean      movingPoint                 = false;       // Whether the selected point is being moved

  /**
   * Stored in 256-per-pixel units, like text sizes: 2 pixels from the left and 15 + lineHeight
   * pixels down.
   */
  private Point2       textPosition;                              // Position of the header text
  private int          plotAreaHeight;                            // Height of plotting area (determined by y position of header)

  /**
   * onSizeChanged returns at once while this is false, so calls made during construction do
   * nothing.
   */
  private static boolean ready                     = false;       // whether application is done initializing

  // Stored drawings: archive and received inbox
  private static EntryStore archive                = null;
  /**
   * The inbox is opened in the constructor. The archive stays null until the main menu's Archive
   * entry is chosen while archiveDirty is set.
   */
  private static EntryStore inbox                  = null;

  //
  // Constructor
  //
  public GraphCanvas() {
	  super(MathGraph.display);
    // ready stays false until the end of the constructor, so any onSizeChanged call made before
    // the layers and buffers exist returns early.
    ready = false;
    setFullScreenMode(true);

    points = new Vector();
    sortedPoints = new Vector();
    // The canvas starts with one point at (0,0), which addPoint makes the selected point.
    addPoint(0, 0);

    // Initialize layers

    rootView = new ProxyWidget();
    // The view forwards to this canvas and is enabled before any layer is attached to it.
    rootView.target = this;
    rootView.enabled = true;

    curveLayer = new VisibleNode();

    curveLayer.fillPaint = curveLayer.strokePaint = blackColor;
    curveLayer.strokeWidth = 512;

    barLayer = new VisibleNode();
    barLayer.strokePaint = Color.NONE;
    barLayer.strokeWidth = 0;

    selectionLayer = new VisibleNode();
    selectionLayer.strokePaint = Color.NONE;
    selectionLayer.strokeWidth = 0;
    selectionLayer.antialias = true;

    rootNode = new DefaultTextStyle();
    textRenderer = new TextLayer();
    textRenderer.setFont(font);
    textRenderer.fillPaint = whiteColor;
    // Text sizes are in 8-bit fixed point, so fontSize * 256 is fontSize pixels.
    textRenderer.setTextSize(fontSize * 256);
    textRenderer.antialias = true;
    textRenderer.fillPaint = whiteColor;

    rootNode.addChild(barLayer, -1);
    rootNode.addChild(textRenderer, -1);
    rootNode.addChild(curveLayer, -1);
    rootNode.addChild(selectionLayer, -1);
    rootNode.addChild(markerNode, -1);

    // Get screen size
    pageWidth = getWidth();
    pageHeight = getHeight();
    // Sized from the page width, which was read just above.
    curvePath = new Path(pageWidth);

    // Setup size
    if (fontSize <= 10) {
      // Sizes between 11 and 15 keep sizeClass 0 and fall into the middle branch below.
      sizeClass = 1;
    } else if (fontSize >= 16) {
      sizeClass = -3;
    }
    // Only the small size class changes a suffix, loading the "-s" logo. The background suffix is
    // never changed in any branch.
    String logoSuffix = "", backgroundSuffix = "";
    if (sizeClass == 1) {
      logoSuffix = "-s";
      centerOffset = 52;
      // All three branches use the same menu offsets and centerOffset. Only itemHeight differs: 10
      // when small, 18 when large, 14 otherwise.
      short[] offs = { 0, 14, 34, 45, 63, 79, 103 };

      itemHeight = 10;
      menuOffsets = offs;
    } else if (sizeClass == -3) {
      menuOffsets = new short[] { 0, 14, 34, 45, 63, 79, 103 };
      centerOffset = 52;
      itemHeight = 18;
    } else {
      menuOffsets = new short[] { 0, 14, 34, 45, 63, 79, 103 };
      centerOffset = 52;
      itemHeight = 14;
    }

    // Load images
    try {
      // Any failure is swallowed and leaves the image null. onSizeChanged checks both images for
      // null before drawing with them.
      backgroundImage = Image.createImage("/res/bg" + backgroundSuffix + ".gif");
      logoImage = Image.createImage("/res/QM" + logoSuffix + ".gif");
    }
    catch (Exception e) {}

    // The header is 17 rows plus one text line plus 1. With lineHeight 12 that is 30, which gives
    // baseY 31 in layoutPlot.
    layoutPlot(17 + 1 * lineHeight + 1);

    // Set title text position
    textPosition = new Point2(2 * 256, (15 + lineHeight) * 256);

    modeIndex = 0;
    // The inbox is opened here so that HandleEvent can store received drawings before any menu is
    // shown.
    inbox = new EntryStore("inbox_db", MathGraph.MAX_SMS_INBOX_RMS_SIZE);
    relayout();

    // Places the origin at the middle of the plot area, computed from the layout just set.
    centerOrigin();

    System.gc();

    ready = true;
  }

  //
  // Draws location and size information text on canvas
  //
  private void drawStatus(Graphics graphics) {
    int saveColor;
    // Draw left x coord
    saveColor = graphics.getColor();
    graphics.setColor(pointColor);
    graphics.setClip(0, 0, pageWidth, pageHeight);
    // The label is the world x at screen column 0, that is -originX / xScale. With originX 88 and
    // xScale 8 it prints -11, and the right label prints (176 - 88) / 8 = 11.
    layoutText(new StringBuffer().append("").append((int) ((offsetX) / xScale)).toString(), 10, 0xFFFF0000, 8, pageHeight - 2
        * lineHeight);

    // Draw right x coord
    layoutText(new StringBuffer().append("").append((int) (rightEdge / xScale)).toString(), 10, 0xFFFF0000, 40, pageHeight - 2
        * lineHeight);

    // Draw bottom y coord
    layoutText(new StringBuffer().append("").append((int) ((originY - plotAreaHeight - baseY - 11) / yScale)).toString(), 10,
        0xFFFF0000, 25, pageHeight - 1 * lineHeight);

    // Draw top y coord
    layoutText(new StringBuffer().append("").append((int) ((originY - baseY) / yScale)).toString(), 10, 0xFFFF0000, 25, pageHeight - 3
        * lineHeight);

    graphics.setColor(saveColor);
  }

  //
  // Returns number of selected points
  //
  private int countSelected() {
    // An enabled point is what this code calls selected. The count chooses which branch of
    // createLinear and createQuadratic runs.
    int count = 0;
    for (int i = 0; i < points.size(); i++) {
      if (((Point) points.elementAt(i)).enabled) {
        count++;
      }
    }
    return count;
  }

  //
  // Returns a copy of the first selected point in list order
  //
  private Point firstSelected() {
    // Both guards are needed, because a non-empty list can still have every point disabled.
    if (!points.isEmpty() && !noneSelected()) {
      int index = 0;
      for (int i = 0; i < points.size(); i++) {
        if (((Point) points.elementAt(i)).enabled) {
          index = i;
          break;
        }
      }

      // The copy keeps the caller from changing a stored point through the result.
      return new Point((Point) points.elementAt(index));
    }

    return null;
  }

  //
  // Returns a copy of the second selected point in list order
  //
  private Point secondSelected() {
    // Returns null when fewer than two points are enabled. The second enabled point may still
    // match the first in coordinates.
    if (!points.isEmpty() && !noneSelected()) {
      int index = 0;
      int selected = 0;

      for (int i = 0; i < points.size(); i++) {
        if (((Point) points.elementAt(i)).enabled) {
          index = i;
          if (++selected == 2) {
            break;
          }
        }
      }

      return (selected == 2) ? new Point((Point) points.elementAt(index)) : null;
    }

    return null;
  }

  //
  // Returns whether there are two unique points selected in the list (not necessarily first and second selections)
  //
  private boolean hasPointPair() {
    // p1 is a copy, so the scan compares it through sameAs rather than by reference. It looks for
    // an enabled point that sameAs reports as different.
    Point p1 = firstSelected();
    Point p2 = null;

    if (p1 == null) {
      return false;
    }

    for (int i = 0; i < points.size(); i++) {
      // A point whose coordinates duplicate the first enabled point does not count as a pair, as
      // far as sameAs treats it as the same.
      if (!p1.sameAs((Point) points.elementAt(i)) && ((Point) points.elementAt(i)).enabled) {
        p2 = (Point) points.elementAt(i);
        break;
      }
    }

    return ((p1 != null && p2 != null));
  }

  //
  // Returns whether there are no selected points
  //
  private boolean noneSelected() {
    boolean result = true;

    for (int i = 0; i < points.size(); i++) {
      if (((Point) points.elementAt(i)).enabled) {
        result = false;
        break;
      }
    }

    return result;
  }

  //
  // Returns a copy of the last selected point in list order
  //
  private Point lastSelected() {
    // The loop keeps overwriting index, so it ends on the highest enabled index.
    if (!points.isEmpty() && !noneSelected()) {
      int index = 0;

      for (int i = 0; i < points.size(); i++) {
        if (((Point) points.elementAt(i)).enabled) {
          index = i;
        }
      }

      return new Point((Point) points.elementAt(index));
    }

    return null;
  }

  //
  // Returns a random selected point (a copy when several are selected)
  //
  private Point randomSelected() {
    int selected = 0;
    int index = 0;

    // The scan counts the enabled points and remembers the last enabled index, which the
    // single-point case returns directly.
    for (int i = 0; i < points.size(); i++) {
      if (((Point) points.elementAt(i)).enabled) {
        selected++;
        index = i;
      }
    }

    if (selected == 0) {
      return null;
    }
    else if (selected == 1) {
      // With only one point enabled, the stored object itself is returned rather than a copy.
      return (Point) points.elementAt(index);
    }
    else if (selected >= 2) {
      // Draws indexes until one lands on an enabled point. With at least two enabled the loop
      // ends, and each draw succeeds with probability selected / size.
      do {
        index = random.nextInt(100000) % points.size();
      }
      while (!((Point) points.elementAt(index)).enabled);

      return new Point((Point) points.elementAt(index));
    }

    return null;
  }

  //
  // Adds a new point to the list
  //
  private void addPoint(int x, int y) {
    // A point is added only while pointCount is at most 20, so the lists hold at most 21 points. A
    // call past that limit only marks the point menu for refresh.
    if (pointCount <= 20) {
      Point pt = new Point(x, y);

      points.addElement(pt);

      // pointCount must already count the new point before insertSorted runs, because that method
      // treats pointCount - 1 as the number of points already sorted.
      pointCount++;
      // The new point becomes the selected point, and its sorted index is recorded for LEFT and
      // RIGHT navigation.
      selectedPoint = pt;
      selectedPointIndex = insertSorted(pt);
    }

    needsRefresh = true;
  }

  //
  // Renders the canvas and items it contains (points and corresponding linear and quadratic functions)
  //
  protected final void paint(Graphics graphics) {
    Graphics g = graphics;

    // The clip leaves out the bottom 11 rows, which belong to the menu bar.
    graphics.setClip(0, 0, pageWidth, pageHeight - 11);
    graphics.setColor(0xFFFFFF);
    graphics.fillRect(0, 0, pageWidth, pageHeight);

    // Header band below the tabs
    graphics.setColor(0x006EB9);
    // Fills the blue header band from row 18 down to baseY. A black line follows at the last
    // header row.
    graphics.fillRect(0, 18, pageWidth, baseY - 18);

    // Draw black line under the header
    graphics.setColor(0x000000);
    graphics.fillRect(0, baseY - 1, pageWidth, 1);

    int color;
    Point pt;

    // offsetX is the negated origin. Each frame restarts pixelBuffer from the prerendered
    // background in pixels, so layers drawn in the previous frame do not remain. Both arrays were
    // allocated by onSizeChanged for the same page size.
    rightEdge = plotWidth - (offsetX = -originX);

    // Copy the prerendered background into the pixel buffer
    System.arraycopy(pixels, 0, pixelBuffer.pixels, 0, pixels.length);

    int savedStrokeStyle;
    // Draw grid lines
    g.setClip(0, baseY, pageWidth, plotAreaHeight);

    // The stroke style and colour saved here are restored after the axes are drawn.
    savedStrokeStyle = g.getStrokeStyle();
    color = g.getColor();
    g.setColor(0x000000);
    g.setStrokeStyle(Graphics.SOLID);
    // Each pass draws a light grid line and a 5-pixel tick on the x axis at one whole unit right
    // of the origin. The next loop does the same to the left. Lines beyond the plot are removed by
    // the clip.
    for (int x = 0; x < plotWidth - originX; x++) {
      g.setColor(gridColor);
      g.drawLine((int) (originX + x * xScale), 0, (int) (originX + x * xScale), pageHeight);

      g.setColor(0x000000);
      g.drawLine((int) (originX + x * xScale), originY - 2, (int) (originX + x * xScale), originY + 2);
    }
    for (int x = 0; x < plotWidth + originX; x++) {
      g.setColor(gridColor);
      g.drawLine((int) (originX - x * xScale), 0, (int) (originX - x * xScale), pageHeight);

      g.setColor(0x000000);
      g.drawLine((int) (originX - x * xScale), originY - 2, (int) (originX - x * xScale), originY + 2);
    }

    // The two y loops run in units, from the origin down and then up, with two spare steps. Each
    // pass draws a grid line across the page and a tick on the y axis.
    for (int y = 0; y < (plotHeight - originY) / yScale + 2; y++) {
      g.setColor(gridColor);
      g.drawLine(0, (int) (originY + y * yScale), pageWidth, (int) (originY + y * yScale));

      g.setColor(0x000000);
      g.drawLine(originX - 2, (int) (originY + y * yScale), originX + 2, (int) (originY + y * yScale));
    }

    for (int y = 0; y < (plotHeight + originY) / yScale + 2; y++) {
      g.setColor(gridColor);
      g.drawLine(0, (int) (originY - y * yScale), pageWidth, (int) (originY - y * yScale));

      g.setColor(0x000000);
      g.drawLine(originX - 2, (int) (originY - y * yScale), originX + 2, (int) (originY - y * yScale));
    }

    // The axes turn highlightColor while they are being moved, which shows the user which mode the
    // arrow keys are in.
    if (moveAxesMode) {
      g.setColor(highlightColor);
    }
    else {
      g.setColor(0x000000);
    }
    g.drawLine(0, originY, plotWidth, originY);

    if (moveAxesMode) {
      g.setColor(highlightColor);
    }
    else {
      g.setColor(0x000000);
    }
    g.drawLine(originX, 0, originX, plotHeight);

    g.setColor(color);
    g.setStrokeStyle(savedStrokeStyle);

    // Draw current function triplet
    Graphics g2 = graphics;
    String txt = new String();
    new String();
    // Colour of the main curve. The alternative curves use red and blue.
    final int CURVE_COLOR = 0xDD88DD;

    // Reset right before drawing, because currentFunction.draw takes offsetX to place the curve.
    offsetX = -originX;
    rightEdge = plotWidth - originX;

    // Outside function mode, the header shows the selected point in white, or grey when that point
    // is disabled, or "Add points" when the list is empty.
    if (!showingFunction) {
      if (points.isEmpty()) {
        txt = "Add points";
        textRenderer.fillPaint = whiteColor;
      }
      else if (!showingFunction) {
        txt = new StringBuffer().append("point (").append(selectedPoint.xCoord).append(",").append(selectedPoint.yCoord).append(")").toString();
        if (selectedPoint.enabled) {
          textRenderer.fillPaint = whiteColor;
        }
        else {
          textRenderer.fillPaint = disabledColor;
        }
      }

      textRenderer.setTextSize(fontSize * 256);
      textRenderer.setPosition(textPosition);
      textRenderer.setText(txt.toCharArray(), txt.length());
      // update renders the text into rootView's buffer, which paint copies to the screen at the
      // end.
      textRenderer.update(rootView);
    }

    g2.setClip(0, baseY, pageWidth, plotAreaHeight);

    // In function mode, the formula text from currentFunction replaces the point text. When no
    // curve could be built, "no function available" is shown.
    if (showingFunction) {
      if (currentFunction != null) {
        g2.setColor(CURVE_COLOR);
        currentFunction.draw(g2, offsetX, CURVE_COLOR);
        g2.setColor(textColor2);

        String function = currentFunction.toString();
        textRenderer.setTextSize(fontSize * 256);
        textRenderer.fillPaint = functionTextColor;
        textRenderer.setPosition(textPosition);
        textRenderer.setText(function.toCharArray(), function.length());
        textRenderer.update(rootView);
      }
      else {
        txt = "no function available";
        textRenderer.fillPaint = whiteColor;
        textRenderer.setTextSize(fontSize * 256);
        textRenderer.setPosition(textPosition);
        textRenderer.setText(txt.toCharArray(), txt.length());
        textRenderer.update(rootView);
      }

      // The alternative curves are drawn only in function mode and only when the last create call
      // set them.
      if (secondaryFunction != null) {
        g2.setClip(0, baseY, pageWidth, plotAreaHeight);
        if (showingFunction) {
          secondaryFunction.draw(g2, offsetX, 0xFF0000);
        }
      }

      if (tertiaryFunction != null) {
        g2.setClip(0, baseY, pageWidth, plotAreaHeight);
        if (showingFunction) {
          tertiaryFunction.draw(g2, offsetX, 0x0000FF);
        }
      }
    }

    // Draw points

    for (int i = 0; i < sortedPoints.size(); i++) {
      // Points are drawn in sorted order: enabled ones red, disabled ones grey.
      pt = (Point) sortedPoints.elementAt(i);
      if (pt.enabled) {
        g2.setColor(0xFF0000);
      }
      else {
        g2.setColor(0xBBBBBB);
      }

      // The screen position is originX + x * xScale and originY - y * yScale, so y grows upward.
      // For x 2, xScale 8 and originX 88 the 4x4 disc starts at column 102, centred on 104.
      g2.fillArc((int) (pt.xCoord * xScale - offsetX - 2), (int) (originY - pt.yCoord * yScale - 2), 4, 4, 0, 360);

      // Compared by reference, so only the stored selected object gets the marker, not a point
      // that merely has the same coordinates.
      if (selectedPoint == pt) {
        // Render selection marker around the point
        if (movingPoint) {
          selectionLayer.fillPaint = shadowColor;
        }
        else {
          selectionLayer.fillPaint = selectedPointColor;
        }
        // A 9x9 square starting 4 pixels up and left, so it is centred on the point. Path
        // coordinates are shifted left by 8, as in every path here.
        selectionLayer.path = Path.roundedRect(((int) (pt.xCoord * xScale - offsetX - 4)) << 8, ((int) (originY - pt.yCoord
            * yScale - 4)) << 8, 9 << 8, 9 << 8);
        selectionLayer.update(rootView);
      }
    }

    // Reset graphics context to default values
    g2.setClip(0, 0, pageWidth, pageHeight);
    // The clip and colour are reset so that drawStatus and the menu text can draw anywhere.
    g2.setColor(textColor2);

    graphics.setClip(0, 0, pageWidth, pageHeight);

    // Render menu if in use
    if (menuOpen) {
      // Writes the logo menu bar into the last rows of pixelBuffer, over the grey bar copied from
      // pixels.
      menuBarImage.getRGB(pixelBuffer.pixels, pixelBuffer.pixels.length - (menuBarImage.getWidth() * menuBarImage.getHeight()),
          menuBarImage.getWidth(), 0, 0, menuBarImage.getWidth(), menuBarImage.getHeight());

      // The highlight spans the current item's offsets, moved by pageWidth / 2 - centerOffset. On
      // a 176-pixel screen that shift is 36, so item 2 covers columns 70 to 81 of the bottom 11
      // rows.
      barLayer.path = Path.rectangle(menuOffsets[menuIndex] + (pageWidth / 2 - centerOffset) << 8, pageHeight - 11 << 8,
          menuOffsets[menuIndex + 1] + (pageWidth / 2 - centerOffset) << 8, (pageHeight) << 8);

      if (!moveAxesMode && !zoomMode) {
        barLayer.fillPaint = menuBarColor;
      }
      else {
        barLayer.fillPaint = shadowColor;
      }

      barLayer.update(rootView);

      // In move-axes mode, the visible coordinate ranges take the place of the item label.
      if (moveAxesMode) {
        drawStatus(graphics);
      }
      else {
        layoutText(canvasMenu[menuIndex], fontSize, 0xFF006EB9, 2, pageHeight - 11 - 2);
      }
    }
    else {
      // With the menu closed, only the two key hints are drawn in the bottom bar.
      layoutText("menu", 12, 0xBB000000, 7, pageHeight - 1);
      layoutText("quickMenu", 12, 0xBB000000, pageWidth - 60 - 7, pageHeight - 1);
    }

    // Redraw canvas
    // Drawn as an RGB image: MicroEmulator's drawRGB stores the alpha instead of blending it.
    graphics.drawImage(Image.createRGBImage(rootView.rasterizer.getPixels(), rootView.width, rootView.height, true), 0, 0, Graphics.TOP | Graphics.LEFT);

  }

  //
  // Handles repeated keys on canvas
  //
  protected final void keyRepeated(int keyCode) {
    // A held key repeats single steps, such as moving a point one unit per repeat.
    keyPressed(keyCode);
  }

  protected final void keyPressed(int keyCode) {
    // Stays 0 when getGameAction rejects the key code, so only the mapKeyCode switch can act on
    // that key.
    int action = 0;

    try {
      action = getGameAction(keyCode);
    }
    catch (IllegalArgumentException e) {}

    // With the menu open, the arrows move the axes, zoom, or change menuIndex, depending on the
    // active mode.
    if (menuOpen) {
      switch (action) {
      case LEFT: {
        if (moveAxesMode) {
          // Adds one unit in pixels to the origin and truncates to int, moving the axes right.
          // With originX 88 and xScale 8 it becomes 96. RIGHT subtracts one unit.
          originX = (int) ((originX / xScale + 1.0) * xScale);
        }
        else if (zoomMode) {
          ;
        }
        else {
          // Wraps to 5, not to the last canvasMenu index, so that menuOffsets[menuIndex + 1] stays
          // in range.
          if (--menuIndex < 0) {
            menuIndex = 5;
          }
        }
        break;
      }

      case RIGHT: {
        if (moveAxesMode) {
          originX = (int) ((originX / xScale - 1.0) * xScale);
        }
        else if (zoomMode) {
          ;
        }
        else {
          if (++menuIndex > 5) {
            menuIndex = 0;
          }
        }
        break;
      }

      case UP: {
        if (moveAxesMode) {
          // A larger originY moves the x axis down the screen, one unit per press. DOWN moves it
          // up.
          originY = (int) ((originY / yScale + 1.0) * yScale);
        }

        if (zoomMode) {
          // Zoom in is allowed while the scale is at most half the page width. On a 176-pixel
          // screen a scale of 8 doubles to 16, 32, 64 and then 128, where it stops.
          if (xScale <= pageWidth / 2) {
            int midP1 = plotWidth / 2;
            int midP2 = plotAreaHeight / 2 + baseY;
            // coordX1 and coordY1 are the world coordinates at the plot centre. The origin is then
            // recomputed so that those coordinates stay at the centre after scaling.
            double coordX1 = midP1 / xScale - originX / xScale;
            double coordY1 = midP2 / yScale - originY / yScale;
            xScale = ((xScale * 2));
            yScale = ((yScale * 2));
            // With the centre at column 88, originX 40 and xScale 8, the centre is at world x 6.
            // After doubling to 16, originX becomes (5.5 - 6) * 16 = -8, which still puts x 6 at
            // column 88.
            originX = (int) ((midP1 / xScale - coordX1) * xScale);
            originY = (int) ((midP2 / yScale - coordY1) * yScale);
          }
        }
        break;
      }

      case DOWN: {
        if (moveAxesMode) {
          originY = (int) ((originY / yScale - 1.0) * yScale);
        }

        if (zoomMode) {
          // Zoom out stops once the scale is 4 or less, so a scale of 8 halves once to 4.
          if (xScale > 4) {
            int midP1 = plotWidth / 2;
            int midP2 = plotAreaHeight / 2 + baseY;
            double coordX1 = midP1 / xScale - originX / xScale;
            double coordY1 = midP2 / yScale - originY / yScale;
            xScale = ((xScale / 2));
            yScale = ((yScale / 2));
            originX = (int) ((midP1 / xScale - coordX1) * xScale);
            originY = (int) ((midP2 / yScale - coordY1) * yScale);
          }
        }
        break;
      }

      // The first FIRE in move or zoom mode only leaves that mode and keeps the menu open.
      case FIRE: {
        if (moveAxesMode) {
          moveAxesMode = !moveAxesMode;
          break;
        }
        if (zoomMode) {
          zoomMode = !zoomMode;
          break;
        }

        // Items 2 to 5 close the menu and become modeIndex 0 to 3. Item 1 starts zoom mode and
        // item 0 starts move-axes mode.
        if (menuIndex > 1) {
          modeIndex = menuIndex - 2;
          menuOpen = false;
          if (modeIndex == 0) {
            // Adding a point leaves function view and drops every curve.
            if (showingFunction) {
              modeIndex = 0;
              showingFunction = false;
              tertiaryFunction = null;
              secondaryFunction = null;
              currentFunction = null;
            }
            // The new point is added at (0,0) already in move mode, so the arrows place it
            // straight away.
            movingPoint = true;
            addPoint(0, 0);
          }
          else if (modeIndex == 1) {
            createLinear();
          }
          else if (modeIndex == 2) {
            createQuadratic();
          }
          else if (modeIndex == 3) {
            // Returns to the canvas with the menu closed. It then re-enters keyPressed with
            // KEY_POUND so the closed-menu branch handles it.
            screen.showScreen(this);
            menuOpen = false;
            keyPressed(KEY_POUND);
          }
        }
        else if (menuIndex == 1) {
          zoomMode = true;
        }
        else {
          moveAxesMode = true;
        }
        break;
      }

      default: {
        switch (mapKeyCode(keyCode)) {
        // This mapped code and KEY_NUM0 both close the menu and leave move and zoom modes.
        case -9999:
        case KEY_NUM0: {
          menuOpen = false;
          moveAxesMode = false;
          zoomMode = false;
          break;
        }

        case KEY_NUM7: {
          // In move-axes mode, NUM7 restores the layout and puts the origin back at the plot
          // centre.
          if (moveAxesMode) {
            layoutPlot(17 + 1 * lineHeight + 1);
            centerOrigin();
          }
        }
        }
      }
      }
    }
    else {
      // With the menu closed, the arrows edit or select points and the number keys open the menus.
      switch (action) {
      case LEFT: {
        if (pointCount > 0) {
          if (movingPoint) {
            if (selectedPoint != null) {
              // Changing x can change the point's sorted position. It is removed at its sorted
              // index and inserted again. With xs 1, 3, 5 and x 1 moved to 4, it goes back in at
              // index 1.
              selectedPoint.xCoord -= 1;
              sortedPoints.removeElementAt(selectedPointIndex);
              selectedPointIndex = insertSorted(selectedPoint);
            }
          }
          else {
            // Stepping left from index 0 wraps to the last sorted point. Stepping right from the
            // last wraps to index 0.
            if (selectedPointIndex - 1 < 0) {
              selectedPointIndex = pointCount - 1;
              selectedPoint = (Point) sortedPoints.elementAt(selectedPointIndex);
            }
            else {
              selectedPoint = (Point) sortedPoints.elementAt(--selectedPointIndex);
            }
          }
        }
        else {
          showingFunction = false;
        }
        break;
      }

      case RIGHT: {
        if (pointCount > 0) {
          if (movingPoint) {
            if (selectedPoint != null) {
              selectedPoint.xCoord += 1;
              sortedPoints.removeElementAt(selectedPointIndex);
              selectedPointIndex = insertSorted(selectedPoint);
            }
          }
          else {
            if (selectedPointIndex + 1 > pointCount - 1) {
              selectedPointIndex = 0;
              selectedPoint = (Point) sortedPoints.elementAt(selectedPointIndex);
            }
            else {
              selectedPoint = (Point) sortedPoints.elementAt(++selectedPointIndex);
            }
          }
        }
        else {
          showingFunction = false;
        }
        break;
      }

      case UP: {
        // UP and DOWN change only y and leave the point at its sorted index.
        if (movingPoint) {
          if (selectedPoint != null) {
            selectedPoint.yCoord += 1;
          }
        }

        break;
      }

      case DOWN: {
        if (movingPoint) {
          if (selectedPoint != null) {
            selectedPoint.yCoord -= 1;
          }
        }
        break;
      }

      case FIRE: {
        // FIRE toggles move mode for the selected point and, if a curve is shown, drops every
        // curve.
        if (pointCount > 0) {
          if (selectedPoint != null) {
            movingPoint = !movingPoint;
            if (showingFunction) {
              modeIndex = 0;
              showingFunction = false;
              tertiaryFunction = null;
              secondaryFunction = null;
              currentFunction = null;
            }
          }
          else {
            movingPoint = false;
          }
        }
        else {
          showingFunction = false;
        }
        break;
      }

      default: {
        switch (mapKeyCode(keyCode)) {
        case -9999:
        case KEY_NUM0: {
          // This mapped code and KEY_NUM0 toggle the bottom menu bar.
          menuOpen = !menuOpen;
          break;
        }

        case -9998:
        case KEY_STAR: {
          // Opens the main menu, which is screen 2.
          screen.select(2);
          screen.show();
          break;
        }

        case KEY_NUM7: {
          // NUM7 builds the shown curve again from the current points. Each build can pick new
          // random points, so the result may change.
          if (showingFunction && currentFunction != null) {
            if (currentFunction.kind == 1) {
              createLinear();
            }
            else if (currentFunction.kind == 2) {
              createQuadratic();
            }
          }
          break;
        }

        case KEY_POUND: {
          showPointList();
          break;
        }

        default: {
        }
        }
      }
      }
    }

    // A moved point changes its row in the point list.
    if (movingPoint) {
      needsRefresh = true;
    }
    // Every key ends with a repaint, even when nothing changed.
    repaint();
  }

  //
  // Processes incoming size changed events (when device orientation changes)
  //
  public final void onSizeChanged(int w, int h, boolean notifyScreen) {
    // The constructor sets ready only at its end, so calls made earlier are ignored.
    if (!ready) {
      return;
    }

    // Buffers are rebuilt on first use, when the width changes, or when the height grows. A
    // shrinking height with the same width keeps the current layout.
    if (pixels == null || (w != pageWidth) || h > pageHeight) {
      pageWidth = w;
      pageHeight = h;

      // When the new page has the same area, the old array is reused and only cleared.
      if (pixels != null && (pageWidth * pageHeight == pixels.length)) {
        for (int z = 0; z < pixels.length; z++) {
          pixels[z] = 0;
        }
      }
      else {
        // The old buffers are dropped before System.gc so their memory can be freed before the new
        // ones are allocated.
        pixels = null;
        pixelBuffer = null;
        System.gc();

        int retry;
        // Allocate buffers, retrying while memory is short
        do {
          // Each OutOfMemoryError triggers a collection and a 500 ms pause before another try.
          // retry is set only after the sleep returns, so an exception from the sleep ends the
          // loop.
          retry = 0;
          try {
            if (pixels == null) {
              pixels = new int[pageWidth * pageHeight];
            }

            if (pixelBuffer == null) {
              pixelBuffer = new Bitmap(pageWidth, pageHeight);
            }
          }
          catch (OutOfMemoryError e) {
            try {
              System.gc();
              Thread.sleep(500);
              retry = 1;
            }
            catch (Exception ies) {
              System.err.println(new StringBuffer().append("Thread error: ").append(ies).toString());
            }
          }
        }
        while (retry == 1);

        // paint passes the buffer width and height to drawRGB as scan length, width and height.
        rootView.width = pixelBuffer.width;
        rootView.height = pixelBuffer.height;

        // Bind target buffer to the root view
        rootView.rasterizer.setTarget(pixelBuffer);

        if (screen != null) {
          // The menu screen draws into the same buffers, so it must receive the new arrays
          // whenever they are replaced.
          screen.setPixelBuffers(pixels, rootView.rasterizer.getPixels());
        }
      }

      // Sizes are set again here so that the reuse path, which skips allocation, also records the
      // new page size.
      rootView.width = pixelBuffer.width = pageWidth;
      rootView.height = pixelBuffer.height = pageHeight;
      // Full-screen rectangles starting one pixel outside the page (-256 in shifted units).
      // layoutPlot later narrows curveLayer's path.
      curveLayer.path = Path.rectangle(-256, -256, pageWidth << 8, pageHeight << 8);
      curveLayer.frame = curveLayer.path.bounds();
      barLayer.path = Path.rectangle(-256, -256, pageWidth << 8, pageHeight << 8);
      barLayer.frame = barLayer.path.bounds();

      markerNode.path = Path.rectangle(-256, -256, pageWidth << 8, pageHeight << 8);
      // barLayer's path is the same rectangle, so its bounds equal markerNode's.
      markerNode.frame = barLayer.path.bounds();

      // The selection layer is limited to the band between the header and the bottom menu bar.
      selectionLayer.path = Path.rectangle(-256, baseY << 8, pageWidth << 8, (pageHeight - 11) << 8);
      selectionLayer.frame = selectionLayer.path.bounds();

      new Point2((pageWidth - 57) << 8, ((pageHeight - 11 - 3)) << 8);

      // Both scales are the shorter side divided by an eighth of itself, in integer arithmetic.
      // For a 176 by 208 screen: 176 / 22 = 8 pixels per unit.
      int size2 = pageWidth;
      int size = pageHeight;

      if (size < size2) {
        size2 = size;
      }

      int ox = size2 / 8;
      int oy = size2 / 8;
      xScale = size2 / ox;
      yScale = size2 / oy;

      // The layout and origin are recomputed after the page size is stored, because both depend on
      // it.
      relayout();
      centerOrigin();

      // Recreate background
      if (backgroundImage != null) {
        // Paints the header and copies it into the first rows of pixels. getRGB uses the image
        // width as the scan length, so this relies on the image being exactly pageWidth wide.
        Image tempImage = Image.createImage(pageWidth, 17 + lineHeight + 2);

        Graphics g = tempImage.getGraphics();
        Graphics g2 = g;
        g2.setClip(0, 0, pageWidth, pageHeight);
        g.setColor(0x8BBCE6);
        g.fillRect(0, 0, pageWidth, 16);
        g.setColor(0xAFD0ED);
        g.drawLine(0, 16, pageWidth, 16);
        g.drawImage(backgroundImage, 0, 0, g.TOP | g.LEFT);
        g.setColor(0x006EB9);
        g.fillRect(0, 17, pageWidth, lineHeight + 2);

        g.setColor(0x000000);
        g.fillRect(0, 17 + lineHeight + 2, pageWidth, 1);
        tempImage.getRGB(pixels, 0, tempImage.getWidth(), 0, 0, tempImage.getWidth(), tempImage.getHeight());

        // Menu bar background at the bottom of the buffer
        tempImage = Image.createImage(pageWidth, 11);

        // A grey 11-row strip copied into the last 11 rows of pixels becomes the closed menu bar
        // in every frame.
        g = tempImage.getGraphics();
        g.setColor(0xEDEDED);
        g.fillRect(0, 0, pageWidth, 11);
        tempImage.getRGB(pixels, pixels.length - (tempImage.getWidth() * tempImage.getHeight()), tempImage.getWidth(), 0, 0,
            tempImage.getWidth(), tempImage.getHeight());

        // The same image is then repainted with the logo and kept as menuBarImage. paint copies it
        // over the grey strip only while the menu is open.
        if (logoImage != null) {
          menuBarImage = tempImage;
          g.setColor(0xFF6AAAFF);
          g.fillRect(0, 0, pageWidth, 11);
          g.drawImage(logoImage, pageWidth / 2, 0, g.TOP | g.HCENTER);
        }
      }

      rootView.root = rootNode;

      // Invalidate the whole view and redraw the damaged area
      rootView.invalidRect.minY = 0;
      rootView.invalidRect.minX = 0;
      rootView.invalidRect.maxX = rootView.width;
      rootView.invalidRect.maxY = rootView.height;
      if (!rootView.invalidRect.isEmpty() && rootView.isActive()) {
        rootView.dirtyRect = new Rect(rootView.invalidRect);
        rootView.dirtyRect.minX -= 2;
        rootView.dirtyRect.maxX += 2;
        rootView.dirtyRect.minY -= 2;
        rootView.dirtyRect.maxY += 2;
        rootView.dirtyRect.minX = MathUtil.max(rootView.dirtyRect.minX, 0);
        rootView.dirtyRect.maxX = MathUtil.min(rootView.dirtyRect.maxX, rootView.width);
        rootView.dirtyRect.minY = MathUtil.max(rootView.dirtyRect.minY, 0);
        rootView.dirtyRect.maxY = MathUtil.min(rootView.dirtyRect.maxY, rootView.height);
        if (rootView.dirtyRect.minX >= rootView.dirtyRect.maxX || rootView.dirtyRect.minY >= rootView.dirtyRect.maxY) {
          rootView.dirtyRect.setEmpty();
        }
        rootView.invalidRect.setEmpty();
        if (!rootView.dirtyRect.isEmpty()) {
          rootView.rasterizer.fillRect(rootView.dirtyRect);
          if (rootView.root != null) {
            rootView.root.update(rootView);
          }
        }
      }

      // The menu screen is resized too when asked, so that both share the same buffer dimensions.
      if (notifyScreen && screen != null) {
        screen.setSize(pageWidth, pageHeight, false);
      }
    }
  }

  //
  // Procedure called after canvas size is finalized
  //
  protected final void sizeChanged(int w, int h) {
    // Bind new pixel and frame buffers to canvas and (corresponding) screen
    onSizeChanged(w, h, screen != null);
  }

  //
  // Procedure called after switching in on screen
  //
  protected final void showNotify() {
    setFullScreenMode(true);

    // The first show, or a show after the buffers were dropped, allocates them before anything is
    // drawn.
    if (pixels == null || pixelBuffer == null) {
      sizeChanged(getWidth(), getHeight());
    }

    // Create the menu screen on first show
    if (screen == null) {
      // The order of these nine items fixes the screen numbers used everywhere: 0 points menu, 1
      // point list, 2 main menu, 3 message menu, 4 inbox, 5 inbox entry menu, 6 archive menu, 7
      // archive load list, 8 archive delete list.
      screen = new ListCanvas(display, this);
      screen.setSize(pageWidth, pageHeight, false);
      screen.setPixelBuffers(pixels, rootView.rasterizer.getPixels());
      // Row geometry shared by all items. With lineHeight 12 and itemHeight 14, the first row sits
      // at 17 + 12 + 1 + 14 = 44 and each row is 13 below the previous one.
      TextStyle.rowX = 13;
      TextStyle.firstRowY = 17 + lineHeight + 1 + itemHeight;
      TextStyle.rowStep = lineHeight + 1;
      TextStyle menuItem;
      menuItem = new TextStyle(pointMenu);
      menuItem.title = "Select an option:";
      screen.addItem(menuItem);
      // Items created with null lines get their rows later, from updatePointMenu, updateInboxMenu
      // and updateArchiveMenu.
      menuItem = new TextStyle(null);
      menuItem.title = "Select a point";
      screen.addItem(menuItem);
      menuItem = new TextStyle(mainMenu);
      menuItem.title = "Select an option";
      screen.addItem(menuItem);
      menuItem = new TextStyle(messageMenu);
      menuItem.title = "Select an option";
      screen.addItem(menuItem);
      menuItem = new TextStyle(null);
      menuItem.title = "Select a message";
      menuItem.hint = "(right key for info)";
      menuItem.note = "    options";
      screen.addItem(menuItem);
      menuItem = new TextStyle(inboxEntryMenu);
      menuItem.title = "Select an option";
      screen.addItem(menuItem);
      menuItem = new TextStyle(archiveMenu);
      menuItem.title = "Select an option";
      screen.addItem(menuItem);
      menuItem = new TextStyle(null);
      menuItem.title = "Select a drawing";
      screen.addItem(menuItem);
      menuItem = new TextStyle(null);
      menuItem.title = "Select a drawing";
      screen.addItem(menuItem);

      // needsRefresh is still true from the constructor's first point, so the point list is filled
      // here.
      updatePointMenu();
    }

    // Check whether a screen is queued
    if (pendingScreen > -1) {
      // A screen queued before the menu screen existed is opened now. The inbox is refreshed
      // first.
      switch (pendingScreen) {
      case 4: {
        inboxDirty = true;
        showInbox();
        break;
      }

      default: {
        screen.select(pendingScreen);
        screen.show();
      }
      }

      // Reset queued screen
      pendingScreen = -1;
    }

    // The layout is restored because showInbox and loadDrawing may have run while the canvas was
    // hidden.
    relayout();
    repaint();
  }

  private void updatePointMenu() {
    // if points menu doesn't need to be refreshed, don't use resources to refresh it
    if (!needsRefresh) {
      return;
    }

    // Provide separate implementation when points list is empty
    if (points.isEmpty()) {
      // With no points there are still two rows, so the list is never just "return".
      pointNames = new String[2];
      pointNames[0] = new String("return");
      pointNames[1] = new String("(0,0)");
    }
    else {
      pointNames = new String[pointCount + 1];
      pointNames[0] = new String("return");

      // Rows follow the points vector, not sortedPoints, so row i always stands for
      // points.elementAt(i - 1).
      for (short i = 1; i <= pointCount; i++) {
        pointNames[i] = new String(new StringBuffer().append("(").append(((Point) points.elementAt(i - 1)).xCoord).append(",").append(
            ((Point) points.elementAt(i - 1)).yCoord).append(")").toString());
      }
    }

    // Item 1 is the point list, as fixed by the item order in showNotify.
    screen.getItem(1).lines = pointNames;

    final int[] itemColors = new int[pointNames.length];
    // The rowColors field of the item holds row colours: grey for "return", black for enabled points,
    // light grey for disabled ones.
    itemColors[0] = 0xFF888888;
    for (int i = 1, j = pointNames.length; i < j; i++) {
      // The empty list's (0,0) row has no point behind it and is drawn as an enabled one.
      if (i > points.size() || ((Point) points.elementAt(i - 1)).enabled) {
        itemColors[i] = 0xFF000000;
      }
      else {
        itemColors[i] = 0xFFAAAAAA;
      }
    }
    screen.getItem(1).rowColors = itemColors;
    needsRefresh = false;

    System.gc();
  }

  private void layoutPlot(int headerHeight) {
    // For a 30-row header on a 208-row screen: baseY 31, plotAreaHeight 208 - 30 - 11 = 167, and
    // plotHeight 167 + 60 = 227.
    baseY = (headerHeight) + 1;
    plotWidth = pageWidth;
    plotAreaHeight = pageHeight - headerHeight - 11;
    plotHeight = plotAreaHeight + (headerHeight << 1);

    if (curveLayer != null) {
      // Limits the curve layer to the rows from baseY + 3 down to 13 rows above the bottom,
      // between the header and the menu bar.
      curveLayer.path = Path.rectangle(0, (baseY + 3) << 8, pageWidth << 8, (pageHeight - (11) - 2) << 8);
      curveLayer.frame = curveLayer.path.bounds();
    }
  }

  private void relayout() {
    // Every caller uses the same header height: 17 rows plus one line plus 1.
    layoutPlot(17 + 1 * lineHeight + 1);
  }

  private void centerOrigin() {
    // With plotWidth 176, plotAreaHeight 167 and baseY 31, the origin lands at column 88, row 114.
    originX = (plotWidth) / 2;
    originY = (plotAreaHeight) / 2 + baseY;
  }

  //
  // Inserts a point into the list sorted by x, then y; returns its index
  //
  private int insertSorted(Point pt) {
    // Requires pointCount to count pt already, with sortedPoints holding the other pointCount - 1
    // points. pt goes before the first point with a larger x, or with the same x and a larger y.
    if (!sortedPoints.isEmpty()) {
      int i;

      for (i = 0; i < pointCount - 1; i++) {
        Point current = (Point) sortedPoints.elementAt(i);
        if (current.xCoord > pt.xCoord || (current.xCoord == pt.xCoord && current.yCoord > pt.yCoord)) {
          sortedPoints.insertElementAt(pt, i);
          return i;
        }
      }

      // When no larger point exists, pt goes at the end. Points with the same x and y are placed
      // after the existing ones.
      if (i == pointCount - 1) {
        sortedPoints.insertElementAt(pt, i);
        return i;
      }

      return 0;
    }

    // The first point in an empty list gets index 0.
    sortedPoints.addElement(pt);
    return 0;
  }

  private void createLinear() {
    int count = countSelected();

    if (count == 0) {
      currentFunction = null;
      secondaryFunction = null;
      tertiaryFunction = null;
    }
    else if (count == 1) {
      // With a single enabled point, all three curves are built from that one point.
      currentFunction = new CurveFunction(1, firstSelected());
      secondaryFunction = new CurveFunction(1, firstSelected());
      tertiaryFunction = new CurveFunction(1, firstSelected());
    }
    else if (count == 2) {
      // With exactly two enabled points, first and last are those two. A line through both is
      // built only when they differ by sameAs.
      if (firstSelected().sameAs(lastSelected()) == false) {
        currentFunction = new CurveFunction(1, firstSelected(), lastSelected());

        secondaryFunction = null;
        tertiaryFunction = null;
      }
      else {
        // When both points match, each curve pairs the point with its own random point.
        currentFunction = new CurveFunction(1, firstSelected(), new Point("random"));

        secondaryFunction = new CurveFunction(1, firstSelected(), new Point("random"));
        tertiaryFunction = new CurveFunction(1, firstSelected(), new Point("random"));
      }
    }
    else {
      if (hasPointPair()) {
        // Pick two different selected points at random
        Point p1;
        Point p2;
        // p2 stays fixed while p1 is drawn again until they differ. hasPointPair has shown that a
        // different enabled point exists, so the loop can end.
        for (p1 = randomSelected(), p2 = randomSelected(); p1.sameAs(p2); p1 = randomSelected()) {
          ;
        }

        currentFunction = new CurveFunction(1, p1, p2);

        secondaryFunction = null;
        tertiaryFunction = null;
      }
      else {
        // Use one selected point with a random point generated
        currentFunction = new CurveFunction(1, firstSelected(), new Point("random"));

        // Every selected point matches the first, so random partners supply the second point, as
        // in the two-point case.
        secondaryFunction = new CurveFunction(1, firstSelected(), new Point("random"));
        tertiaryFunction = new CurveFunction(1, firstSelected(), new Point("random"));
      }
    }

    // Building a curve always leaves move mode and switches to function view, even when no curve
    // could be built.
    movingPoint = false;
    showingFunction = true;
  }

  private void createQuadratic() {
    int count = countSelected();
    Point p1;
    Point p2;
    Point p3;
    Point p4;
    Point p5;
    Point p6;

    // Cleared first, so branches that build only the main curve leave no stale alternatives.
    secondaryFunction = null;
    tertiaryFunction = null;

    if (count == 0) {
      currentFunction = null;
    }
    else if (count == 1) {
      currentFunction = new CurveFunction(2, firstSelected());
      secondaryFunction = new CurveFunction(2, firstSelected());
      tertiaryFunction = new CurveFunction(2, firstSelected());
    }
    else if (count == 2) {
      if (firstSelected().sameAs(lastSelected()) == false) {
        // p1 and p2 are drawn from the two enabled points and p3 is random. The inner loop draws
        // again until the three differ, and the outer loop starts over while isUndefined reports
        // the main curve as undefined.
        do {
          p1 = randomSelected();
          p2 = randomSelected();

          p3 = new Point("random");

          // Pick again until the three points are distinct
          while (p1.sameAs(p2) || p1.sameAs(p3) || p2.sameAs(p3)) {
            if (p1.sameAs(p2) || p1.sameAs(p3)) {
              p1 = randomSelected();
            }
            if (p2.sameAs(p3)) {
              p2 = randomSelected();
            }
          }

          currentFunction = new CurveFunction(2, p1, p2, p3);

          // The alternative curves keep p1 and p2 and replace only the random third point.
          p4 = new Point("random");
          secondaryFunction = new CurveFunction(2, p1, p2, p4);

          p5 = new Point("random");
          tertiaryFunction = new CurveFunction(2, p1, p2, p5);
        }
        while (currentFunction.isUndefined());
      }
      else {
        // When both enabled points match, each curve is built from that point and one random
        // point.
        currentFunction = new CurveFunction(2, firstSelected(), new Point("random"));

        secondaryFunction = new CurveFunction(2, firstSelected(), new Point("random"));
        tertiaryFunction = new CurveFunction(2, firstSelected(), new Point("random"));
      }
    }
    else if (count == 3) {
      // With exactly three enabled, the curve uses them in list order: first, second and last. No
      // distinctness check is made.
      currentFunction = new CurveFunction(2, firstSelected(), secondSelected(), lastSelected());
    }
    else { // 4+ points selected
      // Check whether three distinct selected points exist
      boolean hasPoints;

      // For four or more enabled points, this checks whether three points exist that differ
      // pairwise by sameAs. The result decides between three random selected points, two plus a
      // random point, or one plus two random points.
      if ((p1 = firstSelected()) != null) {
        p2 = null;
        p3 = null;

        for (int i = 0; i < points.size(); i++) {
          if (!p1.sameAs((Point) points.elementAt(i)) && ((Point) points.elementAt(i)).enabled) {
            p2 = (Point) points.elementAt(i);
            break;
          }
        }

        if (p1 != null && p2 != null) {
          for (int i = 0; i < points.size(); i++) {
            if (!p1.sameAs((Point) points.elementAt(i)) && !p2.sameAs((Point) points.elementAt(i))
                && ((Point) points.elementAt(i)).enabled) {
              p3 = (Point) points.elementAt(i);
              break;
            }
          }
          hasPoints = p3 != null;
        }
        else {
          hasPoints = false;
        }
      }
      else {
        hasPoints = false;
      }

      if (hasPoints) {
        do {
          // All three come from the selected points. In this branch a clash of p5 with p6 redraws
          // p6, and other clashes redraw p4.
          p4 = randomSelected();
          p5 = randomSelected();
          p6 = randomSelected();

          // Pick again until the three points are distinct
          while (p4.sameAs(p5) || p4.sameAs(p6) || p5.sameAs(p6)) {
            if (p4.sameAs(p5) || p4.sameAs(p6)) {
              p4 = randomSelected();
            }
            if (p5.sameAs(p6)) {
              p6 = randomSelected();
            }
          }

          currentFunction = new CurveFunction(2, p4, p5, p6);
          secondaryFunction = null;
          tertiaryFunction = null;
        }
        while (currentFunction.isUndefined());
      }
      else if (hasPointPair()) {
        // Only two distinct selected points exist, so the third point is random and the
        // alternatives replace it with fresh random points.
        do {
          p4 = randomSelected();
          p5 = randomSelected();
          p6 = new Point("random");

          // Pick again until the three points are distinct
          while (p4.sameAs(p5) || p4.sameAs(p6) || p5.sameAs(p6)) {
            if (p4.sameAs(p5) || p4.sameAs(p6)) {
              p4 = randomSelected();
            }
            if (p5.sameAs(p6)) {
              p5 = randomSelected();
            }
          }

          currentFunction = new CurveFunction(2, p4, p5, p6);
          p6 = new Point("random");
          secondaryFunction = new CurveFunction(2, p4, p5, p6);

          p6 = new Point("random");
          tertiaryFunction = new CurveFunction(2, p4, p5, p6);
        }
        while (currentFunction.isUndefined());
      }
      else {
        do {
          // All enabled points match, so the curves are built from the first one and random
          // points.
          p4 = firstSelected();
          p5 = new Point("random");
          p6 = new Point("random");

          // Pick again until the three points are distinct
          while (p4.sameAs(p5) || p4.sameAs(p6) || p5.sameAs(p6)) {
            if (p4.sameAs(p5) || p4.sameAs(p6)) {
              p5 = new Point("random");
            }
            if (p5.sameAs(p6)) {
              p6 = new Point("random");
            }
          }

          currentFunction = new CurveFunction(2, p4, p5, p6);
          p6 = new Point("random");
          secondaryFunction = new CurveFunction(2, p4, p5, p6);

          p6 = new Point("random");
          tertiaryFunction = new CurveFunction(2, p4, p5, p6);
        }
        while (currentFunction.isUndefined());
      }
    }

    movingPoint = false;
    showingFunction = true;
  }

  final ProxyWidget getRenderer() {
    return rootView;
  }

  //
  // Loads a stored drawing
  //
  public final void loadDrawing(EntryStore entryStore, int index) {
    // Entries are indexed by slot. A null slot leaves the drawing unchanged and only relayouts.
    RecordItem item = (RecordItem) entryStore.entries[index];
    Snapshot snapshot;

    if (item != null) {
      snapshot = new Snapshot(item.snapshot);

      showingFunction = false;
      movingPoint = false;
      // Both vectors, the selection and the count are cleared together so the invariants between
      // them hold before the points are added again.
      sortedPoints.removeAllElements();
      points.removeAllElements();
      selectedPointIndex = 0;
      selectedPoint = null;
      pointCount = 0;

      int k = item.snapshot.points.length;
      for (int i = 0; i < k; i++) {
        // Points are added again through addPoint, so they are re-sorted, capped at 21, and the
        // last one becomes the selected point.
        addPoint(item.snapshot.points[i].xCoord, item.snapshot.points[i].yCoord);
      }

      // Restore the function and view
      modeIndex = snapshot.mode;
      if (modeIndex == 1) {
        createLinear();
      }
      else if (modeIndex == 2) {
        createQuadratic();
      }

      // Restore offset

      int plotMidX = plotWidth / 2;
      int plotMidY = plotAreaHeight / 2 + baseY;
      // Inverse of buildDrawing: the stored centre coordinates are placed back at the plot centre
      // using the current scale.
      originX = (int) ((plotMidX / xScale - snapshot.centerX) * xScale);
      originY = (int) ((plotMidY / yScale - snapshot.centerY) * yScale);

      // Opening an unread entry clears its flag and saves that slot at once, so the flag stays
      // cleared.
      if (item.unread) {
        item.unread = false;
        entryStore.saveEntry(index);
      }
    }

    relayout();
  }

  //
  // Saves the current drawing at the given slot
  //
  public final void saveDrawing(RecordList entryStore, int index) {
    RecordItem item;

    try {
      // An existing drawing in the slot is removed first, so saving overwrites it.
      if (entryStore.entries[index] != null) {
        entryStore.removeEntry(index);
      }
      item = new RecordItem(buildDrawing());
      item.unread = false;
      item.slot = index;
      entryStore.addEntry(item);
    }
    catch (Exception e) {}
  }

  //
  // Deletes the first stored drawing at or after the given slot
  //
  private static void deleteDrawing(EntryStore entryStore, int index) {
    // Skips forward over empty slots. With slot 2 empty and slot 3 filled, index 2 deletes slot 3.
    while (entryStore.entries[index] == null) {
      index++;
    }
    RecordItem item = (RecordItem) entryStore.entries[index];

    try {
      if (item != null) {
        entryStore.removeEntry(index);
      }
    }
    catch (Exception e) {}
  }

  //
  // Builds a short text summary of a drawing (first four points)
  //
  private static String describeDrawing(String data) {
    Snapshot state = new Snapshot(data);

    StringBuffer info;
    int points;

    // A snapshot without a points array counts as empty.
    points = (state.points == null ? 0 : state.points.length);
    if (points == 0) {
      return "Empty drawing";
    }
    else {
      info = new StringBuffer();
      // Shows at most four points, as "(1,2)(3,4)". Four or more points get a trailing "..."
      // appended.
      for (int j = 0; j < points && j < 4; j++) {
        info.append("(").append(state.points[j].xCoord).append(",").append(state.points[j].yCoord).append(")");
      }
      if (points >= 4) {
        info.append("...");
      }
    }

    return info.toString();
  }

  public final Snapshot buildDrawing() {
    // Points are stored in sorted order. The title comes from TextItem.fullName and the mode from
    // modeIndex.
    Snapshot drawing = new Snapshot(sortedPoints);

    drawing.title = TextItem.fullName;
    drawing.mode = modeIndex;

    int plotMidX = plotWidth / 2;
    int plotMidY = plotAreaHeight / 2 + baseY;
    // The world coordinates at the plot centre are stored in centerX and centerY and truncated to
    // int. loadDrawing reverses this. Example: plotMidX 88, originX 44, xScale 22 stores 2, and
    // loading gives originX (88 / 22 - 2) * 22 = 44.
    drawing.centerX = (int) ((plotMidX - originX) / xScale);
    drawing.centerY = (int) ((plotMidY - originY) / yScale);

    return drawing;
  }

  //
  // Receives incoming events from subviews
  //
  public final void HandleEvent(int command, Object payload, Object sender, Object timestamp) {
    switch (command) {
    case 10011: {
      // Each alert shows for 2000 ms over this canvas.
      AlertDialog.showAlert("Error", "Sending Failed", 2000, AlertType.ERROR, this);
      break;
    }

    case 10010: {
      AlertDialog.showAlert("Message Sent", "Link Successfully Sent", 2000, AlertType.INFO, this);
      break;

    }

    case 10009: {
      AlertDialog.showAlert("Message Sent", "Drawing Successfully Sent", 2000, AlertType.INFO, this);
      break;
    }

    case 10005: {
      display.setCurrent(screen);
      break;
    }

    case 10004: {
      // Acts on the screen that is selected. Screens 5 and 8 are the two from which onAction asks
      // "Are You Sure?".
      switch (screen.getSelected()) {
      case 5: { // inbox entry
        // The inbox is opened and refreshed first, then the entry at inboxIndex is deleted and the
        // list rebuilt.
        inboxDirty = true;
        showInbox();

        deleteDrawing(inbox, inboxIndex);

        updateInboxMenu();
        screen.setCursor(0);

        // The inbox list is shown again if entries remain, otherwise the message menu. Either way,
        // item 4 is left selected afterwards.
        if (!inbox.isEmpty()) {
          screen.select(4);
          screen.show();
        }
        else {
          screen.select(3);
          screen.show();
        }

        screen.select(4);
        break;
      }
      case 8: {
        // The cursor moves up one row because the deleted row is gone. An archive left empty
        // returns to the archive menu instead.
        deleteDrawing(archive, archiveIndex);
        updateArchiveMenu();
        if (!archive.isEmpty()) {
          screen.setCursor(screen.getCursor() - 1);
        }
        else {
          screen.setCursor(0);
          screen.select(6);
          screen.show();
        }
        screen.select(8);
        break;
      }
      }
      display.setCurrent(screen);
      break;
    }

    case 10006: {
      // Clears the unread count before opening the inbox.
      AlertDialog.unreadCount = 0;
      inboxDirty = true;

      showInbox();
      break;
    }

    case 10007: {
      AlertDialog.unreadCount = 0;
      display.setCurrent(this);
      break;
    }

    // Drawing message received
    case 10008: {
      // The payload is the serialized drawing, the sender a number string and the timestamp a
      // Date.
      String data = (String) payload;
      String senderNumber = (String) sender;
      Date time = (Date) timestamp;
      int index;

      Snapshot drawing = new Snapshot(data);
      String drawingTitle = null;

      // The title becomes the sender number alone, or the sent title followed by the number in
      // parentheses.
      if (drawing.title.equals("")) {
        drawing.title = new StringBuffer().append("").append(senderNumber).toString();
      }
      else {
        drawing.title = new StringBuffer().append(drawing.title).append(" (").append(senderNumber).append(")").toString();
      }
      drawingTitle = drawing.title;
      // The receive time is copied into a new Date rather than shared with the caller.
      drawing.createdAt = new Date(time.getTime());

      // findFreeSlot returns -1 when the inbox has no free slot. That value selects the "inbox
      // full" alert below.
      index = inbox.findFreeSlot(0);

      if (index != -1) {
        RecordItem item;
        // Delete previous contents
        if (inbox.entries[index] != null) {
          // A leftover entry in the chosen slot is removed before the new one is added.
          inbox.removeEntry(index);
        }

        item = new RecordItem(drawing);
        item.slot = index;
        inbox.addEntry(item);
        inboxDirty = true;
      }

      // When the splash screen is still showing, it is finished first. If the setup database has
      // no first entry, the method returns without any alert.
      if (MathGraph.splashScreen != null && MathGraph.splashScreen.isShown()) {

        boolean initSetup = MathGraph.setupDatabase.entries[0] == null;

        MathGraph.instance.splashFinished();

        if (initSetup) {
          return;
        }
      }

      // Show the user that there are incoming drawings
      if (index >= 0) {
        AlertDialog prompt = new AlertDialog((short) 2, this);
        StringBuffer message = new StringBuffer();
        // The message names the sender for a first unread drawing. Otherwise it counts the unread
        // drawings plus this one.
        if (AlertDialog.unreadCount < 1) {
          message.append("A new drawing was recived from ").append(drawingTitle).append(" and added to the inbox.");
        }
        else {
          message.append("There are ").append(AlertDialog.unreadCount + 1).append(" new drawings in your inbox.");
        }

        prompt.show("New Drawing Recieved", message.toString());
      }
      // Inbox is full
      else {
        AlertDialog.showAlert("SMS Inbox Full!", new StringBuffer().append("A new drawing sent by ").append(drawingTitle).append(
            " was discarded - Delete items from the inbox!").toString(), -2, AlertType.ERROR, this);
      }

      break;
    }
    }
  }

  //
  // Rebuilds the inbox list
  //
  public final void updateInboxMenu() {
    int positions;

    // Does nothing until the menu screen and its inbox item exist. The rows are rebuilt on the
    // next call.
    if (screen != null && screen.getItem(4) != null) {
      // The number of rows is limited to the inbox capacity.
      positions = inbox.entryCount;
      if (inbox.entryCount > inbox.capacity) {
        positions = inbox.capacity;
      }

      // The inbox row of the message menu also reports whether the store is empty or full.
      if (inbox.isEmpty()) {
        messageMenu[1] = "Inbox (empty)";
      }
      else if (inbox.isFull()) {
        messageMenu[1] = "Inbox (full)";
      }
      else {
        messageMenu[1] = "Inbox";
      }

      screen.getItem(4).lines = new String[positions + 1];
      // cells[0] holds each entry's title and cells[1] its date and time. Row 0 has neither.
      screen.getItem(4).cells = new String[2][positions + 1];
      screen.getItem(4).lines[0] = "return";
      screen.getItem(4).cells[0][0] = null;
      screen.getItem(4).cells[1][0] = null;

      // Newest entries first
      for (int i = 1; i <= inbox.capacity && positions > 0; i++) {
        int p = inbox.entryCount - i;
        if (inbox.entries[p] != null) {
          Snapshot snapshot = ((RecordItem) inbox.entries[p]).snapshot;
          Calendar created = Calendar.getInstance();
          created.setTime(snapshot.createdAt);

          screen.getItem(4).lines[i] = new StringBuffer().append("").append(i).append(") ").append(
              describeDrawing(((RecordItem) inbox.entries[p]).snapshot.serialize())).toString();
          screen.getItem(4).cells[0][i] = new StringBuffer().append("    ").append(((RecordItem) inbox.entries[p]).snapshot.title).toString();

          StringBuffer dateInfoOptimized = new StringBuffer();
          // Format date
          switch (TextItem.dateFormat) {
          // Date format 1 gives month.day.year, format 2 gives year.month.day, and any other value
          // day.month.year. Calendar months start at 0, hence the + 1.
          case 1: {
            dateInfoOptimized.append(created.get(Calendar.MONTH) + 1).append(".").append(created.get(Calendar.DAY_OF_MONTH)).append(".")
                .append(created.get(Calendar.YEAR));
            break;
          }
          case 2: {
            dateInfoOptimized.append(created.get(Calendar.YEAR)).append(".").append(created.get(Calendar.MONTH) + 1).append(".").append(
                created.get(Calendar.DAY_OF_MONTH));
            break;
          }
          default: {
            dateInfoOptimized.append(created.get(Calendar.DAY_OF_MONTH)).append(".").append(created.get(Calendar.MONTH) + 1).append(".")
                .append(created.get(Calendar.YEAR));
            break;
          }
          }

          // Format hours
          StringBuffer hoursInfoOptimized = new StringBuffer();
          String orderText = new StringBuffer().append("").append(created.get(Calendar.MINUTE)).toString();

          int hours = created.get(Calendar.HOUR_OF_DAY);
          // In 12-hour format, 13:05 shows as 1:05 and hour 0 shows as 12.
          if (TextItem.timeFormat == 1 && (hours = hours % 12) == 0) {
            hours = 12;
          }

          // Single-digit minutes get a leading zero, so 7 shows as 07.
          if (orderText.length() == 1) {
            orderText = new StringBuffer().append("0").append(orderText).toString();
          }

          hoursInfoOptimized.append(hours).append(":").append(orderText);

          screen.getItem(4).cells[1][i] = new StringBuffer().append("    ").append(dateInfoOptimized.toString()).append(" ").append(
              hoursInfoOptimized.toString()).toString();
          positions--;
        }
      }

      // Menu label colors: unread entries in blue
      final int[] itemColors = new int[inbox.entryCount + 1];
      // Row 0 ("return") is grey. Unread entries are blue and read ones black.
      itemColors[0] = 0xFF888888;
      // Colours are written mirrored, at j - i, to match the newest-first rows. With three
      // entries, entries[2] colours row 1 and entries[0] colours row 3.
      for (int i = 1, j = screen.getItem(4).lines.length; i < j; i++) {
        if (((RecordItem) inbox.entries[i - 1]).unread) {
          itemColors[j - i] = 0xFF0000FF;
        }
        else {
          itemColors[j - i] = 0xFF000000;
        }
      }

      screen.getItem(4).rowColors = itemColors;
      inboxDirty = false;
    }
  }

  //
  // Rebuilds the archive lists
  //
  private void updateArchiveMenu() {
    int positions;

    // The number of rows is limited to the archive capacity.
    positions = archive.entryCount;
    if (archive.entryCount > archive.capacity) {
      positions = archive.capacity;
    }

    if (archive.isEmpty()) {
      archiveMenu[1] = "Load (archive empty)";
    }
    else if (archive.isFull()) {
      archiveMenu[1] = "Load (archive full)";
    }
    else {
      archiveMenu[1] = "Load";
    }

    screen.getItem(7).lines = new String[positions + 1];
    screen.getItem(7).lines[0] = "return";
    for (int p, i = 0; i < archive.capacity && positions > 0; i++) {
      if (archive.entries[i] != null) {
        // Rows are reversed: with three entries, entries[0] fills the last row. The load and
        // delete pages therefore turn a row back into a slot as entryCount minus the row.
        p = screen.getItem(7).lines.length - i - 1;
        screen.getItem(7).lines[p] = describeDrawing(((RecordItem) archive.entries[i]).snapshot.serialize());
        positions--;
      }
    }
    // The load and delete pages share one row array.
    screen.getItem(8).lines = screen.getItem(7).lines;
  }

  //
  // Shows the inbox screen, brings it to foreground
  //
  private void showInbox() {
    // The layout is restored before the inbox is shown.
    layoutPlot(17 + 1 * lineHeight + 1);

    // Show screen if canvas active
    if (screen != null) {
      if (inboxDirty) {
        updateInboxMenu();
      }
      screen.select(4);
      screen.show();
      return;
    }
    // Queue the inbox until the canvas is shown
    pendingScreen = 4;
    display.setCurrent(this);
  }

  //
  // Handles key presses on the menu screens
  //
  public final void onAction(int keyCode) {
    int selection;

    // FIRE acts on the selected row of the current screen. Other keys act as shortcuts between
    // screens.
    switch (getGameAction(keyCode)) {

    case FIRE: {
      selection = screen.getCursor();
      switch (screen.getSelected()) {
      // Points menu
      case 0: {
        // Row 0 of the points menu goes back to the point list.
        if (selection == 0) {
          showPointList();
          return;
        }
        else if (selection == 1) // Go to point
        {
          // Go To Point returns to the canvas with the selection's sorted index refreshed.
          showingFunction = false;
          selectedPointIndex = sortedPoints.indexOf(selectedPoint);
          break;
        }
        else if (selection == 2 && selectedPoint != null) // Enable/Disable
        {
          showingFunction = false;
          selectedPoint.enabled = !selectedPoint.enabled;
          selectedPointIndex = sortedPoints.indexOf(selectedPoint);
          needsRefresh = true;
          break;
        }
        else if (selection == 3 && selectedPoint != null) // Delete
        {
          showingFunction = false;
          movingPoint = false;
          // The point is removed from both vectors. Then the first point in insertion order, if
          // any, becomes the selected point.
          points.removeElement(selectedPoint);
          sortedPoints.removeElement(selectedPoint);

          if (!points.isEmpty()) {
            selectedPoint = (Point) points.elementAt(0);
            selectedPointIndex = sortedPoints.indexOf(selectedPoint);
          }
          else {
            selectedPointIndex = 0;
            selectedPoint = null;
          }

          // pointCount is kept in step with the vectors by hand, and the canvas is shown at once.
          pointCount--;
          screen.showScreen(this);
          needsRefresh = true;
          return;
        }
        else if (selection == 4 && selectedPoint != null) // Duplicate
        {
          showingFunction = false;
          // The copy becomes the selected point and starts in move mode, so the arrows can place
          // it away from the original.
          addPoint(selectedPoint.xCoord, selectedPoint.yCoord);
          movingPoint = true;
          break;
        }
        // Rows that need a selected point do nothing when there is none.
        return;
      }

      // Point list
      case 1: {
        // The empty list's (0,0) row returns to the canvas, as "return" does.
        if (selection == 0 || points.isEmpty()) {
          break;
        }
        // Row n stands for points.elementAt(n - 1). Choosing it selects that point and opens the
        // points menu for it.
        selectedPoint = (Point) points.elementAt(selection - 1);
        selectedPointIndex = sortedPoints.indexOf(selectedPoint);
        screen.select(0);
        return;
      }

      // Main menu
      case 2: {
        // Skip the hidden menu entries
        if (selection >= 5) {
          selection++;
        }
        // Cursor row 5 becomes 7 (Help), row 6 becomes 8 (About) and row 7 becomes 9 (Quit).
        if (selection >= 6) {
          selection++;
        }

        if (selection == 0) {
          break;
        }
        else if (selection == 1) {
          showPointList();
          return;
        }
        else if (selection == 2) {
          // The inbox label on the message menu is refreshed before that menu is shown.
          if (inboxDirty) {
            updateInboxMenu();
          }
          screen.select(3);
          return;
        }
        else if (selection == 3) {
          // The archive store is opened lazily and its lists are rebuilt only when archiveDirty is set.
          if (archiveDirty) {
            if (archive == null) {
              archive = new EntryStore("archive_db", MathGraph.MAX_ARCHIVE_RMS_SIZE);
            }
            updateArchiveMenu();
            archiveDirty = false;
          }

          screen.select(6);
          return;
        }
        else if (selection == 4) {
          // Setup, Help and About are forms obtained from MathGraph.instance and shown in place of
          // the menu.
          screen.showScreen(MathGraph.instance.get_formSetup());
          return;
        }
        else if (selection == 7) // Help
        {
          screen.showScreen(MathGraph.instance.get_Help_Form());
          return;
        }
        else if (selection == 8) // About
        {
          screen.showScreen(MathGraph.instance.get_About_Form());
          return;
        }
        else if (selection == 9) // Quit
        {
          MathGraph.instance.exitApp();
          return;
        }
        return;
      }

      // Messages menu
      case 3: {
        if (selection == 0) {
          screen.select(2);
          return;
        }
        else if (selection == 1) {
          // With an empty inbox, the row does nothing.
          if (!inbox.isEmpty()) {
            showInbox();
            return;
          }
        }
        else if (selection == 2) {
          screen.showScreen(MathGraph.instance.getSendDrawingForm());
          return;
        }
        else if (selection == 3) {
          screen.showScreen(MathGraph.instance.getSendFit2GoForm());
          return;
        }
        return;
      }

      // Inbox item
      case 5: {
        if (selection == 0) {
          screen.select(4);
          return;
        }
        else if (selection == 1) {
          inboxDirty = true;
          // Loads the slot chosen on the inbox page, then returns to the canvas.
          loadDrawing(inbox, inboxIndex);
          break;
        }
        else if (selection == 2) {
          // The confirmation dialog's answer reaches HandleEvent, which performs the delete.
          new AlertDialog((short) 3, this).show("Confirmation", "Are You Sure?");
          return;
        }
        return;
      }

      // Inbox page
      case 4: {
        if (selection == 0) {
          screen.select(3);
          return;
        }
        // The list is shown newest first
        inboxDirty = true;
        // Rows are shown newest first, so row 1 of three entries loads slot 2.
        loadDrawing(inbox, inbox.entryCount - selection);
        break;
      }

      // Archive menu
      case 6: {
        if (selection == 0) {
          screen.select(2);
          return;
        }
        else if (selection == 1) {
          if (!archive.isEmpty()) {
            screen.select(7);
            return;
          }
        }
        else if (selection == 2) {
          // The first free archive slot is used. When none is free, an error alert shows for 4
          // seconds and nothing is saved.
          if ((selection = archive.findFreeSlot(0)) == -1) {
            AlertDialog.showAlert("Error Saving", "No more saving space - please delete some drawings", 4000,
                AlertType.ERROR, this);
            return;
          }
          // The load and delete lists are rebuilt at once so they show the new drawing.
          saveDrawing(archive, selection);
          updateArchiveMenu();
          break;
        }
        else if (selection == 3) {
          if (!archive.isEmpty()) {
            screen.select(8);
            return;
          }
        }
        return;
      }

      // Archive load page
      case 7: {
        if (selection == 0) {
          screen.select(6);
          return;
        }
        // Converts the row back to a slot. With three entries, row 3 loads slot 0.
        loadDrawing(archive, archive.entryCount - selection);
        break;
      }

      // Archive delete page
      case 8: {
        if (selection == 0) {
          screen.select(6);
          return;
        }
        // Only records the slot. The delete happens in HandleEvent after confirmation.
        archiveIndex = (short) (archive.entryCount - selection);
        new AlertDialog((short) 3, this).show("Confirmation", "Are You Sure?");
        return;
      }

      default: {
        return;
      }
      }
      // Back to the canvas
      screen.showScreen(this);
      // Every branch that reaches this point returns to the canvas.
      break;
    }

    default: {
      // Outside FIRE, each group of screens maps KEY_POUND, KEY_STAR and two mapped codes to fixed
      // destinations.
      int key = mapKeyCode(keyCode);
      switch (screen.getSelected()) {
      case 0:
      case 1: {
        switch (key) {
        case -9999:
        // From the points menu or the point list, KEY_POUND returns to the canvas and KEY_STAR
        // opens the main menu.
        case KEY_POUND: {
          screen.showScreen(this);
          break;
        }
        case -9998:
        case KEY_STAR: {
          screen.select(2);
          screen.show();
          break;
        }
        }
        break;
      }

      case 2: {
        switch (key) {
        case -9999:
        // From the main menu, KEY_POUND opens the point list and KEY_STAR returns to the canvas.
        case KEY_POUND: {
          showPointList();
          break;
        }
        case -9998:
        case KEY_STAR: {
          screen.showScreen(this);
          break;
        }
        }
        break;
      }

      case 3:
      case 5:
      case 6:
      case 7:
      case 8: {
        switch (key) {
        case -9999:
        // From the remaining menus, KEY_POUND opens the points menu and KEY_STAR the main menu.
        case KEY_POUND: {
          screen.select(0);
          screen.show();
          break;
        }
        case -9998:
        case KEY_STAR: {
          screen.select(2);
          screen.show();
          break;
        }
        }
        break;
      }

      case 4: {
        switch (key) {
        case -9999:
        case KEY_POUND: {
          // On the inbox page, KEY_POUND opens the entry menu for the row under the cursor. Row 0
          // ("return") is ignored, and the row is inverted to a slot as elsewhere.
          if (screen.getCursor() > 0) {
            // The list is shown newest first, so invert the index
            inboxIndex = (short) (inbox.entryCount - screen.getCursor());
            screen.select(5);
            screen.show();
          }
          break;
        }
        case -9998:
        case KEY_STAR: {
          screen.select(2);
          screen.show();
          break;
        }
        }
        break;
      }
      }
      break;
    }
    }
  }

  //
  // Shows the point list
  //
  private void showPointList() {
    // The rows are rebuilt only when a point changed since the last build.
    if (needsRefresh) {
      updatePointMenu();
    }

    screen.select(1);

    // Show screen if it's not already showing
    if (!screen.isShown()) {
      screen.show();
    }

    // Go to the selected point
    if (pointCount > 0) {
      // The cursor is put on the selected point's row, which is its position in the points vector
      // plus one for the "return" row.
      screen.setCursor(points.indexOf(selectedPoint) + 1);
    }
  }

}
