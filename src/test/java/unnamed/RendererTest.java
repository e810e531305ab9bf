/*
 * Exercises the renderer without the MIDlet: draw hangs one node under a DefaultTextStyle root and
 * rasterizes it through a fresh Layer into a 20 by 20 Bitmap, then returns its ARGB pixels. Path
 * coordinates are 24.8 fixed point, so n << 8 is n pixels, and Matrix values are 16.16. The static
 * layer keeps the last draw's layer, so a test can rasterize again into the same bitmap.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the jobs rest on: fill rule, antialiasing, stroke, the marker's shape, Rect and Matrix. */
public class RendererTest {
	private static final int BLUE = 0xFF0000FF;
	private static Layer layer;

	/** Draws path through a node under the root into a 20 x 20 bitmap, as GraphCanvas wires it. */
	private static int[] draw(Path path, Color fill, Color stroke, boolean antialiased, boolean white) {
		layer = new Layer();
		Bitmap bitmap = new Bitmap(20, 20);
		layer.rasterizer.setTarget(bitmap);
		layer.dirtyRect = new Rect(0, 0, 20, 20);
		// With white set the whole dirty rect is filled first, so translucent paint blends over an
		// opaque background rather than over empty pixels.
		if (white)
			layer.rasterizer.fillRect(layer.dirtyRect);
		layer.antialias = antialiased;
		Node node = new Node();
		new DefaultTextStyle().addChild(node, 0);
		node.fillPaint = fill;
		node.strokePaint = stroke;
		node.strokeWidth = 512; // a pen of radius 1 pixel, as the curve's
		node.path = path;
		node.frame = path.bounds();
		node.update(layer);
		return bitmap.pixels;
	}

	private static int alpha(int[] pixels, int x, int y) {
		// Alpha is the top byte; >>> keeps it unsigned, so an opaque pixel reads 255, not -1.
		return pixels[y * 20 + x] >>> 24;
	}

	/** A square 2..18 with a square 6..14 inside, drawn the same way round or the other. */
	private static Path squares(boolean same) {
		Path path = Path.rectangle(2 << 8, 2 << 8, 18 << 8, 18 << 8);
		// The inner square's corners as x values then y values: (6,6), (14,6), (14,14), (6,14).
		// Walking j forward keeps the outer square's direction, and walking 3 - i runs it the
		// other way.
		int[] c = { 6, 14, 14, 6, 6, 6, 14, 14 };
		for (int i = 0; i < 4; i++) {
			int j = same ? i : 3 - i;
			path.addCommand(c[j] << 8, c[j + 4] << 8, (byte) (i == 0 ? 1 : 2));
		}
		path.closePath();
		return path;
	}

	@Test
	public void nonzeroWindingFillsSameWayLoopsAndLeavesReversedOnesOpen() {
		int[] same = draw(squares(true), new Color(BLUE), null, true, false);
		int[] reversed = draw(squares(false), new Color(BLUE), null, true, false);
		// Under nonzero winding, the inner loop drawn the same way adds to the outer count, so the
		// centre is filled. The reversed loop cancels it to zero and leaves a hole, while the ring
		// between the squares stays filled.
		assertEquals(BLUE, same[10 * 20 + 10]);
		assertEquals(0, reversed[10 * 20 + 10]);
		assertEquals(BLUE, reversed[4 * 20 + 10]);
		assertEquals(0, same[1 * 20 + 10]);
	}

	@Test
	public void antialiasedEdgesCoverHalfPixelsWherePlainSpansRound() {
		// 640 and 1920 are 2.5 and 7.5 in 24.8, so columns 2 and 7 are half covered.
		Path path = Path.rectangle(640, 4 << 8, 1920, 8 << 8); // x 2.5 to 7.5
		int[] aa = draw(path, new Color(BLUE), null, true, false);
		int[] plain = draw(path, new Color(BLUE), null, false, false);
		for (int x = 3; x < 7; x++)
			assertEquals(BLUE, aa[5 * 20 + x]);
		// With antialiasing, half coverage gives an alpha near 128. Without it an edge pixel is
		// either empty or full, and column 2 comes out empty.
		assertTrue(Math.abs(alpha(aa, 2, 5) - 128) < 32 && Math.abs(alpha(aa, 7, 5) - 128) < 32);
		assertEquals(0, aa[5 * 20 + 8] | aa[3 * 20 + 5] | aa[8 * 20 + 5]);
		assertEquals(BLUE, plain[5 * 20 + 5]);
		assertEquals(0, plain[5 * 20 + 2] | plain[5 * 20 + 9] | plain[3 * 20 + 5] | plain[8 * 20 + 5]);
	}

	@Test
	public void strokeOfOpenPolylineCoversItsSegmentsOnly() {
		Path path = new Path(4);
		path.addCommand(2 << 8, 4 << 8, (byte) 1);
		path.addCommand(16 << 8, 4 << 8, (byte) 2);
		path.addCommand(16 << 8, 16 << 8, (byte) 2);
		int[] p = draw(path, null, new Color(BLUE), true, false);
		// A pen reaching about one pixel from the line covers rows 3 and 4 along the segment at y
		// 4, and columns 15 and 16 along the segment at x 16. Nothing one row or column further
		// out is covered.
		assertEquals(BLUE, p[3 * 20 + 9] & p[4 * 20 + 9] & p[10 * 20 + 15] & p[10 * 20 + 16]);
		assertEquals(0, p[2 * 20 + 9] | p[5 * 20 + 9] | p[10 * 20 + 14] | p[10 * 20 + 17]);
		assertEquals(0, p[8 * 20 + 12] | p[10 * 20 + 9]); // neither filled nor closed
		assertEquals(0, p[4 * 20 + 1] | p[16 * 20 + 16]); // flat ends
	}

	@Test
	public void roundedRectHasRoundCornersAndBlendsTranslucentPaint() {
		Path marker = Path.roundedRect(4 << 8, 4 << 8, 9 << 8, 9 << 8);
		int[] p = draw(marker, new Color(BLUE), null, true, false);
		// The marker spans pixels 4 through 12, with columns 3 and 13 left clear. Its corner
		// pixels stay nearly clear, while the middle of each edge is close to opaque.
		assertTrue(alpha(p, 4, 4) + alpha(p, 12, 4) + alpha(p, 4, 12) + alpha(p, 12, 12) < 64);
		assertTrue(alpha(p, 8, 4) > 0xB0 && alpha(p, 4, 8) > 0xB0 && alpha(p, 12, 8) > 0xB0 && alpha(p, 8, 12) > 0xB0);
		assertEquals(0, p[8 * 20 + 3] | p[8 * 20 + 13]);
		Color green = new Color(0x7700FF00);
		// Over empty pixels the translucent green stays translucent, losing one step of alpha to
		// rounding. Over white it blends: red and blue become about 0xFF times (1 - 0x77/0xFF),
		// near 0x88 and read back as 0x89, and the result is opaque.
		assertEquals(0x7600FF00, draw(marker, green, null, true, false)[8 * 20 + 8]);
		assertEquals(0xFF89FF89, draw(marker, green, null, true, true)[8 * 20 + 8]);
	}

	@Test(timeout = 10000)
	public void rasterizingAgainDrawsTheSameAndShortDashesCrossLongLines() {
		Path marker = Path.roundedRect(4 << 8, 4 << 8, 9 << 8, 9 << 8);
		// The clone keeps the first result apart from whatever the second pass writes.
		int[] once = draw(marker, new Color(BLUE), new Color(BLUE), true, true).clone();
		// Refilling with white and rasterizing the same path again must give identical pixels, so
		// nothing left over from the first pass changes the output.
		layer.rasterizer.fillRect(layer.dirtyRect);
		layer.rasterizer.rasterize(marker);
		assertArrayEquals(once, layer.rasterizer.getPixels());

		Path line = new Path(2);
		line.addCommand(0, 0, (byte) 1);
		line.addCommand(4000 << 8, 4000 << 8, (byte) 2);
		draw(line, null, new Color(BLUE), true, false);
		layer.rasterizer.dashArray = new int[] { 64, 64 }; // dashes and gaps of a quarter pixel
		// A 4000-pixel diagonal cut into quarter-pixel dashes gives a huge number of dashes; the
		// timeout bounds the run, and pixel (10,10) on the line must still be painted.
		layer.rasterizer.rasterize(line);
		assertTrue(alpha(layer.rasterizer.getPixels(), 10, 10) > 0);
	}

	private static int[] box(Rect r) {
		return new int[] { r.minX, r.minY, r.maxX, r.maxY };
	}

	@Test
	public void rectGrowsFromEmptyByIncludeAndUnion() {
		Rect r = new Rect();
		assertTrue(r.isEmpty());
		// Including one point into an empty Rect makes it exactly that point. Union then grows it,
		// and an empty Rect, with min beyond max, leaves it unchanged.
		r.include(new Point2(3, -2));
		assertArrayEquals(new int[] { 3, -2, 3, -2 }, box(r));
		r.union(new Rect(0, 0, 5, 1));
		r.union(new Rect(9, 9, 8, 8)); // empty: min past max, as a measured empty frame
		assertArrayEquals(new int[] { 0, -2, 5, 1 }, box(r));
		assertTrue(new Rect(9, 0, 8, 0).isEmpty());
	}

	@Test
	public void matrixConcatAppliesItselfFirstAndTransformsToWholeUnits() {
		Matrix move = new Matrix();
		move.tx = 2 << 16;
		Matrix scale = new Matrix();
		scale.a = scale.d = 4 << 16;
		Matrix moveThenScale = new Matrix(move);
		// concat makes the receiver apply first. Move then scale takes 2.5 to (2.5 + 2) * 4 = 18,
		// scale then move gives 10 + 2 = 12, and y -2.5 becomes -10 either way.
		moveThenScale.concat(scale);
		Matrix scaleThenMove = new Matrix(scale);
		scaleThenMove.concat(move);
		Point2 src = new Point2(640, -640), dst = new Point2(); // (2.5, -2.5) in 24.8
		moveThenScale.transform(src, dst);
		assertArrayEquals(new int[] { 18, -10 }, new int[] { dst.x, dst.y });
		scaleThenMove.transform(src, dst);
		assertArrayEquals(new int[] { 12, -10 }, new int[] { dst.x, dst.y });
		new Matrix().transform(src, dst);
		assertArrayEquals(new int[] { 3, -2 }, new int[] { dst.x, dst.y }); // halves round up
		// measureLength scales a 16.16 length by the matrix, so one unit becomes four.
		assertEquals(4 << 16, scale.measureLength(1 << 16));
	}
}
