/*
 * Flattens a path of moves, lines, quadratic and cubic curves and closes through a matrix into
 * polylines held in segments, then turns those polylines into edges. closeLoops links each
 * polyline, closed back to its start, into fillEdges. buildOutline may first cut the polylines
 * into dash pieces; strokeSegment then covers each piece with one quad per segment plus join
 * points, pen outlines and caps in fillPaths, and those pieces become edges in strokeEdges. Every
 * edge comes from a pool that addEdge grows and reset shrinks and empties. initialize must run
 * before anything else, and flattenPath before closeLoops or buildOutline; the outline polygon is
 * shared scratch that flattening, the pen outline and strokeSegment all write into.
 */
package unnamed;

//
// Converts stroked paths to filled polygon edge lists with support
// for cap styles, join styles and dashed strokes.
//
final class PathStroker {
    /**
     * Edges are handed out in index order; edgeCount counts the ones in use and edgeCapacity is
     * the array length, which starts at 512 and grows in steps of 128.
     */
    private Edge[] edgePool;      // Pooled Edge objects
    private int edgeCapacity;
    private int edgeCount;

    // Pen radius along x and y, 16.16 fixed point
    Point2 penRadius;

    // Cap style (2 round, 3 square, otherwise flat)
    int capStyle;

    // Join style (1 miter, 2 round, otherwise bevel)
    int joinStyle;

    // Miter limit, 16.16 fixed point
    int miterLimit;

    // Smallest dot product of two adjacent unit directions that still
    // gets a miter join
    private int miterExtra;

    // Dash array (null if no dash, otherwise consisting of array of lengths)
    int[] dashPattern;

    // Dash phase
    int dashOffset;

    // Edges of the path outlines
    Edge fillEdges;
    // Edges of the stroke outlines
    Edge strokeEdges;
    
    // Receives flattened points
    private Polygon outline;
    // Points of the current dash piece
    private Polygon polyline;
    // Outline of the round pen around the origin
    private Polygon forwardPoly;
    // Pen outline reversed and moved to a point
    private Polygon reversePoly;
    // Flattened subpaths of the stroked path
    private PairBuffer segments;
    // Pieces of the stroke outline
    private PairBuffer fillPaths;
    // Dash pieces
    private PairBuffer strokePaths;

    // Subpaths being stroked
    private PairBuffer sourcePaths;

    // Scratch point and control points
    private Point2 tmpPoint;
    /**
     * pointA, pointB, pointC and pointD hold the transformed start, control and end points of the
     * curve being flattened; pointC is used only by cubics, and buildOutline reuses pointA for pen
     * outline points.
     */
    private Point2 pointA;
    private Point2 pointB;
    private Point2 pointC;
    private Point2 pointD;
    // Corners of a segment's quad
    private int[] quadXs;
    /**
     * Five slots: the four corners in order and then the first corner again, so each quad piece
     * ends where it starts.
     */
    private int[] quadYs;
    // Join points
    private int[] nodeXs;
    /**
     * The two points that a miter or bevel join inserts into the newest quad, in the order they
     * are inserted.
     */
    private int[] nodeYs;

    /**
     * Leaves every field unset; initialize must be called before any other method.
     */
    public PathStroker() {
    }
    
    /**
     * Allocates the scratch polygons, buffers, points and corner arrays, and fills a pool of 512
     * edges so that addEdge can reuse objects rather than create them.
     */
    public final void initialize() {
        outline = new Polygon(128);
        polyline = new Polygon(16);
        segments = new PairBuffer();
        fillPaths = new PairBuffer();
        strokePaths = new PairBuffer();
        sourcePaths = null;
        penRadius = new Point2();
        tmpPoint = new Point2(0, 0);
        pointA = new Point2(0, 0);
        pointB = new Point2(0, 0);
        pointC = new Point2(0, 0);
        pointD = new Point2(0, 0);
        quadXs = new int[5];
        quadYs = new int[5];
        nodeXs = new int[2];
        nodeYs = new int[2];
        edgePool = new Edge[edgeCapacity = 512];
        for (int i = 0; i < edgeCapacity; i++) {
            edgePool[i] = new Edge();
        }
        edgeCount = 0;
    }

    /**
     * Reads commands and points in step through path.cmds, path.xs and path.ys, transforms every
     * point with the matrix and collects each subpath's points in outline. Command 1 moves, 2 adds
     * a line point, 3 and 4 flatten a quadratic or cubic whose start is the point before, and 5
     * closes. A subpath goes into segments when the next move, a close or the end of the path is
     * reached, as long as hasEnoughPoints accepts it.
     */
    public final void flattenPath(Path path, Matrix matrix) {
        tmpPoint.x = tmpPoint.y = 0;
        pointA.x = pointA.y = 0;
        pointB.x = pointB.y = 0;
        pointD.x = pointD.y = 0;
        // Clearing here means segments only ever holds the subpaths of this one path.
        segments.clear();
        int i = 0;
        int count = path.count;
        Polygon polygon = null;
        final Point2 p = tmpPoint;
        int ix;
        int iy;
        int shx;
        int shy;

        while (i < count) {
            switch (path.cmds[i]) {
                case 1: // move to
                    // Stores the subpath in progress before outline is emptied for the new one.
                    if (hasEnoughPoints(polygon)) {
                        segments.add(polygon.xs, polygon.ys, polygon.size);
                    }
                    polygon = outline;
                    polygon.size = 0;
                    // Transform the source point and add it
                    p.x = path.xs[i];
                    p.y = path.ys[i];
                    matrix.transform(p, pointA);
                    polygon.addPoint(pointA.x, pointA.y);
                    i++;
                    break;
                case 2: // line to
                    // A line or curve with no preceding move starts a subpath of its own.
                    if (polygon == null) {
                        polygon = outline;
                        polygon.size = 0;
                    }
                    // Transform the source point and add it
                    p.x = path.xs[i];
                    p.y = path.ys[i];
                    matrix.transform(p, pointA);
                    polygon.addPoint(pointA.x, pointA.y);
                    i++;
                    break;
                case 3: // quadratic curve
                    if (polygon == null) {
                        polygon = outline;
                        polygon.size = 0;
                    }
                    // The curve starts at the previous path point, so a curve command must not be
                    // the first one; its control and end points follow at i and i + 1.
                    p.x = path.xs[i - 1];
                    p.y = path.ys[i - 1];
                    matrix.transform(p, pointA);

                    p.x = path.xs[i];
                    p.y = path.ys[i];
                    matrix.transform(p, pointB);

                    p.x = path.xs[i + 1];
                    p.y = path.ys[i + 1];
                    matrix.transform(p, pointD);

                    // Shifting left by 8 gives 8 extra fraction bits during subdivision;
                    // subdivideQuad shifts or rounds them away again before adding points.
                    ix = pointA.x << 8;
                    iy = pointA.y << 8;
                    final int cx = pointB.x << 8;
                    final int cy = pointB.y << 8;
                    shx = pointD.x << 8;
                    shy = pointD.y << 8;

                    // Estimate the subdivision depth
                    int dx = (ix + shx - cx) << 2;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = (iy + shy - cy) << 2;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    if (dx < dy) {
                        dx = dy;
                    }
                    dx /= 16;
                    int log = 1;
                    while (dx > 0) {
                        dx >>= 2;
                        log++;
                    }
                    subdivideQuad(ix, iy, cx, cy, shx, shy, (log / 2) + 1);
                    // Skips the control and end points; the end point then serves as the start, at
                    // i - 1, of any curve that follows.
                    i += 2;
                    break;
                case 4: // cubic curve
                    if (polygon == null) {
                        polygon = outline;
                        polygon.size = 0;
                    }
                    p.x = path.xs[i - 1];
                    p.y = path.ys[i - 1];
                    matrix.transform(p, pointA);

                    p.x = path.xs[i];
                    p.y = path.ys[i];
                    matrix.transform(p, pointB);

                    p.x = path.xs[i + 1];
                    p.y = path.ys[i + 1];
                    matrix.transform(p, pointC);

                    p.x = path.xs[i + 2];
                    p.y = path.ys[i + 2];
                    matrix.transform(p, pointD);

                    ix = pointA.x << 8;
                    iy = pointA.y << 8;
                    shx = pointB.x << 8;
                    shy = pointB.y << 8;

                    final int p0x = pointC.x << 8;
                    final int p0y = pointC.y << 8;
                    final int p1x = pointD.x << 8;
                    final int p1y = pointD.y << 8;
                    // flattenCubic picks the depth itself, then subdivides into outline.
                    flattenCubic(ix, iy, shx, shy, p0x, p0y, p1x, p1y);
                    i += 3;
                    break;
                case 5: // close
                    // Setting polygon to null afterwards makes any later line or curve start a new
                    // subpath.
                    if (polygon != null) {
                        polygon.closeIfOpen();
                    }
                    if (hasEnoughPoints(polygon)) {
                        segments.add(polygon.xs, polygon.ys, polygon.size);
                    }
                    polygon = null;
                    i++;
                    break;
                // Unknown command codes consume one point and are otherwise ignored.
                default:
                    i++;
                    break;
            }
        }
        // Flushes the last subpath when the path ends without a close.
        if (hasEnoughPoints(polygon)) {
            segments.add(polygon.xs, polygon.ys, polygon.size);
        }
    }

    /**
     * Adds the edges of every flattened subpath to fillEdges, closing each one back to its
     * first point. A one-point subpath only yields a horizontal edge, which addEdge drops.
     */
    final void closeLoops() {
        final int loopCount = segments.count;
        for (int r = 0; r < loopCount; r++) {
            final int lengths = segments.lengths[r];
            int j;
            // j is the index of the subpath's first point and n is one past its last, so the loop
            // below links every consecutive pair.
            int n = (j = segments.starts[r]) + lengths;
            for (int m = j; m < n - 1; m++) {
                addEdge(segments.keys[m], segments.values[m], segments.keys[m + 1], segments.values[m + 1], false);
            }
            // Close the loop unless its last point already equals its first
            if (lengths > 1) {
                final int starts = segments.starts[r];
                if (segments.keys[starts + lengths - 1] != segments.keys[starts] || segments.values[starts + lengths - 1] != segments.values[starts]) {
                    addEdge(segments.keys[n - 1], segments.values[n - 1], segments.keys[j], segments.values[j], false);
                }
            } else {
                addEdge(segments.keys[n - 1], segments.values[n - 1], segments.keys[j], segments.values[j], false);
            }
        }
    }

    /**
     * Turns the subpaths into stroke outline edges in strokeEdges. It expects flattenPath to have
     * run and penRadius, capStyle, joinStyle, miterLimit and dashPattern to be set. It may
     * overwrite miterLimit and dashPattern.
     */
    final void buildOutline() {
        sourcePaths = segments;

        // In 16.16 this is 2 / limit² - 1, the dot product of the two unit directions at which the
        // miter length reaches the limit. For a limit of 2.0, 2 / 4 - 1 gives -0.5, so corners
        // whose directions have a dot product of at least -0.5 get a miter.
        if (miterLimit > 65536) {
            miterExtra = MathUtil.div(131072, MathUtil.mul(miterLimit, miterLimit)) - 65536;
        } else {
            // Limits of 1.0 or less are raised to 1.0 with miterExtra 0, so only corners turning
            // by 90 degrees or less get a miter.
            miterLimit = 65536;
            miterExtra = 0;
        }

        // Round caps or joins need the outline of the pen
        if (capStyle == 2 || joinStyle == 2) {
            // Adding 32768 before shifting rounds each radius to the nearest whole unit, and the
            // larger one is used. Example: a radius of 2.5 (163840) gives (163840 + 32768) >> 16 =
            // 3.
            int s = Math.max((penRadius.x + 32768) >> 16, (penRadius.y + 32768) >> 16);
            // The pen is built from Path.roundedRect over the square from -s to s around the
            // origin, without the matrix, so s is in whole units.
            final Path path = Path.roundedRect(-s, -s, s << 1, s << 1);

            // Flattens the pen path into outline the way flattenPath does, but without a matrix;
            // curve points get the 8 extra fraction bits that subdivideCubic removes again.
            pointA.x = pointA.y = 0;
            Polygon p = null;
            int i = 0;
            final int count = path.count;
            while (i < count) {
                switch (path.cmds[i]) {
                    case 1: // move to
                        p = outline;
                        p.size = 0;
                        pointA.x = path.xs[i];
                        pointA.y = path.ys[i];
                        p.addPoint(pointA.x, pointA.y);
                        i++;
                        break;
                    case 2: // line to
                        pointA.x = path.xs[i];
                        pointA.y = path.ys[i];
                        p.addPoint(pointA.x, pointA.y);
                        i++;
                        break;
                    case 4: // cubic curve
                        flattenCubic(path.xs[i - 1] << 8, path.ys[i - 1] << 8, path.xs[i] << 8, path.ys[i] << 8,
                                path.xs[i + 1] << 8, path.ys[i + 1] << 8, path.xs[i + 2] << 8, path.ys[i + 2] << 8);
                        i += 3;
                        break;
                    case 5: // close
                        p.closeIfOpen();
                        i++;
                        break;
                    default:
                        i++;
                }
            }
            p.closeIfOpen();
            // forwardPoly keeps the pen outline around the origin; reversePoly is sized to match
            // and is filled by offsetBack each time a pen shape is placed.
            forwardPoly = new Polygon(outline.xs, outline.ys, outline.size, outline.size);
            reversePoly = new Polygon(outline.size);
        }

        // Pens thinner than one unit in both directions leave no outline
        if (!(penRadius.x < 65536) || !(penRadius.y < 65536)) {
            // Drop dash patterns with negative entries or no total length
            int patternLength = 0;
            if (dashPattern != null) {
                // Sums from the last entry back; any negative entry drops the whole pattern at
                // once.
                for (int i = dashPattern.length; i > 0; --i) {
                    if (dashPattern[i - 1] >= 0) {
                        patternLength += dashPattern[i - 1];
                    } else {
                        dashPattern = null;
                        break;
                    }
                }
                if (patternLength <= 0) {
                    dashPattern = null;
                }
            }

            // Is it a dashed curve ?
            if (dashPattern != null) {
                // Each subpath is cut on its own, and the pattern restarts at dashOffset for each
                // one.
                strokePaths.clear();
                final int sourceCount = sourcePaths.count;
                fillPaths.clear();
                for (int c = 0; c < sourceCount; c++) {
                    final int idx = c;
                    final int last = strokePaths.count;
                    // Holds a copy of this subpath's points, with one spare slot.
                    final Polygon srcPolygon = new Polygon(0);
                    final int srcSize = sourcePaths.lengths[idx];
                    srcPolygon.xs = new int[srcSize + 1];
                    srcPolygon.ys = new int[srcSize + 1];
                    System.arraycopy(sourcePaths.keys, sourcePaths.starts[idx], srcPolygon.xs, 0, srcSize);
                    System.arraycopy(sourcePaths.values, sourcePaths.starts[idx], srcPolygon.ys, 0, srcSize);
                    srcPolygon.size = srcSize;
                    // Divide length into dash/hole lengths
                    int dashIndex = 0;
                    final int dashLength = dashPattern.length;
                    // Skip the pattern up to the dash phase
                    int toggleStroke = 1;
                    patternLength = 0;
                    // Skips whole entries that end at or before the offset. Example: pattern {4,
                    // 2} and offset 5 passes the dash of 4, stops in the gap of 2 with
                    // patternLength 4, and leaves dashPos = 2 + 4 - 5 = 1 of that gap.
                    while (patternLength != dashOffset) {
                        if (patternLength + dashPattern[dashIndex] > dashOffset) {
                            break;
                        }
                        patternLength += dashPattern[dashIndex];
                        if (++dashIndex == dashLength) {
                            dashIndex = 0;
                        }
                        toggleStroke = 1 - toggleStroke;
                    }
                    int dashPos = dashPattern[dashIndex] + patternLength - dashOffset;
                    if (srcPolygon.size > 1) {

                        int sx = srcPolygon.xs[0];
                        int sy = srcPolygon.ys[0];
                        int i = 1;
                        // Each pass builds one piece, dash or gap, starting at (sx, sy), the point
                        // where the previous piece ended.
                        while (i < srcPolygon.size) {
                            polyline.reset();
                            polyline.addPoint(sx, sy);
                            // Takes whole source segments while they fit in dashPos, then cuts the
                            // segment that does not.
                            while (dashPos > 0 && i < srcPolygon.size) {
                                int cx = srcPolygon.xs[i];
                                int cy = srcPolygon.ys[i];
                                int dx = cx - sx;
                                dx <<= 16;
                                int dy = cy - sy;
                                dy <<= 16;
                                int dist = MathUtil.len(dx, dy);
                                // A repeated point would give length 0; 2 keeps the division below
                                // from dividing by zero, and the segment is taken whole unless
                                // dashPos is below 2.
                                if (dist == 0) {
                                    dist = 2;
                                }

                                // Still inside the dash
                                if (dist <= dashPos) {
                                    sx = cx;
                                    sy = cy;
                                    polyline.addPoint(sx, sy);
                                    dashPos = dashPos - dist;
                                    i++;
                                } else {
                                    // The dash ends inside this line: stop at the
                                    // matching fraction of it, multiplied before dividing so
                                    // a short dash on a long line still moves the start.
                                    // Example: dashPos 4.0 against a line of 10.0 gives the
                                    // fraction 0.4, so the dash stops 40% along. The rest of that
                                    // line starts the next piece.
                                    int tx = MathUtil.toInt((int) ((long) dx * dashPos / dist));
                                    sx += tx;
                                    int ty = MathUtil.toInt((int) ((long) dy * dashPos / dist));
                                    sy += ty;
                                    polyline.addPoint(sx, sy);
                                    dashPos = 0;
                                }
                            }

                            // Give a zero-length dash a short direction so its caps show
                            if (capStyle != 1 && polyline.size == 1) {
                                int dx;
                                int dy;
                                // At the end of the source the neighbor is the last point, or the
                                // one before it when the dash already sits on the last point.
                                if (i == srcPolygon.size) {
                                    dx = srcPolygon.xs[i - 1];
                                    dy = srcPolygon.ys[i - 1];
                                    if (sx == dx && sy == dy && i > 1) {
                                        dx = srcPolygon.xs[i - 2];
                                        dy = srcPolygon.ys[i - 2];
                                    }
                                } else {
                                    dx = srcPolygon.xs[i];
                                    dy = srcPolygon.ys[i];
                                }
                                // A neighbor equal to (sx, sy) gives no direction, and then the
                                // dash stays a single point.
                                if (dx != sx || dy != sy) {
                                    int mx = MathUtil.abs(dx - sx);
                                    int my = MathUtil.abs(dy - sy);
                                    if (mx < my) {
                                        mx = my;
                                    }
                                    // Dividing by the larger axis distance makes the step the same
                                    // small size along the longer axis however far away the
                                    // neighbor lies.
                                    int mdx = MathUtil.div((dx - sx) << 13, mx);
                                    mdx = sx + MathUtil.toInt(mdx);
                                    int mdy = MathUtil.div((dy - sy) << 13, mx);
                                    mdy = sy + MathUtil.toInt(mdy);
                                    polyline.addPoint(mdx, mdy);
                                }
                            }
                            // Gap pieces are built the same way but only dash pieces are kept.
                            if (toggleStroke != 0) {
                                strokePaths.add(polyline.xs, polyline.ys, polyline.size);
                            }
                            if (++dashIndex == dashLength) {
                                dashIndex = 0;
                            }
                            // The next piece gets the full length of the next entry.
                            dashPos = dashPattern[dashIndex];
                            toggleStroke = 1 - toggleStroke;
                        }
                    } else if (toggleStroke != 0) {
                        strokePaths.add(srcPolygon.xs, srcPolygon.ys, srcPolygon.size);
                    }

                    // Merging only applies when this subpath produced at least two pieces.
                    if (strokePaths.count - last <= 1) {
                        continue;
                    }

                    int il = strokePaths.starts[last];
                    // strokePaths.size - 1 is the last point of the newest piece. The pieces are
                    // joined only when it equals the first point of this subpath's first piece, as
                    // on a closed subpath whose dash runs across the closing point.
                    if (strokePaths.keys[il] != strokePaths.keys[strokePaths.size - 1] || strokePaths.values[il] != strokePaths.values[strokePaths.size - 1]) {
                        continue;
                    }

                    // The last dash ends where the first one starts: append the
                    // first dash to the last one and drop the first
                    il = 1 + strokePaths.starts[last];
                    // Appends the first piece's points after its first, shared point onto the last
                    // piece and grows that piece's length to match.
                    for (int i = il; i < strokePaths.starts[last] + strokePaths.lengths[last]; i++) {
                        final PairBuffer b = strokePaths;
                        final int key = strokePaths.keys[i];
                        final int value = strokePaths.values[i];
                        b.ensureCapacity(1);
                        b.keys[b.size] = key;
                        b.values[b.size] = value;
                        b.size++;
                        b.lengths[b.count - 1]++;
                    }
                    final PairBuffer b = strokePaths;
                    int o;
                    int toMove;
                    if (last < 0 || last > b.count - 1) {
                        continue;
                    }
                    // Removes the first piece: later points move down by its length, later starts
                    // shrink by that length, and the starts and lengths of later pieces move down
                    // one slot.
                    toMove = b.starts[last];
                    o = b.lengths[last];
                    final int left = b.size - toMove - o;
                    if (left > 0) {
                        System.arraycopy(b.keys, toMove + o, b.keys, toMove, left);
                        System.arraycopy(b.values, toMove + o, b.values, toMove, left);
                    }
                    b.size -= o;
                    for (int l = last + 1; l < b.count; l++) {
                        b.starts[l] -= o;
                    }
                    toMove = b.count - last - 1;
                    if (toMove > 0) {
                        System.arraycopy(b.starts, last + 1, b.starts, last, toMove);
                        System.arraycopy(b.lengths, last + 1, b.lengths, last, toMove);
                    }
                    b.count--;
                }
                // From here on sourcePaths means the dash pieces, not the flattened subpaths.
                sourcePaths = strokePaths;
            }

            final int loopCount = sourcePaths.count;
            fillPaths.clear();

            // Each subpath or dash piece adds its quads, joins and caps to fillPaths.
            for (int l = 0; l < loopCount; l++) {
                strokeSegment(l);
            }

            // Each point-to-point step of every piece becomes a stroke edge; pieces are not closed
            // here, so a quad closes only by carrying its first corner again at the end.
            for (int n = 0; n < fillPaths.count; n++) {
                int o;
                int xPad = (o = fillPaths.starts[n]) + fillPaths.lengths[n];
                while (o < xPad - 1) {
                    addEdge(fillPaths.keys[o], fillPaths.values[o], fillPaths.keys[o + 1], fillPaths.values[o + 1], true);
                    o++;
                }
            }
        }
    }

    /**
     * Two points are needed; a closed polygon needs three.
     */
    private static boolean hasEnoughPoints(Polygon polygon) {
        return polygon != null && polygon.size >= 2 && (!polygon.isClosed() || polygon.size >= 3);
    }

    /**
     * Copies one source piece into fresh arrays in outline with a spare slot, drops repeated
     * points and notes whether it is closed. For each segment it then appends a quad of half-width
     * penRadius to fillPaths, and at each corner it adds miter or bevel points into that quad or
     * places the pen outline for round joins. Open pieces also get caps; a single point only gets
     * a round cap.
     */
    private void strokeSegment(int segmentIndex) {
        int lastOutlinePoint = sourcePaths.lengths[segmentIndex];
        outline.xs = new int[lastOutlinePoint + 1];
        outline.ys = new int[lastOutlinePoint + 1];
        int[] outlineXs = outline.xs;
        int[] outlineYs = outline.ys;
        System.arraycopy(sourcePaths.keys, sourcePaths.starts[segmentIndex], outlineXs, 0, lastOutlinePoint);
        System.arraycopy(sourcePaths.values, sourcePaths.starts[segmentIndex], outlineYs, 0, lastOutlinePoint);
        // Drop repeated points
        int n = 0;
        for (int r = 1; r < lastOutlinePoint; r++) {
            if (outlineXs[n] != outlineXs[r] || outlineYs[n] != outlineYs[r]) {
                if (r != ++n) {
                    outlineXs[n] = outlineXs[r];
                    outlineYs[n] = outlineYs[r];
                }
            }
        }

        boolean isClosedPath = false;
        // A piece whose last kept point equals its first is closed; the spare slot gets the second
        // point so the loop also joins the last segment to the first one.
        if (n > 0 && outlineXs[n] == outlineXs[0] && outlineYs[n] == outlineYs[0]) {
            isClosedPath = true;
            outlineXs[n + 1] = outlineXs[1];
            outlineYs[n + 1] = outlineYs[1];
        }
        lastOutlinePoint = n + 1;

        // Nothing left so return
        if (lastOutlinePoint == 0) {
            return;
        }

        // A single point has no direction, so only the round cap, a pen outline at the point,
        // draws anything.
        if (lastOutlinePoint == 1) {
            if (capStyle == 2) {
                offsetBack(outlineXs[0], outlineYs[0]);
                fillPaths.add(reversePoly.xs, reversePoly.ys, reversePoly.size);
            }
            return;
        }
        // Unit direction of the first segment in 16.16; a zero length becomes 2 so the divisions
        // do not divide by zero.
        int cornerVecX = outlineXs[1] - outlineXs[0];
        int cornerVecY = outlineYs[1] - outlineYs[0];
        int nextSegLength = MathUtil.len(cornerVecX << 16, cornerVecY << 16);
        if (nextSegLength == 0) {
            nextSegLength = 2;
        }
        cornerVecX = MathUtil.div(cornerVecX << 16, nextSegLength);
        cornerVecY = MathUtil.div(cornerVecY << 16, nextSegLength);
        // Scaling the swapped direction by the pen radius gives the side offset. For direction (1,
        // 0) cornerJoinX is 0 and cornerJoinY is about penRadius.y, so the quad corners sit that
        // far above and below the segment.
        int cornerJoinX = MathUtil.toInt(MathUtil.mul(penRadius.x, cornerVecY));
        int cornerJoinY = MathUtil.toInt(MathUtil.mul(penRadius.y, cornerVecX));

        if (!isClosedPath) {
            switch (capStyle) {
                case 2: // round
                    offsetBack(outlineXs[0], outlineYs[0]);
                    fillPaths.add(reversePoly.xs, reversePoly.ys, reversePoly.size);
                    break;
                case 3: // square
                    // Take start corner back
                    outlineXs[0] -= MathUtil.toInt(MathUtil.mul(penRadius.x, cornerVecX));
                    outlineYs[0] -= MathUtil.toInt(MathUtil.mul(penRadius.y, cornerVecY));
                    break;
                default:
                    break;
            }
        }
        for (int r = 1; r < lastOutlinePoint; r++) {
            final boolean isLastPoint = r == lastOutlinePoint - 1;
            // Cap the end ?
            if (isLastPoint && !isClosedPath) {
                switch (capStyle) {
                    case 2: // round
                        offsetBack(outlineXs[n], outlineYs[n]);
                        fillPaths.add(reversePoly.xs, reversePoly.ys, reversePoly.size);
                        break;
                    case 3: // square
                        // Sticks the end
                        outlineXs[n] += MathUtil.toInt(MathUtil.mul(penRadius.x, cornerVecX));
                        outlineYs[n] += MathUtil.toInt(MathUtil.mul(penRadius.y, cornerVecY));
                        break;
                    default:
                        break;
                }
            }
            // Corners run start on one side, end on that side, end on the other side, start on the
            // other side, then the first corner again.
            quadXs[0] = outlineXs[r - 1] - cornerJoinX;
            quadXs[4] = quadXs[0];
            quadYs[0] = outlineYs[r - 1] + cornerJoinY;
            quadYs[4] = quadYs[0];
            quadXs[1] = outlineXs[r] - cornerJoinX;
            quadYs[1] = outlineYs[r] + cornerJoinY;
            quadXs[2] = outlineXs[r] + cornerJoinX;
            quadYs[2] = outlineYs[r] - cornerJoinY;
            quadXs[3] = outlineXs[r - 1] + cornerJoinX;
            quadYs[3] = outlineYs[r - 1] - cornerJoinY;
            // The quad is now the newest piece in fillPaths, which the join code below edits.
            fillPaths.addRange(quadXs, quadYs, 5, 7);

            // An open piece has no join after its last point; a closed one goes on, reading the
            // spare slot at r + 1.
            if (isLastPoint && !isClosedPath) {
                continue;
            }

            // Direction of the next segment
            cornerJoinX = outlineXs[r + 1] - outlineXs[r];
            cornerJoinY = outlineYs[r + 1] - outlineYs[r];
            int jlen = MathUtil.len(cornerJoinX << 16, cornerJoinY << 16);
            if (jlen == 0) {
                jlen = 2;
            }
            cornerJoinX = MathUtil.div(cornerJoinX << 16, jlen);
            cornerJoinY = MathUtil.div(cornerJoinY << 16, jlen);
            final int joinStrokeX = MathUtil.toInt(MathUtil.mul(penRadius.x, cornerJoinY));
            final int joinStrokeY = MathUtil.toInt(MathUtil.mul(penRadius.y, cornerJoinX));
            joinPoints:
            if (cornerJoinX != cornerVecX || cornerJoinY != cornerVecY) {
                // The sign of the cross product chooses which side gets points. Example: direction
                // (1, 0) then (0, 1) gives 1·1 - 0·0 = 1, so the non-negative branch takes the
                // corner and the next segment's start on the plus-offset side.
                final int cross = MathUtil.mul(cornerJoinY, cornerVecX) - MathUtil.mul(cornerJoinX, cornerVecY);
                switch (joinStyle) {
                    case 1: // miter
                        // Below miterExtra the corner is too sharp and control falls through to
                        // the bevel case.
                        if ((MathUtil.mul(cornerJoinX, cornerVecX) + MathUtil.mul(cornerJoinY, cornerVecY)) >= miterExtra) {
                            // The sum of the two directions points along the bisector; zero parts
                            // become 2 to keep the divisions defined.
                            int sx = cornerVecX + cornerJoinX;
                            if (sx == 0) {
                                sx = 2;
                            }
                            int sy = cornerVecY + cornerJoinY;
                            if (sy == 0) {
                                sy = 2;
                            }
                            final int scale;
                            if (cross < 0) {
                                nodeXs[0] = outlineXs[r] - joinStrokeX;
                                nodeYs[0] = outlineYs[r] + joinStrokeY;
                                nodeXs[1] = outlineXs[r];
                                nodeYs[1] = outlineYs[r];
                                // Dividing by the larger sum component keeps the divisor away from
                                // small values. Scale moves the quad's end corner on the joined
                                // side along the incoming direction; setLastEntry replaces that
                                // corner, and the join points are still inserted after the switch.
                                if (Math.abs(sx) >= Math.abs(sy)) {
                                    scale = MathUtil.div((nodeXs[0] - quadXs[1]) << 16, sx);
                                } else {
                                    scale = MathUtil.div((nodeYs[0] - quadYs[1]) << 16, sy);
                                }
                                final int miterJoinX = quadXs[1] + MathUtil.toInt(MathUtil.mul(scale, cornerVecX));
                                final int miterJoinY = quadYs[1] + MathUtil.toInt(MathUtil.mul(scale, cornerVecY));
                                fillPaths.setLastEntry(1, miterJoinX, miterJoinY);
                            } else {
                                nodeXs[0] = outlineXs[r];
                                nodeYs[0] = outlineYs[r];
                                nodeXs[1] = outlineXs[r] + joinStrokeX;
                                nodeYs[1] = outlineYs[r] - joinStrokeY;
                                if (Math.abs(sx) >= Math.abs(sy)) {
                                    scale = MathUtil.div((nodeXs[1] - quadXs[2]) << 16, sx);
                                } else {
                                    scale = MathUtil.div((nodeYs[1] - quadYs[2]) << 16, sy);
                                }
                                final int miterJoinX = quadXs[2] + MathUtil.toInt(MathUtil.mul(scale, cornerVecX));
                                final int miterJoinY = quadYs[2] + MathUtil.toInt(MathUtil.mul(scale, cornerVecY));
                                fillPaths.setLastEntry(2, miterJoinX, miterJoinY);
                            }
                            break;
                        }
                        // Fallthrough
                    default: // bevel
                        // A bevel adds the corner and the next segment's side point to the quad,
                        // so the quad also covers the notch between the two segments.
                        if (cross < 0) {
                            nodeXs[0] = outlineXs[r] - joinStrokeX;
                            nodeYs[0] = outlineYs[r] + joinStrokeY;
                            nodeXs[1] = outlineXs[r];
                            nodeYs[1] = outlineYs[r];
                        } else {
                            nodeXs[0] = outlineXs[r];
                            nodeYs[0] = outlineYs[r];
                            nodeXs[1] = outlineXs[r] + joinStrokeX;
                            nodeYs[1] = outlineYs[r] - joinStrokeY;
                        }
                        break;
                    // A round join places the pen outline at the corner as a piece of its own and
                    // skips the insertion below.
                    case 2: // round
                        offsetBack(outlineXs[r], outlineYs[r]);
                        fillPaths.add(reversePoly.xs, reversePoly.ys, reversePoly.size);
                        break joinPoints;
                }
                // Insert the two join points into the last quad after its second corner
                final PairBuffer b = fillPaths;
                final int entry = b.count - 1;
                final int entryLength = b.lengths[entry];
                int after = 1;
                if (1 >= entryLength - 1) {
                    after = entryLength - 1;
                }
                final int tail = entryLength - after - 1;
                final int at = after + b.starts[entry];
                System.arraycopy(b.keys, at + 1, b.keys, at + 1 + 2, tail);
                System.arraycopy(b.values, at + 1, b.values, at + 1 + 2, tail);
                for (int k = 0; k < 2; k++) {
                    b.keys[at + 1 + k] = nodeXs[k];
                    b.values[at + 1 + k] = nodeYs[k];
                }
                b.lengths[entry] += 2;
            }
            // The next segment's direction and offsets become the incoming ones for the next
            // corner.
            cornerVecX = cornerJoinX;
            cornerVecY = cornerJoinY;
            cornerJoinX = joinStrokeX;
            cornerJoinY = joinStrokeY;
        }
    }

    /**
     * Writes forwardPoly's points in reverse order, each moved by (x, y), into reversePoly and
     * returns it; callers read reversePoly directly. Example: points p0, p1, p2 placed at (10, 5)
     * become p2 + (10, 5), p1 + (10, 5), p0 + (10, 5).
     */
    private Polygon offsetBack(int x, int y) {
        reversePoly.size = forwardPoly.size;
        for (int i = 0, rev = reversePoly.size - 1; i < reversePoly.size; i++, rev--) {
            reversePoly.xs[i] = forwardPoly.xs[rev] + x;
            reversePoly.ys[i] = forwardPoly.ys[rev] + y;
        }
        return reversePoly;
    }

    /**
     * Coordinates carry 8 fraction bits; x is floored with >> 8 and y rounded by adding 128 and
     * dividing by 256. At depth 1 the chord is added as is. A piece spanning at most 8 rows and
     * 2048 (8 whole units) in x is added only if it changes rows; a wider flat piece is split,
     * recursing only into halves that change rows. Otherwise the curve is split at its midpoint,
     * the first half by recursion and the second by looping one level lower.
     */
    private void subdivideQuad(int startX, int startY, int controlX, int controlY, int endX, int endY, int recursionLevel) {
        while (true) {
            final int sy = (startY + 128) / 256;
            final int ey = (endY + 128) / 256;
            final int dy = ey - sy;
            if (recursionLevel == 1) {
                outline.addPoint(startX >> 8, sy);
                outline.addPoint(endX >> 8, ey);
                return;
            }
            boolean splitBoth = false;
            if (MathUtil.abs(dy) <= 8) {
                if (MathUtil.abs(startX - endX) <= 2048) {
                    if (dy != 0) {
                        outline.addPoint(startX >> 8, sy);
                        outline.addPoint(endX >> 8, ey);
                    }
                    return;
                }
                splitBoth = true;
            }
            // ax and bx are the midpoints of the control polygon's two legs, and (cx, cy) is the
            // curve point halfway along, where the two halves meet.
            final int ax = (controlX + endX) / 2;
            final int ay = (controlY + endY) / 2;
            final int bx = (startX + controlX) / 2;
            final int by = (startY + controlY) / 2;
            final int cx = (ax + bx) / 2;
            final int cy = (ay + by) / 2;
            if (splitBoth) {
                // Flat but wide: subdivide only the halves that change rows
                final int firstDy = (cy + 128) / 256 - sy;
                if (firstDy != 0) {
                    subdivideQuad(startX, startY, bx, by, cx, cy, recursionLevel - 1);
                }
                final int secondDy = endY - cy;
                if (secondDy != 0) {
                    subdivideQuad(cx, cy, ax, ay, endX, endY, recursionLevel - 1);
                }
                if (firstDy == 0 && secondDy == 0) {
                    outline.addPoint(startX >> 8, sy);
                    outline.addPoint(endX >> 8, ey);
                }
                return;
            }
            // Recursion handles the first half; the second half reuses this frame by replacing
            // start and control and dropping one level.
            subdivideQuad(startX, startY, bx, by, cx, cy, recursionLevel - 1);
            recursionLevel--;
            startX = cx;
            startY = cy;
            controlX = ax;
            controlY = ay;
        }
    }

    /**
     * Estimates a depth from two measures: four times start plus end minus the first control, and
     * start plus end minus three times both controls, each the larger of x and y and divided by
     * 16. The loop shifts the first by 2 and the second by 3 until both are zero. Example: 64 and
     * 0 go to 16, 4, 1, 0, log ends at 5, and the depth is 5 / 2 + 1 = 3.
     */
    private void flattenCubic(int startX, int startY, int controlX1, int controlY1, int controlX2, int controlY2, int endX, int endY) {
        int ddx = (startX + endX - controlX1) << 2;
        if (ddx < 0) {
            ddx = -ddx;
        }
        int ddy = (startY + endY - controlY1) << 2;
        if (ddy < 0) {
            ddy = -ddy;
        }
        if (ddx < ddy) {
            ddx = ddy;
        }
        
        ddy = startX + endX - 3 * (controlX1 + controlX2);
        if (ddy < 0) {
            ddy = -ddy;
        }
        int dy = startY + endY - 3 * (controlY1 + controlY2);
        if (dy < 0) {
            dy = -dy;
        }
        if (ddy < dy) {
            ddy = dy;
        }
        ddx /= 16;
        ddy /= 16;
        int log = 1;
        while (ddx > 0 || ddy > 0) {
            ddx >>= 2;
            ddy >>= 3;
            log++;
        }
        
        subdivideCubic(startX, startY, controlX1, controlY1, controlX2, controlY2, endX, endY, (log / 2) + 1);
    }

    /**
     * Same stopping and splitting rules as subdivideQuad, with a three-level midpoint split of the
     * four control points.
     */
    private void subdivideCubic(int startX, int startY, int controlX1, int controlY1, int controlX2, int controlY2, int endX, int endY, int recursionLevel) {
        while (true) {
            final int sy = (startY + 128) / 256;
            final int ey = (endY + 128) / 256;
            final int dy = ey - sy;
            if (recursionLevel == 1) {
                outline.addPoint(startX >> 8, sy);
                outline.addPoint(endX >> 8, ey);
                return;
            }
            boolean splitBoth = false;
            if (MathUtil.abs(dy) <= 8) {
                if (MathUtil.abs(startX - endX) <= 2048) {
                    if (dy != 0) {
                        outline.addPoint(startX >> 8, sy);
                        outline.addPoint(endX >> 8, ey);
                    }
                    return;
                }
                splitBoth = true;
            }

            final int d1x = (controlX1 + controlX2) / 2;
            final int d1y = (controlY1 + controlY2) / 2;
            final int d2x = (controlX2 + endX) / 2;
            final int d2y = (controlY2 + endY) / 2;
            final int d3x = (startX + controlX1) / 2;
            final int d3y = (startY + controlY1) / 2;
            final int d4x = (d3x + d1x) / 2;
            final int d4y = (d3y + d1y) / 2;
            final int d5x = (d1x + d2x) / 2;
            final int d5y = (d1y + d2y) / 2;
            // (cx, cy) is the curve point halfway along; the first half uses start, d3, d4 and it,
            // the second uses it, d5, d2 and end.
            final int cx = (d4x + d5x) / 2;
            final int cy = (d4y + d5y) / 2;
            if (splitBoth) {
                // Flat but wide: subdivide only the halves that change rows
                final int firstDy = (cy + 128) / 256 - sy;
                if (firstDy != 0) {
                    subdivideCubic(startX, startY, d3x, d3y, d4x, d4y, cx, cy, recursionLevel - 1);
                }
                final int secondDy = endY - cy;
                if (secondDy != 0) {
                    subdivideCubic(cx, cy, d5x, d5y, d2x, d2y, endX, endY, recursionLevel - 1);
                }
                if (firstDy == 0 && secondDy == 0) {
                    outline.addPoint(startX >> 8, sy);
                    outline.addPoint(endX >> 8, ey);
                }
                return;
            }
            subdivideCubic(startX, startY, d3x, d3y, d4x, d4y, cx, cy, recursionLevel - 1);
            recursionLevel--;
            startX = cx;
            startY = cy;
            controlX1 = d5x;
            controlY1 = d5y;
            controlX2 = d2x;
            controlY2 = d2y;
        }
    }

    /**
     * Horizontal edges are dropped. Others take the next pooled Edge, are stored top to bottom
     * with the winding set below, and are pushed onto the front of strokeEdges or fillEdges, so
     * each list runs newest first.
     */
    private void addEdge(int startX, int startY, int endX, int endY, boolean stroke) {
        if (startY == endY) {
            return;
        }

        // Grow the edge pool when it is full
        if (edgeCount == edgeCapacity) {
            // Grows by 128 slots, keeps the Edge objects already handed out and fills the new
            // slots with fresh ones.
            edgeCapacity = edgeCapacity + 128;
            final Edge[] temp = new Edge[edgeCapacity];
            System.arraycopy(edgePool, 0, temp, 0, edgeCount);
            edgePool = temp;
            for (int i = edgeCount; i < edgeCapacity; i++) {
                edgePool[i] = new Edge();
            }
        }

        // Create an edge with the passed coordinates
        final Edge newEdge = edgePool[edgeCount++];
        // winding is +1 for edges that run down and -1 for edges that run up, which keeps the winding
        // after the swap.
        newEdge.winding = 1;
        // Ensure xTop,yTop is at the top of the edge (edge down)
        if (startY <= endY) {
            newEdge.xTop = startX;
            newEdge.yTop = startY;
            newEdge.xBottom = endX;
            newEdge.yBottom = endY;
            newEdge.winding = 1;
        } else {
            newEdge.xTop = endX;
            newEdge.yTop = endY;
            newEdge.xBottom = startX;
            newEdge.yBottom = startY;
            newEdge.winding = -1;
        }
        // Link the edge into the stroke or the path edge list
        if (stroke) {
            newEdge.next = strokeEdges;
            strokeEdges = newEdge;
        } else {
            newEdge.next = fillEdges;
            fillEdges = newEdge;
        }
    }

    /**
     * Shrinks an oversized edge pool and empties it
     */
    final void reset() {
        // Shrinks only when capacity exceeds 640, keeping the first 512 Edge objects; edgeCount 0
        // lets addEdge hand them out again from the start.
        if (edgeCapacity - 512 > 128) {
            edgeCapacity = 512;
            final Edge[] temp = new Edge[edgeCapacity];
            System.arraycopy(edgePool, 0, temp, 0, edgeCapacity);
            edgePool = temp;
        }
        edgeCount = 0;
    }
}
